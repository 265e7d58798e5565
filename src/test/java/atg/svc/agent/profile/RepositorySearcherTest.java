/*
 * Runs attribute searches against the profile repository and compares the sorted first names of
 * the customers found. Every search goes through generateSearchQuery and then
 * generateSearchResult. The count query must agree with the size of the result, so a search and
 * its count cannot drift apart. The tests cover relations, methods and case options, a subtype
 * lookup, skipped attributes and bad values.
 */
package atg.svc.agent.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import atg.repository.Query;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.svc.AgentClient;

import java.util.Collection;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RepositorySearcherTest {
  private final Repository mProfiles = AgentClient.component("/atg/userprofiling/ProfileAdapterRepository");
  private final RepositorySearcher mSearcher = new RepositorySearcher();

  /**
   * Builds a string-typed attribute from the name, relation, values, method and case option. The
   * other constructor arguments are the same for every search, and the name is passed twice.
   */
  private static SearchAttribute attribute(String pName, String pRelation, int pMethod, int pCase, String... pValues) {
    return new SearchAttribute(pName, pRelation, pValues, pMethod, pCase, false, ' ', "", pName, "string");
  }

  /** The first names of the customers found, sorted; the count must agree. */
  private String find(SearchAttribute... pAttributes) throws RepositoryException {
    // The query and the count both use item type "user" with Locale.US, which also fixes how date
    // values are read.
    Query query = mSearcher.generateSearchQuery(pAttributes, mProfiles, "user", Locale.US);
    Collection<?> found = mSearcher.generateSearchResult(query, null, mProfiles, "user");
    // A null result counts as zero found, so the count query must then return 0 too, and the names
    // come back as an empty string.
    int count = found == null ? 0 : found.size();
    assertEquals(count, mSearcher.generateSearchResultCount(query, mProfiles, "user"));
    return found == null ? "" : found.stream().map(item -> (String) ((RepositoryItem) item).getPropertyValue("firstName"))
        .sorted().collect(Collectors.joining(","));
  }

  @Test
  void attributeQueriesFindTheirCustomers() throws Exception {
    // The name here is "Last name" rather than a property name, yet the two Chens are still
    // expected.
    assertEquals("Monica,Wei", find(attribute("Last name", "==", 0, 0, "Chen")));
    // A date in US short form with a two-digit year is compared with <= against dateOfBirth.
    assertEquals("Jack,Maria,Walter,Wendy", find(attribute("dateOfBirth", "<=", 0, 0, "12/31/79")));
    assertEquals("Jack,Jane,Walter", find(attribute("firstName", "==", 1, 1, "ja WA")));
    assertEquals("Jack,Maria,Monica,Walter,Wei", find(attribute("locale", "==", 2, 0, "en_GB", "es_ES")));
    assertEquals("Jack,Mark,Wendy", find(attribute("lastName", "==", 3, 0, "miller davis")));
    SearchAttribute subtype = attribute("homeAddress", "==", 6, 1, "bos");
    subtype.setSubtypeName("contactInfo.city");
    assertEquals("Jane,John", find(subtype));
    assertEquals("Jane,Mark", find(attribute("addresses.city", "=", 5, 0, "Chicago")));
    // With two attributes a customer must satisfy both, so the result can only narrow.
    assertEquals("Jack,Wendy", find(attribute("firstName", "==", 0, 0, " "), attribute("lastName", "==", 1, 0, "Mi")));
  }

  @Test
  void caseOptionsChangeTheValueOrTheMatch() throws Exception {
    // Under case option 0 the upper-case email finds nobody, while option 3 finds Wei with the
    // same value.
    assertEquals("", find(attribute("email", "==", 0, 0, "WEI.CHEN@EXAMPLE.COM")));
    assertEquals("Wei", find(attribute("email", "==", 0, 3, "WEI.CHEN@EXAMPLE.COM")));
    // Under option 0 "ja" finds nobody and "Ja" finds Jack and Jane, whereas option 1 earlier
    // matched the lower-case "ja WA".
    assertEquals("", find(attribute("firstName", "==", 1, 0, "ja")));
    assertEquals("Jack,Jane", find(attribute("firstName", "==", 1, 0, "Ja")));
  }

  @Test
  void onlyTheQueriesOfTheAttributesAreAnded() throws Exception {
    // a keyword attribute with no property name, or an unknown method, yields no query
    SearchAttribute janeOrJohn = attribute("firstName", "==", 2, 0, "Jane", "John");
    // Comparing the text of the queries shows that adding an attribute that yields no query leaves
    // the combined query exactly as it was with janeOrJohn alone.
    String alone = String.valueOf(mSearcher.generateSearchQuery(new SearchAttribute[] { janeOrJohn }, mProfiles, "user", Locale.US));
    for (SearchAttribute none : new SearchAttribute[] { attribute("", "==", 1, 0, "x", "y"), attribute("lastName", "==", 7, 0, "a", "b") })
      assertEquals(alone, String.valueOf(mSearcher.generateSearchQuery(new SearchAttribute[] { janeOrJohn, none }, mProfiles, "user", Locale.US)));
  }

  @Test
  void aSubtypeWithoutMatchesCancelsTheSearchAndABadValueFails() throws Exception {
    SearchAttribute subtype = attribute("homeAddress", "==", 6, 1, "Paris");
    subtype.setSubtypeName("contactInfo.city");
    // When no contact info has the city Paris, the subtype lookup makes the whole query null
    // instead of matching everyone.
    assertNull(mSearcher.generateSearchQuery(new SearchAttribute[] { subtype }, mProfiles, "user", Locale.US));
    // The null query still passes through find, so the extra lastName attribute cannot bring any
    // customer back.
    assertEquals("", find(subtype, attribute("lastName", "==", 0, 0, "Doe")));
    // A value that cannot be read as a date fails the search with a RepositoryException rather
    // than matching nothing.
    assertThrows(RepositoryException.class, () -> find(attribute("dateOfBirth", "==", 0, 0, "soon")));
  }
}
