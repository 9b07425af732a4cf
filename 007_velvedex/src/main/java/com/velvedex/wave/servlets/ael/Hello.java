/*
 * Answers a client's opening request. It checks the session and user, creates a per-session
 * EntitySerialTracker the first time, and sends back a serialized transaction saying who the user
 * is and that they are authenticated. A failed check either returns after a debug message or sends
 * a 401 error.
 */
package com.velvedex.wave.servlets.ael;

import com.velvedex.ncoweb.nova.Nova;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class  Hello
	extends AelServlet
	{

  	public void doGet(HttpServletRequest req, HttpServletResponse resp)
    	 throws ServletException, IOException
  	  {
  	  setNoCache(resp);

  	  // When validation fails, this method writes nothing more itself.
  	  if (!validateSession(req, resp))
        {
		    Utility.debug(1, "Hello.doGet() validateSession failed!");
        return;
        }

  	  	// Passing false means no new session is created; without an existing session the client
  	  	// gets a 401.
  	  	HttpSession session = req.getSession(false);
		if (session == null){
		    Utility.debug(1, "Hello.doGet() session is null!");
  	  	    resp.sendError(resp.SC_UNAUTHORIZED, "You do not have permission to use the Active Event List.");
		    return;
        }
		// Stored only when absent, so repeated requests in one session keep the same tracker and
		// its recorded row IDs.
		if(session.getValue("EntitySerialTracker") == null)
		    session.putValue("EntitySerialTracker", new EntitySerialTracker());

		String username = getUserName(req, resp);
		if (username == null)
	    {
		    Utility.debug(1, "Hello.doGet() username is null!");
  	  	    resp.sendError(resp.SC_UNAUTHORIZED, "Access only through published URL");
		    return;
	    }

		Nova transaction = new Nova("transaction");

		Nova sessionNova = new Nova("session");
		transaction.addNova(sessionNova);
		sessionNova.setProperty("username", username);
		// The flag is sent as the string "true", not a Boolean.
		sessionNova.setProperty("authenticated", "true");

		try{
 			OutputStream os = resp.getOutputStream();
			if (os != null)
			{
    			ObjectOutputStream obos = new ObjectOutputStream(os);
			  	obos.writeObject(transaction);
			  	obos.flush();
			  	obos.close();
 			}
			else
 				Utility.debug(1, "Hello.handleRequest() outputstream is null!");
 		}
 		catch (IllegalStateException e)
 		{
	  	  	Utility.printStackTrace(e);
 			Utility.debug(1, "Hello.handleRequest() caught IllegalStateException " + e.getMessage());
 		}
 		catch (Throwable t)
 		{
	  	  	Utility.printStackTrace(t);
	  		Utility.debug(1, "Hello.handleRequest() caught Throwable " + t.getMessage());
        }
  	  }

  	public String getServletInfo()
  	  {
  	  return "Active Event List Hello servlet";
  	  }

	}
