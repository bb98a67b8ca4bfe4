/*
 * Serves an HTML page with two tabs, activation and license, whose content is shown in a single
 * iframe under the tab strip. For each request, _jspService first checks the HTTP method and
 * obtains a PageContext. Inside a Struts html tag it then works out the context path, locale,
 * image paths and resource bundles, picks the selected tab from the tabName parameter, and
 * rebuilds the other request parameters into a query string. It then draws both tabs and a
 * bordered frame made of 1x1 spacer images. The private _jspx_meth_ helpers each run one Struts
 * tag and return true when the rest of the page must be skipped. Tag handlers come from pools that
 * _jspInit creates and _jspDestroy releases, so _jspInit must run before any request.
 */
package org.apache.jsp.private_.activation;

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
import javax.servlet.ServletConfig;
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
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.tomcat.InstanceManager;

/**
 * One instance serves concurrent requests, so every per-request value is a local inside
 * _jspService. Instance fields hold only the tag pools and the lazily created expression factory
 * and instance manager, which all requests share.
 */
public final class activationMainTab_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by every instance of this class; it supplies the PageContext for each request and the
   * application context from which the expression factory is taken.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment or HTML file, given relative to this page's folder, to a Long
   * value. getDependants returns this map so the container can tell when an included resource has
   * changed. The field is not final but is only filled in the static block below.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * Package imports reported by getPackageImports: exactly the three servlet packages added below.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Reported by getClassImports; it is set to null below, so that getter returns null rather than
   * an empty set.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // HashMap rounds the requested capacity of 11 up to a table of 16 with a resize threshold of
    // 12, so the eleven paths below fit without a rehash.
    _jspx_dependants = new HashMap<String,Long>(11);
    // Every path climbs one level from /private/activation, so all included files sit in /private
    // or /private/tabUtility. The same resources appear here in the order the page pulls them in.
    _jspx_dependants.put("/private/activation/../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/activation/../getPageParameters.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/activation/../content_header.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/activation/../tabUtility/resizeEventBeforeBody.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/activation/../tabUtility/line_header.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/activation/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/activation/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/activation/../tabUtility/resizeEventInBody.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/activation/../tabUtility/tab.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/activation/../tabUtility/tab_content_open_footer.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/activation/../forcing_frames.html", Long.valueOf(1649248976022L));
  }

  static {
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // No single classes are imported, only the packages above.
    _jspx_imports_classes = null;
  }

  /**
   * Both lazy fields are volatile, so the double-checked locking in the getters below hands a
   * fully built object to other request threads.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    // The map is returned itself, not a copy.
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Builds the expression factory on the first call, from the JspApplicationContext of this
   * servlet's context. The second null check inside the lock stops two threads that both saw null
   * from each creating one.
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
   * Uses the same lazy pattern as above. The instance manager is passed to
   * JspRuntimeLibrary.releaseTag whenever a tag handler is discarded instead of being returned to
   * its pool.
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
   * There is one pool per tag and attribute combination. The bean:message pool serves both message
   * tags, the page title and the topic text, because both set only the key attribute.
   */
  private TagHandlerPool _jspx_tagPool_html_html_lang;
  private TagHandlerPool _jspx_tagPool_bean_message_key;
  private TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private TagHandlerPool _jspx_tagPool_bean_define_id;
  private TagHandlerPool _jspx_tagPool_bean_write_name;

  /**
   * Creates the five pools from this servlet's config. They must exist before _jspService runs,
   * because every tag step takes its handler from one of them.
   */
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers each pool has cached when the servlet leaves service. Using a pool after
   * this would need another _jspInit first.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_id.release();
    _jspx_tagPool_bean_write_name.release();
  }

  /**
   * Writes the whole page in a fixed order: the head with its scripts and computed paths, then the
   * tab selection, then the frame with both tabs and the iframe whose source depends on the
   * selected tab. Any Throwable is handed to the error page named on the page context.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // The method checks apply only to normal dispatches. When the container forwards here to
    // render an error, any method is accepted.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; no page context is created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, is answered with 405 and the same Allow
      // header.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    final ServletConfig config;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are, in order: ../error.jsp as the target for uncaught exceptions, a session
      // is needed, an 8192-character output buffer, and automatic flushing when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      // session may still be null here, which is why the locale lookup below checks it before use.
      session = pageContext.getSession();
      out = pageContext.getOut();
      // _jspx_out keeps the top-level writer, so the catch block can clear or flush it even if out
      // has been swapped for a body buffer.
      _jspx_out = out;


      out.write("\r\n\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      //  html:html
      HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_tagPool_html_html_lang.get(HtmlTag.class);
      // The html tag wraps the whole document; setLang(true) asks it to render a lang attribute
      // for the current locale. The reused flag stays false until the handler is back in its pool,
      // which tells the finally block whether it must release the handler instead.
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        _jspx_th_html_html_0.setLang(true);
        // The result decides whether the body below is written at all.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        // The body is written only when doStartTag does not return SKIP_BODY, and it is repeated
        // while doAfterBody returns EVAL_BODY_AGAIN.
        if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
          do {
          out.write("\r\n<head>\r\n<title>");
          // The title text comes from the message key global.title. A true result means SKIP_PAGE,
          // so the service method returns at once while the finally blocks still release the
          // handler and the page context.
          if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
            return;
          // The stylesheets are linked relative to this page, one folder up in /private.
          out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<link href=\"../tabUtility/tab.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");


////////////////////////////////////////////////////////////////////////////////////////////////////////////
// setGlobalVariables.jspf

	// Ermittle das Home-Verzeichnis der Web-Applikation (application root)
	String contextPath = request.getContextPath();
            // Both values copy the context path. For an application at the server root that path
            // is "", so img_common_home below becomes "/private/imgs/img_common". Under "/admin"
            // it becomes "/admin/private/imgs/img_common".
            String context = contextPath;
    String home = contextPath;
	if ("".equals(contextPath)) {
		context = "";
        home = "";
	}

	// Web-Applikation Verzeichnisse fuer Bilder
	Locale locale = null;
	// A locale that Struts stored in the session under Globals.LOCALE_KEY takes priority over the
	// browser's. If there is no session, or no stored locale, the request locale is used instead.
	// A session locale of de therefore overrides an Accept-Language of en.
	String language = null;
	if (session != null) {
		locale = (Locale) session.getAttribute(org.apache.struts.Globals.LOCALE_KEY);
		if(locale != null) {
			language = locale.getLanguage();
		}
	}
	// This branch also covers a session that exists but holds no locale, not only a missing
	// session.
	if (locale == null) {
		locale = request.getLocale();
		language = locale.getLanguage();
	}
	// Beachte: language ist nicht null

	String imgs_home = "/private/imgs";
	// The folder name is built from the language code: "de" gives "img_de", and "en" gives
	// "img_en".
	String img_home = "img_" + language;
	// getRealPath maps the web path to a file-system folder. If it returns null, the string
	// becomes "null/img_de", which does not exist, so the fallback branch is used.
	String realPath = application.getRealPath(imgs_home);
	File imgFolder = new File(realPath + "/" + img_home);
	// Example: the real path is "/srv/app/private/imgs" and the language is "de". If
	// "/srv/app/private/imgs/img_de" exists, img_home becomes home + "/private/imgs/img_de".
	// Otherwise it becomes home + "/private/imgs/img".
	if (imgFolder.exists()) {
		img_home = home + imgs_home + "/" + img_home;
	} else {
		img_home = home + imgs_home + "/img";
	}
	// Every border cell of the frame and the tabs loads 1p.gif from this folder, whatever the
	// language.
	String img_common_home = home + imgs_home + "/img_common";

	// Each bundle is found from a path that Util supplies plus the chosen locale, falling back
	// through the usual ResourceBundle search. A bundle that cannot be found throws
	// MissingResourceException, which reaches the catch block and then the error page.
	ResourceBundle applResources = ResourceBundle.getBundle(Util.getApplicationResources_Path(), locale);
	ResourceBundle certificateResources = ResourceBundle.getBundle(Util.getCertificateResources_Path(), locale);
	PropertyMessageResources  _messages_for_jsp_pmr = XmlPipeForm._messages_for_jsp_pmr;
	ResourceBundle messagesForJsp = ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), locale);
	ResourceBundle options = ResourceBundle.getBundle(Util.getOptions_Path(), locale);

          // context is written into the page as a JavaScript string, for example var context =
          // "/admin". The frame-forcing script further down reads it.
          out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
          out.print("\"" + context + "\"");
          out.write(";\r\n</script>\r\n\r\n\r\n");
          out.write('\r');
          out.write('\n');
          // This adds a reload script only when the session flag checked in
          // _jspx_meth_logic_equal_0 is set. A true result means SKIP_PAGE and ends the request.
          if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
            return;
          out.write('\r');
          out.write('\n');
          out.write('\r');
          out.write('\n');
          // Makes sure the page always runs inside private/index.jsp. Example: with context
          // "/admin", path "/admin/private/activation/activationMainTab.jsp" and search
          // "?tabName=license", the top window goes to
          // "/admin/private/index.jsp?activation/activationMainTab.jsp?tabName=license". The slash
          // test avoids a double slash when the context already ends in "/".
          out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
          // These scripts load in the head, ahead of the tab markup whose inline scripts and
          // handlers call addTabName, showClickedTabOrLink, setIFrameSize and
          // setIFrameSizeFromLeaf.
          out.write("\r\n<script src=\"../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n");

	// These working variables are shared by both tab blocks. Each block overwrites them before
	// writing its markup, so at any point their values belong to the tab that was set up last.
	int tabNr = 0;
	String tabSrc = "";
	String onClick = "";
	String tabTitle = "";
	String tabLink = "";
	String tabClass = "";
	String tabImg = null;
	String firstIFrameSrc = null;
	// tab_pages gets one iframe URL per tab, in tab order, so the entry at index tabNr - 1 is the
	// URL for tab tabNr.
	List tab_pages = new ArrayList();
	Map tabNames = new HashMap();

	// Lower-case tab names map to 1-based tab numbers stored as strings. The keys must be lower
	// case, because the requested name is lower-cased before the lookup.
	tabNames.put("activation","1");
    tabNames.put("license","2");

          out.write("\r\n</head>\r\n\r\n");
          // In browsers that report window.innerWidth, this records the window size and hooks
          // onresize to resizeAction. That function calls setIFrameSizeFromLeaf('tb') only when
          // the width or height really changed, and then clears the stored size.
          out.write("\n<script type=\"text/javascript\">\n<!--\n\nfunction windowWidth()\n{\n if (window.innerWidth)\n {\n   return window.innerWidth;\n }\n else if (document.body && document.body.offsetWidth)\n {\n   return document.body.offsetWidth;\n }\n else\n {\n   return 0;\n }\n}\n\nfunction windowHeight()\n{\n if (window.innerHeight)\n {\n   return window.innerHeight;\n }\n else if (document.body && document.body.offsetHeight)\n {\n   return document.body.offsetHeight;\n }\n else\n {\n   return 0;\n }\n}\n\n/*Ueberwachung von Netscape initialisieren*/\nif(!window.oldWidth && window.innerWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n\nfunction resizeAction()\n{\n if (width != windowWidth() || height != windowHeight())\n {\n   setIFrameSizeFromLeaf('tb');\n   width = null;\n   height = null;\n   //alert();\n }\n}\n\n//-->\n</script>");
          out.write("\r\n\r\n<body  marginheight=\"2\"  marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\r\n\r\n  ");
          // Sets up the same hook for browsers without innerWidth, using
          // document.body.offsetWidth. It is placed after the body opens because it reads
          // document.body. The !window.width test skips it when the head script has already stored
          // a width.
          out.write("\n<script type=\"text/javascript\">\n<!--\n/*Ueberwachung von MS Internet Explorer initialisieren*/\n if(!window.width && document.body &&  document.body.offsetWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n//-->\n</script>");
          out.write("\r\n\r\n\r\n\t");


// determineSelectedTab.jspf
	int selected_tab = 1;
	// The selection is derived from the request. "License" is lower-cased to "license", looked up
	// as "2", and parsed to 2. A missing, empty or unknown name makes get return null, parseInt
	// then throws NumberFormatException, and the catch falls back to tab 1.
	String selected_tabName = null;
	String subTabName = null;

	selected_tabName = request.getParameter("tabName");
	selected_tabName = (selected_tabName != null)? selected_tabName : "";
	// Lower-casing makes the tab name case-insensitive, and the null guard above ensures there is
	// a string to lower-case.
	selected_tabName = selected_tabName.toLowerCase();
	String selectedTabNr = (String) tabNames.get(selected_tabName);
	try {
		selected_tab = Integer.parseInt(selectedTabNr);
	} catch (Exception e) {
		selected_tab = 1;
	}

	// subTabName is not checked against anything. It is passed on, URL-encoded and "" when absent,
	// as the tabName parameter of each tab's iframe URL.
	subTabName = request.getParameter("subTabName");
	subTabName = (subTabName != null)? subTabName : "";

          out.write('\r');
          out.write('\n');
          out.write('	');

// getPageParameters.jspf
	String pageParameters = "";

	// Rebuilds the remaining request parameters as a query string so each tab's iframe gets the
	// same inputs. Example: ?tabName=license&id=a b&x=1 yields "id=a+b&x=1". The order follows the
	// enumeration, which the servlet API does not fix.
	Enumeration parameterNames = request.getParameterNames();
	while (parameterNames.hasMoreElements()) {
		String tempParName = (String) parameterNames.nextElement();
		/**
		 * Werte die Parameter tabName, subTabName nicht aus.
		 */
		if ("tabName".equals(tempParName) || "subTabName".equals(tempParName)) {
			// These two are skipped because every tab URL sets tabName itself from subTabName.
			// Copying them would put the parameter in twice.
			continue;
		}

		// An ampersand is added only between pairs, so the string never starts with one and stays
		// "" when there are no other parameters.
		if (!pageParameters.equals("")) {
			pageParameters += "&";
		}

		// Names and values are form-encoded as UTF-8, so a space becomes +. getParameter returns
		// only the first value, so a repeated parameter such as a=1&a=2 comes through as a=1.
		pageParameters += URLEncoder.encode(tempParName, "UTF-8") + "=" + URLEncoder.encode(request.getParameter(tempParName), "UTF-8");
	}

          out.write('\r');
          out.write('\n');
          out.write("\r\n\r\n  <table width=\"100%\" id=\"main_table\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\r\n\r\n    \t");
          // Defines the page attribute topic from the body text of the define tag. It must run
          // before the bean:write in the title bar that prints topic. A true result ends the
          // request.
          if (_jspx_meth_bean_define_0(_jspx_th_html_html_0, _jspx_page_context))
            return;
// Reads the attribute just defined back into a local. findAttribute searches the page, request,
// session and application scopes in that order.
String topic = (String) _jspx_page_context.findAttribute("topic");
          out.write("\r\n\r\n    ");
          // Top border of the frame. The rounded corner, the title bar and the right-hand shadow
          // are built from table cells, each holding a 1x1 spacer image from img_common_home and
          // coloured by CSS classes such as menuoutline, menushine and menuhead.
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
          // Prints topic, the activation heading defined above, into the title bar. A true result
          // ends the request.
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
          // Writes the left edge of the frame as three full-height 1-pixel columns, then opens the
          // middle cell that holds the tab strip table tab_table.
          out.write("\r\n\r\n\r\n\t<!-- Left Side -->\r\n    <tr>\r\n      <td width=\"3\" height=\"100%\">\r\n      \t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n          <tr>\r\n            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\r\n          </tr>\r\n        </table>\r\n      </td>\r\n\r\n\r\n\r\n\t<!-- ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ -->\r\n\t<!-- ************************************  MIDDLE  (TAB) ****************************** -->\r\n\r\n\t  <td valign=\"top\" class=\"bgmenu\" height=\"100%\" width=\"100%\">\r\n\r\n\t   <table id=\"tb_navbar\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%; padding-top: 10; padding-right: 10; padding-left: 10; padding-bottom: 10;\" border=\"0\">\r\n\t\t <tr style=\"padding-bottom: 0; padding-top: 10;\">\r\n\t\t   <td valign=\"top\">\r\n\r\n\t    \t   <table cellSpacing=\"0\" cellPadding=\"0\" id=\"tab_table\" width=\"100%\"  border=\"0\">\r\n                 <tr style=\"height: 100%;\">\r\n\r\n              \t<!-- ||||||||||||||||||||||||||| Tab1 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t\t  ");

	// Tab 1. onClick becomes showClickedTabOrLink(1, 'activation/activationSubTab.jsp',
	// 'activation/activationMainTab.jsp?tabName=activation').
	tabNr	 	 = 1;
	tabSrc 		 = "'activation/activationSubTab.jsp'";
	tabLink 	 = "'activation/activationMainTab.jsp?tabName=activation'";
	onClick 	 = "showClickedTabOrLink(" + tabNr + ", " + tabSrc + ", " + tabLink + ")";
	// The title is read from applResources under activation.activation. A missing key throws
	// MissingResourceException and leads to the error page.
	tabTitle 	 = applResources.getString("activation.activation");
	// Only the tab whose number equals selected_tab gets tab-on. With tabName=license, tab 1 gets
	// "tab-normal tab-off".
	tabClass	 = (tabNr == selected_tab) ? "tab-normal tab-on" : "tab-normal tab-off";
	tabImg		 = null;
	// This must be the first add, since its index 0 has to match tabNr 1. With subTabName "" and
	// pageParameters "id=7", the URL is "activation/activationSubTab.jsp?tabName=&id=7". With no
	// other parameters it ends in "?tabName=&".
	tab_pages.add("activation/activationSubTab.jsp" + "?tabName=" + URLEncoder.encode(subTabName, "UTF-8") + "&" + pageParameters);

          out.write("\r\n\r\n    \t\t\t     ");
          // The handler is printed inside double quotes. That works because tabSrc and tabLink
          // wrap their values in single quotes.
          out.write("<table onclick=\"");
          out.print(onClick);
          out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n\t");
          out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
          out.write("\n                  \t\n\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");

	// Neither tab sets an image, so tabImg is null here and becomes "". A non-empty path would be
	// wrapped in a 16x16 image cell placed before the title.
	if ((tabImg != null) && (!tabImg.equals(""))) {
		tabImg = "<td><IMG height=16 src=\"" + tabImg + "\" width=16 align=absMiddle></td>";
	} else {
		tabImg = "";
	}

          out.write("\n\t\t\t\t<table class=\"");
          // tabClass decides whether this tab is drawn as active or inactive.
          out.print(tabClass);
          out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
          out.print(tabImg);
          out.write("\n\t\t\t\t\t\t<td align=\"center\">");
          // The tab title goes into the centred cell.
          out.print(tabTitle);
          out.write("</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\n            </td>\n\n      \t\t<td width=\"4\" height=\"100%\">\n      \t\t\t<table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n    \t</tr>\n    \n    \t");
          out.write("\n<tr>\n  \n   <td height=\"2\">\n     <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n          <td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n\t<tr>\n          <td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n\n</tr>\n\n");
          // Passes the tab's title to addTabName; across both tabs the calls come in tab order,
          // activation first and license second.
          out.write("\n    \t\t\t\n</table>\n\n<script>\n\taddTabName(\"");
          out.print(tabTitle);
          out.write("\");\n</script>");
          out.write("\r\n                 </td>\r\n              <!-- /////////////////////// End of Tab1 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n              <!-- ||||||||||||||||||||||||||| Tab2 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t\t  ");

	// Tab 2 reuses the same variables. tabLink names this page with tabName=license, which the
	// lookup above maps to 2.
	tabNr	 	 = 2;
	tabSrc 		 = "'license/licenseSubTab.jsp'";
	tabLink 	 = "'activation/activationMainTab.jsp?tabName=license'";
	onClick 	 = "showClickedTabOrLink(" + tabNr + ", " + tabSrc + ", " + tabLink + ")";
	// The title is read from applResources under activation.license.
	tabTitle 	 = applResources.getString("activation.license");
	tabClass	 = (tabNr == selected_tab) ? "tab-normal tab-on" : "tab-normal tab-off";
	tabImg		 = null;
	// This is the second entry of tab_pages, at index 1. For example,
	// "license/licenseSubTab.jsp?tabName=&id=7" when subTabName is empty and pageParameters is
	// "id=7".
	tab_pages.add("license/licenseSubTab.jsp" + "?tabName=" + URLEncoder.encode(subTabName, "UTF-8") + "&" + pageParameters);

          out.write("\r\n\r\n    \t\t\t     ");
          out.write("<table onclick=\"");
          out.print(onClick);
          out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n\t");
          out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
          out.write("\n                  \t\n\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");

	// Same image check as for tab 1, applied to tab 2's value.
	if ((tabImg != null) && (!tabImg.equals(""))) {
		tabImg = "<td><IMG height=16 src=\"" + tabImg + "\" width=16 align=absMiddle></td>";
	} else {
		tabImg = "";
	}

          out.write("\n\t\t\t\t<table class=\"");
          // Selected or not, as decided above for tab 2.
          out.print(tabClass);
          out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
          out.print(tabImg);
          out.write("\n\t\t\t\t\t\t<td align=\"center\">");
          out.print(tabTitle);
          out.write("</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\n            </td>\n\n      \t\t<td width=\"4\" height=\"100%\">\n      \t\t\t<table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n    \t</tr>\n    \n    \t");
          out.write("\n<tr>\n  \n   <td height=\"2\">\n     <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n          <td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n\t<tr>\n          <td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n\n</tr>\n\n");
          // Second addTabName call, with the license title.
          out.write("\n    \t\t\t\n</table>\n\n<script>\n\taddTabName(\"");
          out.print(tabTitle);
          out.write("\");\n</script>");
          // After the last tab, an empty cell with class tab-none fills the rest of the strip. The
          // content table that holds the iframe follows it.
          out.write("\r\n                 </td>\r\n              <!-- /////////////////////// End of Tab2 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t\t\t  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\r\n              <td height=\"100%\" class=\"tab-none\">&nbsp;</td>\r\n\t\t\t  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t       \t </tr>\r\n\t       </table>\r\n\r\n\t\t </td>\r\n       </tr>\r\n       <tr style=\"padding-top: 0;\">\r\n         <td valign=\"top\" height=\"100%\">\r\n\r\n\t\t   <!-- *****************          Tab Content       *******************-->\r\n           <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%;\" width=\"100%\" border=\"0\">\r\n              \t<tr>\r\n\t\t         <td height=\"100%\" width=\"100%\" valign=\"top\">\r\n\r\n\t\t  \t      ");
 // selected_tab is always 1 or 2, because tabNames holds only those values and every other case
 // falls back to 1. The index is therefore 0 or 1. A tab added to tabNames without its own
 // tab_pages.add would fail here with IndexOutOfBoundsException.
 firstIFrameSrc = (String) tab_pages.get(selected_tab - 1); 
          out.write("\r\n\r\n\t\t  \t      <iframe src=\"");
          out.print(firstIFrameSrc);
          // The iframe named iframe starts on the selected tab's URL. Its onLoad calls
          // setIFrameSize('tb'), the same 'tb' argument the resize handler passes. The right edge
          // of the frame follows.
          out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\"\r\n\t\t  \t\tframeborder=\"0\" scrolling=\"no\" align=\"top\" onLoad=\"setIFrameSize('tb')\">\r\n\r\n\t\t\t\t   <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\r\n\t\t\t\t\t   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\r\n\t\t\t\t\t   aufrufen: <a href=\"../index.jsp\">TODO</a></p>\r\n\r\n\t\t\t      </iframe>\r\n                 </td>\r\n                </tr>\r\n\t       </table>\r\n\t\t   <!--  ######################## End of Tab Content ############################  -->\r\n\r\n      </td>\r\n     </tr>\r\n    </table>\r\n\r\n\t</td>\r\n\t<!-- ********************************* End of MIDDLE ********************************** -->\r\n\t<!-- ********************************************************************************** -->\r\n\r\n\t<!-- **********************************  Right Side *********************************** -->\r\n\t<td width=\"4\" height=\"100%\">\r\n      <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(img_common_home);
          out.write("/1p.gif\" alt=\"\"></td>\r\n          </tr>\r\n        </table>\r\n      </td>\r\n    </tr>\r\n\t<!-- ********************************** End of Right Side ***************************** -->\r\n\r\n    ");
          // Bottom border of the frame, mirroring the top: corner, shadow rows and right corner,
          // all made of spacer-image cells.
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
          out.write("\r\n\r\n  </table>\r\n\r\n </body>\r\n");
            // The body repeats only while doAfterBody returns EVAL_BODY_AGAIN; any other value
            // leaves the loop.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // SKIP_PAGE ends the request. The finally block still runs and discards the handler rather
        // than pooling it, because the reused flag is still false.
        if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE)
          return;
        // The handler returns to the pool only after a normal end. Setting the flag afterwards
        // stops the finally block from releasing it a second time.
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        // Either releases a handler that was not pooled, through the instance manager, or does
        // nothing further for one that was.
        JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      out.write("\r\n\r\n");
    } catch (Throwable t) {
      // A SkipPageException is ignored, since it only means the page chose to stop. For any other
      // Throwable, the buffered output is discarded if nothing has been sent yet, or flushed if
      // the response is already committed. The Throwable is then passed on for the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        }
        // If the page context was never created, for example because getPageContext threw, the
        // Throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including the early returns inside the try, and hands the page context
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the global.title message as the page title inside the html tag. It returns true when
   * doEndTag asks to skip the rest of the page, and the caller then returns.
   */
  private boolean _jspx_meth_bean_message_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_0 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_0.setKey("global.title");
      // The message tag gets no body here, so only the result of doEndTag is acted on.
      int _jspx_eval_bean_message_0 = _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    return false;
  }

  private boolean _jspx_meth_logic_equal_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_0 = (EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(EqualTag.class);
    // Writes a script that reloads the frame at index 4 of the top window, if that frame exists.
    // This happens only when the session attribute shouldRefreshNavTreeView equals the string
    // "true". Otherwise the body is skipped and nothing is written.
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      // Only the session scope is searched for the flag, so a request attribute of the same name
      // has no effect.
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
      // Like the other helpers, it reports SKIP_PAGE as true so the service method can stop.
      if (_jspx_th_logic_equal_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_equal_value_scope_name.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    return false;
  }

  private boolean _jspx_meth_bean_define_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:define
    DefineTag _jspx_th_bean_define_0 = (DefineTag) _jspx_tagPool_bean_define_id.get(DefineTag.class);
    // Captures its body, the topic message, as the page attribute named topic. When doStartTag
    // asks for buffering, out is swapped for a body buffer so the nested message writes into it.
    // popBody later restores the outer writer; the two calls must stay paired, or later output
    // would land in the buffer.
    boolean _jspx_th_bean_define_0_reused = false;
    try {
      _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_define_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_define_0.setId("topic");
      int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
      if (_jspx_eval_bean_define_0 != Tag.SKIP_BODY) {
        // EVAL_BODY_INCLUDE would write the body straight to the page, so the buffer is started
        // only for the other non-skip results.
        if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
          out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
        }
        do {
          out.write("\r\n    \t\t");
          // A true result from the nested message returns early without popBody. The caller then
          // returns as well, so the page ends.
          if (_jspx_meth_bean_message_1(_jspx_th_bean_define_0, _jspx_page_context))
            return true;
          out.write("\r\n    \t");
          int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        // Restores the writer that was active before the buffer, under the same condition that
        // started it.
        if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_bean_define_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
      _jspx_th_bean_define_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
    }
    return false;
  }

  /**
   * Writes side.title.messenger/activation. Its parent is the define tag, so its output goes into
   * the define body, which becomes topic, rather than straight onto the page.
   */
  private boolean _jspx_meth_bean_message_1(JspTag _jspx_th_bean_define_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_1 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_bean_define_0);
      _jspx_th_bean_message_1.setKey("side.title.messenger/activation");
      int _jspx_eval_bean_message_1 = _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }

  private boolean _jspx_meth_bean_write_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_0 = (WriteTag) _jspx_tagPool_bean_write_name.get(WriteTag.class);
    // Prints the topic attribute, looked up by name in any scope, into the title bar. It returns
    // true on SKIP_PAGE like the other helpers.
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_0.setName("topic");
      // The write tag gets no body here, so only doEndTag's result matters.
      int _jspx_eval_bean_write_0 = _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }
}
