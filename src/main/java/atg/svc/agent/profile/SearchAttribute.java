package atg.svc.agent.profile;

import atg.core.util.StringUtils;
import atg.repository.QueryBuilder;

/**
 * This class represents a search attribute, it's value and the
 * relation between them.
 */
public class SearchAttribute {

  /**
   * 
   * Revision number of this component
   * 
   **/
  public static final String CLASS_VERSION =
      "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/profile/SearchAttribute.java#3 $$Change: 1174351 $";

  /**
   * equals string
   */
  public final static String EQUALS_STRING      = "==";

  /**
   * not equals string
   */
  public final static String NOTEQUALS_STRING   = "!=";

  /**
   * less string
   */
  public final static String LESS_STRING        = "<";

  /**
   * greater string
   */
  public final static String GREATER_STRING     = ">";

  /**
   * less than equals
   */
  public final static String LESSTHANOREQUALS_STRING    = "<=";

  /**
   * greater than equals
   */
  public final static String GREATERTHANOREQUALS_STRING = ">=";

  /**
   * case sensitive value
   */
  public final static int CASE_SENSITIVE_INT    = 0;

  /**
   * case insensitive value
   */
  public final static int CASE_INSENSITIVE_INT  = 1;

  /**
   * upper case value
   */
  public final static int UPPER_CASE_INT        = 2;

  /**
   * lower case value
   */
  public final static int LOWER_CASE_INT        = 3;

  /**
   * string check
   */
  public final static String STRING_DATATYPE    = "string";

  /**
   * email check
   */
  public final static String EMAIL_DATATYPE     = "email";

  /**
   * date and time check
   */
  public final static String DATE_DATATYPE      = "datetime";

  /**
   * numeric check
   */
  public final static String NUMERIC_DATATYPE   = "number";

  /**
   * compare search type
   */
  public final static int COMPARE_SEARCH_INT    = 0;

  /**
   * keyword search type
   */
  public final static int KEYWORD_SEARCH_INT    = 1;

  /**
   * advanced search type
   */
  public final static int ADVANCED_SEARCH_INT   = 2;

  /**
   * text search type
   */
  public final static int TEXT_SEARCH_INT       = 3;

  /**
   * wildcard search type
   */
  public final static int WILDCARD_SEARCH_INT   = 4;

  /**
   * subquery search type
   */
  public final static int SUBQUERY_SEARCH_INT   = 5;

  /**
   * subtype search type
   */
  public final static int SUBTYPE_SEARCH_INT    = 6;

  /**
   * specifies the name of profile attribute 
   */
  String mName;
  
  /**
   * set the name
   * @param pName
   */
  public void setName(String pName) {
    mName = pName;
  }

  /**
   * return the profile name for uniquely identifying the property.
   * Note, to retrieve the property's display name, call getDisplayName().
   */
  public String getName() {
    return mName;
  }

  /**
   * specifies the display name of the profile attribute
   */
  String mDisplayName;

  /**
   * This method sets the display name of the profile attribute
   */
  public void setDisplayName(String pName) {
    mDisplayName = pName;
  }
  
  /**
   * This method gets the display name of the profile attribute
   */
  public String getDisplayName() {
    return mDisplayName;
  }

  /**
   * specifies the string array of value
   * of the profile attribute
   */
  String[] mValues = new String[1];
  
  /**
   * This method sets the string array of value
   * of the profile attribute
   */
  public void setValues (String[] pValues) {
    mValues = pValues;
  }

  /**
   * This method gets the string array of value
   * of the profile attribute
   */
  public String[] getValues () {
    return mValues;
  }

  /**
   * This method sets a value for the specified array
   * of profile attribute
   */
  public void setValues (int pIndex, String pValue) {
    // pIndex must be below the current array length. Before setValueArraySize the array holds one
    // null element.
    mValues[pIndex] = pValue;
  }

  /**
   * This method gets the value for the specified array
   * of profile attribute
   */
  public String getValues (int pIndex) {
    return mValues[pIndex];
  }

  /**
   * This method gets the first value of profile attribute
   */
  public String getValue() {
    // getDescription calls trim() on this value, so it must be non-null; setValueArraySize fills
    // every slot with an empty string.
    return mValues[0];
  }
  
  /**
   * specifies the relation ==, !=, <, >, etc..
   */
  String mRelation;
  
  /**
   * This method sets the relation as ==, !=, <, >, etc.
   */
  public void setRelation(String pRelation) {
    mRelation = pRelation;
  }

