package atg.svc.framework;

import atg.nucleus.GenericService;
import atg.svc.framework.repository.beans.FrameworkInstance;
import atg.svc.framework.repository.beans.PanelDefinition;
import atg.svc.framework.repository.beans.PanelStackDefinition;
import atg.svc.framework.repository.beans.ServiceFrameworkXMLHomes;
import atg.svc.framework.repository.beans.TabDefinition;
import atg.svc.repository.service.exception.ObjectNotFoundException;

import javax.ejb.FinderException;

/**
 * An agent's workspace service, kept for the agent's session: the definitions of its
 * application, and the agent's framework instance and current panel stacks.
 */
public class UIService extends GenericService {
  protected String mAppId;
  protected String mDefaultTabId;
  protected FrameworkInstance mFrameworkInstance = new FrameworkInstance();
  protected CurrentPanelStacks mCurrentPanelStacks = new CurrentPanelStacks();

  /** @return the id of the application whose definitions this service reads */
  public String getAppId() {
    return mAppId;
  }

  public void setAppId(String pAppId) {
    mAppId = pAppId;
  }

  /** @return the tab shown to an agent who has not been on a tab yet */
  public String getDefaultTabId() {
    return mDefaultTabId;
  }

  public void setDefaultTabId(String pDefaultTabId) {
    mDefaultTabId = pDefaultTabId;
  }

  public FrameworkInstance getFrameworkInstance() {
    return mFrameworkInstance;
  }

  public CurrentPanelStacks getCurrentPanelStacks() {
    return mCurrentPanelStacks;
  }

  /** @return the tab the agent is on, or the default tab before the agent has been on one */
  public String getUserTabId() {
    String tabId = mFrameworkInstance.getCurrentTabId();
    return tabId != null ? tabId : getDefaultTabId();
  }

  /** @throws ObjectNotFoundException when the application has no such tab */
  public TabDefinition getTabConfig(String pTabId) throws ObjectNotFoundException {
    try {
      return ServiceFrameworkXMLHomes.getServiceFrameworkXMLHomes().getTabDefinitionHome().findByTabId(getAppId(), pTabId);
    }
    catch (FinderException e) {
      throw new ObjectNotFoundException(e.getMessage());
    }
  }

  /** @throws ObjectNotFoundException when the application has no such panel stack */
  public PanelStackDefinition getPanelStackConfig(String pPanelStackId) throws ObjectNotFoundException {
    try {
      return ServiceFrameworkXMLHomes.getServiceFrameworkXMLHomes().getPanelStackDefinitionHome().findByPanelStackId(getAppId(), pPanelStackId);
    }
    catch (FinderException e) {
      throw new ObjectNotFoundException(e.getMessage());
    }
  }

  /** @throws ObjectNotFoundException when the application has no such panel */
  public PanelDefinition getPanelConfig(String pPanelId) throws ObjectNotFoundException {
    try {
      return ServiceFrameworkXMLHomes.getServiceFrameworkXMLHomes().getPanelDefinitionHome().findByPanelId(getAppId(), pPanelId);
    }
    catch (FinderException e) {
      throw new ObjectNotFoundException(e.getMessage());
    }
  }
}
