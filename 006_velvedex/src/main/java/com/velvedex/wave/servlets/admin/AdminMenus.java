/*
 * Renders the menus editor: one POST form whose list holds every menu name from the shared
 * MenuBox, sorted and entity-converted. Beside the list, Create, Modify and Delete buttons call a
 * script function with a sub-page path, the form name 'menus' and the field 'menuname'. doGet
 * resolves the locale, checks admin access through adminPageValidate, then hands off to
 * processMainPage, which writes the whole page and closes the writer. doPost acts only on an 'Op'
 * parameter equal to returnValue. pageHeading and its two helpers build the head from optional
 * inline script, script files, inline style and style sheets.
 */
package com.velvedex.wave.servlets.admin;

import com.velvedex.ncw.i18n.NCWTranslator;
import com.velvedex.ncw.i18n.NCWTranslatorFactory;
import com.velvedex.wave.menus.MenuBox;
import com.velvedex.wave.servlets.InserterConstants;
import com.velvedex.wave.utility.Utility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AdminMenus extends NCOAdminServlet {
  /**
   * Shared factory used with the 'adminmenus' bundle in every request method.
   */
  private NCWTranslatorFactory _tranFactory = NCWTranslatorFactory.getInstance();  
    private static final String _pageTitle = "Menus Editor";
    
    private static String _errorReturnValue   = "Return to Menus Editor";
    
    /**
     * Default button labels, translated under the keys button.menu.create, button.menu.modify and
     * button.menu.delete.
     */
    private static final String _createValue  = "Create Menu";
    private static final String _modifyValue  = "Modify Menu";
    private static final String _deleteValue  = "Delete Menu";

    /**
     * Opening tag of the form named 'menus'; each button script receives that same name so it can
     * find the form.
     */
    private static final String _pageAction = "<FORM name = \"menus\" action = \"./\" METHOD = \"POST\">";
    
    /**
     * Passed to adminPageValidate in both doGet and doPost. As an instance field, its one value is
     * shared by every request this servlet instance serves.
     */
    boolean printFailureMessage = true;
    
    protected MenuBox _menuBox;
    
    /**
     * Looks up the MenuBox singleton once per servlet instance; processMainPage reads the menu
     * names from it on every request.
     */
    public AdminMenus() {
      super();
      _menuBox = MenuBox.getInstance();
    }

    public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
      // getSession(false) does not create a session; with no session, the JVM default locale is
      // used.
      HttpSession session = req.getSession(false);
      Locale locale = null;
      if (session != null) {
          locale = (Locale) session.getAttribute("login.locale");
      } else {
          locale = Locale.getDefault();
      }
      res.setContentType(InserterConstants.TEXT_HTML);
      req.setCharacterEncoding("UTF-8");
      NCWTranslator translator = _tranFactory.getTranslator(locale, "adminmenus");

      // On failed validation the method returns at once, so the page is only written after the
      // check passes.
      if (!adminPageValidate(req, res, printFailureMessage)) return;
      processMainPage(req, res);
    }

    /**
     * Writes the visible heading inside the body as the title, plus ' - ' and the section when
     * given, followed by a rule. pageHeading handles the document title in the head separately.
     */
    protected void doPageHead(PrintWriter out, String pageTitle, String section){
      out.print( "<H2>" + pageTitle );
        if (section != null)
          out.print(" - " + section);
        out.println("</H2>");
        out.println("<HR>");
    }

    public void processMainPage (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
          // Reads login.locale from getSession(false) without a null check, so this method expects
          // a session to already exist.
          NCWTranslator translator = _tranFactory.getTranslator((Locale) req.getSession(false).getAttribute("login.locale"), "adminmenus");
          res.setContentType(InserterConstants.TEXT_HTML);
          req.setCharacterEncoding("UTF-8");
          PrintWriter out = res.getWriter();
          String[] scripts = {"/Admin/scripts/menus/menu.js"};
          String[] styles = {"/Admin/stylesheets/admin/style.css"};
          // No inline script or embedded style is passed; menu.js and the admin style sheet are
          // linked through the arrays.
          pageHeading(out,translator.str("page.title.menuseditor", _pageTitle), null, null, scripts, null, styles );
          out.println("<body onload=\"NCOWebtopInit();\">");
          doPageHead(out , translator.str( "page.title.menuseditor", _pageTitle ), null );
          out.println(_pageAction);
          out.println("<CENTER>");
          out.println("<TABLE class=\"bordersegmentTable\" cellspacing=\"0\" cellpadding=\"1\">");
          out.println("<tr><td class=\"bordersegment\">");
          out.println("<table border=\"1\" cellspacing=\"4\" cellpadding=\"1\" class=\"bordersegmentTable\">");
          out.println("<TR><TD valign=\"top\" class=\"bordersegment\">");
          // List height and width come from getFormSelectSize and getFormSelectWidth, and changing
          // the selection calls the update handler.
          out.println("<SELECT NAME=\"menuname\"  onchange=\"NCOWebtopDoselectionUpdate( );\" SIZE=\"" + getFormSelectSize() + "\" WIDTH=\""+ getFormSelectWidth() + "\" style=\"width:"+ getFormSelectWidth() +";\">");
          // Names are sorted with Utility.sortStringArray before output. Each converted name
          // serves as both the option value and its visible text, so the two always match.
          String[] menus = _menuBox.getMenus();
          menus = Utility.sortStringArray(menus);
          String convertedMenu;
          for (int i = 0; i < menus.length; i++)  {
            convertedMenu = Utility.convertToEntities(menus[i]);
            out.println("<OPTION VALUE =\"" + convertedMenu + "\">" + convertedMenu + "</OPTION>");

          }
          out.println("</SELECT>");
          out.println("</TD>");
          
          out.println("<TD valign=\"top\" class=\"bordersegment\">");
          out.println("<TABLE WIDTH = \"100%\"  border=\"0\" cellpadding=\"1\" cellspacing=\"0\">");
          out.println("<TR><TD WIDTH = \"50%\">");
          // Each button only calls NCOWebtopOpenPage with its sub-page path ('AddMenu/',
          // 'ModifyMenu/' or 'DeleteMenu/'), the form name and the list name; none of them submits
          // the form.
          out.println("<INPUT TYPE=\"button\" VALUE=\"" + translator.str( "button.menu.create", _createValue ) + "\" NAME=\"doAdd\" WIDTH=\"150\" style=\"width:150;\" onclick=\"NCOWebtopOpenPage( 'AddMenu/' , 'menus' , 'menuname' );\">"); 
          out.println("</TD></TR><TR><TD WIDTH = \"50%\">");
          out.println("<INPUT TYPE=\"button\" VALUE=\"" + translator.str( "button.menu.modify", _modifyValue ) + "\" NAME =\"doModify\" WIDTH=\"150\" style=\"width:150;\" onclick=\"NCOWebtopOpenPage( 'ModifyMenu/' , 'menus' , 'menuname');\">"); 
          out.println("</TD></TR><TR><TD WIDTH = \"50%\">");
          out.println("<INPUT TYPE=\"button\" VALUE=\"" + translator.str( "button.menu.delete", _deleteValue ) + "\" NAME=\"doDelete\" WIDTH = \"150\" style=\"width:150;\" onclick = \"NCOWebtopOpenPage( 'DeleteMenu/' , 'menus' , 'menuname' );\">");
          out.println("</TD></TR>");
          // The help cell is written only when helpButtonRequired returns true; otherwise the
          // button table ends after Delete.
          if(helpButtonRequired()){
            out.println("<TR><TD>&nbsp;</TD></TR><TR><TD align=center width =\"50%\">");
            writeHelpButton(out,"/help/webtop/nco-webtop.htm#nco_webtop/introduction_menus_editor.htm", null , 150, translator);
            out.print("</TD></TR>");           
          }
          out.println("</TABLE>");
          out.println("</TD></TR>");
          out.println("<TR><TD ALIGN = center COLSPAN = 2 class=\"bordersegment\">");
          // The bottom row holds the return button when returnButtonRequired is true; otherwise a
          // non-breaking space keeps the cell from being empty.
          if (returnButtonRequired()){
              writeReturnButton(out);
          }
          else
              out.println("&nbsp;");
          out.println("</TD></TR></TABLE>");
          out.println("</TD></TR></TABLE>");
          out.println("</FORM></CENTER></BODY></HTML>");
          // Closing the writer ends the response, so nothing can be added after processMainPage
          // returns.
          out.close();

    }


    public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
    {
      // The encoding is set before any getParameter call so that the Op value is decoded as UTF-8.
      req.setCharacterEncoding("UTF-8");
      HttpSession session = req.getSession(false);
      NCWTranslator translator = _tranFactory.getTranslator((session != null ? (Locale) session.getAttribute("login.locale") : Locale.getDefault()), "adminmenus");
      if (!adminPageValidate(req, res, printFailureMessage)) return;
      // Only an Op equal to returnValue is handled; a missing or different value leaves the
      // response with nothing written.
      String opType = req.getParameter("Op");
      if (opType != null)
        if (opType.equals(returnValue))
          gotoAdminMenuURL(req,res);
    }

    public String getScript(){
         return "";
     }

     protected void getAdjustMnemonics(StringBuffer buffer){
         buffer.append("\n//------------------------------------------------------------------------------");
         buffer.append("\n//Sets the mnemonic options to contain only characters available in the label");
         buffer.append("\nfunction adjustMnemonics()");
         buffer.append("\n{");
         buffer.append("\n var label = document.forms[\"menu\"].elements[\"label\"].value;");
         buffer.append("\n var options = document.forms[\"menu\"].elements[\"mnemonic\"].options;");
         buffer.append("\n var selectedIndex = document.forms[\"menu\"].elements[\"mnemonic\"].selectedIndex;");
         buffer.append("\n var str = new String(label);");
         buffer.append("\n var uniqueChars = new String(\"\");");
         buffer.append("\n var currentMnemonic = options[selectedIndex].text;");
         // currentMnemonic is read before the list is cut back to one entry, so the old choice
         // survives the rebuild and can be reselected.
         buffer.append("\n options.length = 1;");
         buffer.append("\n options[0] = new Option(\"<none>\", \"<none>\", false, false);");
         buffer.append("\n\n  for (i=0;i<str.length;i++)");
         buffer.append("\n  {");
         buffer.append("\n  var val = str.substr(i,1);");
         buffer.append("\n  if (uniqueChars.indexOf(val) == -1)");
         buffer.append("\n   {");
         buffer.append("\n    uniqueChars = uniqueChars.concat(val);");
         buffer.append("\n    options.length++;");
         buffer.append("\n    options[options.length-1] = new Option(val, val, false, false);");
         buffer.append("\n   }");
         buffer.append("\n }");
         buffer.append("\n selectMnemonic(currentMnemonic);");
         buffer.append("\n}");
         buffer.append("\n//------------------------------------------------------------------------------");
         buffer.append("\nfunction selectMnemonic(val)");
         buffer.append("\n{");
         buffer.append("\n var options = document.forms[\"menu\"].elements[\"mnemonic\"].options;");
         buffer.append("\n\n  for (i=0;i<options.length;i++)");
         buffer.append("\n  {");
         buffer.append("\n   var current = options[i];");
         buffer.append("\n   if (current.text.toLowerCase() == val.toLowerCase())");
         buffer.append("\n   {");
         buffer.append("\n    current.selected = true;");
         buffer.append("\n    return;");
         buffer.append("\n   }");
         buffer.append("\n  }");
         buffer.append("\n}");

     }

     /**
      * Writes only the head; the caller writes the body tag. Each optional part is skipped when
      * null, and the fixed admin style sheet comes before any extra sheets, so later sheets can
      * override its rules.
      */
     protected void pageHeading(PrintWriter out, String pageTitle, String section, String script, String [] includeJSFiles, String embededStyle, String [] linkedSSFiles){
        out.println( "<html><head><title>" );

        out.println( pageTitle );
        if (section != null)
            out.print(" - " + section);
        out.println( "</title>" );

        if(script != null){
            out.println( "<script language=\"JavaScript1.2\">" );
            out.println( script );
            out.println( "</script>" );
        }
        if(includeJSFiles != null)
            appendJSIncludeFiles(out,includeJSFiles);
        if(embededStyle != null){
            out.println( "<style>" );
            out.println( embededStyle );
            out.println( "</style>" );
        }
        out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"/Admin/stylesheets/admin/style.css\">");
        if(linkedSSFiles != null )
            appendCSSIncludeFiles(out,linkedSSFiles);
        out.println( "</head>" );
    }

      /**
       * Writes one script element per path in array order; the array must not be null, which
       * pageHeading checks before calling.
       */
      protected void appendJSIncludeFiles(PrintWriter out, String[] includeFiles) {
          int size = includeFiles.length;
          for (int i=0; i<size; i++)
          {
            out.println( "<script language=\"JavaScript1.2\" src=\"" + includeFiles[i] + "\">"  );
            out.println( "</script>" );
          }
      }

      /**
       * Writes one style sheet link per path in array order; like the script helper, it needs a
       * non-null array.
       */
      protected void appendCSSIncludeFiles(PrintWriter out, String[] includeFiles){
          int size = includeFiles.length;
          for (int i=0; i<size; i++)
          {
            out.println("<link rel=stylesheet type=\"text/css\" href=\""+includeFiles[i] +"\">");
          }
      }
}
