/*
 * Renders the user-creation page of the admin tool as HTML. The page holds a form that posts a
 * user name, two password fields, a hidden token and one checkbox per global and per local role to
 * /private/user/NewUser.do, wrapped in drawn table borders with a help panel below. _jspInit fills
 * one tag-handler pool per tag and attribute combination, and _jspService writes the markup and
 * drives each custom tag. The private _jspx_meth helpers drive the tags that need no local
 * variables of _jspService. Every helper returns true when its tag asks to skip the rest of the
 * page, and the caller then returns at once. _jspDestroy releases the pools.
 */
package org.apache.jsp.private_.user;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.el.ExpressionFactory;
import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.bean.DefineTag;
import org.apache.struts.taglib.bean.MessageTag;
import org.apache.struts.taglib.bean.WriteTag;
import org.apache.struts.taglib.html.CheckboxTag;
import org.apache.struts.taglib.html.ErrorsTag;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.html.PasswordTag;
import org.apache.struts.taglib.html.TextTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.taglib.logic.IterateTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.tomcat.InstanceManager;

/**
 * Servlet for this page. HttpJspBase calls _jspInit once from init, _jspService for each request
 * and _jspDestroy once from destroy, so the pool fields are set before any request uses them and
 * released only after the last one. The class is final and holds no per-request state in fields.
 * Everything request-specific lives in locals of _jspService or in the PageContext passed to the
 * helpers, which lets one instance serve concurrent requests.
 */
