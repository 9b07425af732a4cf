/*
 * Acts as a single shared dispatcher for tool requests: it checks that a parsed request tree is
 * addressed to the tool controller, then handles each child action in turn. For each child it
 * first copies the parent's user, datasource, connection-session and portal attributes onto it. It
 * then routes the child by type to the parameter controller or the tool executor. Every child
 * response is gathered, in order, under one RESPONSE nova that is returned to the caller.
 */
package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.parameter.NCWParameterController;

import java.util.Enumeration;

public class NCWToolController {

    /**
     * Created lazily on the first getInstance call; the synchronized accessor keeps concurrent
     * first calls from building two controllers.
     */
    private static NCWToolController _INSTANCE = null;

    /**
     * Both collaborators come from their own shared instances when the controller is built, so
     * every transaction is served by the same executor and parameter controller.
     */
    protected NCWToolExecutor _toolExecutor = NCWToolExecutor.getInstance();
    protected NCWParameterController _parameterController = NCWParameterController.
            getInstance();

    public static synchronized NCWToolController getInstance() {

        if (_INSTANCE == null) {
            _INSTANCE = new NCWToolController();
        }
        return _INSTANCE;
    }

    /**
     * Private so that instances can only be obtained through getInstance.
     */
    private NCWToolController() {

    }

    /**
     * Delegates each action of the request to the parameter controller or the tool executor.
     * @param request NCWTCommConst.REQUEST nova
     * @return NCWTCommConst.RESPONSE nova
     */

    public Nova processTransaction(Nova request) {

        // The assertion is only checked when assertions are enabled; otherwise a null request
        // fails at the first attribute lookup.
        assert request != null;

        Nova response = new Nova(NCWTCommConst.RESPONSE);
        //per action (param or execution)

        if (!NCWTCommConst.VALUE_TARGET_TOOL_CONTROLLER.equals(request.
                getAttributeValueByName(NCWTCommConst.PARAM_TARGET))) {
            // Any other target value, including an absent one, yields an error result with no
            // child responses, and no action is run.
            response.setProperty(NCWTCommConst.PARAM_RESULT,
                                 NCWTCommConst.VALUE_RESULT_ERR_INCORRECT_TARGET);

            response.setProperty(NCWTCommConst.PARAM_RESULT_COMMENT,
                                 "Request was " + request.
                                 getAttributeByName(NCWTCommConst.PARAM_TARGET) +
                                 " was not " +
                                 NCWTCommConst.VALUE_TARGET_TOOL_CONTROLLER);
        } else {
            // Each child action produces exactly one child response, appended in the same order,
            // so callers can match responses to actions by position; when getNova returns null the
            // response has no children and no result attribute.
            Enumeration actionRequests = request.getNova();
            if (actionRequests != null) {
                Nova actionRequest = null;
                while (actionRequests.hasMoreElements()) {
                    actionRequest = (Nova) actionRequests.nextElement();
                    // Context is copied before dispatch so the handler sees it; a non-null parent
                    // value overwrites whatever the child already held.
                    propogateGlobaToolParameters(request, actionRequest);

                    String requestType = actionRequest.getType();
                    Nova actionResponse;
                    if (NCWTCommConst.REQUEST_PARAMETER.equals(requestType)) {
                        actionResponse = _parameterController.
                                         processTransaction(actionRequest);
                    } else if (NCWTCommConst.REQUEST_EXECUTE.equals(requestType)) {
                        actionResponse = _toolExecutor.processTransaction(
                                actionRequest);
                    } else {
                        // An unrecognised type does not stop the loop; it gets a placeholder
                        // response and the remaining actions still run.
                        actionResponse = new Nova(NCWTCommConst.RESPONSE_UNKNOWN);
                    }

                    response.addNova(actionResponse);
                }
            }
        }

        return response;
    }

    /**
     * Copies the user, datasource, connection session and portal parameters
     * of the base request onto the child request, where they are set.
     */

    public static void propogateGlobaToolParameters(Nova baseRequest,
            Nova childRequest) {

        // User, datasource and portal values must be Strings or the cast throws
        // ClassCastException; the connection session is passed along as a plain Object.
        String userName = (String) baseRequest.getAttributeValueByName(
                NCWTCommConst.PARAM_USER);
        String dsName = (String) baseRequest.getAttributeValueByName(
                NCWTCommConst.PARAM_DATASOURCE);
        Object userCSession = baseRequest.getAttributeValueByName(
                NCWTCommConst.PARAM_USER_CONNECTION_SESSION);
        String portalVar = (String) baseRequest.getAttributeValueByName(
                NCWTCommConst.PARAM_PORTAL);

        // Each attribute is copied only when the parent has it, so a value missing from the parent
        // leaves the child's own value in place.
        if (userName != null) {
            childRequest.setProperty(NCWTCommConst.PARAM_USER, userName);
        }

        if (dsName != null) {
            childRequest.setProperty(NCWTCommConst.PARAM_DATASOURCE, dsName);
        }

        if (userCSession != null) {
            childRequest.setProperty(NCWTCommConst.PARAM_USER_CONNECTION_SESSION,
                                     userCSession);
        }
        if (portalVar != null) {
            childRequest.setProperty(NCWTCommConst.PARAM_PORTAL, portalVar);
        }

    }

}
