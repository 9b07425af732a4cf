/*
 * Renders an HTML page listing the filters held by the bean "filterbox" as options in a scrolling
 * list box, and marks as selected the one whose name matches the Filter stored in the session
 * under "filter". _jspService writes the markup in order: a logon check that can end the request,
 * then the html, base, form, select, iterate, equal and hidden tags, each handled as in the
 * standard JSP tag protocol. Each tag use takes a handler from one of the instance tag pools and
 * configures it with setPageContext, setParent and its attributes. It then runs doStartTag, the
 * body loop and doEndTag, and hands the handler back with reuse. Any doEndTag result of 5
 * (SKIP_PAGE) makes the caller return at once. _jspDestroy releases every pool when the servlet is
 * taken out of service.
 */
package filterbuilder;

import com.velvedex.wave.fvbuilder.CheckLogonTag;
import com.velvedex.wave.fvbuilder.Filter;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.bean.WriteTag;
import org.apache.struts.taglib.html.BaseTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.OptionsTag;
import org.apache.struts.taglib.html.SelectTag;

public class filterlist_jsp
  extends HttpJspBase
{
  private static Vector _jspx_includes;
  
  
  /**
   * Returns the static _jspx_includes vector as is; nothing in this class assigns or fills it.
   */
  public List getIncludes()
  {
    return _jspx_includes;
  }
  
  /**
   * One pool per tag and attribute set; _jspService and the helper methods get a handler here and
   * hand it back with reuse only after a normal doEndTag, so a handler in use by an outer tag is
   * never returned while its body still runs.
   */
  private TagHandlerPool _jspx_tagPool_ncw_checkLogon = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_html_locale = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_html_base = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_html_form_target_method_action = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_html_select_styleClass_property_onchange_name_style = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_html_options_styleClass_property_name = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_logic_iterate_property_name_id = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_bean_write_property_name = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_logic_equal_value_property_name = new filterbuilder.TagPool();
  private TagHandlerPool _jspx_tagPool_html_hidden_property_name = new filterbuilder.TagPool();
  
  // Cached tag handler classes, resolved lazily through class$
  static Class class$org$apache$struts$taglib$html$HtmlTag;
  static Class class$org$apache$struts$taglib$html$FormTag;
  static Class class$org$apache$struts$taglib$logic$IterateTag;
  static Class class$org$apache$struts$taglib$logic$EqualTag;
  static Class class$com$velvedex$wave$fvbuilder$CheckLogonTag;
  static Class class$org$apache$struts$taglib$html$BaseTag;
  static Class class$org$apache$struts$taglib$html$SelectTag;
  static Class class$org$apache$struts$taglib$html$OptionsTag;
  static Class class$org$apache$struts$taglib$bean$WriteTag;
  static Class class$org$apache$struts$taglib$html$HiddenTag;
  
  public filterlist_jsp() {}
  
  /**
   * Releases all ten tag pools; runs once when the container retires the servlet, after which no
   * request may use the pools.
   */
  public void _jspDestroy()
  {
    _jspx_tagPool_ncw_checkLogon.release();
    _jspx_tagPool_html_locale.release();
    _jspx_tagPool_html_base.release();
    _jspx_tagPool_html_form_target_method_action.release();
    _jspx_tagPool_html_select_styleClass_property_onchange_name_style.release();
    _jspx_tagPool_html_options_styleClass_property_name.release();
    _jspx_tagPool_logic_iterate_property_name_id.release();
    _jspx_tagPool_bean_write_property_name.release();
    _jspx_tagPool_logic_equal_value_property_name.release();
    _jspx_tagPool_html_hidden_property_name.release();
  }
  
  /**
   * Writes the whole page for one request; any Throwable is caught, the buffered output cleared
   * and the error passed to the page context, while the finally block releases the page context
   * even on the early returns taken when a tag asks to skip the page.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    try
    {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html; charset=UTF-8");
      // Gets a page context with "errorpage.jsp" as the error page, a session (needsSession true),
      // an 8192-character buffer and autoflush, so errors before the first flush can still be sent
      // to the error page.
      pageContext = _jspxFactory.getPageContext(this, request, response, "errorpage.jsp", true, 8192, true);
      
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      
      // Newlines left over from the directives at the top of the page; they only add whitespace
      // before the markup.
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      // Stop rendering when the logon check skips the page
      if (_jspx_meth_ncw_checkLogon_0(pageContext)) {
        return;
      }
      out.write("\n\n");
      
      // Reads the current filter from the session; when none is stored, filterName falls back to
      // an empty string, and that value is compared later by the equal tag to choose the selected
      // option.
      Filter flt = (Filter)session.getAttribute("filter");
      String filterName = "";
      if (flt != null) { filterName = flt.getFiltername(); }
      out.write("\n\n");
      // The html tag is the outer parent of the page: every tag below it has this handler or one
      // of its children as parent, and it is only handed back to its pool after the body loop and
      // doEndTag.
      org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag)_jspx_tagPool_html_locale.get(class$org$apache$struts$taglib$html$HtmlTag == null ? (class$org$apache$struts$taglib$html$HtmlTag = class$("org.apache.struts.taglib.html.HtmlTag")) : class$org$apache$struts$taglib$html$HtmlTag);
      _jspx_th_html_html_0.setPageContext(pageContext);
      _jspx_th_html_html_0.setParent(null);
      
      // Sets the html tag's locale attribute to true, so the Struts tag takes the user's locale
      // into account when it writes the html element.
      _jspx_th_html_html_0.setLocale(true);
      int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
      // A doStartTag result of 0 (SKIP_BODY) leaves out the whole head and body; otherwise the
      // body is written once and repeated only while doAfterBody returns 2 (EVAL_BODY_AGAIN).
      if (_jspx_eval_html_html_0 != 0) {
        do
        {
          out.write("\n\n");
          out.write("<head>\n");
          out.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n\n");
          // The base element is written before the stylesheet and script links, so their relative
          // paths resolve against the base URL it sets.
          if (_jspx_meth_html_base_0(_jspx_th_html_html_0, pageContext)) {
            return;
          }
          out.write("\n\n\t");
          out.write("<link rel=stylesheet TYPE=\"text/css\"  href=\"../lwsel/style.css\" title=\"Default\">\t\n\t");
          
          out.write("<link rel=stylesheet TYPE=\"text/css\"  href=\"../lwsel/master.css\" title=\"Default\">\n\t");
          
          out.write("<script language=\"javascript\" src=\"scripts/filterlist.js\">\n\t");
          
          out.write("</script>\n");
          out.write("</head>\n");
          out.write("<body  bgcolor=\"#EEEEEE\" style=\"padding: 0px; scrollbar-base-color: #CCCCCC; background-image: url(../lwsel/images/white_scan_lines.png)\">\n\t");
          
          out.write("<div align=\"center\">\n\n\n");
          // The form posts to the Struts action "/editFilter.do" with its response shown in the
          // window or frame named "main"; the list box, the hidden fields and the plain inputs
          // below are its body, so they are all sent with it.
          org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag)_jspx_tagPool_html_form_target_method_action.get(class$org$apache$struts$taglib$html$FormTag == null ? (class$org$apache$struts$taglib$html$FormTag = class$("org.apache.struts.taglib.html.FormTag")) : class$org$apache$struts$taglib$html$FormTag);
          _jspx_th_html_form_0.setPageContext(pageContext);
          _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
          
          _jspx_th_html_form_0.setMethod("POST");
          
          _jspx_th_html_form_0.setAction("/editFilter.do");
          
          _jspx_th_html_form_0.setTarget("main");
          int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
          if (_jspx_eval_html_form_0 != 0) {
            do
            {
              out.write("\n\n\t\n\t");
              // Writes the filter type drop-down bound to filterForm.type before the list of
              // filters.
              if (_jspx_meth_html_select_0(_jspx_th_html_form_0, pageContext)) {
                return;
              }
              out.write("\n\n\n\t");
          
              out.write("<div style=\"overflow-y:scroll;overflow:auto;style=padding: 0px; margin:0px;top:0px;\">\n\t");
          
              // This list box is written as plain markup rather than through a Struts select tag,
              // so its options come from the iterate loop below and the selection mark comes from
              // the equal tag, not from a form bean.
              out.write("<select name=\"filterlist\" onChange=\"filterListChange()\" style=\"width:100%;\" size=\"20\" styleClass=\"NCWTDropDown\">\n\t");
              
            
              // Iterates over the "filters" property of the bean "filterbox" and exposes each
              // element as the page attribute "ele" for the nested tags, which look it up by that
              // name.
              org.apache.struts.taglib.logic.IterateTag _jspx_th_logic_iterate_0 = (org.apache.struts.taglib.logic.IterateTag)_jspx_tagPool_logic_iterate_property_name_id.get(class$org$apache$struts$taglib$logic$IterateTag == null ? (class$org$apache$struts$taglib$logic$IterateTag = class$("org.apache.struts.taglib.logic.IterateTag")) : class$org$apache$struts$taglib$logic$IterateTag);
              _jspx_th_logic_iterate_0.setPageContext(pageContext);
              _jspx_th_logic_iterate_0.setParent(_jspx_th_html_form_0);
              
              _jspx_th_logic_iterate_0.setId("ele");
              
              _jspx_th_logic_iterate_0.setName("filterbox");
              
              _jspx_th_logic_iterate_0.setProperty("filters");
              int _jspx_eval_logic_iterate_0 = _jspx_th_logic_iterate_0.doStartTag();
              if (_jspx_eval_logic_iterate_0 != 0) {
                Object ele = null;
                // A start result of 1 (EVAL_BODY_INCLUDE) writes straight to the page; any other
                // non-zero result buffers the body, so out is swapped for a pushed body writer
                // that the tag gets through setBodyContent and that must be popped again after the
                // loop.
                if (_jspx_eval_logic_iterate_0 != 1) {
                  out = pageContext.pushBody();
                  _jspx_th_logic_iterate_0.setBodyContent((BodyContent)out);
                  _jspx_th_logic_iterate_0.doInitBody();
                }
          // Refreshes the local ele from the page attributes before the first pass and again after
          // each doAfterBody, because the iterate tag changes "ele" for every element.
          ele = pageContext.findAttribute("ele");
                do
                {
                  out.write("\n\n        \t");
              
                  out.write("<option value=\"");
                  // The first write tag puts ele.filtername into the option's value attribute; the
                  // second, after the equal tag, writes the same name as the visible option text.
                  if (_jspx_meth_bean_write_0(_jspx_th_logic_iterate_0, pageContext)) {
                    return;
                  }
                  out.write("\"\n\n\t\t");
                  // Writes the word "selected" inside the option tag only when ele.filtername
                  // equals filterName. For example, with a session filter named "north", just the
                  // option for "north" is marked, and with no session filter only an element whose
                  // name matches the empty fallback would be.
                  org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag)_jspx_tagPool_logic_equal_value_property_name.get(class$org$apache$struts$taglib$logic$EqualTag == null ? (class$org$apache$struts$taglib$logic$EqualTag = class$("org.apache.struts.taglib.logic.EqualTag")) : class$org$apache$struts$taglib$logic$EqualTag);
                  _jspx_th_logic_equal_0.setPageContext(pageContext);
                  _jspx_th_logic_equal_0.setParent(_jspx_th_logic_iterate_0);
                  
                  _jspx_th_logic_equal_0.setName("ele");
                  
                  _jspx_th_logic_equal_0.setProperty("filtername");
                  
                  _jspx_th_logic_equal_0.setValue(filterName);
                  int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
                  if (_jspx_eval_logic_equal_0 != 0) {
                    do {
                      out.write("\n\t\t   selected\n\t\t");
                      int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
                      // The equal tag's body is written once; it repeats only if doAfterBody
                      // returns 2, and a conditional tag like this one returns SKIP_BODY after the
                      // first pass.
                      if (evalDoAfterBody != 2) break;
                    } while (true);
                  }
                  if (_jspx_th_logic_equal_0.doEndTag() == 5) {
                    return;
                  }
                  // Hands the equal handler back inside the loop, so each pass takes a fresh or
                  // recycled handler from the pool rather than keeping one across elements.
                  _jspx_tagPool_logic_equal_value_property_name.reuse(_jspx_th_logic_equal_0);
                  out.write("\n\t\t>\n\t      \t\t");
                  if (_jspx_meth_bean_write_1(_jspx_th_logic_iterate_0, pageContext)) {
                    return;
                  }
                  out.write("\n\t      ");
                  
                  out.write("</option>\n\n\t");
                  int evalDoAfterBody = _jspx_th_logic_iterate_0.doAfterBody();
                  ele = pageContext.findAttribute("ele");
                  if (evalDoAfterBody != 2) break;
                } while (true);
                // Restores the page writer saved by pushBody, using the same test as at the start,
                // so the number of pushBody and popBody calls stays balanced.
                if (_jspx_eval_logic_iterate_0 != 1) {
                  out = pageContext.popBody();
                }
              }
              if (_jspx_th_logic_iterate_0.doEndTag() == 5) {
                return;
              }
              _jspx_tagPool_logic_iterate_property_name_id.reuse(_jspx_th_logic_iterate_0);
              out.write("\n\t");
              out.write("</select>\n\t");
              out.write("</div>\n\t\n\t\n\n\n\n");
          
              // Writes the three Struts hidden fields in order: user.username, user.role and
              // filterForm.filtername.
              if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, pageContext)) {
                return;
              }
              out.write("\n");
              if (_jspx_meth_html_hidden_1(_jspx_th_html_form_0, pageContext)) {
                return;
              }
              out.write("\n");
              if (_jspx_meth_html_hidden_2(_jspx_th_html_form_0, pageContext)) {
                return;
              }
              out.write("\n");
              // Plain hidden inputs sent with every post: selectedfilter and exec start empty and
              // self_url names the form's own action path.
              out.write("<input name=\"selectedfilter\" type=\"hidden\" value=\"\">\n");
              out.write("<input name=\"self_url\" type=\"hidden\" value=\"/editFilter.do\">\n");
              out.write("<input name=\"exec\" type=\"hidden\" value=\"\">\n\n");
              int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
              if (evalDoAfterBody != 2) break;
            } while (true);
          }
          if (_jspx_th_html_form_0.doEndTag() == 5) {
            return;
          }
          _jspx_tagPool_html_form_target_method_action.reuse(_jspx_th_html_form_0);
          out.write("\n\n\t");
          out.write("</div>\n");
          out.write("</body>\n");
          int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
          if (evalDoAfterBody != 2) break;
        } while (true);
      }
      if (_jspx_th_html_html_0.doEndTag() == 5) {
        return;
      }
      // Only a page that reached the end of the html tag hands this outer handler back; the early
      // returns above leave it out of the pool.
      _jspx_tagPool_html_locale.reuse(_jspx_th_html_html_0);
    }
    catch (Throwable t) {
      if ((_jspx_out != null) && (_jspx_out.getBufferSize() != 0)) {
        _jspx_out.clearBuffer(); }
      if (pageContext != null) pageContext.handlePageException(t);
      return;
    } finally { if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }
  
  /**
   * Runs the logon check tag, which has no body. It returns true when the tag's doEndTag asks to
   * skip the rest of the page, and _jspService then stops before writing any markup; otherwise the
   * handler goes back to its pool and it returns false.
   */
  private boolean _jspx_meth_ncw_checkLogon_0(PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    CheckLogonTag _jspx_th_ncw_checkLogon_0 = (CheckLogonTag)_jspx_tagPool_ncw_checkLogon.get(class$com$velvedex$wave$fvbuilder$CheckLogonTag == null ? (class$com$velvedex$wave$fvbuilder$CheckLogonTag = class$("com.velvedex.wave.fvbuilder.CheckLogonTag")) : class$com$velvedex$wave$fvbuilder$CheckLogonTag);
    _jspx_th_ncw_checkLogon_0.setPageContext(pageContext);
    _jspx_th_ncw_checkLogon_0.setParent(null);
    int _jspx_eval_ncw_checkLogon_0 = _jspx_th_ncw_checkLogon_0.doStartTag();
    if (_jspx_th_ncw_checkLogon_0.doEndTag() == 5) return true;
    _jspx_tagPool_ncw_checkLogon.reuse(_jspx_th_ncw_checkLogon_0);
    return false;
  }
  
  /**
   * Writes the Struts base element inside the html tag and reports true only when the tag asks to
   * skip the rest of the page.
   */
  private boolean _jspx_meth_html_base_0(Tag _jspx_th_html_html_0, PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    BaseTag _jspx_th_html_base_0 = (BaseTag)_jspx_tagPool_html_base.get(class$org$apache$struts$taglib$html$BaseTag == null ? (class$org$apache$struts$taglib$html$BaseTag = class$("org.apache.struts.taglib.html.BaseTag")) : class$org$apache$struts$taglib$html$BaseTag);
    _jspx_th_html_base_0.setPageContext(pageContext);
    _jspx_th_html_base_0.setParent(_jspx_th_html_html_0);
    int _jspx_eval_html_base_0 = _jspx_th_html_base_0.doStartTag();
    if (_jspx_th_html_base_0.doEndTag() == 5) return true;
    _jspx_tagPool_html_base.reuse(_jspx_th_html_base_0);
    return false;
  }
  
  /**
   * Writes the filter type select bound to property "type" of the bean "filterForm", with
   * filterTypeChange() as its change handler. Its body holds the options tag, and it returns true
   * as soon as the nested options tag or its own doEndTag asks to skip the page.
   */
  private boolean _jspx_meth_html_select_0(Tag _jspx_th_html_form_0, PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    SelectTag _jspx_th_html_select_0 = (SelectTag)_jspx_tagPool_html_select_styleClass_property_onchange_name_style.get(class$org$apache$struts$taglib$html$SelectTag == null ? (class$org$apache$struts$taglib$html$SelectTag = class$("org.apache.struts.taglib.html.SelectTag")) : class$org$apache$struts$taglib$html$SelectTag);
    _jspx_th_html_select_0.setPageContext(pageContext);
    _jspx_th_html_select_0.setParent(_jspx_th_html_form_0);
    
    _jspx_th_html_select_0.setName("filterForm");
    
    _jspx_th_html_select_0.setProperty("type");
    
    _jspx_th_html_select_0.setStyle("width:100%");
    
    _jspx_th_html_select_0.setStyleClass("NCWTDropDown");
    
    _jspx_th_html_select_0.setOnchange("filterTypeChange()");
    int _jspx_eval_html_select_0 = _jspx_th_html_select_0.doStartTag();
    if (_jspx_eval_html_select_0 != 0) {
      // Same buffering rule as the iterate tag: any start result other than 1 routes the body
      // through a pushed writer, which also becomes the writer the nested options tag gets from
      // the page context.
      if (_jspx_eval_html_select_0 != 1) {
        out = pageContext.pushBody();
        _jspx_th_html_select_0.setBodyContent((BodyContent)out);
        _jspx_th_html_select_0.doInitBody();
      }
      do
      {
        out.write("\n\t    ");
        // A skip request from the options tag is passed straight up, leaving the select handler
        // out of its pool and its pushed body, if any, still open.
        if (_jspx_meth_html_options_0(_jspx_th_html_select_0, pageContext)) {
          return true;
        }
        out.write("\n\t");
        int evalDoAfterBody = _jspx_th_html_select_0.doAfterBody();
        if (evalDoAfterBody != 2) {
          break;
        }
      } while (true);
      if (_jspx_eval_html_select_0 != 1) {
        out = pageContext.popBody();
      }
    }
    if (_jspx_th_html_select_0.doEndTag() == 5) return true;
    _jspx_tagPool_html_select_styleClass_property_onchange_name_style.reuse(_jspx_th_html_select_0);
    return false;
  }
  
  /**
   * Fills the enclosing select with options from the "filtertypes" property of the bean "user"; it
   * has no body and returns true only if doEndTag asks to skip the page.
   */
  private boolean _jspx_meth_html_options_0(Tag _jspx_th_html_select_0, PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    OptionsTag _jspx_th_html_options_0 = (OptionsTag)_jspx_tagPool_html_options_styleClass_property_name.get(class$org$apache$struts$taglib$html$OptionsTag == null ? (class$org$apache$struts$taglib$html$OptionsTag = class$("org.apache.struts.taglib.html.OptionsTag")) : class$org$apache$struts$taglib$html$OptionsTag);
    _jspx_th_html_options_0.setPageContext(pageContext);
    _jspx_th_html_options_0.setParent(_jspx_th_html_select_0);
    
    _jspx_th_html_options_0.setStyleClass("NCWTDropDown");
    
    _jspx_th_html_options_0.setName("user");
    
    _jspx_th_html_options_0.setProperty("filtertypes");
    int _jspx_eval_html_options_0 = _jspx_th_html_options_0.doStartTag();
    if (_jspx_th_html_options_0.doEndTag() == 5) return true;
    _jspx_tagPool_html_options_styleClass_property_name.reuse(_jspx_th_html_options_0);
    return false;
  }
  
  /**
   * Writes the current element's filtername for the option's value attribute; it takes its handler
   * from the same write pool as _jspx_meth_bean_write_1, which works because each call hands its
   * handler back before the other one runs.
   */
  private boolean _jspx_meth_bean_write_0(Tag _jspx_th_logic_iterate_0, PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    WriteTag _jspx_th_bean_write_0 = (WriteTag)_jspx_tagPool_bean_write_property_name.get(class$org$apache$struts$taglib$bean$WriteTag == null ? (class$org$apache$struts$taglib$bean$WriteTag = class$("org.apache.struts.taglib.bean.WriteTag")) : class$org$apache$struts$taglib$bean$WriteTag);
    _jspx_th_bean_write_0.setPageContext(pageContext);
    _jspx_th_bean_write_0.setParent(_jspx_th_logic_iterate_0);
    
    _jspx_th_bean_write_0.setName("ele");
    _jspx_th_bean_write_0.setProperty("filtername");
    int _jspx_eval_bean_write_0 = _jspx_th_bean_write_0.doStartTag();
    if (_jspx_th_bean_write_0.doEndTag() == 5) return true;
    _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_0);
    return false;
  }
  
  /**
   * Same lookup as _jspx_meth_bean_write_0, but its output lands between the option tags as the
   * text the user sees.
   */
  private boolean _jspx_meth_bean_write_1(Tag _jspx_th_logic_iterate_0, PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    WriteTag _jspx_th_bean_write_1 = (WriteTag)_jspx_tagPool_bean_write_property_name.get(class$org$apache$struts$taglib$bean$WriteTag == null ? (class$org$apache$struts$taglib$bean$WriteTag = class$("org.apache.struts.taglib.bean.WriteTag")) : class$org$apache$struts$taglib$bean$WriteTag);
    _jspx_th_bean_write_1.setPageContext(pageContext);
    _jspx_th_bean_write_1.setParent(_jspx_th_logic_iterate_0);
    
    _jspx_th_bean_write_1.setName("ele");
    _jspx_th_bean_write_1.setProperty("filtername");
    int _jspx_eval_bean_write_1 = _jspx_th_bean_write_1.doStartTag();
    if (_jspx_th_bean_write_1.doEndTag() == 5) return true;
    _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_1);
    return false;
  }
  
  /**
   * Writes a hidden field carrying the username property of the bean "user".
   */
  private boolean _jspx_meth_html_hidden_0(Tag _jspx_th_html_form_0, PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    HiddenTag _jspx_th_html_hidden_0 = (HiddenTag)_jspx_tagPool_html_hidden_property_name.get(class$org$apache$struts$taglib$html$HiddenTag == null ? (class$org$apache$struts$taglib$html$HiddenTag = class$("org.apache.struts.taglib.html.HiddenTag")) : class$org$apache$struts$taglib$html$HiddenTag);
    _jspx_th_html_hidden_0.setPageContext(pageContext);
    _jspx_th_html_hidden_0.setParent(_jspx_th_html_form_0);
    _jspx_th_html_hidden_0.setProperty("username");
    
    _jspx_th_html_hidden_0.setName("user");
    int _jspx_eval_html_hidden_0 = _jspx_th_html_hidden_0.doStartTag();
    if (_jspx_th_html_hidden_0.doEndTag() == 5) return true;
    _jspx_tagPool_html_hidden_property_name.reuse(_jspx_th_html_hidden_0);
    return false;
  }
  
  /**
   * Writes a hidden field carrying the role property of the bean "user"; it shares the hidden-tag
   * pool with the two other hidden fields, and they run one after another.
   */
  private boolean _jspx_meth_html_hidden_1(Tag _jspx_th_html_form_0, PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    HiddenTag _jspx_th_html_hidden_1 = (HiddenTag)_jspx_tagPool_html_hidden_property_name.get(class$org$apache$struts$taglib$html$HiddenTag == null ? (class$org$apache$struts$taglib$html$HiddenTag = class$("org.apache.struts.taglib.html.HiddenTag")) : class$org$apache$struts$taglib$html$HiddenTag);
    _jspx_th_html_hidden_1.setPageContext(pageContext);
    _jspx_th_html_hidden_1.setParent(_jspx_th_html_form_0);
    _jspx_th_html_hidden_1.setProperty("role");
    
    _jspx_th_html_hidden_1.setName("user");
    int _jspx_eval_html_hidden_1 = _jspx_th_html_hidden_1.doStartTag();
    if (_jspx_th_html_hidden_1.doEndTag() == 5) return true;
    _jspx_tagPool_html_hidden_property_name.reuse(_jspx_th_html_hidden_1);
    return false;
  }
  
  /**
   * Writes a hidden field carrying the filtername property of the bean "filterForm", so the posted
   * form holds that name alongside the list box choice.
   */
  private boolean _jspx_meth_html_hidden_2(Tag _jspx_th_html_form_0, PageContext pageContext) throws Throwable {
    JspWriter out = pageContext.getOut();
    
    HiddenTag _jspx_th_html_hidden_2 = (HiddenTag)_jspx_tagPool_html_hidden_property_name.get(class$org$apache$struts$taglib$html$HiddenTag == null ? (class$org$apache$struts$taglib$html$HiddenTag = class$("org.apache.struts.taglib.html.HiddenTag")) : class$org$apache$struts$taglib$html$HiddenTag);
    _jspx_th_html_hidden_2.setPageContext(pageContext);
    _jspx_th_html_hidden_2.setParent(_jspx_th_html_form_0);
    _jspx_th_html_hidden_2.setProperty("filtername");
    
    _jspx_th_html_hidden_2.setName("filterForm");
    int _jspx_eval_html_hidden_2 = _jspx_th_html_hidden_2.doStartTag();
    if (_jspx_th_html_hidden_2.doEndTag() == 5) return true;
    _jspx_tagPool_html_hidden_property_name.reuse(_jspx_th_html_hidden_2);
    return false;
  }
  
  /**
   * Loads a tag handler class by name for the lazily cached class fields, turning
   * ClassNotFoundException into the unchecked NoClassDefFoundError so the callers' inline
   * conditional expressions need no try block.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
