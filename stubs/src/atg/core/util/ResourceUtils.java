// Stand-in for the platform class atg.core.util.ResourceUtils: loads resource bundles and
// formats their messages.
package atg.core.util;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceUtils {
  /** A bundle in the locale of the current request, else the default locale. */
  public static ResourceBundle getBundle(String pName) {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return ResourceBundle.getBundle(pName, request != null ? request.getLocale() : Locale.getDefault());
  }

  public static ResourceBundle getBundle(String pName, Locale pLocale) {
    return ResourceBundle.getBundle(pName, pLocale != null ? pLocale : Locale.getDefault());
  }

  /** A message of a bundle (a missing key throws MissingResourceException). */
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    return pBundle.getString(pKey);
  }

  /** A message of a bundle with its {0}, {1}... filled from the arguments. */
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle, Object[] pArgs) {
    String pattern = pBundle.getString(pKey);
    return pArgs == null ? pattern : MessageFormat.format(pattern, pArgs);
  }

  /** A message of a bundle, as the user reads it (a missing key throws MissingResourceException). */
  public static String getUserMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pBundleName, pBundle);
  }
}
