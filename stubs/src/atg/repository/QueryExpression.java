// Stand-in for the platform interface atg.repository.QueryExpression: a property or a constant
// in a query.
package atg.repository;

public interface QueryExpression {
  /** The expression's value for an item. */
  Object evaluate(RepositoryItem pItem);
}
