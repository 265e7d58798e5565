package atg.svc.agent.ui.formhandlers;

import atg.agent.AgentTools;
import atg.agent.events.AgentMessagingTools;
import atg.agent.events.ItemUpdateAgentEvent;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.agent.environment.EnvironmentTools;
import atg.ticketing.TicketingException;
import atg.ticketing.TicketingManager;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileForm;
import atg.userprofiling.ProfileTools;
import atg.userprofiling.PropertyManager;
import atg.userprofiling.email.TemplateEmailException;
import atg.userprofiling.email.TemplateEmailInfoImpl;
import atg.userprofiling.email.TemplateEmailSender;

import java.io.IOException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

/**
 * This form handler lets an agent create or edit a customer profile, reset its password and manage
 * profile comments. Each change is recorded on the active ticket and announced through agent
 * messaging.
 */
public class CustomerProfileFormHandler extends ProfileForm {
  public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/CustomerProfileFormHandler.java#4 $$Change: 1179550 $";

  /** Email parameter name for the generated clear text password. */
  public static final String PASSWORD_PARAM_NAME = "password";
  /**
   * Email parameter name for the customer's login.
   */
  public static final String LOGIN_PARAM_NAME = "login";
  /**
   * Parameter used when sending New Account and Reset Password Emails.
   * It is used to specify the user's preferred locale.
   */
  public static final String CUSTOMER_LOCALE = "customerLocale";

  private String m_errorUrl;
  private String m_successUrl;
  private String m_editProfileCommentSuccessUrl;
  private String m_editProfileCommentErrorUrl;
  private String m_deleteProfileCommentSuccessUrl;
  private String m_deleteProfileCommentErrorUrl;
  private Profile m_agentProfile;
  private Profile m_profile;
  private AgentTools m_agentTools;
  private String m_applicationName;
  private Collection m_propertyUpdates;
  private boolean mViewMode;

  private boolean m_backToTicketAfterCreate;
  private String m_agentCommentId;

  TemplateEmailSender mTemplateEmailSender = null;

  /** Tools for component talking to Agent Messaging server. **/
  protected AgentMessagingTools mAgentMessagingTools;
  /**
   * Returns the {@link #mAgentMessagingTools} associated with this form handler.
   * @return the {@link #mAgentMessagingTools} associated with this form handler.
   */
  public AgentMessagingTools getAgentMessagingTools(){
    return mAgentMessagingTools;
  }

  /**
   * Sets the {@link #mAgentMessagingTools} associated with this form handler.
   * @param pAgentMessagingTools - tools for sending agent messaging events
   */
  public void setAgentMessagingTools(AgentMessagingTools pAgentMessagingTools){
    mAgentMessagingTools=pAgentMessagingTools;
  }

  /** Tools for accessing current Agent and customer environment related data. **/
  protected EnvironmentTools mEnvironmentTools;
  /**
   * Returns the {@link #mEnvironmentTools} associated with this form handler.
   * @return the {@link #mEnvironmentTools} associated with this form handler.
   */
  public EnvironmentTools getEnvironmentTools(){
    return mEnvironmentTools;
  }

  /**
   * Sets the {@link #mEnvironmentTools} associated with this form handler.
   * @param pEnvironmentTools - acessor tools for the EnvironmentTool
   */
  public void setEnvironmentTools(EnvironmentTools pEnvironmentTools){
    mEnvironmentTools = pEnvironmentTools;
  }

  /** Flag to indicate whether updateUser is called for new users. Default is false. **/
  protected boolean mSaveOnUpdate = false;
  /**
   * Is this FH to be called in place of inherited saveProfile? Default is no.
   * @return the {@link #mSaveOnUpdate} flag.
   */
    public boolean isSaveOnUpdate(){
      return mSaveOnUpdate;
    }

  /**
   * Should updateUser be called in place of inherited saveProfile?
   * This flag allows this CustomerProfileFormHandler to be used either to edit
   * existing profiles or to save new profiles.
   * @param pSaveOnUpdate - the value that will be set to {@link #mSaveOnUpdate} flag.
   */
  public void setSaveOnUpdate(boolean pSaveOnUpdate){
    mSaveOnUpdate = pSaveOnUpdate;
  }

