// Stand-in for the platform class atg.service.idgen.IdGeneratorException: no id could be made.
package atg.service.idgen;

public class IdGeneratorException extends Exception {
  public IdGeneratorException(String pMessage) {
    super(pMessage);
  }
}
