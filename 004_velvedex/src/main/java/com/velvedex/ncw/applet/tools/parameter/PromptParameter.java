package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncw.applet.tools.NCWToolData;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class extracts parameter values from prompts.
 *
 */
class PromptParameter implements ToolParameter {
    
    /**
     * Retrieves the value of the parameter from the prompt specified
     * by toolData and returns the value.
     *
     * @param params    The parameters to be converted.
     * @param toolData  The NCWToolData object that will be used for the conversion.
     */
    public ParamValues convertParams(Collection params, NCWToolData toolData) {
        // All prompt parameters share the one prompt in toolData, so every name gets the same
        // value.
        assert ((params != null) && (toolData != null)) : "params and toolData must not be null!";
        ParamValues convertedVars = new ParamValues();
        
        for (Iterator it = params.iterator(); it.hasNext(); ) {
            final Parameter param = (Parameter)it.next();
            final String promptName = param.getParamName();
            String promptValue = null;
            final boolean convert = param.getConvert();
            
            // The flag chooses between the label and the raw value directly, not a conversion
            // lookup.
            if (convert) {
                promptValue = toolData.getPromptLabel();
            } else {
                promptValue = toolData.getPromptValue();
            }
            
            if (promptValue == null) {
                promptValue = "";
            }
            
            // Stored under serial "", so the value is not tied to any row and is not listed by
            // getSerials.
            convertedVars.setParamValue(promptName, promptValue, "", convert);
        }
        
        return convertedVars;
    }
    
}
