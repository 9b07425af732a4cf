package com.velvedex.ncw.tooleditor.admin;

import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;

/**
 * This class is to provide the feature to allow errors to be logged to the 
 * LogFile instead of sent to std out.
 */
public class ToolExceptionHandler extends ExceptionHandler {
	
	/**
	 * Processes the exception.
	 *
	 * The error message is sent to LogFile.
	 *
	 * @param exception	The exception to handle
	 * @param exConfig 	The ExceptionConfig corresponding to the exception
	 * @param mapping 	The ActionMapping we are processing
	 * @param form 		The ActionForm we are processing
	 * @param request 	The request we are handling
	 * @param response 	The response we are creating
	 */
	public ActionForward execute(Exception exception, ExceptionConfig exConfig, ActionMapping mapping,
								 ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
				
		// Logs the exception and its stack trace to LogFile before building the forward.
		LogFile.println("ERROR ToolExceptionHandler.execute() Caught unhandled exception: " + exception);
		Utility.printStackTrace(exception);

        // Held the forward instance found or created, if any
        ActionForward forward = null;


        // Build the forward from the exception mapping if it exists
        // or from the form input
        if (exConfig.getPath() != null) {
            // A path configured on the exception mapping takes precedence. Otherwise control
            // returns to the action's input page.
            forward = new ActionForward(exConfig.getPath());

        } else {
            forward = mapping.getInputForward();
        }

        // Add the exception to the request so that it's value can be exposed
        request.setAttribute(Globals.EXCEPTION_KEY, exception);

        // Store the resulting error in an ActionError
        storeException(request, 
        			   exConfig.getKey(), 
        			   new ActionError(exConfig.getKey(), exception.toString()), 
        			   forward,
                       exConfig.getScope());

		// The forward may be null if there is no exception path and the mapping has no input.
		return forward;
	}
	
}
