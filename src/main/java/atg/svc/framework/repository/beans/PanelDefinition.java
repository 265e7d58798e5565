package atg.svc.framework.repository.beans;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * A panel: its content page, its title and the script it runs when it is loaded and unloaded.
 */
public class PanelDefinition {
  protected String mPanelId;
  protected String mContentUrl;
  protected String mOtherContext;
  protected String mTitleKey;
  protected String mOnload;
  protected String mOnunload;
  protected Map<String, TemplateDefinition> mTemplates;

  PanelDefinition(Element pElement) {
    mPanelId = pElement.getAttribute("id");
    mContentUrl = ServiceFrameworkXMLHomes.attribute(pElement, "contentUrl");
    mOtherContext = ServiceFrameworkXMLHomes.attribute(pElement, "otherContext");
    mTitleKey = ServiceFrameworkXMLHomes.attribute(pElement, "titleKey");
    mOnload = ServiceFrameworkXMLHomes.attribute(pElement, "onload");
    mOnunload = ServiceFrameworkXMLHomes.attribute(pElement, "onunload");
    mTemplates = TemplateDefinition.templates(pElement);
  }

  /** @return the panel's id */
  public String getPanelId() {
    return mPanelId;
  }

  /** @return the page that renders the panel's content */
  public String getContentUrl() {
    return mContentUrl;
  }

  /** @return the context path of the web application the content page is in, or null */
  public String getOtherContext() {
    return mOtherContext;
  }

  /** @return the resource key of the panel's title */
  public String getTitleKey() {
    return mTitleKey;
  }

  /** @return the script run when the panel is loaded, or null */
  public String getOnload() {
    return mOnload;
  }

  /** @return the name of the function run when the panel is unloaded, or null */
  public String getOnunload() {
    return mOnunload;
  }

  /** @return the panel's templates, by name; panelTemplate renders the panel */
  public Map<String, TemplateDefinition> getTemplates() {
    return mTemplates;
  }
}
