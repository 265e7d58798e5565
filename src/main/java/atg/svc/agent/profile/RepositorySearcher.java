/*
 * Builds repository queries from arrays of SearchAttribute criteria and runs them against a named
 * repository view. generateSearchQuery walks the criteria, skips blank ones, and hands each one to
 * a builder chosen by its search method: value comparison, full-text, advanced equality, keyword
 * prefix, RQL subquery or subtype lookup. It then ANDs the pieces, and generateSearchResult or
 * generateSearchResultCount executes the final query. Display names are mapped to repository
 * property names by scanning the view's item descriptor. Multi-valued properties (collections,
 * arrays, maps) get includes-any queries instead of OR-ed comparisons. The configured fields are
 * read on every call, and the trimming and subtype paths write back into the SearchAttribute
 * objects passed in.
 */
package atg.svc.agent.profile;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.nucleus.logging.ApplicationLoggingImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlQuery;
import atg.repository.rql.RqlStatement;

import java.beans.PropertyEditor;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class RepositorySearcher extends ApplicationLoggingImpl {

	public static final String CLASS_VERSION = "$Id: //application/service/version/11.2/framework/Agent/src/classes/atg/svc/agent/profile/RepositorySearcher.java#3 $$Change: 1174351 $";

	protected static final String SEARCHRESOURCES = "atg.svc.agent.profile.UserResources";
	/**
	 * Loaded once when the class is initialised, using the JVM default locale rather than any
	 * request locale; a missing bundle makes class initialisation fail.
	 */
	protected static final ResourceBundle sResourceBundle = ResourceBundle.getBundle(
			"atg.svc.agent.profile.UserResources", Locale.getDefault());

	String mLoggingIdentifier = "Repository Search";
	/**
	 * Passed as the format expression of every text search query; when null, text searches are
	 * built without a format expression.
	 */
	String mSearchStringFormat;
	/**
	 * Prefix placed before each whitespace-separated search token by formatSearchString, for
	 * example prefix P and input "a b" give "P(?a) OR P(?b)".
	 */
	String mTextSearchStringFormat;
	/**
	 * When true, single values of attributes whose data type is "string" are trimmed in place
	 * before their subquery is built.
	 */
	boolean mTrimString;
	/**
	 * Wrapped as a constant and passed as the minimum score of text searches that name a property;
	 * text searches without a property ignore it.
	 */
	Integer mMinScore;

	public void setLoggingIdentifier(String pLoggingIdentifier) {
		mLoggingIdentifier = pLoggingIdentifier;
	}

	public String getLoggingIdentifier() {
		return mLoggingIdentifier;
	}

	public void setSearchStringFormat(String pSearchStringFormat) {
		mSearchStringFormat = pSearchStringFormat;
	}

	public String getSearchStringFormat() {
		return mSearchStringFormat;
	}

	public void setTextSearchStringFormat(String pTextSearchStringFormat) {
		mTextSearchStringFormat = pTextSearchStringFormat;
	}

	public String getTextSearchStringFormat() {
		return mTextSearchStringFormat;
	}

	public void setTrimString(boolean pTrimString) {
		mTrimString = pTrimString;
	}

	public boolean getTrimString() {
		return mTrimString;
	}

	public void setMinScore(Integer pMinScore) {
		mMinScore = pMinScore;
	}

	public Integer getMinScore() {
		return mMinScore;
	}

	/**
	 * init runs from this constructor, so a subclass override executes before that subclass's own
	 * field initialisers have run.
	 */
	public RepositorySearcher() {
		init();
	}

	/**
	 * Just a stub function here. Override if needed
	 */
	protected void init() {

	}

	/**
	 * get the Repository View by viewname
	 * 
	 * @param pRepository
     * @param pViewName
     * @return RepositoryView
     * @exception RepositoryException
	 */
	public RepositoryView getRepositoryView(Repository pRepository, String pViewName) throws RepositoryException {
		
		// Invalid arguments and lookup failures are logged and thrown to the caller.
		try {
			// Both the argument check and a failed getView end in the catch below, so every
			// failure here is logged before it reaches the caller.
			if ((pRepository == null) || (StringUtils.isEmpty(pViewName)))
				throw new RepositoryException();

			return pRepository.getView(pViewName);
		} catch (RepositoryException exc) {
			if (isLoggingError()) {
				logError(exc);
			}
			throw exc;
		}
	}

	/**
	 * get the RepositoryItem Descriptor from RepositoryView
	 * 
	 * @param pView
     * @return RepositoryItemDescriptor
     * @exception RepositoryException
	 */
	protected RepositoryItemDescriptor getRepositoryItemDescriptor(RepositoryView pView) 
		throws RepositoryException {
		return pView.getItemDescriptor();
	}

	/**
	 * get the QueryBuilder
	 * 
	 * @param pView
     * @return QueryBuilder
     * @exception RepositoryException
	 */
	public QueryBuilder getQueryBuilder(RepositoryView pView) throws RepositoryException {
		return pView.getQueryBuilder();
	}

	/**
	 * get the Property name as used by Repository for any given property
	 * 
	 * @param displayName
     * @param pView
     * @return String
	 */
	protected String getPropertyName(String displayName, RepositoryView pView) {
		// Falls back to the given name, so a caller may pass either a display name or a real
		// property name.
		String propertyName = displayName;
		try {
			// A RepositoryException anywhere in the scan is swallowed and the input name is
			// returned unchanged.
			RepositoryItemDescriptor rDesc = getRepositoryItemDescriptor(pView);

			String[] propertyNames = rDesc.getPropertyNames();
			if (propertyNames != null) {
				for (int i = 0; i < propertyNames.length; i++) {
					DynamicPropertyDescriptor pDesc = rDesc.getPropertyDescriptor(propertyNames[i]);
					if (pDesc != null) {
						// Exact, case-sensitive match on the display name; the first matching
						// descriptor wins, and displayName must be non-null.
						if (displayName.compareTo(pDesc.getDisplayName()) == 0) {
							return pDesc.getName();
						}
					}
				}
			}
		} catch (RepositoryException e) {

		}
		return propertyName;
	}

	/**
	 * get the Property Editor used by Repository
	 * 
	 * @param displayName
     * @param pView
     * @return PropertyEditor
	 */
	protected PropertyEditor getPropertyEditor(String displayName, RepositoryView pView) {
		try {
			// Same scan as getPropertyName, but returns a new editor for the matching property, or
			// null when nothing matches or the lookup fails.
			RepositoryItemDescriptor rDesc = getRepositoryItemDescriptor(pView);

			String[] propertyNames = rDesc.getPropertyNames();
			if (propertyNames != null) {
				for (int i = 0; i < propertyNames.length; i++) {
					DynamicPropertyDescriptor pDesc = rDesc.getPropertyDescriptor(propertyNames[i]);
					if (pDesc != null) {
						if (displayName.compareTo(pDesc.getDisplayName()) == 0) {
							return pDesc.createPropertyEditor();
						}
					}
				}
			}
		} catch (RepositoryException e) {

		}
		return null;
	}
	
	
	
	  /**
     * Tests whether a particular property of the view's item descriptor is multi-valued (Collection, Map, or Array).
     *
     * @param pPropertyName - The property to check
     * @param pView - The repository view
     * @return boolean = true if the property is of type Collection, Map, or Array.
     */
	boolean isMultiValueProperty(String pPropertyName, RepositoryView pView) {
    	if (isLoggingDebug()) {
			logDebug("is property '"+pPropertyName+"' multi-value?");
		}
    	
    	try {

    		RepositoryItemDescriptor itemDescriptor = getRepositoryItemDescriptor(pView);
            DynamicPropertyDescriptor propertyDescriptor = itemDescriptor.getPropertyDescriptor(pPropertyName);

            // An unknown property name counts as single-valued, so callers fall back to per-value
            // OR queries.
            if(propertyDescriptor == null) {
                return false;
            }

            Class propertyType = propertyDescriptor.getPropertyType();

            if (isLoggingDebug()) {
            	logDebug("property='"+propertyDescriptor.getName()
            		+"'; class="+propertyType
            		+"; Collection? "+Collection.class.isAssignableFrom(propertyType)
            		+"; Array? "+propertyType.isArray()
            		+"; Map? "+Map.class.isAssignableFrom(propertyType)
            		);
            }
            
            if(propertyType == null) {
                return false;
            } else if(Collection.class.isAssignableFrom(propertyType)) {
                return true;
            } else if(propertyType.isArray()) {
                return true;
            } else if(Map.class.isAssignableFrom(propertyType)) {
                return true;
            } else {
                return false;
            }
    	}

    	catch (RepositoryException exc) {
    		// A failed descriptor lookup is logged and treated as single-valued.
    		if (isLoggingError()) {
    			logError(exc);
    		}

    	}
        return false;
    }
	
	
	 /**
    *  get the Multi-Property Name as used by Repository 
    * 
    * @param pSearchAttribute
    * @return String[]
    */
	protected String[] getMutiPropertyName(SearchAttribute pSearchAttribute) {
		
		if (pSearchAttribute.getName() ==  null) 
			return null;

		// Splits the name at the attribute's own separator; with separator '|' the name "a|b"
		// yields two property names, a and b.
		return StringUtils.splitStringAtCharacter(pSearchAttribute.getName(), pSearchAttribute
				.getMultiValueInputSeparator());

	}

	/**
   * And the given queries. If there is only one query, return it unchanged
   * 
   * @param andableQueries
   * @param pRepository
   * @param pViewName
   * @return Query
	 */
	public Query createAndQuery(Query[] andableQueries, Repository pRepository, String pViewName) throws RepositoryException {
		// The view is resolved before the length check, so an invalid repository or view name
		// throws even when a single query would be returned as is.
		QueryBuilder qb = getQueryBuilder(getRepositoryView(pRepository, pViewName));	    	
		// Create the Final Query
    	if(andableQueries.length == 1) {
    		return andableQueries[0];
    	}
    	else
    		return qb.createAndQuery(andableQueries);
	}
	
	/**
	 * create a search query on the given repository, view along with array of search criteria locale passed to determine date format
	 * 
	 * @param pSearchAttributes
     * @param pSearchRepository
     * @param pViewName
     * @param locale
     * @return Query
     * @exception RepositoryException
	 */
	public Query generateSearchQuery(SearchAttribute[] pSearchAttributes, Repository pSearchRepository, String pViewName, Locale locale)
			throws RepositoryException {

		// can not perform without a valid SearchAttribute
		if ((pSearchAttributes == null) || (StringUtils.isEmpty(pViewName)) || (pSearchRepository == null)) {
			// Returning null here, rather than throwing, lets callers treat missing inputs as "no
			// query"; each array element and its values array must be non-null, since both are
			// dereferenced below.
			return null;
		}

		RepositoryView searchView = getRepositoryView(pSearchRepository, pViewName);

		int length = pSearchAttributes.length;
		Query subQuery = null;
		int queryArrayIndex = 0;
		Vector tempVector = new Vector();
		boolean isOpenEndedSearch = true;

		QueryBuilder qb = getQueryBuilder(searchView);
		for (int index = 0; index < length; index++) {

			// Attributes with an empty values array are skipped entirely.
			if ((pSearchAttributes[index].getValues().length) >= 1) {

				int valueArraySize = (pSearchAttributes[index].getValues().length);
				// A single value that is null or only whitespace drops the attribute; a usable one
				// marks the search as constrained.
				if (valueArraySize < 2) {
					if (((pSearchAttributes[index].getValue()) == null)
							|| ((pSearchAttributes[index].getValue().trim().length()) == 0)) {

						continue;
					} else {

						isOpenEndedSearch = false;
					}
				} else {
					// if all arrays are empty, then skip, else check if any
					// 1 array is not empty then we do not skip
					boolean bEmptyArray = true;
					// Several values are kept if at least one is non-blank, but this branch leaves
					// isOpenEndedSearch unchanged.
					for (int i = 0; i < valueArraySize; i++) {
						if (((pSearchAttributes[index].getValues(i)) != null)
								&& ((pSearchAttributes[index].getValues(i).trim().length()) != 0)) {
							bEmptyArray = false;
						}
					}

					if (bEmptyArray) {
						continue;
					}

				}

				int searchMethod = (pSearchAttributes[index].getMethod());
				if (isLoggingDebug()) {
					logDebug("pSearchAttributes[index].DAtaType = " + (pSearchAttributes[index].getDataType()));
				}

				if (isLoggingDebug()) {
					logDebug("getTrimString() = " + getTrimString());
				}

				// Trimming rewrites slot 0 of the caller's attribute, so the trimmed value stays
				// visible after this method returns.
				if ("string".equals(pSearchAttributes[index].getDataType())) {
					if (getTrimString()) {
						if (isLoggingDebug()) {
							logDebug("Trim the string");
						}
						if ((pSearchAttributes[index].getValue()) != null) {
							(pSearchAttributes[index]).setValues(0, (pSearchAttributes[index].getValue()).trim());
						}
					}
				}

				// Reset on each pass so that an unknown search method adds nothing instead of
				// re-adding the previous attribute's query.
				subQuery = null;
				if (searchMethod == SearchAttribute.COMPARE_SEARCH_INT) {
					subQuery = generateValueSearchQuery(pSearchAttributes[index], qb, searchView, locale);
				} else if (searchMethod == SearchAttribute.TEXT_SEARCH_INT) {
					subQuery = generateTextSearchQuery(pSearchAttributes[index], qb, searchView);
				} else if (searchMethod == SearchAttribute.ADVANCED_SEARCH_INT) {
					subQuery = generateAdvancedSearchQuery(pSearchAttributes[index], qb, searchView);
				} else if (searchMethod == SearchAttribute.KEYWORD_SEARCH_INT) {
					subQuery = generateKeywordSearchQuery(pSearchAttributes[index], qb, searchView);
				} else if (searchMethod == SearchAttribute.WILDCARD_SEARCH_INT) {
					// Wildcard searches take the same prefix-matching path as keyword searches.
					subQuery = generateKeywordSearchQuery(pSearchAttributes[index], qb, searchView);
				} else if (searchMethod == SearchAttribute.SUBQUERY_SEARCH_INT) {
					subQuery = generateSubQuery(pSearchAttributes[index], qb, searchView);
				} else if (searchMethod == SearchAttribute.SUBTYPE_SEARCH_INT) {
					subQuery = generateSubtypeQuery(pSearchAttributes[index], qb, searchView, pSearchRepository);
					// A subtype lookup whose query returns no result (null) aborts the whole
					// search with null, not just this criterion.
					if (subQuery == null) {
						return null;
					}
				}
				if ((subQuery) != null) {
					if (isLoggingDebug()) {
						logDebug("subQuery[" + queryArrayIndex + "] =" + subQuery);
					}
					tempVector.add(subQuery);
					queryArrayIndex++;
				}
			}

		}	    	
			// Create the Final Query
			Query[] andableQueries = new Query[tempVector.size()];
			// Vector and array keep the order in which the criteria were given.
			tempVector.copyInto(andableQueries);
			if (isLoggingDebug()) {
				logDebug(" SearchAttributes array size ="
						+ andableQueries.length);
			}
		
			// One subquery is returned unwrapped. With zero or several, an all-open-ended search
			// gives an unconstrained query and otherwise the pieces are ANDed; for example,
			// criteria name="" and city="Boston" give just the city query.
			if(andableQueries.length == 1) {
				return andableQueries[0];
			} else {
				if(isOpenEndedSearch)
					return qb.createUnconstrainedQuery();
				else
					return qb.createAndQuery(andableQueries);
			}
	}

	/**
	 * Generate search result collection.
	 * 
	 * @param pQuery
     * @param pQueryOptions
     * @param pSearchRepository
     * @param pViewName
     * @return Collection
     * @exception RepositoryException
	 */
	public Collection generateSearchResult(Query pQuery, QueryOptions pQueryOptions, Repository pSearchRepository,
			String pViewName) throws RepositoryException {
		if (isLoggingDebug()) {
			logDebug("search query=" + pQuery);
		}

		// The view is resolved even when the query is null, so a bad repository or view name still
		// throws.
		RepositoryView searchView = getRepositoryView(pSearchRepository, pViewName);

		if (pQuery != null) {
			RepositoryItem[] items = searchView.executeQuery(pQuery, pQueryOptions);

			// Both a null query and a null result array return null, not an empty collection.
			if (items != null) {
				        // Arrays.asList gives a fixed-size list backed by the result array, so
				        // callers cannot add or remove elements.
				        return Arrays.asList(items);	
			}
		}
		
		return null; 

	}
	
	/**
	 *
	 * Generate search result count.
	 *
	 * @param pQuery the query
	 * @param pSearchRepository the p search repository
	 * @param pViewName the p view name
	 * @return the int
	 * @throws RepositoryException the repository exception
	 */
	public int generateSearchResultCount(Query pQuery, Repository pSearchRepository, String pViewName) throws RepositoryException{
		
		if (isLoggingDebug()) {
			logDebug("search query=" + pQuery);
		}

		RepositoryView searchView = getRepositoryView(pSearchRepository, pViewName);

		// A null query counts as zero matches, while the view lookup above can still throw.
		if (pQuery != null) {
				
			return searchView.executeCountQuery(pQuery);
		}
		
		return 0;
		
	}

	/**
	 *
	 * Gets the search attribute value.
	 *
	 * @param pAttribute the p attribute
	 * @param pView the p view
	 * @param locale the Locale determined by the request
	 * @return the search attribute value
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws RepositoryException the repository exception
	 */
	protected Object getSearchAttributeValue(SearchAttribute pAttribute, RepositoryView pView, Locale locale)
			throws IllegalArgumentException, RepositoryException {

		Object value = null;

		RepositoryItemDescriptor iDesc = null;
		DynamicPropertyDescriptor pDesc = null;
		PropertyEditor pEditor = null;
		
		// Null, empty and (below) whitespace-only values all yield null, which
		// generateValueSearchQuery turns into an is-null query.
		if ((pAttribute.getValue() == null) || ((pAttribute.getValue()).equals(""))) { 
    		return value;
    	}

		value = (pAttribute.getValue());

		if (( (String) value).trim().length() == 0) {
			return null;
		}

		iDesc = getRepositoryItemDescriptor(pView);

		// The attribute name goes through display-name translation first; when no descriptor
		// matches, the raw string value is returned unconverted.
		pDesc = iDesc.getPropertyDescriptor(getPropertyName(pAttribute.getName(), pView));

		if (pDesc != null) {
			// Only these three types are parsed as dates, using the locale's SHORT date style, and
			// the result is always a java.sql.Date.
			if (pDesc.getPropertyType() == Date.class || pDesc.getPropertyType() == Timestamp.class
					|| pDesc.getPropertyType() == java.sql.Date.class) {
				
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
				
				try {
					Date sd = df.parse(pAttribute.getValue());
					// convert to sql Date Object
					
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(sd);
					// For "<=" the parsed day is moved forward one day, so a value parsed as day D
					// is compared against D+1; getRelation must be non-null for date properties.
					if ((pAttribute.getRelation()).equals("<=")) {
						cal.add(Calendar.DATE, 1);	
						if (isLoggingDebug()) {
							logDebug("After day = " + cal.get(Calendar.DATE));
						}
					}				
					// A ParseException does not end the method: it is logged and the text then
					// goes to the property editor below.
					return new java.sql.Date(cal.getTime().getTime());
				} catch (ParseException exc) {
					if (isLoggingError()) {
						logError(exc);
					}
				}
			}

			pEditor = pDesc.createPropertyEditor();
			if (pEditor != null) {
				// setAsText may throw IllegalArgumentException for text the editor rejects; it
				// propagates to the caller.
				pEditor.setAsText(pAttribute.getValue());
				value = pEditor.getValue();

			}
		}

		return value;
	}

	/**
	 * Generate value search query.
	 * @param pAttribute the Search Attribute Object
	 * @param pQueryBuilder the QueryBuilder
	 * @param pView the Repository View
	 * @param locale the Locale determined by request
	 * @return Query
	 * @throws RepositoryException the repository exception
	 */
	protected Query generateValueSearchQuery(SearchAttribute pAttribute, QueryBuilder pQueryBuilder,
			RepositoryView pView, Locale locale) throws RepositoryException {
		Query query = null;
		if(isLoggingDebug())
   	{
   		logDebug("Enter generateValueSearchQuery");
   	}
		try {
			QueryExpression expr1 = null;
			QueryExpression expr2 = null;
			Object value = null;
			expr1 = pQueryBuilder.createPropertyQueryExpression(getPropertyName(pAttribute.getName(), pView));
			if(isLoggingDebug())
	    	{
	    		logDebug ( "expr1 = "+expr1);
	    	}

	    	value = getSearchAttributeValue(pAttribute, pView, locale);
	    	if(isLoggingDebug())
	    	{
	    		logDebug ( "value = "+value);
	    	}	    	
	    		 
	    	// A null value, from blank input, gives a "property is null" query instead of a
	    	// comparison.
	    	if(value == null)
	    		query = pQueryBuilder.createIsNullQuery(expr1);
	    	else{
	    		// Case folding applies only when the converted value is still a String; dates and
	    		// editor-converted numbers are compared unchanged.
	    		if(value instanceof String){
	    			if(pAttribute.getCaseSensitive() ==	SearchAttribute.LOWER_CASE_INT){
	    				value = ((String)value).toLowerCase();
	    			}
	    			else if(pAttribute.getCaseSensitive() ==	SearchAttribute.UPPER_CASE_INT){
	    				value = ((String)value).toUpperCase();
	    			}   			
	    		}
	    		
	    		if(isLoggingDebug())
	    		    	{
	    		    		logDebug ( "Get expr2 and query");
	    		    	}
	    		expr2 = pQueryBuilder.createConstantQueryExpression(value);
	    		// The relation constant comes from the attribute itself, so this method covers
	    		// equals, less-than and the other comparison operators.
	    		query = pQueryBuilder.createComparisonQuery(expr1, expr2, pAttribute.getQueryBuilderRelation());    		
	    	}	    	
	    	
		} catch (IllegalArgumentException e) {
			// Editor conversion failures become a RepositoryException with no message or cause
			// attached.
			throw new RepositoryException();
		}
		
		if(isLoggingDebug())
    	{
    		logDebug ( "Return the query");
    	}
		return query;
	}

	/**
	 * Generate text search query.
	 * @param pAttribute the Search Attribute
	 * @param pQueryBuilder the Query Builder
	 * @param pView the Repository View
	 * @return Query
	 * @throws RepositoryException the repository exception
	 */
	protected Query generateTextSearchQuery(SearchAttribute pAttribute, QueryBuilder pQueryBuilder,
			RepositoryView pView) throws RepositoryException {

		if (pAttribute == null) {
			return null;
		}

		// Each whitespace-separated word of the value becomes its own OR-ed term inside the search
		// string.
		QueryExpression searchString = pQueryBuilder
				.createConstantQueryExpression(formatSearchString((pAttribute.getValue()), getTextSearchStringFormat()));

		QueryExpression searchStringFormat = null;

		if (getSearchStringFormat() != null) {
			searchStringFormat = pQueryBuilder.createConstantQueryExpression(getSearchStringFormat());
		}

		// With no attribute name the search uses the three-argument form, with no property and no
		// minimum score.
		if ((pAttribute.getName()) == null) {
			return pQueryBuilder.createTextSearchQuery(null, searchString, searchStringFormat);
		}

		QueryExpression property = pQueryBuilder.createPropertyQueryExpression(getPropertyName(pAttribute.getName(), pView));

		// The minimum score is wrapped even when it is null.
		QueryExpression minScore = pQueryBuilder.createConstantQueryExpression(getMinScore());

		return pQueryBuilder.createTextSearchQuery(property, searchString, searchStringFormat, minScore);

	}

	/**
	 * Splits the search text on whitespace and joins the tokens as format + "(?" + token + ")"
	 * with " OR "; for example, format F and "red car" give "F(?red) OR F(?car)", and blank input
	 * gives an empty string.
	 */
	protected String formatSearchString(String pSearchString, String pFormatString) {

		String s = "";
		int i = 0;

		StringTokenizer st = new StringTokenizer(pSearchString);
		while (st.hasMoreTokens()) {
			// Post-increment makes only the first token skip the leading " OR ".
			if (i++ > 0) {
				s += " OR ";
			}
			s += pFormatString + "(?" + st.nextToken() + ")";
		}
		if (isLoggingDebug()) {
			logDebug(" Text search string = " + s);
		}
		return s;

	}

	/**
	 * generate advanced query
	 * 
	 * @param pAttribute
     * @param pQueryBuilder
     * @param pView
     * @return Query
     * @exception RepositoryException
	 */
	protected Query generateAdvancedSearchQuery(SearchAttribute pAttribute, QueryBuilder pQueryBuilder,
			RepositoryView pView) throws RepositoryException {
		// The name is translated from a display name here, unlike the keyword path, which uses the
		// names as given.
		String property = getPropertyName(pAttribute.getName(), pView);

		String[] values = pAttribute.getValues();
		if(values == null)
		{
			logDebug("search value is null for property = "+property);
		}
		if (values != null && values.length > 0) {
			// A multi-valued property matches if it includes any of the given values, compared as
			// whole values.
			if (isMultiValueProperty(property, pView)) {
				QueryExpression pProperty = pQueryBuilder.createPropertyQueryExpression(property);	
				QueryExpression pValue = pQueryBuilder.createConstantQueryExpression(values);
				return pQueryBuilder.createIncludesAnyQuery(pProperty, pValue);
			} else {
				// A single-valued property gets one equality test per value, OR-ed: values A and B
				// give property = A OR property = B; blank entries are not filtered here.
				int num = values.length;
				List subQueries = new ArrayList(num);

				QueryExpression propertyQE = pQueryBuilder.createPropertyQueryExpression(property);
				for (int i=0; i<num; i++) {

					QueryExpression valueQE = pQueryBuilder.createConstantQueryExpression(values[i]);
					Query q = pQueryBuilder.createComparisonQuery(propertyQE, valueQE,
							QueryBuilder.EQUALS);
					subQueries.add(q);
				}

				Query[] qArray = new Query[subQueries.size()];
				return pQueryBuilder.createOrQuery((Query[]) subQueries.toArray(qArray));
			}
		}
		return null;
	}

	/**
	 * generate keyword search query.
	 * @param pSearchAttribute the Search Attribute
	 * @param pQueryBuilder the Query Builder
	 * @param pView the Repository View
	 * @return Query
	 * @throws RepositoryException the repository exception
	 */
	protected Query generateKeywordSearchQuery(SearchAttribute pSearchAttribute, QueryBuilder pQueryBuilder,
			RepositoryView pView) throws RepositoryException {
		// A missing name or an empty values array yields null, which the caller simply leaves out
		// of the AND.
		if(pSearchAttribute.equals(null) || StringUtils.isEmpty(pSearchAttribute.getName()))
		{
			return null;
		}
		if(pSearchAttribute.getValues().length < 1 )
		{
			return null;
		}
		// Only CASE_INSENSITIVE_INT turns on ignore-case; every other case setting matches with
		// case.
		boolean bIgnorecase = false;
		if(pSearchAttribute.getCaseSensitive() == SearchAttribute.CASE_INSENSITIVE_INT){
			bIgnorecase = true;
		}
		// The same separator splits both names and keywords; with '|', name "first|last" and value
		// "jo|sm" test both prefixes on both properties.
		String[] keywordsPropertyNames = getMutiPropertyName(pSearchAttribute);
		// Only slot 0 of the values is split, so further value slots are ignored on this path.
		String[] keyWords = StringUtils.splitStringAtCharacter(pSearchAttribute.getValue(), pSearchAttribute
				.getMultiValueInputSeparator());
		int num = keywordsPropertyNames.length;
		// One property returns its query directly; several are OR-ed, so a keyword matching any of
		// the listed properties qualifies an item.
		if (num == 1)
		{
			return generateSingleKeywordQuery(pQueryBuilder,
					keywordsPropertyNames[0],
					keyWords, pView, bIgnorecase);	
		}
		else
		{

			List subQueries = new ArrayList(num);

			for (int c = 0; c < num; c++) {
				Query sq = generateSingleKeywordQuery(pQueryBuilder,
						keywordsPropertyNames[c],
						keyWords, pView, bIgnorecase);
				subQueries.add(sq);
			}

			Query[] qArray = new Query[subQueries.size()];
			return pQueryBuilder.createOrQuery((Query[]) subQueries.toArray(qArray));
		}
	}

	/**
	 * Builds the match for one property: a multi-valued property must contain one of the keywords
	 * exactly, while a single-valued one must start with any of them.
	 */
	protected Query generateSingleKeywordQuery(QueryBuilder pQueryBuilder,
			String pPropertyName, String[] pKeywords, RepositoryView pView, boolean pIgnorecase)
			throws RepositoryException {
		QueryExpression propertyQE = pQueryBuilder.createPropertyQueryExpression(pPropertyName);
		boolean isMulti = isMultiValueProperty(pPropertyName, pView);
		if (isLoggingDebug()) {
			logDebug("property '"+pPropertyName+"'; multi="+isMulti);
		}
		if (isMulti) {
			// The whole keyword array is one constant, so exact-element membership is tested here,
			// not prefix matching.
			QueryExpression valueQE = pQueryBuilder.createConstantQueryExpression(pKeywords);
			logDebug("Keyword search for muti value property");
			return pQueryBuilder.createIncludesAnyQuery(propertyQE, valueQE);
		} else {
			int num = pKeywords.length;
			List subQueries = new ArrayList(num);
			for (int i = 0; i < num; i++) {
				QueryExpression valueQE = pQueryBuilder.createConstantQueryExpression(pKeywords[i]);				
				// STARTS_WITH makes each keyword a prefix, so "jo" matches both "john" and "joan";
				// the ignore-case flag comes from the attribute.
				Query q = pQueryBuilder.createPatternMatchQuery(propertyQE, valueQE,
						QueryBuilder.STARTS_WITH, pIgnorecase);
				subQueries.add(q);
				if (isLoggingDebug()) {
					logDebug("Keyword search 'STARTS_WITH' subquery [" + i + "] =" + q);
				}
			}
			Query[] qArray = new Query[subQueries.size()];
			return pQueryBuilder.createOrQuery((Query[]) subQueries.toArray(qArray));
		}
	}

	/**
	 * generate a subquery
	 * 
	 * @param pSearchAttribute
     * @param pQueryBuilder
     * @param pView
     * @return Query
     * @exception RepositoryException
	 */
	protected Query generateSubQuery(SearchAttribute pSearchAttribute, QueryBuilder pQueryBuilder,
			RepositoryView pView) throws RepositoryException {
		// The name must have the form collection.property; only its first two dot-separated parts
		// are used.
		String[] propertyName = StringUtils.splitStringAtCharacter(pSearchAttribute.getName(), '.');
		String relation = pSearchAttribute.getRelation();

		String rqlStatement;
		Object[] params;
		// "CONTAINS" gets spaces around it and a trimmed value; other relations are appended
		// straight after the property name, as in "addresses includes item ( city= ?0 )", with the
		// value untrimmed.
		if (relation.equals("CONTAINS")) {
			rqlStatement = propertyName[0] + " includes item ( " + propertyName[1] + " CONTAINS ?0 )";
			params = new Object[] { pSearchAttribute.getValue().trim() };
		} else {
			rqlStatement = propertyName[0] + " includes item ( " + propertyName[1] + relation + " ?0 )";
			params = new Object[] { pSearchAttribute.getValue() };
		}

		if (isLoggingDebug()) {
			logDebug("rqlStatement : '" + rqlStatement + "'; ");
		}

		// The value is bound as parameter ?0 at query creation rather than written into the RQL
		// text.
		RqlStatement statement = RqlStatement.parseRqlStatement(rqlStatement);

		RqlQuery rqlQuery = statement.getQuery();

		// The RQL query is built against the outer view's builder, so the resulting query belongs
		// to the main search.
		return rqlQuery.createQuery(pQueryBuilder, pView, params);

	}

	/**
	 * generate a subtype Query and return query for subquery solution
	 * 
	 * @param pSearchAttribute
     * @param pQueryBuilder
     * @param pView
     * @param pRepository
     * @return Query
     * @exception RepositoryException
	 */
	protected Query generateSubtypeQuery(SearchAttribute pSearchAttribute, QueryBuilder pQueryBuilder,
			RepositoryView pView, Repository pRepository) throws RepositoryException {
		Query subtypeQuery;
		String subtypeName = pSearchAttribute.getSubtypeName();
		if (isLoggingDebug()) {
			logDebug(" subtypeName : '" + subtypeName + "'; ");
		}

		// The subtype name must have at least two dot-separated parts: a view name, then one or
		// more property names on that view.
		String[] subTypePropertyData = StringUtils.splitStringAtCharacter(subtypeName, '.');

		String subtypeViewName = subTypePropertyData[0];
		if (isLoggingDebug()) {
			logDebug(" subtypeViewName : '" + subtypeViewName + "'; ");
		}

		// The subtype view is fetched directly from the repository, bypassing the argument checks
		// and logging of getRepositoryView.
		RepositoryView subtypeView = pRepository.getView(subtypeViewName);
		QueryBuilder subtypeQueryBuilder = subtypeView.getQueryBuilder();

		// Captured before the attribute is renamed below, since the final includes-any query must
		// target the original property.
		String propertyName = pSearchAttribute.getName();

		// With one property the attribute is renamed for good, so the caller's SearchAttribute
		// keeps the subtype property name afterwards.
		if (subTypePropertyData.length <= 2) {
			pSearchAttribute.setName(subTypePropertyData[1]);
			subtypeQuery = generateKeywordSearchQuery(pSearchAttribute, subtypeQueryBuilder, subtypeView);
		} else {
			// With several properties, property i is paired with value slot i-1; "v.city.state"
			// with values X and Y searches city for X and state for Y, then ANDs them.
			Vector subQueries = new Vector();
			for (int i = 1; i < subTypePropertyData.length; i++) {
				// Properties whose paired value is blank are skipped, so only filled fields
				// constrain the subtype search.
				if ((pSearchAttribute.getValues(i - 1).trim().length()) > 0) {
					String oldName = pSearchAttribute.getName();
					pSearchAttribute.setName(subTypePropertyData[i]);
					// The keyword builder reads slot 0 only, so the paired value is copied there
					// temporarily and restored afterwards along with the name.
					String oldValue = pSearchAttribute.getValues(0);
					if (i != 1) {
						pSearchAttribute.setValues(0, pSearchAttribute.getValues(i - 1));
					}
					Query subQuery = generateKeywordSearchQuery(pSearchAttribute, subtypeQueryBuilder, subtypeView);
					subQueries.add(subQuery);
					pSearchAttribute.setName(oldName);
					if (i != 1) {
						pSearchAttribute.setValues(0, oldValue);
					}
				}
			}

			Query[] qArray = new Query[subQueries.size()];
			qArray = (Query[]) subQueries.toArray(qArray);
			// If every paired value is blank, an AND over an empty array is built.
			subtypeQuery = subtypeQueryBuilder.createAndQuery(qArray);
		}

		if (isLoggingDebug()) {
			logDebug("subtypeQuery : '" + subtypeQuery + "'; ");
		}

		// Runs immediately against the subtype view; its matches are turned into an id filter for
		// the main query.
		RepositoryItem[] subItems = subtypeView.executeQuery(subtypeQuery);

		// A null result array means no matches, and generateSearchQuery then returns null for the
		// whole search.
		if (subItems == null) {
			return null;
		}
		if (isLoggingDebug()) {
			logDebug("subtypeQuery result cnt: '" + subItems.length + "'; ");
		}

		// Only the repository ids of the subtype matches are kept.
		String[] values = new String[subItems.length];
		for (int i = 0; i < subItems.length; i++) {
			values[i] = (subItems[i].getRepositoryId());
		}

		// The main item matches when its original property includes any of the matched ids.
		QueryExpression propertyQE = pQueryBuilder.createPropertyQueryExpression(propertyName);
		QueryExpression valueQE = pQueryBuilder.createConstantQueryExpression(values);
		return pQueryBuilder.createIncludesAnyQuery(propertyQE, valueQE);

	}

}
