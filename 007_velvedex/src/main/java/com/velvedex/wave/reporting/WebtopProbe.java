package com.velvedex.wave.reporting;

import com.velvedex.ncw.NCWReport;
import com.velvedex.ncw.NCWReportRequest;
import com.velvedex.ncw.NCWSimpleReportFormat;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.acl.UserMonitor;
import com.velvedex.wave.acl.WaveSession;
import com.velvedex.wave.applets.utils.AppletConstants;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Class to control the reporting of system data
 *
 */
public class WebtopProbe {

  private final static String JAVA_VERSION       = "java.version";
  private final static String JAVA_HOME          = "java.home";
  private final static String JAVA_CLASS_PATH    = "java.class.path";

  private final static String OS_NAME            = "os.name";
  private final static String OS_ARCH            = "os.arch";
  private final static String OS_VERSION         = "os.version";

  private final static String SINGLE_SPACE       = " ";
  private final static String XML_RPC_COMMAND =
      "webtopprobe";

  /**
   * Memory is reported in units of 1024 bytes, for example 2097152 bytes prints as 2048K.
   */
  private final static int K = 1024;


  /**
   * The XML-RPC server object the report handler is registered with.
   */
  private static AutoAdminXMLRPCServer _xmlrpc = null;

  /**
   * The UserMonitor instance used to gain access to user sessions
   */
  private static UserMonitor _userMonitor = null;

  /**
   * The user box
   */
  private static UserBox _userBox = null;

  private static NCWDataSourceFactory _dsFactory =
      NCWDataSourceFactory.getInstance();


  private static final String _LINE_SEPARATOR =
      System.getProperty("line.separator");



  /**
   * Restricted constructor for WebtopProbe
   */
  private WebtopProbe() {
  }

  /**
   * Created lazily by getInstance, which also registers it as the XML-RPC handler.
   */
  private static WebtopProbe _instance = null;





  /**
   * Method to generate a system report
   *
   * @param parameters   the parameters for the report (not used)
   *
   * @return             the system report
   */
  public String generateReport(Vector parameters) { //ignore parameters

    return generateReport();
  }


  /**
   * Method to generate a complete system report
   *
   *
   * @return             the system report
   */
  public String generateReport() {

    // If reading system properties is refused, the Java, memory and platform sections are swapped
    // for a single note; the other sections do not depend on that call.
    boolean securityException = false;
    Properties systemProps = null;

    try {
      systemProps = System.getProperties();
    } catch (SecurityException se) {
      securityException = true;
    }

    StringBuffer reportData = new StringBuffer();
    Runtime runtime = Runtime.getRuntime();

    addHeader(reportData);
    addWebtopVersion(reportData);

    if (!securityException) {
      addJavaRuntimeData(reportData, systemProps);
      addMemoryUsage(reportData, runtime);
      addPlatformData(reportData, systemProps);
    } else {
      addSecurityNote(reportData);
    }

    addWebtopServerProtocols(reportData);
    addObjectServersData(reportData);
    addVespaMachineDetails(reportData);
    addPortalPrefix(reportData);
    reportData.append(_LINE_SEPARATOR);
    // This section reads System.getProperties again, so it is skipped in the case handled above.
    if (!securityException)
      dumpSystemProperties(reportData);
    addFooter(reportData);

    return reportData.toString();
  }

  /**
   * Method to get a system properties report
   */
  protected void dumpSystemProperties(StringBuffer reportData) {
    reportData.append("System Properties");
    reportData.append(_LINE_SEPARATOR);
    reportData.append(Utility.appendStars());
    Properties props = System.getProperties();
    Enumeration e = props.propertyNames();

    Vector propertyNames = new Vector(20);

    while (e.hasMoreElements()) {
      propertyNames.add(e.nextElement());
    }
    // Sorting gives a stable, alphabetical property listing between reports.
    Collections.sort(propertyNames);
    for (int i = 0; i < propertyNames.size(); i++) {
      String prop = (String) propertyNames.get(i);
      reportData.append(_LINE_SEPARATOR);
      reportData.append(prop);
      reportData.append(":");
      // Values of restricted properties are masked; the name is still listed.
      if (isRestricted(prop)) {
        reportData.append("********");
      } else {
        reportData.append(System.getProperty(prop));
      }
    }
    reportData.append(_LINE_SEPARATOR);
  }

