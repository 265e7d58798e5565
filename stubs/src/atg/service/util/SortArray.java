// Stand-in for the platform class atg.service.util.SortArray: sorts an array by the named
// properties of its elements.
package atg.service.util;

import atg.beans.DynamicBeans;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;

public class SortArray {
  private Object[] mInputArray = new Object[0];
  private String mSortDirections = "";
  private String[] mSortProperties = new String[0];

  public void setInputArray(Object[] pInputArray) {
    mInputArray = pInputArray;
  }

  /** One character for each sort property: '-' sorts it descending, anything else ascending. */
  public void setSortDirections(String pSortDirections) {
    mSortDirections = pSortDirections;
  }

  public void setSortProperties(String[] pSortProperties) {
    mSortProperties = pSortProperties;
  }

  /**
   * The elements, sorted by the first property, then the next, with nulls last; equal elements
   * keep their order. The array's element type is the most specific class of all the elements,
   * so a caller can cast it to the element type it put in.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public Object[] getOutputArray() {
    Object[] output = (Object[]) Array.newInstance(elementClass(), mInputArray.length);
    System.arraycopy(mInputArray, 0, output, 0, output.length);
    Comparator<Object> order = (a, b) -> 0;
    for (int i = 0; i < mSortProperties.length; i++) {
      String property = mSortProperties[i];
      Comparator<Comparable> values = Comparator.naturalOrder();
      if (i < mSortDirections.length() && mSortDirections.charAt(i) == '-')
        values = values.reversed();
      order = order.thenComparing(e -> (Comparable) DynamicBeans.getSubPropertyValue(e, property),
          Comparator.nullsLast(values));
    }
    Arrays.sort(output, Comparator.nullsLast(order));
    return output;
  }

  /** The most specific class that every element is an instance of. */
  private Class<?> elementClass() {
    Class<?> common = null;
    for (Object element : mInputArray) {
      if (element == null)
        continue;
      if (common == null)
        common = element.getClass();
      while (!common.isInstance(element))
        common = common.getSuperclass();
    }
    return common != null ? common : mInputArray.getClass().getComponentType();
  }
}
