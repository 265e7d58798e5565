// Stand-in for the platform's form for address changes: adds, changes or removes the address
// of a name (addressName) in the address book, with the values posted to address.<property>.
package atg.userprofiling.address;

import atg.core.util.Address;
import atg.droplet.DropletException;
import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Each handler passes the posted address name (and, to add or change, the posted address values)
 * to the address book, turns an AddressBookException into a form exception, and then leaves the
 * redirect to checkFormRedirect with the success and error URLs.
 */
public class AddressBookFormHandler extends GenericFormHandler {
  private AddressBook mAddressBook;
  private String mAddressName;
  private final Address mAddress = new Address();
  private String mSuccessURL;
  private String mErrorURL;

  public AddressBook getAddressBook() {
    return mAddressBook;
  }

  public void setAddressBook(AddressBook pAddressBook) {
    mAddressBook = pAddressBook;
  }

  public String getAddressName() {
    return mAddressName;
  }

  public void setAddressName(String pAddressName) {
    mAddressName = pAddressName;
  }

  /** The posted values of the address. */
  public Address getAddress() {
    return mAddress;
  }

  public void setSuccessURL(String pSuccessURL) {
    mSuccessURL = pSuccessURL;
  }

  public void setErrorURL(String pErrorURL) {
    mErrorURL = pErrorURL;
  }

  public boolean handleAddAddress(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    try {
      mAddressBook.addAddress(mAddressName, mAddress);
    } catch (AddressBookException e) {
      addFormException(new DropletException(e.getMessage(), e));
    }
    return checkFormRedirect(mSuccessURL, mErrorURL, pRequest, pResponse);
  }

  public boolean handleUpdateAddress(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    try {
      mAddressBook.updateAddress(mAddressName, mAddress);
    } catch (AddressBookException e) {
      addFormException(new DropletException(e.getMessage(), e));
    }
    return checkFormRedirect(mSuccessURL, mErrorURL, pRequest, pResponse);
  }

  public boolean handleRemoveAddress(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {
    try {
      mAddressBook.removeAddress(mAddressName);
    } catch (AddressBookException e) {
      addFormException(new DropletException(e.getMessage(), e));
    }
    return checkFormRedirect(mSuccessURL, mErrorURL, pRequest, pResponse);
  }
}

