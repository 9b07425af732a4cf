package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.NoSuchItemException;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSourceCredentials;
import com.velvedex.ncw.utility.PathEngine;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

/** 
 *   This class is responsible for generating NCWDataSourceDefinition
 *  objects from a NOVA definition.
 *
 */

public abstract class NCWDataSourceDefinitionFactory extends NCWDataSourceFileDefinitionBasePaths {


        /** 
         * The attribute name where to expect
         * the port node for a given data source definition
         */
        private static final String PORT_ATTRIBUTE_NAME = "port";

        /** 
         * The attribute name where to expect
         * the user node for a given data source definition
         */
        private static final String USER_ATTRIBUTE_NAME = "userName";

        /** 
         * The attribute name where to expect
         * the host node for a given data source definition
         */
        private static final String HOST_ATTRIBUTE_NAME = "host";

        /** 
         * The attribute name where to expect
         * the encrypted node for a given data source definition
         */
        private static final String ENCRYPTED_ATTRIBUTE_NAME = "encrypted";

        /** 
         * The attribute name where to expect 
         * the password node for a given data source definition
         */
        private static final String PASSWORD_ATTRIBUTE_NAME = "password";

        /** 
         * The attribute name where to expect 
         * the ssl node for a given data source definition
         */
        private static final String SSL_ATTRIBUTE_NAME = "ssl";

        /** 
         * The attribute name where to expect 
         * the algorithm node for a given data source definition
         */
        private static final String ALGORITHM_ATTRIBUTE_NAME = "algorithm";


        /** 
         * @see com.velvedex.ncw.utility.PathEngine
         */
        protected PathEngine _pathEngine = null;

        
        protected void setConnectionParameters(Nova novaDefinition, NCWDataSourceDefinition dataSourceDefinition) {

                int statementQueryTimeout = getStatementQueryTimeout(novaDefinition);
                dataSourceDefinition.setConnectionTimeout(statementQueryTimeout);
        }

        /** 
         * Creates a new definition factory.
         */
        protected NCWDataSourceDefinitionFactory() {
                setPathEngine(new PathEngine());
        }

        /** 
         * @return the path engine for this handler.
         * @see com.velvedex.ncw.utility.PathEngine
         */
        protected PathEngine getPathEngine() {
                return _pathEngine;
        }


        /** 
         * Set the path engine for this handler.
         * @param pathEngine the path engine for this handler.
         * @see com.velvedex.ncw.utility.PathEngine
         */
        protected void setPathEngine(PathEngine pathEngine) {
                _pathEngine = pathEngine;
        }


        /**
         * The source is treated as enabled unless the value is exactly "false"; a missing value,
         * "False" or any other text counts as enabled.
         */
        protected boolean isDataSourceEnabled(Nova novaDefinition) {
                // if the enabled property has been defined, 
                // then find whether or not the data source
                // has been disabled.
                return !"false".equals(getPathEngine().getStringValue(getDataSourceEnabledPath(), novaDefinition));
        }

        /** 
         * Generates a NCWDataSourceCredentials representation from an Nova given 
         * a known  representation.
         * @param ncwDatasourceCredentials An Nova representation of a set of credentials
         * @return NCWDataSourceCredentials created from the given root node.
         */
        NCWDataSourceCredentials generateCredentials(Nova ncwDatasourceCredentials)
                throws NCWMalformedDataSourceDefinitionException {

                // Any failure while reading a property is logged and then reported as a malformed
                // definition carrying the credentials node text.
                NCWDataSourceCredentials credentials = new NCWDataSourceCredentials();
                try {

                        credentials.setPassword(getPassword(ncwDatasourceCredentials));
                        credentials.setUserName(getUserName(ncwDatasourceCredentials));
                        credentials.setEncrypted(getEncrypted(ncwDatasourceCredentials));
                        credentials.setAlgorithm(getAlgorithm(ncwDatasourceCredentials));
                        return credentials;
                } catch (Exception Ex) {
                        Utility.printStackTrace(Ex);
                }

                // This is reached only when a property read threw, because the try block returns
                // on success.
                throw new NCWMalformedDataSourceDefinitionException(ncwDatasourceCredentials.toString());
        }


