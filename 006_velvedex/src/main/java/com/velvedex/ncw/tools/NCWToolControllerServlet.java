/*
 * Serves HTTP PUT and POST requests for the tool controller; POST is simply forwarded to the PUT
 * handler. After the session and user checks pass, the UTF-8 body is parsed into a Nova request.
 * The request is stamped with the user name, the datasource connection sessions and the portal
 * value taken from the HTTP session. If commands are queued for the user, a pending-commands
 * response is built without running the request; otherwise the request goes to the shared
 * NCWToolController. The resulting Nova is written back to the client.
 */
package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.servlets.ael.AelServlet;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NCWToolControllerServlet
        extends AelServlet {

    /**
     * Process incoming HTTP PUT requests.
     *
     * @param req Object that encapsulates the request to the servlet
     * @param resp Object that encapsulates the response from the servlet
     * @exception IOException any IO errors.
     */
    public void doPut(HttpServletRequest req, HttpServletResponse resp)
            throws IOException, ServletException {
        // When validateSession returns false, processing stops here and this method writes nothing
        // further to the response.
        try {
            if (validateSession(req, resp)) {
                //throws IOException, ServletException handled locally
                processRequest(req, resp);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } catch (ServletException se) {
            se.printStackTrace();
            throw se;
        } catch (Throwable t) {
            // Any other Throwable, such as a runtime error from the controller, is logged and
            // rethrown as a bare IOException, so callers only ever see the declared exception
            // types.
            t.printStackTrace();
            throw new IOException();
        }
    }

    /**
     * Process incoming HTTP POST requests.
     *
     * @param req Object that encapsulates the request to the servlet
     * @param resp Object that encapsulates the response from the servlet
     * @exception IOException any IO errors.
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws
            IOException, ServletException {
        // POST bodies are handled exactly like PUT bodies.
        doPut(req, resp);
    }

    /**
     * @param req HttpServletRequest
     * @param resp HttpServletResponse
     * @throws IOException
     * @throws ServletException
     */
    protected void processRequest(HttpServletRequest req, HttpServletResponse resp) throws
            IOException, ServletException {

        String username;
        HttpSession session;

        // Check if user is allowed on
        username = getUserName(req, resp);
        // An unknown user gets 401 and the method returns before the request body is read.
        if (username == null) {
            Utility.debug(1, "NCWToolControllerServlet.processRequest() username is unknown (null)");
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Access only through published URL");
            return;
        }

        // Do not allow this response to be cached.
        setNoCache(resp);

        // getSession(false) never creates a session, so the attribute reads below depend on one
        // already existing.
        session = req.getSession(false);

        Object dsConSession = session.getValue("datasource.connectionsessions");
        // The portal value must be a String or this cast throws ClassCastException.
        String portalVar = (String)session.getValue("portal_var");

        NCWToolController toolController = NCWToolController.getInstance();
        Nova request = readNovaRequestObject(req);
        Nova response;
        // These attributes are set only on the top-level request; the controller later copies them
        // onto every child action.
        request.setProperty(NCWTCommConst.PARAM_USER, username);
        request.setProperty(NCWTCommConst.PARAM_USER_CONNECTION_SESSION, dsConSession);
        if (portalVar != null) {
          request.setProperty(NCWTCommConst.PARAM_PORTAL, portalVar );
        }

        // Queued commands take precedence: the request is parsed but not processed, and the reply
        // carries a pending-commands result plus one RESPONSE_COMMANDS_PENDING child.
        if (hasPendingCommands(req)) {
          response = new Nova(NCWTCommConst.RESPONSE);

          response.setProperty(NCWTCommConst.PARAM_RESULT,
                               NCWTCommConst.VALUE_RESULT_PENDING_COMMANDS);

          response.setProperty(NCWTCommConst.PARAM_RESULT_COMMENT,
                               "Request was " + request.
                               getAttributeByName(NCWTCommConst.PARAM_TARGET) +
                               " was not " +
                               NCWTCommConst.VALUE_TARGET_TOOL_CONTROLLER);
          Nova actionResponse = new Nova(NCWTCommConst.RESPONSE_COMMANDS_PENDING);
          response.addNova(actionResponse);
        } else {
          response = toolController.processTransaction(request);

        }
        // Only an invalid-request result is turned into an HTTP 400 whose message is the result
        // comment; other error results go out in the normal response body.
        if (NCWTCommConst.VALUE_RESULT_ERR_INVALID_REQUEST.
            equals(response.getAttributeValueByName(NCWTCommConst.PARAM_RESULT))) {

            String data = (String) response.getAttributeValueByName(
                    NCWTCommConst.PARAM_RESULT_COMMENT);
            System.out.println("Error=" + data);

            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, data);
        }

        // Send the response back to the client
        super.writeObjectToClient(resp, response);

        return;

    }

    /**
     * Reads the whole request body as UTF-8 text. A parser failure is wrapped as an IOException
     * carrying the parser's message, and any top-level type other than REQUEST is also rejected
     * with an IOException; both propagate out through doPut.
     */
    private Nova readNovaRequestObject(HttpServletRequest req) throws IOException {
        Nova transaction;
        WAVEDataParser parser = new WAVEDataParser();

        try {
            transaction = parser.parseReader(new InputStreamReader(req.getInputStream(),
                    "UTF-8"));
            Utility.debug(1, "NCWToolControllerServlet.readNovaRequestObject() - transaction:\n" +
                    transaction);
        } catch (ParseException pe) {
            pe.printStackTrace();
            throw new IOException("NCWToolControllerServlet.readNovaRequestObject():ParseException: " +
                    pe.getMessage());
        }

        if (!(NCWTCommConst.REQUEST.equals(transaction.getType()))) {
            throw new IOException("Invalid request type( badly formatted request)");
        }
        return transaction;
    }

    /**
     * Returns true only when getCommandsForUser yields a non-empty array; both a null result and
     * an empty array count as having no pending commands.
     */
    private boolean hasPendingCommands(HttpServletRequest req) {
      Command commands[] = getCommandsForUser(req);
      if ((commands != null) && (commands.length != 0)) return true;
      return false;

    }
}
