// Stand-in for the platform class atg.web.formhandlers.ApplicationFormHandler: a form handler
// of the application, with the URL helper its subclasses use.
package atg.web.formhandlers;

import atg.droplet.GenericFormHandler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ApplicationFormHandler extends GenericFormHandler {
  /** The URL with a query parameter added, its value URL-encoded. */
  public static String addParameterToURLString(String pName, String pValue, String pURL) {
    String url = pURL == null ? "" : pURL;
    return url + (url.indexOf('?') < 0 ? "?" : "&") + URLEncoder.encode(pName, StandardCharsets.UTF_8) + "="
        + URLEncoder.encode(pValue, StandardCharsets.UTF_8);
  }
}
