/*
 * Renders a view-picker page. It sets up a per-request "ncwin" bean, a resource bundle and a logon
 * check, then emits an HTML form that posts to /editView.do. The form holds a view-type drop-down
 * and a list box of the views in viewbox.views, with the view named by the session attribute
 * "view" marked as selected. _jspService walks the page in order and calls the private handle
 * methods. Each handle method takes a tag handler from its pool field, sets its attributes, runs
 * it and returns true when the tag ends the page. The pools live as long as the instance, and the
 * tag classes are looked up once and cached in static fields.
 */
package viewbuilder;

import com.velvedex.wave.fvbuilder.CheckLogonTag;

import java.beans.Beans;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.bean.WriteTag;
import org.apache.struts.taglib.html.BaseTag;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.html.OptionsTag;
import org.apache.struts.taglib.html.SelectTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.taglib.logic.IterateTag;
import org.apache.taglibs.standard.tag.el.core.SetTag;
import org.apache.taglibs.standard.tag.el.fmt.SetBundleTag;

/**
 * Servlet for one JSP page: HttpJspBase sends each request to _jspService and calls _jspDestroy
 * when the page is taken out of service.
 */
public class viewlist_jsp extends HttpJspBase {

	// -- Fields --
	private static Vector includes;

	// -- Methods --

	/** Returns the files included into this page. */
	public java.util.List getIncludes() {
		// Hands out the static Vector itself rather than a copy, so any change a caller makes is
		// seen by every instance.
		return includes;
	}
	/**
	 * One pool exists per tag-and-attribute combination on the page. The pools belong to the
	 * servlet instance and so serve every concurrent request, which is why handlers are taken with
	 * get and handed back with reuse instead of being kept in fields.
	 */
	private org.apache.jasper.runtime.TagHandlerPool tagPoolCSetValueTargetProperty;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolCSetVarValue;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolFmtSetBundleVarScopeBasename;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolAppCheckLogon;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolHtmlHtmlLocale;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolHtmlBase;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolHtmlFormTargetMethodAction;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolHtmlSelectStyleClassStylePropertyOnchangeName;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolHtmlOptionsPropertyName;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolLogicIteratePropertyNameId;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolBeanWritePropertyName;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolLogicEqualValuePropertyName;
	private org.apache.jasper.runtime.TagHandlerPool tagPoolHtmlHiddenPropertyName;

	/**
	 * Every pool is created here, so the fields are non-null for the whole life of the instance
	 * and no request path needs a null check.
	 */
	public viewlist_jsp() {
		tagPoolCSetValueTargetProperty = new filterbuilder.TagPool();
		tagPoolCSetVarValue = new filterbuilder.TagPool();
		tagPoolFmtSetBundleVarScopeBasename = new filterbuilder.TagPool();
		tagPoolAppCheckLogon = new filterbuilder.TagPool();
		tagPoolHtmlHtmlLocale = new filterbuilder.TagPool();
		tagPoolHtmlBase = new filterbuilder.TagPool();
		tagPoolHtmlFormTargetMethodAction = new filterbuilder.TagPool();
		tagPoolHtmlSelectStyleClassStylePropertyOnchangeName = new filterbuilder.TagPool();
		tagPoolHtmlOptionsPropertyName = new filterbuilder.TagPool();
		tagPoolLogicIteratePropertyNameId = new filterbuilder.TagPool();
		tagPoolBeanWritePropertyName = new filterbuilder.TagPool();
		tagPoolLogicEqualValuePropertyName = new filterbuilder.TagPool();
		tagPoolHtmlHiddenPropertyName = new filterbuilder.TagPool();
	}

