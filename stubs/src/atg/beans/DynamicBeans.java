// Stand-in for the platform class atg.beans.DynamicBeans: reads and writes properties of
// repository items, maps and plain beans alike, with dotted paths.
package atg.beans;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class DynamicBeans {
  public static Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException {
    int dot = pName.indexOf('.');
    if (dot > 0) {
      Object value = getPropertyValue(pBean, pName.substring(0, dot));
      return value == null ? null : getPropertyValue(value, pName.substring(dot + 1));
    }
    if (pBean instanceof RepositoryItem) {
      RepositoryItem item = (RepositoryItem) pBean;
      try {
        return item.getPropertyValue(pName);
      } catch (IllegalArgumentException e) {
        throw new PropertyNotFoundException(e.getMessage());
      }
    }
    if (pBean instanceof Map)
      return ((Map<?, ?>) pBean).get(pName);
    Method getter = accessor(pBean.getClass(), pName, true);
    if (getter == null)
      throw new PropertyNotFoundException("No property " + pName + " in " + pBean.getClass().getName());
    return invoke(getter, pBean);
  }

  /** Like getPropertyValue, with null for a property that doesn't exist. */
  public static Object getSubPropertyValue(Object pBean, String pName) {
    try {
      return getPropertyValue(pBean, pName);
    } catch (PropertyNotFoundException e) {
      // In this stub a missing property gives null, whereas the platform's getSubPropertyValue
      // throws PropertyNotFoundException.
      return null;
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void setPropertyValue(Object pBean, String pName, Object pValue) throws PropertyNotFoundException {
    if (pBean instanceof MutableRepositoryItem) {
      try {
        ((MutableRepositoryItem) pBean).setPropertyValue(pName, pValue);
      } catch (IllegalArgumentException e) {
        throw new PropertyNotFoundException(e.getMessage());
      }
      return;
    }
    if (pBean instanceof Map) {
      ((Map) pBean).put(pName, pValue);
      return;
    }
    Method setter = accessor(pBean.getClass(), pName, false);
    if (setter == null)
      throw new PropertyNotFoundException("No property " + pName + " in " + pBean.getClass().getName());
    invoke(setter, pBean, pValue);
  }

  private static Method accessor(Class<?> pClass, String pName, boolean pGetter) {
    String cap = Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
    for (Method method : pClass.getMethods()) {
      String name = method.getName();
      if (pGetter ? method.getParameterCount() == 0 && (name.equals("get" + cap) || name.equals("is" + cap))
          : method.getParameterCount() == 1 && name.equals("set" + cap))
        return method;
    }
    return null;
  }

  private static Object invoke(Method pMethod, Object pBean, Object... pArgs) {
    try {
      return pMethod.invoke(pBean, pArgs);
    } catch (InvocationTargetException e) {
      throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
          : new IllegalStateException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
