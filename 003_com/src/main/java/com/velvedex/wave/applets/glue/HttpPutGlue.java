/*
 * Sends a PUT whose body is copied from an input stream and returns the reply read from the
 * connection content. The request method and output mode are set before the body is written, and
 * the reply is read only after the body stream is flushed and closed.
 */
package com.velvedex.wave.applets.glue;

import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.glue.WebtopURLConnection;
import com.velvedex.wave.utility.StreamCopier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpPutGlue {
    protected HttpReply processRequest(
        WebtopURLConnection clientConnection,
        InputStream inputStream)
        throws Exception {

        HttpReply reply = new HttpReply();

        try {
            //perform put and request
            doPut(clientConnection, inputStream);

            reply.setFromContent(clientConnection);
        } catch (Exception Ex) {
            throw Ex;
        }
        return reply;
    }

    /**
     * The method and doOutput must be set before getOutputStream is called in writePutData. The
     * connection will not accept them once output has started.
     */
    protected void doPut(WebtopURLConnection clientConnection, InputStream inputStream)
        throws IOException {
        clientConnection.setRequestMethod("PUT");
        clientConnection.setDoOutput(true);
        writePutData(clientConnection, inputStream);
    }

    /**
     * Copies the whole input stream into the request body. Flushing and then closing the stream
     * ends the body before the reply is read.
     */
    protected void writePutData(WebtopURLConnection clientConnection, InputStream inputStream) throws IOException {
    	OutputStream out = clientConnection.getOutputStream();
        StreamCopier.copy(inputStream, out);
        out.flush();
        out.close();
    }

}