	/**
	 * Releases each of the thirteen pools built in the constructor; no request should reach
	 * _jspService after this.
	 */
	public void _jspDestroy() {

		tagPoolCSetValueTargetProperty.release();
		tagPoolCSetVarValue.release();
		tagPoolFmtSetBundleVarScopeBasename.release();
		tagPoolAppCheckLogon.release();
		tagPoolHtmlHtmlLocale.release();
		tagPoolHtmlBase.release();
		tagPoolHtmlFormTargetMethodAction.release();
		tagPoolHtmlSelectStyleClassStylePropertyOnchangeName.release();
		tagPoolHtmlOptionsPropertyName.release();
		tagPoolLogicIteratePropertyNameId.release();
		tagPoolBeanWritePropertyName.release();
		tagPoolLogicEqualValuePropertyName.release();
		tagPoolHtmlHiddenPropertyName.release();
	}

	/**
	 * Steps run strictly in page order: bean, c:set tags, bundle, logon check, then markup.
	 * Whenever a tag's doEndTag returns SKIP_PAGE, the method returns at once and only the output
	 * written so far is sent.
	 */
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
			// Arguments are errorpage.jsp as the error page, a required session (so session below
			// is non-null), an 8192-byte buffer and auto-flush. The content type is set first so
			// the writer obtained here encodes UTF-8.
			pageContext = _jspxFactory.getPageContext(this, request, response,
 "errorpage.jsp", true, 8192, true);

			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			// Keeps the page's own writer, because out is later swapped for pushed body buffers
			// and the catch block must get back to this one.
			_jspx_out = out;


			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");
			out.write("\n");

		com.velvedex.ncw.beans.NCWI18NSupport ncwin = null;
		// Looks up or creates the ncwin bean in page scope under a lock on the page context. Page
		// scope is new for each request, so normally a fresh bean is made here. It must be stored
		// before the c:set tags run, because their ${pageScope.ncwin} expressions resolve it from
		// page scope.
		synchronized (pageContext) {
			ncwin = (com.velvedex.ncw.beans.NCWI18NSupport) pageContext.getAttribute("ncwin", PageContext.PAGE_SCOPE);
			if (ncwin == null) {
				try {
					// Loads the bean class through this servlet's class loader. A missing class is
					// rethrown as InstantiationException and any other failure is wrapped in a
					// ServletException; both end in the outer catch, which forwards to the error
					// page.
					ncwin = (com.velvedex.ncw.beans.NCWI18NSupport) Beans.instantiate(this.getClass().getClassLoader(), "com.velvedex.ncw.beans.NCWI18NSupport");
				} catch (ClassNotFoundException exc) {
					throw new InstantiationException(exc.getMessage());
				} catch (Exception exc) {
					throw new ServletException("Cannot create bean of class " + "com.velvedex.ncw.beans.NCWI18NSupport", exc);
				}
				pageContext.setAttribute("ncwin", ncwin, PageContext.PAGE_SCOPE);
			}
		}
			out.write("\n");
			/* ---- c:set ---- */
			if (handleCSetTargetSession(pageContext)) return;
			out.write("\n");
			/* ---- c:set ---- */
			if (handleCSetTargetResourceName(pageContext)) return;
			out.write("\n");
			/* ---- c:set ---- */
			if (handleCSetVarBundle(pageContext)) return;
			out.write("\n");
			/* ---- fmt:setBundle ---- */
			if (handleSetBundle(pageContext)) return;
			out.write("\n\n");
			out.write("\n");
			/* ---- app:checkLogon ---- */
			if (handleCheckLogon(pageContext)) return;
			out.write("\n\n");

    // Holds the name of the view in session attribute "view", or the empty string when there is
    // none. The list below marks as selected the option whose viewName compares equal to it. A
    // session object of another class throws ClassCastException, which goes to the error page.
    com.velvedex.wave.fvbuilder.View v = (com.velvedex.wave.fvbuilder.View)session.getAttribute("view");
	String sview = ""; 
	if (v != null)
	{	
		sview = v.getViewName();
	}
		
