// Stand-in for the platform class atg.nucleus.logging.ApplicationLoggingImpl: writes log lines to standard output.
package atg.nucleus.logging;

public class ApplicationLoggingImpl implements ApplicationLogging {
  private String mLoggingIdentifier;
  private boolean mLoggingInfo = true;
  private boolean mLoggingWarning = true;
  private boolean mLoggingError = true;
  private boolean mLoggingDebug = false;

  public ApplicationLoggingImpl() {
    this(null);
  }

  public ApplicationLoggingImpl(String pLoggingIdentifier) {
    mLoggingIdentifier = pLoggingIdentifier;
  }

  /** The stand-in writes to standard output, so it has no log listeners to set up. */
  public ApplicationLoggingImpl(String pLoggingIdentifier, boolean pAutoInitListeners) {
    this(pLoggingIdentifier);
  }

  public String getLoggingIdentifier() {
    return mLoggingIdentifier != null ? mLoggingIdentifier : getClass().getName();
  }

  public void setLoggingIdentifier(String pLoggingIdentifier) { mLoggingIdentifier = pLoggingIdentifier; }

  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean pLogging) { mLoggingInfo = pLogging; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean pLogging) { mLoggingWarning = pLogging; }
  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean pLogging) { mLoggingError = pLogging; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean pLogging) { mLoggingDebug = pLogging; }

  public void logInfo(String pMessage) { log("info", pMessage, null); }
  public void logInfo(Throwable pThrowable) { log("info", null, pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) { log("info", pMessage, pThrowable); }
  public void logWarning(String pMessage) { log("Warning", pMessage, null); }
  public void logWarning(Throwable pThrowable) { log("Warning", null, pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) { log("Warning", pMessage, pThrowable); }
  public void logError(String pMessage) { log("Error", pMessage, null); }
  public void logError(Throwable pThrowable) { log("Error", null, pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) { log("Error", pMessage, pThrowable); }
  public void logDebug(String pMessage) { log("debug", pMessage, null); }
  public void logDebug(Throwable pThrowable) { log("debug", null, pThrowable); }
  public void logDebug(String pMessage, Throwable pThrowable) { log("debug", pMessage, pThrowable); }

  /** Writes one log line, and the stack trace of the throwable if there is one. */
  protected void log(String pLevel, String pMessage, Throwable pThrowable) {
    write(pLevel, getLoggingIdentifier(), pMessage, pThrowable);
  }

  public static void write(String pLevel, String pIdentifier, String pMessage, Throwable pThrowable) {
    // Where the platform class hands each message to its log listeners, this stub prints it here,
    // and holds the System.out lock so that a message line and its stack trace stay together when
    // threads log at once.
    synchronized (System.out) {
      System.out.println("**** " + pLevel + "\t" + pIdentifier + "\t"
          + (pMessage != null ? pMessage : String.valueOf(pThrowable)));
      if (pThrowable != null)
        pThrowable.printStackTrace(System.out);
    }
  }
}
