/*
 * Works out pager navigation for a list split into fixed-size pages, from a 1-based start row, a
 * page size and a total row count. The current page and the page total are recomputed on every
 * call, and the first, previous, next and last steps are built fresh by each getter. The numbered
 * window is built once by setNumberOfPageSteps and kept, so start, page size and total rows must
 * be set before that call; later changes leave it stale.
 */
package com.velvedex.ncw.beans.lwsel;

import com.velvedex.wave.servlets.NCOServletConstants;

import java.io.Serializable;

public class LwselPageBean implements Serializable, NCOServletConstants
{
  /**
   * 1-based index of the first row on the shown page; setStart turns negatives into 0.
   */
  protected int     _start          = 0;
  protected int     _pageSize       = 0;
  protected int     _rowCount       = 0;
  protected int     _startPageNumber                    = 0;
  protected int     _startPoint;
  protected int     _totalNumberOfRows                  = 0;
  protected int     _currentStepInPages                 = 0;
  protected int     _numberOfPageSteps                  = 0;
  protected int     _numberOfActivePageSteps            = 0;

  protected LwselPageStep  _startPageStep                    = null;
  protected LwselPageStep  _nextPageStep                     = null;
  protected LwselPageStep  _previousPageStep                 = null;
  protected LwselPageStep  _lastPageStep                     = null;

  /**
   * Null until setNumberOfPageSteps runs; getPageSteps returns this array itself.
   */
  protected LwselPageStep[] _pagePageSteps                   = null;

  public LwselPageBean()
  {
  }

  public void setTotalNumberOfRows(int totalNumerOfRows)
  {
    _totalNumberOfRows = totalNumerOfRows;
  }

  public int getTotalNumberOfRows()
  {
    return _totalNumberOfRows;
  }

  public void setNumberOfPageSteps(int numberOfPageSteps)
  {
    _numberOfPageSteps = numberOfPageSteps;
    // The marker position goes first because generatePageSteps reads it when it flags the current
    // step.
    generateCurrentStepInPages();
    generatePageSteps();
  }

  protected void generatePageSteps()
  {
    _pagePageSteps = new LwselPageStep[getNumberOfPageSteps()];

    for (int i = 0; i < getNumberOfPageSteps(); i++)
    {
      _pagePageSteps[i] = new LwselPageStep();
      _pagePageSteps[i].setPageNumber(getStartPageNumber() + i);
      // Each step starts at the first row of its page: start page 5 with page size 10 gives rows
      // 41, 51, 61 and so on.
      _pagePageSteps[i].setStartPoint((getStartPageNumber() + i - 1) * getPageSize() + 1);

      // A step is flagged only when its 1-based position equals the stored marker, so a marker
      // past the step count flags nothing.
      if (getCurrentStepInPages() == i + 1)
        _pagePageSteps[i].setCurrentPage(true);
    }
  }

  protected int getCurrentStepInPages()
  {
    return _currentStepInPages;
  }

  protected void setCurrentStepInPages(int currentStepInPages)
  {
    _currentStepInPages = currentStepInPages;
  }


  protected int getStartPageNumber()
  {
    int startPageNumber = 0;
    // Puts up to half the step count before the current page, but no more pages than exist before
    // it. With 5 steps, page 7 gives 7 - 2 = 5, while page 1 has none before it and starts at 1.
    int pagesBottom = getNumberOfPageSteps() / 2;

    if (getPagesBefore() < pagesBottom)
      pagesBottom = getPagesBefore();

    startPageNumber = getCurrentPageNumber() - pagesBottom;
    return startPageNumber;
  }


  protected void generateCurrentStepInPages()
  {
    int highPosition  = (int)StrictMath.ceil(((double)getNumberOfPageSteps()) / 2.0d);
    int lowPosition   = getNumberOfPageSteps() / 2;
    int basePosition  = highPosition;

    int pagesTop    = getNumberOfPageSteps() - highPosition;
    int pagesBottom = highPosition - 1;

    if (highPosition == lowPosition && (getTotalNumberOfPages() > 1))
    {
    }

    // The marker is position 3 once the current page is past 2; otherwise it is the page number
    // itself, 1 or 2.
    if (getCurrentPageNumber() > 2)
      basePosition = 3;
    else
      basePosition = getCurrentPageNumber();

    if (getPagesBefore() < pagesBottom && getPagesAfter() >= pagesTop)
    {
      int diffBelow = pagesBottom - getPagesBefore();
    }
    else if (getPagesAfter() < pagesTop && getPagesBefore() >= pagesBottom)
    {
    }

    setCurrentStepInPages(basePosition);

  }

