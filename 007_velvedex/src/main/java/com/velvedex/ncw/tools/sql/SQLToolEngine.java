/*
 * Rebuilds a SQL statement from the ordered children of the request's first "sql" child and runs
 * it against a named data source. "text" parts are copied as they are. "serials" parts become
 * placeholders: {0} for the first kind of serial seen and {1} for the other. A serial equal to the
 * row's own serial is the "at" kind. Any other serial, or one written between "(" and ")", is the
 * "dollar" kind. After the loop, the placeholder numbers are mapped to NCWToolUpdateAtSerialParam
 * or NCWToolUpdateDollarSerialParam objects. The text, with its quotes doubled, is wrapped in an
 * NCWSQLToolUpdateRequest and passed through generateRequestUpdateTempate, and the factory's
 * result goes to doUpdate. The outcome is written as "result"/"resultcomment" on a "row" Nova.
 */
package com.velvedex.ncw.tools.sql;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSQLToolUpdateRequest;
import com.velvedex.ncw.datasource.NCWToolUpdateAtSerialParam;
import com.velvedex.ncw.datasource.NCWToolUpdateDollarSerialParam;
import com.velvedex.ncw.datasource.NCWUpdateRequest;
import com.velvedex.ncw.datasource.NCWUpdateResponse;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.ncw.datasource.config.NCWDataSourceConfigException;
import com.velvedex.ncw.datasource.config.NCWOSConfig;
import com.velvedex.ncw.datasource.config.NCWOSUser;
import com.velvedex.ncw.datasource.config.NCWOSUsers;
import com.velvedex.ncw.datasource.utils.NCWUpdateRequestFactory;
import com.velvedex.ncw.datasource.utils.NCWUpdateRequestTemplate;
import com.velvedex.ncw.tools.NCWToolEngine;
import com.velvedex.wave.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLToolEngine implements NCWToolEngine {
    /**
     * Placeholder numbering follows first appearance: whichever kind of serial occurs first gets
     * {0}, and the other gets {1}.
     */
    public static final String MESSAGE_FORMAT_PARAM_0 = "{0}";
    public static final String MESSAGE_FORMAT_PARAM_1 = "{1}";

    public Nova execute(Nova toolRequest) {
        Nova response = new Nova("row");

        String rowID = (String) toolRequest.getAttributeValueByName("serial");

        try {
            List sqlParams = new ArrayList(7);

            Nova toolExec = (Nova) toolRequest.getChildrenByName("sql").
                            get(0);
            // Set when a text part ends with "(" after trimming; cleared after every serials part,
            // so only a serials part directly after such text can be a list member.
            boolean possibleSerialList = false;
            String atSerial = null;
            String dollaSerial = null;
            String atVarString = null;
            String dollaVarString = null;

            StringBuffer formattedSQL = new StringBuffer();
            // Children are handled strictly in order; parts of any other type add nothing to the
            // SQL.
            for (int i = 0; i < toolExec.getChildrenCount(); i++) {
                Nova part = toolExec.getNovaAt(i);
                if ("text".equals(part.getType())) {
                    String text = (String) part.getAttributeValueByName("value");
                    // A text part without a "value" attribute makes trim throw, which the outer
                    // catch reports as invalidToolExec.
                    String trimmed = text.trim();
                    if (trimmed.endsWith("(")) {
                        possibleSerialList = true;
                    }

                    formattedSQL.append(text);

                } else if ("serials".equals(part.getType())) {
                    String value = (String) part.getAttributeValueByName("list");

                    if (value != null) {

                        // The list pattern is only tested when another part follows; a trailing
                        // serials part falls through to the row-serial check.
                        if (possibleSerialList && i != toolExec.getChildrenCount() - 1) {
                          //Test if the next part starts with ")"

                          Nova nextPart = toolExec.getNovaAt(i+ 1);
                          if ("text".equals(nextPart.getType())) {
                            String text = (String) nextPart.getAttributeValueByName("value");
                            String trimmedText = (text==null?"":text.trim());
                            // Example: parts "... IN (", serials, ") ..." make the serials a
                            // dollar placeholder even if they equal the row serial.
                            if (trimmedText.startsWith(")")) {
                              //Serials are part of a list
                              if (dollaVarString == null) {
                                if (atVarString != null) {
                                  dollaVarString = MESSAGE_FORMAT_PARAM_1;
                                } else {
                                  dollaVarString = MESSAGE_FORMAT_PARAM_0;
                                }

                                sqlParams.add(value);
                              }

                              // dollaSerial holds the latest dollar value, and that is what the
                              // dollar parameter carries later.
                              dollaSerial = value;
                              formattedSQL.append(dollaVarString);
                              possibleSerialList = false;
                              // Skips the row-serial comparison below; the list flag was already
                              // cleared on the line above.
                              continue;

                            }
                          }
                        }

                        // Example: row serial "42" and serials "42" as the first serials part give
                        // atVarString "{0}".
                        if (value.equals(rowID)) {
                          if (atVarString == null) {
                            if (dollaVarString != null) {
                              atVarString = MESSAGE_FORMAT_PARAM_1;
                              }
                            else{ atVarString = MESSAGE_FORMAT_PARAM_0;
                            }

                            sqlParams.add(value);
                          }

                          formattedSQL.append(atVarString);

                          atSerial = value;

                        } else {
                          // Example: row serial "42", serials "42" and then serials "77" give
                          // at={0} and dollar={1}, so the SQL reads "... {0} ... {1} ...".
                          if (dollaVarString == null) {
                            if (atVarString != null) {
                              dollaVarString = MESSAGE_FORMAT_PARAM_1;
                              }
                            else {
                              dollaVarString = MESSAGE_FORMAT_PARAM_0;
                            }
                            sqlParams.add(value);
                          }
                          dollaSerial = value;

                          formattedSQL.append(dollaVarString);

                        }
                    }

                    // Reset so that a later serials part needs its own preceding "(" text to count
                    // as a list.
                    possibleSerialList = false;
                }

            }

            sqlParams.toArray();

            String username = (String) toolRequest.getAttributeValueByName("username");

            // Unlike the journal engine, the data source name here is read as an attribute, not a
            // property.
            String dsName = ( (String) toolRequest.getAttributeValueByName(
                    "datasource"));

            // The username is checked before the data source, so a request missing both reports
            // "No user found".
            if (username != null) {
                if (dsName != null) {

                    try {

                        NCWDataSource ds = NCWDataSourceFactory.getInstance().
                                           getDataSource(dsName);
                        NCWConnectionSessions connectionSession = (NCWConnectionSessions)
                                toolRequest.getAttributeValueByName(
                                "ncwConnectionSession");

                        NCWOSConfig config = (NCWOSConfig) ds.
                                             getDataSourceConfig();

                        NCWOSUsers users = config.getUsers();
                        NCWOSUser user = users.getUser(username);

                        Map reqParams = new HashMap();

                        // Map keys are Integer indexes that match the placeholder numbers. If no
                        // serials part produced a placeholder, the map stays empty.
                        if (MESSAGE_FORMAT_PARAM_0.equals(atVarString)) {
                            NCWToolUpdateAtSerialParam atSerialParam
                                    = new NCWToolUpdateAtSerialParam();
                            atSerialParam.setSQLString(atSerial);
                            reqParams.put(new Integer(0), atSerialParam);

                            if (MESSAGE_FORMAT_PARAM_1.equals(dollaVarString)) {
                                NCWToolUpdateDollarSerialParam dollaSerialParam =
                                        new NCWToolUpdateDollarSerialParam();
                                dollaSerialParam.setSQLString(dollaSerial);
                                reqParams.put(new Integer(1), dollaSerialParam);
                            }

                        } else if (MESSAGE_FORMAT_PARAM_0.equals(dollaVarString)) {
                            NCWToolUpdateDollarSerialParam dollaSerialParam =
                                    new NCWToolUpdateDollarSerialParam();
                            dollaSerialParam.setSQLString(dollaSerial);
                            reqParams.put(new Integer(0), dollaSerialParam);

                            if (MESSAGE_FORMAT_PARAM_1.equals(atVarString)) {
                                NCWToolUpdateAtSerialParam atSerialParam = new
                                        NCWToolUpdateAtSerialParam();
                                atSerialParam.setSQLString(atSerial);
                                reqParams.put(new Integer(1), atSerialParam);
                            }

                        }

                        // Every single quote in the assembled text is doubled, e.g. name='x'
                        // becomes name=''x''. The placeholders contain no quotes and are left
                        // unchanged.
                        String sqlSubstitution = formattedSQL.toString().
                                                 replaceAll("'", "''");
                        NCWSQLToolUpdateRequest updateRequest = new
                                NCWSQLToolUpdateRequest(
                                        sqlSubstitution, reqParams);

                        // User and sessions are set on the request here and given to the template
                        // again in generateRequestUpdateTempate.
                        updateRequest.setUserID(user);
                        updateRequest.setConnectionSessions(connectionSession);

                        NCWUpdateRequest filteredUpdate =
                                generateRequestUpdateTempate(updateRequest,
                                connectionSession, user, ds);

                        // The request executed is the one returned by the factory, not
                        // updateRequest itself.
                        NCWUpdateResponse resp = ds.doUpdate(filteredUpdate);
                        if (resp.getStatus() != 0) {
                            response.setProperty("result", "toolExecFailed");
                            response.setProperty("resultcomment",
                                                 "SQL execution failed");
                        } else {
                            response.setProperty("result", "ok");
                        }

                    } catch (NCWDataSourceConfigException ex) {
                        response.setProperty("result", "toolExecFailed");
                        response.setProperty("resultcomment",
                                             "SQL execution failed, error returned as (" +
                                             ex.getMessage() + ")");

                    }

                }

                else {
                    response.setProperty("result", "invalidDatasource");
                    response.setProperty("resultcomment",
                                         "No data source specified");
                }
            }

            else {
                response.setProperty("result", "invalidToolExec");
                response.setProperty("resultcomment", "No user found");
            }

        }

        catch (Exception e) {
            // Reached by missing "sql" children, bad casts or any other runtime failure in the
            // steps above.
            Utility.printStackTrace(e);
            response.setProperty("result", "invalidToolExec");

            response.setProperty("resultcomment",
                                 "row not correctly configured (unable to locate tool execution structure)");
        }

        return response;
    }

    /**
     * Builds an update request template from the SQL tool request and
     * obtains the final update request from the update request factory.
     * @param updateRequest NCWSQLToolUpdateRequest
     * @param connectionSession NCWConnectionSessions
     * @param user NCWOSUser
     * @param ds NCWDataSource
     * @return NCWUpdateRequest
     */

    protected NCWUpdateRequest generateRequestUpdateTempate(NCWSQLToolUpdateRequest updateRequest,
                                                            NCWConnectionSessions connectionSession,
                                                            NCWOSUser user,
                                                            NCWDataSource ds)
    {
      NCWUpdateRequestTemplate updateTemplate = new NCWUpdateRequestTemplate();

      updateTemplate.setSqlToolUpdateRequest(updateRequest);
      updateTemplate.setConnectionSessions(connectionSession);
      updateTemplate.setUser(user);
      updateTemplate.setDataSource(ds);

      // A new factory is created for each call, and it picks the final request from the four
      // values stored in the template.
      NCWUpdateRequestFactory updateFactory = new NCWUpdateRequestFactory();
      NCWUpdateRequest filteredUpdate = updateFactory.getUpdateRequest(updateTemplate);
      return filteredUpdate;
    }

}
