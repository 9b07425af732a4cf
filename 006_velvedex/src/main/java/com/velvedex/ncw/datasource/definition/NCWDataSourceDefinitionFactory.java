package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSourceCredentials;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.Utility;

/**
 * An abstract super class for all the Data Source definition factories.
 * Each of these descendants will create a different type of NCW datasource.
 * The abstract super class holds some of the common functionality amongst
 * the data sources.  Child classes would typically override the
 * getXXXXXPath() methods.
 */
public abstract class NCWDataSourceDefinitionFactory
    extends NCWDataSourceFileDefinitionBasePaths {
  protected PathEngine _pathEngine = null;

  /**
   * This sets the different parameters of the connection.
   * THis is versatile enough to only be in the abstract class
   * But just in case please override if it is not.
   *
   * @param novaDefinition Nova
   * @param dataSourceDefinition NCWDataSourceDefinition
   */
  protected void setConnectionParameters(Nova novaDefinition,
                                         NCWDataSourceDefinition
                                         dataSourceDefinition) {

    int statementQueryTimeout = getStatementQueryTimeout(novaDefinition);

    dataSourceDefinition.setConnectionTimeout(statementQueryTimeout);
  }

  protected NCWDataSourceDefinitionFactory() {
    setPathEngine(new PathEngine());
  }

  protected PathEngine getPathEngine() {
    return _pathEngine;
  }

  protected void setPathEngine(PathEngine pathEngine) {
    _pathEngine = pathEngine;
  }

  /**
   * Checks the nova def to see if this should be enabled
   *
   * @param novaDefinition Nova
   * @return boolean
   */
  protected boolean isDataSourceEnabled(Nova novaDefinition) {
    // Enabled unless the value is exactly the string "false"; a missing value, "False" or any
    // other text all count as enabled.
    return (!"false".equals(getPathEngine().getStringValue(
        getDataSourceEnabledPath(),
        novaDefinition))
        );
  }

  /**
   * Creates the data source definition from the given nova definition.
   *
   * @param novaDefinition Nova
   * @return NCWDataSourceDefinition
   * @throws NCWMalformedDataSourceDefinitionException
   */
  abstract public NCWDataSourceDefinition generateDefinition(Nova novaDefinition)
      throws NCWMalformedDataSourceDefinitionException;

  /**
   * Builds credentials from the credentials node; any failure reading a property, including a null
   * node, becomes a malformed definition exception.
   */
  NCWDataSourceCredentials generateCredentials(Nova ncwDatasourceCredentials) throws
      NCWMalformedDataSourceDefinitionException {
    NCWDataSourceCredentials credentials = new NCWDataSourceCredentials();

    try {
      credentials.setPassword(getPassword(ncwDatasourceCredentials));
      credentials.setUserName(getUserName(ncwDatasourceCredentials));
      credentials.setEncrypted(getEncrypted(ncwDatasourceCredentials));
      // Marks the password as already encrypted whatever the "encrypted" flag says, so consumers
      // never encrypt it again.
      credentials.setPasswordPreEncrypted(true);
    }catch(Exception Ex) {
      Ex.printStackTrace();
      // Calling toString on a null node here throws a NullPointerException instead of the checked
      // exception.
      throw new NCWMalformedDataSourceDefinitionException(ncwDatasourceCredentials.toString());

    }

    return credentials;
  }

  /**
   * Gets the credentials definition of the Data Source.
   *
   * @param novaDefinition Nova
   *
   * @return Nova
   */
  protected Nova getCredentialsDefinition(Nova novaDefinition) {
    // Always takes the first credentials element; any further ones are ignored.
    return getPathEngine().getNovaValue("/ncwDataSourceCredentials[1]",
                                        novaDefinition);
  }


  /**
   * Gets the definition of the Server Pairs if the Data Source has failed over.
   *
   * @param novaDefinition Nova
   *
   * @return Nova
   */
  protected Nova getFailOverPairDefinition(Nova novaDefinition) {
    return getPathEngine().getNovaValue(getFailOverPairDefinitionPath(),
                                        novaDefinition);
  }


  /**
   * gets the definition of the poll time parameters for the datasource
   */
  protected Nova getPollingParameters(Nova novaDefinition) {
    return getPathEngine().getNovaValue(getPollingParametersPath(),
                                        novaDefinition);
  }


  /**
   * Reads the query timeout, defaulting to 30 when the value is missing, empty or not an integer;
   * a parse failure never reaches the caller.
   */
  protected int getStatementQueryTimeout(Nova novaDefinition) {

    String stringValue = getPathEngine().getStringValue(getBaseQueryTimeoutPath(),
        novaDefinition);
    int defaultvalue = 30;
    int queryTimeOut = defaultvalue;
    if(stringValue != null && stringValue.length() > 0) {
      try {
        queryTimeOut=Integer.parseInt(stringValue);
      }catch(Throwable Th) {
        //throw away
      }
    }
    return queryTimeOut;
  }




  /**
   * This function is the one that populates a full failover server pair.
   *
   * @param failOverPairDefinition NCWFailoverPairDefinition
   * @param pollingParameters Nova
   * @param ncwDatasourceCredentials Nova
   * @param nCWFailoverPairDefinition Nova
   * @param configCacheDefinition Nova
   * @throws NCWMalformedDataSourceDefinitionException
   */
   protected  void populateFailoverPairDefinition(NCWFailoverPairDefinition failOverPairDefinition
                                                  , Nova pollingParameters
                                                  , Nova ncwDatasourceCredentials
                                                  , Nova nCWFailoverPairDefinition
                                                  , Nova configCacheDefinition)
      throws NCWMalformedDataSourceDefinitionException {
    NCWOSDefinition primaryDefinition,backUpDefinition;
    NCWDataSourceCredentials credentials;
    // The primary is built first and throws if absent, so a pair without a primary fails before
    // credentials or backup are read.
    primaryDefinition = generatePrimaryOSDefinition(nCWFailoverPairDefinition);
    credentials = generateCredentials(ncwDatasourceCredentials);
    backUpDefinition = null;
    // The primary must be non-null before it is stored.
    Utility.nCWAssert(primaryDefinition);
    failOverPairDefinition.setPrimaryOSDefinition(primaryDefinition);
    // A backup is optional; when none is defined the pair keeps no backup definition.
    if ( (backUpDefinition = generateBackUpOSDefinition(
        nCWFailoverPairDefinition)) != null) {
      failOverPairDefinition.setBackupOSDefinition(backUpDefinition);
    }

    setPollingParameters(failOverPairDefinition, pollingParameters);
    failOverPairDefinition.setCredentials(credentials);

    // Throws if no config cache node was passed, so every pair requires config cache properties.
    setConfigCacheProperties(failOverPairDefinition, configCacheDefinition);

  }


   /**
    * Returns the resync time, falling back to 3600 (one hour in seconds) when the value is missing
    * or not a long; it never actually throws.
    */
   protected long getConfigCacheResyncTime(Nova ncwDataSourceDefinition) throws
       NCWMalformedDataSourceDefinitionException {
     String resyncTimeStr = getPathEngine().getStringValue(getConfigCacheParametersResyncTimePath(),
         ncwDataSourceDefinition);
     long resyncTime = 1*60*60;
     try {
       resyncTime = Long.parseLong(resyncTimeStr);
     }catch(Exception Ex) {
       Ex.printStackTrace();
       resyncTime = 1*60*60;

     }

     return resyncTime;

   }


  protected void setConfigCacheProperties(NCWFailoverPairDefinition
                                          dataSourceDefinition,
                                          Nova  novaDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    NCWConfigCacheConfigurationProperties cacheProperties = null;

    // A missing node is rejected here, while a bad resync value inside a present node only falls
    // back to the default.
    if(novaDefinition == null) {
      throw new NCWMalformedDataSourceDefinitionException(
          "No configuration cache properties defined ");
    }
    cacheProperties = generateConfigCacheConfigurationProperties(
        novaDefinition);

    dataSourceDefinition.setConfigCacheProperties(cacheProperties);

  }


  /**
   * Any exception while reading the resync time is printed and the default from the properties
   * constructor is kept.
   */
  protected NCWConfigCacheConfigurationProperties generateConfigCacheConfigurationProperties(Nova
      nCWConfigCacheConfigurationProperties) throws
      NCWMalformedDataSourceDefinitionException {
    NCWConfigCacheConfigurationProperties configCacheConfigurationProperties = null;
    configCacheConfigurationProperties = new
        NCWConfigCacheConfigurationProperties();
    try {
      configCacheConfigurationProperties.setResyncTime(
          getConfigCacheResyncTime(nCWConfigCacheConfigurationProperties));
    }catch(Exception Ex) {
      Ex.printStackTrace();
    }
    return configCacheConfigurationProperties;

  }



/**
 * Gets the configuration cache parameters of the Data Source.
 * @param novaDefinition Nova
 * @return Nova
 */
  protected Nova getConfigCacheParameters(Nova novaDefinition) {
    Utility.debug(1,"Path : " + getConfigCacheParametersPath() + " def : " + novaDefinition);
    return getPathEngine().getNovaValue(
        getConfigCacheParametersPath(),
        novaDefinition);
  }


  /**
   * Sets the unique name for the datasource definition.
   *
   * @param nCWFailOverPairDefinition NCWFailoverPairDefinition
   * @param nCWDatasourceDefinitionNova Nova
   * @throws NCWMalformedDataSourceDefinitionException
   */
  protected void setName(NCWFailoverPairDefinition nCWFailOverPairDefinition,
                         Nova nCWDatasourceDefinitionNova) throws
      NCWMalformedDataSourceDefinitionException {
    nCWFailOverPairDefinition.setName(getDataSourceName(
        nCWDatasourceDefinitionNova));
  }

  /**
   * Sets the polling parameters for the data source.  polling time,
   * heart beat poll time and the backing multiplier are required.
   *   This si going to be very specific to failovers.
   * @param nCWFailOverPairDefinition
   * @param nCWDatasourceDefinitionNova
   */
  protected void setPollingParameters(NCWFailoverPairDefinition
                                      nCWFailOverPairDefinition,
                                      Nova nCWDatasourceDefinitionNova) throws
      NCWMalformedDataSourceDefinitionException {
    nCWFailOverPairDefinition.setBasePollTime(getBasePollingTime(
        nCWDatasourceDefinitionNova));
    nCWFailOverPairDefinition.setBackoffMultiplier(getBackOffMultiplier(
        nCWDatasourceDefinitionNova));
    nCWFailOverPairDefinition.setHeartBeatPollTime(getHeartBeatTime(
        nCWDatasourceDefinitionNova));
  }

  /**
   * Creates the backup definition.  Returns a null if no backup server
   * is defined.  If this is the case then there is no backup.
   *
   * @param nCWFailoverPairDefinition Nova
   * @return NCWOSDefinition
   * @throws NCWMalformedDataSourceDefinitionException
   */
  protected NCWOSDefinition generateBackUpOSDefinition(Nova
      nCWFailoverPairDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    NCWOSDefinition backUpDefinition = null;
    Nova backUpDefinitionNova = null;
    backUpDefinitionNova = getBackUpServerDefinition(
        nCWFailoverPairDefinition);
    if (backUpDefinitionNova != null) {
      backUpDefinition = generateOSDefintion(backUpDefinitionNova);
    }
    return backUpDefinition;
  }

  /**
   * This generates the primary definition.
   * @param nCWFailoverPairDefinition Nova
   * @return NCWOSDefinition
   * @throws NCWMalformedDataSourceDefinitionException
   */
  protected NCWOSDefinition generatePrimaryOSDefinition(Nova
      nCWFailoverPairDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    Nova primaryDefinitionNova = null;
    NCWOSDefinition primaryDefinition = null;
    primaryDefinitionNova = getPrimaryServerDefinition(
        nCWFailoverPairDefinition);
    // The server node must exist and carry host and port, otherwise a malformed definition
    // exception is thrown.
    primaryDefinition = generateOSDefintion(primaryDefinitionNova);
    return primaryDefinition;
  }

  /**
   * Creates an OS definition from the host and port of the connection nova.
   *
   * @param oSConnectionNova Nova
   * @return NCWOSDefinition
   */
  protected NCWOSDefinition generateOSDefintion(Nova oSConnectionNova) throws
      NCWMalformedDataSourceDefinitionException {
    NCWOSDefinition osDefinition;
    osDefinition = new NCWOSDefinition();
    try {
      // A missing or non-numeric port makes parseInt throw, which is reported as an invalid OS
      // definition; a missing host is accepted as null.
      osDefinition.setPort(getPort(oSConnectionNova));
      osDefinition.setHost(getHost(oSConnectionNova));
    }
    catch (Exception Ex) {
      Ex.printStackTrace();
      throw new NCWMalformedDataSourceDefinitionException(
          "OS definition is invalid");
    }

    return osDefinition;
  }

  /**
   * gets the primary server definition (String,int) pair Not the NCWOSDefinition
   * @param ncwDatasourceDefinition Nova
   * @return Nova
   * @throws NCWMalformedDataSourceDefinitionException
   */
  protected Nova getPrimaryServerDefinition(Nova ncwDatasourceDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    Nova primaryServerDefinition = null;

    primaryServerDefinition = getPathEngine().getNovaValue(
        getFailOverPairDefinitionPrimaryServerPath(),
        ncwDatasourceDefinition);

    // Unlike the backup, a missing primary server is an error.
    if (primaryServerDefinition == null) {
      System.err.println("Primary server null in " + ncwDatasourceDefinition);
      throw new NCWMalformedDataSourceDefinitionException();
    }
    return primaryServerDefinition;
  }

  /**
   * gets the BackUp server definition (String,int) pair Not the NCWOSDefinition
   * @param ncwDatasourceDefinition Nova
   * @return Nova
   * @throws NCWMalformedDataSourceDefinitionException
   */
  protected Nova getBackUpServerDefinition(Nova ncwDatasourceDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    Nova backUpServerDefinition = null;
    backUpServerDefinition = getPathEngine().getNovaValue(
        getFailOverPairDefinitionBackUpServerPath(),
        ncwDatasourceDefinition);
    return backUpServerDefinition;
  }

  /**
   * Backoff multiplier is mandatory; a missing or non-integer value is a malformed definition.
   */
  protected int getBackOffMultiplier(Nova ncwDatasourceDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    String backOffMultiplierString = getPathEngine().getStringValue(
        getFailOverParametersBackOffMultiplierPath(),
        ncwDatasourceDefinition);
    int backOffMultiplier = 0;
    try {
      backOffMultiplier = Integer.parseInt(backOffMultiplierString);
    }
    catch (Exception Ex) {
      Ex.printStackTrace();

      throw new NCWMalformedDataSourceDefinitionException(
          ncwDatasourceDefinition.toString());
    }
    return backOffMultiplier;
  }


  protected String getDataSourceName(Nova ncwDatasourceDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    String name = getPathEngine().getStringValue( getNamePath(),
        ncwDatasourceDefinition);
    // A name must be present and non-empty.
    if (name == null || name.length() == 0) {
      throw new NCWMalformedDataSourceDefinitionException(
          "No name exists for definition");
    }
    return name;
  }

  /**
   * Base polling time is mandatory; a missing or non-numeric value is a malformed definition.
   */
  protected long getBasePollingTime(Nova ncwDatasourceDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    String basePollingTimeString = getPathEngine().getStringValue(
        getFailOverParametersBasePollingTimePath(),
        ncwDatasourceDefinition);

    long basePollingTime = 0;

    try {
      basePollingTime = Long.parseLong(basePollingTimeString);
    }
    catch (Exception Ex) {
      Ex.printStackTrace();
      throw new NCWMalformedDataSourceDefinitionException(
          ncwDatasourceDefinition.toString());
    }
    return basePollingTime;
  }

  /**
   * Heartbeat poll time is mandatory with the same rule as the base polling time.
   */
  protected long getHeartBeatTime(Nova nCWDatasourceDefinition) throws
      NCWMalformedDataSourceDefinitionException {
    String heartBeatTimeString = getPathEngine().getStringValue(
        getHeartBeatParametersPollingTimePath(),
        nCWDatasourceDefinition);

    long heartBeatTime = 0;

    try {
      heartBeatTime = Long.parseLong(heartBeatTimeString);
    }
    catch (Exception Ex) {
      Ex.printStackTrace();
      throw new NCWMalformedDataSourceDefinitionException(
          nCWDatasourceDefinition.toString());
    }
    return heartBeatTime;
  }



  protected boolean getEncrypted(Nova ncwDatasourceCredentials) throws
      Exception {
    // Only the exact string "true" counts as encrypted; a missing property is false.
    return "true".equals((String) ncwDatasourceCredentials.
                                                                    getProperty(
        "encrypted"));
  }

  protected String getPassword(Nova ncwDatasourceCredentials) throws Exception {
    return (String) ncwDatasourceCredentials.
        getProperty(
        "password");
  }

  protected String getUserName(Nova ncwDatasourceCredentials) throws Exception {
    return (String) ncwDatasourceCredentials.getProperty("userName");
  }

  protected int getPort(Nova oSConnectionNova) throws Exception {
    return Integer.parseInt(( (String) oSConnectionNova.getProperty("port")));
  }

  protected String getHost(Nova oSConnectionNova) throws Exception {
    return (String) oSConnectionNova.getProperty("host");
  }


}
