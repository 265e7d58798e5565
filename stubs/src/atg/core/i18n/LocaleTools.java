// Stand-in for the platform class atg.core.i18n.LocaleTools: the locales of the current user.
package atg.core.i18n;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Locale;

public class LocaleTools {
  private static final LocaleTools sInstance = new LocaleTools();

  public static LocaleTools getInstance() {
    return sInstance;
  }

  /** The user's formatting locale: that of the current request, else the JVM default. */
  public LocaleHelper getUserFormattingLocaleHelper() {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    return new LocaleHelper(request != null ? request.getLocale() : Locale.getDefault());
  }

  /** One locale of the user. */
  public static class LocaleHelper {
    private final Locale mLocale;

    public LocaleHelper(Locale pLocale) {
      mLocale = pLocale;
    }

    public Locale getLocale() {
      return mLocale;
    }
  }
}
