// Stand-in for the platform's query builder of the in-memory repository: each query is a
// predicate over items.
package atg.adapter.gsa;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

public class GSAQueryBuilder implements QueryBuilder {
  private final GSAItemDescriptor mDescriptor;

  GSAQueryBuilder(GSAItemDescriptor pDescriptor) {
    mDescriptor = pDescriptor;
  }

  private static Query query(String pText, java.util.function.Predicate<RepositoryItem> pTest) {
    return new Query() {
      public boolean matches(RepositoryItem pItem) {
        return pTest.test(pItem);
      }

      public String toString() {
        return pText;
      }
    };
  }

  public QueryExpression createPropertyQueryExpression(String pPropertyName) {
    return new QueryExpression() {
      public Object evaluate(RepositoryItem pItem) {
        return DynamicBeans.getSubPropertyValue(pItem, pPropertyName);
      }

      public String toString() {
        return pPropertyName;
      }
    };
  }

  public QueryExpression createConstantQueryExpression(Object pValue) {
    return new QueryExpression() {
      public Object evaluate(RepositoryItem pItem) {
        return pValue;
      }

      public String toString() {
        return pValue instanceof Object[] ? Arrays.toString((Object[]) pValue) : String.valueOf(pValue);
      }
    };
  }

  /** An item stands for its id when compared with text. */
  private static Object comparable(Object pValue) {
    return pValue instanceof RepositoryItem ? ((RepositoryItem) pValue).getRepositoryId() : pValue;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  static Integer compare(Object pLeft, Object pRight) {
    Object left = comparable(pLeft), right = comparable(pRight);
    if (left == null || right == null)
      return null;
    if (left instanceof Number && right instanceof Number)
      return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
    if (left instanceof Date && right instanceof Date)
      return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
    if (left instanceof Comparable && left.getClass().isInstance(right))
      return ((Comparable) left).compareTo(right);
    return left.toString().compareTo(right.toString());
  }

  private static boolean compare(Object pLeft, Object pRight, int pOperation) {
    if (pLeft instanceof Collection) {
      for (Object element : (Collection<?>) pLeft)
        if (compare(element, pRight, pOperation))
          return true;
      return false;
    }
    Integer order = compare(pLeft, pRight);
    switch (pOperation) {
      case EQUALS:
        return order == null ? pLeft == pRight : order == 0;
      case NOT_EQUALS:
        return order == null ? pLeft != pRight : order != 0;
      case LESS_THAN:
        return order != null && order < 0;
      case GREATER_THAN:
        return order != null && order > 0;
      case LESS_THAN_OR_EQUALS:
        return order != null && order <= 0;
      case GREATER_THAN_OR_EQUALS:
        return order != null && order >= 0;
      default:
        throw new IllegalArgumentException("Unknown comparison " + pOperation);
    }
  }

  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperation) {
    return query(pLeft + " op" + pOperation + " " + pRight,
        item -> compare(pLeft.evaluate(item), pRight.evaluate(item), pOperation));
  }

