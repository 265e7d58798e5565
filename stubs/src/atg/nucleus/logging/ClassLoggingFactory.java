// Stand-in for the platform class atg.nucleus.logging.ClassLoggingFactory: one logger per class.
package atg.nucleus.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassLoggingFactory {
  private static final ClassLoggingFactory sFactory = new ClassLoggingFactory();
  private final Map<Class<?>, ApplicationLogging> mLoggers = new ConcurrentHashMap<>();

  public static ClassLoggingFactory getFactory() {
    return sFactory;
  }

  public ApplicationLogging getLoggerForClass(Class<?> pClass) {
    return mLoggers.computeIfAbsent(pClass, c -> new ApplicationLoggingImpl(c.getName()));
  }
}
