package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.view.View;
import com.velvedex.wave.view.ViewBox;
import com.velvedex.wave.view.VisualEntry;

import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

/**
     * The TableViewHandlerRequest object is used by TableViewHandler
     * to process the 'Table' command from the map pages it is being accessed 
     * from.
     * @see com.velvedex.wave.servlets.TableViewHandler;
     */
public class TableViewHandlerRequest extends InserterHandlerRequest implements ParseDataSource
{
    private Locale _locale = null;
    private NCWConnectionSessions _connectionSessions = null;
    
    private int _actionType = 0;
    protected String _entityName;
    protected EntityEngine _entityEngine = EntityEngine.getInstance();
    protected ViewBox _viewBox = ViewBox.getInstance();
    protected String _mapName;
    protected View _view = null;
    //when false, no view is looked up for formatting the table.
    private boolean _useViewFormatting = true;
    //if set to true, does not check for bounds on table
    private boolean _renderFullTable;
    /**
     * These option tokens are matched in lower case and must appear comma-separated after
     * "tableviewoptions=".
     */
    protected static final String _TABLE_OPTIONS = "tableviewoptions";
    // these  should only be used when rendering a table
    protected static final String _TABLE_OPTION_FULL_TABLE = "fulltable";
    protected static final String _TABLE_OPTION_ROWS_ONLY = "rowsonly";
    protected static final String _TABLE_OPTION_NO_HEADER = "noheader";
    protected static final String _TABLE_OPTION_NO_VIEWFORMATTING = 
            "noviewformating";
    private int[] _columns = null;
    //the following stay null when no view is found
    private int[] _widths = null;
    private String[] _titleJustifies = null;
    private String[] _columnJustifies = null;
    private static final String _CENTRE="centre";
    private static final String _CENTER = "center";
    /**
     * A value of -1 means "not set". setStartAndEndPoints later replaces it with a default derived
     * from the data.
     */
    private int _startPoint = -1;
    private int _endPoint = -1;
    private int _slashPoint = 1;

    private int _maxRows = -1;
    private boolean _trimTable;
    private int _dataSize = 0;
    //after the table is generated, the number of lines drawn is set.
    private int _renderedRowCount = -1;
    protected static final int _RENDER_FULL_TABLE = 0;
    //render the data without a table tag
    public static final int RENDER_ROWS_ONLY = 1; 
    //render the data without a header tables
    public static final int RENDER_NO_HEADER = 2; 
    private int _renderType = -1;
    private boolean _provideSummary = false;
    private TableViewSummaryPageElement _summaryPageElement;
    //true if either a startrows or an endrows parameter
    //exists for this entity in the handler parameters
    private boolean _sliced = false;
    //size of the reduced table
    private int _reducedTableSize = -1;
    
    /**
    * calls super and sets the command data to passed data, 
    * then calls init, initialising _entityName and _mapName
    * NCOHandlerParameters is a collection of parameters passed to the
    * RegionPage To allow filtering, etc.
    * @param commandData
    * @param userName
    * @param dataSourceName
    * @param params
    * @see com.velvedex.wave.servlets.InserterHandlerRequest;
    */
    public TableViewHandlerRequest(String commandData, 
            String userName,
            String dataSourceName,
            NCOHandlerParameters params,
            TableViewSummaryPageElement summaryPageElement,
            HttpSession session) {
        super(commandData, userName, dataSourceName);
        init();
        // A summary is provided only when a summary page element was passed in.
        _provideSummary = (summaryPageElement != null);
        _summaryPageElement = summaryPageElement;
        
        //i18n
        _locale = I18NLocale.getLocale(session);
        // The session must not be null here, because it supplies both the locale and the
        // connection sessions.
        _connectionSessions = (NCWConnectionSessions)session.getValue("datasource.connectionsessions");
        
        // This runs after init(), because the row and column parameters are looked up by the
        // entity name parsed there.
        initValues(params);
    }
    
    /**
    * calls super a sets the command data to passed data, 
    * then calls init, initialising _entityName and _mapName
    * 
    */
    public TableViewHandlerRequest(String commandData, 
            String userName,
            String dataSourceName, 
            int startPoint, 
            int endPoint, 
            HttpSession session) {
        super(commandData, userName, dataSourceName);
        init();
        // With this constructor the table is never marked as sliced, even when explicit points are
        // given.
        initValues(startPoint, endPoint, null);
        
        //i18n
        _locale = I18NLocale.getLocale(session);
        _connectionSessions = (NCWConnectionSessions)session.getValue("datasource.connectionsessions");
    }
    
