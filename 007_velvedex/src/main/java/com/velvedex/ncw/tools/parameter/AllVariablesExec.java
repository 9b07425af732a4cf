/*
 * Answers an allVariables parameter request by taking every variable name known to
 * VariableController and passing each one to a VariableExec. Each per-variable response is
 * collected as a child of one allVariables reply.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.variable.VariableController;

import java.util.Iterator;
import java.util.List;

public class AllVariablesExec implements ParameterExec
{
    /**
     * VariableExec keeps no fields, so this one shared instance can serve every call.
     */
    VariableExec varExec = new VariableExec();
    /**
     * execute the parameter
     */
    public Nova getParameterValues(Nova options)
    {
        Nova response = new Nova("allVariables");

        // get context
        String dsName = (String)options.getAttributeValueByName("datasource");
        String username = (String)options.getAttributeValueByName("username");

        if(dsName != null && username != null)
        {
            // One request Nova is reused for all variables, and only name changes on each pass.
            // VariableExec builds a fresh response Nova on each call, so overwriting name does not
            // alter children already added.
            Nova childRequest = new Nova("variable");
            childRequest.setProperty("datasource", dsName);
            childRequest.setProperty("username", username);

            // include all variables
            List varNames = VariableController.getInstance().getVariableNames();

            Iterator varNameIterator = varNames.iterator();
            while(varNameIterator.hasNext())
            {
                String varName = (String)varNameIterator.next();

                childRequest.setProperty("name", varName);

                Nova childResponse = varExec.getParameterValues(childRequest);

                response.addNova(childResponse);
            }

            // Result is ok even when some children report unknownVariable. It is also ok when the
            // name list is empty, in which case the reply has no children.
            response.setProperty("result", "ok");
        }
        else
        {
            response.setProperty("result", "badrequest");
            response.setProperty("resultcomment", "Parameters datasource and username must be specified");
        }
        return response;
    }

}
