/*
 * Translates the negative state codes -1 through -9 into readable text, in two forms: a state
 * name, and a description of which write servers and silo are connected. Both methods are static
 * and keep no state. Any code outside that range falls back to a default string.
 */
package com.velvedex.ncw.datasource;

public class NCWMSDataSourceStatesHelper
    implements NCWMSDataSourceStates
{

  /**
   * Returns the state name, for example -8 gives "Failing-over State". Unmatched codes such as 0
   * keep "Unknown MSDataSource State".
   */
  public static String getStateString(int state)
  {
    String stateString = "Unknown MSDataSource State";

    switch (state)
    {
    case -1:
      stateString = "Connection-Wait State";
      break;

    case -2:
      stateString = "Primary Connected State";
      break;

    case -3:
      stateString = "Fail-over Connected State";
      break;

    case -4:
      stateString = "Primary and Fail-over Connected State";
      break;

    case -5:
      stateString = "Primary Connected and Silo Available State";
      break;

    case -6:
      stateString = "Fail-over Connected and Silo Available  State";
      break;

    case -7:
      stateString = "Primary and Fail-over Connected and Silo Available State";
      break;

    case -8:
      stateString = "Failing-over State";
      break;

    case -9:
      stateString = "Failing-back";
      break;
    }

    return stateString;
  }

  /**
   * Takes the same codes as getStateString but words them by connected servers, for example -4
   * gives "Primary and Fail-over write servers connected". Unmatched codes return "Unknown".
   */
  public static String getDescriptorStateString(int state)
  {
    String stateString = "Unknown";

    switch (state)
    {

    case -1:
      stateString = "No write servers connected";
      break;

    case -2:
      stateString = "Primary write server connected";
      break;

    case -3:
      stateString = "Fail-over write server connected";
      break;

    case -4:
      stateString = "Primary and Fail-over write servers connected";
      break;

    case -5:
      stateString = "Primary write server connected and silo available";
      break;

    case -6:
      stateString = "Silo failed-over and available";
      break;

    case -7:
      stateString =
          "Primary and fail-over write servers connected and silo available";
      break;

    case -8:
      stateString = "Silo failing over";
      break;

    case -9:
      stateString = "Silo Failing-back";
      break;
    }
    return stateString;
  }

}
