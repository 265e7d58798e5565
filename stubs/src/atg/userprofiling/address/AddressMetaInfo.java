// Stand-in for the platform class atg.userprofiling.address.AddressMetaInfo: what an address
// change is: the address book, the address's name and its values before and after (empty for
// an address that is added or removed).
package atg.userprofiling.address;

import java.util.Map;

public class AddressMetaInfo {
  private final AddressBook mAddressBook;
  private final String mAddressName;
  private final Map<String, Object> mOldValues;
  private final Map<String, Object> mNewValues;

  public AddressMetaInfo(AddressBook pAddressBook, String pAddressName, Map<String, Object> pOldValues,
      Map<String, Object> pNewValues) {
    mAddressBook = pAddressBook;
    mAddressName = pAddressName;
    mOldValues = pOldValues;
    mNewValues = pNewValues;
  }

  public AddressBook getAddressBook() {
    return mAddressBook;
  }

  public String getAddressName() {
    return mAddressName;
  }

  public Map<String, Object> getOldValues() {
    return mOldValues;
  }

  public Map<String, Object> getNewValues() {
    return mNewValues;
  }
}
