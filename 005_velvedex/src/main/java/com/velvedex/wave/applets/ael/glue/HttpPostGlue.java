/*
 * Sends an HTTP POST to a URL opened through the shared HttpGlue and wraps the reply in an
 * HttpReply. Each request sets the method, writes the body as UTF-8 if one is given, and only then
 * reads the response. The action code picks whether the response is read as an input stream or as
 * a content object. Failures are logged and rethrown to the caller.
 */
package com.velvedex.wave.applets.ael.glue;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Class that helps to inteact with the http server.
 * Each of the methods use the same basic scheme described below.
 * All paramters are in "x=y&a=b" format.
 * ie this class simulates "posting" the data to an "ampersand based url"
 */
public class HttpPostGlue extends GlueBase
{
    /**
     * These are the action codes for processRequest; any value other than _GET_STREAM, not only
     * _GET_CONTENT, reads the reply as content.
     */
    protected static final int _GET_STREAM = 0;
    protected static final int _GET_CONTENT = 1;

    public HttpPostGlue(HttpGlue httpGlue)
    {
        super(httpGlue);
    }

    public HttpReply getFromInputStream(String targetUrl, String dataPostString)
            throws Exception
    {
        return processRequest(targetUrl, dataPostString, _GET_STREAM);
    }

    public HttpReply getFromContent(String targetUrl, String dataPostString)
            throws Exception
    {
        return processRequest(targetUrl, dataPostString, _GET_CONTENT);
    }

    protected HttpReply processRequest(String targetUrl, String dataPostString, int action)
            throws Exception
    {
        HttpReply reply = new HttpReply();
        try
        {
            WebtopURLConnection clientConnection = _httpGlue.getConnection(targetUrl);

            // The body is posted before either read, so it goes out as part of this request.
            doPost(clientConnection, dataPostString);

            if (action == _GET_STREAM)
            {
                reply = getByInputStream(clientConnection);
            } else
            {
                reply = getByContent(clientConnection);
            }
        } catch (Exception Ex)
        {
            ClientLogger.log(0, "HttpPostGlue:processRequest: caught exception");
            ClientLogger.logException(Ex);
            throw Ex;
        }
        return reply;
    }

    protected void doPost(WebtopURLConnection clientConnection, String dataPostString)
            throws IOException
    {
        clientConnection.setRequestMethod("POST");
        // A null body still sends a POST, but output is not enabled and nothing is written; an
        // empty string enables output and writes zero characters.
        if (dataPostString == null)
            return;
        clientConnection.setDoOutput(true);
        writePostData(clientConnection, dataPostString);
    }

    protected void writePostData(WebtopURLConnection clientConnection, String dataPostString)
        throws IOException
    {
        Writer wr = null;
        try
        {
            // The string is written exactly as given, encoded as UTF-8; nothing here escapes it.
            wr = new OutputStreamWriter(clientConnection.getOutputStream(),"UTF-8");
            wr.write(dataPostString);
        }
        finally
        {
            if (wr!=null)
            {
                try
                {
                    // Closing flushes the writer's buffered characters to the connection; a close
                    // failure is only logged, so processRequest goes on to read the reply.
                    wr.close();
                }
                catch (IOException ex)
                {
                    ClientLogger.logException(ex);
                }
            }
        }
    }
}
