package atg.svc.scenario;

import atg.core.util.StringUtils;
import atg.dms.patchbay.MessageSink;
import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.process.ProcessException;
import atg.scenario.ScenarioManagerService;
import atg.svc.agent.events.AllProcessUpdateMessage;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.transaction.TransactionManager;

/**
 * Message source and sink used to ask all scenario instances to be updated.
 * <p/>
 * <code>updateAllProcesses</code> sends an AllProcessUpdateMessage out of the default port using
 * <code>sendMessage</code>. When such a message is received at the input port, <code>receiveMessage</code>
 * asks the scenario manager service to update all processes.
 */
public class ProcessUpdateService extends GenericService
        implements MessageSink, MessageSource {

    public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/scenario/ProcessUpdateService.java#3 $$Change: 1174351 $";
    public static final String ALL_PROCESS_UPDATE_JMS_MESSAGE_TYPE = "atg.svc.agent.events.AllProcessUpdate";

    //*****************************************************************************************************************
    //
    //  Properties
    //
    //*****************************************************************************************************************

    //-------------------------------------
    // property: scenarioManagerService
    //-------------------------------------

    ScenarioManagerService mScenarioManagerService;

    /**
     * Returns the scenario manager service.
     *
     * @return the scenario manager service.
     */
    public ScenarioManagerService getScenarioManagerService() {
        return mScenarioManagerService;
    }

    /**
     * Sets the scenario manager service.
     *
     * @param pScenarioManagerService sets the scenario manager service.
     */
    public void setScenarioManagerService(ScenarioManagerService pScenarioManagerService) {
        this.mScenarioManagerService = pScenarioManagerService;
    }


    //-------------------------------------
    // property:  DefaultPortName
    //-------------------------------------
    String mDefaultPortName = "ALL_PROCESS_UPDATE";

    /**
     * Set the default message source port name.
     *
     * @param pDefaultPortName new default source port name.
     */
    public void setDefaultPortName(String pDefaultPortName) {
        mDefaultPortName = pDefaultPortName;
    }

    /**
     * Return the default message source port name.
     *
     * @return String value of default source port name.
     */
    public String getDefaultPortName() {
        return mDefaultPortName;
    }

    //-------------------------------------
    // property: TransactionManager
    //-------------------------------------
    TransactionManager mTransactionManager;

    /**
     * Set the transaction manager.
     */
    public void setTransactionManager(TransactionManager pTransactionManager) {
        mTransactionManager = pTransactionManager;
    }

    /**
     * Return the transaction manager.
     */
    public TransactionManager getTransactionManager() {
        return mTransactionManager;
    }

    //-------------------------------------
    // property:  messageSourceContext
    //-------------------------------------
    MessageSourceContext mMessageSourceContext;

    /**
     * Inform component about its Message Source Context.
     */
    public void setMessageSourceContext(MessageSourceContext pContext) {
        mMessageSourceContext = pContext;
    }

    /**
     * Return Message Source Context.
     */
    public MessageSourceContext getMessageSourceContext() {
        return mMessageSourceContext;
    }


    //-------------------------------------
    // property:  sendingMessages
    //-------------------------------------
    boolean mSendingMessages = false;

    /**
     * Starts the MessageSource. If not called, the Message Source will not send any messages.
     *
     * @see <code>stopMessageSource</code>
     */
    public void startMessageSource() {
        mSendingMessages = true;
    }

    /**
     * Stops the MessageSource. After this call, the Message Source will not send any messages.
     *
     * @see <code>startMessageSource</code>
     */
    public void stopMessageSource() {
        mSendingMessages = false;
    }

    //*****************************************************************************************************************
    //
    //  JMS Message Creation
    //
    //*****************************************************************************************************************

    /**
     * This method sends the message in pMessageBean to the port in pPortName. If pPortName is blank,
     * the default port name is used.
     *
     * @param pMessageBean - message bean to send to port
     * @param pPortName    - message port to use
     * @param pJmsType     - type of JMS message to send (i.e. name by which receiver can identify message)
     */
    protected void sendMessage(Serializable pMessageBean, String pPortName, String pJmsType) {
        // The guards run in order: no source context, then no transaction manager, then not
        // started. Any one of them drops the message silently except for logging, and nothing is
        // queued for later.
        if (mMessageSourceContext == null) {
            if (isLoggingDebug())
                logDebug("sendProcessUpdateMessage: Source context is null");
            return;
        }
        if (mTransactionManager == null) {
            if (isLoggingWarning())
                logWarning("sendProcessUpdateMessage: Transaction manager is null");
            return;
        }
        // Stays false until startMessageSource is called, so sends before that point are
        // discarded.
        if (mSendingMessages == false) {
            if (isLoggingDebug())
                logDebug("sendProcessUpdateMessage: not sending messages");
            return;
        }
        if (isLoggingDebug())
            logDebug("sendProcessUpdateMessage: type " + pJmsType + " to output port " + pPortName
                    + ", message = " + pMessageBean);

        // Held outside the try so the finally block can end the demarcation even when creating or
        // sending the message fails.
        TransactionDemarcation td = null;
        try {
            td = new TransactionDemarcation();
            td.begin(mTransactionManager, TransactionDemarcation.REQUIRED);

            // A null, empty or whitespace-only port name falls back to the default port,
            // "ALL_PROCESS_UPDATE" unless configured otherwise.
            String portName = pPortName;
            if (StringUtils.isBlank(portName)) {
                portName = getDefaultPortName();
            }

            ObjectMessage message = mMessageSourceContext.createObjectMessage(portName);
            // The JMS type is set here so receivers can tell this message apart from other traffic
            // on the same port.
            message.setJMSType(pJmsType);
            message.setObject(pMessageBean);
            // The message is created and sent inside the demarcation begun above, so sending joins
            // that transaction.
            mMessageSourceContext.sendMessage(portName, message);

        } catch (JMSException jmse) {
            if (isLoggingError())
                logError(jmse);
        } catch (TransactionDemarcationException exc) {
            if (isLoggingError()) {
                logError(exc);
            }
        } finally {
            try {
                if (td != null) {
                    // Always runs once begin was reached; a failure while ending the demarcation
                    // is ignored.
                    td.end();
                }
            } catch (TransactionDemarcationException exc) {
            }
        }

    }


    //*****************************************************************************************************************
    //
    //  JMS Message Receipt
    //
    //*****************************************************************************************************************


    /**
     * Callback for MessageSink.
     *
     * @param pPortName The name of the port sending the message to the sink.
     * @param pMessage  JMS message from the source.
     */
    public void receiveMessage(String pPortName, Message pMessage)
            throws JMSException {

        if (isLoggingDebug())
            logDebug("Just got a message in ProcessUpdateService on: " + pPortName);

        // The cast assumes every message arriving on this sink is an ObjectMessage; any other
        // message type throws ClassCastException to the caller.
        Object processUpdateEvent = ((ObjectMessage) pMessage).getObject();
        // Only the payload's class is checked, not its JMS type or the updateAllProcesses flag;
        // any other payload is ignored without logging.
        if (processUpdateEvent != null && processUpdateEvent instanceof AllProcessUpdateMessage) {
            if (isLoggingDebug()) {
                logDebug("ProcessUpdateEvent is not null.");
            }
            try {
                // The update failure is logged and not rethrown, so the message is still treated
                // as handled.
                getScenarioManagerService().updateAllProcesses();
            } catch (ProcessException pexc) {
                if (isLoggingError())
                    logError("Unable to update all scenario instances :" + pexc);
            }
        }

    }

    ////*****************************************************************************************************************
    ////
    ////  General
    ////
    ////*****************************************************************************************************************


    public void updateAllProcesses() {
        // Does not update anything locally; it only broadcasts, and the work happens in
        // receiveMessage on each instance that receives the message.
        if (isLoggingDebug())
            logDebug("Received a request to update all scenario instances: " + mDefaultPortName);
        AllProcessUpdateMessage pumsg = new AllProcessUpdateMessage();
        // receiveMessage does not read this flag; the payload's class alone triggers the update.
        pumsg.setUpdateAllProcesses(true);
        // Sent through sendMessage, so nothing goes out until the source has been started and the
        // context and transaction manager are set.
        sendMessage(pumsg, mDefaultPortName, ALL_PROCESS_UPDATE_JMS_MESSAGE_TYPE);

    }

}    // end 'ProcessUpdateService'
