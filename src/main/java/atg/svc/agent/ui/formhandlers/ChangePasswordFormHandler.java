package atg.svc.agent.ui.formhandlers;

import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.repository.RepositoryException;
import atg.security.PasswordMinLengthRule;
import atg.security.PasswordRule;
import atg.security.PasswordRuleChecker;
import atg.security.PasswordRuleCheckerImpl;
import atg.security.PreviousNPasswordManager;
import atg.security.PreviousNPasswordManagerAdminImpl;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.repository.service.FrameworkProfileService;
import atg.svc.ui.formhandlers.ServiceFormHandler;
import atg.userprofiling.PasswordChangeException;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;

import java.io.IOException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * Handles the change password form.
 *
 */
public class ChangePasswordFormHandler
  extends ServiceFormHandler {
  //---------------------------------------------------------------------------

  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/ChangePasswordFormHandler.java#3 $$Change: 1174351 $";

  //---------------------------------------------------------------------------
  // Members.
  //---------------------------------------------------------------------------

  /** The profile that we're handling the password change for. */
  private Profile mProfile;

  /** The profile service to use to change the password. */
  private FrameworkProfileService mProfileService;

  /** The new password the user wants to set. */
  private String mNewPassword;

  /** The old password the user currently has. */
  private String mOldPassword;

  /** The confirmation of the new password. */
  private String mConfirmPassword;

  /** The error that occured when changing the password. */
  private String mError;

  /** True if the password has been succesfully changed or false if it hasn't. */
  private boolean mSuccess;

  //---------------------------------------------------------------------------
  /**
   * Create an instance of ChangePasswordFormHandler.
   */
  public ChangePasswordFormHandler() {
  } // ChangePasswordFormHandler

  //---------------------------------------------------------------------------
  // property: Profile
  //---------------------------------------------------------------------------
  /**
   * @return The profile that we're handling the password change for.
   */
  public Profile getProfile() {
    return mProfile;
  } // getProfile

  //---------------------------------------------------------------------------
  /**
   * @param pProfile The profile that we're handling the password change for.
   */
  public void setProfile(Profile pProfile) {
    mProfile = pProfile;
  } // setProfile

  //---------------------------------------------------------------------------
  // property: ProfileService
  //---------------------------------------------------------------------------
  /**
   * @return The profile service to use to change the password.
   */
  public FrameworkProfileService getProfileService() {
    return mProfileService;
  } // getProfileService

  //---------------------------------------------------------------------------
  /**
   * @param pProfileService The profile service to use to change the password.
   */
  public void setProfileService(FrameworkProfileService pProfileService) {
    mProfileService = pProfileService;
  } // setProfileService

  //---------------------------------------------------------------------------
  // property: NewPassword
  //---------------------------------------------------------------------------
  /**
   * @return The new password the user wants to set.
   */
  public String getNewPassword() {
    return mNewPassword;
  } // getNewPassword

  //---------------------------------------------------------------------------
  /**
   * @param pNewPassword The new password the user wants to set.
   */
  public void setNewPassword(String pNewPassword) {
    mNewPassword = pNewPassword;
  } // setNewPassword

  //---------------------------------------------------------------------------
  // property: OldPassword
  //---------------------------------------------------------------------------

  /**
   * @return The old password the user currently has.
   */
  public String getOldPassword() {
    return mOldPassword;
  } // getOldPassword

  //---------------------------------------------------------------------------
  /**
   * @param pOldPassword The old password the user currently has.
   */
  public void setOldPassword(String pOldPassword) {
    mOldPassword = pOldPassword;
  } // setOldPassword

  //---------------------------------------------------------------------------
  // property: ConfirmPassword
  //---------------------------------------------------------------------------

  /**
   * @return The confirm password the user must set.
   */
  public String getConfirmPassword() {
    return mConfirmPassword;
  } // getConfirmPassword

  //---------------------------------------------------------------------------
  /**
   * @param pConfirmPassword The confirm password the user must set.
   */
  public void setConfirmPassword(String pConfirmPassword) {
    mConfirmPassword = pConfirmPassword;
  } // setConfirmPassword

  //---------------------------------------------------------------------------
  // property: Error
  //---------------------------------------------------------------------------
  /**
   * @return The error that occured when changing the password.
   */
  public String getError() {
    return mError;
  } // getError

  //---------------------------------------------------------------------------
  /**
   * @param pError The error that occured when changing the password.
   */
  public void setError(String pError) {
    mError = pError;
  } // setError

  //---------------------------------------------------------------------------
  // property: Success
  //---------------------------------------------------------------------------
  /**
   * @return true if the password was changed successfully or false if it
   * couldn't be changed.
   */
  public boolean isSuccess() {
    return mSuccess;
  } // isSuccess

  //---------------------------------------------------------------------------
  /**
   * @param pSuccess true if the password was changed successfully or false if it
   * couldn't be changed.
   */
  public void setSuccess(boolean pSuccess) {
    mSuccess = pSuccess;
  } // setSuccess

  //---------------------------------------------------------------------------
  // Command handlers.
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**
   * Changes the password of the profile, using temporary password rules
   * and no previous password check.
   *
   * @param pRequest The DynamoHttpServletRequest of the current servlet request.
   * @param pResponse The DynamoHttpServletResponse of the servlet response.
   */
  public boolean handleChangePassword(
    DynamoHttpServletRequest pRequest,
    DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    mSuccess = true;

    ProfileTools tools = getProfileService().getProfileTools();
    PasswordRuleCheckerImpl passwordRuleChecker = new PasswordRuleCheckerImpl();

    PasswordMinLengthRule passwordRule = new PasswordMinLengthRule();
    passwordRule.setMinLength(1);

    PasswordSpacesFreeRule spacesFreeRule =
      new PasswordSpacesFreeRule(getUserMessagesResourceBundle());

    PasswordRule[] rules = {passwordRule, spacesFreeRule};
    passwordRuleChecker.setRules(rules);

    // The profile tools are shared: one password change at a time swaps their rules, and the
    // rules are restored whatever the change ends with.
    synchronized (tools) {
      PasswordRuleChecker oldPasswordRuleChecker = tools.getPasswordRuleChecker();
      passwordRuleChecker.setEnabled(true);
      tools.setPasswordRuleChecker(passwordRuleChecker);

      PreviousNPasswordManagerAdminImpl previousNPasswordManager =
        new PreviousNPasswordManagerAdminImpl();
      previousNPasswordManager.setEnabled(false);

      PreviousNPasswordManager oldPreviousNPasswordManager =
        tools.getPreviousNPasswordManager();
      tools.setPreviousNPasswordManager(previousNPasswordManager);

      try {
        tools.changePassword(
          getProfile(),
          mNewPassword,
          mConfirmPassword,
          mOldPassword,
          true,
          true);
      } catch (PasswordChangeException e) {
        mSuccess = false;
        mError = e.getMessage();
      } catch (RepositoryException e) {
        mSuccess = false;
        processExceptionAndLog(e,
                               "RepositoryException",
                               pRequest,
                               pResponse);
      } catch (PropertyNotFoundException e) {
        mSuccess = false;
        processExceptionAndLog(e,
                               "PropertyNotFoundException",
                               pRequest,
                               pResponse);
      } finally {
        tools.setPasswordRuleChecker(oldPasswordRuleChecker);
        tools.setPreviousNPasswordManager(oldPreviousNPasswordManager);
      }
    }

    return checkFormRedirect(
          getSuccessURL(), getErrorURL(), pRequest, pResponse);
  } // handleChangePassword

  /** Rejects passwords that are empty or consist only of whitespace. */
  class PasswordSpacesFreeRule implements PasswordRule {
    private String mResourceBundle;

    public PasswordSpacesFreeRule(String pResourceBundle) {
      mResourceBundle = pResourceBundle;
    }

    public boolean checkRule(String pPassword, Map pParams) {
      return !StringUtils.isBlank(pPassword);
    } // checkRule

    public String getRuleDescription() {
      ResourceBundle bundle = ResourceUtils.getBundle(mResourceBundle);
      return bundle.getString(
              "personalization.password.allspaceserror");
    }
  }
  } // ChangePasswordFormHandler