        /**
         * @return an Nova representation of the ncw database credentials. If no such definition
         * exists, it will return null.
         */
        protected Nova getCredentialsDefinition(Nova novaDefinition) {
                return getPathEngine().getNovaValue("/ncwDataSourceCredentials[1]", novaDefinition);
        }

        /**
         * @return an Nova representation of the failover pair definition. If no such definition
         * exists, it will return null.
         */
        protected Nova getFailOverPairDefinition(Nova novaDefinition) {
                return getPathEngine().getNovaValue(getFailOverPairDefinitionPath(),
                                                          novaDefinition);
        }

        /**
         * @return an Nova representation of the polling parameters. If no such definition
         * exists, it will return null.
         */
        protected Nova getPollingParameters(Nova novaDefinition) {
                return getPathEngine().getNovaValue(getPollingParametersPath(), novaDefinition);
        }
        

        /**
         * The timeout falls back to 30 when the value is missing, empty or not an integer; for
         * example, "45" gives 45 and "abc" gives 30.
         */
        protected int getStatementQueryTimeout(Nova novaDefinition) {

                String stringValue = getPathEngine().getStringValue(getBaseQueryTimeoutPath(),
                                                                    novaDefinition);
                //set default timeout to 30 secs
                int defaultvalue = 30;
                int queryTimeOut = defaultvalue;
                if (stringValue != null && stringValue.length() > 0) {
                        try {
                                queryTimeOut = Integer.parseInt(stringValue);
                        } catch (Throwable Th) {
                                //never throw a runtime exception while creating connection timeout
                        }//end of try catch
                }

                return queryTimeOut;
        }

        /** 
         * Populates a failover pair definition given an nova definition
         * of such a given the nova representation of the credentials,
         * the polling parameters and the failover pair definition itself.
         * @param failOverPairDefinition The failover pair definition to be populated
         * @param pollingParameters The nova of the failover parameters to be used in the populate process
         * @param ncwDatasourceCredentials The nova of the  credentials
         * @param nCWFailoverPairDefinition the nova representation of the failover pair definition
         * @param configCacheDefinition the nova representation of the configuration cache properties
         * @throws NCWMalformedDataSourceDefinitionException -if any of the definitions is malformed
         */
        protected void populateFailoverPairDefinition(NCWFailoverPairDefinition failOverPairDefinition,
                                                      Nova pollingParameters,
                                                      Nova ncwDatasourceCredentials,
                                                      Nova nCWFailoverPairDefinition,
                                                      Nova configCacheDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                // The primary server is required and throws if it is absent; the backup server is
                // optional.
                NCWOSDefinition primaryDefinition = generatePrimaryOSDefinition(nCWFailoverPairDefinition);
                NCWDataSourceCredentials credentials = generateCredentials(ncwDatasourceCredentials);
                NCWOSDefinition backUpDefinition = null;
                Utility.nCWAssert(primaryDefinition);
                failOverPairDefinition.setPrimaryOSDefinition(primaryDefinition);

                if ((backUpDefinition = generateBackUpOSDefinition(nCWFailoverPairDefinition)) != null) {
                        failOverPairDefinition.setBackupOSDefinition(backUpDefinition);
                }

                //should throw an exception if the backoff multiplier is wrong
                setPollingParameters(failOverPairDefinition, pollingParameters);
                // The credentials are generated before the polling parameters but are set only
                // after them, so a polling failure leaves the definition without credentials.
                failOverPairDefinition.setCredentials(credentials);
                setConfigCacheProperties(failOverPairDefinition, configCacheDefinition);
        }


        protected long getConfigCacheResyncTime(Nova ncwDataSourceDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                String resyncTimeStr = getPathEngine().getStringValue(getConfigCacheParametersResyncTimePath(), 
                                                                ncwDataSourceDefinition);
                // The value falls back to 3600 when the text is missing or not a number, and the
                // failure is only logged; this method never throws, despite its declaration.
                long resyncTime = 3600;
                try {
                        resyncTime = Long.parseLong(resyncTimeStr);
                } catch (Exception Ex) {
                        Utility.printStackTrace(Ex);
                }

                return resyncTime;
                                               
        }


