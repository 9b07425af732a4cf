package com.velvedex.ncw.applet.tools.parameter;

import com.velvedex.ncw.applet.tools.NCWToolData;
import com.velvedex.ncw.applet.tools.store.StoreSingletonManager;
import com.velvedex.ncw.applet.tools.store.VariableStore;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class represents a parameter whose value must be gotten from the
 * application's variable store.
 *
 */
class VariableParameter implements ToolParameter {
    
    /**
     * Constructs a VariableParameter object.
     */
    VariableParameter() {
    }
    
    /**
     * Retrieves variable values and returns these values.
     *
     * @param params   The parameters to be converted.
     * @param toolData  The NCWToolData object that will be used
     *                  for the conversion.
     * @return  An object holding the variable values required.
     */
    public ParamValues convertParams(final Collection params, final NCWToolData toolData) {
        assert (params != null) : "params must not be null!";
        ParamValues convertedVars = new ParamValues();
        // May be null when no store is registered, in which case every variable resolves to "".
        VariableStore varStore = (VariableStore)StoreSingletonManager.getInstance().getSingleton("varStore");
        
        for (final Iterator it = params.iterator(); it.hasNext(); ) {
            final Parameter param = (Parameter)it.next();
            final String varName = param.getParamName();
            String varValue = null;
            
            if (varStore != null) {
                // toolData is only used here, and only when a store exists.
                varValue = varStore.getVar(varName, toolData.getDataSource());
            }
            
            if (varValue == null) {
                varValue = "";
            }
            
            final boolean convert = param.getConvert();
            // The convert flag is only part of the key; no label lookup is done for variables.
            convertedVars.setParamValue(varName, varValue, "", convert);
        }
        
        return convertedVars;
    }
    
}
