package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncw.applet.tools.CompoundTool;
import com.velvedex.ncw.applet.tools.NCWToolData;
import com.velvedex.ncw.applet.utility.ClientLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class converts all the parameters needed by a command and hands
 * the converted values back to the command.
 *
 */
public class ParameterConverter {
    
    private Collection _varsColl;
    private Collection _fieldsColl;
    private Collection _promptsColl;
    
    /**
     * Converts the supplied tool's parameters and modifies the tool
     * by replacing each converted parameter value and its type in
     * the tool's appropriate parameter collection(vars, fields and prompts).
     *
     * @param cmpdTool   The CompoundTool to have its parameter values replaced.
     * @param toolData  The NCWToolData object that will be used for converting
     *                  the parameter values.
     */
    public void convertParams(CompoundTool cmpdTool, NCWToolData toolData) {
        assert (cmpdTool != null) : "cmpdTool must not be null!";
        assert (toolData != null) : "null toolData!";
        
        //Collect all the different parameters used by the tool.
        _varsColl = cmpdTool.getVars();
        // The collections are kept in fields, so one converter instance must not be used for two
        // tools at the same time.
        _fieldsColl = cmpdTool.getFields();
        _promptsColl = cmpdTool.getPrompts();
        
        // Starting from empty containers means a type with no parameters, or one not reached
        // because of an exception, still gives replaceParams an entry.
        ParamValues convertedVars = initParamValues();
        ParamValues convertedFields = initParamValues();
        ParamValues convertedPrompts = initParamValues();
        
        // One try covers all three types; if fields throw, prompts are never converted and stay
        // empty.
        try {
            //Perform the different parameter conversions by initialising
            //the appropriate converter and using it to do the job.
            
            if (!_varsColl.isEmpty()) {
                convertedVars = createParamConverter("variable").convertParams(_varsColl, toolData);
            }
            
            if (!_fieldsColl.isEmpty()) {
                convertedFields = createParamConverter("field").convertParams(_fieldsColl, toolData);
            }
            
            if (!_promptsColl.isEmpty()) {
                convertedPrompts = createParamConverter("prompt").convertParams(_promptsColl, toolData);
            }
        } catch (NoSuchParameterException nspe) {
            ClientLogger.logException(nspe);
        }
        
        // The keys must match the names replaceParams looks up for each parameter type.
        Map paramsMap = new HashMap();
        paramsMap.put("variable", convertedVars);
        paramsMap.put("field", convertedFields);
        paramsMap.put("prompt", convertedPrompts);
        cmpdTool.replaceParams(paramsMap);
    }
    
    /**
     * Creates a ToolParameter object that can carry out the job of getting parameter
     * values, depending on the given converter name.
     * @param converter The type of converter(or ToolParameter object)
     *                  that is needed.
     * @return ToolParameter    The ToolParameter object required.
     */
    protected ToolParameter createParamConverter(final String converter) {
        assert "variable".equals(converter) ||
        "field".equals(converter) ||
        "prompt".equals(converter) : "Incorrect converter type!";
        ToolParameter toolParam = null;
        
        if ("variable".equals(converter)) {
            toolParam = new VariableParameter();
        } else if ("field".equals(converter)) {
            // Only fields get label conversion; variables and prompts handle the convert flag
            // themselves.
            toolParam = new ConversionParameter(new FieldParameter());
        } else { //prompts.
            toolParam = new PromptParameter();
        }
        
        return toolParam;
    }
    
    /**
     * Creates an empty ParamValues container.
     * @return An empty ParamValues container.
     */
    protected ParamValues initParamValues() {
        return new ParamValues();
    }
    
}
