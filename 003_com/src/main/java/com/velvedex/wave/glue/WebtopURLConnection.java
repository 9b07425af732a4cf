/*
 * Wraps a URLConnection so callers can make HTTP-style calls on any connection type. When the
 * wrapped object is an HttpURLConnection, each HTTP call is forwarded to it. Otherwise the calls
 * are simulated: request properties and redirect settings are ignored, and the request method only
 * switches output on or off. In that mode the response code is guessed by peeking at the start of
 * the response body. The first of getInputStream or getResponseCode buffers the body and sets the
 * guessed code, and both return that same stream and code from then on. A PUT in simulated mode
 * makes getOutputStream start the body with a form field name.
 */
package com.velvedex.wave.glue;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLConnection;

/**
 * Description:  This class is responsible for passing through calls to a
 *               provided HttpURLConnection (or similar) object. Alternatively,
 *               if the connection provided is not of HttpURLConnection type, this
 *               class will provide a set of HTTP method call simulations.
 */

public class WebtopURLConnection
{
    /**
     * True only when the wrapped connection is an HttpURLConnection. It is chosen once in the
     * constructor and decides, in each method, whether to forward the call or simulate it.
     */
    protected boolean _passThrough;
    protected URLConnection _urlConnection;
    /**
     * Buffered response body for simulated mode. It is created lazily and then reused, so bytes
     * peeked by guessCodeFromStream are still there for the caller.
     */
    protected BufferedInputStream _responseStream = null;
    /**
     * Simulated response code. It starts at 500 and is replaced by guessCodeFromStream once the
     * response stream exists.
     */
    protected int _responseCode = 500;
    /**
     * Set by a PUT request in simulated mode, and never cleared. While set, getOutputStream writes
     * "MapContent=" before returning the stream.
     */
    protected boolean editorHack = false;
    
    
    
    /**
     * Creates a Webtop URL Connection wrapper for the provided URLConnection
     * object.
     *
     * @param    urlConnection        the UrlConnection object to wrap.
     */
    public WebtopURLConnection (URLConnection urlConnection)
    {
        _urlConnection = urlConnection;
        
        if (urlConnection instanceof HttpURLConnection)
        {
            _passThrough = true;
        }
        else
        {
            _passThrough = false;
        }
    }
    
    public URLConnection getConnection ()
    {
        return (_urlConnection);
    }
    
    public void setRequestProperty (String key, String value)
    {
        if (_passThrough)
        {
            _urlConnection.setRequestProperty (key, value);
        }
        else
        {
            return;
        }
    }
    
    public void setRequestMethod (String method) throws ProtocolException
    {
        if (_passThrough)
        {
            ((HttpURLConnection)_urlConnection).setRequestMethod (method);
        }
        else
        {
            // A plain URLConnection has no request method, so every method other than GET only
            // turns output on. The comparison is case-sensitive, so "get" also turns output on.
            if (!method.equals ("GET"))
            {
                _urlConnection.setDoOutput (true);
                if (method.equals ("PUT"))
                {
                    editorHack = true;
                }
            }
            else
            {
                _urlConnection.setDoOutput (false);
            }
        }
    }
    
    public void setDoOutput (boolean doOutput)
    {
        _urlConnection.setDoOutput (doOutput);
    }
    
    public boolean getFollowRedirects ()
    {
        if (_passThrough)
        {
            HttpURLConnection connection = (HttpURLConnection)_urlConnection;
            
            // getFollowRedirects and setFollowRedirects are static on HttpURLConnection, so they
            // read or change the default for all HTTP connections, not just this one.
            return (connection.getFollowRedirects ());
        }
        else
        {
            return (true);
        }
    }
    
    public void setFollowRedirects (boolean flag)
    {
        if (_passThrough)
        {
            HttpURLConnection connection = (HttpURLConnection)_urlConnection;
            
            connection.setFollowRedirects (flag);
        }
        else
        {
            return;
        }
    }
    
