// Stand-in for the platform class atg.repository.rql.RqlQuery: the query part of an RQL
// statement, built on a view's query builder with the statement's parameters.
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.util.List;

/**
 * This stub knows only terms of the form "property OP ?n", optionally inside "collection includes
 * item ( ... )", with CONTAINS or the six comparison operators, all joined by AND, unlike full
 * RQL, which also has OR, NOT and literal constants.
 */
public class RqlQuery {
  private static final List<String> OPERATORS = List.of("=", "!=", "<", ">", "<=", ">=");

  /** One term: "property OP ?n", or "collection includes item ( property OP ?n )". */
  static class Term {
    final String mCollection;
    final String mProperty;
    final String mOperator;
    final int mParameter;

    Term(String pCollection, String pProperty, String pOperator, int pParameter) {
      mCollection = pCollection;
      mProperty = pProperty;
      mOperator = pOperator;
      mParameter = pParameter;
    }
  }

  private final List<Term> mTerms;

  RqlQuery(List<Term> pTerms) {
    mTerms = pTerms;
  }

  /** The terms, joined by AND. */
  public Query createQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParameters)
      throws RepositoryException {
    Query[] queries = new Query[mTerms.size()];
    for (int i = 0; i < queries.length; i++)
      queries[i] = createQuery(mTerms.get(i), pBuilder, pParameters);
    return queries.length == 1 ? queries[0] : pBuilder.createAndQuery(queries);
  }

  private static Query createQuery(Term pTerm, QueryBuilder pBuilder, Object[] pParameters)
      throws RepositoryException {
    if (pParameters == null || pParameters.length <= pTerm.mParameter)
      throw new RepositoryException("No value for parameter ?" + pTerm.mParameter);
    QueryExpression property = pBuilder.createPropertyQueryExpression(pTerm.mProperty);
    QueryExpression value = pBuilder.createConstantQueryExpression(pParameters[pTerm.mParameter]);
    Query element = pTerm.mOperator.equals("CONTAINS") ? pBuilder.createPatternMatchQuery(property, value, QueryBuilder.CONTAINS)
        : pBuilder.createComparisonQuery(property, value, QueryBuilder.EQUALS + OPERATORS.indexOf(pTerm.mOperator));
    return pTerm.mCollection == null ? element
        : pBuilder.createIncludesItemQuery(pBuilder.createPropertyQueryExpression(pTerm.mCollection), element);
  }
}
