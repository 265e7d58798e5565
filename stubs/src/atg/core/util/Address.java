// Stand-in for the platform class atg.core.util.Address: a postal address with the names of
// the person at it.
package atg.core.util;

public class Address {
  private String mFirstName;
  private String mMiddleName;
  private String mLastName;
  private String mAddress1;
  private String mAddress2;
  private String mCity;
  private String mState;
  private String mPostalCode;
  private String mCountry;

  public String getFirstName() {
    return mFirstName;
  }

  public void setFirstName(String pFirstName) {
    mFirstName = pFirstName;
  }

  public String getMiddleName() {
    return mMiddleName;
  }

  public void setMiddleName(String pMiddleName) {
    mMiddleName = pMiddleName;
  }

  public String getLastName() {
    return mLastName;
  }

  public void setLastName(String pLastName) {
    mLastName = pLastName;
  }

  public String getAddress1() {
    return mAddress1;
  }

  public void setAddress1(String pAddress1) {
    mAddress1 = pAddress1;
  }

  public String getAddress2() {
    return mAddress2;
  }

  public void setAddress2(String pAddress2) {
    mAddress2 = pAddress2;
  }

  public String getCity() {
    return mCity;
  }

  public void setCity(String pCity) {
    mCity = pCity;
  }

  public String getState() {
    return mState;
  }

  public void setState(String pState) {
    mState = pState;
  }

  public String getPostalCode() {
    return mPostalCode;
  }

  public void setPostalCode(String pPostalCode) {
    mPostalCode = pPostalCode;
  }

  public String getCountry() {
    return mCountry;
  }

  public void setCountry(String pCountry) {
    mCountry = pCountry;
  }
}
