package com.velvedex.ncw.entity.engine;

import java.util.HashMap;

/**

* NCWStatusRequest class represents a request for the status of an NCWEntity
* or of a group of entities.  Request parameters are held as map entries.
*
*/
public class NCWStatusRequest extends HashMap
{



  /**
   * Parameters are ordinary map entries keyed by NCWEntityConstants names.
   */
  public NCWStatusRequest()
  {
    super();
  }

}
