// Stand-in for the platform class atg.userprofiling.ProfileTools: finds, creates and logs in
// users of a profile repository, and changes their passwords. A password is stored as the
// SHA-256 digest of the user's salt (in the passwordSalt property) followed by the password.
// It also lists the changes a form would make to a user, and e-mails a user from a template.
package atg.userprofiling;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.multisite.ProfileRealmManager;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryUtils;
import atg.repository.RepositoryView;
import atg.security.PasswordRule;
import atg.security.PasswordRuleChecker;
import atg.security.PreviousNPasswordManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.userprofiling.email.TemplateEmailException;
import atg.userprofiling.email.TemplateEmailInfoImpl;
import atg.userprofiling.email.TemplateEmailSender;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ProfileTools extends GenericService {
  private static final SecureRandom sRandom = new SecureRandom();

  private MutableRepository mProfileRepository;
  private PropertyManager mPropertyManager;
  private String mDefaultProfileType = "user";
  private boolean mEnableSecurityStatus;
  private PasswordRuleChecker mPasswordRuleChecker;
  private PreviousNPasswordManager mPreviousNPasswordManager;
  private ProfileRealmManager mProfileRealmManager;

  public ProfileRealmManager getProfileRealmManager() {
    return mProfileRealmManager;
  }

  public void setProfileRealmManager(ProfileRealmManager pProfileRealmManager) {
    mProfileRealmManager = pProfileRealmManager;
  }

  public MutableRepository getProfileRepository() {
    return mProfileRepository;
  }

  public void setProfileRepository(MutableRepository pProfileRepository) {
    mProfileRepository = pProfileRepository;
  }

  public PropertyManager getPropertyManager() {
    return mPropertyManager;
  }

  public void setPropertyManager(PropertyManager pPropertyManager) {
    mPropertyManager = pPropertyManager;
  }

  public String getDefaultProfileType() {
    return mDefaultProfileType;
  }

  public void setDefaultProfileType(String pDefaultProfileType) {
    mDefaultProfileType = pDefaultProfileType;
  }

  public boolean isEnableSecurityStatus() {
    return mEnableSecurityStatus;
  }

  public void setEnableSecurityStatus(boolean pEnableSecurityStatus) {
    mEnableSecurityStatus = pEnableSecurityStatus;
  }

  public PasswordRuleChecker getPasswordRuleChecker() {
    return mPasswordRuleChecker;
  }

  public void setPasswordRuleChecker(PasswordRuleChecker pPasswordRuleChecker) {
    mPasswordRuleChecker = pPasswordRuleChecker;
  }

  public PreviousNPasswordManager getPreviousNPasswordManager() {
    return mPreviousNPasswordManager;
  }

  public void setPreviousNPasswordManager(PreviousNPasswordManager pPreviousNPasswordManager) {
    mPreviousNPasswordManager = pPreviousNPasswordManager;
  }

  // ------------------------------------------------------------ finding users

  /**
   * The user of a type (null: the default type) with a login, or null. With a password, the
   * user is returned only if the password is the user's.
   */
  public RepositoryItem getItem(String pLogin, String pPassword, String pProfileType) {
    if (pLogin == null)
      return null;
    try {
      RepositoryView view = mProfileRepository.getView(pProfileType != null ? pProfileType : mDefaultProfileType);
      QueryBuilder builder = view.getQueryBuilder();
      RepositoryItem[] users = view.executeQuery(builder.createComparisonQuery(
          builder.createPropertyQueryExpression(mPropertyManager.getLoginPropertyName()),
          builder.createConstantQueryExpression(pLogin), QueryBuilder.EQUALS));
      if (users == null)
        return null;
      return pPassword == null || isPassword(users[0], pPassword) ? users[0] : null;
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError("Unable to look up the user " + pLogin, e);
      return null;
    }
  }

  /** The user of the default type with a login (and password, if one is given), or null. */
  public RepositoryItem getItem(String pLogin, String pPassword) {
    return getItem(pLogin, pPassword, null);
  }

  /** Makes the user with a login the profile's data source; false if there is none. */
  public boolean locateUserFromLogin(String pLogin, Profile pProfile, String pProfileType) {
    RepositoryItem user = getItem(pLogin, null, pProfileType);
    if (user != null)
      pProfile.setDataSource(user);
    return user != null;
  }

  /** Makes the user of the default type with a login the profile's data source; false if there is none. */
  public boolean locateUserFromLogin(String pLogin, Profile pProfile) {
    return locateUserFromLogin(pLogin, pProfile, null);
  }

  /** Makes the user with an id the profile's data source; false if there is none. */
  public boolean locateUserFromId(String pId, Profile pProfile) {
    try {
      RepositoryItem user = mProfileRepository.getItem(pId, mDefaultProfileType);
      if (user != null)
        pProfile.setDataSource(user);
      return user != null;
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError("Unable to look up the user " + pId, e);
      return false;
    }
  }

  /** Makes a new, anonymous (not stored) user of a type, with an id or a new one, the profile's data source. */
  public boolean createNewUser(String pId, String pProfileType, Profile pProfile) {
    try {
      MutableRepositoryItem user = mProfileRepository.createItem(pId, pProfileType != null ? pProfileType : mDefaultProfileType);
      pProfile.setDataSource(user);
      return true;
    } catch (RepositoryException e) {
      if (isLoggingError())
        logError("Unable to create the user " + pId, e);
      return false;
    }
  }

  public String getLogin(RepositoryItem pProfile) throws PropertyNotFoundException {
    return (String) DynamicBeans.getPropertyValue(pProfile, mPropertyManager.getLoginPropertyName());
  }

  // ------------------------------------------------------------ security status

  public Object getSecurityStatus(RepositoryItem pProfile) throws PropertyNotFoundException {
    return DynamicBeans.getPropertyValue(pProfile, mPropertyManager.getSecurityStatusPropertyName());
  }

  /** Marks the profile as logged in with a login and password. */
  public void setLoginSecurityStatus(RepositoryItem pProfile, DynamoHttpServletRequest pRequest)
      throws RepositoryException {
    RepositoryUtils.getMutableRepositoryItem(pProfile).setPropertyValue(
        mPropertyManager.getSecurityStatusPropertyName(), mPropertyManager.getSecurityStatusLogin());
  }

  // ------------------------------------------------------------ passwords

  /** The digest a password is stored as, for a salt. */
  protected String digestPassword(String pPassword, String pSalt) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      return HexFormat.of().formatHex(digest.digest((pSalt + pPassword).getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private String salt(RepositoryItem pProfile) {
    Object salt = pProfile.getPropertyValue(mPropertyManager.getPasswordSaltPropertyName());
    return salt == null ? "" : salt.toString();
  }

  /** Whether a password is the profile's. */
  protected boolean isPassword(RepositoryItem pProfile, String pPassword) {
    Object stored = pProfile.getPropertyValue(mPropertyManager.getPasswordPropertyName());
    return stored != null && pPassword != null && stored.equals(digestPassword(pPassword, salt(pProfile)));
  }

  /** Stores a password's digest, with a new salt if the profile has none. */
  private void storePassword(MutableRepositoryItem pProfile, String pPassword) {
    if (salt(pProfile).isEmpty()) {
      byte[] salt = new byte[16];
      sRandom.nextBytes(salt);
      pProfile.setPropertyValue(mPropertyManager.getPasswordSaltPropertyName(), HexFormat.of().formatHex(salt));
    }
    pProfile.setPropertyValue(mPropertyManager.getPasswordPropertyName(), digestPassword(pPassword, salt(pProfile)));
  }

  /**
   * Changes a profile's password. The old password must be the profile's (if pCheckOldPassword),
   * the confirmation must match (if pCheckConfirmPassword), and the new password must meet the
   * enabled rule checker and not repeat a previous password of the enabled previous-N manager.
   */
  public void changePassword(RepositoryItem pProfile, String pNewPassword, String pConfirmPassword,
      String pOldPassword, boolean pCheckOldPassword, boolean pCheckConfirmPassword)
      throws PasswordChangeException, RepositoryException, PropertyNotFoundException {
    MutableRepositoryItem profile = RepositoryUtils.getMutableRepositoryItem(pProfile);
    if (pCheckOldPassword && (pOldPassword == null || !isPassword(profile, pOldPassword)))
      throw new PasswordChangeException("The old password is not correct.");
    if (pNewPassword == null || pCheckConfirmPassword && !pNewPassword.equals(pConfirmPassword))
      throw new PasswordChangeException("The new password and its confirmation do not match.");
    if (mPasswordRuleChecker != null && mPasswordRuleChecker.isEnabled()) {
      HashMap<String, Object> params = new HashMap<>();
      params.put(mPropertyManager.getLoginPropertyName(), getLogin(profile));
      List<PasswordRule> failed = mPasswordRuleChecker.getFailedRules(pNewPassword, params);
      if (!failed.isEmpty())
        throw new PasswordChangeException(failed.get(0).getRuleDescription());
    }
    boolean keepPrevious = mPreviousNPasswordManager != null && mPreviousNPasswordManager.isEnabled();
    if (keepPrevious && mPreviousNPasswordManager.isPreviousPassword(profile, digestPassword(pNewPassword, salt(profile))))
      throw new PasswordChangeException("The new password must not be one of the previous passwords.");
    Object oldDigest = profile.getPropertyValue(mPropertyManager.getPasswordPropertyName());
    if (keepPrevious && oldDigest != null)
      mPreviousNPasswordManager.addPreviousPassword(profile, oldDigest.toString());
    storePassword(profile, pNewPassword);
  }

  /** Gives the profile a new random password and returns it in clear, to be sent to the user. */
  public String generateNewPasswordForProfile(RepositoryItem pProfile) throws RepositoryException {
    String letters = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    StringBuilder password = new StringBuilder();
    for (int i = 0; i < 10; i++)
      password.append(letters.charAt(sRandom.nextInt(letters.length())));
    storePassword(RepositoryUtils.getMutableRepositoryItem(pProfile), password.toString());
    return password.toString();
  }

  // ------------------------------------------------------------ form changes and e-mail

  /** The changes that writing a form's values onto an item makes: one for each value that differs. */
  public Collection<PropertyUpdate> buildPropertyUpdatesForDictionary(RepositoryItem pItem, Dictionary<String, Object> pValues) {
    List<PropertyUpdate> updates = new ArrayList<>();
    for (Enumeration<String> names = pValues.keys(); names.hasMoreElements(); ) {
      String name = names.nextElement();
      Object oldValue = pItem.getPropertyValue(name);
      Object newValue = pValues.get(name);
      if (!Objects.toString(oldValue, "").equals(Objects.toString(newValue, "")))
        updates.add(new PropertyUpdate(name, oldValue, newValue));
    }
    return updates;
  }

  /**
   * E-mails a user (at the e-mail address property) the message of a template, with its
   * parameters; in a thread of its own if pSeparateThread. There is no e-mail repository:
   * pPersist changes nothing, and every message is kept where the sender writes it.
   */
  public void sendEmailToUser(RepositoryItem pUser, boolean pSeparateThread, boolean pPersist,
      TemplateEmailSender pSender, TemplateEmailInfoImpl pEmailInfo, Map<?, ?> pParameters) throws TemplateEmailException {
    Object address = pUser.getPropertyValue(mPropertyManager.getEmailAddressPropertyName());
    if (address == null || address.toString().isBlank())
      throw new TemplateEmailException("The user " + pUser.getRepositoryId() + " has no e-mail address");
    pSender.sendEmailMessage(pEmailInfo, pParameters, address.toString(), pSeparateThread);
  }
}
