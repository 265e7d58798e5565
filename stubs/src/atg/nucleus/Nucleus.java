// Stand-in for the platform class atg.nucleus.Nucleus: resolves component names from the
// configuration layers (stubs/config, then src/main/config, or the system property
// atg.configpath), creates each component in its $scope, sets its properties and starts it.
package atg.nucleus;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Nucleus extends GenericService {
  public static final String CONFIG_PATH_PROPERTY = "atg.configpath";
  public static final String GLOBAL = "global", SESSION = "session", WINDOW = "window", REQUEST = "request";

  private static Nucleus sGlobalNucleus;

  private final List<File> mConfigPath = new ArrayList<>();
  private final Map<String, Object> mGlobalComponents = new ConcurrentHashMap<>();
  private final Map<String, Map<String, String>> mDefinitions = new ConcurrentHashMap<>();

  public Nucleus(String pConfigPath) {
    for (String dir : pConfigPath.split(File.pathSeparator))
      if (!dir.isBlank())
        mConfigPath.add(new File(dir.trim()));
    initService(this, "/");
  }

  public static synchronized Nucleus getGlobalNucleus() {
    if (sGlobalNucleus == null)
      sGlobalNucleus = new Nucleus(System.getProperty(CONFIG_PATH_PROPERTY,
          "stubs/config" + File.pathSeparator + "src/main/config"));
    return sGlobalNucleus;
  }

  public String getLoggingIdentifier() {
    return "/Nucleus";
  }

  public Object resolveName(String pName) {
    return resolveName(pName, true);
  }

  /** Resolves a name in the scopes of the request bound to this thread, if there is one. */
  public Object resolveName(String pName, boolean pCreate) {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return resolveName(pName, pCreate,
        request == null ? null : request.getSessionComponents(),
        request == null ? null : request.getRequestComponents());
  }

  /**
   * Resolves a name against the global components and the given session and request
   * component maps. A session or request component is null when its map is null.
   */
  public Object resolveName(String pName, boolean pCreate, Map<String, Object> pSession,
      Map<String, Object> pRequest) {
    if (pName == null)
      return null;
    String name = pName.trim();
    if (name.isEmpty())
      return null;
    if (!name.startsWith("/"))
      name = "/" + name;
    if (name.equals("/") || name.equals("/Nucleus") || name.equals("/atg/dynamo/Nucleus"))
      return this;
    Map<String, String> definition = getDefinition(name);
    if (definition == null)
      return null;
    String scope = definition.getOrDefault("$scope", GLOBAL);
    Map<String, Object> components;
    // Window components go in the session's map here, so all windows of a session share them,
    // whereas Nucleus keeps one per browser window; any other scope, prototype included, falls to
    // the default and yields a single global instance, where Nucleus makes a new one each time a
    // prototype component is resolved.
    switch (scope) {
      case SESSION:
      case WINDOW:
        components = pSession;
        break;
      case REQUEST:
        components = pRequest;
        break;
      default:
        components = mGlobalComponents;
    }
    if (components == null) {
      if (isLoggingDebug())
        logDebug("No " + scope + " scope to resolve " + name + " in");
      return null;
    }
    Object component = components.get(name);
    if (component != null || !pCreate)
      return component;
    synchronized (components) {
      component = components.get(name);
      if (component == null)
        component = createComponent(name, definition, components, pSession, pRequest);
    }
    return component;
  }

  /** The merged properties of a component over all configuration layers, or null. */
  public Map<String, String> getDefinition(String pName) {
    Map<String, String> definition = mDefinitions.get(pName);
    if (definition != null)
      return definition;
    Map<String, String> merged = new LinkedHashMap<>();
    boolean found = false;
    for (File layer : mConfigPath) {
      File file = new File(layer, pName.substring(1) + ".properties");
      if (!file.isFile())
        continue;
      found = true;
      Properties props = new OrderedProperties();
      try (InputStream in = new FileInputStream(file)) {
        props.load(in);
      } catch (IOException e) {
        logError("Unable to read " + file, e);
        continue;
      }
      for (String key : props.stringPropertyNames()) {
        String value = props.getProperty(key);
        // Only += is merged here; a key written as name-= or name^=, which Nucleus reads as
        // removing items from a list or linking to another component's property, stays a key
        // ending in - or ^, and setting it is logged as an error when no setter of that name is
        // found.
        if (key.endsWith("+")) {
          key = key.substring(0, key.length() - 1).trim();
          String old = merged.get(key);
          value = old == null || old.isBlank() ? value : old + "," + value;
        }
        merged.remove(key);
        merged.put(key, value);
      }
    }
    if (!found)
      return null;
    mDefinitions.put(pName, merged);
    return merged;
  }

  private Object createComponent(String pName, Map<String, String> pDefinition,
      Map<String, Object> pScope, Map<String, Object> pSession, Map<String, Object> pRequest) {
    String className = pDefinition.get("$class");
    if (className == null) {
      logError("No $class for component " + pName);
      return null;
    }
    Object component;
    try {
      component = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | LinkageError e) {
      logError("Unable to create component " + pName + " of class " + className, e);
      return null;
    }
    if (component instanceof GenericService)
      ((GenericService) component).initService(this, pName);
    pScope.put(pName, component);
    for (Map.Entry<String, String> entry : pDefinition.entrySet()) {
      if (entry.getKey().startsWith("$"))
        continue;
      try {
        setProperty(component, entry.getKey(), entry.getValue(), pSession, pRequest);
      } catch (Exception e) {
        logError("Unable to set property " + entry.getKey() + " of " + pName, e);
      }
    }
    if (component instanceof GenericService) {
      try {
        ((GenericService) component).startService();
      } catch (Exception e) {
        logError("Unable to start " + pName, e);
      }
    }
    return component;
  }

  /** Stops the components of a scope that is ending. */
  public void stopComponents(Map<String, Object> pComponents) {
    for (Object component : pComponents.values()) {
      if (component instanceof GenericService) {
        try {
          ((GenericService) component).stopService();
        } catch (ServiceException e) {
          logError(e);
        }
      }
    }
    pComponents.clear();
  }

  // ---------------------------------------------------------------- properties

  /** Sets a configured property from its text, converted to the setter's type. */
  public void setProperty(Object pBean, String pProperty, String pValue,
      Map<String, Object> pSession, Map<String, Object> pRequest) throws Exception {
    Method setter = findSetter(pBean.getClass(), pProperty, pValue);
    if (setter == null)
      throw new NoSuchMethodException("No property " + pProperty + " in " + pBean.getClass().getName());
    Object value = convert(pValue, setter.getParameterTypes()[0],
        setter.getGenericParameterTypes()[0], pSession, pRequest);
    setter.invoke(pBean, value);
  }

  /** The public one-argument setter of a property; a String setter is preferred for text. */
  public static Method findSetter(Class<?> pClass, String pProperty, String pValue) {
    String name = "set" + Character.toUpperCase(pProperty.charAt(0)) + pProperty.substring(1);
    Method best = null;
    for (Method method : pClass.getMethods()) {
      if (!method.getName().equals(name) || method.getParameterCount() != 1
          || Modifier.isStatic(method.getModifiers()))
        continue;
      Class<?> type = method.getParameterTypes()[0];
      boolean text = type == String.class;
      boolean componentPath = pValue != null && pValue.trim().startsWith("/");
      if (best == null || (componentPath ? !text : text))
        best = method;
    }
    return best;
  }

  /** Converts configured text to a property type, resolving component names where needed. */
  public Object convert(String pValue, Class<?> pType, Type pGenericType,
      Map<String, Object> pSession, Map<String, Object> pRequest) throws Exception {
    String value = pValue == null ? null : pValue.trim();
    if (pType == String.class || pType == Object.class && (value == null || !value.startsWith("/")))
      return pValue == null ? null : value;
    if (pType.isPrimitive() && (value == null || value.isEmpty()))
      return Array.get(Array.newInstance(pType, 1), 0);
    if (value == null || value.isEmpty() && !pType.isArray() && !Collection.class.isAssignableFrom(pType)
        && !Map.class.isAssignableFrom(pType) && !Dictionary.class.isAssignableFrom(pType))
      return null;
    if (pType == boolean.class || pType == Boolean.class)
      return Boolean.valueOf(value);
    if (pType == int.class || pType == Integer.class)
      return Integer.valueOf(value);
    if (pType == long.class || pType == Long.class)
      return Long.valueOf(value);
    if (pType == double.class || pType == Double.class)
      return Double.valueOf(value);
    if (pType == float.class || pType == Float.class)
      return Float.valueOf(value);
    if (pType == short.class || pType == Short.class)
      return Short.valueOf(value);
    if (pType == char.class || pType == Character.class)
      return value.charAt(0);
    if (pType == Locale.class)
      return Locale.forLanguageTag(value.replace('_', '-'));
    if (pType == File.class)
      return new File(value);
    if (pType == Class.class)
      return Class.forName(value);
    if (pType.isEnum())
      return enumValue(pType, value);
    if (pType.isArray()) {
      List<String> items = splitList(value);
      Class<?> element = pType.getComponentType();
      Object array = Array.newInstance(element, items.size());
      for (int i = 0; i < items.size(); i++)
        Array.set(array, i, convert(items.get(i), element, element, pSession, pRequest));
      return array;
    }
    if (Collection.class.isAssignableFrom(pType)) {
      Class<?> element = typeArgument(pGenericType, 0);
      Collection<Object> collection = Set.class.isAssignableFrom(pType) ? new LinkedHashSet<>() : new ArrayList<>();
      for (String item : splitList(value))
        collection.add(convert(item, element, element, pSession, pRequest));
      return collection;
    }
    if (Map.class.isAssignableFrom(pType) || Dictionary.class.isAssignableFrom(pType)) {
      Map<Object, Object> map = Properties.class.isAssignableFrom(pType) ? new Properties()
          : Hashtable.class.isAssignableFrom(pType) || Dictionary.class.isAssignableFrom(pType) ? new Hashtable<>()
          : new LinkedHashMap<>();
      Class<?> element = typeArgument(pGenericType, 1);
      for (String item : splitList(value)) {
        int eq = item.indexOf('=');
        if (eq < 0)
          continue;
        map.put(item.substring(0, eq).trim(), convert(item.substring(eq + 1), element, element, pSession, pRequest));
      }
      return map;
    }
    if (value.startsWith("/"))
      return resolveName(value, true, pSession, pRequest);
    try {
      return pType.getMethod("valueOf", String.class).invoke(null, value);
    } catch (NoSuchMethodException e) {
      return pType.getConstructor(String.class).newInstance(value);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Object enumValue(Class<?> pType, String pValue) {
    return Enum.valueOf((Class<? extends Enum>) pType, pValue);
  }

  private static Class<?> typeArgument(Type pType, int pIndex) {
    if (pType instanceof ParameterizedType) {
      Type[] args = ((ParameterizedType) pType).getActualTypeArguments();
      if (args.length > pIndex && args[pIndex] instanceof Class)
        return (Class<?>) args[pIndex];
    }
    return pIndex == 1 ? String.class : Object.class;
  }

  /** Splits a comma-separated list, with a backslash escaping a comma. */
  public static List<String> splitList(String pValue) {
    List<String> items = new ArrayList<>();
    if (pValue == null || pValue.isBlank())
      return items;
    StringBuilder item = new StringBuilder();
    for (int i = 0; i < pValue.length(); i++) {
      char c = pValue.charAt(i);
      if (c == '\\' && i + 1 < pValue.length() && pValue.charAt(i + 1) == ',') {
        item.append(',');
        i++;
      } else if (c == ',') {
        items.add(item.toString().trim());
        item.setLength(0);
      } else {
        item.append(c);
      }
    }
    items.add(item.toString().trim());
    return items;
  }

  /** Properties that keep the order of the file, so that properties are set in that order. */
  private static class OrderedProperties extends Properties {
    private final Map<Object, Object> mOrder = new LinkedHashMap<>();

    public synchronized Object put(Object pKey, Object pValue) {
      mOrder.put(pKey, pValue);
      return super.put(pKey, pValue);
    }

    public Set<String> stringPropertyNames() {
      Set<String> names = new LinkedHashSet<>();
      for (Object key : mOrder.keySet())
        names.add((String) key);
      return names;
    }
  }
}
