package atg.svc.agent.ui.tables;

import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.web.PageFragment;

/**
 * 
 * This object represents the common configs for an ID Table.
 *
 */
public class TableConfiguration
  extends ApplicationLoggingImpl
{  
  /**
   * Leaves the logging identifier at the ApplicationLoggingImpl default.
   */
  public TableConfiguration() {}
  
  public TableConfiguration(String loggingIdentifier) {
    // The identifier is passed unchanged to ApplicationLoggingImpl.
    super(loggingIdentifier);
  }
    
  public TableConfiguration(String loggingIdentifier, boolean autoInitListeners) {
    // Both arguments go unchanged to ApplicationLoggingImpl.
    super(loggingIdentifier, autoInitListeners);
  }
  
  /**
   * Class version string.
   */
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/tables/TableConfiguration.java#3 $$Change: 1174351 $";
  
  /**
   * This table's column definitions.
   */
  protected ColumnConfiguration[] mColumns;
  
  /**
   * Gets the columns attribute of this object. 
   * @return The columns attribute.
   */
  public ColumnConfiguration[] getColumns() {
    // Returns the stored array itself, not a copy, so changing its elements changes this
    // configuration. The value is null until columns are set.
    return mColumns;
  }
  
  /**
   * Sets the columns attribute of this object. 
   * @param pColumns The columns.
   */
  public void setColumns(ColumnConfiguration[] pColumns) {
    // Stores the array as given; null and empty arrays are accepted.
    mColumns = pColumns;
  }

  /**
   * The path to the formhandler that gets called.
   */
  protected String mFormHandlerPath;

  /**
   * Gets the formHandlerPath attribute of this object. 
   * @return The formHandlerPath attribute.
   */
  public String getFormHandlerPath() {
    return mFormHandlerPath;
  }
  
  /**
   * Sets the formHandlerPath attribute of this object. 
   * @param pFormHandlerPath The formHandlerPath.
   */
  public void setFormHandlerPath(String pFormHandlerPath) {
    this.mFormHandlerPath = pFormHandlerPath;
  }

  /**
   * The image to be used for expanding the detail section for the selected row.
   */
  protected String mImageClosed;
  
  /**
   * Gets the imageClosed attribute of this object. 
   * @return The imageClosed attribute.
   */
  public String getImageClosed() {
    return mImageClosed;
  }
  
  /**
   * Sets the imageClosed attribute of this object. 
   * @param pImageClosed The imageClosed.
   */
  public void setImageClosed(String pImageClosed) {
    mImageClosed = pImageClosed;
  }

  /**
   * The image to be used for collapsing the detail section for the selected row.
   */
  protected String mImageOpen;

  /**
   * Gets the imageOpen attribute of this object. 
   * @return The imageOpen attribute.
   */
  public String getImageOpen() {
    return mImageOpen;
  }
  
  /**
   * Sets the imageOpen attribute of this object. 
   * @param pImageOpen The imageOpen.
   */
  public void setImageOpen(String pImageOpen) {
    this.mImageOpen = pImageOpen;
  }

  /**
   * The path from which images will be loaded.
   */
  protected String mImagePath;

  /**
   * Gets the imagePath attribute of this object. 
   * @return The imagePath attribute.
   */
  public String getImagePath() {
    return mImagePath;
  }
  
  /**
   * Sets the imagePath attribute of this object.
   * @param pImagePath The imagePath.
   */
  public void setImagePath(String pImagePath) {
    this.mImagePath = pImagePath;
  }

  /**
   * The path of the table.
   */
  protected String mTablePath;
  
  /**
   * Gets the tablePath attribute of this object. 
   * @return The tablePath attribute.
   */
  public String getTablePath() {
    return mTablePath;
  }
  
  /**
   * Sets the tablePath attribute of this object.
   * @param pTablePath The tablePath.
   */
  public void setTablePath(String pTablePath) {
    mTablePath = pTablePath;
  }

  /**
   * The table page fragment.
   */
  protected PageFragment mTablePage;

  /**
   * Gets the tablePage attribute of this object. 
   * @return The tablePage attribute.
   */
  public PageFragment getTablePage() {
    return mTablePage;
  }
  
  /**
   * Sets the tablePage attribute of this object. 
   * @param pTablePage The tablePage.
   */
  public void setTablePage(PageFragment pTablePage) {
    this.mTablePage = pTablePage;
  }

  /**
   * The default number of rows per page.
   */
  protected String mRowsPerPage;

  /**
   * Gets the rowsPerPage attribute of this object. 
   * @return The rowsPerPage attribute.
   */
  public String getRowsPerPage() {
    // Held as text and not parsed or range-checked here, so zero or negative values pass through
    // unchanged.
    return mRowsPerPage;
  }
  
  /**
   * Sets the rowsPerPage attribute of this object. 
   * @param pRowsPerPage The rowsPerPage.
   */
  public void setRowsPerPage(String pRowsPerPage) {
    this.mRowsPerPage = pRowsPerPage;
  }

  /**
   *  The attribute name of the column that this table should sort by.
   */
  protected String mDefaultSortField = "";

  /**
   * Gets the defaultSortField attribute of this object. 
   * @return The defaultSortField attribute.
   */
  public String getDefaultSortField() {
    // Starts as an empty string rather than null, but the setter can still store null.
    return mDefaultSortField;
  }
  
  /**
   * Sets the defaultSortField attribute of this object. 
   * @param pDefaultSortField The defaultSortField.
   */
  public void setDefaultSortField(String pDefaultSortField) {
    this.mDefaultSortField = pDefaultSortField;
  }

  /**
   * The default sort direction.
   */
  protected String mDefaultSortDirection = "";

  /**
   * Gets the defaultSortDirection attribute of this object. 
   * @return The defaultSortDirection attribute.
   */
  public String getDefaultSortDirection() {
    // Starts as an empty string like the default sort field; no direction value is checked here.
    return mDefaultSortDirection;
  }
  
  /**
   * Sets the defaultSortDirection attribute of this object. 
   * @param pDefaultSortDirection The defaultSortDirection.
   */
  public void setDefaultSortDirection(String pDefaultSortDirection) {
    this.mDefaultSortDirection = pDefaultSortDirection;
  }
}