@SuppressWarnings("serial")
public final class CreateUsers_jsp
    extends HttpJspBase
    implements JspSourceDependent,
               JspSourceImports {

  /**
   * Shared by all requests. It hands out a PageContext at the start of each _jspService call and
   * takes it back in the outer finally block. It also supplies the JSP application context from
   * which the EL expression factory is read.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each statically included fragment path to a last-modified value. The container uses it to
   * tell when an included header, footer or frame file has changed and the page must be rebuilt.
   * Paths are relative to this page's folder, so "../success.jspf" names a file one level up under
   * /private.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Packages the page imports implicitly, reported through getPackageImports to the EL resolver so
   * that unqualified class names in expressions resolve against them.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Set to null rather than an empty set, so anything calling getClassImports must accept a null
   * result.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // Initial capacity 7 matches the seven included fragments put just below.
    _jspx_dependants = new HashMap<String,Long>(7);
    _jspx_dependants.put("/private/user/../forcing_frames.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/user/../success.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/user/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/user/../help_footer.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/user/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/user/../content_header.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/user/../help_header.html", Long.valueOf(1649248976022L));
  }

  static {
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // No single-class imports are declared for the page itself, hence null.
    _jspx_imports_classes = null;
  }

  /**
   * One pool per distinct combination of tag class and attribute names set on it, because a pooled
   * handler may only be reused with the same attribute set. The bean_message_key_nobody pool, for
   * instance, serves every message tag on the page, including those inside both role loops.
   */
  private TagHandlerPool _jspx_tagPool_html_html_lang;
  private TagHandlerPool _jspx_tagPool_bean_message_key_nobody;
  private TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private TagHandlerPool _jspx_tagPool_bean_define_id;
  private TagHandlerPool _jspx_tagPool_bean_write_name_nobody;
  private TagHandlerPool _jspx_tagPool_logic_present_scope_name;
  private TagHandlerPool _jspx_tagPool_bean_write_name_filter_nobody;
  private TagHandlerPool _jspx_tagPool_html_errors_nobody;
  private TagHandlerPool _jspx_tagPool_html_form_style_action;
  private TagHandlerPool _jspx_tagPool_html_hidden_property_nobody;
  private TagHandlerPool _jspx_tagPool_html_text_tabindex_style_size_property_nobody;
  private TagHandlerPool _jspx_tagPool_html_password_tabindex_style_size_property_nobody;
  private TagHandlerPool _jspx_tagPool_logic_iterate_name_id;
  private TagHandlerPool _jspx_tagPool_html_checkbox_value_tabindex_style_id_style_property_nobody;

  /**
   * Volatile so that the double-checked locking in the getter below publishes a fully built object
   * to other request threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Lazily looks up the EL expression factory on first use. The outer null check avoids locking on
   * every call. The inner check inside synchronized(this) stops two threads that both saw null
   * from each doing the lookup and overwriting the field.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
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
   * Same double-checked pattern as the expression factory. The instance manager is passed to every
   * releaseTag call, so it is resolved the first time any tag handler is released.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Runs once before the first request. Every pool is taken from the servlet config so its size
   * follows the container's tag pool settings. A pool left unset here would throw a
   * NullPointerException at its first get in _jspService.
   */
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name_filter_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_errors_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_style_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_text_tabindex_style_size_property_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_password_tabindex_style_size_property_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_iterate_name_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_checkbox_value_tabindex_style_id_style_property_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pooled handler when the servlet is taken out of service. This must cover the
   * same fields as _jspInit, or handlers left in a pool would never receive their release call.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key_nobody.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_id.release();
    _jspx_tagPool_bean_write_name_nobody.release();
    _jspx_tagPool_logic_present_scope_name.release();
    _jspx_tagPool_bean_write_name_filter_nobody.release();
    _jspx_tagPool_html_errors_nobody.release();
    _jspx_tagPool_html_form_style_action.release();
    _jspx_tagPool_html_hidden_property_nobody.release();
    _jspx_tagPool_html_text_tabindex_style_size_property_nobody.release();
    _jspx_tagPool_html_password_tabindex_style_size_property_nobody.release();
    _jspx_tagPool_logic_iterate_name_id.release();
    _jspx_tagPool_html_checkbox_value_tabindex_style_id_style_property_nobody.release();
  }

  /**
   * Writes the whole page for one request. Control runs top to bottom through fixed markup,
   * scriptlet code that picks image folders and the locale, and a sequence of custom tags. Each
   * tag follows the same cycle: take from pool, set page context and parent, set attributes,
   * doStartTag, optional body loop, doEndTag. If doEndTag returns SKIP_PAGE the method returns at
   * once. Otherwise the handler goes back to its pool, and the finally block hands it to
   * releaseTag.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // The method check is skipped for error dispatches, so that an error page forwarded here from
    // a PUT or DELETE request can still render instead of answering 405.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body; no page context is
      // created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD (for example PUT) gets 405 Method Not Allowed with
      // the same Allow header.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    HttpSession session = null;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments name "../error.jsp" as the error page, ask for a session (true), set an
      // 8192-character output buffer and turn on autoflush. Because of the session flag, the
      // session below may be created for this request. handlePageException later forwards failures
      // to the named error page.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      ServletContext application = pageContext.getServletContext();
      // Called for its side effect only. The config is already reachable through getServletConfig.
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Kept apart from out because tag bodies below replace out with pushed body buffers. The
      // catch block needs the page-level writer to clear or flush the real response.
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      //  html:html
      HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_tagPool_html_html_lang.get(HtmlTag.class);
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        // Asks the html tag to add a lang attribute to the html element, taken from the current
        // locale.
        _jspx_th_html_html_0.setLang(true);
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        // SKIP_BODY from doStartTag would skip the entire page body. Otherwise the do/while writes
        // the body once per pass for as long as doAfterBody returns EVAL_BODY_AGAIN.
        if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
          do {
            out.write("\r\n<head>\r\n<title>");
            // The helper renders the localized title text. A true result means that tag returned
            // SKIP_PAGE. The return still runs every enclosing finally, so the html handler is
            // released and the page context freed.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

            // Both start empty, which is the value for an application deployed at the root
            // context. For a context path such as "/admin", both become "/admin" and prefix every
            // image URL below.
            String context = "";
            String home = "";

            String contextPath = request.getContextPath();
            if (! "".equals(contextPath)) {
              context = contextPath;
              home = context;
            }
            // The locale is taken from the session under the Struts locale key and falls back to
            // the request's Accept-Language locale. For example, a session locale of German gives
            // language "de". With no session locale and a request for en-US, the language is "en".
            // Only the language part chooses the image folder; the country is ignored.
            Locale locale = null;
            String language = null;
            if ( session != null ) {
              locale = (Locale) session.getAttribute(org.apache.struts.Globals.LOCALE_KEY);
              if ( locale != null )
                language = locale.getLanguage();
            }
            if ( locale == null ) {
              locale = request.getLocale();
              language = locale.getLanguage();
            }
            // Picks the language-specific image folder if it exists on disk. With context "/admin"
            // and language "de", if realPath/img_de exists then img_home is
            // "/admin/private/imgs/img_de", otherwise "/admin/private/imgs/img". If getRealPath
            // returns null (for example when running from an unpacked archive), the path starts
            // with "null/", the folder is not found, and the default folder is used.
            String imgs_home = "/private/imgs";
            String img_home = "img_" + language;
            String realPath = application.getRealPath(imgs_home);
            File imgFolder = new File(realPath + "/" + img_home);

            if (imgFolder.exists()) {
              img_home = home + imgs_home + "/" + img_home;
            }
            else {
              img_home = home + imgs_home + "/img";
            }
            // Shared spacer and arrow images do not depend on the language and always come from
            // img_common.
            String img_common_home = home + imgs_home + "/img_common";

            // Get application-specific resources
            ResourceBundle.getBundle(Util.getApplicationResources_Path(), locale);
            ResourceBundle.getBundle(Util.getCertificateResources_Path(), locale);
            // Get the message resources
            PropertyMessageResources messages_for_jsp = XmlPipeForm._messages_for_jsp_pmr;
            ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), locale);
            // Get options-specific resources
            ResourceBundle.getBundle(Util.getOptions_Path(), locale);

            // The context path is written as a JavaScript string literal. The frame-forcing script
            // further down uses it to build the path of the private index page.
            out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
            out.print("\"" + context + "\"");
            out.write(";\r\n</script>\r\n\r\n\r\n");
            out.write('\r');
            out.write('\n');
            // Writes a script that reloads a sibling frame when the session flag asks for a
            // navigation refresh; see the helper for the condition.
            if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write('\r');
            out.write('\n');
            out.write('\r');
            out.write('\n');
            // If the top window is not showing private/index.jsp, the script sends the top window
            // there and passes this page's path as the query, so the page reopens inside the frame
            // set. Example: context "/admin" lacks a trailing slash, so prefix becomes
            // "/admin/private/". Pathname "/admin/private/user/CreateUsers.jsp" is then cut to
            // "user/CreateUsers.jsp", and top goes to
            // "/admin/private/index.jsp?user/CreateUsers.jsp" plus any original query string.
            out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
            out.write("\r\n<script src=\"userConfig.js\" type=\"text/javascript\"></script>\r\n</head>\r\n\r\n\r\n\r\n<body marginheight=\"2\" marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\r\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"height: 100%;\">\r\n    <tr style=\"height: 80%;\">\r\n      <td>\r\n\t\t  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t\t");
            //  bean:define
            DefineTag _jspx_th_bean_define_0 = (DefineTag) _jspx_tagPool_bean_define_id.get(DefineTag.class);
            boolean _jspx_th_bean_define_0_reused = false;
            try {
              _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
              _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
              _jspx_th_bean_define_0.setId("topic");
              int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
              if (_jspx_eval_bean_define_0 != Tag.SKIP_BODY) {
                // When doStartTag returns EVAL_BODY_BUFFERED rather than EVAL_BODY_INCLUDE, out is
                // switched to a new body buffer. The tag then reads the captured text from that
                // buffer in doEndTag.
                if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
                  out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
                }
                do {
                  out.write("\r\n\t\t\t\t");
                  if (_jspx_meth_bean_message_1(_jspx_th_bean_define_0, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t\t");
                  int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
                  if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
                if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
                  // Restores the enclosing writer. Without this pop, all later markup would go
                  // into the define tag's body buffer and never reach the response.
                  out = _jspx_page_context.popBody();
                }
              }
              // doEndTag is where the define tag stores the captured text, so the attribute exists
              // only after this call.
              if (_jspx_th_bean_define_0.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
              _jspx_th_bean_define_0_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
            }
            // findAttribute searches page, request, session and application scopes in that order,
            // so a "topic" attribute in page scope takes precedence over one in a wider scope.
            String topic = (String) _jspx_page_context.findAttribute("topic");
            out.write("\r\n\t\t    ");
            // Draws the header bar as tables of 1-pixel spacer images whose cells carry CSS
            // classes for outline, shine and shadow. Every image URL is built from
            // img_common_home, so a wrong context path breaks every border image at once.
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
            // Writes the captured "topic" text into the header bar. This works only because the
            // define tag above has already set the attribute.
            if (_jspx_meth_bean_write_0(_jspx_th_html_html_0, _jspx_page_context))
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
            // The left edge of the content box: three 1-pixel-wide cells stretched to full height,
            // each with a border or shadow class.
            out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\">\r\n\t\t        <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td align=\"center\" class=\"bgcontent\" style=\"padding: 10; margin: 0;\">\r\n\t\t        <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"3\"><img src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n\t\t          </tr>\r\n\t\t          ");
            out.write('\t');
            out.write('\t');
            // Adds a green status row only when the request carries a "success" attribute. See the
            // helper for how the text is written.
            if (_jspx_meth_logic_present_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write('\n');
            out.write("\r\n\t\t          <tr>\r\n\t\t            ");
            // Writes any queued error messages into the row, ahead of the form.
            if (_jspx_meth_html_errors_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t            <td colspan=\"2\" width=\"10\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"3\"><img src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\" align=\"center\">\r\n\t\t              ");
            //  html:form
            FormTag _jspx_th_html_form_0 = (FormTag) _jspx_tagPool_html_form_style_action.get(FormTag.class);
            boolean _jspx_th_html_form_0_reused = false;
            try {
              _jspx_th_html_form_0.setPageContext(_jspx_page_context);
              _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
              // The form posts to the NewUser action under /private/user. The action mapping
              // decides which form bean backs the fields below.
              _jspx_th_html_form_0.setAction("/private/user/NewUser.do");
              // The style value contains a double quote followed by an autocomplete attribute.
              // Written unchanged into the style attribute, the quote closes it and the form tag
              // gains autocomplete="off". The text and password fields use the same value for the
              // same reason.
              _jspx_th_html_form_0.setStyle("margin: 0; padding: 0;\" autocomplete=\"off");
              int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
              if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
                do {
                  out.write("\r\n\t\t              ");
                  // The hidden field carries the form bean's csrfToken property so that it is
                  // posted back with the form.
                  if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  // Tab order runs 1 for the user name, 2 and 3 for the two passwords, 4 for every
                  // role checkbox and 5 for the submit image.
                  out.write("\r\n\t\t                <table>\r\n                          <tr>\r\n                            <td nowrap><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_2(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n                            <td align=\"right\">");
                  if (_jspx_meth_html_text_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</td>\r\n                            <td width=\"10\" align=\"right\"><a href=\"#hilfe_header_new\" class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_3(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</a></td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td nowrap><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_4(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n                            <td align=\"right\">");
                  if (_jspx_meth_html_password_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</td>\r\n                            <td colspan=\"2\"></td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td nowrap><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_5(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n                            <td align=\"right\">");
                  if (_jspx_meth_html_password_1(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</td>\r\n                            <td colspan=\"2\"></td>\r\n                          </tr>\r\n\r\n\r\n\t\t\t\t\t\t<tr>\r\n                            <td height=\"20\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                        </tr>\r\n\r\n\t\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t\t<td></td>\r\n                            <td colspan=\"3\" nowrap=\"nowrap\" align=\"left\"><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_6(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write(":</td> \r\n                        </tr>\r\n\r\n                       ");
                  //  logic:iterate
                  IterateTag _jspx_th_logic_iterate_0 = (IterateTag) _jspx_tagPool_logic_iterate_name_id.get(IterateTag.class);
                  boolean _jspx_th_logic_iterate_0_reused = false;
                  try {
                    _jspx_th_logic_iterate_0.setPageContext(_jspx_page_context);
                    _jspx_th_logic_iterate_0.setParent(_jspx_th_html_form_0);
                    _jspx_th_logic_iterate_0.setId("role");
                    _jspx_th_logic_iterate_0.setName("globalroles");
                    int _jspx_eval_logic_iterate_0 = _jspx_th_logic_iterate_0.doStartTag();
                    if (_jspx_eval_logic_iterate_0 != Tag.SKIP_BODY) {
                      // The loop variable is declared only inside the body branch. It is read
                      // after doStartTag because the iterate tag sets the first element there, and
                      // it is read again after each doAfterBody, which moves to the next element.
                      Object role = null;
                      if (_jspx_eval_logic_iterate_0 != Tag.EVAL_BODY_INCLUDE) {
                        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_logic_iterate_0);
                      }
                      role = _jspx_page_context.findAttribute("role");
                      do {
                        // Each row links the role name to the page's setUserRole JavaScript
                        // function with the role's string value inside single quotes.
                        out.write("\r\n                          <tr>\r\n                            <td colspan=\"2\" align=\"right\" style=\"vertical-align: middle\">\r\n                              <a style=\"vertical-align: middle\" href=\"javascript:setUserRole('");
                        out.print(role.toString());
                        out.write("');\"><font class=\"font\" id=\"normal\">");
                        //  bean:message
                        MessageTag _jspx_th_bean_message_7 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
                        boolean _jspx_th_bean_message_7_reused = false;
                        try {
                          _jspx_th_bean_message_7.setPageContext(_jspx_page_context);
                          _jspx_th_bean_message_7.setParent(_jspx_th_logic_iterate_0);
                          // The role string itself is the message key. For a role "admin", the
                          // label is whatever the message resources hold under the key "admin".
                          _jspx_th_bean_message_7.setKey(role.toString());
                          _jspx_th_bean_message_7.doStartTag();
                          if (_jspx_th_bean_message_7.doEndTag() == Tag.SKIP_PAGE) {
                            return;
                          }
                          _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_7);
                          _jspx_th_bean_message_7_reused = true;
                        } finally {
                          JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_7, _jsp_getInstanceManager(), _jspx_th_bean_message_7_reused);
                        }
                        out.write("&nbsp;</font></a>\r\n                              ");
                        //  html:checkbox
                        CheckboxTag _jspx_th_html_checkbox_0 = (CheckboxTag) _jspx_tagPool_html_checkbox_value_tabindex_style_id_style_property_nobody.get(CheckboxTag.class);
                        boolean _jspx_th_html_checkbox_0_reused = false;
                        try {
                          _jspx_th_html_checkbox_0.setPageContext(_jspx_page_context);
                          _jspx_th_html_checkbox_0.setParent(_jspx_th_logic_iterate_0);
                          _jspx_th_html_checkbox_0.setStyle("vertical-align: middle");
                          // The checkbox id, its submitted value and the message key all come from
                          // the same role string. A role present in both globalroles and
                          // localroles therefore yields two elements with the same id on the page.
                          _jspx_th_html_checkbox_0.setStyleId(role.toString());
                          // All global-role checkboxes share the property name globalRoles, so
                          // each checked box adds its role value to that one request parameter.
                          _jspx_th_html_checkbox_0.setProperty("globalRoles");
                          _jspx_th_html_checkbox_0.setValue(role.toString());
                          _jspx_th_html_checkbox_0.setTabindex("4");
                          _jspx_th_html_checkbox_0.doStartTag();
                          if (_jspx_th_html_checkbox_0.doEndTag() == Tag.SKIP_PAGE) {
                            return;
                          }
                          _jspx_tagPool_html_checkbox_value_tabindex_style_id_style_property_nobody.reuse(_jspx_th_html_checkbox_0);
                          _jspx_th_html_checkbox_0_reused = true;
                        } finally {
                          JspRuntimeLibrary.releaseTag(_jspx_th_html_checkbox_0, _jsp_getInstanceManager(), _jspx_th_html_checkbox_0_reused);
                        }
                        out.write("\r\n                            </td>\r\n                            <td width=\"10\">&nbsp;</td>\r\n                          </tr>\r\n                       ");
                        // doAfterBody advances the iterator and returns EVAL_BODY_AGAIN while
                        // elements remain. The role variable is refreshed before the test, so the
                        // next pass uses the new element.
                        int evalDoAfterBody = _jspx_th_logic_iterate_0.doAfterBody();
                        role = _jspx_page_context.findAttribute("role");
                        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                          break;
                      } while (true);
                      // The buffered body is popped only when one was pushed. Whatever the iterate
                      // tag collected is written out by the tag itself when it ends.
                      if (_jspx_eval_logic_iterate_0 != Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.popBody();
                      }
                    }
                    if (_jspx_th_logic_iterate_0.doEndTag() == Tag.SKIP_PAGE) {
                      return;
                    }
                    // Returning the handler here lets the local-roles loop below take the same
                    // instance from the same pool.
                    _jspx_tagPool_logic_iterate_name_id.reuse(_jspx_th_logic_iterate_0);
                    _jspx_th_logic_iterate_0_reused = true;
                  } finally {
                    JspRuntimeLibrary.releaseTag(_jspx_th_logic_iterate_0, _jsp_getInstanceManager(), _jspx_th_logic_iterate_0_reused);
                  }
                  out.write("\r\n                       \r\n                       <tr>\r\n                            <td height=\"20\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                       </tr>\r\n                       \r\n                       <tr>\r\n                       \t\t<td></td>\r\n                            <td colspan=\"3\" nowrap=\"nowrap\" align=\"left\"><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_8(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write(":</td> \r\n                        </tr>\r\n                       ");
                  //  logic:iterate
                  IterateTag _jspx_th_logic_iterate_1 = (IterateTag) _jspx_tagPool_logic_iterate_name_id.get(IterateTag.class);
                  boolean _jspx_th_logic_iterate_1_reused = false;
                  try {
                    _jspx_th_logic_iterate_1.setPageContext(_jspx_page_context);
                    _jspx_th_logic_iterate_1.setParent(_jspx_th_html_form_0);
                    _jspx_th_logic_iterate_1.setId("role");
                    _jspx_th_logic_iterate_1.setName("localroles");
                    int _jspx_eval_logic_iterate_1 = _jspx_th_logic_iterate_1.doStartTag();
                    if (_jspx_eval_logic_iterate_1 != Tag.SKIP_BODY) {
                      Object role = null;
                      if (_jspx_eval_logic_iterate_1 != Tag.EVAL_BODY_INCLUDE) {
                        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_logic_iterate_1);
                      }
                      role = _jspx_page_context.findAttribute("role");
                      do {
                        out.write("\r\n                          <tr>\r\n                            <td colspan=\"2\" align=\"right\" style=\"vertical-align: middle\">\r\n                              <a style=\"vertical-align: middle\" href=\"javascript:setUserRole('");
                        out.print(role.toString());
                        out.write("');\"><font class=\"font\" id=\"normal\">");
                        //  bean:message
                        MessageTag _jspx_th_bean_message_9 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
                        boolean _jspx_th_bean_message_9_reused = false;
                        try {
                          _jspx_th_bean_message_9.setPageContext(_jspx_page_context);
                          _jspx_th_bean_message_9.setParent(_jspx_th_logic_iterate_1);
                          _jspx_th_bean_message_9.setKey(role.toString());
                          _jspx_th_bean_message_9.doStartTag();
                          if (_jspx_th_bean_message_9.doEndTag() == Tag.SKIP_PAGE) {
                            return;
                          }
                          _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_9);
                          _jspx_th_bean_message_9_reused = true;
                        } finally {
                          JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_9, _jsp_getInstanceManager(), _jspx_th_bean_message_9_reused);
                        }
                        out.write("&nbsp;</font></a>\r\n                              ");
                        //  html:checkbox
                        CheckboxTag _jspx_th_html_checkbox_1 = (CheckboxTag) _jspx_tagPool_html_checkbox_value_tabindex_style_id_style_property_nobody.get(CheckboxTag.class);
                        boolean _jspx_th_html_checkbox_1_reused = false;
                        try {
                          _jspx_th_html_checkbox_1.setPageContext(_jspx_page_context);
                          _jspx_th_html_checkbox_1.setParent(_jspx_th_logic_iterate_1);
                          _jspx_th_html_checkbox_1.setStyle("vertical-align: middle");
                          _jspx_th_html_checkbox_1.setStyleId(role.toString());
                          // Local-role selections post under localRoles, so the action can tell
                          // them apart from global ones even when the role strings match.
                          _jspx_th_html_checkbox_1.setProperty("localRoles");
                          _jspx_th_html_checkbox_1.setValue(role.toString());
                          _jspx_th_html_checkbox_1.setTabindex("4");
                          _jspx_th_html_checkbox_1.doStartTag();
                          if (_jspx_th_html_checkbox_1.doEndTag() == Tag.SKIP_PAGE) {
                            return;
                          }
                          _jspx_tagPool_html_checkbox_value_tabindex_style_id_style_property_nobody.reuse(_jspx_th_html_checkbox_1);
                          _jspx_th_html_checkbox_1_reused = true;
                        } finally {
                          JspRuntimeLibrary.releaseTag(_jspx_th_html_checkbox_1, _jsp_getInstanceManager(), _jspx_th_html_checkbox_1_reused);
                        }
                        out.write("\r\n                            </td>\r\n                            <td width=\"10\">&nbsp;</td>\r\n                          </tr>\r\n                       ");
                        int evalDoAfterBody = _jspx_th_logic_iterate_1.doAfterBody();
                        role = _jspx_page_context.findAttribute("role");
                        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                          break;
                      } while (true);
                      if (_jspx_eval_logic_iterate_1 != Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.popBody();
                      }
                    }
                    if (_jspx_th_logic_iterate_1.doEndTag() == Tag.SKIP_PAGE) {
                      return;
                    }
                    _jspx_tagPool_logic_iterate_name_id.reuse(_jspx_th_logic_iterate_1);
                    _jspx_th_logic_iterate_1_reused = true;
                  } finally {
                    JspRuntimeLibrary.releaseTag(_jspx_th_logic_iterate_1, _jsp_getInstanceManager(), _jspx_th_logic_iterate_1_reused);
                  }
                  out.write("\r\n\r\n                          <tr>\r\n                            <td height=\"20\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  // The submit button is an image input named "new" from the language-specific
                  // folder. Clicking it posts the form together with the click coordinates as
                  // new.x and new.y.
                  out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td colspan=\"3\" align=\"right\"><input type=\"image\" name=\"new\" src=\"");
                  out.print(img_home);
                  out.write("/button_createuser.gif\" tabindex=\"5\"/></td>\r\n                          </tr>\r\n\t\t                </table>\r\n\t\t              ");
                  // The form body runs once unless the form tag asks to repeat it.
                  int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
                  if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              // doEndTag closes the form element.
              if (_jspx_th_html_form_0.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              _jspx_tagPool_html_form_style_action.reuse(_jspx_th_html_form_0);
              _jspx_th_html_form_0_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
            }
            out.write("\r\n\t\t            </td>\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\">\r\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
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
            // Second outer row at 20% height, holding the help panel, which uses the hilfe border
            // classes in place of the content classes.
            out.write("\r\n\t\t  </table>\r\n      </td>\r\n\t</tr>\r\n\t<tr style=\"height: 20%;\">\r\n\t  <td>\r\n\t      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\t\t    ");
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
            // Writes the localized help heading in the help panel's title bar.
            if (_jspx_meth_bean_message_10(_jspx_th_html_html_0, _jspx_page_context))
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
            out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\">\r\n\t\t        <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"100%\" align=\"center\" class=\"bghilfe\">\r\n\t\t        <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            // This named anchor is the target of the help link beside the user name field, which
            // points to #hilfe_header_new.
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_new\">");
            if (_jspx_meth_bean_message_11(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</a></font></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\t\t            \t");
            if (_jspx_meth_bean_message_12(_jspx_th_html_html_0, _jspx_page_context))
              return;
            // The small arrow links to #top to scroll back up; no anchor with that name is written
            // on this page.
            out.write("\r\n\t\t\t\t\t</font></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
            out.print(img_common_home);
            out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n\t\t            <td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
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
            out.write("\r\n\r\n          </table>\r\n      </td>\r\n    </tr>\r\n  </table>\r\n</body>\r\n");
            // Ends the html tag's body. A single pass is the norm; the whole page would be written
            // again only if the tag returned EVAL_BODY_AGAIN.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // SKIP_PAGE here stops before the trailing line break is written.
        if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE) {
          return;
        }
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      out.write('\r');
      out.write('\n');
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // handlePageException forwards to the error page named when the page context was created.
        // If no page context exists yet, the throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early returns after SKIP_PAGE, so the page context and its
      // writers go back to the factory. A null context is passed when getPageContext itself
      // failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the localized "global.title" text into the title element. Like every helper below, it
   * returns true only when the tag's doEndTag returned SKIP_PAGE, and false after returning the
   * handler to its pool.
   */
  private boolean _jspx_meth_bean_message_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_0 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_0.setKey("global.title");
      _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    return false;
  }

  /**
   * Writes a script only when the session attribute "shouldRefreshNavTreeView" equals "true". The
   * script reloads top.frames[4] after checking that top, its frames and that frame exist, so a
   * page opened outside the frame set runs nothing. When the attribute is missing or has any other
   * value, the body is skipped.
   */
  private boolean _jspx_meth_logic_equal_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_0 = (EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      if (_jspx_eval_logic_equal_0 != Tag.SKIP_BODY) {
        do {
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_equal_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_logic_equal_value_scope_name.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    return false;
  }

  /**
   * Renders the "side.title.users" text inside the define tag, so the text becomes the define
   * tag's body and is stored as "topic" rather than written to the page.
   */
  private boolean _jspx_meth_bean_message_1(JspTag _jspx_th_bean_define_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_1 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_bean_define_0);
      _jspx_th_bean_message_1.setKey("side.title.users");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }

  /**
   * Writes the "topic" attribute found in any scope. It depends on the define tag above having
   * already stored it.
   */
  private boolean _jspx_meth_bean_write_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_0 = (WriteTag) _jspx_tagPool_bean_write_name_nobody.get(WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_0.setName("topic");
      _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_write_name_nobody.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }

  /**
   * Renders its body only when a request attribute named "success" exists. The nested row is a
   * five-column cell inside the three-column form table.
   */
  private boolean _jspx_meth_logic_present_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    PresentTag _jspx_th_logic_present_0 = (PresentTag) _jspx_tagPool_logic_present_scope_name.get(PresentTag.class);
    boolean _jspx_th_logic_present_0_reused = false;
    try {
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_logic_present_0.setName("success");
      _jspx_th_logic_present_0.setScope("request");
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != Tag.SKIP_BODY) {
        do {
          out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
          if (_jspx_meth_bean_write_1(_jspx_th_logic_present_0, _jspx_page_context))
            return true;
          out.write("</font></td>\n          </tr>\n\t\t");
          int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_logic_present_scope_name.reuse(_jspx_th_logic_present_0);
      _jspx_th_logic_present_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_0, _jsp_getInstanceManager(), _jspx_th_logic_present_0_reused);
    }
    return false;
  }

  /**
   * Writes the "success" request attribute. Filtering is off, so the tag writes the attribute's
   * text as is instead of escaping HTML characters.
   */
  private boolean _jspx_meth_bean_write_1(JspTag _jspx_th_logic_present_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_1 = (WriteTag) _jspx_tagPool_bean_write_name_filter_nobody.get(WriteTag.class);
    boolean _jspx_th_bean_write_1_reused = false;
    try {
      _jspx_th_bean_write_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_1.setParent((Tag) _jspx_th_logic_present_0);
      _jspx_th_bean_write_1.setName("success");
      _jspx_th_bean_write_1.setFilter(false);
      _jspx_th_bean_write_1.doStartTag();
      if (_jspx_th_bean_write_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_write_name_filter_nobody.reuse(_jspx_th_bean_write_1);
      _jspx_th_bean_write_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_1, _jsp_getInstanceManager(), _jspx_th_bean_write_1_reused);
    }
    return false;
  }

  /**
   * The errors tag has no attributes set, so it writes whatever messages are stored under its
   * default error key, typically queued by the action before it returned to this page. When there
   * are none, nothing is written.
   */
  private boolean _jspx_meth_html_errors_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:errors
    ErrorsTag _jspx_th_html_errors_0 = (ErrorsTag) _jspx_tagPool_html_errors_nobody.get(ErrorsTag.class);
    boolean _jspx_th_html_errors_0_reused = false;
    try {
      _jspx_th_html_errors_0.setPageContext(_jspx_page_context);
      _jspx_th_html_errors_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_html_errors_0.doStartTag();
      if (_jspx_th_html_errors_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_errors_nobody.reuse(_jspx_th_html_errors_0);
      _jspx_th_html_errors_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_errors_0, _jsp_getInstanceManager(), _jspx_th_html_errors_0_reused);
    }
    return false;
  }

  /**
   * Writes a hidden input named csrfToken whose value is read from the enclosing form's bean
   * property of the same name.
   */
  private boolean _jspx_meth_html_hidden_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_0 = (HiddenTag) _jspx_tagPool_html_hidden_property_nobody.get(HiddenTag.class);
    boolean _jspx_th_html_hidden_0_reused = false;
    try {
      _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_hidden_0.setProperty("csrfToken");
      _jspx_th_html_hidden_0.doStartTag();
      if (_jspx_th_html_hidden_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_0);
      _jspx_th_html_hidden_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_0_reused);
    }
    return false;
  }

  /**
   * Renders the label for the new user name field.
   */
  private boolean _jspx_meth_bean_message_2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_2 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_2_reused = false;
    try {
      _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_2.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_2.setKey("usersConfig.new.user.id");
      _jspx_th_bean_message_2.doStartTag();
      if (_jspx_th_bean_message_2.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_2);
      _jspx_th_bean_message_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_2, _jsp_getInstanceManager(), _jspx_th_bean_message_2_reused);
    }
    return false;
  }

  /**
   * Renders the user name input, 19 characters wide, at tab position 1. Its value comes from the
   * form bean's userName property, so it is pre-filled when the page is shown again after a failed
   * submit.
   */
  private boolean _jspx_meth_html_text_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:text
    TextTag _jspx_th_html_text_0 = (TextTag) _jspx_tagPool_html_text_tabindex_style_size_property_nobody.get(TextTag.class);
    boolean _jspx_th_html_text_0_reused = false;
    try {
      _jspx_th_html_text_0.setPageContext(_jspx_page_context);
      _jspx_th_html_text_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_text_0.setProperty("userName");
      _jspx_th_html_text_0.setSize("19");
      _jspx_th_html_text_0.setTabindex("1");
      _jspx_th_html_text_0.setStyle("\" autocomplete=\"off");
      _jspx_th_html_text_0.doStartTag();
      if (_jspx_th_html_text_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_text_tabindex_style_size_property_nobody.reuse(_jspx_th_html_text_0);
      _jspx_th_html_text_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_text_0, _jsp_getInstanceManager(), _jspx_th_html_text_0_reused);
    }
    return false;
  }

  /**
   * Renders the help sign that links down to the help text anchor.
   */
  private boolean _jspx_meth_bean_message_3(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_3 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_3_reused = false;
    try {
      _jspx_th_bean_message_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_3.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_3.setKey("global.help.sign");
      _jspx_th_bean_message_3.doStartTag();
      if (_jspx_th_bean_message_3.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_3);
      _jspx_th_bean_message_3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_3, _jsp_getInstanceManager(), _jspx_th_bean_message_3_reused);
    }
    return false;
  }

  /**
   * Renders the label for the first password field.
   */
  private boolean _jspx_meth_bean_message_4(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_4 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_4_reused = false;
    try {
      _jspx_th_bean_message_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_4.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_4.setKey("usersConfig.password");
      _jspx_th_bean_message_4.doStartTag();
      if (_jspx_th_bean_message_4.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_4);
      _jspx_th_bean_message_4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_4, _jsp_getInstanceManager(), _jspx_th_bean_message_4_reused);
    }
    return false;
  }

  /**
   * Renders the first password input, bound to newPassword, at tab position 2.
   */
  private boolean _jspx_meth_html_password_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:password
    PasswordTag _jspx_th_html_password_0 = (PasswordTag) _jspx_tagPool_html_password_tabindex_style_size_property_nobody.get(PasswordTag.class);
    boolean _jspx_th_html_password_0_reused = false;
    try {
      _jspx_th_html_password_0.setPageContext(_jspx_page_context);
      _jspx_th_html_password_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_password_0.setProperty("newPassword");
      _jspx_th_html_password_0.setSize("19");
      _jspx_th_html_password_0.setTabindex("2");
      _jspx_th_html_password_0.setStyle("\" autocomplete=\"off");
      _jspx_th_html_password_0.doStartTag();
      if (_jspx_th_html_password_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_password_tabindex_style_size_property_nobody.reuse(_jspx_th_html_password_0);
      _jspx_th_html_password_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_password_0, _jsp_getInstanceManager(), _jspx_th_html_password_0_reused);
    }
    return false;
  }

  /**
   * Renders the label for the repeated password field.
   */
  private boolean _jspx_meth_bean_message_5(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_5 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_5_reused = false;
    try {
      _jspx_th_bean_message_5.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_5.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_5.setKey("usersConfig.repeat.password");
      _jspx_th_bean_message_5.doStartTag();
      if (_jspx_th_bean_message_5.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_5);
      _jspx_th_bean_message_5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_5, _jsp_getInstanceManager(), _jspx_th_bean_message_5_reused);
    }
    return false;
  }

  /**
   * Renders the confirmation input, bound to newPassword2, at tab position 3. Comparing the two
   * values is left to the code that handles the post.
   */
  private boolean _jspx_meth_html_password_1(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:password
    PasswordTag _jspx_th_html_password_1 = (PasswordTag) _jspx_tagPool_html_password_tabindex_style_size_property_nobody.get(PasswordTag.class);
    boolean _jspx_th_html_password_1_reused = false;
    try {
      _jspx_th_html_password_1.setPageContext(_jspx_page_context);
      _jspx_th_html_password_1.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_password_1.setProperty("newPassword2");
      _jspx_th_html_password_1.setSize("19");
      _jspx_th_html_password_1.setTabindex("3");
      _jspx_th_html_password_1.setStyle("\" autocomplete=\"off");
      _jspx_th_html_password_1.doStartTag();
      if (_jspx_th_html_password_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_password_tabindex_style_size_property_nobody.reuse(_jspx_th_html_password_1);
      _jspx_th_html_password_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_password_1, _jsp_getInstanceManager(), _jspx_th_html_password_1_reused);
    }
    return false;
  }

  /**
   * Renders the heading above the global-role checkboxes; the markup adds a colon after it.
   */
  private boolean _jspx_meth_bean_message_6(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_6 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_6_reused = false;
    try {
      _jspx_th_bean_message_6.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_6.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_6.setKey("userRole.roles");
      _jspx_th_bean_message_6.doStartTag();
      if (_jspx_th_bean_message_6.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_6);
      _jspx_th_bean_message_6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_6, _jsp_getInstanceManager(), _jspx_th_bean_message_6_reused);
    }
    return false;
  }

  /**
   * Renders the heading above the local-role checkboxes, also followed by a colon in the markup.
   */
  private boolean _jspx_meth_bean_message_8(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_8 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_8_reused = false;
    try {
      _jspx_th_bean_message_8.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_8.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_8.setKey("userRole.view");
      _jspx_th_bean_message_8.doStartTag();
      if (_jspx_th_bean_message_8.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_8);
      _jspx_th_bean_message_8_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_8, _jsp_getInstanceManager(), _jspx_th_bean_message_8_reused);
    }
    return false;
  }

  /**
   * Renders the title of the help panel.
   */
  private boolean _jspx_meth_bean_message_10(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_10 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_10_reused = false;
    try {
      _jspx_th_bean_message_10.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_10.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_10.setKey("help_header.help");
      _jspx_th_bean_message_10.doStartTag();
      if (_jspx_th_bean_message_10.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_10);
      _jspx_th_bean_message_10_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_10, _jsp_getInstanceManager(), _jspx_th_bean_message_10_reused);
    }
    return false;
  }

  /**
   * Renders the help heading under the anchor, using the message key exactly as spelled.
   */
  private boolean _jspx_meth_bean_message_11(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_11 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_11_reused = false;
    try {
      _jspx_th_bean_message_11.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_11.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_11.setKey("usersConfig.create.uew.user");
      _jspx_th_bean_message_11.doStartTag();
      if (_jspx_th_bean_message_11.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_11);
      _jspx_th_bean_message_11_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_11, _jsp_getInstanceManager(), _jspx_th_bean_message_11_reused);
    }
    return false;
  }

  /**
   * Renders the body text of the help panel for creating a user.
   */
  private boolean _jspx_meth_bean_message_12(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_12 = (MessageTag) _jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
    boolean _jspx_th_bean_message_12_reused = false;
    try {
      _jspx_th_bean_message_12.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_12.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_12.setKey("usersConfig.help.create.uew.user");
      _jspx_th_bean_message_12.doStartTag();
      if (_jspx_th_bean_message_12.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_12);
      _jspx_th_bean_message_12_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_12, _jsp_getInstanceManager(), _jspx_th_bean_message_12_reused);
    }
    return false;
  }
}
