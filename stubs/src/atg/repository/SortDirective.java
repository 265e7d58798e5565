// Stand-in for the platform class atg.repository.SortDirective: sort by one property.
package atg.repository;

public class SortDirective {
  public static final int DIR_ASCENDING = 1;
  public static final int DIR_DESCENDING = 2;

  private final String mPropertyName;
  private final int mDirection;

  public SortDirective(String pPropertyName, int pDirection) {
    mPropertyName = pPropertyName;
    mDirection = pDirection;
  }

  /** A sort in which case matters or not; this host compares text as it is. */
  public SortDirective(String pPropertyName, int pDirection, boolean pCaseSensitive) {
    this(pPropertyName, pDirection);
  }

  public String getPropertyName() {
    return mPropertyName;
  }

  public int getDirection() {
    return mDirection;
  }
}
