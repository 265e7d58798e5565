package atg.svc.agent.email;

import atg.nucleus.GenericService;
import atg.service.registry.Descriptor;
import atg.service.registry.RegistryException;
import atg.service.registry.SimpleDOMDescriptor;
import atg.service.registry.SimpleRegistry;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists and reads the templates held in emailTemplateRegistry; the registry must be set before
 * either method is called.
 */
public class EmailTemplateTools extends GenericService {
  
  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------
  
  //---------------------------------------
  /** Used to perform a standard, case-sensitive String comparison. */
  private static final PathComparator PATH_COMPARATOR = new PathComparator();
  //----------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/email/EmailTemplateTools.java#3 $$Change: 1174351 $";

  //---------------------------------------------------------------------------
  // INSTANCE VARIABLES
  //---------------------------------------------------------------------------
  
  //-----------------------------------
  // property: EmailTemplateRegistry
  //-----------------------------------
  private SimpleRegistry mEmailTemplateRegistry;
  
  /**
   * Sets the SimpleRegistry that contains the available email templates.
   * @param pEmailTemplateRegistry
   */
  public void setEmailTemplateRegistry(SimpleRegistry pEmailTemplateRegistry) {
    mEmailTemplateRegistry = pEmailTemplateRegistry;
  }
  
  /**
   * @return the SimpleRegisty that containes the email templates.
   */
  public SimpleRegistry getEmailTemplateRegistry() {
    return mEmailTemplateRegistry;
  }

  //---------------------------------------------------------------------------
  /**
   * @return An array <code>String</code> of all the available paths
   * within the <code>emailTemplateRegistry</code> component. The contents
   * of the array will be order by their natural sort order. Note that a 
   * leading slash will be stripped from each of the paths.
   * @throws RegistryException if any errors occur while retrieving the
   * template registry listing.
   */
  public String[] getTemplateListing () throws RegistryException {
    // A null result means there are no templates, and the shared empty array is returned.
    Descriptor[] descriptors = getEmailTemplateRegistry().getDescriptors(null);
    if ( descriptors == null )
      return EMPTY_STRING_ARRAY;
    
    String[] paths = new String[descriptors.length];
    for ( int i = 0; i < descriptors.length; i++ ) {
      // Every descriptor must be a SimpleDOMDescriptor; the cast fails otherwise.
      SimpleDOMDescriptor descriptor = (SimpleDOMDescriptor) descriptors[i];
      paths[i] = stripLeadingSlash(descriptor.getID());
    }
    
    // Sorting runs on the stripped paths and is case-sensitive by UTF-16 value, so "Zeta" sorts
    // before "alpha".
    Arrays.sort(paths, PATH_COMPARATOR);
    return paths;
  }
  
  //---------------------------------------------------------------------------
  /**
   * Returns the full text contents of the template specified by the
   * supplied path. The <code>emailTemplateRegisty</code> property
   * holds the collection of templates that are available.
   * @param pPath Uniquely identifies a specific template within the 
   * template registry.
   * @return The contents of the template specified by the supplied path, or
   * an empty <code>String</code> if the supplied path does not
   * reference a template.
   * @throws RegistryException if any errors occur while retrieving the template.
   */
  public String getTemplateContents (String pPath) throws RegistryException {
    // pPath goes to the registry unchanged; the leading slash that getTemplateListing strips is
    // not added back. Registry items must be byte arrays for this cast.
    byte[] contents = (byte[]) getEmailTemplateRegistry().getItem(pPath);
    if ( contents != null ) {
      String template = null;
      try {
        // Every Java platform must support UTF-8, so the catch below is not expected to run; if it
        // does, the result is an empty string.
        template = new String(contents, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        if ( isLoggingError() )
          logError(e);
        template = EMPTY_STRING;
      }
      return template;
    }
    // A missing template and an empty one both yield "", so callers cannot tell them apart.
    return EMPTY_STRING;
  }

  //--------------------------------------------------------------------------
  // INLINE CLASSES
  //--------------------------------------------------------------------------
  
  //--------------------------------------------------------------------------
  /**
   * Internal class that implements Comparator to sort a String[]. Used
   * to perform a standard, case-sensitive String sort.
   */
  static class PathComparator implements Comparator {
    /**
     * Compares the two provided objects, which must be Strings.
     */
    public int compare(Object o1, Object o2) {
      // The raw Comparator casts both arguments, so any element that is not a String throws
      // ClassCastException.
      return ((String)o1).compareTo((String)o2);
    }
  }
  
  //--------------------------------------------------------------------------
  // CONSTANTS
  //--------------------------------------------------------------------------

  //----------------------------------------
  /** Empty string array to avoid object instantiation. */
  private static final String[] EMPTY_STRING_ARRAY = new String[0];
  //----------------------------------------
  /** Empty string literal. */
  private static final String EMPTY_STRING = "";
  
  //---------------------------------------------------------------------------
  /**
   * Removes the slash character from the beginning of the supplied path.
   * @param pPath The path from which the beginning slash character should
   * be removed.
   * @return The supplied path without the leading slash character, or
   * the supplied path unmodified if no leading slash exists.
   */
  private String stripLeadingSlash (String pPath) {
    // Only one slash is removed: "//a/b" becomes "/a/b". Null is returned as it is.
    if ( pPath != null && pPath.startsWith("/") ) {
      return pPath.substring(1);
    }
    return pPath;
  }
}
