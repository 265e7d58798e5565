// Stand-in for the platform interface atg.repository.RepositoryView: queries over the items of a type.
package atg.repository;

public interface RepositoryView {
  String getViewName();

  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;

  QueryBuilder getQueryBuilder();

  RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException;

  RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSortDirectives) throws RepositoryException;

  RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSortDirectives)
      throws RepositoryException;

  RepositoryItem[] executeQuery(Query pQuery, QueryOptions pQueryOptions) throws RepositoryException;

  int executeCountQuery(Query pQuery) throws RepositoryException;
}
