package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.parameter.NCWParameterController;

import java.util.Enumeration;

/**
 * Provides communications interface to manipulate the parameter
 * and execution engines.
 */
public class NCWToolController {

    protected NCWToolExecutor _toolExecutor;

    protected NCWParameterController _parameterController;

    private static NCWToolController _INSTANCE = null;

    /**
     * Synchronized so concurrent first calls cannot create two controllers.
     */
    public static synchronized NCWToolController getInstance() {
        if (null == _INSTANCE) {
            _INSTANCE = new NCWToolController();
        }
        return (NCWToolController) _INSTANCE;
    }

    /**
     * Constructor.
     */
    private NCWToolController() {
        super();
        this._toolExecutor = NCWToolExecutor.getInstance();
        this._parameterController = NCWParameterController.getInstance();
    }

    /**
     * Receives transactions and passes on response.
     * The transactions follow then format:
     * <p/>
     * <code>
     * request {
     * target = "toolController"
     * <p/>
     * parameterRequest{
     * paramType ="text"
     * name = "LABEL"
     * }
     * toolExecRequest{
     * paramType ="SQL"
     * name = "LABEL"
     * }
     * }
     * </code>
     * <p/>
     * or
     * <p/>
     * <code>
     * request {
     * target = "toolManager"
     * <p/>
     * parameterRequest{
     * paramType ="text"
     * name = "LABEL"
     * }
     * toolExecRequest{
     * paramType ="SQL"
     * name = "LABEL"
     * }
     * }
     * </code>
     * <p/>
     * The actual action is determined and passed on.
     * <p/>
     * The response is intern a conatiner to multiple responses.
     * <p/>
     * <code>
     * response {
     * target = "toolController"
     * parameterResponse {
     * label = ..
     * value = ..
     * }
     * <p/>
     * toolExecResponse(multiple)  {
     * username = ..
     * count = ..
     * }
     * }
     * </code>
     *
     * @param requests The transaction to be processed.
     */
    public Nova processTransaction(Nova requests) {
        assert (requests != null);

        Nova response = new Nova(NCWTCommConst.RESPONSE);

        // A target of toolController is dispatched; any other target, including none, is what the
        // else branch rejects. The servlet passes requests with the toolController target, so they
        // are dispatched.
        if (NCWTCommConst.VALUE_TARGET_TOOL_CONTROLLER.equals(requests.getAttributeValueByName(NCWTCommConst.PARAM_TARGET))) {
            Enumeration e = requests.getNova();
            // No children yields an empty response with no result property.
            if (e != null) {
                while (e.hasMoreElements()) {

                    Nova request = (Nova) e.nextElement();
                    // copy userName and datasource over from the base request to the child requests
                    NCWToolController.propogateGlobaToolParameters(requests, request);

                    String nodeTypeName = request.getType();
                    Nova action;

                    if (NCWTCommConst.REQUEST_PARAMETER.equals(nodeTypeName)) {

                        action = this._parameterController.processTransaction(request);
                    } else if (NCWTCommConst.REQUEST_EXECUTE.equals(nodeTypeName)) {

                        action = this._toolExecutor.processTransaction(request);
                    } else {
                        // Unknown child types get a placeholder reply, so responses stay
                        // one-to-one and in order with the children.
                        action = new Nova(NCWTCommConst.RESPONSE_UNKNOWN);
                    }
                    response.addNova(action);
                }
            }
        } else {
            response.setProperty(NCWTCommConst.PARAM_RESULT,
                    NCWTCommConst.VALUE_RESULT_ERR_INCORRECT_TARGET);
            response.setProperty(NCWTCommConst.PARAM_RESULT_COMMENT,
                    "Request was "
                            + requests.getAttributeByName(NCWTCommConst.PARAM_TARGET)
                            + " was not " + NCWTCommConst.VALUE_TARGET_TOOL_CONTROLLER);
        }
        return response;
    }

    /**
     * Propogates global parameters from a base nova to a child nova.
     * <p/>
     * What params are propogated?
     * <ul>
     * <li>running user name
     * <li>datasource
     * <li>connection to datasource
     * <li>locale
     * </ul>
     *
     * @param base  Parent Nova
     * @param child Child Nova
     */
    public static void propogateGlobaToolParameters(Nova base, Nova child) {
        // Each value is copied only when present, so a value already on the child is not
        // overwritten by a missing one.
        String username = (String) base.getAttributeValueByName(NCWTCommConst.PARAM_USER);
        String datasource = (String) base.getAttributeValueByName(NCWTCommConst.PARAM_DATASOURCE);
        Object datasourceConnection = base.getAttributeValueByName(NCWTCommConst.PARAM_USER_CONNECTION_SESSION);
        Object loc = base.getAttributeValueByName(NCWTCommConst.PARAM_LOCALE);

        if (username != null) {
            child.setProperty(NCWTCommConst.PARAM_USER, username);
        }
        if (datasource != null) {
            child.setProperty(NCWTCommConst.PARAM_DATASOURCE, datasource);
        }
        if (datasourceConnection != null) {
            child.setProperty(NCWTCommConst.PARAM_USER_CONNECTION_SESSION, datasourceConnection);
        }
        if (loc != null) {
            child.setProperty(NCWTCommConst.PARAM_LOCALE, loc);
        }
    }
}
