/*
 * Turns a tool definition held in a Nova tree into a launched action. The constructor reads the
 * tool's properties and sorts its child items into selected-row fields, user parameters and
 * assignments. run() later asks the user for parameters and dispatches by method. Query and post
 * strings are built from those maps plus the values of the rows selected in the JCTable passed to
 * setTable, and missing columns are fetched from a server handler through CommunicationManager. A
 * GET tool opens one or several browser documents through the AppletContext, while a POST tool
 * sends the data and can write the reply into a browser window via JSObject.
 */
package com.velvedex.wave.applets.ael.tools;

import com.klg.jclass.table.DataViewModel;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;
import com.klg.jclass.table.SortableDataViewModel;
import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaJCDataSource;
import com.velvedex.wave.applets.ael.common.AppletUtils;
import com.velvedex.wave.applets.ael.common.ConversionSource;
import com.velvedex.wave.applets.ael.comms.CommunicationEvent;
import com.velvedex.wave.applets.ael.comms.CommunicationManager;
import com.velvedex.wave.applets.ael.comms.CommunicationRequest;
import com.velvedex.wave.applets.ael.comms.HttpCommunicationResponse;
import com.velvedex.wave.applets.ael.glue.HttpGlue;
import com.velvedex.wave.applets.ael.messages.DebugMessages;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.utility.Utility;

import java.applet.Applet;
import java.applet.AppletContext;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

/******************************************************************
 *
 * This class is responsible for managing the user tool launching capability
 * of the Alert Event List Manager.
 *
 ******************************************************************/
public class ToolComponent implements CommunicationEvent {

  /**
   * Initial and reset value of every table entry, so a zero-length value tells
   * getSelectedFieldValues that no comma separator is needed yet.
   */
  protected final static String _EMPTY_STRING = "";
  /**
   * Replaces empty row or server values so that each row still adds a non-empty item to a
   * comma-joined list, for example "a, ,c" rather than "a,,c".
   */
  protected final static String _SINGLE_SPACE = " ";

  /**
   * "sql" selects SQL_HANDLER_URL in the constructor and in runPOSTTool, and forces per-row runs
   * when selected_rows items exist; any other type uses the tool's own url property.
   */
  protected String _type = _EMPTY_STRING;
  protected String _urlString = _EMPTY_STRING; //URL
  /**
   * Passed to AppletContext.showDocument and to window.open; "_blank" asks for a new window for
   * every document shown.
   */
  protected String _target = "_blank"; //Target Window
  protected String _toolName = _EMPTY_STRING;// Name of this Tool
  protected String _text = _EMPTY_STRING; //Text prompt for Tool display name
  /**
   * Parsed from the enabled property, where only the string true in any case yields true once the
   * property is present.
   */
  protected boolean _isEnabled = true; //Is this tool enabled
  /**
   * When false, sortSelectedRowData stops after the first row it reads, so only one row's values
   * reach the request.
   */
  protected boolean _forEach = false; //Show document per table row/selected
  /**
   * Makes runGETTool use showMultiDocuments, one document per position in the selected value
   * lists, instead of showSingleDocument.
   */
  protected boolean _windowForEach = false; //Show document per table row/selected
  /**
   * Set by getUserParameters when the dialog is cancelled; run() clears it before returning, so
   * the next run starts uncancelled.
   */
  protected boolean _cancelled = false; //Was dialog cancelled
  /**
   * With GET this picks browser display over a background post to the SQL handler; with POST it
   * decides whether the reply is written into a browser window.
   */
  protected boolean _showDocument = false; //Display the returned document
  protected Applet _applet = null;
  protected JCTable _table = null;
  protected String _dataSourceName = null;
  /** Fields specified in selected_rows - fieldname->value * */
  protected Map _fieldsTable;
  /** Fields specified in user parameters - fieldname,type,prompt * */
  protected Map _userParams;
  /** Assignment values - assignname->value * */
  protected Map _assignmentValues;
  /** Selected field values - $selected_rows.fieldname->value * */
  protected Map _selectedFieldValues;
  /**
   * Names from get items, each mapped to an empty string by processGetItem.
   */
  protected Map _getTable;

  /**
   * Holds the param items in definition order as children of a "params" node. The dialog is built
   * from this tree, while _userParams is replaced by the dialog's answers on each run.
   */
  protected Nova _paramNova; // The collected user parameters as a Nova tree

  /**
   * Server-relative handler paths. The SQL handler receives sql tools and background GET posts,
   * the field handler returns columns that the table rows lack, and the field-names handler is
   * queried with the data source name only.
   */
  private final static String SQL_HANDLER_URL = "/_tb37b/ael/SQLToolHandler";
  private final static String FIELD_HANDLER_URL = "/_tb37b/ael/FieldRequestHandler";
  private final static String FIELDS_NAME_HANDLER_URL = "/_tb37b/ael/FieldsNameHandler";
  /**
   * Asked for every matched selected_rows field whether its numeric values have a display
   * conversion and what it is, so it must be non-null for tools with selected_rows items.
   */
  protected ConversionSource _conversionSource = null;
  /**
   * The url property before AppletUtils.parseURLString. runPOSTTool searches it for the $(SERVER)
   * prefix, and it stays empty for sql tools.
   */
  private String _origURLString = _EMPTY_STRING;

  /**
   * Leaves every field at its declared default: GET method, no maps and an empty URL.
   */
  ToolComponent() {

  }

