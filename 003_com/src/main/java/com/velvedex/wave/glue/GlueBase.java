package com.velvedex.wave.glue;

import java.io.InputStream;

/**
 * Shared base for glue objects; every request is handed to the HttpGlue given at construction.
 */
public abstract class GlueBase
{
    protected HttpGlue _httpGlue;
    
    String _connectionState;
    /**
     * Request mode flags, with 0 for reading the stream and 1 for reading the content.
     */
    protected static final int _GET_STREAM = 0;
    protected static final int _GET_CONTENT = 1;
    
    
    /**
     * The glue is stored as given, so a null glue only fails later, when a request is made.
     */
    protected GlueBase (HttpGlue glue)
    {
        _httpGlue = glue;
    }
    
    public void setConnectionState (String state)
    {
        _connectionState = state;
    }
    
    public String getConnectionState ()
    {
        return _connectionState;
    }
    
    /**
     * Performs a GET operation on the specified URL et.al.
     *
     * @param _urlString  URL to use for GET
     * @param opName      name of operation to perform
     * @param propType    value of operation to perform.
     * @return            the HttpReply returned for this GET request
     */
    public HttpReply getURL (String _urlString, String opName, String propType)
    {
        // The reply comes straight from the HttpGlue implementation; no retry or error mapping
        // happens here.
        HttpReply _reply = _httpGlue.doGet (_urlString, opName, propType);
        
        return (_reply);
    }
    
    public HttpReply putURL (String _urlString, String opName, String propType,
                             InputStream dataStream)
    {
        HttpReply _reply = _httpGlue.doPut (_urlString, opName, propType,
                                            dataStream);
        
        return (_reply);
    }
    
    public HttpReply putURL (String _urlString, InputStream dataStream)
    {
        // Passes null for the operation name and property type, leaving them to the HttpGlue
        // implementation.
        return (putURL (_urlString, null, null, dataStream));
    }
    
    public HttpReply postURL (String _urlString, String dataStream)
    {
        HttpReply _reply = _httpGlue.doPost (_urlString, dataStream);
        
        return (_reply);
    }
    
}
