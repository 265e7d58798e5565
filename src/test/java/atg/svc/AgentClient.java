package atg.svc;

import atg.nucleus.Launcher;
import atg.nucleus.Nucleus;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

/**
 * Starts the program once, as the launcher does, and drives it as a page would: one client is
 * one agent's browser session, with its own cookies.
 */
public class AgentClient {
  private static int sPort;

  private final CookieManager mCookies = new CookieManager();
  private final HttpClient mClient = HttpClient.newBuilder().cookieHandler(mCookies)
      .followRedirects(HttpClient.Redirect.NEVER).build();

  public AgentClient() {
    start();
  }

  public static synchronized int start() {
    if (sPort == 0) {
      try {
        sPort = Launcher.getPort(Launcher.start(0));
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return sPort;
  }

  /** A global component of the running program. */
  @SuppressWarnings("unchecked")
  public static <T> T component(String pName) {
    start();
    return (T) Nucleus.getGlobalNucleus().resolveName(pName);
  }

  public static String url(String pPath) {
    return "http://127.0.0.1:" + start() + Launcher.CONTEXT_PATH + pPath;
  }

  private static String query(String... pNameValues) {
    StringJoiner query = new StringJoiner("&");
    for (int i = 0; i + 1 < pNameValues.length; i += 2)
      query.add(URLEncoder.encode(pNameValues[i], StandardCharsets.UTF_8) + "="
          + URLEncoder.encode(pNameValues[i + 1], StandardCharsets.UTF_8));
    return query.toString();
  }

  /** A GET of a path with parameters given as name, value, name, value. */
  public HttpResponse<String> get(String pPath, String... pNameValues) {
    String query = query(pNameValues);
    return send(HttpRequest.newBuilder(URI.create(url(pPath) + (query.isEmpty() ? "" : "?" + query))).GET());
  }

  /** A form post, as a page sends it: /path/Component.prop values, then /path/Component.handler. */
  public HttpResponse<String> post(String... pNameValues) {
    return postTo("/", pNameValues);
  }

  /** A form post to a page. */
  public HttpResponse<String> postTo(String pPath, String... pNameValues) {
    return send(HttpRequest.newBuilder(URI.create(url(pPath)))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(query(pNameValues))));
  }

  public HttpResponse<String> send(HttpRequest.Builder pRequest) {
    try {
      return mClient.send(pRequest.build(), HttpResponse.BodyHandlers.ofString());
    } catch (IOException | InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Logs an agent in through the profile form handler, as the login page does. */
  public HttpResponse<String> login(String pLogin, String pPassword) {
    return post("/atg/userprofiling/ProfileFormHandler.value.login", pLogin,
        "/atg/userprofiling/ProfileFormHandler.value.password", pPassword,
        "/atg/userprofiling/ProfileFormHandler.login", "Log in");
  }

  /** A property path as a page shows it. */
  public String bean(String pPath) {
    return get("/", "bean", pPath).body();
  }

  /** Services a droplet; the body shows each open parameter it rendered. */
  public String droplet(String pName, String... pNameValues) {
    String[] params = new String[pNameValues.length + 2];
    params[0] = "droplet";
    params[1] = pName;
    System.arraycopy(pNameValues, 0, params, 2, pNameValues.length);
    return get("/", params).body();
  }

  /** The id of this client's HTTP session, as the server knows it. */
  public String sessionId() {
    for (HttpCookie cookie : mCookies.getCookieStore().getCookies())
      if (cookie.getName().equals("JSESSIONID"))
        return cookie.getValue().replaceFirst("\\.[^.]*$", "");
    return null;
  }
}
