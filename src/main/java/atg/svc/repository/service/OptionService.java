package atg.svc.repository.service;

import atg.nucleus.GenericService;
import atg.svc.exception.SvcException;
import atg.svc.repository.service.exception.ObjectNotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the application's named options, such as AgentAdminURL, SearchAdminForWorkspace and
 * DisableUserPreferences, and returns their values.
 */
public class OptionService extends GenericService
{
  //-------------------------------------
  // property: options
  private Map<String, String> mOptions = new HashMap<String, String>();

  /** Returns the options, by name. */
  public Map<String, String> getOptions()
  {
    return mOptions;
  }

  /** Sets the options, by name. */
  public void setOptions(Map<String, String> pOptions)
  {
    mOptions = pOptions;
  }

  /**
   * Returns the value of an option.
   * @throws ObjectNotFoundException when no option has that name
   */
  public String getStringValue(String pOptionName) throws SvcException
  {
    String value = mOptions == null ? null : mOptions.get(pOptionName);
    if (value == null)
      throw new ObjectNotFoundException("No option " + pOptionName);
    return value;
  }

  /**
   * Returns the value of an option as a boolean: true when it reads "true", in any case.
   * @throws ObjectNotFoundException when no option has that name
   */
  public boolean getBooleanValue(String pOptionName) throws SvcException
  {
    return Boolean.parseBoolean(getStringValue(pOptionName).trim());
  }
}
