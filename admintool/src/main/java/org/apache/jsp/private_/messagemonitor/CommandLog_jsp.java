/*
 * Renders a page in the message monitor section that lists the entries of a collection named
 * "logentries" as table rows inside a bordered frame layout, then makes another frame click its
 * refresh control. _jspService drives the whole flow: it turns away methods other than GET, POST
 * and HEAD, gets a page context with "../error.jsp" as its error page, writes the fixed markup and
 * hands each custom tag to a private helper method. Each helper takes a tag handler from a pool
 * that _jspInit creates, sets it up, runs its start and end calls, and returns true only when the
 * tag asks to skip the rest of the page, which makes its caller return at once. _jspDestroy
 * releases the pools. The expression factory and instance manager are built lazily, once per
 * servlet instance, under a lock.
 */
package org.apache.jsp.private_.messagemonitor;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.PropertyMessageResources;

/**
 * One servlet instance serves all requests, so the per-request values (context path, locale, image
 * folders) are kept as locals in _jspService, and the fields hold only state shared by every
 * request: the tag pools and the two lazily built runtime helpers.
 */
public final class CommandLog_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * The container's shared JspFactory. _jspService uses it to get and release each request's page
   * context, and _jsp_getExpressionFactory uses it to reach the application context.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Lists the one included fragment this page depends on, so the runtime can check it for changes
   * through getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The capacity of 1 matches the single entry added on the next line.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(1);
    // The fragment path is resolved from this page's own directory, so "../" points one level
    // above the messagemonitor folder.
    _jspx_dependants.put("/private/messagemonitor/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
  }

  /**
   * Packages reported through getPackageImports. The runtime uses them to resolve unqualified
   * class names.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Left null, so getClassImports reports no single-class imports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes = null;

  static {
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
  }

  /**
   * There are six pools, one for each tag-and-attribute combination on the page. The two WriteTag
   * pools are kept apart because one of them also sets filter. All six are null until _jspInit
   * fills them, and _jspDestroy releases them.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_html_html_0026_005flang_0026_005fnobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_bean_message_0026_005fkey_005fnobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_bean_write_0026_005fname_005fnobody;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_logic_iterate_0026_005fname_005fid;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody;

  /**
   * Volatile so that the double-checked locking in the getter below publishes the fully built
   * object to other request threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the static map built in the first static block. It is the same map on every call.
   */
  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Builds the factory on first use. Only the first caller takes the lock and builds it, and the
   * second null check stops a thread that waited on the lock from building it again. Later calls
   * read the volatile field without locking.
   */
  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // Taken from the JSP application context of this servlet's ServletContext, so every page
          // in the same web application shares it.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same lazy, double-checked pattern as the expression factory. The manager it returns is passed
   * to every releaseTag call, which uses it for handlers that are not put back into their pool.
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
   * Must run before any request is served, because every tag helper calls get on one of these
   * pools. A request that arrived before this ran would fail with a NullPointerException.
   */
  public void _jspInit() {
    _jspx_th_html_html_0026_005flang_0026_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_th_bean_message_0026_005fkey_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_th_bean_write_0026_005fname_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_th_logic_iterate_0026_005fname_005fid = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers held by each pool when the servlet is taken out of service. After this,
   * the pools must not be used again.
   */
  public void _jspDestroy() {
    _jspx_th_html_html_0026_005flang_0026_005fnobody.release();
    _jspx_th_bean_message_0026_005fkey_005fnobody.release();
    _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname.release();
    _jspx_th_bean_write_0026_005fname_005fnobody.release();
    _jspx_th_logic_iterate_0026_005fname_005fid.release();
    _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody.release();
  }

  /**
   * Serves one request from start to end. It writes the head, a frame built from 1x1 spacer
   * images, one row per log entry and a refresh script. Any tag helper that returns true ends the
   * request early, and the finally blocks still release the tag and the page context.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so an error forwarded here from any request method
    // can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets the same Allow header and a 405 error,
      // and nothing else is written.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are: error page "../error.jsp", session needed (true), an 8192-byte buffer,
      // and autoflush on. Because of this buffer, the catch block below can still discard output
      // that was not yet sent.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      // The session can still be null here, which is why the locale lookup further down checks it
      // before use.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

// The leading blank lines come before the doctype, so the doctype is not the first thing in the
// response body.
out.write("\n\n\n\n\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
      // html:html
      org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0026_005flang_0026_005fnobody = (org.apache.struts.taglib.html.HtmlTag) this._jspx_th_html_html_0026_005flang_0026_005fnobody.get(org.apache.struts.taglib.html.HtmlTag.class);
      // Stays false unless the handler ends normally and goes back to its pool. When it is false
      // at the finally block, releaseTag releases the handler through the instance manager instead
      // of reusing it.
      boolean _jspx_th_html_html_0026_005flang_0026_005fnobody_reused = false;
      try {
        _jspx_th_html_html_0026_005flang_0026_005fnobody.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0026_005flang_0026_005fnobody.setParent(null);
        // With lang set to true, the Struts html tag writes a lang attribute taken from the
        // current locale.
        _jspx_th_html_html_0026_005flang_0026_005fnobody.setLang(true);
        int _jspx_eval_html_html_0026_005flang_0026_005fnobody = _jspx_th_html_html_0026_005flang_0026_005fnobody.doStartTag();
        // The head and body markup below is the html tag's body. It is written straight into out
        // and only when doStartTag does not return SKIP_BODY.
        if (_jspx_eval_html_html_0026_005flang_0026_005fnobody != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\n<head>\n\t<title>");
            // Writes the "global.title" message into the title element. A true result means the
            // tag asked to skip the page, so the service returns here and writes nothing more.
            if (_jspx_meth_bean_message_0026_005fkey_005fnobody_0(_jspx_th_html_html_0026_005flang_0026_005fnobody, _jspx_page_context))
              return;
            out.write("</title>\n\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n\t<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\"/>\n\t");

		// For a web application at the server root, the context path is empty, so every URL built
		// from home below starts directly with "/private/imgs".
		String context = request.getContextPath();
		String home = null;
		home = context;
		if("".equals(context)){
			context = "";
			home = "";
		}

		// A Struts locale stored in the session wins over the browser's locale. For example, a
		// session holding Locale.GERMAN gives "de". With no session locale and a request locale of
		// en-US, the result is "en".
		String language = null;
		Locale _locale = null;
		if(session != null){
			_locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE");
			if(_locale != null) language = _locale.getLanguage();
		}
		if(_locale == null){
			_locale = request.getLocale();
			language = _locale.getLanguage();
		}
		// Picks a language-specific image folder when one exists on disk. For example, with
		// context "/app" and language "de", the code checks for the real directory behind
		// /private/imgs/img_de. If it exists, img_home is "/app/private/imgs/img_de"; otherwise it
		// falls back to "/app/private/imgs/img".
		String imgs_home = "/private/imgs";
		String img_home = "img_"+language;
		// The existence check uses the file system path, while img_home is then rebuilt as a URL
		// path under the context, because the browser needs the URL form.
		String realPath = application.getRealPath(imgs_home);
		File imgFolder = new File(realPath+"/"+img_home);
		if(imgFolder.exists()){
			img_home = home+imgs_home+"/"+img_home;
		}else{
			img_home = home+imgs_home+"/img";
		}
		// Shared images do not depend on language. Every 1p.gif spacer in the frame below is
		// loaded from here.
		String img_common_home = home+imgs_home+"/img_common";

		ResourceBundle.getBundle(Util.getApplicationResources_Path(), _locale);
		ResourceBundle.getBundle(Util.getCertificateResources_Path(), _locale);
		PropertyMessageResources resources = XmlPipeForm._messages_for_jsp_pmr;
		ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), _locale);
		ResourceBundle.getBundle(Util.getOptions_Path(), _locale);
	
// Gives scripts on the page the context path as a JavaScript variable named context, wrapped in
// double quotes. For the root context, the value is an empty string.
out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
out.print("\""+context+"\"");
out.write(";\r\n</script>\r\n\r\n\r\n");
out.write('\r');
out.write('\n');
          // Writes a script that reloads another frame, and only when the session attribute
          // shouldRefreshNavTreeView equals "true".
          if (_jspx_meth_logic_equal_0026_005fvalue_005fscope_005fname_0(_jspx_th_html_html_0026_005flang_0026_005fnobody, _jspx_page_context))
            return;
          out.write('\r');
          out.write('\n');
          // The page body is a table that draws a border and shading out of 1x1 cells. Each cell
          // holds a spacer image whose src is img_common_home plus "/1p.gif", and the cell classes
          // set the colours.
          out.write("\n</head>\n\n<body marginheight=\"2\" marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"height: 100%;\">\n    <tr style=\"height: 100%;\">\n      <td>\n        <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\n          <tr>\n            <td width=\"3\" height=\"13\">\n              <table width=\"3\" height=\"13\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                <tr>\n                  <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"12\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n              </table>\n            </td>\n\n            <td width=\"100%\">\n              <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                <tr>\n                  <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
            // Fills the header bar with the bean named "title". The early return works the same
            // way as for the title message above.
            if (_jspx_meth_bean_write_0026_005fname_005fnobody_0(_jspx_th_html_html_0026_005flang_0026_005fnobody, _jspx_page_context))
              return;
            out.write("</font></td>\n                </tr>\n                <tr>\n                  <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td height=\"1\" colspan=\"2\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td height=\"1\" colspan=\"2\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n              </table>\n            </td>\n\n            <td width=\"4\" height=\"17\">\n              <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"15\" class=\"outershaded\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"15\" class=\"outershadeh\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n              </table>\n            </td>\n          </tr>\n\n          <tr>\n            <td width=\"3\" height=\"100%\">\n              <table width=\"3\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n                <tr>\n                  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n              </table>\n            </td>\n\n            <td align=\"center\" class=\"bgcontent\" valign=\"top\">\n              <table width=\"98%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t\t<tr>\n                  <td>&nbsp;</td>\n                  <td colspan=\"3\">&nbsp;</td>\n                  <td>&nbsp;</td>\n                </tr>\n\n\t\t\t\t");
            // Writes one table row for each element of "logentries". With no elements, no rows
            // appear between the two blank spacer rows.
            if (_jspx_meth_logic_iterate_0026_005fname_005fid_0(_jspx_th_html_html_0026_005flang_0026_005fnobody, _jspx_page_context))
              return;
            // This script is written after the rows. It gets the list frame through
            // top.getMessageMonitor_List_frame, sets parent.mustRebuildDetail to false, and clicks
            // that frame's element with id "refresh", so the list reloads each time this page
            // loads.
            out.write("\n\t\t\t\t\n\t\t\t\t<script>\n\t\t\t\t\tvar messageMonitor_List = top.getMessageMonitor_List_frame();\n\t\t\t\t\tparent.mustRebuildDetail=false;\n\t\t\t\t\tvar refresh = messageMonitor_List.document.getElementById(\"refresh\");\n\t\t\t\t\trefresh.click();\n\t\t\t\t</script>\n\t\t\t\t\n                <tr>\n                  <td>&nbsp;</td>\n                  <td colspan=\"3\">&nbsp;</td>\n                  <td>&nbsp;</td>\n                </tr>\n              </table>\n            </td>\n\n            <td width=\"4\" height=\"100%\">\n              <table width=\"4\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                <tr>\n                  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n              </table>\n            </td>\n          </tr>\n\n          <tr>\n            <td height=\"4\">\n              <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n              </table>\n            </td>\n\n            <td height=\"4\">\n              <table width=\"100%\" height=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                <tr>\n                  <td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n              </table>\n            </td>\n\n            <td height=\"4\">\n              <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                </tr>\n                <tr>\n                  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n                  <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
// This closes the body and the outer tables. After it, the html tag's loop decides whether to
// write the body again.
out.write("/1p.gif\"></td>\n                </tr>\n              </table>\n            </td>\n          </tr>\n        </table>\n      </td>\n    </tr>\n  </table>\n</body>\n");
            // The body is written again only while doAfterBody returns EVAL_BODY_AGAIN. Any other
            // result leaves the loop after one pass.
            int evalDoAfterBody = _jspx_th_html_html_0026_005flang_0026_005fnobody.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // SKIP_PAGE from doEndTag stops the page before the handler goes back to its pool. The
        // finally block below then releases it as not reused.
        if (_jspx_th_html_html_0026_005flang_0026_005fnobody.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        // The handler goes back to the pool only after a normal end, so a handler left in an
        // unknown state by an early return or an exception is never handed out again.
        this._jspx_th_html_html_0026_005flang_0026_005fnobody.reuse(_jspx_th_html_html_0026_005flang_0026_005fnobody);
        _jspx_th_html_html_0026_005flang_0026_005fnobody_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0026_005flang_0026_005fnobody, _jsp_getInstanceManager(), _jspx_th_html_html_0026_005flang_0026_005fnobody_reused);
      }
    } catch (java.lang.Throwable t) {
      // A SkipPageException is an ordinary stop requested by a tag, so it passes without output
      // changes or error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // If the response is already committed, the buffered part is flushed so the client gets
        // what was already started. Otherwise the partial page is cleared so the error page starts
        // on an empty buffer. An IOException here is ignored so that the original throwable is the
        // one reported.
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        }
        // The page context forwards to "../error.jsp" as set up above. If no page context was
        // obtained, the throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early returns after a tag helper returns true, so the
      // page context is always given back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the "global.title" message inside the title element. It returns true only when doEndTag
   * asks to skip the page, and false after a normal end, when the handler has gone back to its
   * pool.
   */
  private boolean _jspx_meth_bean_message_0026_005fkey_005fnobody_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0026_005flang_0026_005fnobody, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0026_005fkey_005fnobody_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_th_bean_message_0026_005fkey_005fnobody.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_0026_005fkey_005fnobody_0_reused = false;
    try {
      _jspx_th_bean_message_0026_005fkey_005fnobody_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0026_005fkey_005fnobody_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0026_005flang_0026_005fnobody);
      // The key is looked up in the Struts message resources for the current locale. The tag has
      // no body, so only doStartTag and doEndTag are called.
      _jspx_th_bean_message_0026_005fkey_005fnobody_0.setKey("global.title");
      _jspx_th_bean_message_0026_005fkey_005fnobody_0.doStartTag();
      if (_jspx_th_bean_message_0026_005fkey_005fnobody_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_th_bean_message_0026_005fkey_005fnobody.reuse(_jspx_th_bean_message_0026_005fkey_005fnobody_0);
      _jspx_th_bean_message_0026_005fkey_005fnobody_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0026_005fkey_005fnobody_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0026_005fkey_005fnobody_0_reused);
    }
    return false;
  }

  /**
   * Compares the session attribute shouldRefreshNavTreeView with "true". On a match it writes a
   * script that reloads top.frames[4]. Otherwise the body is skipped and nothing is written.
   */
  private boolean _jspx_meth_logic_equal_0026_005fvalue_005fscope_005fname_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0026_005flang_0026_005fnobody, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0 = (org.apache.struts.taglib.logic.EqualTag) _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname.get(org.apache.struts.taglib.logic.EqualTag.class);
    boolean _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0_reused = false;
    try {
      _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0.setPageContext(_jspx_page_context);
      // The enclosing html tag is set as parent, so this tag runs nested inside it, as in the page
      // markup.
      _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0026_005flang_0026_005fnobody);
      _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0.setName("shouldRefreshNavTreeView");
      // The scope is fixed to session, so a request or page attribute with the same name is not
      // considered.
      _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0.setScope("session");
      _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0.setValue("true");
      int _jspx_eval_logic_equal_0026_005fvalue_005fscope_005fname_0 = _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0.doStartTag();
      if (_jspx_eval_logic_equal_0026_005fvalue_005fscope_005fname_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          // The script checks top, top.frames and top.frames[4] before reloading, so a window
          // without that frame does not raise a script error.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          int evalDoAfterBody = _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // Like the other helpers, a true result on SKIP_PAGE passes the stop up to _jspService. A
      // normal end returns the handler to its pool.
      if (_jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname.reuse(_jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0);
      _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0026_005fvalue_005fscope_005fname_0_reused);
    }
    return false;
  }

  /**
   * Writes the bean named "title" into the header bar. No scope is set, so the bean is searched
   * for in every scope. Struts write tags throw a JspException when the bean is missing and ignore
   * is left unset, and that exception reaches the catch in _jspService and goes to the error page.
   */
  private boolean _jspx_meth_bean_write_0026_005fname_005fnobody_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0026_005flang_0026_005fnobody, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_0026_005fname_005fnobody_0 = (org.apache.struts.taglib.bean.WriteTag) _jspx_th_bean_write_0026_005fname_005fnobody.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_0026_005fname_005fnobody_0_reused = false;
    try {
      _jspx_th_bean_write_0026_005fname_005fnobody_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0026_005fname_005fnobody_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0026_005flang_0026_005fnobody);
      _jspx_th_bean_write_0026_005fname_005fnobody_0.setName("title");
      _jspx_th_bean_write_0026_005fname_005fnobody_0.doStartTag();
      if (_jspx_th_bean_write_0026_005fname_005fnobody_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_th_bean_write_0026_005fname_005fnobody.reuse(_jspx_th_bean_write_0026_005fname_005fnobody_0);
      _jspx_th_bean_write_0026_005fname_005fnobody_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0026_005fname_005fnobody_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0026_005fname_005fnobody_0_reused);
    }
    return false;
  }

  /**
   * Walks the collection named "logentries", found in any scope, and exposes each element as the
   * attribute "entry" for the nested write tag. It writes one table row per element; for example,
   * three entries give three rows. An empty collection makes doStartTag skip the body, so no row
   * is written.
   */
  private boolean _jspx_meth_logic_iterate_0026_005fname_005fid_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0026_005flang_0026_005fnobody, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:iterate
    org.apache.struts.taglib.logic.IterateTag _jspx_th_logic_iterate_0026_005fname_005fid_0 = (org.apache.struts.taglib.logic.IterateTag) _jspx_th_logic_iterate_0026_005fname_005fid.get(org.apache.struts.taglib.logic.IterateTag.class);
    boolean _jspx_th_logic_iterate_0026_005fname_005fid_0_reused = false;
    try {
      _jspx_th_logic_iterate_0026_005fname_005fid_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_iterate_0026_005fname_005fid_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0026_005flang_0026_005fnobody);
      _jspx_th_logic_iterate_0026_005fname_005fid_0.setId("entry");
      _jspx_th_logic_iterate_0026_005fname_005fid_0.setName("logentries");
      int _jspx_eval_logic_iterate_0026_005fname_005fid_0 = _jspx_th_logic_iterate_0026_005fname_005fid_0.doStartTag();
      if (_jspx_eval_logic_iterate_0026_005fname_005fid_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        // Unless the tag asks for its body to be included directly, out is switched to a body
        // buffer here. The popBody call after the loop restores the enclosing writer, and the two
        // calls must stay paired.
        if (_jspx_eval_logic_iterate_0026_005fname_005fid_0 != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_INCLUDE) {
          out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_logic_iterate_0026_005fname_005fid_0);
        }
        _jspx_page_context.findAttribute("entry");
        do {
          // The row markup goes to out, which may be the body buffer at this point rather than the
          // page writer.
          out.write("\n                <tr>\n                  <td>&nbsp;</td>\n                  <td colspan=\"3\"><font class=\"font\" id=\"content\">");
          if (_jspx_meth_bean_write_0026_005fname_005ffilter_005fnobody_0(_jspx_th_logic_iterate_0026_005fname_005fid_0, _jspx_page_context))
            return true;
          out.write("</font></td>\n                  <td>&nbsp;</td>\n                </tr>\n\t\t\t\t");
          // doAfterBody moves to the next element and returns EVAL_BODY_AGAIN while elements
          // remain, which repeats the row. Any other value ends the loop.
          int evalDoAfterBody = _jspx_th_logic_iterate_0026_005fname_005fid_0.doAfterBody();
          _jspx_page_context.findAttribute("entry");
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        // Uses the same test as the switch before the loop, so popBody runs only when a body
        // buffer was actually pushed.
        if (_jspx_eval_logic_iterate_0026_005fname_005fid_0 != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      // A true result on SKIP_PAGE passes the stop up to _jspService. Otherwise the handler goes
      // back to its pool.
      if (_jspx_th_logic_iterate_0026_005fname_005fid_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_th_logic_iterate_0026_005fname_005fid.reuse(_jspx_th_logic_iterate_0026_005fname_005fid_0);
      _jspx_th_logic_iterate_0026_005fname_005fid_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_iterate_0026_005fname_005fid_0, _jsp_getInstanceManager(), _jspx_th_logic_iterate_0026_005fname_005fid_0_reused);
    }
    return false;
  }

  /**
   * Writes the current log entry into its row. Its parent is the iterate handler, not the html
   * tag, because the write tag sits inside the loop body.
   */
  private boolean _jspx_meth_bean_write_0026_005fname_005ffilter_005fnobody_0(javax.servlet.jsp.tagext.JspTag _jspx_th_logic_iterate_0026_005fname_005fid_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0 = (org.apache.struts.taglib.bean.WriteTag) _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0_reused = false;
    try {
      _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_logic_iterate_0026_005fname_005fid_0);
      // The name must match the id given to the iterate tag, "entry"; renaming one without the
      // other breaks the lookup for every row.
      _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0.setName("entry");
      _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0.setFilter(false);
      _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0.doStartTag();
      // On SKIP_PAGE this returns true. The iterate helper then returns true as well, and
      // _jspService stops writing the page.
      if (_jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody.reuse(_jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0);
      _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0026_005fname_005ffilter_005fnobody_0_reused);
    }
    return false;
  }
}
