// Stand-in for the platform class atg.userprofiling.address.DiffingAddressChangeListener: an
// address book calls it after an address is added, changed or removed, and it works out the
// change as property updates of the profile, named <addresses property>.<address name>.<property>.
// The updates are kept for the thread that made the change, until its next change.
package atg.userprofiling.address;

import atg.nucleus.GenericService;
import atg.userprofiling.PropertyUpdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DiffingAddressChangeListener extends GenericService {
  private final ThreadLocal<Collection<PropertyUpdate>> mPropertyUpdates = new ThreadLocal<>();

  public void postAddAddress(AddressMetaInfo pMetaInfo) throws AddressBookException {
    diff(pMetaInfo);
  }

  public void postUpdateAddress(AddressMetaInfo pMetaInfo) throws AddressBookException {
    diff(pMetaInfo);
  }

  public void postDeleteAddress(AddressMetaInfo pMetaInfo) throws AddressBookException {
    diff(pMetaInfo);
  }

  /** The property updates of this thread's last address change. */
  public Collection<PropertyUpdate> getPropertyUpdates() {
    return mPropertyUpdates.get();
  }

  private void diff(AddressMetaInfo pMetaInfo) {
    String prefix = pMetaInfo.getAddressBook().getAddressesPropertyName() + "." + pMetaInfo.getAddressName() + ".";
    Set<String> names = new LinkedHashSet<>(pMetaInfo.getOldValues().keySet());
    names.addAll(pMetaInfo.getNewValues().keySet());
    List<PropertyUpdate> updates = new ArrayList<>();
    for (String name : names) {
      Object oldValue = pMetaInfo.getOldValues().get(name);
      Object newValue = pMetaInfo.getNewValues().get(name);
      if (!Objects.equals(oldValue, newValue))
        updates.add(new PropertyUpdate(prefix + name, oldValue, newValue));
    }
    mPropertyUpdates.set(updates);
  }
}
