// Stand-in for the platform class atg.service.registry.SimpleDOMDescriptor: a registry entry
// described by an element of the registry's XML definition.
package atg.service.registry;

import org.w3c.dom.Element;

public class SimpleDOMDescriptor implements Descriptor {
  private final Element mElement;

  public SimpleDOMDescriptor(Element pElement) {
    mElement = pElement;
  }

  public String getID() {
    return mElement.getAttribute("id");
  }

  /** An attribute of the entry's element; "" if it has none. */
  public String getAttribute(String pName) {
    return mElement.getAttribute(pName);
  }
}
