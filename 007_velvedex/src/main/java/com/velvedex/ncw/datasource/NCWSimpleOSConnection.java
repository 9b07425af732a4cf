package com.velvedex.ncw.datasource;

import com.ibm.tivoli.ncw.security.AESCryptoHelper;
import com.ibm.tivoli.ncw.security.AESException;
import com.velvedex.ncw.datasource.definition.NCWOSDefinition;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Implements the abstractional connection to ObjectServer
 */
public abstract class NCWSimpleOSConnection
{
  /** hard encryption algorithm name */
  protected static final String ALGORITHM_AES = "AES";

  protected NCWDataSourceCredentials _credentials = new NCWDataSourceCredentials();
  protected NCWOSDefinition _osDefinition = null;
  protected Connection _connection = null;
  int _connectionTimeout = 30;

  protected NCWSimpleSQLQueryConnectionRequestWorker _sQLQueryConnectionRequestWorker
      = null;
  protected NCWMonitorBoxQueryConnectionRequestWorker
      _monitorBoxQueryConnectionRequestWorker = null;
  protected NCWSimpleSQLUpdateConnectionRequestWorker
      _sQLUpdateConnectionRequestWorker = null;
  protected NCWConnectionMetaDataWorker _connectionMetaDataWorker = null;

  /**
   * gets the ConnectionTimeout attribute of the NCWSimpleOSConnection object
   */
  public int getConnectionTimeout()
  {
      return _connectionTimeout;
  }

  /**
   * sets the ConnectionTimeout attribute of the NCWSimpleOSConnection object
   *
   * @param connectionTimeout The new ConnectionTimeout value
   */
  public void setConnectionTimeout(int connectionTimeout)
  {
      // Values of 4 or less are ignored without error, so the timeout stays at its previous value
      // (30 by default) rather than dropping to a very small or negative one.
      if (connectionTimeout > 4)
          _connectionTimeout = connectionTimeout;

  }

  /**
   * Gets the sQLUpdateConnectionRequestWorker attribute of the
   * NCWSimpleOSConnection object
   */
  protected NCWSimpleSQLUpdateConnectionRequestWorker
      getSQLUpdateConnectionRequestWorker()
  {
    return _sQLUpdateConnectionRequestWorker;
  }

  /**
   * Sets the sQLUpdateConnectionRequestWorker attribute of the
   * NCWSimpleOSConnection object
   *
   * @param sQLUpdateConnectionRequestWorker The new
   *   SQLUpdateConnectionRequestWorker value
   */
  protected void setSQLUpdateConnectionRequestWorker(
      NCWSimpleSQLUpdateConnectionRequestWorker
      sQLUpdateConnectionRequestWorker)
  {
    _sQLUpdateConnectionRequestWorker = sQLUpdateConnectionRequestWorker;
  }

  /** gets the sQLQueryConnectionRequestWorker attribute of the NCWSimpleOSConnection object */
  protected NCWSimpleSQLQueryConnectionRequestWorker
      getSQLQueryConnectionRequestWorker()
  {
    return _sQLQueryConnectionRequestWorker;
  }

  protected void setSQLQueryConnectionRequestWorker(
      NCWSimpleSQLQueryConnectionRequestWorker worker)
  {
    _sQLQueryConnectionRequestWorker = worker;
  }

  protected void setMonitorBoxQueryConnectionRequestWorker(
      NCWMonitorBoxQueryConnectionRequestWorker worker)
  {
    _monitorBoxQueryConnectionRequestWorker = worker;
  }
  
  protected NCWMonitorBoxQueryConnectionRequestWorker
      getMonitorBoxQueryConnectionRequestWorker()
  {
    return _monitorBoxQueryConnectionRequestWorker;
  }

  /** gets the connectionMetaDataWorker attribute of the NCWSimpleOSConnection object */
  protected NCWConnectionMetaDataWorker getConnectionMetaDataWorker()
  {
    return _connectionMetaDataWorker;
  }

  protected void setConnectionMetaDataWorker(
      NCWConnectionMetaDataWorker connectionMetaDataWorker)
  {
    _connectionMetaDataWorker = connectionMetaDataWorker;
  }

  /**
   * Each worker gets the connection and timeout as they are at this moment; a later setConnection
   * or setConnectionTimeout does not reach workers already built, so this must run after both are
   * set.
   */
  protected void initWorkers()
  {
    setSQLQueryConnectionRequestWorker(
        new NCWSimpleSQLQueryConnectionRequestWorker());
    getSQLQueryConnectionRequestWorker().setConnection(getConnection());
    getSQLQueryConnectionRequestWorker().setConnectionTimeout(
        getConnectionTimeout());

    setSQLUpdateConnectionRequestWorker(
        new NCWSimpleSQLUpdateConnectionRequestWorker());
    getSQLUpdateConnectionRequestWorker().setConnection(getConnection());
    getSQLUpdateConnectionRequestWorker().setConnectionTimeout(
        getConnectionTimeout());

    setMonitorBoxQueryConnectionRequestWorker(
        new NCWMonitorBoxQueryConnectionRequestWorker());
    getMonitorBoxQueryConnectionRequestWorker().setConnection(getConnection());
    getMonitorBoxQueryConnectionRequestWorker().setConnectionTimeout(
        getConnectionTimeout());
  }

