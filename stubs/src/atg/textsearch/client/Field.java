// Stand-in for the platform class atg.textsearch.client.Field: an index field that a search
// request searches; a name may list several fields, comma-separated.
package atg.textsearch.client;

public class Field {
  private String mName;

  public Field() {
  }

  public Field(String pName) {
    mName = pName;
  }

  public String getName() {
    return mName;
  }

  public void setName(String pName) {
    mName = pName;
  }

  public String toString() {
    return mName;
  }
}
