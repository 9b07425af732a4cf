/*
 * Lazily creates one shared XML-RPC server instance and offers a switch for the XML-RPC library's
 * debug output.
 */
package com.velvedex.wave.autoadmin.xml_rpc;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcServer;

public class AutoAdminXMLRPCServer extends XmlRpcServer
{
	private AutoAdminXMLRPCServer()
	{
		super();
	}

	private static AutoAdminXMLRPCServer _instance = null;

	public static AutoAdminXMLRPCServer getInstance()
	{
		if (_instance == null)
			_instance = new AutoAdminXMLRPCServer();

		return _instance;
	}

	public static void setDebug(boolean d)
	{
		// The flag is set through a static call on XmlRpc, so it applies library-wide, not just to
		// this server.
		XmlRpc.setDebug(d);
	}
}
