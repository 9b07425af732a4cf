package com.velvedex.dash.charts.utility;

import java.util.Date;

/**
 * <p>Title: Netcool Dynamic Report Builder</p>
 * <p>Description: The executable that generates Dynamic Reports
 * utilizing the Network Cool Datasource and ILOG JViews Chart to
 * represent data as charts.</p>
 *
 */
public class BVErrorLog
{
    /**
     * Writes a timestamped line to standard error; a null message throws.
     */
    public static void printErrorMessage(Object message)
    {
       System.err.println(new Date().toString() + ":<log>" + message.toString());
    } // end printErrorMessage

    /**
     * The stack trace goes to standard error between the two banner lines.
     */
    public static void printErrorMessage(Object errorMessage, Throwable t)
    {
       System.err.println(new Date().toString() + ":<log>" + errorMessage.toString());
       System.err.println("************ Begin Stack Trace ************");
       t.printStackTrace();
       System.err.println("************ End Stack Trace   ************");
    } // end printErrorMessage

} // end class
