package atg.svc.framework.repository.beans;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A tab of the workspace: the cell each of its panel stacks is assigned to, and its templates.
 */
public class TabDefinition {
  protected String mTabId;
  protected Map<String, String> mPanelStackAssignments = new LinkedHashMap<String, String>();
  protected Map<String, TemplateDefinition> mTemplates;

  TabDefinition(Element pElement) {
    mTabId = pElement.getAttribute("id");
    for (Element stack : ServiceFrameworkXMLHomes.children(pElement, "panelStack"))
      mPanelStackAssignments.put(stack.getAttribute("id"), stack.getAttribute("cell"));
    mTemplates = TemplateDefinition.templates(pElement);
  }

  /** @return the tab's id */
  public String getTabId() {
    return mTabId;
  }

  /** @return the cell id of each panel stack on this tab, by panel stack id, in definition order */
  public Map<String, String> getPanelStackAssignments() {
    return mPanelStackAssignments;
  }

  /** @return the tab's templates, by name, such as contentTemplate and contentHeader */
  public Map<String, TemplateDefinition> getTemplates() {
    return mTemplates;
  }
}
