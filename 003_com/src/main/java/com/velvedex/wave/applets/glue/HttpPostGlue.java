/*
 * Writes a form string as a POST body and reads the reply, either from the content or from the
 * stream. The caller chooses which through byContent.
 */
package com.velvedex.wave.applets.glue;

import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class HttpPostGlue {

	protected HttpReply processRequest(WebtopURLConnection clientConnection, String data, boolean byContent)
			throws Exception {
		HttpReply reply = new HttpReply();

		try {
			doPost(clientConnection, data);

			// Reading the reply must follow doPost, because the body is written and closed there.
			if (byContent) {
				reply.setFromContent(clientConnection);
			} else {
				reply.setFromStream(clientConnection);
			}
		} catch (Exception Ex) {
			throw Ex;
		}

		return reply;
	}

	protected void doPost(WebtopURLConnection clientConnection, String data) throws IOException {
		clientConnection.setRequestMethod("POST");
		clientConnection.setDoOutput(true);
		writePostData(clientConnection, data);
	}

	/**
	 * OutputStreamWriter without a charset encodes with the platform default. Closing the writer
	 * also closes the underlying stream.
	 */
	protected void writePostData(WebtopURLConnection clientConnection, String dataPostString) throws IOException {
		OutputStream out = clientConnection.getOutputStream();
		Writer writer = new OutputStreamWriter(out);
		writer.write(dataPostString);
		writer.close();
		out.close();
	}
}
