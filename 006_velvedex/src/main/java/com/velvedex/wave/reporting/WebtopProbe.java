/*
 * Builds a plain-text diagnostic report about the running Webtop server as one string, section by
 * section, into a shared StringBuffer. The single instance comes only from getInstance, which also
 * registers it with the XML-RPC server under "webtopprobe" and caches the user monitor that the
 * user and licence sections read. generateReport calls the add* helpers in a fixed order, each
 * appending a title, a line of stars and its lines. The Java runtime, memory, platform and full
 * system-property sections are written only when System.getProperties is allowed, and a security
 * note replaces the first three otherwise.
 */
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 *  Allows gathering of configuration, state and process details of the current
 *  Webtop.
 */
public class WebtopProbe
{


    //
    //
    // constants
    //
    //
    private static final String JAVA_VERSION = "java.version";
    private static final String JAVA_HOME = "java.home";
    private static final String JAVA_CLASS_PATH = "java.class.path";
    private static final String OS_NAME = "os.name";
    private static final String OS_ARCH = "os.arch";
    private static final String OS_VERSION = "os.version";
    private static final String SINGLE_SPACE = " ";
    private static final String XML_RPC_COMMAND = "webtopprobe";
    /**
     * Divisor for turning byte counts into whole kilobytes in addMemoryUsage; integer division
     * truncates, so 1500 bytes reports as 1K.
     */
    private static final int K = 1024;
    //
    //
    // instance vars
    //
    //
    private static AutoAdminXMLRPCServer _xmlrpc = null;
    /**
     * Set only inside getInstance; because the constructor is private, any instance that runs
     * generateReport has already passed through getInstance, so the user and licence sections can
     * read this field.
     */
    private static UserMonitor _userMonitor = null;
    private static UserBox _userBox = null;
    /**
     * Taken once when the class loads, so every report reads data sources and the default
     * data-source name from this same factory.
     */
    private static NCWDataSourceFactory _dsFactory = NCWDataSourceFactory.getInstance();
    /**
     * Every section ends its lines with the platform line separator rather than a fixed "\n", so
     * the report matches the host's text conventions.
     */
    private static final String _LINE_SEPARATOR = System.getProperty("line.separator");


    /*
     *  private constructor
     */
    private WebtopProbe()
    {
    }

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static WebtopProbe _instance = null;


    /**
     * Overload that takes a Vector but ignores it and returns the same report as the no-argument
     * version.
     */
    public String generateReport(Vector emptyVector)
    {
        return generateReport();
    }


    public String generateReport()
    {
        // Assembles the full report and returns it; each helper appends to the one buffer, so the
        // call order below is the section order of the output.
        Runtime runtime = null;
        Properties systemProps = null;
        StringBuffer reportData = null;
        boolean securityException = false;

        // Only this call is guarded, and the flag records its outcome; when reading the properties
        // throws a SecurityException, the sections that need systemProps are skipped rather than
        // failing the whole report.
        try
        {
            systemProps = System.getProperties();
        }
        catch (SecurityException se)
        {
            securityException = true;
        }

        reportData = new StringBuffer();
        runtime = Runtime.getRuntime();

        addHeader(reportData);
        addWebtopVersion(reportData);
        // With access allowed: Java version/home, then heap figures, then OS data; otherwise one
        // note line is written in their place and the report continues.
        if (!securityException)
        {
            addJavaRuntimeData(reportData, systemProps);
            addMemoryUsage(reportData, runtime);
            addPlatformData(reportData, systemProps);
        }
        else
            addSecurityNote(reportData);

        // These sections do not depend on systemProps, so they are written whether or not the
        // security check passed.
        addCurrentUserData(reportData);
        addCurrentLicenceData(reportData);
        addWebtopServerProtocols(reportData);
        addLicenceServerDetails(reportData);
        addObjectServersData(reportData);
        addVespaMachineDetails(reportData);
        addPortalPrefix(reportData);
        reportData.append(_LINE_SEPARATOR);
        // Reads System.getProperties() again instead of using systemProps. It is skipped in the
        // case handled above, where the security note already stands in for it.
        if (!securityException)
            dumpSystemProperties(reportData);
        addFooter(reportData);

        return reportData.toString();
    }


