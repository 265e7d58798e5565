// Stand-in for the platform class atg.repository.servlet.PossibleValues: only its possible
// value of an enumerated option is used here.
package atg.repository.servlet;

public class PossibleValues {
  /** One option of an enumerated property: its code and its label. */
  public static class EnumeratedOptionPossibleValue {
    private final Object mCode;
    private final String mLabel;

    public EnumeratedOptionPossibleValue(Object pCode, String pLabel) {
      mCode = pCode;
      mLabel = pLabel;
    }

    public Object getCode() {
      return mCode;
    }

    public String getLabel() {
      return mLabel;
    }

    public String toString() {
      return mLabel;
    }
  }
}
