/*
 * Renders the middle frame of an ACL selection dialog as an HTML page listing every ACL name from
 * the ACLManager singleton. doGet sets no-cache and HTML headers, checks admin access, then
 * drawMiddleFrame reads the query string: the digit after the first '=' selects the calling dialog
 * type, and the value after the last '=' (only when an '&' is present) names a target form. The
 * page carries the names twice, as a JavaScript array written by printJSAclsArray in the head and
 * as a checkbox table with alternating row styles, each headed by a "*" entry.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.servlets.InserterConstants;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public
class ACLDialogMiddle extends NCOAdminServlet 
{
    
    public
    ACLDialogMiddle() 
    {
    }

    public
    void doGet(HttpServletRequest req, 
    		HttpServletResponse res) 
        throws ServletException, IOException 
    {
    	setNoCache(res);
        res.setContentType(InserterConstants.TEXT_HTML);
        //set encoding to handle i18n characters
        req.setCharacterEncoding("UTF-8");

        PrintWriter out = res.getWriter();

        // The raw query string is passed on unparsed; getCaseType and getFormName split it
        // themselves on '=' and '&'.
        String query = req.getQueryString();
        // The frame is drawn only when validation passes, but the writer is closed in either case.
        if (adminPageValidate(req, res, true))
            drawMiddleFrame(out,query,req);       

        out.close();
    }  // doGet()


    private
    void drawMiddleFrame(PrintWriter out, 
                         String query, HttpServletRequest req) 
    {
        // INTERNATIONALIZATION work
    	NCWTranslator translator = _tranFactory.getTranslator(
        		(Locale)req.getSession(false).getAttribute("login.locale"), "acldialogmiddle");
        // True means the next row uses the rowOne classes; each ACL row flips it, so rows
        // alternate rowOne and rowTwo.
        boolean rowToggle = true;
        //which dialog called us (0 user, 1 CGI, 2 tool)
        int caseType = getCaseType(query);        
        //if there is an & then there is more than one param;
        //the value of the last one names the target form
        String formName = getFormName(query);        
        // The same array feeds both the JavaScript array and the checkbox table, so their order
        // matches.
        String[] acls = getAclList();
                
        // Write out start tags, etc.
        out.println("<html><head>");
        out.println("<script language=\"JavaScript1.2\" " + 
        "src=\"/Admin/scripts/acls/selectacls.js\"></script>");
        // The array script is emitted in the head so it exists before the body's onload handler
        // NCOWebtopInit runs.
        printJSAclsArray(out, acls, caseType);

        out.println("<link rel=\"stylesheet\" " + 
        "type=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\">");
        out.println("<link rel=\"stylesheet\" " + 
        "type=\"text/css\" href=\"/Admin/stylesheets/acls/dialog.css\">");
        out.println("</head><body onload=\"NCOWebtopInit();\">");

        // Checkbox list of the available ACLs
        out.println("<form name=\"availableAcls\">");
        
        // With a form name the hidden fields mark the target as specified and carry the escaped
        // name; otherwise a single hidden field marks the base context.
        if (formName != null){
            out.println("<input type=\"hidden\" " + 
            "name=\"targetContext\" value=\"specified\">");
            out.println("<input type=\"hidden\" " +
                        "name=\"formTarget\" " + 
                        "value=\"" + escapeHtml(formName) + "\">");
        } else 
        {
            out.println("<input type=\"hidden\" " + 
            "name=\"formContext\" value=\"base\">");
        }
        
        out.println("<table " + 
                        "class=\"availableaclstable\" " + 
                        "width=\"100%\" " + 
                        "align=\"center\" " + 
                        "border=\"0\" " + 
                        "cellspacing=\"0\" " + 
                        "cellpadding=\"2\">");
        
        int j = acls.length;
        
        // Case type 0 gets a hidden "*" field labelled with the translated default text, while any
        // other type gets a selectable "*" checkbox row.
        if (caseType != 0 )
        {           
            out.println("<tr>");
            out.print(  "<td " + 
                            "class=\"rowOneInput\" " + 
                            "width=\"15\" " + 
                            "align=\"center\">" + 
                        "<input " + 
                            "type=\"checkbox\" " +
                            "class=\"checkbox\" " +
                            "name=\"*\"></td>");
            out.println("<td class=\"rowOneLabel\" " + 
                            "align=\"left\">  *  </td>");
            out.println("</tr>");
            
            // After a rowOne "*" checkbox row the first ACL row uses rowTwo; in case 0 the flag
            // stays true, so the first ACL row repeats rowOne.
            rowToggle=false;
        } else 
        {
            out.println("<tr>");
            out.print("<td " + 
                        "class=\"rowOneInput\" " + 
                        "width=\"15\" align=\"center\">" + 
                        "<input type=\"hidden\" " + 
                            "name=\"*\"> * </td>");
            out.println("<td class=\"rowOneLabel\" " + 
                            "align=\"left\">"+
                            translator.str("acldialog.default","[default]")+
                            " </td>");
            out.println("</tr>");
        }  // if caseType != 0
        
        // One row per ACL, each a checkbox named by the ACL name with the same name as its label.
        for(int i=0; i<j; i++)
        {            
            if(rowToggle)
            {
                out.println("<tr>");
                out.print(  "<td " + 
                                "class=\"rowOneInput\" " + 
                                "width=\"15\" " + 
                                "align=\"center\">" + 
                            "<input " + 
                                "type=\"checkbox\" " +
                                "class=\"checkbox\" " +
                                "name=\"" + 
                                    acls[i] + "\"></td>");
                out.println(            "<td " + 
                                            "class=\"rowOneLabel\" " + 
                                            "align=\"left\">" +
                            acls[i] + "</td>");
                out.println("</tr>");
                
                rowToggle=false;
            } else 
            {
                out.println("<tr>");
                out.print(  "<td " + 
                                "class=\"rowTwoInput\" " + 
                                "width=\"15\" " + 
                                "align=\"center\">" + 
                            "<input " + 
                                "type=\"checkbox\" " +
                                "class=\"checkbox\" " +
                                "name=\"" + 
                                    acls[i] + "\"></td>");
                out.println(            "<td " + 
                                            "class=\"rowTwoLabel\" " + 
                                            "align=\"left\">" +
                            acls[i] + "</td>");
                out.println("</tr>");
                // Flipping back here completes the alternation, e.g. three ACLs after a checkbox
                // "*" row give rowTwo, rowOne, rowTwo.
                rowToggle=true;
            }  // if rowToggle 
        }  // for i:cnt

        out.println("</table>");
        out.println("</form></body></html>");
    }  // drawMiddleFrame()


    private
    void printJSAclsArray(PrintWriter out, String[] acls, int caseType) 
    {
        out.println("<script language=\"JavaScript1.2\">");
        // count is a running index, so "*" (when present) and then each ACL append in order.
        out.println("var NCOWebtopAclArray=new Array();");
        out.println("var count=0;");
        // Add "*" for the CGI and tool dialogs
        if (caseType != 0) out.println("NCOWebtopAclArray[count++]=\"*\";");

        // The length guard keeps acls[j] from being read with j equal to -1 when there are no
        // ACLs; the loop writes all but the last, and the last is written after it, e.g. caseType
        // 1 with {"a","b"} yields ["*","a","b"].
        if (acls.length != 0) {
            int j = acls.length - 1;
            for (int i = 0; i < j; i++)
                out.println("NCOWebtopAclArray[count++]=\"" + 
                    acls[i] + "\";");
            out.println("NCOWebtopAclArray[count++]=\"" + 
                    acls[j] + "\";");
        }
        // Publishing the array on document makes it reachable by code that holds a reference to
        // this frame's document.
        out.println("document.NCOWebtopAclArray = NCOWebtopAclArray;");
        out.println("</script>");
    }  // printJSAclsArray()


    private
    String[] getAclList() 
    {
        ACLManager aclManager = ACLManager.getInstance();
        String[] acls = aclManager.getAcls();

        return(acls);
    }  // getAclsList()


    private
    int getCaseType(String query) 
    {
        // Takes the single character right after the first '=' and converts it with
        // Character.getNumericValue, e.g. "type=2&form=f" gives '2' and so 2; a letter gives 10 to
        // 35 and a character with no numeric value gives -1.
        int index = query.indexOf("=");
        char thisChar = query.charAt(index+1);
        Character character = new Character(thisChar);
        int caseType = Character.getNumericValue(thisChar);
        
        return caseType;
    }  // getCaseType()


    private
    String getFormName(String query) 
    {
        String formName = null;
        // A form name exists only when the query has an '&'; then everything after the last '=' is
        // taken, e.g. "type=1&form=aclForm" gives "aclForm", while "type=1" gives null.
        int index = query.indexOf("&");
        
        if (index != -1) {
            index = query.lastIndexOf("=");
            formName = query.substring(index+1);
        }

        return(formName);
    }  // getFormName()


    // Escapes text for use inside an HTML attribute value
    private static
    String escapeHtml(String text)
    {
        // Each of the five characters becomes its entity and all others pass through, e.g. a"b<c
        // becomes a&quot;b&lt;c.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }  // escapeHtml()

}
