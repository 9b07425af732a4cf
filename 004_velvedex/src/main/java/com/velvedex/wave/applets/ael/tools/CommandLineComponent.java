/*
 * Holds the configuration of a command-line tool and turns the rows a user has selected in a table
 * into command text. `init` reads the tool's node: the enabled flag, the platform, the URL-decoded
 * path, the foreach flag, and the names of any selected-row fields. Static helpers map an
 * `os.name` value to a platform family and check whether a security manager blocks execution.
 * `getSelectedRowData` builds one value map per selected row and asks `doPostForMissingField` for
 * fields the row lacks. `substituteFieldValues` then replaces `{field}` placeholders in a path
 * with those values, and subclasses supply `run`.
 */
package com.velvedex.wave.applets.ael.tools;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.applets.ael.messages.ErrorMessages;
import com.velvedex.wave.applets.ael.messages.InfoMessages;

import java.io.FilePermission;
import java.net.URLDecoder;
import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CommandLineComponent
    extends ToolComponent {
  protected static final String _WINDOWS = "Windows";
  protected static final String _SOLARIS = "Solaris";
  protected static final String _LINUX = "Linux";
  protected static final String _HPUX = "HPUX";
  protected static final String _AIX = "AIX";
  /**
   * Generic platform family names; a component's "platform" property is compared against these
   * after the current OS name is mapped.
   */
  protected static final String[] _SUPPORTED_PLATFORMS = {
      _WINDOWS, _SOLARIS, _LINUX, _HPUX, _AIX };
  /**
   * Specific names compared exactly against the `os.name` value by
   * `checkCurrentPlatformIsSupported` and used as keys of the platform table.
   */
  protected static final String _WINDOWS_2K = "Windows 2000";
  protected static final String _WINDOWS_NT = "Windows NT";
  protected static final String _WINDOWS_XP = "Windows XP";
  protected static final String _REDHAT_63 =
      "";
  protected static final String _REDHAT_62 = "Linux";
  protected static final String _REDHAT_61 =
      "";
  protected static final String _REDHAT_60 =
      "";
  protected static final String _HPUX_11 = "HP-UX";
  protected static final String _AIX_43 = "AIX";
  protected static final String _SOLARIS_26 = "Solaris";
  protected static final String _SOLARIS_7 = "SunOS";
  protected static final String _SOLARIS_8 = "SunOS";
  private static final String[] _REAL_PLATFORMS = {
      _WINDOWS_2K,
      _WINDOWS_NT, _WINDOWS_XP,
      _REDHAT_63, _REDHAT_62, _REDHAT_61, _REDHAT_60,
      _HPUX_11,
      _AIX_43,
      _SOLARIS_26, _SOLARIS_7, _SOLARIS_8
  };
  /**
   * Maps each specific OS name to its family, for example "Windows XP" to "Windows". Entries that
   * share a name, such as both "SunOS" constants, collapse into one key.
   */
  private static final Hashtable _PLATFORM_TABLE = new Hashtable(_REAL_PLATFORMS.
      length);
  private static final String _OPEN_CURLY_BRACKET = "{";
  private static final String _CLOSE_CURLY_BRACKET = "}";
  static {
    _PLATFORM_TABLE.put(_WINDOWS_2K, _WINDOWS);
    _PLATFORM_TABLE.put(_WINDOWS_NT, _WINDOWS);
    _PLATFORM_TABLE.put(_WINDOWS_XP, _WINDOWS);
    _PLATFORM_TABLE.put(_REDHAT_63, _LINUX);
    _PLATFORM_TABLE.put(_REDHAT_62, _LINUX);
    _PLATFORM_TABLE.put(_REDHAT_61, _LINUX);
    _PLATFORM_TABLE.put(_REDHAT_60, _LINUX);
    _PLATFORM_TABLE.put(_HPUX_11, _HPUX);
    _PLATFORM_TABLE.put(_AIX_43, _AIX);
    _PLATFORM_TABLE.put(_SOLARIS_26, _SOLARIS);
    _PLATFORM_TABLE.put(_SOLARIS_7, _SOLARIS);
    _PLATFORM_TABLE.put(_SOLARIS_8, _SOLARIS);
  }
  /**
   * Starts empty and stays empty unless `init` gets past the enabled and platform checks.
   */
  protected String _path = "";
  protected String _genericPlatform = "";
  private boolean _useableOnThisPlatform = false;
  /**
   * Keys are the field names from "selected_rows" items, each mapped to null; cloned once per
   * selected row as that row's starting value map.
   */
  private ValueHolder _fieldsTableBluePrint = null;
  CommandLineComponent(String toolName, Nova nova, String currentPlatform,
                       String dataSourceName) throws
      NoSuchItemException {
    init(toolName, nova, currentPlatform, dataSourceName);
  }

  private void init(String toolName, Nova nova, String currentPlatform,
                    String dataSourceName) throws NoSuchItemException {
    _toolName = toolName;
    _dataSourceName = dataSourceName;
    // `Boolean.valueOf` yields false for a missing or non-"true" value, so the component is then
    // disabled and the remaining fields keep their defaults.
    String enabled = (String) nova.getProperty("enabled");
    _isEnabled = Boolean.valueOf(enabled).booleanValue();
    if (!_isEnabled) {
      return;
    }
    String platform = (String) nova.getProperty("platform");
    _genericPlatform = platform;
    setIsUsableOnThisPlatform(currentPlatform, platform);
    if (!_useableOnThisPlatform) {
      return;
    }
    String path = (String) nova.getProperty("path");
    // If decoding fails, the raw property value is kept as the path and the error is only printed.
    try {
      _path = URLDecoder.decode(path, "UTF-8");
    }
    catch (Exception e) {
      _path = path;
      System.out.println(
          "CommandLineComponent.java caught exception " +
          e.getMessage());
    }

    String foreach = (String) nova.getProperty("foreach");
    _forEach = Boolean.valueOf(foreach).booleanValue();
    // Only children of type "selected_rows" count; each one adds one field name to the blueprint.
    for (int i = 0; i < nova.getNovaCount(); i++) {
      Nova item = nova.getNovaAt(i);
      if (item.getType().equals("selected_rows")) {
        processSelectedRowsItem(item);
      }
    }

  }

  /**
   * Matching is exact against the specific names, so an OS name not listed throws even when it
   * belongs to a supported family.
   */
  static void checkCurrentPlatformIsSupported(String platform) throws
      UnsupportedPlatformException {
    boolean foundPlatform = false;
    for (int i = 0; i < _REAL_PLATFORMS.length; i++) {
      if (platform.equals(_REAL_PLATFORMS[i])) {
        foundPlatform = true;
        break;
      }
    }
    if (!foundPlatform) {
      throw new UnsupportedPlatformException(platform);
    }
  }

  static String establishPlatform() throws SecurityException {
    return System.getProperty("os.name");
  }

  static String convertToGenericPlatform(String specificPlatform) {
    return (String) _PLATFORM_TABLE.get(specificPlatform);
  }

  static boolean securityManagerIsActive() {
    boolean isActive = false;
    AccessControlContext context = AccessController.getContext();
    // Asks whether executing any file is allowed; a denial means a security manager is restricting
    // this code, so I0032 is printed and true is returned.
    FilePermission permission = new FilePermission("<<ALL FILES>>", "execute");
    try {
      context.checkPermission(permission);
    }
    catch (AccessControlException ace) {
      isActive = true;
      Object[] args = {};
      InfoMessages.println("I0032", InfoMessages.I0032, args);
    }
    return isActive;
  }

  String getPath() {
    return _path;
  }

  boolean isEnabled() {
    return _isEnabled;
  }

  boolean isUsableOnThisPlatform() {
    return _useableOnThisPlatform;
  }

  /**
   * The first child of the response holds one child per field, and its "fieldName" property fills
   * the array in enumeration order.
   */
  protected String[] getAllFieldNames() throws NoSuchItemException {
    String[] names = null;
    Nova transaction = doPostForAllFieldNames();
    Nova fieldNames = transaction.getNovaAt(0);
    names = new String[fieldNames.getNovaCount()];
    int counter = 0;
    for (Enumeration nova = fieldNames.getNova(); nova.hasMoreElements(); ) {
      Nova childNova = (Nova) nova.nextElement();
      names[counter++] = (String) childNova.getProperty("fieldName");
    }
    return names;
  }

  private void setIsUsableOnThisPlatform(String currentPlatform,
                                         String componentPlatform) {
    // The current OS name is first reduced to its family, and only an exact match with the
    // configured platform marks the component usable.
    String genericPlatform = convertToGenericPlatform(currentPlatform);
    if (genericPlatform.equals(componentPlatform)) {
      _useableOnThisPlatform = true;
    }
  }

  protected abstract void run();

  protected void processSelectedRowsItem(Nova item) throws NoSuchItemException {
    String fieldName = (String) item.getProperty("name");
    if (_fieldsTableBluePrint == null) {
      _fieldsTableBluePrint = new ValueHolder();
    }
    _fieldsTableBluePrint.put(fieldName, null);
  }

  /**
   * With no selected cells the result is an empty list. Otherwise the rows come back sorted, and
   * each row starts from a clone of the blueprint, so every selected field is present as a key
   * with a null value.
   */
  protected ArrayList getSelectedRowData() throws NoSuchItemException {
    ArrayList rowDataList = null;
    if (_fieldsTableBluePrint == null) {
      _fieldsTableBluePrint = new ValueHolder();
    }
    Collection cells = _table.getSelectedCells();
    if (cells == null) {
      rowDataList = new ArrayList(0);
      return rowDataList;
    }
    Nova rows = sortSelectedRowData(cells);
    int rowsSize = rows.getNovaCount();
    rowDataList = new ArrayList(rowsSize);
    for (int i = 0; i < rowsSize; i++) {
      rowDataList.add(_fieldsTableBluePrint.clone());
    }
    for (int index = 0; index < rows.getNovaCount(); index++) {
      Nova rowNova = rows.getNovaAt(index);
      ValueHolder valueMap = (ValueHolder) rowDataList.get(index);
      for (Enumeration propertyNames = rowNova.getPropertyNames();
           propertyNames.hasMoreElements(); ) {
        String name = (String) propertyNames.nextElement();
        // Only properties named in the blueprint are copied; other row properties are ignored.
        if (_fieldsTableBluePrint.containsKey(name)) {
          Object rowValue = rowNova.getProperty(name);
          valueMap.put(name, rowValue);
        }
      }
      // Any blueprint field still null after copying is fetched separately for this row.
      valueMap = addSelectedButNotInViewFieldValues(valueMap, rowNova);
      rowDataList.set(index, valueMap);
    }
    return rowDataList;
  }

  private ValueHolder addSelectedButNotInViewFieldValues(ValueHolder valueMap,
      Nova rowData) throws NoSuchItemException {
    Vector missingFields = new Vector();

    // A null value marks a selected field that the row itself did not supply.
    for (Iterator iter = valueMap.keySet().iterator(); iter.hasNext(); ) {
      Object nextKey = iter.next();
      Object nextValue = valueMap.get(nextKey);
      if (nextValue == null) {
        missingFields.add( (String) nextKey);
      }
    }

    if (missingFields.size() != 0) {
      StringBuffer serials = new StringBuffer();
      String rowSerial = rowData.getProperty("Serial").toString();
      // The row's serial is repeated once per missing field, so that serials and field names pair
      // up by position. For example, missing fields a and b on serial 17 give "17,17" and "a,b".
      for (int i = 0; i < missingFields.size(); i++) {
        serials.append(rowSerial + ",");
      }

      Map missingPairs = getMissingFieldPairs(missingFields, serials);
      for (Iterator iter = missingPairs.keySet().iterator(); iter.hasNext(); ) {
        Object key = iter.next();
        Object value = missingPairs.get(key);
        valueMap.put(key, value);
      }
    }

    return valueMap;
  }

  /**
   * The caller passes at least one field, so both trailing commas exist to strip. Each child of
   * the response holds name/value nodes, and a name seen again is stored as the new value, a
   * comma, then the earlier one: "x" then "y" gives "y,x". On an exception, E0101 is logged and
   * whatever was collected so far is returned.
   */
  private Map getMissingFieldPairs(Vector vkey, StringBuffer serials) {
    Map kv = new HashMap();
    String missingName = "";
    String missingValue = "";
    StringBuffer fields = new StringBuffer();
    for (int v = 0; v < vkey.size(); v++) {
      fields.append( (String) vkey.get(v) + ",");
    }

    Nova nova = doPostForMissingField(serials.substring(0,
        serials.length() - 1),
                                     fields.substring(0,
        fields.length() - 1));
    try {

      Enumeration it = nova.getNova();
      while (it.hasMoreElements()) {
        Nova rownova = (Nova) it.nextElement();
        Enumeration nit = rownova.getNova();
        Nova tmp = null;
        while (nit.hasMoreElements()) {
          tmp = (Nova) nit.nextElement();
          missingName = (String) tmp.getProperty("name");
          missingValue = (String) tmp.getProperty("value");
          if (kv.get(missingName) != null) {
            missingValue = missingValue + "," + kv.get(missingName);
          }
          kv.put(missingName, missingValue);
        }
      }
    }
    catch (Exception e) {
      ErrorMessages.println("E0101",
                            ErrorMessages.E0101 +
                            e.getMessage());
    }
    return kv;
  }

  protected String substituteFieldValues(String path, ValueHolder valueHolder,
                                         String[] allFieldNames) throws
      NoSuchItemException {
    HashMap correctionPairs = new HashMap();
    // Splitting on "}" gives one token per placeholder. For "run {host} -p {port}" the tokens are
    // "run {host" and " -p {port", and the text from "{" onward plus "}" rebuilds "{host}". A
    // trailing token with no "{" is skipped.
    StringTokenizer toker = new StringTokenizer(path, _CLOSE_CURLY_BRACKET);
    while (toker.hasMoreTokens()) {
      String next = toker.nextToken();
      int startIndex = next.indexOf(_OPEN_CURLY_BRACKET);
      if (startIndex == -1) {
        continue;
      }
      String fieldText = next.substring(startIndex) + _CLOSE_CURLY_BRACKET;
      // Names outside `allFieldNames` are logged by `validateField` and left in the path
      // unchanged.
      String fieldName = validateField(allFieldNames, fieldText);
      if (fieldName == null) {
        continue;
      }
      Object fieldValueObject = valueHolder.get(fieldName);
      if (fieldValueObject instanceof String) {
        // An empty string counts as no value; it is reported with E0104 and the placeholder stays
        // literal.
        if (fieldValueObject.equals("")) {
          Object[] args = {
              _toolName, fieldName};
          ErrorMessages.println("E0104", ErrorMessages.E0104, args);
          continue;
        }
        correctionPairs.put(fieldText, fieldValueObject);
        continue;
      }
      if (fieldValueObject instanceof Integer) {
        Integer integer = (Integer) fieldValueObject;
        String fieldValue = integer.toString();
        correctionPairs.put(fieldText, fieldValue);
        continue;
      }
      // Values other than String and Integer are substituted through `toString`.
      if (fieldValueObject != null) {
        correctionPairs.put(fieldText, fieldValueObject.toString());
        continue;
      }
      Object[] args = {
          _toolName, fieldName};
      // A null value for a selected field gives E0104; a null value for any other known field
      // gives E0102. In both cases the placeholder stays in the output.
      if (_fieldsTableBluePrint.containsKey(fieldName)) {
        ErrorMessages.println("E0104", ErrorMessages.E0104, args);
        continue;
      }
      ErrorMessages.println("E0102", ErrorMessages.E0102, args);
    }
    return substituteStrings(path, correctionPairs);
  }

  private String substituteStrings(String container, HashMap correctionPairs) {
    StringBuffer buffer = new StringBuffer(container);
    String target = null;
    String replacement = null;
    // Each target is replaced at its first occurrence only. `HashMap` gives no fixed order over
    // the targets.
    for (Iterator iter = correctionPairs.keySet().iterator(); iter.hasNext(); ) {
      target = (String) iter.next();
      // Search the buffer, as earlier replacements shift the offsets
      int startPoint = buffer.indexOf(target);
      if (startPoint == -1) {
        continue;
      }
      replacement = (String) correctionPairs.get(target);
      buffer = buffer.replace(startPoint, startPoint + target.length(),
                              replacement);
    }
    return buffer.toString();
  }

  private String validateField(String[] fieldList, String fieldText) {
    String returnable = null;
    // Strips the surrounding braces: "{host}" becomes "host".
    String proposedField = fieldText.substring(1, fieldText.length() - 1);
    for (int i = 0, length = fieldList.length; i < length; i++) {
      if (fieldList[i].equals(proposedField)) {
        returnable = proposedField;
        // Setting the index to the length ends the loop at the first match.
        i = length;
      }
    }
    if (returnable == null) {
      Object[] args = {
          _toolName, proposedField};
      ErrorMessages.println("E0103", ErrorMessages.E0103, args);
    }
    return returnable;
  }
}