        protected void setConfigCacheProperties(NCWFailoverPairDefinition dataSourceDefinition,
                                                Nova novaDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                NCWConfigCacheConfigurationProperties cacheProperties = null;

                // A missing configuration cache section is a hard error, unlike a bad resync time
                // inside it.
                if (novaDefinition == null) {
                        throw new NCWMalformedDataSourceDefinitionException("No configuration cache properties defined " );
                }

                cacheProperties = generateConfigCacheConfigurationProperties(novaDefinition);
                dataSourceDefinition.setConfigCacheProperties(cacheProperties);
        }

        protected NCWConfigCacheConfigurationProperties generateConfigCacheConfigurationProperties(Nova nCWConfigCacheConfigurationProperties)
                throws NCWMalformedDataSourceDefinitionException {

                NCWConfigCacheConfigurationProperties configCacheConfigurationProperties = 
                        new NCWConfigCacheConfigurationProperties();

                try {
                        // A failure here is only logged, which leaves the resync time at whatever
                        // default the properties object starts with.
                        configCacheConfigurationProperties.setResyncTime(getConfigCacheResyncTime(nCWConfigCacheConfigurationProperties));
                } catch (Exception Ex) {
                        Utility.printStackTrace(Ex);
                }

                return configCacheConfigurationProperties;

        }

        protected Nova getConfigCacheParameters(Nova novaDefinition) {
                Utility.debug(1, "Path : " + getConfigCacheParametersPath() 
                              + " def : " + novaDefinition);
                return getPathEngine().getNovaValue(getConfigCacheParametersPath(), novaDefinition);

        }
                                               
        protected void setName(NCWFailoverPairDefinition nCWFailOverPairDefinition,
                               Nova nCWDatasourceDefinitionNova)
                throws NCWMalformedDataSourceDefinitionException {

                nCWFailOverPairDefinition.setName(getDataSourceName(nCWDatasourceDefinitionNova));

        }

        protected void setPollingParameters(NCWFailoverPairDefinition nCWFailOverPairDefinition,
                                            Nova nCWDatasourceDefinitionNova)
                throws NCWMalformedDataSourceDefinitionException {

                nCWFailOverPairDefinition.setBasePollTime(getBasePollingTime(nCWDatasourceDefinitionNova));
                nCWFailOverPairDefinition.setBackoffMultiplier(getBackOffMultiplier(nCWDatasourceDefinitionNova));
                nCWFailOverPairDefinition.setHeartBeatPollTime(getHeartBeatTime(nCWDatasourceDefinitionNova));
        }

        
        /** 
         * Given a nova representation of a failover pair defintion
         * the backup OS   assoicated with the failover pair definition is generated.
         * If however no backup os exists, it will return null.
         */
        protected NCWOSDefinition generateBackUpOSDefinition(Nova nCWFailoverPairDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                NCWOSDefinition backUpDefinition = null;

                //this can be null here
                Nova backUpDefinitionNova = null;

                backUpDefinitionNova = getBackUpServerDefinition(nCWFailoverPairDefinition);
                // A missing backup server gives null, but a backup that is present and malformed
                // still throws.
                if (backUpDefinitionNova != null) {
                        backUpDefinition = generateOSDefintion(backUpDefinitionNova);

                }

                return backUpDefinition;
        }

        /** 
         * Given a nova representation of a failover pair definition
         * the method generates a NCWOSDefinition represetantion
         * of the primary definition associated with the nova.
         */
        protected NCWOSDefinition generatePrimaryOSDefinition(Nova nCWFailoverPairDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                Nova primaryDefinitionNova = null;
                NCWOSDefinition primaryDefinition = null;

                primaryDefinitionNova = getPrimaryServerDefinition(nCWFailoverPairDefinition);
                primaryDefinition = generateOSDefintion(primaryDefinitionNova);

                return primaryDefinition;

        }

