// Stand-in for the platform class atg.adapter.gsa.GSAItem: an item of the in-memory
// repository. Inside a transaction, a change is undone if the transaction rolls back.
package atg.adapter.gsa;

import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GSAItem implements MutableRepositoryItem {
  private final GSARepository mRepository;
  private final GSAItemDescriptor mDescriptor;
  private final String mId;
  private final Map<String, Object> mValues = new HashMap<>();
  private boolean mTransient = true;
  private boolean mRemoved;
  private final Set<Object> mTransactionsSeen = new HashSet<>();

  GSAItem(GSARepository pRepository, GSAItemDescriptor pDescriptor, String pId) {
    mRepository = pRepository;
    mDescriptor = pDescriptor;
    mId = pId;
  }

  public String getRepositoryId() {
    return mId;
  }

  public GSAItemDescriptor getGSADescriptor() {
    return mDescriptor;
  }

  public RepositoryItemDescriptor getItemDescriptor() {
    return mDescriptor;
  }

  public Repository getRepository() {
    return mRepository;
  }

  public boolean isTransient() {
    return mTransient;
  }

  void setTransient(boolean pTransient) {
    mTransient = pTransient;
  }

  /** Whether the item was removed from its repository. */
  public boolean isRemoved() {
    return mRemoved;
  }

  void setRemoved(boolean pRemoved) {
    mRemoved = pRemoved;
  }

  private RepositoryPropertyDescriptor property(String pName) {
    RepositoryPropertyDescriptor property = mDescriptor.getPropertyDescriptor(pName);
    if (property == null)
      throw new IllegalArgumentException("No property " + pName + " in item type " + mDescriptor);
    return property;
  }

  /**
   * A property's value: what was set, else its default. A multi-valued property is never
   * null: an empty collection that the caller may fill is stored on first read.
   */
  public synchronized Object getPropertyValue(String pName) {
    if ("id".equals(pName) && !mDescriptor.hasProperty("id"))
      return mId;
    RepositoryPropertyDescriptor property = property(pName);
    if (mValues.containsKey(pName))
      return mValues.get(pName);
    Object value = property.getDefaultValue();
    Class<?> type = property.getPropertyType();
    if (property.isMultiValued()) {
      value = Set.class.isAssignableFrom(type) ? new LinkedHashSet<>()
          : List.class.isAssignableFrom(type) ? new ArrayList<>() : new HashMap<>();
      mValues.put(pName, value);
    }
    return value;
  }

  public void setPropertyValue(String pName, Object pValue) {
    RepositoryPropertyDescriptor property = property(pName);
    Object value = mRepository.convertValue(property, pValue);
    synchronized (this) {
      if (!mTransient)
        mRepository.beforeChange(this);
      mValues.put(pName, value);
    }
  }

  /** The values, to restore them if a transaction rolls back; each transaction keeps one copy. */
  synchronized Map<String, Object> snapshot(Object pTransaction) {
    if (!mTransactionsSeen.add(pTransaction))
      return null;
    Map<String, Object> copy = new HashMap<>();
    for (Map.Entry<String, Object> entry : mValues.entrySet()) {
      Object value = entry.getValue();
      if (value instanceof Set)
        value = new LinkedHashSet<>((Set<?>) value);
      else if (value instanceof List)
        value = new ArrayList<>((List<?>) value);
      else if (value instanceof Map)
        value = new HashMap<>((Map<?, ?>) value);
      copy.put(entry.getKey(), value);
    }
    return copy;
  }

  synchronized void endTransaction(Object pTransaction, Map<String, Object> pRestore) {
    mTransactionsSeen.remove(pTransaction);
    if (pRestore != null) {
      mValues.clear();
      mValues.putAll(pRestore);
    }
  }

  public String getItemDisplayName() {
    String property = mDescriptor.getDisplayNameProperty();
    Object value = property == null ? null : getPropertyValue(property);
    return value == null ? mId : value.toString();
  }

  public String toString() {
    return mDescriptor.getItemDescriptorName() + ":" + mId;
  }
}
