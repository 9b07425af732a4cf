package com.velvedex.ncw.datasource.utils;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWResult;
import com.velvedex.ncw.datasource.NCWResultOptions;
import com.velvedex.ncw.datasource.NCWSQLToolUpdateRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryRequest;
import com.velvedex.ncw.datasource.NCWSimpleSQLQueryResult;
import com.velvedex.ncw.datasource.NCWToolUpdateDollarSerialParam;
import com.velvedex.ncw.datasource.NCWToolUpdateParam;
import com.velvedex.ncw.datasource.NCWToolUpdateRowIDParam;
import com.velvedex.ncw.datasource.NCWUpdateRequest;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigException;
import com.velvedex.ncw.datasource.config.NCWGroup;
import com.velvedex.ncw.datasource.config.NCWGroups;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUserPrivilege;
import com.velvedex.ncw.datasource.config.NCWUserIdentifier;
import com.velvedex.wave.utility.Utility;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * NCWUpdate request factory.
 *
 * Filters out any rows where the user does not
 * have the security priviledges to alter the
 * field status on the given row(s).
 */
public class NCWUpdateRequestFactory {

    /**
     *
     * @param template NCWUpdateRequestTemplate
     * @return NCWUpdateRequest
     * @throws IllegalArgumentException
     */
    public NCWUpdateRequest getUpdateRequest(NCWUpdateRequestTemplate template)
            throws IllegalArgumentException {
        NCWUpdateRequest request = template.getSqlToolUpdateRequest();

        Utility.monitor(2,
                        "NCWUpdateRequestFactory: incoming request : " +
                        request);

        Map parameterMap = ( (NCWSQLToolUpdateRequest) request).
                           getToolUpdateParams();

        NCWConnectionSessions connectionSessions = template.
                getConnectionSessions();
        NCWDataSource dataSource = template.getDataSource();
        NCWUserIdentifier userId = template.getUser();
        NCWOSUser user;

        try {
            user = ( (NCWOSConfig) dataSource.getDataSourceConfig()).getUsers().
                   getUser(userId.getId());
            filterParameterMap(parameterMap, connectionSessions, dataSource,
                               user);

        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);
            clearSerialParameters(parameterMap);
        }

