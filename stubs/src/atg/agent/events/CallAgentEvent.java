// Stand-in for the platform's agent call event: a call with a customer started or ended.
package atg.agent.events;

import java.util.Date;

public class CallAgentEvent extends AgentEvent {
  private String mCallId;
  private Date mStartTime;
  private Date mEndTime;

  public String getCallId() {
    return mCallId;
  }

  public void setCallId(String pCallId) {
    mCallId = pCallId;
  }

  public Date getStartTime() {
    return mStartTime;
  }

  public void setStartTime(Date pStartTime) {
    mStartTime = pStartTime;
  }

  public Date getEndTime() {
    return mEndTime;
  }

  public void setEndTime(Date pEndTime) {
    mEndTime = pEndTime;
  }
}
