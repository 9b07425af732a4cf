/*
 * Sends a string body with POST and wraps the response in an HttpReply. processRequest calls
 * doPost, which sets the method and output mode, and writePostData then writes and closes the body
 * stream. Only after that is the reply read, from content or stream as byContent selects. The
 * steps are protected methods, so a subclass can replace one without rewriting the others.
 */
package com.velvedex.wave.editor;

import com.velvedex.wave.glue.HttpReply;
import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class
        HttpPostGlue {


    public
    HttpPostGlue() {
    }


    protected HttpReply
    processRequest(WebtopURLConnection clientConnection, String data, boolean byContent)
            throws Exception {
        // Failures from writing or reading are rethrown unchanged.
        HttpReply reply = new HttpReply();
        try {
            // set up the connection for POST and send the data
            doPost(clientConnection, data);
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
    doPost(WebtopURLConnection clientConnection, String data) throws IOException
    {
        clientConnection.setRequestMethod("POST");
        // Output mode is switched on before writePostData asks for the output stream.
        clientConnection.setDoOutput(true);

        writePostData(clientConnection, data);
    }

    protected void
    writePostData(WebtopURLConnection clientConnection, String dataPostString) throws IOException
    {
        OutputStream out = clientConnection.getOutputStream();
        // No charset is given, so the string is encoded with the platform default.
        Writer writer = new OutputStreamWriter(out);
        writer.write(dataPostString);
        // Closing the writer flushes its buffered text into out before out itself is closed.
        writer.close();
        out.close();
    }

}
