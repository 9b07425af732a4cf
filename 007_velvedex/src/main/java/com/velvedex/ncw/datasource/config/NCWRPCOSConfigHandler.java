/*
 * Handles an XML-RPC call that re-synchronises the configuration of each data source and then
 * queues a "resync all" command. getInstance builds the single instance lazily and calls
 * initialise, which stores the command queue and registers the instance with the XML-RPC server.
 * The RPC method delegates to the synchronized refreshOSCache, which relies on that stored queue.
 */
package com.velvedex.ncw.datasource.config;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;
import com.velvedex.wave.command.Command;
import com.velvedex.wave.command.CommandConstants;
import com.velvedex.wave.command.CommandQueue;
import com.velvedex.wave.utility.LogFile;
import com.velvedex.wave.utility.Utility;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Singleton class for handling refresh calls over XML-RPC.
 *
 */
public class NCWRPCOSConfigHandler implements CommandConstants {

        /**
         * Name under which this handler is registered with the XML-RPC server.
         */
        private static final String XML_RPC_COMMAND = "osresync";

        private CommandQueue _queue = null;

        private static NCWRPCOSConfigHandler _instance = null;

        
        public static synchronized NCWRPCOSConfigHandler getInstance() {
                if (_instance == null) {
                        _instance = new NCWRPCOSConfigHandler();
                        // _instance is already assigned here, so the getInstance call inside
                        // initialise, on the same thread holding the class lock, returns it rather
                        // than recursing.
                        _instance.initialise();
                }
                return _instance;
        }

        private NCWRPCOSConfigHandler() {
        }

        private synchronized void initialise() {
                _queue = CommandQueue.getInstance();
                AutoAdminXMLRPCServer.getInstance().addHandler(XML_RPC_COMMAND, getInstance());
        }

        
        /**
         * Refresh OS cache on XMLRPC call
         */
        public String refreshOSCache(Vector emptyVector) {
                // The vector argument is ignored; the returned string is the RPC reply.
                refreshOSCache();
                return "NCWRPCOSConfigHandler.refreshOSCache() command excecuted.";
        }
        
        
        /**
         * Refresh OS cache implementation
         */
        public synchronized void refreshOSCache() {

                Collection dataSources = NCWDataSourceFactory.getInstance().getDataSourcesList();
                Iterator it = dataSources.iterator();

                while (it.hasNext()) {
                        NCWDataSource dataSource = (NCWDataSource) it.next();
                        // A failure on one data source is logged and the loop goes on to the rest;
                        // resync runs before notifyResyncables.
                        try {
                                NCWDataSourceConfig dataSourceConfig = dataSource.getDataSourceConfig();
                                dataSourceConfig.resync();
                                dataSourceConfig.notifyResyncables();
                        } catch (Exception e) {
                                Utility.printStackTrace(e);
                                LogFile.println("NCWRPCOSConfigHandler.refreshOSCache() caught exception " + e.getMessage());
                        }
                }

                // Queued once, after every data source has been tried, even if some failed.
                Command resyncCommand = new Command("resync all");
                _queue.addCommand(resyncCommand);

        }

}
