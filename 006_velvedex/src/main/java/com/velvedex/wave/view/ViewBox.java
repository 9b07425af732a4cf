/*
 * Keeps the server's catalogue of display views in one ViewTable and exposes it to in-process
 * callers and, through the "view" XML-RPC handler registered in init, to remote administration.
 * Building the singleton loads the files ending in .view from the views directory. After that,
 * lookups, ACL and data-source accessors and ordering queries all delegate to the table by view
 * name. The batch entry points createView, modifyView and deleteView take a Vector of serialized
 * view strings and parse each one with WAVEDataParser. Create and modify also check data source,
 * ACL and field names, fill in missing columns or sorting sections, and store the result through
 * modifyView(String, String). Each returns an empty string when no element failed, otherwise
 * "Error" followed by one line per failure.
 */
package com.velvedex.wave.view;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.ValueExistsException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncoweb.nova.WAVEDataStorer;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWFieldAddress;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.acl.AdminIP;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.configmanager.ConfigData;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ViewBox {

  /**
   * Private so that only _instance is built; the constructor's call to init is what registers the
   * handler and loads the view files.
   */
  private ViewBox() {
    init();
  }

  private static ViewBox _instance = new ViewBox();
  private ViewTable _viewTable = new ViewTable();

  public static ViewBox getInstance() {
    return _instance;
  }

  protected AdminIP adminip = AdminIP.getInstance();

  /**
   * Table that isValidField checks field names against in the chosen data source, so every
   * fieldName in a view must be a column of alerts.status.
   */
  protected NCWTableReference _tableReference = new NCWTableReference("alerts", "status");

  ACLManager _aclManager = ACLManager.getInstance();

  /**
   * Directory scanned by init. Its default ends with a separator because file names are appended
   * to it directly, as in the not-found log message.
   */
  String viewsdir = Utility.expandPath("views.directory", "%%/config/views/");

  /**
   * Columns section that assignDefaultColumnSorting parses and adds when a new view arrives
   * without one. It holds five visualEntry items, each with a numeric columnWidth. It is added
   * after validateColumnSorting runs, so its fields are not checked against the data source.
   */
  public final static String defaultColumn =
      "columns\n" +
      "{\n" +
      "visualEntry(fieldType=\"5\",sequenceNumber=\"0\",titleJustify=\"centre\",columnWidth=\"12\",dataJustify=\"centre\",fieldTitle=\"Serial\",fieldName=\"Serial\")\n" +
      "visualEntry(fieldType=\"2\",sequenceNumber=\"1\",titleJustify=\"centre\",columnWidth=\"12\",dataJustify=\"centre\",fieldTitle=\"Node\",fieldName=\"Node\")\n" +
      "visualEntry(fieldType=\"6\",sequenceNumber=\"2\",titleJustify=\"centre\",columnWidth=\"12\",dataJustify=\"centre\",fieldTitle=\"Count\",fieldName=\"Tally\")\n" +
      "visualEntry(fieldType=\"8\",sequenceNumber=\"3\",titleJustify=\"centre\",columnWidth=\"12\",dataJustify=\"centre\",fieldTitle=\"Last Occurrence\",fieldName=\"LastOccurrence\")\n" +
      "visualEntry(fieldType=\"2\",sequenceNumber=\"4\",titleJustify=\"centre\",columnWidth=\"40\",dataJustify=\"left\",fieldTitle=\"Summary\",fieldName=\"Summary\")\n" +
      "}";

  /**
   * Sorting section added by default: a single sortColumn on Severity in descending order. Its
   * leading newline keeps it apart from the columns text.
   */
  public final static String defaultSorting =
  "\n" +
  "sorting\n" +
  "{\n" +
  "sortColumn(fieldName=\"Severity\",sequenceNumber=\"0\",order=\"desc\")\n" +
  "}";

  /**
   * Node type names matched against parsed entries and searched for in raw view text by createView
   * and modifyView.
   */
  public final static String SORTCOLUMN = "sortColumn";
  public final static String VISUALENTRY = "visualEntry";

  /**
   * The handler is registered before the directory check, so a missing directory still leaves the
   * XML-RPC methods reachable with an empty table.
   */
  public void init() {
    AutoAdminXMLRPCServer _xmlrpc = AutoAdminXMLRPCServer.getInstance();
    _xmlrpc.addHandler("view", this);
    File f = new File(viewsdir);
    if (!f.isDirectory()) {
      System.err.println("No View Directory");
      return;
    }
    String[] files = f.list();
    // Only names ending in .view are loaded. A failing file is logged and skipped, so one bad file
    // does not stop the others from loading.
    for (int n = 0; n < files.length; n++) {
      if (files[n].endsWith(".view")) {
        try {
          addView(files[n]);
        }
        catch (FileNotFoundException fnfe) {
          LogFile.println("Error: ViewBox: Unable to find file " + viewsdir + files[n]);
        }
        catch (IOException ioe) {
          LogFile.println("Error: ViewBox: " + files[n] + " caused IOException when read");
        }
      }
    }
  }

  /**
   * Passes the bare file name, not a full path, to the table; the true flag is handed on to
   * ViewTable.addView unchanged.
   */
  private String addView(String filename) throws FileNotFoundException, IOException {
    _viewTable.addView(filename, true);
    return filename;
  }

  public String addView(ParsedView m) {
    String name = m.getName();
    return name;
  }

  /**
   * Guards null explicitly because the caller-facing message differs; any other unknown name
   * raises the table's own NoSuchViewException.
   */
  public View getView(String viewName) throws NoSuchViewException {
    if (viewName == null)
      throw new NoSuchViewException("No view specified");
    return _viewTable.getView(viewName);
  }

  /**
   * A missing view is reported as not accessible rather than as an error. Otherwise the view's ACL
   * name and the user are handed to ACLManager.
   */
  public boolean accessible(String username, String viewname) {
    try {
      View view = _viewTable.getView(viewname);
      String acl = view.getAcl();
      return _aclManager.isValid(acl, username);
    }
    catch (NoSuchViewException nsme) {
      return false;
    }
  }

  /**
   * These getters return null for an unknown view, while the matching setters and getSize throw
   * NoSuchViewException. Callers must check for null.
   */
  public String getFields(String viewname) {
    try {
      View view = _viewTable.getView(viewname);
      return view.getFieldsSql();
    }
    catch (NoSuchViewException nsme) {
      return null;
    }
  }

  public String getACL(String viewname) {
    try {
      View view = _viewTable.getView(viewname);
      return view.getAcl();
    }
    catch (NoSuchViewException nsme) {
      return null;
    }
  }

  public void setACL(String viewname, String aclname) throws NoSuchViewException {
    View view = _viewTable.getView(viewname);
    view.setAcl(aclname);
  }

  public String getOS(String viewname) {
    try {
      View view = _viewTable.getView(viewname);
      return view.getOS();
    }
    catch (NoSuchViewException nsme) {
      return null;
    }
  }

  public void setOS(String viewname, String osName) throws NoSuchViewException {
    View view = _viewTable.getView(viewname);
    view.setOS(osName);
  }

  public int getSize(String viewname) throws NoSuchViewException {
    View view = _viewTable.getView(viewname);
    return view.getSize();
  }

  public void setName(String viewname, String name) throws NoSuchViewException {
    _viewTable.setName(viewname, name);
  }

  /**
   * Always sets sort position 0, so only the first sort column can be changed through this method.
   */
  public void setOrder(String viewname, String order, String type) throws NoSuchViewException {
    _viewTable.setOrder(viewname, order, type, 0);
  }

  public String[] getFieldsAsArray(String viewname) throws NoSuchViewException {
    return _viewTable.getFieldsAsArray(viewname);
  }

  public String[] getTitlesAsArray(String viewname) throws NoSuchViewException {
    return _viewTable.getTitlesAsArray(viewname);
  }

  public String[] getTitles(String viewname) {
    try {
      return _viewTable.getTitlesAsArray(viewname);
    }
    catch (NoSuchViewException e) {
      return null;
    }
  }

  /**
   * getOrders and getOrderTypes return every sort position, while getOrder and getOrderType return
   * only position 0. Only getOrder logs a lookup on a missing view.
   */
  public String[] getOrders(String viewName) {
    try {
      return _viewTable.getOrder(viewName);
    }
    catch (NoSuchViewException nsme) {
      return null;
    }
  }

  public String getOrder(String viewName) {
    try {
      return _viewTable.getOrder(viewName, 0);
    }
    catch (NoSuchViewException nsme) {
      LogFile.println("Request for ordering on non-existant view: " + viewName);
      return null;
    }
  }

  public String[] getOrderTypes(String viewName) {
    try {
      return _viewTable.getOrderType(viewName);
    }
    catch (NoSuchViewException nsme) {
      return null;
    }
  }

  public String getOrderType(String viewName) {
    try {
      return _viewTable.getOrderType(viewName, 0);
    }
    catch (NoSuchViewException nsme) {
      return null;
    }
  }

  // XML-RPC callable
  public String getList(Vector ignor) {
    // The Vector argument is ignored. Output is a title, the stars line from Utility, then one
    // view name per line.
    String[] s = getViews();
    String title = "\nViews hosted on the server\n";
    StringBuffer message = new StringBuffer(title);
    message.append(Utility.appendStars());
    for (int j = 0; j < s.length; j++)
      message.append("\n" + s[j]);
    return message.toString();
  }

  public String[] getViews() {
    return _viewTable.getViewNames();
  }

  public String[] getViewsUsingACL(String aclname) {
    return _viewTable.getViewsUsingAcl(aclname);
  }

  /**
   * Walks two levels: the top-level sections (columns, sorting) and then each entry inside them.
   * Every entry needs a fieldName that exists in osName's alerts.status, and a missing fieldName
   * raises NoSuchItemException. Only visualEntry items also need an integer columnWidth;
   * sortColumn items are checked for the field alone.
   */
  private void validateColumnSorting(Nova nova, String osName) throws NoSuchItemException, ViewCorruptException {
    for (Enumeration children = nova.getNova(); children.hasMoreElements(); ) {
      Nova subnova = (Nova) children.nextElement();

      for (Enumeration subchildren = subnova.getNova(); subchildren.hasMoreElements(); ) {
        Nova tmpnova = (Nova) subchildren.nextElement();

        String field = (String) tmpnova.getProperty("fieldName");

        if (!isValidField(field, osName)) {
          throw new ViewCorruptException("Field " + field + " does not exist in Object Server " + osName);
        }

        if (tmpnova.getType().equals(ViewBox.VISUALENTRY)) {
          try {
            Integer.parseInt((String) tmpnova.getProperty("columnWidth"));
          }
          catch (NumberFormatException ne) {
            throw new ViewCorruptException("Invalid columnWidth for visualEntry");
          }
        }
      }
    }
  }

  /**
   * Fills a partial update from the stored view. The stored view's serialized form is parsed back
   * into a Nova, and its sections are copied by position, so the stored view is assumed to hold
   * columns first and sorting second.
   */
  private String addOldColumnSorting(Nova nova,String viewName) throws NoSuchItemException, ViewCorruptException, ParseException {
    String oldView = null ;
    try{
        oldView = getViewAsNovaString(viewName);
    }catch(NoSuchViewException nv){
        throw new ViewCorruptException(nv.getMessage());
    }
    WAVEDataParser wp = new WAVEDataParser() ;
    Nova oldViewNova = wp.parseString(oldView);
    // Three cases follow. With no sections, both stored sections are copied. With one section, the
    // missing one is copied. With two or more sections, nothing is added.
    int childrenCount = nova.getNovaCount();
    // Case 0 copies the stored view's first two children and stops there.
    switch (childrenCount) {
      case 0:
        nova.addNova(oldViewNova.getNovaAt(0));
        nova.addNova(oldViewNova.getNovaAt(1));
        break;
      case 1:
        Nova subnova = nova.getNovaAt(0);
        if ("columns".equals(subnova.getType())) {
           // A stored view with only one child has that child renamed "sorting" before it is
           // appended. Otherwise its second child, index 1, is taken as the sorting section.
           if(oldViewNova.getNovaCount() ==1){
              oldViewNova.getNovaAt(0).setType("sorting");
              nova.addNova(oldViewNova.getNovaAt(0));
           }else{
             nova.addNova(oldViewNova.getNovaAt(1));
           }
        }
        else if ("sorting".equals(subnova.getType())) {
          try {
            // Inserting before the incoming sorting section keeps columns ahead of sorting in the
            // stored text.
            nova.addBeforeNova(subnova,oldViewNova.getNovaAt(0));
          }catch(ValueExistsException ve){
            throw new ViewCorruptException(ve.getMessage());
          }
        }
        break;
      default:
    }
    return new WAVEDataStorer().storeString(nova);
  }

  /**
   * Returns false for null or empty names and for any failure, including an unknown data source or
   * one that is not relational. The stack trace is printed only in debug mode.
   */
  private boolean isValidField(String name, String osName) {
    boolean found = false;
    if (name == null || name.length() == 0)
      return found;

    try {
      NCWRelationalDataSource dataSource = (NCWRelationalDataSource) NCWDataSourceFactory.getInstance().getDataSource(osName);
      NCWFieldAddress address = new NCWFieldAddress(_tableReference, name);
      found = dataSource.fieldExists(address);
    }
    catch (Exception e) {
      if (Utility.debug())
        e.printStackTrace();
      found = false;
    }
    return found;
  }
  // XML-RPC callable
  public String modifyView(Vector viewdata) {
    // Per-element failures that are caught inside the loop append a line and move on.
    // NoSuchItemException for a missing viewName and ParseException escape to the outer catch and
    // end the whole batch; that message carries whatever viewName was last read.
    Nova nova = null;
    WAVEDataParser _wdp = null;
    String viewName = null;
    String osName = null;
    String acl = null;
    String data = null;
    StringBuffer sb = new StringBuffer();
    try {
      _wdp = new WAVEDataParser();
      for (int j = 0; j < viewdata.size(); j++) {
        try {

	data = (String) viewdata.get(j);
          nova = _wdp.parseString(data);

          viewName = (String) nova.getProperty("viewName");

          if (!_viewTable.viewExists(viewName)) {
            sb.append("\nCannot modify view " + viewName + " - view does not exist");
            continue;
          }

          try {
            // Supplied data-source names are upper-cased before the existence check. With no
            // datasource property the view keeps its current one, taken from getOS.
            osName = ((String) nova.getProperty("datasource")).toUpperCase();
            if (!NCWDataSourceFactory.getInstance().dataSourceExists(osName)) {
              sb.append("\nCannot modify view " + viewName + " - Object Server " + osName + " does not exist");
              continue;
            }
          }
          catch (NoSuchItemException Nsie) {
            osName = getOS(viewName);
          }
          nova.setProperty("datasource", osName);

          try {
            acl = (String) nova.getProperty("acl");


              // "*" is accepted without a config lookup; any other ACL must be known to
              // ConfigData. With no acl property the view's current ACL is written back.
              if (!acl.equals("*")&&!ConfigData.validateData("acl",acl)) {
               sb.append("\nCannot modify view " + viewName + " - Acl " + acl + " does not exist.");
                 continue;
                 }

          }
          catch (NoSuchItemException Nsie) {
            acl = getACL(viewName);
            nova.setProperty("acl", acl);
          }

          // Validation runs before any sections are merged in, so only the fields the caller sent
          // are checked.
          validateColumnSorting(nova, osName);

          // The test is a plain substring search on the raw text. Example: text with a columns
          // section and no "sorting" or "sortColumn" anywhere goes to addOldColumnSorting, which
          // copies the stored sorting.
          if ( (data.indexOf("columns") == -1 && data.indexOf(ViewBox.VISUALENTRY) == -1 )||
              (data.indexOf("sorting") == -1 && data.indexOf(ViewBox.SORTCOLUMN) == -1)){
            data = addOldColumnSorting(nova,viewName);
          }else{
            data = new WAVEDataStorer().storeString(nova);
          }

          modifyView(viewName, data);
        }
        catch (NoSuchViewException ve) {
          sb.append("\nCannot modify view " + viewName + " - " + ve.getMessage());
        }
        catch (ViewCorruptException ve) {
          sb.append("\nCannot modify view " + viewName + " - " + ve.getMessage());
        }
        catch (IOException ve) {
          sb.append("\nCannot modify view " + viewName + " - " + ve.getMessage());
        }
      }
    }
    catch (Exception ne) {
      sb.append("\nCannot modify view " + viewName + " - " + ne.getMessage());
    }
    if (sb.length() != 0) {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }
    return sb.toString();
  }

  /**
   * Works like addOldColumnSorting but takes sections from defaultColumn and defaultSorting. With
   * two or more sections the Nova is stored unchanged.
   */
  private String assignDefaultColumnSorting(Nova nova) throws NoSuchItemException, ViewCorruptException, ParseException {
    int childrenCount = nova.getNovaCount();
    WAVEDataParser wp = new WAVEDataParser() ;
    switch (childrenCount) {
      case 0:
        nova.addNova(wp.parseString(defaultColumn));
        nova.addNova(wp.parseString(defaultSorting));
        break;
      // As in addOldColumnSorting, this switch breaks after case 0, so no child is added twice.
      case 1:
        Nova subnova = nova.getNovaAt(0);
        if ("columns".equals(subnova.getType())) {
            nova.addNova(wp.parseString(defaultSorting));
        }
        else if ("sorting".equals(subnova.getType())) {
          try {
            // Default columns go before the caller's sorting section so that the section order
            // matches views built by case 0.
            nova.addBeforeNova(subnova,wp.parseString(defaultColumn));
          }catch(ValueExistsException ve){
            throw new ViewCorruptException(ve.getMessage());
          }
        }
        break;
      default:
    }
    return new WAVEDataStorer().storeString(nova);
  }

  /**
   * All three failure types are rethrown as ViewCorruptException with the original message.
   * Callers therefore never see NoSuchViewException or IOException from here, despite the throws
   * clause. The view is saved only after modifyFromString succeeds.
   */
  public void modifyView(String viewName, String data) throws ViewCorruptException, NoSuchViewException, IOException {
    try {
      View view = getView(viewName);
      view.modifyFromString(data);
      saveView(viewName);
    }
    catch (ViewCorruptException ve) {
      throw new ViewCorruptException(ve.getMessage());
    }
    catch (NoSuchViewException ne) {
      throw new ViewCorruptException(ne.getMessage());
    }
    catch (IOException ie) {
      throw new ViewCorruptException(ie.getMessage());
    }
  }

  // XML-RPC callable
  public String createView(Vector viewdata) {
    Nova nova = null;
    WAVEDataParser _wdp = null;
    String viewName = null;
    String acl = null;
    String data = null;
    String osName = null;

    StringBuffer sb = new StringBuffer();

    try {
      _wdp = new WAVEDataParser();
      for (int i = 0; i < viewdata.size(); i++) {
        try {
          data = (String) viewdata.get(i);
          
          nova = _wdp.parseString(data);
          viewName = (String) nova.getProperty("viewName");

          // A name must pass Utility.validateNameString, contain no space or comma, and be at
          // least two characters long. Example: "a" or "my view" is rejected.
          if (!Utility.validateNameString(viewName) || (viewName.indexOf(" ") != -1) || (viewName.indexOf(",") != -1) || (viewName.length() < 2)) {
            sb.append("\nCannot create view " + viewName + " - view name is not valid");
            continue;
          }

          // Checked here so the batch reports the duplicate as a line; createView(String...)
          // repeats the check and throws.
          if (_viewTable.viewExists(viewName)) {
            sb.append("\nCannot create view " + viewName + " - view already exists");
            continue;
          }

          try {
            osName = ((String) nova.getProperty("datasource")).toUpperCase();
            if (!NCWDataSourceFactory.getInstance().dataSourceExists(osName)) {
              sb.append("\nCannot create view " + viewName + " - Object Server " + osName + " does not exist");
              continue;
            }
          }
          catch (NoSuchItemException Nsie) {
            // Without a datasource property a new view uses the factory's default data source. A
            // missing acl defaults to "*".
            NCWDataSource ds = NCWDataSourceFactory.getInstance().getDefaultDataSource();
            osName = ds.getName();
          }

          nova.setProperty("datasource", osName);

          try {
            acl = (String) nova.getProperty("acl");

           if (!acl.equals("*")&&!ConfigData.validateData("acl",acl)) {
              sb.append("\nCannot create view " + viewName + " - ACL " + acl + " does not exist");
              continue;
           }

          }
          catch (NoSuchItemException Nsie) {
            acl = "*";
            nova.setProperty("acl", acl);
          }

          validateColumnSorting(nova, osName);

          if ( (data.indexOf("columns") == -1 && data.indexOf(ViewBox.VISUALENTRY) == -1 )||
              (data.indexOf("sorting") == -1 && data.indexOf(ViewBox.SORTCOLUMN) == -1)){
            data = assignDefaultColumnSorting(nova);
          }else{
            data = new WAVEDataStorer().storeString(nova);
          }

          // The view is registered first because modifyView looks it up by name and then saves its
          // full definition.
          createView(viewName, acl, osName);

          modifyView(viewName, data);

        }
        catch (ViewExistsException ve) {
          sb.append("\nCannot create view " + viewName + " - " + ve.getMessage());
        }
        catch (NoSuchViewException ve) {
          sb.append("\nCannot create view " + viewName + " - " + ve.getMessage());
        }
        catch (ViewCorruptException ve) {
          sb.append("\nCannot create view " + viewName + " - " + ve.getMessage());
        }
        catch (IOException ve) {
          sb.append("\nCannot create view " + viewName + " - " + ve.getMessage());
        }
      }
    } catch (Exception ne) {
      sb.append("\nCannot create view " + viewName + " - " + ne.getMessage());
    }

    if (sb.length() != 0) {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }
    return sb.toString();

  }

  /**
   * An IOException while adding the view is only logged. The method then returns normally, so the
   * caller goes on as if the add succeeded.
   */
  public void createView(String newname, String aclname, String osName) throws ViewExistsException {
    LogFile.println("Adding new view : " + newname);
    if (_viewTable.viewExists(newname)) {
      LogFile.println("Found Duplicate View Name");
      throw new ViewExistsException("Found Duplicate View Name");
    }
    try {
      _viewTable.addView(newname, aclname, osName);
    }
    catch (IOException e) {
      LogFile.println("Error saving view file");
    }
  }

  public void saveView(String viewname) throws NoSuchViewException, IOException {
    _viewTable.saveView(viewname);
  }

  // XML-RPC callable
  public String deleteView(Vector viewData) {
    Nova nova = null;
    WAVEDataParser _wdp = null;
    String viewName = null;
    String data = null;
    StringBuffer sb = new StringBuffer();
    try {
      _wdp = new WAVEDataParser();
      for (int i = 0; i < viewData.size(); i++) {
        try {
          // Only viewName is read from each element. An unknown view adds a line and continues,
          // while a parse error or a missing viewName stops the remaining deletions.
          nova = _wdp.parseString((String) viewData.get(i));
          viewName = (String) nova.getProperty("viewName");
          deleteView(viewName);
        }
        catch (NoSuchViewException ve) {
          sb.append("\nCannot delete view " + viewName + " - " + ve.getMessage());
        }
      }
    }
    catch (NoSuchItemException ne) {
      sb.append("\nCannot delete view " + viewName + " - " + ne.getMessage());
    }
    catch (ParseException pe) {
      sb.append("\nCannot delete view " + viewName + " - " + pe.getMessage());
    }
    if (sb.length() != 0) {
      LogFile.println("WAAPI: " + sb.toString());
      sb.insert(0, "Error");
    }
    return sb.toString();
  }

  /**
   * The table's NoSuchViewException is rethrown as a new exception carrying the same message.
   */
  public void deleteView(String delname) throws NoSuchViewException {
    LogFile.println("Deleting View is " + delname);

    try {
      _viewTable.deleteView(delname);
    } catch (NoSuchViewException ve) {
      throw new NoSuchViewException(ve.getMessage());
    }
  }

  /**
   * Returns the stored view in its serialized text form, which addOldColumnSorting parses back to
   * copy sections.
   */
  public String getViewAsNovaString(String viewName) throws NoSuchViewException {
    View view = null;
    if (viewName == null)
      throw new NoSuchViewException("No entity specified");
    view = _viewTable.getView(viewName);
    return view.getNovaString();
  }

  /**
   * Returns the view's ORDER BY text, or null when the name is null or unknown.
   */
  public String getOrdering(String viewName) {
    View view = null;
    if (viewName == null)
      return null;
    try {
      view = _viewTable.getView(viewName);
      return view.getOrderSql();
    } catch (NoSuchViewException Nsve) {
      return null;
    }
  }

}
