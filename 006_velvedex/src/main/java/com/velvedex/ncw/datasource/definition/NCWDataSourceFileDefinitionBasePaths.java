package com.velvedex.ncw.datasource.definition;

/**
 * The paths of the parts of an ncwDataSourceDefinition element of the definitions file, e.g.
 * <pre>
 * &lt;ncwDataSourceDefinition type="singleServerOSDataSource" name="NCOMS" enabled="true"&gt;
 *   &lt;ncwDataSourceCredentials userName="root" password="" encrypted="false"/&gt;
 *   &lt;ncwFailOverPairDefinition&gt;
 *     &lt;ncwPrimaryServer&gt;&lt;ncwOSConnection host="127.0.0.1" port="4100"/&gt;&lt;/ncwPrimaryServer&gt;
 *     &lt;ncwBackUpServer&gt;&lt;ncwOSConnection host="127.0.0.1" port="4101"/&gt;&lt;/ncwBackUpServer&gt;
 *   &lt;/ncwFailOverPairDefinition&gt;
 *   &lt;ncwDataSourcePollingParameters&gt;
 *     &lt;ncwFailOverPollingParameters basePollingTime="5" backOffMultiplier="2"/&gt;
 *     &lt;ncwHeartBeatParameters basePollingTime="15"/&gt;
 *   &lt;/ncwDataSourcePollingParameters&gt;
 *   &lt;ncwResultsCacheParameters enabled="true" maxAge="15" cleanerSleepTime="60"/&gt;
 *   &lt;ncwConfigCacheParameters resyncTime="3600"/&gt;
 * &lt;/ncwDataSourceDefinition&gt;
 * </pre>
 * Paths starting with "@" are read from the element the path is applied to.
 */
public abstract class NCWDataSourceFileDefinitionBasePaths
{
    /** Applied to the datasource definition. */
    protected String getNamePath()
    {
        return "@name";
    }

    protected String getDataSourceEnabledPath()
    {
        return "@enabled";
    }

    protected String getBaseQueryTimeoutPath()
    {
        return "@queryTimeout";
    }

    protected String getFailOverPairDefinitionPath()
    {
        return "/ncwFailOverPairDefinition[1]";
    }

    protected String getPollingParametersPath()
    {
        return "/ncwDataSourcePollingParameters[1]";
    }

    protected String getConfigCacheParametersPath()
    {
        return "/ncwConfigCacheParameters[1]";
    }

    protected String getCacheConfigPath()
    {
        return "/ncwResultsCacheParameters[1]";
    }

    protected String getReadServerCloudPath()
    {
        return "/ncwReadCloud[1]/ncwOSConnection";
    }

    protected String getFailBackResyncWaitTimePath()
    {
        return "/ncwDataSourcePollingParameters[1]/ncwFailbackResyncWait[1]/@basePollingTime";
    }

    /** Applied to the failover pair definition. */
    protected String getFailOverPairDefinitionPrimaryServerPath()
    {
        return "/ncwPrimaryServer[1]/ncwOSConnection[1]";
    }

    protected String getFailOverPairDefinitionBackUpServerPath()
    {
        return "/ncwBackUpServer[1]/ncwOSConnection[1]";
    }

    /** Applied to the polling parameters. */
    protected String getFailOverParametersBasePollingTimePath()
    {
        return "/ncwFailOverPollingParameters[1]/@basePollingTime";
    }

    protected String getFailOverParametersBackOffMultiplierPath()
    {
        return "/ncwFailOverPollingParameters[1]/@backOffMultiplier";
    }

    protected String getHeartBeatParametersPollingTimePath()
    {
        return "/ncwHeartBeatParameters[1]/@basePollingTime";
    }

    /** Applied to the config cache parameters. */
    protected String getConfigCacheParametersResyncTimePath()
    {
        return "@resyncTime";
    }
}
