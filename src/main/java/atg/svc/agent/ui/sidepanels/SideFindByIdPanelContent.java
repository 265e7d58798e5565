/*
 * Holds the array of items for the find-by-id side panel and can hand them back sorted by
 * ascending priority for display on the page.
 */
package atg.svc.agent.ui.sidepanels;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class contains a list of items to be included in the find-by-id side panel.
 * 
 */
public class SideFindByIdPanelContent {
    public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/sidepanels/SideFindByIdPanelContent.java#3 $$Change: 1174351 $";
    
    private SideFindByIdItem[] mContentFragments;

    public SideFindByIdItem[] getContentFragments() {
        return mContentFragments;
    }

    public void setContentFragments(SideFindByIdItem[] pContentFragments) {
        mContentFragments = pContentFragments;
    }

    public SideFindByIdItem[] getContentFragmentsByPriority() {
        // Arrays.asList gives a list view backed by the stored array, so sorting it also reorders
        // mContentFragments itself; a null array makes this throw NullPointerException.
        List<SideFindByIdItem> sideFindByIdItems = Arrays.asList(getContentFragments());

        // sort according to order that should appear on page
        Collections.sort(sideFindByIdItems, new Comparator<SideFindByIdItem>() {
            @Override
            public int compare(SideFindByIdItem pSideFindByIdItem1, SideFindByIdItem pSideFindByIdItem2) {
                // Priorities 10 and 100 give -90, so the item with 10 comes first;
                // Collections.sort is stable, so equal priorities keep their stored order.
                return pSideFindByIdItem1.getPriority() - pSideFindByIdItem2.getPriority();
            }
        });

        return sideFindByIdItems.toArray(new SideFindByIdItem[sideFindByIdItems.size()]);
    }
}
