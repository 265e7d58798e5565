package atg.svc.state;

import atg.nucleus.GenericService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The state attributes of each of a session's windows, by window id.
 */
public class StateHolderAttributeMap extends GenericService {
  /** The attribute maps, by window id. */
  protected Map<String, Map<String, Object>> mWindowAttributes = new ConcurrentHashMap<>();

  /**
   * Sets the attribute map of a window.
   *
   * @param pWindowId The window id.
   * @param pAttributes The window's attributes.
   */
  public void setAttributes(String pWindowId, Map pAttributes) {
    mWindowAttributes.put(pWindowId, pAttributes);
  }

  /**
   * @param pWindowId The window id.
   * @return The attribute map of a window; a new empty one if it had none.
   */
  public Map<String, Object> getAttributes(String pWindowId) {
    return mWindowAttributes.computeIfAbsent(pWindowId, id -> new HashMap<>());
  }
}
