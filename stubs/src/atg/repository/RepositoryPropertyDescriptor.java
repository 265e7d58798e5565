// Stand-in for the platform class atg.repository.RepositoryPropertyDescriptor: a property of an
// item type, with its type, the item type it refers to, and its default.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor {
  private Class<?> mComponentPropertyType;
  private String mPropertyItemDescriptorName;
  private Repository mPropertyRepository;
  private RepositoryItemDescriptor mItemDescriptor;
  private Object mDefaultValue;
  private boolean mRequired;

  public RepositoryPropertyDescriptor(String pName, Class<?> pPropertyType) {
    super(pName, pPropertyType);
  }

  /** The element type of a multi-valued property. */
  public Class<?> getComponentPropertyType() {
    return mComponentPropertyType;
  }

  public void setComponentPropertyType(Class<?> pType) {
    mComponentPropertyType = pType;
  }

  /** The item type of an item property, or of the elements of a multi-valued one. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() throws RepositoryException {
    return mPropertyItemDescriptorName == null ? null
        : (mPropertyRepository != null ? mPropertyRepository : mItemDescriptor.getRepository())
            .getItemDescriptor(mPropertyItemDescriptorName);
  }

  /** The repository of the items this property refers to, when it is not the item's own. */
  public void setPropertyRepository(Repository pRepository) {
    mPropertyRepository = pRepository;
  }

  public String getPropertyItemDescriptorName() {
    return mPropertyItemDescriptorName;
  }

  public void setPropertyItemDescriptorName(String pName) {
    mPropertyItemDescriptorName = pName;
  }

  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  public Object getDefaultValue() {
    return mDefaultValue;
  }

  public void setDefaultValue(Object pDefaultValue) {
    mDefaultValue = pDefaultValue;
  }

  public boolean isRequired() {
    return mRequired;
  }

  public void setRequired(boolean pRequired) {
    mRequired = pRequired;
  }

  public boolean isMultiValued() {
    return mComponentPropertyType != null;
  }
}