  /**
   * This method gets the relation as ==, !=, <, >, etc.
   */
  public String getRelation() {
    return mRelation;
  }

  /**
   * specifies the method
   */
  int mMethod;
  
  /**
   * This method sets method as KEYWORD_SEARCH_INT or
   * ADVANCED_SEARCH_INT
   */
  public void setMethod(int pMethod) {
    mMethod = pMethod;
  }

  /**
   * This method gets method as KEYWORD_SEARCH_INT or
   * ADVANCED_SEARCH_INT
   */
  public int getMethod() {
    return mMethod;
  }

  /**
   * specifies the data type as string, number, etc
   */
  String mDataType;
  
  /**
   * This method sets the data type as string, number, etc....
   */
  public void setDataType(String pDataType) {
    mDataType = pDataType;
  }

  /**
   * This method gets the data type as string, number, etc....
   */
  public String getDataType() {
    return mDataType;
  }

  /**
   * specifies the case sensitivity
   */
  int mCaseSensitive;

  /**
   * specifies multivalue property
   */
  Boolean mIsMultiValues;

  /**
   * array size of the profile attribute
   */
  int mValueArraySize;

  /**
   * subtype name of the profile attribute
   */
  String mSubtypeName;

  /**
   * This method sets the case sensitive value.
   * If pCaseSensitive is
   * CASE_SENSITIVE_INT, or CASE_INSENSITIVE_INT,
   * UPPER_CASE_INT, or LOWER_CASE_INT
   */
  public void setCaseSensitive(int pCaseSensitive) {
    mCaseSensitive = pCaseSensitive;
  }

  /**
   * This method gets the case sensitive value.
   * pCaseSensitive is CASE_SENSITIVE_INT, or CASE_INSENSITIVE_INT,
   * UPPER_CASE_INT, or LOWER_CASE_INT
   */
  public int getCaseSensitive() {
    return mCaseSensitive;
  }

  /**
   * This method sets the multivalue property value.
   */
  public void setIsMultiValues(Boolean pIsMultiValues) {
    mIsMultiValues = pIsMultiValues;
  }

  /**
   * This method gets the multivalue property value.
   */
  public Boolean getIsMultiValues() {
    return mIsMultiValues;
  }

  /**
   * This method sets the array size of profile attribute
   */
  public void setValueArraySize(int pValueArraySize) {
    mValueArraySize = pValueArraySize;
    // Replaces the array, which drops any earlier values including ones from setValues. A negative
    // size throws NegativeArraySizeException.
    mValues = new String[pValueArraySize];
    for (int i=0; i < pValueArraySize; i++) {
      // Blank slots keep the trim() calls in getDescription working and count as "no value" there.
      mValues[i] = "";
    }
  }

  /**
   * This method gets the array size of profile attribute
   */
  public int getValueArraySize() {
    return mValueArraySize;
  }

  /**
   * This method sets the subtype name of profile attribute.
   */
  public void setSubtypeName(String pSubtypeName) {
    mSubtypeName = pSubtypeName;
  }

  /**
   * This method gets the subtype name of profile attribute.
   */
  public String getSubtypeName() {
    return mSubtypeName;
  }

  /**
   * This method gets the description string of this search attribute,
   * or null if it has no non-blank values.
   */
  public String getDescription() {

    // get search relationship
    String strRelation = getRelation();

    // if the method is keyword or advanced, then just say "Contain"
    if (getMethod() == atg.svc.agent.profile.SearchAttribute.KEYWORD_SEARCH_INT || getMethod() == atg.svc.agent.profile.SearchAttribute.ADVANCED_SEARCH_INT) {
      // Keyword and advanced searches ignore the stored relation in the description.
      strRelation = "Contain";
    }

    // Sizes below 2, including the 0 left by both constructors, treat the attribute as
    // single-valued and read only the first value.
    if (mValueArraySize < 2) {
      if (getValue().trim().length() > 0) {
        // single string value
        return (getDisplayName() + " " + strRelation + " " + getValue());
      } else {
        return null; // skip it
      }
    } else {    // multi-string value
      if (getMethod() == atg.svc.agent.profile.SearchAttribute.SUBTYPE_SEARCH_INT) {
        // get the fieldname
        String strSearch = "";
        // The display name gives one dot-separated label per value and needs at least
        // mValueArraySize parts. Example: "Street.City" with values {"Main", ""} and relation "=="
        // gives " Street == Main; ".
        String[] strName = atg.core.util.StringUtils.splitStringAtCharacter(getDisplayName(), '.');
        for (int i = 0; i < mValueArraySize; i++) {
          if (getValues(i).trim().length() > 0) {
            strSearch += " " + strName[i] + " " + strRelation + " " + getValues(i) + "; ";
          }
        }
        // Every appended entry starts with a space, so a length above 1 means at least one
        // non-blank value was found.
        if (strSearch.length() > 1) {
          return strSearch;
        }
      } else {
        // list the values in parentheses
        String strSearchValue = "(";
        // Example: display name "Tags", relation "==", values {"a", "", "b"} gives "Tags == ( a b
        // )".
        for (int i = 0; i < mValueArraySize; i++) {
          if (getValues(i).trim().length() > 0) {
            strSearchValue += " " + getValues(i);
          }
        }
        // The string is just "(" (length 1) when every value was blank, and then the method falls
        // through to null.
        if (strSearchValue.length() > 1) {
          strSearchValue += " )";
          return getDisplayName() + " " + strRelation + " " + strSearchValue;
        } 
      }
    } // end - else

    return null;
  }