  public Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation) {
    return createPatternMatchQuery(pProperty, pPattern, pOperation, false);
  }

  public Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperation,
      boolean pIgnoreCase) {
    return query(pProperty + " pattern" + pOperation + (pIgnoreCase ? " IGNORECASE " : " ") + pPattern, item -> {
      Object pattern = pPattern.evaluate(item);
      if (pattern == null)
        return false;
      for (Object value : GSARepository.asSet(pProperty.evaluate(item))) {
        String text = String.valueOf(comparable(value)), part = pattern.toString();
        if (pIgnoreCase) {
          text = text.toLowerCase();
          part = part.toLowerCase();
        }
        if (pOperation == STARTS_WITH ? text.startsWith(part)
            : pOperation == ENDS_WITH ? text.endsWith(part) : text.contains(part))
          return true;
      }
      return false;
    });
  }

  public Query createIsNullQuery(QueryExpression pProperty) {
    return query(pProperty + " IS NULL", item -> pProperty.evaluate(item) == null);
  }

  public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue) {
    return query(pCollection + " INCLUDES " + pValue, item -> {
      Object value = comparable(pValue.evaluate(item));
      for (Object element : GSARepository.asSet(pCollection.evaluate(item)))
        if (value != null && value.equals(comparable(element)))
          return true;
      return false;
    });
  }

  public Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) {
    return query(pCollection + " INCLUDES ANY " + pValues, item -> {
      Set<Object> values = GSARepository.asSet(pValues.evaluate(item));
      for (Object element : GSARepository.asSet(pCollection.evaluate(item)))
        for (Object value : values)
          if (comparable(value) != null && comparable(value).equals(comparable(element)))
            return true;
      return false;
    });
  }

  public Query createIdMatchingQuery(String[] pIds) {
    Set<String> ids = Set.of(pIds);
    return query("ID IN " + Arrays.toString(pIds), item -> ids.contains(item.getRepositoryId()));
  }

  public Query createIncludesItemQuery(QueryExpression pCollection, Query pElementQuery) {
    return query(pCollection + " INCLUDES ITEM (" + pElementQuery + ")", item -> {
      for (Object element : GSARepository.asSet(pCollection.evaluate(item)))
        if (element instanceof RepositoryItem && pElementQuery.matches((RepositoryItem) element))
          return true;
      return false;
    });
  }

  public Query createTextSearchQuery(QueryExpression pProperty, QueryExpression pSearchString,
      QueryExpression pSearchStringFormat) {
    return createTextSearchQuery(pProperty, pSearchString, pSearchStringFormat, null);
  }

  /**
   * The search string holds terms joined by " OR ", each written as a term or as
   * FORMAT(?term). An item scores the share (0-100) of the terms that its text contains, case
   * ignored; it matches when it scores above 0 and at least the minimum score.
   */
  public Query createTextSearchQuery(QueryExpression pProperty, QueryExpression pSearchString,
      QueryExpression pSearchStringFormat, QueryExpression pMinScore) {
    // Unlike the platform's SQL repository, which has the database carry out text search, this
    // stub checks the terms as substrings of the item's text in memory, so which items match and
    // their scores can differ.
    return query("TEXT SEARCH " + (pProperty == null ? "" : pProperty + " ") + pSearchString, item -> {
      String[] terms = String.valueOf(pSearchString.evaluate(item)).split(" OR ");
      StringBuilder text = new StringBuilder();
      if (pProperty != null)
        GSARepository.asSet(pProperty.evaluate(item)).forEach(value -> text.append(value).append('\n'));
      else
        for (DynamicPropertyDescriptor property : mDescriptor.getPropertyDescriptors())
          if (property.getPropertyType() == String.class)
            text.append(item.getPropertyValue(property.getName())).append('\n');
      String lower = text.toString().toLowerCase();
      int found = 0;
      for (String term : terms) {
        int open = term.indexOf("(?");
        term = (open >= 0 && term.endsWith(")") ? term.substring(open + 2, term.length() - 1) : term).trim();
        if (!term.isEmpty() && lower.contains(term.toLowerCase()))
          found++;
      }
      int score = 100 * found / terms.length;
      Object minScore = pMinScore == null ? null : pMinScore.evaluate(item);
      return score > 0 && (minScore == null || score >= ((Number) minScore).intValue());
    });
  }

  public Query createAndQuery(Query[] pQueries) {
    return query("AND" + Arrays.toString(pQueries), item -> Arrays.stream(pQueries).allMatch(q -> q.matches(item)));
  }

  public Query createOrQuery(Query[] pQueries) {
    return query("OR" + Arrays.toString(pQueries), item -> Arrays.stream(pQueries).anyMatch(q -> q.matches(item)));
  }

  public Query createNotQuery(Query pQuery) {
    return query("NOT " + pQuery, item -> !pQuery.matches(item));
  }

  public Query createUnconstrainedQuery() {
    return query("ALL", item -> true);
  }
}
