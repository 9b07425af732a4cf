package com.velvedex.ncw.beans.lwsel;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWColor;
import com.velvedex.ncw.datasource.config.NCWColors;
import com.velvedex.ncw.datasource.config.NCWConversions;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.entity.AlertData;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.servlets.NCOServletConstants;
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

/**
 * Supplies the headings, rows, paging and severity summary for viewing alerts in LWSEL
 */
public class LwselTableView implements Serializable, NCOServletConstants {

    /**
     * Built once by initDataEngines from the three quick filter strings below; setting those
     * strings later has no effect on an already initialised bean.
     */
    protected LwselQuickFilter _quickFilter = null;

    protected LwselColumnSortComparator _sortComparator = null;

    protected String _quickFilterOp = null;

    protected String _quickFilterField = null;

    protected String _quickFilterValue = null;

    protected String _entityName = null;

    protected NCWConversions _conversions = null;

    protected LwselViewHeading[] _viewHeadings = null;

    protected LwselTableRow[] _tableRows = null;

    protected UserBox _userBox = null;

    protected ViewBox _viewBox = null;

    protected AlertData _alertData = null;

    protected EntityEngine _entityEngine = null;

    protected HttpSession _session = null;

    protected String _dataSourceName = null;

    protected boolean _isInited = false;

    protected LwselSeveritySummary[] _severitySummary = null;

    protected LwselPageBean _pageBean = null;

    protected int _pageRows = 0;

    protected int _totalRows = 0;

    protected String[] _sortColumnFields = null;;

    protected String[] _sortColumnDir = null;

    /**
     * Constructor for the LwselTableView object
     */
    public LwselTableView() {
        // The user box is taken at construction, so getRefreshTime can read user properties before
        // any data engine is initialised.
        setUserBox(UserBox.getInstance());
        setPageBean(new LwselPageBean());
        // A missing or non-numeric lel.pagesize.default makes parseInt throw, and the page size
        // falls back to 500 rows.
        try {
            setPagesize(Integer.parseInt(System.getProperty("lel.pagesize.default")));
        } catch (Exception e) {
            setPagesize(500);
        }
    }

    /**
     * Sets the pageRows attribute of the LwselTableView object
     * 
     * @param pageRows
     *            The new pageRows value
     */
    protected void setPageRows(int pageRows) {
        _pageRows = pageRows;
    }

    /**
     * Sets the totalRows attribute of the LwselTableView object
     * 
     * @param totalRows
     *            The new totalRows value
     */
    protected void setTotalRows(int totalRows) {
        _totalRows = totalRows;
    }

    /**
     * Sets the userBox attribute of the LwselTableView object
     * 
     * @param userBox
     *            The new userBox value
     */
    protected void setUserBox(UserBox userBox) {
        _userBox = userBox;
    }

    /**
     * Gets the userBox attribute of the LwselTableView object
     * 
     * @return The userBox value
     */
    protected UserBox getUserBox() {
    return _userBox;
}

    /**
     * Gets the refreshTime attribute of the LwselTableView object
     * 
     * @return The refreshTime value
     */
    public int getRefreshTime() {
        // The login name is read with the older session getValue call, while getUserName uses
        // getAttribute with the same key.
        String refreshTime = getUserBox().getUserProperty((String) getSession().getValue("login.name"), "ael_user_properties_refresh_time");
        // With no stored user property the refresh time is 60; a stored value that is not a whole
        // number makes parseInt throw out of this method.
        if (refreshTime == null) {
            return 60;
        } else
            return Integer.parseInt(refreshTime);
    }

    /**
     * Sets the sortcolumnfield attribute of the LwselTableView object
     * 
     * @param sortColumnFields
     *            The new sortcolumnfield value
     */
    public void setSortcolumnfield(String[] sortColumnFields) {
        _sortColumnFields = sortColumnFields;
    }

    /**
     * Sets the sortcolumndir attribute of the LwselTableView object
     * 
     * @param sortColumnDir
     *            The new sortcolumndir value
     */
    public void setSortcolumndir(String[] sortColumnDir) {
        _sortColumnDir = sortColumnDir;
    }

    /**
     * Gets the sortColumnFields attribute of the LwselTableView object
     * 
     * @return The sortColumnFields value
     */
    protected String[] getSortColumnFields() {
        return _sortColumnFields;
    }

    /**
     * Gets the sortColumnDir attribute of the LwselTableView object
     * 
     * @return The sortColumnDir value
     */
    protected String[] getSortColumnDir() {
        return _sortColumnDir;
    }

