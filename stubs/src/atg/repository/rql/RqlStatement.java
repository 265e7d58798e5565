// Stand-in for the platform class atg.repository.rql.RqlStatement: a parsed RQL statement. Only
// the forms the project and its config use are read: terms joined by AND, each either
// "property OP ?n" or "property includes item ( subProperty OP ?n )", where OP is CONTAINS,
// =, !=, <, >, <= or >=.
package atg.repository.rql;

import atg.repository.RepositoryException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RqlStatement {
  private static final String COMPARISON = "([\\w.]+)\\s*(contains|!=|<=|>=|=|<|>)\\s*\\?(\\d+)";
  private static final Pattern INCLUDES_ITEM = Pattern.compile(
      "([\\w.]+)\\s+includes\\s+item\\s*\\(\\s*" + COMPARISON + "\\s*\\)", Pattern.CASE_INSENSITIVE);
  private static final Pattern TERM = Pattern.compile(COMPARISON, Pattern.CASE_INSENSITIVE);

  private final RqlQuery mQuery;

  private RqlStatement(RqlQuery pQuery) {
    mQuery = pQuery;
  }

  public static RqlStatement parseRqlStatement(String pStatement) throws RepositoryException {
    List<RqlQuery.Term> terms = new ArrayList<>();
    for (String term : pStatement.trim().split("(?i)\\s+AND\\s+")) {
      Matcher m = INCLUDES_ITEM.matcher(term.trim());
      if (m.matches()) {
        terms.add(new RqlQuery.Term(m.group(1), m.group(2), m.group(3).toUpperCase(), Integer.parseInt(m.group(4))));
        continue;
      }
      m = TERM.matcher(term.trim());
      if (!m.matches())
        throw new RepositoryException("Unsupported RQL statement: " + pStatement);
      terms.add(new RqlQuery.Term(null, m.group(1), m.group(2).toUpperCase(), Integer.parseInt(m.group(3))));
    }
    return new RqlStatement(new RqlQuery(terms));
  }

  public RqlQuery getQuery() {
    return mQuery;
  }
}
