/*
 * Renders an HTML page with a form that posts checkbox choices to copyFilter.do: one "global"
 * checkbox, one checkbox for each entry of user.users and one for each entry of user.acls.
 * _jspService builds the page in a fixed order. It sets up the page-scoped ncwin bean and the
 * request-scoped bundle langset, makes sure a session-scoped filterForm exists, runs the
 * logon-check tag, and only then writes markup. Each custom tag runs in a private helper that
 * takes a handler from a pool, sets it, calls doStartTag and doEndTag, and returns true when
 * doEndTag answers SKIP_PAGE, which makes every caller return at once. _jspDestroy releases all
 * twelve pools.
 */
package filterbuilder;

import com.velvedex.ncw.beans.NCWI18NSupport;
import com.velvedex.wave.fvbuilder.CheckLogonTag;
import com.velvedex.wave.fvbuilder.FilterForm;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.bean.WriteTag;
import org.apache.struts.taglib.html.BaseTag;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.html.MultiboxTag;
import org.apache.struts.taglib.logic.IterateTag;

/**
 * Serves one page per request through _jspService. The tag handler pools are instance fields, so
 * every request this instance handles draws its handlers from the same twelve pools.
 */
public class copyto_jsp extends HttpJspBase {

	public copyto_jsp() {
	}

	/**
	 * Paths of files included into this page. The list is static, so all instances share it, and
	 * it is filled once when the class loads.
	 */
	private static Vector _jspx_includes = new Vector(1);

	static {
		_jspx_includes.add("/filterbuilder/i18n.inc");
	}

	/**
	 * Returns the shared static list itself, not a copy, so a change made through the result is
	 * seen by every instance.
	 */
	public List getIncludes() {
		return _jspx_includes;
	}

	/**
	 * One pool per tag and attribute set. Handlers set with the same attributes share a pool, so
	 * c_set_0 and c_set_1, which both set target, property and value, use this one. c_set_2 sets
	 * var and value instead and uses the next pool.
	 */
	private TagHandlerPool _jspx_tagPool_c_set_value_target_property = new filterbuilder.TagPool();
	private TagHandlerPool _jspx_tagPool_c_set_var_value = new filterbuilder.TagPool();
	private TagHandlerPool _jspx_tagPool_fmt_setBundle_var_scope_basename = new filterbuilder.TagPool();
	private TagHandlerPool _jspx_tagPool_app_checkLogon = new filterbuilder.TagPool();
	private TagHandlerPool _jspx_tagPool_html_html_locale = new filterbuilder.TagPool();
	private TagHandlerPool _jspx_tagPool_html_base = new filterbuilder.TagPool();
	private TagHandlerPool _jspx_tagPool_fmt_message_key_bundle = new filterbuilder.TagPool();
	private TagHandlerPool _jspx_tagPool_html_form_target_action = new filterbuilder.TagPool();
	private TagHandlerPool _jspx_tagPool_html_multibox_property_name = new filterbuilder.TagPool();
	/**
	 * Shared by both iterate tags. The users loop returns its handler with reuse before the acls
	 * loop asks for one.
	 */
	private TagHandlerPool _jspx_tagPool_logic_iterate_property_name_id = new filterbuilder.TagPool();
	/**
	 * Used by all four bean:write helpers, including the two that run inside multibox bodies.
	 */
	private TagHandlerPool _jspx_tagPool_bean_write_name = new filterbuilder.TagPool();
	/**
	 * Used by both hidden helpers, since each sets the same two attributes, property and name.
	 */
	private TagHandlerPool _jspx_tagPool_html_hidden_property_name = new filterbuilder.TagPool();

	/**
	 * Called when the servlet is taken out of service. It releases each of the twelve pools
	 * created by the field initialisers above, one call per field.
	 */
	public void _jspDestroy() {
		_jspx_tagPool_c_set_value_target_property.release();
		_jspx_tagPool_c_set_var_value.release();
		_jspx_tagPool_fmt_setBundle_var_scope_basename.release();
		_jspx_tagPool_app_checkLogon.release();
		_jspx_tagPool_html_html_locale.release();
		_jspx_tagPool_html_base.release();
		_jspx_tagPool_fmt_message_key_bundle.release();
		_jspx_tagPool_html_form_target_action.release();
		_jspx_tagPool_html_multibox_property_name.release();
		_jspx_tagPool_logic_iterate_property_name_id.release();
		_jspx_tagPool_bean_write_name.release();
		_jspx_tagPool_html_hidden_property_name.release();
	}

