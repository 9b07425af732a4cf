package com.velvedex.ncw.datasource;

/**
 * Interface for handling query results
 */

public interface NCWQueryResult
{

  NCWResult getResult();

}
