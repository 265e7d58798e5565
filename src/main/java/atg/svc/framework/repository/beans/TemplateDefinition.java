package atg.svc.framework.repository.beans;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A page that renders part of the workspace: its URL and the web application context it is in.
 */
public class TemplateDefinition {
  protected String mUrl;
  protected String mOtherContext;

  TemplateDefinition(Element pElement) {
    mUrl = ServiceFrameworkXMLHomes.attribute(pElement, "url");
    mOtherContext = ServiceFrameworkXMLHomes.attribute(pElement, "otherContext");
  }

  /** @return the page's path */
  public String getUrl() {
    return mUrl;
  }

  /** @return the context path of the web application the page is in, or null for this one */
  public String getOtherContext() {
    return mOtherContext;
  }

  /**
   * Reads the template children of a definition element, by their name attribute.
   * @param pElement a tab, panel stack or panel definition
   * @return the templates, by name
   */
  static Map<String, TemplateDefinition> templates(Element pElement) {
    Map<String, TemplateDefinition> templates = new LinkedHashMap<String, TemplateDefinition>();
    for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && "template".equals(node.getNodeName()))
        templates.put(((Element) node).getAttribute("name"), new TemplateDefinition((Element) node));
    }
    return templates;
  }
}
