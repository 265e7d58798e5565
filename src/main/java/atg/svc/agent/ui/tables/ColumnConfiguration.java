package atg.svc.agent.ui.tables;

import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.web.PageFragment;

/**
 * 
 * This object represents the column definitions available for a table
 *
 */
public class ColumnConfiguration
  extends ApplicationLoggingImpl
{  

  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/tables/ColumnConfiguration.java#3 $$Change: 1174351 $";

  //Default Sort for column
  protected String mDefaultSort;
  
  //Methods for Default Sort field
  public String getDefaultSort() {
    return mDefaultSort;
  }
  
  public void setDefaultSort(String pDefaultSort) {
    mDefaultSort = pDefaultSort;
  }

  //Field for column
  protected String mField;
  
  //Methods for Field field
  public String getField() {
    return mField;
  }
  
  public void setField(String pField) {
    mField = pField;
  }

  //Sort field for column
  protected String mSortField;
  
  //Methods for Sort field
  public String getSortField() {
    return mSortField;
  }
  
  public void setSortField(String pSortField) {
    mSortField = pSortField;
  }

  //String accessors for the visible flag
  public String getIsVisible() {
    // Gives "true" or "false" from the boolean flag, never blank, even if the setter received
    // blank text.
    return Boolean.toString(mVisible);
  }
  
  public void setIsVisible(String pIsVisible) {
    this.mVisible = Boolean.parseBoolean(pIsVisible);
    // Null or blank input keeps the column visible, matching the field default. Only "true" in any
    // letter case makes it visible. Any other text, such as "yes" or "1", hides it.
    if( StringUtils.isBlank(pIsVisible)){
      this.mVisible=true;
    } else if (pIsVisible.equalsIgnoreCase("true")) {
      this.mVisible=true;
    } else { //Not blank and not true. Set to false.
      this.mVisible = false;
    }
  }

  //Is column visible
  protected boolean mVisible = true;
  
  //Methods for Visible field
  public boolean isVisible() {
    // Defaults to true, so a column with no visibility setting is shown.
    return mVisible;
  }
  
  /**
   * Sets the same flag that setIsVisible sets, so whichever setter runs last decides visibility.
   */
  public void setVisible(boolean pVisible) {
    mVisible = pVisible;
  }

  //Resource bundle for column names
  protected String mResourceBundle;

  //Methods for Resource Bundle field
  public String getResourceBundle() {
    return mResourceBundle;
  }
  
  public void setResourceBundle(String pResourceBundle) {
    mResourceBundle = pResourceBundle;
  }

  //Resource Key for column names
  protected String mResourceKey;
  
  //Methods for Resource Key field
  public String getResourceKey() {
    return mResourceKey;
  }
  
  public void setResourceKey(String pResourceKey) {
    mResourceKey = pResourceKey;
  }

  //Column styles
  protected String mStyles;
  
  //Methods for Styles field
  public String getStyles() {
    return mStyles;
  }
  
  public void setStyles(String pStyles) {
    mStyles = pStyles;
  }

  //Column width
  protected String mWidth;
  
  //Methods for Width field
  public String getWidth() {
    return mWidth;
  }
  
  public void setWidth(String pWidth) {
    mWidth = pWidth;
  }

  //Custom cell renderer page
  protected PageFragment mCellRendererPage;

  //Method for getting custom renderer
  public PageFragment getCellRendererPage() {
    // Null unless configured; nothing here supplies a default renderer.
    return mCellRendererPage;
  }
  
  //Method for setting custom renderer
  public void setCellRendererPage(PageFragment pCellRendererPage) {
    mCellRendererPage = pCellRendererPage;
  }

  protected PageFragment mDataRendererPage;

  //Method for getting custom renderer
  public PageFragment getDataRendererPage() {
    // Held apart from the cell renderer page; setting one never changes the other.
    return mDataRendererPage;
  }
  
  //Method for setting custom renderer
  public void setDataRendererPage(PageFragment pDataRendererPage) {
    mDataRendererPage = pDataRendererPage;
  }
}
