// Stand-in for the platform class atg.core.util.StringUtils: the string tests the project uses.
package atg.core.util;

public class StringUtils {
  public static boolean isEmpty(String pString) {
    return pString == null || pString.isEmpty();
  }

  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().isEmpty();
  }

  /** The pieces of a string between the separators, empty pieces left out; null for null. */
  public static String[] splitStringAtCharacter(String pString, char pSeparator) {
    if (pString == null)
      return null;
    java.util.List<String> pieces = new java.util.ArrayList<>();
    for (String piece : pString.split(java.util.regex.Pattern.quote(String.valueOf(pSeparator))))
      if (!piece.isEmpty())
        pieces.add(piece);
    return pieces.toArray(new String[0]);
  }
}
