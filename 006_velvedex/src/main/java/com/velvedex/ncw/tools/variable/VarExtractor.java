package com.velvedex.ncw.tools.variable;

/**
 * A strategy for a class that might extract your basic variable string values from somwhere.
 */

interface VarExtractor
{
  /**
   * Builds a variable from the request alone, with no data source config.
   */
  public NCWVariable getValue(NCWVarRequest req);
}
