package com.velvedex.ncw.tools.parameter;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.NCWToolController;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class NCWParameterController
{
    /**
     * The one shared controller, created lazily under the synchronized getInstance().
     */
    private static NCWParameterController _INSTANCE = null;
    /**
     * a handler map from parameter nova types to exec methods
     */
    protected Map _parameterHandlers;

    /**
     * get the single instance of this object
     * @return NCWParameterController 
     */
    public static synchronized NCWParameterController getInstance()
    {
        if (_INSTANCE == null)
        {
            _INSTANCE = new NCWParameterController();
        }
        return _INSTANCE;
    }

    /**
     * Constructor for NCWParameterController.
     */

    private NCWParameterController()
    {
       initParameterHandlers();
    }

    /**
     * registers the handler for each parameter type
     */
    protected void initParameterHandlers()
    {
        // Keys must match the child nova types sent in a request; each handler instance is shared
        // by all requests.
        _parameterHandlers = new HashMap(7);
        _parameterHandlers.put("field", new MissingFieldExec());
        _parameterHandlers.put("conversion", new ConversionExec());
        _parameterHandlers.put("allConversions", new AllConversionsExec());

        _parameterHandlers.put("prompt", new PromptExec());
        _parameterHandlers.put("variable", new VariableExec());
        _parameterHandlers.put("allVariables", new AllVariablesExec());
    }

    /**
     * process a parameter transaction
     *
     * @param request a nova representationg of the request, it's children
     *  provide the list of parameters that are being requested.
     * @return Nova
     */
    public Nova processTransaction(Nova request)
    {
        assert request != null;

        Nova response = new Nova( "parameterResponse" );

        Enumeration paramRequests = request.getNova();
        while(paramRequests.hasMoreElements())
        {
            Nova paramRequest = (Nova)paramRequests.nextElement();
            //Propogate globablly declared variables to each parameter
            // request, to allow references in the params
            NCWToolController.propogateGlobaToolParameters(request,
                paramRequest);

            String paramType = paramRequest.getType();

            ParameterExec pExec = (ParameterExec)_parameterHandlers.get(
                paramType);

            Nova paramResponse;

            // An unknown type gets an error nova and processing continues. The response holds one
            // child per request child, in the same order.
            if(pExec != null)
            {
                paramResponse = pExec.getParameterValues(paramRequest);
            }else
            {
                paramResponse = new Nova("unknownReponse");
                paramResponse.setProperty("result", "unknownParamType");
                paramResponse.setProperty("resultcomment", "The parameter type " +
                    paramType +
                    " has not been recognised and cannot be processed.");
            }

            response.addNova(paramResponse);
        }

        return response;
    }
}
