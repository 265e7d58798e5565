// Stand-in for the platform class atg.beans.DynamicBeanMap: a read-write Map view of a bean's
// or repository item's properties.
package atg.beans;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Set;

public class DynamicBeanMap extends AbstractMap<String, Object> {
  private final Object mBean;

  public DynamicBeanMap(Object pBean) {
    this(pBean, false);
  }

  /**
   * This stub ignores pCacheValues, so every get reads the bean anew, while the platform map can
   * cache the values it has read.
   */
  public DynamicBeanMap(Object pBean, boolean pCacheValues) {
    mBean = pBean;
  }

  public Object getBean() {
    return mBean;
  }

  public Object get(Object pKey) {
    return DynamicBeans.getSubPropertyValue(mBean, String.valueOf(pKey));
  }

  public Object put(String pKey, Object pValue) {
    Object old = get(pKey);
    try {
      DynamicBeans.setPropertyValue(mBean, pKey, pValue);
    } catch (PropertyNotFoundException e) {
      throw new IllegalArgumentException(e.getMessage());
    }
    return old;
  }

  public Set<Entry<String, Object>> entrySet() {
    Set<Entry<String, Object>> entries = new LinkedHashSet<>();
    // Only a repository item's properties are listed here, so any other bean or Map gives an empty
    // entry set.
    if (mBean instanceof atg.repository.RepositoryItem) {
      try {
        for (String name : ((atg.repository.RepositoryItem) mBean).getItemDescriptor().getPropertyNames())
          entries.add(new SimpleEntry<>(name, get(name)));
      } catch (atg.repository.RepositoryException e) {
        throw new IllegalStateException(e);
      }
    }
    return entries;
  }

  public String toString() {
    return String.valueOf(mBean);
  }
}
