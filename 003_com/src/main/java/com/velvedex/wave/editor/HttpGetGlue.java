/*
 * Sends a GET over the given connection and wraps the response in an HttpReply. The reply reads
 * the content object when byContent is true, or the raw stream otherwise.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.glue.WebtopURLConnection;

public class
        HttpGetGlue {


    public
    HttpGetGlue() {
    }

    public HttpReply
    processRequest(WebtopURLConnection clientConnection, boolean byContent)
            throws Exception {
        HttpReply reply = new HttpReply();
        // Any failure from connecting or reading propagates unchanged to the caller.
        try {
            // set up the connection for GET and open it
            clientConnection.setRequestMethod("GET");
            // The method must be set before connect.
            clientConnection.connect();

            if (byContent) {
                reply.setFromContent(clientConnection);
            } else {
                reply.setFromStream(clientConnection);
            }
            return reply;
        } catch (Exception E) {
            throw E;
        }
    }
}
