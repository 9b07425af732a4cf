package com.velvedex.ncw.entity.registry;

import java.util.HashMap;

/**
 * A request to the transient entity registry: named values, among them "container" (the
 * session's NCWEntityStore), "name", "sql", "viewname", "datasource", the metric settings,
 * "forceoverwrite", and for removal "entities" and "groups".
 */
public class NCWEntityRegisterRequest extends HashMap
{
}
