package com.velvedex.ncw.entity.engine;

/**
 *
 * NCWEntityStatusRequest is used to request that an NCW entity's status be
 * fetched.
 *
*/
public class NCWEntityStatusRequest extends NCWStatusRequest
{

}
