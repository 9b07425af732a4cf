/*
 * Collects the status, content type and length of a reply from a WebtopURLConnection and exposes
 * its body as a stream or as text. setFromStream or setFromContent must run first: they connect,
 * keep the connection, and copy its header values through setBaseValues. After that the plain
 * getters read those copies, while getInputStream and getContent read live from the kept
 * connection. The two setters differ on failure: setFromStream passes a connection IOException on
 * to the caller, setFromContent drops it and leaves the default values in place.
 */
package com.velvedex.wave.glue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Description:  A representation of an HTTP response. This wraps the abstract
 *               interface to a variety of communication mechanisms (and threading
 *               models) hiding these details from the users.
 */

public class HttpReply
{
    /**
     * Stays 500 until setBaseValues or setResponseCode replaces it, so a reply whose connection
     * failed inside setFromContent reports 500.
     */
    protected int _httpResponseCode = 500;
    protected String _httpResponseMessage = null;
    protected String _contentType = null;
    /**
     * -1 means the length is unknown, the same convention URLConnection.getContentLength uses.
     */
    protected int _contentLength = -1;
    protected Object _content = null;
    protected InputStream _inputStream = null;
    protected InputStream _errorStream = null;
    protected WebtopURLConnection _clientConnection;
    
    
    /**
     * Reads content type and length before the response code; for a non-HTTP connection
     * getResponseCode also buffers the body in order to guess the code.
     */
    protected void setBaseValues (WebtopURLConnection clientConnection)
    throws IOException
    {
        boolean retryConnection = false;
        
        do
        {
            setContentType (clientConnection.getContentType ());
            setContentLength (clientConnection.getContentLength ());
            setResponseCode (clientConnection.getResponseCode ());
        }
        while (retryConnection);
    }
    
    public void setFromStream (WebtopURLConnection clientConnection)
    throws IOException
    {
        boolean retryConnection = false;
        
        do
        {
            try
            {
                clientConnection.connect ();
                setConnection (clientConnection);
                setBaseValues (clientConnection);
            }
            catch (IOException ioe)
            {
                throw ioe;
            }
        }
        while (retryConnection);
    }
    
    public void setFromContent (WebtopURLConnection clientConnection)
    throws IOException
    {
        boolean retryConnection = false;
        
        do
        {
            try
            {
                clientConnection.connect ();
                setConnection (clientConnection);
                setBaseValues (clientConnection);
            }
            catch (IOException ioe)
            {
            }
        }
        while (retryConnection);
    }
    
    protected void setConnection (WebtopURLConnection connection)
    {
        _clientConnection = connection;
    }
    
    public int getResponseCode ()
    {
        return (_httpResponseCode);
    }
    
    public String getResponseMessage ()
    {
        return (_httpResponseMessage);
    }
    
    /**
     * Any failure, including no connection having been set yet, yields null instead of an
     * exception.
     */
    public InputStream getInputStream ()
    {
        InputStream inStream;
        
        try
        {
            inStream = _clientConnection.getInputStream ();
        }
        catch (Exception e)
        {
            inStream = null;
        }
        
        return (inStream);
    }
    
    /**
     * Decodes the body as UTF-8 line by line and ends every line with '\n', so a body of "a\r\nb"
     * becomes "a\nb\n"; returns null when there is no stream or reading fails.
     */
    public String getContent ()
    {
        InputStream inStream = getInputStream ();
        
        if (inStream == null)
        {
            return (null);
        }
        
        try
        {
            BufferedReader reader = new BufferedReader (new InputStreamReader (inStream, "UTF-8"));
            StringBuffer buffer = new StringBuffer ();
            String line;
            
            line = reader.readLine ();
            
            while (line != null)
            {
                buffer.append (line);
                buffer.append ('\n');
                line = reader.readLine ();
            }
            
            return (buffer.toString ());
        }
        catch (Exception e)
        {
            return (null);
        }
    }
    
    
    /**
     * Only setErrorStream sets this value; setBaseValues does not copy the connection's error
     * stream.
     */
    public InputStream getErrorStream ()
    {
        return (_errorStream);
    }
    
    public int getContentLength ()
    {
        return (_contentLength);
    }
    
    public String getContentType ()
    {
        return (_contentType);
    }
    
    public void setResponseCode (int responseCode)
    {
        _httpResponseCode = responseCode;
    }
    
    public void setResponseMessage (String message)
    {
        _httpResponseMessage = message;
    }
    
    
    public void setErrorStream (InputStream errorStream)
    {
        _errorStream = errorStream;
    }
    
    public void setContentLength (int contentLength)
    {
        _contentLength = contentLength;
    }
    
    public void setContentType (String contentType)
    {
        _contentType = contentType;
    }
    
    
}
