/*
 * Builds a map from string keys to BVParameterFactory objects by loading an XML file into a Nova
 * tree and querying it with a PathEngine. getParameterMap loads the file named through setFileName
 * and stores the tree in _parameterMapConfig. generateParameterMap then selects every item under
 * the base path, reads each item's key and wraps the item's object nodes in a factory. The file
 * name must be set before getParameterMap is called, and any failure during loading or generation
 * yields null rather than an exception. The paths come through protected getters, so subclasses
 * can supply other paths.
 */
package com.velvedex.dash.charts.utility;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.utils.XMLLoader;
import com.velvedex.ncw.utility.PathEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * BVParameterMap provides key to parameter factory mapping
 * read from an XML configuration file
 */

public class
    BVParameterMap
{
    /**
     * Path of the item nodes that generateParameterMap walks; each selected node becomes one
     * key-to-factory entry.
     */
    protected static String _BASE_PARAMETER_PATH = "/BVParameterMapping";
    /**
     * Evaluated against a single item, this selects the value attribute of its first key child, so
     * any later key children are ignored.
     */
    protected static String _ITEM_KEY_PATH = "/key[1]/@value";
    /**
     * Evaluated against a single item, this selects all of its object children; that list is
     * handed unchanged to the BVParameterFactory constructor.
     */
    protected static String _ITEM_PARAMETERS_PATH = "/object";

    protected PathEngine _pathEngine = null;
    /**
     * Holds the tree from the last load that succeeded; if XMLLoader throws, the setter is never
     * reached and the previous tree stays.
     */
    protected Nova _parameterMapConfig = null;
    protected String _fileName = null;

    /******************************************************************
    *                       METHOD :  Constructor                     *
    ******************************************************************/

    public BVParameterMap(
        )
    {
        // Created once and reused for every path query in every later getParameterMap call.
        setPathEngine(new PathEngine());
    }
    //END: CONSTRUCTOR

    /******************************************************************
    *                       METHOD :  setFileName                     *
    ******************************************************************/

    public void
        setFileName(
            String fileName
            )
    {
        // Only stored here; the file is not read until getParameterMap runs, so a later change
        // affects only the next call.
        _fileName = fileName;
    }
    //END: setFileName

    /******************************************************************
    *                       METHOD :  getFileName                     *
    ******************************************************************/

    public String
        getFileName(
            )
    {
        return(_fileName);
    }
    //END: getFileName

    /******************************************************************
    *                       METHOD :  getParameterMap                 *
    ******************************************************************/

    public Map
        getParameterMap(
            )
    {
        Map                             parameterMap = null;

        // The file is reloaded on every call. Catching Throwable means load errors and runtime
        // errors in generation all end in a null return, so callers must test for null instead of
        // catching.
        try
        {
            //
            //  Get the parameter mapping configuration
            //
            setParameterMapConfig(XMLLoader.getNovaFromXMLFile(getFileName()));
            //
            //  Generate the parameter mappings
            //
            parameterMap = generateParameterMap();
        }
        catch (Throwable Th)
        {
            //
            //  any failure leaves the map null
            //
        }

        //
        //  done
        //
        return(parameterMap);
    }
    //END: getParameterMap

    /******************************************************************
    *                       METHOD :  generateParameterMap            *
    ******************************************************************/

    protected Map
        generateParameterMap(
            )
    {
        // A new HashMap per call, so each caller gets its own map. With duplicate keys the later
        // item wins: two items keyed "x" leave only the second item's factory.
        Map                             parameterMap = new HashMap();
        List                            items = null;
        Iterator                        iterator = null;
        Nova                            parameterMapItem = null;
        String                          key = null;
        BVParameterFactory              parameterFactory = null;

        //
        // Get base item nodes
        //
        items = getPathEngine().getNovaListValues(getBaseParameterPath(), getParameterMapConfig());

        //
        //  process items
        //
        iterator = items.iterator();

        // Items are put in the order the path engine returns them, and that order decides which
        // duplicate key survives.
        while (iterator.hasNext())
        {
            //
            //  Get item
            //
            parameterMapItem = (Nova)iterator.next();
            //
            //  Get the item key
            //
            key = getItemKey(parameterMapItem);
            //
            //  Get the parameter factory for the item
            //
            parameterFactory = getItemParameterFactory(parameterMapItem);
            //
            //  Add the item/factory to the map
            //
            parameterMap.put(key, parameterFactory);
        }
        //
        //  done
        //
        return(parameterMap);
    }
    //END: generateParameterMap

    /******************************************************************
    *                       METHOD :  getItemKey                      *
    ******************************************************************/

    protected String
        getItemKey(
            Nova parameterMapItem
            )
    {
        // The key path is evaluated against the item node alone, not the whole config, so each key
        // comes from its own item.
        return(getPathEngine().getStringValue(getItemKeyPath(), parameterMapItem, true));
    }
    //END: getItemKey

    /******************************************************************
    *                       METHOD :  getItemParameterFactory         *
    ******************************************************************/

    protected BVParameterFactory
        getItemParameterFactory(
            Nova parameterMapItem
            )
    {
        // When the object path yields null, no factory is built and null is returned, so
        // generateParameterMap stores that key with a null value.
        List                            paramList = null;
        BVParameterFactory              paramFactory = null;

        //
        //  Get the parameter list
        //
        paramList = getPathEngine().getNovaListValues(getItemParametersPath(), parameterMapItem);
        //
        //  Generate the factory if item array exists
        //
        if (paramList != null)
        {
            // The factory is built only when a list was found; an empty list still produces a
            // factory.
            paramFactory = new BVParameterFactory(paramList);
        }
        //
        //  done
        //
        return(paramFactory);
    }
    //END: getItemParameterFactory

    /******************************************************************
    *                       METHOD :  getItemKeyPath                  *
    ******************************************************************/

    protected String
        getItemKeyPath(
            )
    {
        return(_ITEM_KEY_PATH);
    }
    //END: getItemKeyPath

    /******************************************************************
    *                       METHOD :  getItemParametersPath           *
    ******************************************************************/

    protected String
        getItemParametersPath(
            )
    {
        return(_ITEM_PARAMETERS_PATH);
    }
    //END: getItemParametersPath

    /******************************************************************
    *                       METHOD :  getParameterMapConfig           *
    ******************************************************************/

    protected Nova
        getParameterMapConfig(
            )
    {
        return(_parameterMapConfig);
    }
    //END: getParameterMapConfig

    /******************************************************************
    *                       METHOD :  setParameterMapConfig           *
    ******************************************************************/

    protected void
        setParameterMapConfig(
            Nova parameterMapConfig
            )
    {
        _parameterMapConfig = parameterMapConfig;
    }
    //END: setParameterMapConfig

    /******************************************************************
    *                       METHOD :  getBaseParameterPath            *
    ******************************************************************/

    protected String
        getBaseParameterPath(
            )
    {
        // Protected accessor so a subclass can point generation at a different base path without
        // touching the static field.
        return(_BASE_PARAMETER_PATH);
    }
    //END: getBaseParameterPath

    /******************************************************************
    *                       METHOD :  getPathEngine                   *
    ******************************************************************/

    protected PathEngine
        getPathEngine(
            )
    {
        return(_pathEngine);
    }
    //END: getPathEngine

    /******************************************************************
    *                       METHOD :  setPathEngine                   *
    ******************************************************************/

    protected void
        setPathEngine(
            PathEngine pathEngine
            )
    {
        // A null engine makes every getParameterMap call return null, because the resulting
        // exception is swallowed there.
        this._pathEngine = pathEngine;
    }
    //END: setPathEngine

}
//END: BVParameterMap