    /**
     *  Prints all the system properties to the report
     */
    protected void dumpSystemProperties(StringBuffer reportData)
    {

        // Writes every system property as "name:value", one per line, in sorted name order so the
        // same configuration always yields the same listing.
        reportData.append("System Properties");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());

        // by default Enumerate Properties is not in any particular order
        // so sort into alphabetical order
        Properties props = System.getProperties();
        // Names are copied into a Vector so they can be sorted; for example "file.encoding" sorts
        // before "java.home".
        Enumeration e = props.propertyNames();
        Vector propertyNames = new Vector(20);

        while (e.hasMoreElements())
        {
            propertyNames.add(e.nextElement());
        }
        Collections.sort(propertyNames);

         for (int i=0; i < propertyNames.size(); i++)
        {
            String prop = (String) propertyNames.get(i);
            reportData.append(_LINE_SEPARATOR);
            reportData.append(prop);
            reportData.append(":");
            // Restricted names have their value replaced by eight stars, so the name still appears
            // but the value never reaches the report.
            if (this.isRestricted(prop))
                reportData.append("********");
            else
                reportData.append(System.getProperty(prop));
        }
        reportData.append(_LINE_SEPARATOR);

    }


    /**
     *  Note: the server password (os.server.password) should not ever be
     *  printed
     *
     *@param  property  -- the property name
     *@return           true if the property value must not be printed
     */
    protected boolean isRestricted(String property)
    {
        // list password properties here that shouldnt be printed
        String[] RESTRICTED_PROPERTIES = {"os.server.password"};

        // Matching is exact and case-sensitive against the array built on each call, so only the
        // literal name "os.server.password" is masked.
        for (int i = 0; i < RESTRICTED_PROPERTIES.length; i++)
        {
            if (RESTRICTED_PROPERTIES[i].equals(property))
                return true;
        }
        
        return false;
    }


    /**
     *  Get the unique instance of this class
     *
     *@return    The Instance value
     */
    public synchronized static WebtopProbe getInstance()
    {
        // The nested getInstance call below runs after _instance is assigned, so it returns that
        // same object instead of recursing again; the lock is reentrant, so the nested call does
        // not deadlock.
        if (_instance == null)
        {
            _instance = new WebtopProbe();
            _xmlrpc = AutoAdminXMLRPCServer.getInstance();
            _xmlrpc.addHandler(XML_RPC_COMMAND, getInstance());
            _userMonitor = UserMonitor.getInstance();
        }
        return _instance;
    }
   

    /**
     *  The report cannot be generated because of a Security Exception.. Append a
     *  note indicating this.
     *
     *@param  reportData
     */
    private void addSecurityNote(StringBuffer reportData)
    {
        // Written in place of the runtime, memory and platform sections when system properties
        // could not be read.
        reportData.append("SecurityException obtaining system data " +
                                " - unable to report all data!!");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
    }


    /**
     *  Add a header to the report
     *
     *@param  reportData
     */
    private void addHeader(StringBuffer reportData)
    {
        // Stamps the report with the current time, printed via Date.toString in the JVM's default
        // time zone.
        Date date = new Date(System.currentTimeMillis());

	    reportData.append(_LINE_SEPARATOR);
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append(Utility.appendStars());
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append("WEBTOP DATA REPORT START");
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append(Utility.appendStars());
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append(_LINE_SEPARATOR);
		reportData.append(date.toString());
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append(_LINE_SEPARATOR);

    }

    /**
     *  Add a Footer to the Report
     *
     *@param  reportData
     */
    private void addFooter(StringBuffer reportData)
    {
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append(Utility.appendStars());
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append("WEBTOP DATA REPORT END");
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append(Utility.appendStars());
	    reportData.append(_LINE_SEPARATOR);
	    reportData.append(_LINE_SEPARATOR);
    }


    /**
     * Writes the protocols section; at present it holds only a fixed notice that secure HTTP data
     * is unavailable.
     */
    private void addWebtopServerProtocols(StringBuffer reportData)
    {
        String secure = null;

        reportData.append("Webtop Server Properties");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Protocols in use:");
        reportData.append(_LINE_SEPARATOR);
        // the secure protocol setting is read but not yet reported
        secure = System.getProperty("webtop.secure", null);
        reportData.append("Data on secure http protocol not available at present");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
    }


    /**
     *  Prints the portal prefix
     *
     *@param  reportData
     */
    private void addPortalPrefix(StringBuffer reportData)
    {
        // Prints the value of the applet constant for the portal prefix parameter via its
        // toString.
        Integer portalPrefix = AppletConstants.PORTAL_PREFIX_PARAMETER;
        reportData.append("Portal Prefix");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append(portalPrefix.toString());
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);

    }

    private void addVespaMachineDetails(StringBuffer reportData)
    {
        // The presence of mapgen.host alone decides whether this section appears; the port, path,
        // prefix and sleeptime lines that follow print "null" when their property is unset.
        String vespaHost = System.getProperty("mapgen.host", null);

        if (vespaHost == null)
        {
            // no vespa on this webtop : don't report
            return;
        }

        reportData.append("Vespa Machine Details");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Vespa host: " +vespaHost);
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Vespa port: " + System.getProperty("mapgen.port", null));
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Vespa path: " + System.getProperty("mapgen.path", null));
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Vespa prefix: " + System.getProperty("mapgen.prefix", null));
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Vespa sleeptime: " + System.getProperty("mapgen.sleeptime", null));
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);

    }


    /**
     *  Java runtime data
     *
     *@param  reportData
     *@param  systemProps
     */
    private void addJavaRuntimeData(StringBuffer reportData, Properties systemProps)
    {
        // Both values come from the properties snapshot taken in generateReport, not from a fresh
        // read.
        reportData.append("Java Runtime Environment");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Java version: ").append(systemProps.getProperty(JAVA_VERSION));
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Java location: ").append(systemProps.getProperty(JAVA_HOME));
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
    }


    /**
     *  Get the details of the platform that you are on
     *
     *@param  reportData
     *@param  systemProps
     */
    private void addPlatformData(StringBuffer reportData, Properties systemProps)
    {
        // OS name and architecture share one line separated by a space, e.g. "Platform: Linux
        // amd64".
        reportData.append("Platform Information");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Platform: ")
            .append(systemProps.getProperty(OS_NAME))
            .append(SINGLE_SPACE)
            .append(systemProps.getProperty(OS_ARCH));
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Platform version: ").append(systemProps.getProperty(OS_VERSION));
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
    }


    private void addMemoryUsage(StringBuffer reportData, Runtime runtime)
    {
        // Both figures are sampled once at the start, so the two lines describe the same moment; a
        // total of 1,048,576 bytes prints as "1024K".
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();

        reportData.append("Memory Usage");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append("JVM total memory: ").append(totalMemory / K).append("K");
        reportData.append(_LINE_SEPARATOR);
        reportData.append("JVM free memory: ").append(freeMemory / K).append("K");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
    }


    /**
     *  Prints all Object Servers Details
     *
     *@param  reportData
     */
    private void addObjectServersData(StringBuffer reportData)
    {
        // Each data source is reported inside its own try block, so one failing source is printed
        // as a stack trace and a log warning while the remaining sources are still listed.
        Collection dataSources = _dsFactory.getDataSourcesList();
        Iterator i = dataSources.iterator();
        NCWDataSource dataSource = null;
        while (i.hasNext())
        {
            try
            {
                dataSource = (NCWDataSource)i.next();
                addObjectServerData(reportData, dataSource);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LogFile.println("WARNING! WebtopProbe.addObjectServerData():" + e.getMessage());
            }
        }
    }


    /**
     *  Print a single datasource.. for each ds on the ds list
     *
     *@param  reportData
     *@param  dataSource  -- the nc datasource
     */
    private void addObjectServerData(StringBuffer reportData, NCWDataSource dataSource)
        throws Exception
    {

        // getReport is called before anything is appended, so if it throws, nothing for this
        // source reaches the buffer; a failure in formatting comes after the name header has
        // already been written.
        if (dataSource != null)
        {
            NCWReport report = dataSource.getReport(new NCWReportRequest());
            long lastFailover = 0L;
            reportData.append(Utility.appendStars());
            reportData.append(_LINE_SEPARATOR);

            reportData.append("Object Server name: ").append(dataSource.getName());
            // The default name is checked for null before comparing, and a match adds the
            // "(DEFAULT)" marker after the name.
            if (_dsFactory.getDefaultDataSourceName() != null
                && _dsFactory.getDefaultDataSourceName().equals(dataSource.getName()))
                reportData.append("  (DEFAULT)");

            reportData.append(_LINE_SEPARATOR);
            reportData.append(Utility.appendStars());
            reportData.append(_LINE_SEPARATOR);
            reportData.append(_LINE_SEPARATOR);

            // get the report of this DS in simple format,
            // and append to report
            NCWSimpleReportFormat formatter = new NCWSimpleReportFormat();
            // The data source's own report is rendered by NCWSimpleReportFormat and inserted
            // verbatim under the header.
            reportData.append(formatter.format(report));
            reportData.append(_LINE_SEPARATOR);
        }
    }


    /**
     *  Prints the version information obtained from Identity.getRelease
     *
     *@param  reportData
     */
    private void addWebtopVersion(StringBuffer reportData)
    {
        // Product and release share a line as "product: release", with the version string on the
        // next line.
        reportData.append("Webtop Server Version");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Identity.getProduct());
        reportData.append(": ");
        reportData.append(Identity.getRelease());
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Identity.getVersion());
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
    }


    /**
     *  Get and print the user counts and the details of the current users.
     *
     *@param  reportData
     */
    private void addCurrentUserData(StringBuffer reportData)
    {
        // The three counts are read before the session table, so they may differ from the number
        // of sessions listed below if users change in between.
        int totalUsers          = _userMonitor.numOfUsers();
        int activeUsers         = _userMonitor.numOfActiveUsers();
        int timedOutUsers       = _userMonitor.numOfTimedOutUsers();
        Hashtable sessions      = _userMonitor.getUsersInfo();
        Enumeration currentUsersEnum = sessions.keys();


        reportData.append("Webtop User Data");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Total users: ").append(totalUsers);
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Active users: ").append(activeUsers);
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Timedout users: ").append(timedOutUsers);
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);

        // put out a heading
        if (currentUsersEnum.hasMoreElements())
        {
            reportData.append("Current Users Data");
            reportData.append(_LINE_SEPARATOR);
            reportData.append(Utility.appendStars());
        }

        // now report on each user
        while (currentUsersEnum.hasMoreElements())
        {
            String sessionId = (String)currentUsersEnum.nextElement();

            // Each key is looked up again in the table; a null result makes getUserDetails return
            // only a line separator.
            WaveSession session = (WaveSession)sessions.get(sessionId);
            reportData.append(getUserDetails(sessionId, session));
        }

        reportData.append(_LINE_SEPARATOR);
    }


    /**
     *  Get the host details for a given session
     *
     *@param  session        The wave  session object
     *@return          The RemoteHostString value
     */
    private String getRemoteHostString(WaveSession session)
    {
        // Both lookups pass null as the fallback, so null means "not known" and the four branches
        // below pick the format from which values are present.
        String remoteHostAddr = null;
        String remoteHost = null;

        remoteHost = session.getRemoteHost(null);
        remoteHostAddr = session.getRemoteAddr(null);

        if (remoteHostAddr == null && remoteHost == null)
        {
            return "unknown";
        }

        if (remoteHost == null && remoteHostAddr != null)
        {
            return "(" + remoteHostAddr + ")";
        }

        if (remoteHost != null && remoteHostAddr == null)
        {
            return remoteHost + " (unknown)";
        }

        return remoteHost + " (" + remoteHostAddr + ")";
    }


    /**
     *  Gets and formats the details of the current webtop user
     *
     *@param  sessionId      The user session id
     *@param  session        The wave  session object
     *@return                a string containing the details of this user
     */
    private String getUserDetails(String sessionId, WaveSession session)
    {
        // Builds one user's block from the session; the name's source depends on the session
        // status, and a null session yields just a line separator.
        SimpleDateFormat _dateFormat = null;
        StringBuffer sb = new StringBuffer();
        String userName = null;
        String status = null;
        String statusColour = null;
        String comment = null;
        int state = 0;
        long lastUpdate = 0L;
        // A SimpleDateFormat made with no arguments uses the default locale's short date-time
        // pattern, and a new one is created on each call.
        _dateFormat = new SimpleDateFormat();

        if (session != null)
        {
            sb.append(_LINE_SEPARATOR);
            // get name and the status of the user
            state = session.getStatus();
            // OK sessions take the live user name; timed-out and removed sessions read names saved
            // under "timedout.name" and "removed.name"; deleted and unknown states leave the name
            // null.
            switch (state)
            {
                case WaveSession.STATUS_OK: // ok
                    status = "Ok ";
                    userName = session.getSessionUserName(WaveSession.FORMAT_TEXT);
                    break;
                case WaveSession.STATUS_TIMEDOUT: // timed out
                    status = "Timed out ";
                    userName = (String)session.getSessionValue("timedout.name");
                    break;
                case WaveSession.STATUS_REMOVE: // removed
                    status = "Removed ";
                    userName = (String)session.getSessionValue("removed.name");
                    break;
                case WaveSession.STATUS_DELETE: // deleted
                    status = "Deleted ";
                    break;
                default:
                    status = "Unknown ";
                    break;
            }

            // A null name or the literal "default user" both print as "[Default User]", so a
            // deleted session always shows that label.
            if (userName == null || userName.equals("default user"))
            {
                userName = "[Default User]";
            }

            // get the type of user
            if (state == WaveSession.STATUS_OK)
            {
                // Only OK sessions get a comment; type 2 maps to "Read-Only", type 3 to "Desktop",
                // and any other type leaves it empty.
                int sessionType = session.getSessionType();
                switch (sessionType)
                {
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
            else
            {
                comment = "";
                sb.append("");
            }

            // assemble the data into a string and display
            sb.append("User Name: ").append(userName);
            sb.append(_LINE_SEPARATOR);
            sb.append("Session Status: ").append(status);
            sb.append(_LINE_SEPARATOR);
            // The session id is always masked with stars, so the sessionId parameter never appears
            // in the output.
            sb.append("Session id: ").append("********");
            sb.append(_LINE_SEPARATOR);
            sb.append("Host: ").append(getRemoteHostString(session));
            sb.append(_LINE_SEPARATOR);
            sb.append("Last Access: ");
            sb.append(session.getLastURL("unknown"));
            sb.append(_LINE_SEPARATOR);
            sb.append("Time of Last Access: ");
            // getLastUpdated returning -1 is reported as "Unknown"; any other value is treated as
            // epoch milliseconds and formatted.
            if ((lastUpdate = session.getLastUpdated()) == -1)
                sb.append("Unknown");
            else
                sb.append(_dateFormat.format(new Date(lastUpdate)));
            sb.append(_LINE_SEPARATOR);
        sb.append("Comment: ").append(comment);
        }
        sb.append(_LINE_SEPARATOR);


        return sb.toString();
    }

    
    /**
     *  Gets the licence usage data for the current webtop
     *
     *@param  reportData   - the StringBuffer into which to append the data
     */
    private void addCurrentLicenceData(StringBuffer reportData)
    {
        // Totals come straight from the user monitor cached in getInstance; Desktop is printed
        // before Read-Only, the reverse of the order they are read.
        int totalLicences = _userMonitor.numOfLicences();
        int roLicences = _userMonitor.numOfROLicences();
        int dtLicences = _userMonitor.numOfDTLicences();

        reportData.append("Webtop User Licence Data");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Total licenses available: ").append(totalLicences);
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Desktop licenses: ").append(dtLicences);
        reportData.append(_LINE_SEPARATOR);
        reportData.append("Read-Only licenses: ").append(roLicences);
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
    }
    
    private void addLicenceServerDetails(StringBuffer reportData)
    {
        String host = "";
        String port = "";
        String licenseFile = "";

        reportData.append("Flex Licence Server");
        reportData.append(_LINE_SEPARATOR);
        reportData.append(Utility.appendStars());
        reportData.append(_LINE_SEPARATOR);


        // The license.file property wins when set; otherwise the location becomes "@" plus
        // license.host, so with host "lic1" it reads "@lic1", and with no host set it reads
        // "@null".
        licenseFile = System.getProperty("license.file");
        if (licenseFile == null)
        {
            host=System.getProperty("license.host");
            port = System.getProperty("license.port");
            licenseFile = "@"+host;
        }
        reportData.append("License server location: " + licenseFile);
        reportData.append(_LINE_SEPARATOR);
        reportData.append(_LINE_SEPARATOR);
    }
    

}
