package atg.svc.agent.ui.formhandlers;

import atg.core.i18n.LocaleTools;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.svc.spell.SpellCheckerService;
import atg.svc.ui.formhandlers.FrameworkBaseFormHandler;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * Spelling Suggestion form handler.  Upon form submission, 
 * consults a spell checker service for spelling suggestions 
 * (implementation of {@link 
 * atg.svc.spell.SpellCheckerService SpellCheckerService}).
 * 
 * <p>Accepts a string input and returns Map of spelling 
 * suggestions (key = misspelled word, value = suggested 
 * correction)
 * <p> 
 * If any exceptions are thrown during spell checking they are
 * processed and logged.
 * 
 */
public class SpellCheckerFormHandler extends FrameworkBaseFormHandler {

  public static final String CLASS_VERSION =
      "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/ui/formhandlers/SpellCheckerFormHandler.java#3 $$Change: 1174351 $";
  
  private String              mSpellCheckString;
  private Map                 mSpellSuggestions;
  private String              mSolutionLanguage;

  SpellCheckerService mSpellChecker;

  public String getSpellCheckString() {
    return mSpellCheckString;
  }

  public void setSpellCheckString(String spellCheckString) {
    this.mSpellCheckString = spellCheckString;
  }

  public Map getSpellSuggestions() {
    return mSpellSuggestions;
  }

  public void setSpellSuggestions(Map spellSuggestions) {
    this.mSpellSuggestions = spellSuggestions;
  }

  /**
   * Setter method for bean property 'solutionLanguage'.
   *
   * @param pSolutionLanguage the language input for a solution
   */
  public void setSolutionLanguage(String pSolutionLanguage) {
    this.mSolutionLanguage = pSolutionLanguage;
  }

  /**
   * Getter method for bean property 'solutionLanguage'.
   *
   * @return the language input for the solution
   */
  public String getSolutionLanguage() {
    return mSolutionLanguage;
  }

  /**
   * Sets the Spell Checker Service client used for spelling 
   * suggestions
   * 
   * @param pSpellChecker the spell checker service
   */
  public void setSpellCheckerService(SpellCheckerService pSpellChecker) {
    mSpellChecker = pSpellChecker;
  }

  /**
   * The SpellCheckerService Client used for
   * spelling suggestions
   */
  public SpellCheckerService getSpellCheckerService() {
    return mSpellChecker;
  }
  
  
  /**
   * Performs Spell Check function synchronously and stores the 
   * spelling suggestions for the submitted String
   */
  public boolean handleSpellCheck( DynamoHttpServletRequest pRequest,
      DynamoHttpServletResponse pResponse )
    throws ServletException, IOException
  {
    // Guard check at top for form errors
    int status = checkFormError( getErrorURL(), pRequest, pResponse );

    // Any nonzero status ends the request here. A status of 1 returns true, and any other nonzero
    // value returns false.
    if (status != 0) {
      return (status == 1);
    }
    String language = null;

    try {
      // Use the solution language if set, otherwise the user's locale language
      if (getSolutionLanguage() !=null && !getSolutionLanguage().equals("")) {
        language = getSolutionLanguage();
      } else {
        Locale userFormattingLocale = LocaleTools.getInstance().getUserFormattingLocaleHelper().getLocale();
        language = userFormattingLocale.getLanguage();
      }

      if(isLoggingDebug())
          logDebug("language is: " + language);
      
      // The map turns a language code into the spell checker's own language name. Codes with no
      // entry are rejected below.
      String mappedLanguage = (String) mSpellChecker.getLanguageMap().get(language);
            
      if(mappedLanguage==null)
      {
          // Thrown inside the try, so it is handled by the catch below as a user message and does
          // not leave the method.
          throw new ServletException("Unsupported Spelling Language");
      }
      if(isLoggingDebug())
          logDebug("using mapped language: " + mappedLanguage);
      
      // The language is set on the service before every check, so the call below uses the language
      // worked out for this request.
      mSpellChecker.setLanguage(mappedLanguage);     
      String fieldText = getSpellCheckString();   
      // Perform Spelling Invocation
      setSpellSuggestions(mSpellChecker.checkSpelling(fieldText));
    } catch (Exception e) {
      // On any failure, including an unsupported language, spellSuggestions is not updated and
      // keeps its previous value.
      processExceptionAndLog(e, "userMessages.agent.init.Exception", pRequest, pResponse);
    }

    return checkFormRedirect(getSuccessURL(), getErrorURL(), pRequest, pResponse);
  }


}
