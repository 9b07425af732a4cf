/*
 * Process-wide log writer kept entirely in static state. The first println runs init, which
 * expands the file path, opens the file for appending and builds a FileRotator. logstate then
 * moves from LOG_INIT to LOG_FILE, or to LOG_STDERR if opening fails, in which case lines go to
 * System.out. setLogging only changes the path if it is called before that first println.
 */
package com.velvedex.wave.utility;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class LogFile 
{
  
  static final int LOG_INIT =0;
  static final int LOG_FILE =1;
  static final int LOG_STDERR =2;
  static PrintWriter pw;
  static String logfilename;
  static int logstate=LOG_INIT;
  static String homeprop ="ncw.home";
  static String logfileprop ="logfile";
  static String logfiledefault="%%/log/webtop.log";
  static String maxsizeprop ="logfile.maxsize";
  static long maxsize=0;
  static long maxsizedefault = 0; // 0 = no limit
  static String maxfilesprop ="logfile.maxfiles";
  static int maxfiles=1;
  static int maxfilesdefault = 1;
  static FileRotator rotator = null;

  private static void init()
  {
    logfilename=expandPath(logfileprop, logfiledefault);
    createPrintWriter();
    // The rotator is created after the writer, so a bad size or count property reported during
    // init goes through println without triggering rotation.
    rotator = new FileRotator(logfilename, getMaxSize(), getMaxFiles());
  }
  
  public static void createPrintWriter() 
  {
    try
    {
      pw = new PrintWriter(new FileWriter(logfilename,true));
      logstate=LOG_FILE;
    }
    catch  (IOException ioe)
    {
       System.err.println("Error starting logging: " + ioe.toString() );
      logstate=LOG_STDERR;
       Utility.printStackTrace(ioe);
    }
  }

  public static PrintWriter getWriter()
  {
    return pw;
  }
  public static void setLogging(String hp, String  lfp, String lfd)
  {
    homeprop=hp;
    logfileprop=lfp;
    logfiledefault=lfd;
  }
  public static void println(Object o)
  {
    if (logstate==LOG_INIT){
      init();
    }
    switch (logstate)
    {
    case LOG_FILE:
      // Each line is stamped with Date.toString() and flushed at once, so the file length that
      // needRotate reads includes it.
      pw.println(new java.util.Date().toString()+ ": " + o.toString());
      pw.flush();
      if (rotator != null) {
        if (rotator.needRotate()) {
          pw.flush();
          // Rotation renames the open file away; the old writer is then closed and a new one opens
          // a fresh file under the original name.
          rotator.rotateFiles();
          pw.close();
          createPrintWriter();
        }
      }
      break;
    case LOG_STDERR:
      System.out.println(new java.util.Date().toString()+": " + o.toString());
      break;
     }
  }
  public static String expandPath(String propname, String defval)
  {
    String pval = System.getProperty(propname, defval);
    if(pval.startsWith("%%"))
    {
      // Example: the default "%%/log/webtop.log" with ncw.home=/srv gives /srv/log/webtop.log;
      // without the home property it gives ./log/webtop.log.
      pval = System.getProperty(homeprop, ".")+pval.substring(2);
    }
    return pval;
  }

  public static long getMaxSize()
  {
    String maxsizeprop = LogFile.maxsizeprop;
    String pval = new String();
    pval = System.getProperty(maxsizeprop, String.valueOf(maxsizedefault));
    try {
      Long retval = new Long(pval);
      return retval.longValue();
    } catch (NumberFormatException nfe) {
      // While still in LOG_INIT, the error is printed directly, since calling println would start
      // init.
      if (logstate==LOG_INIT){
        System.out.println(new java.util.Date().toString()+": " + nfe.toString());
      } else {
        println(nfe.toString());
      }
      return maxsizedefault;
    }
  }

  public static int getMaxFiles()
  {
    String maxfilesprop = LogFile.maxfilesprop;
    String pval = new String();
    pval = System.getProperty(maxfilesprop, String.valueOf(maxfilesdefault));
    try {
      Integer retval = new Integer(pval);
      return retval.intValue();
    } catch (NumberFormatException nfe) {
      if (logstate==LOG_INIT){
        System.out.println(new java.util.Date().toString()+": " + nfe.toString());
        Utility.printStackTrace(nfe);
      } else {
        println(nfe.toString());
      }
      return maxfilesdefault;
    }
  }

}