  /**
   * This method returns the query builder relation value corresponding to the
   * relation set in this search attribute.
   */
  public int getQueryBuilderRelation() {
    // Exact, case-sensitive match: == gives 4, != 5, < 6, > 7, <= 8, >= 9. A null or unrecognised
    // relation also gives 4, the same as ==.
    int relation = QueryBuilder.EQUALS;  // default

    if (getRelation() != null) { 
      if (getRelation().compareTo(EQUALS_STRING) == 0 )  {
        relation = QueryBuilder.EQUALS;
      } else if (getRelation().compareTo(NOTEQUALS_STRING) == 0)   {
        relation = QueryBuilder.NOT_EQUALS;
      } else if (getRelation().compareTo(LESS_STRING) == 0)     {
        relation = QueryBuilder.LESS_THAN;
      } else if (getRelation().compareTo(GREATER_STRING) == 0)  {
        relation = QueryBuilder.GREATER_THAN;
      } else if (getRelation().compareTo(LESSTHANOREQUALS_STRING) == 0) {
        relation = QueryBuilder.LESS_THAN_OR_EQUALS;
      } else if (getRelation().compareTo(GREATERTHANOREQUALS_STRING) == 0) {
        relation = QueryBuilder.GREATER_THAN_OR_EQUALS;
      }
    }
    return relation;
  }

  /**
   * Constructor
   */
  public SearchAttribute () {
    // Leaves the value array at one null element and the array size at 0.
    setName("");
    setDisplayName("");
    setRelation(EQUALS_STRING);
    setSubtypeName("");
    // CASE_SENSITIVE_INT is 0, the same value as COMPARE_SEARCH_INT, so the default method is
    // compare.
    setMethod(CASE_SENSITIVE_INT);
    setCaseSensitive(CASE_SENSITIVE_INT);
    setIsMultiValues(false);
    setMultiValueInputSeparator(' ');
    setDataType(STRING_DATATYPE);
  }
  
  /**
   * Constructor
   */
  public SearchAttribute (String pName, String pRelation,
                          String[] pValues, int pMethod,
                          int pCaseSensitive, Boolean pIsMultiValues,
                          char pMultiValueInputSeparator,
                          String pSubtypeName, String pDisplayName, 
                          String pDataType) {
    // The caller's array is stored directly, not copied. mValueArraySize stays 0, so
    // getDescription shows only the first value; calling setValueArraySize afterwards would
    // replace these values with blanks.
    setName(pName);
    setDisplayName(pDisplayName);
    setValues(pValues);
    setRelation(pRelation);
    setMethod(pMethod);
    setSubtypeName(pSubtypeName);
    setCaseSensitive(pCaseSensitive);
    setIsMultiValues(pIsMultiValues);
    setMultiValueInputSeparator(pMultiValueInputSeparator);
    setDataType(pDataType);

  }

  /**
   * Specify the separator character (token) used for
   * multi-value input. The default value is a space.
   */
  char mMultiValueInputSeparator = ' ';
  /**
   * Stored only; nothing in this class splits input on it.
   */
  public void setMultiValueInputSeparator(char pMultiValueInputSeparator) {
    mMultiValueInputSeparator = pMultiValueInputSeparator;
  }

  public char getMultiValueInputSeparator() {
    return mMultiValueInputSeparator;
  }
 
}
