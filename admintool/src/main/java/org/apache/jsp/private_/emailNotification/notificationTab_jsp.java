/*
 * Renders the e-mail notification page of the admin tool as HTML: a framed table with three
 * clickable tabs and an iframe that shows the content of the selected tab. _jspService checks the
 * HTTP method, gets a page context and writer, works out the locale and image paths, and then
 * writes the page from top to bottom. Struts tag handlers taken from per-instance pools supply the
 * page title, a session-driven refresh script and the header topic. The tabName request parameter
 * picks the highlighted tab and the iframe source, and every other parameter is URL-encoded and
 * appended to each tab's action URL. _jspInit must run before any request so that the pools exist,
 * and _jspDestroy releases them.
 */
package org.apache.jsp.private_.emailNotification;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
import javax.servlet.jsp.tagext.IterationTag;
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
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.tomcat.InstanceManager;

/**
 * Final servlet class run by the Jasper runtime through HttpJspBase, which sends each request to
 * _jspService. Besides the method shown, it reports its included fragments and imports through the
 * JspSourceDependent and JspSourceImports interfaces.
 */
@SuppressWarnings({"all", "deprecation"})
public final class notificationTab_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  // A single factory shared by all instances, used to create and release the per-request
  // PageContext and to reach the application's JSP context for the expression factory.
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  // Maps each included fragment path, written relative to this page's folder with "..", to a Long
  // that the runtime keeps for that file. getDependants hands this same map to the runtime, so
  // changing a fragment list here changes what the runtime tracks for this page.
  private static Map<String,Long> _jspx_dependants;

  // Package names the runtime treats as imported for this page. The set is filled once in the
  // static block below and returned as-is by getPackageImports.
  private static final Set<String> _jspx_imports_packages;

  // Stays null after static initialisation, so getClassImports returns null rather than an empty
  // set; callers must allow for that.
  private static final Set<String> _jspx_imports_classes;

  static {
    // The initial capacity of 11 equals the number of put calls that follow, one for each fragment
    // path.
    _jspx_dependants = new HashMap<String,Long>(11);
    // The paths mix .html and .jspf fragments from the parent folder and from tabUtility; each key
    // appears exactly once, so a duplicate put would only overwrite the Long.
    _jspx_dependants.put("/private/emailNotification/../forcing_frames.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/emailNotification/../tabUtility/line_header.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../getPageParameters.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/emailNotification/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/emailNotification/../tabUtility/tab.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../tabUtility/resizeEventBeforeBody.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../tabUtility/tab_content_open_footer.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../tabUtility/resizeEventInBody.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../content_header.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/emailNotification/../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
  }

  static {
    // Only the three servlet and JSP API packages are listed; the explicit java.util and Struts
    // imports at the top of the file are not part of this set.
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // Leaving the class imports null, not empty, is what getClassImports later reports.
    _jspx_imports_classes = null;
  }

  // One pool per tag type and attribute combination: html:html with lang, bean:message with key,
  // logic:equal with value, scope and name, bean:define with id, and bean:write with name. Each is
  // created in _jspInit and released in _jspDestroy.
  private TagHandlerPool htmlLangPool;
  // Shared by both bean:message uses, the page title and the define body, since both set only the
  // key attribute.
  private TagHandlerPool messageKeyPool;
  // Serves the single logic:equal tag that checks the session flag for refreshing the navigation
  // tree.
  private TagHandlerPool equalValueScopeNamePool;
  // Serves the bean:define tag whose buffered body becomes the "topic" attribute.
  private TagHandlerPool defineIdPool;
  // Serves the bean:write tag that prints "topic" into the header bar.
  private TagHandlerPool writeNameNobodyPool;

  // Volatile, so the double-checked locking in the getter publishes a fully built factory to other
  // threads. Null until the first call.
  private volatile ExpressionFactory _el_expressionfactory;
  // Volatile for the same reason as the expression factory; it is filled lazily and then passed to
  // every releaseTag call.
  private volatile InstanceManager _jsp_instancemanager;

  // Returns the shared static map itself, not a copy, so a caller that changed it would affect
  // every instance.
  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  // Returns the static set filled in the class initialiser.
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  // Always returns null, because the class-import set is never created.
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  // Builds the expression factory on first use from the application context of this servlet's
  // ServletContext. The outer null check avoids locking once it is set; the inner check, under the
  // lock on this instance, keeps two threads that both saw null from each creating one.
  public ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // getServletConfig must already be set, so this only works after the servlet has been
          // initialised.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  // Same lazy, double-checked pattern as the expression factory, but for the InstanceManager from
  // the servlet config. releaseTag uses it when a tag handler has to be disposed instead of
  // returned to a pool.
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

  // Creates the five tag pools from the servlet config. _jspService and the helper methods call
  // get on them without null checks, so this has to run before the first request.
  public void _jspInit() {
    htmlLangPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    messageKeyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    equalValueScopeNamePool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    defineIdPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
    writeNameNobodyPool = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  // Releases every pool. It assumes _jspInit ran, since a null pool would throw here.
  public void _jspDestroy() {
    htmlLangPool.release();
    messageKeyPool.release();
    equalValueScopeNamePool.release();
    defineIdPool.release();
    writeNameNobodyPool.release();
  }

  // Writes the whole page in one pass. The html:html tag wraps most of the output, and any helper
  // that sees SKIP_PAGE makes this method return at once. The outer catch sends failures to the
  // page's error handling, and the finally always returns the page context to the factory.
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Requests that arrive through an error dispatch skip the method check, so the page can still
    // render as an error target whatever the original method was.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // An OPTIONS request gets only the Allow header and an empty body; no page context is
      // created for it.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method besides GET, POST and HEAD, for example PUT, gets 405 with the same Allow
      // header, and nothing is rendered.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // Declared before the try so the catch and finally can reach them; _jspx_page_context and
    // _jspx_out stay null if getPageContext fails, which the catch checks for.
    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // The content type and charset are set before the page context opens the writer, so the
      // writer encodes as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments name "../error.jsp" as the error page, ask for a session, and give an
      // 8192-character buffer with auto-flush. The session request is why the session variable can
      // be non-null below.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      // Reuses or creates the HTTP session, because the page context was asked for one; the locale
      // lookup and the logic:equal scope read from it.
      session = pageContext.getSession();
      // out starts as the page writer. bean:define later swaps it for a body buffer and back, so
      // _jspx_out keeps the original writer for the error path.
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      //  html:html
      HtmlTag _jspx_th_html_html_0 = (HtmlTag) htmlLangPool.get(HtmlTag.class);
      // Stays false until the handler is handed back to the pool. If an exception or early return
      // skips that, releaseTag in the finally gets false and treats the handler as not pooled.
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        // The lang attribute is set to true, so the Struts html tag is asked to add a language
        // attribute to the html element.
        _jspx_th_html_html_0.setLang(true);
        // The return value decides whether the body loop runs. SKIP_BODY would drop everything
        // from the head to the closing body tag.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
          // The body is the rest of the page. It repeats only if doAfterBody returns
          // EVAL_BODY_AGAIN, so the page body is written once unless the tag asks for another
          // pass.
          do {
            out.write("\r\n<head>\r\n<title>");
            // Writes the localized "global.title" message inside the title element. A true result
            // means the tag returned SKIP_PAGE, and the whole service method stops with the output
            // so far.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<link href=\"../tabUtility/tab.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

  // context feeds the JavaScript variable written below, and home prefixes every image path. Both
  // start as the context path, for example "/admin".
  String contextPath = request.getContextPath();
  String context = contextPath;
  String home = contextPath;
  if ("".equals(contextPath))
  {
    context = "";
    home = "";
  }


// img_home is worked out below from the language, and img_common_home is the prefix printed before
// every 1p.gif spacer image on the page.
String imgs_home = "";
String img_home = "";
String img_common_home = "";

Locale locale         = null;
String language       = null;

// The Struts locale stored in the session takes priority over the browser's locale. A session
// without that attribute leaves locale null and falls through to the request locale.
if (session != null)
{
  // The attribute key is the Struts constant for the user's locale; the value is cast to Locale,
  // so any other type stored under that key would throw a ClassCastException here.
  locale  = (Locale)session.getAttribute(org.apache.struts.Globals.LOCALE_KEY);
  if (locale != null)
  {
    language = locale.getLanguage();
  }
}

// Runs when there is no session or no stored locale. The servlet API's getLocale returns the
// server default locale if the request names none, so language is set in both branches.
if (locale == null)
{
  locale  = request.getLocale();
  language = locale.getLanguage();
}

    // Example with language "de" and context "/admin": img_home becomes "img_de", and the folder
    // checked on disk is the real path of "/private/imgs" plus "/img_de".
    imgs_home = "/private/imgs";
    img_home = "img_" + language;
    // getRealPath can return null when the application is not unpacked. String concatenation then
    // gives "null/img_de" instead of throwing, and the existence test decides the branch.
    String realPath  = application.getRealPath(imgs_home);
    File imgFolder = new File(realPath + "/" + img_home);

    // If the folder for the language exists, img_home is "/admin/private/imgs/img_de"; otherwise
    // it falls back to the folder "img", giving "/admin/private/imgs/img".
    if (imgFolder.exists())
    {
      img_home = home + imgs_home + "/" + img_home;
    }
    else
    {
      img_home = home + imgs_home + "/" + "img";
    }

    // Does not depend on the language. With context "/admin" it is
    // "/admin/private/imgs/img_common", and every spacer cell prints it before "/1p.gif".
    img_common_home = home + imgs_home + "/img_common";


	// The application bundle for the chosen locale provides the three tab titles later through
	// getString. A missing key there throws MissingResourceException, which goes to the outer
	// catch.
	ResourceBundle applResources = ResourceBundle.getBundle(Util.getApplicationResources_Path(), locale);
	// The bundle is loaded and not kept. ResourceBundle.getBundle throws MissingResourceException
	// when no bundle exists for the base name, so this and the two calls below make the page fail
	// before any tab is rendered if a bundle is absent.
	ResourceBundle.getBundle(Util.getCertificateResources_Path(), locale);
	PropertyMessageResources _messages_for_jsp_pmr   = XmlPipeForm._messages_for_jsp_pmr;
	ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), locale);
	ResourceBundle.getBundle(Util.getOptions_Path(), locale);

      // Writes the context path into a global JavaScript variable that the frame-forcing script
      // below reads. With an empty context path the script sees "".
      out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
      out.print( "\"" + context + "\"" );
      out.write(";\r\n</script>\r\n\r\n\r\n");
      out.write('\r');
      out.write('\n');
      // Writes a script that reloads a frame of the top window only when the session attribute
      // shouldRefreshNavTreeView equals "true"; see the helper. A true result means SKIP_PAGE and
      // ends the request.
      if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
        return;
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      // If the top window is not showing private/index.jsp, the script reloads the top window
      // through it and passes this page's path and query along. Example: context "/admin",
      // pathname "/admin/private/emailNotification/notificationTab.jsp" and search
      // "?tabName=settings" send the top window to
      // "/admin/private/index.jsp?emailNotification/notificationTab.jsp?tabName=settings". With an
      // empty context the prefix is "/private/".
      out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
      // Loads the tab click and sizing scripts by paths relative to this page's folder. The
      // onclick handlers, addTabName and the iframe size calls written later rely on the functions
      // they define.
      out.write("\r\n<script src=\"../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n");

	// State shared by the three tab blocks below. Each block overwrites these variables before
	// writing its markup, so each tab's output only reads values set in its own block.
	int tabNr = 0;
	String tabSrc = "";
	String onClick = "";
	String tabTitle = "";
	String tabLink = "";
	String tabClass = "";
	String tabImg = null;
	String firstIFrameSrc = null;
	// Collects one iframe URL per tab in tab order, so index 0 is tab 1. The iframe source is
	// later picked by selected_tab minus one, which depends on that order.
	List<String> tab_pages = new ArrayList<String>();
	// Maps lower-case tabName values to tab numbers as strings. Only these three keys select a
	// tab; any other value falls back to tab 1.
	Map<String, String> tabNames = new HashMap<String, String>();
	tabNames.put("receivers", "1");
	tabNames.put("systemeventreceivers", "2");
	tabNames.put("settings", "3");

      out.write("\r\n</head>\r\n\r\n");
      // Defines windowWidth and windowHeight with fallbacks to the body's offset size, returning 0
      // when neither is available. When window.innerWidth exists, resizeAction is installed as the
      // resize handler. The handler calls setIFrameSizeFromLeaf('tb') when the size changed, then
      // clears width and height so that later resizes no longer match and keep calling it.
      out.write("\n<script type=\"text/javascript\">\n<!--\n\nfunction windowWidth()\n{\n if (window.innerWidth)\n {\n   return window.innerWidth;\n }\n else if (document.body && document.body.offsetWidth)\n {\n   return document.body.offsetWidth;\n }\n else\n {\n   return 0;\n }\n}\n\nfunction windowHeight()\n{\n if (window.innerHeight)\n {\n   return window.innerHeight;\n }\n else if (document.body && document.body.offsetHeight)\n {\n   return document.body.offsetHeight;\n }\n else\n {\n   return 0;\n }\n}\n\n/*Ueberwachung von Netscape initialisieren*/\nif(!window.oldWidth && window.innerWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n\nfunction resizeAction()\n{\n if (width != windowWidth() || height != windowHeight())\n {\n   setIFrameSizeFromLeaf('tb');\n   width = null;\n   height = null;\n   //alert();\n }\n}\n\n//-->\n</script>");
      out.write("\r\n\r\n<body  marginheight=\"2\"  marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\r\n\r\n  ");
      // The same handler setup, written after the body opens: when width is not yet set and the
      // body has an offset width, the handler is installed here instead.
      out.write("\n<script type=\"text/javascript\">\n<!--\n/*Ueberwachung von MS Internet Explorer initialisieren*/\n if(!window.width && document.body &&  document.body.offsetWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n//-->\n</script>");
      out.write("\r\n\r\n  \t");

	// Defaults to tab 1. It is then overwritten only when tabName maps to a number.
	int selected_tab = 1;
	String selected_tabName = null;
	String subTabName = null;

	// A missing tabName becomes "", and lower-casing makes the match case-insensitive; for example
	// "Settings" becomes "settings", which maps to "3".
	selected_tabName =  request.getParameter("tabName");
	selected_tabName = selected_tabName != null ? selected_tabName : "" ;
	// toLowerCase without an argument uses the default locale of the JVM, not the locale chosen
	// above.
	selected_tabName = selected_tabName.toLowerCase();

	// Yields null for an unknown or empty name, for example "" or "foo".
	String selectedTabNr = tabNames.get(selected_tabName);

	// parseInt(null) throws NumberFormatException, and the catch turns that into tab 1. Because
	// the map only holds "1", "2" and "3", selected_tab is always between 1 and 3 after this
	// block.
	try
	{
		selected_tab = Integer.parseInt(selectedTabNr);
	}
	catch(Exception e)
	{
		// No valid tabname found in parameters. Use default value...
		selected_tab = 1;
	}

	// Read and defaulted to "" like tabName. It is excluded from the forwarded parameters below
	// and is not used again in this method.
	subTabName =  request.getParameter("subTabName");
	subTabName = subTabName != null ? subTabName : "" ;

	// Append each URL parameter to pageParameters. So the iframe src knows
	// which jsp-page should be loaded.
      out.write('\r');
      out.write('\n');
      out.write('\t');

	// Rebuilds the query string without tabName and subTabName. Example:
	// "?tabName=receivers&id=5&name=a b" gives "id=5&name=a+b", because URLEncoder turns a space
	// into "+".
	String pageParameters = "";
	String tempParName = null;

	// The order of the parameters follows the container's enumeration. getParameter returns only
	// the first value, so a repeated parameter such as "id=1&id=2" is forwarded as "id=1".
	Enumeration parameterNames = request.getParameterNames();
	while (parameterNames.hasMoreElements())	 
	{
		tempParName = (String)parameterNames.nextElement();
		// Both tab-control parameters are dropped, so they are never passed on to the tab actions.
		if ( !("tabName".equals(tempParName) || "subTabName".equals(tempParName)) )
		{
		  // A "&" goes in only between entries, so the result never starts with a separator and
		  // stays "" when nothing is forwarded.
		  if (!pageParameters.equals(""))
		  {
			pageParameters += "&";
		  }
		  // Only the value is encoded; the name is appended as it came in.
		  pageParameters += tempParName + "=" +  URLEncoder.encode(request.getParameter(tempParName), "UTF-8");
		}
	}

      out.write('\r');
      out.write('\n');
      // Opens the outer layout table, filled to full width and height, that holds the header bar,
      // the left border, the tab area and the right border.
      out.write("\r\n\r\n  <table width=\"100%\" id=\"main_table\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\r\n\r\n    \t");
      //  bean:define
      DefineTag _jspx_th_bean_define_0 = (DefineTag) defineIdPool.get(DefineTag.class);
      // Same pool bookkeeping as the html tag: true only after the handler has gone back to
      // defineIdPool.
      boolean _jspx_th_bean_define_0_reused = false;
      try {
        _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
        _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
        // The defined bean is stored under "topic". bean:write later reads it by that name, so the
        // two names must match.
        _jspx_th_bean_define_0.setId("topic");
        // Like other body tags, bean:define can ask for a buffered body; the branches below handle
        // both buffered and included bodies.
        int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
        if (_jspx_eval_bean_define_0 != Tag.SKIP_BODY) {
          // When the body is buffered, pushBody swaps out for a BodyContent buffer. The
          // bean:message inside writes into that buffer, and that text becomes the defined value.
          if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
            out = _jspx_page_context.pushBody();
            _jspx_th_bean_define_0.setBodyContent((BodyContent) out);
            _jspx_th_bean_define_0.doInitBody();
          }
          // Writes the body once. The whitespace around the message is part of the buffered text
          // too.
          do {
            out.write("\r\n    \t\t");
            // Writes the message for the "topic" key into the current out, which is the body
            // buffer when one was pushed. A true result ends the request before popBody, with the
            // early return.
            if (_jspx_meth_bean_message_1((JspTag) _jspx_th_bean_define_0, _jspx_page_context))
              return;
            out.write("\r\n    \t");
            int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
            if (evalDoAfterBody != IterationTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
          // popBody restores the page writer. Without it, the rest of the page would go into the
          // tag's buffer instead of the response.
          if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE)
            out = _jspx_page_context.popBody();
        }
        // doEndTag is where the define tag stores its value, so "topic" exists only after this
        // call.
        if (_jspx_th_bean_define_0.doEndTag() == Tag.SKIP_PAGE) {
          return;
        }
        // The handler goes back to the pool only after a normal end; the reused flag tells
        // releaseTag not to dispose of it.
        defineIdPool.reuse(_jspx_th_bean_define_0);
        _jspx_th_bean_define_0_reused = true;
      } finally {
        // Runs on every exit, including the early returns above, and passes whether the handler
        // was already returned to the pool.
        JspRuntimeLibrary.releaseTag((Tag) _jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
      }
      // findAttribute searches the page, request, session and application scopes in turn, so a
      // "topic" attribute already in a wider scope is found if the define tag did not set it in
      // page scope. The cast requires a String.
      String topic = (String) _jspx_page_context.findAttribute("topic");
      out.write("\r\n\r\n    ");
      // Starts the header row built from 1-pixel spacer cells coloured by the CSS classes
      // menuoutline, menushine, menuhead and the shade classes. Each cell's image source is
      // img_common_home plus "/1p.gif".
      out.write("\t<tr valign=\"baseline\">\n\t   <td width=\"3\" height=\"17\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      // Printed without escaping. Its value comes from the context path and fixed folder names.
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
      // The middle header cell holds the topic text inside a font element with id "menu".
      out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
      // Prints the "topic" bean defined above. The define block must run before this point; a true
      // result means SKIP_PAGE and ends the request.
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
      // Closes the header row and writes the left border column, then opens the middle cell that
      // holds the tab bar table ("tab_table") and the content area.
      out.write("\r\n\r\n\r\n\t<!-- Left Side -->\r\n    <tr>\r\n      <td width=\"3\" height=\"100%\">\r\n      \t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n          <tr>\r\n            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\r\n          </tr>\r\n        </table>\r\n      </td>\r\n\r\n\r\n\r\n\t<!-- ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ -->\r\n\t<!-- ************************************  MIDDLE  (TAB) ****************************** -->\r\n\r\n\t  <td valign=\"top\" class=\"bgmenu\" height=\"100%\" width=\"100%\">\r\n\r\n\t   <table id=\"tb_navbar\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%; padding-top: 10; padding-right: 10; padding-left: 10; padding-bottom: 10;\" border=\"0\">\r\n\t\t <tr style=\"padding-bottom: 0; padding-top: 10;\">\r\n\t\t   <td valign=\"top\">\r\n\r\n\t    \t   <table cellSpacing=\"0\" cellPadding=\"0\" id=\"tab_table\" width=\"100%\"  border=\"0\">\r\n                 <tr style=\"height: 100%;\">\r\n\r\n              \t<!-- ||||||||||||||||||||||||||| Tab1 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t\t  ");

	// Tab 1 lists the receivers. tabSrc and tabLink are written with single quotes so that they
	// drop straight into the JavaScript call as string literals.
	tabNr = 1;
	tabSrc =  "'ShowEmailNotification.do?'";
	tabLink = "'emailNotification/notificationTab.jsp?tabName=receivers'";

	// Example result: "showClickedTabOrLink(1, 'ShowEmailNotification.do?',
	// 'emailNotification/notificationTab.jsp?tabName=receivers')". The function it calls comes
	// from the tab scripts loaded in the head.
	onClick = new StringBuilder("showClickedTabOrLink(").append(tabNr).append(", ").append(tabSrc).append(", ").append(tabLink).append(")").toString();

	// The title comes from the application bundle for the resolved locale. It is printed into the
	// tab cell and into the addTabName call as it is.
	tabTitle =  applResources.getString("emailNotification.message_events");
	// Only the tab whose number equals selected_tab gets "tab-on"; the others get "tab-off".
	// Exactly one tab is highlighted, because selected_tab is always 1, 2 or 3.
	tabClass = tabNr == selected_tab ? "tab-normal tab-on" : "tab-normal tab-off";
	// Cleared for every tab, so the image branch below always takes its empty-string path.
	tabImg = null;
	// The iframe URL for tab 1 is the action plus the forwarded parameters, for example
	// "ShowEmailNotification.do?id=5". With no parameters it ends in "?".
	tab_pages.add( new StringBuilder("ShowEmailNotification.do?").append(pageParameters) .toString() );

      out.write("\r\n\r\n    \t\t\t     ");
      // The whole tab table is the click target; every tab uses the same id "tab" and name "tab".
      out.write("<table onclick=\"");
      out.print(onClick );
      out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n\t");
      // Top edge of the tab: a 3-pixel corner block, a stretched middle strip and a 5-pixel corner
      // block, all made of spacer cells.
      out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
      // Middle row of the tab: left border cells, then the title cell and the right border cells.
      out.write("\n                  \t\n\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");

				// A non-empty tabImg would be wrapped in its own cell with a 16 by 16 image before
				// the title. Because tabImg was set to null above, it becomes "" and nothing is
				// printed.
				if (tabImg != null && !tabImg.equals("")) {
					tabImg = new StringBuilder("<td><IMG height=16 src=\"").append(tabImg).append("\" width=16 align=absMiddle></td>").toString();
				} else
					tabImg = "";
				
      // tabClass, on or off, goes on the inner "navcell" table, so the highlight is applied to the
      // title area.
      out.write("\n\t\t\t\t<table class=\"");
      out.print( tabClass );
      out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
      out.print( tabImg );
      out.write("\n\t\t\t\t\t\t<td align=\"center\">");
      out.print( tabTitle );
      out.write("</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\n            </td>\n\n      \t\t<td width=\"4\" height=\"100%\">\n      \t\t\t<table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n    \t</tr>\n    \n    \t");
      // Bottom edge of the tab, made of 2-pixel-high spacer rows.
      out.write("\n<tr>\n  \n   <td height=\"2\">\n     <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n          <td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n\t<tr>\n          <td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n\n</tr>\n\n");
      // After the tab table, addTabName gets this tab's title. Tabs are registered in the order 1,
      // 2, 3, the same order as tab_pages.
      out.write("\n    \t\t\t\n</table>\n\n<script>\n\taddTabName(\"");
      out.print(tabTitle);
      out.write("\");\n</script>");
      // Closes tab 1's cell and opens tab 2's cell in the same row of the tab bar.
      out.write("\r\n                 </td>\r\n              <!-- /////////////////////// End of Tab1 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n                <!-- ||||||||||||||||||||||||||| Tab2 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n                      ");

	// Tab 2 lists the system-event receivers. It uses the same variables and the same markup as
	// tab 1, with only the number, action, link and title changed.
	tabNr = 2;
	tabSrc  = "'ShowSystemEventReceivers.do?'";
	tabLink = "'emailNotification/notificationTab.jsp?tabName=systemeventreceivers'";

	// Example: "showClickedTabOrLink(2, 'ShowSystemEventReceivers.do?',
	// 'emailNotification/notificationTab.jsp?tabName=systemeventreceivers')".
	onClick = new StringBuilder("showClickedTabOrLink(").append(tabNr).append(", ").append(tabSrc).append(", ").append(tabLink).append(")").toString();

	tabTitle =  applResources.getString("emailNotification.system_events");
	// Gets "tab-on" when tabName was "systemeventreceivers" in any case.
	tabClass = tabNr == selected_tab ? "tab-normal tab-on" : "tab-normal tab-off";
	tabImg = null;
	// Becomes index 1 of tab_pages and is used by the iframe when selected_tab is 2.
	tab_pages.add( new StringBuilder("ShowSystemEventReceivers.do?").append(pageParameters) .toString() );

      out.write("\r\n\r\n                     ");
      out.write("<table onclick=\"");
      out.print(onClick );
      out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n\t");
      out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
      out.write("\n                  \t\n\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");

				// Same as for tab 1: tabImg was just set to null, so an empty cell string is
				// printed.
				if (tabImg != null && !tabImg.equals("")) {
					tabImg = new StringBuilder("<td><IMG height=16 src=\"").append(tabImg).append("\" width=16 align=absMiddle></td>").toString();
				} else
					tabImg = "";
				
      out.write("\n\t\t\t\t<table class=\"");
      out.print( tabClass );
      out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
      out.print( tabImg );
      out.write("\n\t\t\t\t\t\t<td align=\"center\">");
      out.print( tabTitle );
      out.write("</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\n            </td>\n\n      \t\t<td width=\"4\" height=\"100%\">\n      \t\t\t<table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n    \t</tr>\n    \n    \t");
      out.write("\n<tr>\n  \n   <td height=\"2\">\n     <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n          <td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n\t<tr>\n          <td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n\n</tr>\n\n");
      // Registers tab 2's title with the client script, after tab 1's.
      out.write("\n    \t\t\t\n</table>\n\n<script>\n\taddTabName(\"");
      out.print(tabTitle);
      out.write("\");\n</script>");
      out.write("\r\n                 </td>\r\n              <!-- /////////////////////// End of Tab2 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n               <!-- ||||||||||||||||||||||||||| Tab3 |||||||||||||||||||||||||||||||||||||| -->\r\n\t\t\t  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t     ");

	// Tab 3 holds the notification settings; the block matches the other two.
	tabNr = 3;
	tabSrc =  "'ShowEmailNotificationSettings.do?'";
	tabLink = "'emailNotification/notificationTab.jsp?tabName=settings'";

	// Example: "showClickedTabOrLink(3, 'ShowEmailNotificationSettings.do?',
	// 'emailNotification/notificationTab.jsp?tabName=settings')".
	onClick = new StringBuilder("showClickedTabOrLink(").append(tabNr).append(", ").append(tabSrc).append(", ").append(tabLink).append(")").toString();

	// A missing "emailNotification.settings" key throws MissingResourceException here, after the
	// first two tabs have been written to the buffer.
	tabTitle =  applResources.getString("emailNotification.settings");
	tabClass = tabNr == selected_tab ? "tab-normal tab-on" : "tab-normal tab-off";
	tabImg = null;
	// Becomes index 2, the last entry. A fourth tab would need a map entry, a block like this one
	// and a page added in the same position.
	tab_pages.add( new StringBuilder("ShowEmailNotificationSettings.do?").append(pageParameters) .toString() );

      out.write("\r\n    \t\t\t     ");
      out.write("<table onclick=\"");
      out.print(onClick );
      out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n\t");
      out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
      out.write("\n                  \t\n\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");

				// Same empty-image path as for the other tabs.
				if (tabImg != null && !tabImg.equals("")) {
					tabImg = new StringBuilder("<td><IMG height=16 src=\"").append(tabImg).append("\" width=16 align=absMiddle></td>").toString();
				} else
					tabImg = "";
				
      out.write("\n\t\t\t\t<table class=\"");
      out.print( tabClass );
      out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
      out.print( tabImg );
      out.write("\n\t\t\t\t\t\t<td align=\"center\">");
      out.print( tabTitle );
      out.write("</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\n            </td>\n\n      \t\t<td width=\"4\" height=\"100%\">\n      \t\t\t<table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n    \t</tr>\n    \n    \t");
      out.write("\n<tr>\n  \n   <td height=\"2\">\n     <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n          <td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n\t<tr>\n          <td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n\n</tr>\n\n");
      // Registers tab 3's title last, so the client's tab list ends up in the same order as
      // tab_pages.
      out.write("\n    \t\t\t\n</table>\n\n<script>\n\taddTabName(\"");
      out.print(tabTitle);
      out.write("\");\n</script>");
      // Ends the tab cells and adds a filler cell with class "tab-none" that takes the rest of the
      // tab bar. It then opens the "tab-content" table that holds the iframe.
      out.write("\r\n              </td>\r\n              <!-- /////////////////////// End of Tab3 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t\t\t  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\r\n              <td height=\"100%\" class=\"tab-none\">&nbsp;</td>\r\n\t\t\t  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t       \t </tr>\r\n\t       </table>\r\n\r\n\t\t </td>\r\n       </tr>\r\n       <tr style=\"padding-top: 0;\">\r\n         <td valign=\"top\" height=\"100%\">\r\n\r\n\t\t   <!-- *****************          Tab Content       *******************-->\r\n           <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%;\" width=\"100%\" border=\"0\">\r\n              \t<tr>\r\n\t\t         <td height=\"100%\" width=\"100%\" valign=\"top\">\r\n\r\n\t\t  \t      ");

	// Maps the 1-based tab number to the 0-based list index. Example: tabName=settings gives
	// selected_tab 3, so get(2) returns "ShowEmailNotificationSettings.do?" plus the forwarded
	// parameters. The index is always in range because selected_tab is 1 to 3 and the list has
	// three entries.
	firstIFrameSrc = (String)tab_pages.get(selected_tab - 1);

      out.write("\r\n\r\n\t\t  \t      <iframe src=\"");
      // The frame source contains user-supplied parameter values, so it is escaped for the
      // double-quoted src attribute. Example: "ShowEmailNotification.do?id=5&x=1" is written as
      // "ShowEmailNotification.do?id=5&amp;x=1".
      out.print( escapeAttribute(firstIFrameSrc) );
      // The iframe resizes itself on load through setIFrameSize('tb'). The paragraph inside is
      // shown only by browsers that cannot display inline frames. The rest of the string closes
      // the middle cell and writes the right border column.
      out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\"\r\n\t\t  \t\tframeborder=\"0\" scrolling=\"no\" align=\"top\" onLoad=\"setIFrameSize('tb')\">\r\n\r\n\t\t\t\t   <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\r\n\t\t\t\t\t   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\r\n\t\t\t\t\t   aufrufen: <a href=\"../index.jsp\">TODO</a></p>\r\n\r\n\t\t\t      </iframe>\r\n                 </td>\r\n                </tr>\r\n\t       </table>\r\n\t\t   <!--  ######################## End of Tab Content ############################  -->\r\n\r\n      </td>\r\n     </tr>\r\n    </table>\r\n\r\n\t</td>\r\n\t<!-- ********************************* End of MIDDLE ********************************** -->\r\n\t<!-- ********************************************************************************** -->\r\n\r\n\t<!-- **********************************  Right Side *********************************** -->\r\n\t<td width=\"4\" height=\"100%\">\r\n      <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\r\n          </tr>\r\n        </table>\r\n      </td>\r\n    </tr>\r\n\t<!-- ********************************** End of Right Side ***************************** -->\r\n\r\n    ");
      // Footer row of the outer table: bottom-left corner, a stretched bottom strip of four shade
      // rows and a bottom-right corner, all spacer cells.
      out.write("\t<tr>\n\t   <td width=\"3\" height=\"4\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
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
      // Closes the outer layout table and the body; the closing html element comes from the
      // html:html tag's end.
      out.write("\r\n\r\n  </table>\r\n\r\n </body>\r\n");
            // Decides whether the whole page body is written again. Anything other than
            // EVAL_BODY_AGAIN ends the loop after a single pass.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != IterationTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // SKIP_PAGE from the html tag ends the request without the trailing line breaks below; the
        // finally blocks still release the tag and the page context.
        if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE) {
          return;
        }
        // Returns the html handler to its pool only after a normal end, as with the other tags.
        htmlLangPool.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        JspRuntimeLibrary.releaseTag((Tag) _jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      // Trailing line breaks written after the html tag has closed.
      out.write("\r\n\r\n");
    } catch (Throwable t) {
      // SkipPageException is a deliberate stop and is ignored. Anything else goes through the
      // buffer handling and on to the error page.
      if (!(t instanceof SkipPageException)){
        // Restores the page writer, in case the failure happened while out pointed at a pushed
        // body buffer.
        out = _jspx_out;
        // Only a buffered writer can be cleared. With a buffer size of 0 the output has already
        // gone to the client, so the buffer step is skipped.
        if (out != null && out.getBufferSize() != 0)
          try {
            // If the response is already committed, the rest of the buffer is flushed, because
            // headers can no longer change. Otherwise the buffer is dropped so that the error page
            // can start cleanly. An IOException here is ignored, so the original Throwable is
            // still the one reported.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // handlePageException forwards to the error page given to getPageContext, "../error.jsp".
        // Without a page context, the failure is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Always runs, including after early returns and failures. The factory accepts a null
      // context when getPageContext itself failed.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // Escapes a value for use inside a double-quoted HTML attribute.
  private static String escapeAttribute(String value) {
    // value must not be null. The builder starts at the input length and grows as entities are
    // added. Example: a"b<c becomes a&quot;b&lt;c. '&' is replaced by its own entity, so escaping
    // an already escaped string turns "&amp;" into "&amp;amp;".
    StringBuilder escaped = new StringBuilder(value.length());
    // Walks the input once, so the work grows linearly with its length; an empty string returns
    // "".
    for (int i = 0; i < value.length(); i++) {
      char ch = value.charAt(i);
      // Only these five characters are replaced. All other characters, including non-ASCII ones,
      // are copied unchanged.
      switch (ch) {
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        // The single quote uses a numeric reference, so the result also fits inside single-quoted
        // attributes.
        case '\'': escaped.append("&#39;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        default: escaped.append(ch);
      }
    }
    return escaped.toString();
  }

  // Writes the "global.title" message through a pooled bean:message handler whose parent is the
  // html tag. It returns true only if the tag ends with SKIP_PAGE, which tells _jspService to
  // return at once.
  private boolean _jspx_meth_bean_message_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
    throws Throwable {
    // The writer is fetched but not used, because the message tag writes through the page context
    // on its own.
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_0 = (MessageTag) messageKeyPool.get(MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
      // The message for this key is looked up for the current locale by the Struts tag and written
      // where the title element is open.
      _jspx_th_bean_message_0.setKey("global.title");
      // The return value is not checked, because a bean:message tag has no body to evaluate.
      _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // The handler goes back to messageKeyPool only on a normal end, so the later define body can
      // borrow it again.
      messageKeyPool.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag((Tag) _jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    // false tells the caller to keep rendering.
    return false;
  }

  // Writes a script that reloads frame 4 of the top window, but only when the session attribute
  // shouldRefreshNavTreeView equals "true". The top, frames and frame-4 checks in the script keep
  // it from failing in a window without that frame. It returns true only on SKIP_PAGE.
  private boolean _jspx_meth_logic_equal_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
    throws Throwable {
    // Unlike the message helpers, this one writes its body itself, so it keeps the writer from the
    // page context.
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_0 = (EqualTag) equalValueScopeNamePool.get(EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
      // Name, scope and value together tell the tag to compare the session attribute with the
      // string "true". If the attribute is missing, the tag decides the outcome.
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      // The script is written only when the comparison holds; otherwise SKIP_BODY leaves no
      // output.
      if (_jspx_eval_logic_equal_0 != Tag.SKIP_BODY) {
        do {
          // Written at most once per request, because the loop stops unless doAfterBody asks for
          // EVAL_BODY_AGAIN.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
          if (evalDoAfterBody != IterationTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_equal_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      equalValueScopeNamePool.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag((Tag) _jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    return false;
  }

  // Writes the message for the topic key into the body of bean:define, whose handler is passed in
  // as the parent. Since _jspService may have pushed a body buffer, the text lands in the defined
  // value rather than the response. It returns true only on SKIP_PAGE.
  private boolean _jspx_meth_bean_message_1(JspTag _jspx_th_bean_define_0, PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_1 = (MessageTag) messageKeyPool.get(MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_bean_define_0);
      // The key includes a slash; it is passed to the message tag as written.
      _jspx_th_bean_message_1.setKey("side.title.messenger/email.notification");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      messageKeyPool.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag((Tag) _jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }

  // Prints the "topic" bean through a pooled bean:write handler under the html tag. It depends on
  // bean:define having run earlier in _jspService, and it returns true only on SKIP_PAGE.
  private boolean _jspx_meth_bean_write_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
    throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_0 = (WriteTag) writeNameNobodyPool.get(WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_html_html_0);
      // Only the name is set, so the bean itself is printed rather than one of its properties; the
      // scope is left to the tag's own lookup.
      _jspx_th_bean_write_0.setName("topic");
      _jspx_th_bean_write_0.doStartTag();
      // bean:write does its output in doStartTag; doEndTag only tells whether the rest of the page
      // should be skipped.
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      writeNameNobodyPool.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag((Tag) _jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }
}
