// Stand-in for the platform class atg.security.GenericAccessRight: a right known by its name.
package atg.security;

public class GenericAccessRight implements AccessRight {
  private final String mName;

  public GenericAccessRight(String pName) {
    mName = pName;
  }

  public String getName() {
    return mName;
  }

  public boolean equals(Object pOther) {
    return pOther instanceof AccessRight && mName.equals(((AccessRight) pOther).getName());
  }

  public int hashCode() {
    return mName.hashCode();
  }

  public String toString() {
    return mName;
  }
}
