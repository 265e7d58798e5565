package atg.svc.framework.repository.beans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A stack of panels shown together in one cell of a tab.
 */
public class PanelStackDefinition {
  protected String mPanelStackId;
  protected String mHeader;
  protected List<String> mPanelIds = new ArrayList<String>();
  protected Map<String, TemplateDefinition> mTemplates;

  PanelStackDefinition(Element pElement) {
    mPanelStackId = pElement.getAttribute("id");
    mHeader = ServiceFrameworkXMLHomes.attribute(pElement, "header");
    for (Element panel : ServiceFrameworkXMLHomes.children(pElement, "panel"))
      mPanelIds.add(panel.getAttribute("id"));
    mTemplates = TemplateDefinition.templates(pElement);
  }

  /** @return the panel stack's id */
  public String getPanelStackId() {
    return mPanelStackId;
  }

  /** @return the name of the tab template shown as this stack's header, or null for none */
  public String getHeader() {
    return mHeader;
  }

  /** @return the ids of the panels in this stack, in order */
  public List<String> getPanelIds() {
    return mPanelIds;
  }

  /** @return the stack's templates, by name, such as contentTemplate */
  public Map<String, TemplateDefinition> getTemplates() {
    return mTemplates;
  }
}
