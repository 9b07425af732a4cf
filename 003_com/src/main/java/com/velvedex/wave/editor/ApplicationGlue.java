package com.velvedex.wave.editor;

import com.velvedex.wave.glue.ConnectionWatch;
import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

/**
 * Concrete implementation of the HttpGlue interface to the presentation server, for use in an application context.
 */
class ApplicationGlue implements HttpGlue {
	private ConnectionWatch _watcher;
	private String _host;
	private String _persistCookie;

	private HttpPutGlue _putGlue;
	private HttpGetGlue _getGlue;
	private HttpPostGlue _postGlue;

	private static final String SESSIONID = "SESSIONID";

	/**
	 * Constructor
	 * @param address The address of the presentation server
	 * @param watch The watcher of the presentation connection
	 */
	ApplicationGlue(String address, ConnectionWatch watch) {
		_watcher = watch;
		_host = address;

		_getGlue = new HttpGetGlue();
		_putGlue = new HttpPutGlue();
		_postGlue = new HttpPostGlue();
	}

	/**
	 * Performs a GET operation on the URI
	 * @param uri The URI of the resource
	 * @param opName Optional instructions to the servlet
	 * @param opValue Optional name parameter for the instruction
	 * @return The HTTP reply from the servlet.
	 */
	public HttpReply doGet(String uri, String opName, String opValue) {
		HttpReply reply = new HttpReply();
		try {
			WebtopURLConnection connection = getConnection(uri);
			if (opName != null) {
				connection.setRequestProperty("OperationType", opName);
				if (opValue != null) {
					connection.setRequestProperty("ParameterName", opValue);
				}
			}

			reply = _getGlue.processRequest(connection, true);
		} catch (Exception e) {
			_watcher.reconnect();
		}

		return reply;
	}

	/**
	 * Performs a PUT operation on the URI
	 * @param uri The URI of the resource
	 * @param opName Optional instructions to the servlet
	 * @param opValue Optional parameter for the instruction
	 * @param is The content of the PUT
	 * @return The HTTP reply from the servlet.
	 */
	public HttpReply doPut(String uri, String opName, String opValue, InputStream is) {
		HttpReply reply = new HttpReply();
		try {
			WebtopURLConnection connection = getConnection(uri);
			connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
			if (opName != null) {
				connection.setRequestProperty("OperationType", opName);
				if (opValue != null) {
					connection.setRequestProperty("ParameterName", opValue);
				}
			}

			reply = _putGlue.processRequest(connection, is, true);

		} catch (Exception ioe) {
			_watcher.reconnect();
		}

		return reply;
	}

	/**
	 * Performs a POST operation on the URI
	 * @param uri The URI of the resource
	 * @param formData The contents of the form data
	 * @return The HTTP reply from the servlet.
	 */
	public HttpReply doPost(String uri, String formData) {
		HttpReply reply = new HttpReply();

		try {
			WebtopURLConnection connection = getConnection(uri);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			reply = _postGlue.processRequest(connection, formData, true);
		} catch (Exception ioe) {
			_watcher.reconnect();
		}

		return reply;
	}

	/**
	 * Performs any authentication and initialisation required to initiate a interaction with the presentation
	 * server.
	 * 
	 * @param url The login URL
 	 * @param username The name of the user to login
 	 * @param password The password
 	 * @return <b>true</b> if the login was successful, <b>false</b> otherwise
	 */
	public boolean initialiseConnection(String url, String username, String password) throws IOException {
		URL loginurl;
		try {
			loginurl = new URL(getProtocol() + "://" + _host + "/" + url);
		} catch(Exception e) {
			Utility.debug(1, "Failed to connect to Wave server for authentication");
			return false;
		}

		URLConnection clientConn = loginurl.openConnection();

		try {
	      // Send the credentials and pick up the session cookie from the reply
			clientConn.setRequestProperty ("X-User", username);
			clientConn.setRequestProperty ("X-Pass", password);
			Object reply = clientConn.getContent();

			String tmpcookie = clientConn.getHeaderField("Set-Cookie");

			return saveCookie(tmpcookie);
		} catch(FileNotFoundException e) {
            // Not treated as a failure: the cookie is still taken from the reply.
            String tmpcookie = clientConn.getHeaderField("Set-Cookie");

			return saveCookie(tmpcookie);
        }  catch(IOException e) {
			Utility.debug(3, "Connection failed:" + e.getMessage());
		}

		return false;
	}

	protected boolean setCookie(String cookie) {
		StringTokenizer strTok = null;
		String token = null;

		if (cookie == null)
			return false;

		strTok = new StringTokenizer(cookie,";");
		while (strTok.hasMoreTokens()) {
			token = strTok.nextToken();
			if (isSessionID(token)) {
				_persistCookie = token;
				return true;
			}
		}

		// none found...
		_persistCookie = null;
		return false;
	}

	protected String getProtocol() {
		return "http";
	}

	boolean saveCookie(String cookie) {
		if(cookie == null) {
			return false;
		}

		StringTokenizer st = new StringTokenizer(cookie, ";");
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if(isSessionID(token)) {
				setCookie(token);

				return true;
			}
		}

		setCookie(null);
		return false;
	}

	protected WebtopURLConnection getConnection(String url) throws IOException {
		return getConnection(url, true);
	}

	protected WebtopURLConnection getConnection(String url,boolean followRedirects) throws IOException {
		URL targetUrl = null;
		WebtopURLConnection clientConn = null;

		try {
			targetUrl = new URL(getUrlString(url));

			clientConn = new WebtopURLConnection(targetUrl.openConnection());
			clientConn.setFollowRedirects(followRedirects);

			if(_persistCookie != null) {
				clientConn.setRequestProperty("Cookie", _persistCookie);
			}
		} catch(ClassCastException CCEx) {
			Utility.debug(3, "Connection failed:" + CCEx.getMessage());
		} catch(IOException IOEx) {
			Utility.debug(3, "Connection failed:" + IOEx.getMessage());
		} catch(Exception e) {
			Utility.debug(3, "Connection failed:" + e.getMessage());
		}

		return clientConn;
	}

	protected String getUrlString(String tail) {
		return getProtocol() + "://" + _host + "/" + tail;
	}

	private boolean isSessionID(String token) {
		if(token == null) {
			return false;
		}

		int tokenLength = token.length();

		for(int i = 0; i <= tokenLength; i++) {
			if(token.substring(i).toUpperCase().startsWith(SESSIONID)) {
				return true;
			}
		}

		return false;
	}

}
