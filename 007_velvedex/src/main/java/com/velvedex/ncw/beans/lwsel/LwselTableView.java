/*
 * Builds one page of an alert table for a named entity, with column headings, row objects and
 * per-severity counts. The first call to getViewHeadings or getTableRows runs initDataEngines
 * once; it fetches the engine singletons, registers a transient entity when the name contains "@",
 * loads the data source's conversions and builds the quick filter from the quick-filter strings.
 * populateTableData then fetches every alert, wraps each one in a row, sorts the whole set and
 * keeps the unfiltered rows inside the page window. Results are cached in fields, so entity, data
 * source, session, sort, quick-filter and paging setters must be called before the first getter.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.entity.registry.NCWEntityRegisterRequest;
import com.velvedex.ncw.entity.registry.NCWEntityRegisterResponse;
import com.velvedex.ncw.entity.registry.NCWTransientEntityRegistry;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.ncw.entity.store.NCWEntityStoreManager;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.entity.AlertData;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.fvbuilder.DAO;
import com.velvedex.wave.fvbuilder.Filter;
import com.velvedex.wave.fvbuilder.FilterBox;
import com.velvedex.wave.servlets.NCOServletConstants;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.NoSuchViewException;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;
import com.velvedex.wave.view.VisualEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpSession;

public class LwselTableView implements Serializable, NCOServletConstants
{
	/**
	 * Built once in initDataEngines from the three quick-filter strings, then handed to every row;
	 * later changes to those strings have no effect after init.
	 */
	protected LwselQuickFilter _quickFilter = null;
	protected LwselColumnSortComparator _sortComparator = null;
	protected String _quickFilterOp = null;
	protected String _quickFilterField = null;
	protected String _quickFilterValue = null;
	/**
	 * A name containing "@" names a transient entity that createTransientEntity registers; other
	 * names are used as they are.
	 */
	protected String _entityName = null;
	protected NCWConversions _conversions = null;
	/**
	 * Null means not yet built; getViewHeadings repopulates only while this is null, and so does
	 * getTableRows for _tableRows.
	 */
	protected LwselViewHeading[] _viewHeadings = null;
	protected LwselTableRow[] _tableRows = null;
	protected UserBox _userBox = null;
	protected ViewBox _viewBox = null;
	protected AlertData _alertData = null;
	protected EntityEngine _entityEngine = null;
	protected HttpSession _session = null;
	protected String _dataSourceName = null;
	/**
	 * Set only after initDataEngines finishes every step, so a failed init is retried on the next
	 * getter call.
	 */
	protected boolean _isInited = false;
	/**
	 * Indexed by numeric severity, from 0 up to the data source's maximum severity.
	 */
	protected LwselSeveritySummary[] _severitySummary = null;
	protected LwselPageBean _pageBean = null;
	/**
	 * _pageRows counts the rows kept on the current page; _totalRows counts every alert returned,
	 * filtered or not.
	 */
	protected int _pageRows = 0;
	protected int _totalRows = 0;
	/**
	 * Only element 0 of each sort array is read, by genarateColumnSorting.
	 */
	protected String[] _sortColumnFields = null;
	protected String[] _sortColumnDir = null;
	
	public LwselTableView()
	{
		setUserBox(UserBox.getInstance());
		setPageBean(new LwselPageBean());
		try
		{
			// When the property is missing, getProperty returns null and parseInt throws, as it
			// does for non-numeric text, so the page size falls back to 500.
			setPagesize(Integer.parseInt(System.getProperty("lel.pagesize.default")));
		}
		catch (Exception ex)
		{
			setPagesize(500);
		}
	}

	protected void setPageRows(int pageRows)
	{
		_pageRows = pageRows;
	}

	protected void setTotalRows(int totalRows)
	{
		_totalRows = totalRows;
	}

	protected void setUserBox(UserBox userBox)
	{
		_userBox = userBox;
	}

	protected UserBox getUserBox()
	{
		return _userBox;
	}

	/**
	 * Appends "@" and the resolved data source when the name has none; for example "alerts" with
	 * data source "DS1" becomes "alerts@DS1". A null entity name throws here.
	 */
	public String getFullentityname()
	{
		String fen = getEntityname();
		if (fen.indexOf("@") == -1)
		{
			fen = fen.concat("@" + getDataSourceName());
		}
		return fen;
	}


	public int getRefreshTime()
	{
		// Reads the user's refresh property for the login name in the session; a missing property
		// gives 60, and a non-numeric value makes parseInt throw.
		String refreshTime = getUserBox().getUserProperty((String)getSession().getValue("login.name"), "ael_user_properties_refresh_time");

		if (refreshTime == null)
			return 60;

		return Integer.parseInt(refreshTime);
	}

	public void setSortcolumnfield(String[] sortColumnFields)
	{
		_sortColumnFields = sortColumnFields;
	}

	public void setSortcolumndir(String[] sortColumnDir)
	{
		_sortColumnDir = sortColumnDir;
	}

	protected String[] getSortColumnFields()
	{
		return _sortColumnFields;
	}

	protected String[] getSortColumnDir()
	{
		return _sortColumnDir;
	}

	public int getPageRows()
	{
		return _pageRows;
	}

	public int getTotalRows()
	{
		return _totalRows;
	}

	public LwselSeveritySummary[] getSeveritySummary()
	{
		return _severitySummary;
	}

	protected void setSeveritySummary(LwselSeveritySummary[] severitySummary)
	{
		_severitySummary = severitySummary;
	}

	public LwselPageBean getPaging()
	{
		// Called only for its side effect: populating the table sets the total row count on the
		// page bean before the bean is returned.
		getTableRows();
		return getPageBean();
	}

	protected LwselPageBean getPageBean()
	{
		return _pageBean;
	}

	protected void setPageBean(LwselPageBean pageBean)
	{
		_pageBean = pageBean;
	}

	public void setPagesize(int pageSize)
	{
		getPageBean().setPageSize(pageSize);
	}

	public int getPageSize()
	{
		return getPageBean().getPageSize();
	}

	public void setStart(int start)
	{
		getPageBean().setStart(start);
	}

	public int getStart()
	{
		return getPageBean().getStart();
	}

	protected boolean isInited()
	{
		return _isInited;
	}

	protected void setInited(boolean isInited)
	{
		_isInited = isInited;
	}

	/**
	 * The entity name is the only required input; without it the lazy getters return their null
	 * fields untouched.
	 */
	protected boolean isValidRequest()
	{
		if (getEntityname() == null)
			return false;

		return true;
	}

	protected void setViewBox(ViewBox viewBox)
	{
		_viewBox = viewBox;
	}

	protected ViewBox getViewBox()
	{
		return _viewBox;
	}

	protected void setAlertData(AlertData alertData)
	{
		_alertData = alertData;
	}

	protected AlertData getAlertData()
	{
		return _alertData;
	}

	protected void setEntityEngine(EntityEngine entityEngine)
	{
		_entityEngine = entityEngine;
	}

	protected EntityEngine getEntityEngine()
	{
		return _entityEngine;
	}

	public LwselViewHeading[] getViewHeadings()
	{
		if (_viewHeadings == null && isValidRequest())
		{
			// Exceptions are printed and swallowed, so callers get null headings rather than an
			// error.
			try
			{
				this.initDataEngines();
				populateViewData();
			}

			catch (Exception ex)
			{
				Utility.printStackTrace(ex);
			}
		}
		return _viewHeadings;
	}

	public void setViewHeadings(LwselViewHeading[] viewHeadings)
	{
		_viewHeadings = viewHeadings;
	}

	protected NCWConversions getConversions()
	{
		return _conversions;
	}

	protected void setConversions(NCWConversions conversions)
	{
		_conversions = conversions;
	}

	public void setEntityname(String entityName)
	{
		_entityName = entityName;
	}

	public String getEntityname()
	{
		return _entityName;
	}

	public LwselTableRow[] getTableRows()
	{
		// As with headings, failures leave _tableRows null, so each later call tries to populate
		// again.
		if (_tableRows == null && isValidRequest())
		{
			try
			{
				this.initDataEngines();
				populateTableData();
			}

			catch (Exception ex)
			{
				Utility.printStackTrace(ex);
			}
		}
		return _tableRows;
	}

	public void setTableRows(LwselTableRow[] tableRows)
	{
		_tableRows = tableRows;
	}

	// Entity names containing "@" are transient: "<filter>-...@<datasource>".
	// Registers such an entity using the SQL of the user's named filter.
	protected void createTransientEntity()
	{
		
		String entityName = getEntityname();
		String filter = null;
		if (entityName.indexOf("@") != -1)
		{
			String filterName = null;
			String viewName = null;
			String datasourceName = null;
			Filter filterInfo = null;

			try
			{
				// Takes the text before the first "-" as the filter name and the text after the
				// first "@" as the data source, so "myfilter-x@DS1" gives "myfilter" and "DS1".
				// With no "-", substring throws, the catch prints it and filter stays null.
				filterName = entityName.substring(0, entityName.indexOf("-"));
				datasourceName = entityName.substring(entityName.indexOf("@") + 1, entityName.length());

				///////////////////////////////////////////////////////////////////////////////////////////////////////
				// the following code is to get the filterbox for this user                                          //
				///////////////////////////////////////////////////////////////////////////////////////////////////////

				String loginName = getUserName();

				DAO fm = DAO.getDAO(1);

				FilterBox filterBox = fm.getFilterBox(loginName);

				// A user whose filter box is not yet in memory has it loaded from storage, and the
				// lookup is then retried.
				if (filterBox == null)
				{
					fm.load("filter", "users", loginName);
					filterBox = fm.getFilterBox(loginName);
				}

				// A still-null filter box throws here and is caught; an unknown filter name just
				// leaves filter null.
				filterInfo = filterBox.getFilter(filterName);
				if (filterInfo != null)
				{
					filter = filterInfo.getSql();
				}
			}

			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// Kept in its own try so registration still runs when the filter lookup failed, in
			// which case the "sql" value is null.
			try
			{
				NCWEntityRegisterResponse erResponse = new NCWEntityRegisterResponse();
				// The store is keyed by the session's MASTERJSESSIONIDSSO attribute together with
				// the session id.
				NCWEntityStore transientEntities = NCWEntityStoreManager.getInstance().getStore(_session.getAttribute("MASTERJSESSIONIDSSO"), _session.getId());

				NCWEntityRegisterRequest erRequest = new NCWEntityRegisterRequest();

				erRequest.put("container", transientEntities);
				erRequest.put("username", getUserName());
				erRequest.put("metric", "Severity");
				erRequest.put("metriclabel", "Severity");
				erRequest.put("metriccondition", "Average");
				erRequest.put("metricfield", "Severity");
				erRequest.put("sql", filter);
				erRequest.put("datasource", datasourceName);
				erRequest.put("name", entityName);
				erRequest.put("forceoverwrite", "true");
				erRequest.put("viewname", "basic");
				erResponse = NCWTransientEntityRegistry.getInstance().register(erRequest);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
	}

	protected void initDataEngines() throws Exception
	{
		NCWDataSource dataSource;
		NCWConversions conversions;

		// Runs the setup sequence only once per bean; setInited(true) comes last, so a throw at
		// any earlier step leaves the flag false.
		if (!isInited())
		{
			setViewBox(ViewBox.getInstance());
			setEntityEngine(EntityEngine.getInstance());
			setAlertData(AlertData.getInstance());

			createTransientEntity();
			dataSource = NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName());
			conversions = ((NCWOSConfig)dataSource.getDataSourceConfig()).getConversions();
			setConversions(conversions);
			// Reads the quick-filter op, field and value as they stand now, so their setters must
			// be called before the first getter.
			setQuickFilter();
			setInited(true);
		}
	}

	/**
	 * Returns null when no sort is requested, or when the first field or direction is empty, which
	 * leaves rows in query order.
	 */
	protected LwselColumnSortComparator genarateColumnSorting(LwselFieldIndex fieldsIndex)
	{
		LwselColumnSortComparator columnSortComparitor = null;
		String columnName = null;
		boolean isAscending = true;

		if (getSortColumnFields() != null && getSortColumnDir() != null
			&& getSortColumnFields().length > 0 && getSortColumnDir().length > 0
				&& !getSortColumnFields()[0].equals("") && !getSortColumnDir()[0].equals(""))
		{
			columnName = getSortColumnFields()[0];
			// The comparison is case-sensitive, so "asc" sorts ascending while any other value,
			// including "ASC", sorts descending.
			isAscending = ("asc").equals(getSortColumnDir()[0]) ? true : false;
			columnSortComparitor = new LwselColumnSortComparator(columnName, fieldsIndex, isAscending, getDataSourceName(), getConnectionSessions());
		}
		return columnSortComparitor;
	}

	protected void setQuickFilter()
	{
		setQuickFilter(new LwselQuickFilter(getQuickfilterop(), getQuickfilterfield(), getQuickfiltervalue()));
	}

	protected void setQuickFilter(LwselQuickFilter quickFilter)
	{
		_quickFilter = quickFilter;
	}

	protected LwselQuickFilter getQuickFilter()
	{
		return _quickFilter;
	}

	public void setSession(HttpSession session)
	{
		_session = session;
	}

	public HttpSession getSession()
	{
		return _session;
	}

	public void setQuickfilterop(String quickFilterOp)
	{
		_quickFilterOp = quickFilterOp;
	}

	protected String getQuickfilterop()
	{
		return _quickFilterOp;
	}

	public void setQuickfilterfield(String quickFilterField)
	{
		_quickFilterField = quickFilterField;
	}

	protected String getQuickfilterfield()
	{
		return _quickFilterField;
	}

	public void setQuickfiltervalue(String quickFilterValue)
	{
		_quickFilterValue = quickFilterValue;
	}

	protected String getQuickfiltervalue()
	{
		return _quickFilterValue;
	}

	public void setDatasource(String dataSourceName)
	{
		_dataSourceName = dataSourceName;
	}

	/**
	 * Reports the data source's isInAvailable() result; any exception, including a failed lookup,
	 * yields false.
	 */
	public boolean isDataSourceAvailable()
	{
		String dataSource = getDataSourceName();
		NCWDataSource ds;
		boolean isAvailable = false;
		try
		{
			ds = NCWDataSourceFactory.getInstance().getDataSource(dataSource);
			isAvailable = ds.isInAvailable();
		}
		catch (Exception e)
		{
			isAvailable = false;
		}

		return isAvailable;
	}

	public String getDataSourceName()
	{
		Object dataSourceFromSession = null;
		NCWDataSource dataSource = null;
		View v = null;
		String viewName = null;

		// The lookup order is: the explicit field, then the OS of the entity's view (cached in the
		// session), then the name last cached in the session, then the default data source.
		if (_dataSourceName == null || "".equals(_dataSourceName))
		{
			try
			{
				// Resolves the entity's view through the engine singletons directly, because this
				// can run before initDataEngines has stored them.
				viewName = com.velvedex.wave.entity.EntityEngine.getInstance().getEntityView(_entityName, _session);
				v = com.velvedex.wave.view.ViewBox.getInstance().getView(viewName);
				_dataSourceName = v.getOS();
				if (_dataSourceName != null && !"".equals(_dataSourceName))
				{
					// Caches the name in the session so a later lookup that cannot find the view
					// can still fall back to it.
					_session.setAttribute("LWSEL_DS_EVENT_DETAILS", _dataSourceName);
				}
			}	
			catch(Exception ex)
			{
				LogFile.println("Error attempting to set the datasource name:" + ex.getMessage());
			}

			if (_dataSourceName == null || "".equals(_dataSourceName))
			{
				dataSourceFromSession = _session.getAttribute("LWSEL_DS_EVENT_DETAILS");
				if (dataSourceFromSession != null && !"".equals(dataSourceFromSession))
				{
					_dataSourceName = (String)dataSourceFromSession;
				}
			}

			if (_dataSourceName == null || "".equals(_dataSourceName))
			{
				try
				{
					dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
					_dataSourceName = dataSource.getName();
				}
				catch (Exception ose)
				{
					LogFile.println("LwselTableView getDatasourceName(): Error getting OS - " + ose.getMessage());
				}
			}
		}
		// The resolved name is kept in _dataSourceName, so the lookup chain runs only while that
		// field is null or empty.
		return _dataSourceName;
	}

	protected LwselTableRow generateTableRow(View view, Object[] dataRow, LwselFieldIndex fieldsIndex)
	{
		LwselTableRow tableRow = new LwselTableRow();

		// Every row shares the same conversions, quick filter, view and field index; each row
		// decides for itself whether the quick filter hides it.
		tableRow.setConversions(getConversions());
		tableRow.setQuickFilter(getQuickFilter());
		tableRow.setView(view);
		tableRow.setFieldsIndex(fieldsIndex);
		tableRow.setUserName(getUserName());
		tableRow.setLocale(getLocale());
		try
		{
			// A failed data source lookup is printed and the row is still built, just without an
			// object server.
			tableRow.setObjectServer(NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName()));
		}

		catch (Exception ex)
		{
			Utility.printStackTrace(ex);
		}
		tableRow.setData(dataRow);

		return tableRow;
	}

	protected LwselViewHeading generateViewHeading(String columnHeading, String columnField, int width, String titleJustify)
	{
		LwselViewHeading viewHeading = new LwselViewHeading();

		viewHeading.setColumnField(columnField);
		viewHeading.setWidth(width);
		viewHeading.setTitleJustify(titleJustify);
		viewHeading.setColumnHeading(columnHeading);

		return viewHeading;
	}

	protected void populateViewData()
	{
		String viewName = null;
		View view = null;
		LwselViewHeading[] viewHeadings = null;
		List visualEntries = null;
		Iterator i = null;
		VisualEntry ve = null;
		int width = 0;
		String titleJustify = null;
		int j = 0;
		// Headings are translated with the "columnheadings" translator for the session locale,
		// passing each field's name and title.
		NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(getLocale(), "columnheadings");

		try
		{
			viewName = getEntityEngine().getEntityView(getEntityname(), getSession());
			view = getViewBox().getView(viewName);
			visualEntries = view.getFilteredVisualEntries(getDataSourceName());
			// One heading per visual entry the view keeps for this data source, in the view's
			// iteration order.
			viewHeadings = new LwselViewHeading[visualEntries.size()];
			i = visualEntries.iterator();
			while (i.hasNext())
			{
				ve = (VisualEntry)i.next();

				width = ve.getColumnWidth();
				titleJustify = ve.getTitleJustifyString();
				String titleDisplay = null;

				titleDisplay = translator.str(ve.getFieldName(), ve.getFieldTitle());

				viewHeadings[j] = generateViewHeading(titleDisplay, ve.getFieldName(), width, titleJustify);
				j++;
			}
			setViewHeadings(viewHeadings);
		}

		catch (NoSuchViewException NSVE)
		{
			Utility.printStackTrace(NSVE);
		}

		catch (Exception Ex)
		{
			Utility.printStackTrace(Ex);
		}
	}

	/**
	 * Both ends are inclusive: with start 1 and end 3, row numbers 1, 2 and 3 are displayed.
	 */
	protected boolean isDisplayRow(int startPoint, int endRow, int rowNumnber)
	{
		return (rowNumnber >= startPoint && rowNumnber <= endRow) ? true : false;
	}

	protected LwselSeveritySummary[] generateBaseSummary()
	{
		LwselSeveritySummary[] severitySummary = null;
		NCWColors severityColors = null;
		NCWColor maxSeverityColor = null;
		int maxSeverity = 0;
		NCWDataSource dataSource = null;

		try
		{
			dataSource = NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName());
			severityColors = ((NCWOSConfig)dataSource.getDataSourceConfig()).getColors();
			maxSeverityColor = severityColors.getMaxSeverityColor();
			maxSeverity = maxSeverityColor.getNumericValue();
			// One entry per severity from 0 to the maximum inclusive, so a maximum of 5 gives six
			// entries. If anything fails, null is returned.
			severitySummary = new LwselSeveritySummary[maxSeverity + 1];
			for (int i = 0; i < severitySummary.length; i++)
			{
				severitySummary[i] = new LwselSeveritySummary();
				severitySummary[i].setSeverity(i);
			}
		}

		catch (Exception e)
		{
			Utility.printStackTrace(e);
		}
		return severitySummary;
	}

	protected View getView(String entityName) throws NoSuchEntityException, NoSuchViewException
	{
		String viewName = null;
		View view = null;

		// Always uses the bean's own entity name, looking up its view name in the EntityEngine and
		// then the View in the ViewBox.
		viewName = getEntityEngine().getEntityView(getEntityname(), getSession());
		view = getViewBox().getView(viewName);

		return view;
	}

	protected LwselFieldIndex getFieldsIndex(View view) throws Exception
	{
		LwselFieldIndex fieldsIndex = new LwselFieldIndex();
		String[] queryFields = null;

		// Pairs the alert query's field list with the view's filtered fields; populateTableData
		// calls init() on the result before using it.
		queryFields = getAlertData().getQueryFieldsAsArray(getEntityname(), getSession(), getDataSourceName());

		fieldsIndex.setViewFields(view.getFilteredFieldsAsArray(getDataSourceName()));
		fieldsIndex.setQueryFields(queryFields);

		return fieldsIndex;
	}

	protected void populateTableData()
	{
		getEntityname();
		List dataRows = null;
		View view = null;
		Object[] dataRow = null;
		List tableRowsList = new ArrayList(getPageSize());
		LwselTableRow[] tableRows = null;
		LwselColumnSortComparator sortComparator = null;
		int rowIndex = 0;
		LwselFieldIndex fieldsIndex = null;
		int startPoint = getPageBean().getStart();
		int endPoint = getPageBean().getEndPoint();
		int totalDataSetSize = 0;
		LwselTableRow row = null;
		LwselSeveritySummary[] severitySummary = generateBaseSummary();
		int pageRows = 0;

		try
		{
			view = getView(getEntityname());
			fieldsIndex = getFieldsIndex(view);
			fieldsIndex.init();

			if (fieldsIndex != null)
				sortComparator = this.genarateColumnSorting(fieldsIndex);

			// Fetches the entity's whole result set; paging and quick filtering happen afterwards,
			// in memory.
			dataRows = getAlertData().getAlerts(getEntityname(), getDataSourceName(), getSession());
			tableRows = new LwselTableRow[endPoint - startPoint + 1];
			totalDataSetSize = dataRows.size();

			// The total includes rows the quick filter will later hide, so it can exceed the
			// number of rows on all pages put together.
			getPageBean().setTotalNumberOfRows(totalDataSetSize);
			setTotalRows(totalDataSetSize);

			List allRowsList = new ArrayList(totalDataSetSize);
			// Every alert becomes a row, not just the page's rows, because the sort must order the
			// full set before the window is applied.
			for (int i = 1; i <= totalDataSetSize; i++)
			{
				dataRow = (Object[])(Object[])dataRows.get(i - 1);
				allRowsList.add(generateTableRow(view, dataRow, fieldsIndex));
			}

			// The sort runs before paging, so it orders the whole data set.
			if (sortComparator != null)
			{
				Collections.sort(allRowsList, sortComparator);
			}

			for (int i = 1; i <= totalDataSetSize; i++)
			{
				row = (LwselTableRow)allRowsList.get(i - 1);

				// Row numbers are positions after sorting. A filtered row inside the window still
				// uses a position, so window 1..3 with row 2 filtered keeps rows 1 and 3 and
				// pageRows ends at 2.
				if (isDisplayRow(startPoint, endPoint, i) && !row.isFiltered())
				{
					tableRowsList.add(row);

					// Severities above the maximum are skipped in the counts; a non-numeric
					// severity makes parseInt throw, the outer catch prints it and no rows are
					// set.
					if (severitySummary.length > Integer.parseInt(row.getSeverity()))
					{
						severitySummary[Integer.parseInt(row.getSeverity())].incrPageCount();
					}
					pageRows++;
				}

				// The total count covers every row, including filtered rows and rows outside the
				// page.
				if (severitySummary.length > Integer.parseInt(row.getSeverity()))
				{
					severitySummary[Integer.parseInt(row.getSeverity())].incrTotalCount();
				}
			}

			setPageRows(pageRows);
			setSeveritySummary(severitySummary);
			// Only the rows that were kept are stored, so the array length equals pageRows.
			setTableRows((LwselTableRow[])tableRowsList.toArray(new LwselTableRow[tableRowsList.size()]));
		}

		catch (NoSuchEntityException NSEe)
		{
			Utility.printStackTrace(NSEe);
		}

		catch (NoSuchViewException NSVE)
		{
			Utility.printStackTrace(NSVE);
		}

		catch (Exception Ex)
		{
			Utility.printStackTrace(Ex);
		}
	}

	public String getUserName()
	{
		// The getters for user name, connection sessions and locale read session attributes, so
		// setSession must be called before any of them.
		return (String)getSession().getAttribute("login.name");
	}

	public NCWConnectionSessions getConnectionSessions()
	{
		return (NCWConnectionSessions)getSession().getAttribute("datasource.connectionsessions");
	}

	public Locale getLocale()
	{
		return (Locale)getSession().getAttribute("login.locale");
	}
}
