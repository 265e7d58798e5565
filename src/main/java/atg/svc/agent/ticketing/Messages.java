package atg.svc.agent.ticketing;

import atg.core.util.ResourceUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides a convenient access point to the ResourceBundle for the
 * atg.svc.agent.ticketing package
 */
public class Messages {
	public static String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ticketing/Messages.java#3 $$Change: 1174351 $";

	private static final String BUNDLE_NAME = "atg.svc.agent.ticketing.Messages"; //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * Returns the message from the ResourceBundle that matches the provided
	 * key. There are no message parameters.
	 */
	public static String getString(String key) {
		try {
			return getString(key, null);
		}
		catch (MissingResourceException e) {
			// A missing key comes back as "!key!", so "ellipsis" gives "!ellipsis!" and the gap
			// shows in the page instead of failing.
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the message from the ResourceBundle that matches the provided
	 * key. If message parameters are initially required to build the text of
	 * the message then the values from the array msgArgs are used to fill in
	 * these parameters. If no message parameters are required the msgArgs value
	 * can legitimately be null.
	 */
	public static String getString(String key, String[] pMsgArgs) {
		try {
			return getString(key, getUserLocale(), pMsgArgs);
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * Returns the message from the ResourceBundle that matches the provided
	 * key and pLocale. If message parameters are initially required to build
	 * the text of the message then the values from the array msgArgs are used
	 * to fill in these parameters. If no msgArgs are required to build the
	 * message and the caller has none to pass along, the value of msgArgs can
	 * be null.
	 */
	public static String getString(String pKey, Locale pLocale, String[] pMsgArgs) {
		// The bundle is looked up outside the try, so a missing bundle throws
		// MissingResourceException from this overload. The shorter overloads catch it and return
		// the key wrapped in exclamation marks. A null pLocale makes getBundle throw
		// NullPointerException.
		ResourceBundle sTicketingResourceBundle = ResourceBundle.getBundle(BUNDLE_NAME, pLocale);
		try {
			if (pMsgArgs != null) {
				return ResourceUtils.getMsgResource(pKey, null, sTicketingResourceBundle, pMsgArgs);
			}
			return ResourceUtils.getMsgResource(pKey, null, sTicketingResourceBundle);
		}
		catch (MissingResourceException e) {
			return '!' + pKey + '!';
		}
	}

	/**
	 * Obtain the user Locale for this ServletRequest if available.
	 * 
	 * @return the user Locale or the default server Locale if none.
	 */
	protected static Locale getUserLocale() {
		// Falls back to the server default locale when no request is bound to the thread or the
		// request carries no locale.
		Locale loc = null;
		DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();

		if (req != null) {
			if (req.getRequestLocale() != null) {
				loc = req.getRequestLocale().getLocale();
			}
		}

		if (loc == null) {
			loc = Locale.getDefault();
		}

		return loc;
	}
}
