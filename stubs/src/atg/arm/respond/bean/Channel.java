// Stand-in for the platform class atg.arm.respond.bean.Channel: a way of sending a message to
// a customer, configured as a component: its id, whether its messages have a subject, and the
// address its messages come from.
package atg.arm.respond.bean;

import atg.nucleus.GenericService;

public class Channel extends GenericService {
  private String mId;
  private boolean mSubjectAllowed = true;
  private String mFromAddress;

  public String getId() {
    return mId;
  }

  public void setId(String pId) {
    mId = pId;
  }

  public boolean isSubjectAllowed() {
    return mSubjectAllowed;
  }

  public void setSubjectAllowed(boolean pSubjectAllowed) {
    mSubjectAllowed = pSubjectAllowed;
  }

  public String getFromAddress() {
    return mFromAddress;
  }

  public void setFromAddress(String pFromAddress) {
    mFromAddress = pFromAddress;
  }

  public String toString() {
    return mId;
  }
}
