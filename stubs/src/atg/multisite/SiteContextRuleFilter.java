// Stand-in for the platform interface atg.multisite.SiteContextRuleFilter: a rule that names
// the site of a request, or null to leave it to the next rule.
package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;

public interface SiteContextRuleFilter {
  String filter(DynamoHttpServletRequest pRequest, SiteSessionManager pSiteSessionManager);
}
