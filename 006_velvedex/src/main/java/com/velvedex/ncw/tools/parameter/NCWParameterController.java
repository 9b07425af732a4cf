/*
 * Routes each child of a parameter request to a handler chosen by the child's type and collects
 * their replies under one parameterResponse. A lazily created singleton builds the type-to-handler
 * map once, so each handler instance is reused across transactions. Before dispatch, each child
 * gets the global tool parameters of the enclosing request. An unrecognised type produces an
 * unknownParamType reply in its place rather than stopping, so the reply has one child per request
 * child, in the same order.
 */
package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.NCWToolController;
import com.velvedex.wave.utility.Utility;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 *  Dispatches parameter value request to the correct dedicated parameter
 *  handler.
 *
 */
public class NCWParameterController {


    static private NCWParameterController _INSTANCE = null;

    protected Map _parameterHandlers;

    /**
     * synchronized so two first calls at once cannot build two controllers.
     */
    synchronized public static NCWParameterController getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new NCWParameterController();
        }
        return _INSTANCE;
    }

    private NCWParameterController() {
        initParameterHandlers();
    }

    /**
     * Initialise the parameter handler concrete classes
     */
    protected void initParameterHandlers () {
        // Keys must match the Nova type of request children, so a child of type conversion goes to
        // ConversionExec.
        _parameterHandlers = new HashMap(7);
        _parameterHandlers.put("field", new MissingFieldExec());
        _parameterHandlers.put("conversion", new ConversionExec());
        _parameterHandlers.put("allConversions", new AllConversionsExec());
        _parameterHandlers.put("prompt", new PromptExec());
        _parameterHandlers.put("variable", new VariableExec());
        _parameterHandlers.put("allVariables", new AllVariablesExec());
    }


    public Nova processTransaction (Nova request) {
        // Checked only when assertions are enabled; otherwise a null request fails at getNova.
        assert request != null;
        Nova response = new Nova("parameterResponse");

        Enumeration paramRequests = request.getNova();
        while (paramRequests.hasMoreElements()) {
            Nova paramRequest = (Nova)paramRequests.nextElement();
            NCWToolController.propogateGlobaToolParameters(request, paramRequest);      
            String paramType = paramRequest.getType();
            ParameterExec pExec = (ParameterExec)_parameterHandlers.get(paramType);
            Nova paramResponse = null;
            if (pExec != null) {
                paramResponse = pExec.getParameterValues(paramRequest);
                Utility.debug(5, "NCWParameterController.processTransaction request and response:");
                Utility.debug(5, paramRequest);
                Utility.debug(5, paramResponse);
            }
            else {
                paramResponse = new Nova("unknownReponse");
                paramResponse.setProperty("result", "unknownParamType");
                paramResponse.setProperty("resultcomment", "The parameter type " + paramType + " has not been recognised and cannot be processed.");
            }
            response.addNova(paramResponse);
        }
        return response;
    }
}
