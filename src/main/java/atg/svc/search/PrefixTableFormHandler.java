package atg.svc.search;

import atg.core.util.StringUtils;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;

/**
 * A paged table of the items whose property starts with the posted prefix (case ignored), or
 * of all items when there is no prefix.
 */
public class PrefixTableFormHandler extends RepositoryQueryTableFormHandler {
  String mPropertyName;
  String mPrefix;

  public void setPropertyName(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  public void setPrefix(String pPrefix) {
    mPrefix = pPrefix;
  }

  @Override
  protected Query createSearchQuery(QueryBuilder pQueryBuilder) throws RepositoryException {
    if (StringUtils.isEmpty(mPrefix)) {
      return pQueryBuilder.createUnconstrainedQuery();
    }
    return pQueryBuilder.createPatternMatchQuery(pQueryBuilder.createPropertyQueryExpression(mPropertyName),
        pQueryBuilder.createConstantQueryExpression(mPrefix), QueryBuilder.STARTS_WITH, true);
  }
}
