package atg.svc.scenario.messagetyper;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bean info of a bean class in which some properties are modified to be repository items:
 * each property named in the map of modified properties is of the item descriptor it is mapped
 * to, and its value (the id of an item, or the item) reads as the item of that type.
 * The other properties are the bean class's own.
 */
public class RepositoryModifiedDynamicBeanInfo implements DynamicBeanInfo {

    private final Class mBeanClass;
    private final Map mModifiedProperties;
    private final Map<String, DynamicPropertyDescriptor> mPropertyDescriptors = new LinkedHashMap<>();

    /**
     * @param pBeanClass          - the bean class.
     * @param pModifiedProperties - item descriptors (RepositoryItemDescriptor) by bean property name.
     * @throws IntrospectionException if the bean class can't be introspected.
     */
    public RepositoryModifiedDynamicBeanInfo(Class pBeanClass, Map pModifiedProperties)
            throws IntrospectionException {
        mBeanClass = pBeanClass;
        mModifiedProperties = pModifiedProperties;
        for (PropertyDescriptor property : Introspector.getBeanInfo(pBeanClass, Object.class).getPropertyDescriptors()) {
            String name = property.getName();
            DynamicPropertyDescriptor descriptor = new DynamicPropertyDescriptor(name,
                    pModifiedProperties.containsKey(name) ? RepositoryItem.class : property.getPropertyType());
            descriptor.setWritable(property.getWriteMethod() != null);
            mPropertyDescriptors.put(name, descriptor);
        }
    }

    public DynamicPropertyDescriptor getPropertyDescriptor(String pName) {
        return mPropertyDescriptors.get(pName);
    }

    public DynamicPropertyDescriptor[] getPropertyDescriptors() {
        return mPropertyDescriptors.values().toArray(new DynamicPropertyDescriptor[0]);
    }

    public boolean hasProperty(String pName) {
        return mPropertyDescriptors.containsKey(pName);
    }

    public boolean isInstance(Object pBean) {
        return mBeanClass.isInstance(pBean);
    }

    /**
     * Returns a property of a bean of this class; a modified property reads as the repository
     * item of its item descriptor (null when no item has the id).
     *
     * @param pBean - the bean.
     * @param pName - the property name.
     * @return Object - the property value.
     */
    public Object getPropertyValue(Object pBean, String pName)
            throws PropertyNotFoundException, RepositoryException {
        if (!hasProperty(pName)) {
            throw new PropertyNotFoundException("No property " + pName + " in " + mBeanClass.getName());
        }
        Object value = DynamicBeans.getPropertyValue(pBean, pName);
        RepositoryItemDescriptor type = (RepositoryItemDescriptor) mModifiedProperties.get(pName);
        if (type == null || value == null || value instanceof RepositoryItem) {
            return value;
        }
        return type.getRepository().getItem(value.toString(), type.getItemDescriptorName());
    }
}