        /** 
         * @param oSConnectionNova An nova representation of an OS connection
         * @return An NCWOSDefinition representation of an Nova given a known
         * representation.
         */
        protected NCWOSDefinition generateOSDefintion(Nova oSConnectionNova)
                throws NCWMalformedDataSourceDefinitionException {

                NCWOSDefinition osDefinition = new NCWOSDefinition();

                try {
                        // The port must parse as an integer; for example, "4100" gives 4100 and ""
                        // throws, which makes the whole OS definition invalid.
                        osDefinition.setPort(getPort(oSConnectionNova));
                        osDefinition.setHost(getHost(oSConnectionNova));
                        osDefinition.setSSL(isSSL(oSConnectionNova));
                        return osDefinition;
                } catch (Exception Ex) {
                        Utility.printStackTrace(Ex);
                }

                // This is reached only when a getter threw, because success returns inside the try
                // block.
                throw new NCWMalformedDataSourceDefinitionException("OS definition is invalid");
        }

        /**
         * Returns an nova representation of the primary server from the Nova 
         * representation of an nova data source definition.
         * @return an nova representation of a primary server.
         * @throws NCWMalformedDataSourceDefinitionException If the nova definition has no primary server.
         */
        protected Nova getPrimaryServerDefinition(Nova ncwDatasourceDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                Nova primaryServerDefinition = null;

                primaryServerDefinition = getPathEngine().getNovaValue(getFailOverPairDefinitionPrimaryServerPath(), ncwDatasourceDefinition);
                // Logged before throwing so that the offending definition appears in the log.
                if (primaryServerDefinition == null) {
                        LogFile.println("Primary server null in " + ncwDatasourceDefinition);
                        throw new NCWMalformedDataSourceDefinitionException();
                }

                return primaryServerDefinition;
        }

        /**
         * Returns an nova representation of the backup server from the nova
         * representation of a data source definition. If no backup exists, the result is null
         * @return an nova representation of a backup server.
         */
        protected Nova getBackUpServerDefinition(Nova ncwDatasourceDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                Nova backUpServerDefinition = null;

                backUpServerDefinition = getPathEngine().getNovaValue(getFailOverPairDefinitionBackUpServerPath(), ncwDatasourceDefinition);
                return backUpServerDefinition;
        }

        /**
         * @param ncwDatasourceDefinition An nova representation of a data source definition
         * @return backoff multipler from the definition.
         * @throws NCWMalformedDataSourceDefinitionException If 
         * the Nova is not well formed.
         */
        protected int getBackOffMultiplier(Nova ncwDatasourceDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                String backOffMultiplierString =
                        getPathEngine().getStringValue(getFailOverParametersBackOffMultiplierPath(), ncwDatasourceDefinition);

                // Any parse failure, including a missing value, becomes a malformed-definition
                // exception carrying the definition text.
                int backOffMultiplier = 0;
                try {
                        backOffMultiplier = Integer.parseInt(backOffMultiplierString);
                        return backOffMultiplier;
                } catch (Exception Ex) {
                        Utility.printStackTrace(Ex);
                        throw new NCWMalformedDataSourceDefinitionException(ncwDatasourceDefinition.toString());
                }
        }

        /**
         * @param ncwDatasourceDefinition An Nova representation of a data source definition
         * @return name from the definition.
         * @throws NCWMalformedDataSourceDefinitionException If 
         * no name is defined.
         */
        protected String getDataSourceName(Nova ncwDatasourceDefinition)
                throws NCWMalformedDataSourceDefinitionException {

                String name = getPathEngine().getStringValue(getNamePath(),
                                                                     ncwDatasourceDefinition);

                // Both a missing name and an empty name are rejected.
                if (name == null || name.length() == 0) {
                        throw new NCWMalformedDataSourceDefinitionException("No name exists for definition");
                }

                return name;
        }


        protected long getBasePollingTime(Nova ncwDatasourceDefinition)
                throws NCWMalformedDataSourceDefinitionException {
                String basePollingTimeString = getPathEngine().getStringValue(getFailOverParametersBasePollingTimePath(),
                                                                             ncwDatasourceDefinition);
                // There is no default here; a missing or non-numeric value throws, unlike the
                // config cache resync time.
                long basePollingTime = 0;
                try {
                        basePollingTime = Long.parseLong(basePollingTimeString);
                        return  basePollingTime;
                } catch (Exception Ex) {
                        Utility.printStackTrace(Ex);
                        throw new NCWMalformedDataSourceDefinitionException(ncwDatasourceDefinition.toString());
                }
        }

