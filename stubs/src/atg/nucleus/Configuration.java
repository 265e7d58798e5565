// Stand-in for the platform class atg.nucleus.Configuration: how a component was configured;
// here, the name it was configured under.
package atg.nucleus;

public class Configuration {
  private final String mServiceName;

  public Configuration(String pServiceName) {
    mServiceName = pServiceName;
  }

  public String getServiceName() {
    return mServiceName;
  }
}