    public InputStream getInputStream () throws IOException
    {
        if (_passThrough)
        {
            return (_urlConnection.getInputStream ());
        }
        else
        {
            // Only the first call wraps the stream and guesses the code. Later calls return the
            // same buffered stream, which the peek has reset to its first byte.
            if (_responseStream == null)
            {
                _responseStream = new BufferedInputStream (_urlConnection.getInputStream ());
                
                _responseCode = guessCodeFromStream ();
            }
            
            return (_responseStream);
        }
    }
    
    public OutputStream getOutputStream () throws IOException
    {
        if (_passThrough)
        {
            return (_urlConnection.getOutputStream ());
        }
        else
        {
            // The prefix is written on every call while the flag is set, so a caller that fetches
            // the stream twice sends it twice.
            if (editorHack)
            {
                OutputStream out = _urlConnection.getOutputStream ();
                
                out.write ("MapContent=".getBytes ());
                
                return (out);
            }
            
            return (_urlConnection.getOutputStream ());
        }
    }
    
    public int getResponseCode () throws IOException
    {
        if (_passThrough)
        {
            return (((HttpURLConnection)_urlConnection).getResponseCode ());
        }
        else
        {
            // URLConnection ignores connect on a connection that is already open, so repeated
            // calls here are harmless.
            connect ();
            
            if (_responseStream == null)
            {
                BufferedInputStream is = new BufferedInputStream (_urlConnection.getInputStream ());
                
                _responseStream = is;
                _responseCode = guessCodeFromStream ();
            }
            
            return (_responseCode);
        }
    }
    
    public String getResponseMessage () throws IOException
    {
        if (_passThrough)
        {
            return (((HttpURLConnection)_urlConnection).getResponseMessage ());
        }
        else
        {
            return ("Undefined");
        }
    }
    
    public String getContentType () throws IOException
    {
        return (_urlConnection.getContentType ());
    }
    
    public InputStream getErrorStream ()
    {
        if (_passThrough)
        {
            return (((HttpURLConnection)_urlConnection).getErrorStream ());
        }
        else
        {
            // Simulated mode has no separate error stream. Error bodies arrive through
            // getInputStream and only affect the guessed code.
            return (null);
        }
    }
    
    public int getContentLength () throws IOException
    {
        return (_urlConnection.getContentLength ());
    }
    
    public Object getContent () throws IOException
    {
        return (_urlConnection.getContent ());
    }
    
    public void connect () throws IOException
    {
        _urlConnection.connect ();
    }
    
    /**
     * Peeks at up to 40 bytes, then matches text markers in them. If the body starts with "Error -
     * File Not Found" the result is 404; if "Server Error" appears within those bytes it is 500;
     * anything else, including an empty body, gives 200. It returns 500 when no stream has been
     * buffered yet.
     */
    public int guessCodeFromStream () throws IOException
    {
        if (_responseStream == null)
        {
            return (HttpURLConnection.HTTP_INTERNAL_ERROR);
        }
        else
        {
            // The mark limit of 50 is larger than the 40 bytes read, so reset stays valid and the
            // caller later reads from the first byte.
            _responseStream.mark (50);
            
            byte data[] = new byte[40];
            
            // For an empty stream read returns -1, which is treated as no bytes.
            int total = _responseStream.read (data, 0, 40);
            
            _responseStream.reset ();
            
            // A single read may return fewer bytes than are available, so a marker is found only
            // if it lies within the bytes that this one read returns.
            String stub = new String (data, 0, Math.max (total, 0));
            
            stub = stub.trim ();
            
            if (stub.indexOf ("Error - File Not Found") != -1)
            {
                return (HttpURLConnection.HTTP_NOT_FOUND);
            }
            else if (stub.indexOf ("Server Error") != -1)
            {
                return (HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
            else
            {
                return (HttpURLConnection.HTTP_OK);
            }
        }
    }
}
