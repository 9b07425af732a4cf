package com.velvedex.ncw;

import java.util.List;

/**
 * simple bean to hold report request info
 */
public class NCWReportRequest {

  protected List _includes;

  /**
   * The list is stored as given, with no copy made.
   */
  public void setIncludes( List includes )
  {
    _includes = includes;
  }



  public List getIncludes()
  {
    return _includes;
  }


}
