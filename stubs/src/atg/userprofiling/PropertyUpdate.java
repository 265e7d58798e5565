// Stand-in for the platform class atg.userprofiling.PropertyUpdate: one change of a profile's
// property, with its value before and after.
package atg.userprofiling;

import java.io.Serializable;

public class PropertyUpdate implements Serializable {
  private final String mPropertyName;
  private final Object mOldValue;
  private final Object mNewValue;

  public PropertyUpdate(String pPropertyName, Object pOldValue, Object pNewValue) {
    mPropertyName = pPropertyName;
    mOldValue = pOldValue;
    mNewValue = pNewValue;
  }

  public String getPropertyName() {
    return mPropertyName;
  }

  public Object getOldValue() {
    return mOldValue;
  }

  public Object getNewValue() {
    return mNewValue;
  }

  public String toString() {
    return mPropertyName + ": " + mOldValue + " -> " + mNewValue;
  }
}
