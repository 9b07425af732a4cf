/*
 * Holds message text constants: a column caption and a datasource-unavailable pattern with one {0}
 * placeholder.
 */
package com.velvedex.ncw.datasource.catalog;

public interface NCWDataSourceCatalog {

  /**
   * @todo localise
   */
  public static final String NCW_DATASOURCE_MSG_001 = "Description";

  /**
   * @todo localise
   */
  public static final String NCW_DATASOURCE_MSG_002 = "Datasource {0} is unavailable";
}
