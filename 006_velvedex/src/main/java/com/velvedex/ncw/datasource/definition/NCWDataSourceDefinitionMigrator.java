/*
 * Converts ObjectServer settings held as JVM system properties (os.server.*) into a tree of Nova
 * nodes and writes it as UTF-8 XML to config/datasources/ncwDataSourceDefinitions.xml under the
 * webtop.home directory. migrate sets the home directory, collects server names with getOSNames
 * and passes them to migrateObjectServers. That method picks a default, builds a default-order
 * list plus one definition per server through getDataSourceNova, backs up the old file and
 * overwrites it. getDataSourceNova reads per-server keys through findOSProperties and reads shared
 * polling and cache keys straight from the system properties. Servers whose settings fail are
 * reported and left out rather than stopping the run.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.XMLDataStorer;
import com.velvedex.ncw.migrate.NCWMigrator;
import com.velvedex.wave.utility.Utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps one piece of instance state, the home directory, which must be set before
 * getDataSourceDefinitionsFilePath is used because that path is built from getHomeDir.
 */
public class NCWDataSourceDefinitionMigrator 
   implements NCWMigrator
{
   /**
    * Seconds in a day, 86400; divided by the daily resync frequency to give the resync interval in
    * seconds.
    */
   private static final int DAY_IN_SECS = 60*60*24;
   private static final String OS_SERVER="os.server";
   private static final String OS_SERVER_HOST="os.server.host";   
   /**
    * Length of the 'os.server.host' prefix, 14, used by getOSNames to cut the prefix off a
    * property name.
    */
   private static final int OS_SERVER_HOST_LENGTH = OS_SERVER_HOST.length();
   /**
    * getOSNames keeps only the text before the first occurrence of this delimiter in a key suffix.
    */
   private static final String OS_SERVER_HOST_DELIM = ":";   
   private static final String OS_SERVER_HOST_DOT = ".";      
   private static final String OS_DEFAULT_SERVER_HOST="os.server.default";   
   
   
   private static final String OS_SERVER_NOT_FOUND = "Requested ObjectServer was not available, please check name in server.init. Requested ObjectServerS=";
   private static final String _NO_SERVER_DEFINITIONS_TO_MIGRATE = 
      "ObjectServer Migration complete.  No server definitions in {0}.";     
   private static final String _SETTING_DEFAULT_OS_STRING =
      "Setting {0} as default ObjectServer";
   private static final String _WEBTOP_HOME_NOT_SET_STRING = 
      "WEBTOP_HOME environment variable not set";   
   private static final String _PROCESSING_OS_DEFINITIONS_STRING = 
      "Processing ObjectServer definitions...";   
   private static final String _FINISHED_STRING = 
      "ObjectServer definitions migrated.";   
   private static final String _MIGRATING_DATASOURCE_STRING = 
      "Migrating ObjectServer {0}...";   
   private static final String _HOST_AND_PORT_NOT_FOUND_STRING =
      "Server host and port not found for {0}";
   private static final String _NO_AUTHENTICATION_STRING = 
      "No authentication user found for {0}";
   private static final String _DATASOURCE_MIGRATED_STRING = 
      "ObjectServer {0} migrated.";   
   private static final String _OBJECTSERVER_BADLY_DEFINED_STRING = 
      "ObjectServer {0} badly defined in server.init. Check host, port and user credentials";         
   private static final String _BACKUP_FAILED_STRING = 
      "Aborting! Failed to backup {0}. Check permissions.";
   private static final String _BACKUP_SUCCESS_STRING = 
      "{0} backed up to {1}.";  
   private static final String _FILE_MODIFICATION_ERROR_STRING = 
      "Failed to modify {0}.";
   private static final String _DATASOURCE_DEFINITIONS_FILENAME = 
      "ncwDataSourceDefinitions.xml";
   private static final String _DESCRIPTION_STRING = 
      "Migrates Webtop1.2 ObjectServer definitions to Webtop1.3 DataSource definitons";   
   /**
    * Home directory with a trailing separator, or null when webtop.home is unset; assigned only
    * through setHomeDir.
    */
   private String _homedir = null;   
   private static final String POLLINTERMISSIONSECS = "pollintermissionsecs";
   private static final String BACKOFFINCREMENT = "backoffincrement";
   private static final String BACKOFFMULTIPLIER = "backoffmultiplier";
   private static final String MAXIMUMPOLLS = "maxmimumpolls";
   private static final String DAILYRESYNCFREQUENCY = "dailyresyncfrequency";
   private static final String CLEANER_SLEEPTIME = "resultscache.cleaner.sleeptime";
   private static final String RESULTSCACHE_AGE = "resultscache.age";
   /**
    * Prefixes matched by isRedundantProperty; because matching uses startsWith, the bare
    * 'os.server' entry alone covers every os.server.* key, including host, port and user keys.
    */
   private String[] _redundantProps = { 
      OS_SERVER,
      POLLINTERMISSIONSECS,
      BACKOFFINCREMENT,
      BACKOFFMULTIPLIER,
      MAXIMUMPOLLS,
      DAILYRESYNCFREQUENCY,
      CLEANER_SLEEPTIME,
      RESULTSCACHE_AGE};   
   
   /**
    * Normalises the directory so callers can append 'config' directly: '/opt/webtop' becomes
    * '/opt/webtop/', a value already ending in the separator is kept, and null stays null.
    */
   public void setHomeDir(String homedir)
   {
      _homedir = homedir;
      if (_homedir != null && !(_homedir.endsWith(File.separatorChar+""))){
         _homedir = _homedir + File.separatorChar;
      }
   }   

   /**
    * Reads the home directory from the webtop.home system property on every call, so any value set
    * earlier through setHomeDir is replaced.
    */
   public void migrate()
      throws Exception
   {
      String homedir = System.getProperty("webtop.home", null);
      setHomeDir(homedir);

      Vector osNames = getOSNames();
      // With no os.server.host* keys nothing is written and any existing definitions file is left
      // untouched; the message is printed only in debug mode.
      if (osNames.size() == 0){
         if (Utility.debug()){
            Object[] args = { getHomeDir()+"config"+File.separatorChar+"server.init" };
            System.out.println(MessageFormat.format(_NO_SERVER_DEFINITIONS_TO_MIGRATE,args));
         }
         return;
      }
      migrateObjectServers(osNames);
      System.out.println(_FINISHED_STRING);
   }
   
   /**
    * Returns true when prop starts with any listed prefix, e.g. 'backoffmultiplier.x' counts as
    * redundant; a null prop throws NullPointerException from startsWith.
    */
   protected boolean isRedundantProperty(String prop){
      boolean isRedundant = false;
      for (int i = 0; i < _redundantProps.length; i++){
         if (prop.startsWith(_redundantProps[i])){
            isRedundant = true;
            break;
         }
      }
      return isRedundant;
   }
   
   protected Vector getOSNames(){
      // Properties does not define the order of propertyNames, so the order of the returned
      // Vector, and with it the fallback default chosen in migrateObjectServers, can vary.
      Properties systemProperties = System.getProperties();
      String dot = ".";
      String emptyString = "";      
      String propertyName, dataSource;
      Vector osNames = new Vector();
      for ( Enumeration e = systemProperties.propertyNames(); e.hasMoreElements(); ) {
         propertyName = (String) e.nextElement();
         // Also matches keys such as 'os.server.hostX', since only the prefix is tested.
         if (propertyName != null && propertyName.startsWith(OS_SERVER_HOST)){
            // For example 'os.server.host.ncoms' becomes '.ncoms' here and then 'ncoms' once the
            // leading dot is dropped.
            propertyName = propertyName.substring(OS_SERVER_HOST_LENGTH);
            if (propertyName != null && propertyName.startsWith(dot)){
               propertyName = propertyName.substring(dot.length());
            }
            // The bare 'os.server.host' key, or 'os.server.host.', leaves an empty suffix; the
            // server name is then taken from the value of os.server.host, e.g.
            // os.server.host=ncoms yields 'NCOMS', and nothing is added when that value is unset.
            if (propertyName != null && propertyName.equals(emptyString)){
               //just add the property value
               String emptyStringOSValue = System.getProperty(OS_SERVER_HOST);
               if (emptyStringOSValue != null){
                  emptyStringOSValue = emptyStringOSValue.trim();
                  emptyStringOSValue = emptyStringOSValue.toUpperCase();
                  osNames.add(emptyStringOSValue);
               }
            } else {
               // A suffix of 'ncoms:primary' yields 'NCOMS'; a suffix made only of colons gives no
               // token and is skipped. Names are upper-cased, which the lower-case fallback in
               // findOSProperties accounts for.
               StringTokenizer st = new StringTokenizer(propertyName,OS_SERVER_HOST_DELIM);
               if (st.hasMoreTokens()){
                  dataSource = st.nextToken();
                  if (dataSource != null){
                     dataSource = dataSource.trim();
                     dataSource = dataSource.toUpperCase();
                     osNames.add(dataSource);
                  }
               }               
            }
         }
      }
      return osNames;
   }

   protected void migrateObjectServers(Vector osNames)
      throws Exception
   {
      // Guard repeated here because firstElement below would throw NoSuchElementException on an
      // empty Vector.
      if (osNames.size() == 0){
         return;
      }
      System.out.println(_PROCESSING_OS_DEFINITIONS_STRING);      
      Nova dataSourceDefinitionsNova = new Nova("ncwDataSourceDefinitions");
      String defaultOSName = getDefaultOSName();
      // getDefaultOSName may return null or a name with no matching host key; in either case
      // contains is false and the first collected name becomes the default.
      if (!osNames.contains(defaultOSName)){
         //default not in working set so use first os name
         String replacementOS = (String)osNames.firstElement();
         Object[] args = { replacementOS };
         System.out.println(MessageFormat.format(_SETTING_DEFAULT_OS_STRING, args));
         defaultOSName = replacementOS;
      }
      // The default list is added before any definition, so it is the first child in the written
      // XML.
      Nova ncwDefaultDataSourceListNova = getDefaultDataSourceNova(defaultOSName,osNames);
      dataSourceDefinitionsNova.addNova(ncwDefaultDataSourceListNova);
      String dataSource = null;
      for (Enumeration e = osNames.elements(); e.hasMoreElements(); ) {
         dataSource = (String) e.nextElement();
         // Each server is converted independently; a failure such as a missing user is printed to
         // stderr and that server is absent from the file while the others are still written,
         // though its name stays in the default list built above.
         try {
            dataSourceDefinitionsNova.addNova(getDataSourceNova(dataSourceDefinitionsNova,dataSource));
         } catch (Exception ex){
            if (Utility.debug()){
               ex.printStackTrace();
            }
            Object[] args = { dataSource };
            System.err.println(MessageFormat.format(_OBJECTSERVER_BADLY_DEFINED_STRING, args));            
            System.err.println(ex.getMessage());            
         }
      }  
      String dataSourceFileDefinitionsPath = getDataSourceDefinitionsFilePath();
      try {
         // The backup has to run before the FileWriter below, which truncates the existing file
         // when opened; a failed backup is reported but does not stop the overwrite.
         backupFile(dataSourceFileDefinitionsPath);
      } catch (Exception e){
         //we can surive a failed backup
         System.err.println("Failed to backup original "+dataSourceFileDefinitionsPath);
      }
      try {
         // Any error while writing is rethrown as one Exception naming the path, which ends
         // migrate before the finished message is printed.
         FileWriter writer = new FileWriter(dataSourceFileDefinitionsPath);
         XMLDataStorer storer = new XMLDataStorer();
         storer.putXMLParameter("encoding", "UTF-8");
         storer.storeWriter(dataSourceDefinitionsNova, writer);
         writer.flush();
         writer.close();
      } catch (Exception e){
         throw new Exception("Failed to save datasource definitions to "+dataSourceFileDefinitionsPath+
            ". "+e.getMessage());
      }
      System.out.println("ObjectServer definitions migrated to "+dataSourceFileDefinitionsPath);                  
   }

   /**
    * Builds the ordered list of data source names, the default first and then the others in Vector
    * order, e.g. names [A, B, C] with default B give entries B, A, C.
    */
   protected Nova getDefaultDataSourceNova(String osName, Vector osNames)
      throws Exception
   {
      Nova ncwDefaultDatasourceListNova = new Nova("ncwDefaultDataSourceList");
      Nova ncwDatasourceEntryNova = new Nova("ncwDataSourceEntry");
      ncwDatasourceEntryNova.setProperty("name",osName);
      ncwDefaultDatasourceListNova.addNova(ncwDatasourceEntryNova);
      String name;
      for (int i = 0; i < osNames.size(); i++){
         name = (String)osNames.get(i);
         if (!name.equals(osName)){
            ncwDatasourceEntryNova = new Nova("ncwDataSourceEntry");
            ncwDatasourceEntryNova.setProperty("name",name);            
            ncwDefaultDatasourceListNova.addNova(ncwDatasourceEntryNova);            
         }
      }      
      return ncwDefaultDatasourceListNova;   
   }   
   
   /**
    * Builds one definition subtree for a server, with children added in the order results cache,
    * polling, config cache, credentials and failover pair; it prints progress and throws when the
    * primary server lacks a host or user.
    */
   protected Nova getDataSourceNova(Nova dataSourceDefinitionsNova, String dataSource)
      throws Exception
   {
      Nova ncwDataSourceDefinitionNova = new Nova("ncwDataSourceDefinition");
      ncwDataSourceDefinitionNova.setProperty("type","singleServerOSDataSource");
      ncwDataSourceDefinitionNova.setProperty("name",dataSource);            
      ncwDataSourceDefinitionNova.setProperty("enabled","true");            
      Object[] dsArgs = { dataSource };
      System.out.println(MessageFormat.format(_MIGRATING_DATASOURCE_STRING, dsArgs));
      // Throws when no user key exists for the server, which migrateObjectServers turns into a
      // skipped server.
      Properties props = findOSProperties(0,dataSource);
      String serverHost = props.getProperty("host");
      String serverPort = props.getProperty("port");
      // findOSProperties always supplies a port, falling back to '4100', so in practice this
      // throws only when no host key is set.
      if(serverHost == null || serverPort == null) {
         throw new Exception(MessageFormat.format(_HOST_AND_PORT_NOT_FOUND_STRING, dsArgs));
      }
      String userName = props.getProperty("user");
      if(userName == null) {
         throw new Exception(MessageFormat.format(_NO_AUTHENTICATION_STRING, dsArgs));
      }
      String password = props.getProperty("password");
      // A missing or empty password is stored as an empty string.
      if(password == null || password.length() == 0) {
         password = "";
      }
      String serverSecureLogin = props.getProperty("securelogin", "false");
      String osIsWaveAware = props.getProperty("osIsWaveAware", "false");
      // Polling and cache settings come from global keys, so every migrated server receives the
      // same values.
      String pollIntermissionSecs = System.getProperty(POLLINTERMISSIONSECS,"10");
      String backOffMultiplier = System.getProperty(BACKOFFMULTIPLIER,"2");      
      Nova ncwCacheConfigurationNova = new Nova("ncwResultsCacheParameters");
      String resultsCacheAge = System.getProperty(RESULTSCACHE_AGE,"60");
      String resultsCacheSleeptime = System.getProperty(CLEANER_SLEEPTIME,"120");
      // The cache is disabled only when resultscache.age is exactly '0'; with the defaults the
      // node gets enabled=true, maxAge=60 and cleanerSleepTime=120.
      boolean cacheEnabled = !"0".equals(resultsCacheAge);      
      ncwCacheConfigurationNova.setProperty("enabled",Boolean.toString(cacheEnabled));
      ncwCacheConfigurationNova.setProperty("maxAge",resultsCacheAge);      
      ncwCacheConfigurationNova.setProperty("cleanerSleepTime",resultsCacheSleeptime);    
      ncwDataSourceDefinitionNova.addNova(ncwCacheConfigurationNova);
      Nova ncwDataSourcePollingParametersNova = new Nova("ncwDataSourcePollingParameters");
      Nova ncwFailOverPollingParameters = new Nova("ncwFailOverPollingParameters");
      ncwFailOverPollingParameters.setProperty("basePollingTime",pollIntermissionSecs);
      ncwFailOverPollingParameters.setProperty("backOffMultiplier",backOffMultiplier);     
      ncwDataSourcePollingParametersNova.addNova(ncwFailOverPollingParameters);
      Nova ncwHeartBeatParameters = new Nova("ncwHeartBeatParameters");
      ncwHeartBeatParameters.setProperty("basePollingTime","15");//hard coded
      ncwDataSourcePollingParametersNova.addNova(ncwHeartBeatParameters);
      ncwDataSourceDefinitionNova.addNova(ncwDataSourcePollingParametersNova);
      // The frequency is a count per day turned into seconds between resyncs: 24 gives 86400/24 =
      // 3600, 2 gives 43200, and 7 gives 12342 by integer division. A missing or non-numeric value
      // makes parseInt throw, and 0 skips the division; both leave 3600.
      String dailyResyncFrequency = System.getProperty(DAILYRESYNCFREQUENCY);
      int resyncTime = 60*60;//hourly
      try {
         int period = Integer.parseInt(dailyResyncFrequency);
         if (period != 0){
            resyncTime = DAY_IN_SECS / period;
         }
      } catch (Exception e){
         //safe default
         resyncTime = 60*60;//hourly
      }      
      Nova ncwConfigCacheParametersNova = new Nova("ncwConfigCacheParameters");
      ncwConfigCacheParametersNova.setProperty("resyncTime",(""+resyncTime));
      ncwDataSourceDefinitionNova.addNova(ncwConfigCacheParametersNova);
      Nova ncwDataSourceCredentialsNova = new Nova("ncwDataSourceCredentials");
      ncwDataSourceDefinitionNova.addNova(ncwDataSourceCredentialsNova);
      ncwDataSourceCredentialsNova.setProperty("userName",userName);
      ncwDataSourceCredentialsNova.setProperty("password",password);
      // The securelogin flag is copied as the encrypted marker, and the password is stored exactly
      // as read from the system property.
      ncwDataSourceCredentialsNova.setProperty("encrypted",serverSecureLogin);      
      ncwDataSourceDefinitionNova.addNova(ncwDataSourceCredentialsNova);
      Nova failoverPairDefinitionNova = new Nova("ncwFailOverPairDefinition");
      Nova ncwPrimaryServerNova = new Nova("ncwPrimaryServer");
      Nova ncwOSConnectionNova = new Nova("ncwOSConnection");
      ncwOSConnectionNova.setProperty("host",serverHost);
      ncwOSConnectionNova.setProperty("port",serverPort);      
      ncwPrimaryServerNova.addNova(ncwOSConnectionNova);
      failoverPairDefinitionNova.addNova(ncwPrimaryServerNova);
      //now get the failover server
      try {
         // The backup server uses 'os.server.1.*' keys; findOSProperties throws when that set has
         // no user, so such a backup is left out and the pair keeps only its primary.
         Properties failoverProps = findOSProperties(1,dataSource);
         if (failoverProps != null){
            Nova ncwBackUpServerNova = new Nova("ncwBackUpServer");
            ncwOSConnectionNova = new Nova("ncwOSConnection");
            ncwOSConnectionNova.setProperty("host",failoverProps.getProperty("host"));
            ncwOSConnectionNova.setProperty("port",failoverProps.getProperty("port"));
            ncwBackUpServerNova.addNova(ncwOSConnectionNova);
            failoverPairDefinitionNova.addNova(ncwBackUpServerNova);
         }
      } catch (Exception ex){
         //we can survive over the side of this exception. The datasource will not failover
      }      
      ncwDataSourceDefinitionNova.addNova(failoverPairDefinitionNova);
      System.out.println(MessageFormat.format(_DATASOURCE_MIGRATED_STRING, dsArgs));
      return ncwDataSourceDefinitionNova;
   }
   
   /**
    * Resolves to <home>config/datasources/ncwDataSourceDefinitions.xml; when the home directory is
    * null, string concatenation makes the path begin with 'null'.
    */
   protected String getDataSourceDefinitionsFilePath(){
      return getHomeDir()+"config"+File.separatorChar+"datasources"
         +File.separatorChar+_DATASOURCE_DEFINITIONS_FILENAME;
   }
   
   protected String getHomeDir(){
      return _homedir;
   }
   
   /**
    * Copies the file line by line to path + '.bak', replacing any earlier backup, with each line
    * ending written as the platform separator. A missing file is not an error and produces no
    * backup; any read or write failure is printed and rethrown with the abort message.
    */
   protected void backupFile(String path)
      throws Exception
   {
      File file = new File(path);
      if (!file.exists()){
         return;
      }
      try {
         String newPath = path + ".bak";
         BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
         BufferedWriter bufferedWriter = new BufferedWriter(
            new FileWriter(new File(newPath)));
         String line = null;
         while((line = bufferedReader.readLine()) != null){
            bufferedWriter.write(line);
            bufferedWriter.newLine();
         }
         bufferedWriter.flush();
         bufferedWriter.close();
         bufferedReader.close();
         Object[] args = { path, newPath };
         System.out.println(MessageFormat.format(_BACKUP_SUCCESS_STRING,args));
      } catch (Exception e) {
         e.printStackTrace();
         Object[] args = { path };
         throw new Exception(MessageFormat.format(_BACKUP_FAILED_STRING, args));
      }
   }      
   
   /**
    * Returns os.server.default if set, otherwise the value of os.server.host, trimmed and
    * upper-cased to match getOSNames, or null when both are missing or empty; e.g.
    * os.server.default=' ncoms ' gives 'NCOMS'.
    */
   protected String getDefaultOSName(){
      String defaultOSName = System.getProperty(OS_DEFAULT_SERVER_HOST);
      if(defaultOSName == null || "".equals(defaultOSName)){
         //now try with the name of host and port
         String osServerHostValue = System.getProperty(OS_SERVER_HOST);                       
         if (osServerHostValue == null || "".equals(osServerHostValue)){
            //no default available
         } else {
            osServerHostValue = osServerHostValue.trim().toUpperCase();            
            Object[] args = { osServerHostValue };
            System.out.println(MessageFormat.format(_SETTING_DEFAULT_OS_STRING, args));
            defaultOSName = osServerHostValue.trim().toUpperCase();
         }
      } else {
         defaultOSName = defaultOSName.trim().toUpperCase();         
         Object[] args = { defaultOSName };
         System.out.println(MessageFormat.format(_SETTING_DEFAULT_OS_STRING, args));         
      }
      return defaultOSName;
   }
   
   /**
    * Builds key names as prefix + attribute + suffix, where failoverNumber 0 gives the prefix
    * 'os.server' and 1 gives 'os.server.1'. The suffix is '.' + dataSource, except for the server
    * named by the bare os.server.host value (compared ignoring case), which uses unsuffixed keys
    * such as 'os.server.port'.
    */
   private Properties findOSProperties(int failoverNumber, String dataSource)
      throws Exception
   {                                                     
      String leftSide = "os.server";
      String rightSide = "";
      if(failoverNumber > 0) {
          leftSide += "." + failoverNumber;
      }
      if(dataSource != null && !dataSource.equals("") && !dataSource.equalsIgnoreCase(System.getProperty(OS_SERVER_HOST))) {
          rightSide = "." + dataSource;
      }
      Properties props = new Properties();
      Object[] args = { dataSource };
      // Tries the suffix as passed, upper case from getOSNames, and then in lower case, so
      // 'os.server.host.NCOMS' or 'os.server.host.ncoms' is found but a mixed-case key like
      // 'os.server.host.Ncoms' is not.
      String serverHost = System.getProperty(leftSide + ".host" + rightSide, null);
      serverHost = serverHost != null ? serverHost : System.getProperty(leftSide + ".host" + rightSide.toLowerCase(), null);
      // The port defaults to "4100" only after the lower-case lookup. Securelogin and waveaware
      // default to "false" and so are never null; their lower-case fallbacks never run.
      String serverPort = System.getProperty(leftSide + ".port" + rightSide, null);
      serverPort = serverPort != null ? serverPort : System.getProperty(leftSide + ".port" + rightSide.toLowerCase(), "4100");
      String serverUser = System.getProperty(leftSide + ".user" + rightSide, null);
      serverUser = serverUser != null ? serverUser : System.getProperty(leftSide + ".user" + rightSide.toLowerCase(), null);
      // A missing user ends the lookup; callers depend on this to reject a primary server and to
      // drop a backup.
      if(serverUser == null)
          throw new Exception(MessageFormat.format(_NO_AUTHENTICATION_STRING, args));
      String serverPassword = System.getProperty(leftSide + ".password" + rightSide);
      serverPassword = serverPassword != null ? serverPassword : System.getProperty(leftSide + ".password" + rightSide.toLowerCase());
      String serverSecureLogin = System.getProperty(leftSide + ".securelogin" + rightSide, "false");
      serverSecureLogin = serverSecureLogin != null ? serverSecureLogin : System.getProperty(leftSide + ".securelogin" + rightSide.toLowerCase(), "false");
      String osIsWaveAware = System.getProperty(leftSide + ".waveaware" + rightSide, "false");
      osIsWaveAware = osIsWaveAware != null ? osIsWaveAware : System.getProperty(leftSide + ".waveaware" + rightSide.toLowerCase(), "false");
      // The result always holds port, user, securelogin and osIsWaveAware; host and password are
      // present only when a key was found.
      if (serverHost != null)
         props.put("host", serverHost);
      props.put("port", serverPort);
      props.put("user", serverUser);
      if (serverPassword != null)
         props.put("password", serverPassword);
      props.put("securelogin", serverSecureLogin);
      props.put("osIsWaveAware", osIsWaveAware);
      return props;
   }   
   
   public String getDescription() {
      return _DESCRIPTION_STRING;
   }   

}
