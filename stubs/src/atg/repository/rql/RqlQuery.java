// Stand-in for the platform class atg.repository.rql.RqlQuery: the query part of an RQL
// statement, built on a view's query builder with the statement's parameters.
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.util.List;

public class RqlQuery {
  private static final List<String> OPERATORS = List.of("=", "!=", "<", ">", "<=", ">=");

  private final String mCollection;
  private final String mProperty;
  private final String mOperator;
  private final int mParameter;

  RqlQuery(String pCollection, String pProperty, String pOperator, int pParameter) {
    mCollection = pCollection;
    mProperty = pProperty;
    mOperator = pOperator;
    mParameter = pParameter;
  }

  public Query createQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParameters)
      throws RepositoryException {
    if (pParameters == null || pParameters.length <= mParameter)
      throw new RepositoryException("No value for parameter ?" + mParameter);
    QueryExpression property = pBuilder.createPropertyQueryExpression(mProperty);
    QueryExpression value = pBuilder.createConstantQueryExpression(pParameters[mParameter]);
    Query element = mOperator.equals("CONTAINS") ? pBuilder.createPatternMatchQuery(property, value, QueryBuilder.CONTAINS)
        : pBuilder.createComparisonQuery(property, value, QueryBuilder.EQUALS + OPERATORS.indexOf(mOperator));
    return pBuilder.createIncludesItemQuery(pBuilder.createPropertyQueryExpression(mCollection), element);
  }
}
