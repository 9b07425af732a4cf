package com.velvedex.ncw.entity.engine;

/**
 *
 * NCWGroupStatusRequest is used to request that the status of the entities
 * in an NCW group be fetched.
 *
*/
public class NCWGroupStatusRequest extends NCWStatusRequest
{

  /**
   * Marks the request so NCWEntityEngine treats it as a group lookup.
   */
  public NCWGroupStatusRequest()
  {

  }

}