  /**
   * Each optional property is read in its own try, so a missing one keeps the field's default
   * without stopping the others. The url property of a non-sql tool is required: its
   * NoSuchItemException leaves the constructor, as do those thrown by the item handlers.
   */
  ToolComponent(String toolName, Nova nova, String type, Applet applet,
      ConversionSource conversionSource, String dataSourceName) throws NoSuchItemException {

    _type = type;
    _applet = applet;
    _toolName = toolName;
    _conversionSource = conversionSource;
    _dataSourceName = dataSourceName;

    if (type.equals("sql")) {
      _urlString = SQL_HANDLER_URL;
    } else {
      _urlString = (String) nova.getProperty("url");
      _origURLString = _urlString;
      // _urlString keeps the parsed form used for GET documents, while _origURLString keeps the
      // raw form for runPOSTTool.
      _urlString = AppletUtils.parseURLString(_urlString, _applet);
    }
    try {
      String showdocument = (String) nova.getProperty("showdocument");
      // new Boolean(s) is true only for "true" ignoring case, so values such as "yes" or "1", or a
      // null value, give false.
      _showDocument = (new Boolean(showdocument)).booleanValue();
    } catch (NoSuchItemException e) {
    }

    try {
      // Uppercased so that "get" or "post" match the GET and POST constants; any other value makes
      // run() do nothing after the dialog.
      _method = ((String) nova.getProperty("method")).toUpperCase();
    } catch (NoSuchItemException e) {
    }

    try {
      String target = (String) nova.getProperty("target");
      _target = target;
    } catch (NoSuchItemException e) {
    }

    try {
      String text = (String) nova.getProperty("text");
      _text = text;
    } catch (NoSuchItemException e) {
    }

    try {
      String foreach = (String) nova.getProperty("foreach");
      _forEach = (new Boolean(foreach)).booleanValue();
    } catch (NoSuchItemException e) {
    }
    // An sql tool with any selected_rows item always runs for each selected row, whatever
    // foreach says, including when the foreach property is missing.
    if (type.equals("sql")) {
      if (forAllSelectedRows(nova)) {
        _forEach = true;
      }
    }

    try {
      String windowforeach = (String) nova.getProperty("windowforeach");
      _windowForEach = (new Boolean(windowforeach)).booleanValue();
    } catch (NoSuchItemException e) {
    }

    try {
      String enabled = (String) nova.getProperty("enabled");
      _isEnabled = (new Boolean(enabled)).booleanValue();
    } catch (NoSuchItemException e) {
    }

    // Children are handled in order, so a later assign item with the same name overwrites an
    // earlier one; children of other types are ignored.
    for (int i = 0; i < nova.getNovaCount(); i++) {
      Nova item = nova.getNovaAt(i);
      if (item.getType().equals("selected_rows")) {
        processSelectedRowsItem(item);
      } else if (item.getType().equals("param")) {
        processUserParamItem(item);
      } else if (item.getType().equals("assign")) {
        processAssignItem(item);
      } else if (item.getType().equals("get")) {
        processGetItem(item);
      }
    }

  }

  /**
  * Checks if the request page have a selected_row.
  */
  private boolean forAllSelectedRows(Nova nova) {

    // Looks only at direct children and returns at the first selected_rows item found.
    for (int i = 0; i < nova.getNovaCount(); i++) {
      Nova item = nova.getNovaAt(i);
      if (item.getType().equals("selected_rows")) {
        return true;
      }
    }
    return false;
  }

