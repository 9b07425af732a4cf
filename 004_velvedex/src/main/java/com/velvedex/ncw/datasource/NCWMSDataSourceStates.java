/*
 * Integer codes for the connection and failover states of a primary and failover data source pair.
 * UNKNOWN is zero, and each other state is a distinct negative number.
 */
package com.velvedex.ncw.datasource;

public interface NCWMSDataSourceStates {
  public static final int UNKNOWN           	  = 0;
  public static final int CONNECTION_WAIT        = -1;
  public static final int PRIMARY_CONNECTED      = -2;
  public static final int FAILOVER_CONNECTED     = -3;
  public static final int BOTH_CONNECTED         = -4;

  /**
   * These availability states use codes separate from the connected states above.
   */
  public static final int PRIMARY_AVAILABLE      = -5;
  public static final int FAILED_OVER            = -6;
  public static final int BOTH_AVAILABLE         = -7;

  public static final int FAILING_OVER           = -8;
  public static final int FAILING_BACK           = -9;

}
