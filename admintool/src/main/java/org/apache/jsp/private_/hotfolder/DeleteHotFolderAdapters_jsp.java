/*
 * Serves an HTML page with a form that posts one selected adapter ID, picked from a drop-down, to
 * /private/hotfolder/DeleteHFA.do, and shows a help box below the form. _jspService checks the
 * HTTP method, sets up a page context whose error page is ../error.jsp, and hands off to
 * _jspx_meth_html_html_0. That method writes the markup and calls one private helper per custom
 * tag, in the order the tags appear on the page. Each helper borrows a Struts tag handler from a
 * pool created in _jspInit, runs it, and returns true when the tag asks to skip the rest of the
 * page; every caller passes that true straight up. The pools are released in _jspDestroy.
 */
package org.apache.jsp.private_.hotfolder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.PropertyMessageResources;

/**
 * One instance of this servlet serves all concurrent requests, so all per-request state lives in
 * local variables. Fields hold only the tag handler pools, which are set once in _jspInit, and two
 * lazily created runtime objects. The two Jasper interfaces let the container ask for the included
 * fragments (getDependants) and for the imports (getPackageImports, getClassImports).
 */
public final class DeleteHotFolderAdapters_jsp extends org.apache.jasper.runtime.HttpJspBase
implements org.apache.jasper.runtime.JspSourceDependent,
org.apache.jasper.runtime.JspSourceImports {

	/* ******************************************************** ATTRIBUTES ******************************************************** */
	private static final javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();

	/**
	 * Maps the path of each fragment pulled into this page to a long value recorded for it. The
	 * static block below fills it with seven entries, and getDependants hands the map out so the
	 * runtime can tell when an included fragment has changed.
	 */
	private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

	/**
	 * Package names visible to expressions on this page; filled once in the static block and
	 * returned by getPackageImports.
	 */
	private static final java.util.Set<java.lang.String> _jspx_imports_packages;

	/**
	 * Stays null (set in the second static block), so getClassImports reports no single-class
	 * imports.
	 */
	private static final java.util.Set<java.lang.String> _jspx_imports_classes;

	/**
	 * Each tag handler pool serves one tag with one fixed set of attributes, so handlers are
	 * reused only with the same setters. For example, _jspx_tagPool_bean_message_key backs all
	 * seven message helpers, while bean:write uses two pools, because _jspx_meth_bean_write_8 also
	 * sets filter.
	 */
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_html_lang;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_message_key;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_define_id;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_write_name;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_scope_name;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_write_filter_name;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_errors;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_form_style_action;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_hidden_property;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_select_style_property;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_option_value;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_options_name;

	/**
	 * Both lazily created fields are volatile so that the double-checked locking in their getters
	 * publishes a fully built object to other request threads.
	 */
	private volatile javax.el.ExpressionFactory _el_expressionfactory;
	private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

	static {
		// The capacity of 7 matches the seven puts that follow. Each path is relative to this
		// page's directory, hence the leading "/private/hotfolder/../".
		_jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(7);
		_jspx_dependants.put("/private/hotfolder/../content_header.jspf", Long.valueOf(1649248976018L));
		_jspx_dependants.put("/private/hotfolder/../content_footer.jspf", Long.valueOf(1649248976018L));
		_jspx_dependants.put("/private/hotfolder/../help_header.html", Long.valueOf(1649248976022L));
		_jspx_dependants.put("/private/hotfolder/../help_footer.html", Long.valueOf(1649248976022L));
		_jspx_dependants.put("/private/hotfolder/../forcing_frames.html", Long.valueOf(1649248976022L));
		_jspx_dependants.put("/private/hotfolder/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
		_jspx_dependants.put("/private/hotfolder/../success.jspf", Long.valueOf(1649248976086L));
	}

	static {
		// These three servlet packages make up the page's package imports; they are added once
		// when the class loads and never changed afterwards.
		_jspx_imports_packages = new java.util.HashSet<java.lang.String>();
		_jspx_imports_packages.add("javax.servlet");
		_jspx_imports_packages.add("javax.servlet.http");
		_jspx_imports_packages.add("javax.servlet.jsp");
		// Null rather than an empty set: callers of getClassImports get null.
		_jspx_imports_classes = null;
	}

	/* ********************************************************** METHODS ********************************************************* */
	public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
		return _jspx_dependants;
	}

	/**
	 * Returns the shared set built in the static block.
	 */
	public java.util.Set<java.lang.String> getPackageImports() {
		return _jspx_imports_packages;
	}

	/**
	 * Always returns null, since the field is assigned null when the class loads and never
	 * reassigned.
	 */
	public java.util.Set<java.lang.String> getClassImports() {
		return _jspx_imports_classes;
	}

	/**
	 * Builds the EL expression factory on first use with double-checked locking. The first null
	 * test avoids locking on every call. The second test, inside synchronized(this), stops two
	 * threads that both saw null from each creating one. The factory comes from the JSP
	 * application context of this servlet's ServletContext.
	 */
	public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
		if (_el_expressionfactory == null) {
			synchronized (this) {
				if (_el_expressionfactory == null) {
					_el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
				}
			}
		}
		// After the first successful call this always returns the same factory object.
		return _el_expressionfactory;
	}

	/**
	 * Lazily obtains the InstanceManager for this servlet's config, using the same double-checked
	 * pattern as the expression factory. Every tag helper calls this in its finally block, because
	 * JspRuntimeLibrary.releaseTag needs it to dispose of handlers that are not returned to a
	 * pool.
	 */
	public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
		if (_jsp_instancemanager == null) {
			synchronized (this) {
				if (_jsp_instancemanager == null) {
					_jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
				}
			}
		}
		return _jsp_instancemanager;
	}

	/**
	 * Runs once per servlet instance, before any request reaches _jspService. It creates all
	 * thirteen pools from the servlet config. The helpers call get and reuse on these fields
	 * without null checks, so a request handled before this ran would fail with a
	 * NullPointerException.
	 */
	public void _jspInit() {
		this._jspx_tagPool_html_html_lang = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_bean_message_key = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_logic_equal_value_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_bean_define_id = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_bean_write_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_logic_present_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_bean_write_filter_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_html_errors = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_html_form_style_action = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_html_hidden_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_html_select_style_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_html_option_value = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		this._jspx_tagPool_html_options_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
	}

	/**
	 * Releases all thirteen pools when the servlet is taken out of service, letting each pool
	 * release the handlers it still holds. It assumes _jspInit has run, since every field is
	 * dereferenced without a null check.
	 */
	public void _jspDestroy() {
		this._jspx_tagPool_html_html_lang.release();
		this._jspx_tagPool_bean_message_key.release();
		this._jspx_tagPool_logic_equal_value_scope_name.release();
		this._jspx_tagPool_bean_define_id.release();
		this._jspx_tagPool_bean_write_name.release();
		this._jspx_tagPool_logic_present_scope_name.release();
		this._jspx_tagPool_bean_write_filter_name.release();
		this._jspx_tagPool_html_errors.release();
		this._jspx_tagPool_html_form_style_action.release();
		this._jspx_tagPool_html_hidden_property.release();
		this._jspx_tagPool_html_select_style_property.release();
		this._jspx_tagPool_html_option_value.release();
		this._jspx_tagPool_html_options_name.release();
	}

	/**
	 * Handles every request. It filters the HTTP method, builds the page context (which also gives
	 * the session and buffered writer), writes the doctype, and delegates the rest of the page to
	 * _jspx_meth_html_html_0. Errors raised while writing go to the catch block below; the page
	 * context is released in every case.
	 */
	public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException {

		// The method filter is skipped for ERROR dispatches, so this page can still render when
		// the container forwards a failed request of any method to it.
		if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
			final java.lang.String _jspx_method = request.getMethod();
			// OPTIONS is answered with only an Allow header listing the four accepted methods and
			// an empty body; no page context is created.
			if ("OPTIONS".equals(_jspx_method)) {
				response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
				return;
			}
			// Any other method, for example PUT or DELETE, gets the same Allow header and a 405
			// error. Method names are compared case-sensitively, so "get" is rejected too.
			if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
				response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
				response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
				return;
			}
		}

		// These are declared outside the try so the catch and finally blocks can reach them.
		// _jspx_page_context stays null if getPageContext throws, which the catch and finally both
		// allow for.
		final javax.servlet.jsp.PageContext pageContext;
		javax.servlet.http.HttpSession session = null;
		final javax.servlet.ServletContext application;
		javax.servlet.jsp.JspWriter out = null;
		javax.servlet.jsp.JspWriter _jspx_out = null;
		javax.servlet.jsp.PageContext _jspx_page_context = null;


		try {
			// The content type and UTF-8 charset are set before the page context creates the
			// writer, because the response fixes its character encoding once a writer has been
			// obtained.
			response.setContentType("text/html;charset=UTF-8");
			// The arguments set the error page to ../error.jsp, ask for a session (needsSession
			// true), an 8192-character output buffer and automatic flushing when that buffer
			// fills.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					"../error.jsp", true, 8192, true);
			_jspx_page_context = pageContext;
			application = pageContext.getServletContext();
			pageContext.getServletConfig();
			// Because a session was requested above, this normally returns a live session,
			// creating one if none exists. The locale lookup in _jspx_meth_html_html_0 still
			// checks for null.
			session = pageContext.getSession();
			out = pageContext.getOut();
			// A second reference to the page writer is kept, because the catch block resets out
			// from it before using it.
			_jspx_out = out;

			out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
			// A true return means a tag asked to skip the rest of the page. The method then
			// returns at once without writing the trailing line breaks, and the finally block
			// still releases the page context.
			if (_jspx_meth_html_html_0(request, session, application, _jspx_page_context))
				return;
			out.write("\r\n\r\n");
		} catch (java.lang.Throwable t) {
			// A SkipPageException only signals that output should stop, so it is swallowed
			// silently. Any other Throwable is routed to the error page.
			if (!(t instanceof javax.servlet.jsp.SkipPageException)){
				out = _jspx_out;
				// A writer with buffer size 0 has nothing held back, so this step applies only to
				// a buffered writer. If part of the page has already been committed to the client,
				// the rest of the buffer is flushed; otherwise the buffer is cleared, so the error
				// page starts from empty output. An IOException here is ignored, so it cannot hide
				// the original error.
				if (out != null && out.getBufferSize() != 0)
					try {
						if (response.isCommitted()) {
							out.flush();
						} else {
							out.clearBuffer();
						}
					} catch (java.io.IOException e) {}
				// handlePageException forwards to ../error.jsp with the Throwable as the request's
				// exception. If the failure happened before the page context existed, the
				// Throwable is wrapped in a ServletException and thrown to the container instead.
				if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
				else throw new ServletException(t);
			}
		} finally {
			// Runs on every exit path, including the early return on a skipped page and the error
			// paths, so the page context goes back to the factory after every request.
			_jspxFactory.releasePageContext(_jspx_page_context);
		}
	}

	/**
	 * Writes the localized text for key global.title inside the title element. Every tag helper
	 * here follows the same pattern: borrow a handler from its pool, give it the page context and
	 * its parent tag, set its attributes, and call doStartTag then doEndTag. The handler goes back
	 * to the pool only if doEndTag did not ask to skip the page. In the finally block, releaseTag,
	 * told by the reused flag whether the pool took the handler back, disposes of any handler that
	 * was not pooled, for example after an exception or SKIP_PAGE.
	 */
	private boolean _jspx_meth_bean_message_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:message
		final org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
		// Starts false so that a handler abandoned by an exception or an early return is released
		// in the finally block instead of being treated as pooled.
		boolean _jspx_th_bean_message_0_reused = false;
		try {
			_jspx_th_bean_message_0.setPageContext(_jspx_page_context);
			_jspx_th_bean_message_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_message_0.setKey("global.title");
			_jspx_th_bean_message_0.doStartTag();
			// SKIP_PAGE is reported to the caller as true, and the handler is left out of the
			// pool.
			if (_jspx_th_bean_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			// The flag is set only after reuse succeeds, so releaseTag in the finally block does
			// not also dispose of a handler the pool already holds.
			_jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
			_jspx_th_bean_message_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
		}
		return false;
	}

	/**
	 * Writes a script only when the session attribute shouldRefreshNavTreeView equals the string
	 * "true"; otherwise the tag skips its body and nothing is written. The parent is the html tag
	 * passed in from _jspx_meth_html_html_0.
	 */
	private boolean _jspx_meth_logic_equal_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
		//  logic:equal
		final org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(org.apache.struts.taglib.logic.EqualTag.class);
		boolean _jspx_th_logic_equal_0_reused = false;
		try {
			_jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
			_jspx_th_logic_equal_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
			_jspx_th_logic_equal_0.setScope("session");
			_jspx_th_logic_equal_0.setValue("true");
			// doStartTag returns SKIP_BODY when the session value is missing or not equal to
			// "true". Otherwise the loop writes the body once per pass and stops as soon as
			// doAfterBody returns anything but EVAL_BODY_AGAIN.
			final int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
			if (_jspx_eval_logic_equal_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				do {
					// The script reloads the document in frame index 4 of the top window. It
					// checks top, top.frames and that frame first, so the reload is skipped when
					// this page is not inside a frameset with a fifth frame.
					out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
					int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			// Even after the body ran, a SKIP_PAGE from doEndTag ends the whole page.
			if (_jspx_th_logic_equal_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_logic_equal_value_scope_name.reuse(_jspx_th_logic_equal_0);
			_jspx_th_logic_equal_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
		}
		return false;
	}

	/**
	 * Writes the whole document inside the Struts html tag: head, title, scripts, a content box
	 * with the result message, errors and the form, and a help box. It also works out the context
	 * path, the locale and the image directories that the later markup needs. Every nested helper
	 * gets the html tag handler as its parent. A true result from any helper returns true at once,
	 * leaving the rest of the markup unwritten.
	 */
	private boolean _jspx_meth_html_html_0(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpSession session, final javax.servlet.ServletContext application, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
		//  html:html
		final org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jspx_tagPool_html_html_lang.get(org.apache.struts.taglib.html.HtmlTag.class);
		boolean _jspx_th_html_html_0_reused = false;
		try {
			_jspx_th_html_html_0.setPageContext(_jspx_page_context);
			// The html tag is the outermost tag on the page, so it has no parent.
			_jspx_th_html_html_0.setParent(null);
			// With lang set, the html tag's opening element carries a language attribute taken
			// from the current locale.
			_jspx_th_html_html_0.setLang(true);
			final int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
			if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				do {
					out.write("\r\n<head>\r\n<title>");
					if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
					// The web application's context path, for example "/admin", or "" when
					// deployed at the root. It prefixes every image URL and is also handed to the
					// page's scripts.
					java.lang.String context_var = request.getContextPath();
					java.lang.String context = context_var;
					if ("".equals(context_var)) {
						context = "";
						context_var = "";
					}
					// The locale comes from the Struts session attribute
					// org.apache.struts.action.LOCALE when present, otherwise from the request.
					// For example, a session holding Locale.GERMAN gives "de"; with no session
					// attribute, a browser asking for French gives "fr". The request fallback is
					// used whenever no locale was found, so locale_language is always set before
					// it is used below.
					java.lang.String locale_language = null;
					java.util.Locale locale = null;
					if (session != null) {
						locale = (java.util.Locale) session.getAttribute("org.apache.struts.action.LOCALE");
						if (locale != null) {
							locale_language = locale.getLanguage();
						}
					}
					if (locale == null) {
						locale = request.getLocale();
						locale_language = locale.getLanguage();
					}
					// Picks the image directory for localized buttons. With context "/admin" and
					// language "de", it checks whether <real path of /private/imgs>/img_de exists
					// on disk. If it does, img_home becomes "/admin/private/imgs/img_de";
					// otherwise it becomes "/admin/private/imgs/img". If getRealPath returns null,
					// the checked path starts with "null/", which does not exist, so the generic
					// directory is used.
					final java.lang.String imgs_home = "/private/imgs";
					java.lang.String img_home = "img_" + locale_language;
					final java.lang.String absoluteImgsPath = application.getRealPath(imgs_home);
					final java.io.File localeSpecificImgPath = new java.io.File(absoluteImgsPath + "/" + img_home);
					if (localeSpecificImgPath.exists()) {
						img_home = context_var + imgs_home + "/" + img_home;
					} else {
						img_home = context_var + imgs_home + "/img";
					}
					// Directory for images shared by all languages, such as the 1-pixel spacer and
					// the arrow, for example "/admin/private/imgs/img_common" for context
					// "/admin".
					final java.lang.String img_common_home = context_var + imgs_home + "/img_common";
					// Each getBundle call throws MissingResourceException when no bundle exists
					// for the given path and locale. That aborts the page through the error
					// handling in _jspService.
					java.util.ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getApplicationResources_Path(), locale);
					java.util.ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getCertificateResources_Path(), locale);
					PropertyMessageResources messages_for_jsp = de.seldadex.xmlpipe.admintool.XmlPipeForm._messages_for_jsp_pmr;
					java.util.ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getMessagesForJsp_Path(), locale);
					java.util.ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getOptions_Path(), locale);
					// Declares a JavaScript global named context holding the context path in
					// double quotes. The frame-forcing script written further down reads it.
					out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
					out.print("\"" + context + "\"");
					out.write(";\r\n</script>\r\n\r\n\r\n");
					out.write('\r');
					out.write('\n');
					// Tags are written in page order, so the optional navigation-refresh script
					// lands in the head after the context variable.
					if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					out.write('\r');
					out.write('\n');
					out.write('\r');
					out.write('\n');
					// When the top window is not showing private/index.jsp, this script moves the
					// top window to index.jsp with this page's path as query string. For context
					// "/admin" and path "/admin/private/hotfolder/X.jsp", the prefix becomes
					// "/admin/private/", the remainder "hotfolder/X.jsp", and the target
					// "/admin/private/index.jsp?hotfolder/X.jsp" plus any original query. With
					// context "", the trailing-slash test fails, so the prefix becomes
					// "/private/".
					out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
					// The body is one full-height table with two rows: the first, 80% high, holds
					// the content box with title, messages and the form; the second, 20% high,
					// holds the help box.
					out.write("\r\n</head>\r\n\r\n<body marginheight=\"2\" marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\r\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"height: 100%;\">\r\n    <tr style=\"height: 80%;\">\r\n      <td>\r\n\t\t  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t    ");
					// Must run before the header is written, because it stores the localized title
					// as the page attribute topic, which _jspx_meth_bean_write_0 then prints in
					// the box header.
					if (_jspx_meth_bean_define_0(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					final java.lang.String topic = (java.lang.String) _jspx_page_context.findAttribute("topic");
					out.write("\r\n\t\t    ");
					// The box's top border is a grid of cells, each holding the 1-pixel spacer
					// image, coloured by CSS classes. Every out.print inserts img_common_home in
					// front of "/1p.gif", so all spacer URLs include the context path.
					out.write("\t<tr valign=\"baseline\">\n\t   <td width=\"3\" height=\"17\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"17\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
					// Prints the topic attribute set by the define tag above as the text of the
					// box header.
					if (_jspx_meth_bean_write_0(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					out.write("</font></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"17\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershaded\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershadeh\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
					// Left edge column of the content box: three 1-pixel-wide cells stretched to
					// full height.
					out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\">\r\n\t\t        <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					// The centred content cell begins here; the rows that follow hold the success
					// message, the errors and the form.
					out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td align=\"center\" class=\"bgcontent\" style=\"padding: 10; margin: 0;\">\r\n\t\t        <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"3\"><img src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n\t\t          </tr>\r\n\t\t          ");
					out.write('\t');
					out.write('\t');
					// Adds a row with the request attribute success, written by
					// _jspx_meth_bean_write_8, only when that attribute exists.
					if (_jspx_meth_logic_present_0(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					out.write('\n');
					out.write("\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">\r\n\t\t            \t<table>\r\n\t\t            \t\t<tr>\r\n\t\t            \t\t\t");
					// Struts error messages queued for this request are written inside their own
					// nested table row.
					if (_jspx_meth_html_errors_0(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					out.write("\r\n\t\t            \t\t</tr>\r\n\t\t            \t</table>\r\n\t\t            </td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"3\"><img src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td align=\"center\" colspan=\"3\">\r\n\t\t              ");
					// The image paths are passed as arguments because they are local variables of
					// this method; the form helper needs img_common_home for a spacer and img_home
					// for the localized submit button.
					if (_jspx_meth_html_form_0(_jspx_th_html_html_0, _jspx_page_context, img_common_home, img_home))
						return true;
					out.write("\r\n\t\t            </td>\r\n\t\t          </tr>\r\n\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\">\r\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
					// Bottom border of the content box, built from spacer cells like the top
					// border.
					out.write("\t<tr>\n\t   <td width=\"3\" height=\"4\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"4\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
					// Second outer row: the help box, framed the same way as the content box but
					// using the hilfe CSS classes for its inner shading.
					out.write("\r\n\r\n\t\t  </table>\r\n      </td>\r\n\t</tr>\r\n\t<tr style=\"height: 20%;\">\r\n\t  <td>\r\n\t      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t    ");
					out.write("\t<tr valign=\"baseline\">\n\t   <td width=\"3\" height=\"17\">\n\t\t   <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t   <td width=\"100%\" height=\"17\">\n\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
					// The help box header shows the text for key help_header.help.
					if (_jspx_meth_bean_message_4(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					out.write("</font></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t   <td width=\"4\" height=\"17\">\n\t\t   <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershaded\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershadeh\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t</tr>");
					out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\">\r\n\t\t        <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					// The element named hilfe_header_del is the jump target of the help link
					// written by _jspx_meth_bean_message_16 inside the form.
					out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"100%\" align=\"center\" class=\"bghilfe\">\r\n\t\t        <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_del\">");
					// The help heading uses key hotFolderAdapter.delete.hot.folder.adapter; the
					// paragraph below it uses key hotFolderAdapter.help.delete.
					if (_jspx_meth_bean_message_13(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					out.write("</a></font></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\t\t            \t");
					if (_jspx_meth_bean_message_14(_jspx_th_html_html_0, _jspx_page_context))
						return true;
					// A small arrow image from the common image directory links to "#top" at the
					// end of the help text.
					out.write("\r\n\t\t\t\t\t</font></td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
					out.print(img_common_home);
					out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n\t\t            <td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\">\r\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
					out.write("\t<tr>\n\t   <td width=\"3\" height=\"4\">\n\t       <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t   <td height=\"4\">\n\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t  <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t</table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t   <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
					out.print(img_common_home);
					out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n    </tr>");
					// Closes the outer layout table and the body. The html tag writes its own
					// closing element in doEndTag.
					out.write("\r\n\r\n          </table>\r\n      </td>\r\n    </tr>\r\n  </table>\r\n</body>\r\n");
					// The html tag normally evaluates its body once; the loop repeats only if
					// doAfterBody returns EVAL_BODY_AGAIN.
					int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			// A SKIP_PAGE from the html tag's end stops the page in _jspService as well.
			if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
			_jspx_th_html_html_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
		}
		return false;
	}

	/**
	 * Runs bean:define with id topic: the body text becomes the attribute topic, which doEndTag
	 * stores. When doStartTag asks for buffering, startBufferedBody swaps the local out for a body
	 * buffer, so the message below is captured instead of being sent to the client. After the
	 * loop, popBody restores the page writer. The local out is reassigned for this reason and is
	 * not final.
	 */
	private boolean _jspx_meth_bean_define_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
		//  bean:define
		final org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_0 = (org.apache.struts.taglib.bean.DefineTag) _jspx_tagPool_bean_define_id.get(org.apache.struts.taglib.bean.DefineTag.class);
		boolean _jspx_th_bean_define_0_reused = false;
		try {
			_jspx_th_bean_define_0.setPageContext(_jspx_page_context);
			_jspx_th_bean_define_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_define_0.setId("topic");
			final int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
			if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				// EVAL_BODY_INCLUDE would write the body straight to the page, so buffering is set
				// up only for other non-skip results.
				if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
					out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
				}
				do {
					out.write("\r\n\t\t    \t");
					// The message tag gets the define tag as its parent, so its text goes into the
					// define tag's buffer.
					if (_jspx_meth_bean_message_1(_jspx_th_bean_define_0, _jspx_page_context))
						return true;
					out.write("\r\n\t\t    ");
					int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
				// The same test as above, so popBody runs exactly when a buffer was pushed,
				// keeping the writer stack balanced.
				if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
					out = _jspx_page_context.popBody();
				}
			}
			if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
			_jspx_th_bean_define_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
		}
		return false;
	}

	/**
	 * Writes the text for key side.title.hot.folders/hot.folder.adapters. As the child of the
	 * define tag, it writes into that tag's body buffer, not the page.
	 */
	private boolean _jspx_meth_bean_message_1(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:message
		final org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_1 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
		boolean _jspx_th_bean_message_1_reused = false;
		try {
			_jspx_th_bean_message_1.setPageContext(_jspx_page_context);
			_jspx_th_bean_message_1.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_message_1.setKey("side.title.hot.folders/hot.folder.adapters");
			_jspx_th_bean_message_1.doStartTag();
			if (_jspx_th_bean_message_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_1);
			_jspx_th_bean_message_1_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
		}
		return false;
	}

	/**
	 * Prints the bean named topic, found by searching the scopes starting at page scope, where the
	 * define tag stored it. The filter attribute is left at the tag's default.
	 */
	private boolean _jspx_meth_bean_write_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:write
		final org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_0 = (org.apache.struts.taglib.bean.WriteTag) _jspx_tagPool_bean_write_name.get(org.apache.struts.taglib.bean.WriteTag.class);
		boolean _jspx_th_bean_write_0_reused = false;
		try {
			_jspx_th_bean_write_0.setPageContext(_jspx_page_context);
			_jspx_th_bean_write_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_write_0.setName("topic");
			_jspx_th_bean_write_0.doStartTag();
			if (_jspx_th_bean_write_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_0);
			_jspx_th_bean_write_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
		}
		return false;
	}

	/**
	 * Writes its body row only if a request-scope attribute named success exists; with none,
	 * doStartTag returns SKIP_BODY and no row is written. The row's single cell spans five
	 * columns.
	 */
	private boolean _jspx_meth_logic_present_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
		//  logic:present
		final org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_scope_name.get(org.apache.struts.taglib.logic.PresentTag.class);
		boolean _jspx_th_logic_present_0_reused = false;
		try {
			_jspx_th_logic_present_0.setPageContext(_jspx_page_context);
			_jspx_th_logic_present_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_logic_present_0.setName("success");
			_jspx_th_logic_present_0.setScope("request");
			final int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
			if (_jspx_eval_logic_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				do {
					out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
					// The nested write tag gets this present tag as parent and prints the same
					// success attribute that was just tested.
					if (_jspx_meth_bean_write_8(_jspx_th_logic_present_0, _jspx_page_context))
						return true;
					out.write("</font></td>\n          </tr>\n\t\t");
					int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (_jspx_th_logic_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_logic_present_scope_name.reuse(_jspx_th_logic_present_0);
			_jspx_th_logic_present_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_0, _jsp_getInstanceManager(), _jspx_th_logic_present_0_reused);
		}
		return false;
	}

	/**
	 * Prints the value of the attribute success inside the ok-styled row. This handler comes from
	 * the filter+name pool because the filter attribute is set.
	 */
	private boolean _jspx_meth_bean_write_8(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:write
		final org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_8 = (org.apache.struts.taglib.bean.WriteTag) _jspx_tagPool_bean_write_filter_name.get(org.apache.struts.taglib.bean.WriteTag.class);
		boolean _jspx_th_bean_write_8_reused = false;
		try {
			_jspx_th_bean_write_8.setPageContext(_jspx_page_context);
			_jspx_th_bean_write_8.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_write_8.setName("success");
			_jspx_th_bean_write_8.setFilter(false);
			_jspx_th_bean_write_8.doStartTag();
			if (_jspx_th_bean_write_8.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_write_filter_name.reuse(_jspx_th_bean_write_8);
			_jspx_th_bean_write_8_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_8, _jsp_getInstanceManager(), _jspx_th_bean_write_8_reused);
		}
		return false;
	}

	/**
	 * Writes the Struts error messages stored for this request; the tag writes nothing when there
	 * are none.
	 */
	private boolean _jspx_meth_html_errors_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  html:errors
		final org.apache.struts.taglib.html.ErrorsTag _jspx_th_html_errors_0 = (org.apache.struts.taglib.html.ErrorsTag) _jspx_tagPool_html_errors.get(org.apache.struts.taglib.html.ErrorsTag.class);
		boolean _jspx_th_html_errors_0_reused = false;
		try {
			_jspx_th_html_errors_0.setPageContext(_jspx_page_context);
			_jspx_th_html_errors_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_html_errors_0.doStartTag();
			if (_jspx_th_html_errors_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_html_errors.reuse(_jspx_th_html_errors_0);
			_jspx_th_html_errors_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_errors_0, _jsp_getInstanceManager(), _jspx_th_html_errors_0_reused);
		}
		return false;
	}

	/**
	 * Renders the Struts form posting to /private/hotfolder/DeleteHFA.do with zero margin and
	 * padding. Its body is a hidden field, a labelled adapter drop-down, a link to the help text
	 * and an image submit button. Nested field tags get this form tag as parent, so they can bind
	 * to the form bean it sets up.
	 */
	private boolean _jspx_meth_html_form_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context, final java.lang.String img_common_home, final java.lang.String img_home)
	throws java.lang.Throwable {
		final javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
		//  html:form
		final org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_style_action.get(org.apache.struts.taglib.html.FormTag.class);
		boolean _jspx_th_html_form_0_reused = false;
		try {
			_jspx_th_html_form_0.setPageContext(_jspx_page_context);
			_jspx_th_html_form_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_html_form_0.setAction("/private/hotfolder/DeleteHFA.do");
			_jspx_th_html_form_0.setStyle("margin: 0; padding: 0;");
			final int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
			if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				do {
					out.write("\r\n                      ");
					if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
						return true;
					out.write("\r\n\t\t                <table>\r\n                          <tr>\r\n                            <td nowrap align=\"right\"><font class=\"font\" id=\"normal\">");
					if (_jspx_meth_bean_message_15(_jspx_th_html_form_0, _jspx_page_context))
						return true;
					out.write("&nbsp;</font></td>\r\n                            <td>\r\n                              ");
					if (_jspx_meth_html_select_0(_jspx_th_html_form_0, _jspx_page_context))
						return true;
					out.write("\r\n                            </td>\r\n                            <td width=\"10\" align=\"right\"><a href=\"#hilfe_header_del\" class=\"font\" id=\"normal\">");
					if (_jspx_meth_bean_message_16(_jspx_th_html_form_0, _jspx_page_context))
						return true;
					out.write("</a></td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td height=\"20\" colspan=\"3\"><img src=\"");
					out.print(img_common_home);
					// The image input named ok submits the form; browsers send the click position
					// as ok.x and ok.y. Its picture comes from the localized directory img_home.
					out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td colspan=\"3\" align=\"right\"><input type=\"image\" name=\"ok\" src=\"");
					out.print(img_home);
					out.write("/button_deletehotfolder.gif\"/></td>\r\n                          </tr>\r\n\t\t                </table>\r\n\t\t              ");
					int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
			}
			if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_html_form_style_action.reuse(_jspx_th_html_form_0);
			_jspx_th_html_form_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
		}
		return false;
	}

	/**
	 * Writes a hidden input bound to the form bean's csrfToken property, so the bean's value for
	 * it is posted back with the form.
	 */
	private boolean _jspx_meth_html_hidden_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  html:hidden
		final org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_0 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property.get(org.apache.struts.taglib.html.HiddenTag.class);
		boolean _jspx_th_html_hidden_0_reused = false;
		try {
			_jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
			_jspx_th_html_hidden_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_html_hidden_0.setProperty("csrfToken");
			_jspx_th_html_hidden_0.doStartTag();
			if (_jspx_th_html_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_0);
			_jspx_th_html_hidden_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_0_reused);
		}
		return false;
	}

	/**
	 * Label text for key hotFolderAdapter.id, shown to the left of the drop-down.
	 */
	private boolean _jspx_meth_bean_message_15(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:message
		final org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_15 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
		boolean _jspx_th_bean_message_15_reused = false;
		try {
			_jspx_th_bean_message_15.setPageContext(_jspx_page_context);
			_jspx_th_bean_message_15.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_message_15.setKey("hotFolderAdapter.id");
			_jspx_th_bean_message_15.doStartTag();
			if (_jspx_th_bean_message_15.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_15);
			_jspx_th_bean_message_15_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_15, _jsp_getInstanceManager(), _jspx_th_bean_message_15_reused);
		}
		return false;
	}

	/**
	 * Renders a select bound to the form property adapterID, with a minimum-width style. Its
	 * option tags are written inside it. Like the define tag, it may ask for a buffered body, in
	 * which case the local out is swapped for a buffer while the options are written and restored
	 * by popBody afterwards.
	 */
	private boolean _jspx_meth_html_select_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
		//  html:select
		final org.apache.struts.taglib.html.SelectTag _jspx_th_html_select_0 = (org.apache.struts.taglib.html.SelectTag) _jspx_tagPool_html_select_style_property.get(org.apache.struts.taglib.html.SelectTag.class);
		boolean _jspx_th_html_select_0_reused = false;
		try {
			_jspx_th_html_select_0.setPageContext(_jspx_page_context);
			_jspx_th_html_select_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_html_select_0.setStyle("min-width: 120");
			_jspx_th_html_select_0.setProperty("adapterID");
			final int _jspx_eval_html_select_0 = _jspx_th_html_select_0.doStartTag();
			if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
				if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
					out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_html_select_0);
				}
				do {
					out.write("\r\n\t\t                        ");
					// Order matters: the empty option written first becomes the top entry, before
					// the IDs supplied by the options tag.
					if (_jspx_meth_html_option_0(_jspx_th_html_select_0, _jspx_page_context))
						return true;
					out.write("\r\n\t\t                        ");
					if (_jspx_meth_html_options_0(_jspx_th_html_select_0, _jspx_page_context))
						return true;
					out.write("\r\n                              ");
					int evalDoAfterBody = _jspx_th_html_select_0.doAfterBody();
					if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
						break;
				} while (true);
				if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
					out = _jspx_page_context.popBody();
				}
			}
			if (_jspx_th_html_select_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_html_select_style_property.reuse(_jspx_th_html_select_0);
			_jspx_th_html_select_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_select_0, _jsp_getInstanceManager(), _jspx_th_html_select_0_reused);
		}
		return false;
	}

	/**
	 * Writes an option whose value is the empty string. Submitting the form without choosing an
	 * adapter therefore sends adapterID as "".
	 */
	private boolean _jspx_meth_html_option_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  html:option
		final org.apache.struts.taglib.html.OptionTag _jspx_th_html_option_0 = (org.apache.struts.taglib.html.OptionTag) _jspx_tagPool_html_option_value.get(org.apache.struts.taglib.html.OptionTag.class);
		boolean _jspx_th_html_option_0_reused = false;
		try {
			_jspx_th_html_option_0.setPageContext(_jspx_page_context);
			_jspx_th_html_option_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_html_option_0.setValue("");
			_jspx_th_html_option_0.doStartTag();
			if (_jspx_th_html_option_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_html_option_value.reuse(_jspx_th_html_option_0);
			_jspx_th_html_option_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_option_0, _jsp_getInstanceManager(), _jspx_th_html_option_0_reused);
		}
		return false;
	}

	/**
	 * Writes one option per value of the attribute adapterIDs, which supplies the IDs offered for
	 * selection.
	 */
	private boolean _jspx_meth_html_options_0(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  html:options
		final org.apache.struts.taglib.html.OptionsTag _jspx_th_html_options_0 = (org.apache.struts.taglib.html.OptionsTag) _jspx_tagPool_html_options_name.get(org.apache.struts.taglib.html.OptionsTag.class);
		boolean _jspx_th_html_options_0_reused = false;
		try {
			_jspx_th_html_options_0.setPageContext(_jspx_page_context);
			_jspx_th_html_options_0.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_html_options_0.setName("adapterIDs");
			_jspx_th_html_options_0.doStartTag();
			if (_jspx_th_html_options_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_html_options_name.reuse(_jspx_th_html_options_0);
			_jspx_th_html_options_0_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_options_0, _jsp_getInstanceManager(), _jspx_th_html_options_0_reused);
		}
		return false;
	}

	/**
	 * Text for key global.help.sign, used as the link that jumps to the anchor hilfe_header_del in
	 * the help box.
	 */
	private boolean _jspx_meth_bean_message_16(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:message
		final org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_16 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
		boolean _jspx_th_bean_message_16_reused = false;
		try {
			_jspx_th_bean_message_16.setPageContext(_jspx_page_context);
			_jspx_th_bean_message_16.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_message_16.setKey("global.help.sign");
			_jspx_th_bean_message_16.doStartTag();
			if (_jspx_th_bean_message_16.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_16);
			_jspx_th_bean_message_16_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_16, _jsp_getInstanceManager(), _jspx_th_bean_message_16_reused);
		}
		return false;
	}

	/**
	 * Writes the help box title for key help_header.help.
	 */
	private boolean _jspx_meth_bean_message_4(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:message
		final org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_4 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
		boolean _jspx_th_bean_message_4_reused = false;
		try {
			_jspx_th_bean_message_4.setPageContext(_jspx_page_context);
			_jspx_th_bean_message_4.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_message_4.setKey("help_header.help");
			_jspx_th_bean_message_4.doStartTag();
			if (_jspx_th_bean_message_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_4);
			_jspx_th_bean_message_4_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_4, _jsp_getInstanceManager(), _jspx_th_bean_message_4_reused);
		}
		return false;
	}

	/**
	 * Writes the help heading text for key hotFolderAdapter.delete.hot.folder.adapter inside the
	 * hilfe_header_del anchor.
	 */
	private boolean _jspx_meth_bean_message_13(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:message
		final org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_13 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
		boolean _jspx_th_bean_message_13_reused = false;
		try {
			_jspx_th_bean_message_13.setPageContext(_jspx_page_context);
			_jspx_th_bean_message_13.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_message_13.setKey("hotFolderAdapter.delete.hot.folder.adapter");
			_jspx_th_bean_message_13.doStartTag();
			if (_jspx_th_bean_message_13.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_13);
			_jspx_th_bean_message_13_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_13, _jsp_getInstanceManager(), _jspx_th_bean_message_13_reused);
		}
		return false;
	}

	/**
	 * Writes the help paragraph for key hotFolderAdapter.help.delete in the help box's content
	 * cell.
	 */
	private boolean _jspx_meth_bean_message_14(final javax.servlet.jsp.tagext.JspTag parent, final javax.servlet.jsp.PageContext _jspx_page_context)
	throws java.lang.Throwable {
		_jspx_page_context.getOut();
		//  bean:message
		final org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_14 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
		boolean _jspx_th_bean_message_14_reused = false;
		try {
			_jspx_th_bean_message_14.setPageContext(_jspx_page_context);
			_jspx_th_bean_message_14.setParent((javax.servlet.jsp.tagext.Tag) parent);
			_jspx_th_bean_message_14.setKey("hotFolderAdapter.help.delete");
			_jspx_th_bean_message_14.doStartTag();
			if (_jspx_th_bean_message_14.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
				return true;
			}
			_jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_14);
			_jspx_th_bean_message_14_reused = true;
		} finally {
			org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_14, _jsp_getInstanceManager(), _jspx_th_bean_message_14_reused);
		}
		return false;
	}
}
