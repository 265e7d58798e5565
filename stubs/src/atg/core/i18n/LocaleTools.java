// Stand-in for the platform class atg.core.i18n.LocaleTools: the locales of the current user.
package atg.core.i18n;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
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

  /** The user's locale: that of the current request, else the JVM default. */
  public LocaleHelper getUserLocaleHelper() {
    return getUserFormattingLocaleHelper();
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

    /** The locale's short date pattern. */
    public String getShortDatePattern() {
      return ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, mLocale)).toPattern();
    }

    /** The locale's short date and time pattern. */
    public String getShortDateTimePattern() {
      return ((SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, mLocale)).toPattern();
    }
  }
}
