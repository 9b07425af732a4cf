package com.velvedex.ncw.applet.tools.parameter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * This class contains all the parameter values required by a command. The
 * 'convert' argument is used to decide whether the value should be
 * converted to field labels or not.
 *
 */
public class ParamValues {
    
    /**
     * Holds only non-empty serials; values stored under "" are still reachable through
     * getParamValue with serial "".
     */
    private Collection _serials;
    private Map _paramMap;
    private Map _paramTypeMap;
    
    /**
     * Constructs a ParamValues object.
     */
    public ParamValues() {
        _serials = new HashSet();
        _paramMap = new HashMap();
        _paramTypeMap = new HashMap();
    }
    
    /**
     * Sets the value of the specified parameter.
     *
     * @param paramName The parameter's name.
     * @param paramValue The value of this parameter
     * @param rowSerial The serial number of the row that this param
     *                  value belongs to.
     * @param convert A flag indicating whether the parameter value must
     *                be converted to its field label or not.
     */
    public void setParamValue(final String paramName, final String paramValue, final String rowSerial, final boolean convert) {
        assert ((paramName != null) && (rowSerial != null)) : "paramName and rowSerial must not be null!";
        
        if (!("".equals(rowSerial))) {
            _serials.add(rowSerial);
        }
        
        // The key is the list of name, serial and convert flag, so names and serials stay apart.
        _paramMap.put(Arrays.asList(new Object[] {paramName, rowSerial, Boolean.valueOf(convert)}), paramValue);
    }
    
    /**
     * Gets the serial numbers for all parameter values stored
     * in this object.
     * @return A Collection of serial numbers.
     */
    public Collection getSerials() {
        // Returns the live set, so a caller's changes alter this object.
        return _serials;
    }
    
    /**
     * Gets the value of the specified parameter for the given row serial.
     *
     * @param paramName  The name of the parameter whose value is needed.
     * @param rowSerial  The serial number of the row this parameter value belongs to.
     * @param convert A flag indicating whether the returned parameter value
     *                must be converted to its field label or not.
     *
     * @return The parameter's value. If no such parameter exists, null is returned.
     */
    public String getParamValue(final String paramName, final String rowSerial, final boolean convert) {
        assert (paramName != null) : "paramName must not be null!";
        // A null rowSerial matches nothing stored by the setters.
        return (String)_paramMap.get(Arrays.asList(new Object[] {paramName, rowSerial, Boolean.valueOf(convert)}));
    }
    
    /**
     * Sets the type of the specified parameter for the given row serial.
     *
     * @param paramName  The name of the parameter whose type is being set.
     * @param paramType  The parameter type.
     * @param rowSerial  The serial number of the row this parameter type information belongs to.
     * @param convert A flag indicating whether the parameter type
     *                information must be associated with its field label or not.
     */
    public void setParamType(final String paramName, final int paramType, final String rowSerial, final boolean convert) {
        assert (paramName != null) : "paramName must not be null!";
        assert (rowSerial != null) : "rowSerial must not be null!";
        
        if (!"".equals(rowSerial)) {
            _serials.add(rowSerial);
        }
        
        // Uses the same key format as _paramMap, so a value and its type share one key.
        _paramTypeMap.put(Arrays.asList(new Object[] {paramName, rowSerial, Boolean.valueOf(convert)}), new Integer(paramType));
    }
    
    /**
     * Gets the type of the specified parameter for the given row serial.
     *
     * @param paramName  The name of the parameter whose type is needed.
     * @param rowSerial  The serial number of the row this parameter type information belongs to.
     * @param convert A flag indicating whether the returned parameter type
     *                information must be associated with its field label or not.
     *
     * @return The parameter's type. If this parameter/type does not exist,
     *         -1 is returned.
     */
    public int getParamType(final String paramName, final String rowSerial, final boolean convert) {
        assert (paramName != null) : "paramName must not be null!";
        assert (rowSerial != null) : "rowSerial must not be null!";
        Integer paramType = (Integer)_paramTypeMap.get(Arrays.asList(new Object[] {paramName, rowSerial, Boolean.valueOf(convert)}));
        
        if (paramType == null) {
            System.err.println("ParamValues::getParamType : Unable to get parameter type for: " + paramName);
            // -1 also means "unknown type" when stored explicitly, so callers cannot tell the two
            // cases apart.
            return -1;
        }
        
        return paramType.intValue();
    }
    
}
