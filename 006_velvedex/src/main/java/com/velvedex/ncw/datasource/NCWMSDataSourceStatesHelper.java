/*
 * Maps the NCWMSDataSourceStates constants to readable text in two wordings. getStateString gives
 * a short state name. getDescriptorStateString instead describes which write servers are connected
 * and whether the silo is available. Both return a fixed fallback for any value outside the nine
 * cases.
 */
package com.velvedex.ncw.datasource;

public class NCWMSDataSourceStatesHelper
    implements NCWMSDataSourceStates
{

  public static String getStateString(int state)
  {
    // Returned unchanged for any int that matches none of the nine constants below, including
    // negative values.
    String stateString = "Unknown MSDataSource State";

    switch (state)
    {
    case CONNECTION_WAIT:
      stateString = "Connection-Wait State";
      break;

    case PRIMARY_CONNECTED:
      stateString = "Primary Connected State";
      break;

    case FAILOVER_CONNECTED:
      stateString = "Fail-over Connected State";
      break;

    case BOTH_CONNECTED:
      stateString = "Primary and Fail-over Connected State";
      break;

    case PRIMARY_AVAILABLE:
      stateString = "Primary Connected and Silo Available State";
      break;

    // Although the constant is FAILED_OVER, the text reports the fail-over server as connected and
    // the silo as available.
    case FAILED_OVER:
      stateString = "Fail-over Connected and Silo Available  State";
      break;

    case BOTH_AVAILABLE:
      stateString = "Primary and Fail-over Connected and Silo Available State";
      break;

    case FAILING_OVER:
      stateString = "Failing-over State";
      break;

    case FAILING_BACK:
      stateString = "Failing-back";
      break;
    }

    return stateString;
  }

  public static String getDescriptorStateString(int state)
  {
    // This fallback is shorter than the one in getStateString, so callers comparing against the
    // unknown text must use the wording of the method they call.
    String stateString = "Unknown";

    switch (state)
    {

    case CONNECTION_WAIT:
      stateString = "No write servers connected";
      break;

    case PRIMARY_CONNECTED:
      stateString = "Primary write server connected";
      break;

    case FAILOVER_CONNECTED:
      stateString = "Fail-over write server connected";
      break;

    case BOTH_CONNECTED:
      stateString = "Primary and Fail-over write servers connected";
      break;

    case PRIMARY_AVAILABLE:
      stateString = "Primary write server connected and silo available";
      break;

    case FAILED_OVER:
      stateString = "Silo failed-over and available";
      break;

    case BOTH_AVAILABLE:
      stateString =
          "Primary and fail-over write servers connected and silo available";
      break;

    case FAILING_OVER:
      stateString = "Silo failing over";
      break;

    case FAILING_BACK:
      stateString = "Silo Failing-back";
      break;
    }
    return stateString;
  }

}
