package com.velvedex.ncw.applet.tools.parameter;

/**
 * This class represents a parameter that can be replaced with its value
 * in other strings.
 *
 */
public class Parameter {
    
    /**
     * Null until setParamName is called; converters use the name as a map key and assume it is
     * set.
     */
    private String _paramName;
    /**
     * Defaults to false, meaning the raw value is used without looking up a label.
     */
    private boolean _convert;
    
    /**
     * Constructs a Parameter object.
     */
    public Parameter() {
    }
    
    /**
     * Gets the name of this parameter.
     */
    public String getParamName() {
        return _paramName;
    }
    
    /**
     * Sets the name of this parameter.
     *
     * @param paramName The name of the parameter.
     */
    public void setParamName(final String paramName) {
        _paramName = paramName;
    }
    
    /**
     * Obtains a flag that indicates whether this parameter's value
     * must be converted to its field label.
     */
    public boolean getConvert() {
        return _convert;
    }
    
    /**
     * Sets a flag that indicates whether this parameter's value
     * must be converted to its field label.
     *
     * @param convert   The flag.
     */
    public void setConvert(final boolean convert) {
        _convert = convert;
    }
    
}
