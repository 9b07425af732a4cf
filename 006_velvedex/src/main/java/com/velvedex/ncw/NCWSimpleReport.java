package com.velvedex.ncw;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.utility.NCWTimeProvider;

/**
 * implementation of a NCWReport.  Makes sure that the content of
 * the report is a nova.
 */
public class NCWSimpleReport implements NCWReport {

  /**
   * Never assigned here; getContent reads _report instead.
   */
  protected Nova _content = null;
  protected Nova _report = null;

  public NCWSimpleReport()
  {
  }

  /**
   * Each call builds a new wrapper Nova stamped with the current time and puts the content under
   * it as a child, so getContent returns the wrapper, not the argument.
   */
  public void setContent( Nova content )
  {
    String createTime = NCWTimeProvider.getInstance().getCurrentTimeAsString();
    _report = new Nova( this.getClass().getName() );
    _report.setProperty( "Creation time", createTime );
    _report.addNova( content );
  }



  public Nova getContent()
  {
    return _report;
  }


}
