/*
 * Renders a two-panel HTML page for the private admin area: an upper panel wrapped in a form whose
 * action is /private/UpdateDatabaseConfig.do, and a lower help panel, both drawn from nested
 * tables of one-pixel spacer images. Struts tag handlers are borrowed from per-tag pools created
 * in _jspInit, used once per request inside _jspService or one of the small _jspx_meth_ helpers,
 * then returned to the pool or released; _jspDestroy frees the pools. Each helper returns true
 * only when its tag's doEndTag answers SKIP_PAGE, and the caller then stops writing at once.
 * Locale, image paths and resource bundles are worked out per request in local variables, so
 * instances share only the pools and two lazily built container objects.
 */
package org.apache.jsp.private_;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;

/**
 * The JspSourceDependent and JspSourceImports contracts are met by getDependants,
 * getPackageImports and getClassImports below; request handling enters through _jspService, which
 * HttpJspBase calls for each request.
 */
public final class template_jsp extends HttpJspBase
  implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Container-wide factory used to obtain and release the PageContext for every request and to
   * reach the application's expression factory.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Included resources reported by getDependants, one entry per fragment or HTML file merged into
   * this page; filled once in the static block, and getDependants hands out this same map rather
   * than a copy.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names that the page's inline Java may use unqualified, reported by getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Left null because no single-class imports are declared, so getClassImports returns null rather
   * than an empty set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Initial capacity 5 matches the five entries put right after; each key is a context-relative
    // path of an included file and each value is the Long recorded for it.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(5);
    _jspx_dependants.put("/private/content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/help_footer.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/content_header.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/help_header.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    // Three servlet packages, matching the implicit imports every page gets.
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = null;
  }

  /**
   * One pool per tag type and attribute set, named after the tag and the attributes it receives,
   * so html:form with action and style draws only from _jspx_tagPool_html_form_style_action; both
   * bean:message uses share _jspx_tagPool_bean_message_key because they set the same single
   * attribute.
   */
  private TagHandlerPool _jspx_tagPool_html_html_lang;
  private TagHandlerPool _jspx_tagPool_bean_message_key;
  private TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private TagHandlerPool _jspx_tagPool_html_form_style_action;
  private TagHandlerPool _jspx_tagPool_html_hidden_property;
  private TagHandlerPool _jspx_tagPool_bean_define_value_id;
  private TagHandlerPool _jspx_tagPool_bean_write_name;

  /**
   * Built on first use by the double-checked getters below; volatile makes a fully assigned
   * reference visible to other request threads without taking the lock on each read.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the live static map, so a caller that changes it changes what every later call sees.
   */
  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  /**
   * Always null here, as set in the static block.
   */
  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Double-checked lazy initialisation: the unsynchronised null test keeps the common path
   * lock-free, and the second test inside the lock stops two threads that both saw null from
   * building the factory twice. It relies on getServletConfig, so it is only usable once the
   * servlet has been initialised.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern as _jsp_getExpressionFactory; the instance manager is passed to
   * every releaseTag call, so the first releaseTag after startup is what creates it.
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
   * Creates one pool for each of the seven tag kinds from the servlet config; it must run before
   * any request, because _jspService and the helpers call get on these fields and would hit a
   * NullPointerException if a field were still null.
   */
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_style_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_value_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pool created in _jspInit, in the same order; calling it without _jspInit having
   * run would throw on the first null field.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_html_form_style_action.release();
    _jspx_tagPool_html_hidden_property.release();
    _jspx_tagPool_bean_define_value_id.release();
    _jspx_tagPool_bean_write_name.release();
  }

  /**
   * Writes the whole page into a buffered JspWriter. Order: method check, page context setup,
   * html:html start, head (title message, stylesheet link, locale and image setup, script
   * variable, optional frame reload), body with the form panel and the help panel, then the tag
   * ends. Any Throwable other than SkipPageException goes to the page context for error handling,
   * and the page context is released on every exit path.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // When the container dispatches here as part of error handling, the method check is skipped,
    // so the page still produces output whatever method the failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; nothing below runs and
      // no page context is created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets status 405 with the same Allow header;
      // the comparison is case-sensitive, so a lower-case "get" is rejected as well.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    // session, out, _jspx_out and _jspx_page_context start as null so the catch block can tell how
    // far setup got: if getPageContext throws, no buffer handling is attempted and the throwable
    // is wrapped instead of handed to a page context.
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // The content type is set before the page context creates its writer, so the UTF-8 charset
      // applies to everything written afterwards.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page "error.jsp" for uncaught throwables, a session is required (one is
      // created if the request has none), a buffer of 8192, and auto-flush on, so a full buffer is
      // flushed to the client instead of raising an overflow error.
      pageContext = _jspxFactory.getPageContext(this, request, response, "error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Five blank lines and the doctype are written before html:html, which then writes the
      // opening html element itself.
      out.write("\n\n\n\n\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
      //  html:html
      org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jspx_tagPool_html_html_lang.get(org.apache.struts.taglib.html.HtmlTag.class);
      // Stays false unless the handler is handed back to its pool; the finally block reads it to
      // decide whether to release the handler instead of keeping it.
      boolean _jspx_th_html_html_0_reused = false;
      try {
        // Page context and parent must be set before any attribute setter or doStartTag; the
        // outermost tag gets null as its parent.
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        _jspx_th_html_html_0.setLang(true);
        // HtmlTag with lang set writes an opening html element whose lang attribute comes from the
        // current locale; its start result decides whether the body below runs at all.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        // The body loop repeats only while doAfterBody answers EVAL_BODY_AGAIN; any other answer
        // leaves it after one pass, so the head and body are written once per such answer.
        if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n<head>\n<!--<title>");
          // The title message lands inside an HTML comment, so browsers do not show it. A true
          // result means doEndTag asked to skip the page: returning here leaves the rest
          // unwritten, while the finally blocks still release this html:html handler and the page
          // context.
          if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
            return;
          out.write("</title>-->\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n<link href=\"pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\n");

	// context and home both start as the request's context path, for example "/admin"; home
	// prefixes the image folder paths below and context is handed to the browser script.
	String contextPath = request.getContextPath();
	String context = contextPath;
	String home = contextPath;
	if ("".equals(contextPath)) {
		context = "";
		home = "";
	}

/*
     * setGlobalVariables.jspf
     */
	java.util.Locale _locale = null;
	// The locale stored by Struts in the session takes priority over the browser's; language is
	// taken from whichever locale wins.
	String language = null;
	// A session was required when the page context was created, yet the test still guards the
	// attribute read; an attribute that is missing leaves _locale null for the fallback below.
	if (session != null) {
		_locale = (java.util.Locale)session.getAttribute(org.apache.struts.Globals.LOCALE_KEY);
		if (_locale != null) {
			language = _locale.getLanguage();
		}
	}
	// Falls back to the request locale, which the servlet API derives from Accept-Language or the
	// server default and never returns as null; past this point both _locale and language are set.
	if (_locale == null) {
		_locale = request.getLocale();
		language = _locale.getLanguage();
	}

	// With language "de" the code checks on disk for the real path of /private/imgs plus
	// "/img_de"; if that folder exists img_home becomes home + "/private/imgs/img_de", otherwise
	// home + "/private/imgs/img".
	String imgs_home = "/private/imgs";
	String img_home = "img_" + language;
	// getRealPath may return null, for example when the web application is not unpacked on disk;
	// the string concatenation below then turns it into the text "null" at the start of the
	// checked path.
	String realPath = application.getRealPath(imgs_home);
	java.io.File imgFolder = new java.io.File(realPath + "/" + img_home);
	// The decision depends on the file system at request time, so adding or removing an
	// img_<language> folder changes the result without a restart.
	if (imgFolder.exists()) {
		img_home = home + imgs_home + "/" + img_home;
	} else {
		img_home = home + imgs_home + "/img";
	}
	// Language-independent folder; every one-pixel spacer image in both panels is loaded from
	// here, so home "/admin" gives image URLs of the form "/admin/private/imgs/img_common/1p.gif".
	String img_common_home = home + imgs_home + "/img_common";
	
	// Bundles are looked up by base name for the resolved locale, with the usual ResourceBundle
	// fallback to less specific locales and the base bundle; a base name with no bundle at all
	// throws MissingResourceException, which the catch block below routes to the error page.
	java.util.ResourceBundle applicationResources_messages
		= java.util.ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getApplicationResources_Path(), _locale);

	java.util.ResourceBundle certificateResources_messages
		= java.util.ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getCertificateResources_Path(), _locale);

	// Reads a static field of the form class instead of loading a bundle, so every request sees
	// the same object.
	org.apache.struts.util.PropertyMessageResources messages_for_jsp_pmr
		= de.seldadex.xmlpipe.admintool.XmlPipeForm._messages_for_jsp_pmr;
	java.util.ResourceBundle messages_for_jsp
		= java.util.ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getMessagesForJsp_Path(), _locale);
		
	java.util.ResourceBundle options_messages
		= java.util.ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getOptions_Path(), _locale);

