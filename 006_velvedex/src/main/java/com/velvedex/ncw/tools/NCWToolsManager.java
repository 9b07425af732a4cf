package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncw.tools.menu.ServerMenuManager;
import com.velvedex.ncw.tools.prompt.ServerPromptManager;
import com.velvedex.ncw.tools.tool.ServerToolManager;

import java.util.Enumeration;
import java.util.Locale;

/**
 * Manages all tool manager requests from the Web client
 */
public class NCWToolsManager {

	/** Request Nova type */
	public static final String REQUEST_TRANSACTION = "request";

	/** Response Nova type */
	public static final String RESPONSE_TRANSACTION = "response";

	/**
	 * Same text as RESPONSE_RESULT_ERROR_VALUE.
	 */
	public static final String RESPONSE_REQUEST_ERROR = "error";

	/** Param that should contain the result from a response */
	public static final String RESPONSE_RESULT_PARAM = "result";

	/** value assign to the result param for a successfull request */
	public static final String RESPONSE_RESULT_OK_VALUE = "ok";

	/** value assigned to the result param for a failed request. */
	public static final String RESPONSE_RESULT_ERROR_VALUE = "error";

	/** Param that holds the description of a failed request */
	public static final String RESPONSE_COMMENT_PARAM = "description";

	private static NCWToolsManager _INSTANCE;

	/**
	 * Private constructor for singleton
	 */
	private NCWToolsManager() {
	}

	/**
	 * Retrieve the instance, creating it if needed. Singleton pattern
	 *
	 * @return the single NCWToolsManager
	 */
	public static synchronized NCWToolsManager getInstance() {

		if (_INSTANCE == null) {
			_INSTANCE = new NCWToolsManager();
		}
		return _INSTANCE;
	}

	/**
	 * All requests to the server are processed here.
	 * 1) The request is identified by the target
	 * 2) Each action within the request is then delegated to a required manager
	 * @param transaction the request nova
	 * @return the response nova
	 */
	public Nova processTransaction(Nova transaction) {
		assert transaction!= null;
		Nova response = new Nova(RESPONSE_TRANSACTION);
		Enumeration actions;
		Nova toolActionRequest;
		Nova promptresponse;
		Nova toolresponse;
		Nova menuresponse;
		Nova unknownResponse;

        //default locale

        Locale locale = Locale.getDefault();
        // The cast fails only on a non-Locale value, which keeps the default; a missing property
        // is read as null.
        try{
          locale = (Locale)transaction.getProperty(NCWTCommConst.PARAM_LOCALE);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }

		if (NCWTCommConst.VALUE_TARGET_TOOL_MANAGER.equals(transaction.getAttributeValueByName(NCWTCommConst.PARAM_TARGET))) {

			// The user, locale and datasource are copied onto every child, overwriting any the
			// child carried, so the handlers only use the top-level values.
			actions = transaction.getNova();
			while (actions.hasMoreElements()) {
				toolActionRequest = (Nova) actions.nextElement();

				//add username for verification in handlers
				String username = (String) transaction.getAttributeValueByName(NCWTCommConst.PARAM_USER);
				toolActionRequest.setProperty(NCWTCommConst.PARAM_USER, username);
                //add locale info
				toolActionRequest.setProperty(NCWTCommConst.PARAM_LOCALE, locale);
				
				//add datasource for usage in managers
				String datasource = (String) transaction.getAttributeValueByName(NCWTCommConst.PARAM_DATASOURCE);
				toolActionRequest.setProperty(NCWTCommConst.PARAM_DATASOURCE, datasource);

				// This type is a literal here, not a constant from NCWTCommConst.
				if ("toolRequest".equals(toolActionRequest.getType())) {
					toolresponse = ServerToolManager.getInstance().processRequest(toolActionRequest);
					response.addNova(toolresponse);
				}
				else if (NCWTCommConst.REQUEST_PROMPT.equals(toolActionRequest.getType())) {
					promptresponse = ServerPromptManager.getInstance().processRequest(toolActionRequest);
					response.addNova(promptresponse);
				}
				else if (NCWTCommConst.REQUEST_MENU.equals(toolActionRequest.getType())) {
					menuresponse = ServerMenuManager.getInstance().processRequest(toolActionRequest);
					response.addNova(menuresponse);
				}
				else {
					// An unknown child type still adds one reply, with no result or description.
					unknownResponse = new Nova(NCWTCommConst.RESPONSE_UNKNOWN);
					response.addNova(unknownResponse);
				}
			}
		}
		else {
			response.setProperty(RESPONSE_RESULT_PARAM, RESPONSE_RESULT_ERROR_VALUE);
			response.setProperty(RESPONSE_COMMENT_PARAM, "Unknown request target " + transaction.getAttributeValueByName(NCWTCommConst.PARAM_TARGET));
		}
		return response;
	}
}
