// Stand-in for the platform's address book: the named addresses of a profile, kept as items
// (addressItemDescriptorName) in a map property of the profile (addressesPropertyName). After
// an address is added, changed or removed, it calls the listeners that config registers
// (addressChangeListeners) with the change.
package atg.userprofiling.address;

import atg.core.util.Address;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.userprofiling.Profile;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddressBook extends GenericService {
  private Profile mProfile;
  private String mAddressesPropertyName = "secondaryAddresses";
  private String mAddressItemDescriptorName = "contactInfo";
  private DiffingAddressChangeListener[] mAddressChangeListeners = new DiffingAddressChangeListener[0];

  /** The profile whose addresses these are. */
  public Profile getProfile() {
    return mProfile;
  }

  public void setProfile(Profile pProfile) {
    mProfile = pProfile;
  }

  public String getAddressesPropertyName() {
    return mAddressesPropertyName;
  }

  public void setAddressesPropertyName(String pName) {
    mAddressesPropertyName = pName;
  }

  public void setAddressItemDescriptorName(String pName) {
    mAddressItemDescriptorName = pName;
  }

  public void setAddressChangeListeners(DiffingAddressChangeListener[] pListeners) {
    mAddressChangeListeners = pListeners;
  }

  /** Adds a new address under a name the profile does not use yet. */
  public void addAddress(String pName, Address pAddress) throws AddressBookException {
    Map<String, Object> addresses = addresses();
    if (pName == null || pName.isBlank() || addresses.containsKey(pName))
      throw new AddressBookException("The address name \"" + pName + "\" is empty or already used");
    MutableRepositoryItem address;
    try {
      MutableRepository repository = (MutableRepository) mProfile.getRepository();
      address = repository.createItem(mAddressItemDescriptorName);
      copy(pAddress, address);
      if (!mProfile.isTransient())
        repository.addItem(address);
    } catch (RepositoryException e) {
      throw new AddressBookException("Unable to add the address " + pName, e);
    }
    addresses.put(pName, address);
    mProfile.setPropertyValue(mAddressesPropertyName, addresses);
    AddressMetaInfo change = new AddressMetaInfo(this, pName, Collections.emptyMap(), values(address));
    for (DiffingAddressChangeListener listener : mAddressChangeListeners)
      listener.postAddAddress(change);
  }

  /** Sets the values that an address (pAddress) has on the address of a name. */
  public void updateAddress(String pName, Address pAddress) throws AddressBookException {
    MutableRepositoryItem address = address(pName);
    Map<String, Object> oldValues = values(address);
    copy(pAddress, address);
    AddressMetaInfo change = new AddressMetaInfo(this, pName, oldValues, values(address));
    for (DiffingAddressChangeListener listener : mAddressChangeListeners)
      listener.postUpdateAddress(change);
  }

  /** Removes the address of a name. */
  public void removeAddress(String pName) throws AddressBookException {
    MutableRepositoryItem address = address(pName);
    Map<String, Object> addresses = addresses();
    addresses.remove(pName);
    mProfile.setPropertyValue(mAddressesPropertyName, addresses);
    try {
      if (!address.isTransient())
        ((MutableRepository) address.getRepository()).removeItem(address.getRepositoryId(), mAddressItemDescriptorName);
    } catch (RepositoryException e) {
      throw new AddressBookException("Unable to remove the address " + pName, e);
    }
    AddressMetaInfo change = new AddressMetaInfo(this, pName, values(address), Collections.emptyMap());
    for (DiffingAddressChangeListener listener : mAddressChangeListeners)
      listener.postDeleteAddress(change);
  }

  /** A copy of the profile's addresses by name. */
  @SuppressWarnings("unchecked")
  private Map<String, Object> addresses() {
    return new LinkedHashMap<>((Map<String, Object>) mProfile.getPropertyValue(mAddressesPropertyName));
  }

  private MutableRepositoryItem address(String pName) throws AddressBookException {
    Object address = addresses().get(pName);
    if (address == null)
      throw new AddressBookException("The profile has no address \"" + pName + "\"");
    return (MutableRepositoryItem) address;
  }

  /** The address item's values, by property name. */
  private static Map<String, Object> values(MutableRepositoryItem pAddress) {
    Map<String, Object> values = new LinkedHashMap<>();
    try {
      for (String name : pAddress.getItemDescriptor().getPropertyNames())
        values.put(name, pAddress.getPropertyValue(name));
    } catch (RepositoryException e) {
      throw new IllegalStateException(e);
    }
    return values;
  }

  /** Sets each value the address bean has (not null) on the item property of the same name. */
  private static void copy(Address pAddress, MutableRepositoryItem pItem) throws AddressBookException {
    try {
      for (PropertyDescriptor property : Introspector.getBeanInfo(Address.class, Object.class).getPropertyDescriptors()) {
        Object value = property.getReadMethod().invoke(pAddress);
        if (value != null)
          pItem.setPropertyValue(property.getName(), value);
      }
    } catch (IntrospectionException | ReflectiveOperationException e) {
      throw new AddressBookException("Unable to read the address", e);
    }
  }
}
