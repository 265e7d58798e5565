// Part of the stand-in host: starts Jetty on 127.0.0.1, port 8080 or the system property
// "port", with the web app of src/main/webapp at the context path /agent. Its JSPs run on
// Jetty's own JSP support, which the annotation configuration starts.
package atg.nucleus;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

public class Launcher {
  public static final String CONTEXT_PATH = "/agent";

  public static void main(String[] pArgs) throws Exception {
    Server server = start(Integer.getInteger("port", 8080));
    System.out.println("Serving http://127.0.0.1:" + getPort(server) + CONTEXT_PATH + "/");
    server.join();
  }

  /** Starts the server; port 0 takes a free port. */
  public static Server start(int pPort) throws Exception {
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(pPort);
    server.addConnector(connector);
    Configuration.ClassList.setServerDefault(server).addBefore(
        "org.eclipse.jetty.webapp.JettyWebXmlConfiguration", "org.eclipse.jetty.annotations.AnnotationConfiguration");
    WebAppContext webapp = new WebAppContext("src/main/webapp", CONTEXT_PATH);
    webapp.setParentLoaderPriority(true);
    server.setHandler(webapp);
    server.start();
    return server;
  }

  public static int getPort(Server pServer) {
    return ((ServerConnector) pServer.getConnectors()[0]).getLocalPort();
  }
}
