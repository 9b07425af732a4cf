/*
 * Looks up one variable by name for a data source and user through VariableController, and returns
 * its name and value with result ok. When the optional portal_var attribute is present, it is
 * passed on through setPortal. A missing name, datasource or username gives badrequest, and a
 * lookup that returns null gives unknownVariable with the requested name in the comment.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.variable.NCWVarRequest;
import com.velvedex.ncw.tools.variable.NCWVariable;
import com.velvedex.ncw.tools.variable.VariableController;

public class VariableExec implements ParameterExec {

    
    public VariableExec() {
        
    }
    
    
    public Nova getParameterValues (Nova options) {
        Nova response = new Nova("variable");
        String varName = (String)options.getAttributeValueByName("name");
        String dsName = (String)options.getAttributeValueByName("datasource");
        String username = (String)options.getAttributeValueByName("username");
        String portal = (String)options.getAttributeValueByName("portal_var");
        
        if (varName != null && dsName != null && username != null) {
            NCWVarRequest vReq = new NCWVarRequest(varName, dsName, username);
            if (portal != null)
                vReq.setPortal(portal);            
            NCWVariable var = VariableController.getInstance().getVariable(vReq);
            if (var != null) {
                // The name comes from the variable that was found, not from the request.
                response.setProperty("name", var.getName());
                response.setProperty("value", var.getValue());
                response.setProperty("result", "ok");
            }
            else {
                response.setProperty("result", "unknownVariable");
                response.setProperty("resultcomment", "Variable " + varName + " does not exist");
            }
        }
        else {
            response.setProperty("result", "badrequest");
            response.setProperty("resultcomment", "Parameters name, datasource and username must be specified");
        }
        return response;
    }
    
}
