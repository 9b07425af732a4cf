/*
 * Narrows the dollar-serial parameters of an SQL tool update request to the rows the requesting
 * user may modify. getUpdateRequest looks up the user in the data source's NCWOSConfig and passes
 * the parameter map to filterParameterMap. For each serial parameter, filterParameterMap queries
 * the owner user and group of the listed serials, filters them through applySecurity and
 * canModifyRow, and writes the surviving serials back as a comma-separated list. The map is
 * changed in place, and the returned request is read from the template again after filtering. Any
 * failure that escapes the user lookup or the filtering blanks every serial parameter instead.
 */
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

public class NCWUpdateRequestFactory
{
  
  /**
   * template must be non-null and its request must be an NCWSQLToolUpdateRequest, because these
   * steps run outside the try block.
   */
  public NCWUpdateRequest getUpdateRequest(NCWUpdateRequestTemplate template)
    throws IllegalArgumentException
  {
    NCWUpdateRequest request = template.getSqlToolUpdateRequest();
    
    Utility.monitor(2, "NCWUpdateRequestFactory: incoming request : " + request);
    
    Map parameterMap = ((NCWSQLToolUpdateRequest)request).getToolUpdateParams();
    NCWConnectionSessions connectionSessions = template.getConnectionSessions();
    NCWDataSource dataSource = template.getDataSource();
    NCWUserIdentifier userId = template.getUser();
    
    try
    {
      NCWOSUser user = ((NCWOSConfig)dataSource.getDataSourceConfig()).getUsers().getUser(userId.getId());
      
      filterParameterMap(parameterMap, connectionSessions, dataSource, user);
    } catch (Exception Ex) {
      // Reached by errors the inner methods do not catch themselves, such as a null user
      // identifier or a failed cast in filterParameterMap; every serial parameter then gets an
      // empty SQL string.
      Utility.printStackTrace(Ex);
      clearSerialParameters(parameterMap);
    }
    
    return template.getSqlToolUpdateRequest();
  }
  
  private void clearSerialParameters(Map parameterMap)
  {
    if (parameterMap == null) {
      return;
    }
    for (Iterator iterator = parameterMap.values().iterator(); iterator.hasNext();) {
      Object updateParam = iterator.next();
      
      if ((updateParam instanceof NCWToolUpdateDollarSerialParam)) {
        ((NCWToolUpdateRowIDParam)updateParam).setSQLString("");
      }
    }
  }
  




  /**
   * Returns true only when the AlertSecurityModel property's string form is exactly "1"; if
   * reading it throws NCWDataSourceConfigException, the value stays null and the result is false.
   */
  protected boolean getUseWeakSecurity(NCWDataSource dataSource)
  {
    NCWOSConfig config = (NCWOSConfig)dataSource.getDataSourceConfig();
    String propertyStringValue = null;
    
    try
    {
      propertyStringValue = config.getProperties().getPropertyValue("AlertSecurityModel").toString();
    }
    catch (NCWDataSourceConfigException DSCEx)
    {
      Utility.printStackTrace(DSCEx);
    }
    
    return "1".equals(propertyStringValue);
  }
  






  /**
   * Only NCWToolUpdateDollarSerialParam values are rewritten, and other parameters are left alone;
   * keys must be Integer. If no listed serial survives, the parameter's SQL string becomes empty.
   */
  protected void filterParameterMap(Map parameterMap, NCWConnectionSessions connectionSessions, NCWDataSource dataSource, NCWOSUser user)
  {
    List filteredRow = null;
    Iterator iterator = parameterMap.keySet().iterator();
    Integer index = null;
    String newSQLString = null;
    NCWToolUpdateParam updateParam = null;
    NCWRowSetSecurityInformation rowSetSecurity = null;
    




    while (iterator.hasNext()) {
      index = (Integer)iterator.next();
      
      updateParam = (NCWToolUpdateParam)parameterMap.get(index);
      
      if ((updateParam instanceof NCWToolUpdateDollarSerialParam)) {
        rowSetSecurity = getRowSetSecurity(updateParam.toSQLString(), connectionSessions, dataSource);
        



        filteredRow = applySecurity(rowSetSecurity, user);
        

        newSQLString = getNewSQLString(filteredRow);
        

        ((NCWToolUpdateRowIDParam)updateParam).setSQLString(newSQLString);
      }
    }
  }
  





  /**
   * Pairs the fetched rows with their data source, so applySecurity can read the security property
   * and the group and user tables from the same source.
   */
  protected NCWRowSetSecurityInformation getRowSetSecurity(String serialsString, NCWConnectionSessions connectionSessions, NCWDataSource dataSource)
  {
    NCWRowSetSecurityInformation rowSetSecurityInformation = new NCWRowSetSecurityInformation();
    List rows = getRowSet(serialsString, connectionSessions, dataSource);
    
    rowSetSecurityInformation.setRowsSecurityInformation(rows);
    rowSetSecurityInformation.setDataSource(dataSource);
    
    return rowSetSecurityInformation;
  }
  






  /**
   * Runs an uncached, sessioned query in the caller's connection sessions and maps each result row
   * to a serial, owner user and owner group, parsed from columns 0 to 2. A nonzero status yields
   * an empty list. An exception, including a failed integer parse, is logged, and the rows parsed
   * before it are returned.
   */
  protected List getRowSet(String serialsString, NCWConnectionSessions connectionSessions, NCWDataSource dataSource)
  {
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
    try
    {
      result = dataSource.doQuery(queryRequest);
      
      if (((NCWSimpleSQLQueryResult)result).getStatus() == 0)
      {
        resultList = ((NCWSimpleSQLQueryResult)result).getResultsList();
        
        for (Iterator iterator = resultList.iterator(); iterator.hasNext();) {
          row = (Object[])iterator.next();
          
          rowInfo = new NCWRowSecurityInformation();
          rowInfo.setSerial(Integer.parseInt(row[0].toString()));
          rowInfo.setUserID(Integer.parseInt(row[1].toString()));
          rowInfo.setGroupID(Integer.parseInt(row[2].toString()));
          
          rawRows.add(rowInfo);
        }
      }
      
    }
    catch (Exception Ex)
    {
      Utility.printStackTrace(Ex);
    }
    
    return rawRows;
  }
  





