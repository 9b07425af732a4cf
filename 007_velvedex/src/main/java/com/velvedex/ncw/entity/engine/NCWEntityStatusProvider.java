/*
 * Contract for engines that fill a response from a status request.
 */
package com.velvedex.ncw.entity.engine;

public interface NCWEntityStatusProvider
{


  public abstract void getStatus(NCWStatusRequest request, NCWEntityStatusResponse response);

}