    /**
     * Gets the pageRows attribute of the LwselTableView object
     * 
     * @return The pageRows value
     */
    public int getPageRows() {
        return _pageRows;
    }

    /**
     * Gets the totalRows attribute of the LwselTableView object
     * 
     * @return The totalRows value
     */
    public int getTotalRows() {
        return _totalRows;
    }

    /**
     * Gets the severitySummary attribute of the LwselTableView object
     * 
     * @return The severitySummary value
     */
    public LwselSeveritySummary[] getSeveritySummary() {
        return _severitySummary;
    }

    /**
     * Sets the severitySummary attribute of the LwselTableView object
     * 
     * @param severitySummary
     *            The new severitySummary value
     */
    protected void setSeveritySummary(LwselSeveritySummary[] severitySummary) {
        _severitySummary = severitySummary;
    }

    /**
     * Gets the paging attribute of the LwselTableView object
     * 
     * @return The paging value
     */
    public LwselPageBean getPaging() {
        // Building the table rows first fills in the page bean's total row count, so the paging
        // returned reflects the current data set.
        getTableRows();
        return getPageBean();
    }

    /**
     * Gets the pageBean attribute of the LwselTableView object
     * 
     * @return The pageBean value
     */
    protected LwselPageBean getPageBean() {
        return _pageBean;
    }

    /**
     * Sets the pageBean attribute of the LwselTableView object
     * 
     * @param pageBean
     *            The new pageBean value
     */
    protected void setPageBean(LwselPageBean pageBean) {
        this._pageBean = pageBean;
    }

    /**
     * Sets the pagesize attribute of the LwselTableView object
     * 
     * @param pageSize
     *            The new pagesize value
     */
    public void setPagesize(int pageSize) {
        getPageBean().setPageSize(pageSize);
    }

    /**
     * Gets the pageSize attribute of the LwselTableView object
     * 
     * @return The pageSize value
     */
    public int getPageSize() {
    return getPageBean().getPageSize();
}

    /**
     * Sets the start attribute of the LwselTableView object
     * 
     * @param start
     *            The new start value
     */
    public void setStart(int start) {
        getPageBean().setStart(start);
    }

    /**
     * Gets the start attribute of the LwselTableView object
     * 
     * @return The start value
     */
    public int getStart() {
        return getPageBean().getStart();
    }

    /**
     * Gets the inited attribute of the LwselTableView object
     * 
     * @return The inited value
     */
    protected boolean isInited() {
        return _isInited;
    }

    /**
     * Sets the inited attribute of the LwselTableView object
     * 
     * @param isInited
     *            The new inited value
     */
    protected void setInited(boolean isInited) {
        this._isInited = isInited;
    }

    /**
     * Gets the validRequest attribute of the LwselTableView object
     * 
     * @return The validRequest value
     */
    protected boolean isValidRequest() {
    return getEntityname() != null;
}

    /**
     * Sets the viewBox attribute of the LwselTableView object
     * 
     * @param viewBox
     *            The new viewBox value
     */
    protected void setViewBox(ViewBox viewBox) {
        this._viewBox = viewBox;
    }

    /**
     * Gets the viewBox attribute of the LwselTableView object
     * 
     * @return The viewBox value
     */
    protected ViewBox getViewBox() {
    return _viewBox;
}

    /**
     * Sets the alertData attribute of the LwselTableView object
     * 
     * @param alertData
     *            The new alertData value
     */
    protected void setAlertData(AlertData alertData) {
        this._alertData = alertData;
    }

    /**
     * Gets the alertData attribute of the LwselTableView object
     * 
     * @return The alertData value
     */
    protected AlertData getAlertData() {
    return _alertData;
}

    /**
     * Sets the entityEngine attribute of the LwselTableView object
     * 
     * @param entityEngine
     *            The new entityEngine value
     */
    protected void setEntityEngine(EntityEngine entityEngine) {
        this._entityEngine = entityEngine;
    }

    /**
     * Gets the entityEngine attribute of the LwselTableView object
     * 
     * @return The entityEngine value
     */
    protected EntityEngine getEntityEngine() {
    return _entityEngine;
}