  protected abstract void handleConnectionFailed();

  protected void handleSQLException(SQLException SQLEx)
  {
    String msg = SQLEx.getMessage();

    // Only messages starting with these three driver codes count as a lost connection and trigger
    // handleConnectionFailed; any other SQLException just has its stack trace printed.
    if ((msg != null) && (msg.startsWith("JZ006")))
    {
      // attempt to close connection/ reconnect.
      Utility.debug(8, "Handling JZ006 exception, trying to reconnect ");
      handleConnectionFailed();
    }
    else if ((msg != null) && (msg.startsWith("JZ0C0")))
    {
      Utility.debug(8, "Handling JZ0C0 exception, trying to reconnect ");
      handleConnectionFailed();
    }
    else if ((msg != null) && (msg.startsWith("JZ0C1")))
    {
      Utility.debug(8, "Handling JZ0C1 exception, trying to reconnect ");
      handleConnectionFailed();
    }
    // Runs for every exception, including the ones that triggered a reconnect.
    Utility.printStackTrace(SQLEx);
  }

  /**
   * sets the OSDefinition attribute of the NCWSimpleOSConnection object
   *
   * @param definition The new OSDefinition value
   */
  public void setOSDefinition(NCWOSDefinition definition)
      throws NullPointerException
  {

    if (definition == null)
      throw new NullPointerException();

    _osDefinition = definition;
  }

  /** gets the OSDefinition attribute of the NCWSimpleOSConnection object */
  public NCWOSDefinition getOSDefinition()
  {
    return _osDefinition;
  }

  /**
   * sets the Credentials attribute of the NCWSimpleOSConnection object
   *
   * @param credentials The new Credentials value
   * @throws AssertionError when credentials is <CODE>null</CODE> and
   *   assertions are enabled
   */
  public void setCredentials(NCWDataSourceCredentials credentials)
  {
    assert (credentials != null);

    _credentials = credentials;
  }

  /** gets the Credentials attribute of the NCWSimpleOSConnection object */
  public NCWDataSourceCredentials getCredentials()
  {
    return _credentials;
  }


  // -- property methods

  /**
   * Obtains the properties of the jdbc connection.
   *
   * @param credentials @code{NCWDataSourceCredentials} to use for login.
   * @return The connection properties.
   */
  protected Properties getOSConnectionProperties(
      NCWDataSourceCredentials credentials)
  {

    // Order matters only where keys overlap: later add methods would overwrite earlier ones, and
    // SSL properties are added last. getOSDefinition() must be non-null here, or this throws
    // NullPointerException.
    Properties props = new Properties();

    addRemoteHostProps(props);
    addCredentialsProps(props, credentials);
    addApplicationProps(props);
    addLocalInfoProps(props);

    // if SSL set SSL properties
    if (getOSDefinition().isSSL())
      addSSLProps(props);

    return props;
  }
  
  protected void createTempKeystoreFile(String cname, String fname, String password)
      throws Exception 
  {
      java.security.KeyStore keystore = java.security.KeyStore.getInstance("JKS");
  
      // Loading with a null stream creates an empty keystore that the certificates below are added
      // to.
      keystore.load(null, password.toCharArray());
  
      java.security.cert.CertificateFactory cf =
            java.security.cert.CertificateFactory.getInstance("X.509");
      java.io.FileInputStream fis = new java.io.FileInputStream(cname);
      // The file may hold several certificates; each one is stored under its subject name, so two
      // certificates with the same subject name leave only the last.
      java.util.Collection c;
      try {
          c = cf.generateCertificates(fis);
      } finally {
          fis.close();
      }
      java.util.Iterator i = c.iterator();
      while (i.hasNext()) {
          java.security.cert.X509Certificate xcert = (java.security.cert.X509Certificate)i.next();
          java.security.Principal xname = xcert.getSubjectDN();
          keystore.setCertificateEntry(xname.getName(), xcert);
      }
      
      // Now that we've created the keystore, save it
      File destination_file = new File(fname);
      // The keystore file is removed when the JVM exits, not when the connection closes.
      destination_file.deleteOnExit();
      java.io.BufferedOutputStream output = 
             new java.io.BufferedOutputStream(new java.io.FileOutputStream(destination_file));
      try {
          keystore.store(output, password.toCharArray());
      } finally {
          output.close();
      }
 }

