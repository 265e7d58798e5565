// Stand-in for the platform class atg.servlet.MimeTyper: the MIME type of a file name, from its
// extension, as the Java platform's file name map knows it.
package atg.servlet;

import atg.nucleus.GenericService;

import java.net.URLConnection;

public class MimeTyper extends GenericService {
  /** The MIME type of the file name, or null if its extension is unknown. */
  public String getMimeType(String pFilename) {
    return pFilename == null ? null : URLConnection.getFileNameMap().getContentTypeFor(pFilename);
  }
}
