package atg.svc.servlet;

import atg.arm.respond.bean.attachment.IAttachment;
import atg.arm.respond.bean.attachment.handler.AttachmentException;
import atg.arm.respond.bean.attachment.handler.IAttachmentHandler;
import atg.arm.respond.util.AttachmentUtils;
import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;
import atg.servlet.GenericServletService;
import atg.servlet.MimeTyper;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.mail.internet.MimeUtility;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet services requests for message attachments.
 *
 */
public class MessageAttachmentServlet 
  extends GenericServletService
{

//-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/servlet/MessageAttachmentServlet.java#3 $$Change: 1174351 $";
  
  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  /** the full header name for content disposition */
  private static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition"; //$NON-NLS-1$

  /** the default MIME type to specify when no known type exists for the current attachment */
  private static final String DEFAULT_MIME_TYPE = "application/octet-stream"; //$NON-NLS-1$

  /** the default charset to use for encoding content types and filenames */
  private static final String DEFAULT_CHARSET = "UTF-8"; //$NON-NLS-1$

  //---------------------------------------------------------------------------
  // property: AttachmentUtils
  protected AttachmentUtils mAttachmentUtils;

  /**
   * @return Returns the attachmentUtils.
   */
  public AttachmentUtils getAttachmentUtils() {
    return mAttachmentUtils;
  }
  /**
   * @param pAttachmentUtils The attachmentUtils to set.
   */
  public void setAttachmentUtils(AttachmentUtils pAttachmentUtils) {
    mAttachmentUtils = pAttachmentUtils;
  }

  //---------------------------------------------------------------------------
  // property: TicketingManager
  protected TicketingManager mTicketingManager;

  /**
   * @return Returns the ticketingManager.
   */
  public TicketingManager getTicketingManager() {
    return mTicketingManager;
  }

  /**
   * @param pTicketingManager The ticketingManager to set.
   */
  public void setTicketingManager(TicketingManager pTicketingManager) {
    mTicketingManager = pTicketingManager;
  }

  //---------------------------------------------------------------------------
  // property: MimeTyper
  protected MimeTyper mMimeTyper;

  /**
   * Returns the mimeTyper.
   * @return the mimeTyper
   */
  public MimeTyper getMimeTyper() {
    return mMimeTyper;
  }

  /**
   * Sets the mimeTyper.
   * @param pMimeTyper the mimeTyper to set
   */
  public void setMimeTyper(MimeTyper pMimeTyper) {
    mMimeTyper = pMimeTyper;
  }

  //---------------------------------------------------------------------------
  // property: defaultMimeType
  protected String mDefaultMimeType = DEFAULT_MIME_TYPE;

  /**
   * @return the defaultMimeType
   */
  public String getDefaultMimeType() {
    return mDefaultMimeType;
  }

  /**
   * @param pDefaultMimeType the defaultMimeType to set
   */
  public void setDefaultMimeType(String pDefaultMimeType) {
    mDefaultMimeType = pDefaultMimeType;
  }

  //---------------------------------------------------------------------------
  // property: alwaysUseDefaultMimeType
  protected boolean mAlwaysUseDefaultMimeType = false;

  /**
   * @return the alwaysUseDefaultMimeType
   */
  public boolean getAlwaysUseDefaultMimeType() {
    return mAlwaysUseDefaultMimeType;
  }

  /**
   * @param pAlwaysUseDefaultMimeType the alwaysUseDefaultMimeType to set
   */
  public void setAlwaysUseDefaultMimeType(boolean pAlwaysUseDefaultMimeType) {
    mAlwaysUseDefaultMimeType = pAlwaysUseDefaultMimeType;
  }
  
  //---------------------------------------------------------------------------
  // property: useAttachmentContentDisposition
  protected boolean mUseAttachmentContentDisposition = false;

  /**
   * Returns the useAttachmentContentDisposition.
   * @return the useAttachmentContentDisposition
   */
  public boolean getUseAttachmentContentDisposition() {
    return mUseAttachmentContentDisposition;
  }

  /**
   * Sets the useAttachmentContentDisposition.
   * @param pUseAttachmentContentDisposition the useAttachmentContentDisposition to set
   */
  public void setUseAttachmentContentDisposition(boolean pUseAttachmentContentDisposition) {
    mUseAttachmentContentDisposition = pUseAttachmentContentDisposition;
  }

  //---------------------------------------------------------------------------
  // property: defaultCharset
  protected String mDefaultCharset = DEFAULT_CHARSET;

  /**
   * @return the defaultCharset
   */
  public String getDefaultCharset() {
    return mDefaultCharset;
  }

  /**
   * @param pDefaultCharset the defaultCharset to set
   */
  public void setDefaultCharset(String pDefaultCharset) {
    mDefaultCharset = pDefaultCharset;
  }

  //------------------------------------------
  /**
   * <p>This method is called by the super class to prompt an implementor
   * to handle the request.
   *
   * @param pServletRequest The client's Request.
   * @param pServletResponse The server's response.
   *
   */
  public void handleService( ServletRequest pServletRequest,
                               ServletResponse pServletResponse )
    throws IOException, ServletException
  {
    //Only proceed for HTTP requests and responses,
    //anything else is skipped:
    if(isLoggingDebug())
    {
      logDebug( "handleService" ); //$NON-NLS-1$
    }

    if(!(pServletRequest instanceof HttpServletRequest) || 
       !(pServletResponse instanceof HttpServletResponse))
    {
      return;
    }

    handleService( ( HttpServletRequest ) pServletRequest,
                   ( HttpServletResponse ) pServletResponse );
  }


  //------------------------------------------
  /**
   * <p>Intializes the servlet.</p>
   */
  public void startService(ServletConfig pServletConfig)
    throws ServletException
  {
    super.startService(pServletConfig);
    if(getMimeTyper() == null && isLoggingWarning())
    {
      logWarning("no mimeTyper has been configured"); //$NON-NLS-1$
    }

    if(getTicketingManager() == null && isLoggingWarning())
    {
      logWarning("no ticketingManager has been configured"); //$NON-NLS-1$
    }
    if(getAttachmentUtils() == null && isLoggingWarning())
    {
      logWarning("no attachmentUtils has been configured"); //$NON-NLS-1$
    }
  }
  
  //------------------------------------------
  /**
   * <p>Streams the attachment identified by the request parameters
   * to the response.</p>
   *
   * @param pServletRequest The client's HTTP Request.
   * @param pServletResponse The server's HTTP response.
   *
   */
  public void handleService(HttpServletRequest pServletRequest,
                               HttpServletResponse pServletResponse)
    throws IOException, ServletException
  {
    String  attachmentId      = pServletRequest.getParameter("attachmentId"); //$NON-NLS-1$
    String  attachmentType    = pServletRequest.getParameter("attachmentType"); //$NON-NLS-1$
    String  ticketId          = pServletRequest.getParameter("ticketId"); //$NON-NLS-1$
    String  activityId        = pServletRequest.getParameter("activityId"); //$NON-NLS-1$

    if(isLoggingDebug())
    {
      logDebug("Downloading message attachment - ID:" + attachmentId + ", type:" + attachmentType //$NON-NLS-1$ //$NON-NLS-2$
          + ", ticketId:" + ticketId + ", activityId:" + activityId); //$NON-NLS-1$ //$NON-NLS-2$
    }

    if( !StringUtils.isEmpty(attachmentId) && !StringUtils.isEmpty(attachmentType) )
    {

      try
      {
        // find the (optional) ticket
        RepositoryItem ticket = null;
        RepositoryItem activity = null;
        if(ticketId != null)
        {
          ticket = getTicketingManager().getTicketByID(ticketId);
        }

        // find the activity
        if(activityId != null)
        {
          activity = getActivity(ticketId, activityId);
        }

        IAttachmentHandler handler = getAttachmentUtils().getAttachmentHandler(attachmentType);
        IAttachment attachment = handler.getAttachmentById(attachmentId, ticket, activity);

        // the content is closed whether it was copied or not
        try (InputStream in = handler.getContent(attachment, activity)) {

          // Find a filename for the attachment.
          String  filename = attachment.getFilename();

          // encode the filename
          String encodedFilename;
          if(isIeUserAgent(pServletRequest))
          {
            encodedFilename = URLEncoder.encode(filename, getDefaultCharset());
          }
          else
          {
            encodedFilename = MimeUtility.encodeWord(filename, getDefaultCharset(), null);
          }
        
          // Set the content type of the document
          pServletResponse.setContentType(getMimeType(filename));
        
          // set Content-Disposition header (as appropriate)
          if(getUseAttachmentContentDisposition())
          {
            pServletResponse.setHeader(HEADER_CONTENT_DISPOSITION, 
                                       "attachment; filename=\""+encodedFilename+"\""); //$NON-NLS-1$ //$NON-NLS-2$
          }

          OutputStream outStream = pServletResponse.getOutputStream();
        
          byte[] buf = new byte[4096];
          int len = -1;
          while((len = in.read(buf)) != -1) {
            outStream.write(buf, 0, len);
          }
        }
      }
      catch(AttachmentException ex)
      {
        throw new ServletException("Failed to download attachment ID [" + attachmentId + " - " + attachmentType //$NON-NLS-1$ //$NON-NLS-2$
            + "]", ex); //$NON-NLS-1$
      }
      catch(TicketingException ex)
      {
        throw new ServletException("Failed to find ticket [" + ticketId + "] - unable to download attachment", ex); //$NON-NLS-1$ //$NON-NLS-2$
      }

    }
    else
    {
      if(isLoggingError())
      {
        logError("Call to handleService in MessageAttachmentServlet with empty id and type params."); //$NON-NLS-1$
      }
      throw new ServletException("Unable to service request due to empty id and type params"); //$NON-NLS-1$
    }

  }

  //------------------------------------------
  /**
   * <p>Search for an activity with the given id within the given ticket.</p>
   *
   * @param pTicketId the id of the ticket
   * @param pActivityId the id of the activity to search for
   * @return the activity item if found, null otherwise
   */
  protected RepositoryItem getActivity(String pTicketId, String pActivityId)
  {
    if(StringUtils.isEmpty(pTicketId) || StringUtils.isEmpty(pActivityId))
    {
      if(isLoggingDebug())
      {
        logDebug("Call to getActivity with null params - returning null"); //$NON-NLS-1$
      }
      return null;
    }

    try
    {
      RepositoryItem ticket = getTicketingManager().getTicketByID(pTicketId);
      RepositoryItem[] activities = getTicketingManager().retrieveTicketActivities(ticket, null);
      for(int i = 0; i < activities.length; i++)
      {
        RepositoryItem activity = activities[i];
        if(activity.getRepositoryId().equals(pActivityId))
        {
          if(isLoggingDebug())
          {
            logDebug("Got activity [" + pTicketId + "/" + pActivityId + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          }
          return activity;
        }
      }
      
    }
    catch(Exception ex)
    {
      if(isLoggingDebug())
      {
        logDebug("Failed to find ticket activity [" + pTicketId + "/" + pActivityId + "]", ex); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      }
    }

    if(isLoggingDebug())
    {
      logDebug("Did not find ticket activity [" + pTicketId + "/" + pActivityId + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    return null;
  }

  //------------------------------------------
  /**
   * Returns the correct MIME type for the given filename.  If {@link #getAlwaysUseDefaultMimeType()}
   * is true, this method returns the value of {@link #getDefaultMimeType()}, otherwise the
   * value of {@link MimeTyper#getMimeType(String)} is returned.  If that method returns null then
   * the default MIME type is returned.<br/>
   * In addition, if the MIME type does not contain the charset specifier, this will be added.
   * @param pFilename
   * @return correct MIME type for given filename
   */
  protected String getMimeType(String pFilename)
  {
    String mimeType;
    if(getAlwaysUseDefaultMimeType())
    {
      mimeType = getDefaultMimeType();
    }
    else
    {
      mimeType = getMimeTyper().getMimeType(pFilename);
      mimeType = (mimeType == null) ? getDefaultMimeType() : mimeType;
    }
    
    // add the charset encoding if it isn't already present
    if(mimeType.indexOf("charset=") == -1) //$NON-NLS-1$
    {
      mimeType += "; charset="+getDefaultCharset().toLowerCase(); //$NON-NLS-1$
    }
    if(isLoggingDebug())
    {
      logDebug("Using MIME type of " + mimeType + "for filename " + pFilename + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    return mimeType;
  }  

  //------------------------------------------
  protected boolean isIeUserAgent(HttpServletRequest pRequest)
  {
    String ua = pRequest.getHeader("user-agent");
    if(ua == null)
    {
      return false;
    }
    
    if(ua.indexOf("MSIE") != -1)
    {
      return true;
    }
    
    return false;
  }
}
