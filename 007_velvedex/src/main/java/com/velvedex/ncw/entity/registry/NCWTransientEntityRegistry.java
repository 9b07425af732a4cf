package com.velvedex.ncw.entity.registry;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.entity.store.NCWEntityStore;
import com.velvedex.wave.entity.EntityEngine;
import com.velvedex.wave.entity.EntityFiltered;

/**
 * Registers and removes the transient entities of a session's entity store.
 */
public class NCWTransientEntityRegistry
{
    private static NCWTransientEntityRegistry _instance = new NCWTransientEntityRegistry();

    public static NCWTransientEntityRegistry getInstance()
    {
        return _instance;
    }

    /**
     * Puts a filtered entity of the request's name, SQL, view, metric and data source into the
     * request's container. An entity of that name is kept unless "forceoverwrite" is "true".
     */
    public NCWEntityRegisterResponse register(NCWEntityRegisterRequest request)
    {
        NCWEntityRegisterResponse response = new NCWEntityRegisterResponse();
        NCWEntityStore store = (NCWEntityStore) request.get("container");
        String name = (String) request.get("name");
        String status = "exists";

        if (store.get(name) == null || "true".equals(request.get("forceoverwrite")))
        {
            EntityFiltered entity = new EntityFiltered(null, EntityEngine.getInstance(), name,
                    (String) request.get("sql"), (String) request.get("viewname"),
                    (String) request.get("metriclabel"), (String) request.get("metriccondition"),
                    (String) request.get("metricfield"), null, -1);
            entity.setIsTransient(true);
            entity.setDisplayNameSeed(name);
            entity.setDefaultDataSource((String) request.get("datasource"));
            store.put(name, entity);
            status = "registered";
        }

        Nova result = new Nova("entity");
        result.setProperty("status", status);
        result.setProperty("name", name);
        response.addNova(result);
        return response;
    }

    /**
     * Removes the request's "entities" and "groups" (comma-separated, "*" for all) from its
     * container.
     */
    public NCWEntityRegisterResponse unregister(NCWEntityRegisterRequest request)
    {
        NCWEntityRegisterResponse response = new NCWEntityRegisterResponse();
        ((NCWEntityStore) request.get("container")).processRemoveRequest(request, response);
        return response;
    }
}
