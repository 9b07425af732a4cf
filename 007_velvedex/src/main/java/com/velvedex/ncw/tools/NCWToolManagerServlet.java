/*
 * Serves tool-manager requests over HTTP: doGet checks the session, and doPost and doPut simply
 * reuse it. processRequest rejects callers without a user name, parses the request body into a
 * Nova transaction through readNovaRequestObject, and stamps it with the user type, user name and
 * session locale. It then hands the transaction to the shared NCWToolsManager. An "error" result
 * from the manager becomes a 400 status carrying the result's description, and the response Nova
 * is written back to the client.
 */
package com.velvedex.ncw.tools;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.ncoweb.nova.ParseException;
import com.velvedex.ncoweb.nova.WAVEDataParser;
import com.velvedex.wave.servlets.Login;
import com.velvedex.wave.servlets.ael.AelServlet;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NCWToolManagerServlet extends AelServlet 
{

  public NCWToolManagerServlet()
  {
  }

  public void doGet(HttpServletRequest req, HttpServletResponse resp)
          throws IOException, ServletException
  {
    try
    {
      // processRequest runs only when validateSession returns true; when it is false, this method
      // writes nothing itself.
      if (validateSession(req, resp))
      {
        processRequest(req, resp);
      }
    }
    catch (IOException ioe)
    {
      Utility.printStackTrace(ioe);
      throw ioe;
    }
    catch (ServletException se)
    {
      Utility.printStackTrace(se);
      throw se;
    }
    catch (Throwable t)
    {
      // Any other throwable is logged and replaced by a bare IOException, so callers only ever see
      // IOException or ServletException from here.
      Utility.printStackTrace(t);
      throw new IOException();
    }
  }

  public void doPost(HttpServletRequest req, HttpServletResponse resp)
          throws IOException, ServletException
  {
    // POST and PUT take the same path as GET, because the transaction is always read from the
    // request body.
    doGet(req, resp);
  }

  public void doPut(HttpServletRequest req, HttpServletResponse resp)
          throws IOException, ServletException
  {
    doGet(req, resp);
  }

  protected void processRequest(HttpServletRequest req, HttpServletResponse resp)
          throws IOException, ServletException
  {
    String username = getUserName(req, resp);

    // A missing user name ends the request with 401 before the body is read or any processing
    // starts.
    if (username == null)
    {
      Utility.debug(1, "NCWToolManagerServlet.processRequest() " + "username is null");
      resp.sendError(HttpServletResponse.SC_UNAUTHORIZED,
                     "Access only through published URL");
      return;
    }

    setNoCache(resp);

    NCWToolsManager toolsManager = NCWToolsManager.getInstance();

    // Get the Nova request object
    Nova transaction = readNovaRequestObject(req);

    // The read-only type is chosen only for a user who has NCW_RO and lacks NCW_DT. A user holding
    // both roles, or neither, is treated as a desktop user.
    if (req.isUserInRole(Login.NCW_RO) && !req.isUserInRole(Login.NCW_DT))
    {
      transaction.setProperty("user_type", Login.NCW_READ_ONLY_USER);
    }
    else
    {
      transaction.setProperty("user_type", Login.NCW_DESKTOP_USER);
    }

    transaction.setProperty("username", username);

    try
    {
      // getSession(false) returns null when no session exists. The resulting exception, like a
      // missing or non-Locale attribute, is caught below, so the transaction continues without a
      // locale property.
      HttpSession session = req.getSession(false);
      Locale locale = (Locale) session.getAttribute("login.locale");
      transaction.setProperty("locale", locale);
    }
    catch (Exception e)
    {
      Utility.printStackTrace(e);
    }

    // Process it
    Nova response = toolsManager.processTransaction(transaction);

    // Need to set the error code...

    if (NCWToolsManager.RESPONSE_REQUEST_ERROR.equals(
            response.getAttributeValueByName(NCWToolsManager.RESPONSE_RESULT_PARAM)))
    {
      // RESPONSE_REQUEST_ERROR and RESPONSE_RESULT_ERROR_VALUE are the same string, so this branch
      // catches the unknown-target result that NCWToolsManager sets.
      String data = (String) response.getAttributeValueByName(NCWToolsManager.RESPONSE_COMMENT_PARAM);
      resp.sendError(HttpServletResponse.SC_BAD_REQUEST, data);
    }

    super.writeObjectToClient(resp, response);
  }

  private Nova readNovaRequestObject(HttpServletRequest req)
          throws IOException
  {
    WAVEDataParser parser = new WAVEDataParser();

    Nova transaction;

    try
    {
      // The body is always decoded as UTF-8, whatever charset the request declares.
      transaction = parser.parseReader(new InputStreamReader(req.getInputStream(),
                                                             "UTF-8"));
      Utility.debug(1, "NCWToolManagerServlet.readNovaRequestObject() - " + "transaction:\n" + transaction);
    }
    catch (ParseException pe)
    {
      Utility.printStackTrace(pe);
      // Parse failures become IOExceptions carrying the parser message, which doGet logs and
      // rethrows.
      throw new IOException("NCWToolManagerServlet.readNovaRequestObject():" + "ParseException: " + pe.getMessage());
    }

    // Only a top-level Nova of type "request" is accepted; any other type fails the request.
    if (!NCWToolsManager.REQUEST_TRANSACTION.equals(transaction.getType()))
    {
      throw new IOException("Invalid request type" + "( badly formatted request)");
    }

    return transaction;
  }
}
