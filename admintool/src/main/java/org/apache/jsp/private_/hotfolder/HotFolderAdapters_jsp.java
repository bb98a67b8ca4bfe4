/*
 * Renders an administration page with two forms: one posts a typed adapter ID to
 * /private/hotfolder/AddNewHFA.do, the other posts an ID picked from the adapterIDs collection to
 * DeleteHFA.do, and a help panel explains both. _jspInit must run first, because it creates the
 * tag handler pools that every request borrows from; _jspDestroy releases them at the end. Each
 * request goes through _jspService, which checks the HTTP method, resolves locale and image
 * folders, and writes the HTML in a fixed order. It hands each Struts tag to a private helper that
 * borrows a handler from its pool, configures and runs it, then returns it to the pool. A helper
 * returning true means the tag asked to skip the rest of the page, and every caller then returns
 * at once.
 */
package org.apache.jsp.private_.hotfolder;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.PropertyMessageResources;

/**
 * Servlet page class for the adapter administration screen. The static fields are shared by all
 * instances, the pool fields are per instance and live from _jspInit to _jspDestroy, and the two
 * volatile fields are filled lazily on first use. Request handling keeps no instance state of its
 * own; everything per request lives in locals of _jspService and in the PageContext passed to the
 * helpers.
 */
public final class HotFolderAdapters_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * The default JspFactory hands out and takes back the PageContext for every request, and it also
   * supplies the JspApplicationContext used for the expression factory.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path (headers, footers, global variables, success fragment) to a
   * Long value. It is filled once in the static block below and is returned as is by
   * getDependants.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package names the page imports on demand; the runtime reads them through getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  /**
   * Stays null after static initialisation, so getClassImports hands callers null rather than an
   * empty set.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Seven paths are entered, one per included fragment. Each uses a "../" path relative to
    // /private/hotfolder, so all of them resolve to files one folder up in /private.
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
    // Only the three servlet and JSP API packages are listed; the java.io, java.util and project
    // classes this page uses are reached through the normal Java imports at the top of the source.
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = null;
  }

  /**
   * One pool per tag and attribute set. A tag used with a different set of attributes, such as
   * bean:write with name only versus name plus filter, gets its own pool, so a handler is only
   * ever reused with the same attributes it was set up with before.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_html_html_lang;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_bean_message_key;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_logic_equal_value_scope_name;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_bean_define_id;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_bean_write_name;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_logic_present_scope_name;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_bean_write_name_filter;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_html_errors;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_html_form_action;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_html_hidden_property;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_html_text_size_property;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_html_select_property;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_html_option_value;
  private org.apache.jasper.runtime.TagHandlerPool _jsp_tagPool_html_options_name;

  /**
   * Marked volatile so the double-checked locking in _jsp_getExpressionFactory publishes a fully
   * built factory to other request threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  /**
   * Also volatile for double-checked locking. Every releaseTag call reads it through
   * _jsp_getInstanceManager, so the first request to finish or discard a tag handler triggers its
   * creation.
   */
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the static map itself, so a caller that changes it changes what every instance
   * reports.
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
   * Double-checked locking: the unsynchronised test keeps the common path lock free. The second
   * test inside the lock stops two threads that both saw null from each asking the application
   * context for a factory. If the first test is removed, every call takes the monitor on this
   * servlet instance.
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
   * Same lazy pattern as the expression factory, keyed to this servlet's config. releaseTag needs
   * the manager to dispose of handlers that are not returned to a pool, which is why the finally
   * block of every tag call goes through this method.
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
   * Creates all fourteen pools from the servlet config. It must complete before the first
   * _jspService call, since every tag helper dereferences its pool field; a pool left null would
   * throw a NullPointerException on the first get.
   */
  public void _jspInit() {
    _jsp_tagPool_html_html_lang = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_bean_message_key = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_logic_equal_value_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_bean_define_id = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_bean_write_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_logic_present_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_bean_write_name_filter = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_html_errors = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_html_form_action = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_html_hidden_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_html_text_size_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_html_select_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_html_option_value = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jsp_tagPool_html_options_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases each pool created in _jspInit and the handlers it still holds. After this runs the
   * pool fields still point at released pools, so no request may be served afterwards.
   */
  public void _jspDestroy() {
    _jsp_tagPool_html_html_lang.release();
    _jsp_tagPool_bean_message_key.release();
    _jsp_tagPool_logic_equal_value_scope_name.release();
    _jsp_tagPool_bean_define_id.release();
    _jsp_tagPool_bean_write_name.release();
    _jsp_tagPool_logic_present_scope_name.release();
    _jsp_tagPool_bean_write_name_filter.release();
    _jsp_tagPool_html_errors.release();
    _jsp_tagPool_html_form_action.release();
    _jsp_tagPool_html_hidden_property.release();
    _jsp_tagPool_html_text_size_property.release();
    _jsp_tagPool_html_select_property.release();
    _jsp_tagPool_html_option_value.release();
    _jsp_tagPool_html_options_name.release();
  }

  /**
   * Writes the whole page in one pass. Each helper call is followed by a bare return when it
   * reports SKIP_PAGE. The enclosing finally blocks still run on that path, so the handler is
   * disposed of and the PageContext is handed back even when the page ends early.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Requests dispatched as ERROR bypass the method check, so an error forward reaching this page
    // with, for example, PUT still gets rendered instead of being answered with 405.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no PageContext is created and no
      // HTML is written.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD is refused with 405 plus the same Allow list; for
      // example DELETE ends here before any output is produced.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // These are declared outside the try so the catch and finally blocks can see them.
    // _jspx_page_context stays null if getPageContext fails, and the catch block uses that to
    // choose between the error page and a plain ServletException.
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // Arguments in order: error page "../error.jsp" (resolved against /private/hotfolder),
      // session required, an 8192 character buffer, autoflush on. Output goes to the buffer first,
      // so until 8192 characters have been written an exception can still clear the buffer and
      // show the error page cleanly.
      pageContext = _jspxFactory.getPageContext(this, request, response,
                "../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      // out starts as the page writer. It is swapped for a body buffer inside bean:define and
      // swapped back afterwards; _jspx_out keeps the original so the catch block can always reach
      // the real page writer.
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      // Struts html:html with lang set to true writes the opening html element with a language
      // attribute taken from the current locale. All remaining markup, including head and body, is
      // written inside this tag's body loop.
      org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jsp_tagPool_html_html_lang.get(org.apache.struts.taglib.html.HtmlTag.class);
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        _jspx_th_html_html_0.setLang(true);
        // The body runs only when doStartTag does not return SKIP_BODY. The do/while repeats it
        // only while doAfterBody returns EVAL_BODY_AGAIN, so normally the page body is written
        // exactly once.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\r\n<head>\r\n<title>");
            // The title text comes from the message key global.title. A true result means the
            // message tag ended the page, so service returns without writing the rest.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

    // home starts equal to the context path and is used as the prefix for every image URL built
    // below, for example "/app" + "/private/imgs/img_common".
    String context = request.getContextPath(),
           home = context;

	// For the root application the context path is empty, so both values stay empty and image URLs
	// begin directly with /private/imgs.
	if ("".equals(context))
	{
		home = "";
		context = "";
	}
	
	
    String imgs_home = "/private/imgs";    // lokaler Pfad zu Grafiken
    Locale _locale = null;                 // Struts Locale Object
    String language = null;                // Sprache (de, en, usw.)

	// session can still be null here even though the page asked for one, so it is tested before
	// the Struts locale attribute is read. A locale found in the session takes priority over the
	// browser's.
	if (session != null)
	{
	  // Hol das Locale Objekt aus der Session
	  _locale = (Locale)session.getAttribute("org.apache.struts.action.LOCALE");
	  
	  if (_locale != null)
	  {
	  	language = _locale.getLanguage();
	  }
	}

	// Reached when there is no session or the session holds no Struts locale. request.getLocale
	// always yields a locale (the server default when the client sends none), so language is set
	// on every path through this block.
	if (_locale == null)
	{
	  // Kein Locale Objekt in der Session -> hol das beste vom Client
	  _locale = request.getLocale();
	  language = _locale.getLanguage();
	}

    // The language decides the button image folder. With language "de", the code checks <real path
    // of /private/imgs>/img_de on disk; if it exists, img_home becomes home +
    // "/private/imgs/img_de", otherwise home + "/private/imgs/img". The check is against the file
    // system, so a folder missing from the deployed application silently falls back to the default
    // images.
    String img_home = "img_" + language;          // Sprachenabhängiger lokaler Pfad
    String realPath = application.getRealPath(imgs_home);
    File imgFolder = new File(realPath + "/" + img_home);
    if (imgFolder.exists()) img_home = home+imgs_home+"/"+img_home;   // Ordner für die Sprache vorhanden
    else img_home = home+imgs_home+"/img";                            // sonst den Standardordner nehmen

    // Spacer and arrow images come from this folder whatever the language; only the two submit
    // buttons use img_home.
    String img_common_home = home+imgs_home+"/img_common"; // Grafiken, die nicht sprachabhaengig sind


// Each bundle is looked up for _locale with the usual ResourceBundle fallback to the base bundle.
// If a bundle cannot be found at all, getBundle throws MissingResourceException, which ends in the
// outer catch and sends the request to the error page.
ResourceBundle _applicationProperties = ResourceBundle.getBundle(Util.getApplicationResources_Path(), _locale);
ResourceBundle _certificateProperties = ResourceBundle.getBundle(Util.getCertificateResources_Path(), _locale);
// Taken from a static field of XmlPipeForm, so every request shares that one message resources
// object.
PropertyMessageResources _messages_for_jsp_pmr = XmlPipeForm._messages_for_jsp_pmr;
ResourceBundle _messages_for_jspProperties = ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), _locale);
ResourceBundle _optionsProperties = ResourceBundle.getBundle(Util.getOptions_Path(), _locale);

            // Writes the context path into a global JavaScript variable inside double quotes, e.g.
            // var context = "/app";. The frame-check script written further down reads this
            // variable, so it must be written first.
            out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
            out.print( "\"" + context + "\"");
            out.write(";\r\n</script>\r\n\r\n\r\n");
            out.write('\r');
            out.write('\n');
            // Writes a reload script for top.frames[4] only when the session attribute
            // shouldRefreshNavTreeView equals "true"; otherwise nothing is written here.
            if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write('\r');
            out.write('\n');
            out.write('\r');
            out.write('\n');
            // Client side check: unless the top window already shows private/index.jsp, the top
            // window is redirected to the frameset with this page's path as its query. With
            // context "/app" the prefix becomes "/app/private/"; with an empty context the slash
            // test fails and the prefix is "/private/". Pathname
            // "/app/private/hotfolder/HotFolderAdapters.jsp" and an empty search send the top
            // window to "/app/private/index.jsp?hotfolder/HotFolderAdapters.jsp".
            out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
            // The body's onLoad calls loadTreeFrame, which reloads parent.frames[0] each time this
            // page loads, for example after an add or delete.
            out.write("\r\n</head>\r\n\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n    function loadTreeFrame()\r\n    {\r\n        parent.frames[0].location.reload();\r\n    }\r\n//-->\r\n</script>\r\n\r\n<body marginheight=\"2\" marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\" onLoad=\"loadTreeFrame()\">\r\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"height: 100%;\">\r\n    <tr style=\"height: 80%;\">\r\n      <td>\r\n\t\t  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t    ");
            //  bean:define
            org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_0 = (org.apache.struts.taglib.bean.DefineTag) _jsp_tagPool_bean_define_id.get(org.apache.struts.taglib.bean.DefineTag.class);
            // bean:define with only an id and a body stores the body's rendered text under the
            // name "topic". Here that text is the localised title, and bean:write reads it back by
            // name in the header bar further down.
            boolean _jspx_th_bean_define_0_reused = false;
            try {
              _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
              _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
              _jspx_th_bean_define_0.setId("topic");
              int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
              if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                // When the tag asks for a buffered body, the page writer is swapped for a
                // BodyContent, so the message text is captured instead of being sent to the
                // client.
                if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                  out = _jspx_page_context.pushBody();
                  _jspx_th_bean_define_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
                  _jspx_th_bean_define_0.doInitBody();
                }
                do {
                  out.write("\r\n\t\t    \t");
                  // Writes the title message into the captured body, together with the surrounding
                  // whitespace, which then becomes part of the stored value.
                  if (_jspx_meth_bean_message_1(_jspx_th_bean_define_0, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t    ");
                  int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
                  if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
                // popBody must run before any more page output. Without it, all following HTML
                // would go into the discarded body buffer instead of to the client.
                if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
                  out = _jspx_page_context.popBody();
                }
              }
              if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
                return;
              // The handler goes back to the pool only after a normal doEndTag. The reused flag
              // then tells releaseTag in the finally block not to dispose of it. On an exception
              // or SKIP_PAGE the flag stays false, and the handler is released and destroyed
              // instead of being pooled in an unknown state.
              _jsp_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
              _jspx_th_bean_define_0_reused = true;
            } finally {
              org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
            }
            java.lang.String topic = null;
            // findAttribute searches page, request, session and application scope in that order,
            // so it finds the value bean:define just stored at page scope.
            topic = (java.lang.String) _jspx_page_context.findAttribute("topic");
            out.write("\r\n\t\t    ");
            // write(9) emits character code 9, a tab, matching the indentation written around it.
            out.write(9);
            out.write("<tr valign=\"baseline\">\n");
            // The header bar is drawn with nested tables of one pixel cells whose CSS classes give
            // outline, shine and shadow. Each cell holds a 1p.gif spacer so it keeps its size,
            // which is why img_common_home is printed before every cell.
            out.write("\t   <td width=\"3\" height=\"17\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"17\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
            // Writes the stored "topic" value into the header bar. It is rendered inside the
            // html:html tag, not inside bean:define, so it comes after the define tag has finished
            // and stored the value.
            if (_jspx_meth_bean_write_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</font></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"17\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershaded\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershadeh\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
            // Left border column of the content box, stretched to full height; the content table
            // that follows is 240 pixels wide and centred.
            out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t      <td align=\"center\" class=\"bgcontent\"><table width=\"240\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td colspan=\"4\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          ");
            out.write('\t');
            out.write('\t');
            // Shows a success message row only when a "success" attribute is present in request
            // scope, so a plain page load shows nothing here.
            if (_jspx_meth_logic_present_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write('\n');
            out.write('\r');
            out.write('\n');
            out.write("\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            ");
            // html:errors writes any Struts validation or action errors queued for this request;
            // with none queued it writes nothing.
            if (_jspx_meth_html_errors_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"6\"><img src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n\t\t          </tr>\r\n\t\t          ");
            //  html:form
            org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jsp_tagPool_html_form_action.get(org.apache.struts.taglib.html.FormTag.class);
            boolean _jspx_th_html_form_0_reused = false;
            try {
              _jspx_th_html_form_0.setPageContext(_jspx_page_context);
              _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
              _jspx_th_html_form_0.setAction("/private/hotfolder/AddNewHFA.do");
              int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
              if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                do {
                  out.write("\r\n\t\t          ");
                  // Hidden csrfToken field filled from the form bean. It has to stay inside the
                  // form body so it is submitted with the form.
                  if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t          <tr>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t            <td width=\"100\"><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_2(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t            <td colspan=\"2\">");
                  // Text field bound to the bean property adapterID, 16 characters wide, prefilled
                  // from the bean when a value exists.
                  if (_jspx_meth_html_text_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  // The link jumps to the anchor hilfe_header_add in the help panel; the two names
                  // must stay identical for the link to work.
                  out.write("</td>\r\n\t\t            <td width=\"10\" align=\"right\"><a href=\"#hilfe_header_add\" class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_3(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  // An image input named ok submits the form. Its picture comes from img_home, so
                  // it follows the language folder chosen above.
                  out.write("</a></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td colspan=\"3\" align=\"right\"><input type=\"image\" name=\"ok\" src=\"");
                  out.print(img_home);
                  out.write("/button_createhotfolder.gif\"/></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          ");
                  // FormTag's body is written once; the loop would only repeat if doAfterBody
                  // returned EVAL_BODY_AGAIN.
                  int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
                  if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
                return;
              // Both forms borrow from the same html_form_action pool; the handler used here is
              // returned before the delete form asks for one.
              _jsp_tagPool_html_form_action.reuse(_jspx_th_html_form_0);
              _jspx_th_html_form_0_reused = true;
            } finally {
              org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
            }
            out.write("\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td colspan=\"4\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td colspan=\"4\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          ");
            //  html:form
            org.apache.struts.taglib.html.FormTag _jspx_th_html_form_1 = (org.apache.struts.taglib.html.FormTag) _jsp_tagPool_html_form_action.get(org.apache.struts.taglib.html.FormTag.class);
            boolean _jspx_th_html_form_1_reused = false;
            try {
              _jspx_th_html_form_1.setPageContext(_jspx_page_context);
              _jspx_th_html_form_1.setParent(_jspx_th_html_html_0);
              _jspx_th_html_form_1.setAction("/private/hotfolder/DeleteHFA.do");
              int _jspx_eval_html_form_1 = _jspx_th_html_form_1.doStartTag();
              if (_jspx_eval_html_form_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                do {
                  out.write("\r\n\t\t          ");
                  if (_jspx_meth_html_hidden_1(_jspx_th_html_form_1, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t          <tr>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t            <td width=\"100\"><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_4(_jspx_th_html_form_1, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t            <td colspan=\"2\">\r\n\t\t                ");
                  // Drop-down bound to adapterID. It lists a blank entry first and then one entry
                  // per element of the adapterIDs bean.
                  if (_jspx_meth_html_select_0(_jspx_th_html_form_1, _jspx_page_context))
                    return;
                  // Links to the hilfe_header_del anchor in the help panel below.
                  out.write("\r\n\t\t            </td>\r\n\t\t            <td width=\"10\" align=\"right\"><a href=\"#hilfe_header_del\" class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_5(_jspx_th_html_form_1, _jspx_page_context))
                    return;
                  out.write("</a></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td colspan=\"3\" align=\"right\"><input type=\"image\" name=\"ok\" src=\"");
                  // Delete button image, again chosen from the language-specific folder.
                  out.print(img_home);
                  out.write("/button_deletehotfolder.gif\"/></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          ");
                  int evalDoAfterBody = _jspx_th_html_form_1.doAfterBody();
                  if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              if (_jspx_th_html_form_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
                return;
              _jsp_tagPool_html_form_action.reuse(_jspx_th_html_form_1);
              _jspx_th_html_form_1_reused = true;
            } finally {
              org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_form_1, _jsp_getInstanceManager(), _jspx_th_html_form_1_reused);
            }
            // Right border column of the content box, four one-pixel cells from background to
            // outer shadow.
            out.write("\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"6\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
            // Bottom border of the content box with rounded corner tables, drawn with the same
            // spacer technique as the header bar.
            out.write("\t<tr>\n");
            out.write("\t   <td width=\"3\" height=\"4\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"4\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
            // Second outer row, 20% of the height, holding the help panel. It is drawn like the
            // content box but uses the hilfe and bghilfe style classes.
            out.write("\r\n\r\n\t\t  </table>\r\n      </td>\r\n\t</tr>\r\n\t<tr style=\"height: 20%;\">\r\n\t  <td>\r\n\t      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t    ");
            out.write("\t<tr valign=\"baseline\">\n");
            out.write("\t   <td width=\"3\" height=\"17\">\n\t\t   <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t   <td width=\"100%\" height=\"17\">\n\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
            // Help panel title from the key help_header.help.
            if (_jspx_meth_bean_message_6(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</font></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t   <td width=\"4\" height=\"17\">\n\t\t   <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershaded\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershadeh\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t</tr>");
            out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t      <td width=\"100%\" align=\"center\" class=\"bghilfe\"><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"10\">&nbsp;</td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td width=\"10\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            // Anchor targeted by the help link in the add form, followed by its help text.
            out.write("/1p.gif\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_add\">");
            if (_jspx_meth_bean_message_7(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</a></font></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\t\t            \t");
            if (_jspx_meth_bean_message_8(_jspx_th_html_html_0, _jspx_page_context))
              return;
            // Small arrow link back to #top after each help entry.
            out.write("\r\n\t\t\t\t\t</font></td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
            out.print( img_common_home );
            out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n\t\t            <td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            // Anchor targeted by the help link in the delete form.
            out.write("/1p.gif\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_del\">");
            if (_jspx_meth_bean_message_9(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</a></font></td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\t\t            \t");
            if (_jspx_meth_bean_message_10(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t</font></td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
            out.print( img_common_home );
            out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n\t\t\t\t\t<td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
            out.write("\t<tr>\n");
            out.write("\t   <td width=\"3\" height=\"4\">\n\t       <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t   <td height=\"4\">\n\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t  <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t</table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t   <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( img_common_home );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n    </tr>");
            // Closes the outer tables and the body; the closing html element comes from
            // html:html's doEndTag.
            out.write("\r\n\r\n          </table>\r\n      </td>\r\n    </tr>\r\n  </table>\r\n</body>\r\n");
            // doAfterBody on html:html decides whether the whole page body would be written again;
            // only EVAL_BODY_AGAIN repeats it.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
          return;
        // The html tag handler is pooled only after a normal end. Every early return above leaves
        // the flag false, so the handler is released instead.
        _jsp_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      out.write("\r\n\r\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException means a tag ended the page on purpose, so it is ignored. For any other
      // error, output already committed to the client is flushed as is. Otherwise the buffer is
      // cleared so the error page starts with an empty response.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // With a page context the exception is passed to handlePageException, which forwards to
        // ../error.jsp. If getPageContext itself failed, there is no page context and the error is
        // rethrown wrapped in ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early returns and exceptions, so the factory always gets the
      // PageContext back.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the message for key global.title into the title element. Every tag helper follows the
   * same pattern: borrow a handler from the pool for this tag's attribute set, set page context
   * and parent, run start and end tag, and return the handler to the pool. It returns true only
   * when doEndTag asks to skip the rest of the page.
   */
  private boolean _jspx_meth_bean_message_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_0.setKey("global.title");
      _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    return false;
  }

  /**
   * Writes a script that reloads top.frames[4] when the session attribute shouldRefreshNavTreeView
   * equals "true". The script first checks that top, top.frames and top.frames[4] exist, so a page
   * opened outside the frameset skips the reload instead of raising a script error. The attribute
   * is only read here; this page never resets it.
   */
  private boolean _jspx_meth_logic_equal_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _jsp_tagPool_logic_equal_value_scope_name.get(org.apache.struts.taglib.logic.EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      if (_jspx_eval_logic_equal_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_equal_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_logic_equal_value_scope_name.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    return false;
  }

  /**
   * Message for key side.title.hot.folders/hot.folder.adapters. Its parent is the bean:define tag,
   * and its output lands in that tag's body buffer, which becomes the topic value.
   */
  private boolean _jspx_meth_bean_message_1(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_1 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_1.setKey("side.title.hot.folders/hot.folder.adapters");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }

  /**
   * Writes the page-scoped bean named topic in the header bar. It uses the pool for bean:write
   * with a name only, so the tag's default filtering applies and markup in the title is escaped.
   */
  private boolean _jspx_meth_bean_write_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_0 = (org.apache.struts.taglib.bean.WriteTag) _jsp_tagPool_bean_write_name.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_write_0.setName("topic");
      _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_write_name.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }

  /**
   * Runs its body only when a "success" attribute exists in request scope. The body is a table row
   * whose text comes from _jspx_meth_bean_write_1. A true result from that nested call is passed
   * straight up, so the caller can stop the page too.
   */
  private boolean _jspx_meth_logic_present_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jsp_tagPool_logic_present_scope_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    boolean _jspx_th_logic_present_0_reused = false;
    try {
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_logic_present_0.setName("success");
      _jspx_th_logic_present_0.setScope("request");
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
          if (_jspx_meth_bean_write_1(_jspx_th_logic_present_0, _jspx_page_context))
            return true;
          out.write("</font></td>\n          </tr>\n\t\t");
          int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_logic_present_scope_name.reuse(_jspx_th_logic_present_0);
      _jspx_th_logic_present_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_0, _jsp_getInstanceManager(), _jspx_th_logic_present_0_reused);
    }
    return false;
  }

  /**
   * Writes the request-scoped "success" value with filter set to false, so any markup inside the
   * value reaches the browser as is. It needs its own pool because the filter attribute makes a
   * different attribute set from the bean:write used for topic.
   */
  private boolean _jspx_meth_bean_write_1(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_1 = (org.apache.struts.taglib.bean.WriteTag) _jsp_tagPool_bean_write_name_filter.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_1_reused = false;
    try {
      _jspx_th_bean_write_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_write_1.setName("success");
      _jspx_th_bean_write_1.setFilter(false);
      _jspx_th_bean_write_1.doStartTag();
      if (_jspx_th_bean_write_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_write_name_filter.reuse(_jspx_th_bean_write_1);
      _jspx_th_bean_write_1_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_1, _jsp_getInstanceManager(), _jspx_th_bean_write_1_reused);
    }
    return false;
  }

  /**
   * html:errors with no attributes writes whatever errors the Struts request holds, or nothing
   * when there are none.
   */
  private boolean _jspx_meth_html_errors_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:errors
    org.apache.struts.taglib.html.ErrorsTag _jspx_th_html_errors_0 = (org.apache.struts.taglib.html.ErrorsTag) _jsp_tagPool_html_errors.get(org.apache.struts.taglib.html.ErrorsTag.class);
    boolean _jspx_th_html_errors_0_reused = false;
    try {
      _jspx_th_html_errors_0.setPageContext(_jspx_page_context);
      _jspx_th_html_errors_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_html_errors_0.doStartTag();
      if (_jspx_th_html_errors_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_html_errors.reuse(_jspx_th_html_errors_0);
      _jspx_th_html_errors_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_errors_0, _jsp_getInstanceManager(), _jspx_th_html_errors_0_reused);
    }
    return false;
  }

  /**
   * Hidden input for the csrfToken property of the add form's bean. Its parent is the add form
   * tag, which is how it finds that bean.
   */
  private boolean _jspx_meth_html_hidden_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_0 = (org.apache.struts.taglib.html.HiddenTag) _jsp_tagPool_html_hidden_property.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_0_reused = false;
    try {
      _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_html_hidden_0.setProperty("csrfToken");
      _jspx_th_html_hidden_0.doStartTag();
      if (_jspx_th_html_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_0);
      _jspx_th_html_hidden_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_0_reused);
    }
    return false;
  }

  /**
   * Label for the adapter ID text field, from the key hotFolderAdapter.adapter.id.
   */
  private boolean _jspx_meth_bean_message_2(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_2 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_2_reused = false;
    try {
      _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_2.setKey("hotFolderAdapter.adapter.id");
      _jspx_th_bean_message_2.doStartTag();
      if (_jspx_th_bean_message_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_2);
      _jspx_th_bean_message_2_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_2, _jsp_getInstanceManager(), _jspx_th_bean_message_2_reused);
    }
    return false;
  }

  /**
   * Text input for adapterID with size 16. The size only sets the displayed width; it does not
   * limit how many characters can be typed or submitted.
   */
  private boolean _jspx_meth_html_text_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:text
    org.apache.struts.taglib.html.TextTag _jspx_th_html_text_0 = (org.apache.struts.taglib.html.TextTag) _jsp_tagPool_html_text_size_property.get(org.apache.struts.taglib.html.TextTag.class);
    boolean _jspx_th_html_text_0_reused = false;
    try {
      _jspx_th_html_text_0.setPageContext(_jspx_page_context);
      _jspx_th_html_text_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_html_text_0.setProperty("adapterID");
      _jspx_th_html_text_0.setSize("16");
      _jspx_th_html_text_0.doStartTag();
      if (_jspx_th_html_text_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_html_text_size_property.reuse(_jspx_th_html_text_0);
      _jspx_th_html_text_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_text_0, _jsp_getInstanceManager(), _jspx_th_html_text_0_reused);
    }
    return false;
  }

  /**
   * Help link text for the add form, from the key global.help.sign, which the delete form also
   * uses.
   */
  private boolean _jspx_meth_bean_message_3(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_3 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_3_reused = false;
    try {
      _jspx_th_bean_message_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_3.setKey("global.help.sign");
      _jspx_th_bean_message_3.doStartTag();
      if (_jspx_th_bean_message_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_3);
      _jspx_th_bean_message_3_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_3, _jsp_getInstanceManager(), _jspx_th_bean_message_3_reused);
    }
    return false;
  }

  /**
   * Same hidden csrfToken field, this time under the delete form tag, so its value comes from that
   * form's bean.
   */
  private boolean _jspx_meth_html_hidden_1(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_1 = (org.apache.struts.taglib.html.HiddenTag) _jsp_tagPool_html_hidden_property.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_1_reused = false;
    try {
      _jspx_th_html_hidden_1.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_html_hidden_1.setProperty("csrfToken");
      _jspx_th_html_hidden_1.doStartTag();
      if (_jspx_th_html_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_1);
      _jspx_th_html_hidden_1_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_1, _jsp_getInstanceManager(), _jspx_th_html_hidden_1_reused);
    }
    return false;
  }

  /**
   * Label for the delete drop-down, from the key hotFolderAdapter.id, a different key from the add
   * form's label.
   */
  private boolean _jspx_meth_bean_message_4(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_4 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_4_reused = false;
    try {
      _jspx_th_bean_message_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_4.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_4.setKey("hotFolderAdapter.id");
      _jspx_th_bean_message_4.doStartTag();
      if (_jspx_th_bean_message_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_4);
      _jspx_th_bean_message_4_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_4, _jsp_getInstanceManager(), _jspx_th_bean_message_4_reused);
    }
    return false;
  }

  /**
   * Drop-down bound to adapterID. SelectTag stores the current property value so the nested option
   * tags can mark the matching entry as selected. When it asks for a buffered body, out is swapped
   * for a BodyContent and swapped back after the loop, so the options are collected before the
   * select element is closed.
   */
  private boolean _jspx_meth_html_select_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  html:select
    org.apache.struts.taglib.html.SelectTag _jspx_th_html_select_0 = (org.apache.struts.taglib.html.SelectTag) _jsp_tagPool_html_select_property.get(org.apache.struts.taglib.html.SelectTag.class);
    boolean _jspx_th_html_select_0_reused = false;
    try {
      _jspx_th_html_select_0.setPageContext(_jspx_page_context);
      _jspx_th_html_select_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_html_select_0.setProperty("adapterID");
      int _jspx_eval_html_select_0 = _jspx_th_html_select_0.doStartTag();
      if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.pushBody();
          _jspx_th_html_select_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
          _jspx_th_html_select_0.doInitBody();
        }
        do {
          out.write("\r\n\t\t                    ");
          // The blank option is written before the list, so it is the first entry and is selected
          // when adapterID has no value.
          if (_jspx_meth_html_option_0(_jspx_th_html_select_0, _jspx_page_context))
            return true;
          out.write("\r\n\t\t                    ");
          if (_jspx_meth_html_options_0(_jspx_th_html_select_0, _jspx_page_context))
            return true;
          out.write("\r\n\t\t                ");
          int evalDoAfterBody = _jspx_th_html_select_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_html_select_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          // Puts the page writer back. Skipping this would send the rest of the delete form into
          // the discarded buffer.
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_html_select_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_html_select_property.reuse(_jspx_th_html_select_0);
      _jspx_th_html_select_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_select_0, _jsp_getInstanceManager(), _jspx_th_html_select_0_reused);
    }
    return false;
  }

  /**
   * Option with an empty value. Submitting without choosing an adapter therefore posts adapterID
   * as an empty string.
   */
  private boolean _jspx_meth_html_option_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:option
    org.apache.struts.taglib.html.OptionTag _jspx_th_html_option_0 = (org.apache.struts.taglib.html.OptionTag) _jsp_tagPool_html_option_value.get(org.apache.struts.taglib.html.OptionTag.class);
    boolean _jspx_th_html_option_0_reused = false;
    try {
      _jspx_th_html_option_0.setPageContext(_jspx_page_context);
      _jspx_th_html_option_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_html_option_0.setValue("");
      _jspx_th_html_option_0.doStartTag();
      if (_jspx_th_html_option_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_html_option_value.reuse(_jspx_th_html_option_0);
      _jspx_th_html_option_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_option_0, _jsp_getInstanceManager(), _jspx_th_html_option_0_reused);
    }
    return false;
  }

  /**
   * options with only name set takes the bean adapterIDs from whatever scope holds it and writes
   * one option per element, with the element as both value and label. The bean has to be present
   * when the page renders.
   */
  private boolean _jspx_meth_html_options_0(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:options
    org.apache.struts.taglib.html.OptionsTag _jspx_th_html_options_0 = (org.apache.struts.taglib.html.OptionsTag) _jsp_tagPool_html_options_name.get(org.apache.struts.taglib.html.OptionsTag.class);
    boolean _jspx_th_html_options_0_reused = false;
    try {
      _jspx_th_html_options_0.setPageContext(_jspx_page_context);
      _jspx_th_html_options_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_html_options_0.setName("adapterIDs");
      _jspx_th_html_options_0.doStartTag();
      if (_jspx_th_html_options_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_html_options_name.reuse(_jspx_th_html_options_0);
      _jspx_th_html_options_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_options_0, _jsp_getInstanceManager(), _jspx_th_html_options_0_reused);
    }
    return false;
  }

  /**
   * Help link text for the delete form, same key as the add form's link.
   */
  private boolean _jspx_meth_bean_message_5(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_5 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_5_reused = false;
    try {
      _jspx_th_bean_message_5.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_5.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_5.setKey("global.help.sign");
      _jspx_th_bean_message_5.doStartTag();
      if (_jspx_th_bean_message_5.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_5);
      _jspx_th_bean_message_5_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_5, _jsp_getInstanceManager(), _jspx_th_bean_message_5_reused);
    }
    return false;
  }

  /**
   * Heading of the help panel, from the key help_header.help.
   */
  private boolean _jspx_meth_bean_message_6(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_6 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_6_reused = false;
    try {
      _jspx_th_bean_message_6.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_6.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_6.setKey("help_header.help");
      _jspx_th_bean_message_6.doStartTag();
      if (_jspx_th_bean_message_6.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_6);
      _jspx_th_bean_message_6_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_6, _jsp_getInstanceManager(), _jspx_th_bean_message_6_reused);
    }
    return false;
  }

  /**
   * Help heading for adding; it sits inside the hilfe_header_add anchor that the add form's help
   * link jumps to.
   */
  private boolean _jspx_meth_bean_message_7(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_7 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_7_reused = false;
    try {
      _jspx_th_bean_message_7.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_7.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_7.setKey("hotFolderAdapter.new.hot.folder.adapter");
      _jspx_th_bean_message_7.doStartTag();
      if (_jspx_th_bean_message_7.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_7);
      _jspx_th_bean_message_7_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_7, _jsp_getInstanceManager(), _jspx_th_bean_message_7_reused);
    }
    return false;
  }

  /**
   * Help body for adding, from the key hotFolderAdapter.help.add, written into the content font
   * block.
   */
  private boolean _jspx_meth_bean_message_8(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_8 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_8_reused = false;
    try {
      _jspx_th_bean_message_8.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_8.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_8.setKey("hotFolderAdapter.help.add");
      _jspx_th_bean_message_8.doStartTag();
      if (_jspx_th_bean_message_8.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_8);
      _jspx_th_bean_message_8_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_8, _jsp_getInstanceManager(), _jspx_th_bean_message_8_reused);
    }
    return false;
  }

  /**
   * Help heading for deleting; it sits inside the hilfe_header_del anchor that the delete form's
   * help link jumps to.
   */
  private boolean _jspx_meth_bean_message_9(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_9 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_9_reused = false;
    try {
      _jspx_th_bean_message_9.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_9.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_9.setKey("hotFolderAdapter.delete.hot.folder.adapter");
      _jspx_th_bean_message_9.doStartTag();
      if (_jspx_th_bean_message_9.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_9);
      _jspx_th_bean_message_9_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_9, _jsp_getInstanceManager(), _jspx_th_bean_message_9_reused);
    }
    return false;
  }

  /**
   * Help body for deleting, from the key hotFolderAdapter.help.delete. It is the last tag helper
   * called before the page closes its tables.
   */
  private boolean _jspx_meth_bean_message_10(javax.servlet.jsp.tagext.JspTag _jspx_parent, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_10 = (org.apache.struts.taglib.bean.MessageTag) _jsp_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_10_reused = false;
    try {
      _jspx_th_bean_message_10.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_10.setParent((javax.servlet.jsp.tagext.Tag) _jspx_parent);
      _jspx_th_bean_message_10.setKey("hotFolderAdapter.help.delete");
      _jspx_th_bean_message_10.doStartTag();
      if (_jspx_th_bean_message_10.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE)
        return true;
      _jsp_tagPool_bean_message_key.reuse(_jspx_th_bean_message_10);
      _jspx_th_bean_message_10_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_10, _jsp_getInstanceManager(), _jspx_th_bean_message_10_reused);
    }
    return false;
  }
}