    /**
     *
     * Returns NCWConnectionSessions object for this user.
     *
     */
    public NCWConnectionSessions getConnectionSessions() {
        return _connectionSessions;
    }
    
    /**
     *
     * Returns Locale for the Table
     *
     */
    public Locale getLocale() {
        return _locale;
    }

    
    /**
    * returns true if 
    * _renderType == RENDER_ROWS_ONLY ||
    * _renderType == RENDER_NO_HEADER
    */
    public boolean noHead() {
        return ((_renderType == RENDER_ROWS_ONLY) || 
                (_renderType == RENDER_NO_HEADER));
    }
    
    /**
    * returns true if a summary is requested of this table
    */
    public boolean provideSummary() {return _provideSummary;}

    
    /**
    * returns true if a summary page element exists and
    * _summaryPageElement.showColumns() is true
    */
    public boolean provideColumnSummary() {
        if(_summaryPageElement == null)
            return false;
        return _summaryPageElement.showColumns();
    }
    
    /**
    * returns true if a summary page element exists and
    * _summaryPageElement.showStartAndEnd() is true
    */
    public boolean provideStartAndEndSummary() {
        if(_summaryPageElement == null)
            return false;
        return _summaryPageElement.showStartAndEnd();
    }
    
    public boolean useViewFormatting(){return _useViewFormatting;}
    
    /**
    * returns the view
    */
    public View getView(){return _view;}
    
    
    /**
    * returns true if a summary page element exists and
    * _summaryPageElement.showCount() is true
    */
    public boolean provideCountSummary() {
        if(_summaryPageElement == null)
            return false;
        return _summaryPageElement.showCount();
    }
    
    /**
    * sets the data size from the passed data, then sets the start and end
    * points and realigns them if they lie beyond the data.
    * @param data
    * @param numOfLines
    */
    public void evaluate(List data, int numOfLines) {
        // dataSize is the last row index, not the row count. For example, 10 rows give 9, and an
        // empty list gives -1.
        int dataSize = data.size() - 1;
        _dataSize = dataSize;
        _reducedTableSize = numOfLines;
        // A negative difference means the end point lies inside the data. A positive difference is
        // how far the end overshoots.
        int difference = setStartAndEndPoints(dataSize, numOfLines);
        if (_startPoint > dataSize) {
            // The start lies past the data. The window keeps its width and is shifted so it ends
            // on the last row. For example, with start 12, end 15 and dataSize 9, the result is
            // start 6, end 9.
            realignStartAndEnd(dataSize, difference, numOfLines);
        } 
        else if (_endPoint > dataSize) {
            realignEnd(dataSize, difference, numOfLines);
        }
    }

    
    /**
    * sets the end point to dataSize, then moves the start point back by the
    * difference, unless the difference is greater than dataSize.
    */
    private final void realignEnd(int dataSize, int difference, int numOfLines) {
        _endPoint = dataSize;
        // The window is shifted back by the overshoot unless that would go past the data size. For
        // example, with start 5, end 12 and dataSize 9, the result is start 2, end 9.
        _startPoint -= (difference > dataSize) ? 0 : difference;
        if (_startPoint < 0)
            _startPoint = 0;
    }
    
    /**
    * seta the start point from dataSize the difference between end and start, 
    * and set end point to
    * dataSize. Then, if start is still < 0, set it to 0
    */
    private final void realignStartAndEnd(int dataSize, int difference, int numOfLines) {
        _startPoint = (dataSize - _endPoint) + _startPoint;
        _endPoint = dataSize;
        if (_startPoint < 0)
            _startPoint = 0;
    }

    
    /**
    * sets the start point to zero of it's still < 0, then, if the end point is
    * < 0, sets it to numOfLines - 1 or dataSize, which ever is smaller
    * @param dataSize
    * @return the difference between endPoint and dataSize
    */
    private final int setStartAndEndPoints(int dataSize, int numOfLines) {
        // This method only fills in defaults. The end default covers numOfLines rows, or the whole
        // data set when the full table is requested or the request is sliced.
        if (_startPoint < 0)
            _startPoint = 0;
        if (_endPoint < 0) {
            //if we're expecting the full table to render, 
            //then set the end point to dataSize rather than
            //numOfLines -1
            if(this.renderFullTable() || _sliced)
                _endPoint = dataSize;
            else
                _endPoint = ((numOfLines - 1) < dataSize) ? (numOfLines - 1):dataSize;
        }
        return (_endPoint - dataSize);
    }

    
    /**
    * checks if the command data contains a slash
    */
    public boolean isValid() {
        // This also records where the slash is. The result is stored in _slashPoint even when it
        // is -1.
        _slashPoint = _commandData.indexOf('/');
        return _slashPoint != -1;
    }
    
