package com.velvedex.ncw.datasource;

import com.velvedex.wave.utility.DataHolder;

public class NCWMonitorBoxQueryResult implements NCWResult
{

  protected NCWQueryRequest _request = null;

  protected DataHolder _dataHolder = new DataHolder();
  protected NCWResultOptions _options = new NCWResultOptions();

  public NCWMonitorBoxQueryResult()
  {
    _options.setMaxAge(10);
  }

  /**
   * The status of the query result.
   */
  protected int _status = 2;
  /**
   * Returns the status of the query result.
   *
   * @return the status of the query result.
   */
  public int getStatus()
  {
    return _status;
  }
  /**
   * Sets the status of the query.
   *
   * @param status the status of the query.
   * @exception IllegalArgumentException if supplied with an invalid status value.
   */
  public void setStatus(int status)
      throws IllegalArgumentException
  {
    //
    // reject invalid status values.
    //
    if (!(status == 0 || status == 1) )
    {
      throw new IllegalArgumentException();
    }
    _status = status;
  }

  public int getResultType()
  {
    return 1;
  }
  /**
   * Setter for the query request
   *
   * @param request the query request to be set
   * @exception IllegalArgumentException if the request type is invalid.
   * @exception NullPointerException if the request is NULL.
   */
  public void setRequest(NCWQueryRequest request)
      throws IllegalArgumentException, NullPointerException
  {
    if (request == null)
    {
      throw new NullPointerException();
    }
    if (request.getQueryType() != 1)
    {
      throw new IllegalArgumentException("NCWMonitorBoxQueryResult.setRequest() "
                                         + "invalid requst type "+request.getQueryType());
    }
    _request = request;
    setResultOptions(request.getResultOptions());
  }

  /**
   * Getter for the query request
   */
  public NCWQueryRequest getRequest()
  {
    return _request;
  }

  public void setResultOptions(NCWResultOptions options)
  {
    _options = options;
  }

  public NCWResultOptions getResultOptions()
  {
    return _options;
  }
  /**
   *
   * Setter for the data
   *
   * @param dataHolder the data holder carrying the result data
   * @exception NullPointerException if the data holder is NULL.
   */
  public void setDataHolder(DataHolder dataHolder)
      throws NullPointerException
  {
    if (dataHolder == null)
    {
      throw new NullPointerException();
    }
    else
    {
      _dataHolder = dataHolder;
    }
  }

  /**
   * Getter for the data
   */
  public DataHolder getDataHolder()
  {
    return _dataHolder;
  }



}
