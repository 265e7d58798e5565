// Stand-in for the platform class atg.nucleus.naming.ComponentName: an interned component path.
package atg.nucleus.naming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentName {
  private static final Map<String, ComponentName> sNames = new ConcurrentHashMap<>();
  private final String mName;

  private ComponentName(String pName) {
    mName = pName;
  }

  public static ComponentName getComponentName(String pName) {
    return sNames.computeIfAbsent(pName, ComponentName::new);
  }

  public String getName() {
    return mName;
  }

  public String toString() {
    return mName;
  }
}
