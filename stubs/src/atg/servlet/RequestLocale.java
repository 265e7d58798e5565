// Stand-in for the platform class atg.servlet.RequestLocale: the locale of a request, and
// locales by name.
package atg.servlet;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestLocale {
  private static final Map<String, Locale> sLocales = new ConcurrentHashMap<>();

  private final Locale mLocale;

  public RequestLocale(Locale pLocale) {
    mLocale = pLocale;
  }

  public Locale getLocale() {
    return mLocale;
  }

  /** The locale of a name such as en_US or en-US. */
  public static Locale getCachedLocale(String pName) {
    return sLocales.computeIfAbsent(pName.trim(), n -> Locale.forLanguageTag(n.replace('_', '-')));
  }
}
