package atg.svc.agent.ui.tables;

import atg.web.PageFragment;

/**
 * 
 * This object represents the common table misc configs for an ID Table.
 *
 */
public class GridConfiguration
  extends TableConfiguration
{  

  //-----------------------------------------------------------------
  // Class Static Variables
  //-----------------------------------------------------------------
  public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/tables/GridConfiguration.java#3 $$Change: 1174351 $";
  
  //-----------------------------------------------------------------
  // Class Variables
  //-----------------------------------------------------------------

  /**
  * The form ID for the detail form.
  */
  protected String mDetailFormId;

  /**
   * Gets the detailFormId attribute of this object. 
   * @return The detailFormId attribute.
   */
  public String getDetailFormId() {
    // The columns, paths, images, paging and default sort settings come from TableConfiguration;
    // this class only adds grid-specific values.
    return mDetailFormId;
  }
  
  /**
   * Sets the detailFormId attribute of this object. 
   * @param pDetailFormId The detailFormId.
   */
  public void setDetailFormId(String pDetailFormId) {
    this.mDetailFormId = pDetailFormId;
  }

  /**
  * The grid height.
  */
  protected String mGridHeight;

  /**
   * Gets the gridHeight attribute of this object. 
   * @return The gridHeight attribute.
   */
  public String getGridHeight() {
    // The height is kept as the exact text given, with no parsing or unit check, and stays null
    // until it is set.
    return mGridHeight;
  }
  
  /**
   * Sets the gridHeight attribute of this object. 
   * @param pGridHeight The gridHeight.
   */
  public void setGridHeight(String pGridHeight) {
    this.mGridHeight = pGridHeight;
  }

  /**
   * The instance ID of the grid.
   */
  protected String mGridInstanceId;

  /**
   * Gets the gridInstanceId attribute of this object. 
   * @return The gridInstanceId attribute.
   */
  public String getGridInstanceId() {
    // The instance ID, widget ID and progress node ID are stored separately, and none is derived
    // from another or from the grid path.
    return mGridInstanceId;
  }
  
  /**
   * Sets the gridInstanceId attribute of this object. 
   * @param pGridInstanceId The gridInstanceId.
   */
  public void setGridInstanceId(String pGridInstanceId) {
    this.mGridInstanceId = pGridInstanceId;
  }

  /**
   * The path of the grid.
   */
  protected String mGridPath;

  /**
   * Gets the gridPath attribute of this object. 
   * @return The gridPath attribute.
   */
  public String getGridPath() {
    return mGridPath;
  }
  
  /**
   * Sets the gridPath attribute of this object. 
   * @param pGridPath The gridPath.
   */
  public void setGridPath(String pGridPath) {
    this.mGridPath = pGridPath;
  }

  /**
   * The ID of the grid widget.
   */
  protected String mGridWidgetId;

  /**
   * Gets the gridWidgetId attribute of this object. 
   * @return The gridWidgetId attribute.
   */
  public String getGridWidgetId() {
    return mGridWidgetId;
  }
  
  /**
   * Sets the gridWidgetId attribute of this object. 
   * @param pGridWidgetId The gridWidgetId.
   */
  public void setGridWidgetId(String pGridWidgetId) {
    this.mGridWidgetId = pGridWidgetId;
  }

  /**
  * The page base offset for this grid
  */
  protected String mPageBaseOffset;

  /**
   * Gets the pageBaseOffset attribute of this object. 
   * @return The pageBaseOffset attribute.
   */
  public String getPageBaseOffset() {
    // The offset is held as a String and never converted here, so a non-numeric value is returned
    // as given. The default is null, not zero.
    return mPageBaseOffset;
  }
  
  /**
   * Sets the pageBaseOffset attribute of this object. 
   * @param pPageBaseOffset The pageBaseOffset.
   */
  public void setPageBaseOffset(String pPageBaseOffset) {
    this.mPageBaseOffset = pPageBaseOffset;
  }

  /**
  * The name of the element which keeps track of the current page in a grid
  */
  protected String mPageIndexElementName;

  /**
   * Gets the pageIndexElementName attribute of this object. 
   * @return The pageIndexElementName attribute.
   */
  public String getPageIndexElementName() {
    // This holds only the element name; the current page value itself is not stored in this
    // object.
    return mPageIndexElementName;
  }
  
  /**
   * Sets the pageIndexElementName attribute of this object. 
   * @param pPageIndexElementName The pageIndexElementName.
   */
  public void setPageIndexElementName(String pPageIndexElementName) {
    this.mPageIndexElementName = pPageIndexElementName;
  }

  /**
   * The progressNodeId of the grid.
   */
  protected String mProgressNodeId;

  /**
   * Gets the progressNodeId attribute of this object. 
   * @return The progressNodeId attribute.
   */
  public String getProgressNodeId() {
    return mProgressNodeId;
  }
  
  /**
   * Sets the progressNodeId attribute of this object. 
   * @param pProgressNodeId The progressNodeId.
   */
  public void setProgressNodeId(String pProgressNodeId) {
    this.mProgressNodeId = pProgressNodeId;
  }

  /**
  * The form ID for the search form.
  */
  protected String mSearchFormId;

  /**
   * Gets the searchFormId attribute of this object. 
   * @return The searchFormId attribute.
   */
  public String getSearchFormId() {
    return mSearchFormId;
  }
  
  /**
   * Sets the searchFormId attribute of this object. 
   * @param pSearchFormId The searchFormId.
   */
  public void setSearchFormId(String pSearchFormId) {
    this.mSearchFormId = pSearchFormId;
  }

  /**
   * The link for selecting a row in a grid.
   */
  protected String mSelectLink;

  /**
   * Gets the selectLink attribute of this object. 
   * @return The selectLink attribute.
   */
  public String getSelectLink() {
    // The select and view links are independent. Setting one leaves the other null unless it is
    // configured too.
    return mSelectLink;
  }
  
  /**
   * Sets the selectLink attribute of this object. 
   * @param pSelectLink The selectLink.
   */
  public void setSelectLink(String pSelectLink) {
    this.mSelectLink = pSelectLink;
  }

  /**
   * The link for viewing a row in a grid
   */
  protected String mViewLink;

  /**
   * Gets the viewLink attribute of this object. 
   * @return The viewLink attribute.
   */
  public String getViewLink() {
    return mViewLink;
  }
  
  /**
   * Sets the viewLink attribute of this object. 
   * @param pViewLink The viewLink.
   */
  public void setViewLink(String pViewLink) {
    this.mViewLink = pViewLink;
  }

  /**
   * The grid page fragment.
   */
  protected PageFragment mGridPage;

  /**
   * Gets the gridPage attribute of this object. 
   * @return The gridPage attribute.
   */
  public PageFragment getGridPage() {
    // The grid, item detail and data model fragments default to null, and each must be configured
    // on its own.
    return mGridPage;
  }
  
  /**
   * Sets the gridPage attribute of this object. 
   * @param pGridPage The gridPage.
   */
  public void setGridPage(PageFragment pGridPage) {
    this.mGridPage = pGridPage;
  }

  /**
   * The grid item detail page fragment.
   */
  protected PageFragment mItemDetailPage;

  /**
   * Gets the itemDetailPage attribute of this object. 
   * @return The itemDetailPage attribute.
   */
  public PageFragment getItemDetailPage() {
    // Kept apart from the data renderer pages of the individual columns.
    return mItemDetailPage;
  }
  
  /**
   * Sets the itemDetailPage attribute of this object. 
   * @param pItemDetailPage The itemDetailPage.
   */
  public void setItemDetailPage(PageFragment pItemDetailPage) {
    this.mItemDetailPage = pItemDetailPage;
  }

  /**
   * The data model page fragment.
   */
  protected PageFragment mDataModelPage;

  /**
   * Gets the dataModelPage attribute of this object. 
   * @return The dataModelPage attribute.
   */
  public PageFragment getDataModelPage() {
    return mDataModelPage;
  }
  
  /**
   * Sets the dataModelPage attribute of this object. 
   * @param pDataModelPage The dataModelPage.
   */
  public void setDataModelPage(PageFragment pDataModelPage) {
    this.mDataModelPage = pDataModelPage;
  }
}
