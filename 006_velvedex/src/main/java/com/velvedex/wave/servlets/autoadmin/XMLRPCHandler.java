package com.velvedex.wave.servlets.autoadmin;

import com.velvedex.wave.acl.UserBox;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.servlets.NCOServlet;
import com.velvedex.wave.utility.LogFile;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.Base64;

public class XMLRPCHandler extends NCOServlet
{
	private AutoAdminXMLRPCServer xmlrpcServer = null;

	private static String NOAUTHORISATION = "Permission denied.";

	private static String UNAUTHORISED   =
		"WAAPI: " + NOAUTHORISATION +
		" Attempt to execute WAAPI commands from {0} as user {1}";

	private static String SHUTDOWN       = "** Server is shut down! ";

	/**
	 * Set up the server to accept requests from clients.
	 *
	 * @param config the <code>javax.servlet.ServletConfig</code> object.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		xmlrpcServer = AutoAdminXMLRPCServer.getInstance();
	}

	public void destroy()
	{
		xmlrpcServer = null;
	}

	/**
	 * Executes XML-RPC requests.
	 *
	 * @param req an <code>HttpServletRequest</code> object.
	 * @param res an <code>HttpServletResponse</code> object.
	 */
	public void doPost(HttpServletRequest  req,
	                   HttpServletResponse res) throws ServletException, IOException
	{
		String auth                                  = req.getHeader("Authorization");
		String user                                  = "";
		String password                              = "";
		OutputStream output                          = null;
		byte[] result                                = null;
		StringBuffer capture                         = new StringBuffer();
		boolean shutdown                             = false;

		if (auth == null) // No authorisation string sent
		{
			result = buildResponse(NOAUTHORISATION).getBytes();
			sendRes(res, output, result);
			LogFile.println("WAAPI: " + NOAUTHORISATION);
		}
		else // Have an authorisation string
		{
			// The header must be "Basic " plus Base64; parseAuth drops the first six characters
			// without checking the scheme.
			Vector v = parseAuth(auth);

			user     = (String) v.get(0);
			password = (String) v.get(1);

			if (validateAuth(user, password, req.getRemoteAddr()))
			{
				LogFile.println("Executing WAAPI commands for " + user + " ...");
				result = xmlrpcServer.execute(req.getInputStream());

				// The whole response is scanned as text, so any result that mentions
				// server.shutdown anywhere is replaced by the shut-down notice.
				if ((new String(result)).indexOf("server.shutdown") != -1)
				{
					LogFile.println(user + " is shutting down the server");
					result   = buildResponse(SHUTDOWN).getBytes();
					shutdown = true;
				}

				// The reply is written and flushed before the pause and exit, so the client
				// receives it before the process ends.
				sendRes(res, output, result);

				if (shutdown)
				{
					try
					{
						// A three second pause before System.exit gives the response time to
						// leave; if interrupted, the server is not stopped and the normal
						// completion is logged.
						Thread.sleep(3000);
						LogFile.println("Server is shut down.");
						System.exit(0);
					}
					catch(InterruptedException ie)
					{
						LogFile.println("Error shutting down the server: " +
						                ie.getMessage());
					}
				}

				LogFile.println("WAAPI commands for " + user + " executed.");
			}
			else  // Not authorised to access WAAPI interface
			{
				// MessageFormat fills {0} with the remote address and {1} with the user name.
				Object[] args =
				{
					req.getRemoteAddr(), user
				};

				String msg    = MessageFormat.format(UNAUTHORISED, args);

				result = buildResponse(msg).getBytes();
				sendRes(res, output, result);
				LogFile.println(msg);
			} // if (validateAuth)
		} // if (auth==null)
	}

	/**
	 * Return the servlet information.
	 */
	public String getServletInfo()
	{
		return "XMLRPCHandler XMLRPC requests";
	}

	/*************
	 * P R I V A T E   M E T H O D S
	 *************/

	/** Sends the result string to the client.
	 */
	private void sendRes(HttpServletResponse res,
	                     OutputStream output, byte[] result) throws IOException
	{
		res.setContentType("text/xml");
		res.setContentLength(result.length);

		output = res.getOutputStream();
		output.write(result);
		output.flush();
	}

	/**
	 * Parses the Basic authorisation string for the username and the password.
	 */
	private Vector parseAuth(String line)
	{
		// substring(6) skips the six characters of "Basic ", so a header shorter than six
		// characters throws.
		byte decodedBytes[] = Base64.decode(line.substring(6).toCharArray());
		String decodedText = new String(decodedBytes);

		// Extracts the username and password from the Basic Authentication
		// string.
		//
		int col = decodedText.indexOf(":");

		Vector sb = new Vector();
		sb.add(decodedText.substring(0, col)); // The user name
		sb.add(decodedText.substring(col + 1)); // The password

		return(sb);
	}

	/**
	 * Checks if a user has used a valid password and comes from an
	 * allowed address.
	 */
	private boolean validateAuth(String user, String password,
	                             String remoteAddress)
	{
		UserBox ub = UserBox.getInstance();

		// Only an allowUser result of 2 is accepted, and the remote address must also pass the
		// address check.
		return((ub.allowUser(user, password) == 2) &&
		(remoteAddress != null) &&
		adminip.isValidIPAddr(remoteAddress));
	}

	/**
	 * Build http response
	 */
	private String buildResponse(String message)
	{
		String response = "<?xml version='1.0'?><methodResponse><params><param>"
		                  + "<value><string>" + escapeXml(message) + "</string></value>"
		                  + "</param></params></methodResponse>";

		return(response);
	}

	/**
	 * Escapes XML markup characters in text placed inside the response.
	 */
	private static String escapeXml(String text)
	{
		if (text == null)
			return null;
		// Ampersand is replaced first so the entities added afterwards are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
} // class XMLRPCHandler
