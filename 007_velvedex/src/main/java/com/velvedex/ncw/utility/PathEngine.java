/*
 * Evaluates XPath expressions over Nova objects using Jaxen. The result comes back as a string, a
 * single Nova or the raw result list. All three lookups get their parsed path from getXPath(),
 * which checks the map of cached paths and otherwise parses the string with the shared
 * NovaNavigator. Each two-argument overload passes logWarn as true. Failures are logged through
 * Utility and reported to the caller as null rather than thrown.
 */
package com.velvedex.ncw.utility;

import com.velvedex.ncoweb.nova.NPathAttribute;
import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.NovaNavigator;
import com.velvedex.wave.utility.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jaxen.JaxenException;
import org.jaxen.XPath;

public class PathEngine
{
  public static final boolean LOG_WARN_ON = true;
  public static final boolean LOG_WARN_OFF = false;
  Map _cachedChartXPaths = null;
  protected String[] _xpaths = null;

  protected NovaNavigator _novaNavigator = null;

  public PathEngine() {
    setCachedChartXPaths(new HashMap(89));
    setNovaNavigator(NovaNavigator.getInstance());
    // generateXPaths() returns null here, so _xpaths stays null unless a subclass overrides that
    // method.
    setXpaths(generateXPaths());
  }

  protected String[] generateXPaths()
  {
    return null;
  }

  public String[] getXpaths() {
    return _xpaths;
  }

  public void setXpaths(String[] xpaths) {
    _xpaths = xpaths;
  }

  public NovaNavigator getNovaNavigator() {
    return _novaNavigator;
  }

  public void setNovaNavigator(NovaNavigator novaNavigator) {
    _novaNavigator = novaNavigator;
  }

  public Map getCachedChartXPaths() {
    return _cachedChartXPaths;
  }

  public void setCachedChartXPaths(Map cachedChartXPaths) {
    _cachedChartXPaths = cachedChartXPaths;
  }

  public String getStringValue(String pathString, Nova nova) {
    return getStringValue(pathString, nova, true);
  }

  /**
   * Returns null when the path does not parse, the result list is empty, or the first item is not
   * an NPathAttribute. Otherwise it returns the string form of the first item's value. logWarn
   * only controls the message about extra results.
   */
  public String getStringValue(String pathString, Nova nova, boolean logWarn)
  {
    String stringValue = null;
    try {
      XPath xpath = getXPath(pathString);
      if (xpath == null)
        return stringValue;
      // A result that is not a List throws ClassCastException, which is caught below and gives
      // null.
      List valueList = (List)xpath.evaluate(nova);

      if (valueList.size() < 1) {
        Utility.debug(5, "PathEngine.getStringValue(): Received zero-length list");
        return stringValue;
      }

      if ((valueList.size() > 1) && (logWarn)) {
        Utility.debug(5, "PathEngine.getStringValue(): Received > 1 value. Returning the first value only.");
      }

      NPathAttribute firstValue = (NPathAttribute)valueList.get(0);
      stringValue = firstValue.getValue().toString();
    } catch (JaxenException je) {
      Utility.printStackTrace(je);
    } catch (ClassCastException cce) {
      Utility.printStackTrace(cce);
    }

    return stringValue;
  }

  public Nova getNovaValue(String pathString, Nova nova) {
    return getNovaValue(pathString, nova, true);
  }

  /**
   * Any failure is caught and gives null. This covers an unparsed path (a null xpath), an empty
   * result list, and a first item that is not a Nova. logWarn only controls the debug message.
   */
  public Nova getNovaValue(String pathString, Nova nova, boolean logWarn) {
    XPath xpath = getXPath(pathString);
    Object value = null;
    Nova novaValue = null;
    try {
      value = xpath.evaluate(nova);
      novaValue = (Nova)((List)value).get(0);
    }
    catch (Throwable Th)
    {
      if (logWarn) {
        Utility.debug(5, new StringBuffer().append("XXXXXPath: ").append(pathString).append(", nova :").append(nova).append(Th.getMessage()).toString());
      }

    }

    return novaValue;
  }

  public List getNovaListValues(String pathString, Nova nova)
  {
    return getNovaListValues(pathString, nova, true);
  }

  /**
   * Returns the evaluated result cast to List, or null if evaluation threw.
   */
  public List getNovaListValues(String pathString, Nova nova, boolean logWarn) {
    XPath xpath = getXPath(pathString);
    Object value = null;
    try {
      value = xpath.evaluate(nova);
    }
    catch (Throwable Th) {
      if (logWarn) {
        Utility.debug(1, new StringBuffer().append("XXXXX,path: ").append(pathString).append(" , nova: ").append(nova).append(Th.getMessage()).toString());
      }

    }

    return (List)value;
  }

  XPath getXPath(String pathString) {
    XPath path = null;

    // A path found in the map skips parsing. A parse failure is logged at debug level 1 and null
    // is returned.
    if ((path = (XPath)getCachedChartXPaths().get(pathString)) == null) {
      try {
        path = getNovaNavigator().parseXPath(pathString);
      }
      catch (Throwable Th) {
        Utility.debug(1, new StringBuffer().append("XXXXXPath: ").append(pathString).append(Th.getMessage()).toString());
      }

    }

    return path;
  }
}
