package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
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
 * Parses command data of the form map/entity[/maxrows=N][/tableviewoptions=...][/datasource]. It
 * also holds the row window and the column formatting used when rendering.
 */
public class TableViewHandlerRequest extends InserterHandlerRequest
    implements ParseDataSource {
  private Locale _locale = null;
  private NCWConnectionSessions _connectionSessions = null;
  private int _actionType = 0; // Not currently used

  protected String _entityName;
  protected EntityEngine _entityEngine = EntityEngine.getInstance ();
  protected ViewBox _viewBox = ViewBox.getInstance ();
  protected String _mapName;
  protected View _view = null;
  private boolean _useViewFormatting = true; // defaults to true, using the view templates.

  private boolean _renderFullTable; // true:  ignore user-requested start and end points and
  // render the entire table.
  // false: render only the rows between (and including)
  //        the start and end points.

  protected final static String _TABLE_OPTIONS                  = "tableviewoptions";  // parameter to specify table rendering options
  protected final static String _TABLE_OPTION_FULL_TABLE        = "fulltable";         // value to specify the writing of the full table
  protected final static String _TABLE_OPTION_ROWS_ONLY         = "rowsonly";          // value to specify RENDER_ROWS_ONLY
  protected final static String _TABLE_OPTION_NO_HEADER         = "noheader";          // value to specify RENDER_NO_HEADER
  protected final static String _TABLE_OPTION_NO_VIEWFORMATTING = "noviewformating";   // value to prevent the use of view formatting for the table.

  // stores column widths for view formatting
  private int[] _columns; // list of columns to be rendered
  private int[] _widths; // stores incoming column widths for rendering
  private String[] _titleJustifies; // stores incoming column title alignments for rendering
  private String[] _columnJustifies; // stores incoming column alignments for rendering
  private final static String _CENTRE = "centre";
  private final static String _CENTER = "center";

  /**
   * The start and end points are 0-based row indexes, and both ends are included. A value of -1
   * means not requested, and evaluate() fills it in.
   */
  private int _startPoint      = -1;
  private int _endPoint        = -1;
  private int _slashPoint      =  1;
  private int _maxRows         = -1;
  private boolean _trimTable ;

  /** The size of the data in the original uncut table, excluding the header row */
  private int _dataSize        =  0;
  /** The size of the table, as rendered by the handler */
  private int _renderedRowCount= -1;

  protected final static int _RENDER_FULL_TABLE = 0;
  public final static int RENDER_ROWS_ONLY = 1;
  public final static int RENDER_NO_HEADER = 2;

  private int _renderType      = -1;


  private boolean _provideSummary  = false;  // Make a summary table
  private TableViewSummaryPageElement _summaryPageElement;
  private boolean _sliced     = false;  // indicates the presence of start or end parameters in the request
  private int _reducedTableSize   = -1; // the number of rows requested, equal to the maximum size of the table.

  public TableViewHandlerRequest(String commandData, String userName,
      String dataSourceName, NCOHandlerParameters params,
      TableViewSummaryPageElement summaryPageElement, HttpSession session) {
    super(commandData, userName, dataSourceName);
    init();

    _provideSummary = summaryPageElement != null;
    _summaryPageElement = summaryPageElement;
    // The session must not be null. The locale and connection sessions stay null if the session
    // does not hold them.
    _locale = (Locale) session.getValue("login.locale");
    _connectionSessions = (NCWConnectionSessions)
        session.getValue("datasource.connectionsessions");

    // Runs after init(), because initValues reads _valid and _entityName, which are set while the
    // command data is parsed.
    initValues(params);
  }

  public TableViewHandlerRequest(String commandData, String userName,
                                 String dataSourceName, int startPoint, int endPoint, HttpSession session) {

    super(commandData, userName, dataSourceName);
    init();
    initValues(startPoint, endPoint, null);
    _locale = (Locale) session.getValue("login.locale");
    _connectionSessions = (NCWConnectionSessions)
                          session.getValue("datasource.connectionsessions");
  }

  public NCWConnectionSessions getConnectionSessions () {
    return _connectionSessions;
  }

  public Locale getLocale () {
    return _locale;
  }

  public boolean noHead(){
    return (_renderType == RENDER_ROWS_ONLY || _renderType == RENDER_NO_HEADER);
  }

  public boolean provideSummary(){
    return _provideSummary;
  }

  public boolean provideColumnSummary () {
    if(_summaryPageElement == null) {
      return false;
    } else {
      return _summaryPageElement.showColumns ();
    }
  }

  public boolean provideStartAndEndSummary () {
    if (_summaryPageElement == null) {
      return false;
    } else {
      return _summaryPageElement.showStartAndEnd ();
    }
  }

  public boolean useViewFormatting () {
    return _useViewFormatting;
  }

  /**
   * @return the view set up for this request's entity, or null if none
   */
  public View getView () {
    return _view;
  }

  public boolean provideCountSummary () {
    if (_summaryPageElement == null) {
      return false;
    } else {
      return _summaryPageElement.showCount ();
    }
  }

  /**
   * The data includes a header row, so a list of 11 rows gives a data size of 10. The start and
   * end points are clamped so the window stays within the data.
   */
  public void evaluate (List data, int numOfLines) {
    int dataSize = data.size () - 1;
    _dataSize = dataSize; // The dataSize excluding the header row
    _reducedTableSize = numOfLines; // The size of the reduced table if constrained

    int difference = setStartAndEndPoints (dataSize, numOfLines);

    if (_startPoint > dataSize) {
      realignStartAndEnd (dataSize, difference, numOfLines);
    } else if (_endPoint > dataSize) {
      realignEnd (dataSize, difference, numOfLines);
    }
  }

  private final void realignEnd (int dataSize, int difference, int numOfLines) {
    _endPoint = dataSize;
    // The start point is shifted back by the overshoot only when the overshoot is no bigger than
    // the data size. For example, with dataSize 10 and end 12 (difference 2), start 5 becomes 3
    // and end becomes 10.
    _startPoint -= (difference > dataSize) ? 0 : difference;
    if (_startPoint < 0) {
      _startPoint = 0;
    }
  }

  /**
   * Moves the end point to the last row of the data and shifts the start point back so that
   * the requested number of rows is shown where possible; the start point never goes below 0.
   * @param dataSize
   * @param difference
   * @param numOfLines
   */
  private final void realignStartAndEnd (int dataSize, int difference, int numOfLines) {
    // This keeps the window width when possible. For example, with dataSize 10, start 15 and end
    // 20, the new start is 10 - 20 + 15 = 5 and the end is 10.
    _startPoint = dataSize - _endPoint + _startPoint;
    _endPoint = dataSize;
    if (_startPoint < 0) {
      _startPoint = 0;
    }
  }

  /**
   *
   * @param dataSize int
   * @param numOfLines int
   * @return return the difference between (_endPoint - dataSize) that is used to calculate
   * the startPoint or endPoint in the event that the startPoint or endPoint exceeds the dataSize.
   */
  private final int setStartAndEndPoints (int dataSize, int numOfLines) {
    if (_startPoint < 0) {
      _startPoint = 0;
    }
    if (_endPoint < 0) {
      if (renderFullTable () || _sliced) {
        // The end point is the last row of the table
        _endPoint = dataSize;
      } else {
        // No start or end point was requested, so the table is reduced to numOfLines rows
        // when it has more rows than that.
        _endPoint = (numOfLines < dataSize) ? numOfLines - 1 : dataSize;
      }
    }
    return _endPoint - dataSize;
  }

  public boolean isValid () {
    // This also caches where the first "/" is. A command with no "/" is invalid.
    _slashPoint = _commandData.indexOf ('/');

    return (_slashPoint != -1);
  }

  private void initValues (NCOHandlerParameters params) {
    if (_valid) {
      int startPointValue = -1;
      int endPointValue = -1;
      Integer startPoint = params.getStartRowsParameters (_entityName);
      Integer endPoint = params.getEndRowsParameters (_entityName);
      int[] columns = params.getColumnsParameters (_entityName);
      if (startPoint != null) {
        startPointValue = startPoint.intValue ();
      }
      if (endPoint != null) {
        endPointValue = endPoint.intValue ();
      }
      if (startPoint != null || endPoint != null) {
        _sliced = true;
      }

      initValues (startPointValue, endPointValue, columns);
    }
  }

  protected void init() {
    String value;

    // Without a "/", no fields are parsed, so the map and entity stay null and the table view
    // handler rejects the request.
    if (_commandData.indexOf("/") != -1) {

    StringTokenizer st = new StringTokenizer(_commandData, "/");
    int nrOFDelim = 0;
    String tableViewOptions = null;

      while (st.hasMoreTokens ()) {

        value = st.nextToken();
        if (nrOFDelim == 0) { // map
          _mapName = value;
        } else if (nrOFDelim == 1) { // entity
          _entityName = value;
        } else if(nrOFDelim >= 2) {
          // The value after the 8-character "maxrows=" prefix is parsed. A value that does not
          // parse leaves maxRows at -1, which means no limit.
          if (value.indexOf("maxrows=") != -1) {
            try {
              _maxRows = Integer.parseInt(value.substring(8,value.length()));
            } catch (Exception e) {
              e.printStackTrace();
              _maxRows = -1;
            }
          } else if (value.indexOf("tableviewoptions") != -1) {
            tableViewOptions = value;
          } else { // default should be the datasource
            _dataSourceName = value;
          }
        }
        nrOFDelim++;
      }

      if (tableViewOptions != null) {
        initRenderType(tableViewOptions);
      }

    }

    // Runs after parsing so that _entityName and any "noviewformating" option are already set.
    setView();

    // Read the maximum table size out of the properties
    if (_maxRows == -1) {
      // The system property applies only when the command data gave no maxrows.
      String maxsize = System.getProperty ("maxtablesize", null);
      if (maxsize != null) {
        try {
          _maxRows = Integer.parseInt (maxsize);
          _trimTable = true;
        } catch (NumberFormatException NFE) {
// if the supplied value is not an integer then no truncation will be allowed
          _maxRows = -1;
          _trimTable = false;
        }
      } else {
// if the maxsize property is omitted then no truncation will be allowed
        _trimTable = false;
      }
    } else {
// a maxrows value was given in the command data
      _trimTable = true;
    }
  }

  private void initRenderType (String operationString) {
    int tableOptionsLocation = operationString.indexOf (_TABLE_OPTIONS);
    if (tableOptionsLocation == -1) {
      return;
    }

    String tableViewOptionsString = operationString.substring (tableOptionsLocation,
        operationString.length ());

    int equalsLocation = tableViewOptionsString.indexOf ("=");
    if (equalsLocation == -1) {
      return;
    }

    // Everything after the first "=" is a comma-separated list of options. Unknown options are
    // ignored, and the last render-type option wins.
    setRenderType (tableViewOptionsString.substring (equalsLocation + 1 /* skip equals */));
  }


  public String getRenderTypeString () {
    String mode = null;
    switch (_renderType) {
      case RENDER_NO_HEADER:
        mode = _TABLE_OPTION_NO_HEADER;
        break;
      case RENDER_ROWS_ONLY:
        mode = _TABLE_OPTION_ROWS_ONLY;
        break;
      default:
        mode = new Integer(_renderType).toString();
    }
    return mode;
  }

  private void setRenderType (String renderString) {
    String lcstring = renderString.toLowerCase ();

    StringTokenizer tokens = new StringTokenizer (lcstring, ",");

    while (tokens.hasMoreTokens ()) {
      String token = tokens.nextToken ();
      if (_TABLE_OPTION_FULL_TABLE.equals (token)) {
        setRenderFullTable (true);
      } else if (_TABLE_OPTION_ROWS_ONLY.equals (token)) {
        _renderType = RENDER_ROWS_ONLY;
      } else if (_TABLE_OPTION_NO_HEADER.equals(token)) {
        _renderType = RENDER_NO_HEADER;
      } else if (_TABLE_OPTION_NO_VIEWFORMATTING.equals(token)) {
        _useViewFormatting = false;
      }
    }
  }

  public int[] getWidths () {
    return _widths;
  }

  public String[] getTitleJustifies () {
    return _titleJustifies;
  }

  public String[] getColumnJustifies () {
    return _columnJustifies;
  }

  private int[] getWidths (View view) {
    int size = 0;
    int[] widths = null;
    VisualEntry columnVisual = null;

    if (view == null) {
      Utility.bail (1,
                    "");
      return null;
    }
    size = view.getSize ();
    widths = new int[size];
    for (int i = 0; i < size; i++) {
      widths[i] = view.getVisualEntry (i).getColumnWidth ();
    }
    return widths;
  }

  private String[] getTitleJustifies (View view) {
    int size = 0;
    String[] titleJustifies = null;
    VisualEntry columnVisual = null;

    if (view == null) {
      Utility.bail (1,
                    "");
      return null;
    }
    size = view.getSize ();
    titleJustifies = new String[size];
    for (int i = 0; i < size; i++) {
      titleJustifies[i] = view.getVisualEntry (i).getTitleJustifyString ();

// Check whether it is American or English!
      if (_CENTRE.equals (titleJustifies[i])) {
        titleJustifies[i] = _CENTER;
      }

    }
    return titleJustifies;
  }

  private String[] getColumnJustifies (View view) {
    int size = 0;
    String[] columnJustifies = null;
    VisualEntry columnVisual = null;

    if (view == null) {
      Utility.bail (1,
                    "");
      return null;
    }
    size = view.getSize ();
    columnJustifies = new String[size];
    for (int i = 0; i < size; i++) {
      columnJustifies[i] = view.getVisualEntry (i).getFieldJustifyString ();

// Check whether it is American or English!
      if (_CENTRE.equals (columnJustifies[i])) {
        columnJustifies[i] = _CENTER;
      }
    }
    return columnJustifies;
  }

  /**
   * Construct the view and add that information to the rendering of the table.
   */
  private void setView () {
    String viewName = null;

    if (!_useViewFormatting) {
      return;
    }

    try {
      // A lookup failure leaves the view and formatting arrays null, and this is silent unless
      // debug is on.
      viewName = _entityEngine.getEntityView (_entityName, null);
      _view = _viewBox.getView (viewName);
      _widths = getWidths (_view);
      _titleJustifies = getTitleJustifies (_view);
      _columnJustifies = getColumnJustifies (_view);
    } catch (Exception Ex) {
      if (Utility.debug ()) {
        Ex.printStackTrace ();
      }
    }
  }

  /***
   *  Detect whether this request requires a table reduction
   */
  public boolean reducedTable() {

    // A request that is sliced or asks for the full table is never treated as reduced, even when
    // it has more rows than maxRows.
    if ( _maxRows == -1 ) {
      return false;
    } else {
// The end point is the last rendered row ... the rows are numbered from 0
      int rowsRequested = _endPoint - _startPoint;

      if ( _sliced ) {
        return false;
      } else if (_renderFullTable) {
        return false;
      } else {
        // _dataSize does not count the header row so we must correct for that (+1)
        return ((_dataSize + 1 > _maxRows));
      }
    }
  }

  private void setRenderFullTable (boolean renderFullTable) {
    _renderFullTable = renderFullTable;
  }

  public void setRenderedRowCount (int rowCount) {
    _renderedRowCount = rowCount;
  }

  public int getMaxRows () {
    return _maxRows;
  }

  public int getRenderedRowCount() {
    return _renderedRowCount;
  }

  /**
   * The data size plus one, to count the header row again.
   */
  public int getDataSize () {
    return _dataSize + 1;
  }

  public int getRenderType () {
    return _renderType;
  }

  public boolean renderFullTable () {
    return _renderFullTable;
  }

  private void initValues (int startPoint, int endPoint, int[] columns) {
    _startPoint = startPoint;
    _endPoint = endPoint;
    _columns = columns;
  }

  public String getMapName () {
    return _mapName;
  }

  public String getEntityName () {
    return _entityName;
  }

  public String toString () {
    String mode = getRenderTypeString();

    return "TableViewHandlerRequest: entityName: " + _entityName
    + " mapName: " + _mapName +
    " start point = " + _startPoint +
    " end point = " + _endPoint +
    " render mode : " + mode +
    " renderfull table? " + _renderFullTable;
  }

  public int getStartPoint() {
    return _startPoint;
  }

  public void setStartPoint (int startPoint) {
    _startPoint = startPoint;
  }

  public int getEndPoint() {
    return _endPoint;
  }

  public void setEndPoint (int endPoint) {
    _endPoint = endPoint;
  }

  public void setColumns(int[] columns) {
    _columns = columns;
  }

  public int[] getColumns () {
    return _columns;
  }

  public String translateDataElement(InserterParseElement element,
                                     Locale locale) {
    int type = element.getType();
    String result = null;
    switch (type) {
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
        // Converts the 0-based inclusive end point to a 1-based row number for display.
        result = Integer.toString(getEndPoint() + 1);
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
