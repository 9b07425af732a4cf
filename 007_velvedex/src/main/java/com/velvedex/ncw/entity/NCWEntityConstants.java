/*
 * String keys naming XML elements, properties and request map entries for NCW entities, status
 * requests and responses. Several keys share a value: "name", "type" and "metric" each appear
 * under two constants, so both constants of a pair address the same property.
 */
package com.velvedex.ncw.entity;

/**
 *
 * NCWEntityConstants represents XML element constants used to describe
 * elements of an NCW entity.
 *
 */
public interface NCWEntityConstants
{

  //Common Element Names
  public static final String NCW_TRANSIENT_ENTITY_STORE_ID = "transiententities";
  public static final String NCW_ENTITY_REGISTER_RESPONSE = "entityregisterresponse";
  public static final String NCW_CREATION_TIME = "creationtime";
  public static final String NCW_ENTITY_NAME = "name";
  public static final String NCW_DISPLAY_NAME = "displayname";
  public static final String NCW_VIEW_NAME = "viewname";
  /**
   * Key under which group status requests carry the group name, separate from the "name" key that
   * entity requests use.
   */
  public static final String NCW_GROUP_NAME = "groupname";
  /**
   * Group that NCWEntity.setSource assigns when the backing node reports a null group.
   */
  public static final String NCW_DEFAULT_GROUP_NAME = "default";
  public static final String NCW_METRIC = "metric";
  public static final String NCW_METRIC_LABEL = "metriclabel";
  public static final String NCW_METRIC_CONDITION = "metriccondition";
  public static final String NCW_METRIC_FIELD = "metricfield";
  public static final String NCW_SQL = "sql";
  public static final String NCW_FILTER_NAME = "filtername";
  public static final String NCW_DATASOURCE_NAME = "datasource";
  public static final String NCW_USERNAME = "username";
  /**
   * Request map key whose value the status engine casts to NCWEntityStore, its local source of
   * group membership.
   */
  public static final String NCW_CONTAINER = "container";
  public static final String NCW_ENTITY_TYPE = "type";
  public static final String NCW_SQL_ENTITY_TYPE = "sqlentity";
  public static final String NCW_TEMPLATE_ENTITY_TYPE = "templateentity";
  public static final String NCW_TEMPLATE_LIST_DELIMITER = "delimiter";
  public static final String NCW_TEMPLATE_LIST_VALUES = "values";
  /**
   * A comma, the same separator the status request provider splits entity and group lists on.
   */
  public static final String DEFAULT_DELIMITER = ",";
  public static final String NCW_FORCE_OVERWRITE = "forceoverwrite";
  /**
   * Request map key whose value the engine casts to HttpSession and passes on to the entity data
   * lookup.
   */
  public static final String NCW_SESSION = "session";

  //Status Elements and attributes
  public static final String NCW_STATUS_MAX_SEVERITY = "maxseverity";
  public static final String NCW_STATUS_MIN_SEVERITY = "minseverity";
  public static final String NCW_STATUS_DISTRIBUTION = "distribution";
  public static final String NCW_STATUS_FLASH = "flash";
  public static final String NCW_STATUS_METRIC = "metric";

  //Request elements and attributes
  public static final String NCW_ENTITY = "entity";
  public static final String NCW_ENTITIES = "entities";
  public static final String NCW_GROUPS = "groups";
  public static final String NCW_GROUP = "group";
  public static final String NCW_ATTRIBUTES = "attributes";
  public static final String NCW_TYPE = "type";
  public static final String NCW_NAME = "name";
  public static final String NCW_ALL = "*";

  //Response elements and attributes
  public static final String NCW_ENTITY_STATUS_RESPONSE = "entitystatusresponse";
  public static final String NCW_ENTITY_STATUS = "status";
  /**
   * Element for one distribution entry: its value is the severity index and its count is the
   * number recorded at that index.
   */
  public static final String NCW_DISTRIBUTION_SEVERITY = "severity";
  public static final String NCW_VALUE = "value";
  public static final String NCW_COUNT = "count";

  public static final String NCW_REMOVED = "removed";

}
