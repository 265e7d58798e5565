// Stand-in for the platform class atg.repository.QueryOptions: the range and order of a query's results.
package atg.repository;

public class QueryOptions {
  private final int mStartIndex;
  private final int mEndIndex;
  private final SortDirectives mSortDirectives;

  public QueryOptions(int pStartIndex, int pEndIndex, SortDirectives pSortDirectives, String[] pPrecachedPropertyNames) {
    mStartIndex = pStartIndex;
    mEndIndex = pEndIndex;
    mSortDirectives = pSortDirectives;
  }

  public int getStartIndex() {
    return mStartIndex;
  }

  public int getEndIndex() {
    return mEndIndex;
  }

  public SortDirectives getSortDirectives() {
    return mSortDirectives;
  }
}
