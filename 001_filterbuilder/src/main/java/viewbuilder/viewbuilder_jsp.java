/*
 * Serves a page that sets up a per-request internationalization bean, checks logon and then writes
 * an HTML frameset whose title comes from a resource bundle. _jspService builds the page context,
 * puts an NCWI18NSupport bean in page scope and calls the tag helper methods in a fixed order. Two
 * c:set tags fill the bean's session and resourcename properties, a third copies its bundlename
 * into "bundle", fmt:setBundle turns that into the request-scoped "langset" context, and
 * checkLogon runs before any markup. Each helper borrows a handler from an instance pool and
 * returns true when its tag asks to skip the page, which makes _jspService return at once.
 */
package viewbuilder;

import com.velvedex.ncw.beans.NCWI18NSupport;
import com.velvedex.wave.fvbuilder.CheckLogonTag;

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

import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.html.BaseTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.taglibs.standard.tag.el.core.SetTag;
import org.apache.taglibs.standard.tag.el.fmt.MessageTag;
import org.apache.taglibs.standard.tag.el.fmt.SetBundleTag;

public class viewbuilder_jsp extends org.apache.jasper.runtime.HttpJspBase {
    /**
     * Static and so shared by every instance; the static block fills it once with the single
     * included path.
     */
    private static java.util.Vector _jspx_includes = new java.util.Vector(1);

    static {
	_jspx_includes.add("/viewbuilder/i18n.inc"); }

    /**
     * Returns the shared vector itself rather than a copy.
     */
    public java.util.List getIncludes() {
	return _jspx_includes;
    }

    /**
     * One pool per tag and attribute combination; the two c:set pools differ because c_set_0 and
     * c_set_1 use target/property while c_set_2 uses var/value. A handler goes back to its pool
     * through reuse only when its tag finishes without SKIP_PAGE.
     */
    private TagHandlerPool _jspx_tagPool_c_set_value_target_property = new filterbuilder.TagPool();
    private TagHandlerPool _jspx_tagPool_c_set_var_value = new filterbuilder.TagPool();
    private TagHandlerPool _jspx_tagPool_fmt_setBundle_var_scope_basename = new filterbuilder.TagPool();
    private TagHandlerPool _jspx_tagPool_app_checkLogon = new filterbuilder.TagPool();
    private TagHandlerPool _jspx_tagPool_html_html_locale = new filterbuilder.TagPool();
    private TagHandlerPool _jspx_tagPool_html_base = new filterbuilder.TagPool();
    private TagHandlerPool _jspx_tagPool_fmt_message_key_bundle = new filterbuilder.TagPool();

