// Stand-in for the platform class atg.nucleus.logging.ApplicationLogging: the logging calls the project makes.
package atg.nucleus.logging;

public interface ApplicationLogging {
  boolean isLoggingInfo();
  void setLoggingInfo(boolean pLogging);
  boolean isLoggingWarning();
  void setLoggingWarning(boolean pLogging);
  boolean isLoggingError();
  void setLoggingError(boolean pLogging);
  boolean isLoggingDebug();
  void setLoggingDebug(boolean pLogging);
  void logInfo(String pMessage);
  void logInfo(Throwable pThrowable);
  void logInfo(String pMessage, Throwable pThrowable);
  void logWarning(String pMessage);
  void logWarning(Throwable pThrowable);
  void logWarning(String pMessage, Throwable pThrowable);
  void logError(String pMessage);
  void logError(Throwable pThrowable);
  void logError(String pMessage, Throwable pThrowable);
  void logDebug(String pMessage);
  void logDebug(Throwable pThrowable);
  void logDebug(String pMessage, Throwable pThrowable);
}
