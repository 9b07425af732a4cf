/*
 * Serves HTML templates named by the request path. After the session check, doGet turns the part
 * of the URI after the servlet path into a locale-specific file via the file translator, adds
 * ".html" when it is missing, and passes the file to serveInserterPage inherited from Inserter.
 * When the first line is the smart-page marker, processTemplateFile and processLine first expand
 * every <NCO_V ...>name</NCO_V> element into a request parameter or the tag's default, and the
 * expanded text is served instead. If no readable file is found, a localized error page is
 * written.
 */
package com.velvedex.wave.servlets;

import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWFileTranslator;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.acl.ACLManager;
import com.velvedex.wave.utility.Utility;
import com.velvedex.wave.utility.WebtopProps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TemplateServlet extends Inserter
{
    /**
     * Supplies both the string translator for the error page and the file translator that maps
     * template names to paths.
     */
    private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();

    /**
     * Read from the template.directory property in init and handed to the file translator, so
     * doGet depends on init having run first.
     */
    protected String _templateDirectory = null;
    static final String TEMPLATE_EXTENSION = ".html";
    private ACLManager aclmanager = ACLManager.getInstance();
    /**
     * Set by getPossibleUserName when a smart page is served and read by _validate; it is held on
     * the servlet instance, not per request.
     */
    private String username ;

     public void init (ServletConfig config) throws ServletException
     {
         super.init(config);
         _templateDirectory=WebtopProps.getInstance().getFileProperty("template.directory");
     }

     public void doGet (HttpServletRequest req,HttpServletResponse res)throws ServletException, IOException 
     {
         // Nothing is written here when the session check fails.
         if (!validateSession(req,res)) return;
         NCWTranslator translator=_tranFactory.getTranslator(I18NLocale.getLocale(req),"templateservlet");
         NCWFileTranslator fileTranslator=_tranFactory.getFileTranslator(I18NLocale.getLocale(req),_templateDirectory);
         req.setCharacterEncoding("UTF-8");

         req.getServerName();
         req.getServerPort();
         bp.getUserAgent(req);
         bp.getAdvBrowserType(req);
         String uri = req.getRequestURI();
         String templateFileName;

         setNoCache(res);

         String servname = req.getServletPath();
         // The template name is the URI minus the context path, the servlet path and the slash
         // after it, e.g. context "/app", servlet "/t", URI "/app/t/home" gives "home".
         String template = uri.substring (req.getContextPath () .length () +
                                        servname.length () + 1);

         getServletContext ();

         // Resolved for the request's locale; a null result skips straight to the error page.
         templateFileName = fileTranslator.getPathName(template);

         // ".html" is added only when it appears nowhere in the name: "home" becomes "home.html"
         // and "home.html" stays as is.
         if (templateFileName != null && templateFileName != "" && templateFileName.indexOf(new String(TEMPLATE_EXTENSION)) == -1)
         {
             templateFileName+=TEMPLATE_EXTENSION;
         }

         res.setContentType ("text/html; charset=utf-8");
         PrintWriter out=res.getWriter();
         String line;

         StringBuffer outBuffer = new StringBuffer() ;

         if (templateFileName != null)
         {
             File templateFile=new File (templateFileName);

             if (Utility.debug ()) {
                 Utility.debug (5, "System template file is :" +  templateFile);
             }

             // Only an existing regular file is served; a missing path or a directory falls
             // through to the error page.
             if (templateFile.exists () && templateFile.isFile ()) {
                 BufferedReader in=new BufferedReader (new FileReader (templateFile));
                 try {
                 line=in.readLine ();

                 // The first line has already been consumed here, so in either branch
                 // serveInserterPage gets the file from its second line on.
                 if (line.startsWith ("<!-- ENABLE:SMARTPAGE -->")) {

                     username = getPossibleUserName(req, res) ;

                     // Mark, read and reset peek at the next line without consuming it, so
                     // processTemplateFile still sees it; reset is only guaranteed while at most
                     // 256 characters are read after the mark.
                     in.mark(256) ;
                     line = in.readLine().toUpperCase() ;
                     in.reset() ;

                     processTemplateFile(in, outBuffer, req) ;

                     // The expanded page is wrapped in a new reader so serveInserterPage handles
                     // the substituted text, not the raw file.
                     serveInserterPage(req, res, new BufferedReader(new StringReader(outBuffer.toString())), out);

                     // The finally block still closes the file reader on this early return.
                     return ;
                 } else
                     serveInserterPage(req, res, in, out);

                 out.close ();
                 } finally {
                     in.close ();
                 }

                 
                return ;
            }
         }

         // Reached when the translator gave no path or the file is missing or not a regular file.
         out.println("<HTML><HEAD><TITLE>");
         out.println(translator.str("error.page","Error Page"));
         out.println("</TITLE></HEAD>");
         out.println("<BODY><H1>");
         out.println(translator.str("error.page.filenotreadable","Error - File Not readable"));
         out.println("</H1>");
         out.println("</BODY></HTML>");
         out.close();
     }

    /**
     * Every remaining line is substituted and followed by a newline, so the output always ends
     * with one even if the file did not.
     */
    protected void processTemplateFile( BufferedReader in,
                                        StringBuffer out, 
                                        HttpServletRequest req) throws IOException
    {
        String line = in.readLine() ;

        while (line != null)
        {
            out.append(processLine(line, req)) ;
            out.append("\n") ;

            line = in.readLine() ;
        }

    }

    /**
     * Tags are found left to right; text between them is copied unchanged and each span from
     * "<NCO_V " through "</NCO_V>" is replaced by its value. A line without a tag is returned as
     * is.
     */
    protected String processLine(String line, HttpServletRequest req)
    {
        int tagEnd = 0 ;
        int tagStart = line.indexOf("<NCO_V ");
        if(tagStart == -1)
            return line;

        StringBuffer newLine = new StringBuffer(line.length() * 2);
        while(tagStart != -1)
        {
            // tagEnd starts at 0 and later points just past the previous closing tag, so this
            // copies the literal text before the current tag.
            newLine.append(line.substring(tagEnd, tagStart));
            tagEnd = line.indexOf("</NCO_V>", tagStart);

            if(tagEnd == -1)
            {
                String tag = line.substring(tagStart + 4, tagEnd);
                parseVariableTag(tag, req);
            }

            // The variable name is the text between the last '>' before the closing tag and the
            // closing tag, e.g. <NCO_V default="x">city</NCO_V> gives "city".
            int index = line.lastIndexOf('>', tagEnd);
            String varName = line.substring(index + 1, tagEnd);

            String varValue = null;
            // A supplied parameter is converted by Utility.convertToEntities and single quotes
            // become &#39; before it is inserted.
            varValue = req.getParameter(varName);
            if(varValue != null)
                varValue = Utility.convertToEntities(varValue).replace("'", "&#39;");
            if(varValue == null)
            {
                // With no parameter, the text between default=" (9 characters) and the next quote
                // is used, e.g. default="Paris" gives "Paris"; otherwise the value is empty.
                int index2 = line.indexOf("default=\"", tagStart);
                if(index2 != -1 && index <= tagEnd)
                {
                    index2 += 9;

                    index = index2;
                    index2 = line.indexOf('"', index);
                    if(index2 != -1 && index2 <= tagEnd) {
                        varValue = line.substring(index, index2);
                    } else {
                        varValue = "" ;
                    }
                } else {
                    varValue = "" ;
                }
            }
            newLine.append(varValue);
            // Moving past the closing tag makes the next search, and the final tail copy, start
            // after this tag.
            tagEnd += "</NCO_V>".length();
            tagStart = line.indexOf("<NCO_V ", tagEnd + 1);

        }
        newLine.append(line.substring(tagEnd));
        return newLine.toString();
    }

    /**
     * Finds the type and default attribute values and the text after the '>' that follows them;
     * these stay local and the tag text is returned unchanged.
     */
    private String parseVariableTag(String tag, HttpServletRequest req)
    {
        String varName = null;
        String varValue = "";
        String varType = null;

        int index = 0;
        int index2 = 0;

        int endValue = 0;

        index = tag.indexOf("type=\"", 0);
        if (index != -1 && index < tag.length()) {
            index2 = index + 1;
            index2 = tag.indexOf("\"", index2);
            if (index2 != -1 && index2 < tag.length()) {
                // endValue keeps the furthest closing quote so the '>' search starts after the
                // attribute values.
                endValue = (index2 > endValue) ? index2 : endValue;
                // The offset 6 skips type=" to the start of the value.
                varType = tag.substring(index + 6, index2);
            }
        }


        index = tag.indexOf("default=\"", 0);
        if (index != -1 && index < tag.length()) {
            index2 = index + 1;
            index2 = tag.indexOf("\"", index2);
            if (index2 != -1 && index2 < tag.length()) {
                endValue = (index2 > endValue) ? index2 : endValue;
                varValue = tag.substring(index + 6, index2);
            }
        }

        index = tag.indexOf(">", endValue);
        if (index != -1 && index < tag.length()) {
            index2 = tag.length();
            varName = tag.substring(index+1, index2);
        }
        
        return tag ;

    }

    /**
     * commanddata has the form "aclname,url"; true only when a comma is present, a username was
     * found and ACLManager accepts that user for the ACL name.
     */
    private boolean _validate(String commanddata) {

        int i = commanddata.indexOf(',') ;
        if (i == -1) return false ;

        String aclname = commanddata.substring(0, i) ;
        if (Utility.debug())
        {
            Utility.debug(9, "User " + username + " found") ;
            Utility.debug(9, "Group " + aclname + " found") ;
        }

        if (username == null)
        {
            if (Utility.debug()) Utility.debug(9, "User " + username + " not logged in") ;
            return false ;
        }

        if (aclmanager.isValid(aclname, username))
            return true ; //Valid User
        return false ;
    }

    /**
     * Returns the text after the first comma, or "" without one, e.g. "admins,/home.html" gives
     * "/home.html".
     */
    private String _url(String commanddata)
    {
        int i = commanddata.indexOf(',') ;
        String url = "";
        if (i == -1) return url ;
        url = commanddata.substring(i+1) ;
        return url ;
    }

}
