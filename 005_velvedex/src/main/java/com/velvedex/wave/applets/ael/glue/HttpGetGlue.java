/*
 * Issues an HTTP GET through the shared HttpGlue and returns an HttpReply. Both public entry
 * points go through processRequest and differ only in reading the reply as an input stream or as
 * the connection's content.
 */
package com.velvedex.wave.applets.ael.glue;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.glue.WebtopURLConnection;

/**
 * This gets content using the given url. This simulates "getting" the content from an ampersand based url.
 */
public class HttpGetGlue extends GlueBase
{

    public HttpGetGlue(HttpGlue httpGlue)
    {
        super(httpGlue);
    }

    public HttpReply getFromInputStream(String targetUrl) throws Exception
    {
        return processRequest(targetUrl, false);
    }

    public HttpReply getFromContent(String targetUrl) throws Exception
    {
        return processRequest(targetUrl, true);
    }


    public HttpReply processRequest(String targetUrl, boolean byContent)
            throws Exception
    {
        HttpReply reply = new HttpReply();

        try
        {
            // When the URL cannot be opened, getConnection logs the problem and returns null, so
            // the next call throws into the catch below.
            WebtopURLConnection clientConnection = _httpGlue.getConnection(targetUrl);
            clientConnection.setRequestMethod("GET");

            if (byContent)
                reply = getByContent(clientConnection);
            else
                reply = getByInputStream(clientConnection);

        } catch (Exception E)
        {
            ClientLogger.logException(E);
            throw E;
        }

        return reply;
    }
}
