package com.velvedex.ncw.applet.utility;

import com.velvedex.wave.utility.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ClientLogger {
  // This class contains key variables and methods used to consolidate
  // and present the kind of logging and printouts that take place with the applet
  // environment and matching of severities of error and DEBUG codes.
  //
  // Each level is numerated for debug intent.
  public static final int      DEBUG                 = 2;
  public static final int      INFO                  = 1;
  public static final int      ERROR                 = 0;

  /**
   * Indexed by the level constants, so its order must stay ERROR, INFO, DEBUG to match values 0, 1
   * and 2.
   */
  private static final String[] levelStr             = new String[] { "ERROR", "INFO", "DEBUG" };

  // The amount of messages to display when logging an exception stack trace.
  private static final int      ERROR_STACK_DEPTH     = 2;

  // Logs the entry of a constructor or method with parameters
  public static void logEntry( String className, String methodName, Object[] args ) {
    // Entry tracing only appears at DEBUG; a null class or method name drops the message rather
    // than printing "null".
    if ( Utility.getAppletDebug() >= DEBUG && className != null && methodName != null ) {
      StringBuffer logBuffer = new StringBuffer();
      logBuffer.append( "Entered " );
      logBuffer.append( className );
      logBuffer.append( "." );
      logBuffer.append( methodName );
      logBuffer.append( "(" );
      // Null args prints an empty list, e.g. "Entered Foo.bar()"; each arg is appended through its
      // string form, so a null element prints "null".
      if ( args != null ) for ( int i = 0; i < args.length; i++ )
      {
        logBuffer.append( args[i] );
        if ( i < args.length - 1 ) logBuffer.append( ", " );
      }
      logBuffer.append( ")" );
      Utility.appletDebug( DEBUG, levelStr[DEBUG], logBuffer.toString() ); 
    }    
  }
  
  // Log a message specifying the location of the calling method or constructor, so debug can be
  // specific to the area of code calling this method.
  public static void log( int level, String className, String methodName, String message ) {
    log( level, className, methodName, message, null );
  }

  // Log a message merged with args, if non-null specifying the location of the calling method or constructor, so debug can be
  // specific to the area of code calling this method.
  public static void log( int level, String className, String methodName, String message, Object[] args ) {
    // The level check is repeated here so the prefix is not built for messages that will be
    // discarded.
    if ( Utility.getAppletDebug() >= level && className != null && methodName != null && message != null ) {
      StringBuffer fullMsg = new StringBuffer( "[" );
      fullMsg.append( className );
      fullMsg.append( "." );
      fullMsg.append( methodName );
      fullMsg.append( "()] " );
      fullMsg.append( message );
      log( level, fullMsg.toString(), args );
    }    
  }

  // Log a message if it passes the debug check
  public static void log( int level, String message ) {
    log( level, message, null );
  }

  // Log a message merged with args, if non-null, if it passes the debug check
  public static void log( int level, String message, Object[] args ) {
    if ( Utility.getAppletDebug() >= level && message != null ) {
      // Levels above DEBUG are clamped so the label lookup cannot run past the array; a level of 5
      // is reported as DEBUG.
      if (level > levelStr.length - 1 )
        level = levelStr.length -1;
      if ( args != null )
        Utility.appletDebug( level, levelStr[level], message, args );
      else
        Utility.appletDebug( level, levelStr[level], message );      
    }    
  }

  // Handle a given Exception, and if necessary, log the message and stack trace dependent on the current
  // log level.
  public static void logException( Exception e ) {
    if ( e == null )
      return;
    // Any setting above ERROR gets the full stack trace; at ERROR only the first lines are kept.
    if ( Utility.getAppletDebug() > ClientLogger.ERROR ) {
      StringWriter strWriter = new StringWriter();
      PrintWriter prtWriter = new PrintWriter( strWriter );
      e.printStackTrace( prtWriter );
      // Use DEBUG if applet level is too high.
      int level = Utility.getAppletDebug() > ClientLogger.DEBUG ? ClientLogger.DEBUG : Utility.getAppletDebug();
      Utility.appletDebug( level, levelStr[level], strWriter.toString() );
    }
    else {
      // Log a limited version of the stack trace
      StringWriter strWriter = new StringWriter();
      PrintWriter prtWriter = new PrintWriter( strWriter );
      e.printStackTrace( prtWriter );
      String[] elements = strWriter.toString().split( "\n" );
      // Keeps the exception line plus up to two frames; a trace of only two lines gives depth 1,
      // so two lines print and the index never overflows.
      int depth = ERROR_STACK_DEPTH >= elements.length ? elements.length - 1 : ERROR_STACK_DEPTH;
      StringBuffer stackBuffer = new StringBuffer();
      for ( int i = 0; i < depth + 1; i++ )
        stackBuffer.append( elements[i] ).append( "\n" );
      Utility.appletDebug( ERROR, levelStr[ERROR], stackBuffer.toString() );
    }
  }
}
