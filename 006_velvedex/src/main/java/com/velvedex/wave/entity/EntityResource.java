/*
 * Extends EntityConfig with a status-summary query that fills a DataHolder, and a lookup of an
 * EntityNode by id.
 */
package com.velvedex.wave.entity;

import com.velvedex.wave.utility.DataHolder;

interface EntityResource extends EntityConfig {
    public void getStatusSummary(String id, String view, String FilterSql, String dataSourceId, DataHolder holder) throws Exception;
    public EntityNode getEntityFromMap(String entityId) ;

}
