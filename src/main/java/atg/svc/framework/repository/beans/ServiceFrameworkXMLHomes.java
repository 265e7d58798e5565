package atg.svc.framework.repository.beans;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.FinderException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The homes of the service framework's definitions. The definitions of an application are read
 * once, from the class-path resource <code>atg/svc/framework/&lt;appId&gt;.xml</code>: its
 * <code>tab</code>, <code>panelStack</code> and <code>panel</code> elements.
 */
public class ServiceFrameworkXMLHomes {
  private static final ServiceFrameworkXMLHomes sHomes = new ServiceFrameworkXMLHomes();

  /** The definitions of each application read so far, by application id, then type and id. */
  private final Map<String, Map<String, Object>> mApplications = new ConcurrentHashMap<String, Map<String, Object>>();

  private final TabDefinitionHome mTabDefinitionHome = new TabDefinitionHome(this);
  private final PanelStackDefinitionHome mPanelStackDefinitionHome = new PanelStackDefinitionHome(this);
  private final PanelDefinitionHome mPanelDefinitionHome = new PanelDefinitionHome(this);

  /** @return the homes */
  public static ServiceFrameworkXMLHomes getServiceFrameworkXMLHomes() {
    return sHomes;
  }

  public TabDefinitionHome getTabDefinitionHome() {
    return mTabDefinitionHome;
  }

  public PanelStackDefinitionHome getPanelStackDefinitionHome() {
    return mPanelStackDefinitionHome;
  }

  public PanelDefinitionHome getPanelDefinitionHome() {
    return mPanelDefinitionHome;
  }

  /**
   * Finds a definition of an application.
   * @param pType the element name: tab, panelStack or panel
   * @throws FinderException when the application or the definition does not exist
   */
  <T> T find(String pAppId, String pType, String pId, Class<T> pClass) throws FinderException {
    Map<String, Object> definitions = mApplications.get(pAppId);
    if (definitions == null) {
      definitions = load(pAppId);
      mApplications.put(pAppId, definitions);
    }
    Object definition = definitions.get(pType + ":" + pId);
    if (definition == null)
      throw new FinderException("No " + pType + " " + pId + " in " + pAppId);
    return pClass.cast(definition);
  }

  /** Reads the definitions of an application, keyed by type and id. */
  private static Map<String, Object> load(String pAppId) throws FinderException {
    String resource = "atg/svc/framework/" + pAppId + ".xml";
    try (InputStream in = ServiceFrameworkXMLHomes.class.getClassLoader().getResourceAsStream(resource)) {
      if (in == null)
        throw new FinderException("No definitions for " + pAppId);
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      Map<String, Object> definitions = new HashMap<String, Object>();
      for (Element tab : children(root, "tab"))
        definitions.put("tab:" + tab.getAttribute("id"), new TabDefinition(tab));
      for (Element stack : children(root, "panelStack"))
        definitions.put("panelStack:" + stack.getAttribute("id"), new PanelStackDefinition(stack));
      for (Element panel : children(root, "panel"))
        definitions.put("panel:" + panel.getAttribute("id"), new PanelDefinition(panel));
      return definitions;
    }
    catch (IOException | ParserConfigurationException | SAXException e) {
      throw new FinderException("Unable to read " + resource + ": " + e);
    }
  }

  /** @return the child elements of an element that have the given name */
  static List<Element> children(Element pElement, String pName) {
    List<Element> children = new ArrayList<Element>();
    for (Node node = pElement.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element && pName.equals(node.getNodeName()))
        children.add((Element) node);
    }
    return children;
  }

  /** @return an attribute's value, or null when the element does not have it */
  static String attribute(Element pElement, String pName) {
    return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : null;
  }
}
