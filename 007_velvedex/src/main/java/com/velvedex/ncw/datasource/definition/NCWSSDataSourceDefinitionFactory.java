/*
 * Builds single-server data source definitions from a Nova node. It reads the enabled flag and
 * fetches the credentials, failover pair, polling and cache child nodes. It then fills in the
 * cache properties, name and connection parameters before populating the failover pair. A missing
 * failover pair or cache block, or an unparseable cache value, ends the build with
 * NCWMalformedDataSourceDefinitionException.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

public class NCWSSDataSourceDefinitionFactory extends NCWDataSourceDefinitionFactory {
    public NCWDataSourceDefinition generateDefinition(Nova novaDefinition) throws NCWMalformedDataSourceDefinitionException {
        NCWSSDataSourceDefinition dataSourceDefinition = new NCWSSDataSourceDefinition();

        dataSourceDefinition.setEnabled(isDataSourceEnabled(novaDefinition));

        Nova credentialsNova = getCredentialsDefinition(novaDefinition);
        Nova failOverPairDefinitionNova = getFailOverPairDefinition(novaDefinition);
        Nova pollingParameters = getPollingParameters(novaDefinition);
        Nova configCacheParameters = getConfigCacheParameters(novaDefinition);

        // Checked after the child nodes are fetched but before anything is applied to the
        // definition.
        if (failOverPairDefinitionNova == null)
            throw new NCWMalformedDataSourceDefinitionException(
                    new StringBuffer().append("No failover pair defined in : ").append(novaDefinition.toString()).toString());

        // Unlike in the multiple-server subclass, a cache failure here propagates, so the whole
        // node is rejected.
        setCacheProperties(dataSourceDefinition, novaDefinition);
        setName(dataSourceDefinition, novaDefinition);
        setConnectionParameters(novaDefinition, dataSourceDefinition);

        populateFailoverPairDefinition(
                dataSourceDefinition,
                pollingParameters,
                credentialsNova,
                failOverPairDefinitionNova,
                configCacheParameters);

        return dataSourceDefinition;
    }

    protected void setCacheProperties(NCWSSDataSourceDefinition dataSourceDefinition,
                                      Nova novaDefinition) throws NCWMalformedDataSourceDefinitionException {
        Nova cacheNova = getCacheConfigNova(novaDefinition);
        NCWCacheConfigurationProperties cacheProperties = null;

        // A missing cache block is treated as an error, not replaced by a default.
        if (cacheNova == null)
            throw new NCWMalformedDataSourceDefinitionException(new StringBuffer().append("No cached defined in : ").append(novaDefinition.toString()).toString());

        cacheProperties = generateCacheConfigurationProperties(cacheNova);
        dataSourceDefinition.setCacheProperties(cacheProperties);
    }

    protected NCWCacheConfigurationProperties generateCacheConfigurationProperties(Nova nCWCacheConfigurationProperties) throws NCWMalformedDataSourceDefinitionException {
        NCWCacheConfigurationProperties cacheConfigurationProperties = new NCWCacheConfigurationProperties();
        boolean isEnabled = false;

        // Any exception from reading or parsing the cache values, such as a non-numeric maxAge, is
        // printed and rethrown as malformed with the cache node's text.
        try {
            isEnabled = getCacheEnabled(nCWCacheConfigurationProperties);

            cacheConfigurationProperties.setEnabled(isEnabled);

            // Max age and cleaner sleep time are read only when the cache is enabled, so a
            // disabled cache may omit them; those values are not set here.
            if (isEnabled) {
                cacheConfigurationProperties.setMaxAge(getMaxAge(nCWCacheConfigurationProperties));
                cacheConfigurationProperties.setCleanSleepTime(getCleanerSleepTime(nCWCacheConfigurationProperties));
            }

            return cacheConfigurationProperties;
        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);
            throw new NCWMalformedDataSourceDefinitionException(nCWCacheConfigurationProperties.toString());
        }
    }

    protected Nova getCacheConfigNova(Nova novaDefinition) {
        return getPathEngine().getNovaValue(getCacheConfigPath(), novaDefinition);
    }

    /**
     * Example: maxAge="3600" gives 3600, while a null value reaches Long.parseLong and throws
     * NumberFormatException.
     */
    protected long getMaxAge(Nova nCWCacheConfigurationProperties) throws Exception {
        return Long.parseLong((String)nCWCacheConfigurationProperties.getProperty("maxAge"));
    }

    protected long getCleanerSleepTime(Nova nCWCacheConfigurationProperties) throws Exception {
        return Long.parseLong((String)nCWCacheConfigurationProperties.getProperty("cleanerSleepTime"));
    }

    /**
     * Only the exact lowercase string "true" enables the cache; "TRUE", "yes" or a null property
     * all give false.
     */
    protected boolean getCacheEnabled(Nova nCWCacheConfigurationProperties) throws Exception {
        return "true".equals((String)nCWCacheConfigurationProperties.getProperty("enabled"));
    }
}
