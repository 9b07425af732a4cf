/*
 * Holds one paging link: its page number, its first row, whether it can be followed and whether it
 * is the page being shown. Steps start out active, so only the pager's explicit setActive(false)
 * calls disable them. The two string getters turn the active flag into text that a page can append
 * to markup or to an image name.
 */
package com.velvedex.ncw.beans.lwsel;

import java.io.Serializable;

public class LwselPageStep implements Serializable
{


  protected int     _pageNumber     = 0;
  protected int     _pageSize       = 0;
  protected int     _startPoint     = 0;
  protected boolean _isActive        = true;
  protected boolean _isCurrentPage   = false;

  public LwselPageStep()
  {
  }

  public int getPageNumber()
  {
    return _pageNumber;
  }

  /**
   * Gives the text "disabled" for an inactive step and an empty string for an active one.
   */
  public String getEnabledString()
  {
    return (isActive()) ? "" : "disabled";
  }

  /**
   * Gives "_disabled" for an inactive step, e.g. to choose an alternate file name; an active step
   * gives an empty string.
   */
  public String getEnabledFileString()
  {
    return (isActive()) ? "" : "_disabled";
  }

  public void setPageNumber(int pageNumber)
  {
    _pageNumber = pageNumber;
  }

  public void setCurrentPage(boolean isCurrentPage)
  {
    _isCurrentPage = isCurrentPage;
  }

  public boolean isCurrentPage()
  {
    return _isCurrentPage;
  }

  public int getPageSize()
  {
    return _pageSize;
  }

  public void setPageSize(int pageSize)
  {
    _pageSize = pageSize;
  }

  public int getStartPoint()
  {
    return _startPoint;
  }

  public void setStartPoint(int startPoint)
  {
    _startPoint = startPoint;
  }

  public boolean isActive()
  {
    return _isActive;
  }

  public void setActive(boolean isActive)
  {
    _isActive = isActive;
  }
}
