package atg.svc.agent.events;

import java.io.Serializable;

/**
 * This class serves as a JMS message to indicate when the agent should update all processes.
 */
public class AllProcessUpdateMessage
  implements Serializable
{
  public static final String CLASS_VERSION =
    "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/events/AllProcessUpdateMessage.java#3 $$Change: 1174351 $";
  
  /**
   * Defaults to false, so a message sent without calling the setter does not ask for all processes
   * to be updated.
   */
  boolean mUpdateAllProcesses;

  /**
   * Indicator if this truly tells an agent to update all processes (or not update them as the
   * singular, default case).
   */
  public boolean isUpdateAllProcesses()
  {
    return mUpdateAllProcesses;
  }

  public void setUpdateAllProcesses(boolean pUpdateAllProcesses)
  {
    mUpdateAllProcesses = pUpdateAllProcesses;
  }
}