	/**
	 * Handles one request. A return from anywhere inside the try still runs the finally block, so
	 * the page context always goes back to the factory. Any Throwable, including a failed bean
	 * creation, is caught and passed to handlePageException.
	 */
	public void _jspService(HttpServletRequest request,
	    HttpServletResponse response) throws IOException, ServletException {
		javax.servlet.jsp.JspFactory _jspxFactory = null;
		javax.servlet.jsp.PageContext pageContext = null;
		javax.servlet.http.HttpSession session = null;
		javax.servlet.ServletContext application = null;
		javax.servlet.ServletConfig config = null;
		javax.servlet.jsp.JspWriter out = null;
		Object page = this;
		javax.servlet.jsp.JspWriter _jspx_out = null;
		try {
			_jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
			// The content type and its UTF-8 charset are set before getPageContext obtains the
			// writer, so the writer encodes all output as UTF-8.
			response.setContentType("text/html; charset=UTF-8");
			// The arguments are: error page errorpage.jsp, session needed, an 8192-character
			// buffer, and autoflush on. Asking for a session makes getSession below return a
			// session rather than null, and the synchronized(session) block depends on that.
			pageContext = _jspxFactory.getPageContext(this, request, response,
			    "errorpage.jsp", true, 8192, true);
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			// Kept apart from out because out is swapped for body-content writers inside buffered
			// tags. The error path must clear the page's own writer, not a nested buffer.
			_jspx_out = out;

			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');
			out.write('\n');

			// Looks up ncwin in page scope and creates it when absent. Page scope belongs to this
			// request's PageContext, so the bean does not carry over from earlier requests.
			NCWI18NSupport ncwin = null;
			// The lock makes the check and the store one step, so the bean is not created twice
			// for the same page context.
			synchronized (pageContext) {
				ncwin = (NCWI18NSupport) pageContext.getAttribute("ncwin",
				    javax.servlet.jsp.PageContext.PAGE_SCOPE);
				if (ncwin == null) {
					try {
						// Beans.instantiate loads the class through this servlet's class loader.
						// It uses a serialized form if one is found as a resource; otherwise it
						// calls the public no-argument constructor.
						ncwin = (NCWI18NSupport) java.beans.Beans.instantiate(this
						    .getClass().getClassLoader(),
						    "com.velvedex.ncw.beans.NCWI18NSupport");
					} catch (java.lang.ClassNotFoundException exc) {
						// A missing class becomes java.lang.InstantiationException, which the
						// outer catch sends to the error page like any other Throwable.
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						// Any other creation failure is wrapped in a ServletException that names
						// the class and keeps the cause.
						throw new ServletException(
						    "Cannot create bean of class com.velvedex.ncw.beans.NCWI18NSupport",
						    exc);
					}
					pageContext.setAttribute("ncwin", ncwin,
					    javax.servlet.jsp.PageContext.PAGE_SCOPE);
				}
			}
			out.write('\n');
			// The three c:set tags and setBundle must run in this order. The bean gets its session
			// and resourcename first. Its bundlename is then copied into the page variable bundle.
			// setBundle reads ${bundle} to load the bundle it stores as langset, which every
			// fmt:message below names.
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
			out.write('\n');

			// The same lookup-or-create pattern for the form bean, but in session scope. One
			// FilterForm therefore lasts across the requests of a session, and the multibox and
			// hidden tags below read their checked values and field values from it.
			FilterForm filterForm = null;
			// Locking on the session stops two concurrent requests of the same session from each
			// creating and storing their own FilterForm.
			synchronized (session) {
				filterForm = (FilterForm) pageContext.getAttribute("filterForm",
				    javax.servlet.jsp.PageContext.SESSION_SCOPE);
				if (filterForm == null) {
					try {
						filterForm = (FilterForm) java.beans.Beans.instantiate(this
						    .getClass().getClassLoader(),
						    "com.velvedex.wave.fvbuilder.FilterForm");
					} catch (java.lang.ClassNotFoundException exc) {
						throw new InstantiationException(exc.getMessage());
					} catch (Exception exc) {
						throw new ServletException(
						    "Cannot create bean of class com.velvedex.wave.fvbuilder.FilterForm",
						    exc);
					}
					pageContext.setAttribute("filterForm", filterForm,
					    javax.servlet.jsp.PageContext.SESSION_SCOPE);
				}
			}
			out.write('\n');
			out.write('\n');
			// Runs before any visible markup. If its doEndTag answers SKIP_PAGE, the client gets
			// only the newlines written so far.
			if (_jspx_meth_app_checkLogon_0(pageContext))
				return;
			out.write("\n\n");

			// The html tag wraps the whole document and is set with locale true. Its body runs
			// again only while doAfterBody returns EVAL_BODY_AGAIN; otherwise it runs once.
			HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_tagPool_html_html_locale
			    .get(HtmlTag.class);
			_jspx_th_html_html_0.setPageContext(pageContext);
			_jspx_th_html_html_0.setParent(null);
			_jspx_th_html_html_0.setLocale(true);
			int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
			// SKIP_BODY leaves out the whole head and body markup, but doEndTag below still runs.
			if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
				do {
					out.write("\n\n");
					out.write("<head>\n");
					out
					    .write("<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n\n");
					// html:base comes before the stylesheet and script links. The relative paths
					// ../lwsel/... and scripts/copyto.js are therefore resolved against the base
					// element it writes.
					if (_jspx_meth_html_base_0(_jspx_th_html_html_0, pageContext))
						return;
					out.write("\n\n\t");
					out
					    .write("<link rel=stylesheet TYPE=\"text/css\"  href=\"../lwsel/style.css\" title=\"Default\">\t\n\t");
					out
					    .write("<link rel=stylesheet TYPE=\"text/css\"  href=\"../lwsel/master.css\" title=\"Default\">\n\t");
					out.write("<script language=\"javascript\" src=\"scripts/copyto.js\">\n\t");
					out.write("</script>\n\n");
					out.write("<title>");
					if (_jspx_meth_fmt_message_0(_jspx_th_html_html_0, pageContext))
						return;
					out.write("</title>\n");
					out.write("</head>\n\n");
					// The onload handler calls reloadButtonbar, which is not defined anywhere in
					// this markup, so it has to come from scripts/copyto.js loaded above.
					out
					    .write("<body onload=\"reloadButtonbar()\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\" style=\"width: 550px;padding: 15px 15px 0px 15px;background: url( '../lwsel/images/white_scan_lines.png');\">\n\n");
					out.write("<p>\n\n");
					out.write("<h3>");
					if (_jspx_meth_fmt_message_1(_jspx_th_html_html_0, pageContext))
						return;
					out.write("</h3>\n\n");

					// The form posts to copyFilter.do with target main, so the browser loads the
					// response into the frame named main, not into this page's frame.
					FormTag _jspx_th_html_form_0 = (FormTag) _jspx_tagPool_html_form_target_action
					    .get(FormTag.class);
					_jspx_th_html_form_0.setPageContext(pageContext);
					_jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
					_jspx_th_html_form_0.setAction("copyFilter.do");
					_jspx_th_html_form_0.setTarget("main");
					int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
					if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
						do {
							out.write("\n\n");
							if (_jspx_meth_fmt_message_2(_jspx_th_html_form_0, pageContext))
								return;
							out.write("\n");
							out.write("<div style=\"height: 35px;width:370px;style=\"padding: 0px; margin:0px;top:0px;\" >\n");
							out
							    .write("<table width=\"350\" cellspacing=\"0\" cellpadding=\"1\" border=\"0\" class=\"TBLoutline\" align=\"left\">\n\t\t");
							out.write("<tr>\n    \t\t");
							out
							    .write("<th class=\"TBLheader\" style=\"width:25%;\" align=\"left\">");
							out.write("<small>");
							if (_jspx_meth_fmt_message_3(_jspx_th_html_form_0, pageContext))
								return;
							out.write("</small>");
							out.write("</th>\n    \t\t");
							out
							    .write("<td class=\"TBLheader\" style=\"background-color: #ffffff; width:17%;\" align=\"center\">\n      \t\t");
							// The single checkbox of the global row, bound to
							// filterForm.selectedglobal; see _jspx_meth_html_multibox_0.
							if (_jspx_meth_html_multibox_0(_jspx_th_html_form_0, pageContext))
								return;
							out.write("\n    \t\t");
							out.write("</td>\n  \t\t");
							out.write("</tr>\n");
							out.write("</table>\n");
							out.write("</div>\n\n");
							if (_jspx_meth_fmt_message_4(_jspx_th_html_form_0, pageContext))
								return;
							out.write("\n");
							out
							    .write("<div style=\"height: 145px;width:370px;overflow-y:scroll;overflow:auto;style=\"padding: 0px; margin:0px;top:0px;\">\n");
							out
							    .write("<table width=\"350\" cellspacing=\"0\" cellpadding=\"1\" border=\"0\" class=\"TBLoutline\" align=\"left\">\n  \t\t");

							// Walks the users property of the bean named user. Each element is
							// exposed as the attribute ele for the nested bean:write and multibox,
							// so each element gives one table row.
							IterateTag _jspx_th_logic_iterate_0 = (IterateTag) _jspx_tagPool_logic_iterate_property_name_id
							    .get(IterateTag.class);
							_jspx_th_logic_iterate_0.setPageContext(pageContext);
							_jspx_th_logic_iterate_0.setParent(_jspx_th_html_form_0);
							_jspx_th_logic_iterate_0.setId("ele");
							_jspx_th_logic_iterate_0.setName("user");
							_jspx_th_logic_iterate_0.setProperty("users");
							int _jspx_eval_logic_iterate_0 = _jspx_th_logic_iterate_0.doStartTag();
							if (_jspx_eval_logic_iterate_0 != Tag.SKIP_BODY) {
								Object ele = null;
								// When doStartTag asks for a buffered body, out becomes a
								// BodyContent. The helpers in the loop call pageContext.getOut(),
								// so their output goes into that buffer as well.
								if (_jspx_eval_logic_iterate_0 != Tag.EVAL_BODY_INCLUDE) {
									out = pageContext.pushBody();
									_jspx_th_logic_iterate_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
									_jspx_th_logic_iterate_0.doInitBody();
								}
								// Fetched once before the first pass and again after each
								// doAfterBody, because doAfterBody moves the ele attribute to the
								// next element.
								ele = pageContext.findAttribute("ele");
								do {
									out.write("\n  \t\t");
									out.write("<tr>\n    \t\t");
									out
									    .write("<th class=\"TBLheader\" style=\"width:25%;\" align=\"left\">");
									out.write("<small>");
									if (_jspx_meth_bean_write_0(_jspx_th_logic_iterate_0, pageContext))
										return;
									out.write("</small>");
									out.write("</th>\n    \t\t");
									out
									    .write("<td class=\"TBLheader\" style=\"background-color: #ffffff; width:17%;\" align=\"center\">\n      \t\t");
									if (_jspx_meth_html_multibox_1(_jspx_th_logic_iterate_0, pageContext))
										return;
									out.write("\n    \t\t");
									out.write("</td>\n  \t\t");
									out.write("</tr>\n \t\t");
									// The loop ends once doAfterBody returns anything other than
									// EVAL_BODY_AGAIN. For an empty collection, doStartTag already
									// returns SKIP_BODY and no row is written.
									int evalDoAfterBody = _jspx_th_logic_iterate_0.doAfterBody();
									ele = pageContext.findAttribute("ele");
									if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
										break;
								} while (true);
								// popBody restores the enclosing writer before doEndTag, balancing
								// the pushBody above. It is skipped when the body was written
								// straight through with EVAL_BODY_INCLUDE.
								if (_jspx_eval_logic_iterate_0 != Tag.EVAL_BODY_INCLUDE)
									out = pageContext.popBody();
							}
							// The handler returns to the pool only after a normal doEndTag. A
							// SKIP_PAGE answer returns from the method before reuse.
							if (_jspx_th_logic_iterate_0.doEndTag() == Tag.SKIP_PAGE)
								return;
							_jspx_tagPool_logic_iterate_property_name_id
							    .reuse(_jspx_th_logic_iterate_0);
							out.write("\n");
							out.write("</table>\n");
							out.write("</div>\n\n");
							if (_jspx_meth_fmt_message_5(_jspx_th_html_form_0, pageContext))
								return;
							out.write("\n");
							out
							    .write("<div style=\"height: 145px;width:370px;overflow-y:scroll;overflow:auto;style=\"padding: 0px; margin:0px;top:0px;\">\n");
							out
							    .write("<table width=\"350\" cellspacing=\"0\" cellpadding=\"1\" border=\"0\" class=\"TBLoutline\" align=\"left\">\n\t\t");

							// The same pattern over the acls property of user, with each element
							// exposed as acl. Each row holds the element's text and a checkbox
							// bound to selectedacls.
							IterateTag _jspx_th_logic_iterate_1 = (IterateTag) _jspx_tagPool_logic_iterate_property_name_id
							    .get(IterateTag.class);
							_jspx_th_logic_iterate_1.setPageContext(pageContext);
							_jspx_th_logic_iterate_1.setParent(_jspx_th_html_form_0);
							_jspx_th_logic_iterate_1.setId("acl");
							_jspx_th_logic_iterate_1.setName("user");
							_jspx_th_logic_iterate_1.setProperty("acls");
							int _jspx_eval_logic_iterate_1 = _jspx_th_logic_iterate_1.doStartTag();
							if (_jspx_eval_logic_iterate_1 != Tag.SKIP_BODY) {
								Object acl = null;
								if (_jspx_eval_logic_iterate_1 != Tag.EVAL_BODY_INCLUDE) {
									out = pageContext.pushBody();
									_jspx_th_logic_iterate_1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
									_jspx_th_logic_iterate_1.doInitBody();
								}
								acl = pageContext.findAttribute("acl");
								do {
									out.write("\n\t\t");
									out.write("<tr>\n\t\t");
									out
									    .write("<th class=\"TBLheader\" style=\"width:25%;\" align=\"left\">");
									out.write("<small>");
									if (_jspx_meth_bean_write_2(_jspx_th_logic_iterate_1, pageContext))
										return;
									out.write("</small>");
									out.write("</th>\n\t\t");
									out
									    .write("<td class=\"TBLheader\" style=\"background-color: #ffffff; width:17%;\" align=\"center\">\n\t      \t");
									if (_jspx_meth_html_multibox_2(_jspx_th_logic_iterate_1, pageContext))
										return;
									out.write("\n    \t\t");
									out.write("</td>\n  \t\t");
									out.write("</tr>\n \t\t");
									int evalDoAfterBody = _jspx_th_logic_iterate_1.doAfterBody();
									acl = pageContext.findAttribute("acl");
									if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
										break;
								} while (true);
								if (_jspx_eval_logic_iterate_1 != Tag.EVAL_BODY_INCLUDE)
									out = pageContext.popBody();
							}
							if (_jspx_th_logic_iterate_1.doEndTag() == Tag.SKIP_PAGE)
								return;
							_jspx_tagPool_logic_iterate_property_name_id
							    .reuse(_jspx_th_logic_iterate_1);
							out.write("\n");
							out.write("</table>\n");
							out.write("</div>\n\n");
							out
							    .write("<div style=\"width: 400px; padding: 5px;\">\n");
							out.write("<tr>\n    ");
							out.write("<td>&nbsp;");
							out.write("</td>\n    ");
							out.write("<td align=\"left\">\n      ");
							// The OK button first steps the buttonbar frame back in its history,
							// then calls submit(), which posts this form to copyFilter.do into the
							// main frame.
							out
							    .write("<button class=\"filterBuilderOkCancelButtons\" onclick=\"parent.frames[ 'buttonbar' ].history.back();submit(); \">");
							out
							    .write("<span class=\"eventDetailsButtonsText\">");
							if (_jspx_meth_fmt_message_6(_jspx_th_html_form_0, pageContext))
								return;
							out.write("</span>");
							out.write("</button>\n    ");
							out.write("</td>\n    ");
							out.write("<td align=\"left\">\n      ");
							// Calls reset() on the form, reached as document.filterForm, so the
							// rendered form element must carry that name. Returning false keeps
							// the click from also acting as a submit.
							out
							    .write("<button class=\"filterBuilderOkCancelButtons\" onclick=\"document.filterForm.reset(); return false;\">");
							out
							    .write("<span class=\"eventDetailsButtonsText\">");
							if (_jspx_meth_fmt_message_7(_jspx_th_html_form_0, pageContext))
								return;
							out.write("</span>");
							out.write("</button>\n    ");
							out.write("</td>\n    ");
							out.write("<td align=\"left\"> \n      ");
							// The cancel button steps both the buttonbar and the main frame back
							// in their histories.
							out
							    .write("<button class=\"filterBuilderOkCancelButtons\" onclick=\"parent.frames[ 'buttonbar' ].history.back(); parent.frames[ 'main' ].history.back(); \">");
							out
							    .write("<span class=\"eventDetailsButtonsText\">");
							if (_jspx_meth_fmt_message_8(_jspx_th_html_form_0, pageContext))
								return;
							out.write("</span>");
							out.write("</button>\n\n    ");
							out.write("</td>\n    ");
							out.write("<td>&nbsp;");
							out.write("</td>\n");
							out.write("</tr>\n");
							out.write("</div>\n\n\n\n\n");
							// The two hidden fields send user.username and filterForm.type back
							// with the post. Each field is named after its property.
							if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, pageContext))
								return;
							out.write("\n");
							if (_jspx_meth_html_hidden_1(_jspx_th_html_form_0, pageContext))
								return;
							out.write("\n");
							out.write("<input name=\"filtername\" type=\"hidden\" value='");
							// Both hidden inputs echo request parameters, so each value goes
							// through escapeHtml first. This one sits inside single quotes, which
							// is why escapeHtml also turns ' into &#39;. A missing parameter gives
							// null here, and JspWriter.print writes null as the text "null".
							out.print(escapeHtml(request.getParameter("filtername")));
							out.write("'>\n");
							out
							    .write("<input name=\"selectedfilter\" type=\"hidden\" value=\"");
							// This value sits inside double quotes. Escaping " to &quot; stops a
							// value such as a"b from ending the attribute early.
							out.print(escapeHtml(request.getParameter("selectedfilter")));
							out.write("\">\n\n");
							// No pushBody is done for the form, so its body writes straight to the
							// page writer. The body repeats only if doAfterBody returns
							// EVAL_BODY_AGAIN.
							int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
							if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
								break;
						} while (true);
					}
					// doEndTag closes the form markup. A SKIP_PAGE answer ends the request before
					// the html tag's end runs.
					if (_jspx_th_html_form_0.doEndTag() == Tag.SKIP_PAGE)
						return;
					_jspx_tagPool_html_form_target_action.reuse(_jspx_th_html_form_0);
					out.write("\n\n\n");
					int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
					if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE)
				return;
			_jspx_tagPool_html_html_locale.reuse(_jspx_th_html_html_0);
			out.write('\n');
		} catch (Throwable t) {
			// Clears only the page writer's buffer, and only when the writer is buffered, so
			// partial markup does not come before the error output. Anything autoflush has already
			// sent when the 8192-character buffer filled cannot be taken back.
			if (_jspx_out != null && _jspx_out.getBufferSize() != 0)
				_jspx_out.clearBuffer();
			// handlePageException reports the Throwable through errorpage.jsp, the error page
			// given to getPageContext. pageContext is null only when the failure came before
			// getPageContext returned.
			if (pageContext != null)
				pageContext.handlePageException(t);
		} finally {
			// Runs on every exit, including the early returns after SKIP_PAGE and the error path.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(pageContext);
		}
	}

	/** Escapes text for output inside an HTML attribute value. */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		// The starting capacity is the input length. Each escaped character makes the output
		// longer: "a<b" has 3 characters and becomes "a&lt;b" with 6. StringBuffer grows itself as
		// needed.
		StringBuffer escaped = new StringBuffer(text.length());
		// Each input character is read once and replaced at most once, so an ampersand that
		// belongs to a produced entity is never escaped again. For example, "x<y & 'z'" becomes
		// "x&lt;y &amp; &#39;z&#39;", and the input "&lt;" becomes "&amp;lt;".
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only these five characters change. Every other char, including non-ASCII text, is
			// copied unchanged; the page writer then encodes it as UTF-8.
			switch (c) {
			case '&':
				escaped.append("&amp;");
				break;
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&#39;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Sets the session property of the page-scoped ncwin bean to the current session. Target and
	 * value are EL strings that the JSTL el tag evaluates at doStartTag. Like every helper here,
	 * it returns true only when doEndTag answers SKIP_PAGE, and in that case it does not return
	 * the handler to its pool.
	 */
	private boolean _jspx_meth_c_set_0(javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// c:set
		org.apache.taglibs.standard.tag.el.core.SetTag _jspx_th_c_set_0 = (org.apache.taglibs.standard.tag.el.core.SetTag) _jspx_tagPool_c_set_value_target_property
		    .get(org.apache.taglibs.standard.tag.el.core.SetTag.class);
		_jspx_th_c_set_0.setPageContext(pageContext);
		_jspx_th_c_set_0.setParent(null);
		_jspx_th_c_set_0.setTarget("${pageScope.ncwin}");
		_jspx_th_c_set_0.setValue("${pageContext.session}");
		_jspx_th_c_set_0.setProperty("session");
		int _jspx_eval_c_set_0 = _jspx_th_c_set_0.doStartTag();
		if (_jspx_th_c_set_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_set_value_target_property.reuse(_jspx_th_c_set_0);
		return false;
	}

	/**
	 * Sets ncwin.resourcename to the literal filterviewbuilder. It shares its pool with the
	 * previous tag because both set target, property and value.
	 */
	private boolean _jspx_meth_c_set_1(javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// c:set
		org.apache.taglibs.standard.tag.el.core.SetTag _jspx_th_c_set_1 = (org.apache.taglibs.standard.tag.el.core.SetTag) _jspx_tagPool_c_set_value_target_property
		    .get(org.apache.taglibs.standard.tag.el.core.SetTag.class);
		_jspx_th_c_set_1.setPageContext(pageContext);
		_jspx_th_c_set_1.setParent(null);
		_jspx_th_c_set_1.setTarget("${pageScope.ncwin}");
		_jspx_th_c_set_1.setValue("filterviewbuilder");
		_jspx_th_c_set_1.setProperty("resourcename");
		int _jspx_eval_c_set_1 = _jspx_th_c_set_1.doStartTag();
		if (_jspx_th_c_set_1.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_set_value_target_property.reuse(_jspx_th_c_set_1);
		return false;
	}

	/**
	 * Copies ncwin.bundlename into the variable bundle. c:set without a scope writes page scope,
	 * so the value lasts only for this request, and this tag has to run after the two target
	 * setters.
	 */
	private boolean _jspx_meth_c_set_2(javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// c:set
		org.apache.taglibs.standard.tag.el.core.SetTag _jspx_th_c_set_2 = (org.apache.taglibs.standard.tag.el.core.SetTag) _jspx_tagPool_c_set_var_value
		    .get(org.apache.taglibs.standard.tag.el.core.SetTag.class);
		_jspx_th_c_set_2.setPageContext(pageContext);
		_jspx_th_c_set_2.setParent(null);
		_jspx_th_c_set_2.setVar("bundle");
		_jspx_th_c_set_2.setValue("${pageScope.ncwin.bundlename}");
		int _jspx_eval_c_set_2 = _jspx_th_c_set_2.doStartTag();
		if (_jspx_th_c_set_2.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_c_set_var_value.reuse(_jspx_th_c_set_2);
		return false;
	}

	/**
	 * Loads the resource bundle whose base name is the value of bundle. It stores that
	 * localization context as the request attribute langset, which each fmt:message on this page
	 * names as its bundle.
	 */
	private boolean _jspx_meth_fmt_setBundle_0(
	    javax.servlet.jsp.PageContext pageContext) throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:setBundle
		org.apache.taglibs.standard.tag.el.fmt.SetBundleTag _jspx_th_fmt_setBundle_0 = (org.apache.taglibs.standard.tag.el.fmt.SetBundleTag) _jspx_tagPool_fmt_setBundle_var_scope_basename
		    .get(org.apache.taglibs.standard.tag.el.fmt.SetBundleTag.class);
		_jspx_th_fmt_setBundle_0.setPageContext(pageContext);
		_jspx_th_fmt_setBundle_0.setParent(null);
		_jspx_th_fmt_setBundle_0.setBasename("${bundle}");
		_jspx_th_fmt_setBundle_0.setVar("langset");
		_jspx_th_fmt_setBundle_0.setScope("request");
		int _jspx_eval_fmt_setBundle_0 = _jspx_th_fmt_setBundle_0.doStartTag();
		if (_jspx_th_fmt_setBundle_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_setBundle_var_scope_basename
		    .reuse(_jspx_th_fmt_setBundle_0);
		return false;
	}

	/**
	 * Runs the checkLogon tag, which has no attributes and no body. Whether the page goes on
	 * depends only on its doEndTag answer.
	 */
	private boolean _jspx_meth_app_checkLogon_0(
	    javax.servlet.jsp.PageContext pageContext) throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// app:checkLogon
		CheckLogonTag _jspx_th_app_checkLogon_0 = (CheckLogonTag) _jspx_tagPool_app_checkLogon
		    .get(CheckLogonTag.class);
		_jspx_th_app_checkLogon_0.setPageContext(pageContext);
		_jspx_th_app_checkLogon_0.setParent(null);
		int _jspx_eval_app_checkLogon_0 = _jspx_th_app_checkLogon_0.doStartTag();
		if (_jspx_th_app_checkLogon_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_app_checkLogon.reuse(_jspx_th_app_checkLogon_0);
		return false;
	}

	/**
	 * Writes html:base with the html tag as its parent. The call site explains why it must come
	 * before the links.
	 */
	private boolean _jspx_meth_html_base_0(javax.servlet.jsp.tagext.Tag _jspx_th_html_html_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// html:base
		BaseTag _jspx_th_html_base_0 = (BaseTag) _jspx_tagPool_html_base
		    .get(BaseTag.class);
		_jspx_th_html_base_0.setPageContext(pageContext);
		_jspx_th_html_base_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
		int _jspx_eval_html_base_0 = _jspx_th_html_base_0.doStartTag();
		if (_jspx_th_html_base_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_html_base.reuse(_jspx_th_html_base_0);
		return false;
	}

	/**
	 * Prints the copyto.filter.title message from langset as the page title. For a key missing
	 * from the bundle, JSTL fmt:message prints the key wrapped in ??? marks rather than throwing.
	 */
	private boolean _jspx_meth_fmt_message_0(javax.servlet.jsp.tagext.Tag _jspx_th_html_html_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_0 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_0.setPageContext(pageContext);
		_jspx_th_fmt_message_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
		_jspx_th_fmt_message_0.setKey("copyto.filter.title");
		_jspx_th_fmt_message_0.setBundle("${langset}");
		int _jspx_eval_fmt_message_0 = _jspx_th_fmt_message_0.doStartTag();
		if (_jspx_th_fmt_message_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_0);
		return false;
	}

	/**
	 * Prints copyto.copy.message as the h3 heading, with the html tag as parent.
	 */
	private boolean _jspx_meth_fmt_message_1(javax.servlet.jsp.tagext.Tag _jspx_th_html_html_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_1 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_1.setPageContext(pageContext);
		_jspx_th_fmt_message_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
		_jspx_th_fmt_message_1.setKey("copyto.copy.message");
		_jspx_th_fmt_message_1.setBundle("${langset}");
		int _jspx_eval_fmt_message_1 = _jspx_th_fmt_message_1.doStartTag();
		if (_jspx_th_fmt_message_1.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_1);
		return false;
	}

	/**
	 * Prints copyto.copy.public, the first text inside the form. From here on, messages take the
	 * form tag as their parent.
	 */
	private boolean _jspx_meth_fmt_message_2(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_2 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_2.setPageContext(pageContext);
		_jspx_th_fmt_message_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_fmt_message_2.setKey("copyto.copy.public");
		_jspx_th_fmt_message_2.setBundle("${langset}");
		int _jspx_eval_fmt_message_2 = _jspx_th_fmt_message_2.doStartTag();
		if (_jspx_th_fmt_message_2.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_2);
		return false;
	}

	/**
	 * Prints copyto.copy.global as the label of the single global row.
	 */
	private boolean _jspx_meth_fmt_message_3(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_3 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_3.setPageContext(pageContext);
		_jspx_th_fmt_message_3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_fmt_message_3.setKey("copyto.copy.global");
		_jspx_th_fmt_message_3.setBundle("${langset}");
		int _jspx_eval_fmt_message_3 = _jspx_th_fmt_message_3.doStartTag();
		if (_jspx_th_fmt_message_3.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_3);
		return false;
	}

	/**
	 * Writes a checkbox bound to filterForm.selectedglobal whose value is its body text, global.
	 * The box is shown checked when that value is among the property's current values. When
	 * doStartTag asks for a buffered body, the text is captured in a BodyContent so the tag can
	 * read it.
	 */
	private boolean _jspx_meth_html_multibox_0(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// html:multibox
		MultiboxTag _jspx_th_html_multibox_0 = (MultiboxTag) _jspx_tagPool_html_multibox_property_name
		    .get(MultiboxTag.class);
		_jspx_th_html_multibox_0.setPageContext(pageContext);
		_jspx_th_html_multibox_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_html_multibox_0.setName("filterForm");
		_jspx_th_html_multibox_0.setProperty("selectedglobal");
		int _jspx_eval_html_multibox_0 = _jspx_th_html_multibox_0.doStartTag();
		if (_jspx_eval_html_multibox_0 != Tag.SKIP_BODY) {
			if (_jspx_eval_html_multibox_0 != Tag.EVAL_BODY_INCLUDE) {
				out = pageContext.pushBody();
				_jspx_th_html_multibox_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
				_jspx_th_html_multibox_0.doInitBody();
			}
			do {
				out.write("\n        \t\tglobal\n      \t\t");
				int evalDoAfterBody = _jspx_th_html_multibox_0.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			if (_jspx_eval_html_multibox_0 != Tag.EVAL_BODY_INCLUDE)
				out = pageContext.popBody();
		}
		if (_jspx_th_html_multibox_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_html_multibox_property_name.reuse(_jspx_th_html_multibox_0);
		return false;
	}

	/**
	 * Prints copyto.copy.users above the scrolling users table.
	 */
	private boolean _jspx_meth_fmt_message_4(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_4 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_4.setPageContext(pageContext);
		_jspx_th_fmt_message_4.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_fmt_message_4.setKey("copyto.copy.users");
		_jspx_th_fmt_message_4.setBundle("${langset}");
		int _jspx_eval_fmt_message_4 = _jspx_th_fmt_message_4.doStartTag();
		if (_jspx_th_fmt_message_4.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_4);
		return false;
	}

	/**
	 * Prints the current ele, the users element for this row, as the row label.
	 */
	private boolean _jspx_meth_bean_write_0(javax.servlet.jsp.tagext.Tag _jspx_th_logic_iterate_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// bean:write
		WriteTag _jspx_th_bean_write_0 = (WriteTag) _jspx_tagPool_bean_write_name
		    .get(WriteTag.class);
		_jspx_th_bean_write_0.setPageContext(pageContext);
		_jspx_th_bean_write_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_logic_iterate_0);
		_jspx_th_bean_write_0.setName("ele");
		int _jspx_eval_bean_write_0 = _jspx_th_bean_write_0.doStartTag();
		if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_0);
		return false;
	}

	/**
	 * Writes the checkbox for the current users element, bound to filterForm.selectedusers. Its
	 * value is the text of the nested bean:write of ele. A true result from that nested write is
	 * passed straight up, so the whole page stops.
	 */
	private boolean _jspx_meth_html_multibox_1(javax.servlet.jsp.tagext.Tag _jspx_th_logic_iterate_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// html:multibox
		MultiboxTag _jspx_th_html_multibox_1 = (MultiboxTag) _jspx_tagPool_html_multibox_property_name
		    .get(MultiboxTag.class);
		_jspx_th_html_multibox_1.setPageContext(pageContext);
		_jspx_th_html_multibox_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_logic_iterate_0);
		_jspx_th_html_multibox_1.setName("filterForm");
		_jspx_th_html_multibox_1.setProperty("selectedusers");
		int _jspx_eval_html_multibox_1 = _jspx_th_html_multibox_1.doStartTag();
		if (_jspx_eval_html_multibox_1 != Tag.SKIP_BODY) {
			if (_jspx_eval_html_multibox_1 != Tag.EVAL_BODY_INCLUDE) {
				out = pageContext.pushBody();
				_jspx_th_html_multibox_1.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
				_jspx_th_html_multibox_1.doInitBody();
			}
			do {
				out.write("\n        \t\t");
				if (_jspx_meth_bean_write_1(_jspx_th_html_multibox_1, pageContext))
					return true;
				out.write("\n      \t\t");
				int evalDoAfterBody = _jspx_th_html_multibox_1.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			if (_jspx_eval_html_multibox_1 != Tag.EVAL_BODY_INCLUDE)
				out = pageContext.popBody();
		}
		if (_jspx_th_html_multibox_1.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_html_multibox_property_name.reuse(_jspx_th_html_multibox_1);
		return false;
	}

	/**
	 * Writes ele inside the multibox body, so that text becomes the checkbox value. The row label
	 * from _jspx_meth_bean_write_0 shows the same element.
	 */
	private boolean _jspx_meth_bean_write_1(javax.servlet.jsp.tagext.Tag _jspx_th_html_multibox_1, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// bean:write
		WriteTag _jspx_th_bean_write_1 = (WriteTag) _jspx_tagPool_bean_write_name
		    .get(WriteTag.class);
		_jspx_th_bean_write_1.setPageContext(pageContext);
		_jspx_th_bean_write_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_multibox_1);
		_jspx_th_bean_write_1.setName("ele");
		int _jspx_eval_bean_write_1 = _jspx_th_bean_write_1.doStartTag();
		if (_jspx_th_bean_write_1.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_1);
		return false;
	}

	/**
	 * Prints copyto.copy.acls above the scrolling acls table.
	 */
	private boolean _jspx_meth_fmt_message_5(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_5 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_5.setPageContext(pageContext);
		_jspx_th_fmt_message_5.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_fmt_message_5.setKey("copyto.copy.acls");
		_jspx_th_fmt_message_5.setBundle("${langset}");
		int _jspx_eval_fmt_message_5 = _jspx_th_fmt_message_5.doStartTag();
		if (_jspx_th_fmt_message_5.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_5);
		return false;
	}

	/**
	 * Prints the current acl as the label of its row.
	 */
	private boolean _jspx_meth_bean_write_2(javax.servlet.jsp.tagext.Tag _jspx_th_logic_iterate_1, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// bean:write
		WriteTag _jspx_th_bean_write_2 = (WriteTag) _jspx_tagPool_bean_write_name
		    .get(WriteTag.class);
		_jspx_th_bean_write_2.setPageContext(pageContext);
		_jspx_th_bean_write_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_logic_iterate_1);
		_jspx_th_bean_write_2.setName("acl");
		int _jspx_eval_bean_write_2 = _jspx_th_bean_write_2.doStartTag();
		if (_jspx_th_bean_write_2.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_2);
		return false;
	}

	/**
	 * Writes the checkbox for the current acl, bound to filterForm.selectedacls. Its value is the
	 * text of the nested bean:write of acl, and it is checked when that text is among
	 * selectedacls.
	 */
	private boolean _jspx_meth_html_multibox_2(javax.servlet.jsp.tagext.Tag _jspx_th_logic_iterate_1, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// html:multibox
		MultiboxTag _jspx_th_html_multibox_2 = (MultiboxTag) _jspx_tagPool_html_multibox_property_name
		    .get(MultiboxTag.class);
		_jspx_th_html_multibox_2.setPageContext(pageContext);
		_jspx_th_html_multibox_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_logic_iterate_1);
		_jspx_th_html_multibox_2.setName("filterForm");
		_jspx_th_html_multibox_2.setProperty("selectedacls");
		int _jspx_eval_html_multibox_2 = _jspx_th_html_multibox_2.doStartTag();
		if (_jspx_eval_html_multibox_2 != Tag.SKIP_BODY) {
			if (_jspx_eval_html_multibox_2 != Tag.EVAL_BODY_INCLUDE) {
				out = pageContext.pushBody();
				_jspx_th_html_multibox_2.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
				_jspx_th_html_multibox_2.doInitBody();
			}
			do {
				out.write("\n        \t");
				if (_jspx_meth_bean_write_3(_jspx_th_html_multibox_2, pageContext))
					return true;
				out.write("\n      \t\t");
				int evalDoAfterBody = _jspx_th_html_multibox_2.doAfterBody();
				if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
					break;
			} while (true);
			if (_jspx_eval_html_multibox_2 != Tag.EVAL_BODY_INCLUDE)
				out = pageContext.popBody();
		}
		if (_jspx_th_html_multibox_2.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_html_multibox_property_name.reuse(_jspx_th_html_multibox_2);
		return false;
	}

	/**
	 * Writes acl inside the multibox body, so the text becomes the checkbox value for this row.
	 */
	private boolean _jspx_meth_bean_write_3(javax.servlet.jsp.tagext.Tag _jspx_th_html_multibox_2, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// bean:write
		WriteTag _jspx_th_bean_write_3 = (WriteTag) _jspx_tagPool_bean_write_name
		    .get(WriteTag.class);
		_jspx_th_bean_write_3.setPageContext(pageContext);
		_jspx_th_bean_write_3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_multibox_2);
		_jspx_th_bean_write_3.setName("acl");
		int _jspx_eval_bean_write_3 = _jspx_th_bean_write_3.doStartTag();
		if (_jspx_th_bean_write_3.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_3);
		return false;
	}

	/**
	 * Prints copyto.button.ok inside the span of the OK button.
	 */
	private boolean _jspx_meth_fmt_message_6(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_6 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_6.setPageContext(pageContext);
		_jspx_th_fmt_message_6.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_fmt_message_6.setKey("copyto.button.ok");
		_jspx_th_fmt_message_6.setBundle("${langset}");
		int _jspx_eval_fmt_message_6 = _jspx_th_fmt_message_6.doStartTag();
		if (_jspx_th_fmt_message_6.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_6);
		return false;
	}

	/**
	 * Prints copyto.button.clearall inside the span of the reset button.
	 */
	private boolean _jspx_meth_fmt_message_7(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_7 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_7.setPageContext(pageContext);
		_jspx_th_fmt_message_7.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_fmt_message_7.setKey("copyto.button.clearall");
		_jspx_th_fmt_message_7.setBundle("${langset}");
		int _jspx_eval_fmt_message_7 = _jspx_th_fmt_message_7.doStartTag();
		if (_jspx_th_fmt_message_7.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_7);
		return false;
	}

	/**
	 * Prints copyto.button.cancel inside the span of the button that steps both frames back.
	 */
	private boolean _jspx_meth_fmt_message_8(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// fmt:message
		org.apache.taglibs.standard.tag.el.fmt.MessageTag _jspx_th_fmt_message_8 = (org.apache.taglibs.standard.tag.el.fmt.MessageTag) _jspx_tagPool_fmt_message_key_bundle
		    .get(org.apache.taglibs.standard.tag.el.fmt.MessageTag.class);
		_jspx_th_fmt_message_8.setPageContext(pageContext);
		_jspx_th_fmt_message_8.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_fmt_message_8.setKey("copyto.button.cancel");
		_jspx_th_fmt_message_8.setBundle("${langset}");
		int _jspx_eval_fmt_message_8 = _jspx_th_fmt_message_8.doStartTag();
		if (_jspx_th_fmt_message_8.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_fmt_message_key_bundle.reuse(_jspx_th_fmt_message_8);
		return false;
	}

	/**
	 * Writes a hidden input named username that carries user.username, so the post to
	 * copyFilter.do includes it.
	 */
	private boolean _jspx_meth_html_hidden_0(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// html:hidden
		HiddenTag _jspx_th_html_hidden_0 = (HiddenTag) _jspx_tagPool_html_hidden_property_name
		    .get(HiddenTag.class);
		_jspx_th_html_hidden_0.setPageContext(pageContext);
		_jspx_th_html_hidden_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_html_hidden_0.setProperty("username");
		_jspx_th_html_hidden_0.setName("user");
		int _jspx_eval_html_hidden_0 = _jspx_th_html_hidden_0.doStartTag();
		if (_jspx_th_html_hidden_0.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_html_hidden_property_name.reuse(_jspx_th_html_hidden_0);
		return false;
	}

	/**
	 * Writes a hidden input named type that carries filterForm.type from the session-scoped form
	 * bean.
	 */
	private boolean _jspx_meth_html_hidden_1(javax.servlet.jsp.tagext.Tag _jspx_th_html_form_0, javax.servlet.jsp.PageContext pageContext)
	    throws Throwable {
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		// html:hidden
		HiddenTag _jspx_th_html_hidden_1 = (HiddenTag) _jspx_tagPool_html_hidden_property_name
		    .get(HiddenTag.class);
		_jspx_th_html_hidden_1.setPageContext(pageContext);
		_jspx_th_html_hidden_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
		_jspx_th_html_hidden_1.setProperty("type");
		_jspx_th_html_hidden_1.setName("filterForm");
		int _jspx_eval_html_hidden_1 = _jspx_th_html_hidden_1.doStartTag();
		if (_jspx_th_html_hidden_1.doEndTag() == Tag.SKIP_PAGE)
			return true;
		_jspx_tagPool_html_hidden_property_name.reuse(_jspx_th_html_hidden_1);
		return false;
	}
}
