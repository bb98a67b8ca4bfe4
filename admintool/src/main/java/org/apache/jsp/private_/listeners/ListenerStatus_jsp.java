/*
 * Renders an HTML status page for a listener that must sit inside an admin frameset. _jspService
 * filters the request method, sets up a buffered page context, works out the context path, the
 * user's language and the image folders, then writes a head with redirect scripts and a body of
 * nested tables. Fixed markup is written inline, while each tag use runs in a private helper that
 * borrows a pooled Struts tag handler, runs it and returns true only when the page must stop. The
 * tag pools are shared by all requests: _jspInit creates them, each helper borrows and returns
 * handlers, and _jspDestroy releases them.
 */
package org.apache.jsp.private_.listeners;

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
import org.apache.struts.taglib.html.ErrorsTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.tomcat.InstanceManager;

/**
 * Listener status page. It shows the http and https addresses, the client certificate check,
 * version, start, message count, last message time and origin, and proxy, all read from bean
 * listener_status. Optional success and warning banners come from request attributes. Outside the
 * frameset, the page sends the browser to private/index.jsp.
 */
public final class ListenerStatus_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * The JSP factory is looked up once when the class loads and is shared by all requests and all
   * instances. It hands out the per-request page context, takes it back in the outer finally block
   * of _jspService, and supplies the application context from which the expression factory is
   * read.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Map from included resource path to a long value, filled once in the static block below. The
   * field is not final, but nothing in this class reassigns it or adds to it after that block, and
   * getDependants hands out this same map rather than a copy.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Package names against which the page's expressions may resolve class names. It is built once
   * in the static block and exposed through getPackageImports.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Stays null for the life of the class, because the static block imports no single classes.
   * getClassImports passes that null straight on, so any caller must accept a null set rather than
   * an empty one.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // Lists the included fragments and the frames html file, with paths relative to this page's
    // folder, so the container can tell when one has changed and this page must be rebuilt. The
    // values are only compared, never read here. Capacity 6 covers the six entries: the table
    // rounds up to 8 with a resize threshold of 6, so all six fit without a rehash.
    _jspx_dependants = new HashMap<String,Long>(6);
    // Each key climbs one folder with "..", so all six resources resolve to files directly under
    // /private in the web application. For example /private/listeners/../warning.jspf names
    // /private/warning.jspf, and /private/listeners/../forcing_frames.html names
    // /private/forcing_frames.html.
    _jspx_dependants.put("/private/listeners/../warning.jspf", Long.valueOf(1649248976090L));
    _jspx_dependants.put("/private/listeners/../forcing_frames.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/listeners/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/listeners/../content_header.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/listeners/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/listeners/../success.jspf", Long.valueOf(1649248976086L));
    // The package set is created with default capacity and filled with exactly three servlet
    // packages. It stays mutable, but nothing in this class changes it after the class has loaded.
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // Only whole packages are imported for expression resolution, so the single-class set is left
    // null.
    _jspx_imports_classes = null;
  }

  /**
   * Each pool below holds idle handlers for one tag with one fixed set of attributes, and its name
   * lists the tag and those attributes. Helpers that set the same attributes share a pool. This
   * one serves only the outer html tag, which sets lang.
   */
  private TagHandlerPool _jspx_tagPool_html_html_lang;
  /**
   * Serves every bean:message helper that sets only a key: the head title, the panel title, the
   * status box caption and the nine row labels, twelve helpers in all.
   */
  private TagHandlerPool _jspx_tagPool_bean_message_key;
  /**
   * Used only by the check on the session flag that decides whether the frame reload script is
   * written.
   */
  private TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  /**
   * Holds the one bean:define handler, the one that captures the panel title into the page
   * attribute topic.
   */
  private TagHandlerPool _jspx_tagPool_bean_define_id;
  /**
   * Serves only the writer of topic in the header bar, which sets a name and nothing else.
   */
  private TagHandlerPool _jspx_tagPool_bean_write_name;
  /**
   * Shared by the success and warning checks, which both set a name and the request scope and
   * nothing more.
   */
  private TagHandlerPool _jspx_tagPool_logic_present_scope_name;
  /**
   * Serves only the success and warning writers, the two helpers that set filter to false in
   * addition to a name.
   */
  private TagHandlerPool _jspx_tagPool_bean_write_name_filter;
  /**
   * Holds the handler for html:errors, which gets no attributes beyond its page context and
   * parent.
   */
  private TagHandlerPool _jspx_tagPool_html_errors;
  /**
   * Used by the showLinks check, which compares a bean property rather than a scoped attribute, so
   * it sets name, property and value.
   */
  private TagHandlerPool _jspx_tagPool_logic_equal_value_property_name;
  /**
   * Serves only the admin link message, the one bean:message helper that also sets arg0 and arg1.
   */
  private TagHandlerPool _jspx_tagPool_bean_message_key_arg1_arg0;
  /**
   * Serves the nine value writers, each of which sets the bean name listener_status and one
   * property of it.
   */
  private TagHandlerPool _jspx_tagPool_bean_write_property_name;

  /**
   * Both fields start null and are set at most once each, by their getters below. Code should read
   * them only through those getters, since a direct read before first use yields null.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  /**
   * Returns the shared static map itself, so every call on every instance sees the same six
   * entries.
   */
  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  /**
   * Returns the three-package set built in the static block.
   */
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  /**
   * Returns null, as set in the static block, rather than an empty set.
   */
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Lazy creation with a double check. The field is volatile so other threads never see a
   * half-built reference. The second check inside the lock stops two threads from both creating
   * it.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
    // The unsynchronized first check lets every call after creation return the cached factory
    // without taking the lock.
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // Asks the JSP factory for the application context of this page's servlet context and
          // takes its expression factory. getServletConfig must already be set, so this only works
          // after the servlet has been initialised.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  /**
   * Same double-checked pattern. The instance manager is needed by releaseTag in every finally
   * block, so the first tag release of the first request creates it.
   */
  public InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          // Gets the instance manager for this page's servlet config. It is the same manager that
          // later destroys every handler releaseTag does not put back into a pool.
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * One pool per distinct set of tag attributes. A pooled handler is only handed to calls that set
   * the same attributes, so it never carries a value left from a differently configured use. Every
   * pool created here must also be released in _jspDestroy.
   */
  public void _jspInit() {
    // Each call builds a separate pool configured from this page's servlet config. The eleven
    // calls are independent, so their order does not matter, but _jspService must not run before
    // this method, or the pools are still null and the first get throws a NullPointerException.
    _jspx_tagPool_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name_filter = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_errors = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_property_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key_arg1_arg0 = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_property_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases each pool created in _jspInit. A pool added there needs a matching release here, or
   * its handlers outlive the page.
   */
  public void _jspDestroy() {
    // Release empties a pool and releases the handlers still idle in it. Handlers borrowed by a
    // request that is still running are not in the pool at that moment, so they are not touched
    // here.
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_id.release();
    _jspx_tagPool_bean_write_name.release();
    _jspx_tagPool_logic_present_scope_name.release();
    _jspx_tagPool_bean_write_name_filter.release();
    _jspx_tagPool_html_errors.release();
    _jspx_tagPool_logic_equal_value_property_name.release();
    _jspx_tagPool_bean_message_key_arg1_arg0.release();
    _jspx_tagPool_bean_write_property_name.release();
  }

  /**
   * Handles one request: the method filter, page context setup, then the whole page written
   * through out. Every exit, whether normal, an early return after SKIP_PAGE or an exception,
   * passes through the outer finally that returns the page context. Instance fields are only read
   * here, so many requests can run on the same instance at once.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // Error dispatches are served for any method; otherwise only GET, POST, HEAD and OPTIONS.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      // The method name is compared case by case with equals, so a request using "get" in lower
      // case falls into the 405 branch below.
      final String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body. The page itself is not
      // rendered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method gets status 405 with the same Allow list, so the client learns which
      // methods are accepted.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        // sendError commits the response with status 405. Returning at once means no page context
        // is created and nothing else is written; the outer try is never entered, so there is
        // nothing to release.
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // pageContext and application are final and assigned exactly once inside the try.
    // _jspx_page_context starts null and stays null until getPageContext succeeds, which is what
    // the catch and the outer finally test.
    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    JspWriter out = null;
    // _jspx_out remembers the page's own writer for the whole request, even while out points at a
    // pushed body buffer.
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type must be set before any output, because the response writer fixes its
      // character encoding when it is first obtained. UTF-8 here matches the meta tag written in
      // head.
      response.setContentType("text/html;charset=UTF-8");
      // The page context uses "../error.jsp" as its error page, requires a session, and buffers
      // 8192 characters with autoflush. Until 8192 characters have been written nothing is
      // committed, so a failure in that window can still clear the buffer and forward to the error
      // page instead of leaving a half-drawn table.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      // Because the page context was asked for a session, getSession returns the existing session
      // or one created for this request, so session is normally set from here on.
      session = pageContext.getSession();
      // out is the page's buffered writer. The inline markup writes through this variable, while
      // the helpers fetch whatever writer the page context holds at the moment they run.
      out = pageContext.getOut();
      _jspx_out = out;

      // The doctype follows five line breaks and is written before the html tag's handler starts,
      // so it sits outside the element that handler opens.
      out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      //  html:html
      HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_tagPool_html_html_lang.get(HtmlTag.class);
      boolean _jspx_th_html_html_0_reused = false;
      try {
        // setPageContext and setParent must come before doStartTag. A null parent marks this as
        // the outermost tag, and every helper below except the nested ones receives this handler
        // as its parent.
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        // Makes the html tag write a lang attribute taken from the current locale.
        _jspx_th_html_html_0.setLang(true);
        // HtmlTag's doStartTag writes the opening html element and answers EVAL_BODY_INCLUDE, so
        // the body below writes straight through out with no buffer pushed.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        // The whole page body sits inside this loop. It repeats only while doAfterBody returns
        // EVAL_BODY_AGAIN.
        if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
          int evalDoAfterBody;
          do {
            out.write("\r\n<head>\r\n<title>");
            // Each helper returns true only when its tag answered SKIP_PAGE. The caller then
            // returns immediately so nothing further is written; every later helper call follows
            // the same rule.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            // The stylesheet path is relative, so it resolves one folder above this page's URL.
            // For a page at /app/private/listeners/Status.do it becomes /app/private/ followed by
            // the file name.
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
            // The context path is "" for the root application and otherwise starts with "/" and
            // has no trailing slash. Both context and home keep that form, so the paths appended
            // to them must begin with "/".
            String contextPath = request.getContextPath();
            String context = contextPath;
            String home = contextPath;
            if ("".equals(contextPath)) {
              context = "";
              home = "";
            }
            // Prefer the locale chosen in the Struts session, fall back to the request locale.
            String language = null;
            Locale _locale = null;
            if (session != null) {
              // The session value is cast to Locale. Any other type stored under that key throws a
              // ClassCastException here, which the catch below sends to the error page.
              _locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE");
              if (_locale != null) {
                language = _locale.getLanguage();
              }
            }
            // Falls back to the request locale when the session holds none. Per the servlet API,
            // getLocale falls back to the server default rather than null, so language is always
            // set before the image lookup below.
            if (_locale == null) {
              _locale = request.getLocale();
              language = _locale.getLanguage();
            }
            // Web path of the image root, used in two ways: as a resource path for getRealPath to
            // find the folder on disk, and appended to the context path to build image URLs.
            String imgs_home = "/private/imgs";
            // For example, language "de" gives "img_de".
            String img_home = new StringBuilder("img_").append(language).toString();
            // getRealPath can return null when the resources are not on disk. String.valueOf then
            // produces "null/img_de", which never exists, so the generic folder is chosen.
            String realPath = application.getRealPath(imgs_home);
            // With a real path of /www/private/imgs and language "de", the folder tested is
            // /www/private/imgs/img_de; the test is repeated on every request.
            File imgFolder = new File(new StringBuilder(String.valueOf(realPath)).append("/")
                    .append(img_home).toString());
            // With context "/app" and language "de", an existing folder gives
            // "/app/private/imgs/img_de". A missing folder falls back to "/app/private/imgs/img".
            if (imgFolder.exists()) {
              img_home = new StringBuilder(String.valueOf(home)).append(imgs_home).append("/")
                      .append(img_home).toString();
            } else {
              img_home = new StringBuilder(String.valueOf(home)).append(imgs_home).append("/img")
                      .toString();
            }
            // Shared spacer images. Context "/app" gives "/app/private/imgs/img_common" and the
            // root context gives "/private/imgs/img_common". Every 1p.gif below is resolved
            // against this value.
            String commonImageHome = new StringBuilder(String.valueOf(home)).append(imgs_home)
                    .append("/img_common").toString();
            // ResourceBundle.getBundle throws MissingResourceException when no bundle exists for a
            // path, and the catch below then sends the page to its error page. Bundles are cached
            // by ResourceBundle, so repeated requests do not reload them.
            ResourceBundle.getBundle(Util.getApplicationResources_Path(), _locale);
            ResourceBundle.getBundle(Util.getCertificateResources_Path(), _locale);
            PropertyMessageResources resources = XmlPipeForm._messages_for_jsp_pmr;
            ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), _locale);
            ResourceBundle.getBundle(Util.getOptions_Path(), _locale);
            out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
            // Exposes the context path to page scripts as the variable context. The frame script
            // below builds its redirect prefix from it, so this must be written before that
            // script.
            out.print( "\"" + context + "\"" );
            // The script that defines context closes here, before the optional reload script and
            // before the redirect script that reads context.
            out.write(";\r\n</script>\r\n\r\n\r\n");
            out.write('\r');
            out.write('\n');
            // Adds a script that reloads a frame of the top window, but only while the session
            // flag is "true". It sits in head, before the frame redirect script.
            if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write('\r');
            out.write('\n');
            out.write('\r');
            out.write('\n');
            // If the top window is not private/index.jsp, the browser is sent there with this
            // page's path after "private/" plus any query string as the query. This keeps the page
            // inside the frameset. With context "/app" and path
            // "/app/private/listeners/Status.do", the top window goes to
            // "/app/private/index.jsp?listeners/Status.do".
            out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
            // Writes the last script tag of head, closes head and opens the body with a
            // full-height outer table. Its inner table has three rows, written in turn below: the
            // header bar, the content row and the bottom shadow.
            out.write("\r\n<script src=\"../pontonxp.js\" type=\"text/javascript\"></script>\r\n</head>\r\n\r\n<body marginheight=\"2\" marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\r\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"height: 100%;\">\r\n    <tr style=\"height: 100%;\">\r\n      <td>\r\n\t\t  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t    ");
            //  bean:define
            DefineTag _jspx_th_bean_define_0 = (DefineTag) _jspx_tagPool_bean_define_id.get(DefineTag.class);
            boolean _jspx_th_bean_define_0_reused = false;
            try {
              _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
              _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
              // With only id set, and neither name nor value, the define tag takes its value from
              // its evaluated body.
              _jspx_th_bean_define_0.setId("topic");
              // The define tag answers EVAL_BODY_BUFFERED from doStartTag, so the buffered branch
              // below is the one taken and the title text is captured rather than sent.
              int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
              if (_jspx_eval_bean_define_0 != Tag.SKIP_BODY) {
                // If doStartTag asks for a buffered body rather than EVAL_BODY_INCLUDE, out is
                // switched to a pushed body buffer. The message written in the loop is then
                // captured by bean:define and stored under id "topic" instead of reaching the
                // response.
                if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
                  out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
                }
                int evalDoAfterBodyDefine;
                do {
                  out.write("\r\n\t\t    \t");
                  if (_jspx_meth_bean_message_1(_jspx_th_bean_define_0, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t\t");
                  // The define tag's doAfterBody reads the buffered text and answers SKIP_BODY, so
                  // this loop body runs once.
                  evalDoAfterBodyDefine = _jspx_th_bean_define_0.doAfterBody();
                } while (evalDoAfterBodyDefine == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
                if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
                  // Must pair with startBufferedBody above. Without it, out would keep pointing at
                  // the captured body, and the rest of the page would be written into that buffer
                  // instead of the response.
                  out = _jspx_page_context.popBody();
                }
              }
              // SKIP_PAGE from a tag ends the page at once. The enclosing finally blocks still
              // release each handler and the page context.
              if (_jspx_th_bean_define_0.doEndTag() == Tag.SKIP_PAGE)
                return;
              // The handler goes back to its pool only after a normal doEndTag. The flag tells
              // releaseTag in the finally block that this has happened. If the tag throws or ends
              // the page first, the flag stays false and the handler is released instead of
              // pooled.
              _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
              _jspx_th_bean_define_0_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
            }
            // findAttribute searches page, request, session and application scope in that order.
            // bean:define stored topic in page scope, so that copy is found first.
            String topic = (String) _jspx_page_context.findAttribute("topic");
            out.write("\r\n\r\n\t\t    ");
            // Header bar of the frame: a 3-pixel left corner, a stretching middle that holds the
            // title, and a 4-pixel right corner with shadow. Each part is a small table of 1-pixel
            // cells coloured by CSS class, and each cell holds the same 1p.gif so it keeps its
            // size.
            out.write("\t<tr valign=\"baseline\">\n\t   <td width=\"3\" height=\"17\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            // Each print inserts the spacer folder. For context /app, the print plus the following
            // "/1p.gif" gives /app/private/imgs/img_common/1p.gif.
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // Middle part of the header: two 1-pixel lines, the 12-pixel title row, then three
            // 1-pixel lines, which adds up to the 17-pixel height of its cell. The title cell
            // spans the full width and grows with the text the topic writer puts in it.
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"17\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
            if (_jspx_meth_bean_write_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</font></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // Right corner of the header: a 4-pixel table whose far-right cells use the outer
            // shadow classes, so the frame appears to cast a shadow to the right.
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"17\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershaded\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershadeh\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
            // Content row: a 3-pixel left border of three full-height 1-pixel columns, then the
            // content cell, then a 4-pixel right border.
            out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\">\r\n\t\t        <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // The content table starts with a row of five cells holding only spaces, which sets
            // its column count. The banner, spacer and status box rows all use colspan 5 against
            // it.
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td valign=\"top\" align=\"center\" class=\"bgcontent\">\r\n\t\t        <!-- YOUR CONTENT-->\r\n\t\t        <table align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t        \t<tr>\r\n\t\t\t            <td>&nbsp;</td>\r\n\t\t\t            <td>&nbsp;</td>\r\n\t\t\t            <td>&nbsp;</td>\r\n\t\t\t            <td>&nbsp;</td>\r\n\t\t\t            <td>&nbsp;</td>\r\n\t\t\t        </tr>\r\n\t\t\t        ");
            out.write('\t');
            out.write('\t');
            // The success banner row appears only when the request carries an attribute "success".
            // Otherwise nothing is written between the spacer row and the warning check.
            if (_jspx_meth_logic_present_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write('\n');
            out.write("\r\n\t\t\t        ");
            out.write('\t');
            out.write('\t');
            // The warning banner row likewise needs the request attribute "warning". Both banners
            // can appear together, with success first.
            if (_jspx_meth_logic_present_1(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write('\n');
            out.write("\r\n\t\t\t        <tr>\r\n\t\t\t           ");
            // Prints the Struts messages queued for this request. With none queued it writes
            // nothing, leaving the row empty.
            if (_jspx_meth_html_errors_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t        </tr>\r\n                    ");
            // The admin link row is drawn between the error row and the status box, and only under
            // its showLinks condition.
            if (_jspx_meth_logic_equal_1(_jspx_th_html_html_0, _jspx_page_context))
              return;
            // Ten-pixel spacer row between the messages above and the status box below.
            out.write("\r\n\t\t\t        <tr>\r\n\t\t\t           <td height=\"10\" colspan=\"5\"><img src=\"");
            out.print( commonImageHome );
            // Status box: a centred table 500 pixels wide with five columns. The outer two are
            // 1-pixel borders drawn with the menuoutline class, and the inner three hold label,
            // gap and value. Each horizontal rule is a colspan 5 row of height 1.
            out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n\t\t\t        </tr>\r\n\r\n\t\t\t        <tr>\r\n\t\t\t        \t<td colspan=\"5\" width=\"100%\">\r\n\t\t\t        \t\t<table width=\"500\" align=\"center\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\r\n\t\t\t        \t\t\t<tr>\r\n\t\t\t\t\t\t\t      <td colspan=\"5\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t    </tr>\r\n\r\n\t\t\t\t\t\t        <tr class=\"bgmenu\">\r\n\t\t\t\t\t\t\t      <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // The caption row uses the bgmenu class and centres its text across the three inner
            // columns.
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t      <td colspan=\"3\" align=\"center\">&nbsp;<font class=\"font\" id=\"normal\">");
            if (_jspx_meth_bean_message_3(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</font>&nbsp;</td>\r\n\t\t\t\t\t\t\t      <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t    </tr>\r\n\r\n\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t\t\t   <td colspan=\"5\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t\t</tr>\r\n\t\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // An empty row of spaces between the borders, used as vertical padding below the
            // caption rule.
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t        </tr>\r\n\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // Each data row follows one pattern: left border, left-aligned label cell, a 10% gap,
            // value cell, right border. The label helper runs first and the value helper second,
            // inside the same row.
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_4(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            // Each value row reads one property of listener_status, in this order: httpIp,
            // httpsIp, httpsClientCertCheck, listenerVersion, uptime, messageCount,
            // lastMessageTime, lastMessageIP, proxyIp. Each is paired with the label written just
            // before it.
            if (_jspx_meth_bean_write_3(_jspx_th_html_html_0, _jspx_page_context))
              return;
            // The space after each value keeps the cell from collapsing when the property is null,
            // since the write tag then outputs nothing.
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_5(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            if (_jspx_meth_bean_write_4(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\r\n\r\n\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_6(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            if (_jspx_meth_bean_write_5(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // The padding row, rule and second padding row here divide the address and certificate
            // rows above from the listener rows below.
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\r\n\t\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t        </tr>\r\n\r\n\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t\t\t   <td colspan=\"5\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t\t</tr>\r\n\r\n\t\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t        </tr>\r\n\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_7(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            if (_jspx_meth_bean_write_6(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_8(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            if (_jspx_meth_bean_write_7(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_9(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            if (_jspx_meth_bean_write_8(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_10(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            if (_jspx_meth_bean_write_9(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_11(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            if (_jspx_meth_bean_write_10(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // Padding row closing the listener section. The empty cell in the following row has
            // height 100% and takes up any spare height of the box.
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\t\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t        </tr>\r\n\r\n\t\t\t\t\t\t          <tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td colspan=\"3\" height=\"100%\"></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\r\n\r\n\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t\t      <td colspan=\"5\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // The rule above and this padding row open the proxy section.
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t    </tr>\r\n\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t        </tr>\r\n\r\n\t\t\t\t\t\t\t    \t<tr>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t            <td height=\"10\" align=\"left\"><font class=\"font\" id=\"normal\">\r\n\t\t\t\t\t\t               &nbsp;");
            if (_jspx_meth_bean_message_12(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"10%\">&nbsp;</td>\r\n\t\t\t\t\t\t            <td height=\"10\"><font class=\"font\" id=\"content\">\r\n\t\t\t\t\t\t               ");
            if (_jspx_meth_bean_write_11(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("&nbsp;\r\n\t\t\t\t\t\t            </font></td>\r\n\t\t\t\t\t\t            <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          </tr>\r\n\r\n  \t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t          <td>&nbsp;</td>\r\n\t\t\t\t\t\t          <td width=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t        </tr>\r\n\r\n\t\t\t\t\t\t\t    <tr>\r\n\t\t\t\t\t\t\t      <td colspan=\"5\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            // Closes the status box, the content table and the content cell, then draws the right
            // border of the content row, four 1-pixel columns in line with the 4-pixel corner of
            // the header.
            out.write("/1p.gif\"></td>\r\n\t\t\t\t\t\t\t    </tr>\r\n\r\n\t\t\t\t    \t\t</table>\r\n\t\t\t\t    \t</td>\r\n\t\t\t\t    </tr>\r\n\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\">\r\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t\t  </td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
            // Bottom shadow row: a 3-pixel left piece, a full-width strip of four 1-pixel lines,
            // and a 4-pixel right piece, mirroring the corners of the header bar.
            out.write("\t<tr>\n\t   <td width=\"3\" height=\"4\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"4\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
            out.print( commonImageHome );
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
            // Closes the inner and outer tables and the body. The closing html element is not
            // written here; it comes from the html tag after this loop.
            out.write("\r\n\r\n\t\t  </table>\r\n      </td>\r\n\t</tr>\r\n  </table>\r\n</body>\r\n");
            evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
          } while (evalDoAfterBody == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
        }
        // HtmlTag's doEndTag writes the closing html element, so a SKIP_PAGE answer here stops
        // only after the whole page has been written.
        if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE)
          return;
        // Pool return happens only on this normal path. An exception or SKIP_PAGE skips it, and
        // the finally block below releases the handler instead.
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      // Trailing line breaks go to the page writer after the closing html element, outside any
      // tag.
      out.write("\r\n\r\n");
    } catch (Throwable t) {
      // A SkipPageException only means a tag asked to stop rendering. It is swallowed here, so the
      // output written so far stands and no error page is shown.
      if (!(t instanceof SkipPageException)){
        // Reset to the top-level writer. The failure may have happened while bean:define had a
        // body buffer pushed, which leaves out pointing at that buffer instead of the response.
        out = _jspx_out;
        // An unbuffered writer has nothing to clear. Once the response is committed the buffer can
        // only be flushed. Otherwise the partial page is discarded so the error page starts from
        // an empty body.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // With a page context, the throwable goes through the page's error handling and error
        // page. Without one, because getPageContext itself failed, it is wrapped so the container
        // still receives a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // This runs on every exit, including the early returns after SKIP_PAGE and after an
      // exception, so the page context always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the global title into the head title element. Returns true only when the tag answered
   * SKIP_PAGE.
   */
  private boolean _jspx_meth_bean_message_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_0 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
      // The key is looked up in the Struts message resources for the locale Struts resolves for
      // this user, and the text lands between the title tags.
      _jspx_th_bean_message_0.setKey("global.title");
      // The message is written during doStartTag. With no body to run, only doEndTag's answer can
      // stop the page.
      _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    // False tells _jspService to go on writing. By this point the handler is already back in its
    // pool.
    return false;
  }

  /**
   * Emits the frame reload script under the session flag. Returns true only on SKIP_PAGE; false
   * lets the page continue.
   */
  private boolean _jspx_meth_logic_equal_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    // Helpers that write markup of their own take the writer the page context holds now. At this
    // point no body buffer is pushed, so it is the page writer.
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_0 = (EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
      // Only a session attribute shouldRefreshNavTreeView that compares equal to "true" shows the
      // reload script.
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      // EqualTag answers SKIP_BODY when the values differ, so no script is written. An absent
      // session attribute compares as an empty string and never equals "true".
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      if (_jspx_eval_logic_equal_0 != Tag.SKIP_BODY) {
        int evalDoAfterBody;
        do {
          // The guard tests top, top.frames and top.frames[4] in turn, so the reload is skipped
          // without a script error when the page is not inside a frameset with at least five
          // frames.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
        } while (evalDoAfterBody == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
      }
      if (_jspx_th_logic_equal_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_equal_value_scope_name.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    return false;
  }

  /**
   * Writes the panel title inside the bean:define body. The text therefore lands in the buffered
   * body that becomes the page attribute topic, not directly in the response.
   */
  private boolean _jspx_meth_bean_message_1(JspTag _jspx_th_bean_define_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_1 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      // The parent is the define handler, not the html tag, because this message runs inside the
      // define body.
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_bean_define_0);
      _jspx_th_bean_message_1.setKey("listenerMonitor.title");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }

  /**
   * Prints the page attribute topic, captured by bean:define, into the header bar. It must run
   * after that define, or there is nothing to print. Filtering is left at its default.
   */
  private boolean _jspx_meth_bean_write_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_0 = (WriteTag) _jspx_tagPool_bean_write_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_html_html_0);
      // With a name and no scope, the tag searches all scopes in turn and finds the page-scope
      // copy that the define stored.
      _jspx_th_bean_write_0.setName("topic");
      _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }

  /**
   * Draws the success row only when request attribute "success" exists. Returns true only if a tag
   * answered SKIP_PAGE.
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
      // PresentTag answers EVAL_BODY_INCLUDE when a non-null attribute exists in request scope, so
      // the body writes straight to the page writer with no buffer.
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != Tag.SKIP_BODY) {
        int evalDoAfterBody;
        do {
          out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
          // The nested writer gets this present handler as its parent. A true result is passed
          // straight up, so _jspService stops as well.
          if (_jspx_meth_bean_write_1(_jspx_th_logic_present_0, _jspx_page_context))
            return true;
          out.write("</font></td>\n          </tr>\n\t\t");
          evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
        } while (evalDoAfterBody == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
      }
      if (_jspx_th_logic_present_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_present_scope_name.reuse(_jspx_th_logic_present_0);
      _jspx_th_logic_present_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_0, _jsp_getInstanceManager(), _jspx_th_logic_present_0_reused);
    }
    return false;
  }

  /**
   * Writes the request attribute "success" into the banner cell. It uses the name_filter pool
   * because it sets filter, so plain write handlers are never mixed with it.
   */
  private boolean _jspx_meth_bean_write_1(JspTag _jspx_th_logic_present_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_1 = (WriteTag) _jspx_tagPool_bean_write_name_filter.get(WriteTag.class);
    boolean _jspx_th_bean_write_1_reused = false;
    try {
      _jspx_th_bean_write_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_1.setParent((Tag) _jspx_th_logic_present_0);
      _jspx_th_bean_write_1.setName("success");
      // With filtering off, characters such as < and & in the attribute are written as they are,
      // so markup inside the success text is rendered as markup instead of being shown as text.
      _jspx_th_bean_write_1.setFilter(false);
      _jspx_th_bean_write_1.doStartTag();
      if (_jspx_th_bean_write_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_name_filter.reuse(_jspx_th_bean_write_1);
      _jspx_th_bean_write_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_1, _jsp_getInstanceManager(), _jspx_th_bean_write_1_reused);
    }
    return false;
  }

  /**
   * Draws the warning row only when request attribute "warning" exists. Returns true only on
   * SKIP_PAGE.
   */
  private boolean _jspx_meth_logic_present_1(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    PresentTag _jspx_th_logic_present_1 = (PresentTag) _jspx_tagPool_logic_present_scope_name.get(PresentTag.class);
    boolean _jspx_th_logic_present_1_reused = false;
    try {
      _jspx_th_logic_present_1.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_1.setParent((Tag) _jspx_th_html_html_0);
      // Same request scope as the success check, under the name "warning". The two checks are
      // independent, so either, both or neither banner may appear.
      _jspx_th_logic_present_1.setName("warning");
      _jspx_th_logic_present_1.setScope("request");
      int _jspx_eval_logic_present_1 = _jspx_th_logic_present_1.doStartTag();
      if (_jspx_eval_logic_present_1 != Tag.SKIP_BODY) {
        int evalDoAfterBody;
        do {
          // The warning cell has width 100%, where the success cell has nowrap instead. A long
          // warning therefore wraps, while a long success text widens the table.
          out.write("\n          <tr>\n            <td colspan=\"5\" width=\"100%\"><font class=\"font\" id=\"warning\">");
          if (_jspx_meth_bean_write_2(_jspx_th_logic_present_1, _jspx_page_context))
            return true;
          out.write("</font></td>\n          </tr>\n\t\t");
          evalDoAfterBody = _jspx_th_logic_present_1.doAfterBody();
        } while (evalDoAfterBody == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
      }
      if (_jspx_th_logic_present_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_present_scope_name.reuse(_jspx_th_logic_present_1);
      _jspx_th_logic_present_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_1, _jsp_getInstanceManager(), _jspx_th_logic_present_1_reused);
    }
    return false;
  }

  /**
   * Writes the request attribute "warning" into the banner cell, using the same filter-setting
   * pool as the success text.
   */
  private boolean _jspx_meth_bean_write_2(JspTag _jspx_th_logic_present_1, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_2 = (WriteTag) _jspx_tagPool_bean_write_name_filter.get(WriteTag.class);
    boolean _jspx_th_bean_write_2_reused = false;
    try {
      _jspx_th_bean_write_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_2.setParent((Tag) _jspx_th_logic_present_1);
      _jspx_th_bean_write_2.setName("warning");
      // Filtering is off here as well, so the warning text reaches the page without HTML escaping,
      // just like the success text.
      _jspx_th_bean_write_2.setFilter(false);
      _jspx_th_bean_write_2.doStartTag();
      if (_jspx_th_bean_write_2.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_name_filter.reuse(_jspx_th_bean_write_2);
      _jspx_th_bean_write_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_2, _jsp_getInstanceManager(), _jspx_th_bean_write_2_reused);
    }
    return false;
  }

  /**
   * Renders the Struts messages of the request. Returns true only when the tag answered SKIP_PAGE.
   */
  private boolean _jspx_meth_html_errors_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:errors
    ErrorsTag _jspx_th_html_errors_0 = (ErrorsTag) _jspx_tagPool_html_errors.get(ErrorsTag.class);
    boolean _jspx_th_html_errors_0_reused = false;
    try {
      _jspx_th_html_errors_0.setPageContext(_jspx_page_context);
      _jspx_th_html_errors_0.setParent((Tag) _jspx_th_html_html_0);
      // ErrorsTag writes everything during doStartTag. With no property set, it prints the queued
      // messages of every property, not just those of one field.
      _jspx_th_html_errors_0.doStartTag();
      if (_jspx_th_html_errors_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_html_errors.reuse(_jspx_th_html_errors_0);
      _jspx_th_html_errors_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_errors_0, _jsp_getInstanceManager(), _jspx_th_html_errors_0_reused);
    }
    return false;
  }

  /**
   * Optional row linking to listener administration. It is shown only when property showLinks of
   * bean listener_status equals "true". The body runs once unless doAfterBody returns
   * EVAL_BODY_AGAIN.
   */
  private boolean _jspx_meth_logic_equal_1(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_1 = (EqualTag) _jspx_tagPool_logic_equal_value_property_name.get(EqualTag.class);
    boolean _jspx_th_logic_equal_1_reused = false;
    try {
      _jspx_th_logic_equal_1.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_1.setParent((Tag) _jspx_th_html_html_0);
      // No scope is set, so listener_status is searched in page, request, session and application
      // scope in turn. The property value is compared in its string form, so a boolean property
      // true matches the value "true".
      _jspx_th_logic_equal_1.setName("listener_status");
      _jspx_th_logic_equal_1.setProperty("showLinks");
      _jspx_th_logic_equal_1.setValue("true");
      int _jspx_eval_logic_equal_1 = _jspx_th_logic_equal_1.doStartTag();
      if (_jspx_eval_logic_equal_1 != Tag.SKIP_BODY) {
        int evalDoAfterBody;
        do {
          // The message cell is 500 pixels wide, the same as the status box below, and the narrow
          // right-aligned cell in front of it holds only a space.
          out.write("\r\n                     <tr>\r\n\t\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t\t\t<td colspan=\"5\">\r\n\t\t\t\t\t\t\t<table width=\"100%\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\r\n\t\t\t\t\t\t\t\t<tr>\r\n\t\t\t\t\t\t\t\t\t<td width=\"1%\" nowrap=\"nowrap\" valign=\"top\" align=\"right\"><font class=\"font\" id=\"content\">&nbsp;</font></td>\r\n\t\t\t\t\t\t\t\t\t<td width=\"500\"><font class=\"font\" id=\"content\">");
          if (_jspx_meth_bean_message_2(_jspx_th_logic_equal_1, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n\t\t\t\t\t\t\t\t</tr>\r\n\t\t\t\t\t\t\t</table>\r\n\t\t\t\t\t\t</td>\r\n                     </tr>\r\n                    ");
          evalDoAfterBody = _jspx_th_logic_equal_1.doAfterBody();
        } while (evalDoAfterBody == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
      }
      if (_jspx_th_logic_equal_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_equal_value_property_name.reuse(_jspx_th_logic_equal_1);
      _jspx_th_logic_equal_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_1, _jsp_getInstanceManager(), _jspx_th_logic_equal_1_reused);
    }
    return false;
  }

  /**
   * arg0 and arg1 are the opening and closing anchor tags substituted into the message's {0} and
   * {1} placeholders. Each translation therefore decides which words form the link to the listener
   * admin tab in the rhs frame. This helper uses its own pool because it sets the two args, so
   * handlers from the plain key pool never carry them.
   */
  private boolean _jspx_meth_bean_message_2(JspTag _jspx_th_logic_equal_1, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_2 = (MessageTag) _jspx_tagPool_bean_message_key_arg1_arg0.get(MessageTag.class);
    boolean _jspx_th_bean_message_2_reused = false;
    try {
      _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_2.setParent((Tag) _jspx_th_logic_equal_1);
      _jspx_th_bean_message_2.setKey("listener.show.listener.admin");
      // The href is relative, so it resolves against this page's folder. From
      // /app/private/listeners/ it points to /app/private/listeners/ShowListenersTab.do with
      // tabName set to listeneradmin.
      _jspx_th_bean_message_2.setArg0("<a href=\"ShowListenersTab.do?tabName=listeneradmin\" target=\"rhs\" target=\"rhs\">");
      _jspx_th_bean_message_2.setArg1("</a>");
      _jspx_th_bean_message_2.doStartTag();
      if (_jspx_th_bean_message_2.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_arg1_arg0.reuse(_jspx_th_bean_message_2);
      _jspx_th_bean_message_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_2, _jsp_getInstanceManager(), _jspx_th_bean_message_2_reused);
    }
    return false;
  }

  /**
   * Caption of the status box. Uses the plain key pool, like every label helper below, since only
   * key is set.
   */
  private boolean _jspx_meth_bean_message_3(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_3 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_3_reused = false;
    try {
      _jspx_th_bean_message_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_3.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_3.setKey("listenerMonitor.header");
      _jspx_th_bean_message_3.doStartTag();
      if (_jspx_th_bean_message_3.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_3);
      _jspx_th_bean_message_3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_3, _jsp_getInstanceManager(), _jspx_th_bean_message_3_reused);
    }
    return false;
  }

  /**
   * Label for the http address row, whose value comes from httpIp.
   */
  private boolean _jspx_meth_bean_message_4(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_4 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_4_reused = false;
    try {
      _jspx_th_bean_message_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_4.setParent((Tag) _jspx_th_html_html_0);
      // The label text lives in the message resources under this key, so renaming the key here
      // needs the same change in every translation.
      _jspx_th_bean_message_4.setKey("listenerMonitor.http");
      _jspx_th_bean_message_4.doStartTag();
      if (_jspx_th_bean_message_4.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_4);
      _jspx_th_bean_message_4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_4, _jsp_getInstanceManager(), _jspx_th_bean_message_4_reused);
    }
    return false;
  }

  /**
   * Value cells write one property of bean listener_status, whose getter is called on every
   * request. Without ignore set, a missing bean makes the tag throw, and the page then goes to its
   * error page. Filtering is left at its default.
   */
  private boolean _jspx_meth_bean_write_3(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_3 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_3_reused = false;
    try {
      _jspx_th_bean_write_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_3.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_3.setName("listener_status");
      // The property name is mapped to a getter under the JavaBeans naming rules, so httpIp reads
      // getHttpIp on the bean.
      _jspx_th_bean_write_3.setProperty("httpIp");
      _jspx_th_bean_write_3.doStartTag();
      if (_jspx_th_bean_write_3.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_3);
      _jspx_th_bean_write_3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_3, _jsp_getInstanceManager(), _jspx_th_bean_write_3_reused);
    }
    return false;
  }

  /**
   * Label for the https address row, whose value comes from httpsIp.
   */
  private boolean _jspx_meth_bean_message_5(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_5 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_5_reused = false;
    try {
      _jspx_th_bean_message_5.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_5.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_5.setKey("listenerMonitor.https");
      _jspx_th_bean_message_5.doStartTag();
      if (_jspx_th_bean_message_5.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_5);
      _jspx_th_bean_message_5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_5, _jsp_getInstanceManager(), _jspx_th_bean_message_5_reused);
    }
    return false;
  }

  /**
   * Writes property httpsIp of listener_status into the https row. It shares the property pool
   * with the http writer and follows the same lookup and failure rules. A null value writes
   * nothing, leaving only the trailing space in the cell.
   */
  private boolean _jspx_meth_bean_write_4(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_4 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_4_reused = false;
    try {
      _jspx_th_bean_write_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_4.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_4.setName("listener_status");
      _jspx_th_bean_write_4.setProperty("httpsIp");
      _jspx_th_bean_write_4.doStartTag();
      if (_jspx_th_bean_write_4.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_4);
      _jspx_th_bean_write_4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_4, _jsp_getInstanceManager(), _jspx_th_bean_write_4_reused);
    }
    return false;
  }

  /**
   * Label for the client certificate check row, whose value comes from httpsClientCertCheck.
   */
  private boolean _jspx_meth_bean_message_6(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_6 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_6_reused = false;
    try {
      _jspx_th_bean_message_6.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_6.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_6.setKey("listenerMonitor.https.clientcert.check");
      _jspx_th_bean_message_6.doStartTag();
      if (_jspx_th_bean_message_6.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_6);
      _jspx_th_bean_message_6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_6, _jsp_getInstanceManager(), _jspx_th_bean_message_6_reused);
    }
    return false;
  }

  /**
   * Writes httpsClientCertCheck into the certificate check row, the last row of the address
   * section. A Boolean value appears in its string form, true or false.
   */
  private boolean _jspx_meth_bean_write_5(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_5 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_5_reused = false;
    try {
      _jspx_th_bean_write_5.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_5.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_5.setName("listener_status");
      // Under the JavaBeans rules, this reads getHttpsClientCertCheck, or isHttpsClientCertCheck
      // when the property is a primitive boolean.
      _jspx_th_bean_write_5.setProperty("httpsClientCertCheck");
      _jspx_th_bean_write_5.doStartTag();
      if (_jspx_th_bean_write_5.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_5);
      _jspx_th_bean_write_5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_5, _jsp_getInstanceManager(), _jspx_th_bean_write_5_reused);
    }
    return false;
  }

  /**
   * Label for the version row, whose value comes from listenerVersion.
   */
  private boolean _jspx_meth_bean_message_7(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_7 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_7_reused = false;
    try {
      _jspx_th_bean_message_7.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_7.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_7.setKey("listenerMonitor.listener.version");
      _jspx_th_bean_message_7.doStartTag();
      if (_jspx_th_bean_message_7.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_7);
      _jspx_th_bean_message_7_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_7, _jsp_getInstanceManager(), _jspx_th_bean_message_7_reused);
    }
    return false;
  }

  /**
   * Writes listenerVersion into the version row, the first row of the listener section, using the
   * same pool and the same lookup rules as the other value writers.
   */
  private boolean _jspx_meth_bean_write_6(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_6 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_6_reused = false;
    try {
      _jspx_th_bean_write_6.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_6.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_6.setName("listener_status");
      _jspx_th_bean_write_6.setProperty("listenerVersion");
      _jspx_th_bean_write_6.doStartTag();
      if (_jspx_th_bean_write_6.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_6);
      _jspx_th_bean_write_6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_6, _jsp_getInstanceManager(), _jspx_th_bean_write_6_reused);
    }
    return false;
  }

  /**
   * Label for the start row, whose value comes from uptime.
   */
  private boolean _jspx_meth_bean_message_8(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_8 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_8_reused = false;
    try {
      _jspx_th_bean_message_8.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_8.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_8.setKey("listenerMonitor.listener.started.on");
      _jspx_th_bean_message_8.doStartTag();
      if (_jspx_th_bean_message_8.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_8);
      _jspx_th_bean_message_8_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_8, _jsp_getInstanceManager(), _jspx_th_bean_message_8_reused);
    }
    return false;
  }

  /**
   * Writes uptime into the started-on row, which comes right after the version row. Like each
   * value writer, it is looked up again on every request.
   */
  private boolean _jspx_meth_bean_write_7(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_7 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_7_reused = false;
    try {
      _jspx_th_bean_write_7.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_7.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_7.setName("listener_status");
      _jspx_th_bean_write_7.setProperty("uptime");
      _jspx_th_bean_write_7.doStartTag();
      if (_jspx_th_bean_write_7.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_7);
      _jspx_th_bean_write_7_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_7, _jsp_getInstanceManager(), _jspx_th_bean_write_7_reused);
    }
    return false;
  }

  /**
   * Label for the message count row, whose value comes from messageCount.
   */
  private boolean _jspx_meth_bean_message_9(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_9 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_9_reused = false;
    try {
      _jspx_th_bean_message_9.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_9.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_9.setKey("listenerMonitor.listener.message.count");
      _jspx_th_bean_message_9.doStartTag();
      if (_jspx_th_bean_message_9.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_9);
      _jspx_th_bean_message_9_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_9, _jsp_getInstanceManager(), _jspx_th_bean_message_9_reused);
    }
    return false;
  }

  /**
   * Writes messageCount into the count row, which sits between the started-on row and the last
   * message row.
   */
  private boolean _jspx_meth_bean_write_8(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_8 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_8_reused = false;
    try {
      _jspx_th_bean_write_8.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_8.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_8.setName("listener_status");
      _jspx_th_bean_write_8.setProperty("messageCount");
      _jspx_th_bean_write_8.doStartTag();
      if (_jspx_th_bean_write_8.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_8);
      _jspx_th_bean_write_8_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_8, _jsp_getInstanceManager(), _jspx_th_bean_write_8_reused);
    }
    return false;
  }

  /**
   * Label for the last message row, whose value comes from lastMessageTime.
   */
  private boolean _jspx_meth_bean_message_10(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_10 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_10_reused = false;
    try {
      _jspx_th_bean_message_10.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_10.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_10.setKey("listenerMonitor.last.message");
      _jspx_th_bean_message_10.doStartTag();
      if (_jspx_th_bean_message_10.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_10);
      _jspx_th_bean_message_10_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_10, _jsp_getInstanceManager(), _jspx_th_bean_message_10_reused);
    }
    return false;
  }

  /**
   * Writes lastMessageTime into the last message row. Its origin follows in the next row.
   */
  private boolean _jspx_meth_bean_write_9(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_9 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_9_reused = false;
    try {
      _jspx_th_bean_write_9.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_9.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_9.setName("listener_status");
      _jspx_th_bean_write_9.setProperty("lastMessageTime");
      _jspx_th_bean_write_9.doStartTag();
      if (_jspx_th_bean_write_9.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_9);
      _jspx_th_bean_write_9_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_9, _jsp_getInstanceManager(), _jspx_th_bean_write_9_reused);
    }
    return false;
  }

  /**
   * Label for the origin row, whose value comes from lastMessageIP.
   */
  private boolean _jspx_meth_bean_message_11(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_11 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_11_reused = false;
    try {
      _jspx_th_bean_message_11.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_11.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_11.setKey("listenerMonitor.last.message.origin");
      _jspx_th_bean_message_11.doStartTag();
      if (_jspx_th_bean_message_11.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_11);
      _jspx_th_bean_message_11_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_11, _jsp_getInstanceManager(), _jspx_th_bean_message_11_reused);
    }
    return false;
  }

  /**
   * Writes lastMessageIP into the origin row, the last row of the listener section before the
   * padding row.
   */
  private boolean _jspx_meth_bean_write_10(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_10 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_10_reused = false;
    try {
      _jspx_th_bean_write_10.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_10.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_10.setName("listener_status");
      // Under the JavaBeans naming rules, lastMessageIP maps to getLastMessageIP, keeping the
      // upper-case ending as it is.
      _jspx_th_bean_write_10.setProperty("lastMessageIP");
      _jspx_th_bean_write_10.doStartTag();
      if (_jspx_th_bean_write_10.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_10);
      _jspx_th_bean_write_10_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_10, _jsp_getInstanceManager(), _jspx_th_bean_write_10_reused);
    }
    return false;
  }

  /**
   * Label for the proxy row, whose value comes from proxyIp. This row sits in its own section
   * below the other rows.
   */
  private boolean _jspx_meth_bean_message_12(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_12 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_12_reused = false;
    try {
      _jspx_th_bean_message_12.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_12.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_12.setKey("listenerMonitor.http.proxy");
      _jspx_th_bean_message_12.doStartTag();
      if (_jspx_th_bean_message_12.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_12);
      _jspx_th_bean_message_12_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_12, _jsp_getInstanceManager(), _jspx_th_bean_message_12_reused);
    }
    return false;
  }

  /**
   * Writes proxyIp, the only value in the proxy section and the last helper the page calls before
   * the closing rule of the status box.
   */
  private boolean _jspx_meth_bean_write_11(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_11 = (WriteTag) _jspx_tagPool_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_11_reused = false;
    try {
      _jspx_th_bean_write_11.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_11.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_11.setName("listener_status");
      _jspx_th_bean_write_11.setProperty("proxyIp");
      _jspx_th_bean_write_11.doStartTag();
      if (_jspx_th_bean_write_11.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property_name.reuse(_jspx_th_bean_write_11);
      _jspx_th_bean_write_11_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_11, _jsp_getInstanceManager(), _jspx_th_bean_write_11_reused);
    }
    return false;
  }
}
