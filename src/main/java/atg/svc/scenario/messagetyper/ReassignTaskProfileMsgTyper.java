package atg.svc.scenario.messagetyper;

import atg.beans.DynamicBeanInfo;
import atg.dms.registry.MessageTyper;
import atg.repository.RepositoryItemDescriptor;

import java.beans.IntrospectionException;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the specialized profile message typer for an agent module.
 * The purpose is to identify the view name and representative names
 * for the item descriptors for the Agent profile and the Customer profile.
 * <p/>
 * View name is the name of the view in the parent repository.
 * For example : "agentProfile".
 * Representative item descriptor name is the name
 * of the representative item descriptor for a view.
 * For example : if "agentView" is the view, then the representative
 * item descriptor is the Agent item descriptor.
 * <p/>
 * These are the properties that have to be specified.
 * a) CustomerProfileViewName
 * - name of the customer view in parent repository
 * b) CustomerProfileRepository
 * - parent customer repository
 * c) AgentProfileViewName
 * - agent view in the parent agent repository
 * d) AgentProfileRepository
 * - parent agent repository
 */
public class ReassignTaskProfileMsgTyper extends AbstractProfileMessageTyper
        implements MessageTyper {

    public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/scenario/messagetyper/ReassignTaskProfileMsgTyper.java#3 $$Change: 1174351 $";

    private String mAssigneeProfileBeanPropertyName = "assignee";

    /**
     * Returns the property name that is used to hold the assigned to property.
     *
     * @return String - the property name used to hold the assigned to value.
     */
    public String getAssigneeProfileBeanPropertyName() {
        return mAssigneeProfileBeanPropertyName;
    }

    /**
     * This sets the property name used to set the assigneed to value for
     * the typed bean.
     *
     * @param pAssigneeProfileBeanPropertyName
     *         - the assigned to property name.
     */
    public void setAssigneeProfileBeanPropertyName(
            String pAssigneeProfileBeanPropertyName) {
        mAssigneeProfileBeanPropertyName = pAssigneeProfileBeanPropertyName;
    }

    /**
     * Return the bean info for the appropriate typed bean for the jms message
     * type and class.
     *
     * @param pJMSType      - the JMS message type.
     * @param pMessageClass - the message class.
     * @return DynamicBeanInfo - bean information for the typed bean.
     */
    public DynamicBeanInfo getBeanInfo(String pJMSType, Class pMessageClass) {
        // Stays null when introspection fails, so callers must handle a null bean info.
        RepositoryModifiedDynamicBeanInfo beanInfo = null;
        try {
            // The map of modified properties is rebuilt on every call, with fresh repository
            // lookups each time.
            beanInfo = new RepositoryModifiedDynamicBeanInfo(pMessageClass, getModifiedProperties());
        } catch (IntrospectionException e) {
            logError(e);
        }
        return beanInfo;
    }

    private Map getModifiedProperties() {
        Map properties = new HashMap();
        RepositoryItemDescriptor descriptor = null;
        RepositoryItemDescriptor agentDescriptor = null;
        // Both descriptors are looked up before anything is put, so a failure in either lookup
        // leaves the map empty. This includes a missing repository, which is caught below as well.
        try {
            if (isLoggingDebug()) {
                logDebug("This typer is running on Agent Module.");
            }
            descriptor = getCustomerProfileRepository().getItemDescriptor(getCustomerProfileViewName());
            agentDescriptor = getAgentProfileRepository().getItemDescriptor(getAgentProfileViewName());

            // A view that resolves to no descriptor simply leaves its key out of the map.
            if (descriptor != null) {
                properties.put(getCustomerProfileBeanPropertyName(), descriptor);
            }
            if (agentDescriptor != null) {
                properties.put(getAgentProfileBeanPropertyName(), agentDescriptor);
                //do the same for Assignee so when referencing anything assignee we can
                // have access to the same view.
                properties.put(getAssigneeProfileBeanPropertyName(), agentDescriptor);
            }
        } catch (Exception e) {
            if (isLoggingError()) {
                logError("Could not find the item descriptor.");
            }
        }
        return properties;
    }
}
