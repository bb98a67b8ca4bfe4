/*
 * Renders the FTP listener settings page of the admin tool: a two-entry tab strip ("config" and
 * "users") above an iframe that loads the page of the selected tab. _jspService rejects
 * unsupported HTTP methods and writes the head with a localized title. It emits a script that
 * reloads the navigation frame when a session flag is set, and another that sends the browser to
 * the framed index page when this page is opened outside it. It then reads the tabName parameter
 * to choose the selected tab and forwards all other request parameters to both tab pages. Tag
 * handlers come from pools that _jspInit creates and _jspDestroy releases, so the service and
 * helper methods depend on init having run first.
 */
package org.apache.jsp.private_.listeners.ftp;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.util.PropertyMessageResources;

public final class FtpTab_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * One factory is shared by every instance; it hands out and takes back page contexts and
   * supplies the application context that the expression factory comes from.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment's path to a stamp, so the container can tell when one of those
   * fragments has changed; getDependants returns this map.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    // Six entries, one for each fragment this page pulls in, so the initial capacity matches the
    // count.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(6);
    _jspx_dependants.put("/private/listeners/ftp/../../tabUtility/line_header.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/listeners/ftp/../../tabUtility/sub_tab.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/listeners/ftp/../../getPageParameters.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/listeners/ftp/../../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/listeners/ftp/../../forcing_frames_tab.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/listeners/ftp/../../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
  }

  /**
   * Each pool holds handlers for one tag with one attribute set: message with key, equal with
   * value/scope/name, and define with value/id.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_message_key_nobody;

  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;

  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_define_value_id_nobody;


  static {
    _jspx_imports_packages = new java.util.HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // No single-class imports are declared, so getClassImports returns null rather than an empty
    // set.
    _jspx_imports_classes = null;
  }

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
   * Both fields are volatile and filled lazily with double-checked locking, so a thread that sees
   * a non-null value also sees a fully built object.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public javax.el.ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // Reads the expression factory from the servlet context's JSP application context on
          // first use only; later calls skip the lock.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  public org.apache.tomcat.InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          // Built on first use; the finally blocks that release tag handlers call this getter, so
          // it must work even while a request is failing.
          _jsp_instancemanager = org.apache.jasper.runtime.InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  public void _jspInit() {
    // The pools must exist before any request is served, because _jspService and the helper
    // methods call get and reuse on them without null checks.
    _jspx_tagPool_bean_message_key_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_value_id_nobody = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  public void _jspDestroy() {
    // Releasing the pools frees every pooled handler; no request may use them after this point.
    _jspx_tagPool_bean_message_key_nobody.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_value_id_nobody.release();
  }

  /**
   * Writes the whole page into a buffered writer, and any Throwable raised along the way is routed
   * to the error page set on the page context.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so this page can still render as an error target
    // whatever method the failed request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT, gets a 405 with the same Allow header that the OPTIONS
      // reply carries.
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
      // The page context names ../../error.jsp as the error page, joins the session, and uses an
      // 8192-byte buffer with autoflush on, which is why the catch block below can still clear
      // output that has not been sent.
      pageContext = _jspxFactory.getPageContext(this, request, response, "../../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n<html>\r\n<head>\r\n<title>");
      // When the title tag asks to skip the rest of the page, rendering stops here; the finally
      // block still releases the page context.
      if (_jspx_meth_bean_message_0(_jspx_page_context))
        return;
      out.write("</title>\r\n<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\r\n<link href=\"../../tabUtility/sub_tab.css\" type=\"text/css\" rel=\"stylesheet\">\r\n<link href=\"../../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

	String contextPath = request.getContextPath();
	String context = contextPath;
	String home = contextPath;
	if ("".equals(contextPath)) {
		context = "";
		home = "";
	}

	// the Struts locale of the session wins over the browser locale
	String language = null;
	Locale locale = null;
	// The locale stays null when there is no session or the session carries no Struts locale, and
	// the request locale is used in both cases.
	if (session != null) {
		locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE");
		if (locale != null) {
			language = locale.getLanguage();
		}
	}
	if (locale == null) {
		locale = request.getLocale();
		language = locale.getLanguage();
	}

	// use the image folder of the language if there is one, else the default one
	String imgs_home = "/private/imgs";
	// For language "de" this is "img_de"; the folder is tested on disk under the real path of
	// /private/imgs, and if it is missing the generic "img" folder is used.
	String img_home = "img_" + language;
	// If the container cannot map the path to disk, realPath is null, the tested file becomes
	// "null/img_de", it does not exist, and the generic folder is chosen.
	String realPath = application.getRealPath(imgs_home);
	File imgFolder = new File(realPath + "/" + img_home);
	if (imgFolder.exists()) {
		img_home = home + imgs_home + "/" + img_home;
	} else {
		img_home = home + imgs_home + "/img";
	}
	// Every 1x1 spacer image in the borders and tab separators below is loaded from this common
	// folder, whatever the language.
	String img_common_home = home + imgs_home + "/img_common";

	// applResources supplies both tab titles; a missing key throws MissingResourceException, which
	// reaches the catch block and leads to the error page.
	ResourceBundle applResources = ResourceBundle.getBundle(Util.getApplicationResources_Path(), locale);
	ResourceBundle.getBundle(Util.getCertificateResources_Path(), locale);
	PropertyMessageResources resources = XmlPipeForm._messages_for_jsp_pmr;
	ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), locale);
	ResourceBundle.getBundle(Util.getOptions_Path(), locale);

      out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
      // Exposes the context path to the browser as a quoted JavaScript string; the redirect script
      // below builds its target from it.
      out.print("\"" + context + "\"");
      out.write(";\r\n</script>\r\n\r\n\r\n");
      out.write(13);
      out.write(10);
      // Emits the navigation-reload script only when the session flag matches; a true result means
      // the tag asked to skip the page.
      if (_jspx_meth_logic_equal_0(_jspx_page_context))
        return;
      out.write(13);
      out.write(10);
      out.write(13);
      out.write(10);
      //  bean:define
      org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_1 = (org.apache.struts.taglib.bean.DefineTag) _jspx_tagPool_bean_define_value_id_nobody.get(org.apache.struts.taglib.bean.DefineTag.class);
      boolean _jspx_th_bean_define_1_reused = false;
      try {
        _jspx_th_bean_define_1.setPageContext(_jspx_page_context);
        _jspx_th_bean_define_1.setParent(null);
        _jspx_th_bean_define_1.setId("tabPath");
        _jspx_th_bean_define_1.setValue("listeners/ShowListenersTab.do?tabName=ftp");
        int _jspx_eval_bean_define_1 = _jspx_th_bean_define_1.doStartTag();
        // SKIP_PAGE from the define tag ends the request without writing the rest of the page.
        if (_jspx_th_bean_define_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        // A handler goes back to its pool only after a normal finish; releaseTag in the finally
        // block gets the reused flag and disposes of a handler that was not returned.
        _jspx_tagPool_bean_define_value_id_nobody.reuse(_jspx_th_bean_define_1);
        _jspx_th_bean_define_1_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_1, _jsp_getInstanceManager(), _jspx_th_bean_define_1_reused);
      }
      java.lang.String tabPath = null;
      // findAttribute searches page, request, session and application scope in turn, so it finds
      // the value that bean:define has just stored in page scope.
      tabPath = (java.lang.String) _jspx_page_context.findAttribute("tabPath");
      out.write(13);
      out.write(10);
      // Emits a script that, when the top window's URL lacks "private/index.jsp", adds a trailing
      // slash to the context unless it already ends with one, then adds "private/" to form the
      // redirect prefix.
      out.write("<script type=\"text/javascript\">\r\n<!--\r\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n  ");

	// remove quote, markup and path characters
	java.lang.String tempForceToTab = tabPath.replaceAll("(?i)%22|\"|&quot;|%27|'|&apos;|<|&lt;|%3c|>|&gt;|%3e|//|%2f|;", "");

  // The stripped value is written into a JavaScript string;
  // "listeners/ShowListenersTab.do?tabName=ftp" holds none of the removed sequences, so it passes
  // unchanged.
  String forceToTab = tempForceToTab;

      // With context "/admin" the top window goes to
      // "/admin/private/index.jsp?listeners/ShowListenersTab.do?tabName=ftp"; with an empty
      // context the prefix is "/private/".
      out.write("\r\n\r\n  top.location.href = prefix + \"index.jsp?");
      out.print(forceToTab);
      out.write("\";\r\n}\r\n//-->\r\n</script>");
      out.write("\r\n<script src=\"../../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n\r\n");

	// These variables are shared by both tab blocks; each block overwrites them before rendering
	// its own tab, so the order of the blocks sets each tab's number.
	int tabNr = 0;
	String tabSrc = "";
	String onClick = "";
	String tabTitle = "";
	String tabLink = "";
	String tabClass = "";
	String tabImg = null;
	String firstIFrameSrc = null;

	// Entry i holds the iframe URL for tab number i+1, so it must be filled in tab order before
	// the iframe source is picked.
	List<String> tab_pages = new ArrayList<String>();
	// Maps a lowercase tab name to its tab number as a string; only the "config" and "users" keys
	// exist.
	Map<String, String> tabNames = new HashMap<String, String>();

	tabNames.put("config", "1");
	tabNames.put("users", "2");

      out.write("\r\n\r\n</head>\r\n\r\n<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n\r\n\r\n    ");

    int selectedTab = 1;
    String selectedTabName = null;
	String subTabName = null;

    // The parameter is lowercased, so tabName=Users and tabName=users both select tab 2.
    selectedTabName = request.getParameter("tabName");
    selectedTabName = (selectedTabName != null) ? selectedTabName : "";
    selectedTabName = selectedTabName.toLowerCase();

    // A tabName missing from the map gives null here, and parseInt then throws; the catch falls
    // back to tab 1. For example, tabName=ftp yields 1 and tabName=users yields 2.
    String selectedTabNr = tabNames.get(selectedTabName);
    try {
      selectedTab = Integer.parseInt(selectedTabNr);
    } catch (Exception e) {
      selectedTab = 1;
    }

    // A missing subTabName becomes an empty string.
    subTabName = request.getParameter("subTabName");
    subTabName = (subTabName != null) ? subTabName : "";

      out.write("\r\n    ");

  // Gathers every request parameter except tabName and subTabName into a query string, with names
  // and values URL-encoded as UTF-8.
  String pageParameters = "";

  for (java.util.Enumeration parameterNames = request.getParameterNames(); parameterNames.hasMoreElements();) {
    String tempParName = (java.lang.String) parameterNames.nextElement();

    // These two parameters are left out so they are not passed on to the tab pages.
    if ("tabName".equals(tempParName) || "subTabName".equals(tempParName)) {
      continue;
    } else {
      if (! pageParameters.equals("")) {
        pageParameters += "&";
      }
      // Only the first value of a parameter is kept; a request with a=1 and b=x y gives
      // "a=1&b=x+y", in the order the parameter names are listed.
      pageParameters += java.net.URLEncoder.encode(tempParName, "UTF-8") + "="
          + java.net.URLEncoder.encode(String.valueOf(request.getParameter(tempParName)), "UTF-8");
    }
  }

      out.write(13);
      out.write(10);
      out.write("\r\n\r\n    <table id=\"tb\" width=\"100%\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n       <tr style=\"width: 100%\">\r\n        <td valign=\"top\">\r\n\r\n      <!--     TOP(LINE & TABS)       -->\r\n      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" id=\"tab_table\">\r\n        <!--      LINE          -->\r\n        ");
      // The line header draws the top frame of the tab area from single-pixel cells, each holding
      // a 1x1 spacer from the common image folder and coloured by its CSS class.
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
      // The left border column is three 1-pixel cells that stretch to full height.
      out.write("\r\n\r\n        <!--                LEFT_BORDER                     -->\r\n        <tr style=\"height: 100%;\">\r\n          <td width=\"3\" height=\"100%\">\r\n             <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n              <tr>\r\n                <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      out.write("/1p.gif\" alt=\"\"></td>\r\n                <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      out.write("/1p.gif\" alt=\"\"></td>\r\n                <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      out.write("/1p.gif\" alt=\"\"></td>\r\n              </tr>\r\n            </table>\r\n          </td>\r\n          <!--        TABS           -->\r\n          <td>\r\n             <table cellSpacing=\"0\" cellPadding=\"0\" border=\"0\" width=\"100%\">\r\n                <tr style=\"height: 100%;\">\r\n\r\n                    <!-- ||||||||||||||||||||||||||| Tab1 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n                      ");

	//sub tab 1
	tabNr = 1;
	// tabSrc and tabLink are wrapped in single quotes because they are pasted as string arguments
	// into the onclick JavaScript call.
	tabSrc = "'ShowFtpConfig.do'";
	tabLink = "'listeners/ShowListenersTab.do?tabName=ftp&subTabName=config'";
	// For tab 1 this gives "showClickedTabOrLink(1, 'ShowFtpConfig.do',
	// 'listeners/ShowListenersTab.do?tabName=ftp&subTabName=config')"; the click target does not
	// carry the forwarded parameters.
	onClick = "showClickedTabOrLink(" + tabNr + ", " + tabSrc + ", " + tabLink + ")";
	tabTitle = applResources.getString("listenersTab.ftp.config");
	// Only the tab whose number equals selectedTab gets the "tab-on" style; the other gets
	// "tab-off".
	tabClass = (tabNr == selectedTab) ? "tab-normal tab-on" : "tab-normal tab-off";
	tabImg = null;

	// With no forwarded parameters this becomes "ShowFtpConfig.do?", a bare trailing question
	// mark; with a=1 it becomes "ShowFtpConfig.do?a=1".
	tab_pages.add("ShowFtpConfig.do?" + pageParameters);

      out.write("\r\n\r\n                     ");
                     out.write("<table onclick=\"");
      out.print(onClick);
      out.write("\" id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n\n\t\t");

			if ((tabImg != null) && (!tabImg.equals(""))) {
				// The image markup uses the tab title as part of its element id and the image path
				// as its source.
				tabImg = "<img name='activeTabImg' id='img_" + tabTitle + "' src='" + tabImg + "' align='absMiddle'/>";
			} else {
				tabImg = "";
			}
			
      out.write("\n\t<tr>\n\t\t<td>\n\t\t\t<table class=\"");
      out.print(tabClass);
      out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\t\n\t\t\t\t<tr>\n\t\t\t\t\t<td align=\"center\">");
      out.print(tabImg);
      out.write("&nbsp;");
      out.print(tabTitle);
      // Each rendered tab registers its title with the script loaded from tab_logic.js through
      // addTabName.
      out.write("&nbsp;</td>\n\t\t\t\t</tr>\n\t\t\t</table>\n\t\t</td>\n    </tr>\n</table>\n\n<script>\n\taddTabName(\"");
      out.print(tabTitle);
      out.write("\");\n</script>");
      out.write("\r\n                  </td>\r\n                  <!-- /////////////////////// End of Tab1 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n                  <td class=\"tab_line\" height=\"100%\" width=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      out.write("/1p.gif\" alt=\"\"></td>\r\n                  <!-- ||||||||||||||||||||||||||| Tab2 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n                     ");

	//sub tab 2
	tabNr = 2;
	// The users tab always opens with new=true, both in the click target and in the link that is
	// passed along.
	tabSrc = "'ShowFtpUsers.do?new=true'";
	tabLink = "'listeners/ShowListenersTab.do?tabName=ftp&subTabName=users&new=true'";
	onClick = "showClickedTabOrLink(" + tabNr + ", " + tabSrc + ", " + tabLink + ")";
	tabTitle = applResources.getString("listenersTab.ftp.users");
	tabClass = (tabNr == selectedTab) ? "tab-normal tab-on" : "tab-normal tab-off";
	tabImg = null;

	// The users URL already has a query, so forwarded parameters are joined with "&" only when
	// there are any: "ShowFtpUsers.do?new=true" alone, or "ShowFtpUsers.do?new=true&a=1".
	tab_pages.add("ShowFtpUsers.do?new=true" + (pageParameters.equals("") ? "" : "&" + pageParameters));

      out.write("\r\n                     ");
                     out.write("<table onclick=\"");
      out.print(onClick);
      out.write("\" id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n\n\t\t");

			if ((tabImg != null) && (!tabImg.equals(""))) {
				tabImg = "<img name='activeTabImg' id='img_" + tabTitle + "' src='" + tabImg + "' align='absMiddle'/>";
			} else {
				tabImg = "";
			}
			
      out.write("\n\t<tr>\n\t\t<td>\n\t\t\t<table class=\"");
      out.print(tabClass);
      out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\t\n\t\t\t\t<tr>\n\t\t\t\t\t<td align=\"center\">");
      out.print(tabImg);
      out.write("&nbsp;");
      out.print(tabTitle);
      out.write("&nbsp;</td>\n\t\t\t\t</tr>\n\t\t\t</table>\n\t\t</td>\n    </tr>\n</table>\n\n<script>\n\taddTabName(\"");
      out.print(tabTitle);
      out.write("\");\n</script>");
      // A 1-pixel separator cell follows each tab, drawn with the common spacer image.
      out.write("\r\n                  </td>\r\n                  <!-- /////////////////////// End of Tab2 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n                  <td class=\"tab_line\" height=\"100%\" width=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      // An empty cell with the tab-none style fills the rest of the strip after the last tab; the
      // right border then follows as four 1-pixel columns.
      out.write("/1p.gif\" alt=\"\"></td>\r\n\r\n\r\n                  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\r\n                  <td class=\"tab-none\">&nbsp;</td>\r\n                  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n                   </tr>\r\n            </table>\r\n          </td>\r\n\r\n          <!--        RIGHT_BORDER          -->\r\n          <td width=\"4\" height=\"100%\">\r\n            <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n              <tr>\r\n                <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      out.write("/1p.gif\" alt=\"\"></td>\r\n                <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      out.write("/1p.gif\" alt=\"\"></td>\r\n                <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      out.write("/1p.gif\" alt=\"\"></td>\r\n                <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print(img_common_home);
      out.write("/1p.gif\" alt=\"\"></td>\r\n              </tr>\r\n            </table>\r\n          </td>\r\n        </tr>\r\n      </table>\r\n\r\n      </td>\r\n     </tr>\r\n     <tr style=\"height: 100%;\">\r\n       <td valign=\"top\" height=\"100%\">\r\n      <!--               IFRAME                 -->\r\n\r\n      <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%; padding-right: 1;\" width=\"100%\" border=\"0\">\r\n        <tr>\r\n          <td>\r\n            ");

  // selectedTab can only be 1 or 2 and both pages were added above, so the index is 0 or 1 and
  // stays in range.
  firstIFrameSrc = tab_pages.get(selectedTab - 1);

            out.write("\r\n\r\n              <iframe src=\"");
      out.print(firstIFrameSrc);
      // The iframe calls setIFrameSize with the id of the outer table once it loads, so it is
      // sized to match that table.
      out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\" frameborder=\"0\" scrolling=\"no\" align=\"top\" onLoad=\"setIFrameSize('tb')\">\r\n                  <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\r\n                   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\r\n                   aufrufen: <a href=\"../../../index.jsp\">TODO</a></p>\r\n            </iframe>\r\n\r\n          </td>\r\n        </tr>\r\n      </table>\r\n\r\n      </td>\r\n     </tr>\r\n    </table>\r\n\r\n</body>\r\n</html>\r\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException means a tag ended the page on purpose, so it is swallowed with no error
      // handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            // Output already sent to the client can only be flushed; output still in the buffer is
            // thrown away so the error page starts clean.
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException forwards to the error page named when the page context was created;
        // without a page context the failure is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early returns, so each page context obtained from the
      // factory goes back to it.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the localized text for "global.title" into the title element; it returns true only when
   * the tag asks to skip the rest of the page.
   */
  private boolean _jspx_meth_bean_message_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key_nobody.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent(null);
      _jspx_th_bean_message_0.setKey("global.title");
      // The tag has no body, so the result of the start tag is not needed and only the end tag's
      // answer is checked.
      int _jspx_eval_bean_message_0 = _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    return false;
  }

  /**
   * Writes the body script when the session attribute shouldRefreshNavTreeView equals "true"; like
   * the title helper, it returns true only when the page must stop.
   */
  private boolean _jspx_meth_logic_equal_0(javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(org.apache.struts.taglib.logic.EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent(null);
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      // If the comparison fails, the start tag returns SKIP_BODY and nothing is written.
      if (_jspx_eval_logic_equal_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        int evalDoAfterBody;
        // The body is repeated for as long as doAfterBody returns EVAL_BODY_AGAIN.
        do {
          // reload the navigation tree frame
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
        } while (evalDoAfterBody == javax.servlet.jsp.tagext.IterationTag.EVAL_BODY_AGAIN);
      }
      // Even after the body has been written, the end tag may still ask to skip the rest of the
      // page, and the caller then returns at once.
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
