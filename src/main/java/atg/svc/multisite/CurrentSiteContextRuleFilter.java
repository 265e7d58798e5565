package atg.svc.multisite;

import atg.multisite.Site;
import atg.multisite.SiteContextRuleFilter;
import atg.multisite.SiteSessionManager;
import atg.nucleus.GenericService;
import atg.servlet.DynamoHttpServletRequest;
import atg.svc.agent.environment.EnvironmentException;
import atg.svc.agent.environment.EnvironmentTools;

/**
 * A SiteContextRuleFilter implementation that returns the site id of the site in which the user
 * resides in the agent environment.  The EnvironmentTools service is used to obtain the current
 * site of the agent.
 */
public class CurrentSiteContextRuleFilter extends GenericService
        implements SiteContextRuleFilter {
    public static String CLASS_VERSION =
            "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/multisite/CurrentSiteContextRuleFilter.java#3 $$Change: 1174351 $";

    protected EnvironmentTools mEnvironmentTools;

    public EnvironmentTools getEnvironmentTools() {
        return mEnvironmentTools;
    }

    public void setEnvironmentTools(EnvironmentTools pEnvironmentTools) {
        mEnvironmentTools = pEnvironmentTools;
    }
    /////////////////////////////////////////////////////
    // implementation of SiteContextRuleFilter
    /////////////////////////////////////////////////////

    /**
     * Returns the site id of the current site obtained from EnvironmentTools, or null if there is none.
     *
     * @see atg.multisite.SiteContextRuleFilter#filter
     */
    public String filter(DynamoHttpServletRequest pRequest, SiteSessionManager pSiteSessionManager) {
        // The site session manager is never consulted; the site comes only from EnvironmentTools
        // for this request.
        if (isLoggingDebug()) {
            logDebug("entering filer()");
        }

        String siteId = null;
        Site currentSite = null;

        // A null request skips the lookup entirely, so the filter returns null without touching
        // EnvironmentTools.
        if (pRequest != null) {
            try {
                currentSite = getEnvironmentTools().getCurrentSite(pRequest);

            }
            catch (EnvironmentException e) {
                if (isLoggingError()) {
                    logError(e);
                }
            }
        }

        if (currentSite != null) {
            // The id is read only when a site was found; otherwise null is returned.
            siteId = currentSite.getId();
        }

        if (isLoggingDebug()) {
            logDebug("leaving filer() and current site Id is :::" + siteId);
        }
        return siteId;
    }
}