    /**
     * Releases every pool when the servlet is destroyed; the helpers must not run after this.
     */
    public void _jspDestroy() {
        _jspx_tagPool_c_set_value_target_property.release();
        _jspx_tagPool_c_set_var_value.release();
        _jspx_tagPool_fmt_setBundle_var_scope_basename.release();
        _jspx_tagPool_app_checkLogon.release();
        _jspx_tagPool_html_html_locale.release();
        _jspx_tagPool_html_base.release();
        _jspx_tagPool_fmt_message_key_bundle.release();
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
            // Arguments: errors go to "errorpage.jsp", a session is required, the output buffer is
            // 8192 bytes and autoflush is on.
            pageContext = _jspxFactory.getPageContext(this, request, response,
            			"errorpage.jsp", true, 8192, true);
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

      out.write('\n');
      out.write('\n');
      out.write('\n');
 

      NCWI18NSupport ncwin = null;
      // Reuses a bean already stored under "ncwin" in page scope, otherwise creates one through
      // Beans.instantiate with this class's loader and stores it, so the c:set targets
      // ${pageScope.ncwin} below can find it.
      synchronized (pageContext) {
        ncwin = (NCWI18NSupport) pageContext.getAttribute("ncwin", PageContext.PAGE_SCOPE);
        if (ncwin == null){
          try {
            ncwin = (NCWI18NSupport) Beans.instantiate(this.getClass().getClassLoader(), "com.velvedex.ncw.beans.NCWI18NSupport");
          } catch (ClassNotFoundException exc) {
            // A missing class is rethrown as InstantiationException carrying only the message; any
            // other failure is wrapped in ServletException. Both reach the outer catch.
            throw new InstantiationException(exc.getMessage());
          } catch (Exception exc) {
            throw new ServletException("Cannot create bean of class " + "com.velvedex.ncw.beans.NCWI18NSupport", exc);
          }
          pageContext.setAttribute("ncwin", ncwin, PageContext.PAGE_SCOPE);
        }
      }
      out.write('\n');
      // Order matters: session and resourcename are set on the bean before bundlename is read, and
      // "bundle" must exist before fmt:setBundle uses it. A true result means SKIP_PAGE, so
      // nothing more is written.
      if (_jspx_meth_c_set_0(pageContext))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_1(pageContext))
        return;
      out.write('\n');
      if (_jspx_meth_c_set_2(pageContext))
        return;
      out.write('\n');
      if (_jspx_meth_fmt_setBundle_0(pageContext))
        return;
      out.write("\n\n");
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      out.write('\n');
      // Runs before the html tag, so if this tag ends with SKIP_PAGE none of the frameset markup
      // is sent.
      if (_jspx_meth_app_checkLogon_0(pageContext))
        return;
      out.write("\n\n");
      if (_jspx_meth_html_html_0(pageContext))
        return;
      out.write('>');
    } catch (Throwable t) {
      // Discards any buffered output, provided there is a buffer, before handlePageException sends
      // the request on to the error page set above.
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(t);
    } finally {
      // Runs on normal, early-return and exception paths alike, so the page context is always
      // released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

  /**
   * Sets the bean's session property to the current HttpSession via ${pageContext.session}; on
   * SKIP_PAGE the handler is not returned to its pool.
   */
  private boolean _jspx_meth_c_set_0(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:set
    SetTag _jspx_th_c_set_0 = (SetTag) _jspx_tagPool_c_set_value_target_property.get(SetTag.class);
    _jspx_th_c_set_0.setPageContext(pageContext);
    _jspx_th_c_set_0.setParent(null);
    _jspx_th_c_set_0.setTarget("${pageScope.ncwin}");
    _jspx_th_c_set_0.setValue("${pageContext.session}");
    _jspx_th_c_set_0.setProperty("session");
    _jspx_th_c_set_0.doStartTag();
    if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_c_set_value_target_property.reuse(_jspx_th_c_set_0);
    return false;
  }

  /**
   * Sets the bean's resourcename property to the literal "filterviewbuilder"; the bean is expected
   * to use it when it reports bundlename.
   */
  private boolean _jspx_meth_c_set_1(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:set
    SetTag _jspx_th_c_set_1 = (SetTag) _jspx_tagPool_c_set_value_target_property.get(SetTag.class);
    _jspx_th_c_set_1.setPageContext(pageContext);
    _jspx_th_c_set_1.setParent(null);
    _jspx_th_c_set_1.setTarget("${pageScope.ncwin}");
    _jspx_th_c_set_1.setValue("filterviewbuilder");
    _jspx_th_c_set_1.setProperty("resourcename");
    _jspx_th_c_set_1.doStartTag();
    if (_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_c_set_value_target_property.reuse(_jspx_th_c_set_1);
    return false;
  }

  /**
   * Copies the bean's bundlename into the scoped variable "bundle" (page scope, as no scope is
   * given), so it must run after both previous setters.
   */
  private boolean _jspx_meth_c_set_2(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  c:set
    SetTag _jspx_th_c_set_2 = (SetTag) _jspx_tagPool_c_set_var_value.get(SetTag.class);
    _jspx_th_c_set_2.setPageContext(pageContext);
    _jspx_th_c_set_2.setParent(null);
    _jspx_th_c_set_2.setVar("bundle");
    _jspx_th_c_set_2.setValue("${pageScope.ncwin.bundlename}");
    _jspx_th_c_set_2.doStartTag();
    if (_jspx_th_c_set_2.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_c_set_var_value.reuse(_jspx_th_c_set_2);
    return false;
  }

  /**
   * Loads the bundle whose basename is ${bundle} and exports it as "langset" in request scope,
   * where the title message looks it up.
   */
  private boolean _jspx_meth_fmt_setBundle_0(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  fmt:setBundle
    SetBundleTag _jspx_th_fmt_setBundle_0 = (SetBundleTag) _jspx_tagPool_fmt_setBundle_var_scope_basename.get(SetBundleTag.class);
    _jspx_th_fmt_setBundle_0.setPageContext(pageContext);
    _jspx_th_fmt_setBundle_0.setParent(null);
    _jspx_th_fmt_setBundle_0.setBasename("${bundle}");
    _jspx_th_fmt_setBundle_0.setVar("langset");
    _jspx_th_fmt_setBundle_0.setScope("request");
    _jspx_th_fmt_setBundle_0.doStartTag();
    if (_jspx_th_fmt_setBundle_0.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_fmt_setBundle_var_scope_basename.reuse(_jspx_th_fmt_setBundle_0);
    return false;
  }

  /**
   * Takes no attributes; whether the page goes on depends only on what its doEndTag returns.
   */
  private boolean _jspx_meth_app_checkLogon_0(PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  app:checkLogon
    CheckLogonTag _jspx_th_app_checkLogon_0 = (CheckLogonTag) _jspx_tagPool_app_checkLogon.get(CheckLogonTag.class);
    _jspx_th_app_checkLogon_0.setPageContext(pageContext);
    _jspx_th_app_checkLogon_0.setParent(null);
    _jspx_th_app_checkLogon_0.doStartTag();
    if (_jspx_th_app_checkLogon_0.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_app_checkLogon.reuse(_jspx_th_app_checkLogon_0);
    return false;
  }

  /**
   * Writes the html element with locale on, then the head and frameset as its body. If a nested
   * helper returns true, this method returns at once without calling doEndTag or reuse on the html
   * handler.
   */
  private boolean _jspx_meth_html_html_0(PageContext pageContext)
          throws Throwable {
    JspWriter out = pageContext.getOut();
    //  html:html
    HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_tagPool_html_html_locale.get(HtmlTag.class);
    _jspx_th_html_html_0.setPageContext(pageContext);
    _jspx_th_html_html_0.setParent(null);
    _jspx_th_html_html_0.setLocale(true);
    int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
    // Zero is Tag.SKIP_BODY, so the body is written only when doStartTag asks for it.
    if (_jspx_eval_html_html_0 != 0) {
      do {
        out.write("\n\n");
        out.write("<head>\n");
        out.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n\n");
        if (_jspx_meth_html_base_0(_jspx_th_html_html_0, pageContext))
          return true;
        out.write("\n\n\t");
        out.write("<title>\n\t\t");
        if (_jspx_meth_fmt_message_0(_jspx_th_html_html_0, pageContext))
          return true;
        out.write("\n\n\t");
        out.write("</title>\n\t");
        // Layout: a 28-pixel toolbar row, a flexible middle and a 24-pixel messages row. The
        // middle splits into a 200-pixel sidebar and a column whose flexible main frame sits above
        // a 34-pixel button bar.
        out.write("<frameset rows=\"28,*,24\" border=\"0\" frameborder=\"no\">\n\t\t");
        out.write("<frame name=\"toolbar\" src=\"toolbar.jsp\" scrolling=\"no\" frameborder=\"no\" marginheight=\"0\" marginwidth=\"0\">\n\t\t");
        out.write("</frame>\n\t\t");
        out.write("<frameset cols=\"200,*\" border=\"0\" frameborder=\"no\">\n\t\t\t");
        out.write("<frame name=\"sidebar\" src=\"sidebar.jsp\"   scrolling=\"no\" frameborder=\"no\" marginheight=\"5\" marginwidth=\"5\" />\n\t\t\t");
        out.write("<frameset rows=\"*,34\" border=\"0\" frameborder=\"no\">\n\n\t\t\t\t");
        // The main frame loads ../editView.do, a path resolved relative to the page's base
        // address.
        out.write("<frame name=\"main\" src=\"../editView.do\"  scrolling=\"yes\" frameborder=\"no\" marginheight=\"0\" marginwidth=\"0\" />\n\t\t\t\t");
        out.write("</frame>\n\t\t\t\t");
        out.write("<frame name=\"buttonbar\" src=\"buttonbar.jsp\"  scrolling=\"no\" frameborder=\"no\" marginheight=\"0\" marginwidth=\"0\" />\n\t\t\t\t");
        out.write("</frame>\n\t\t\t");
        out.write("</frameset>\n\t\t\t\n\t\t");
        out.write("</frameset>\n\t\t");
        out.write("<frame name=\"messages\" src=\"messages.jsp\" scrolling=\"no\" frameborder=\"no\" marginheight=\"0\" marginwidth=\"0\"/>\n\t\t");
        out.write("</frame>\n\t");
        out.write("</framset>\n");
        out.write("</head>\n\n");
        out.write("</body>\n");
        // Writes the body again only while the tag returns EVAL_BODY_AGAIN; any other value leaves
        // the loop after one pass.
        int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
          break;
      } while (true);
    }
    if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_html_html_locale.reuse(_jspx_th_html_html_0);
    return false;
  }

  /**
   * Nested in the html tag through setParent; it writes a base element ahead of the title and
   * frames, which sets the base used for the relative frame sources.
   */
  private boolean _jspx_meth_html_base_0(Tag _jspx_th_html_html_0, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  html:base
    BaseTag _jspx_th_html_base_0 = (BaseTag) _jspx_tagPool_html_base.get(BaseTag.class);
    _jspx_th_html_base_0.setPageContext(pageContext);
    _jspx_th_html_base_0.setParent(_jspx_th_html_html_0);
    _jspx_th_html_base_0.doStartTag();
    if (_jspx_th_html_base_0.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_html_base.reuse(_jspx_th_html_base_0);
    return false;
  }

  /**
   * Writes the localized text for key "viewbuilder.view.title" from ${langset} into the title
   * element, relying on fmt:setBundle having already run in the same request.
   */
  private boolean _jspx_meth_fmt_message_0(Tag _jspx_th_html_html_0, PageContext pageContext)
          throws Throwable {
    pageContext.getOut();
    //  fmt:message
    MessageTag _jspx_th_fmt_message_0 = (MessageTag) _jspx_tagPool_fmt_message_key_bundle.get(MessageTag.class);
    _jspx_th_fmt_message_0.setPageContext(pageContext);
    _jspx_th_fmt_message_0.setParent(_jspx_th_html_html_0);
    _jspx_th_fmt_message_0.setKey("viewbuilder.view.title");
    _jspx_th_fmt_message_0.setBundle("${langset}");
    _jspx_th_fmt_message_0.doStartTag();
    if (_jspx_th_fmt_message_0.doEndTag() == Tag.SKIP_PAGE) {
      return true;
    }
    _jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_0);
    return false;
  }


}
