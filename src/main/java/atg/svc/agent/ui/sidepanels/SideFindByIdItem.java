/*
 * Holds one entry for the find-by-id side panel: a priority, a context string and a fragment
 * string, each kept through plain getters and setters.
 */
package atg.svc.agent.ui.sidepanels;

/**
 * This class provides information describing what's found in the side panel.
 * 
 */
public class SideFindByIdItem {
    public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/sidepanels/SideFindByIdItem.java#3 $$Change: 1174351 $";
    
    /**
     * Lower values come first when SideFindByIdPanelContent orders its items; an item that is
     * never given a priority keeps 100.
     */
    private int mPriority = 100;
    private String mContext;
    private String mFragment;

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int pPriority) {
        mPriority = pPriority;
    }

    public String getContext() {
        return mContext;
    }

    public void setContext(String pContext) {
        mContext = pContext;
    }

    public String getFragment() {
        return mFragment;
    }

    public void setFragment(String pFragment) {
        mFragment = pFragment;
    }    

}
