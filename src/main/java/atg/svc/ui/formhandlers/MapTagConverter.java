package atg.svc.ui.formhandlers;

import atg.droplet.TagConverter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "map" tag converter: writes a map that a form handler keeps in a dynamic property as
 * text (<code>key=value&amp;key2=value2</code>, each part URL-encoded), and reads such text
 * back into a map when the form is sent.
 */
public class MapTagConverter implements TagConverter {
  /** @return The converter's name, "map". */
  public String getName() {
    return "map";
  }

  /** @return The map of the text; an empty map for empty text. */
  public Object convertStringToObject(String pValue) {
    Map<String, String> map = new LinkedHashMap<>();
    if (pValue == null || pValue.isEmpty())
      return map;
    for (String entry : pValue.split("&")) {
      int eq = entry.indexOf('=');
      map.put(decode(eq < 0 ? entry : entry.substring(0, eq)), eq < 0 ? null : decode(entry.substring(eq + 1)));
    }
    return map;
  }

  /** @return The text of a map; any other value as it prints. */
  public String convertObjectToString(Object pValue) {
    if (!(pValue instanceof Map))
      return pValue == null ? "" : pValue.toString();
    StringBuilder text = new StringBuilder();
    for (Iterator<? extends Map.Entry<?, ?>> iter = ((Map<?, ?>) pValue).entrySet().iterator(); iter.hasNext();) {
      Map.Entry<?, ?> entry = iter.next();
      text.append(encode(entry.getKey()));
      if (entry.getValue() != null)
        text.append('=').append(encode(entry.getValue()));
      if (iter.hasNext())
        text.append('&');
    }
    return text.toString();
  }

  private static String encode(Object pPart) {
    return URLEncoder.encode(String.valueOf(pPart), StandardCharsets.UTF_8);
  }

  private static String decode(String pPart) {
    return URLDecoder.decode(pPart, StandardCharsets.UTF_8);
  }
}
