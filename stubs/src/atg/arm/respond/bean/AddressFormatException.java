// Stand-in for the platform class atg.arm.respond.bean.AddressFormatException: an address list
// holds an address that is not well formed.
package atg.arm.respond.bean;

public class AddressFormatException extends Exception {
  private final String mAddress;

  public AddressFormatException(String pAddress, Throwable pCause) {
    super("Not a valid address: " + pAddress, pCause);
    mAddress = pAddress;
  }

  /** The address that is not well formed. */
  public String getAddress() {
    return mAddress;
  }
}