  /*********************************************************************
   *
   * Run the tool: apply the action command to the prompt conversions,
   * ask the user for parameters and launch the tool according to its
   * method.
   *
   ********************************************************************
  */
  public void run(String actionCommand) {

    // Use the action command as value of the prompt conversions
    if (actionCommand != null && _assignmentValues != null) {
      // Keys containing CONVERSION.$prompt. exist only as mirrors made by processAssignItem.
      // Overwriting them with the action command lets the chosen command travel as the prompt's
      // converted value, while the plain $prompt. entry keeps the configured value. Putting
      // existing keys does not change the map's structure, so iterating keySet stays valid.
      Set keys = _assignmentValues.keySet();
      Iterator i = keys.iterator();
      while (i.hasNext()) {
        String key = (String) i.next();
        if (key.indexOf("CONVERSION.$prompt.") != -1) {
          _assignmentValues.put(key, actionCommand);
        }
      }
    }

    // Get the user parameter values from the dialog
    _userParams = getUserParameters();
    // getUserParameters has replaced _userParams with the dialog answers, or with null when there
    // are no param items or the dialog failed. On cancel, nothing is sent.
    if (_cancelled) {
      _cancelled = false;
      return;
    }

    // GET with showDocument opens browser documents. GET without it posts to the SQL handler,
    // whatever url the tool has, and ignores the reply. POST goes through runPOSTTool, whose
    // exceptions are only printed.
    if (GET.equals(_method) && _showDocument) {
      runGETTool();
    } else if (GET.equals(_method) && !_showDocument) {
      doPost(SQL_HANDLER_URL);
    } else if (POST.equals(_method)) {
      try {
        runPOSTTool();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /*********************************************************************
   *
   * Process each selected_rows item.
   *
   ********************************************************************
  */
  protected void processSelectedRowsItem(Nova item) throws NoSuchItemException {
    // Duplicate names collapse into one entry. The empty value is the start that
    // getSelectedFieldValues appends row values to.
    String fieldName = (String) item.getProperty("name");
    if (_fieldsTable == null) {
      _fieldsTable = new HashMap();
    }
    _fieldsTable.put(fieldName, new String(_EMPTY_STRING));

  }

  protected void processGetItem(Nova item) throws NoSuchItemException {
    // Works like processSelectedRowsItem: duplicate names collapse and each value starts empty.
    String fieldName = (String) item.getProperty("name");
    if (_getTable == null) {
      _getTable = new HashMap();
    }
    _getTable.put(fieldName, new String(_EMPTY_STRING));
  }

  /*********************************************************************
   *
   * Process each parameter item to determine what user input will be
   * needed.
   *
   ********************************************************************
  */
  protected void processUserParamItem(Nova item) throws NoSuchItemException {
    // The item is stored twice: in _paramNova to build the dialog, and in _userParams, whose
    // non-null state tells getUserParameters that a dialog is needed.
    String name = (String) item.getProperty("name");
    if (_userParams == null) {
      _userParams = new HashMap();
    }
    if (_paramNova == null) {
      _paramNova = new Nova("params");
    }
    _paramNova.addNova(item);
    _userParams.put(name, item);
  }

  /*********************************************************************
   *
   * Store assignment values.
   *
   ********************************************************************
  */
  protected void processAssignItem(Nova item) throws NoSuchItemException {
    // A missing name or value property throws out of the constructor, while a value that is
    // present but null just skips the item.
    String name = (String) item.getProperty("name");
    String value = (String) item.getProperty("value");
    if (value == null)
      return;
    if (_assignmentValues == null) {
      _assignmentValues = new HashMap();
    }
    _assignmentValues.put(name, value);
    // For example, "$prompt.host" with value "srv" also stores "CONVERSION.$prompt.host" = "srv",
    // which run() may later overwrite with the action command.
    if (name.indexOf("$prompt.") != -1) {
      _assignmentValues.put("CONVERSION." + name, value);
    }
  }

  protected void cleanTable(Map table) {
    if (table == null || table.size() == 0) {
      return;
    }
    // Keys are kept so the same fields are filled on the next read. Replacing the values of
    // existing keys is not a structural change, so iterating keySet while putting is allowed.
    Set keys = table.keySet();
    Iterator i = keys.iterator();
    while (i.hasNext()) {
      Object key = i.next();
      table.put(key, new String(_EMPTY_STRING));
    }
  }

  /*********************************************************************
   *
   *  Collect the row Novas of the selected cells. Only the first row is
   *  collected unless the tool runs for each selected row.
   *
   ********************************************************************
  */
  protected Nova sortSelectedRowData(Collection cells) throws NoSuchItemException {
    Nova rows = new Nova("rows");
    NovaJCDataSource ds = (NovaJCDataSource) _table.getDataSource();
    Iterator iterator = cells.iterator();
    while (iterator.hasNext()) {
      JCCellRange cr = (JCCellRange) iterator.next();

      // Reversed ranges are swapped, so rows 7 to 3 become 3 to 7. Then end is clamped to numRows
      // - 1 and start to 0, and a range lying wholly past the table runs no iterations.
      int start = cr.start_row;
      int end = cr.end_row;
      if (cr.start_row > cr.end_row) {
        start = cr.end_row;
        end = cr.start_row;
      }
      int numRows = _table.getNumRows();
      end = end >= numRows ? numRows - 1 : end;
      start = start < 0 ? 0 : start;
      for (int i = start; i <= end; i++) {
        try {
          int row = i;
          DataViewModel dataView = _table.getDataView();
          // Selected indexes are view rows. A sortable view maps each to its data source row, so a
          // sorted display still yields the record the user sees.
          if (dataView instanceof SortableDataViewModel) {
            row = ((SortableDataViewModel) dataView).getDataRow(row);
          }
          Nova rowNova = ds.getRowNova(row);
          rows.addNova(rowNova);
          //If this is not a repeated run for the selected row(s)
          //do not iterate over multiple selections. It is also
          //possible to iterate over multiple selections and build
          //a Nova tree for the XSL transformation.
          if (!_forEach) {
            return rows;
          }
        }

        catch (Exception e) {
          // A failing row is logged with its view index and skipped while the loop goes on. With
          // _forEach false, this means a failing first row lets the next row be tried.
          System.err.println("Tool.sortSelectedRowData Unable to find row data for row" + e.getMessage());
          Object[] args = new Object[ ] { new Integer(i) };
          ErrorMessages.println("E0006", ErrorMessages.E0006, args);
        }
      }

    }
    // Overlapping ranges add the same row more than once, and its values are then appended twice.
    return rows;
  }

  /**************************************************
   *
   * For all selected rows, populate the _selectedFieldValues table with
   * pairs of field name to selected row value pairs. Assume Nova can
   * parse any data returned.
   *
   **************************************************
 */
  protected void getSelectedFieldValues() throws NoSuchItemException {
    Nova rowNova;
    String name, value;
    Object rowValue;

    // Without selected_rows fields or a selection, _selectedFieldValues is left as it was.
    if (_fieldsTable == null) {
      return;
    }
    Collection cells = _table.getSelectedCells();

    if (cells == null) {
      return;
    }
    // Rebuilt on every call, while _fieldsTable values are appended to what they already hold.
    // This is why callers run cleanTable on both after each use.
    _selectedFieldValues = new HashMap();

    Nova rows = sortSelectedRowData(cells);
    // vkey starts as every configured field name, and the first pass removes each name seen in any
    // row. For example, fields {Node, Summary} and rows carrying only Node leave vkey = [Summary].
    Vector vkey = new Vector();
    StringBuffer serials = new StringBuffer();
    Iterator it = _fieldsTable.keySet().iterator();

    Hashtable missPair = null;

    while (it.hasNext()) {
      vkey.add((String) it.next());
    }

    for (int i = 0; i < rows.getNovaCount(); i++) {

      rowNova = rows.getNovaAt(i);

      Enumeration propertyNames = rowNova.getPropertyNames();

      while (propertyNames.hasMoreElements()) {

        name = (String) propertyNames.nextElement();
        if (_fieldsTable.containsKey(name))
          vkey.remove(name);
        if (name.equals("Serial")) {
          // Serial values are joined with a trailing comma: rows with Serial 12 and 15 give
          // "12,15,".
          serials.append(rowNova.getProperty(name).toString() + ",");
        }

      }

    }

    // getMissingFieldPair strips the trailing comma of serials, so it needs at least one Serial;
    // if no row carries Serial, the missing fields are not requested.
    if (vkey.size() != 0 && serials.length() > 0)
      missPair = getMissingFieldPair(vkey, serials);

    // The second pass appends row values in row order. For example, Node values "a" and "" become
    // "a, ", stored in _fieldsTable and under "$selected_rows.Node".
    for (int i = 0; i < rows.getNovaCount(); i++) {
      rowNova = rows.getNovaAt(i);

      Enumeration propertyNames = rowNova.getPropertyNames();

      while (propertyNames.hasMoreElements()) {
        name = (String) propertyNames.nextElement();
        if (_fieldsTable.containsKey(name)) {
          value = (String) _fieldsTable.get(name);
          rowValue = rowNova.getProperty(name);
          if (rowValue.toString().equals("")) {
            rowValue = _SINGLE_SPACE;
          }
          if (value.length() > 0) {
            value += ",";
          }
          value += rowValue.toString();

          _fieldsTable.put(name, value);

          _selectedFieldValues.put("$selected_rows." + name, value);
          // The row value must parse as an Integer. Otherwise the NumberFormatException is logged
          // and that row adds no conversion. Conversions are joined by comma under
          // "CONVERSION.$selected_rows.<name>" in row order.
          if (_conversionSource.columnIsConverted(name, _dataSourceName)) {
            try {
              String conversion = _conversionSource.getConversion(name, new Integer(rowValue
                  .toString()), _dataSourceName);
              //Load for XSL transformation
              if (conversion != null) {
                String conversionName = "CONVERSION.$selected_rows." + name;
                String conversionValue = (String) _selectedFieldValues.get(conversionName);
                if (conversionValue != null) {
                  if (conversionValue.length() > 0) {
                    conversionValue += ",";
                  }
                  conversionValue += conversion;
                } else {
                  conversionValue = conversion;
                }
                _selectedFieldValues.put(conversionName, conversionValue);
              }
            } catch (Exception e) {
              System.err.println("Tool.getSelectedFields Unable to find conversion for " + name + ", " + value + " "
                  + e.getMessage());
            }
          }
        }
      }
    }

    //post the request for serial and selected field value, substitute the missing field to _fieldsTable
    if (missPair != null) {
      // Server values are merged per serial. _fieldsTable keeps the last value put, while plain
      // names append one comma item per serial to "$selected_rows.<name>". Names that already
      // contain $selected_rows, the conversion keys from getMissingFieldPair, are copied as they
      // are. Hashtable enumeration order is not defined, so serial order can differ from row
      // order.
      for (Enumeration missingSerialFields = missPair.keys(); missingSerialFields.hasMoreElements();) {

        String serial = (String) missingSerialFields.nextElement();
        Hashtable nvpTable = (Hashtable) missPair.get(serial);

        for (Enumeration nvpKeys = nvpTable.keys(); nvpKeys.hasMoreElements();) {
          String n = (String) nvpKeys.nextElement();
          String v = (String) nvpTable.get(n);
          _fieldsTable.put(n, v);
          if (n.indexOf("$selected_rows") == -1) {
            String currentSelectedRowsValue = (String) _selectedFieldValues.get("$selected_rows."
                + n);
            if (currentSelectedRowsValue != null) {
              _selectedFieldValues.put("$selected_rows." + n, currentSelectedRowsValue += ("," + v));
            } else {
              _selectedFieldValues.put("$selected_rows." + n, v);
            }
          } else
            _selectedFieldValues.put(n, v);
        }

      }

    }

  }

  private Hashtable getMissingFieldPair(Vector vkey, StringBuffer serials) {

    // Maps each serial to its own Hashtable of field name to value, plus any conversion entries.
    Hashtable missingValuePairs = new Hashtable();
    String missingName = _EMPTY_STRING, missingValue = _EMPTY_STRING;
    StringBuffer fields = new StringBuffer();

    for (int v = 0; v < vkey.size(); v++) {

      // Both lists lose their trailing comma before posting: vkey [Summary, Owner] and serials
      // "12,15," are sent as "Summary,Owner" and "12,15".
      fields.append((String) vkey.get(v) + ",");

    }

    // When the post fails this is null, and the loop below throws. The exception is caught and
    // logged as E0098, and an empty table is returned.
    Nova nova = doPostForMissingField(serials.substring(0, serials.length() - 1), fields.substring(0, fields
        .length() - 1));
    try {
      // Each child of the reply is one serial with a "value" property, and each of its children
      // holds a name and a value of a missing field.
      for (int i = 0; i < nova.getNovaCount(); i++) {
        Nova serialNova = (Nova) nova.getNovaAt(i);
        String serial = (String) serialNova.getProperty("value");
        for (int j = 0; j < serialNova.getNovaCount(); j++) {
          Nova tmp = (Nova) serialNova.getNovaAt(j);
          missingName = (String) tmp.getProperty("name");
          missingValue = (String) tmp.getProperty("value");

          // Blank or whitespace-only values become a single space, as they do for table rows.
          if (missingValue.trim().equals(_EMPTY_STRING))
            missingValue = _SINGLE_SPACE;
          Hashtable missingFieldValue = (Hashtable) missingValuePairs.get(serial);
          if (missingFieldValue == null) {
            missingFieldValue = new Hashtable();
          }
          missingFieldValue.put(missingName, missingValue);
          // Each serial maps to one table that collects every missing field returned for it.
          missingValuePairs.put(serial, missingFieldValue);
          // Store conversion for XSL transformation
          if (_conversionSource.columnIsConverted(missingName, _dataSourceName)) {
            String conversion = null;
            try {
              // A non-numeric value only skips the conversion. Other exceptions reach the outer
              // catch and abandon the remaining serials.
              conversion = _conversionSource.getConversion(missingName,
                  new Integer(missingValue.toString()), _dataSourceName);
            } catch (NumberFormatException e) {
              System.err.println("Tool.getMissingFieldPair Unable to find conversion for " + missingName + ", "
                  + missingValue + " " + e.getMessage());
            }
            if (conversion != null) {
              // The joined list starts from the conversions already gathered from the table rows
              // and is stored in the serial's table. It replaces the _selectedFieldValues entry
              // when missPair is merged.
              String conversionName = "CONVERSION.$selected_rows." + missingName;
              String conversionValue = (String) _selectedFieldValues.get(conversionName);
              if (conversionValue != null) {
                if (conversionValue.length() > 0) {
                  conversionValue += ",";
                }
                conversionValue += conversion;
              } else {
                conversionValue = conversion;
              }
              missingFieldValue.put(conversionName, conversionValue);
            }
          } else {
            // missingFieldValue was just given missingName, so this branch always runs, but
            // the joined missingValue is not stored again.
            if (missingFieldValue.get(missingName) != null) {
              missingValue += ",";
              missingValue += missingFieldValue.get(missingName);

            }

          }

        }

      }

    } catch (Exception e) {
      ErrorMessages.println("E0098", ErrorMessages.E0098 + e.getMessage());
      e.printStackTrace();
    }
    return missingValuePairs;
  }

  /*********************************************************************
   *
   *  Display the Parameters dialog.
   *
   ********************************************************************
  */
  protected Map getUserParameters() {

    if (_userParams != null) {
      try {
        // The dialog is built from _paramNova. A cancel still returns the dialog's parameters, but
        // run() discards them. An exception logs E0007 and returns null without setting
        // _cancelled, so run() continues without parameters.
        ParametersDlg dlg = new ParametersDlg();
        int result = dlg.showParameterDialog(_paramNova);
        if (result == JOptionPane.CANCEL_OPTION) {
          _cancelled = true;
        }
        return dlg.getParameters();
      }

      catch (Exception e) {
        ErrorMessages.println("E0007", ErrorMessages.E0007 + e.getMessage());
      }
    }

    return null;
  }

  /*********************************************************************
   *
   * Open a URL connection, send the appropriate encoded name-value pairs.
   *
   * @return HttpCommunicationResponse the response of comms request
   ********************************************************************
  */
  protected HttpCommunicationResponse doPost(String urlString) {

    // Building the post data reads the selected rows and clears _fieldsTable and
    // _selectedFieldValues.
    String postdata = constructPostQueryString();
    HttpCommunicationResponse response;
    try {
      System.out.println(urlString);
      CommunicationRequest request = new CommunicationRequest(postdata, urlString);
      response = CommunicationManager.getInstance().commsEventPerformed(request);
      int respCode = response.getResponseCode();

      // A non-200 code is only logged. The response is still returned, so runPOSTTool reads its
      // body anyway.
      if (respCode != HttpURLConnection.HTTP_OK) {
        Object[] params = { new StringBuffer("Response code:").append(respCode).toString() };
        ErrorMessages.println("E0009", ErrorMessages.E0009 + urlString + postdata, params);
      }
      return response;
    }

    catch (Exception e) {

      // On an exception the tables are cleared again and null is returned. In runPOSTTool the
      // reply-reading try then fails on the null response and prints the exception.
      Object[] params = { e.getMessage() };
      ErrorMessages.println("E0009", ErrorMessages.E0009 + _urlString + postdata, params);
      cleanTable(_fieldsTable);
      cleanTable(_selectedFieldValues);
      return null;
    }
  }

  /*********************************************************************
   *
   * Open a URL connection, send the appropriate encoded name-value pairs with
   * missing field name.
   *
   * @return Nova the returned field values, or null on failure
   ********************************************************************
  */

  protected Nova doPostForMissingField(String serials, String fields) {

    // The body carries the user parameters, assignments, the serial list and the missing field
    // list.
    String postdata = constructFieldPostQueryString(serials, fields);
    HttpCommunicationResponse response;
    Nova resp = null;

    try {

      CommunicationRequest request = new CommunicationRequest(postdata, FIELD_HANDLER_URL);
      response = CommunicationManager.getInstance().commsEventPerformed(request);
      int respCode = response.getResponseCode();

      // Only HTTP 200 yields a Nova. Other codes and exceptions log E0099 and return null.
      if (respCode == HttpURLConnection.HTTP_OK) {
        resp = (Nova) response.getObject();
      } else {
        Object[] params = { new StringBuffer("Response code:").append(respCode).toString() };
        ErrorMessages.println("E0099", ErrorMessages.E0099 + _urlString + postdata, params);
      }

    }

    catch (Exception e) {

      Object[] params = { e.getMessage() };
      ErrorMessages.println("E0099", ErrorMessages.E0099 + _urlString + postdata, params);
    }
    return resp;

  }

  protected Nova doPostForAllFieldNames() {

    HttpCommunicationResponse response;
    Nova resp = null;
    try {

      // Sent without a body, with the data source name in the URL query unencoded.
      CommunicationRequest request = new CommunicationRequest(FIELDS_NAME_HANDLER_URL + "?datasource="
          + _dataSourceName);
      response = CommunicationManager.getInstance().commsEventPerformed(request);
      int respCode = response.getResponseCode();

      if (respCode == HttpURLConnection.HTTP_OK) {
        resp = (Nova) response.getObject();
      } else {
        Object[] params = { new StringBuffer("Response code:").append(respCode).toString() };
        ErrorMessages.println("E0105", ErrorMessages.E0105, params);
      }

    }

    catch (Exception e) {

      Object[] params = { e.getMessage() };
      ErrorMessages.println("E0105", ErrorMessages.E0105, params);
    }
    return resp;
  }

  /**************************************************
   *
   * Encode and package name value pairs from a Map, most likely
   * instance variable _fieldsTable
   *
   **************************************************
 */
  protected String toEncodedString(Map table) {
    // Each entry becomes encoded key=value followed by "&", so a non-empty result always ends with
    // "&" and callers append the next group directly. For example, {"a b":"x&y"} gives
    // "a+b=x%26y&". Values must be Strings.
    if (table == null || table.size() == 0) {
      return _EMPTY_STRING;
    }
    StringBuffer sb = new StringBuffer();
    Set keys = table.keySet();
    Iterator i = keys.iterator();
    while (i.hasNext()) {
      String key = (String) i.next();
      String value = (String) table.get(key);
      try {
        sb.append(URLEncoder.encode(key, "UTF-8"));
        sb.append("=");
        sb.append(URLEncoder.encode(value, "UTF-8"));
        sb.append("&");
      } catch (UnsupportedEncodingException uee) {
        uee.printStackTrace();
        // If UTF-8 were unsupported, the pair would be appended unencoded.
        sb.append(key).append("=").append(value).append("&");
      }

    }
    return sb.toString();
  }

  /**************************************************
   *
   * Check if there are any parameters embedded
   * in the tool text. If so substitute with value entered by user,
   * if available, or feed with _EMPTY_STRING.
   *
   **************************************************
 */
  protected String getSubstitutedText() {
    // A null text gives an empty string, so the query starts directly with the assignments.
    if (_text == null) {
      return _EMPTY_STRING;
    }

    String str = _text;

    boolean promptsParsed = false;
    while (!promptsParsed) {

      // Each "($prompt.name)" becomes "name=value", and the search restarts from the beginning
      // after each replacement. For example, "a($prompt.host)b" with $prompt.host = srv becomes
      // "ahost=srvb".
      int index = str.indexOf("($prompt.");

      if (index != -1) {
        int promptDelimIndex = str.indexOf(")", index);

        if (promptDelimIndex != -1) {
          // currentPrompt is "$prompt.host"; substring(8) below drops the 8-character "$prompt."
          // prefix to leave "host".
          String currentPrompt = str.substring(index + 1, promptDelimIndex);
          String value = null;

          // Assignments are checked first, then _userParams, and a value found in neither becomes
          // empty.
          if (_assignmentValues != null) {
            value = (String) _assignmentValues.get(currentPrompt);
          }
          if (value == null && _userParams != null) {
            value = (String) _userParams.get(currentPrompt);
          }

          if (value == null) {
            value = _EMPTY_STRING;
          }

          StringBuffer sb = new StringBuffer();
          sb.append(str.substring(0, index));
          sb.append(currentPrompt.substring(8, currentPrompt.length()));
          sb.append("=");
          sb.append(value);
          sb.append(str.substring(promptDelimIndex + 1, str.length()));
          str = sb.toString();
          continue;
        } else {
          // An opening "($prompt." with no closing ")" stops parsing, and the rest of the text is
          // kept as it stands.
          System.err.println("ToolComponent.getSubstitutedText() Parse error, parsing " + _text);
          promptsParsed = true;
        }

      } //..end index != -1
      else {
        promptsParsed = true;
      }

    }
    return str;

  }

  /*********************************************************************
   *
   * Based on user selected options, returned the constructed URI for
   * HTTP POST.
   *
   * @return String the constructed URI
   ********************************************************************
  */
  public String constructPostQueryString() {
    // The order is user parameters, then assignments, then selected field values. An exception
    // while reading the rows logs E0010, and the string is still built from what was gathered.
    StringBuffer sb = new StringBuffer(_EMPTY_STRING);

    String nvp = toEncodedString(_userParams);
    if (nvp != null) {
      sb.append(nvp);
    }

    nvp = toEncodedString(_assignmentValues);
    if (nvp != null) {
      sb.append(nvp);
    }

    try {
      if (_fieldsTable != null) {
        getSelectedFieldValues();
        nvp = toEncodedString(_selectedFieldValues);
        cleanTable(_fieldsTable);
        cleanTable(_selectedFieldValues);
        if (nvp != null) {
          sb.append(nvp);
        }
      }

    } catch (Exception e) {
      Object[] params = { e.getMessage() };
      ErrorMessages.println("E0010", ErrorMessages.E0010, params);
      e.printStackTrace();
    }

    Object[] args = { sb.toString() };
    Utility.appletDebug(3, "D0015", DebugMessages.D0015, args);

    StringBuffer requestBuffer = new StringBuffer();
    // Name and data source go first, unencoded. For example, tool ping, data source alerts and
    // params "host=a&" give "name=ping&datasource=alerts&host=a&".
    requestBuffer.append("name=" + _toolName);
    requestBuffer.append("&datasource=" + _dataSourceName);

    String postData = sb.toString();
    if (postData.length() > 0) {
      requestBuffer.append("&");
      requestBuffer.append(postData);
    }

    return requestBuffer.toString();
  }

  public String constructFieldPostQueryString(String serials, String fields) {
    StringBuffer sb = new StringBuffer(_EMPTY_STRING);

    String nvp = toEncodedString(_userParams);
    if (nvp != null) {
      sb.append(nvp);
    }

    nvp = toEncodedString(_assignmentValues);
    if (nvp != null) {
      sb.append(nvp);
    }

    try {
      if (serials != null) {
        // Serial and field lists are URL-encoded, so their commas are sent as %2C.
        Map mapSerial = new HashMap();
        mapSerial.put("serials", serials);
        nvp = toEncodedString(mapSerial);
        sb.append(nvp);
        Map mapField = new HashMap();
        mapField.put("fields", fields);
        nvp = toEncodedString(mapField);
        sb.append(nvp);
      }

    } catch (Exception e) {
      Object[] params = { e.getMessage() };
      ErrorMessages.println("E0100", ErrorMessages.E0100, params);
      e.printStackTrace();
    }

    // The data source is appended unencoded after the trailing "&" left by toEncodedString.
    sb.append("&datasource=" + _dataSourceName);
    Object[] args = { sb.toString() };
    Utility.appletDebug(3, "D0015", DebugMessages.D0015, args);

    return sb.toString();
  }

  /*********************************************************************
   *
   * Take into account windowForEach - multiple windows may be launched
   * for each row of data that the user selects.
   *
   * @return Vector of Strings in encoded name value pair format.
   ********************************************************************
  */

  public Vector constructGetQueries() {

    // This base of substituted text and assignments is shared by every generated query.
    StringBuffer sb = new StringBuffer();
    String nvp = _EMPTY_STRING;
    String str = getSubstitutedText();
    if (str != null) {
      sb.append(str);
    }

    nvp = toEncodedString(_assignmentValues);
    if (nvp != null) {
      sb.append(nvp);
    }

    Vector nvps = new Vector();
    try {
      if (_fieldsTable != null) {
        getSelectedFieldValues();
        Set keys = _selectedFieldValues.keySet();
        Iterator it = keys.iterator();

        Vector column = null;
        String name = _EMPTY_STRING;
        String[] value;
        Vector[] columnnvp;
        Vector columns = new Vector();
        while (it.hasNext()) {
          name = (String) it.next();
          // Each comma list is split into one name/value pair per position: "$selected_rows.Node"
          // = "a,b" gives pairs at positions 0 and 1.
          value = Utility.listToStrings(((String) _selectedFieldValues.get(name)), ",");
          columnnvp = new Vector[value.length];
          column = new Vector();
          for (int i = 0; i < value.length; i++) {
            columnnvp[i] = new Vector();
            columnnvp[i].add(name);
            columnnvp[i].add(value[i]);
            column.add(columnnvp[i]);
          }
          columns.add(column);
        }

        // column is the vector of the last key iterated, so the number of generated queries equals
        // the number of comma-separated values of that one field; a field with fewer values is
        // left out of the later queries.
        int col = column == null ? 0 : column.size();
        Map[] finalFields = new HashMap[col];

        for (int j = 0; j < col; j++) {
          finalFields[j] = new HashMap();
        }

        if (column != null) {

          // finalFields[j] collects position j of every key, so each map holds one row's worth of
          // values and becomes one query.
          for (int i = 0; i < columns.size(); i++) {
            Vector tmpColumns = (Vector) columns.get(i);
            for (int j = 0; j < col && j < tmpColumns.size(); j++) {
              Vector t = (Vector) tmpColumns.get(j);
              finalFields[j].put((String) t.get(0), (String) t.get(1));
            }
          }
        }

        if (finalFields != null) {
          for (int i = 0; i < finalFields.length; i++) {
            // Each query starts from a copy of the base. The logged text is the base only.
            StringBuffer sb1 = new StringBuffer(sb.toString());
            nvp = toEncodedString(finalFields[i]);
            cleanTable(_fieldsTable);
            cleanTable(_selectedFieldValues);
            if (nvp != null) {
              sb1.append(nvp);
              nvps.add(sb1.toString());
            }
            Object[] args = { sb.toString() };
            Utility.appletDebug(3, "D0015", DebugMessages.D0015, args);
          }
        }

      }
    } catch (Exception e) {
      Object[] params = { e.getMessage() };
      ErrorMessages.println("E0010", ErrorMessages.E0010, params);
      e.printStackTrace();
    }

    // The result is empty when there are no selected_rows fields or an exception occurred, in
    // which case showMultiDocuments opens the bare URL.
    return nvps;

  }

  /**************************************************
   *
   * Launch the tool.
   *
   **************************************************
 */
  protected void runPOSTTool() throws Exception {

    HttpCommunicationResponse response;
    String urlString = "sql".equals(_type) ? SQL_HANDLER_URL : _origURLString;

    // A raw url containing $(SERVER) is cut after those 9 characters and prefixed with "/", so
    // "$(SERVER)tools/run" is posted to "/tools/run".
    int index = _origURLString.indexOf("$(SERVER)");
    if (index != -1)
      urlString = "/" + _origURLString.substring(index + 9, _origURLString.length());

    // Without a browser window object nothing is posted.
    JSObject js = JSObject.getWindow(_applet);
    if (null == js) {
      System.err.println("Unable to load JSObject. Cannot launch AEL POST Tool page");
      return;
    }

    String varname = "aelpostwindow";
    // The target is escaped because it is placed inside a single-quoted JavaScript string.
    String target = escapeJavaScriptString(_target);
    String browser = (String) js.eval("window.navigator.appName");
    boolean ieBrowser = true;
    String jsPageOptions = "'scrollbars=yes,directories=no,location=no,number=no,toolbar=no,status=yes,resizable=yes'";

    // When appName lacks "Explorer", the window is opened before posting and each reply line is
    // written as it is read. For Explorer, or a null name, the whole script is collected and the
    // window is opened and written in one eval after the reply is read.
    if (browser != null && (browser.indexOf("Explorer") == -1)) {
      ieBrowser = false;
      js.eval("var " + varname + " = window.open('','" + target + "'," + jsPageOptions + ");");
    }

    // The post happens whether or not _showDocument is set, and the reply is read only when it is.
    response = doPost(urlString);

    if (_showDocument) {
      StringBuffer sb = new StringBuffer();
      try {
        InputStream is = response.getInputStream();

        if (is != null) {
          String rawLine;
          BufferedReader reader = new BufferedReader(new InputStreamReader(is));
          while ((rawLine = reader.readLine()) != null) {
            // Escape the line for use inside a single-quoted JavaScript string
            String line = escapeJavaScriptString(rawLine);
            // Collects the writeln calls for the single eval used with Explorer.
            sb.append(varname + ".document.writeln('" + line + "');");

            if (!ieBrowser) {
              js.eval(varname + ".document.writeln('" + line + "');");
            }
          }
        } else {
          System.err.println("No results returned from " + urlString);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // The document is closed after the last line in both branches, so the browser finishes
      // rendering it.
      if (ieBrowser) {
        sb.append(varname + ".document.close();");
        js.eval("var " + varname + " = window.open('','" + target + "'," + jsPageOptions + ");" + sb.toString());
      } else {
        js.eval(varname + ".document.close();");
      }

    }
  }

  /**
   * Escape a value for use inside a single-quoted JavaScript string literal.
   */
  private static String escapeJavaScriptString(String s) {
    // String.valueOf turns null into "null". Each character is mapped once, so backslashes added
    // here are not escaped again: it's\ becomes it\'s\\. Line breaks and U+2028/U+2029 are escaped
    // because they end a JavaScript string literal.
    String str = String.valueOf(s);
    StringBuffer sb = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        case '\u2028': sb.append("\\u2028"); break;
        case '\u2029': sb.append("\\u2029"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**************************************************
   *
   * Launch the tool.
   *
   **************************************************
 */
  protected void runGETTool() {
    if (_windowForEach) {
      showMultiDocuments();
    } else {
      showSingleDocument();
    }
  }

  /**************************************************
   *
   * Show the document to urlString. _target is used to
   * specify a frame name in which to open the document.
   *
   **************************************************
 */
  protected void showSingleDocument() {

    URL url;
    try {
      // Only GET tools open a single document; any other method returns here.
      if (!GET.equals(_method)) {
        return;
      }
      // The result looks like "?host=srvSerial=12&&datasource=alerts", joined from the substituted
      // text, assignments, selected values and data source.
      String queryString = constructGetQueryString();

      if (queryString == null || queryString.length() == 0) { //It is not return
        //a valid document, so do not show anything.
        return;
      }

      Object[] args = { _urlString + queryString };
      Utility.appletDebug(3, "D0016", DebugMessages.D0016, args);

      AppletContext ac = _applet.getAppletContext();

      try {
        // The URL goes through HttpGlue.validateURL before parsing. A MalformedURLException is
        // logged as E0011, and any other exception is printed.
        String str = HttpGlue.validateURL(_urlString + queryString);
        url = new URL(str);
        ac.showDocument(url, _target);
      }

      catch (MalformedURLException e) {
        Object[] params = { e.getMessage() };
        ErrorMessages.println("E0011", ErrorMessages.E0011 + _urlString + queryString, params);
      }

    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  /**************************************************
   *
   * Show multiple documents. A window per selected row of data.
   *
   **************************************************
 */
  protected void showMultiDocuments() {

    URL url;
    AppletContext ac = _applet.getAppletContext();

    Vector queries = constructGetQueries();
    // With no selection-based queries, the bare URL is shown once.
    if (queries == null || queries.size() == 0) {
      try {
        String str = HttpGlue.validateURL(_urlString);
        url = new URL(str);
        ac.showDocument(url, _target);
      }

      catch (MalformedURLException e) {
        e.printStackTrace();
        Object[] params = { e.getMessage() };
        ErrorMessages.println("E0011", ErrorMessages.E0011 + _urlString, params);
      }
      return;
    }

    // Each query gets its own showDocument with a "?" prefix. With "_blank" each opens a new
    // window, while a named target reuses one frame, so only the last document stays visible.
    for (int i = 0; i < queries.size(); i++) {
      String query = _EMPTY_STRING;

      try {
        query = (String) queries.get(i);
        Object[] args = { _urlString + query };
        Utility.appletDebug(3, "D0016", DebugMessages.D0016, args);

        String queryString = _EMPTY_STRING;
        if (query != null && query.length() > 0) {
          queryString = "?" + query;
        }

        String str = HttpGlue.validateURL(_urlString + queryString);
        url = new URL(str);
        ac.showDocument(url, _target);
      }

      catch (MalformedURLException e) {
        e.printStackTrace();
        Object[] params = { e.getMessage() };
        ErrorMessages.println("E0011", ErrorMessages.E0011 + _urlString + query, params);
      }

    }
  }

  /**
   * Must be called before any query is built for a tool with selected_rows items, because
   * getSelectedFieldValues reads the selection from this table.
   */
  public void setTable(JCTable table) {
    _table = table;
  }

  protected String getType() {
    return _type;
  }

  /*********************************************************************
   *
   * Based on user selection options, return the constructed URI.
   *
   * @return String The constructed URI
   ********************************************************************
  */
  public String constructGetQueryString() {

    // The string starts with "?" and ends with "&datasource=", so it is never empty.
    StringBuffer sb = new StringBuffer("?");
    String nvp = _EMPTY_STRING;
    String str = getSubstitutedText();
    if (str != null) {
      sb.append(str);
    }

    nvp = toEncodedString(_assignmentValues);
    if (nvp != null) {
      sb.append(nvp);
    }

    try {
      if (_fieldsTable != null) {
        getSelectedFieldValues();
        nvp = toEncodedString(_selectedFieldValues);
        cleanTable(_fieldsTable);
        cleanTable(_selectedFieldValues);
        if (nvp != null) {
          sb.append(nvp);
        }
      }

    } catch (Exception e) {
      Object[] params = { e.getMessage() };
      ErrorMessages.println("E0010", ErrorMessages.E0010, params);
      e.printStackTrace();
    }

    Object[] args = { sb.toString() };
    Utility.appletDebug(3, "D0015", DebugMessages.D0015, args);

    // The data source is appended after the debug log and is not URL-encoded.
    sb.append("&datasource=" + _dataSourceName);
    return sb.toString();
  }

  /** HTTP request methods * */
  private final static String GET = "GET";
  private final static String POST = "POST";
  /**
   * Stays GET unless the method property is present, in which case the constructor stores its
   * uppercased value.
   */
  protected String _method = GET;
}
