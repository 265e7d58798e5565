// Stand-in for the platform class atg.ticketing.ActivityPropertyManager: the property names of
// ticket activities.
package atg.ticketing;

/**
 * Holds three activity property names, each with a default that its setter can replace.
 */
public class ActivityPropertyManager {
  private String mHeadingPropertyName = "heading";
  private String mWorkNoteActivityTextContentPropertyName = "textContent";
  private String mWorkNoteActivityPublicPropertyName = "public";

  public String getHeadingPropertyName() {
    return mHeadingPropertyName;
  }

  public void setHeadingPropertyName(String pName) {
    mHeadingPropertyName = pName;
  }

  public String getWorkNoteActivityTextContentPropertyName() {
    return mWorkNoteActivityTextContentPropertyName;
  }

  public void setWorkNoteActivityTextContentPropertyName(String pName) {
    mWorkNoteActivityTextContentPropertyName = pName;
  }

  public String getWorkNoteActivityPublicPropertyName() {
    return mWorkNoteActivityPublicPropertyName;
  }

  public void setWorkNoteActivityPublicPropertyName(String pName) {
    mWorkNoteActivityPublicPropertyName = pName;
  }
}
