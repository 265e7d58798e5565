// Part of the stand-in host: reads and sets dotted property paths on components, as a page's
// bean references and form inputs do, and shows values as a page prints them.
package atg.servlet;

import atg.nucleus.Nucleus;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Dictionary;
import java.util.List;
import java.util.Map;

public class BeanPaths {
  /** The value of a property path such as "a.b.c" on a bean. */
  public static Object getPath(Object pBean, String pPath) throws Exception {
    Object value = pBean;
    if (pPath == null || pPath.isEmpty())
      return value;
    for (String name : pPath.split("\\.")) {
      if (value == null)
        return null;
      value = getProperty(value, name);
    }
    return value;
  }

  /** One property of a bean: a map key, a list or array index, a getter, or an item's property. */
  @SuppressWarnings("rawtypes")
  public static Object getProperty(Object pBean, String pName) throws Exception {
    if (pBean instanceof Map)
      return ((Map) pBean).get(pName);
    if (pBean instanceof Dictionary)
      return ((Dictionary) pBean).get(pName);
    if (pName.matches("\\d+")) {
      int index = Integer.parseInt(pName);
      if (pBean instanceof List)
        return ((List) pBean).get(index);
      if (pBean.getClass().isArray())
        return Array.get(pBean, index);
    }
    if (pName.equals("length") && pBean.getClass().isArray())
      return Array.getLength(pBean);
    if (pName.equals("size") && pBean instanceof Collection)
      return ((Collection) pBean).size();
    Method getter = getter(pBean.getClass(), pName);
    if (getter != null)
      return getter.invoke(pBean);
    Method itemGetter = findMethod(pBean.getClass(), "getPropertyValue", String.class);
    if (itemGetter != null)
      return itemGetter.invoke(pBean, pName);
    throw new NoSuchMethodException("No property " + pName + " in " + pBean.getClass().getName());
  }

  public static Method getter(Class<?> pClass, String pName) {
    String cap = Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
    Method getter = findMethod(pClass, "get" + cap);
    return getter != null ? getter : findMethod(pClass, "is" + cap);
  }

  private static Method findMethod(Class<?> pClass, String pName, Class<?>... pTypes) {
    try {
      Method method = pClass.getMethod(pName, pTypes);
      method.setAccessible(true);
      return method;
    } catch (NoSuchMethodException | RuntimeException e) {
      return null;
    }
  }

  /**
   * Sets the last property of a path from form values: a map key, or a setter whose type the
   * text is converted to. Several values fill an array or list property.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void setPath(Object pBean, String pPath, String[] pValues) throws Exception {
    int dot = pPath.lastIndexOf('.');
    Object target = dot < 0 ? pBean : getPath(pBean, pPath.substring(0, dot));
    String name = pPath.substring(dot + 1);
    String first = pValues.length == 0 ? null : pValues[0];
    if (target instanceof Map) {
      ((Map) target).put(name, pValues.length > 1 ? pValues : first);
      return;
    }
    if (target instanceof Dictionary) {
      ((Dictionary) target).put(name, pValues.length > 1 ? pValues : first);
      return;
    }
    if (target == null)
      throw new NullPointerException("No bean at " + pPath);
    Method setter = Nucleus.findSetter(target.getClass(), name, null);
    if (setter == null) {
      Method itemSetter = findMethod(target.getClass(), "setPropertyValue", String.class, Object.class);
      if (itemSetter == null)
        throw new NoSuchMethodException("No property " + name + " in " + target.getClass().getName());
      itemSetter.invoke(target, name, first);
      return;
    }
    Class<?> type = setter.getParameterTypes()[0];
    Object value;
    if (type == Object.class)
      value = pValues.length > 1 ? pValues : first;
    else if (type.isArray() && pValues.length > 1) {
      value = Array.newInstance(type.getComponentType(), pValues.length);
      for (int i = 0; i < pValues.length; i++)
        Array.set(value, i, convert(pValues[i], type.getComponentType(), type.getComponentType()));
    } else
      value = convert(first, type, setter.getGenericParameterTypes()[0]);
    setter.invoke(target, value);
  }

  /** Sets the last property of a path to a value of its type, such as an uploaded file. */
  public static void setPath(Object pBean, String pPath, Object pValue) throws Exception {
    int dot = pPath.lastIndexOf('.');
    Object target = dot < 0 ? pBean : getPath(pBean, pPath.substring(0, dot));
    Method setter = Nucleus.findSetter(target.getClass(), pPath.substring(dot + 1), null);
    if (setter == null)
      throw new NoSuchMethodException("No property " + pPath + " in " + target.getClass().getName());
    setter.invoke(target, pValue);
  }

  private static Object convert(String pValue, Class<?> pType, java.lang.reflect.Type pGeneric) throws Exception {
    if (pType == Object.class || pType == String.class)
      return pValue;
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return Nucleus.getGlobalNucleus().convert(pValue, pType, pGeneric,
        request == null ? null : request.getSessionComponents(),
        request == null ? null : request.getRequestComponents());
  }

  /** A value as a page prints it. */
  public static String display(Object pValue) {
    if (pValue == null)
      return "";
    if (pValue.getClass().isArray()) {
      StringBuilder out = new StringBuilder("[");
      for (int i = 0; i < Array.getLength(pValue); i++)
        out.append(i > 0 ? ", " : "").append(display(Array.get(pValue, i)));
      return out.append(']').toString();
    }
    return String.valueOf(pValue);
  }
}