  /**
   * Reset password for profile and email generated password to user.
   */
  public boolean handleResetPassword (DynamoHttpServletRequest pRequest,
          DynamoHttpServletResponse pResponse) throws ServletException, IOException
  {
    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = getTransactionDemarcation();
    try {
      // A transaction is begun only when a transaction manager is configured. The finally block
      // uses the same test, so end() is never called without a matching begin().
      if (tm != null)
        td.begin(tm, TransactionDemarcation.REQUIRED);

      MutableRepositoryItem profile = getMutableProfileItem();
      // add profile to ticket
      RepositoryItem ticket = getEnvironmentTools().getActiveTicket();
      TicketingManager ticketManager = getEnvironmentTools().getTicketingManager();
      // A missing ticket is only recorded as a form error here. The checkFormError call below
      // returns before the ticket is used for the event and the activity.
      if (ticket == null)
        addFormException(new DropletException("currentTicket in TicketHolder is null"));
      // Only a transient ticket gets the profile set and is saved. An already persisted ticket is
      // left as it is, and the activity is still added to it further down.
      if (ticket != null && ticket.isTransient()) {
        MutableRepositoryItem mitemTicket =
            RepositoryUtils.getMutableRepositoryItem(ticket);
        // set profile into ticket
        mitemTicket.setPropertyValue(
            ticketManager.getTicketPropertyManager().getUserPropertyName(), profile);
        ticketManager.saveTicket(mitemTicket, getAgentProfile());
      }

      // Any form error so far, including a missing ticket, stops the handler before the password
      // is changed. Status 0 means no errors. Status 1 returns true and any other nonzero status
      // returns false.
      int status = checkFormError (getErrorUrl (), pRequest, pResponse);
      if (status != 0) {
        return (status == 1) ? true : false;
      }

      // send event telling SN that handleResetPassword occurred
      AgentMessagingTools agentMessagingTools = getAgentMessagingTools();
      // The change-password event goes out before the new password is generated and before the
      // activity is recorded. Keep this order in mind if steps are moved.
      agentMessagingTools.sendChangePasswordEvent(
          profile.getRepositoryId(), ticket.getRepositoryId());

      ProfileTools profileTools = getProfileTools();
      // The clear-text password exists only in this local and in the email parameters built from
      // it. Nothing here reads it back from the profile.
      String generatedClearTextPassword =
          profileTools.generateNewPasswordForProfile(profile);

      // The activity is created under this handler's application name. postUpdateUser uses the
      // environment's agent application name for its activities instead.
      RepositoryItem activityItem = ticketManager.createChangePasswordActivity(
          getApplicationName(), getAgentProfile().getDataSource(), null,
          profile.getRepositoryId());
      ticketManager.addTicketActivity(ticket, getAgentProfile().getDataSource(), activityItem);

      if(isSendResetPasswordEmails()) {
        // Generate parameters to send
        Map emailParams =
            generateResetPasswordEmailParameters(pRequest, pResponse, profile, generatedClearTextPassword);
				// This sets the locale on the configured email info object itself, not on a
				// per-request copy. The value stays on that object after this call.
				getResetPasswordTemplateEmailInfo().setMessageResourceLocale(getEnvironmentTools().getActiveCustomerDisplayLocale());
        // Send it
        profileTools.sendEmailToUser(profile, isSendResetPasswordEmailInSeparateThread (),
            isPersistResetPasswordEmails(), getTemplateEmailSender(), getResetPasswordTemplateEmailInfo(),
              emailParams);
      }

    } catch (TransactionDemarcationException e) {
        addFormException(new DropletException(
          "unable to reset password", e));
    } catch (RepositoryException e) {
        addFormException(new DropletException(
                "unable to reset password", e));
    } catch (TemplateEmailException e) {
      addFormException(new DropletException(
              "unable to reset password", e));
    } catch (TicketingException e) {
      addFormException(new DropletException(
              "unable to reset password", e));
    } finally {
      // A failure while ending the transaction is ignored. The redirect still depends only on the
      // form exceptions recorded above.
      try {
        if (tm != null)
          td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
    // This chooses the success or the error URL from whether any form exception was added.
    return checkFormRedirect (getSuccessUrl (), getErrorUrl (),
      pRequest, pResponse);
  }

  /**
   * Handler to edit Profile Comment.
   * @param pRequest - dynamo request
   * @param pResponse - dynamo response
   * @return true if comment edited successfully.
   * @throws ServletException if error rendering response
   * @throws IOException if ioexception occurs
   */
  public boolean handleEditProfileComment(DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
      throws ServletException, IOException  {

    // "comments" is read from the edit-value map, not from the profile value dictionary. Blank or
    // missing comments return false without adding a form exception.
    String comments = (String)getEditValue().get("comments");

    if (!StringUtils.isBlank(comments)) {
      try {
      // getRepositoryId() may fall back to the associated profile's id, so the comment is tied to
      // that profile when the page set no id.
      getAgentTools().editProfileComment(getAgentCommentId(), getRepositoryId(),
                     getAgentProfile().getDataSource(),   comments);
      return true;

      } catch(RepositoryException repositoryException)  {
        addFormException(new DropletException
                           (repositoryException.getLocalizedMessage()));
        return false;
      }
    }
    return false;
  }

  /**
   * Handler to delete Profile Comment.
   * @param pRequest - dynamo request
   * @param pResponse - dynamo response
   * @return true if comment deleted successfully.
   * @throws ServletException if error rendering response
   * @throws IOException if ioexception occurs
   */
  public boolean handleDeleteProfileComment( DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse)
      throws ServletException, IOException  {
    try {
      // The comment id is whatever is currently set. After postUpdateUser creates a comment, this
      // is that comment's id.
      getAgentTools().deleteProfileComment(getAgentCommentId(), getRepositoryId());
      return true;

    } catch(RepositoryException repositoryException)  {
      addFormException(new DropletException   (repositoryException.getLocalizedMessage()));
      return false;
    }
  }


  /** Returns the profile item for update.
   * @return MutableRepositoryItem
   * @exception RepositoryException
   */
  protected MutableRepositoryItem getMutableProfileItem() throws RepositoryException {
    // The item is fetched for update using the create-profile type. The id comes from
    // getRepositoryId(), with its fallback to the associated profile.
    return getProfileTools().getProfileRepository().getItemForUpdate(
                             getRepositoryId(), getCreateProfileType());
  }

  /**
   * Overriding getting 'repositoryId' for profiles when 'repositoryId' is not
   * set by the JSP. If 'repositoryId' is not found, the id of the associated
   * profile is used and stored.
   * @return  appropriate profile 'repositoryId'.
   */
  @Override
  public String getRepositoryId() {
    String repositoryId = super.getRepositoryId();
    // The fallback reads getProfile(), so a profile must be set whenever no repository id was
    // submitted.
    if (StringUtils.isEmpty(repositoryId)) {
      // fall back to the associated profile's id
      repositoryId = getProfile().getRepositoryId();
      // set the new user id
      setRepositoryId(repositoryId);
    }

    return repositoryId;
  }

  /**
   * Create a Map of parameters to associate with this email. This Map is
   * passed along to the mail sending method. Used in conjunction with
   * Templated Email.
   * @beaninfo
   *      description: This method populates a map of key value
   *                   pairs that represent the paramaters for a
   *                   new account email.  These paramaters are
   *                   supplied in the generated email to the
   *                   receiver.
   **/
  protected java.util.Map generateNewAccountEmailParameters(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse, RepositoryItem pProfile,
                            String pGeneratedClearTextPassword)
  {
    ProfileTools ptools = getProfileTools();
    PropertyManager pmgr = ptools.getPropertyManager();
    String loginPropertyName = pmgr.getLoginPropertyName();
    // Three entries are put into this map: login, password and customer locale.
    HashMap params = new HashMap(2);
    params.put(LOGIN_PARAM_NAME, pProfile.getPropertyValue(loginPropertyName));
    params.put(PASSWORD_PARAM_NAME, pGeneratedClearTextPassword);
		params.put(CUSTOMER_LOCALE, getEnvironmentTools().getActiveCustomerDisplayLocale());
    return params;
  }

  /**
   * Create a Map of parameters to associate with this email. This Map is
   * passed along to the mail sending method. Used in conjunction with
   * Templated Email.
   * @beaninfo
   *      description: This method populates a map of key value
   *                   pairs that represent the paramaters for a
   *                   new account email.  These paramaters are
   *                   supplied in the generated email to the
   *                   receiver.
   **/
  protected java.util.Map generateNewAccountEmailParameters(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse, RepositoryItem pProfile)
  {
    ProfileTools ptools = getProfileTools();
    PropertyManager pmgr = ptools.getPropertyManager();
      String passwordPropertyName = pmgr.getPasswordPropertyName();
      // Whatever value the profile's password property holds is passed on unchanged as the
      // password email parameter.
      String password = (String)pProfile.getPropertyValue(passwordPropertyName);
      return generateNewAccountEmailParameters(pRequest, pResponse, pProfile, password);
    }

  /**
   * Create a Map of parameters to associate with this email. This Map is
   * passed along to the mail sending method. Used in conjunction with
   * Templated Email.
   * @beaninfo
   *      description: This method populates a map of key value
   *                   pairs that represent the paramaters for a
   *                   reset password email.  These paramaters are
   *                   supplied in the generated email to the
   *                   receiver.
   **/
  protected java.util.Map generateResetPasswordEmailParameters(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse, RepositoryItem pProfile,
                                    String pGeneratedClearTextPassword)
  {
    ProfileTools ptools = getProfileTools();
    PropertyManager pmgr = ptools.getPropertyManager();
    String loginPropertyName = pmgr.getLoginPropertyName();
    HashMap params = new HashMap(2);
    params.put(LOGIN_PARAM_NAME, pProfile.getPropertyValue(loginPropertyName));
    params.put(PASSWORD_PARAM_NAME, pGeneratedClearTextPassword);
		params.put(CUSTOMER_LOCALE, getEnvironmentTools().getActiveCustomerDisplayLocale());
    return params;
  }

  /**
   * Create a Map of parameters to associate with this email. This Map is
   * passed along to the mail sending method. Used in conjunction with
   * Templated Email.
   * @beaninfo
   *      description: This method populates a map of key value
   *                   pairs that represent the paramaters for a
   *                   reset password email.  These paramaters are
   *                   supplied in the generated email to the
   *                   receiver.
   **/
  protected java.util.Map generateResetPasswordEmailParameters(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse, RepositoryItem pProfile)
  {
    ProfileTools ptools = getProfileTools();
    PropertyManager pmgr = ptools.getPropertyManager();
      String passwordPropertyName = pmgr.getPasswordPropertyName();
      // As with the new-account variant, the stored password property value is passed on as the
      // password parameter.
      String password = (String)pProfile.getPropertyValue(passwordPropertyName);
      return generateResetPasswordEmailParameters(pRequest, pResponse, pProfile, password);
    }

  /**
   * Verify user details that can be modified.
   * @param pRequest - dynamo request
   * @param pResponse - dynamo response
   * @throws ServletException if error rendering response
   * @throws IOException if error rendering response
   */
  protected void preUpdateUser(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {

    PropertyManager propmanager = getProfileTools().getPropertyManager();
    String loginName = (String)getValue().get(
                               propmanager.getLoginPropertyName());
    // A blank login is dropped from the submitted values. This keeps the update from writing a
    // blank login onto the profile.
    if (StringUtils.isBlank(loginName))
      getValue().remove(propmanager.getLoginPropertyName());
    else {
      // The duplicate-login check runs only when creating a profile. When editing, the submitted
      // login is not checked against other users.
      if (isSaveOnUpdate())  {
        try {
          // The trimmed name is used only for the lookup. The value dictionary keeps the login
          // exactly as it was submitted.
          loginName = loginName.trim();
          if (userAlreadyExists(loginName, getProfileTools().getProfileRepository(),
                                pRequest, pResponse)) {
            // A duplicate login records an error but does not return, so the property updates are
            // still built. handleUpdate then stops at its second checkFormError call, before
            // updateUser.
            addFormException(new DropletException
                             (formatUserMessage ("userAlreadyExists", loginName, pRequest),
                             "userAlreadyExists"));
          }

        } catch(RepositoryException repositoryException)  {
          addFormException(new DropletException
                           (repositoryException.toString(), repositoryException));
          // Returning here skips building property updates. The recorded error makes handleUpdate
          // stop before updateUser.
          return;
        }
      }
    }

    // The following cleanup applies only when editing an existing profile.
    if (!isSaveOnUpdate())  {
      String passwordSalt = (String)getValue().get(propmanager.getPasswordSaltPropertyName());

      // A non-blank password salt value is removed, so editing cannot change the salt. A blank one
      // is left in place.
      if (!StringUtils.isBlank(passwordSalt))
        getValue().remove(propmanager.getPasswordSaltPropertyName());

      try {
        RepositoryItemDescriptor itemDescriptor = getProfileItem().getItemDescriptor();
        RepositoryPropertyDescriptor pdesc = null;
        // Required properties submitted as blank strings are removed, so the update keeps their
        // stored values instead of clearing them. Non-string values are always kept.
        for (Enumeration e = getValue().keys(); e.hasMoreElements(); ) {
          String key = (String)e.nextElement();
          pdesc 	= (RepositoryPropertyDescriptor)itemDescriptor.getPropertyDescriptor(key);
          Object value = getValue().get(key);
          if (pdesc.isRequired() && value instanceof String && StringUtils.isBlank((String)getValue().get(key)))
            getValue().remove(key);
        }
      }
      catch(RepositoryException exc)  {
        addFormException(new DropletException
                           (formatUserMessage ("errorUpdatingProfile", pRequest), exc,
                          "errorUpdatingProfile"));

        if (isLoggingError())
          logError(exc);
      }
    }

    // Property updates are built only when the associated profile has an id. postUpdateUser reads
    // them to decide whether to send an update event and record an activity.
    Profile profile = getProfile();
    if (profile != null && profile.getRepositoryId() != null)
      setPropertyUpdates(getProfileTools().buildPropertyUpdatesForDictionary(getProfileItem(), getValue()));
    else
      addFormException(new DropletException (formatUserMessage ("missingProfile", pRequest), "missingProfile"));
  }

  /**
   * Send event to indicate Create/Update Profile occurred, write a record
   * of activity in ticket
   * @param pRequest - dynamo request
   * @param pResponse - dynamo response
   * @throws ServletException if error rendering response
   * @throws IOException if error rendering response
   */
  protected void postUpdateUser(DynamoHttpServletRequest pRequest,
                                DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {

    // postUpdateUser does nothing when updateUser or preUpdateUser left errors. No ticket save,
    // comment, event or activity happens in that case.
    if (getFormError())
      return;

    try {
      EnvironmentTools envtools = getEnvironmentTools();
      ProfileTools profileTools = getProfileTools();

      RepositoryItem currentTicket = envtools.getActiveTicket();
      MutableRepositoryItem profile = getMutableProfileItem();
      TicketingManager ticketingManager = envtools.getTicketingManager();

      // A transient ticket is saved first so that the comment, profile link and activities below
      // refer to a persisted ticket.
      if (currentTicket.isTransient())
        ticketingManager.saveTicket(currentTicket, getAgentProfile());

      String comments = (String)getEditValue().get("comments");
      if (!StringUtils.isBlank(comments)) {
        RepositoryItem comment =
          getAgentTools().createProfileComment(getRepositoryId(),
                                               getAgentProfile().getDataSource(),
                                               comments);
        // The new comment's id is kept so that the edit and delete comment handlers act on it
        // later in the session.
        setAgentCommentId(comment.getRepositoryId());
      }

      /* Save new User Profile. */
      if(isSaveOnUpdate() && profile.isTransient())  {
        MutableRepository repository
          = (MutableRepository)profile.getRepository();
        // The profile is added to the repository before it is linked to the ticket, announced or
        // given a password. Those later steps use the persisted item and its id.
        repository.addItem(profile);

        envtools.getTicketingTools().getTicketingManager().setCustomerProfile(
          currentTicket,
          envtools.getAgentProfile(),
          profile);

        AgentMessagingTools agentMessagingTools = getAgentMessagingTools();
        agentMessagingTools.sendCreateProfileEvent(
              profile.getRepositoryId(),
              currentTicket.getRepositoryId());
        RepositoryItem activityItem = ticketingManager.createProfileCreatedActivity(
            envtools.getAgentApplicationName(),
            getAgentProfile().getDataSource(),
            null,
            profile.getRepositoryId());
        ticketingManager.addTicketActivity(currentTicket, getAgentProfile().getDataSource(), activityItem);
        /* Generate a password for new user */
        String generatedClearTextPassword = profileTools.generateNewPasswordForProfile(profile);

        if(isSendNewAccountEmails()) {
          // Generate parameters for email
          Map emailParams = generateNewAccountEmailParameters(pRequest, pResponse, profile,
                                                              generatedClearTextPassword);
					// As in the reset-password handler, the locale is set on the shared
					// new-account email info before sending.
					getNewAccountTemplateEmailInfo().setMessageResourceLocale(getEnvironmentTools().getActiveCustomerDisplayLocale());
          // Send it
          profileTools.sendEmailToUser(profile, isSendNewAccountEmailInSeparateThread(),
                                       isPersistNewAccountEmails(), getTemplateEmailSender(),
                                       getNewAccountTemplateEmailInfo(), emailParams);
        }
      } else {
        Collection propertyUpdates = getPropertyUpdates();
        // No update event and no activity are recorded when the submitted values produced no
        // property changes.
        if (propertyUpdates.size() > 0)   {
          AgentMessagingTools agentMessagingTools = getAgentMessagingTools();

          // send Item update agent event
          ItemUpdateAgentEvent event =
            agentMessagingTools.createItemUpdateAgentEvent(
                "ProfileUpdate",
                profile,
                profile.getRepositoryId(),
                getPropertyUpdates(),
                currentTicket.getRepositoryId());
          agentMessagingTools.sendItemUpdateAgentEvent(
              event,
              agentMessagingTools.getUpdateProfileJMSType());
          RepositoryItem activityItem = ticketingManager.createProfileUpdateActivity(
            envtools.getAgentApplicationName(),
            getAgentProfile().getDataSource(),
            null,
            profile.getRepositoryId(),
            propertyUpdates);
          ticketingManager.addTicketActivity(currentTicket, getAgentProfile().getDataSource(), activityItem);
        }
      }

    } catch (TicketingException e) {
    addFormException(new DropletException(e.getLocalizedMessage()));
    } catch (RepositoryException repositoryException)  {
      addFormException(new DropletException
      (repositoryException.getLocalizedMessage()));
    } catch (Exception exception)  {
      addFormException(new DropletException
      (exception.getLocalizedMessage()));
    }
  }

    /**
     * @beaninfo
     *        description: redirects to a new URL
     */
    @Override
    public boolean handleCancel(DynamoHttpServletRequest pRequest,
            DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
      // clear errors
      resetFormExceptions();
      // Earlier form errors are cleared so the cancel redirect is not blocked by them.
      String cancel = getCancelURL();
      if (!StringUtils.isBlank(cancel))  {
              redirectOrForward(pRequest,pResponse,cancel);
        // false tells the caller the response was already redirected or forwarded. Without a
        // cancel URL, true lets the current page render.
        return false;
      }
      return true;
    }

  /**
   * Validates, updates the customer profile and records the change on the active ticket.
   *
   * @param pRequest - dynamo request
   * @param pResponse - dynamo response
   * @throws ServletException if error rendering response
   * @throws IOException if error rendering response
   * @return true if new profile created or existing customer profile updated.
   */
  public boolean handleUpdate(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
      throws ServletException, IOException {

    TransactionManager tm = getTransactionManager();
    TransactionDemarcation td = getTransactionDemarcation();
    try {
      if (tm != null)
        td.begin(tm, TransactionDemarcation.REQUIRED);

      // Errors already present before processing, such as from setting form properties, stop the
      // update before preUpdateUser runs.
      int status = checkFormError(getErrorUrl(), pRequest, pResponse);
      if (status != 0)
        return (status == 1) ? true : false;

      // preUpdateUser cleans the submitted values and builds the property updates that
      // postUpdateUser reports.
      preUpdateUser(pRequest, pResponse);

      status = checkFormError(getErrorUrl(), pRequest, pResponse);
      if (status != 0)
        return (status == 1) ? true : false;

      // updateUser is the inherited save. Its errors are not checked here, because postUpdateUser
      // returns early itself when errors exist.
      updateUser(pRequest, pResponse);
      postUpdateUser(pRequest, pResponse);

      // This catches errors from updateUser and postUpdateUser, including any exception that
      // postUpdateUser turned into a form exception.
      if ((status = checkFormError(getErrorUrl(), pRequest, pResponse)) != 0)
        return (status == 1) ? true : false;

      // A false result means checkFormSuccess has already redirected, so no further output should
      // be written.
      if (!checkFormSuccess(getSuccessUrl(), pRequest, pResponse))
        return false;

      // View mode is switched off only after a fully successful update.
      setViewMode(false);
      return true;
    } catch (TransactionDemarcationException e) {
      // Unlike handleResetPassword, a transaction begin failure here propagates as a
      // ServletException instead of becoming a form error.
      throw new ServletException(e);
    } finally {
      try {
        if (tm != null)
          td.end();
      } catch (TransactionDemarcationException e) {
      }
    }
  }

  /**
   * For new profiles, this method resets any existing properties set in associated
   * 'value' Dictionary.
   *
   * @param pRequest - dynamo request
   * @param pResponse - dynamo response
   * @throws ServletException if error rendering response
   * @throws IOException if error rendering response
   * @return the result of the inherited cancel handling.
   */
  public boolean handleClear(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
      throws ServletException, IOException  {
    Dictionary valueDict = getValue();
    // Every submitted value is removed before the inherited cancel handling runs. This handler's
    // own handleCancel, with its cancel-URL redirect, is bypassed.
    for (Enumeration e = valueDict.keys(); e.hasMoreElements(); )  {
      String propertyName = (String)e.nextElement();
      valueDict.remove(propertyName);
    }
    return super.handleCancel(pRequest, pResponse);
  }

  /**
   * Gets the URL to be redirected upon successful save of profile.
   * @return the URL to be redirected upon successful save of profile.
   */
  public String getUpdateSuccessURL()  {
    return getSuccessUrl();
  }

  /**
   * Gets the URL to be redirected upon unsuccessful save of profile.
   * @return the URL to be redirected upon unsuccessful save of profile.
   */
  public String getUpdateErrorURL()  {
    return getErrorUrl();
  }

  //
  // Email properties for creating and resetting.
  //

  /** Sets the object that will handle sending our templated email. */
  public void setTemplateEmailSender(TemplateEmailSender pTemplateEmailSender) {
    mTemplateEmailSender = pTemplateEmailSender;
  }

  /**
   * Gets the template email sender.
   * @return template email sender
   */
  public TemplateEmailSender getTemplateEmailSender() {
    return mTemplateEmailSender;
  }

  /////////////////////////////////////////////////////////////////////////
  // m_newAccountTemplateEmailInfo property:  This stores all of the information about
  //    the contents of the New Account Email.
  /////////////////////////////////////////////////////////////////////////
  TemplateEmailInfoImpl m_newAccountTemplateEmailInfo = null;

  /**
   * Sets the information for the new account email. Its purpose is to keep
   * track of everything required to generate a new account email.
   * @beaninfo
   *      description: This is a JavaBean property that stores information
   *                   regarding the new account email. It stores information
   *                   regarding what to populate the new email with including
   *                   the template for the email.
   **/
  public void setNewAccountTemplateEmailInfo(TemplateEmailInfoImpl pNewAccountTemplateEmailInfo) {
    m_newAccountTemplateEmailInfo = pNewAccountTemplateEmailInfo;
  }

  /**
   * Gets the template email information which controls how the message will be
   * generated and sent.
   *
   * @return - the email information
   */
  public TemplateEmailInfoImpl getNewAccountTemplateEmailInfo() {
    return m_newAccountTemplateEmailInfo;
  }

  /////////////////////////////////////////////////////////////////////////
  // m_resetPasswordTemplateEmailInfo property:  This stores all of the information
  //    about the contents of the password reset Email.
  /////////////////////////////////////////////////////////////////////////

  TemplateEmailInfoImpl m_resetPasswordTemplateEmailInfo = null;

  /**
   * Sets the information for the reset password email. Its purpose is to keep
   * track of everything required to generate the reset password email.
   * @beaninfo
   *      description: This is a JavaBean property that stores information
   *                   regarding the reset password email. It stores information
   *                   regarding what to populate the new email with including
   *                   the template for the email.
   **/
  public void setResetPasswordTemplateEmailInfo(TemplateEmailInfoImpl pResetPasswordTemplateEmailInfo) {
    m_resetPasswordTemplateEmailInfo = pResetPasswordTemplateEmailInfo;
  }

  /**
   * Gets the template email information which controls how the message will be
   * generated and sent.
   *
   * @return - the email information
   */
  public TemplateEmailInfoImpl getResetPasswordTemplateEmailInfo() {
    return m_resetPasswordTemplateEmailInfo;
  }

  /////////////////////////////////////////////////////////////////////////
  // m_sendNewAccountEmailInSeparateThread flag:  This is a flag which
  //    determines whether or not we send the new account email in a
  //    separate thread or not.
  /////////////////////////////////////////////////////////////////////////
  boolean m_sendNewAccountEmailInSeparateThread = true;

  /**
   * Determine whether a new account email will be send in a separate thread after a new account is created, or
   * in the same thread.
   * @param pSendNewAccountEmailInSeparateThread - new setting
   */
  public void setSendNewAccountEmailInSeparateThread(boolean pSendNewAccountEmailInSeparateThread) {
    m_sendNewAccountEmailInSeparateThread = pSendNewAccountEmailInSeparateThread;
  }

  /**
   * Retrieve the separate thread indicator for new account emails.
   * @return true if new account emails should be sent in a separate thread, false otherwise
   */
  public boolean isSendNewAccountEmailInSeparateThread() {
    return m_sendNewAccountEmailInSeparateThread;
  }

  /////////////////////////////////////////////////////////////////////////
  // m_sendResetPasswordEmailInSeparateThread flag:  This is a flag which
  //    determines whether or not we send the reset password email in a
  //    separate thread or not.
  /////////////////////////////////////////////////////////////////////////
  boolean m_sendResetPasswordEmailInSeparateThread = true;

  /**
   * Determine whether a reset password email will be send in a separate thread after a reset password is generated, or
   * in the same thread.
   * @param pSendResetPasswordEmailInSeparateThread - modifies the setting
   */
  public void setSendResetPasswordEmailInSeparateThread(boolean pSendResetPasswordEmailInSeparateThread) {
    m_sendResetPasswordEmailInSeparateThread = pSendResetPasswordEmailInSeparateThread;
  }

  /**
   * Retrieves whether or not we send new reset password emails in a separate thread.
   * @return true if password reset emails should be sent in a separate thread, false otherwise
   */
  public boolean isSendResetPasswordEmailInSeparateThread() {
    return m_sendResetPasswordEmailInSeparateThread;
  }

  /////////////////////////////////////////////////////////////////////////
  // m_persistNewAccountEmails flag:  This is a flag which
  //    determines whether or not we want to store the emails that we
  //    send in the Email Repository.
  /////////////////////////////////////////////////////////////////////////
  boolean m_persistNewAccountEmails = false;

  /**
   * Determine whether or not new account emails are persisted in the email repository.
   * @param pPersistNewAccountEmails - the setting
   */
  public void setPersistNewAccountEmails(boolean pPersistNewAccountEmails) {
    m_persistNewAccountEmails = pPersistNewAccountEmails;
  }

  /**
   * Whether or not we store the email we are sending in the email repository.
   * @return - the setting
   */
  public boolean isPersistNewAccountEmails() {
    return m_persistNewAccountEmails;
  }

  /////////////////////////////////////////////////////////////////////////
  // m_persistResetPasswordEmails flag:  This is a flag which
  //    determines whether or not we want to store the emails that we
  //    send in the Email Repository.
  /////////////////////////////////////////////////////////////////////////

  boolean m_persistResetPasswordEmails = false;

  /**
   * Determine whether or not reset password emails are persisted in the email repository.
   * @param pPersistResetPasswordEmails - the setting
   */
  public void setPersistResetPasswordEmails(boolean pPersistResetPasswordEmails) {
    m_persistResetPasswordEmails = pPersistResetPasswordEmails;
  }

  /**
   * Whether or not we store the email we are sending in the email repository.
   * @return - the setting
   */
  public boolean isPersistResetPasswordEmails() {
    return m_persistResetPasswordEmails;
  }

  /////////////////////////////////////////////////////////////////////////
  // m_sendNewAccountEmails flag:  This is a flag which
  //    determines whether or not we want to send new account emails when new accounts are
  //    created.
  /////////////////////////////////////////////////////////////////////////
  boolean m_sendNewAccountEmails = true;

  /**
   * Sets information about whether new account emails should be send.
   * @param pSendNewAccountEmails - the setting
   */
  public void setSendNewAccountEmails(boolean pSendNewAccountEmails) {
    m_sendNewAccountEmails = pSendNewAccountEmails;
  }

  /**
   * Gets the boolean value indicating whether or not new account emails should be send.
   * @return - the setting
   */
  public boolean isSendNewAccountEmails() {
    return m_sendNewAccountEmails;
  }

  /////////////////////////////////////////////////////////////////////////
  // m_sendResetPasswordEmails flag:  This is a flag which
  //    determines whether or not we want to send reset password emails when a password
  //    is reset.
  /////////////////////////////////////////////////////////////////////////
  boolean m_sendResetPasswordEmails = true;

  /**
   * Sets information about whether reset password emails should be send.
   * @param pSendResetPasswordEmails - the setting
   */
  public void setSendResetPasswordEmails(boolean pSendResetPasswordEmails) {
    m_sendResetPasswordEmails = pSendResetPasswordEmails;
  }

  /**
   * Gets the boolean value indicating whether or not reset password emails should be send.
   * @return - the setting
   */
  public boolean isSendResetPasswordEmails() {
    return m_sendResetPasswordEmails;
  }

  /**
   * Returns urls to redirect to in case the form processing has produced errors
   * @return url
   */
  public String getErrorUrl() {
    return (m_errorUrl);
  }

  /**
   * Sets urls to redirect to in case the form processing has produced errors
   * @param errorUrl
   */
  public void setErrorUrl(String errorUrl) {
    m_errorUrl = errorUrl;
  }

  /**
   * Returns url for success redirect
   * @return successUrl
   */
  public String getSuccessUrl() {
    return (m_successUrl);
  }

  /**
   * Sets url for success redirect
   * @param successUrl url to return on successful operation
   */
  public void setSuccessUrl(String successUrl) {
    m_successUrl = successUrl;
  }

  /**
   * Returns Url to show when editing a profile comment fails.
   * @return error url to show when editing a profile comment fails.
   */
  public String getEditProfileCommentErrorUrl() {
    return (m_editProfileCommentErrorUrl);
  }

  public void setEditProfileCommentSuccessUrl
    (String editProfileCommentSuccessUrl) {
    m_editProfileCommentSuccessUrl = editProfileCommentSuccessUrl;
  }

  public String getDeleteProfileCommentSuccessUrl() {
    return (m_deleteProfileCommentSuccessUrl);
  }

  public void setDeleteProfileCommentErrorUrl
    (String deleteProfileCommentErrorUrl) {
    m_deleteProfileCommentErrorUrl = deleteProfileCommentErrorUrl;
  }

  public void setProfile(Profile pProfile) {
    m_profile = pProfile;
  }

  public Profile getProfile() {
    return m_profile;
  }

  /**
   * Returns commentId after performing a add customer comment operation.
   * @return commentId after performing a add customer comment operation.
   */
  public String getAgentCommentId() {
    return m_agentCommentId;
  }

  public void setAgentCommentId(String pAgentCommentId) {
    m_agentCommentId = pAgentCommentId;
  }

  public void setAgentProfile(Profile pProfile) {
    m_agentProfile = pProfile;
  }

  public Profile getAgentProfile() {
    return m_agentProfile;
  }

  /**
   * Sets the AgentTools associated with this formhandler.
   * @param pAgentTools - the accessor tool for agent and ticket information.
   */
  public void setAgentTools(AgentTools pAgentTools) {
    m_agentTools = pAgentTools;
  }

  /**
   * Returns the accessor tools for agent and ticket information.
   * @return the accessor tools for agent and ticket information.
   */
  public AgentTools getAgentTools() {
    return m_agentTools;
  }

  public String getApplicationName() {
    return (m_applicationName);
  }

  public void setApplicationName(String applicationName) {
    m_applicationName = applicationName;
  }

  public java.util.Collection getPropertyUpdates() {
    return m_propertyUpdates;
  }

  public void setPropertyUpdates(java.util.Collection pPropertyUpdates) {
    m_propertyUpdates = pPropertyUpdates;
  }

  /**
   * Is to back to ticket after createUser.
   * @return the flag to back to ticket after createUser.
   */
  public boolean isBackToTicketAfterCreate() {
    return m_backToTicketAfterCreate;
  }

  /**
   * Sets whether back to ticket after create user.
   * @param pBackToTicketAfterCreate - new value that will be set to
   * {@link #m_backToTicketAfterCreate} flag.
   */
  public void setBackToTicketAfterCreate(boolean pBackToTicketAfterCreate) {
    m_backToTicketAfterCreate = pBackToTicketAfterCreate;
  }

  /**
   * Sets view mode flag. This is useful for disabling/enabling readonly/editable fields.
   * @param pViewMode - new value of the view mode flag
   */
  public void setViewMode(boolean pViewMode) {
    mViewMode = pViewMode;
  }

  /**
   * Returns the view mode flag. This is useful for disabling/enabling readonly/editable fields.
   * @return  - view mode flag.
   */
  public boolean isViewMode() {
    return mViewMode;
  }

  /** Used to store values for editing via forms. */
  HashMap mEditValue = new HashMap();

  /**
   * Returns a HashMap, to be used as backing store for values to be shown on forms.
   * @return a HashMap, to be used as backing store for values to be shown on forms.
   */
  public Map getEditValue(){
    // The live map is returned, not a copy. Form fields write into it, and the comment handlers
    // read the "comments" key from it.
    return mEditValue;
  }

}
