package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.servlets.ael.AelServlet;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * ToolControllerServlet for executing client-side tools.
 * <p>
 * Calls <code>NCWToolController</code>.
 */
public class NCWToolControllerServlet extends AelServlet {

    /**
     * Handles request coming from client-side to perform a tool execution.
     * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPut(HttpServletRequest req, HttpServletResponse resp)
            throws IOException, ServletException {
        try {
            if (validateSession(req, resp)) {
                processRequest(req, resp);
            }
        } catch (IOException ioe) {
            Utility.printStackTrace(ioe);
            throw ioe;
        } catch (ServletException se) {
            Utility.printStackTrace(se);
            throw se;
        } catch (Throwable t) {
            Utility.printStackTrace(t);
            // Any other failure is logged and reported as an IOException with no message, so the
            // servlet method keeps its declared exceptions.
            throw new IOException();
        }

    }

    /**
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws IOException, ServletException {
        // POST and PUT are handled identically.
        this.doPut(req, resp);
    }

    /**
     * Processes the valid request.
     *
     * @param req  The request from the client
     * @param resp The response for the client
     */
    protected void processRequest(HttpServletRequest req, HttpServletResponse resp)
            throws IOException, ServletException {

        String username = getUserName(req, resp);
        if (username == null) {
            Utility.debug(1,
                    "NCWToolControllerServlet.processRequest() username is unknown (null)");
            // Stops here so no tool work is done for an unidentified user.
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access only through published URL");
            return;
        }

        setNoCache(resp);

        // getSession(false) may return null if no session exists; validateSession is what is
        // relied on to have ensured one.
        HttpSession session = req.getSession(false);
        Object dsConSession = session.getValue("datasource.connectionsessions");

        NCWToolController toolController = NCWToolController.getInstance();


        /** parse incoming request
         *
         *   {
         * 	    target = "toolController" //this is the recipient of the request basically the tool controller (the value can be either toolController or toolManager)
         *      parameterRequest {
         *		    paramType = "text"
         *		    name = "PARAMETERNAME"
         *	    }      
         *   }  
         */
       	Nova request = readNovaRequestObject(req);
		// Stays empty when there are no children, so the pending-commands check applies only to
		// execute requests.
		String requestNovaType = "";

		//get child nova type to see if further processing is needed before attempting to send it for get
		//Note: currently we are only checking for commands that result from a tool execution request
		if ( request != null && request.getNovaCount() > 0 ){
			// Only the first child is inspected; later children are not checked for pending
			// commands.
			requestNovaType = ( ( Nova ) request.getNovaAt( 0 ) ).getType();
		}

        //setting all the parameters that must be passed throughout the transaction i.e. user, user's ncwConnectionSession, locale
        request.setProperty(NCWTCommConst.PARAM_USER, username ) ;
        // These overwrite any client-sent values, so the user, connection and locale always come
        // from the server session.
        request.setProperty(NCWTCommConst.PARAM_USER_CONNECTION_SESSION, dsConSession ) ;
        request.setProperty(NCWTCommConst.PARAM_LOCALE, I18NLocale.getLocale(session) );

		Nova response = null;
		// Both cases get the same pending-commands result, including when no datasource is
		// available.
		if ( noDataSourceAvailable() ||
             ( NCWTCommConst.REQUEST_EXECUTE.equals( requestNovaType ) && hasPendingCommands( req ) ) ) {
             
			//no datasource available OR
			//the user has pending 'update' commands to execute that were generated from a tool execution so don't process request and send back response
			response = new Nova( NCWTCommConst.RESPONSE );
			response.setProperty( NCWTCommConst.PARAM_RESULT,
                                  NCWTCommConst.VALUE_RESULT_PENDING_COMMANDS );
			response.setProperty( NCWTCommConst.PARAM_RESULT_COMMENT,
                                  "Request was " + request.getAttributeByName( NCWTCommConst.PARAM_TARGET )
							                     + " was not " + NCWTCommConst.VALUE_TARGET_TOOL_CONTROLLER );

			Nova action = new Nova( NCWTCommConst.RESPONSE_COMMANDS_PENDING );
			response.addNova( action );
		} else {
			response = toolController.processTransaction( request );
		}

        // The error is sent and the body is still written afterwards, so the client may get an
        // error status with a body attempt following.
        if (NCWTCommConst.VALUE_RESULT_ERR_INVALID_REQUEST
                .equals(response.getAttributeValueByName(NCWTCommConst.PARAM_RESULT))) {
                    
            String data = (String) response.getAttributeValueByName(NCWTCommConst.PARAM_RESULT_COMMENT);
            Utility.debug(1, "Error=" + data);
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, data);
        }

        super.writeObjectToClient(resp, response);
    }
    
    /**
     * Reads the Nova Object from the client request and returns it.
     * <p>
     * The format of the request should be;
     * <p/>
     * <code>
     * request {
     * target = "toolController"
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
     * The reply uses the same format as the request but returns the values.
     */
    private Nova readNovaRequestObject(HttpServletRequest req)
            throws IOException {

        WAVEDataParser parser = new WAVEDataParser();
        Nova transaction;
        try {
            // The body is decoded as UTF-8 whatever charset the client declares.
            transaction = parser.parseReader(new InputStreamReader(req.getInputStream(),
                    "UTF-8"));
            Utility.debug(1, "NCWToolControllerServlet.readNovaRequestObject() - transaction:\n" + transaction);
        } catch (ParseException pe) {
            Utility.printStackTrace(pe);
            throw new IOException("NCWToolControllerServlet.readNovaRequestObject():ParseException: " + pe.getMessage());
        }

        // Anything but a top-level request Nova is refused as a parse failure.
        if (!NCWTCommConst.REQUEST.equals(transaction.getType())) {
            throw new IOException("Invalid request type( badly formatted request)");
        }
        return transaction;
    }
    
    /**
	 * Checks whether the user session has any commands to execute that are the result
	 * of a tool action.
	 *
	 * @param req
	 * @return true if the user has pending commands FALSE otherwise
	 */
	private boolean hasPendingCommands( HttpServletRequest req ) {
		// Only the first command is compared, and the text must match "update webtop menus"
		// exactly.
		Command[] commands = getCommandsForUser( req );
        if ( commands != null &&
             commands[ 0 ].getCommandText().equals( "update webtop menus" ) ) {

			return true;
		}
		return false;
	}

	/**
	 * Checks whether a tool action has produced 'update' commands that still need to be executed.
	 *
	 * @param req
	 * @return true if the user has pending 'update' commands for a previous tool execution
	 * FALSE otherwise
	 */
	private boolean hasPendingToolCommand( HttpServletRequest req ) {
		Command[] commands = getCommandsForUser( req );
        if ( commands != null &&
             commands[ 0 ].getCommandText().equals( "update webtop menus" ) ) {

			return true;
		}
		return false;
	}
}
