/*
 * Sends a body copied from an InputStream with PUT and wraps the response in an HttpReply.
 * processRequest calls doPut, which sets the method and output mode, and writePutData then copies
 * the caller's stream into the connection. The reply is read only after the body is sent, from
 * content or stream as byContent selects. Errors at any step are rethrown unchanged.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.glue.WebtopURLConnection;
import com.velvedex.wave.utility.StreamCopier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class
        HttpPutGlue {

    public
    HttpPutGlue() {
    }

    protected HttpReply
    processRequest(WebtopURLConnection clientConnection, InputStream inputStream, boolean byContent)
            throws Exception {
        HttpReply reply = new HttpReply();
        try {
            // set up the connection for PUT and send the data
            doPut(clientConnection, inputStream);
            if (byContent) {
                reply.setFromContent(clientConnection);
            } else {
                reply.setFromStream(clientConnection);
            }
            return reply;
        } catch (Exception Ex) {
            throw Ex;
        }
    }

    protected void
    doPut(WebtopURLConnection clientConnection, InputStream inputStream) throws IOException {
        clientConnection.setRequestMethod("PUT");
        // Output mode is set before writePutData requests the output stream.
        clientConnection.setDoOutput(true);

        writePutData(clientConnection, inputStream);
    }

    protected void
    writePutData(WebtopURLConnection clientConnection, InputStream requestStream) throws IOException {

        OutputStream out = clientConnection.getOutputStream();

        // Copies the whole request stream into the connection; the explicit flush and close
        // follow, so the body is complete before the reply is read.
        StreamCopier.copy(requestStream, out);

        out.flush();

        out.close();
    }

}
