// Stand-in for the platform class atg.repository.rql.RqlStatement: a parsed RQL statement. Only
// the form the project uses is read: "property includes item ( subProperty OP ?n )", where OP is
// CONTAINS, =, !=, <, >, <= or >=.
package atg.repository.rql;

import atg.repository.RepositoryException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RqlStatement {
  private static final Pattern INCLUDES_ITEM = Pattern.compile(
      "\\s*([\\w.]+)\\s+includes\\s+item\\s*\\(\\s*([\\w.]+)\\s*(contains|!=|<=|>=|=|<|>)\\s*\\?(\\d+)\\s*\\)\\s*",
      Pattern.CASE_INSENSITIVE);

  private final RqlQuery mQuery;

  private RqlStatement(RqlQuery pQuery) {
    mQuery = pQuery;
  }

  public static RqlStatement parseRqlStatement(String pStatement) throws RepositoryException {
    Matcher m = INCLUDES_ITEM.matcher(pStatement);
    if (!m.matches())
      throw new RepositoryException("Unsupported RQL statement: " + pStatement);
    return new RqlStatement(new RqlQuery(m.group(1), m.group(2),
        m.group(3).toUpperCase(), Integer.parseInt(m.group(4))));
  }

  public RqlQuery getQuery() {
    return mQuery;
  }
}