        protected long getHeartBeatTime(Nova nCWDatasourceDefinition)
                throws NCWMalformedDataSourceDefinitionException {
                
                String heartBeatTimeString = getPathEngine().getStringValue(getHeartBeatParametersPollingTimePath(),
                                                                            nCWDatasourceDefinition);
                long heartBeatTime = 0;

                try {
                        heartBeatTime = Long.parseLong(heartBeatTimeString);
                        return heartBeatTime;

                } catch (Exception Ex) {
                        Utility.printStackTrace(Ex);
                }

                // This is reached only when parsing failed, because success returns inside the try
                // block.
                throw new NCWMalformedDataSourceDefinitionException(nCWDatasourceDefinition.toString());
                

        }


        /** 
         * Factory method to generate a definition given the nova representation.
         * @param novaDefinition An Nova representation of a definition
         */
        public abstract NCWDataSourceDefinition generateDefinition(Nova novaDefinition)
                throws NCWMalformedDataSourceDefinitionException;

        /** 
         * @param ncwDatasourceCredentials An Nova representation of a set of credentials
         * @return whether the credentials are encrypted.
         * @throws Exception If 
         * the Nova is not well formed.
         */
        protected boolean getEncrypted(Nova ncwDatasourceCredentials)
                throws Exception {
                // Only the exact text "true" counts as encrypted; any other value gives false.
                return "true".equals((String)ncwDatasourceCredentials.getProperty(ENCRYPTED_ATTRIBUTE_NAME));
        }

        /** 
         * @param ncwDatasourceCredentials An Nova representation of a set of credentials
         * @return password from the definition.
         * @throws Exception If 
         * the Nova is not well formed.
         */
        protected String getPassword(Nova ncwDatasourceCredentials)
                throws Exception {
                return (String)ncwDatasourceCredentials.getProperty(PASSWORD_ATTRIBUTE_NAME);
        }

        /** 
         * @param ncwDatasourceCredentials An Nova representation of a set of credentials
         * @return user name from the definition.
         * @throws Exception If 
         * the Nova is not well formed.
         */
        protected String getUserName(Nova ncwDatasourceCredentials)
                throws Exception {
                return (String)ncwDatasourceCredentials.getProperty(USER_ATTRIBUTE_NAME);
        }

        /** 
         * @param oSConnectionNova The Nova representation of an OS connection
         * @return whether ssl is set in the definition,
         * false if there is no such property
         */
        protected boolean isSSL(Nova oSConnectionNova)
                throws Exception {

                String ssl = null;
                try {
                        // A missing ssl property means no SSL.
                        ssl = (String)oSConnectionNova.getProperty(SSL_ATTRIBUTE_NAME);
                } catch (NoSuchItemException nsie) {
                        return false;
                }

                // The Boolean is auto-unboxed, and Boolean.valueOf treats any text other than
                // "true" in any case as false.
                return Boolean.valueOf(ssl);

        }

        /** 
         * @param oSConnectionNova An Nova representation of an OS connection
         * @return the port from the definition.
         * @throws Exception If 
         * the Nova is not well formed.
         */
        protected int getPort(Nova oSConnectionNova)
                throws Exception {

                return Integer.parseInt((String)oSConnectionNova.getProperty(PORT_ATTRIBUTE_NAME));

        }

        /** 
         * @param oSConnectionNova An Nova representation of an OS connection
         * @return host from the definition.
         * @throws Exception If 
         * the Nova is not well formed.
         */
        protected String getHost(Nova oSConnectionNova)
                throws Exception {
                return (String)oSConnectionNova.getProperty(HOST_ATTRIBUTE_NAME);
        }


        /** 
         * @param ncwDatasourceCredentials An Nova representation of a set of credentials
         * @return algorithm from the definition,
         * null if there is no such property
         */
        protected String getAlgorithm(Nova ncwDatasourceCredentials) {
                try {
                        // A missing algorithm gives null rather than an error, so credentials can
                        // be built without one.
                        return (String)ncwDatasourceCredentials.getProperty(ALGORITHM_ATTRIBUTE_NAME);
                } catch (NoSuchItemException e) {
                        return null;
                }
        }

}
