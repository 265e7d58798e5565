// Stand-in for the platform class atg.service.dynamo.LangLicense: the locale that the
// server's resources are loaded in.
package atg.service.dynamo;

import java.util.Locale;

public class LangLicense {
  /** The server's default locale. */
  public static Locale getLicensedDefault() {
    return Locale.getDefault();
  }
}
