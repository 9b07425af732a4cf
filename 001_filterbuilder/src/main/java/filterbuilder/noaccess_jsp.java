/*
 * Renders an HTML page telling the user they have no access to a filter, with its text taken from
 * a resource bundle. _jspService finds or creates the page-scoped ncwin bean and the
 * session-scoped filterForm bean, then runs a chain of tag helpers: two c:set calls fill ncwin
 * properties, a third copies its bundlename into a page variable, fmt:setBundle turns that into
 * the request-scoped langset, app:checkLogon runs, and the html:html helper writes the page. A
 * helper returning true means its tag asked to skip the page, and _jspService returns at once.
 */
package filterbuilder;

import com.velvedex.wave.fvbuilder.CheckLogonTag;
import com.velvedex.wave.fvbuilder.FilterForm;

import java.beans.Beans;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.struts.taglib.html.BaseTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.taglibs.standard.tag.el.fmt.MessageTag;

/**
 * Indicates to the users that he/she does not have any access to this filter.
 */
public class noaccess_jsp extends org.apache.jasper.runtime.HttpJspBase {



  /**
   * Paths included into this page, built once in the static block; getIncludes returns this same
   * Vector rather than a copy.
   */
  private static java.util.Vector includes;

  static {
    includes = new java.util.Vector(1);
    includes.add("/filterbuilder/i18n.inc");
  }

  public java.util.List getIncludes() {
    return includes;
  }

