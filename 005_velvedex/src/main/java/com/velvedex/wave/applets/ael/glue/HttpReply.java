/*
 * HttpReply copies an HTTP response from a WebtopURLConnection into a holder of plain fields:
 * status code, message, content type, length, and the body as a stream or a content object, plus
 * the error stream. Callers pick setFromStream or setFromContent. Each fetches the body first and
 * then calls setBaseValues for status and headers. Until one of these or a setter runs, the fields
 * describe a 200 OK reply with no body.
 */
package com.velvedex.wave.applets.ael.glue;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HttpReply
{

    /**
     * These defaults survive only on an instance that no setFrom method or setter has touched.
     */
    protected int _httpResponseCode = 200;
    protected String _httpResponseMessage = "OK";
    protected String _contentType = null;

    /**
     * -1 is the starting value; setBaseValues overwrites it with whatever the connection reports.
     */
    protected int _contentLength = -1;
    /**
     * Only one body field is filled per reply: setFromContent sets _content and setFromStream sets
     * _inputStream, so the other keeps its prior value, null on a fresh instance.
     */
    protected Object _content = null;
    protected InputStream _inputStream = null;
    protected InputStream _errorStream = null;

    public HttpReply()
    {
    }

    /**
     * Touches neither body field, so it can run after either body fetch.
     */
    protected void setBaseValues(WebtopURLConnection clientConnection)
            throws IOException
    {
        setResponseCode(clientConnection.getResponseCode());
        setResponseMessage(clientConnection.getResponseMessage());
        setErrorStream(clientConnection.getErrorStream());
        setContentType(clientConnection.getContentType());
        setContentLength(clientConnection.getContentLength());
    }

    /**
     * The input stream is fetched first. If that throws, the exception is logged, at level 1 for
     * FileNotFoundException and level 0 otherwise, and the status and headers are then read from
     * the connection again; an exception from that read reaches the caller.
     */
    public void setFromStream(WebtopURLConnection clientConnection)
            throws IOException, Exception
    {
        try
        {
            // When this throws, setInputStream is skipped and _inputStream keeps its earlier
            // value, so a caller should check the response code and error stream instead.
            setInputStream(clientConnection.getInputStream());
            setBaseValues(clientConnection);
        } catch (FileNotFoundException fnfe)
        {
            ClientLogger.log(1,
                             new StringBuffer().append("HttpReply.setFromStream() ").append(fnfe.getMessage()).toString());
            setBaseValues(clientConnection);
        } catch (Exception e)
        {
            ClientLogger.log(0,
                             new StringBuffer().append("HttpReply.setFromStream() ").append(e.getMessage()).toString());
            setBaseValues(clientConnection);
        }
    }

    /**
     * Unlike setFromStream, an exception from getContent propagates at once and setBaseValues
     * never runs.
     */
    public void setFromContent(WebtopURLConnection clientConnection)
            throws IOException
    {
        setContent(clientConnection.getContent());
        setBaseValues(clientConnection);
    }

    public int getResponseCode()
    {
        return _httpResponseCode;
    }

    public String getResponseMessage()
    {
        return _httpResponseMessage;
    }

    // get contents
    public InputStream getInputStream()
    {
        return _inputStream;
    }

    public Object getContent()
    {
        return _content;
    }

    public InputStream getErrorStream()
    {
        return _errorStream;
    }

    public int getContentLength()
    {
        return _contentLength;
    }

    public String getContentType()
    {
        return _contentType;
    }

    // set contents
    public void setResponseCode(int responseCode)
    {
        _httpResponseCode = responseCode;
    }

    public void setResponseMessage(String message)
    {
        _httpResponseMessage = message;
    }

    public void setInputStream(InputStream inputStream)
    {
        _inputStream = inputStream;
    }

    public void setContent(Object content)
    {
        _content = content;
    }

    public void setErrorStream(InputStream errorStream)
    {
        _errorStream = errorStream;
    }

    public void setContentLength(int contentLength)
    {
        _contentLength = contentLength;
    }

    public void setContentType(String contentType)
    {
        _contentType = contentType;
    }
}
