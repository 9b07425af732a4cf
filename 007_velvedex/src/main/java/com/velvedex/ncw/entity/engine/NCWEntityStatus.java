package com.velvedex.ncw.entity.engine;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.NCWStatusConstants;
import com.velvedex.ncw.entity.NCWEntityConstants;

/**
 *
 * The NCWEntityStatus represents the status of an individual entity.
 * It is returned by an engine within a status response object.
 *
 */
public class NCWEntityStatus extends Nova implements NCWEntityConstants, NCWStatusConstants

{

  /**
   * -1 in every field marks a status whose values were never filled in.
   */
  public NCWEntityStatus()
  {
    setType(NCW_ENTITY);
    setProperty(NCW_STATUS_MAX_SEVERITY, new Integer(-1));
    setProperty(NCW_STATUS_MIN_SEVERITY, new Integer(-1));
    setProperty(NCW_STATUS_FLASH, new Integer(-1));
    setProperty(NCW_STATUS_METRIC, new Integer(-1));
    setProperty("statuscode", new Integer(-1));
  }


  /**
   * Adds one severity child per array slot, using the index as the severity; for {3, 0, 5}
   * severity 2 gets count 5.
   */
  public void setDistributionValues(int[] vals)
  {
    Nova distribution;
    for (int i=0; i<vals.length; i++)
    {
      distribution = new Nova(NCW_DISTRIBUTION_SEVERITY);
      distribution.setProperty(NCW_VALUE, new Integer(i));
      distribution.setProperty(NCW_COUNT, new Integer(vals[i]));
      addNova(distribution);
    }
  }

}
