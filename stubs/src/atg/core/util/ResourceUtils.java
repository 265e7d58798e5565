// Stand-in for the platform class atg.core.util.ResourceUtils: loads resource bundles.
package atg.core.util;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceUtils {
  /** A bundle in the locale of the current request, else the default locale. */
  public static ResourceBundle getBundle(String pName) {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return ResourceBundle.getBundle(pName, request != null ? request.getLocale() : Locale.getDefault());
  }
}
