// Stand-in for the platform class atg.arm.respond.bean.Address: one address of a message and
// the header it goes in.
package atg.arm.respond.bean;

import atg.arm.ticketing.messagestore.RecipientType;

public class Address {
  private final String mAddress;
  private RecipientType mType = RecipientType.TO;

  public Address(String pAddress) {
    mAddress = pAddress;
  }

  public String getAddress() {
    return mAddress;
  }

  public RecipientType getType() {
    return mType;
  }

  public void setType(RecipientType pType) {
    mType = pType;
  }

  public String toString() {
    return mAddress;
  }
}
