/*
 * Resolves one named variable for a given datasource and user through VariableController. It
 * returns a variable Nova with name, value and result ok, or a result code with resultcomment when
 * inputs are missing or no variable is found.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.variable.NCWVarRequest;
import com.velvedex.ncw.tools.variable.NCWVariable;
import com.velvedex.ncw.tools.variable.VariableController;

public class VariableExec implements ParameterExec
{
    /**
     * execute the parameter
     */
    public Nova getParameterValues(Nova options)
    {
        Nova response = new Nova("variable");
        String varName = (String)options.getAttributeValueByName("name");

        String dsName = (String)options.getAttributeValueByName("datasource");
        String username = (String)options.getAttributeValueByName("username");

        // All three attributes are required. If any is null, no lookup happens and badrequest is
        // returned.
        if(varName != null && dsName != null && username != null)
        {
            NCWVarRequest vReq = new NCWVarRequest(varName, dsName,
                username);
            NCWVariable var = VariableController.getInstance().getVariable(vReq);

            if(var !=null){
                // The name comes from the resolved variable, not from the request.
                response.setProperty("name", var.getName());
                response.setProperty("value", var.getValue());
                response.setProperty("result", "ok");
            }else
            {
                // A null from getVariable is reported as unknownVariable in the response instead
                // of as a thrown error.
                response.setProperty("result", "unknownVariable");
                response.setProperty("resultcomment", "Variable "+varName+ " does not exist");
            }
        }
        else
        {
            response.setProperty("result", "badrequest");
            response.setProperty("resultcomment", "Parameters name, datasource and username must be specified");
        }

        return response;
    }

}
