package atg.svc.ui.formhandlers;

import atg.droplet.DropletException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.ticketing.TicketHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the ticket panels' form handlers: the ticket being edited (the ticket holder),
 * the ticket being viewed (the view ticket holder), the id of the ticket a handler works on,
 * and the dynamic form values of the panels (<code>parameterMap.*</code>). Before the form's
 * values are set in each request, <code>formHandlerInit</code> lets a subclass prepare.
 */
public class TicketingFormHandler extends FrameworkBaseFormHandler {
  //-------------------------------------
  // property: TicketHolder
  private TicketHolder mTicketHolder;

  /** @return The holder of the ticket being edited. */
  public TicketHolder getTicketHolder() {
    return mTicketHolder;
  }

  /** @param pTicketHolder The holder of the ticket being edited. */
  public void setTicketHolder(TicketHolder pTicketHolder) {
    mTicketHolder = pTicketHolder;
  }

  //-------------------------------------
  // property: ViewTicketHolder
  private TicketHolder mViewTicketHolder;

  /** @return The holder of the ticket shown in the View Ticket panel. */
  public TicketHolder getViewTicketHolder() {
    return mViewTicketHolder;
  }

  /** @param pViewTicketHolder The holder of the ticket shown in the View Ticket panel. */
  public void setViewTicketHolder(TicketHolder pViewTicketHolder) {
    mViewTicketHolder = pViewTicketHolder;
  }

  //-------------------------------------
  // property: TicketId
  private String mTicketId;

  /** @return The id of the ticket the handler works on. */
  public String getTicketId() {
    return mTicketId;
  }

  /** @param pTicketId The id of the ticket the handler works on. */
  public void setTicketId(String pTicketId) {
    mTicketId = pTicketId;
  }

  //-------------------------------------
  // property: ParameterMap
  private Map<String, String> mParameterMap = new HashMap<>();

  /** @return The dynamic form values, by name (<code>parameterMap.name</code> in a form). */
  public Map<String, String> getParameterMap() {
    return mParameterMap;
  }

  //-------------------------------------
  /**
   * Clears the exceptions of an earlier form, then runs <code>formHandlerInit</code> before
   * the form's values are set.
   */
  @Override
  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
      throws DropletException {
    boolean result = super.beforeSet(pRequest, pResponse);
    formHandlerInit(pRequest, pResponse);
    return result;
  }

  /**
   * Prepares the handler for a request, before the form's values are set and its handlers
   * run. Subclasses add their own preparation.
   * @param pRequest Servlet's request.
   * @param pResponse Servlet's response.
   */
  protected void formHandlerInit(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) {
  }

  /**
   * Handles a change of tab on the Ticket Edit Panel: the page goes on, or is redirected to
   * the success or error URL.
   * @return True if the page goes on; false after a redirect.
   */
  public boolean handleChangeTab(DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse) throws Exception {
    return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
  }
}
