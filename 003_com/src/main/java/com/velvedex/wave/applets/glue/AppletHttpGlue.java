/*
 * Sends GET, PUT and POST requests to paths under a fixed base URL and hands each opened
 * connection to a per-method helper that builds the HttpReply. Every request goes through
 * getConnection, which adds the cookie held in a static field, so setCookie on any instance
 * affects all instances. Errors are printed to standard error instead of thrown.
 */
package com.velvedex.wave.applets.glue;

import com.velvedex.wave.glue.HttpGlue;
import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AppletHttpGlue implements HttpGlue {
	/**
	 * Static, so one cookie is shared by all instances; while null, no Cookie header is sent.
	 */
	private static String _persistCookie = null;

	private String _baseURL;

	private HttpGetGlue _getGlue;

	private HttpPutGlue _putGlue;

	private HttpPostGlue _postGlue;

	public AppletHttpGlue(String urlBase) {
		_baseURL = urlBase;

		_getGlue = new HttpGetGlue();
		_putGlue = new HttpPutGlue();
		_postGlue = new HttpPostGlue();
	}

	public void setCookie(String cookie) {
		_persistCookie = cookie;
	}

	/**
	 * An IOException reaches the caller; any other exception is swallowed and the result stays
	 * null.
	 */
	protected WebtopURLConnection getConnection(String url) throws IOException {
		URL targetUrl = null;
		WebtopURLConnection clientConn = null;

		try {
			targetUrl = new URL(getUrlString(url));
			clientConn = new WebtopURLConnection(targetUrl.openConnection());

			if (_persistCookie != null) {
				clientConn.setRequestProperty("Cookie", _persistCookie);
			}

		} catch (IOException ioe) {
			// IO failures are passed on to the caller
			throw ioe;

		} catch (Exception e) {}

		return clientConn;
	}

	protected String getUrlString(String tail) {
		return _baseURL + "/" + tail;
	}

	public HttpReply doGet(String uri, String opName, String opValue) {
		HttpReply reply = null;
		try {
			WebtopURLConnection connection = getConnection(uri);
			// ParameterName is sent only together with OperationType; a value without a name is
			// dropped.
			if (opName != null) {
				connection.setRequestProperty("OperationType", opName);
				if (opValue != null) {
					connection.setRequestProperty("ParameterName", opValue);
				}
			}

			reply = _getGlue.processRequest(connection);
		} catch (Exception e) {
			// On any failure the reply stays null.
			System.err.println("AppletHttpGlue.doGet() caught exception " + e.getMessage());
		}
		return reply;
	}

	public HttpReply doPut(String uri, String opName, String opValue, InputStream is) {
		HttpReply reply = null;
		try {
			WebtopURLConnection connection = getConnection(uri);
			if (opName != null) {
				connection.setRequestProperty("OperationType", opName);
				if (opValue != null) {
					connection.setRequestProperty("ParameterName", opValue);
				}
			}

			reply = _putGlue.processRequest(connection, is);
		} catch (Exception e) {
			System.err.println("AppletHttpGlue.doPut() caught exception " + e.getMessage());
		}
		return reply;
	}

	public HttpReply doPost(String uri, String formData) {
		// Starts as a new HttpReply, so a failed post returns that object rather than null.
		HttpReply reply = new HttpReply();

		try {
			WebtopURLConnection connection = getConnection(uri);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			reply = _postGlue.processRequest(connection, formData, true);
		} catch (Exception e) {
			System.err.println("AppletHttpGlue.doPost() caught exception " + e.getMessage());
		}

		return reply;
	}
}
