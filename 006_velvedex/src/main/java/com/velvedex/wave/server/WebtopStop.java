/*
 * Singleton built when the class loads, registering itself with the AutoAdmin XML-RPC server as
 * handler "server"; shutdown only returns the string "server.shutdown".
 */
package com.velvedex.wave.server;

import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;

import java.util.Vector;

public class WebtopStop {

    private WebtopStop() {
        init();
    }

    private static WebtopStop _instance = new WebtopStop();

    public static WebtopStop getInstance() {
        return _instance;
    }

    private void init() {
        AutoAdminXMLRPCServer xmlrpcServer = AutoAdminXMLRPCServer.getInstance();
        xmlrpcServer.addHandler( "server", this );
    }


    public String shutdown( Vector v ) {
        return "server.shutdown";
    }
}
