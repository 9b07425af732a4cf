/*
 * Lets subclasses register themselves as XML-RPC handlers under their own getHandlerName, and
 * supplies inner accumulators for messages and errors that join text with the platform line
 * separator.
 */
package com.velvedex.ncw.waapi;

import com.velvedex.wave.autoadmin.xml_rpc.AutoAdminXMLRPCServer;

public abstract class WAAPIHandler {

  public abstract String getHandlerName();

  public static void registerHandler (WAAPIHandler handler) {
    AutoAdminXMLRPCServer xmlrpc = AutoAdminXMLRPCServer.getInstance();
    xmlrpc.addHandler(handler.getHandlerName(), handler);
  }
  
  public class WAAPIMessage {
    private final String NL = System.getProperty("line.separator");
    private StringBuffer _msgs = new StringBuffer();
    
    public void addMessage (String message) {
      // Each message is preceded by a separator, so adding "a" then "b" yields NL+"a"+NL+"b",
      // which starts with a line break.
      _msgs.append(NL).append(message);
    }
    
    public String getMessages() {
      return _msgs.toString();
    }
   
    protected StringBuffer getMessageBuffer() {
      return _msgs;
    }
  }

  public class WAAPIError extends WAAPIMessage {

    private boolean _hasError = false;
    private static final String ERROR_PREFIX = "Error";
    
    public void addMessage (String message) {
      super.addMessage(message);
      _hasError = true;
    }
    
    public boolean hasError() {
      return _hasError;
    }
    
    public WAAPIError addErrorPrefix() {
      StringBuffer msg = getMessageBuffer();
      // Inserting at index 0 puts "Error" in front of that leading separator, so one message "a"
      // becomes "Error"+NL+"a".
      msg.insert(0, ERROR_PREFIX);
      return this;
    }
  }
}
