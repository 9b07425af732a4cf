package com.velvedex.wave.applets.ael.glue;

import com.velvedex.ncw.applet.utility.ClientLogger;
import com.velvedex.wave.applets.ael.common.AppletUtils;
import com.velvedex.wave.glue.WebtopURLConnection;

import java.io.IOException;
import java.net.URL;

/**
 * Class that helps to inteact with the http server.
 * Each of the methods use the same basic scheme described below.
 * All paramters are in "x=y&a=b" format.
 */
public class HttpGlue
{


    private String _host = null;

    private String _portalPrepend = "";

    /**
     * This is static, so one cookie set through any instance is sent by every HttpGlue in the same
     * class loader.
     */
    private static String _persistCookie = null;

    public HttpGlue(String hostname, String portalPrepend)
    {
        _host = hostname;
        _portalPrepend = portalPrepend;
    }

    public void setCookie(String cookie)
    {
        _persistCookie = cookie;
    }

    // This method escapes special characters as other methods like
    // URL constructors etc are not robust enough
    // Special characters that we need to take care of while encoding
    // here are '?' and '&'.
    public static String validateURL(String url)
    {
        if (url == null || url.equals(""))
            return "";

        // Only the first '?' stays as the query separator, and every later '?' becomes '&'. For
        // example, "a?b=1?c=2" becomes "a?b=1&c=2". A URL without '?' is returned unchanged.
        int index = url.indexOf("?");
        if (index != -1)
        {
            // Replace all occurences of '?' with '&'
            StringBuffer sb = new StringBuffer(url.replace('?', '&'));
            // Replace first occurence of '&' with '?' as '?'
            // should be used only once in the url
            sb.setCharAt(index, '?');
            return sb.toString();
        }
        return url;
    }



    public WebtopURLConnection getConnection(String url)
            throws IOException
    {
        URL targetUrl = null;
        WebtopURLConnection clientConn = null;
        // Normalising happens before trimming, so the index of the first '?' is taken on the
        // untrimmed string.
        url = validateURL(url);
        try
        {

            targetUrl = AppletUtils.convertToUrl(_host, _portalPrepend, url.trim());

            clientConn = new WebtopURLConnection(targetUrl.openConnection());

            // The cookie is attached only if one has been set; otherwise no Cookie header is
            // added.
            if (_persistCookie != null)
                clientConn.setRequestProperty("Cookie", _persistCookie);

        } catch (Exception e)
        {
           ClientLogger.logException(e);
           ClientLogger.log(0, new StringBuffer().append("HttpGlue.getConnection() caught exception ").append(url).toString());
        }
        // This is null when building the URL or opening the connection threw; that exception is
        // logged and not passed on.
        return clientConn;
    }

}
