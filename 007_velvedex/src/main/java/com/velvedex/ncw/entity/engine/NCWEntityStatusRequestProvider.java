package com.velvedex.ncw.entity.engine;

import com.velvedex.ncw.entity.NCWEntityConstants;
import com.velvedex.wave.utility.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**

* NCWEntityStatusRequestProvider is a utility class that can be used to produce
* a List of all requests required to retrieve the entity status information requested by a
* client.  It parses comma separated lists of entities and groups, and creates an
* individual NCWStatusRequest for each entity or group within the lists.
*
*/
public class NCWEntityStatusRequestProvider extends HashMap implements NCWEntityConstants
{

  /**
   * Callers put entity and group lists plus shared attributes, username, session and container
   * into this map before calling getRequests.
   */
  public NCWEntityStatusRequestProvider()
  {
    
  }

  /**
   * Entity requests always come before group requests; a missing list adds nothing.
   */
  public List getRequests()
  {
    List allRequests = new Vector();

    String requestString = null;

    requestString = (String)get(NCW_ENTITIES);
    populateEntityRequestList(requestString, NCW_ENTITIES, allRequests);

    requestString = (String)get(NCW_GROUPS);
    populateEntityRequestList(requestString, NCW_GROUPS, allRequests);

    return allRequests;
  }


  /**
   * StringTokenizes a request string on commas.  Individual status requests
   * are then added to a supplied List for later use.
   */
  protected void populateEntityRequestList(String values, String type, List container)
  {
    if (values != null)
    {
      // StringTokenizer drops empty fields, so "a,,b" gives two requests, and names are not
      // trimmed.
      StringTokenizer st = new StringTokenizer(values, ",");

      NCWStatusRequest request = null;
      while (st.hasMoreTokens())
      {
        String name = st.nextToken();

        if (NCW_ENTITIES.equals(type))
        {
          request = new NCWEntityStatusRequest();
          request.put(NCW_TYPE, NCW_ENTITY);
          request.put(NCW_NAME, name);
        }
        else if (NCW_GROUPS.equals(type))
        {
          request = new NCWGroupStatusRequest();
          request.put(NCW_TYPE, NCW_GROUP);
          request.put(NCW_GROUP_NAME, name);
        }
        else
        {
          // The previous request is not cleared here, so with an unknown type a request built
          // earlier in the loop would be added again.
          Utility.debug(1, "NCWEntityStatusRequestProvider.populateEntityRequestList() unrecognized type" + type);
        }

        if (request != null)
        {
          request.put(NCW_ATTRIBUTES, get(NCW_ATTRIBUTES));
          request.put(NCW_USERNAME, get(NCW_USERNAME));
          request.put(NCW_SESSION, get(NCW_SESSION));
          // Every request shares the same attribute, user, session and container values taken from
          // this map.
          request.put(NCW_CONTAINER, get(NCW_CONTAINER));
          container.add(request);
        }
      }
    }
  }

}
