// Stand-in for the platform class atg.beans.DynamicPropertyDescriptor: a property of a dynamic
// bean, with its type and its property editor.
package atg.beans;

import java.beans.FeatureDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

  /**
   * This stub always reports the property as readable, whereas the platform descriptor keeps a
   * readable flag of its own.
   */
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

  /**
   * The configured editor, else a date editor for a date type (text yyyy-MM-dd or
   * yyyy-MM-dd HH:mm), else the JDK's editor for the property's type, else null.
   */
  public PropertyEditor createPropertyEditor() {
    try {
      if (mPropertyEditorClass != null)
        return (PropertyEditor) mPropertyEditorClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      return null;
    }
    if (mPropertyType != null && Date.class.isAssignableFrom(mPropertyType))
      return new PropertyEditorSupport() {
        public void setAsText(String pText) {
          String text = pText.trim();
          try {
            long time = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(text).getTime();
            setValue(mPropertyType == Timestamp.class ? new Timestamp(time)
                : mPropertyType == java.sql.Date.class ? new java.sql.Date(time) : new Date(time));
          } catch (ParseException e) {
            throw new IllegalArgumentException("\"" + pText + "\" is not a date", e);
          }
        }
      };
    return mPropertyType == null ? null : PropertyEditorManager.findEditor(mPropertyType);
  }
}
