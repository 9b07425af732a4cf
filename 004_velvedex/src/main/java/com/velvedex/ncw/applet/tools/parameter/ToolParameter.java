package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncw.applet.tools.NCWToolData;

import java.util.Collection;

/**
 * This is an interface that the different kinds of tool parameter conversions
 * must adhere to, i.e variables, fields and prompts.
 *
 */

interface ToolParameter {
    
    /**
     * Converts the parameters specified. Classes that implement this
     * interface can carry out the appropriate parameter conversions.
     * @param params    The parameters to be converted.
     * @param toolData  The NCWToolData object that will be used for the conversion.
     * @return ParamValues  An object holding the converted parameter values.
     */
    public ParamValues convertParams(Collection params, NCWToolData toolData) throws NoSuchParameterException;
    
}
