// Stand-in for the platform class atg.nucleus.GenericService: a named, logging component that
// Nucleus starts when it is first resolved.
package atg.nucleus;

import atg.nucleus.logging.ApplicationLoggingImpl;

public class GenericService extends ApplicationLoggingImpl {
  private String mAbsoluteName;
  private Nucleus mNucleus;
  private boolean mRunning;

  public String getAbsoluteName() {
    return mAbsoluteName;
  }

  public String getName() {
    return mAbsoluteName == null ? null : mAbsoluteName.substring(mAbsoluteName.lastIndexOf('/') + 1);
  }

  public String getLoggingIdentifier() {
    return mAbsoluteName != null ? mAbsoluteName : getClass().getName();
  }

  public Configuration getServiceConfiguration() {
    return new Configuration(mAbsoluteName);
  }

  public Nucleus getNucleus() {
    return mNucleus;
  }

  public boolean isRunning() {
    return mRunning;
  }

  void initService(Nucleus pNucleus, String pAbsoluteName) {
    mNucleus = pNucleus;
    mAbsoluteName = pAbsoluteName;
  }

  void startService() throws ServiceException {
    mRunning = true;
    doStartService();
  }

  void stopService() throws ServiceException {
    if (mRunning) {
      mRunning = false;
      doStopService();
    }
  }

  /** Called once, when the component is first resolved and its properties are set. */
  public void doStartService() throws ServiceException {
  }

  /** Called when the component's scope ends. */
  public void doStopService() throws ServiceException {
  }

  /** Resolves a component name in the scopes of the current request, if there is one. */
  public Object resolveName(String pName) {
    return Nucleus.getGlobalNucleus().resolveName(pName);
  }
}
