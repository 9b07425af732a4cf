/*
 * Parses command-line options, loads a properties file and uses the merged settings to build an
 * XML-RPC endpoint URL, then starts a WAAPIClient on a request file. main runs the steps in order:
 * it parses options into commandlineProps, exits early for version or help, loads the file and
 * merges the option values in, and reads connection settings back from system properties. In
 * secure mode, setSecureProps and optionally authenticateSslIP change JVM-wide SSL settings before
 * the client starts.
 */
package com.velvedex.wave.client;

import java.io.File;
import java.security.Provider;
import java.security.Security;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.velvedex.wave.identity.Identity;
import org.apache.xmlrpc.secure.SecurityTool;

public class WAAPIStart
{
    /**
     * Option table passed to Utility.processArgs; each row gives an option name, a type code and
     * the property key that main later reads, so renaming a key here needs the matching
     * getProperty change.
     */
    static String[][] parammap= {
        /*option, type, property*/
        {"home","s","waapi.home"},
        {"host","s","waapi.host"},
        {"port", "i", "waapi.port"},
        {"secureport", "i", "waapi.secureport"},
        {"user", "s", "waapi.user"},
        {"password", "s", "waapi.password"},
        {"timeout", "s", "waapi.timeoutsecs"},
        {"file", "s", "waapi.file"},
        {"outfile", "s", "waapi.outfile"},
        {"help","f", "waapi.help"},
        {"secure","s", "waapi.secure"},
        {"protocolHandler","s", "waapi.ssl.protocol.handler.pkgs"},
        {"trustStore","s", "waapi.ssl.trustStore"},
        {"version","f", "waapi.version"},
        {"props","s", "waapi.props"},
        {"sslIPAuthentication","s", "waapi.ssl.ip.authentication"},
        {"defaultSslCheck","s", "waapi.ssl.default.check"},
        {"trustedHostIP","s", "waapi.trusted.host.ip"}
    };

    /**
     * Exits with status 1 on a parse error and after printing version or help; otherwise it
     * returns after starting WAAPIClient or reporting a missing request file.
     */
    public static void main(String[] args)
    {
        String[] remargs = null;
        Properties commandlineProps = null;
        try {
            commandlineProps = new Properties();
            // A parse failure prints help and exits, so commandlineProps is never null below.
            remargs = Utility.processArgs(parammap, commandlineProps, args);
        } catch (Exception ee) {
            System.out.println(ee.getMessage());
            LogFile.println(ee.getMessage());
            System.out.println();
            displayHelp();
            System.exit(1);
        }

        String homedir;
        // Without -home, the default properties path becomes ./config/waapi.init.
        if (commandlineProps.getProperty("waapi.home") != null)
            homedir = commandlineProps.getProperty("waapi.home");
        else
            homedir = ".";

        // Version is checked before help, so passing both prints only the version.
        if (commandlineProps.getProperty("waapi.version") != null) {
            displayVersion();
            System.exit(1);
        }
        if (commandlineProps.getProperty("waapi.help") != null) {
            displayHelp();
            System.exit(1);
        }

        String propsfile = homedir + "/config/waapi.init";
        if (commandlineProps.getProperty("waapi.props") != null)
          propsfile = commandlineProps.getProperty("waapi.props");

        try {
            // A waapi.props system property set with -D takes precedence here over propsfile,
            // including a -props value.
            Utility.loadSystemProperties(System.getProperty("waapi.props",propsfile ));
        } catch (Exception e) {
            System.out.println("Problem loading server properties");
            LogFile.println("Problem loading server properties" + e.getMessage());
            System.exit(1);
        }

        // Runs after the file is loaded, and the getProperty calls below read the combined values.
        Utility.mergeWithSystemProperties(commandlineProps);

        // The log path is built from the package name and passed on as LOG_FILE through the same
        // merge.
        String waapilog = Utility.expandPath("logfile",
            "%%/log/" + Identity.getPackage() +".log");
        Properties logProps = new Properties();
        logProps.put("LOG_FILE", waapilog);
        Utility.mergeWithSystemProperties(logProps);

        String host = System.getProperty("waapi.host", "localhost");
        String port = System.getProperty("waapi.port", "8080");
        String secureport = System.getProperty("waapi.secureport", "4433");
        String username = System.getProperty("waapi.user", "root");
        String pwd = System.getProperty("waapi.password", "");
        String requestFile = System.getProperty("waapi.file", "");
        String outFile = System.getProperty("waapi.outfile", "");
        String timeout = System.getProperty("waapi.timeoutsecs", "600");
        String url = null;
        String secureState = System.getProperty("waapi.secure", "off");
        // Only the exact value "on" enables HTTPS; any other value, including "ON", takes the
        // plain HTTP branch and skips all SSL setup.
        if(secureState.equals("on"))
        {
          url = "https://" + host + ":" + secureport;
          // Runs before the client starts, so the provider and SSL properties are in place for its
          // first connection.
          setSecureProps();
            // decides whether to use IP authentication or not
            String sslIPAuth = System.getProperty("waapi.ssl.ip.authentication","false");
            // Unless the value is exactly "true", the default hostname verifier stays unchanged.
            if( sslIPAuth.equals("true") )
            {
                authenticateSslIP();
            }
          LogFile.println("Secure (http) waapi enabled" );
        }
        else
        {
          url = "http://" + host + ":" + port;
          LogFile.println("Non-secure (http) waapi enabled" );
        }
        url += "/AutoAdmin/xmlrpc/";
        // Without a request file nothing is sent and main returns normally.
        if(requestFile.equals(""))
        {
            System.out.println( "No XML configuration file was specified!" );
            LogFile.println( "No XML configuration file was specified!" );
        }
        else
        {
            new WAAPIClient( outFile ).start( url, username, pwd, requestFile, timeout );
        }

    }

