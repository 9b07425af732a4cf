/*
 * Admin-only page that runs an update statement against a chosen data source with a list of serial
 * values. doGet checks the session and admin rights, then printOutForm writes a GET form with a
 * select of all data source names plus sql and serial fields filled from the request. When serial,
 * sql and datasource are all present, doAck joins the serials into one parameter, builds an
 * NCWSQLToolUpdateRequest with the session's connection sessions and runs doUpdate on the chosen
 * source. Any error message and the joined serials are echoed through escapeHtml.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWSQLToolUpdateRequest;
import com.velvedex.ncw.datasource.NCWToolUpdateDollarSerialParam;
import com.velvedex.ncw.datasource.assignment.NCWConnectionSessions;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ToolsTest extends NCOServlet
{

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        // Set before the checks so the header is in place on every path.
        setNoCache(res);

        if (!validateSession(req,res)) return;
        if (!isUserAdmin(req,res)) return;

        HttpSession session = req.getSession() ;

        try {
            String[] parameters = req.getParameterValues("serial") ;
            String sql = req.getParameter("sql") ;
            String dataSourceName = req.getParameter("datasource") ;

            PrintWriter writer = res.getWriter() ;
            
            writer.println("<html><head>") ;
            writer.println("<javascript src=\"tooltest.js\"></javascript>") ;
            writer.println("</head><body>") ;
            
            printOutForm(writer, parameters, sql) ;

            // The update runs only when all three fields arrive; a first visit only shows the
            // form.
            if(parameters != null && sql != null && dataSourceName != null) {
                doAck(parameters, writer, session, sql, dataSourceName) ;
            }

            writer.println("</body></html>") ;

            writer.close() ;
        } catch(Exception Ex) {
            // Exceptions are only logged; whatever was already written stays in the response.
            Utility.printStackTrace(Ex) ;
        }

    }

    protected void doAck(String serials[], PrintWriter writer, HttpSession session, String sql, String dataSourceName) throws ServletException
    {
        StringBuffer buffer = new StringBuffer() ;

        String sqlString = null ;

        NCWToolUpdateDollarSerialParam toolUpdateDollarSerialParam = new NCWToolUpdateDollarSerialParam() ;
        java.util.Map paramMap = new HashMap() ;
        
        int i = 0 ;
        // getParameterValues never returns an empty array, so serials has at least one element;
        // {"12","15","20"} becomes "12,15,20".
        for (i = 0 ; i < serials.length-1 ; i ++)
        {
            buffer.append(serials[i]).append(",") ;
        }
        buffer.append(serials[serials.length -1]) ;

        toolUpdateDollarSerialParam.setSQLString(buffer.toString()) ;
        // The joined string is one parameter under key 0, matching the {0} placeholder in the
        // default statement.
        paramMap.put(new Integer(0), toolUpdateDollarSerialParam) ;

        NCWSQLToolUpdateRequest request = new NCWSQLToolUpdateRequest(sql, paramMap) ;
        // getValue is the older form of getAttribute; the connection sessions come from the user's
        // HTTP session.
        request.setConnectionSessions( (NCWConnectionSessions)session.getValue("datasource.connectionsessions")) ;
        try
        {
            NCWDataSource dataSource = NCWDataSourceFactory.getInstance().getDataSource(dataSourceName) ;
            dataSource.doUpdate(request) ;
        } catch (Exception Ex) {
            // On failure the message is printed, and the joined serials are printed in either
            // case.
            writer.println(escapeHtml(Ex.getMessage())) ;
        }
        writer.println(escapeHtml(buffer.toString())) ;      
    }
    
    protected void printOutForm(PrintWriter writer, String[] parameters, String sql) throws ServletException
    {
        // Submits back to /ToolsTest by GET, so the fields come back as the query parameters doGet
        // reads.
        writer.print("<form name=\"form1\" action=\"/ToolsTest\" method=\"GET\">") ;

        Collection dataSourceNames = NCWDataSourceFactory.getInstance().getDataSourceNames() ;
        Iterator iterator = dataSourceNames.iterator() ;
        String dataSourceName = null ;
        

         
        writer.print("<select size=\"1\" name=\"datasource\">") ;
        while (iterator.hasNext())
        {
            dataSourceName = (String) iterator.next() ;
            // No option is marked selected, so the chosen data source is not restored after a
            // submit.
            writer.println("<option name=\"" + dataSourceName + "\"value=\"" + dataSourceName + "\">" + dataSourceName + "</option>") ;                
        }
        writer.print("</select>") ;

        if(sql == null) {        
            // With no submitted statement, the field is prefilled with an update using the {0}
            // placeholder.
            writer.println("<input style=\"width:250px;\"type=\"text\" size=\"40\" value=\"update alerts.status set Acknowledged=0 where Serial in ( {0} );\" name=\"sql\" width=\"300\"/><br>") ;
        } else {
            writer.println("<input style=\"width:250px;\"type=\"text\" size=\"40\" value=\"" + escapeHtml(sql) + "\" name=\"sql\" width=\"300\"/><br>") ;
        }

        // Each submitted serial is echoed as its own field; on a first visit three empty fields
        // are written.
        if(parameters != null) {
            int i = 0 ;
            for (i = 0 ; i < parameters.length ; i ++)
            {
                writer.println("<input style=\"width:250px;\"type=\"text\" size=\"4\" value=\"" + escapeHtml(parameters[i]) + "\" name=\"serial\" width=\"30\"/><br>") ;
            }
        }
        else {
            int i = 0 ;
            for (i = 0 ; i < 3 ; i ++)
            {
                writer.println("<input style=\"width:250px;\"type=\"text\" size=\"4\" value=\"\" name=\"serial\" width=\"30\"/><br>") ;
            }

        }

        writer.println("<input type=\"submit\" value=\"Submit\"/>") ;
        writer.println("</form>") ;



    }

    // Escapes request text before it is echoed into the HTML page
    private static String escapeHtml(String text)
    {
        // Null comes back as null, which println prints as "null".
        if (text == null) return null ;
        StringBuffer escaped = new StringBuffer(text.length()) ;
        for (int i = 0 ; i < text.length() ; i ++)
        {
            char c = text.charAt(i) ;
            // Each special character becomes its entity, e.g. a<b"c becomes a&lt;b&quot;c; all
            // other characters are copied.
            switch (c)
            {
                case '&': escaped.append("&amp;") ; break ;
                case '<': escaped.append("&lt;") ; break ;
                case '>': escaped.append("&gt;") ; break ;
                case '"': escaped.append("&quot;") ; break ;
                case '\'': escaped.append("&#39;") ; break ;
                default: escaped.append(c) ;
            }
        }
        return escaped.toString() ;
    }

}
