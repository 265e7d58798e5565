// Stand-in for the platform class atg.arm.respond.bean.RepositoryBeanException: a message bean
// could not be made from, or written to, its repository item.
package atg.arm.respond.bean;

public class RepositoryBeanException extends Exception {
  public RepositoryBeanException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