  /**
   * One handler pool per tag and attribute set: a handler is taken with get, configured, and
   * handed back with reuse after its tag ends, and every pool is released in _jspDestroy. Both
   * c:set tags that target ncwin share this first pool because they set the same attributes.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_set_value_target_property = new filterbuilder.TagPool();
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_c_set_var_value = new filterbuilder.TagPool();
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_fmt_setBundle_var_scope_basename = new filterbuilder.TagPool();
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_app_checkLogon = new filterbuilder.TagPool();
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_html_html_locale = new filterbuilder.TagPool();
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_html_base = new filterbuilder.TagPool();
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_fmt_message_key_bundle = new filterbuilder.TagPool();

  /**
   * Releases each of the seven tag pools when the page is taken out of service.
   */
  public void _jspDestroy() {
    _jspx_th_c_set_value_target_property.release();
    _jspx_th_c_set_var_value.release();
    _jspx_th_fmt_setBundle_var_scope_basename.release();
    _jspx_th_app_checkLogon.release();
    _jspx_th_html_html_locale.release();
    _jspx_th_html_base.release();
    _jspx_th_fmt_message_key_bundle.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html; charset=UTF-8");
      // Failures go to errorpage.jsp, the page needs a session, and output is buffered in 8192
      // characters with auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"errorpage.jsp", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      com.velvedex.ncw.beans.NCWI18NSupport ncwin = null;
      // The lock makes the lookup and the creation of ncwin one step; page scope belongs to this
      // page context, so a fresh bean is normally made for each request.
      synchronized (pageContext) {
        ncwin = (com.velvedex.ncw.beans.NCWI18NSupport) pageContext.getAttribute("ncwin", PageContext.PAGE_SCOPE);
        if (ncwin == null){
          try {
            ncwin = (com.velvedex.ncw.beans.NCWI18NSupport) Beans.instantiate(this.getClass().getClassLoader(), "com.velvedex.ncw.beans.NCWI18NSupport");
          }
          catch (ClassNotFoundException exc) {
            // This exception is not among the declared throws, but the outer catch below takes it
            // to handlePageException like any other failure.
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException("Cannot create bean of class com.velvedex.ncw.beans.NCWI18NSupport", exc);
          }
          pageContext.setAttribute("ncwin", ncwin, PageContext.PAGE_SCOPE);
        }
      }
      out.write("\n");
      // Order matters: ncwin gets its session and resource name first, then its bundlename is
      // copied to the bundle variable, which fmt:setBundle reads to build langset for the messages
      // written later in doHtmlTag.
      if (doSetSessionTag(pageContext))
        return;
      out.write("\n");
      if (doSetResourceNameTag(pageContext))
        return;
      out.write("\n");
      if (doSetBundleVarTag(pageContext))
        return;
      out.write("\n");
      if (doSetBundleTag(pageContext))
        return;
      out.write("\n");
      FilterForm filterForm = null;
      // filterForm lives in session scope, so locking the session keeps two concurrent requests of
      // one user from each creating and storing their own bean; the first one stored is reused
      // afterwards.
      synchronized (session) {
        filterForm = (FilterForm) pageContext.getAttribute("filterForm", PageContext.SESSION_SCOPE);
        if (filterForm == null){
          try {
            filterForm = (FilterForm) Beans.instantiate(this.getClass().getClassLoader(), "com.velvedex.wave.fvbuilder.FilterForm");
          }
          catch (ClassNotFoundException exc) {
            throw new InstantiationException(exc.getMessage());
          }
          catch (Exception exc) {
            throw new ServletException("Cannot create bean of class com.velvedex.wave.fvbuilder.FilterForm", exc);
          }
          pageContext.setAttribute("filterForm", filterForm, PageContext.SESSION_SCOPE);
        }
      }
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // app:checkLogon runs before any page markup, so when its end tag returns SKIP_PAGE only
      // blank lines have been written.
      if (doCheckLogonTag(pageContext))
        return;
      out.write("\n");
      out.write("\n");
      if (doHtmlTag(pageContext))
        return;
      out.write("\n");
    } catch (Throwable t) {
      // Restores the original writer and drops any buffered, unflushed output so the error page
      // starts clean, then lets the page context send the throwable to errorpage.jsp.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on every exit, whether the page finished, returned early on SKIP_PAGE or failed, so
      // the page context always goes back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Sets the session property of ncwin to the current HttpSession through c:set with target and
   * property. Returns true only when the tag ends with SKIP_PAGE; in that case the handler is not
   * passed to reuse.
   */
  private boolean doSetSessionTag(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.el.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.el.core.SetTag) _jspx_th_c_set_value_target_property.get(org.apache.taglibs.standard.tag.el.core.SetTag.class);
    _jspx_th_c_set_0.setPageContext(pageContext);
    _jspx_th_c_set_0.setParent(null);
    _jspx_th_c_set_0.setTarget("${pageScope.ncwin}");
    _jspx_th_c_set_0.setValue("${pageContext.session}");
    _jspx_th_c_set_0.setProperty("session");
    _jspx_th_c_set_0.doStartTag();
    if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_c_set_value_target_property.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Same pattern as doSetSessionTag, storing the literal filterviewbuilder into the resourcename
   * property of ncwin, with a handler from the same pool.
   */
  private boolean doSetResourceNameTag(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.el.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.el.core.SetTag) _jspx_th_c_set_value_target_property.get(org.apache.taglibs.standard.tag.el.core.SetTag.class);
    _jspx_th_c_set_1.setPageContext(pageContext);
    _jspx_th_c_set_1.setParent(null);
    _jspx_th_c_set_1.setTarget("${pageScope.ncwin}");
    _jspx_th_c_set_1.setValue("filterviewbuilder");
    _jspx_th_c_set_1.setProperty("resourcename");
    _jspx_th_c_set_1.doStartTag();
    if (_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_c_set_value_target_property.reuse(_jspx_th_c_set_1);
    return false;
  }

  /**
   * Copies ncwin.bundlename into the variable bundle, in page scope since no scope is set; it runs
   * after the two property sets, so it reads the bean once both are in place.
   */
  private boolean doSetBundleVarTag(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  c:set
    org.apache.taglibs.standard.tag.el.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.el.core.SetTag) _jspx_th_c_set_var_value.get(org.apache.taglibs.standard.tag.el.core.SetTag.class);
    _jspx_th_c_set_2.setPageContext(pageContext);
    _jspx_th_c_set_2.setParent(null);
    _jspx_th_c_set_2.setVar("bundle");
    _jspx_th_c_set_2.setValue("${pageScope.ncwin.bundlename}");
    _jspx_th_c_set_2.doStartTag();
    if (_jspx_th_c_set_2.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_c_set_var_value.reuse(_jspx_th_c_set_2);
    return false;
  }

  /**
   * Loads the bundle whose base name is ${bundle} and stores it as langset in request scope, where
   * each fmt:message helper finds it through ${langset}; this must run before doHtmlTag.
   */
  private boolean doSetBundleTag(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  fmt:setBundle
    org.apache.taglibs.standard.tag.el.fmt.SetBundleTag _jspx_th_fmt_setBundle_0 = (org.apache.taglibs.standard.tag.el.fmt.SetBundleTag) _jspx_th_fmt_setBundle_var_scope_basename.get(org.apache.taglibs.standard.tag.el.fmt.SetBundleTag.class);
    _jspx_th_fmt_setBundle_0.setPageContext(pageContext);
    _jspx_th_fmt_setBundle_0.setParent(null);
    _jspx_th_fmt_setBundle_0.setBasename("${bundle}");
    _jspx_th_fmt_setBundle_0.setVar("langset");
    _jspx_th_fmt_setBundle_0.setScope("request");
    _jspx_th_fmt_setBundle_0.doStartTag();
    if (_jspx_th_fmt_setBundle_0.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_fmt_setBundle_var_scope_basename.reuse(_jspx_th_fmt_setBundle_0);
    return false;
  }

  /**
   * The tag gets no attributes; this page acts only on whether doEndTag returns SKIP_PAGE, which
   * ends the page.
   */
  private boolean doCheckLogonTag(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  app:checkLogon
    CheckLogonTag _jspx_th_app_checkLogon_0 = (CheckLogonTag) _jspx_th_app_checkLogon.get(CheckLogonTag.class);
    _jspx_th_app_checkLogon_0.setPageContext(pageContext);
    _jspx_th_app_checkLogon_0.setParent(null);
    _jspx_th_app_checkLogon_0.doStartTag();
    if (_jspx_th_app_checkLogon_0.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_app_checkLogon.reuse(_jspx_th_app_checkLogon_0);
    return false;
  }

  /**
   * Writes the whole document inside the Struts html:html tag with locale set to true. The body
   * loop runs once and repeats only while doAfterBody returns EVAL_BODY_AGAIN. Each nested helper
   * gets the html tag as parent, and a true from any of them returns true at once so the caller
   * stops too.
   */
  private boolean doHtmlTag(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  html:html
    HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_th_html_html_locale.get(HtmlTag.class);
    _jspx_th_html_html_0.setPageContext(pageContext);
    _jspx_th_html_html_0.setParent(null);
    _jspx_th_html_html_0.setLocale(true);
    int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
    // On SKIP_BODY no head or body markup is written; only doEndTag follows.
    if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
      do {
        out.write("\n\n");
        out.write("<head>\n");
        out.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n");
        out.write("\n");
        out.write("\n");
        // html:base comes before the stylesheet links, so their relative ../lwsel paths resolve
        // against the base it writes.
        if (doHtmlBase((Tag)_jspx_th_html_html_0, pageContext))
          return true;
        out.write("\n\n\t");
        out.write("<link rel=stylesheet TYPE=\"text/css\"  href=\"../lwsel/style.css\" title=\"Default\">\t\n\t");
        out.write("<link rel=stylesheet TYPE=\"text/css\"  href=\"../lwsel/master.css\" title=\"Default\">\n\t\n");
        out.write("<title>\n");
        // The title and the h2 heading below both use the key noaccess.filter.title, so they
        // always show the same text.
        if (doFmtMessageTitle((Tag)_jspx_th_html_html_0, pageContext))
          return true;
        out.write("\n\n");
        out.write("</title>\n\n");
        out.write("</head>\n\n");
        out.write("<body cellpadding=\"0\" cellspacing=\"0\" border=\"0\" style=\"width: 550px;padding: 15px 15px 0px 15px;background: url( '../lwsel/images/white_scan_lines.png');\">\n\n");
        out.write("<div style=\"width: 500px; padding: 5px;\">\n\t\t");
        out.write("<h2>\n\t\t");
        if (doFmtMessageHeading((Tag)_jspx_th_html_html_0, pageContext))
          return true;
        out.write("\n\t\t");
        out.write("</h2>\n");
        out.write("</div>\n");
        out.write("<div style=\"width: 500px;height:60px; padding: 5px;\" >\n\n\t\t");
        if (doFmtMessageNoAccess((Tag)_jspx_th_html_html_0, pageContext))
          return true;
        out.write("\n\n\n");
        out.write("</div>\n\n");
        // The button only closes the browser window through window.close(); nothing is sent to the
        // server.
        out.write("<button class=\"filterBuilderOkCancelButtons\" onclick=\"window.close(); \">\n\t");
        out.write("<span class=\"eventDetailsButtonsText\">");
        if (doFmtMessageCancel((Tag)_jspx_th_html_html_0, pageContext))
          return true;
        out.write("</span>\n");
        out.write("</button>\n\n\n\n");
        out.write("</body>\n\n");
        int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    // A SKIP_PAGE here also makes _jspService return before writing its last newline, and the
    // handler is then not passed to reuse.
    if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_html_html_locale.reuse(_jspx_th_html_html_0);
    return false;
  }

  /**
   * Runs html:base with the html:html tag as its parent, using a handler from its own pool;
   * returns true only on SKIP_PAGE.
   */
  private boolean doHtmlBase(javax.servlet.jsp.tagext.Tag _jspx_th_html_html_0, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  html:base
    BaseTag _jspx_th_html_base_0 = (BaseTag) _jspx_th_html_base.get(BaseTag.class);
    _jspx_th_html_base_0.setPageContext(pageContext);
    _jspx_th_html_base_0.setParent((Tag)_jspx_th_html_html_0);
    _jspx_th_html_base_0.doStartTag();
    if (_jspx_th_html_base_0.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_html_base.reuse(_jspx_th_html_base_0);
    return false;
  }

  /**
   * Writes the text for key noaccess.filter.title from the langset bundle into the title element.
   * The other three message helpers work the same way from the shared message pool and differ only
   * in key and in where the caller places the text.
   */
  private boolean doFmtMessageTitle(javax.servlet.jsp.tagext.Tag _jspx_th_html_html_0, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  fmt:message
    MessageTag _jspx_th_fmt_message_0 = (MessageTag) _jspx_th_fmt_message_key_bundle.get(MessageTag.class);
    _jspx_th_fmt_message_0.setPageContext(pageContext);
    _jspx_th_fmt_message_0.setParent((Tag)_jspx_th_html_html_0);
    _jspx_th_fmt_message_0.setKey("noaccess.filter.title");
    _jspx_th_fmt_message_0.setBundle("${langset}");
    _jspx_th_fmt_message_0.doStartTag();
    if (_jspx_th_fmt_message_0.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_0);
    return false;
  }

  private boolean doFmtMessageHeading(javax.servlet.jsp.tagext.Tag _jspx_th_html_html_0, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  fmt:message
    MessageTag _jspx_th_fmt_message_1 = (MessageTag) _jspx_th_fmt_message_key_bundle.get(MessageTag.class);
    _jspx_th_fmt_message_1.setPageContext(pageContext);
    _jspx_th_fmt_message_1.setParent((Tag)_jspx_th_html_html_0);
    _jspx_th_fmt_message_1.setKey("noaccess.filter.title");
    _jspx_th_fmt_message_1.setBundle("${langset}");
    _jspx_th_fmt_message_1.doStartTag();
    if (_jspx_th_fmt_message_1.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_1);
    return false;
  }

  /**
   * Writes the main notice, key noaccess.filter.noaccess, inside the 60px-high div below the
   * heading.
   */
  private boolean doFmtMessageNoAccess(javax.servlet.jsp.tagext.Tag _jspx_th_html_html_0, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  fmt:message
    MessageTag _jspx_th_fmt_message_2 = (MessageTag) _jspx_th_fmt_message_key_bundle.get(MessageTag.class);
    _jspx_th_fmt_message_2.setPageContext(pageContext);
    _jspx_th_fmt_message_2.setParent((Tag)_jspx_th_html_html_0);
    _jspx_th_fmt_message_2.setKey("noaccess.filter.noaccess");
    _jspx_th_fmt_message_2.setBundle("${langset}");
    _jspx_th_fmt_message_2.doStartTag();
    if (_jspx_th_fmt_message_2.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_2);
    return false;
  }

  /**
   * Writes the label of the close button, key noaccess.button.cancel, inside its span.
   */
  private boolean doFmtMessageCancel(javax.servlet.jsp.tagext.Tag _jspx_th_html_html_0, PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  fmt:message
    MessageTag _jspx_th_fmt_message_3 = (MessageTag) _jspx_th_fmt_message_key_bundle.get(MessageTag.class);
    _jspx_th_fmt_message_3.setPageContext(pageContext);
    _jspx_th_fmt_message_3.setParent((Tag)_jspx_th_html_html_0);
    _jspx_th_fmt_message_3.setKey("noaccess.button.cancel");
    _jspx_th_fmt_message_3.setBundle("${langset}");
    _jspx_th_fmt_message_3.doStartTag();
    if (_jspx_th_fmt_message_3.doEndTag() == Tag.SKIP_PAGE){
      return true;
    }
    _jspx_th_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_3);
    return false;
  }


}
