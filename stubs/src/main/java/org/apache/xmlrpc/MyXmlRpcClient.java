/*
 * Stand-in for org.apache.xmlrpc.MyXmlRpcClient, which no release of Apache XML-RPC holds: a small
 * subclass of xmlrpc 1.1's XmlRpcClient for the WAAPI command-line client (wave.client.WAAPIClient).
 * That client writes each methodCall out as XML text itself, so execute(String) posts the text as
 * it is, with the Basic authentication set through setBasicAuthentication, and returns the value
 * of the server's methodResponse; a fault response throws XmlRpcException, as execute(String,
 * Vector) does.
 */
package org.apache.xmlrpc;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.Hashtable;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public class MyXmlRpcClient extends XmlRpcClient
{
    public MyXmlRpcClient(String url) throws MalformedURLException
    {
        super(url);
    }

    public Object execute(String request) throws XmlRpcException, IOException
    {
        Response response = new Response();
        try
        {
            byte[] body = request.getBytes("UTF-8");
            URLConnection con = url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);
            con.setRequestProperty("Content-Length", Integer.toString(body.length));
            con.setRequestProperty("Content-Type", "text/xml");
            if (auth != null)
                con.setRequestProperty("Authorization", "Basic " + auth);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.flush();
            response.parse(con.getInputStream());
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
        if (response.fault)
        {
            Hashtable fault = (Hashtable) response.result;
            throw new XmlRpcException(Integer.parseInt(fault.get("faultCode").toString()),
                ((String) fault.get("faultString")).trim());
        }
        return response.result;
    }

    /** Reads one methodResponse: its value, or the fault struct. */
    class Response extends XmlRpc
    {
        boolean fault;
        Object result;

        void objectParsed(Object what)
        {
            result = what;
        }

        public void startElement(String name, AttributeList atts) throws SAXException
        {
            if ("fault".equals(name))
                fault = true;
            else
                super.startElement(name, atts);
        }
    }
}
