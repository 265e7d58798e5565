// Stand-in for the platform class atg.agent.events.ItemUpdateAgentEvent: an agent changed an
// item (a profile); the changes are in its property updates.
package atg.agent.events;

import java.util.Collection;

public class ItemUpdateAgentEvent extends AgentEvent {
  private String mItemId;
  private String mItemType;
  private Collection<?> mPropertyUpdates;

  public String getItemId() {
    return mItemId;
  }

  public void setItemId(String pItemId) {
    mItemId = pItemId;
  }

  public String getItemType() {
    return mItemType;
  }

  public void setItemType(String pItemType) {
    mItemType = pItemType;
  }

  public Collection<?> getPropertyUpdates() {
    return mPropertyUpdates;
  }

  public void setPropertyUpdates(Collection<?> pPropertyUpdates) {
    mPropertyUpdates = pPropertyUpdates;
  }
}
