package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * This class draws the middle frame of the field selection dialog:
 * a checkbox and label for each field of the alerts.status table.<br><br>
 * 
 */
public class AdminFieldsDialogMiddle extends NCOAdminServlet
{
    /*
     * Reference to the Translator Factory
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    
    protected static final NCWTableReference _tableRef = new NCWTableReference("alerts", "status");
    
    /**
     * This should always be a GET operation.  No new session is
     * created for the locale; an existing session is used for it.
     * The frame is drawn only once the admin check has passed.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
     throws ServletException, IOException
    {
    HttpSession session = req.getSession(false);
    Locale locale = null;
        if( session != null)
           locale = (java.util.Locale)session.getAttribute("login.locale");
        else
           locale =  java.util.Locale.getDefault();

    NCWTranslator translator = _tranFactory.getTranslator(locale, "adminfieldsdialogmiddle");
    
      setNoCache(res);
      res.setContentType(InserterConstants.TEXT_HTML);
      PrintWriter out = res.getWriter();
      if(adminPageValidate(req, res, true))
          drawMiddleFrame(out, translator);
      out.close();

    }

    /**
     * This method prints a JavaScript array holding the field names
     * used by the dialog's client script.
     */
    private void printFieldsArray(PrintWriter out, String[] fields)
    {
        out.println("<script language=\"JavaScript1.2\">");
        out.println("var NCOWebtopFieldArray=new Array();");
        out.println("var count=0;");

        int j = fields.length - 1;

	    for(int i=0; i < j; i++)
        {
            out.println("NCOWebtopFieldArray[count++]=\"" + fields[i] + "\";");
        }//for

        //add last field
        if (j >= 0)
        {
            out.println("NCOWebtopFieldArray[count++]=\"" + fields[j] + "\";");
        }
        
        /*
         * Copy the contents of the array of our fields to the document
         * object, so that a client script containing this section won't
         * have to reference the array by a JavaScript-defined instance
         * name, but rather can reference it through a custom element in
         * the document object.<br>
         */
        out.println("document.NCOWebtopFieldArray = NCOWebtopFieldArray;");
        out.println("</script>");
    }

    /**
     * This method draws the middle frameset that displays the checkbox
     * and the field name.
     * @param out Output pipe to write data to.
     */
    private void drawMiddleFrame(PrintWriter out, NCWTranslator translator)
    {
        boolean rowToggle = true;
        
        String[] fields = getToolFieldNames();

        //Set HTML_Header
        out.println("<html><head><title>");
        out.println(translator.str("drawmiddleframe.toolseditorselfields", "Tools Editor - Select Fields for CGI Tool"));
        out.println("</title>");

        out.println("<script language=\"JavaScript1.2\" src=\"/Admin/scripts/tools/selectfields.js\"></script>");
        printFieldsArray(out, fields);        
        out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\">");
        out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"/Admin/stylesheets/tools/dialog.css\">");
        out.println("</head>");
       
		out.println("<body onload=\"NCOWebtopInit();\">");
        
        out.println("<form name=\"availableFields\">");
        out.println("<table class=\"availablefieldstable\" width=\"100%\" align=\"center\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\">");
        
        int j = fields.length;
        
        for (int i=0; i<j; i++)
        {
            if (rowToggle)
            {
                out.println("<tr>");                
                out.print("<td class=\"rowOneInput\" width=\"15\" align=\"center\"><input type=\"checkbox\" class=\"checkbox\" name=\"" + fields[i] + "\"></td>");
                out.println("<td class=\"rowOneLabel\" align=\"left\">" + fields[i] + "</td>");
                out.println("</tr>");
                
                rowToggle = false;
            }
            else
            {
                out.println("<tr>");                
                out.print("<td class=\"rowTwoInput\" width=\"15\" align=\"center\"><input type=\"checkbox\" class=\"checkbox\" name=\"" + fields[i] + "\"></td>");
                out.println("<td class=\"rowTwoLabel\" align=\"left\">" + fields[i] + "</td>");    
                out.println("</tr>");  

                rowToggle = true;
            }
        }//for
        
        out.println("</table>");        

        //Set HTML_Footer

        out.println("</form></body></html>");

    }

    /**
	 *
	 * Return a String Array containing all of the field names in our data repository.
	 *
	 */
    private String[] getToolFieldNames()
    {
        String[] toolFields = new String[0];
        NCWDataSource os = null;

        try
        {
			NCWDataSourceFactory OSF = NCWDataSourceFactory.getInstance();
			os = OSF.getDefaultDataSource();
            toolFields = ((NCWRelationalDataSource)os).getFieldNames(_tableRef);
            String[] sortedFields = Utility.sortStringArray(toolFields);       
            toolFields = sortedFields;
            
        }//try
        catch (Exception osFE)
        {
            String[] emptyArray = new String[0];
            toolFields = emptyArray;
            
        }//catch

        return toolFields;
    }//getToolFieldNames()
    
}
