package atg.svc.ui;

import atg.nucleus.GenericService;

/**
 * The configuration settings that the service applications' user interfaces share: the
 * context root, the login page and when an anonymous request is sent to it.
 */
public class CommonUIConfiguration extends GenericService
{
  protected String mContextRoot;
  protected String mLoginURI;
  protected boolean mLoginRequired;
  protected boolean mSuggestedLoginEnabled;
  protected String mSuggestedLoginParam;
  protected boolean mEnableRequireLoginFilterForEmailTemplate;
  protected String[] mEmailTemplatePaths;

  /** The web application's context root, such as /agent. */
  public String getContextRoot() { return mContextRoot; }
  public void setContextRoot(String pContextRoot) { mContextRoot = pContextRoot; }

  /** The URI of the login page that an anonymous request is redirected to. */
  public String getLoginURI() { return mLoginURI; }
  public void setLoginURI(String pLoginURI) { mLoginURI = pLoginURI; }

  /** True when an anonymous request must log in first. */
  public boolean isLoginRequired() { return mLoginRequired; }
  public void setLoginRequired(boolean pLoginRequired) { mLoginRequired = pLoginRequired; }

  /** True when a suggested login may be passed to the login page. */
  public boolean isSuggestedLoginEnabled() { return mSuggestedLoginEnabled; }
  public void setSuggestedLoginEnabled(boolean pSuggestedLoginEnabled) { mSuggestedLoginEnabled = pSuggestedLoginEnabled; }

  /** The name of the request parameter that carries a suggested login. */
  public String getSuggestedLoginParam() { return mSuggestedLoginParam; }
  public void setSuggestedLoginParam(String pSuggestedLoginParam) { mSuggestedLoginParam = pSuggestedLoginParam; }

  /**
   * True when requests for the e-mail templates also need a login; when false, the paths of
   * emailTemplatePaths are served to anonymous requests.
   */
  public boolean isEnableRequireLoginFilterForEmailTemplate() { return mEnableRequireLoginFilterForEmailTemplate; }
  public void setEnableRequireLoginFilterForEmailTemplate(boolean pEnable) { mEnableRequireLoginFilterForEmailTemplate = pEnable; }

  /** The paths (path info or request URI) of the e-mail templates. */
  public String[] getEmailTemplatePaths() { return mEmailTemplatePaths; }
  public void setEmailTemplatePaths(String[] pEmailTemplatePaths) { mEmailTemplatePaths = pEmailTemplatePaths; }
}
