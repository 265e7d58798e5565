package atg.svc.agent.ui.formhandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import atg.svc.AgentClient;

import org.junit.jupiter.api.Test;

/**
 * Posts text to the spell checker form and checks the suggestions for each word, then checks that
 * an unsupported language fails without changing the earlier suggestions.
 */
class SpellCheckerFormHandlerTest {
  static final String FORM = "/atg/svc/agent/ui/formhandlers/SpellCheckerFormHandler";

  @Test
  void misspeltWordsGetSuggestionsInTheLanguagesOfTheMap() {
    AgentClient agent = new AgentClient();
    agent.login("agent1", "agent1pass");
    agent.post(FORM + ".spellCheckString", "Thsi is a tset", FORM + ".spellCheck", "Check");
    String suggestions = agent.bean(FORM + ".spellSuggestions");
    // The suggestions print as a map from each misspelt word to a bracketed list. The pattern only
    // needs the right word somewhere in each list, so extra suggestions and their order don't
    // matter.
    assertTrue(suggestions.matches("\\{Thsi=\\[[^]]*\\bThis\\b[^]]*], tset=\\[[^]]*\\btest\\b[^]]*]}"), suggestions);

    // French is requested through solutionLanguage; the check fails and spellSuggestions keeps the
    // previous result.
    String body = agent.post(FORM + ".spellCheckString", "Anothr", FORM + ".solutionLanguage", "fr",
        FORM + ".spellCheck", "Check").body();
    assertTrue(body.contains("formException: userMessages.agent.init.Exception: "
        + "The spelling could not be checked in this language."), body);
    assertEquals(suggestions, agent.bean(FORM + ".spellSuggestions"));
  }
}
