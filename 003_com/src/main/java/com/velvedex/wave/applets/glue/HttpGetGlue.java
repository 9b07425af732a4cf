/*
 * Reads the content of an already prepared connection into a new HttpReply, and passes any failure
 * on to the caller.
 */
package com.velvedex.wave.applets.glue;

import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.glue.WebtopURLConnection;

public class HttpGetGlue {

	public HttpReply processRequest(WebtopURLConnection clientConnection) throws Exception {
		HttpReply reply = new HttpReply();
		try {
			reply.setFromContent(clientConnection);
		} catch (Exception E) {
			throw E;
		}
		return reply;
	}
}
