package atg.svc.logging;

import atg.agent.events.AgentEvent;
import atg.agent.logging.AgentAuditLoggingException;
import atg.agent.logging.ConfigurableAgentAuditRecorder;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;

/**
 * This class is used to provide Service-specific implementations of
 * ConfigurableAgentAuditRecorder.
 * 
 * <p>
 * It copies the environment name and site name properties from the
 * AgentEvents into the audit repository item.
 * 
 */
public class SvcConfigurableAgentAuditRecorder extends ConfigurableAgentAuditRecorder {
    //-------------------------------------
    /** Class version string */
    public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/logging/SvcConfigurableAgentAuditRecorder.java#3 $$Change: 1174351 $";

    //-------------------------------------
    // Constants:
    //-------------------------------------

    /**
     * the name of the environmentName property in AgentEvents
     */
    public static final String ENVIRONMENT_NAME_PROPERTY_NAME = "environmentName";

    /**
     * the name of the siteName property in AgentEvents
     */
    public static final String SITE_NAME_PROPERTY_NAME = "siteName";

    //-------------------------------------
    /**
     * Extracts environment name and site name from the AgentEvent
     * @param pAgentAuditRepository The repository that contains the record.
     * @param pAuditItem The repository item within which the properties will be set.
     * @param pAgentEvent The AgentEvent which we use to set repository props
     */
    @Override
    protected void populateBaseProperties(MutableRepository pAgentAuditRepository,
                                          MutableRepositoryItem pAuditItem,
                                          AgentEvent pAgentEvent)
      throws AgentAuditLoggingException {
      if (isLoggingDebug()) {
        logDebug("Entering populateBaseProperties()");
      }
      try {
        // Both values are cast to String, so a non-String property value throws
        // ClassCastException, which this catch does not handle.
        String env_name = (String)DynamicBeans.getPropertyValue(pAgentEvent, ENVIRONMENT_NAME_PROPERTY_NAME);
        // Both reads share one try block, so if environmentName is missing, siteName is not copied
        // either.
        String site_name = (String)DynamicBeans.getPropertyValue(pAgentEvent, SITE_NAME_PROPERTY_NAME);
        // The values are written to audit item properties with the same names as the event
        // properties.
        pAuditItem.setPropertyValue(ENVIRONMENT_NAME_PROPERTY_NAME, env_name);
        pAuditItem.setPropertyValue(SITE_NAME_PROPERTY_NAME, site_name);
      } catch (PropertyNotFoundException pnfe) {
        // a missing property is only logged; the base properties are still populated
        if (isLoggingError()) {
          logError(pnfe.toString());
        }
      }
      // This runs last, after the copies and after any logged lookup failure.
      super.populateBaseProperties(pAgentAuditRepository, pAuditItem, pAgentEvent);
    }
    
}
