package atg.svc.spell;

import atg.nucleus.GenericService;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.languagetool.JLanguageTool;
import org.languagetool.Languages;
import org.languagetool.rules.Rule;
import org.languagetool.rules.RuleMatch;

/**
 * Spell checker service: finds the misspelled words of a text, with suggestions for each,
 * using the dictionary-based spelling rules of the LanguageTool checker.
 *
 * <p>The languageMap turns a language code (as in a locale) into the checker's name of the
 * language, for example <code>en=en-US</code>; <code>language</code> is the checker language
 * used by the next check.
 */
public class SpellCheckerService extends GenericService {

  private Map mLanguageMap = new HashMap();
  private String mLanguage;
  private final Map<String, JLanguageTool> mCheckers = new HashMap<>();

  public Map getLanguageMap() {
    return mLanguageMap;
  }

  public void setLanguageMap(Map pLanguageMap) {
    mLanguageMap = pLanguageMap;
  }

  public String getLanguage() {
    return mLanguage;
  }

  public void setLanguage(String pLanguage) {
    mLanguage = pLanguage;
  }

  /**
   * Checks the spelling of a text in the current language.
   *
   * @param pText the text to check
   * @return a Map from each misspelled word to the List of its suggested corrections, in the
   *         order the words appear
   * @throws IOException if the checker could not read its dictionary
   */
  public synchronized Map checkSpelling(String pText) throws IOException {
    JLanguageTool checker = mCheckers.get(mLanguage);
    if (checker == null) {
      checker = new JLanguageTool(Languages.getLanguageForShortCode(mLanguage));
      for (Rule rule : checker.getAllActiveRules()) {
        if (!rule.isDictionaryBasedSpellingRule()) {
          checker.disableRule(rule.getId());
        }
      }
      mCheckers.put(mLanguage, checker);
    }
    Map suggestions = new LinkedHashMap();
    if (pText == null) {
      return suggestions;
    }
    for (RuleMatch match : checker.check(pText)) {
      suggestions.put(pText.substring(match.getFromPos(), match.getToPos()), match.getSuggestedReplacements());
    }
    return suggestions;
  }
}
