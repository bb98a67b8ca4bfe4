/*
 * Serves one HTTP request by writing a password-change page through the JspWriter of a per-request
 * PageContext. Every Struts tag runs in a helper or inline block that takes a handler from a pool,
 * sets its attributes, calls doStartTag and doEndTag, and hands the handler back. _jspInit must
 * run before any request to create the pools, _jspService then writes the page from top to bottom,
 * and _jspDestroy releases the pools when the servlet is retired. The pools, the instance manager
 * and the expression factory belong to the servlet instance and are shared by concurrent requests,
 * while writers, locals and page-scope attributes last for one request only. The page-scope
 * attribute "topic" links two steps: one of two define blocks sets it, and the box header later
 * writes it.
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
import javax.servlet.jsp.tagext.BodyContent;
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
import org.apache.struts.taglib.html.ErrorsTag;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.html.PasswordTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.taglib.logic.NotPresentTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.tomcat.InstanceManager;

/**
 * Renders the password-change page for a user: a form that posts to
 * /private/user/UserUpdatePassword.do with two password fields and three hidden fields, an
 * optional "account locked" row, and a help section below. Tag handlers come from
 * per-attribute-set pools and must always go back to the pool they came from, or be released.
 */
public final class UserPassword_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * One factory shared by all instances. It supplies the page context per request and, lazily, the
   * EL expression factory.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included resource path to its last-modified time in milliseconds. The container
   * compares these against the files to decide whether the page is stale, so an include added to
   * the page needs an entry here.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Package imports reported through getPackageImports(); it is filled once in the static block
   * and never changed afterwards.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Class imports stay null rather than empty, so callers of getClassImports() must accept null.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // Initial capacity 7 equals the number of entries put below, so the map is never resized.
    _jspx_dependants = new HashMap<String,Long>(7);
    // Each key names an included resource by a path relative to this page's folder /private/user,
    // so the ".." step makes every include resolve inside /private. For example, the first key
    // points at /private/forcing_frames.html.
    _jspx_dependants.put("/private/user/../forcing_frames.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/user/../success.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/user/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/user/../help_footer.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/user/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/user/../content_header.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/user/../help_header.html", Long.valueOf(1649248976022L));
    // The three packages added here are the ones every JSP page imports implicitly. The set uses
    // the default capacity and is only read after this block.
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = null;
  }

  /**
   * Each pool serves one tag with one exact set of attributes. A handler is only handed back to
   * code that sets the same attributes, so no attribute value from an earlier use is left behind.
   * For example, message tags that set arg0 use their own pool, separate from plain message tags.
   */
  private TagHandlerPool _jspx_tp_html_html_lang;
  /**
   * Key-only message handlers. Every bean:message on the page that sets nothing but a key draws
   * from here, so a handler freed by one helper can be handed to the next.
   */
  private TagHandlerPool _jspx_tp_bean_message_key;
  /**
   * Used only by the logic:equal that tests the session flag, which sets name, value and scope.
   */
  private TagHandlerPool _jspx_tp_logic_equal_name_value_scope;
  /**
   * Shared by two present tags that both set scope and name: the session check for "username" and
   * the request check for "success". The first handler is returned before the second tag starts,
   * so one handler can serve both.
   */
  private TagHandlerPool _jspx_tp_logic_present_scope_name;
  /**
   * Both define blocks set only an id, so they draw from this one pool. They run one after another
   * and are never nested, so the second block may get the handler the first returned.
   */
  private TagHandlerPool _jspx_tp_bean_define_id;
  /**
   * Serves only the title message that passes the user name as argument {0}.
   */
  private TagHandlerPool _jspx_tp_bean_message_key_arg0;
  /**
   * Serves the notPresent tag that supplies the fallback title.
   */
  private TagHandlerPool _jspx_tp_logic_notPresent_scope_name;
  /**
   * Name-only write handlers, used for printing "topic" into the box header.
   */
  private TagHandlerPool _jspx_tp_bean_write_name;
  /**
   * Write handlers that also set filter, used only for the "success" text.
   */
  private TagHandlerPool _jspx_tp_bean_write_filter_name;
  /**
   * The errors tag sets no attributes, so it gets a pool of its own.
   */
  private TagHandlerPool _jspx_tp_html_errors_0;
  /**
   * The page has one form, so each request takes one handler from this pool.
   */
  private TagHandlerPool _jspx_tp_html_form_action_style;
  /**
   * Hidden fields that set only a property and read their value from the form bean: csrfToken and
   * userName.
   */
  private TagHandlerPool _jspx_tp_html_hidden_property;
  /**
   * Hidden fields that also set a fixed value; only currentUser uses it.
   */
  private TagHandlerPool _jspx_tp_html_hidden_property_value;
  /**
   * Present tags that test a bean property rather than a scoped attribute; only the lockedUntil
   * check uses it.
   */
  private TagHandlerPool _jspx_tp_logic_present_property_name;
  /**
   * Write handlers that set name and property; only the lockedUntil value uses it.
   */
  private TagHandlerPool _jspx_tp_bean_write_property_name;
  /**
   * Both password fields set the same five attributes, so they share this pool.
   */
  private TagHandlerPool _jspx_tp_html_password_property_size_maxlength_tabindex_style;
  /**
   * Both lazy fields are volatile so the double-checked locking below publishes a fully built
   * object to other threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  /**
   * Returns the static map itself rather than a copy, so the container and every instance of this
   * class see the same entries.
   */
  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  /**
   * Like getDependants, this returns the static set itself.
   */
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  /**
   * Returns null rather than an empty set, as the field holds.
   */
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Creates the EL expression factory on first use. The second null check inside the lock keeps
   * two racing threads from creating it twice.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
    // Unlocked first check. Once the factory is set, later calls return without taking the lock.
    if (_el_expressionfactory == null) {
      // The lock is the servlet instance itself, the same monitor the instance manager getter
      // uses, so the two lazy inits never run at the same time.
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // The factory is taken from the JSP application context bound to this servlet's
          // ServletContext.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    // The volatile read here sees the value written inside the lock by whichever thread won the
    // race.
    return _el_expressionfactory;
  }

  /**
   * Same lazy, double-checked creation as the expression factory. Every releaseTag call below goes
   * through this getter, so it must stay thread-safe.
   */
  public InstanceManager _jsp_getInstanceManager() {
    // Unlocked fast path, as in the expression factory getter.
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          // The manager is obtained from the servlet config. releaseTag uses it to dispose of
          // handlers that did not go back to a pool.
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Runs once per servlet instance before any request. Every pool created here must also be
   * released in _jspDestroy, and every pool used in _jspService or a helper must be created here,
   * or get() fails with a null pointer.
   */
  public void _jspInit() {
    // Each call builds a separate pool object, so none of the sixteen pools below hand handlers to
    // one another, even though all read the same servlet config.
    _jspx_tp_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_bean_message_key = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_logic_equal_name_value_scope = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_logic_present_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_bean_define_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_bean_message_key_arg0 = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_logic_notPresent_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_bean_write_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_bean_write_filter_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_html_errors_0 = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_html_form_action_style = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_html_hidden_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_html_hidden_property_value = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_logic_present_property_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_bean_write_property_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tp_html_password_property_size_maxlength_tabindex_style = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases all pooled handlers when the servlet is taken out of service. Order does not matter
   * because the pools are independent.
   */
  public void _jspDestroy() {
    // Releasing a pool calls release on each handler it still holds. Handlers that are handed out
    // at that moment are not in the pool, so this call does not reach them.
    _jspx_tp_html_html_lang.release();
    _jspx_tp_bean_message_key.release();
    _jspx_tp_logic_equal_name_value_scope.release();
    _jspx_tp_logic_present_scope_name.release();
    _jspx_tp_bean_define_id.release();
    _jspx_tp_bean_message_key_arg0.release();
    _jspx_tp_logic_notPresent_scope_name.release();
    _jspx_tp_bean_write_name.release();
    _jspx_tp_bean_write_filter_name.release();
    _jspx_tp_html_errors_0.release();
    _jspx_tp_html_form_action_style.release();
    _jspx_tp_html_hidden_property.release();
    _jspx_tp_html_hidden_property_value.release();
    _jspx_tp_logic_present_property_name.release();
    _jspx_tp_bean_write_property_name.release();
    _jspx_tp_html_password_property_size_maxlength_tabindex_style.release();
  }

  /**
   * Writes the whole page. Any helper that returns true means a tag asked to skip the rest of the
   * page, so rendering stops at once. The finally blocks still release every tag and the page
   * context.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // The method check is skipped for error dispatches, so a request in any HTTP method that ends
    // on this page through error handling still renders.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      // Read only for non-error dispatches. The comparisons below are case-sensitive, so a method
      // sent as "get" in lower case gets a 405.
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        // This return happens before a page context exists, so no session is created, no tag runs,
        // and the try and finally below are never entered.
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD is refused with 405, and the same Allow header is
      // sent.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        // sendError hands the response to the container's error handling. Returning right after
        // keeps anything else from being written.
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // pageContext is final but assigned inside the try, so it is only read there. Tags and helpers
    // receive the copy held in _jspx_page_context.
    final PageContext pageContext;
    // Stays null until the page context yields a session.
    HttpSession session = null;
    final ServletContext application;
    // Both writers start as null so the catch block can tell whether setup got as far as opening
    // the output.
    JspWriter out = null;
    JspWriter _jspx_out = null;
    // Null here means getPageContext failed or never ran. The catch block then throws a
    // ServletException instead of handing the exception to the error page.
    PageContext _jspx_page_context = null;


    try {
      // Set before the page context and writer exist, so the writer encodes all output in UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page "../error.jsp" relative to this page, a session is required (created
      // if absent), an 8192-byte output buffer, and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response, "../error.jsp", true, 8192, true);
      // Every tag and helper receives this alias and reaches the current writer through it with
      // getOut.
      _jspx_page_context = pageContext;
      // Needed further down to map the image folder to a path on disk.
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      // Because the page context was asked for a session, this is normally non-null. The code
      // below still checks for null before reading the locale from it.
      session = pageContext.getSession();
      // This is the page's buffered writer. Because autoflush is on, filling the 8192-byte buffer
      // sends it to the client and commits the response, after which the error handling can no
      // longer clear it.
      out = pageContext.getOut();
      // Keeps the outermost writer. `out` is swapped for a body buffer inside bean:define, and the
      // catch block restores it from here.
      _jspx_out = out;
      out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      //  html:html
      HtmlTag _jspx_th_html_html_lang = (HtmlTag) _jspx_tp_html_html_lang.get(HtmlTag.class);
      // Set to true only after the handler is back in its pool. If an exception or early return
      // skips that, the finally block releases the handler through the instance manager instead.
      boolean _jspx_th_html_html_lang_reused = false;
      try {
        // The page context is set first, since the tag uses it for output and lookups.
        _jspx_th_html_html_lang.setPageContext(_jspx_page_context);
        // A null parent marks this as the outermost tag. Every other tag on the page nests below
        // it.
        _jspx_th_html_html_lang.setParent(null);
        // Asks the tag to add a lang attribute to the opening html element, based on the current
        // locale.
        _jspx_th_html_html_lang.setLang(true);
        // The result decides whether the head and body below are written at all.
        int _jspx_eval_html_html_lang = _jspx_th_html_html_lang.doStartTag();
        // The body runs once and repeats only while doAfterBody returns EVAL_BODY_AGAIN.
        if (_jspx_eval_html_html_lang != Tag.SKIP_BODY) {
          // The loop wraps the whole head and body, so every early return inside it still passes
          // through the finally that releases this handler.
          do {
            // The title element stays open until the message helper has written the title text
            // into it.
            out.write("\r\n<head>\r\n<title>");
            // Writes the page title from message key "global.title".
            if (_jspx_meth_bean_message_key_0(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            // The meta tag repeats the UTF-8 charset already set on the response. The stylesheet
            // path is relative, so from /private/user it resolves one folder up.
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

// Context path of the web application. It is empty when the application is deployed at the root.
String context = request.getContextPath();
// home starts equal to the context path and becomes the prefix of every image URL built below.
String home = context;

// With an empty context path both values stay empty, so the image URLs start directly with
// "/private".
if ("".equals(context)) {
	context = "";
	home = "";
}
    
// The language comes from the Struts locale in the session first, and from the request only when
// the session has none.
String language = null;       	
// Stays null until a locale is found. The fallback below tests this variable, not language.
Locale _locale = null;
// Guards the lookup against a page context that has no session.
if (session != null) {
	// The session value is cast to Locale. Any other type stored under that key fails here with
	// ClassCastException and goes to the error page.
	_locale = (java.util.Locale) session.getAttribute(org.apache.struts.Globals.LOCALE_KEY);
	if (_locale != null) {
		// getLanguage gives the lowercase language code, for example "de" for a German locale, and
		// that code feeds the image folder name.
		language = _locale.getLanguage();
		}
	}

// Falls back to the request locale. Per the servlet API this is never null (the server default is
// used when the client sends no Accept-Language), so `language` is always set after this block.
if (_locale == null) {
	_locale = request.getLocale();
	language = _locale.getLanguage();
	}

// The same path is used twice: as a URL below the context path and, through getRealPath, as a
// folder on disk.
String imgs_home = "/private/imgs";
// Language-specific image folder name, for example language "de" gives "img_de".
String img_home = "img_" + language;

// make sure that image folder (img_<lang>) really exists, if not use default folder (img)
String realPath = application.getRealPath(imgs_home);
// getRealPath may return null when the container cannot map the path to disk. The string then
// starts with "null/", for example "null/img_de", the folder is not found, and the default image
// folder is used.
File imgFolder = new File(realPath + "/" + img_home);
// exists() is true for any file or folder at that path. The check runs on every request, so a
// folder added or removed at runtime takes effect on the next page view.
if (imgFolder.exists()) {
	// Example: context "/app" and folder "img_de" present gives "/app/private/imgs/img_de".
	img_home = home + imgs_home + "/" + img_home;
}
else {
	// Example: context "/app" with no "img_de" folder gives "/app/private/imgs/img".
	img_home = home + imgs_home + "/img";
	}

// Images shared by all languages, such as the 1-pixel spacer and the arrow, always come from this
// folder.
String img_common_home = home + imgs_home + "/img_common";

// Bundles are looked up per request for the chosen locale. getBundle throws
// MissingResourceException if a base name has no bundle, which sends the request to the error page
// before any form is written.
ResourceBundle appBundle = ResourceBundle.getBundle(Util.getApplicationResources_Path(), _locale);
// Like the call above, this one and the two below use the chosen locale. For a locale "de_CH",
// getBundle tries "de_CH", then "de", then the default locale, then the base bundle.
ResourceBundle certBundle = ResourceBundle.getBundle(Util.getCertificateResources_Path(), _locale);
// These message resources come from a static field of the form class and do not take the locale
// chosen above.
PropertyMessageResources pContentMessages = XmlPipeForm._messages_for_jsp_pmr;
ResourceBundle jsBundle = ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), _locale);
ResourceBundle options = ResourceBundle.getBundle(Util.getOptions_Path(), _locale);

            // Exposes the context path to scripts as the global variable `context`. The framing
            // script written further down reads it.
            out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
            // The context path is printed between double quotes as it is. For context "/app" the
            // script reads var context = "/app";, and for the root context it reads var context =
            // "";.
            out.print("\"" + context + "\"");
            out.write(";\r\n</script>\r\n\r\n\r\n");
            out.write("\r\n");
            // Adds a script that reloads frame 4 of the top window when the session flag says the
            // navigation tree must be refreshed.
            if (_jspx_meth_logic_equal_0(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            out.write("\r\n");
            out.write("\r\n");
            // If this page is not running inside the private/index.jsp frameset, the script sends
            // the top window there and passes the page path as the query. Example: context "/app",
            // URL "/app/private/user/UserPassword.jsp?x=1" gives top location
            // "/app/private/index.jsp?user/UserPassword.jsp?x=1".
            out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
            // The outer table splits the page: the row at 80% height holds the content box, and a
            // second row at 20% holds the help box.
            out.write("\r\n</head>\r\n\r\n<body marginheight=\"2\" marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\r\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"height: 100%;\">\r\n    <tr style=\"height: 80%;\">\r\n      <td>\r\n\t\t  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t    ");
            // logic:present
            PresentTag _jspx_th_logic_present_scope_name = (PresentTag) _jspx_tp_logic_present_scope_name.get(PresentTag.class);
            boolean _jspx_th_logic_present_scope_name_reused = false;
            try {
              _jspx_th_logic_present_scope_name.setPageContext(_jspx_page_context);
              // The parent is the html tag, matching how the tags are nested.
              _jspx_th_logic_present_scope_name.setParent(_jspx_th_html_html_lang);
              // The tag tests whether an attribute named "username" exists, and the scope set
              // below limits the search to the session.
              _jspx_th_logic_present_scope_name.setName("username");
              _jspx_th_logic_present_scope_name.setScope("session");
              // The tag returns EVAL_BODY_INCLUDE when the attribute is there and SKIP_BODY
              // otherwise, so its body runs at most once.
              int _jspx_eval_logic_present_scope_name = _jspx_th_logic_present_scope_name.doStartTag();
              if (_jspx_eval_logic_present_scope_name != Tag.SKIP_BODY) {
                do {
                  out.write("\r\n\t\t    \t");
                  // bean:define
                  DefineTag _jspx_th_bean_define_id_0 = (DefineTag) _jspx_tp_bean_define_id.get(DefineTag.class);
                  boolean _jspx_th_bean_define_id_0_reused = false;
                  try {
                    _jspx_th_bean_define_id_0.setPageContext(_jspx_page_context);
                    _jspx_th_bean_define_id_0.setParent(_jspx_th_logic_present_scope_name);
                    // With no name or value set, the define tag stores its own body text under
                    // this id, in page scope by default.
                    _jspx_th_bean_define_id_0.setId("topic");
                    // Whether the body is buffered depends on this result, and only a buffered
                    // body goes through the push below.
                    int _jspx_eval_bean_define_id_0 = _jspx_th_bean_define_id_0.doStartTag();
                    if (_jspx_eval_bean_define_id_0 != Tag.SKIP_BODY) {
                      // With a buffered body, output goes to a BodyContent until popBody below.
                      // The push and pop must stay paired, or all later output would land in the
                      // buffer.
                      if (_jspx_eval_bean_define_id_0 != Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.pushBody();
                        // The body content must be handed to the tag before doInitBody, as the
                        // body tag protocol requires.
                        _jspx_th_bean_define_id_0.setBodyContent((BodyContent) out);
                        _jspx_th_bean_define_id_0.doInitBody();
                      }
                      do {
                        out.write("\r\n\t\t    \t\t");
                        // bean:message
                        MessageTag _jspx_th_bean_message_key_1 = (MessageTag) _jspx_tp_bean_message_key_arg0.get(MessageTag.class);
                        boolean _jspx_th_bean_message_key_1_reused = false;
                        try {
                          _jspx_th_bean_message_key_1.setPageContext(_jspx_page_context);
                          // The parent is the define tag, so the message is part of that tag's
                          // body.
                          _jspx_th_bean_message_key_1.setParent(_jspx_th_bean_define_id_0);
                          // The title message gets the session user name as argument {0}.
                          _jspx_th_bean_message_key_1.setKey("side.title.users/username/password");
                          // The session attribute is cast to String; any other type fails here
                          // with ClassCastException.
                          _jspx_th_bean_message_key_1.setArg0((String) session.getAttribute("username"));
                          // The message is written during doStartTag. Because out now points at
                          // the pushed buffer, the text lands in the define tag's body instead of
                          // the page.
                          int _jspx_eval_bean_message_key_1 = _jspx_th_bean_message_key_1.doStartTag();
                          // A message tag has no body, so only the doEndTag result decides whether
                          // rendering continues.
                          if (_jspx_th_bean_message_key_1.doEndTag() == Tag.SKIP_PAGE) {
                            return;
                          }
                          // The handler is pooled again only on normal completion. The reused flag
                          // stops the finally block from also releasing it.
                          _jspx_tp_bean_message_key_arg0.reuse(_jspx_th_bean_message_key_1);
                          _jspx_th_bean_message_key_1_reused = true;
                        } finally {
                          JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_1, _jsp_getInstanceManager(), _jspx_th_bean_message_key_1_reused);
                        }
                        out.write("\r\n\t\t    \t");
                        // Any result other than EVAL_BODY_AGAIN ends the loop after this single
                        // pass.
                        int evalDoAfterBody = _jspx_th_bean_define_id_0.doAfterBody();
                        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                          break;
                      } while (true);
                      // Restores the writer that was active before the push, only when a push
                      // actually happened.
                      if (_jspx_eval_bean_define_id_0 != Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.popBody();
                      }
                    }
                    // "topic" is only sure to exist in page scope after this end call, and the
                    // lookup below depends on that order.
                    if (_jspx_th_bean_define_id_0.doEndTag() == Tag.SKIP_PAGE) {
                      return;
                    }
                    _jspx_tp_bean_define_id.reuse(_jspx_th_bean_define_id_0);
                    _jspx_th_bean_define_id_0_reused = true;
                  } finally {
                    JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_id_0, _jsp_getInstanceManager(), _jspx_th_bean_define_id_0_reused);
                  }
                  String topic = null;
                  // findAttribute searches page, request, session and application scope in that
                  // order, so it finds the value just defined in page scope.
                  topic = (String) _jspx_page_context.findAttribute("topic");
                  out.write("\r\n\t\t    ");
                  // The present tag does not repeat its body, so the loop makes one pass.
                  int evalDoAfterBody = _jspx_th_logic_present_scope_name.doAfterBody();
                  if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              if (_jspx_th_logic_present_scope_name.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              _jspx_tp_logic_present_scope_name.reuse(_jspx_th_logic_present_scope_name);
              _jspx_th_logic_present_scope_name_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_scope_name, _jsp_getInstanceManager(), _jspx_th_logic_present_scope_name_reused);
            }
            // When no user name is in the session, "topic" gets the generic "side.title.users"
            // text instead.
            out.write("\r\n            ");
            // logic:notPresent
            NotPresentTag _jspx_th_logic_notPresent_scope_name = (NotPresentTag) _jspx_tp_logic_notPresent_scope_name.get(NotPresentTag.class);
            boolean _jspx_th_logic_notPresent_scope_name_reused = false;
            try {
              _jspx_th_logic_notPresent_scope_name.setPageContext(_jspx_page_context);
              _jspx_th_logic_notPresent_scope_name.setParent(_jspx_th_html_html_lang);
              // Same name and scope as the present test above, with the opposite result. When the
              // session holds "username", this body is skipped and the title with the user name
              // stands.
              _jspx_th_logic_notPresent_scope_name.setName("username");
              _jspx_th_logic_notPresent_scope_name.setScope("session");
              // SKIP_BODY here leaves "topic" as the first block defined it.
              int _jspx_eval_logic_notPresent_scope_name = _jspx_th_logic_notPresent_scope_name.doStartTag();
              if (_jspx_eval_logic_notPresent_scope_name != Tag.SKIP_BODY) {
                do {
                  out.write("\r\n                ");
                  // bean:define
                  DefineTag _jspx_th_bean_define_id_1 = (DefineTag) _jspx_tp_bean_define_id.get(DefineTag.class);
                  boolean _jspx_th_bean_define_id_1_reused = false;
                  try {
                    _jspx_th_bean_define_id_1.setPageContext(_jspx_page_context);
                    _jspx_th_bean_define_id_1.setParent(_jspx_th_logic_notPresent_scope_name);
                    // Same id as the first block. If both ran, the later value would replace the
                    // earlier one in page scope.
                    _jspx_th_bean_define_id_1.setId("topic");
                    int _jspx_eval_bean_define_id_1 = _jspx_th_bean_define_id_1.doStartTag();
                    if (_jspx_eval_bean_define_id_1 != Tag.SKIP_BODY) {
                      // Same push/pop pairing as in the branch above: the captured body becomes
                      // the value of "topic".
                      if (_jspx_eval_bean_define_id_1 != Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.pushBody();
                        _jspx_th_bean_define_id_1.setBodyContent((BodyContent) out);
                        _jspx_th_bean_define_id_1.doInitBody();
                      }
                      do {
                        out.write("\r\n                    ");
                        // The helper writes through the page context's current writer, which is
                        // the pushed buffer here, so the generic title becomes the value of
                        // "topic".
                        if (_jspx_meth_bean_message_key_13(_jspx_th_bean_define_id_1, _jspx_page_context))
                          return;
                        out.write("\r\n                ");
                        int evalDoAfterBody = _jspx_th_bean_define_id_1.doAfterBody();
                        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                          break;
                      } while (true);
                      if (_jspx_eval_bean_define_id_1 != Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.popBody();
                      }
                    }
                    // As in the first block, the page-scope attribute is set by this end call.
                    if (_jspx_th_bean_define_id_1.doEndTag() == Tag.SKIP_PAGE) {
                      return;
                    }
                    _jspx_tp_bean_define_id.reuse(_jspx_th_bean_define_id_1);
                    _jspx_th_bean_define_id_1_reused = true;
                  } finally {
                    JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_id_1, _jsp_getInstanceManager(), _jspx_th_bean_define_id_1_reused);
                  }
                  String topic = null;
                  // Reads the value the define tag just stored. The cast to String holds because
                  // the define tag stores its body text.
                  topic = (String) _jspx_page_context.findAttribute("topic");
                  out.write("\r\n            ");
                  int evalDoAfterBody = _jspx_th_logic_notPresent_scope_name.doAfterBody();
                  if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              if (_jspx_th_logic_notPresent_scope_name.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              _jspx_tp_logic_notPresent_scope_name.reuse(_jspx_th_logic_notPresent_scope_name);
              _jspx_th_logic_notPresent_scope_name_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_logic_notPresent_scope_name, _jsp_getInstanceManager(), _jspx_th_logic_notPresent_scope_name_reused);
            }
            out.write("\r\n\r\n\t\t    ");
            // The box header is drawn with 1-pixel spacer cells, and every image source comes from
            // the common folder. The box title cell is filled with "topic".
            out.write("\t<tr valign=\"baseline\">\n\t   <td width=\"3\" height=\"17\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
            // Every spacer image URL is built the same way. With context "/app", each src reads
            // "/app/private/imgs/img_common/1p.gif".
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
            // The middle column of the header stretches to full width, and its title row holds the
            // topic text.
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"17\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
            // Writes "topic", which one of the two define blocks above set. Moving this write
            // before those blocks would leave it undefined.
            if (_jspx_meth_bean_write_0(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            // Closes the title row and adds outline and shade rows under it.
            out.write("</font></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            // The right column is 4 pixels wide, one wider than the 3-pixel left column, and
            // carries the outershade cells.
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
            // Closes the header row of the box.
            out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
            // Left border column of the content box, then the content cell that holds messages,
            // errors and the form.
            out.write("\r\n\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\">\r\n\t\t        <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            // Each of the three 1-pixel-wide cells stretches to the full row height and forms the
            // left edge of the box.
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            // The content cell is centred and holds a three-column table. Its first row is a
            // 10-pixel spacer.
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td align=\"center\" class=\"bgcontent\" style=\"padding: 10; margin: 0;\">\r\n\t\t        <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"3\"><img src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n\t\t          </tr>\r\n\t\t          ");
            out.write("\t\t");
            // success message from the request
            if (_jspx_meth_logic_present_scope_name_0(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            out.write("\n");
            out.write("\r\n\t\t          <tr>\r\n\t\t            ");
            // Writes the Struts errors queued for this request, if any, in the row above the form.
            if (_jspx_meth_html_errors_0(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            // An empty two-column cell follows whatever the errors tag wrote and fills out the
            // row.
            out.write("\r\n\t\t            <td colspan=\"2\" width=\"10\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"3\"><img src=\"");
            out.print(img_common_home);
            // Opens a cell that spans all three columns and holds the form.
            out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\" align=\"center\">\r\n\t\t              ");
            // html:form
            FormTag _jspx_th_html_form_action_style = (FormTag) _jspx_tp_html_form_action_style.get(FormTag.class);
            boolean _jspx_th_html_form_action_style_reused = false;
            try {
              _jspx_th_html_form_action_style.setPageContext(_jspx_page_context);
              // The form's parent is the html tag, because the present blocks above are already
              // closed at this point.
              _jspx_th_html_form_action_style.setParent(_jspx_th_html_html_lang);
              // The submission goes to the password update action.
              _jspx_th_html_form_action_style.setAction("/private/user/UserUpdatePassword.do");
              // The quote inside the style value closes the style attribute, so the rendered form
              // tag also carries autocomplete="off" as a separate attribute. This depends on the
              // tag writing the style value unchanged inside double quotes.
              _jspx_th_html_form_action_style.setStyle("margin: 0; padding: 0;\" autocomplete=\"off");
              // doStartTag resolves the action's mapping, finds or creates the form bean named
              // there, and makes it available to the nested field tags, which read their values
              // from it. An action with no mapping makes this call throw.
              int _jspx_eval_html_form_action_style = _jspx_th_html_form_action_style.doStartTag();
              if (_jspx_eval_html_form_action_style != Tag.SKIP_BODY) {
                do {
                  out.write("\r\n\t\t              ");
                  // Hidden fields in output order: csrfToken, userName, and currentUser. All three
                  // are submitted with the form.
                  if (_jspx_meth_html_hidden_property_1(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t                ");
                  if (_jspx_meth_html_hidden_property_0(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t                ");
                  if (_jspx_meth_html_hidden_property_3(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  // The fields sit in an inner table, so the locked row and the two password rows
                  // line up in three columns.
                  out.write("\r\n\t\t                <table>\r\n\t\t                  ");
                  // Shows the "account locked" row only when the form bean named "updatepassword"
                  // has a non-null lockedUntil value.
                  if (_jspx_meth_logic_present_property_name(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  // Starts the new-password row: label, field, then help link.
                  out.write("\r\n                          <tr>\r\n                            <td nowrap><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_key_2(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n                            <td align=\"right\">");
                  // The tab order is fixed: new password 1, repeat 2, save button 3. A field added
                  // in between needs matching tabindex values.
                  if (_jspx_meth_html_password_property_size_maxlength_tabindex_style(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  // The help link target must match the anchor name written in the help section
                  // below.
                  out.write("</td>\r\n                            <td width=\"10\" align=\"right\"><a href=\"#hilfe_header_new_password\" class=\"font\" id=\"normal\">");
                  // The help sign text inside the link, from "global.help.sign".
                  if (_jspx_meth_bean_message_key_3(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  out.write("</a></td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td nowrap><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_message_key_4(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n                            <td align=\"right\">");
                  // Second password field, bound to "newPassword2" with tabindex 2.
                  if (_jspx_meth_html_password_property_size_maxlength_tabindex_style_1(_jspx_th_html_form_action_style, _jspx_page_context))
                    return;
                  // The repeat row ends with an empty two-column cell and is followed by a
                  // 20-pixel spacer row before the button.
                  out.write("</td>\r\n                            <td colspan=\"2\"></td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td height=\"20\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  // The save button image is language-specific and falls back to the default
                  // folder as decided above.
                  out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td colspan=\"3\" align=\"right\"><input type=\"image\" name=\"save\" src=\"");
                  // With context "/app" and an "img_de" folder found on disk, the src reads
                  // "/app/private/imgs/img_de/button_save.gif".
                  out.print(img_home);
                  // An image input submits the form and sends the click position as save.x and
                  // save.y along with the other fields.
                  out.write("/button_save.gif\" tabindex=\"3\"/></td>\r\n                          </tr>\r\n\t\t                </table>\r\n\t\t              ");
                  // The form tag does not repeat its body, so the loop makes one pass.
                  int evalDoAfterBody = _jspx_th_html_form_action_style.doAfterBody();
                  if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              // SKIP_PAGE from the form end tag stops the page before the closing markup, and the
              // finally block still releases the handler.
              if (_jspx_th_html_form_action_style.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              // Once back in the pool, the handler may serve the form of a later or concurrent
              // request.
              _jspx_tp_html_form_action_style.reuse(_jspx_th_html_form_action_style);
              _jspx_th_html_form_action_style_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_html_form_action_style, _jsp_getInstanceManager(), _jspx_th_html_form_action_style_reused);
            }
            // Closes the form cell and the content table, then draws the 4-pixel right edge of the
            // box.
            out.write("\r\n\t\t            </td>\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\">\r\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
            // Bottom border of the content box, built from the same spacer cells as its header.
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
            // The middle strip of the bottom border spans the full width.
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
            // Closes the content box and opens the 20% row that holds the help box.
            out.write("\r\n\t\t  </table>\r\n      </td>\r\n\t</tr>\r\n\t<tr style=\"height: 20%;\">\r\n\t  <td>\r\n\t      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\t\t    ");
            // Header of the help box. Its title comes from "help_header.help".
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
            // The help box title is written inside the font element opened just before.
            if (_jspx_meth_bean_message_key_14(_jspx_th_html_html_lang, _jspx_page_context))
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
            // The help box uses the "hilfe" shade classes where the content box uses the
            // "contentinner" ones. Otherwise its border is built the same way.
            out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            // The help text sits in a three-column table: a 20-pixel indent, the text, and a
            // 20-pixel right margin.
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t      <td width=\"100%\" align=\"center\" class=\"bghilfe\">\r\n\t\t        <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            // The anchor name "hilfe_header_new_password" is the target of the help link next to
            // the new-password field. Renaming one breaks the link.
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_new_password\">");
            // The heading is wrapped in the anchor, so following the link by the field scrolls to
            // this heading.
            if (_jspx_meth_bean_message_key_5(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            out.write("</a></font></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\t\t            \t");
            // Help text for choosing a new password.
            if (_jspx_meth_bean_message_key_6(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            // The "#top" link has no matching anchor on this page. Browsers treat that fragment as
            // the top of the document.
            out.write("\r\n\t\t\t\t\t</font></td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
            out.print(img_common_home);
            out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n\t\t            <td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n                  <tr>\r\n                    <td colspan=\"3\">&nbsp;</td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            // The anchor name "hilfe_header_account_locked" is the target of the help link in the
            // locked row.
            out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_account_locked\">");
            // This heading sits inside the anchor that the locked row links to.
            if (_jspx_meth_bean_message_key_7(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            out.write("</a></font></td>\r\n                    <td width=\"20\">&nbsp;</td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td>&nbsp;</td>\r\n                    <td><font class=\"font\" id=\"content\">\r\n                        ");
            // Help text shown for a locked account.
            if (_jspx_meth_bean_message_key_8(_jspx_th_html_html_lang, _jspx_page_context))
              return;
            out.write("\r\n                    </font></td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
            out.print(img_common_home);
            out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n                    <td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            // Right edge of the help box, using the "bghilfe" background class.
            out.write("/1p.gif\" alt=\"\"></td>\r\n                  </tr>\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t    </tr>\r\n\r\n\t\t    ");
            // Bottom border of the help box, built like the bottom border of the content box.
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
            // The closing html element is not part of this text. The html tag writes it in its
            // doEndTag, after the loop.
            out.write("\r\n\r\n          </table>\r\n      </td>\r\n    </tr>\r\n  </table>\r\n </body>\r\n");
            // The html:html body normally runs once. Any result other than EVAL_BODY_AGAIN ends
            // the loop.
            int evalDoAfterBody = _jspx_th_html_html_lang.doAfterBody();
            if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // Only reached after the full body has been written.
        if (_jspx_th_html_html_lang.doEndTag() == Tag.SKIP_PAGE) {
          return;
        }
        // Once back in the pool, the html handler may serve a later request.
        _jspx_tp_html_html_lang.reuse(_jspx_th_html_html_lang);
        _jspx_th_html_html_lang_reused = true;
      } finally {
        JspRuntimeLibrary.releaseTag(_jspx_th_html_html_lang, _jsp_getInstanceManager(), _jspx_th_html_html_lang_reused);
      }
      // This final line break is written after the closing html element.
      out.write("\r\n");
    } catch (Throwable t) {
      // SkipPageException is a request to stop rendering, not an error, so it is silently
      // swallowed.
      if (!(t instanceof SkipPageException)){
        // `out` may still point to a body buffer of a define tag, so the outermost writer is
        // restored before flushing or clearing.
        out = _jspx_out;
        // A buffer size of 0 means unbuffered output, which has nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          try {
            // Once the response is committed, the written part cannot be taken back, so it is
            // flushed. Otherwise the partial page is discarded so the error page starts on an
            // empty buffer.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // With a page context, the exception goes to the declared error page. Without one (failure
        // while creating it), it is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Always runs, including after the early returns inside the try, so the page context is
      // released exactly once per request.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the text for "global.title". Like every helper below, it returns true only when the tag
   * asked to skip the rest of the page.
   */
  private boolean _jspx_meth_bean_message_key_0(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    // getOut returns whatever writer is current on the page context. Here that is the page writer,
    // because no body is pushed while the title is written.
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_0 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_0_reused = false;
    try {
      _jspx_th_bean_message_key_0.setPageContext(_jspx_page_context);
      // The parent arrives as a JspTag and is cast to Tag, the type the message tag's setParent
      // takes.
      _jspx_th_bean_message_key_0.setParent((Tag) _jspx_th_html_html_lang_0);
      _jspx_th_bean_message_key_0.setKey("global.title");
      // The message tag writes its text in doStartTag. If the key has no message in the resources,
      // the tag throws and the request goes to the error page.
      int _jspx_eval_bean_message_key_0 = _jspx_th_bean_message_key_0.doStartTag();
      if (_jspx_th_bean_message_key_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_0);
      _jspx_th_bean_message_key_0_reused = true;
    } finally {
      // If reused is still false, for example after a throw from doStartTag, releaseTag disposes
      // of the handler instead, and the pool creates a new one on its next get.
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_0, _jsp_getInstanceManager(), _jspx_th_bean_message_key_0_reused);
    }
    // false tells the caller to carry on writing the page.
    return false;
  }

  /**
   * Writes the frame-reload script only when the session attribute "shouldRefreshNavTreeView"
   * equals "true".
   */
  private boolean _jspx_meth_logic_equal_0(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    // Text written by this helper goes to the page writer, because no body is pushed around it.
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_0 = (EqualTag) _jspx_tp_logic_equal_name_value_scope.get(EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_lang_0);
      // The attribute is looked up in session scope only.
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      // Limits the lookup to the session, so a request attribute of the same name has no effect.
      _jspx_th_logic_equal_0.setScope("session");
      // The attribute must equal the text "true" for the script below to be written.
      _jspx_th_logic_equal_0.setValue("true");
      // EVAL_BODY_INCLUDE when the values are equal, SKIP_BODY otherwise.
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      if (_jspx_eval_logic_equal_0 != Tag.SKIP_BODY) {
        do {
          // Reloads frame 4 only if the top window and that frame exist, so a page opened outside
          // the frameset does not raise a script error here.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          // The equal tag does not repeat its body, so the script is written at most once.
          int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_equal_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_logic_equal_name_value_scope.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    return false;
  }

  /**
   * Generic title text used for "topic" when no user name is in the session.
   */
  private boolean _jspx_meth_bean_message_key_13(JspTag _jspx_th_bean_define_id_1, PageContext _jspx_page_context)
          throws Throwable {
    // Here getOut returns the buffer pushed by the define tag, so the text written below becomes
    // the body stored under "topic" rather than page output.
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_13 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_13_reused = false;
    try {
      _jspx_th_bean_message_key_13.setPageContext(_jspx_page_context);
      // The parent is the second define tag, which owns the buffer.
      _jspx_th_bean_message_key_13.setParent((Tag) _jspx_th_bean_define_id_1);
      // A separate key from the one used with the user name argument, so the two titles come from
      // different entries in the resources.
      _jspx_th_bean_message_key_13.setKey("side.title.users");
      int _jspx_eval_bean_message_key_13 = _jspx_th_bean_message_key_13.doStartTag();
      if (_jspx_th_bean_message_key_13.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_13);
      _jspx_th_bean_message_key_13_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_13, _jsp_getInstanceManager(), _jspx_th_bean_message_key_13_reused);
    }
    return false;
  }

  /**
   * Writes the "topic" attribute into the box header. The write tag filters HTML by default, so
   * markup in the title is escaped.
   */
  private boolean _jspx_meth_bean_write_0(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    // The value goes to the page writer, because no body is pushed at this point.
    JspWriter out = _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_0 = (WriteTag) _jspx_tp_bean_write_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_html_html_lang_0);
      // No scope is set, so the name is looked up in page, request, session and application scope
      // in that order. If neither define block ran, the lookup fails and the tag throws, which
      // sends the request to the error page.
      _jspx_th_bean_write_0.setName("topic");
      int _jspx_eval_bean_write_0 = _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_write_name.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }

  /**
   * Success row. It looks only in request scope, so a "success" attribute left in the session is
   * not shown.
   */
  private boolean _jspx_meth_logic_present_scope_name_0(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    // The row written here goes into the content table, between the top spacer row and the errors
    // row.
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    PresentTag _jspx_th_logic_present_scope_name_0 = (PresentTag) _jspx_tp_logic_present_scope_name.get(PresentTag.class);
    boolean _jspx_th_logic_present_scope_name_0_reused = false;
    try {
      _jspx_th_logic_present_scope_name_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_scope_name_0.setParent((Tag) _jspx_th_html_html_lang_0);
      // This tag only tests whether "success" is present. The nested helper writes its value.
      _jspx_th_logic_present_scope_name_0.setName("success");
      _jspx_th_logic_present_scope_name_0.setScope("request");
      int _jspx_eval_logic_present_scope_name_0 = _jspx_th_logic_present_scope_name_0.doStartTag();
      if (_jspx_eval_logic_present_scope_name_0 != Tag.SKIP_BODY) {
        do {
          // The row spans five columns although the surrounding table rows use three.
          out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
          // The nested write's parent is this present tag, so it runs only when "success" was
          // found.
          if (_jspx_meth_bean_write_1(_jspx_th_logic_present_scope_name_0, _jspx_page_context))
            return true;
          out.write("</font></td>\n          </tr>\n\t\t");
          int evalDoAfterBody = _jspx_th_logic_present_scope_name_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_scope_name_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_logic_present_scope_name.reuse(_jspx_th_logic_present_scope_name_0);
      _jspx_th_logic_present_scope_name_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_scope_name_0, _jsp_getInstanceManager(), _jspx_th_logic_present_scope_name_0_reused);
    }
    return false;
  }

  /**
   * Writes "success" with filtering off, so markup in the attribute value reaches the page
   * unchanged.
   */
  private boolean _jspx_meth_bean_write_1(JspTag _jspx_th_logic_present_scope_name_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_1 = (WriteTag) _jspx_tp_bean_write_filter_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_1_reused = false;
    try {
      _jspx_th_bean_write_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_1.setParent((Tag) _jspx_th_logic_present_scope_name_0);
      // No scope is set, so the lookup searches page scope before request scope. A page-scope
      // "success" would be written instead of the request value the present tag found.
      _jspx_th_bean_write_1.setName("success");
      _jspx_th_bean_write_1.setFilter(false);
      int _jspx_eval_bean_write_1 = _jspx_th_bean_write_1.doStartTag();
      if (_jspx_th_bean_write_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_write_filter_name.reuse(_jspx_th_bean_write_1);
      _jspx_th_bean_write_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_1, _jsp_getInstanceManager(), _jspx_th_bean_write_1_reused);
    }
    return false;
  }

  /**
   * Renders the errors stored for this request under the default Struts key. Nothing is written
   * when there are none.
   */
  private boolean _jspx_meth_html_errors_0(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    // Output goes to the page writer, into the row above the form.
    JspWriter out = _jspx_page_context.getOut();
    //  html:errors
    ErrorsTag _jspx_th_html_errors_0 = (ErrorsTag) _jspx_tp_html_errors_0.get(ErrorsTag.class);
    boolean _jspx_th_html_errors_0_reused = false;
    try {
      _jspx_th_html_errors_0.setPageContext(_jspx_page_context);
      _jspx_th_html_errors_0.setParent((Tag) _jspx_th_html_html_lang_0);
      // With no property set, the tag writes every queued message rather than only those of one
      // field.
      int _jspx_eval_html_errors_0 = _jspx_th_html_errors_0.doStartTag();
      if (_jspx_th_html_errors_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_html_errors_0.reuse(_jspx_th_html_errors_0);
      _jspx_th_html_errors_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_errors_0, _jsp_getInstanceManager(), _jspx_th_html_errors_0_reused);
    }
    return false;
  }

  /**
   * Hidden csrfToken field filled from the form bean. The value is submitted back with the form.
   */
  private boolean _jspx_meth_html_hidden_property_1(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    // Output goes to the page writer, inside the open form element.
    JspWriter out = _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_property_1 = (HiddenTag) _jspx_tp_html_hidden_property.get(HiddenTag.class);
    boolean _jspx_th_html_hidden_property_1_reused = false;
    try {
      _jspx_th_html_hidden_property_1.setPageContext(_jspx_page_context);
      // The parent must be the form tag, because that tag's bean supplies the value.
      _jspx_th_html_hidden_property_1.setParent((Tag) _jspx_th_html_form_action_style_0);
      // The form bean must offer a readable csrfToken property. The tag reads it through the bean
      // the enclosing form tag exposed and writes it as the hidden input's value.
      _jspx_th_html_hidden_property_1.setProperty("csrfToken");
      int _jspx_eval_html_hidden_property_1 = _jspx_th_html_hidden_property_1.doStartTag();
      if (_jspx_th_html_hidden_property_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_html_hidden_property.reuse(_jspx_th_html_hidden_property_1);
      _jspx_th_html_hidden_property_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_property_1, _jsp_getInstanceManager(), _jspx_th_html_hidden_property_1_reused);
    }
    return false;
  }

  /**
   * Hidden userName field taken from the form bean. It carries the name of the account whose
   * password is being changed.
   */
  private boolean _jspx_meth_html_hidden_property_0(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_property_0 = (HiddenTag) _jspx_tp_html_hidden_property.get(HiddenTag.class);
    boolean _jspx_th_html_hidden_property_0_reused = false;
    try {
      _jspx_th_html_hidden_property_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_property_0.setParent((Tag) _jspx_th_html_form_action_style_0);
      // Read from the bean the same way as csrfToken, so the submitted name is the value the form
      // bean holds when the page renders.
      _jspx_th_html_hidden_property_0.setProperty("userName");
      int _jspx_eval_html_hidden_property_0 = _jspx_th_html_hidden_property_0.doStartTag();
      if (_jspx_th_html_hidden_property_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_html_hidden_property.reuse(_jspx_th_html_hidden_property_0);
      _jspx_th_html_hidden_property_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_property_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_property_0_reused);
    }
    return false;
  }

  /**
   * currentUser is always submitted as "false" whatever the bean holds, because the value is fixed
   * here.
   */
  private boolean _jspx_meth_html_hidden_property_3(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_property_3 = (HiddenTag) _jspx_tp_html_hidden_property_value.get(HiddenTag.class);
    boolean _jspx_th_html_hidden_property_3_reused = false;
    try {
      _jspx_th_html_hidden_property_3.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_property_3.setParent((Tag) _jspx_th_html_form_action_style_0);
      // Submitted as the request parameter "currentUser".
      _jspx_th_html_hidden_property_3.setProperty("currentUser");
      _jspx_th_html_hidden_property_3.setValue("false");
      int _jspx_eval_html_hidden_property_3 = _jspx_th_html_hidden_property_3.doStartTag();
      if (_jspx_th_html_hidden_property_3.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_html_hidden_property_value.reuse(_jspx_th_html_hidden_property_3);
      _jspx_th_html_hidden_property_3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_property_3, _jsp_getInstanceManager(), _jspx_th_html_hidden_property_3_reused);
    }
    return false;
  }

  /**
   * True when the "updatepassword" bean exists and its lockedUntil property is not null. Both
   * parts are needed for the locked row to appear.
   */
  private boolean _jspx_meth_logic_present_property_name(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    // Text written here goes into the inner table of the form.
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    PresentTag _jspx_th_logic_present_property_name = (PresentTag) _jspx_tp_logic_present_property_name.get(PresentTag.class);
    boolean _jspx_th_logic_present_property_name_reused = false;
    try {
      _jspx_th_logic_present_property_name.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_property_name.setParent((Tag) _jspx_th_html_form_action_style_0);
      // No scope is set, so the "updatepassword" bean is searched in page, request, session and
      // application scope in that order. A missing bean counts as not present rather than as an
      // error.
      _jspx_th_logic_present_property_name.setName("updatepassword");
      // The property is read through the bean's getter. Only a non-null result makes the row
      // appear.
      _jspx_th_logic_present_property_name.setProperty("lockedUntil");
      int _jspx_eval_logic_present_property_name = _jspx_th_logic_present_property_name.doStartTag();
      if (_jspx_eval_logic_present_property_name != Tag.SKIP_BODY) {
        do {
          // The label and date cells use the error font style.
          out.write("\r\n    \t\t                  <tr>\r\n                                <td nowrap><font class=\"font\" id=\"error\">");
          // Label of the locked row, from "userPassword.account.locked".
          if (_jspx_meth_bean_message_key_9(_jspx_th_logic_present_property_name, _jspx_page_context))
            return true;
          out.write("&nbsp;</font></td>\r\n                                <td align=\"right\"><font class=\"font\" id=\"error\">");
          // The lockedUntil value in the error style.
          if (_jspx_meth_bean_write_property_name(_jspx_th_logic_present_property_name, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n                                <td width=\"10\" align=\"right\"><a href=\"#hilfe_header_account_locked\" class=\"font\" id=\"normal\">");
          // The help sign links to the "account locked" help anchor.
          if (_jspx_meth_bean_message_key_12(_jspx_th_logic_present_property_name, _jspx_page_context))
            return true;
          out.write("</a></td>\r\n    \t\t                  </tr>\r\n    \t\t                  <tr>\r\n    \t\t                  </tr>\r\n\t\t                  ");
          // The present tag does not repeat its body, so the locked row is written once.
          int evalDoAfterBody = _jspx_th_logic_present_property_name.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_property_name.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_logic_present_property_name.reuse(_jspx_th_logic_present_property_name);
      _jspx_th_logic_present_property_name_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_property_name, _jsp_getInstanceManager(), _jspx_th_logic_present_property_name_reused);
    }
    return false;
  }

  /**
   * The parent passed in is the lockedUntil present tag, so this label is written only inside the
   * locked row. The handler comes from the key-only message pool.
   */
  private boolean _jspx_meth_bean_message_key_9(JspTag _jspx_th_logic_present_property_name_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_9 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_9_reused = false;
    try {
      _jspx_th_bean_message_key_9.setPageContext(_jspx_page_context);
      // The parent is the present tag, so this runs only while the locked row is written.
      _jspx_th_bean_message_key_9.setParent((Tag) _jspx_th_logic_present_property_name_0);
      _jspx_th_bean_message_key_9.setKey("userPassword.account.locked");
      int _jspx_eval_bean_message_key_9 = _jspx_th_bean_message_key_9.doStartTag();
      if (_jspx_th_bean_message_key_9.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_9);
      _jspx_th_bean_message_key_9_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_9, _jsp_getInstanceManager(), _jspx_th_bean_message_key_9_reused);
    }
    return false;
  }

  /**
   * Writes the lockedUntil property as the bean renders it to text. Filtering is on by default.
   */
  private boolean _jspx_meth_bean_write_property_name(JspTag _jspx_th_logic_present_property_name_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_property_name = (WriteTag) _jspx_tp_bean_write_property_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_property_name_reused = false;
    try {
      _jspx_th_bean_write_property_name.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_property_name.setParent((Tag) _jspx_th_logic_present_property_name_0);
      // Same bean as the present test. With the same property set just below, the value printed is
      // the one that made the row appear.
      _jspx_th_bean_write_property_name.setName("updatepassword");
      _jspx_th_bean_write_property_name.setProperty("lockedUntil");
      int _jspx_eval_bean_write_property_name = _jspx_th_bean_write_property_name.doStartTag();
      if (_jspx_th_bean_write_property_name.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_write_property_name.reuse(_jspx_th_bean_write_property_name);
      _jspx_th_bean_write_property_name_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_property_name, _jsp_getInstanceManager(), _jspx_th_bean_write_property_name_reused);
    }
    return false;
  }

  /**
   * Help sign text next to the locked row, from "global.help.sign".
   */
  private boolean _jspx_meth_bean_message_key_12(JspTag _jspx_th_logic_present_property_name_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_12 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_12_reused = false;
    try {
      _jspx_th_bean_message_key_12.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_12.setParent((Tag) _jspx_th_logic_present_property_name_0);
      // Same key as the help sign next to the new-password field, so both signs show the same
      // text.
      _jspx_th_bean_message_key_12.setKey("global.help.sign");
      int _jspx_eval_bean_message_key_12 = _jspx_th_bean_message_key_12.doStartTag();
      if (_jspx_th_bean_message_key_12.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_12);
      _jspx_th_bean_message_key_12_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_12, _jsp_getInstanceManager(), _jspx_th_bean_message_key_12_reused);
    }
    return false;
  }

  /**
   * Label for the new-password field.
   */
  private boolean _jspx_meth_bean_message_key_2(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_2 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_2_reused = false;
    try {
      _jspx_th_bean_message_key_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_2.setParent((Tag) _jspx_th_html_form_action_style_0);
      _jspx_th_bean_message_key_2.setKey("userPassword.new.password");
      int _jspx_eval_bean_message_key_2 = _jspx_th_bean_message_key_2.doStartTag();
      if (_jspx_th_bean_message_key_2.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_2);
      _jspx_th_bean_message_key_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_2, _jsp_getInstanceManager(), _jspx_th_bean_message_key_2_reused);
    }
    return false;
  }

  /**
   * First password field, bound to property "newPassword". The size of 19 sets the visible width
   * in characters. The maxlength of 36 limits typing in the browser only, so the update action
   * must not rely on it.
   */
  private boolean _jspx_meth_html_password_property_size_maxlength_tabindex_style(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:password
    PasswordTag _jspx_th_html_password_property_size_maxlength_tabindex_style = (PasswordTag) _jspx_tp_html_password_property_size_maxlength_tabindex_style.get(PasswordTag.class);
    boolean _jspx_th_html_password_property_size_maxlength_tabindex_style_reused = false;
    try {
      _jspx_th_html_password_property_size_maxlength_tabindex_style.setPageContext(_jspx_page_context);
      _jspx_th_html_password_property_size_maxlength_tabindex_style.setParent((Tag) _jspx_th_html_form_action_style_0);
      // The field's name is "newPassword", which is also the request parameter the update action
      // receives.
      _jspx_th_html_password_property_size_maxlength_tabindex_style.setProperty("newPassword");
      _jspx_th_html_password_property_size_maxlength_tabindex_style.setSize("19");
      _jspx_th_html_password_property_size_maxlength_tabindex_style.setMaxlength("36");
      _jspx_th_html_password_property_size_maxlength_tabindex_style.setTabindex("1");
      // As with the form, the quote in this style value adds autocomplete="off" as its own
      // attribute on the input.
      _jspx_th_html_password_property_size_maxlength_tabindex_style.setStyle("\" autocomplete=\"off");
      // The tag writes the whole input element during doStartTag. The body of the password tag is
      // never evaluated here.
      int _jspx_eval_html_password_property_size_maxlength_tabindex_style = _jspx_th_html_password_property_size_maxlength_tabindex_style.doStartTag();
      if (_jspx_th_html_password_property_size_maxlength_tabindex_style.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_html_password_property_size_maxlength_tabindex_style.reuse(_jspx_th_html_password_property_size_maxlength_tabindex_style);
      _jspx_th_html_password_property_size_maxlength_tabindex_style_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_password_property_size_maxlength_tabindex_style, _jsp_getInstanceManager(), _jspx_th_html_password_property_size_maxlength_tabindex_style_reused);
    }
    return false;
  }

  /**
   * Help sign text next to the new-password field, linking to its help anchor.
   */
  private boolean _jspx_meth_bean_message_key_3(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_3 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_3_reused = false;
    try {
      _jspx_th_bean_message_key_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_3.setParent((Tag) _jspx_th_html_form_action_style_0);
      // Same key as the help sign in the locked row.
      _jspx_th_bean_message_key_3.setKey("global.help.sign");
      int _jspx_eval_bean_message_key_3 = _jspx_th_bean_message_key_3.doStartTag();
      if (_jspx_th_bean_message_key_3.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_3);
      _jspx_th_bean_message_key_3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_3, _jsp_getInstanceManager(), _jspx_th_bean_message_key_3_reused);
    }
    return false;
  }

  /**
   * Label for the repeat field.
   */
  private boolean _jspx_meth_bean_message_key_4(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_4 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_4_reused = false;
    try {
      _jspx_th_bean_message_key_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_4.setParent((Tag) _jspx_th_html_form_action_style_0);
      // Key of the repeat-field label.
      _jspx_th_bean_message_key_4.setKey("userPassword.repeat.password");
      int _jspx_eval_bean_message_key_4 = _jspx_th_bean_message_key_4.doStartTag();
      if (_jspx_th_bean_message_key_4.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_4);
      _jspx_th_bean_message_key_4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_4, _jsp_getInstanceManager(), _jspx_th_bean_message_key_4_reused);
    }
    return false;
  }

  /**
   * Repeat field bound to "newPassword2", with the same size, maxlength and autocomplete trick as
   * the first field and tabindex 2.
   */
  private boolean _jspx_meth_html_password_property_size_maxlength_tabindex_style_1(JspTag _jspx_th_html_form_action_style_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:password
    PasswordTag _jspx_th_html_password_property_size_maxlength_tabindex_style_1 = (PasswordTag) _jspx_tp_html_password_property_size_maxlength_tabindex_style.get(PasswordTag.class);
    boolean _jspx_th_html_password_property_size_maxlength_tabindex_style_1_reused = false;
    try {
      _jspx_th_html_password_property_size_maxlength_tabindex_style_1.setPageContext(_jspx_page_context);
      _jspx_th_html_password_property_size_maxlength_tabindex_style_1.setParent((Tag) _jspx_th_html_form_action_style_0);
      // Submitted as the request parameter "newPassword2", next to "newPassword".
      _jspx_th_html_password_property_size_maxlength_tabindex_style_1.setProperty("newPassword2");
      _jspx_th_html_password_property_size_maxlength_tabindex_style_1.setSize("19");
      _jspx_th_html_password_property_size_maxlength_tabindex_style_1.setMaxlength("36");
      // tabindex 2 places this field between the first field (1) and the save button (3).
      _jspx_th_html_password_property_size_maxlength_tabindex_style_1.setTabindex("2");
      // Same style string as the first field, so this input also carries autocomplete="off".
      _jspx_th_html_password_property_size_maxlength_tabindex_style_1.setStyle("\" autocomplete=\"off");
      int _jspx_eval_html_password_property_size_maxlength_tabindex_style_1 = _jspx_th_html_password_property_size_maxlength_tabindex_style_1.doStartTag();
      if (_jspx_th_html_password_property_size_maxlength_tabindex_style_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_html_password_property_size_maxlength_tabindex_style.reuse(_jspx_th_html_password_property_size_maxlength_tabindex_style_1);
      _jspx_th_html_password_property_size_maxlength_tabindex_style_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_password_property_size_maxlength_tabindex_style_1, _jsp_getInstanceManager(), _jspx_th_html_password_property_size_maxlength_tabindex_style_1_reused);
    }
    return false;
  }

  /**
   * Title of the help box.
   */
  private boolean _jspx_meth_bean_message_key_14(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_14 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_14_reused = false;
    try {
      _jspx_th_bean_message_key_14.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_14.setParent((Tag) _jspx_th_html_html_lang_0);
      // The key "help_header.help" supplies the help box title in the chosen language.
      _jspx_th_bean_message_key_14.setKey("help_header.help");
      int _jspx_eval_bean_message_key_14 = _jspx_th_bean_message_key_14.doStartTag();
      if (_jspx_th_bean_message_key_14.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_14);
      _jspx_th_bean_message_key_14_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_14, _jsp_getInstanceManager(), _jspx_th_bean_message_key_14_reused);
    }
    return false;
  }

  /**
   * Heading of the new-password help entry. It uses the same key as the field label so the two
   * always read alike.
   */
  private boolean _jspx_meth_bean_message_key_5(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_5 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_5_reused = false;
    try {
      _jspx_th_bean_message_key_5.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_5.setParent((Tag) _jspx_th_html_html_lang_0);
      _jspx_th_bean_message_key_5.setKey("userPassword.new.password");
      int _jspx_eval_bean_message_key_5 = _jspx_th_bean_message_key_5.doStartTag();
      if (_jspx_th_bean_message_key_5.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_5);
      _jspx_th_bean_message_key_5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_5, _jsp_getInstanceManager(), _jspx_th_bean_message_key_5_reused);
    }
    return false;
  }

  /**
   * Body text of the new-password help entry.
   */
  private boolean _jspx_meth_bean_message_key_6(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_6 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_6_reused = false;
    try {
      _jspx_th_bean_message_key_6.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_6.setParent((Tag) _jspx_th_html_html_lang_0);
      // Key of the help text, separate from the key of the field label.
      _jspx_th_bean_message_key_6.setKey("userPassword.help.new.password");
      int _jspx_eval_bean_message_key_6 = _jspx_th_bean_message_key_6.doStartTag();
      if (_jspx_th_bean_message_key_6.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_6);
      _jspx_th_bean_message_key_6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_6, _jsp_getInstanceManager(), _jspx_th_bean_message_key_6_reused);
    }
    return false;
  }

  /**
   * Heading of the locked-account help entry. It uses the same key as the locked-row label.
   */
  private boolean _jspx_meth_bean_message_key_7(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_7 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_7_reused = false;
    try {
      _jspx_th_bean_message_key_7.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_7.setParent((Tag) _jspx_th_html_html_lang_0);
      _jspx_th_bean_message_key_7.setKey("userPassword.account.locked");
      int _jspx_eval_bean_message_key_7 = _jspx_th_bean_message_key_7.doStartTag();
      if (_jspx_th_bean_message_key_7.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_7);
      _jspx_th_bean_message_key_7_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_7, _jsp_getInstanceManager(), _jspx_th_bean_message_key_7_reused);
    }
    return false;
  }

  /**
   * Body text of the locked-account help entry.
   */
  private boolean _jspx_meth_bean_message_key_8(JspTag _jspx_th_html_html_lang_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_key_8 = (MessageTag) _jspx_tp_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_key_8_reused = false;
    try {
      _jspx_th_bean_message_key_8.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_key_8.setParent((Tag) _jspx_th_html_html_lang_0);
      // Key of the locked-account help text, separate from the key of the locked-row label.
      _jspx_th_bean_message_key_8.setKey("userPassword.help.account.locked");
      int _jspx_eval_bean_message_key_8 = _jspx_th_bean_message_key_8.doStartTag();
      if (_jspx_th_bean_message_key_8.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tp_bean_message_key.reuse(_jspx_th_bean_message_key_8);
      _jspx_th_bean_message_key_8_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_key_8, _jsp_getInstanceManager(), _jspx_th_bean_message_key_8_reused);
    }
    return false;
  }
}