			out.write("\n\n");
			/* ---- html:html ---- */
			HtmlTag _jspx_th_html_html_0 = (HtmlTag) tagPoolHtmlHtmlLocale.get(htmlTagClass == null ? (htmlTagClass = loadClass("org.apache.struts.taglib.html.HtmlTag")) : htmlTagClass);
			_jspx_th_html_html_0.setPageContext(pageContext);
			_jspx_th_html_html_0.setParent(null);
			_jspx_th_html_html_0.setLocale(true);
			int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
			// Every tag below follows the same protocol: doStartTag decides whether the body is
			// written, doAfterBody decides whether it repeats, and SKIP_PAGE from doEndTag ends
			// the response. The html, form and equal bodies run once unless their tag returns
			// EVAL_BODY_AGAIN.
			if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				do {
					out.write("\n\n\n");
					out.write("<head>\n");
					out.write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n\n");
					/* ---- html:base ---- */
					if (handleHtmlBase(_jspx_th_html_html_0, pageContext)) return;
					out.write("\n\n\t");
					out.write("<link rel=stylesheet TYPE=\"text/css\"  href=\"../lwsel/style.css\" title=\"Default\">\t\n\t");
					out.write("<link rel=stylesheet TYPE=\"text/css\"  href=\"../lwsel/master.css\" title=\"Default\">\n\t");
					out.write("<script language=\"javascript\" src=\"scripts/viewlist.js\">\n\t");
					out.write("</script>\n");
					out.write("</head>\n");
					out.write("<body  bgcolor=\"#EEEEEE\" style=\"padding: 0px; scrollbar-base-color: #CCCCCC; background-image: url(../lwsel/images/white_scan_lines.png)\">\n\t");
					out.write("<div align=\"center\">\n\n");
					/* ---- html:form ---- */
					FormTag _jspx_th_html_form_1 = (FormTag) tagPoolHtmlFormTargetMethodAction.get(formTagClass == null ? (formTagClass = loadClass("org.apache.struts.taglib.html.FormTag")) : formTagClass);
					_jspx_th_html_form_1.setPageContext(pageContext);
					_jspx_th_html_form_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
					_jspx_th_html_form_1.setMethod("POST");
					_jspx_th_html_form_1.setAction("/editView.do");
					_jspx_th_html_form_1.setTarget("main");
					int _jspx_eval_html_form_1 = _jspx_th_html_form_1.doStartTag();
					if (_jspx_eval_html_form_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
						do {
							out.write("\n\n\t");
							/* ---- html:select ---- */
							if (handleHtmlSelect(_jspx_th_html_form_1, pageContext)) return;
							out.write("\n\n\n\t");
							out.write("<div style=\"overflow-y:scroll;overflow:auto;style=padding: 0px; margin:0px;top:0px;\">\n\t");
							// This list is plain HTML rather than a Struts select, so its choice
							// is submitted as viewlist and is not tied to a form-bean property.
							// Size 20 makes the browser show it as a list box.
							out.write("<select name=\"viewlist\" onChange=\"viewListChange()\" style=\"width:100%;\" size=\"20\" styleClass=\"NCWTDropDown\">\n\n\t");
							/* ---- logic:iterate ---- */
							IterateTag _jspx_th_logic_iterate_1 = (IterateTag) tagPoolLogicIteratePropertyNameId.get(iterateTagClass == null ? (iterateTagClass = loadClass("org.apache.struts.taglib.logic.IterateTag")) : iterateTagClass);
							_jspx_th_logic_iterate_1.setPageContext(pageContext);
							_jspx_th_logic_iterate_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_1);
							_jspx_th_logic_iterate_1.setId("ele");
							_jspx_th_logic_iterate_1.setName("viewbox");
							_jspx_th_logic_iterate_1.setProperty("views");
							int _jspx_eval_logic_iterate_1 = _jspx_th_logic_iterate_1.doStartTag();
							if (_jspx_eval_logic_iterate_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
								Object ele = null;
								// When the iterate tag asks for buffering, out becomes a
								// BodyContent. Every write in the loop goes into it until popBody,
								// including writes made by nested tags through
								// pageContext.getOut().
								if (_jspx_eval_logic_iterate_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
									out = pageContext.pushBody();
									_jspx_th_logic_iterate_1.setBodyContent((BodyContent) out);
									_jspx_th_logic_iterate_1.doInitBody();
								}
								// Refreshed before the first pass and after each doAfterBody so
								// ele tracks the element just exposed. The nested tags read ele by
								// name from the page context, not from this local.
								ele = (Object) pageContext.findAttribute("ele");
								do {
									out.write("\n\t      \t");
									out.write("<option value=\"");
									/* ---- bean:write ---- */
									if (handleBeanWriteFirst(_jspx_th_logic_iterate_1, pageContext)) return;
									out.write("\"\n\n\t\t");
									/* ---- logic:equal ---- */
									EqualTag _jspx_th_logic_equal_1 = (EqualTag) tagPoolLogicEqualValuePropertyName.get(equalTagClass == null ? (equalTagClass = loadClass("org.apache.struts.taglib.logic.EqualTag")) : equalTagClass);
									_jspx_th_logic_equal_1.setPageContext(pageContext);
									_jspx_th_logic_equal_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_logic_iterate_1);
									_jspx_th_logic_equal_1.setName("ele");
									_jspx_th_logic_equal_1.setProperty("viewName");
									_jspx_th_logic_equal_1.setValue(sview);
									int _jspx_eval_logic_equal_1 = _jspx_th_logic_equal_1.doStartTag();
									if (_jspx_eval_logic_equal_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
										do {
											out.write("\n\t\t   selected\n\t\t");
											int evalDoAfterBody = _jspx_th_logic_equal_1.doAfterBody();
											if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
												break;
										} while (true);
									}
									if (_jspx_th_logic_equal_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
										return;
									// The equal handler is taken and handed back on every pass, so
									// one pooled instance can serve each option in turn.
									tagPoolLogicEqualValuePropertyName.reuse(_jspx_th_logic_equal_1);
									out.write("\n\t\t>\n\n\t      \t\t");
									/* ---- bean:write ---- */
									if (handleBeanWriteSecond(_jspx_th_logic_iterate_1, pageContext)) return;
									out.write("\n\t      \t");
									out.write("</option>\n\t");
									// Moves to the next element; any result other than
									// EVAL_BODY_AGAIN means the collection is used up and the loop
									// ends.
									int evalDoAfterBody = _jspx_th_logic_iterate_1.doAfterBody();
									ele = (Object) pageContext.findAttribute("ele");
									if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
										break;
								} while (true);
								// Restores out to the enclosing writer so the closing select and
								// div markup is written outside the iterate buffer.
								if (_jspx_eval_logic_iterate_1 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
									out = pageContext.popBody();
								}
							}
							if (_jspx_th_logic_iterate_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
								return;
							tagPoolLogicIteratePropertyNameId.reuse(_jspx_th_logic_iterate_1);
							out.write("\n\n\t");
							out.write("</select>\n\n\t");
							out.write("</div>\n\n");
							/* ---- html:hidden ---- */
							if (handleHiddenUsername(_jspx_th_html_form_1, pageContext)) return;
							out.write("\n");
							/* ---- html:hidden ---- */
							if (handleHiddenRole(_jspx_th_html_form_1, pageContext)) return;
							out.write("\n");
							/* ---- html:hidden ---- */
							if (handleHiddenViewName(_jspx_th_html_form_1, pageContext)) return;
							out.write("\n");
							// selectedview and exec are written with empty values, and self_url
							// repeats the form action path /editView.do.
							out.write("<input name=\"selectedview\" type=\"hidden\" value=\"\">\n");
							out.write("<input name=\"self_url\" type=\"hidden\" value=\"/editView.do\">\n");
							out.write("<input name=\"exec\" type=\"hidden\" value=\"\">\n\n");
							int evalDoAfterBody = _jspx_th_html_form_1.doAfterBody();
							if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
								break;
						} while (true);
					}
					if (_jspx_th_html_form_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
						return;
					tagPoolHtmlFormTargetMethodAction.reuse(_jspx_th_html_form_1);
					out.write("\n");
					out.write("</div>\n\n");
					out.write("</body>\n");
					int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
					if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
				return;
			tagPoolHtmlHtmlLocale.reuse(_jspx_th_html_html_0);
		} catch (Throwable t) {
			// Falls back to the page's own writer, because out may still be a pushed BodyContent
			// if the failure happened inside a buffered tag body.
			out = _jspx_out;
			// Discards whatever is still buffered so partial page output does not precede the
			// error page. Content already flushed by the auto-flushing 8192-byte buffer cannot be
			// taken back.
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			// handlePageException forwards to errorpage.jsp; this step is skipped when creating
			// the page context itself failed.
			if (pageContext != null)
				pageContext.handlePageException(t);
		} finally {
			// The page context goes back to the factory on a normal end, an early SKIP_PAGE return
			// or a failure alike.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}

	// ** JSTL Tag Handlers **
	/* ---- c:set ---- */
	private boolean handleCSetTargetSession(PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		// setTagClass is shared with the other two c:set handlers, so whichever runs first loads
		// the class and the rest reuse it.
		SetTag _jspx_th_c_set_0 = (SetTag) tagPoolCSetValueTargetProperty.get(setTagClass == null ? (setTagClass = loadClass("org.apache.taglibs.standard.tag.el.core.SetTag")) : setTagClass);
		_jspx_th_c_set_0.setPageContext(pageContext);
		_jspx_th_c_set_0.setParent(null);
		// Stores the current HttpSession in ncwin's session property. The EL target resolves the
		// bean placed in page scope by _jspService.
		_jspx_th_c_set_0.setTarget("${pageScope.ncwin}");
		_jspx_th_c_set_0.setValue("${pageContext.session}");
		_jspx_th_c_set_0.setProperty("session");
		_jspx_th_c_set_0.doStartTag();
		// Returning true tells the caller to stop the page. The handler goes back to its pool only
		// on the false path.
		if (_jspx_th_c_set_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolCSetValueTargetProperty.reuse(_jspx_th_c_set_0);
		return false;
	}

	/* ---- c:set ---- */
	private boolean handleCSetTargetResourceName(PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		SetTag _jspx_th_c_set_1 = (SetTag) tagPoolCSetValueTargetProperty.get(setTagClass == null ? (setTagClass = loadClass("org.apache.taglibs.standard.tag.el.core.SetTag")) : setTagClass);
		_jspx_th_c_set_1.setPageContext(pageContext);
		_jspx_th_c_set_1.setParent(null);
		_jspx_th_c_set_1.setTarget("${pageScope.ncwin}");
		// Sets ncwin.resourcename to the literal filterviewbuilder before bundlename is read from
		// the bean.
		_jspx_th_c_set_1.setValue("filterviewbuilder");
		_jspx_th_c_set_1.setProperty("resourcename");
		_jspx_th_c_set_1.doStartTag();
		if (_jspx_th_c_set_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolCSetValueTargetProperty.reuse(_jspx_th_c_set_1);
		return false;
	}

	/* ---- c:set ---- */
	private boolean handleCSetVarBundle(PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		// Uses a different pool from the two earlier c:set tags because this one sets var instead
		// of target and property.
		SetTag _jspx_th_c_set_2 = (SetTag) tagPoolCSetVarValue.get(setTagClass == null ? (setTagClass = loadClass("org.apache.taglibs.standard.tag.el.core.SetTag")) : setTagClass);
		_jspx_th_c_set_2.setPageContext(pageContext);
		_jspx_th_c_set_2.setParent(null);
		_jspx_th_c_set_2.setVar("bundle");
		// Copies ncwin.bundlename into the variable bundle, which lands in page scope since JSTL
		// c:set defaults to page scope.
		_jspx_th_c_set_2.setValue("${pageScope.ncwin.bundlename}");
		_jspx_th_c_set_2.doStartTag();
		if (_jspx_th_c_set_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolCSetVarValue.reuse(_jspx_th_c_set_2);
		return false;
	}

	/* ---- fmt:setBundle ---- */
	private boolean handleSetBundle(PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		SetBundleTag _jspx_th_fmt_setBundle_0 = (SetBundleTag) tagPoolFmtSetBundleVarScopeBasename.get(setBundleTagClass == null ? (setBundleTagClass = loadClass("org.apache.taglibs.standard.tag.el.fmt.SetBundleTag")) : setBundleTagClass);
		_jspx_th_fmt_setBundle_0.setPageContext(pageContext);
		_jspx_th_fmt_setBundle_0.setParent(null);
		// Loads the bundle whose base name is ${bundle} and stores it as langset in request scope,
		// where anything included or forwarded within the same request can see it.
		_jspx_th_fmt_setBundle_0.setBasename("${bundle}");
		_jspx_th_fmt_setBundle_0.setVar("langset");
		_jspx_th_fmt_setBundle_0.setScope("request");
		_jspx_th_fmt_setBundle_0.doStartTag();
		if (_jspx_th_fmt_setBundle_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolFmtSetBundleVarScopeBasename.reuse(_jspx_th_fmt_setBundle_0);
		return false;
	}

	// ** Application Custom Tag Handlers **
	/* ---- app:checkLogon ---- */
	private boolean handleCheckLogon(PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		com.velvedex.wave.fvbuilder.CheckLogonTag _jspx_th_app_checkLogon_0 = (CheckLogonTag) tagPoolAppCheckLogon.get(checkLogonTagClass == null ? (checkLogonTagClass = loadClass("com.velvedex.wave.fvbuilder.CheckLogonTag")) : checkLogonTagClass);
		_jspx_th_app_checkLogon_0.setPageContext(pageContext);
		_jspx_th_app_checkLogon_0.setParent(null);
		// The logon tag takes no attributes; only its doEndTag result matters to this page.
		_jspx_th_app_checkLogon_0.doStartTag();
		if (_jspx_th_app_checkLogon_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolAppCheckLogon.reuse(_jspx_th_app_checkLogon_0);
		return false;
	}

	// ** Struts Tag Handlers **
	/* ---- html:base ---- */
	private boolean handleHtmlBase(Tag parent, PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		BaseTag _jspx_th_html_base_0 = (BaseTag) tagPoolHtmlBase.get(baseTagClass == null ? (baseTagClass = loadClass("org.apache.struts.taglib.html.BaseTag")) : baseTagClass);
		_jspx_th_html_base_0.setPageContext(pageContext);
		_jspx_th_html_base_0.setParent(parent);
		// The parent is the html tag, so the base element is written inside head.
		_jspx_th_html_base_0.doStartTag();
		if (_jspx_th_html_base_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolHtmlBase.reuse(_jspx_th_html_base_0);
		return false;
	}

	/* ---- html:select ---- */
	private boolean handleHtmlSelect(Tag parent, PageContext pageContext) throws Throwable
	{
		// Unlike the other handlers, this one keeps the writer. It writes the whitespace around
		// the options tag itself, and it must switch to the select tag's body buffer when that tag
		// asks for one.
		JspWriter out = pageContext.getOut();
		SelectTag _jspx_th_html_select_0 = (SelectTag) tagPoolHtmlSelectStyleClassStylePropertyOnchangeName.get(selectTagClass == null ? (selectTagClass = loadClass("org.apache.struts.taglib.html.SelectTag")) : selectTagClass);
		_jspx_th_html_select_0.setPageContext(pageContext);
		_jspx_th_html_select_0.setParent(parent);
		// Binds the drop-down to property type of form bean viewForm. The option equal to
		// viewForm.type is preselected, and the choice is submitted as type.
		_jspx_th_html_select_0.setProperty("type");
		_jspx_th_html_select_0.setName("viewForm");
		_jspx_th_html_select_0.setOnchange("viewTypeChange()");
		_jspx_th_html_select_0.setStyle("width:100%");
		_jspx_th_html_select_0.setStyleClass("NCWTDropDown");
		int _jspx_eval_html_select_0 = _jspx_th_html_select_0.doStartTag();
		if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
			if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
				out = pageContext.pushBody();
				_jspx_th_html_select_0.setBodyContent((BodyContent) out);
				_jspx_th_html_select_0.doInitBody();
			}
			do {
				out.write("\n\t    ");
				/* ---- html:options ---- */
				if (handleHtmlOptions(_jspx_th_html_select_0, pageContext)) return true;
				out.write("\n\t");
				int evalDoAfterBody = _jspx_th_html_select_0.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			// Restores the writer before doEndTag, which writes out the buffered options and the
			// closing select.
			if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
				out = pageContext.popBody();
			}
		}
		if (_jspx_th_html_select_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolHtmlSelectStyleClassStylePropertyOnchangeName.reuse(_jspx_th_html_select_0);
		return false;
	}

	/* ---- html:options ---- */
	private boolean handleHtmlOptions(Tag parent, PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		OptionsTag _jspx_th_html_options_0 = (OptionsTag) tagPoolHtmlOptionsPropertyName.get(optionsTagClass == null ? (optionsTagClass = loadClass("org.apache.struts.taglib.html.OptionsTag")) : optionsTagClass);
		_jspx_th_html_options_0.setPageContext(pageContext);
		_jspx_th_html_options_0.setParent(parent);
		// Builds one option for each entry of user.viewtypes. With no label collection given, each
		// entry serves as both value and label.
		_jspx_th_html_options_0.setName("user");
		_jspx_th_html_options_0.setProperty("viewtypes");
		_jspx_th_html_options_0.doStartTag();
		if (_jspx_th_html_options_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolHtmlOptionsPropertyName.reuse(_jspx_th_html_options_0);
		return false;
	}

	/* ---- bean:write ---- */
	private boolean handleBeanWriteFirst(Tag parent, PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		WriteTag _jspx_th_bean_write_0 = (WriteTag) tagPoolBeanWritePropertyName.get(writeTagClass == null ? (writeTagClass = loadClass("org.apache.struts.taglib.bean.WriteTag")) : writeTagClass);
		_jspx_th_bean_write_0.setPageContext(pageContext);
		_jspx_th_bean_write_0.setParent(parent);
		// Writes ele.viewName, HTML-escaped by the write tag's default filtering, into the
		// option's value attribute.
		_jspx_th_bean_write_0.setName("ele");
		_jspx_th_bean_write_0.setProperty("viewName");
		_jspx_th_bean_write_0.doStartTag();
		if (_jspx_th_bean_write_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolBeanWritePropertyName.reuse(_jspx_th_bean_write_0);
		return false;
	}

	/* ---- bean:write ---- */
	private boolean handleBeanWriteSecond(Tag parent, PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		// Uses the same pool and attributes as the first write tag; the only difference is that
		// its output lands as the option's visible text.
		WriteTag _jspx_th_bean_write_1 = (WriteTag) tagPoolBeanWritePropertyName.get(writeTagClass == null ? (writeTagClass = loadClass("org.apache.struts.taglib.bean.WriteTag")) : writeTagClass);
		_jspx_th_bean_write_1.setPageContext(pageContext);
		_jspx_th_bean_write_1.setParent(parent);
		_jspx_th_bean_write_1.setName("ele");
		_jspx_th_bean_write_1.setProperty("viewName");
		_jspx_th_bean_write_1.doStartTag();
		if (_jspx_th_bean_write_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolBeanWritePropertyName.reuse(_jspx_th_bean_write_1);
		return false;
	}

	/* ---- html:hidden ---- */
	private boolean handleHiddenUsername(Tag parent, PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		HiddenTag _jspx_th_html_hidden_0 = (HiddenTag) tagPoolHtmlHiddenPropertyName.get(hiddenTagClass == null ? (hiddenTagClass = loadClass("org.apache.struts.taglib.html.HiddenTag")) : hiddenTagClass);
		_jspx_th_html_hidden_0.setPageContext(pageContext);
		_jspx_th_html_hidden_0.setParent(parent);
		// Emits a hidden input named username carrying user.username. The role and viewName
		// handlers below differ only in property and bean.
		_jspx_th_html_hidden_0.setProperty("username");
		_jspx_th_html_hidden_0.setName("user");
		_jspx_th_html_hidden_0.doStartTag();
		if (_jspx_th_html_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolHtmlHiddenPropertyName.reuse(_jspx_th_html_hidden_0);
		return false;
	}

	/* ---- html:hidden ---- */
	private boolean handleHiddenRole(Tag parent, PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		HiddenTag _jspx_th_html_hidden_1 = (HiddenTag) tagPoolHtmlHiddenPropertyName.get(hiddenTagClass == null ? (hiddenTagClass = loadClass("org.apache.struts.taglib.html.HiddenTag")) : hiddenTagClass);
		_jspx_th_html_hidden_1.setPageContext(pageContext);
		_jspx_th_html_hidden_1.setParent(parent);
		_jspx_th_html_hidden_1.setProperty("role");
		_jspx_th_html_hidden_1.setName("user");
		_jspx_th_html_hidden_1.doStartTag();
		if (_jspx_th_html_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolHtmlHiddenPropertyName.reuse(_jspx_th_html_hidden_1);
		return false;
	}

	/* ---- html:hidden ---- */
	private boolean handleHiddenViewName(Tag parent, PageContext pageContext) throws Throwable
	{
		pageContext.getOut();
		HiddenTag _jspx_th_html_hidden_2 = (HiddenTag) tagPoolHtmlHiddenPropertyName.get(hiddenTagClass == null ? (hiddenTagClass = loadClass("org.apache.struts.taglib.html.HiddenTag")) : hiddenTagClass);
		_jspx_th_html_hidden_2.setPageContext(pageContext);
		_jspx_th_html_hidden_2.setParent(parent);
		_jspx_th_html_hidden_2.setProperty("viewName");
		// Reads from viewForm rather than user, so the form bean's current viewName is sent back
		// to /editView.do.
		_jspx_th_html_hidden_2.setName("viewForm");
		_jspx_th_html_hidden_2.doStartTag();
		if (_jspx_th_html_hidden_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
			return true;
		tagPoolHtmlHiddenPropertyName.reuse(_jspx_th_html_hidden_2);
		return false;
	}

	//-- statics --

	static {
		// Capacity 1 matches the single path added next, which is all that getIncludes reports.
		includes = new Vector(1);
		includes.add("/viewbuilder/i18n.inc");
	}

	// ** Class loading methods **
	static Class htmlTagClass;
	/**
	 * Each of these fields caches a tag class on first use. It stays null until the ternary at a
	 * pool get call fills it through loadClass.
	 */
	static Class formTagClass;
	static Class iterateTagClass;
	static Class equalTagClass;
	static Class setTagClass;
	static Class setBundleTagClass;
	static Class checkLogonTagClass;
	static Class baseTagClass;
	static Class selectTagClass;
	static Class optionsTagClass;
	static Class writeTagClass;
	static Class hiddenTagClass;

	/**
	 * Class.forName resolves the name through this class's own loader. A missing class becomes
	 * NoClassDefFoundError, so callers need not declare a checked exception. Inside _jspService
	 * that error is caught as a Throwable and sent to the error page.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
