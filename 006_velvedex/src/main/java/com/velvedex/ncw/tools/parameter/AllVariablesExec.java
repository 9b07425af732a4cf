/*
 * Answers an allVariables request by asking VariableController for every variable name and
 * returning one variable reply per name. Each reply comes from a VariableExec given a shared child
 * request that carries the global tool parameters. Both datasource and username must be present,
 * or badrequest is returned with no children.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.NCWToolController;
import com.velvedex.ncw.tools.variable.VariableController;

import java.util.Iterator;
import java.util.List;

public class AllVariablesExec implements ParameterExec {

    VariableExec varExec;
    
    
    public AllVariablesExec() {
        varExec = new VariableExec();
    }
    
    
    public Nova getParameterValues (Nova options) {
        Nova response = new Nova("allVariables");
        String dsName = (String)options.getAttributeValueByName("datasource");
        String username = (String)options.getAttributeValueByName("username");
        // Only presence is checked here, and a child that reports unknownVariable still leaves the
        // overall result ok.
        if (dsName != null && username != null) {
            Nova childRequest = new Nova("variable");
            NCWToolController.propogateGlobaToolParameters(options, childRequest);
            List varNames = VariableController.getInstance().getVariableNames();
            Iterator varNameIterator = varNames.iterator();
            while (varNameIterator.hasNext()) {
                String varName = (String)varNameIterator.next();
                // The one child request is reused, and only name is set before each delegated
                // call.
                childRequest.setProperty("name", varName);
                Nova childResponse = varExec.getParameterValues(childRequest);
                response.addNova(childResponse);
            }
            response.setProperty("result", "ok");
        }
        else {
            response.setProperty("result", "badrequest");
            response.setProperty("resultcomment", "Parameters datasource and username must be specified");
        }
        return response;
    }
    
}
