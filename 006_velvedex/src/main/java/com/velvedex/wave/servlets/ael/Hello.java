/*
 * Confirms an Active Event List client's login: once the session checks pass, it makes sure the
 * session holds an EntitySerialTracker, then returns a serialized transaction whose session Nova
 * carries the user name and authenticated set to true. Each failed check stops the request, and
 * the null-session and null-user cases send 401 errors.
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

public class Hello extends AelServlet
{
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		setNoCache(resp);

		// When validation fails nothing is written here; the response is left as validateSession
		// left it.
		if (validateSession(req, resp) == false)
		{
			Utility.debug(1, "Hello.doGet() validateSession failed!");
			return;
		}

		// getSession(false) returns null rather than creating a session.
		HttpSession session = req.getSession(false);
		if (session == null)
		{
			Utility.debug(1, "Hello.doGet() session is null!");
			resp.sendError(resp.SC_UNAUTHORIZED, "You do not have permission to use the Active Event List.");
			return;
		}

		// The tracker is created once per session and reused by later requests in that session.
		if (session.getValue("EntitySerialTracker") == null)
		{
			session.putValue("EntitySerialTracker", new EntitySerialTracker());
		}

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
		sessionNova.setProperty("authenticated", "true");
		try
		{
			OutputStream os = resp.getOutputStream();
			// A null stream is only logged, leaving the response body empty.
			if (os == null)
			{
				Utility.debug(1, "Hello.handleRequest() outputstream is null!");
			}
			else
			{
				ObjectOutputStream obos = new ObjectOutputStream(os);
				obos.writeObject(transaction);
				obos.flush();
				obos.close();
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			Utility.debug(1, "Hello.handleRequest() caught IllegalStateException " + e.getMessage());
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			Utility.debug(1, "Hello.handleRequest() caught Throwable " + t.getMessage());
		}
	}

	/**
	 * @see javax.servlet.Servlet#getServletInfo()
	 */
	public String getServletInfo()
	{
		return "Active Event List Hello servlet";
	}
}
