// Stand-in for the platform class atg.core.util.StringUtils: the string tests the project uses.
package atg.core.util;

public class StringUtils {
  public static boolean isEmpty(String pString) {
    return pString == null || pString.isEmpty();
  }

  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().isEmpty();
  }

  /** Splits a string at each occurrence of a character; null gives null. */
  public static String[] splitStringAtCharacter(String pString, char pChar) {
    return pString == null ? null : pString.split(java.util.regex.Pattern.quote(String.valueOf(pChar)), -1);
  }
}
