/*
 * Builds status elements for a single entity or for a named group of entities. getStatus picks the
 * path by request type. A group request adds a group Nova, then one NCWEntityStatus per member;
 * members come from the request's NCWEntityStore container, or from EntityEngine when the
 * container is missing or does not report the group. Each status is filled from EntityEngine data
 * values. Errors are logged rather than thrown, so callers always get whatever was built.
 */
package com.velvedex.ncw.entity.engine;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWStatusConstants;
import com.velvedex.ncw.entity.NCWEntityConstants;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.utility.DataHolder;
import com.velvedex.wave.utility.Utility;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 *
 * NCWEntityEngine answers entity and group status requests by fetching
 * entity data values from the EntityEngine and adding the resulting
 * status elements to the response.
 *
 */
public class NCWEntityEngine implements  NCWEntityStatusProvider, NCWEntityConstants, NCWStatusConstants
{

  /**
   * Shared instance, created lazily by getInstance.
   */
  private static NCWEntityEngine _INSTANCE = null;


  /**
   * Creates the instance on the first call and returns that same object on every later call.
   */
  public static NCWEntityEngine getInstance()
  {
    if (_INSTANCE == null)
    {
      _INSTANCE = new NCWEntityEngine();
    }

    return _INSTANCE;
  }


  public void getStatus(NCWStatusRequest request, NCWEntityStatusResponse response)
  {
    // The group type is tested first, so a request matching both types is handled as a group. A
    // request matching neither adds nothing to the response.
    if (request instanceof NCWGroupStatusRequest)
    {
      processGroupRequest(request, response);
    }
    else if (request instanceof NCWEntityStatusRequest)
    {
      processEntityRequest(request, response);
    }
  }


  protected void processEntityRequest(NCWStatusRequest request, NCWEntityStatusResponse response)
  {
    String name = (String)request.get(NCW_NAME);
    NCWEntityStatus status = getEntityStatus(name, request);
    response.addNova(status);
  }


  protected void processGroupRequest(NCWStatusRequest request, NCWEntityStatusResponse response)
  {
    String name = (String)request.get(NCW_GROUP_NAME);
    Nova groupNova = new Nova(NCW_GROUP);
    // The group element is attached before its members are looked up, so it still appears, empty,
    // if every lookup fails.
    response.addNova(groupNova);

    groupNova.setProperty("name", name);

    int i = -1;
    boolean groupFound = false;
    List entities = null;
    String currentName = null;

    try
    {
      NCWEntityStore container = (NCWEntityStore)request.get(NCW_CONTAINER);

      if (container != null)
      {
        // When the container reports the group missing, its member list is still added here, and
        // the engine's members are appended afterwards. A null list throws here; the exception is
        // logged and the fallback check still runs.
        groupFound = container.groupExists(name);
        entities = container.getEntitiesInGroup(name);

        Iterator i1 = entities.iterator();
        NCWEntityStatus status;
        while (i1.hasNext())
        {
          currentName = (String)i1.next();
          status = getEntityStatus(currentName, request);
          groupNova.addNova(status);
        }
      }
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }

    // Fall back to the entity engine when the local container does not know the group
    if (!groupFound)
    {
      String[] entitiesInGroup;
      try
      {
        entitiesInGroup = getEntityEngine().getEntitiesInGroup(name);

        NCWEntityStatus status;
        for (i = 0; i < entitiesInGroup.length; i++)
        {
          currentName = entitiesInGroup[i];
          status = getEntityStatus(currentName, request);
          groupNova.addNova(status);
        }
      }
      catch (Exception e)
      {
        Utility.printStackTrace(e);
      }
    }
  }

 
  /**
   * The name is set before the try block, so every returned status carries it. statuscode 0 is set
   * last, only when every data value was read without an exception.
   */
  protected NCWEntityStatus getEntityStatus(String entityName, NCWStatusRequest request)
  {
    NCWEntityStatus status = new NCWEntityStatus();

    status.setProperty(NCW_NAME, entityName);

    try
    {
      String userName = (String)request.get(NCW_USERNAME);
      String dataSource = (String)request.get(NCW_DATASOURCE_NAME);
      HttpSession session = (HttpSession)request.get(NCW_SESSION);

      DataHolder data = getEntityEngine().getEntityDataValues(userName, entityName, dataSource, session);

      status.setProperty(NCW_STATUS_MAX_SEVERITY, new Integer(data.getMaxSeverity()));
      status.setProperty(NCW_STATUS_MIN_SEVERITY, new Integer(data.getMinSeverity()));
      status.setProperty(NCW_STATUS_FLASH, new Integer(data.getFlash()));
      status.setProperty(NCW_STATUS_METRIC, new Integer(data.getMetric()));
      status.setDistributionValues(data.getDistribution());
      status.setProperty("statuscode", new Integer(0));
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }

    return status;
  }


  /**
   * Every status lookup goes through this method, so a subclass can override it to supply a
   * different engine.
   */
  protected EntityEngine getEntityEngine()
  {
    return EntityEngine.getInstance();
  }
}
