/*
 * Runs a command-line client that turns option flags and a properties file into JVM system
 * properties, builds an XML-RPC endpoint URL, and hands it, with credentials and a request file,
 * to WAAPIClient. Options are parsed into commandlineProps through parammap. The init file is then
 * loaded into the system properties, and the option values are merged over it, so every later
 * setting is read with System.getProperty. In secure mode, setSecureProps and optionally
 * authenticateSslIP change SSL settings for the whole process before the client starts.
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
import com.velvedex.wave.utility.LogFile;
import org.apache.xmlrpc.secure.SecurityTool;

public class WAAPIStart {

/**
 * Each row pairs an option name and a one-letter type code with the property key its value is
 * stored under; main reads these keys back, so -host ends up as waapi.host.
 */
static String[][] parammap = {
  { "home",             "s", "waapi.home"                    },
  { "host",             "s", "waapi.host"                    },
  { "port",             "i", "waapi.port"                    },
  { "secureport",       "i", "waapi.secureport"              },
  { "user",             "s", "waapi.user"                    },
  { "password",         "s", "waapi.password"                },
  { "timeout",          "s", "waapi.timeoutsecs"             },
  { "file",             "s", "waapi.file"                    },
  { "outfile",          "s", "waapi.outfile"                 },
  { "help",             "f", "waapi.help"                    },
  { "secure",           "s", "waapi.secure"                  },
  { "protocolHandler",  "s", "waapi.ssl.protocol.handler.pkgs" },
  { "trustStore",       "s", "waapi.ssl.trustStore"          },
  { "version",          "f", "waapi.version"                 },
  { "props",            "s", "waapi.props"                   },
  { "sslIPAuthentication","s","waapi.ssl.ip.authentication"  },
  { "defaultSslCheck",  "s", "waapi.ssl.default.check"       },
  { "trustedHostIP",    "s", "waapi.trusted.host.ip"         }
};
  
  public static void main (String[] args) {
    String[] remargs = null;
    Properties commandlineProps = null;

    try {
      commandlineProps = new Properties();
      // If parsing fails, the message and help text are printed and the process exits with status
      // 1, so commandlineProps is non-null from here on.
      remargs = Utility.processArgs(parammap, commandlineProps, args);
    } catch (Exception ee) {
      System.out.println(ee.getMessage());
      LogFile.println (ee.getMessage());
      System.out.println();
      displayHelp();
      System.exit(1);
    }

    String homedir;

    // All paths under the waapi home directory

    if (commandlineProps.getProperty("waapi.home") != null) {
      homedir = commandlineProps.getProperty("waapi.home");
    } else {
      // Without -home, relative paths resolve against the working directory, so the default init
      // file becomes ./etc/waapi.init.
      homedir = ".";
    }

    // Accept -version and -help
    if (commandlineProps.getProperty("waapi.version") != null) {
      // Version and help are handled before any properties file is loaded, so they work even when
      // no init file exists; if both are given, version wins.
      displayVersion();
      System.exit(1);
    }

    if (commandlineProps.getProperty("waapi.help") != null) {
      displayHelp();
      System.exit(1);
    }

    // baseline default: etc/waapi.init
    String propsfile = homedir + "/etc/waapi.init";
    if (commandlineProps.getProperty("waapi.props") != null) {
      propsfile = commandlineProps.getProperty("waapi.props");
    }

    try {
      // A waapi.props system property set on the JVM command line takes precedence over both
      // -props and the home-based default, because it is consulted first.
      Utility.loadSystemProperties(System.getProperty("waapi.props",
                                   propsfile));
    } catch (Exception e) {
      System.out.println("Problem loading server properties");
      LogFile.println("Problem loading server properties" + 
                       e.getMessage());
      System.exit(1);
    }

    // command line settings take their place among the system properties.
    Utility.mergeWithSystemProperties(commandlineProps);

    // make sure the logfile directory exists;

    String waapidir = Utility.expandPath("logfile", "%%/log/");
    // Cuts the expanded path back to its last separator to get the directory, so "home/log/"
    // becomes "home/log"; the expanded path must contain File.separatorChar, or lastIndexOf
    // returns -1 and substring throws.
    waapidir = waapidir.substring(0, waapidir.lastIndexOf(File.separatorChar));
    File lfd = new File(waapidir);
    if (!lfd.isDirectory()) {
      // mkdir creates only the last directory level, so the parent directories must already exist.
      lfd.mkdir();
    }

    // log file location, expanded using %%, stored
    // as LOG_FILE in the system properties.

    String waapilog = Utility.expandPath("logfile", "%%/log/"
                                    + Identity.getPackage()
                                    + ".log");
    Properties logProps = new Properties();
    // Stored under LOG_FILE, a file named after the package identity plus ".log" in the same log
    // directory.
    logProps.put("LOG_FILE", waapilog);
    Utility.mergeWithSystemProperties(logProps);
    
    // Each setting falls back to a built-in default when neither the init file nor the command
    // line supplies it.
    String host = System.getProperty("waapi.host", "localhost");
    String port = System.getProperty("waapi.port", "8080");
    String secureport = System.getProperty("waapi.secureport", "8443");
    String username = System.getProperty("waapi.user", "root");
    String pwd = System.getProperty("waapi.password", "netcool");
    String requestFile = System.getProperty("waapi.file", "");
    String outFile = System.getProperty("waapi.outfile","");
    String timeout = System.getProperty("waapi.timeoutsecs", "600");    
    String secureState = System.getProperty("waapi.secure", "off");
    String url = null;
    String context = System.getProperty("waapi.contextpath", "/webtop");

    // Only the exact string "on" selects https and the secure port; any other value, including
    // "ON", selects plain http.
    if(secureState.equals("on")) {      
      url = "https://" + host + ":" + secureport;
      // Runs before the client starts, so the provider and trust store settings apply from the
      // first https connection.
      setSecureProps();

      String sslIPAuth = System.getProperty("waapi.ssl.ip.authentication", "false");
      if(sslIPAuth.equals("true"))
        authenticateSslIP();

      LogFile.println("Secure (http) waapi enabled");
    } else {
      url = "http://" + host + ":" + port;
      LogFile.println("Non-secure (http) waapi enabled");
    }

    if (!context.startsWith("/"))
      context = "/" + context;
    url += context + "/public/AutoAdmin/xmlrpc/";

    // Without -file nothing is sent, and main returns normally after logging.
    if(requestFile.equals("") == true) {
      System.out.println("No XML configuration file was specified!");
      LogFile.println("No XML configuration file was specified!");
    } else {
      new WAAPIClient(outFile).start(url, username, pwd, requestFile, timeout);
    }
  }

  /**
   * trustedIP is a comma-separated list of
   * trusted IP addresses.
   */
  private static boolean isTrustedIPAddr(String host, String trustedIP) {
    // Entries are matched by exact string equality after splitting on commas, and only the whole
    // list is trimmed, so "a, b" yields "a" and " b" and host "b" does not match; empty entries
    // are dropped by StringTokenizer.
    Vector tokens = new Vector();
    StringTokenizer strTok = new StringTokenizer(trustedIP.trim(),",",false);
    while (strTok.hasMoreTokens()) {
      tokens.addElement(strTok.nextToken());
    }

    return tokens.contains(host);
  }

  private static void setSecureProps() {

    // A null result means no provider class is configured, and registration is skipped.
    String securityProvider = SecurityTool.getSecurityProviderClass();

    // Only entered when a provider class name is configured, and that name is then passed to
    // Class.forName.
    if (securityProvider != null) {
      try {
        // addProvider appends the provider at the lowest priority; only the three checked
        // exceptions below are caught and logged.
        Security.addProvider(
        (java.security.Provider)
        Class.forName(SecurityTool.getSecurityProviderClass()).newInstance());
      } catch (ClassNotFoundException ce) {
        LogFile.println("Cannot find security provider class");
      } catch (InstantiationException ce) {
        LogFile.println("Cannot instantiate security provider class");
      } catch (IllegalAccessException ce) {
        LogFile.println("The security provider class or initializer is not accessible");
      }
    }

    // Called after the merge, so the waapi.* values come from the command line or the init file;
    // an unset trust store becomes the empty string.
    System.setProperty("java.protocol.handler.pkgs",
    System.getProperty("waapi.ssl.protocol.handler.pkgs",
    "javax.net.ssl.internal.www.protocol"));

    System.setProperty("javax.net.ssl.trustStore",
    System.getProperty("waapi.ssl.trustStore", ""));
  }


  private static void displayVersion() {
    System.out.println();
    System.out.println(Identity.getProduct() + " " + Identity.getRelease() +  " (C) Example Corp. 2003");
    System.out.println();
    System.out.println("Version Build Number: " + Identity.getVersion());
    System.out.println();
  }


  private static void displayHelp() {
    System.out.println();
    System.out.println(Identity.getProduct() + " " + Identity.getRelease() +  " (C) Example Corp. 2003");
    System.out.println();
    // File.separator makes the usage line read bin/runwaapi or bin\runwaapi depending on the
    // platform.
    System.out.println("Usage: bin" + File.separator + "runwaapi <options>");
    System.out.println("Where options can be: ");
    System.out.println();
    System.out.println("-props <filename>                 Name of properties file");
    System.out.println("-host <hostname>                  Sets the hostname for the " +
                       "WAAPI to connect to");
    System.out.println("-port <port number>               Sets the port number for the " +
                         "WAAPI to connect to");
    System.out.println("-user <user name>                 Sets the user name for the " +
                         "WAAPI to connect with");
    System.out.println("-file < file path>                 Sets the path of xml " +
                         "configuration file");
    System.out.println("-outfile < file path>              Sets the path of output file");
    System.out.println("-timeout <timeout>                Sets the time out in seconds");
    System.out.println("-password <password>              Sets the password for the " +
                         "WAAPI to connect with");
    System.out.println("-secure [off|on]                  Enables the secure https " +
                         "features");
    System.out.println("-protocolHandler <handler>        Set ssl protocol handler " +
                       "package");
    System.out.println("-trustStore <keystore>            Set the location of ssl " +
                       "trust store");
    System.out.println("-sslIPAuthentication [false|true] Uses customized SSL IP " +
                       "authentication");
    System.out.println("-defaultSslCheck [false|true]     Check connection credentials " +
                       "using default host name verifier");
    System.out.println("-trustedHostIP <ip>               Trusted server host IP address");
    System.out.println("-help                             Displays this help text.");
    System.out.println();
  }

  private static void authenticateSslIP() {
    // Captures the current verifier before it is replaced, so the new verifier can delegate to it.
    final HostnameVerifier oldhv = HttpsURLConnection.getDefaultHostnameVerifier();
    HostnameVerifier hv = new HostnameVerifier() {
    public boolean verify(String host, SSLSession ss) {
      // Read on every verification, so a later change to the property affects connections made
      // after it.
      String defaultSslCheck = System.getProperty("waapi.ssl.default.check", "true");
      if(defaultSslCheck.equals("true")) {
        /**
         * Accept if the default host name verifier accepts the connection
         */
        if(oldhv != null && oldhv.verify(host, ss))
          return true;
      } 

      // Reached when defaultSslCheck is not "true" or the old verifier refused; the requested host
      // must equal the session's peer host, or the connection is rejected.
      if(host.equals(ss.getPeerHost()) == true) {
        /**
         * If the trustedHostIP setting is empty then the default host name
         * verifier decides
         */
        String trustedIP = System.getProperty("waapi.trusted.host.ip", "");
         // With an empty trusted list, the decision goes back to the old verifier.
         if(trustedIP.trim().length() == 0)
          return oldhv != null && oldhv.verify(host, ss);

         /**
           * Check the given trusted host ip against the actual connection 
           * host for security validation
          */
        if(isTrustedIPAddr(host, trustedIP) == true)
          return true;
        else
          return false;
      } else {
        return false;
      }
     }};
     // Replaces the default for every HttpsURLConnection created afterwards in this JVM, including
     // those made by WAAPIClient.
     HttpsURLConnection.setDefaultHostnameVerifier(hv);
  }
}
