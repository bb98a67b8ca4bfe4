/*
 * Renders an HTML page that lists the schemas of one partner schema set as checkbox rows inside a
 * form that posts to /private/partnerTab/UpdateSchemas.do. _jspService writes the page from top to
 * bottom and hands each Struts tag to a private helper. Each helper takes a handler from one of
 * the pools built in _jspInit and released in _jspDestroy. The set name comes from the
 * partner_schemas bean, and the rows come from the session list stored under "partnerschemas_"
 * followed by that name. Each helper returns true only when its tag asks to skip the rest of the
 * page, and the caller then returns at once. Inline script keeps a select-all checkbox in step
 * with the row checkboxes.
 */
package org.apache.jsp.private_.partnerTab;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.admintool.partner.schemasets.PartnerSchema;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.PropertyMessageResources;
import org.apache.struts.util.ResponseUtils;

/**
 * Servlet for the schema selection page. The container calls _jspInit once, _jspService once per
 * request and _jspDestroy once. The tag pool fields below are therefore set before any request is
 * served and are shared by every request this instance handles.
 */
public final class Schemas_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
    org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out a PageContext at the start of each request and takes it back in
   * the final block of _jspService.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment's path, relative to this page's folder, to its last-modified
   * value. getDependants returns it so the container can tell when one of those files has changed.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  /**
   * Package imports the page declares, reported to the runtime through getPackageImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_packages;

  /**
   * Single-class imports the page declares, reported through getClassImports.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // The four keys are the footer, global variable, success fragment and header line files that
    // this page pulls in.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(4);
    _jspx_dependants.put("/private/partnerTab/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/partnerTab/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/../success.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/../tabUtility/line_header.html", Long.valueOf(1649248976086L));
    // The servlet and JSP packages that the page sees without explicit imports.
    _jspx_packages = new java.util.HashSet<>();
    _jspx_packages.add("javax.servlet");
    _jspx_packages.add("javax.servlet.http");
    _jspx_packages.add("javax.servlet.jsp");
    // Only List and PartnerSchema are listed here, though the scriptlet code also uses further
    // classes through the Java imports at the top.
    _jspx_imports_classes = new java.util.HashSet<>();
    _jspx_imports_classes.add("java.util.List");
    _jspx_imports_classes.add("de.seldadex.xmlpipe.admintool.partner.schemasets.PartnerSchema");
  }

  /**
   * One handler pool per tag and attribute-set combination. A pooled handler is only reused for a
   * tag with exactly the same attributes, so the five message tags share one pool, while the two
   * WriteTag uses (name plus filter, name plus property) each need their own.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_html_lang;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_message_key;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_form_style_action;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_hidden_property;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_parameter;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_notEqual_value_parameter;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_present_scope_name;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_write_name_filter;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_errors;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_write_name_property;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_define_id_property_name;

  /**
   * Both fields are volatile so that the double-checked locking in the two getters below publishes
   * a fully built object to other request threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the included-file map built in the static block; the same map instance is handed out
   * on every call.
   */
  public java.util.Map<java.lang.String,java.lang.Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<java.lang.String> getPackageImports() {
    return _jspx_packages;
  }

  public java.util.Set<java.lang.String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Builds the EL expression factory on first use. The second null check inside the lock stops two
   * threads that both saw null from each creating a factory.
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
   * Same lazy, locked creation as the expression factory. The instance manager is used by every
   * releaseTag call to dispose of handlers that could not go back to a pool.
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
   * Creates all twelve pools from the servlet config. It must run before the first request, since
   * every helper takes its handler from one of these fields and would fail on a null pool.
   */
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_style_action = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_parameter = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_notEqual_value_parameter = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name_filter = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_errors = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id_property_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases each pool and its cached handlers when the servlet is taken out of service; the
   * fields must not be used after this.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_html_form_style_action.release();
    _jspx_tagPool_html_hidden_property.release();
    _jspx_tagPool_logic_present_parameter.release();
    _jspx_tagPool_logic_notEqual_value_parameter.release();
    _jspx_tagPool_logic_present_scope_name.release();
    _jspx_tagPool_bean_write_name_filter.release();
    _jspx_tagPool_html_errors.release();
    _jspx_tagPool_bean_write_name_property.release();
    _jspx_tagPool_bean_define_id_property_name.release();
  }

  /**
   * Writes the whole page for one request: method check, page context setup, locale and image
   * folder choice, then the html tag with the form nested in it. Any early true from a helper
   * returns immediately, leaving the final block to release the page context.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // The method check is skipped for error dispatches, so an error forwarded here still renders
    // whatever method the failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with just the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets status 405 with the same Allow list.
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
      // The content type is set before the page context and writer are obtained so the UTF-8
      // charset applies to all output.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: ../error.jsp as the error page for uncaught exceptions, a session is required,
      // an 8192-character buffer and autoflush on. While fewer than 8192 characters have been
      // written, a failure can still discard the output and forward to the error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      // Because the page context was asked for a session, one exists from here on; the later
      // session.getAttribute call for the schema list depends on this.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The blank lines come before the doctype line and are written as part of the page.
      out.write("\n\n\n\n\n\n\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
      //  html:html
      org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jspx_tagPool_html_html_lang.get(org.apache.struts.taglib.html.HtmlTag.class);
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        _jspx_th_html_html_0.setLang(true);
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        // SKIP_BODY from doStartTag would skip the head and body entirely. Otherwise the do/while
        // repeats the body only while doAfterBody returns EVAL_BODY_AGAIN.
        if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\n<head>\n<title>");
            // The title text is the message under key global.title. A true result means the tag
            // ended the page, and nothing more is written.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</title>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\n");
            // Both context and home start as the context path. They are used in script and image
            // URLs so the page works under any deployment path.
            String contextPath = request.getContextPath();
            String context = contextPath;
            String home = contextPath;
            // For an application at the server root the context path is already empty, so both
            // values stay empty and image URLs then begin with /private.
            if ("".equals(contextPath)) {
              context = "";
              home = "";
            }
            // the session locale wins over the browser locale
            String language = null;
            Locale locale = null;
            // The Struts locale attribute is only read when a session exists. If the attribute is
            // absent, locale stays null and the fallback below runs.
            if (session != null) {
              locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE");
              if (locale != null) {
                language = locale.getLanguage();
              }
            }
            // Falls back to the request locale, which the servlet API takes from the
            // Accept-Language header or the server default. After this block both locale and
            // language are set.
            if (locale == null) {
              locale = request.getLocale();
              language = locale.getLanguage();
            }
            // language specific images, falling back to the default image folder
            String imgsHome = "/private/imgs";
            // Example: language de and context path /admin make the candidate folder img_de under
            // the real path of /private/imgs. If it exists, imgHome becomes
            // /admin/private/imgs/img_de; otherwise it becomes /admin/private/imgs/img.
            String imgHome = "img_" + language;
            // getRealPath can return null when the application is not unpacked on disk. The File
            // path then starts with the text null, the exists check fails, and the default img
            // folder is used.
            String realPath = application.getRealPath(imgsHome);
            File imgFolder = new File(realPath + "/" + imgHome);
            if (imgFolder.exists()) {
              imgHome = home + imgsHome + "/" + imgHome;
            } else {
              imgHome = home + imgsHome + "/img";
            }
            // img_common holds the images shared by every language, such as the 1p.gif spacer
            // printed throughout the frame tables.
            String imgCommonHome = home + imgsHome + "/img_common";
            // Looks up the application, certificate, JSP message and option bundles for the chosen
            // locale without keeping the results. A missing bundle throws
            // MissingResourceException, which reaches the outer catch and the error page.
            ResourceBundle.getBundle(Util.getApplicationResources_Path(), locale);
            ResourceBundle.getBundle(Util.getCertificateResources_Path(), locale);
            PropertyMessageResources resources = XmlPipeForm._messages_for_jsp_pmr;
            ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), locale);
            ResourceBundle.getBundle(Util.getOptions_Path(), locale);
            // Gives browser script the context path as a quoted JavaScript string in the global
            // variable context.
            out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
            out.print("\"" + context + "\"");
            out.write(";\r\n</script>\r\n\r\n\r\n");
            out.write('\r');
            out.write('\n');
            // Adds a frame reload script only when the session attribute shouldRefreshNavTreeView
            // equals true. A true result ends the page here.
            if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write('\r');
            out.write('\n');
            // SIZE starts at 0 and is replaced after the rows are written. Both functions find row
            // checkboxes by the ids checkbox_0 to checkbox_(SIZE-1), so the row loop must keep
            // that id form. updateMainCheckbox sets the header box only when all rows share one
            // state: on, on, on makes it checked, while on, off, on leaves it unchanged. selectAll
            // copies the header state to every row.
            out.write("\n<script src=\"../pontonxp.js\" type=\"text/javascript\"></script>\n<script type=\"text/javascript\">\nvar SIZE = 0;\nfunction updateMainCheckbox()\n{\n   var isChanged =false;\n   var oldState;\n   for(var i=0; i<SIZE; i++)\n   {\n      var checkbox = document.getElementById(\"checkbox_\" + i);\n      if(i == 0)\n      {\n         oldState = checkbox.checked;\n      }\n      else\n      {\n         if(oldState != checkbox.checked)\n         {\n            isChanged = true;\n         }\n      }\n   }\n   \n   var mainCheckbox = document.getElementById(\"checkbox_main\");\n   if(!isChanged)\n   {\n      mainCheckbox.checked = oldState;\n   }\n}\n\nfunction selectAll()\n{\n   var isSelected = document.getElementById(\"checkbox_main\").checked;\n   {\n      for(var i=0; i<SIZE; i++)\n      {\n         var checkbox = document.getElementById(\"checkbox_\" + i);\n         checkbox.checked = isSelected;\n      }\n   }\n}\n</script>\n</head>\n\n<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\n  <table class=\"tab-content\" id=\"tb\" name=\"tb\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\"  style=\"height: 100%;\" border=\"0\">\n");
            out.write("    <tr style=\"height: 100%;\">\n      <td>\n        ");
            //  html:form
            org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_style_action.get(org.apache.struts.taglib.html.FormTag.class);
            boolean _jspx_th_html_form_0_reused = false;
            try {
              _jspx_th_html_form_0.setPageContext(_jspx_page_context);
              _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
              _jspx_th_html_form_0.setAction("/private/partnerTab/UpdateSchemas.do");
              _jspx_th_html_form_0.setStyle("height: 100%; padding: 0; margin: 0;");
              int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
              if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
                do {
                  out.write("\n        ");
                  // Hidden field holding the form bean's csrfToken property, so each submit sends
                  // the token back with the chosen schemas.
                  if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\n            ");
                  // Hidden schemaSetName field that tells the update action which set the
                  // submitted checkboxes belong to.
                  if (_jspx_meth_html_hidden_1(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\n\n\t\t\t ");
                  // Writes a window-closing script when the request has a close parameter whose
                  // value is not false. close=true or an empty close closes the window;
                  // close=false does not.
                  if (_jspx_meth_logic_present_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\n\t\t \n\t\t  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\n             \t\n              ");
                  // Top border of the framed panel: rows of 1-pixel spacer images whose CSS
                  // classes draw the outline, shine and shade lines. Each cell's width and colspan
                  // must add up across rows, for example 2 plus 1 pixels in the 3-wide left
                  // corner.
                  out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
                  // Middle band: a 3-pixel left edge, the content cell with the message, table and
                  // button, and a 4-pixel right edge written further down.
                  out.write("\n              \t\t\t\n              \t<!--                MIDDLE CONTENT                     -->\n\t\t\t<tr>\n\t\t      <td width=\"3\" height=\"100%\">\n\t\t        <table width=\"3\" style=\"height: 100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t          <tr>\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t          </tr>\n\t\t        </table>\n\t\t      </td>\n\t\t      <td align=\"center\" class=\"bgcontent\" style=\"padding: 10; margin: 0;\">\n\t\t        <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t         \n\t\t          ");
                  out.write('\t');
                  out.write('\t');
                  // Success row, written only when the request carries a success attribute.
                  if (_jspx_meth_logic_present_1(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write('\n');
                  out.write("\n\t\t          <tr>\n\t\t            ");
                  // Errors queued for this request are written inside their own row.
                  if (_jspx_meth_html_errors_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\n\t\t          </tr>\n\t\t          \n\t\t           <tr>\n\t\t            <td height=\"10\" colspan=\"5\"><img src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\n\t\t          </tr>\n\t\t          \n\t\t          <tr>\n\t\t          \t<td colspan=\"5\" align=\"center\">\n\t\t          \t\t<font class=\"font\" id=\"normal\">\n\t\t          \t\t\t");
                  // Heading with the set name from the partner_schemas bean, HTML-escaped by the
                  // write tag's default filter.
                  if (_jspx_meth_bean_write_4(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\n\t\t          \t\t</font>\n\t\t          \t</td>\n\t\t          </tr>\n\t\t          \n\t\t           <tr>\n\t\t            <td height=\"10\" colspan=\"5\"><img src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\n\t\t          </tr>\n\n\t\t\t\t  <tr>\n\t\t            <td colspan=\"5\" align=\"center\">\n\t\t              <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t            \t    ");
                  // Defines schemaSetName from partner_schemas.schemaSetName. The next line reads
                  // it back with findAttribute, which searches page, request, session and then
                  // application scope.
                  if (_jspx_meth_bean_define_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  Object schemaSetName = null;
                  // If no attribute is found, schemaSetName is null and the session key below
                  // becomes partnerschemas_null, which normally holds no list.
                  schemaSetName = _jspx_page_context.findAttribute("schemaSetName");
                  // Header and separator rows span 11 columns: six 1-pixel outline cells and five
                  // content cells (checkbox, type, version, schema location, namespace).
                  out.write("\n\t            \t    <tr>\n                          <td colspan=\"11\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\"></td>\n                        </tr>\n                        <tr class=\"bgmenu\">\n                          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  // Header checkbox that drives selectAll. It has no name attribute, so browsers
                  // do not submit its state with the form.
                  out.write("/1p.gif\"></td>\n                          <td colspan=\"1\" align=\"center\"><input type=\"checkbox\" id=\"checkbox_main\" onclick=\"selectAll()\"></td>\n                          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\"></td>\n                          <td colspan=\"1\" align=\"center\">&nbsp;<font class=\"font\" id=\"normal\">");
                  // Column headings come from message keys, so their text follows the locale
                  // chosen above. Any true result stops the page.
                  if (_jspx_meth_bean_message_1(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</font>&nbsp;</td>\n                          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\"></td>\n                          <td colspan=\"1\" align=\"center\">&nbsp;<font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_2(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</font>&nbsp;</td>\n                          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\"></td>\n                          <td colspan=\"1\" align=\"center\">&nbsp;<font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_3(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</font>&nbsp;</td>\n                          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\"></td>\n                          <td colspan=\"1\" align=\"center\">&nbsp;<font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_4(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</font>&nbsp;</td>\n                          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\"></td>\n                        </tr>\n                        <tr>\n                          <td colspan=\"11\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\"></td>\n                        </tr>\n\t            \t    ");
                  // one row per schema of the selected schema set, kept in the session
                  Object obj = session.getAttribute("partnerschemas_" + schemaSetName);
                  if (obj != null) {
                    // Each element is cast to PartnerSchema. Any other element type throws
                    // ClassCastException, which the outer catch passes to the error page.
                    List partnerSchemas = (List) obj;
                    int size = partnerSchemas.size();
                    // The size is read once before the loop and also written to SIZE afterwards,
                    // so the number of ids written and the script's loop bound agree.
                    for (int i = 0; i < size; i++) {
                      PartnerSchema partnerSchema = (PartnerSchema) partnerSchemas.get(i);
                      out.write("\n\t            \t    ");
                      // Both the checkbox and the type link call updateMainCheckbox after a
                      // change, so the header checkbox follows the rows.
                      String javascriptForCheckBox = "updateMainCheckbox()";
                      out.write("\n\t\t\t          \t<tr>\n\t\t\t          \t  <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                      out.print(imgCommonHome);
                      // Every row checkbox has the name schemaLocations. On submit the browser
                      // sends one value, the schema name, for each checked row and nothing for
                      // unchecked rows.
                      out.write("/1p.gif\"></td>\n\t\t            \t  <td><input type=\"checkbox\" name=\"schemaLocations\" value=\"");
                      // ResponseUtils.filter escapes HTML special characters so a name cannot end
                      // the quoted value attribute early.
                      out.print( ResponseUtils.filter(partnerSchema.getName()) );
                      // Character codes 34 and 32 write the closing double quote of the value
                      // attribute and a space before the optional checked attribute.
                      out.write(34);
                      out.write(32);
                      // Schemas already marked selected start with their box checked, which the
                      // update action sees as that schema still being chosen.
                      out.print(partnerSchema.getSelected() ? "checked" : "" );
                      out.write(" onclick=\"");
                      out.print( javascriptForCheckBox );
                      out.write("\" id=\"checkbox_");
                      // The index gives this row the id checkbox_i; the third row, for example, is
                      // checkbox_2.
                      out.print( i );
                      out.write("\"></td>\n\t\t            \t  <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                      out.print(imgCommonHome);
                      // The type text is a link that calls clickCheckBox with this row's id and
                      // then updateMainCheckbox, so clicking the text acts on the row's checkbox.
                      out.write("/1p.gif\"></td>\n\t\t            \t  <td nowrap><a href=\"javascript:clickCheckBox('checkbox_");
                      out.print( i );
                      out.write("'); ");
                      out.print( javascriptForCheckBox );
                      out.write("\"><font class=\"font\" id=\"content\">&nbsp;");
                      // Type, name and namespace are passed through ResponseUtils.filter before
                      // being written into cell text.
                      out.print( ResponseUtils.filter(partnerSchema.getType()) );
                      out.write("&nbsp;</font></a></td>\n\t\t            \t  <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                      out.print(imgCommonHome);
                      out.write("/1p.gif\"></td>\n\t\t            \t  <td nowrap><font class=\"font\" id=\"content\">&nbsp;");
                      out.print( partnerSchema.getVersion() );
                      out.write("&nbsp;</font></td>\n\t\t            \t  <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                      out.print(imgCommonHome);
                      out.write("/1p.gif\"></td>\n\t\t            \t  <td nowrap><font class=\"font\" id=\"content\">&nbsp;");
                      // The schema name appears both as the checkbox value and here under the
                      // schema location heading.
                      out.print( ResponseUtils.filter(partnerSchema.getName()) );
                      out.write("&nbsp;</font></td>\n\t\t            \t  <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                      out.print(imgCommonHome);
                      out.write("/1p.gif\"></td>\n\t\t            \t  <td nowrap><font class=\"font\" id=\"content\">&nbsp;");
                      out.print( ResponseUtils.filter(partnerSchema.getNamespace()) );
                      out.write("&nbsp;</font></td>\n\t\t            \t  <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                      out.print(imgCommonHome);
                      // Full-width separator line after each row, spanning the same 11 columns as
                      // the header.
                      out.write("/1p.gif\"></td>\n\t\t          \t\t</tr>\n                        <tr>\n                          <td colspan=\"11\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                      out.print(imgCommonHome);
                      out.write("/1p.gif\"></td>\n                        </tr>\n                        ");
                    }
                    out.write("\n\t            \t   <script type=\"text/javascript\">\n                             <!--\n                                SIZE = ");
                    // After all rows exist, SIZE is set to the row count and updateMainCheckbox
                    // runs once so the header shows the initial selection. For example, three rows
                    // that all start selected leave the header checked.
                    out.print( size );
                    out.write(";\n                                updateMainCheckbox();\n                             //-->\n                       </script>\n\t            \t\t");
                  }
                  out.write("\n\t\t              </table>\n\t\t            </td>\n\t\t          </tr>\n\t\t             \t\n\t\t         \n\t\t          <tr>\n\t\t            <td height=\"20\" colspan=\"5\"><img src=\"");
                  out.print(imgCommonHome);
                  // The image input submits the form and sends the click position as ok.x and
                  // ok.y. Its picture comes from the language folder chosen above.
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\n\t\t          </tr>\n\t\t          \n\t\t          <tr>\n\t\t            <td colspan=\"5\" align=\"center\"><input type=\"image\" name=\"ok\" src=\"");
                  out.print(imgHome);
                  out.write("/button_ok.gif\"/></td>\n\t\t          </tr>\n\t\t          \n\t\t          <tr>\n\t\t            <td height=\"10\" colspan=\"5\"><img src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\n\t\t          </tr>\n\n\t\t        </table>\n\t\t      </td>\n\t\t      <td width=\"4\" height=\"100%\">\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t          <tr>\n\t\t            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t          </tr>\n\t\t        </table>\n\t\t      </td>\n\t\t    </tr>\n\t\t\n\t\t    ");
                  // Bottom border of the frame, mirroring the top border with 3-pixel, full-width
                  // and 4-pixel corner tables.
                  out.write("\t<tr>\n\t   <td width=\"3\" height=\"4\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"4\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(imgCommonHome);
                  out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
                  out.write("\n\n\t\t  </table>\n\t\t");
                  // doAfterBody decides whether the form body is written again; any result other
                  // than EVAL_BODY_AGAIN ends the loop.
                  int formEvalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
                  if (formEvalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              // The form tag's end writes the closing form element. SKIP_PAGE here would stop the
              // page before the closing body.
              if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                return;
              }
              // The handler goes back to its pool only on normal completion. Setting reused to
              // true then keeps the final block from disposing of it.
              _jspx_tagPool_html_form_style_action.reuse(_jspx_th_html_form_0);
              _jspx_th_html_form_0_reused = true;
            } finally {
              // When the handler was not pooled, for example after an exception or an early
              // return, releaseTag disposes of it through the instance manager.
              org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
            }
            out.write("\n      </td>\n\t</tr>\n\n  </table>\n</body>\n");
            // Same repeat rule as the form loop, applied to the html tag's body.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // The html tag's end writes the closing html element.
        if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
    } catch (java.lang.Throwable t) {
      // SkipPageException only means a tag stopped the page on purpose, so it is swallowed; any
      // other Throwable is reported.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // A committed response cannot be taken back, so its buffer is flushed; otherwise the
        // buffer is cleared so the error page starts on an empty body. An IOException during
        // either step is dropped so the original failure is still reported.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException forwards to ../error.jsp. Without a page context the failure is
        // wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Always gives the page context back to the factory, including after an early return from a
      // helper.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the global.title message inside the title element. Like every helper below, it returns
   * true when the tag's end asks to skip the rest of the page and false otherwise.
   */
  private boolean _jspx_meth_bean_message_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    // Stays false until the handler is back in its pool. The final block uses it to choose between
    // keeping and disposing of the handler.
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_0.setKey("global.title");
      _jspx_th_bean_message_0.doStartTag();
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
   * Compares the session attribute shouldRefreshNavTreeView with the string true and writes the
   * reload script only when they match.
   */
  private boolean _jspx_meth_logic_equal_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(org.apache.struts.taglib.logic.EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      if (_jspx_eval_logic_equal_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          // The script checks that top, its frames and the frame at index 4 exist before reloading
          // that frame, so it does nothing when the page is shown outside that frameset.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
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
   * Hidden input for the form bean's csrfToken property. It reads its value through the enclosing
   * form tag, so it must stay nested in it.
   */
  private boolean _jspx_meth_html_hidden_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_0 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_0_reused = false;
    try {
      _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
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
   * Hidden input for the form bean's schemaSetName property, posted back so the update action
   * knows which set the checked schemas belong to.
   */
  private boolean _jspx_meth_html_hidden_1(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_1 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_1_reused = false;
    try {
      _jspx_th_html_hidden_1.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_html_hidden_1.setProperty("schemaSetName");
      _jspx_th_html_hidden_1.doStartTag();
      if (_jspx_th_html_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_1);
      _jspx_th_html_hidden_1_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_1, _jsp_getInstanceManager(), _jspx_th_html_hidden_1_reused);
    }
    return false;
  }

  /**
   * Renders the error messages queued for this request. Its parent is the form tag, so the
   * messages appear inside the form's table row.
   */
  private boolean _jspx_meth_html_errors_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:errors
    org.apache.struts.taglib.html.ErrorsTag _jspx_th_html_errors_0 = (org.apache.struts.taglib.html.ErrorsTag) _jspx_tagPool_html_errors.get(org.apache.struts.taglib.html.ErrorsTag.class);
    boolean _jspx_th_html_errors_0_reused = false;
    try {
      _jspx_th_html_errors_0.setPageContext(_jspx_page_context);
      _jspx_th_html_errors_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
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
   * Heading for the type column, read from key partnerConfig.schemas.type.
   */
  private boolean _jspx_meth_bean_message_1(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_1 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_1.setKey("partnerConfig.schemas.type");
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
   * Heading for the version column, read from key partnerConfig.schemas.version.
   */
  private boolean _jspx_meth_bean_message_2(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_2 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_2_reused = false;
    try {
      _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_2.setKey("partnerConfig.schemas.version");
      _jspx_th_bean_message_2.doStartTag();
      if (_jspx_th_bean_message_2.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_2);
      _jspx_th_bean_message_2_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_2, _jsp_getInstanceManager(), _jspx_th_bean_message_2_reused);
    }
    return false;
  }

  /**
   * Heading for the schema location column, which shows each schema's name, read from key
   * partnerConfig.schemas.schemalocation.
   */
  private boolean _jspx_meth_bean_message_3(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_3 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_3_reused = false;
    try {
      _jspx_th_bean_message_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_3.setKey("partnerConfig.schemas.schemalocation");
      _jspx_th_bean_message_3.doStartTag();
      if (_jspx_th_bean_message_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_3);
      _jspx_th_bean_message_3_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_3, _jsp_getInstanceManager(), _jspx_th_bean_message_3_reused);
    }
    return false;
  }

  /**
   * Heading for the namespace column, read from key partnerConfig.schemas.namespace.
   */
  private boolean _jspx_meth_bean_message_4(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_4 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_4_reused = false;
    try {
      _jspx_th_bean_message_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_4.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_4.setKey("partnerConfig.schemas.namespace");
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
   * The body runs only when the request has a close parameter; the nested notEqual tag then
   * decides. A true result from the nested helper is passed straight up so the whole page stops.
   */
  private boolean _jspx_meth_logic_present_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_0 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_parameter.get(org.apache.struts.taglib.logic.PresentTag.class);
    boolean _jspx_th_logic_present_0_reused = false;
    try {
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_logic_present_0.setParameter("close");
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t \t");
          if (_jspx_meth_logic_notEqual_0(_jspx_th_logic_present_0, _jspx_page_context))
            return true;
          out.write("\n\t\t\t ");
          int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_logic_present_parameter.reuse(_jspx_th_logic_present_0);
      _jspx_th_logic_present_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_0, _jsp_getInstanceManager(), _jspx_th_logic_present_0_reused);
    }
    return false;
  }

  /**
   * Writes the window.close script when the close parameter is not the string false, so only an
   * explicit false keeps the window open.
   */
  private boolean _jspx_meth_logic_notEqual_0(javax.servlet.jsp.tagext.JspTag _jspx_th_logic_present_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:notEqual
    org.apache.struts.taglib.logic.NotEqualTag _jspx_th_logic_notEqual_0 = (org.apache.struts.taglib.logic.NotEqualTag) _jspx_tagPool_logic_notEqual_value_parameter.get(org.apache.struts.taglib.logic.NotEqualTag.class);
    boolean _jspx_th_logic_notEqual_0_reused = false;
    try {
      _jspx_th_logic_notEqual_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_notEqual_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_logic_present_0);
      _jspx_th_logic_notEqual_0.setParameter("close");
      _jspx_th_logic_notEqual_0.setValue("false");
      int _jspx_eval_logic_notEqual_0 = _jspx_th_logic_notEqual_0.doStartTag();
      if (_jspx_eval_logic_notEqual_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n\t\t\t \t\t<script>window.close();</script>\n\t\t\t \t");
          int evalDoAfterBody = _jspx_th_logic_notEqual_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_notEqual_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_logic_notEqual_value_parameter.reuse(_jspx_th_logic_notEqual_0);
      _jspx_th_logic_notEqual_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_notEqual_0, _jsp_getInstanceManager(), _jspx_th_logic_notEqual_0_reused);
    }
    return false;
  }

  /**
   * Looks for a success attribute in request scope only. When it is present, a row with the
   * success text is written in the ok font style.
   */
  private boolean _jspx_meth_logic_present_1(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    org.apache.struts.taglib.logic.PresentTag _jspx_th_logic_present_1 = (org.apache.struts.taglib.logic.PresentTag) _jspx_tagPool_logic_present_scope_name.get(org.apache.struts.taglib.logic.PresentTag.class);
    boolean _jspx_th_logic_present_1_reused = false;
    try {
      _jspx_th_logic_present_1.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_logic_present_1.setName("success");
      _jspx_th_logic_present_1.setScope("request");
      int _jspx_eval_logic_present_1 = _jspx_th_logic_present_1.doStartTag();
      if (_jspx_eval_logic_present_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
          if (_jspx_meth_bean_write_3(_jspx_th_logic_present_1, _jspx_page_context))
            return true;
          out.write("</font></td>\n          </tr>\n\t\t");
          int evalDoAfterBody = _jspx_th_logic_present_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_logic_present_scope_name.reuse(_jspx_th_logic_present_1);
      _jspx_th_logic_present_1_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_1, _jsp_getInstanceManager(), _jspx_th_logic_present_1_reused);
    }
    return false;
  }

  /**
   * filter is false, so the success text is written exactly as stored, with any markup in it sent
   * to the browser unchanged.
   */
  private boolean _jspx_meth_bean_write_3(javax.servlet.jsp.tagext.JspTag _jspx_th_logic_present_1, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_3 = (org.apache.struts.taglib.bean.WriteTag) _jspx_tagPool_bean_write_name_filter.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_3_reused = false;
    try {
      _jspx_th_bean_write_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_3.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_logic_present_1);
      _jspx_th_bean_write_3.setName("success");
      _jspx_th_bean_write_3.setFilter(false);
      _jspx_th_bean_write_3.doStartTag();
      if (_jspx_th_bean_write_3.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_write_name_filter.reuse(_jspx_th_bean_write_3);
      _jspx_th_bean_write_3_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_3, _jsp_getInstanceManager(), _jspx_th_bean_write_3_reused);
    }
    return false;
  }

  /**
   * Writes the schemaSetName property of the partner_schemas bean as the page heading. With no
   * scope set, the bean is looked up in each scope in turn.
   */
  private boolean _jspx_meth_bean_write_4(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_4 = (org.apache.struts.taglib.bean.WriteTag) _jspx_tagPool_bean_write_name_property.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_4_reused = false;
    try {
      _jspx_th_bean_write_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_4.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_bean_write_4.setName("partner_schemas");
      _jspx_th_bean_write_4.setProperty("schemaSetName");
      _jspx_th_bean_write_4.doStartTag();
      if (_jspx_th_bean_write_4.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_write_name_property.reuse(_jspx_th_bean_write_4);
      _jspx_th_bean_write_4_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_4, _jsp_getInstanceManager(), _jspx_th_bean_write_4_reused);
    }
    return false;
  }

  /**
   * Exposes partner_schemas.schemaSetName under the id schemaSetName for the scriptlet that
   * follows. It writes no output, which is why this helper never fetches the page writer.
   */
  private boolean _jspx_meth_bean_define_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    //  bean:define
    org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_0 = (org.apache.struts.taglib.bean.DefineTag) _jspx_tagPool_bean_define_id_property_name.get(org.apache.struts.taglib.bean.DefineTag.class);
    boolean _jspx_th_bean_define_0_reused = false;
    try {
      _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_define_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_bean_define_0.setId("schemaSetName");
      _jspx_th_bean_define_0.setName("partner_schemas");
      _jspx_th_bean_define_0.setProperty("schemaSetName");
      _jspx_th_bean_define_0.doStartTag();
      if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_define_id_property_name.reuse(_jspx_th_bean_define_0);
      _jspx_th_bean_define_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
    }
    return false;
  }
}
