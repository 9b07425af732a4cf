package com.velvedex.wave.glue;

import java.io.InputStream;

/**
 * Description:  The primary interface to a set of class which understand how to
 *               speak http to the webtop glue server. There is one such
 *               implementation for each mode in which the webtop glue server can be
 *               run - applet, servlet etc.
 */

public interface HttpGlue
{
    
    /**
     * Performs a GET operation on the specified URL et.al.
     *
     * @param    _urlString        URL to use for GET
     * @param    opName            name of operation to perform
     * @param    propType        value of operation to perform.
     * @return    _reply            the HttpReply returned for this GET request
     */
    public HttpReply doGet (
        String _urlString,
        String opName,
        String propType);
    
    /**
     * Performs a PUT operation on the specified URL et.al.
     *
     * @param    _urlString        URL to use for PUT
     * @param    opName            name of operation to perform
     * @param    propType        value of operation to perform.
     * @param    dataStream        data stream to be used in PUT request
     * @return    _reply            the HttpReply returned for this PUT request
     */
    public HttpReply doPut (
        String _urlString,
        String opName,
        String propType,
        InputStream dataStream);
    
    /**
     * Performs a POST operation on the specified URL et.al.
     *
     * @param    _urlString        URL to use for POST
     * @param    dataStream        data to be used in POST request
     * @return    _reply            the HttpReply returned for this POST request
     */
    public HttpReply doPost (
        String _urlString,
        String dataStream);
}
