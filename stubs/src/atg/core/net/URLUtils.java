// Stand-in for the platform class atg.core.net.URLUtils: the directories and relative paths of
// URIs.
package atg.core.net;

import java.util.ArrayList;
import java.util.List;

public class URLUtils {
  /** The directory of a URI path, with its trailing slash: "/a/b.jsp" gives "/a/"; null gives "/". */
  public static String URIDirectory(String pURI) {
    if (pURI == null)
      return "/";
    int slash = pURI.lastIndexOf('/');
    return slash < 0 ? "/" : pURI.substring(0, slash + 1);
  }

  /**
   * Resolves a relative path against a directory, dropping "." segments and going up for "..":
   * "../c.jsp" in "/a/b/" gives "/a/c.jsp".
   */
  public static String resolvePureRelativePath(String pRelativePath, String pDirectory) {
    List<String> segments = new ArrayList<>();
    for (String segment : (pDirectory + pRelativePath).split("/", -1)) {
      if (segment.equals(".."))
        segments.remove(segments.size() - 1);
      else if (!segment.equals("."))
        segments.add(segment);
      if (segments.isEmpty())
        segments.add("");
    }
    return String.join("/", segments);
  }
}
