// Stand-in for the platform class atg.core.util.StringUtils: the string tests the project uses.
package atg.core.util;

public class StringUtils {
  public static boolean isEmpty(String pString) {
    return pString == null || pString.isEmpty();
  }

  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().isEmpty();
  }
}
