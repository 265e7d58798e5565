// Stand-in for the platform class atg.core.i18n.LayeredResourceBundle: the resource bundles of
// the class path. This host has a single layer of resources, so a bundle is the one of its name.
package atg.core.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public class LayeredResourceBundle {
  public static ResourceBundle getBundle(String pName, Locale pLocale) {
    return ResourceBundle.getBundle(pName, pLocale);
  }
}