    private static boolean isTrustedIPAddr(String host, String trustedIP)
    {
        Vector tokens = new Vector();
        StringTokenizer strTok = new StringTokenizer(trustedIP.trim(), ",", false);
        while (strTok.hasMoreTokens())
        {
            tokens.addElement(strTok.nextToken());
        }
        return tokens.contains(host);
    }

    private static void setSecureProps()
    {
        // A provider is added only when SecurityTool names one, and a load failure is logged
        // without stopping startup.
        String securityProvider = SecurityTool.getSecurityProviderClass();
        if (securityProvider != null)
          try {
              Security.addProvider((Provider) Class.forName(securityProvider).newInstance());
          } catch (ClassNotFoundException ce) {
            LogFile.println("Cannot find security provider class");
          } catch (InstantiationException ce) {
            LogFile.println("Cannot instantiate security provider class");
          } catch (IllegalAccessException ce) {
            LogFile.println("The security provider class or initializer is not accessible");
          }
        // Overwrites these standard JVM properties with the waapi.ssl settings or the defaults
        // given here.
        System.setProperty("java.protocol.handler.pkgs",
          System.getProperty("waapi.ssl.protocol.handler.pkgs", "javax.net.ssl.internal.www.protocol"));
        System.setProperty( "javax.net.ssl.trustStore",
          System.getProperty( "waapi.ssl.trustStore", "") );
    }

    private static void displayVersion()
    {
        System.out.println();
        System.out.println(Identity.getProduct() + " " + Identity.getRelease() + " (C) Example Corp. 2003");
        System.out.println();
        System.out.println("Version Build Number: " + Identity.getVersion());
        System.out.println();
    }

    /**
     * Called on a parse error and for -help, each time followed by exit.
     */
    private static void displayHelp()
    {
        System.out.println();
        System.out.println(Identity.getProduct() + " " + Identity.getRelease() + " (C) Example Corp. 2003");
        System.out.println();
        System.out.println ("Usage: bin" + File.separator +
          "runwaapi <options>");
        System.out.println("Where options can be: ");
        System.out.println();
        System.out.println("-props <filename>                 Name of properties file");
        System.out.println("-host <hostname>                  Sets the hostname for the WAAPI to connect to");
        System.out.println("-port <port number>               Sets the port number for the WAAPI to connect to");
        System.out.println("-user <user name>                 Sets the user name for the WAAPI to connect with");
        System.out.println("-file < file path>                 Sets the path of xml configuration file");
        System.out.println("-outfile < file path>              Sets the path of output file");
        System.out.println("-timeout <timeout>                Sets the time out in seconds");
        System.out.println("-password <password>              Sets the password for the WAAPI to connect with");
        System.out.println("-secure [off|on]                  Enables the secure https features");
        System.out.println("-protocolHandler <handler>        Set ssl protocol handler package");
        System.out.println("-trustStore <keystore>            Set the location of ssl trust store");
        System.out.println("-sslIPAuthentication [false|true] Uses customized SSL IP authentication");
        System.out.println("-defaultSslCheck [false|true]     Check connection credentials using default host name verifier");
        System.out.println("-trustedHostIP <ip>               Trusted server host IP address");
        System.out.println("-help                             Displays this help text.");

        System.out.println();
    }


    /**
     * The wrapper becomes the JVM-wide default verifier, so it applies to every HttpsURLConnection
     * opened later in this process, not just the client's.
     */
    private static void authenticateSslIP()
    {
        final HostnameVerifier oldhv
          = HttpsURLConnection.getDefaultHostnameVerifier();

        HostnameVerifier hv = new HostnameVerifier()
        {
            public boolean verify(java.lang.String host, SSLSession ss)
            {
                // Read on every verification, so later connections see changes to
                // waapi.ssl.default.check.
                String defaultSslCheck = System.getProperty("waapi.ssl.default.check", "true");
                if( defaultSslCheck.equals("true") )
                {
                    // performs SSL verification using default hostname
                    // verifier
                    if(oldhv != null && oldhv.verify(host, ss))
                    {
                        return true;
                    }
                }

                // When the default check is off or rejects, the host must equal the session's peer
                // host before anything else is tried.
                if (host.equals(ss.getPeerHost()))
                {
                    String trustedIP = System.getProperty("waapi.trusted.host.ip", "");
                    if ( trustedIP.trim().length() != 0)
                    {
                        if(isTrustedIPAddr(host, trustedIP))
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                    // With no trusted list, the previous verifier decides even when
                    // defaultSslCheck is "false"; if there is no previous verifier, the host is
                    // rejected.
                    return oldhv != null && oldhv.verify(host, ss);
                }
                else
                {
                    return false;
                }

            }
        };
        HttpsURLConnection.setDefaultHostnameVerifier(hv);
    }
}
