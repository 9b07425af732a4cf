/*
 * Holds one eagerly built instance, returned by getInstance; the private constructor keeps other
 * code from making more. The id and SQL lookups return fixed values whatever name or id is passed,
 * and flush returns 1.
 */
package com.velvedex.wave.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Store of entities.
 *
 */
public class EntityStore {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static EntityStore _instance = new EntityStore();

    private String _mutexLock = "mutexLock";
    private Map _entities = new HashMap(719);

    private EntityStore() {
    }

    public static EntityStore getInstance() {
        return EntityStore._instance;
    }

    public Integer getEntityId(String enitityName) {
        return new Integer(1);
    }

    public String getEntitySQL(String enitityName) {
        return "select * from alerts.status where Severity>4;";
    }
    public String getEntitySQL(Integer enitityId) {
        return "select * from alerts.status where Severity>4;";
    }

    public int flush() {
        return 1;
    }

}