  /**
   * Joins serials with commas and no spaces: rows with serials 12, 15 and 20 give "12,15,20", and
   * a null or empty list gives an empty string.
   */
  protected String getNewSQLString(List filteredRow)
  {
    StringBuffer buffer = new StringBuffer();
    
    NCWRowSecurityInformation rowInfo = null;
    




    if ((filteredRow != null) && (filteredRow.size() != 0)) {
      for (int i = 0; i < filteredRow.size() - 1; i++) {
        buffer.append(((NCWRowSecurityInformation)filteredRow.get(i)).getSerial()).append(",");
      }
      buffer.append(((NCWRowSecurityInformation)filteredRow.get(filteredRow.size() - 1)).getSerial());
    }
    


    return buffer.toString();
  }
  





  /**
   * MessageFormat fills the placeholders and inserts the serial string unchanged, so "12,15"
   * produces select Serial,OwnerUID,OwnerGID from alerts.status where Serial in (12,15);
   */
  protected String generateSQLRequestString(String serialsString)
  {
    String sqlRequestBase = "select {0},{1},{2} from {3}.{4} where {5} in ({6});";
    Object[] messages = { "Serial", "OwnerUID", "OwnerGID", "alerts", "status", "Serial", serialsString };
    
    return MessageFormat.format(sqlRequestBase, messages);
  }
  






  /**
   * Keeps the rows for which canModifyRow is true, in their original order; a row whose check
   * throws NCWDataSourceConfigException is logged and dropped. The weak-security flag is read once
   * for the whole row set.
   */
  protected List applySecurity(NCWRowSetSecurityInformation rowSetSecurity, NCWOSUser user)
  {
    List rowsSecurityInformation = rowSetSecurity.getRowsSecurityInformation();
    List newRows = new ArrayList();
    Iterator iterator = rowsSecurityInformation.iterator();
    NCWRowSecurityInformation row = null;
    NCWDataSource dataSource = rowSetSecurity.getDataSource();
    
    boolean useWeakSecurity = getUseWeakSecurity(dataSource);
    
    while (iterator.hasNext()) {
      row = (NCWRowSecurityInformation)iterator.next();
      
      Utility.monitor(2, "NCWUpdateRequestFactory:applySecurity to row : " + row.toString());
      try
      {
        if (canModifyRow(row, user, useWeakSecurity, dataSource))
        {
          Utility.monitor(2, "NCWUpdateRequestFactory: adding row " + row.toString() + " to valid row set");
          
          newRows.add(row);
        }
        else {
          Utility.monitor(2, "NCWUpdateRequestFactory: removing row " + row.toString() + " from valid row set");
        }
        
      }
      catch (NCWDataSourceConfigException DSCEx)
      {
        Utility.printStackTrace(DSCEx);
      }
    }
    return newRows;
  }
  










  /**
   * A row can be modified when the user owns it or has privilege type 1. Otherwise the user must
   * be a member of the row's group. Under weak security, membership alone is enough; without it,
   * the user's privilege type must be numerically lower than the owner's, so user type 2 against
   * owner type 3 allows the change and 3 against 3 does not. An unknown group, or any failure
   * looking up the owner, leaves the result false.
   */
  protected boolean canModifyRow(NCWRowSecurityInformation row, NCWOSUser user, boolean useWeakSecurity, NCWDataSource dataSource)
    throws NCWDataSourceConfigException
  {
    boolean modifyRow = false;
    NCWGroups groups = ((NCWOSConfig)dataSource.getDataSourceConfig()).getGroups();
    NCWGroup group = groups.getGroup(row.getGroupID());
    NCWOSUserPrivilege userPrivilege = user.getPrivilege();
    NCWOSUserPrivilege ownerPrivilege = null;
    NCWOSUser owner = null;
    

    if ((row.getUserID() == user.getId()) || (userPrivilege.getType() == 1))
    {
      modifyRow = true;
    }
    else if ((group != null) && (group.containsMember(user)))
    {
      Utility.monitor(4, "NCWUpdateRequestFactory: canModifyRow: User " + user.getId() + " is in group " + group.getGID() + " for serial " + row.getSerial());
      








      if (useWeakSecurity) {
        Utility.monitor(4, "NCWUpdateRequestFactory: canModifyRow using weak security");
        modifyRow = true;
      }
      else
      {
        try {
          owner = ((NCWOSConfig)dataSource.getDataSourceConfig()).getUsers().getUser(row.getUserID());
          
          Utility.monitor(4, "NCWUpdateRequestFactory: canModifyRow: User sec lvl : " + userPrivilege.getType() + " , Owner sec lvl : " + owner.getPrivilege().getType() + " for serial : " + row.getSerial());
          
          ownerPrivilege = owner.getPrivilege();
          modifyRow = userPrivilege.getType() < ownerPrivilege.getType();
        }
        catch (Exception Ex) {
          Utility.printStackTrace(Ex);
        }
      }
    } else {
      Utility.monitor(4, "NCWUpdateRequestFactory: canModifyRow user " + user.getId() + " is NOT in group " + (group == null ? "none" : String.valueOf(group.getGID())) + " for serial " + row.getSerial());
    }
    








    return modifyRow;
  }
}