    /**
    * if valid, reads the start rows, end rows and columns for this entity
    * from the passed parameters and initialises the values with them.
    * @param params
    * @see com.velvedex.wave.servlets.TableViewHandlerRequest;
    */
    private void initValues(NCOHandlerParameters params) {
        // Invalid command data leaves the start and end points at -1 and the columns at null.
        if (_valid) {
            //set the start and end rows.
            //if one is null set it to -1,
            //then pass initValues start and end rows
            int startPointValue = -1;
            int endPointValue = -1;
            Integer startPoint = params.getStartRowsParameters(_entityName);
            Integer endPoint  = params.getEndRowsParameters(_entityName);
            int[] columns = params.getColumnsParameters(_entityName);
            if(startPoint != null)
                startPointValue = startPoint.intValue();
            if(endPoint != null)
                endPointValue = endPoint.intValue();
            // Giving either bound marks the request as sliced, and a sliced table is never reduced
            // by maxRows.
            if((startPoint != null) || (endPoint != null))
                _sliced = true;
            initValues(startPointValue, endPointValue, columns);
        }
    }
    
    /**
    * initialises _entityName, _mapName, dataSourceName, _maxRows from the command data
    */
    protected void init() {
        // Without a '/', the map and entity stay null and no options are parsed. setView still
        // runs.
        if(_commandData.indexOf("/") != -1) {
            StringTokenizer st = new StringTokenizer( _commandData, "/" );
            int nrOFDelim = 0;
            String tableViewOptions = null;
            while ( st.hasMoreTokens() ) {
                String value = st.nextToken();
                if(nrOFDelim == 0){
                    _mapName = value;
                }
                else if(nrOFDelim==1){
                    _entityName = value;
                }
                else if(nrOFDelim >= 2){
                    // The number is read from character 8 onward, so it assumes the segment starts
                    // with "maxrows=". If parsing fails, maxRows falls back to -1.
                    if (value.indexOf("maxrows=")!=-1) {
                    //expect to start with maxrows
                        try {
                            _maxRows = 
                            Integer.parseInt(value.substring(8,value.length()));
                        } 
                        catch (Exception e) {
                            e.printStackTrace();
                            _maxRows = -1; 
                        }
                    }
                    else if (value.indexOf(_TABLE_OPTIONS)!= -1) {
                        tableViewOptions = value;
                    }
                    else {
                        _dataSourceName = value;
                    }
                }
                nrOFDelim++;
            }
            // Options are applied after all tokens are read, so their position in the path does
            // not matter.
            if(tableViewOptions != null)
                initRenderType(tableViewOptions);
        }

        // setView depends on _entityName and _useViewFormatting being parsed first. A
        // "noviewformating" option therefore has to be applied before this call.
        setView();
        // no maxrows given: fall back to the maxtablesize system property
        if (_maxRows==-1) { 
            String maxsize = System.getProperty("maxtablesize", null);
            if (maxsize != null) {
                try {
                    _maxRows = Integer.parseInt(maxsize);
                    _trimTable = true;
                } 
                catch (NumberFormatException NFE) {
                    _maxRows=-1;
                    _trimTable = false;
                }
            }
            else
                _trimTable = false;
        }
        else{
            _trimTable = true;
        }
    }
    
    /**
    * sets any customized render type.
    * @param operationString
    */
    private void initRenderType(String operationString) {
        int tableOptionsLocation = operationString.indexOf(_TABLE_OPTIONS);
        if(tableOptionsLocation == -1)
            return;
        String tableViewOptionsString = 
                operationString.substring(tableOptionsLocation,
                        operationString.length());
        // Everything after the first '=' following "tableviewoptions" is the option list.
        int equalsLocation = tableViewOptionsString.indexOf("=");
        if(equalsLocation == -1)
            return;
        setRenderType(tableViewOptionsString.substring(equalsLocation + 1));
    }
    