        return template.getSqlToolUpdateRequest();
    }

    private void clearSerialParameters(Map parameterMap) {
        if (parameterMap == null) {
            return;
        }
        for (Iterator i = parameterMap.values().iterator(); i.hasNext(); ) {
            Object param = i.next();
            if (param instanceof NCWToolUpdateDollarSerialParam) {
                ( (NCWToolUpdateRowIDParam) param).setSQLString("");
            }
        }
    }

    protected boolean getUseWeakSecurity(NCWDataSource dataSource) {

        NCWOSConfig config = (NCWOSConfig) dataSource.getDataSourceConfig();
        String propertyStringValue = null;

        // Get the alert security model property

        try {

            propertyStringValue = config.getProperties().
                                  getPropertyValue("AlertSecurityModel").
                                  toString();
        } catch (NCWDataSourceConfigException DSCEx) {
            Utility.printStackTrace(DSCEx);
        }

         return "1".equals(propertyStringValue);
    }

    protected void filterParameterMap(Map parameterMap,
                                      NCWConnectionSessions connectionSessions,
                                      NCWDataSource dataSource,
                                      NCWOSUser user) {

        List filteredRow = null;
        Iterator iterator = parameterMap.keySet().iterator();
        Integer index = null;
        String newSQLString = null;
        NCWToolUpdateParam updateParam = null;
        NCWRowSetSecurityInformation rowSetSecurity = null;

        while (iterator.hasNext()) {
            index = (Integer) iterator.next();
            updateParam = (NCWToolUpdateParam) parameterMap.get(index);

            if (updateParam instanceof NCWToolUpdateDollarSerialParam) {

                rowSetSecurity = getRowSetSecurity(updateParam.toSQLString(),
                        connectionSessions, dataSource);

                //Now apply security to result row based on user
                filteredRow = applySecurity(rowSetSecurity, user);

                // construct new parameter string
                newSQLString = getNewSQLString(filteredRow);

                // Cast back to correct parameter type
                ( (NCWToolUpdateRowIDParam) updateParam).setSQLString(
                        newSQLString);

            }
        }
    }


    protected NCWRowSetSecurityInformation getRowSetSecurity(String serialsString,
                                                 NCWConnectionSessions connectionSessions,
                                                 NCWDataSource dataSource ) {

        NCWRowSetSecurityInformation rowSetSecurityInformation = new
                NCWRowSetSecurityInformation();

        List  rows = getRowSet(serialsString, connectionSessions,
                               dataSource);

        rowSetSecurityInformation.setRowsSecurityInformation(rows);
        rowSetSecurityInformation.setDataSource(dataSource);

        return rowSetSecurityInformation;
    }

    protected List getRowSet(String serialsString,
                              NCWConnectionSessions connectionSessions,
                              NCWDataSource dataSource) {

        NCWSimpleSQLQueryRequest queryRequest = new NCWSimpleSQLQueryRequest();
        List resultList = new ArrayList();
        Object[] row = null;
        NCWResultOptions options = new NCWResultOptions();
        NCWResult result = null;
        NCWRowSecurityInformation rowInfo = null;
        List rawRows = new ArrayList();

        options.setCachable(false);
        queryRequest.setResultOptions(options);
        queryRequest.setConnectionSessions(connectionSessions);
        queryRequest.setIsSessioned(true);
        queryRequest.setSQL(generateSQLRequestString(serialsString));

        try {
            result = dataSource.doQuery(queryRequest);
            //  the query has executed
            //  check the status returned inside the result object
            if ( ( (NCWSimpleSQLQueryResult) result).getStatus() == 0) {

                // Get a list of the rows returned from the query
                resultList = ( (NCWSimpleSQLQueryResult) result).
                             getResultsList();

                // For each row create a rowSecurityInformation
                // object and add it to the rawRows
                for (final Iterator iterator = resultList.iterator(); iterator.hasNext(); ) {
                    row = (Object[]) iterator.next();
                    rowInfo = new NCWRowSecurityInformation();
                    rowInfo.setSerial(Integer.parseInt(row[0].toString()));
                    rowInfo.setUserID(Integer.parseInt(row[1].toString()));
                    rowInfo.setGroupID(Integer.parseInt(row[2].toString()));
                    rawRows.add(rowInfo);
                }
            }

        } catch (Exception Ex) {
            Utility.printStackTrace(Ex);
        }
        return rawRows;
    }

    /**
     * construct new parameter string
     * @param filteredRow List
     * @return String
     */
    protected String getNewSQLString(List filteredRow) {
        // Compose new parameter String
        StringBuffer buffer = new StringBuffer();
        NCWRowSecurityInformation rowInfo = null;

        if (filteredRow != null &&
            filteredRow.size() != 0) {
            for (int i = 0; i < filteredRow.size() - 1; i++) {
                // append each row serial
                buffer.append( ( (NCWRowSecurityInformation) filteredRow.get(i)).
                              getSerial()).append(",");
            }

            buffer.append( ( (NCWRowSecurityInformation) filteredRow.get(
                    filteredRow.size() - 1)).getSerial());

        }
         return buffer.toString();
    }

    /**
     *
     * @param serialsString String
     * @return String
     */
    protected String generateSQLRequestString(String serialsString) {

        String sqlRequestBase = "select {0},{1},{2} from {3}.{4} where {5} in ({6});";

        Object[] messages = {
            "Serial", "OwnerUID", "OwnerGID", "alerts", "status", "Serial",
            serialsString};

        return MessageFormat.format(sqlRequestBase, messages);

    }

    /**
     * Iterates through each rowSecurityInformation object and tests
     * whether the user can modify the row.
     *
     * If so, the row is added to the valid row set.
     *
     * @param rowSetSecurity NCWRowSetSecurityInformation
     * @param user NCWOSUser
     * @return List
     */
    protected List applySecurity(NCWRowSetSecurityInformation rowSetSecurity,
                                 NCWOSUser user ) {

        List rowsSecurityInformation = rowSetSecurity.
                getRowsSecurityInformation();
        List newRows = new ArrayList();

        Iterator iterator = rowsSecurityInformation.iterator();
        NCWRowSecurityInformation row = null;

        // get the config for this datasource so we can work
        // out if we need to use the security model or not.
        NCWDataSource dataSource = rowSetSecurity.getDataSource();

        boolean useWeakSecurity = getUseWeakSecurity(dataSource);

        while (iterator.hasNext()) {
            //while there is more rows to process
            // get the next row
            row = (NCWRowSecurityInformation) iterator.next();

            Utility.monitor(2,
                            "NCWUpdateRequestFactory:applySecurity to row : " +
                            row.toString());

            try {
                if (canModifyRow(row, user, useWeakSecurity, dataSource)) {
                    Utility.monitor(2,
                                    "NCWUpdateRequestFactory: " +
                                    "adding row " + row.toString() +
                                    " to valid row set");
                    // we can modify this row
                    // add the row to the valid list
                    newRows.add(row);
                } else {
                    Utility.monitor(2,
                                    "NCWUpdateRequestFactory: " +
                                    "removing row " +  row.toString() +
                                    " from valid row set");

                }
            } catch (NCWDataSourceConfigException DSCEx) {
                Utility.printStackTrace(DSCEx);
            }
        }

        return newRows;
    }

    /**
     *
     * @param row NCWRowSecurityInformation
     * @param user NCWOSUser
     * @param useWeakSecurity boolean
     * @param dataSource NCWDataSource
     * @return boolean
     */
    protected boolean canModifyRow(NCWRowSecurityInformation row, NCWOSUser user, boolean useWeakSecurity,
            NCWDataSource dataSource) throws NCWDataSourceConfigException {

        boolean modifyRow = false;

        //Get the group
        NCWGroups groups = ( (NCWOSConfig) dataSource.getDataSourceConfig()).
                           getGroups();
        NCWGroup group = groups.getGroup(row.getGroupID());

        // get the user's priviledge level
        NCWOSUserPrivilege userPrivilege = user.getPrivilege();

        NCWOSUserPrivilege ownerPrivilege = null; // the privilege of the owner of the
                                                  // currently selected row.
        NCWOSUser owner = null;

        if (row.getUserID() != user.getId() && userPrivilege.getType() != NCWOSUserPrivilege.SUPER_USER) {
               if ((group != null) && (group.containsMember(user))) {
                Utility.monitor(4,
                                "NCWUpdateRequestFactory: canModifyRow: User " +
                                user.getId() + " is in group " +
                                group.getGID() +
                                " for serial " + row.getSerial());
                if (useWeakSecurity) {
                    Utility.monitor(4,
                                    "NCWUpdateRequestFactory: canModifyRow using weak security");

                    // With weak security only
                    // group membership is checked.
                    modifyRow = true;

                } else {
                    // If we are NOT using weak security
                    // check the security levels
                    try {
                        // look up the owner of the row
                        owner = ( (NCWOSConfig) dataSource.
                                getDataSourceConfig()).getUsers().getUser(row.
                                getUserID());

                        Utility.monitor(4,
                                            "NCWUpdateRequestFactory: canModifyRow: User sec lvl : " + userPrivilege.getType() +
                                            " , Owner sec lvl : " + owner.getPrivilege().getType() + " for serial : " + row.getSerial());

                        // Test the owners security levels agains the
                        // current users level to see whether the current
                        // user can modify the row.
                        ownerPrivilege = owner.getPrivilege();

                        modifyRow = (userPrivilege.getType() < ownerPrivilege.getType())
                                ? true : false;

                    } catch (Exception Ex) {
                        Utility.printStackTrace(Ex);
                    }
                }

            } else {
                Utility.monitor(4,
                                "NCWUpdateRequestFactory: canModifyRow user " +
                                user.getId() + " is NOT in group " +
                                (group == null ? "null" : String.valueOf(group.getGID())) +
                                " for serial " +
                                row.getSerial() );
            }
        } else
         { modifyRow = true; }

        return  modifyRow;
    }

}