  /**
   * Determine if the give named property value has a restricted value
   *
   * @param  property   the property name
   * @return            true if the property value should be hidden from all
   *      users
   */
  protected boolean isRestricted(String property) {
    // Exact, case-sensitive name match only.
    String[] RESTRICTED_PROPERTIES = new String[]{
      "os.server.password"};
    for (int i = 0; i < RESTRICTED_PROPERTIES.length; i++) {
      if (RESTRICTED_PROPERTIES[i].equals(property)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Get the singleton instance of this class.
   * @return the singleton
   */
  public synchronized static WebtopProbe getInstance() {

    // The instance is assigned before the handler is registered, so the nested getInstance call
    // returns it rather than creating another; the lock is reentrant, so the same thread may
    // reenter it.
    if(_instance == null) {
      _instance = new WebtopProbe();
      _xmlrpc = AutoAdminXMLRPCServer.getInstance();
      _xmlrpc.addHandler(XML_RPC_COMMAND, WebtopProbe.getInstance());

      // We need the user monitor to access the sessions
      _userMonitor = UserMonitor.getInstance();
    }
    return _instance;
  }

  /**
   * Adds security note to report.
   *
   */
  private void addSecurityNote(
    StringBuffer          reportData) {

    reportData.append(
      "SecurityException obtaining system data  - unable to report all data!!");
    reportData.append(
      _LINE_SEPARATOR).append(
      _LINE_SEPARATOR);
  }

  /**
   * Adds a header to the report.
   *
   */
  private void addHeader(
    StringBuffer          reportData) {

    Date date = new Date((long)System.currentTimeMillis());

    reportData.append(_LINE_SEPARATOR).append(_LINE_SEPARATOR).
    append(Utility.appendStars()).append(_LINE_SEPARATOR).
    append(Identity.getProduct().toUpperCase()).
    append(" DATA REPORT START").
    append(_LINE_SEPARATOR).
    append(Utility.appendStars()).append(_LINE_SEPARATOR).
    append(_LINE_SEPARATOR).append(date.toString())
    .append(_LINE_SEPARATOR).append(_LINE_SEPARATOR);
  }

  /**
   * Adds a footer to the report.
   *
   */
  private void addFooter(
    StringBuffer          reportData) {

    reportData.append(_LINE_SEPARATOR).append(
      Utility.appendStars())
      .append(_LINE_SEPARATOR).append(Identity.getProduct().toUpperCase())
      .append(" DATA REPORT END").append(_LINE_SEPARATOR)
      .append(Utility.appendStars())
      .append(_LINE_SEPARATOR).append(_LINE_SEPARATOR);
  }
  
  /**
   * Add Webtop server protocol information
   *
   */
  private void addWebtopServerProtocols(
    StringBuffer          reportData) {

    reportData.append(Identity.getProduct()).append(" Server Properties")
      .append(_LINE_SEPARATOR);
    reportData.append(Utility.appendStars()).append(_LINE_SEPARATOR);
    reportData.append("Protocols in use:").append(_LINE_SEPARATOR);

    // The returned value is not used; the line below is always printed.
    System.getProperty("webtop.secure", null);
    reportData.append("Data on secure http protocol not available at present");
    reportData.append(_LINE_SEPARATOR);
    reportData.append(_LINE_SEPARATOR);
  }

  /**
   * Add the path to this Webtop
   *
   */
  private void addPortalPrefix(
    StringBuffer          reportData) {

    Integer portalPrefix = AppletConstants.PORTAL_PREFIX_PARAMETER;

    reportData.append("Portal Prefix")
      .append(_LINE_SEPARATOR);
    reportData.append(Utility.appendStars()).append(_LINE_SEPARATOR);
    reportData.append(portalPrefix.toString());
    reportData.append(_LINE_SEPARATOR)
      .append(_LINE_SEPARATOR);
  }

  private void addVespaMachineDetails(
    StringBuffer          reportData) {

    // The whole section is skipped when no mapgen.host is set; the other mapgen values print as
    // "null" when absent.
    String vespaHost = System.getProperty("mapgen.host", null);

    if (vespaHost == null) {
      // Not running under vespa
      return;
    }

    reportData.append("Vespa Machine Details")
      .append(_LINE_SEPARATOR);
    reportData.append(Utility.appendStars())
      .append(_LINE_SEPARATOR);
    reportData.append("Vespa host: ").append(vespaHost)
      .append(_LINE_SEPARATOR);
    reportData.append("Vespa port: ")
      .append(System.getProperty("mapgen.port", null))
      .append(_LINE_SEPARATOR);
    reportData.append("Vespa path: ")
      .append(System.getProperty("mapgen.path", null))
      .append(_LINE_SEPARATOR);
    reportData.append("Vespa prefix: ")
      .append(System.getProperty("mapgen.prefix", null))
      .append(_LINE_SEPARATOR);
    reportData.append("Vespa sleeptime: ")
      .append(System.getProperty("mapgen.sleeptime", null))
      .append(_LINE_SEPARATOR)
      .append(_LINE_SEPARATOR);
  }

  /**
   * Adds java runtime environment data to report.
   *
   */
  private void addJavaRuntimeData(
    StringBuffer          reportData,
    Properties          systemProps) {

    reportData.append("Java Runtime Environment")
    .append(_LINE_SEPARATOR)
    .append(Utility.appendStars())
    .append(_LINE_SEPARATOR)
    .append("Java version: ")
        .append(systemProps.getProperty(JAVA_VERSION))
    .append(_LINE_SEPARATOR)
    .append("Java location: ")
        .append(systemProps.getProperty(JAVA_HOME))
    .append(_LINE_SEPARATOR)
    .append(_LINE_SEPARATOR);
  }

  /**
   * Adds platform data to report.
   *
   */
  private void addPlatformData(
    StringBuffer          reportData,
    Properties          systemProps) {

    reportData.append("Platform Information")
    .append(_LINE_SEPARATOR)
    .append(Utility.appendStars())
    .append(_LINE_SEPARATOR)
    .append("Platform: ")
      .append(systemProps.getProperty(OS_NAME))
      .append(SINGLE_SPACE)
      .append(systemProps.getProperty(OS_ARCH))
    .append(_LINE_SEPARATOR)
    .append("Platform version: ")
      .append(systemProps.getProperty(OS_VERSION))
    .append(_LINE_SEPARATOR)
    .append(_LINE_SEPARATOR);
  }

  /**
   * Adds memory usage data to report.
   *
   */
  private void addMemoryUsage(
    StringBuffer          reportData,
    Runtime             runtime) {

    long totalMemory = runtime.totalMemory();
    long freeMemory = runtime.freeMemory();

    reportData.append("Memory Usage")
    .append(_LINE_SEPARATOR)
    .append(Utility.appendStars())
    .append(_LINE_SEPARATOR)
    .append("JVM total memory: ")
    .append(totalMemory / (long)K)
    .append("K")
    .append(_LINE_SEPARATOR)
    .append("JVM free memory: ")
      .append(freeMemory / (long)K)
      .append("K")
    .append(_LINE_SEPARATOR)
    .append(_LINE_SEPARATOR);
  }

  /**
   * Adds object server data to report.
   *
   */
  private void addObjectServersData(
    StringBuffer          reportData) {

    // One failing data source is logged and skipped, so the rest still get reported.
    Collection dataSources = _dsFactory.getDataSourcesList();

    Iterator i = dataSources.iterator();

    while (i.hasNext()) {

      try {
        NCWDataSource dataSource = (NCWDataSource)(i.next());

        addObjectServerData(reportData, dataSource);
      } catch (Exception e) {

        Utility.printStackTrace(e);
        LogFile.println(
          "WARNING! WebtopProbe.addObjectServerData():" +
          e.getMessage());
      }
    }
  }

  /**
   * Adds data for an object server to report.
   *
   */
  private void addObjectServerData(
    StringBuffer          reportData,
    NCWDataSource       dataSource)
      throws Exception {

    // Null entries add nothing to the report.
    if(dataSource != null) {

      NCWReport         report = dataSource.getReport(new NCWReportRequest());
      long              lastFailover = 0l;

      reportData.append(Utility.appendStars())
      .append(_LINE_SEPARATOR)
      .append("ObjectServer name: ")
          .append(dataSource.getName());
      // Marks the data source whose name equals the factory default; no mark when there is no
      // default.
      if(_dsFactory.getDefaultDataSourceName() != null &&
          _dsFactory.getDefaultDataSourceName().equals(
                  dataSource.getName()) ) {
        reportData.append("  (DEFAULT)");
      }
      reportData.append(_LINE_SEPARATOR)
      .append(Utility.appendStars()).append(_LINE_SEPARATOR)
      .append(_LINE_SEPARATOR);

      NCWSimpleReportFormat formatter =
          new NCWSimpleReportFormat();
      reportData.append(formatter.format(report));
      reportData.append(_LINE_SEPARATOR);
    }
  }

  /**
   * Adds webtop version information to report.
   *
   */
  private void addWebtopVersion(
    StringBuffer          reportData) {

    reportData.append(
      Identity.getProduct()).append(
      " Server Version").append(
      _LINE_SEPARATOR).append(
      Utility.appendStars()).append(
      _LINE_SEPARATOR).append(
      Identity.getProduct()).append(
      ": ").append(Identity.getRelease()).append(
      _LINE_SEPARATOR).append(
      Identity.getVersion()).append(
      _LINE_SEPARATOR).append(
      _LINE_SEPARATOR);
  }


  /**
   * Utility method to get some details about the user's remote host
   */
  private String getRemoteHostString(WaveSession session) {
    // Builds "host (addr)", and replaces whichever part is missing with "unknown" or drops the
    // host.
    String remoteHost = session.getRemoteHost(null);
    String remoteHostAddr = session.getRemoteAddr(null);

    // can't do much here so return unknown to let the user
    // know something didn't behave
    if((remoteHostAddr == null) && (remoteHost == null))
      return "unknown";


    // if just the remote host isn't set just send along the ip addr
    // in brackets
    if(remoteHost == null && remoteHostAddr != null)
      return "(" + remoteHostAddr + ")";

    // if just the ip addr is null then use the host name with
    // unknown inside brackets
    if(remoteHost != null && remoteHostAddr == null)
      return remoteHost + " (unknown)";


    // else both the remoteHost and the ip addr are good so let's
    // give the full deal
    return remoteHost + " (" + remoteHostAddr + ")";

  }

  /**
   * Utility method to print out some details about the supplied client
   * session.
   *
   * @param  sessionId           the identifier for this session
   * @param  session             the client session
   */
  private String getUserDetails(String sessionId, WaveSession session) {
    SimpleDateFormat _dateFormat = new SimpleDateFormat();

    StringBuffer sb= new StringBuffer();
    String userName = null;
    String status = null;
    String statusColour= null;
    String comment = null;
    int state = 0;
    long lastUpdate = 0;
    // A null session gives just a line separator.
    if(session!=null) {
      sb.append(_LINE_SEPARATOR);

      state = session.getStatus();
      // Status codes: 0 live, 1 timed out, 2 removed, 3 deleted; only the first three recover a
      // user name.
      switch (state) {
        case 0:
          // user is still logged on
          status = "Ok ";
          userName = session.getSessionUserName(0);
          break;
        case 1:
          status = "Timed out ";
          userName = (String) session.getSessionValue("timedout.name");
          break;
        case 2:
          status = "Removed ";
          userName = (String) session.getSessionValue("removed.name");
          break;
        case 3:
          status = "Deleted ";
          break;
        default:
          status = "Unknown ";
          break;
      }
      // A missing name and the literal "default user" both print as [Default User].
      if(userName==null || userName.equals("default user")) {
        userName = "[Default User]";
      }

      // and then print out the details of the session
      if(state == 0) {
        // only for a live session:
        // add the session comment if desktop or read-only
        int sessionType = session.getSessionType();
        switch (sessionType) {
          case 2:
            comment = "Read-Only";
            break;
          case 3:
            comment = "Desktop";
            break;
          default:
            comment = "";
            break;
        }
      }
      else {
        comment = "";
        sb.append("");
      }
      sb.append("User Name: " + userName);

      sb.append(_LINE_SEPARATOR);
      sb.append("Session Status: " + status);
      sb.append(_LINE_SEPARATOR);
      sb.append("Session id: " + session.getSessionId());
      sb.append(_LINE_SEPARATOR);
      sb.append("Host: " + getRemoteHostString(session));
      sb.append(_LINE_SEPARATOR);
      sb.append("Last Access: ");
      sb.append(session.getLastURL("unknown"));
      sb.append(_LINE_SEPARATOR);
      sb.append("Time of Last Access: ");
      // -1 means the last update time is not known.
      if((lastUpdate=session.getLastUpdated()) == -1) {
        sb.append("Unknown");
      }
      else {
        sb.append(_dateFormat.format(new Date(lastUpdate)));
      }
      sb.append(_LINE_SEPARATOR);
      sb.append("Comment: " + comment);
    }
    sb.append(_LINE_SEPARATOR);
    return sb.toString();
  }

}
