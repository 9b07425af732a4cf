package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncw.applet.tools.NCWToolData;
import com.velvedex.ncw.applet.tools.store.ConversionStore;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class can be used to provide the conversion functionality for parameters
 * that are context-sensitive.
 *
 */
class ConversionParameter implements ToolParameter {
    
    /**
     * Does the plain retrieval; this class only rewrites the values of parameters flagged for
     * conversion afterwards.
     */
    private ToolParameter _toolParam;
    
    private ConversionStore _convStore;
    
    /**
     * Constructs a ConversionParameter object.
     * @param toolParam The object that will do the actual parameter
     *                  conversions.
     */
    ConversionParameter(final ToolParameter toolParam) {
        assert (toolParam != null) : "toolParam must not be null!";
        _toolParam = toolParam;
        // May be null if no store is registered under this key; populateParamVals then falls back
        // to an empty map, so every converted value becomes "".
        _convStore = (ConversionStore)StoreSingletonManager.getInstance().getSingleton("convStore");
    }
    
    /**
     * Converts context-sensitive parameter values contained in the parameters
     * supplied and returns these values.
     * @param params    The parameters whose values need to be
     *                  converted.
     * @param toolData  The NCWToolData object which brings along
     *                  all the necessary information about the EventList
     *                  in question.
     * @return ParamValues  An object holding the converted parameter values.
     */
    public ParamValues convertParams(Collection params, NCWToolData toolData) throws NoSuchParameterException {
        assert (params != null) : "params must not be null!";
        
        // Returns before the wrapped converter runs, so no lookup or server round trip happens for
        // an empty collection.
        if (params.isEmpty()) { //No parameter values to convert.
            return new ParamValues();
        }
        
        // Names are collected before the wrapped conversion so the flags come straight from the
        // Parameter objects rather than from the results.
        Collection convParams = recordConvParams(params);
        assert (convParams != null) : "convParams must not be null!";
        
        // The wrapped converter must store flagged parameters under convert=true, because
        // populateParamVals reads and overwrites exactly those keys.
        ParamValues paramVals = _toolParam.convertParams(params, toolData);
        
        if (convParams.size() > 0) {
            //Perform the necessary conversions for the collected parameters.
            Iterator it = convParams.iterator();
            
            while (it.hasNext()) {
                String paramName = (String)it.next();
                // Each call replaces the raw value in place, so a name listed twice would be
                // converted twice, the second time looking up the already converted label.
                paramVals = populateParamVals(paramName, paramVals, toolData);
            }
        }
        
        return paramVals;
    }
    
    /**
     * Records all parameters that must be converted to their field labels
     * and returns the parameter names in a Collection object.
     * @param params    The collection of parameters.
     * @return Collection   The collection of parameter names for parameters
     *                      that need to be converted.
     */
    private Collection recordConvParams(Collection params) {
        assert (params != null) : "params must not be null!";
        Collection convParams = new ArrayList();
        
        for (Iterator it = params.iterator(); it.hasNext(); ) {
            Parameter param = (Parameter)it.next();
            
            if (param.getConvert()) {
                // Duplicate names are kept; the list is not deduplicated.
                convParams.add(param.getParamName());
            }
        }
        
        return convParams;
    }
    
    /**
     * Populates the converted parameter values corresponding to particular
     * field(param) in the param and toolData parameters supplied.
     * @param param     The name of the parameter that needs to be converted.
     * @param paramVals The object to be populated.
     * @param toolData  The NCWToolData object from which the field's value
     *                  needs to be extracted.
     * @return ParamValues  The populated ParamValues object.
     */
    private ParamValues populateParamVals(final String param, ParamValues paramVals, final NCWToolData toolData) {
        assert ((param != null) && (paramVals != null) && (toolData != null)) : "param, paramVals and toolData must not be null!";
        // The store's map is keyed by raw field value and holds the label to substitute.
        Map convMap = new HashMap(); //Only as a fallback.
        
        if (_convStore != null) {
            convMap = _convStore.getConversionMap(param, toolData.getDataSource());
        }
        
        // Only rows with a non-empty serial are listed, so values stored under serial "" are never
        // converted here.
        final Collection serials = paramVals.getSerials();
        
        for (Iterator serialIt = serials.iterator(); serialIt.hasNext(); ) {
            final String serial = (String)serialIt.next();
            final String paramVal = paramVals.getParamValue(param, serial, true);
            // A null raw value looks up the null key; with a HashMap that normally yields no label
            // and the result becomes "".
            String convertedVal = (String)convMap.get(paramVal);
            
            //If no field label can be gotten from the conversion map,
            //just set it to an empty string.
            
            if (convertedVal == null) {
                convertedVal = "";
            }
            
            // Overwrites the raw value under the same key, so after conversion the raw value for a
            // flagged parameter is no longer available.
            paramVals.setParamValue(param, convertedVal, serial, true);
        }
        
        return paramVals;
    }
    
}