/*
 * end     
 */

          out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
          // Declares a page-wide JavaScript variable holding the context path in double quotes; a
          // context path of "/admin" yields var context = "/admin"; in the head.
          out.print("\"" + context + "\"");
          out.write(";\r\n</script>\r\n\r\n\r\n");
          out.write('\r');
          out.write('\n');
          // Adds, inside the head, a script that reloads a frame of the top window, but only while
          // the session attribute shouldRefreshNavTreeView equals "true".
          if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
            return;
          out.write('\r');
          out.write('\n');
          // Outer layout: one full-height table whose first row takes 80% of the height for the
          // form panel and whose second row takes 20% for the help panel.
          out.write("\n</head>\n\n<body marginheight=\"2\" marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"height: 100%;\">\n    <tr style=\"height: 80%;\">\n      <td>\n        ");
          //  html:form
          org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_style_action.get(org.apache.struts.taglib.html.FormTag.class);
          // Same role as the html:html flag: false until the form handler is back in its pool.
          boolean _jspx_th_html_form_0_reused = false;
          try {
            _jspx_th_html_form_0.setPageContext(_jspx_page_context);
            _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
            // The action is a context-relative Struts path; FormTag resolves it against the
            // configured action mappings and puts that action's form bean in scope, which the
            // hidden field inside reads.
            _jspx_th_html_form_0.setAction("/private/UpdateDatabaseConfig.do");
            _jspx_th_html_form_0.setStyle("height: 100%;");
            int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
            // One-pass body as with html:html; the form body holds the hidden field and the whole
            // upper panel, so everything in it is submitted with the form.
            if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
            do {
          out.write("\n        ");
          // The csrfToken field must stay inside html:form, since its value comes from the form
          // bean that the form tag put in scope.
          if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
            return;
          out.write("\n\t\t  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\n\n");
          out.write("\t\t\t\n\t\t    ");
          //  bean:define
          org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_0 = (org.apache.struts.taglib.bean.DefineTag) _jspx_tagPool_bean_define_value_id.get(org.apache.struts.taglib.bean.DefineTag.class);
          boolean _jspx_th_bean_define_0_reused = false;
          try {
            _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
            _jspx_th_bean_define_0.setParent(_jspx_th_html_form_0);
            // With no scope given, bean:define stores the value under "topic" in page scope; it
            // writes no output, and bean:write further down reads the same name.
            _jspx_th_bean_define_0.setId("topic");
            _jspx_th_bean_define_0.setValue("DELETE THIS TITLE");
            _jspx_th_bean_define_0.doStartTag();
            // A SKIP_PAGE end result abandons the page; the handler then reaches releaseTag with
            // its flag still false.
            if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
              return;
            }
            // Handing the handler back to its pool before setting the flag lets the finally block
            // leave it alone instead of releasing it.
            _jspx_tagPool_bean_define_value_id.reuse(_jspx_th_bean_define_0);
            _jspx_th_bean_define_0_reused = true;
          } finally {
            // Runs on every path, including the early return above and any exception; with the
            // flag false the handler is released rather than kept for reuse.
            org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
          }
          java.lang.String topic = null;
          // findAttribute searches page, request, session and application scope in that order, so
          // the page-scope value just stored by bean:define is found first.
          topic = (java.lang.String) _jspx_page_context.findAttribute("topic");
          out.write("\n\t\t    \n\t\t    ");
          // Upper panel title bar: three cells side by side, a 3-pixel-wide left corner table, a
          // stretching middle table and a 4-pixel-wide right corner table, all built from 1×1
          // spacer images whose CSS classes draw the outline, shine and shading; img_common_home
          // is printed before every /1p.gif.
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
          // The title text inside the bar is the "topic" value written by bean:write, whose parent
          // is the form tag; a true result stops the page as with the other helpers.
          if (_jspx_meth_bean_write_0(_jspx_th_html_form_0, _jspx_page_context))
            return;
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
          // Panel body: a 3-pixel left border column and a 4-pixel right border column around a
          // centre cell marked for page content.
          out.write("\n\t\t\n\t\t    <tr>\n\t\t      <td width=\"3\" height=\"100%\">\n\t\t        <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t          <tr>\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t          </tr>\n\t\t        </table>\n\t\t      </td>\n\t\t      <td align=\"center\" class=\"bgcontent\">\n\t\t        <!-- YOUR CONTENT-->\n\t\t      </td>\n\t\t      <td width=\"4\" height=\"100%\">\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t          <tr>\n\t\t            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t          </tr>\n\t\t        </table>\n\t\t\t  </td>\n\t\t    </tr>\n\t\t\n\t\t    ");
          // Closing row of the upper panel, 4 pixels high, drawing the bottom corners and the
          // shadow lines under the panel.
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
          // The panel table closes before the form ends, so the whole upper panel sits inside the
          // form element.
          out.write("\n\n\t\t  </table>\n\t\t");
              // doAfterBody decides whether the form body is written again; any answer other than
              // EVAL_BODY_AGAIN leaves the loop.
              int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
              if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                break;
            } while (true);
            }
            // doEndTag writes the closing form element; SKIP_PAGE here abandons everything after
            // the form, including the help panel.
            if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
              return;
            }
            _jspx_tagPool_html_form_style_action.reuse(_jspx_th_html_form_0);
            _jspx_th_html_form_0_reused = true;
          } finally {
            // The form handler is finished and released here, still inside html:html's body, so
            // each inner handler completes before its parent's doEndTag runs.
            org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
          }
          // Lower 20% row: the help panel, laid out like the upper panel but outside the form and
          // with the help-specific hilfe CSS classes.
          out.write("\n      </td>\n\t</tr>\n\t<tr style=\"height: 20%;\">\n\t  <td>\n\t      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\n\n\t\t    ");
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
          // Help title from message key help_header.help; this helper is given html:html as parent
          // because this part lies outside the form.
          if (_jspx_meth_bean_message_1(_jspx_th_html_html_0, _jspx_page_context))
            return;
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
          // Help panel body: border columns as above around a centre cell marked for help content.
          out.write("\n\t\t\n\t\t    <tr>\n\t\t      <td width=\"3\" height=\"100%\">\n\t\t        <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t          <tr>\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t          </tr>\n\t\t        </table>\n\t\t      </td>\n\t\t      <td width=\"100%\" align=\"center\" class=\"bghilfe\">\n\t\t        <!--YOUR HELP CONTENT-->\n\t\t      </td>\n\t\t      <td width=\"4\" height=\"100%\">\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t          <tr>\n\t\t            <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t          </tr>\n\t\t        </table>\n\t\t      </td>\n\t\t    </tr>\n\t\t\n\t\t    ");
          // Closing row of the help panel with the same corner and shadow layout as the upper
          // panel's bottom row.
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
          // Closes the outer table and the body; the closing html element itself comes from
          // HtmlTag's doEndTag below.
          out.write("\n\n          </table>\n      </td>\n    </tr>\n  </table>\n</body>\n");
          // Same loop rule as the form tag: only EVAL_BODY_AGAIN would write the head and body a
          // second time.
          int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        }
        // SKIP_PAGE from html:html leaves only the two trailing newlines unwritten.
        if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        // Back to the pool only after a normal end, so a handler that saw SKIP_PAGE or an
        // exception is released instead.
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      // Trailing newlines after the closing html element, written outside every tag.
      out.write('\n');
      out.write('\n');
    } catch (java.lang.Throwable t) {
      // SkipPageException means a tag or include already ended the page on purpose, so it is
      // swallowed without any error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // A zero buffer holds nothing pending, so buffer handling is skipped. If the response is
        // already committed, part of the page has reached the client and the rest is flushed;
        // otherwise the buffer is cleared so the error page starts from empty output.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException sends the request to error.jsp given at setup; if setup failed
        // before a page context existed, the throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit path, including the early returns after a helper reported SKIP_PAGE.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the message for key global.title from the Struts message resources for the current
   * locale; returns true only when doEndTag answers SKIP_PAGE, which tells _jspService to stop at
   * once.
   */
  private boolean _jspx_meth_bean_message_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_0.setKey("global.title");
      _jspx_th_bean_message_0.doStartTag();
      // Early return with the reused flag still false, so the finally block releases this handler
      // instead of pooling it.
      if (_jspx_th_bean_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    return false;
  }

  /**
   * Writes the frame-reload script when the comparison holds; returns true only when doEndTag
   * answers SKIP_PAGE.
   */
  private boolean _jspx_meth_logic_equal_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(org.apache.struts.taglib.logic.EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      // Compares the session-scope attribute shouldRefreshNavTreeView with the text "true"; only
      // the session is searched, so a request attribute of that name has no effect.
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      // The body is written only when doStartTag reports that the comparison held; otherwise
      // SKIP_BODY comes back and nothing is written.
      if (_jspx_eval_logic_equal_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          // The script checks that top and top.frames exist and that frame index 4 is present
          // before reloading it, so a page shown outside that frameset does nothing.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          // Any answer other than EVAL_BODY_AGAIN ends the loop, so the script is written once per
          // such answer.
          int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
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
   * Writes the hidden csrfToken input of the enclosing form; returns true only when doEndTag
   * answers SKIP_PAGE.
   */
  private boolean _jspx_meth_html_hidden_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_0 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_0_reused = false;
    try {
      _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      // The field's name and value come from the csrfToken property of the form bean put in scope
      // by the enclosing html:form, whose handler is passed in as parent.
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
   * Writes the value stored under "topic" into the title bar of the upper panel; returns true only
   * when doEndTag answers SKIP_PAGE.
   */
  private boolean _jspx_meth_bean_write_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_0 = (org.apache.struts.taglib.bean.WriteTag) _jspx_tagPool_bean_write_name.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      // The name must match the id set by bean:define in _jspService; a different id there leaves
      // this tag looking up a name that was never stored.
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
   * Writes the help panel title for key help_header.help from the Struts message resources;
   * returns true only when doEndTag answers SKIP_PAGE.
   */
  private boolean _jspx_meth_bean_message_1(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_1 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_1.setKey("help_header.help");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      // Shares the bean:message pool with the title helper; only one of the two handlers is out of
      // the pool at a time because each is returned before the next is taken.
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }
}
