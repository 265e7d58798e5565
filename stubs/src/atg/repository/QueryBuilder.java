// Stand-in for the platform interface atg.repository.QueryBuilder: builds queries of a view.
package atg.repository;

public interface QueryBuilder {
  int EQUALS = 4;
  int NOT_EQUALS = 5;
  int LESS_THAN = 6;
  int GREATER_THAN = 7;
  int LESS_THAN_OR_EQUALS = 8;
  int GREATER_THAN_OR_EQUALS = 9;
  int CONTAINS = 10;
  int STARTS_WITH = 11;
  int ENDS_WITH = 12;

  QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException;

  QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException;

  Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation)
      throws RepositoryException;

  Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation)
      throws RepositoryException;

  Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation,
      boolean pIgnoreCase) throws RepositoryException;

  Query createIsNullQuery(QueryExpression pProperty) throws RepositoryException;

  Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue) throws RepositoryException;

  Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) throws RepositoryException;

  Query createIdMatchingQuery(String[] pIds) throws RepositoryException;

  /** Items whose collection includes an item that meets the element query. */
  Query createIncludesItemQuery(QueryExpression pCollection, Query pElementQuery) throws RepositoryException;

  /** A text search of one property (or, with none, of every text property) of an item. */
  Query createTextSearchQuery(QueryExpression pProperty, QueryExpression pSearchString,
      QueryExpression pSearchStringFormat) throws RepositoryException;

  /** A text search whose items score at least the minimum score (when it is not null). */
  Query createTextSearchQuery(QueryExpression pProperty, QueryExpression pSearchString,
      QueryExpression pSearchStringFormat, QueryExpression pMinScore) throws RepositoryException;

  Query createAndQuery(Query[] pQueries) throws RepositoryException;

  Query createOrQuery(Query[] pQueries) throws RepositoryException;

  Query createNotQuery(Query pQuery) throws RepositoryException;

  Query createUnconstrainedQuery() throws RepositoryException;
}
