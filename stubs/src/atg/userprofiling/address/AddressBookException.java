// Stand-in for the platform class atg.userprofiling.address.AddressBookException: an address of
// an address book could not be added, changed or removed.
package atg.userprofiling.address;

public class AddressBookException extends Exception {
  public AddressBookException(String pMessage) {
    super(pMessage);
  }

  public AddressBookException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
