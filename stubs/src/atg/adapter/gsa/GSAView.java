// Stand-in for the platform's repository view of the in-memory repository: queries are
// evaluated over the stored items of the view's type.
package atg.adapter.gsa;

import atg.beans.DynamicBeans;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Evaluates each query in memory by calling its matches method on every stored item of the view's
 * type and its subtypes, then sorts and slices the list in Java, where the platform class turns
 * queries into SQL run on the database.
 */
public class GSAView implements RepositoryView {
  private final GSARepository mRepository;
  private final GSAItemDescriptor mDescriptor;

  GSAView(GSARepository pRepository, GSAItemDescriptor pDescriptor) {
    mRepository = pRepository;
    mDescriptor = pDescriptor;
  }

  public String getViewName() {
    return mDescriptor.getItemDescriptorName();
  }

  public RepositoryItemDescriptor getItemDescriptor() {
    return mDescriptor;
  }

  public QueryBuilder getQueryBuilder() {
    return new GSAQueryBuilder(mDescriptor);
  }

  public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
    return executeQuery(pQuery, 0, -1, null);
  }

  public RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSortDirectives) throws RepositoryException {
    return executeQuery(pQuery, 0, -1, pSortDirectives);
  }

  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pOptions) throws RepositoryException {
    return pOptions == null ? executeQuery(pQuery)
        : executeQuery(pQuery, pOptions.getStartIndex(), pOptions.getEndIndex(), pOptions.getSortDirectives());
  }

  /** The matching items, sorted, from the start index up to the end index (-1: all); null if none. */
  public RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSortDirectives)
      throws RepositoryException {
    List<RepositoryItem> results = matches(pQuery);
    if (pSortDirectives != null && pSortDirectives.getDirectiveCount() > 0)
      results.sort(comparator(pSortDirectives));
    int start = Math.max(0, pStartIndex);
    int end = pEndIndex < 0 ? results.size() : Math.min(pEndIndex, results.size());
    if (start >= end)
      return null;
    return results.subList(start, end).toArray(new RepositoryItem[0]);
  }

  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return matches(pQuery).size();
  }

  private List<RepositoryItem> matches(Query pQuery) {
    List<RepositoryItem> results = new ArrayList<>();
    for (GSAItem item : mRepository.getItems(mDescriptor))
      if (pQuery == null || pQuery.matches(item))
        results.add(item);
    return results;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Comparator<RepositoryItem> comparator(SortDirectives pDirectives) {
    Comparator<RepositoryItem> comparator = null;
    for (SortDirective directive : pDirectives.getDirectives()) {
      Comparator<RepositoryItem> next = Comparator.comparing(
          item -> (Comparable) DynamicBeans.getSubPropertyValue(item, directive.getPropertyName()),
          Comparator.nullsFirst(Comparator.naturalOrder()));
      if (directive.getDirection() == SortDirective.DIR_DESCENDING)
        next = next.reversed();
      comparator = comparator == null ? next : comparator.thenComparing(next);
    }
    return comparator;
  }
}
