/*
 * Builds a multi-server data source definition from a Nova configuration tree, reading each value
 * through the inherited path engine and path getters. generateDefinition first looks up the
 * credentials, cache, failover-pair and polling sub-trees, and rejects a definition that has no
 * failover pair. It then fills in the name, connection settings, a validated fail-back resync wait
 * and a read cloud. Finally it hands the looked-up sub-trees to populateFailoverPairDefinition.
 * The read cloud holds one OS definition per read-server entry, and any entry that fails to
 * convert is skipped.
 */
package com.velvedex.ncw.datasource.definition;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NCWMSDataSourceDefinitionFactory extends NCWSSDataSourceDefinitionFactory {
    public NCWDataSourceDefinition generateDefinition(Nova novaDefinition) throws NCWMalformedDataSourceDefinitionException {
        Utility.nCWAssert(novaDefinition);

        NCWMSDataSourceDefinition dataSourceDefinition = new NCWMSDataSourceDefinition();

        // Get the new enabled guy
        dataSourceDefinition.setEnabled(isDataSourceEnabled(novaDefinition));

        Nova credentialsNova = getCredentialsDefinition(novaDefinition);
        Nova configCacheParameters = getConfigCacheParameters(novaDefinition);
        NCWReadCloudDefinition readCloudDefinition = null;
        Nova failOverPairDefinitionNova = getFailOverPairDefinition(novaDefinition);
        Nova pollingParameters = getPollingParameters(novaDefinition);

        // The failover check runs before any setter, so a definition without a pair fails before
        // any field is filled.
        if (failOverPairDefinitionNova == null)
            throw new NCWMalformedDataSourceDefinitionException(
                    new StringBuffer().append("No failover pair defined in : ").append(novaDefinition.toString())
                            .toString());

        // Any failure while setting cache properties is printed and swallowed, so the build
        // continues without those values.
        try {
            setCacheProperties(dataSourceDefinition, novaDefinition);
        } catch (Exception e) {
            Utility.printStackTrace(e);
        }
        setName(dataSourceDefinition, novaDefinition);
        setConnectionParameters(novaDefinition, dataSourceDefinition);
        // Throws if the configured wait is not numeric or is below 5, which stops the whole build.
        dataSourceDefinition.setFailBackResyncWaitTime(getResyncWaitBaseTime(novaDefinition));

        readCloudDefinition = getReadCloudDefinition(novaDefinition);
        Utility.nCWAssert(readCloudDefinition);

        dataSourceDefinition.setNCWReadCloudDefinition(readCloudDefinition);

        // Called last, after the name, connection settings and read cloud are already set on the
        // definition.
        populateFailoverPairDefinition(
                dataSourceDefinition,
                pollingParameters,
                credentialsNova,
                failOverPairDefinitionNova,
                configCacheParameters);

        return dataSourceDefinition;
    }

    protected NCWReadCloudDefinition getReadCloudDefinition(Nova novaDefinition) {
        NCWReadCloudDefinition readCloudDef = new NCWReadCloudDefinition();

        List readServerDefinitionList = getReadServerList(novaDefinition);
        List readServerList = new ArrayList();
        Nova oSDefintion = null;
        NCWOSDefinition osDefinition = null;

        // An entry that throws NCWMalformedDataSourceDefinitionException is printed and dropped.
        // The list can therefore be shorter than the configured list, or empty.
        for (Iterator iterator = readServerDefinitionList.iterator(); iterator.hasNext(); ) {
            try {
                oSDefintion = (Nova)iterator.next();
                osDefinition = generateOSDefintion(oSDefintion);
                readServerList.add(osDefinition);
            } catch (NCWMalformedDataSourceDefinitionException Ex) {
                Utility.printStackTrace(Ex);
            }
        }

        readCloudDef.setOSDefinitions(readServerList);

        return readCloudDef;
    }

    protected List getReadServerList(Nova novaDefinition) {
        List readServers = getPathEngine().getNovaListValues(getReadServerCloudPath(), novaDefinition);

        // The loop in getReadServerCloudDefinition iterates this list directly, so it relies on
        // the list being non-null.
        Utility.nCWAssert(readServers);

        return readServers;
    }

    protected long getResyncWaitBaseTime(Nova ncwDatasourceDefinition)
            throws NCWMalformedDataSourceDefinitionException {
        String resyncWaitBaseTimeString = getPathEngine().getStringValue(
                getFailBackResyncWaitTimePath(),
                ncwDatasourceDefinition);

        long resyncWaitBaseTime = 0;

        try {
            // A null or non-numeric string throws here. It is rethrown as a malformed-definition
            // exception carrying the whole tree's text.
            resyncWaitBaseTime = Long.parseLong(resyncWaitBaseTimeString);
        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);
            throw new NCWMalformedDataSourceDefinitionException(ncwDatasourceDefinition.toString());
        }

        // Example: "3" parses to 3 and is rejected here, while "5" passes and is returned.
        if (resyncWaitBaseTime < 5L) {
            throw new NCWMalformedDataSourceDefinitionException(
                    new StringBuffer().append("resyncWaitBaseTime of ").append(resyncWaitBaseTime).append(" is not big enough").toString());
        }

        return resyncWaitBaseTime;
    }

    /**
     * Selects the basePollingTime attribute of the first ncwFailbackResyncWait element under the
     * first polling-parameters element.
     */
    protected String getFailBackResyncParametersBaseTimePath() {
        return "/ncwDataSourcePollingParameters[1]/ncwFailbackResyncWait[1]/@basePollingTime";
    }
}