    /**
     * Gets the viewHeadings attribute of the LwselTableView object
     * 
     * @return The viewHeadings value
     */
    public LwselViewHeading[] getViewHeadings() {
        // Headings are built lazily and only when an entity name is set. Any failure is printed
        // and swallowed, leaving the headings null, so the next call tries again.
        if ((_viewHeadings == null) && isValidRequest()) {
            try {
                initDataEngines();
                populateViewData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _viewHeadings;
    }

    /**
     * Sets the viewHeadings attribute of the LwselTableView object
     * 
     * @param viewHeadings
     *            The new viewHeadings value
     */
    public void setViewHeadings(LwselViewHeading[] viewHeadings) {
        this._viewHeadings = viewHeadings;
    }

    /**
     * Gets the conversions attribute of the LwselTableView object
     * 
     * @return The conversions value
     */
    protected NCWConversions getConversions() {
    return _conversions;
}

    /**
     * Sets the conversions attribute of the LwselTableView object
     * 
     * @param conversions
     *            The new conversions value
     */
    protected void setConversions(NCWConversions conversions) {
        this._conversions = conversions;
    }

    /**
     * Sets the entityname attribute of the LwselTableView object
     * 
     * @param entityName
     *            The new entityname value
     */
    public void setEntityname(String entityName) {
        _entityName = entityName;
    }

    /**
     * Gets the entityname attribute of the LwselTableView object
     * 
     * @return The entityname value
     */
    public String getEntityname() {
    return _entityName;
}

    /**
     * Gets the tableRows attribute of the LwselTableView object
     * 
     * @return The tableRows value
     */
    public LwselTableRow[] getTableRows() {
        // Rows are built lazily and only when an entity name is set. A failure leaves the rows
        // null and is retried on the next call; once built, the rows are cached until setTableRows
        // replaces them.
        if ((_tableRows == null) && isValidRequest()) {
            try {
                initDataEngines();
                populateTableData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return _tableRows;
    }

    /**
     * Sets the tableRows attribute of the LwselTableView object
     * 
     * @param tableRows
     *            The new tableRows value
     */
    public void setTableRows(LwselTableRow[] tableRows) {
        this._tableRows = tableRows;
    }

    /**
     * Looks up the view, entity and alert engines, the data source conversions
     * and the quick filter, once per bean
     * 
     * @exception Exception
     *                if the data source cannot be obtained
     */
    protected void initDataEngines() throws Exception {
        // Runs its lookups once per bean. The inited flag is set only after every lookup succeeds,
        // so a failed data source lookup is retried on the next call.
        if (!isInited()) {
            setViewBox(ViewBox.getInstance());
            setEntityEngine(EntityEngine.getInstance());
            setAlertData(AlertData.getInstance());
            NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName());
            NCWConversions conversions = ((NCWOSConfig) dataSource.getDataSourceConfig()).getConversions();
            setConversions(conversions);
            // The quick filter is fixed here from the current filter strings, so they must be set
            // before the first call for headings or rows.
            setQuickFilter();
            setInited(true);
        }
    }

    /**
     * Builds a comparator for the first requested sort column
     * 
     * @param fieldsIndex
     *            The fields index of the view
     * @return The comparator, or null if no sort column is requested
     */
    protected LwselColumnSortComparator genarateColumnSorting(LwselFieldIndex fieldsIndex) {
        LwselColumnSortComparator columnSortComparitor = null;
        String columnName = null;
        boolean isAscending = true;
        // Sorting is applied only when both arrays are non-null, non-empty and their first entries
        // are non-empty; any further entries are ignored.
        if ((getSortColumnFields() != null) && (getSortColumnDir() != null) && (getSortColumnFields().length > 0) && (getSortColumnDir().length > 0) && (!getSortColumnFields()[0].equals("")) && (!getSortColumnDir()[0].equals(""))) {
            columnName = getSortColumnFields()[0];
            // Only an exact "asc" sorts ascending; any other non-empty direction, including "ASC",
            // sorts descending.
            isAscending = "asc".equals(getSortColumnDir()[0]);
            columnSortComparitor = new LwselColumnSortComparator(columnName, fieldsIndex, isAscending, getDataSourceName(), getConnectionSessions());
        }
        return columnSortComparitor;
    }

    /**
     * Sets the quickFilter attribute of the LwselTableView object
     */
    protected void setQuickFilter() {
            setQuickFilter(new LwselQuickFilter(getQuickfilterop(), getQuickfilterfield(), getQuickfiltervalue()));
        }

    /**
     * Sets the quickFilter attribute of the LwselTableView object
     * 
     * @param quickFilter
     *            The new quickFilter value
     */
    protected void setQuickFilter(LwselQuickFilter quickFilter) {
    _quickFilter = quickFilter;
}

    /**
     * Gets the quickFilter attribute of the LwselTableView object
     * 
     * @return The quickFilter value
     */
    protected LwselQuickFilter getQuickFilter() {
    return _quickFilter;
}

    /**
     * Sets the session attribute of the LwselTableView object
     * 
     * @param session
     *            The new session value
     */
    public void setSession(HttpSession session) {
    _session = session;
}

    /**
     * Gets the session attribute of the LwselTableView object
     * 
     * @return The session value
     */
    public HttpSession getSession() {
    return _session;
}

    /**
     * Sets the quickfilterop attribute of the LwselTableView object
     * 
     * @param quickFilterOp
     *            The new quickfilterop value
     */
    public void setQuickfilterop(String quickFilterOp) {
    _quickFilterOp = quickFilterOp;
}

    /**
     * Gets the quickfilterop attribute of the LwselTableView object
     * 
     * @return The quickfilterop value
     */
    protected String getQuickfilterop() {
    return _quickFilterOp;
}

    /**
     * Sets the quickfilterfield attribute of the LwselTableView object
     * 
     * @param quickFilterField
     *            The new quickfilterfield value
     */
    public void setQuickfilterfield(String quickFilterField) {
    _quickFilterField = quickFilterField;
}

    /**
     * Gets the quickfilterfield attribute of the LwselTableView object
     * 
     * @return The quickfilterfield value
     */
    protected String getQuickfilterfield() {
    return _quickFilterField;
}

    /**
     * Sets the quickfiltervalue attribute of the LwselTableView object
     * 
     * @param quickFilterValue
     *            The new quickfiltervalue value
     */
    public void setQuickfiltervalue(String quickFilterValue) {
    _quickFilterValue = quickFilterValue;
}

    /**
     * Gets the quickfiltervalue attribute of the LwselTableView object
     * 
     * @return The quickfiltervalue value
     */
    protected String getQuickfiltervalue() {
    return _quickFilterValue;
}

    /**
     * Sets the datasource attribute of the LwselTableView object
     * 
     * @param dataSourceName
     *            The new datasource value
     */
    public void setDatasource(String dataSourceName) {
    _dataSourceName = dataSourceName;
}

    /**
     * Gets the dataSourceAvailable attribute of the LwselTableView object
     * 
     * @return The dataSourceAvailable value
     */
    public boolean isDataSourceAvailable() {
        // Any exception while looking up the data source, including an unknown name, is reported
        // as not available rather than thrown.
        String dataSource = getDataSourceName();
        boolean isAvailable = false;
        try {
            NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(dataSource);
            isAvailable = ds.isInAvailable();
        } catch (Exception e) {
            isAvailable = false;
        }
        return isAvailable;
    }

    /**
     * Gets the datasourceName attribute of the LwselTableView object,
     * falling back to the default data source when none is set
     * 
     * @return The datasourceName value
     */
    public String getDataSourceName() {
        // A null or empty name is replaced by the default data source name, which is then stored,
        // so later calls reuse it without another lookup. If that lookup fails, the name stays as
        // it was.
        if ((_dataSourceName == null) || "".equals(_dataSourceName))
            try {
                NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDefaultDataSource();
                _dataSourceName = dataSource.getName();
            } catch (Exception ose) {
                System.err.println("LwselTableView getDatasourceName(): Error getting OS - " + ose.getMessage());
            }
        return _dataSourceName;
    }

    /**
     * Creates a table row for one alert
     * 
     * @param view
     *            The view of the entity
     * @param dataRow
     *            The alert data
     * @param fieldsIndex
     *            The fields index of the view
     * @return The table row
     */
    protected LwselTableRow generateTableRow(View view, Object[] dataRow, LwselFieldIndex fieldsIndex) {

        LwselTableRow tableRow = new LwselTableRow();
        tableRow.setConversions(getConversions());
        tableRow.setQuickFilter(getQuickFilter());
        tableRow.setView(view);
        tableRow.setFieldsIndex(fieldsIndex);
        tableRow.setUserName(getUserName());
        tableRow.setLocale(getLocale());
        try {
            // A failed data source lookup is only printed, and the row is still returned without
            // an object server.
            tableRow.setObjectServer(NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tableRow.setData(dataRow);
        return tableRow;
    }

    /**
     * Creates a column heading
     * 
     * @param columnHeading
     *            The displayed heading
     * @param columnField
     *            The field of the column
     * @param width
     *            The column width
     * @param titleJustify
     *            The title justification
     * @return The column heading
     */
    protected LwselViewHeading generateViewHeading(String columnHeading, String columnField, int width, String titleJustify) {
        LwselViewHeading viewHeading = new LwselViewHeading();
        viewHeading.setColumnField(columnField);
        viewHeading.setWidth(width);
        viewHeading.setTitleJustify(titleJustify);
        viewHeading.setColumnHeading(columnHeading);
        return viewHeading;
    }

    /**
     * Builds the column headings from the view of the entity
     */
    protected void populateViewData() {

        String viewName = null;
        View view = null;
        LwselViewHeading[] viewHeadings = null;
        // The translator is fetched before the try block, so a failure here escapes this method
        // instead of being printed.
        NCWTranslator translator = NCWTranslatorFactory.getInstance().getTranslator(getLocale(), "columnheadings");

        try {
            viewName = getEntityEngine().getEntityView(getEntityname(), getSession());
            view = getViewBox().getView(viewName);
            List visualEntries = view.getFilteredVisualEntries(getDataSourceName());
            viewHeadings = new LwselViewHeading[visualEntries.size()];

            int j = 0;
            VisualEntry ve;

            for (Iterator i = visualEntries.iterator(); i.hasNext();) {

                // determine visual entries display attributes
                ve = (VisualEntry) i.next();

                // generate headings array
                int width = ve.getColumnWidth();
                String titleJustify = ve.getTitleJustifyString();
                String titleDisplay = null;

                // localized heading, falling back to the field title
                titleDisplay = translator.str(ve.getFieldName(), ve.getFieldTitle());

                viewHeadings[j] = generateViewHeading(titleDisplay, ve.getFieldName(), width, titleJustify);
                j++;
            }
            // Headings are stored only after every entry is converted, so a failure part way
            // through leaves the previous headings unchanged.
            setViewHeadings(viewHeadings);

        } catch (NoSuchViewException NSVE) {
            NSVE.printStackTrace();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Tells whether a row number lies within the current page
     * 
     * @param startPoint
     *            The first row of the page
     * @param endRow
     *            The last row of the page
     * @param rowNumnber
     *            The row number
     * @return true if the row is on the page
     */
    protected boolean isDisplayRow(int startPoint, int endRow, int rowNumnber) {
        // Both bounds are inclusive and the row numbers are 1-based; with start 1 and end 500,
        // rows 1 through 500 are shown.
        return (rowNumnber >= startPoint) && (rowNumnber <= endRow);
    }

    /**
     * Generates an empty severity summary for the current data source
     * @return LwselSeveritySummary[]
     */
    protected LwselSeveritySummary[] generateBaseSummary() {
        LwselSeveritySummary[] severitySummary = null;
        try {
            NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(getDataSourceName());
            NCWColors severityColors = ((NCWOSConfig) dataSource.getDataSourceConfig()).getColors();
            // setup summary
            NCWColor maxSeverityColor = severityColors.getMaxSeverityColor();
            int maxSeverity = maxSeverityColor.getNumericValue();
            // One slot for every severity from 0 up to the maximum, so the severity value can be
            // used directly as the index; a maximum of 5 gives 6 entries.
            severitySummary = new LwselSeveritySummary[maxSeverity + 1];
            for (int i = 0; i < severitySummary.length; i++) {
                severitySummary[i] = new LwselSeveritySummary();
                severitySummary[i].setSeverity(i);
            }
        } catch (Exception e) {
            // If the colours cannot be read, the summary stays null.
            e.printStackTrace();
        }
        return severitySummary;
    }
    
    /**
     * Returns the view object for the entity name of this bean
     * @param entityName
     * @return View 
     * @throws NoSuchEntityException
     * @throws NoSuchViewException
     */
    protected View getView(String entityName) throws NoSuchEntityException, NoSuchViewException {
        String viewName = getEntityEngine().getEntityView(getEntityname(), getSession());
        return getViewBox().getView(viewName);
    }

    /**
     * Builds the index of the view fields and the query fields of this entity
     * @param view
     * @return LwselFieldIndex
     * @throws Exception
     */
    protected LwselFieldIndex getFieldsIndex(View view) throws Exception {
        LwselFieldIndex fieldsIndex = new LwselFieldIndex();
        String[] queryFields = null;
        queryFields = getAlertData().getQueryFieldsAsArray(getEntityname(), getSession(), getDataSourceName());
        fieldsIndex.setViewFields(view.getFilteredFieldsAsArray(getDataSourceName()));
        fieldsIndex.setQueryFields(queryFields);
        return fieldsIndex;
    }

    /**
     * Builds the rows of the current page and the severity summary
     */
    protected void populateTableData() {

        List dataRows = null;
        View view = null;
        Object[] dataRow = null;
        // The page size is only a starting capacity; the list holds just the rows of the current
        // page that pass the quick filter.
        List tableRowsList = new ArrayList(getPageSize());
        LwselTableRow[] tableRows = null;
        LwselColumnSortComparator sortComparator = null;
        int rowIndex = 0;
        LwselFieldIndex fieldsIndex = null;
        int startPoint = getPageBean().getStart();

        // last row of this page
        int endPoint = getPageBean().getEndPoint();
        // used to store total number of rows in this data set
        int totalDataSetSize = 0;
        // used to hold current row being processed
        LwselTableRow row = null;
        // get a severity summary object
        LwselSeveritySummary[] severitySummary = generateBaseSummary();
        int pageRows = 0;

        try {

            view = getView(getEntityname());
            fieldsIndex = getFieldsIndex(view);
            fieldsIndex.init();
            if (fieldsIndex != null) {
                sortComparator = genarateColumnSorting(fieldsIndex);
            }
            // get a list of alerts data from AlertData engine
            dataRows = getAlertData().getAlerts(getEntityname(), getDataSourceName(), getSession());
            // setup memory for table rows
            tableRows = new LwselTableRow[endPoint - startPoint + 1];
            // The total counts every alert returned, including rows that the quick filter later
            // hides.
            totalDataSetSize = dataRows.size();
            getPageBean().setTotalNumberOfRows(totalDataSetSize);
            setTotalRows(totalDataSetSize);

            List allRowsList = new ArrayList(totalDataSetSize);
            for (int i = 1; i <= totalDataSetSize; i++) {
                // generate a table row for each dataRow
                dataRow = (Object[]) dataRows.get(i - 1);
                //create a table row for this data row
                allRowsList.add(generateTableRow(view, dataRow, fieldsIndex));
            }
            // sort the rows of the whole data set
            if (sortComparator != null) {
                // Sorting happens before the page is cut, so it orders the whole data set.
                Collections.sort(allRowsList, sortComparator);
            }
            // process all rows in the view
            for (int i = 1; i <= totalDataSetSize; i++) {
                row = (LwselTableRow) allRowsList.get(i - 1);
                
                // is this data row to be displayed?
                if (isDisplayRow(startPoint, endPoint, i) && !row.isFiltered()) {
                    tableRowsList.add(row);
                    // only increment page count here
                    if (severitySummary.length > Integer.parseInt(row.getSeverity()))
                        severitySummary[Integer.parseInt(row.getSeverity())].incrPageCount();
                    pageRows++;
                }
                // always increment severity total
                if (severitySummary.length > Integer.parseInt(row.getSeverity()))
                    severitySummary[Integer.parseInt(row.getSeverity())].incrTotalCount();
            }
            // Row counts, the summary and the rows are stored only when the whole pass succeeds;
            // any exception leaves the previous values in place.
            setPageRows(pageRows);
            setSeveritySummary(severitySummary);
            setTableRows((LwselTableRow[]) tableRowsList.toArray(new LwselTableRow[tableRowsList.size()]));
        } catch (NoSuchEntityException NSEe) {
            NSEe.printStackTrace();
        } catch (NoSuchViewException NSVE) {
            NSVE.printStackTrace();
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * Gets the userName attribute of the LwselTableView object
     * 
     * @return The userName value
     */
    public String getUserName() {
        // The user name, the connection sessions and the locale all come from session attributes,
        // so a session must be set before rows or headings are built.
        return (String) getSession().getAttribute("login.name");
    }

    /**
     * Gets the connectionSessions attribute of the LwselTableView object
     * 
     * @return The connectionSessions value
     */
    public NCWConnectionSessions getConnectionSessions() {
        return (NCWConnectionSessions) getSession().getAttribute("datasource.connectionsessions");
    }

    /**
     * Gets the locale attribute of the LwselTableView object
     * 
     * @return The locale value
     */
    public Locale getLocale() {
        return (Locale) getSession().getAttribute("login.locale");
    }
}
