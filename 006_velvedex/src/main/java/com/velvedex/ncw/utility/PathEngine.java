/*
 * Evaluates XPath expressions against Nova objects through the Jaxen XPath API, getting compiled
 * expressions from the shared NovaNavigator. Every lookup goes through getXPath, which checks a
 * map keyed by the path string before parsing. The three getter families then read the evaluated
 * node list as one string, as its first Nova, or as the whole list. Failures are logged or printed
 * and come back as null rather than being thrown.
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

    /**
     * Named values for the logWarn argument of the three-argument getters.
     */
    public static final boolean LOG_WARN_ON = true;
    public static final boolean LOG_WARN_OFF = false;
    /**
     * Keyed by the XPath source string; getXPath returns an entry found here instead of parsing
     * the string again.
     */
    Map             _cachedChartXPaths = null;
    protected NovaNavigator _novaNavigator = null;
    protected String        _xpaths[] = null;


    public PathEngine()
    {
        _cachedChartXPaths = null;
        _novaNavigator = null;
        _xpaths = null;
        setCachedChartXPaths(new HashMap(89));
        setNovaNavigator(NovaNavigator.getInstance());
        // generateXPaths is a protected hook called during construction; the base version returns
        // null, so _xpaths stays null unless a subclass overrides it.
        setXpaths(generateXPaths());
    }

    protected String[] generateXPaths()
    {
        return null;
    }

    public String[] getXpaths()
    {
        return _xpaths;
    }

    public void setXpaths(String newXpaths[])
    {
        _xpaths = newXpaths;
    }

    public NovaNavigator getNovaNavigator()
    {
        return _novaNavigator;
    }

    public void setNovaNavigator(NovaNavigator newElementFactory)
    {
        _novaNavigator = newElementFactory;
    }

    public Map getCachedChartXPaths()
    {
        return _cachedChartXPaths;
    }

    public void setCachedChartXPaths(Map newChartXPaths)
    {
        _cachedChartXPaths = newChartXPaths;
    }

    public String getStringValue(String pathString, Nova nova)
    {
        return getStringValue(pathString, nova, true);
    }

    /**
     * Returns null when the path fails to parse, when the result list is empty, or when the first
     * item is not an NPathAttribute. logWarn only silences the warning about extra results; for
     * example, three matches still return the first value's string.
     */
    public String getStringValue(String pathString, Nova nova, boolean logWarn)
    {
        List _valueList = null;
        String stringValue = null;
        try
        {
            XPath xpath = getXPath(pathString);
            if(xpath == null)
                return stringValue;
            _valueList = (List)xpath.evaluate(nova);
            if(_valueList.size() < 1)
            {
                Utility.debug(5, "PathEngine.getStringValue(): Received zero-length list");
                return stringValue;
            }
            if(_valueList.size() > 1 && logWarn)
                Utility.debug(1, "PathEngine.getStringValue(): Received > 1 value. Returning the first value only.");
            NPathAttribute firstValue = (NPathAttribute)_valueList.get(0);
            stringValue = firstValue.getValue().toString();
        }
        catch(JaxenException je)
        {
            je.printStackTrace();
        }
        catch(ClassCastException cce)
        {
            cce.printStackTrace();
        }
        return stringValue;
    }

    public Nova getNovaValue(String pathString, Nova nova)
    {
        return getNovaValue(pathString, nova, true);
    }

    public Nova getNovaValue(String pathString, Nova nova, boolean logWarn)
    {
        XPath xpath = getXPath(pathString);
        Object _valueList = null;
        Nova  novaValue = null;
        try
        {
            _valueList = xpath.evaluate(nova);
            // Only the first element is taken, so an empty result throws
            // IndexOutOfBoundsException, which the Throwable handler turns into a null return; a
            // null xpath from a failed parse ends the same way.
            novaValue = (Nova)((List)_valueList).get(0);
        }
        catch(Throwable Th)
        {
            if(logWarn)
                Utility.debug(5, "XXXXXPath: " + pathString + ", nova :" + nova + Th.getMessage());
        }
        return novaValue;
    }

    public List getNovaListValues(String pathString, Nova nova)
    {
        return getNovaListValues(pathString, nova, true);
    }

    public List getNovaListValues(String pathString, Nova nova, boolean logWarn)
    {
        XPath xpath = getXPath(pathString);
        Object _valueList = null;
        try
        {
            _valueList = xpath.evaluate(nova);
        }
        catch(Throwable Th)
        {
            if(logWarn)
                Utility.debug(1, "XXXXX,path: " + pathString + " , nova: " + nova + Th.getMessage());
        }
        // Null whenever parsing or evaluation failed, so callers must check the result before
        // iterating.
        return (List)_valueList;
    }

    XPath getXPath(String pathString)
    {
        XPath path = null;
        // On a cache miss the string is parsed through the navigator; a parse error is logged and
        // null is returned.
        if((path = (XPath)getCachedChartXPaths().get(pathString)) == null)
            try
            {
                path = getNovaNavigator().parseXPath(pathString);
            }
            catch(Throwable Th)
            {
                Utility.debug(1, "XXXXXPath: " + pathString + Th.getMessage());
            }
        return path;
    }
}
