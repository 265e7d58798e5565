// Stand-in for the platform class atg.service.registry.RegistryException: a registry could not
// be read.
package atg.service.registry;

public class RegistryException extends Exception {
  public RegistryException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }
}
