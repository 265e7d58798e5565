// Stand-in for the platform class atg.web.messaging.RequestMessage: a message shown to the
// user, with its type (error, warning, information, confirmation).
package atg.web.messaging;

public class RequestMessage {
  private String mSummary;
  private String mType;

  public String getSummary() {
    return mSummary;
  }

  public void setSummary(String pSummary) {
    mSummary = pSummary;
  }

  public String getType() {
    return mType;
  }

  public void setType(String pType) {
    mType = pType;
  }

  public String toString() {
    return mType + ": " + mSummary;
  }
}
