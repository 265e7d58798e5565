// Stand-in for the platform class atg.servlet.jsp.ContainerJspException: a page failure caused
// by the container.
package atg.servlet.jsp;

import javax.servlet.jsp.JspException;

public class ContainerJspException extends JspException {
  public ContainerJspException(Throwable pCause) {
    super(pCause);
  }
}
