package atg.svc.framework.repository.beans;

import javax.ejb.FinderException;

/**
 * Finds tab definitions.
 */
public class TabDefinitionHome {
  private final ServiceFrameworkXMLHomes mHomes;

  TabDefinitionHome(ServiceFrameworkXMLHomes pHomes) {
    mHomes = pHomes;
  }

  /**
   * @param pAppId the application id
   * @param pTabId the tab id
   * @return the tab definition
   * @throws FinderException when the application has no such tab
   */
  public TabDefinition findByTabId(String pAppId, String pTabId) throws FinderException {
    return mHomes.find(pAppId, "tab", pTabId, TabDefinition.class);
  }
}
