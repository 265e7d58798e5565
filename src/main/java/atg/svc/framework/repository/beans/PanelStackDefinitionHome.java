package atg.svc.framework.repository.beans;

import javax.ejb.FinderException;

/**
 * Finds panel stack definitions.
 */
public class PanelStackDefinitionHome {
  private final ServiceFrameworkXMLHomes mHomes;

  PanelStackDefinitionHome(ServiceFrameworkXMLHomes pHomes) {
    mHomes = pHomes;
  }

  /**
   * @param pAppId the application id
   * @param pPanelStackId the panel stack id
   * @return the panel stack definition
   * @throws FinderException when the application has no such panel stack
   */
  public PanelStackDefinition findByPanelStackId(String pAppId, String pPanelStackId) throws FinderException {
    return mHomes.find(pAppId, "panelStack", pPanelStackId, PanelStackDefinition.class);
  }
}