    /**
    * returns a string representing the render type
    */
    public String getRenderTypeString() {
        String mode = null;
        switch(_renderType){
            case RENDER_ROWS_ONLY:
                mode = _TABLE_OPTION_ROWS_ONLY;
                break;
            case RENDER_NO_HEADER: 
                mode = _TABLE_OPTION_NO_HEADER;
                break;
            default: 
                mode = new Integer(_renderType).toString();
        }
        return mode;
    }
    
    /**
    * takes a string and sets the render type. Can be 
    * RENDER_NO_HEADER: noheader
    * RENDER_ROWS_ONLY: rowsonly.
    * This decides which table view is output.
    */
    private void setRenderType(String renderString) {
        // Tokens are compared after lower-casing, and unknown tokens are ignored. If both rowsonly
        // and noheader appear, the last one wins.
        String lcstring = renderString.toLowerCase();
        StringTokenizer tokens = new StringTokenizer(lcstring, ",");
        while(tokens.hasMoreTokens()){
            String token = tokens.nextToken();
            if(_TABLE_OPTION_FULL_TABLE.equals(token)){
                setRenderFullTable(true);
            }
            else if(_TABLE_OPTION_ROWS_ONLY.equals(token)){
                _renderType = RENDER_ROWS_ONLY;
            }
            else if(_TABLE_OPTION_NO_HEADER.equals(token)){
                _renderType = RENDER_NO_HEADER;
            }
            else if(_TABLE_OPTION_NO_VIEWFORMATTING.equals(token)) {
                _useViewFormatting = false;
            }
        }
    }
    

    
    /**
    * returns _widths
    */
     public int[] getWidths(){return _widths;}

    /**
    * returns _titleJustifies
    */
     public String[] getTitleJustifies(){return _titleJustifies;}
     
     /**
    * returns _columnJustifies
    */
     public String[] getColumnJustifies(){return _columnJustifies;}

    /**
        * returns the column widths of the passed view
        */
    private int[] getWidths(View view) {
        int size = 0;
        int[] widths = null;
        VisualEntry columnVisual = null;
        
        if(view == null) {
            // A null view means setView found no view. It returns null here, which leaves the
            // formatting arrays null.
            Utility.bail(1,"");
            return null;
        }
        size = view.getSize();
        widths = new int[size];
        for(int i=0;i<size;i++){
            widths[i] = view.getVisualEntry(i).getColumnWidth();
        }
        return widths;
    }
    
    /**
        * returns the title justifications of the passed view
        */
    private String[] getTitleJustifies(View view) {
        int size = 0;
        String[] titleJustifies = null;
        VisualEntry columnVisual = null;
        
        if(view == null) {
            Utility.bail(1,"");
            return null;
        }
        size = view.getSize();
        titleJustifies = new String[size];
        for(int i=0;i<size;i++){
        
            titleJustifies[i] = view.getVisualEntry(i).getTitleJustifyString();
            // "centre" is normalised to "center" so it can be used as an HTML alignment value.
            if(_CENTRE.equals(titleJustifies[i]))
                    titleJustifies[i]= _CENTER;
        }
        return titleJustifies;
    }

    /**
        * returns the column justifications of the passed view
        */
    private String[] getColumnJustifies(View view) {
        int size = 0;
        String[] columnJustifies = null;
        VisualEntry columnVisual = null;
        
        if(view == null) {
            Utility.bail(1,"");
            return null;
        }
        size = view.getSize();
        columnJustifies = new String[size];
        for(int i=0;i<size;i++){
            columnJustifies[i] = view.getVisualEntry(i).getFieldJustifyString();
            if(_CENTRE.equals(columnJustifies[i]))
                    columnJustifies[i] = _CENTER;
        }
        return columnJustifies;
    }
    
    
    /**
    * Returns if _useViewFormatting is false, otherwise attempts to find a view
    * from the entitiyname. if so, it sets _view, _widths, _tiltleJustifies
    * and _columnJustifies.
    */
    private void setView() {
        String viewName = null;
        if(!_useViewFormatting)
            return;
        try {
            // Any failure here, including a null or unknown entity, is swallowed. The view and the
            // formatting arrays then stay null.
            viewName = _entityEngine.getEntityView(_entityName, null);
            _view = _viewBox.getView(viewName);
            _widths = getWidths(_view);
            _titleJustifies = getTitleJustifies(_view);
            _columnJustifies = getColumnJustifies(_view);
        } 
        catch (Exception Ex) { //bad entity, don't set view
            if (Utility.debug()){
                Ex.printStackTrace();
            }
        }
    }
    
