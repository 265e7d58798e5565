package atg.svc.scenario.messagetyper;

import atg.dms.registry.MessageTyper;
import atg.nucleus.GenericService;
import atg.repository.Repository;

/**
 * The base of the profile message typers: a message typer that knows the customer profile
 * repository and the agent profile repository, the name of the view (item descriptor) of each
 * profile in its repository, and the names of the message bean properties that hold a customer
 * and an agent. Subclasses build the bean info that makes those properties read as profiles.
 */
public abstract class AbstractProfileMessageTyper extends GenericService
        implements MessageTyper {

    private Repository mCustomerProfileRepository;
    private String mCustomerProfileViewName;
    private String mCustomerProfileBeanPropertyName = "customer";
    private Repository mAgentProfileRepository;
    private String mAgentProfileViewName;
    private String mAgentProfileBeanPropertyName = "agent";

    /**
     * @return Repository - the repository of the customer profiles.
     */
    public Repository getCustomerProfileRepository() {
        return mCustomerProfileRepository;
    }

    public void setCustomerProfileRepository(Repository pCustomerProfileRepository) {
        mCustomerProfileRepository = pCustomerProfileRepository;
    }

    /**
     * @return String - the name of the customer view in the customer profile repository.
     */
    public String getCustomerProfileViewName() {
        return mCustomerProfileViewName;
    }

    public void setCustomerProfileViewName(String pCustomerProfileViewName) {
        mCustomerProfileViewName = pCustomerProfileViewName;
    }

    /**
     * @return String - the message bean property that holds the customer.
     */
    public String getCustomerProfileBeanPropertyName() {
        return mCustomerProfileBeanPropertyName;
    }

    public void setCustomerProfileBeanPropertyName(String pCustomerProfileBeanPropertyName) {
        mCustomerProfileBeanPropertyName = pCustomerProfileBeanPropertyName;
    }

    /**
     * @return Repository - the repository of the agent profiles.
     */
    public Repository getAgentProfileRepository() {
        return mAgentProfileRepository;
    }

    public void setAgentProfileRepository(Repository pAgentProfileRepository) {
        mAgentProfileRepository = pAgentProfileRepository;
    }

    /**
     * @return String - the name of the agent view in the agent profile repository.
     */
    public String getAgentProfileViewName() {
        return mAgentProfileViewName;
    }

    public void setAgentProfileViewName(String pAgentProfileViewName) {
        mAgentProfileViewName = pAgentProfileViewName;
    }

    /**
     * @return String - the message bean property that holds the agent.
     */
    public String getAgentProfileBeanPropertyName() {
        return mAgentProfileBeanPropertyName;
    }

    public void setAgentProfileBeanPropertyName(String pAgentProfileBeanPropertyName) {
        mAgentProfileBeanPropertyName = pAgentProfileBeanPropertyName;
    }
}
