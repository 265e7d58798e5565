// Stand-in for the platform class atg.multisite.SiteContextException: a site context could not
// be had.
package atg.multisite;

public class SiteContextException extends Exception {
  public SiteContextException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
