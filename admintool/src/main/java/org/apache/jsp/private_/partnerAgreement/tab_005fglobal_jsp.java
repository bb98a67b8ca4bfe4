/*
 * Renders an HTML page with one tab, for a partner agreement's schema sets, and an iframe that
 * loads that tab's content. Each request runs through _jspService in a fixed order: resolve the
 * locale, image paths and resource bundles; emit a script that moves the top window to the private
 * index page when this page is not shown inside it; read and strip localID, nonLocalID and
 * pageType; pick the selected tab from tabName; gather the other parameters; then write the tab
 * cell and the iframe. Two helper methods run the Struts title-message tag and the session-flag
 * tag, and each returns true when the rest of the page must be skipped. The tag handler pools are
 * created in _jspInit and released in _jspDestroy, and all requests to the instance share them.
 */
package org.apache.jsp.private_.partnerAgreement;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.PropertyMessageResources;

/**
 * One instance serves concurrent requests, so all per-request data lives in local variables of
 * _jspService. The only instance state is the four tag pools and the two lazily created factories.
 */
public final class tab_005fglobal_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Holds the paths of the included fragments. It is filled once in the static block below and
   * returned by getDependants, so the container can see when one of these files changes.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(7);
    _jspx_dependants.put("/private/partnerAgreement/../tabUtility/tab.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/../tabUtility/line_header.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/../tabUtility/tab_content_open_footer.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/../forcing_frames_tab.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/partnerAgreement/../getPageParameters.jspf", Long.valueOf(1649248976022L));
  }

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // No single-class imports are recorded, so getClassImports returns null rather than an empty
    // set.
    _jspx_imports_classes = null;
  }

  /**
   * There is one pool for each distinct tag and attribute combination used on the page. Handlers
   * are borrowed with get, returned with reuse after a normal end, and otherwise released in a
   * finally block.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_html_lang;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_message_key;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_define_id;

  /**
   * These fields are volatile because the getters below use double-checked locking. Without
   * volatile, another thread could see a reference to an object that is not fully built.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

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
   * Builds the EL factory from the servlet context on the first call. The second null check inside
   * synchronized(this) ensures that concurrent first requests build it only once.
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
   * Uses the same lazy double-checked pattern as the expression factory. Every finally block in
   * this class passes the result to releaseTag.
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
   * This must run before any request is served, because _jspService and the helper methods call
   * get on these pools without null checks.
   */
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the pooled handlers when the servlet is taken out of service. This is the counterpart
   * of _jspInit.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_id.release();
  }

  // Removes characters that could break out of the HTML attributes and JavaScript strings the values are written into
  private static String stripScriptChars(String value) {
    // The character class removes double quotes, single quotes, angle brackets and backslashes, so
    // a"b<c\d becomes abcd. Ampersands and other characters are kept, and null passes through
    // unchanged.
    return value == null ? null : value.replaceAll("[\"'<>\\\\]", "");
  }

  // Encodes a value for output inside a double-quoted HTML attribute
  private static String encodeAttribute(String value) {
    if (value == null) {
      return null;
    }
    // The ampersand must be replaced first; otherwise the entities added by the later replacements
    // would be escaped again. For example, a double quote would become "&amp;quot;" instead of
    // "&quot;".
    return value.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
        .replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Handles every request. It writes the static markup in document order, interleaved with the
   * embedded Java, inside the body loop of the html:html tag. Any Throwable is routed to the error
   * page.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    // Method filtering is skipped for error dispatches, so this page can still render as part of
    // error handling whatever the original method was. OPTIONS gets only an Allow header and an
    // empty body. Any method other than GET, POST or HEAD gets 405.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      response.setContentType("text/html;charset=UTF-8");
      // The arguments name ../error.jsp as the error page, request a session, and set an 8192-byte
      // buffer with autoflush. handlePageException in the catch block forwards to that error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//Dtd HTML 4.01 Transitional//EN\">\r\n");
      // The whole page body, down to the closing body tag, runs inside this tag's start, body and
      // end cycle. If doStartTag returns SKIP_BODY, none of the page markup is written.
      org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jspx_tagPool_html_html_lang.get(org.apache.struts.taglib.html.HtmlTag.class);
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        _jspx_th_html_html_0.setLang(true);
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\r\n<head>\r\n<title>");
            // When the title tag asks to skip the page, the method returns at once. The finally
            // blocks still release the html tag and the page context.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<link href=\"../tabUtility/tab.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

	// ###########################################################
	// define initial values
	// ###########################################################
	

	String myContext = request.getContextPath();
	// context and home both hold the request's context path. For a root deployment the path is
	// empty, so the image URLs below start directly with /private.
	String context = myContext;
	String home = myContext;
	
	if("".equals(myContext)) {
		context = "";
		home = "";
	}
	
	String myLang = null;
	Locale myLocale = null;
	
	// The locale stored by Struts in the session takes priority. Otherwise the request locale is
	// used, which the servlet API never returns as null, so myLang is always set after this block.
	if (session != null) {
		myLocale = (Locale)session.getAttribute(org.apache.struts.Globals.LOCALE_KEY);
		if (myLocale != null) {
			myLang = myLocale.getLanguage();
		}
	}

	
	if (myLocale == null) {
		myLocale = request.getLocale();
		myLang = myLocale.getLanguage();
	}
	

	String imgsDirName = "/private/imgs";
	// Looks for a language-specific image folder. For language de, the code checks
	// /private/imgs/img_de on disk and, if it exists, uses home plus /private/imgs/img_de as the
	// URL. If it does not exist, the URL falls back to /private/imgs/img.
	String myImgDirName = "img_" + myLang;
	
	
	String myImgDirPath = application.getRealPath(imgsDirName);
	File myImgDirFile = new File(myImgDirPath + "/" + myImgDirName);
	if(myImgDirFile.exists()) {
		myImgDirName = home + imgsDirName + "/" + myImgDirName;
	} else {
		myImgDirName = home + imgsDirName + "/img";
	}
	
	
	// This folder supplies the 1-pixel spacer images that draw every tab border below.
	String com_imgs = home + imgsDirName + "/img_common";

	// Bundles are loaded for the resolved locale. A missing bundle throws
	// MissingResourceException, which reaches the catch block and the error page.
	// _applicationResources supplies the tab title.
	ResourceBundle _applicationResources = ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getApplicationResources_Path(), myLocale);
	ResourceBundle _certificateResources = ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getCertificateResources_Path(), myLocale);
   PropertyMessageResources _messages_for_jsp_pmr = de.seldadex.xmlpipe.admintool.XmlPipeForm._messages_for_jsp_pmr;

	ResourceBundle _messages_for_jsp = ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getMessagesForJsp_Path(), myLocale);
	ResourceBundle _options = ResourceBundle.getBundle(de.seldadex.xmlpipe.Util.getOptions_Path(), myLocale);

	

      out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
      // Writes the context path as the global JavaScript variable context, inside double quotes.
      // The redirect script below builds its target from it.
      out.print( "\"" + context + "\"");
      out.write(";\r\n</script>\r\n\r\n\r\n");
      out.write("\r\n");
      // Writes a frame-reload script only when the session attribute shouldRefreshNavTreeView
      // equals "true". If the tag asks to skip the page, the method returns.
      if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
        return;
      out.write("\r\n\r\n");
      // bean:define captures its body output and stores it as the page attribute tabPath, which is
      // read back after the tag ends.
      org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_0 = (org.apache.struts.taglib.bean.DefineTag) _jspx_tagPool_bean_define_id.get(org.apache.struts.taglib.bean.DefineTag.class);
      boolean _jspx_th_bean_define_0_reused = false;
      try {
        _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
        _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
        _jspx_th_bean_define_0.setId("tabPath");
        int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
        if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
            // When the tag does not include its body directly, output goes to a buffered body.
            // That body is popped again before out is used for the page.
            out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
          }
          do {
            // A missing parameter appears as the literal text null, because this is string
            // concatenation. With no localID, for example, the text contains localID=null.
            out.print("partnerAgreement/ShowPartnersAgreement.do?localID=" + request.getParameter("localID") + "&nonLocalID=" + request.getParameter("nonLocalID") + "&pageConfigType=show&pageType=" + request.getParameter("pageType"));
          } while (_jspx_th_bean_define_0.doAfterBody() == javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN);
          if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
            out = _jspx_page_context.popBody();
          }
        }
        if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
        _jspx_th_bean_define_0_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
      }
      java.lang.String tabPath =  null ;
      // Reads back the String that the define tag stored for its id.
      tabPath = (java.lang.String) _jspx_page_context.findAttribute("tabPath");
      // Runs only when the top window's URL lacks private/index.jsp. The prefix always ends in a
      // single slash before private/. Context /admin gives /admin/private/. An empty context fails
      // the length check, becomes /, and gives /private/. The target is then prefix + index.jsp? +
      // tabPath.
      out.write("\r\n<script type=\"text/javascript\">\r\n<!--\r\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n  ");
      out.write("\r\n\r\n  top.location.href = prefix + \"index.jsp?");
 // Strips quotes, angle brackets, double slashes and semicolons, case-insensitively, whether they
 // appear raw, as HTML entities or percent-encoded, because the value is placed inside a
 // JavaScript string. For example "a%27b//c&gt;" becomes "abc". Slashes encoded as %2f are removed
 // too, so a nested path cannot be carried in this value.
 out.print(tabPath.replaceAll("(?i)%22|\"|&quot;|%27|'|&apos;|<|&lt;|%3c|>|&gt;|%3e|//|%2f|;", ""));
      out.write("\";\r\n}\r\n//-->\r\n</script>");
      out.write("\r\n<script src=\"../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n<script src=\"agreement.js\" type=\"text/javascript\"></script>\r\n");

	// These per-tab variables are filled once for each tab block before the shared tab markup is
	// written. Only one tab block follows.
	int tabNr = 0;
	String tabSrc = "";
	String onClick = "";
	String tabLink = "";
	String emptyTabSrc = "";
	String tabTitle = "";
	String tabClass = "";
	String tabImg = null;
	String partnerLocalId = null;
	String partnerNonLocalId = null;
	String pageType = null;
	String firstIFrameSrc = null;
	
	// tabPages holds the iframe URL for tab number n at index n-1. tabNames maps a lowercase tab
	// name to its number as a string.
	List tabPages = new ArrayList();
	Map tabNames = new HashMap();
	
	// Tab names that can be selected from outside via the tabName parameter
	tabNames.put("schemasets", "1");
   

      out.write("\r\n</head>\r\n\r\n<body width=\"100%\" marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n\r\n\t");


		partnerLocalId = request.getParameter("localID");
		// A missing parameter becomes "", which the iframe check further down treats as absent. A
		// present value is stripped because it is written into single-quoted JavaScript strings
		// and into URLs.
		partnerLocalId = partnerLocalId != null ? stripScriptChars(partnerLocalId) : ""; 

		partnerNonLocalId = request.getParameter("nonLocalID");
		partnerNonLocalId = partnerNonLocalId != null ? stripScriptChars(partnerNonLocalId) : ""; 

		
		pageType = request.getParameter("pageType");
		pageType = pageType != null ? stripScriptChars(pageType) : "";
	
	

      out.write("\r\n\r\n\t");


	// selectedTab starts at 1 and is set only from tabNames or from the fallback. Since tabNames
	// holds only "1", it is always 1 on this page.
	int selectedTab = 1;
	String selectedTabName = null;
	String subTabName = null;
	
	// get parameters
	selectedTabName = request.getParameter("tabName");
	selectedTabName = selectedTabName != null ? selectedTabName : "";
	selectedTabName = selectedTabName.toLowerCase();
	
	// Tab name lookup is case-insensitive because the name is lowercased first, so SchemaSets
	// becomes schemasets, maps to "1", and gives tab 1. A missing or unknown name yields null, and
	// Integer.parseInt(null) throws NumberFormatException, which the catch below turns into tab 1.
	String selectedTabNr = (String)tabNames.get(selectedTabName);
	
	// unknown tab names fall back to the first tab
	try {
		selectedTab = Integer.parseInt(selectedTabNr);
	} catch(Exception e) {
		selectedTab = 1;
	}
	
	subTabName = request.getParameter("subTabName");
	subTabName = subTabName != null ? subTabName : "";

	
	

      out.write("\r\n\t");

	String otherParams = "";
	String tempParName;
	
	// Collects every parameter except tabName and subTabName as name=value pairs joined by &, with
	// names and values stripped. Only the first value of a repeated parameter is used, because
	// getParameter returns that one. For example, ?localID=7&tabName=x&a=b gives localID=7&a=b, in
	// the order the request enumerates them.
	Enumeration parameterNames = request.getParameterNames();
	while (parameterNames.hasMoreElements()) {
		tempParName = (String)parameterNames.nextElement();
		if ("tabName".equals(tempParName) || "subTabName".equals(tempParName)) {
			continue;
		}
		if (!otherParams.equals("")) {
			otherParams += '&';
		}
		otherParams += stripScriptChars(tempParName) + '=' + stripScriptChars(request.getParameter(tempParName));
	}

      out.write("\r\n");
      // Defines the three stripped values as browser globals. The tabSrc expression below refers
      // to partnerLocalID, partnerNonLocalID and pageTYPE by these names.
      out.write("\r\n\r\n\t<script type=\"text/javascript\">\r\n\t\tpartnerLocalID='");
 out.print(partnerLocalId); 
      out.write("';\r\n\t\tpartnerNonLocalID='");
 out.print(partnerNonLocalId); 
      out.write("';\r\n\t\tpageTYPE='");
 out.print(pageType); 
      out.write("';\r\n\t</script>\r\n\r\n\t<table id=\"tb\" width=\"100%\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n  \t <tr>\r\n  \t  <td valign=\"top\">\r\n\t    \t   <table cellSpacing=\"0\" id=\"tab_table\" cellPadding=\"0\" width=\"100%\" border=\"0\">\r\n                 <!-- <tr><td height=\"30\" colspan=\"5\"></td></tr>  -->\r\n                 <tr style=\"height: 100%;\">\r\n\r\n");
      out.write("\r\n              <!-- ||||||||||||||||||||||||||| Tab1 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t\t  ");

		tabNr = 1;
		// tabSrc is a JavaScript expression that is concatenated in the browser from the globals.
		// tabLink has the values written in on the server. With localID=7, nonLocalID=9 and
		// pageType=p, tabLink is
		// 'partnerAgreement/ShowPartnersAgreement.do?localID=7&nonLocalID=9&pageConfigType=show&pageType=p&tabName=schemasets'.
		tabSrc = "'ShowSchemaSets.do?" + "localID='+partnerLocalID+'&nonLocalID='+partnerNonLocalID+'&pageType='+pageTYPE+'&schemaSets=true'";
		tabLink = "'partnerAgreement/ShowPartnersAgreement.do?"	+ "localID=" + partnerLocalId + "&nonLocalID=" + partnerNonLocalId + "&pageConfigType=show&pageType=" + pageType + "&tabName=schemasets'";
		emptyTabSrc = "'../tabUtility/EmptyFullPage.jsp'";
		// The result is a call such as tabClick(1,
		// 'ShowSchemaSets.do?localID='+partnerLocalID+..., '../tabUtility/EmptyFullPage.jsp',
		// 'partnerAgreement/...'), with every argument a quoted JavaScript string or expression.
		onClick = "tabClick(" + tabNr + ", " + tabSrc + ", " + emptyTabSrc + ", " + tabLink + ")";
		tabTitle = _applicationResources.getString("partnerConfig.schema.sets");
		// Since selectedTab is always 1, this tab always gets tab-normal tab-on.
		tabClass = ((tabNr == selectedTab)? "tab-normal tab-on" : "tab-normal tab-off");
		tabImg = null ;
		// This is the URL that the iframe loads initially. otherParams comes after
		// schemaSets=true&, so when it is empty the URL ends with a trailing &.
		tabPages.add("ShowSchemaSets.do?" + "localID=" + partnerLocalId + "&nonLocalID=" + partnerNonLocalId + "&pageType=" + pageType + "&schemaSets=true&" + otherParams);
		
	

      out.write("\r\n\r\n    \t\t\t     ");
      out.write("<table onclick=\"");
 // onClick contains single quotes and ampersands and sits inside a double-quoted attribute. The
 // browser decodes the entities before running the handler, so the script sees the original
 // characters.
 out.print(encodeAttribute(onClick)); 
      out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n\t");
      // The rounded, shaded tab frame is made of 1x1 spacer images in fixed-size cells, coloured
      // by CSS classes such as menuoutline, menushine and outershadeh.
      out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
      out.write("\n                  \t\n\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");

			// tabImg is null for this tab, so the icon cell is left out and an empty string is
			// printed.
			if (tabImg != null && (!tabImg.equals(""))) {
				tabImg = "<td><IMG height=16 src=\"" + tabImg + "\" width=16 align=absMiddle></td>";
			} else {
				tabImg = "";
			}
			
			
		

      out.write("\n\t\t\t\t<table class=\"");
      out.print( tabClass );
      out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
      out.print( tabImg );
      out.write("\n\t\t\t\t\t\t<td align=\"center\">");
      // The localized title is written as it comes from the bundle, both here and inside the
      // double-quoted addTabName argument below.
      out.print( tabTitle );
      out.write("</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\n            </td>\n\n      \t\t<td width=\"4\" height=\"100%\">\n      \t\t\t<table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n    \t</tr>\n    \n    \t");
      out.write("\n<tr>\n  \n   <td height=\"2\">\n     <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n        <tr>\n          <td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n\t<tr>\n          <td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n\t</tr>\n     </table>\n   </td>\n   \n   <td height=\"2\">\n     <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n  \t<tr>\n    \t  <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n  \t<tr>\n    \t  <td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n    \t  <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( com_imgs );
      out.write("/1p.gif\" alt=\"\"></td>\n  \t</tr>\n     </table>\n   </td>\n\n</tr>\n\n");
      out.write("\n    \t\t\t\n</table>\n\n<script>\n\taddTabName(\"");
      out.print( tabTitle ) ;
      out.write("\");\n</script>");
      out.write("\r\n                 </td>\r\n              <!-- /////////////////////// End of Tab1 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t\t\t  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\r\n              <td height=\"100%\" class=\"tab-none\">&nbsp;</td>\r\n\t\t\t  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t       \t </tr>\r\n\t       </table>\r\n\r\n\t  </td>\r\n     </tr>\r\n     <tr style=\"height: 100%;\">\r\n      <td valign=\"top\" height=\"100%\">\r\n\r\n\t\t   <!-- *****************          Tab Content       *******************-->\r\n           <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%;\" width=\"100%\" border=\"0\">\r\n              \t<tr style=\"height: 100%;\">\r\n\t\t         <td height=\"100%\" width=\"100%\" valign=\"top\">\r\n\r\n\t\t  \t      ");

	// The first tab URL is used only when all three partner values are non-empty. Because
	// selectedTab is always 1 and tabPages has one entry, the index is always 0. Otherwise the
	// iframe shows the empty page, and setAgreementValidation(true, '') is written.
	if (partnerLocalId != null && !"".equals(partnerLocalId) && partnerNonLocalId != null && !"".equals(partnerNonLocalId) && pageType != null && !"".equals(pageType) ) {
      		firstIFrameSrc = (String)tabPages.get(selectedTab - 1);

	} else {
		firstIFrameSrc = "../tabUtility/EmptyFullPage.jsp";

      out.write("\r\n\t\t  \t         <script type=\"text/javascript\">\r\n                       setAgreementValidation(true, '');\r\n                     </script>\r\n\t\t  \t         ");

	}	
		

      out.write("\r\n\r\n\t\t  \t      <iframe src=\"");
      // Ampersands in the URL become &amp;, which the browser decodes back, so a=1&b=2 is written
      // as a=1&amp;b=2 and requested as a=1&b=2.
      out.print( encodeAttribute(firstIFrameSrc) );
      out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\"\r\n\t\t  \t\tframeborder=\"0\" scrolling=\"no\" align=\"top\" onLoad=\"setIFrameSize('tb')\">\r\n\r\n\t\t\t\t   <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\r\n\t\t\t\t\t   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\r\n\t\t\t\t\t   aufrufen: <a href=\"../../../index.jsp\">TODO</a></p>\r\n\r\n\t\t\t      </iframe>\r\n                 </td>\r\n                </tr>\r\n\t       </table>\r\n\t\t   <!--  ######################## End of Tab Content ############################  -->\r\n\r\n\t  </td>\r\n     </tr>\r\n    </table>\r\n\r\n </body>\r\n");
            // The whole page body is written again only if the html tag asks for another pass with
            // EVAL_BODY_AGAIN.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        // The handler returns to its pool only after a normal end. After SKIP_PAGE or an
        // exception, the reused flag stays false and releaseTag releases the handler instead.
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      out.write("\r\n\r\n");
    } catch (java.lang.Throwable t) {
      // A SkipPageException ends the request quietly. For other errors, a committed response is
      // flushed. Otherwise the buffer is cleared so that the error page does not follow partial
      // markup. An IOException during this step is ignored.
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
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // This runs on every path, including early returns, so the page context is always returned
      // to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the localized text for key global.title into the title element. It returns true only
   * when doEndTag asks to skip the page, which makes the caller stop.
   */
  private boolean _jspx_meth_bean_message_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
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
   * Writes its body only when the session attribute shouldRefreshNavTreeView equals "true". Like
   * the title helper, it returns true to stop the page on SKIP_PAGE.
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
          // The guards avoid a script error when there is no top window or frame list. frames[4]
          // is the fifth frame of the top window.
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
}
