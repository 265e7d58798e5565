package atg.svc.framework.repository.beans;

import javax.ejb.FinderException;

/**
 * Finds panel definitions.
 */
public class PanelDefinitionHome {
  private final ServiceFrameworkXMLHomes mHomes;

  PanelDefinitionHome(ServiceFrameworkXMLHomes pHomes) {
    mHomes = pHomes;
  }

  /**
   * @param pAppId the application id
   * @param pPanelId the panel id
   * @return the panel definition
   * @throws FinderException when the application has no such panel
   */
  public PanelDefinition findByPanelId(String pAppId, String pPanelId) throws FinderException {
    return mHomes.find(pAppId, "panel", pPanelId, PanelDefinition.class);
  }
}
