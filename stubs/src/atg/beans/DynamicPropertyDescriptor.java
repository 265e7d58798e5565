// Stand-in for the platform class atg.beans.DynamicPropertyDescriptor: a property of a dynamic
// bean, with its type and its property editor.
package atg.beans;

import java.beans.FeatureDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

public class DynamicPropertyDescriptor extends FeatureDescriptor {
  private Class<?> mPropertyType;
  private Class<?> mPropertyEditorClass;
  private boolean mWritable = true;

  public DynamicPropertyDescriptor() {
  }

  public DynamicPropertyDescriptor(String pName, Class<?> pPropertyType) {
    setName(pName);
    mPropertyType = pPropertyType;
  }

  public Class<?> getPropertyType() {
    return mPropertyType;
  }

  public void setPropertyType(Class<?> pPropertyType) {
    mPropertyType = pPropertyType;
  }

  public boolean isReadable() {
    return true;
  }

  public boolean isWritable() {
    return mWritable;
  }

  public void setWritable(boolean pWritable) {
    mWritable = pWritable;
  }

  public Class<?> getPropertyEditorClass() {
    return mPropertyEditorClass;
  }

  public void setPropertyEditorClass(Class<?> pPropertyEditorClass) {
    mPropertyEditorClass = pPropertyEditorClass;
  }

  /** The configured editor, else the JDK's editor for the property's type, else null. */
  public PropertyEditor createPropertyEditor() {
    try {
      if (mPropertyEditorClass != null)
        return (PropertyEditor) mPropertyEditorClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      return null;
    }
    return mPropertyType == null ? null : PropertyEditorManager.findEditor(mPropertyType);
  }
}
