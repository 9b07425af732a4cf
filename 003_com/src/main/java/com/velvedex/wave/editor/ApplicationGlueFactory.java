/*
 * Builds an application glue factory that logs in with the given credentials before the glue is
 * handed over. A refused login or an I/O error becomes InitConnectionException.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.editor.glue.GlueFactory;
import com.velvedex.wave.glue.ConnectionWatch;
import com.velvedex.wave.glue.InitConnectionException;

import java.io.IOException;

class ApplicationGlueFactory extends GlueFactory {
	protected static String LOGIN_URL = "_thx1138_admin_login/";

	/**
	 * super.init runs only after a successful login. An IOException becomes
	 * InitConnectionException with the same message.
	 */
	ApplicationGlueFactory(String host, String username, String password, ConnectionWatch watcher)
			throws InitConnectionException {
		try {
			ApplicationGlue glue = new ApplicationGlue(host, watcher);

			if (glue.initialiseConnection(LOGIN_URL, username, password)) {
				super.init(glue);
			} else {
				throw new InitConnectionException("Unable to authenticate with server " + host);
			}
		} catch (IOException ioe) {
			throw new InitConnectionException(ioe.getMessage());
		}
	}

	/**
	 * Logs in again through the stored glue, which must be the ApplicationGlue passed to init. An
	 * I/O failure returns false.
	 */
	public boolean initialiseConnection(String username, String password) {
		try {
			return ((ApplicationGlue) _httpGlue).initialiseConnection(LOGIN_URL, username, password);
		} catch (IOException ioe) {
			return false;
		}
	}

}
