/*
 * Resolves two admin URLs, each from a configured property or, when that is empty, from a named
 * string option read through the option service. A non-empty option value is stored in the field,
 * so later calls return it without another lookup.
 */
package atg.svc.agent.ui;

import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.annotation.Service;
import atg.svc.exception.SvcException;
import atg.svc.repository.service.OptionService;

/**
 * This class contains configuration settings that are used by various
 * agent classes.
 * 
 */
@Service(requiredProperties = "optionService")
public class ManagementToolboxConfiguration extends GenericService {
  public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/ManagementToolboxConfiguration.java#3 $$Change: 1174351 $";
  private static final String PROPERTY_ADMIN_SITE_URL = "AgentAdminURL";
  private static final String PROPERTY_SEARCH_ADMIN_FOR_WORKSPACE = "SearchAdminForWorkspace";

  private OptionService mOptionService;
  private String mSearchManagementConsoleURL;
  private String mAgentAdminURL;

  /** @return the options service */
  public OptionService getOptionService() {
    return mOptionService;
  }

  /**
   * @param pOptionService the mOptionService to set
   */
  public void setOptionService(OptionService pOptionService) {
    mOptionService = pOptionService;
  }

  public String getSearchManagementConsoleURL() {
    // An empty or null field triggers the lookup; an empty option leaves the field as is, so null
    // or "" may be returned and the lookup repeats on the next call.
    if (StringUtils.isEmpty(mSearchManagementConsoleURL)) {
      String value = getOptionAsString(PROPERTY_SEARCH_ADMIN_FOR_WORKSPACE);
      if (!StringUtils.isEmpty(value)) {
        mSearchManagementConsoleURL = value;
      }
    }
    return mSearchManagementConsoleURL;
  }

  public void setSearchManagementConsoleURL(String pSearchManagementConsoleURL) {
    mSearchManagementConsoleURL = pSearchManagementConsoleURL;
  }

  public String getAgentAdminURL() {
    // Follows the same fall-back and caching rule as the search console URL.
    if (StringUtils.isEmpty(mAgentAdminURL)) {
      String value = getOptionAsString(PROPERTY_ADMIN_SITE_URL);
      if (!StringUtils.isEmpty(value)) {
        mAgentAdminURL = value;
      }
    }
    return mAgentAdminURL;
  }

  public void setAgentAdminURL(String pAgentAdminURL) {
    mAgentAdminURL = pAgentAdminURL;
  }

  /**
   * Returns the trimmed option value, or null after logging a warning when the lookup throws
   * SvcException; a value of only spaces trims to "".
   */
  private String getOptionAsString(String pOptionName) {
    String value = null;
    try {
      value = getOptionService().getStringValue(pOptionName);
    }
    catch (SvcException e) {
      if (isLoggingWarning()) {
        logWarning("Unable to find option " + pOptionName);
      }
    }
    if (value != null) {
      value = value.trim();
    }
    return value;
  }
}
