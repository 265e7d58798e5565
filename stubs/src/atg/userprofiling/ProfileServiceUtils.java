// Stand-in for the platform class atg.userprofiling.ProfileServiceUtils: the messages of the
// profile services.
package atg.userprofiling;

import java.text.MessageFormat;

public class ProfileServiceUtils {
  /** A message pattern of ProfileServices with its arguments filled in. */
  public static String getMessage(String pPattern, Object[] pArgs) {
    return MessageFormat.format(pPattern, pArgs);
  }
}