  protected int getPagesBefore()
  {
        return (getCurrentPageNumber() - 1);
  }

  protected int getPagesAfter()
  {
    return (getTotalNumberOfPages() - getCurrentPageNumber());

  }

  protected int getCurrentPageNumber()
  {
    double totalRows = (double)getTotalNumberOfRows();
    double start = (double)getStart();
    double pageSize = (double)getPageSize();

    // Rounds up, so a start row inside a page maps to that page: start 21 with size 10 gives 3,
    // start 15 gives ceil(1.4) + 1 = 3, and start 0 gives 1.
    return (int)StrictMath.ceil((start - 1.0d) / pageSize) + 1;
  }

  public int getTotalNumberOfPages()
  {
    double totalRows = (double)getTotalNumberOfRows();
    double pageSize = (double)getPageSize();
    // A partial last page counts as a page, so 95 rows at size 10 make 10 pages.
    return (int)StrictMath.ceil(totalRows / pageSize);
  }

  public LwselPageStep getStartPageStep()
  {
    LwselPageStep pageStep = new LwselPageStep();

    pageStep.setPageNumber(1);
    pageStep.setStartPoint(1);
    // Always points at row 1 and is inactive only on page 1.
    pageStep.setActive(getCurrentPageNumber() != 1);

    return pageStep;
  }

  public LwselPageStep getPreviousPageStep()
  {
    LwselPageStep pageStep = new LwselPageStep();
    int currentPageNumber = getCurrentPageNumber();

    if (currentPageNumber < 2)
    {
      pageStep.setPageNumber(1);
      pageStep.setStartPoint(1);
      pageStep.setActive(false);
    }
    else
    {
      pageStep.setPageNumber(currentPageNumber - 1);
      pageStep.setStartPoint(((currentPageNumber - 2) * getPageSize()) + 1);
      pageStep.setActive(true);
    }

    return pageStep;
  }

  public LwselPageStep getNextPageStep()
  {
    LwselPageStep pageStep = new LwselPageStep();
    int currentPageNumber = getCurrentPageNumber();
    // First row of the page after this one, e.g. page 4 at size 10 gives row 41.
    int startPoint = ((currentPageNumber * getPageSize()) + 1);

    if (currentPageNumber > getTotalNumberOfPages())
    {
      pageStep.setPageNumber(getTotalNumberOfPages());
      startPoint = (((getTotalNumberOfPages() - 1) * getPageSize()) + 1);
    }
    else
    {
      pageStep.setPageNumber(currentPageNumber + 1);
    }

    // A row past the last page's start disables the step and pins it to that start: on page 10 of
    // 10 at size 10, 101 > 91, so it points at row 91, inactive.
    if ( (startPoint > ((getTotalNumberOfPages() - 1) * getPageSize()) + 1)
        || (getTotalNumberOfPages() < getCurrentPageNumber()))
    {
        pageStep.setStartPoint((((getTotalNumberOfPages() - 1) * getPageSize()) + 1));
        pageStep.setActive(false);
    }
    else
    {
        pageStep.setStartPoint(startPoint);
        pageStep.setActive(true);
    }

    return pageStep;
  }

  public LwselPageStep getLastPageStep()
  {
    LwselPageStep pageStep = new LwselPageStep();

    pageStep.setPageNumber(getTotalNumberOfPages());
    pageStep.setStartPoint(((getTotalNumberOfPages() - 1) * getPageSize() + 1));
    // Active only while pages remain after the current one.
    pageStep.setActive(getTotalNumberOfPages() > getCurrentPageNumber());

    return pageStep;
  }

  public LwselPageStep[] getPageSteps()
  {
    return _pagePageSteps;
  }

  public int getNumberOfPageSteps()
  {
    return _numberOfPageSteps;
  }

  public int getNumberOfActivePageSteps()
  {
    return _numberOfActivePageSteps;
  }

  public int getEndPoint()
  {
    // Not capped at the row total, so on a short last page this is larger than the total.
    return (getStart() + getPageSize() - 1);
  }

  public void setStart(int start)
  {
    // A start of 0 still maps to page 1 in getCurrentPageNumber.
    if (start < 0)
      start = 0;

    _start = start;
  }

  public int getStart()
  {
    return _start;
  }

  public void setPageSize(int pageSize)
  {
    _pageSize = pageSize;
  }

  public int getPageSize()
  {
    return _pageSize;
  }

  public void setRowCount(int rowCount)
  {
    _rowCount = rowCount;
  }
}
