package com.velvedex.wave.entity;

import com.velvedex.wave.utility.DataHolder;

/**
 * Entity configuration information.
 */
public interface EntityConfig
{
    /**
     * Maximum count age before relooking up entity count.
     */
    int getMaxCountAge();

    /**
     * Get entity base path.
     */
    public String getBasePath();

    /**
     * Get an entity filter.
     *
     * @param entityName       Entity name.
     */
    public String getFilter(String entityName);

    /**
     * Get entity status data.
     *
     * @param entityName       Entity name.
     * @param statusName       Status name.
     * @param sourceName       Source name (datasource name).
     * @param sortBy           Field to sort status summary by.
     * @param statusData       Holder for the status data.
     */
    public void getStatusSummary(String entityName, String statusName,
                                 String sourceName, String sortBy,
                                 DataHolder statusData) throws Exception;

    /**
     * Does group exist.
     *
     * @param groupName  Group name.
     * @return true group exists, false does not exist
     */
    public boolean hasGroup(String groupName);

    /**
     * Delete an entity.
     *
     * @param name  Entity name.
     */
    public void deleteEntity(String name)
                    throws DeleteDependEntityException, EntityException;
}
