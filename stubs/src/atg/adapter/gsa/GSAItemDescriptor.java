// Stand-in for the platform class atg.adapter.gsa.GSAItemDescriptor: an item type of the
// in-memory repository, read from its definition file.
package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.LinkedHashMap;
import java.util.Map;

public class GSAItemDescriptor implements RepositoryItemDescriptor {
  private final GSARepository mRepository;
  private final String mName;
  private final GSAItemDescriptor mSuperType;
  private final Map<String, RepositoryPropertyDescriptor> mProperties = new LinkedHashMap<>();
  private String mDisplayNameProperty;

  GSAItemDescriptor(GSARepository pRepository, String pName, GSAItemDescriptor pSuperType) {
    mRepository = pRepository;
    mName = pName;
    mSuperType = pSuperType;
    if (pSuperType != null) {
      mProperties.putAll(pSuperType.mProperties);
      mDisplayNameProperty = pSuperType.mDisplayNameProperty;
    }
  }

  void addProperty(RepositoryPropertyDescriptor pProperty) {
    pProperty.setItemDescriptor(this);
    mProperties.put(pProperty.getName(), pProperty);
  }

  public String getItemDescriptorName() {
    return mName;
  }

  public GSAItemDescriptor getSuperType() {
    return mSuperType;
  }

  /** The type at the top of this type's hierarchy; items are stored by it. */
  GSAItemDescriptor getRootType() {
    return mSuperType == null ? this : mSuperType.getRootType();
  }

  public Repository getRepository() {
    return mRepository;
  }

  public RepositoryView getRepositoryView() {
    return new GSAView(mRepository, this);
  }

  public String[] getPropertyNames() {
    return mProperties.keySet().toArray(new String[0]);
  }

  public RepositoryPropertyDescriptor getPropertyDescriptor(String pName) {
    return mProperties.get(pName);
  }

  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    return mProperties.values().toArray(new DynamicPropertyDescriptor[0]);
  }

  public boolean hasProperty(String pName) {
    return mProperties.containsKey(pName);
  }

  public boolean isInstance(Object pBean) {
    return pBean instanceof GSAItem && ((GSAItem) pBean).getGSADescriptor().isSubTypeOf(this);
  }

  public boolean areInstances(RepositoryItemDescriptor pDescriptor) {
    return pDescriptor instanceof GSAItemDescriptor && ((GSAItemDescriptor) pDescriptor).isSubTypeOf(this);
  }

  boolean isSubTypeOf(GSAItemDescriptor pType) {
    for (GSAItemDescriptor type = this; type != null; type = type.mSuperType)
      if (type == pType)
        return true;
    return false;
  }

  public String getDisplayNameProperty() {
    return mDisplayNameProperty;
  }

  void setDisplayNameProperty(String pDisplayNameProperty) {
    mDisplayNameProperty = pDisplayNameProperty;
  }

  public String toString() {
    return mRepository.getRepositoryName() + ":" + mName;
  }
}
