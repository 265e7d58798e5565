// Stand-in for the platform class atg.multisite.SiteSessionManager: the sites of a session,
// handed to the rule filters; this host keeps no per-session site data in it.
package atg.multisite;

public class SiteSessionManager {
}