  /**
   * adds SSL properties to the connections.
   *
   * @param props The feature to be added to the SSLProps attribute
   */
  protected void addSSLProps(Properties props)
  {
      String keystore_filename = null;
      String keystore_password = null;
      File tempFile = null;
  
      try {
          // create a keystore to use only during our current run.  We will
          // put the certificate from trusted.txt into it when we create it
          tempFile = File.createTempFile("temp", "file");
          keystore_filename = tempFile.getAbsolutePath();
          // The password is the keystore's own path, so the two always match.
          keystore_password = keystore_filename; // just set it to be the same as the
                                                 // filename
          // Generate the temp keystore file from our own cert file
          String trustedFileName = Utility.expandPath("trusted.txt", "");
          createTempKeystoreFile(trustedFileName, keystore_filename, keystore_password);
          // set the socket factory.  this also uses the two trust store properties
            props.put("SYBSOCKET_FACTORY",
                "com.velvedex.ncw.datasource.SybaseSSLSocketFactory");
            // set the keystore properties
            props.put("javax.net.ssl.trustStore", keystore_filename);
            props.put("javax.net.ssl.trustStorePassword",
                    keystore_password);
            // also set them in system properties
            java.lang.System.getProperties().setProperty("javax.net.ssl.trustStore",
                keystore_filename);
            // These JVM-wide settings replace any earlier trust store for all SSL in the process,
            // and the last connection set up wins.
            java.lang.System.getProperties().setProperty("javax.net.ssl.trustStorePassword",
                    keystore_password);
        } catch (Exception ex) {
            // On any failure the connection fails here rather than going ahead without SSL.
            Utility.monitor(1,"Failure initialising SSL connection");
            throw new IllegalStateException("Failure initialising SSL connection: " + ex);
        }
    }

  protected void addApplicationProps(Properties props)
  {

    // The application name tells apart encrypted logins (JJELD) from plain ones (WEBTOP).
    if (getCredentials().isEncrypted())
      props.setProperty("APPLICATIONNAME", "JJELD");
    else
      props.setProperty("APPLICATIONNAME", "WEBTOP");
  }

  protected Connection getConnection()
  {
    return _connection;
  }

  protected void setConnection(Connection connection)
  {
    _connection = connection;
  }

  protected void handleConnectingException(SQLException SQLEx)
  {
    String msg = SQLEx.getMessage();

    // Exact matches come first, then the login-failure prefix; any message not matched is logged
    // as it stands, which may be null.
    if ("Loginfail".equals(msg))
    {
      Utility.monitor(1, "BAD USERNAME/PASSWORD for " + getConnectionUrl());
    }
    else if ((msg != null) && msg.startsWith("JZ00L: Login failed."))
    {
      Utility.monitor(1, "BAD USERNAME/PASSWORD for " + getConnectionUrl());
    }
    else if ("JZ006: Caught IOException: java.net.ConnectException: Connection refused".equals(msg))
    {
      Utility.monitor(1, "Unable to connect to ObjectServer " +
          getConnectionUrl());
    }
    else
    {
      Utility.monitor(1, msg);
    }

  }

  protected void addLocalInfoProps(Properties props)
  {
    String localHostName = null;
    // If the local host name cannot be resolved, HOSTNAME is left unset but TDS is still set.
    props.setProperty("TDS", "5.0");

    try
    {
      InetAddress inetLocalHost = InetAddress.getLocalHost();
      localHostName = inetLocalHost.getHostName();

      props.setProperty("HOSTNAME", localHostName);
    }
    catch (UnknownHostException UHEx)
    {
      Utility.printStackTrace(UHEx);
    }
  }


  protected void addCredentialsProps(Properties props,
      NCWDataSourceCredentials credentials)
  {
    props.setProperty("user", credentials.getUserName());
    String password = credentials.getPassword();
      // Only AES-encrypted credentials are converted; any other algorithm passes the stored value
      // through unchanged as the password.
      if (credentials.isEncrypted())
      {
          if (ALGORITHM_AES.equals(credentials.getAlgorithm()))
          {
            // AES encrypted password
            try
            {
                // Retrieve AES encrypted webtop password and decrypt it
                String plainTextPassword =
                    AESCryptoHelper.decryptWebtopPassword(password);
                
                // check for length limit
                if (plainTextPassword.length() > 16)
                {
                  // This is only logged: a password longer than 16 characters is still encrypted
                  // and sent.
                  LogFile.println("ERROR AES encrypted password cannot exceed 16 characters length");
                }
                
                // AES encrypt the result
                password =
                    AESCryptoHelper.encryptObjectServerPassword(plainTextPassword);
            }
            catch (AESException e)
            {
              // If decryption or encryption fails, the password stays as the original
              // webtop-encrypted value.
              Utility.printStackTrace(e);
            }
          }
    }
    props.setProperty("password", password);
  }

  protected void addRemoteHostProps(Properties props)
  {
    props.setProperty("host", getOSDefinition().getHost());
    props.setProperty("port", Integer.toString(getOSDefinition().getPort()));
    props.setProperty("CHARSET", "utf8");
  }

  protected String getDriverName()
  {
    return "com.sybase.jdbc2.jdbc.SybDriver";
  }

  /**
   * Takes the same host and port as addRemoteHostProps, so the two stay consistent as long as the
   * definition does not change between calls.
   */
  protected String getConnectionUrl()
  {
    return "jdbc:sybase:Tds:" + getOSDefinition().getHost() + ":" +
        Integer.toString(getOSDefinition().getPort());
  }
}
