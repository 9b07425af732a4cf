/*
 * Serves raw alert status for a set of entities as a nova tree written to the client. On each GET
 * the servlet checks the session, then returns any pending commands for the user instead of
 * status, or parses the requested entities into a map and builds a "transaction" nova holding one
 * "rawrefresh" operation. processRequest walks that map, and processEntity adds one "entity" nova
 * per entry with a status code, summary metrics, alert rows changed since the client's timestamp,
 * the view and the display name. The singletons used for alert data and timing are set in init, so
 * init must run before doGet.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWFailoverException;
import com.velvedex.ncw.datasource.NCWMSDataSourceStates;
import com.velvedex.ncw.utility.NCWTimeProvider;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.entity.AlertData;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.NoSuchEntityException;
import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RawStatusProvider extends Status implements NCWMSDataSourceStates
{
  /**
   * Default status code: it is set first for every entity and stays when processing stops early;
   * failover states and NCWFailoverException codes can also end up in the same statuscode
   * property.
   */
  protected static final int SC_UNKNOWN     = -1;

  protected static final int SC_OK          = 0;

  protected static final int SC_NO_SUCH_VIEW = 1;

  /**
   * Alert source for serials, changed rows, top-n settings and query fields; it is null until init
   * runs.
   */
  private AlertData          _alertData     = null;

  /**
   * Used only for timing; differences are divided by 1000.0 and logged as seconds, so readings are
   * treated as milliseconds.
   */
  protected NCWTimeProvider  _timeProvider  = null;

  public void init(ServletConfig sc) throws ServletException
  {
    super.init(sc);
    _alertData = AlertData.getInstance();
    _timeProvider = NCWTimeProvider.getInstance();
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws java.io.IOException, ServletException
  {
    long startTime = _timeProvider.getCurrentTime();
    Map entityPropertyMap = null;

    setNoCache(resp);
    // The encoding only applies to parameters read after this call, so it must come before
    // validateSession and the entity parsing.
    req.setCharacterEncoding("UTF-8");

    // On a failed check nothing further is written here.
    if (!validateSession(req, resp))
    {
      return;
    }

    Command[] commands = getCommandsForUser(req);
    // Pending commands take precedence: any non-null array, even an empty one, is sent instead of
    // entity status.
    if (commands != null)
    {
      Nova commandNova = constructCommandNova(commands);
      writeObjectToClient(resp, commandNova);
      return;
    }
    else
    {
      try
      {
        entityPropertyMap = getEntityDataMap(req);
        // A null map means required request parameters were missing; this is answered with 400
        // like a parse exception, but it logs the raw parameters.
        if (entityPropertyMap == null)
        {
          resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
          Utility.debug(1,
                        "RawStatusProvider.doGet() Missing entity or datasource information in request:" +
                        "GET param 'entities:" + req.getParameter("entities") +
                        "GET param 'datasources:" +
                        req.getParameter("datasources") +
                        "GET param 'statechanges:" +
                        req.getParameter("statechanges"));
          return;
        }
      }
      catch (Exception NFE)
      {
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        Utility.debug(1, "Status.doGet() Bad session request!");
        return;
      }

      // got here so have a list of entities to process
      try
      {
        // Exceptions from processing are logged and not rethrown, so the response status is left
        // as it was.
        processRequest(entityPropertyMap, resp, req);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        LogFile.println(
            "RawStatusProvider.doGet() processRequest() failed: "
            + e. getMessage());
      }

      // This timing covers the whole request, including processing that failed.
      long endTime = _timeProvider.getCurrentTime();
      HttpSession session = req.getSession();
      Utility.monitor(1,
                      "RawStatusProvider: Time to service Status request: " +
                      (endTime - startTime) / 1000.0 + " seconds: sessionid=" +
                      session.getId());
    }
  }

  protected void processRequest(Map entityPropertyMap, HttpServletResponse resp,
                                HttpServletRequest req) throws
      ServletException, IOException
  {
    // create a transaction nova
    Nova transaction = new Nova("transaction");
    // processEntity appends each entity nova to this operation, so the operation is the parent of
    // all per-entity results.
    Nova operation = new Nova("operation");
    operation.setProperty("type", "rawrefresh");
    transaction.addNova(operation);

    // get the rows that have changed
    if (!isFrozen(req))
    {
      // A frozen session skips all entity work, but the transaction with an empty operation is
      // still written below.
      long startTime = _timeProvider.getCurrentTime();
      Set keyset = entityPropertyMap.keySet();
      Iterator i = keyset.iterator();
      while (i.hasNext())
      {
        String entity = (String) i.next();
        // Each value is itself a map with the "entity", "datasource" and "statechange" keys; the
        // outer key is used only for lookup.
        Map entityProperties = (Map) entityPropertyMap.get(entity);
        processEntity(req, resp, entityProperties, operation);
      }
      long endTime = _timeProvider.getCurrentTime();
      Utility.monitor(1,
                      "RawStatusProvider: Time to marshall entity row data : " +
                      (endTime - startTime) / 1000.0 + " seconds");
    }

    writeObjectToClient(resp, transaction);
  }

  protected void getChangedEntityRows(String entityName, String dataSource,
                                      HttpSession session, Nova entityNova,
                                      long timeStamp) throws Exception
  {
    long startTime = _timeProvider.getCurrentTime();
    // Serials are fetched before the changed alerts; a null changed list is only logged and is
    // still stored as the "rows" property.
    List serials = _alertData.getAlertSerials(entityName, dataSource, session);
    List data = _alertData.getChangedAlerts(entityName, dataSource
                                            , session, timeStamp);
    if (data == null)
    {
      Utility.debug(1,
                    "RawStatusProvider.getChangedEntityRows() _alertData.getChangedAlerts() returned null!");
    }

    entityNova.setProperty("top-n enabled",
                           _alertData.isTopNSupported(dataSource));
    // The top-n value is looked up by the "login.name" session attribute, read through the older
    // getValue accessor.
    entityNova.setProperty("top-n value",
                           new Integer(_alertData
                                       .getTopNValue( (String) session.
        getValue("login.name"))));
    entityNova.setProperty("serials", serials);
    Nova entityRows = new Nova("entityrows");
    entityRows.setProperty("rows", data);
    entityNova.addNova(entityRows);

    // add fields that can be filtered on
    Nova queryFields = new Nova("queryfields");
    // The filterable fields go in a separate child nova, next to the "entityrows" child.
    queryFields.setProperty("fields",
                            _alertData.getQueryFieldsAsArray(entityName,
        session));
    entityNova.addNova(queryFields);
    long endTime = _timeProvider.getCurrentTime();
    Utility.monitor(1,
                    "RawStatusProvider: Time to marshall event rows : " +
                    (endTime - startTime) / 1000.0 + " seconds");
  }

  protected void storeSummaryData(String user, String entity,
                                  String datasource, Nova entityNova,
                                  HttpSession session)
  {
    try
    {
      DataHolder dataHolder = EntityEngine.getInstance()
          .getEntityDataValues(user, entity, datasource, session);
      // The int metric is stored boxed as a Long, while severities and distribution entries are
      // stored as Integer.
      int metric = dataHolder.getMetric();
      entityNova.setProperty("metric", new Long(metric));
      int[] dist = dataHolder.getDistribution();
      // The int array is copied element by element into boxed values for the nova, e.g. {3,0,5}
      // becomes Integer[]{3,0,5}; a zero-length distribution gives an empty array.
      Integer[] dists = new Integer[dist.length];
      for (int i = 0; i < dist.length; i++)
      {
        dists[i] = new Integer(dist[i]);
      }
      entityNova.setProperty("distribution", dists);
      entityNova.setProperty("maxseverity",
                             new Integer(dataHolder.getMaxSeverity()));
      entityNova.setProperty("minseverity",
                             new Integer(dataHolder.getMinSeverity()));
    }
    catch (Exception e)
    {
      // Properties set before the failure stay on the nova; the later ones are simply absent, and
      // processEntity does not see the error.
      e.printStackTrace();
      Utility.debug(1,
                    "RawStatusProvider.storeSummaryData() caught Exception " +
                    e.
                    getMessage());
    }
  }

  /**
   * Process the contents of an entity
   * @param req Request that needs to be serviced
   * @param resp Response to be sent to client
   * @param entityProperties is a map that contains:<br>
   *   "entity" is the entity
   *   "datasource" is the datasource
   *   "statechange" timestamp of the last state change
   * @param operation is the operation nova the entity is added to.
   */
  protected void processEntity(HttpServletRequest req, HttpServletResponse resp,
                               Map entityProperties, Nova operation)
  {
    //create an entity nova
    Nova entityNova = new Nova("entity");

    // get parameters from the input datastructure
    String entity = (String) entityProperties.get("entity");
    String dataSource = (String) entityProperties.get("datasource");
    // A missing "statechange" entry makes longValue throw below; the generic catch then leaves
    // statuscode at SC_UNKNOWN.
    Long stateChange = (Long) entityProperties.get("statechange");

    // set status to undefined
    entityNova.setProperty("name", entity);
    entityNova.setProperty("datasource", dataSource);
    // Set now so that any early exit leaves a defined code; success overwrites it with SC_OK.
    entityNova.setProperty("statuscode", new Integer(SC_UNKNOWN));
    try
    {
      NCWDataSource ds = NCWDataSourceFactory.getInstance().getDataSource(
          dataSource);
      int state = ds.getFailoverState();
      // State -9 skips summary and row data entirely, but the view and display name lookups below
      // still run.
      if (state == -9)
      // for failover state -9 only the state is reported
      {
        entityNova.setProperty("statuscode", new Integer(state));
      }
      else
      {
        HttpSession session = req.getSession();

        // Summary data is stored before rows; both work on the same entity nova.
        String user = getUserName(req, resp);
        storeSummaryData(user, entity, dataSource, entityNova, session);
        getChangedEntityRows(entity, dataSource, session, entityNova,
                             stateChange.longValue());
        // if we get here everything was ok
        entityNova.setProperty("statuscode", new Integer(SC_OK));
      }
      // add the views that can be used for it
      String viewName = EntityEngine.getInstance()
          .getEntityView(entity, req.getSession());
      // A missing view overrides whatever code was set before, including SC_OK or -9, with
      // SC_NO_SUCH_VIEW.
      if (viewName == null)
      {
        Utility.debug(2,
                      "RawStatusProvider.processRequest() Unable to find view for entity " +
                      entity);
        entityNova.setProperty("statuscode", new Integer(SC_NO_SUCH_VIEW));
      }
      else
      {
        entityNova.setProperty("view", viewName);
      }

      // set the display name for the entity
      String displayName = EntityEngine.getInstance()
          .getEntityDisplayName(entity, dataSource, req.getSession());
      entityNova.setProperty("displayname", displayName);
    }
    catch (NoSuchEntityException e)
    {
      e.printStackTrace();
      Utility.debug(1,
                    "RawStatusProvider.processEntity() " +
                    "Caught NoSuchEntityException processing entity " +
                    entity + " " +
                    e.getMessage());
      // The code is reset explicitly because it may already have been raised to SC_OK before the
      // exception.
      entityNova.setProperty("statuscode", new Integer(SC_UNKNOWN));
    }
    catch (NCWFailoverException e)
    {
      e.printStackTrace();
      // The exception's own code becomes the entity's status code.
      entityNova.setProperty("statuscode", new Integer(e.getCode()));
    }
    catch (Exception e)
    {
      // Here the code keeps its last value, usually SC_UNKNOWN, but SC_OK or SC_NO_SUCH_VIEW if
      // the failure came from the display name lookup.
      e.printStackTrace();
      Utility.debug(1,
                    "RawStatusProvider.processEntity() " +
                    "Caught Exception processing entity " +
                    entity + ", " +
                    e.getMessage());
    }
    // The entity nova is appended on every path, so the client gets one entity per requested entry
    // even when processing failed.
    operation.addNova(entityNova);
  }
}