    /**
    * returns false if maxRows is -1, the table is sliced or the full table
    * is requested, otherwise it returns true if the data size is greater
    * than maxRows
    */
    public boolean reducedTable() {
        //no server default, do not limit
        if (_maxRows== -1) { 
            return false;
        }
        //number of rows wanted.
        int rowsRequested = _endPoint - _startPoint;
        //a sliced table is an unreduced table
        if(_sliced) {
            return false;
        }
        //specifically set to show full table.
        if(_renderFullTable) {
            return false;
        }
        
        // _dataSize holds the last index, so adding 1 gives the row count. The table is reduced
        // when that count exceeds maxRows.
        return (_dataSize +1 > _maxRows);
    }

    
    /**
    * sets _renderFullTable to pased value
    */
    private void setRenderFullTable(boolean renderFullTable) {
        _renderFullTable = renderFullTable;
}

    
    /**
    * sets _renderedRowCount to passed value
    */
    public void setRenderedRowCount(int rowCount) {
        _renderedRowCount = rowCount;
    }

    // Data Summary Methods
    
    /**
    * returns _maxRows 
    */
    public int getMaxRows() {
        return _maxRows;
    }
    
    /**
    * returns _renderedRowCount,
    * This method is useful, for TableView summaries.
    * This value returned is not always set, so, you should use
    * getDataSize() first.
    */
    public int getRenderedRowCount() {
        return _renderedRowCount;
    }
    
    /**
    * returns _dataSize + 1
    * This method is useful, for TableView summaries.
    */
    public int getDataSize() {
        // This adds one because _dataSize stores the last index. An empty list therefore yields 0.
        return _dataSize + 1;
    }
    
    /**
    * return _renderType
    */
    public int getRenderType() {
        return _renderType;
    }
    
    /**
    * Returns true if the process request wants to render the full table
    * uses: /map/entity/tableviewoptions=fulltable,.... to set to true
    */
    public boolean renderFullTable() {
        return _renderFullTable;
    }
    
    /**
    * initialises _startPoint, _endPoint and _columns
    */    
    private void initValues(int startPoint, int endPoint, int[] columns) {
        _startPoint = startPoint;
        _endPoint = endPoint;
        _columns = columns;
    }
    
    /**
    * returns _mapName
    */
    public String getMapName() {
        return _mapName;
    }
    
    /**
    * returns the entity name from the command data
    */
    public String getEntityName() {
        return _entityName;
    }
    
    /**
    * returns String representing the TableViewHandlerRequest
    */
    public String toString() {
        String mode = getRenderTypeString();
        return new StringBuffer().append("TableViewHandlerRequest: entityName: ").append(_entityName).append(" mapName: ").append(_mapName).append(" start point = ").append(_startPoint).append(" end point = ").append(_endPoint).append(" render mode : ").append(mode).append(" renderfull table? ").append(_renderFullTable).toString();
    }
    
    /**
    * @return startpoint as an int
    */
    public int getStartPoint() {
        return _startPoint;
    }
    
    /**
    * @param startpoint as an int
    */
    public void setStartPoint(int startPoint) {
        _startPoint = startPoint;
    }

    
    /**
    * @return endpoint as an int
    */
    public int getEndPoint() {
        return _endPoint;
    }
    
    /**
    * @param endpoint as an int
    */
    public void setEndPoint(int endPoint) {
        _endPoint = endPoint;
    }

    
    /**
    * sets _columns to the passed columns
    * @param columns
    */
    public void setColumns(int[] columns) {
        _columns = columns;
    }
    
    public int[] getColumns() {
        return _columns;
    }
    
    /**
     * Resolves a parse element to its text. Type -1 and type 0 both pass the raw value through.
     * Types 10 to 13 are map, entity, one-based end row and row count. Any other type gives an
     * empty string.
     */
    public String translateDataElement(InserterParseElement element, Locale locale) {
        int type = element.getType();
        String result = null;
        switch(type){
            case -1:
                return element.getValue();
            case 0: 
                result = element.getValue();
                break;
            case 10: 
                result = getMapName();
                break;
            case 11: 
                result = getEntityName();
                break;
            case 12: 
                result = Integer.toString(getEndPoint()+ 1);
                break;
            case 13: 
                result = Integer.toString(getDataSize());
                break;
            default: 
                result = "";
                break;
        }
        return result;
    }
    
}
