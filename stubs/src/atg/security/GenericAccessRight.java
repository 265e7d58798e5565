// Stand-in for the platform class atg.security.GenericAccessRight: an access right by name.
package atg.security;

public class GenericAccessRight implements AccessRight {
  private final String mName;

  public GenericAccessRight(String pName) {
    mName = pName;
  }

  public String getName() {
    return mName;
  }

  public String toString() {
    return mName;
  }
}
