/*
 * Base servlet for the administration pages, built on Inserter's session and user checks. It
 * supplies the shared HTML pieces: page heading, admin-only refusal page, error page, help and
 * OK/Cancel buttons, and a data-source field-swap script. Subclasses call adminPageValidate before
 * their own output. They can change the error form through registerAction and registerErrorValue.
 * They can add a return button by overriding returnButtonRequired and writeReturnButton.
 * Select-box sizes are static, so the last servlet to run init sets them for all.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.datasource.NCWDataSource;
import com.velvedex.ncw.datasource.NCWDataSourceFactory;
import com.velvedex.ncw.datasource.NCWRelationalDataSource;
import com.velvedex.ncw.datasource.db.NCWTableReference;
import com.velvedex.ncw.i18n.I18NLocale;
import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.identity.Identity;
import com.velvedex.wave.servlets.Inserter;
import com.velvedex.wave.servlets.NCOServletConstants;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NCOAdminServlet extends Inserter implements NCOServletConstants
{

    protected NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();
    /**
     * Label of the submit button named "Op" on the page built by errorMessage; replaced through
     * registerErrorValue.
     */
    String errorReturnValue = "Return to Administration";
    String returnValue = "Return to Administration Menu";
    /**
     * Opening form tag written by errorMessage; by default the form posts to ../Login, and
     * registerAction replaces it.
     */
    String pageAction = "<FORM ACTION=../Login METHOD=POST>";

    /**
     * Static, so every instance shares these values; each init call overwrites them from system
     * properties.
     */
    private static int _formSelectWidth = 200;
    private static int _formSelectSize = 10;

     public void init(ServletConfig config)  throws ServletException
    {
        super.init(config);

        // Just to see the list of servlet context attributes
        Enumeration listNames = config.getServletContext().getAttributeNames();
        Utility.debug(0, "NCOAdminServlet Listing out Attribute Names");
        while (listNames.hasMoreElements())
        {
          Utility.debug(0, listNames.nextElement());
        }
        Utility.debug(0, "NCOAdminServlet Finished listing out Attribute Names");

        // Integer.getInteger uses the default when the system property is absent or not a valid
        // integer.
        _formSelectWidth = Integer.getInteger("html.form.select.width", 200).intValue();
        _formSelectSize = Integer.getInteger("html.form.select.size", 10).intValue();
    }

    public int getFormSelectWidth() 
    {
        return _formSelectWidth;

    }
    public int getFormSelectSize()
    {
        return _formSelectSize;
    }

    public HttpServletResponse setNoCache(HttpServletResponse res)
    {
        super.setNoCache(res);
        return  res;
    }

    public void registerAction( String action )
    {
        pageAction = action;
    }



    /**
     * Returns true only for a valid session with a user name that isUserAdmin accepts. On failure,
     * and only when printFailureMessage is true, it writes the refusal page.
     */
    public boolean adminPageValidate( HttpServletRequest req, HttpServletResponse res, boolean printFailureMessage )
        throws ServletException, IOException
    {
        setNoCache( res );
        // When validateSession fails, this returns false without writing the refusal page, even if
        // printFailureMessage is true.
        if( !validateSession( req, res  ) )
            return false;

        String username = getUserName( req, res );
        if ( username == null )
        {
            if( !printFailureMessage )
                return false;

            printAdminError( req, res );
            return false;
        }
        if ( isUserAdmin(req,res) == true)
            return true;

        if( !printFailureMessage )
            return false;

        printAdminError( req, res );
        return false;
    }


    protected void pageHeadingFail(HttpServletRequest req, PrintWriter out,
                                   String title, String section)
    {
        pageHeading(req, out, title, section);
        out.println("</TR></TABLE>");
        out.println("<HR>");
    }

    /**
     * Writes the page only while isUserAdmin is false. If the user passes that check, for instance
     * when only the user name is missing, nothing is written. It closes the writer after writing.
     */
    private void printAdminError(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException
    {
        NCWTranslator translator = _tranFactory.getTranslator(I18NLocale.getLocale( req ), "ncoadminservlet");

        res.setContentType("text/html; charset=utf-8");
        PrintWriter out = res.getWriter();

        if (!isUserAdmin(req, res))
        {
            String pageTitle = Identity.getProductRegHTML() +
                               translator.str("pageheading.serveradministration",
                                              " Server Administration");
            pageHeadingFail(req, out, pageTitle, null);
            out.println( translator.str("useradmin.adminonlyavaliabletosu",
                "Administration is only available to superusers") );

            out.println("<P>");
            // The whole link is the translator's default text, so a translation of this key
            // replaces the link as well.
            out.println(translator.str("useradmin.backtofrontpage",
                "Back to the <a href=\""+req.getContextPath()+ "\">Front Page</A>"));
            out.println("<HR>");
            out.println("</BODY></HTML>");
            out.close();
            return;
        }
    }
    public void registerErrorValue( String errorvalue )
    {
        errorReturnValue = errorvalue;
    }

    /**
     * Stores the servlet path in the existing session under the given property; with no session it
     * does nothing.
     */
    protected void setSessionRequestURL(HttpServletRequest req, String propertyName)
            throws ServletException, IOException
    {
        HttpSession session = req.getSession(false);
        if (session == null)
            return;

        String servname = req.getServletPath();
        session.putValue(propertyName, servname);
        
    }

    /**
     * Expects a session to exist, because a null session fails on getValue. If "admin.menuurl" was
     * stored (for example through setSessionRequestURL), it redirects there. Otherwise it
     * redirects to the context's /Admin/ path.
     */
    public void gotoAdminMenuURL(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException
    {
        HttpSession session = req.getSession ( false);
        String servname = (String) session.getValue("admin.menuurl");
        if (servname == null)
        {
            res.sendRedirect(req.getContextPath()+"/Admin/");
            return;
        }

        res.sendRedirect(servname);
    }

    /**
     * Writes a full page: the heading, the bold message and the pageAction form with the
     * errorReturnValue button. The "or" row and the return button appear only when a subclass
     * makes returnButtonRequired true. The message is written as given. The writer is closed at
     * the end.
     */
    public void errorMessage(HttpServletRequest req,HttpServletResponse res, String heading, String message)
            throws ServletException, IOException
    {
        _tranFactory.getTranslator(I18NLocale.getLocale( req ), "ncoadminservlet");
        res.setContentType("text/html; charset=utf-8");

        PrintWriter out = res.getWriter();

        pageHeading( req, out, heading, null );

        out.println("<CENTER><H2><B>"+message+"</B></H2></CENTER>");
        out.println(pageAction);
        
        out.print("<HR><CENTER>");
        
        out.println("<TABLE>");
        
        // Draw Return to Administration Button
        out.println("<TR><TD ALIGN=CENTER>");
        out.println("<INPUT class=\"submitViaHrefCmdButton\" TYPE=submit VALUE=\""+errorReturnValue+"\" NAME=\"Op\">");
        out.println("</TD></TR>");
        
        if (returnButtonRequired()) {
            out.println("<TR><TD ALIGN=CENTER>or</TD></TR> ");
            out.println("<TR><TD ALIGN=CENTER>");
            writeReturnButton(out);
            out.println("<P></CENTER>");
            out.println("</TD></TR>");
        }
        
        out.println("</TABLE>");
        out.println("</FORM></BODY></HTML>");
        
        out.close();
    }
    
    public void pageHeading(HttpServletRequest req,PrintWriter out, String title, String section)
    {
        pageHeading(req, out, title, section, null);
    }

    /**
     * The title and section are joined with " - " only when both are present. For example, "Users"
     * and "Edit" give "Users - Edit", and a null title with "Edit" gives "Edit". The same text
     * goes into TITLE and H2. A non-null script is added inline in the head.
     */
    public void pageHeading(HttpServletRequest req,PrintWriter out, String title, String section, String script)
    {
        /*
         * this is a method used by all the Admin servlets to put the heading at the top of the page.
         */
        out.print("<HTML><head><TITLE>");
        if (title != null) {
            out.print(title);
            if (section != null)
                out.print(" - ");
        }
        if (section != null)
            out.print(section);

        out.println("</TITLE>");
        if (script != null) {
            out.println("<script language=\"JavaScript\">");
            out.println(script);
            out.println("</script>");
        }
        out.println("<script language=\"JavaScript\" src = \"/webtop/scripts/fixwidth.js\"> </script>");
        out.println("<link rel=stylesheet TYPE=\"text/css\" href=\""+NCW_STYLESHEET+"\" title=\"Default\">");

        out.println("</head>");
        // set_width comes from fixwidth.js loaded above. It is called with elements that have the
        // ids available_entities_label and current_dependencies_label.
        out.println("<body onload = \"set_width(document.getElementById('available_entities_label'),document.getElementById('current_dependencies_label'));\" class=\"base\">");

        out.print("<H2>");

        if (title != null) {
            out.print(title);
            if (section != null)
                out.print(" - ");
        }
        if (section != null)
            out.print(section);
        out.println("</H2>");
        
        out.println("<HR>");
    }
    
    /**
     * Hook for subclasses that turn on returnButtonRequired; the base version writes nothing.
     */
    protected boolean writeReturnButton(PrintWriter out) {
        // Do Nothing default
        return false;
    }
    
    protected boolean returnButtonRequired() {
        return false;
    }   

    /**
     * Turns the width into attributes and passes them to the String overload. A width of 120 gives
     * width="120" style="width:120;".
     */
    protected boolean writeHelpButton(PrintWriter out, String helpurl, String className,
                                      int width, NCWTranslator translator)
    {
        return writeHelpButton(out, helpurl, className, "width=\""+
                               width+"\" style=\"width:"+width+
                               ";\"", translator);
    }

    /**
     * Writes the showHelp script and a Help button that opens helpurl in a window named "help".
     * With a non-empty className, the name itself is written as an attribute name with the same
     * value. It returns false and writes nothing when helpButtonRequired is false.
     */
    protected boolean writeHelpButton(PrintWriter out, String helpurl, String className,
                                      String additionalAttributes, NCWTranslator translator)
    {
        //print a buttons at the base of every administration page
        //provided that the correct config is set up.

        if(helpButtonRequired())
        {
          out.println("<script language=\"JavaScript\">\nfunction showHelp(topic)\n{\nwindow.open(topic,\"help\");\n}</script>");
              if(className != null && className.length() != 0)
                  out.print("<INPUT TYPE=button value=\""+ 
                            translator.str("printbutton.help", "Help")+ "\" "+ additionalAttributes+
                            " onClick=\"showHelp('"+ helpurl+ "')\""+
                            className+ "=\""+ className+"\">");
              else
                  out.print("<INPUT TYPE=button class=\"submitViaHrefCmdButton\"  value=\""+
                            translator.str("printbutton.help", "Help")+"\" name=\"Help\" "+ 
                            additionalAttributes+
                            " onClick=\"showHelp('"+ helpurl+"')\">");
            
          return true;
        }

        return false;
    }
    
    /**
     * Same output as the translator overload, but with a fixed, untranslated "Help" label.
     */
    protected boolean writeHelpButton(PrintWriter out, String helpurl, String className, int width)
    {
        //print a buttons at the base of every administration page
        //provided that the correct config is set up.
        
        if(helpButtonRequired())
        {
            out.println("<script language=\"JavaScript\">\nfunction showHelp(topic)\n{\nwindow.open(topic,\"help\");\n}</script>");
             if(className != null && className.length() != 0)
                out.print("<INPUT TYPE=button value=\"Help\" width=\""+width+"\" style=\"width:"+width+";\" onClick=\"showHelp('" + helpurl + "')\"" + className + "=\"" + className + "\">");
            else
                out.print("<INPUT TYPE=button value=\"Help\" name=\"Help\" width=\""+width+"\" style=\"width:"+width+";\" onClick=\"showHelp('" + helpurl + "')\">");
            return true;
        }
        
        return false;
    }
    
    /**
     * Only the exact value "true" of admin.showhelpbutton enables help, and an unset property
     * counts as "true". Any other value, including "TRUE", disables it.
     */
    protected boolean helpButtonRequired() {
        String target = System.getProperty("admin.showhelpbutton", "true");
        if ((target != null) && (target.length() > 0) && target.equals("true"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Writes a table row holding a nested table with OK and Cancel buttons. The buttons call the
     * page functions NCOWebtopDoOK and NCOWebtopDoCancel, which the calling page must define.
     */
    protected void printOKAndCancelButtons(PrintWriter out, NCWTranslator translator) {
        out.println("<tr>");
        out.println("<td align=\"right\">");
        out.println("<table border=\"0\" cellpadding=\"2\">");
        out.println("<tr>");
        out.println("<td valign=\"center\" align=\"center\">");
        out.println("<input type=\"button\" name=\"okButton\" class=\"submitViaHrefCmdButton\"  value=\"" + translator.str("printbutton.ok", "Ok") +"\" width=\"120\"  onclick=\"NCOWebtopDoOK();\">");
        out.println("</td>");
        out.println("<td>&nbsp;</td>");
        out.println("<td valign=\"center\" align=\"center\" >");
        out.println("<input type=\"button\" name=\"cancelButton\" class=\"submitViaHrefCmdButton\" value=\"" + translator.str("printbutton.cancel", "Cancel") +"\" onclick=\"NCOWebtopDoCancel();\" width=\"120\">");
        out.println("</td>");
        out.println("</tr>");
        out.println("</table></td></tr>");
    }

    /**
     * Builds client script with one array variable per data source, holding the sorted field names
     * of alerts.status. swapOptions reads the selected option's value in selectOSName and uses it
     * as a variable name. setOptionText then refills the select with id selectFieldId from that
     * array. Option values must therefore match the data source names.
     */
    public static String getDataSourceSwapScript(final String formName,
        final String selectOSName, final String selectFieldName,
        final String selectFieldId, final HttpServletRequest req)
    {
        final StringBuffer sb = new StringBuffer();

        final Collection dataSources = NCWDataSourceFactory.getInstance().getDataSourcesList();
        final NCWTableReference tableRef = new NCWTableReference( "alerts", "status" );

        final Iterator it = dataSources.iterator();

        while( it.hasNext() )
        {
            final NCWDataSource dataSource = (NCWDataSource) it.next();
            final String osName = dataSource.getName();

            try
            {
                // A source that is not an NCWRelationalDataSource, or whose lookup fails, falls
                // into the catch below and gets no variable.
                String[] fields = ((NCWRelationalDataSource)dataSource).getFieldNames( tableRef );

                fields = Utility.sortStringArray( fields, I18NLocale.getLocale( req ) );
                sb.append( "\nvar " );
                sb.append( osName );
                sb.append( "= new Array (" );

                // Each field becomes a pair used as option text and value. A source named S with
                // fields A and B gives var S= new Array (new Array("A","A"),new Array("B","B"));.
                for( int i = 0; i < fields.length; i += 1 )
                {
                    sb.append( "new Array(\"" );
                    sb.append( fields[i] );
                    sb.append( "\",\"" );
                    sb.append( fields[i] );
                    sb.append( "\")" );

                    // The comma goes between elements only, so no comma follows the last pair.
                    if( i != ( fields.length - 1 ) )
                    {
                        sb.append( "," );
                    }
                }

                sb.append( ");\n" );
            }
            catch( final Exception ex )
            {
                if( Utility.debug() )
                {
                    Utility.printStackTrace( ex );
                }
            }
        }

        sb.append( "\nfunction swapOptions()" );
        sb.append( "\n{" );
        sb.append( "\nvar index = document.forms[ \"" + formName + "\" ].elements[ \"" + selectOSName + "\" ].options.selectedIndex;" );

        sb.append( "\nvar the_array_name = document.forms[ \"" + formName + "\" ].elements[ \"" + selectOSName + "\" ].options[ index ].value;" );
        sb.append( "\nvar numbers_select = window.document.forms[\"" + formName + "\"].elements[\"" + selectFieldName + "\"];" );

        // eval turns the selected option value into the array variable of the same name written
        // above.
        sb.append( "\nvar the_array = eval(the_array_name);" );
        sb.append( "\nsetOptionText(the_array);" );
        sb.append( "\n}" );

        sb.append( "\nfunction setOptionText(the_array)" );
        sb.append( "\n{" );
        // Setting the select's length first makes options[loop] exist for every index in the loop
        // that follows.
        sb.append( "\ndocument.getElementById( \"" + selectFieldId + "\" ).length = the_array.length;" );


        sb.append( "\nfor (loop=0; loop < the_array.length; loop++)" );
        sb.append( "\n{" );
        sb.append( "\ndocument.getElementById( \"" + selectFieldId + "\" ).options[loop].text = the_array[loop][0];" );
        sb.append( "\ndocument.getElementById( \"" + selectFieldId + "\" ).options[loop].value = the_array[loop][1];" );
        sb.append( "\n}" );
        sb.append( "\n}" );

        return sb.toString();
    }
}
