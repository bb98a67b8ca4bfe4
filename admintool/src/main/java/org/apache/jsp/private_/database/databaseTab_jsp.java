/*
 * Renders the admin tool's database settings page as an HTML frame with two tabs, connection
 * settings and extended settings, and an inline frame that loads the selected tab's Struts action.
 * _jspService does all the work in document order. It screens the HTTP method and opens a page
 * context. It then writes markup while inline code blocks compute shared local state: the locale,
 * the image paths, the selected tab number and a re-encoded query string. Each tab block appends
 * its action URL to tab_pages in tab order, and the inline frame later takes its source from that
 * list by the selected tab number, so the tabNames positions, the tab order and the list must
 * agree. Struts tag handlers come from pools created in _jspInit and released in _jspDestroy, and
 * each of the four private helpers runs one pooled tag and reports whether the rest of the page
 * must be skipped.
 */
package org.apache.jsp.private_.database;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.File;
import java.net.URLEncoder;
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
 * Servlet class for the page. The container calls _jspInit once and may then call _jspService for
 * many requests at the same time, so all per-request state lives in local variables. Only the tag
 * pools and two lazily built helpers are instance fields.
 */
public final class databaseTab_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

	/**
	 * Shared factory that hands out the page context for each request and takes it back in the
	 * finally block of _jspService; getDefaultFactory is read once, when the class loads.
	 */
	private static final javax.servlet.jsp.JspFactory _jspxFactory =
	        javax.servlet.jsp.JspFactory.getDefaultFactory();

	/**
	 * Included fragments and HTML files, keyed by their path relative to this page, each paired
	 * with a stored long stamp; the container reads the map through getDependants to notice
	 * changes to those files.
	 */
	private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

	static {
		// The initial capacity of 11 equals the number of entries put right below.
		_jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(11);
		_jspx_dependants.put("/private/database/../forcing_frames.html", Long.valueOf(1649248976022L));
		_jspx_dependants.put("/private/database/../getPageParameters.jspf", Long.valueOf(1649248976022L));
		_jspx_dependants.put("/private/database/../content_header.jspf", Long.valueOf(1649248976018L));
		_jspx_dependants.put("/private/database/../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
		_jspx_dependants.put("/private/database/../tabUtility/resizeEventInBody.html", Long.valueOf(1649248976086L));
		_jspx_dependants.put("/private/database/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
		_jspx_dependants.put("/private/database/../tabUtility/resizeEventBeforeBody.html", Long.valueOf(1649248976086L));
		_jspx_dependants.put("/private/database/../tabUtility/tab.html", Long.valueOf(1649248976086L));
		_jspx_dependants.put("/private/database/../tabUtility/tab_content_open_footer.html", Long.valueOf(1649248976086L));
		_jspx_dependants.put("/private/database/../content_footer.jspf", Long.valueOf(1649248976018L));
		_jspx_dependants.put("/private/database/../tabUtility/line_header.html", Long.valueOf(1649248976086L));
	}

	/**
	 * Package imports reported to the container through getPackageImports; the three servlet and
	 * JSP packages are always available to the page.
	 */
	private static final java.util.Set<java.lang.String> _jspx_imports_packages;

	private static final java.util.Set<java.lang.String> _jspx_imports_classes;

	static {
		_jspx_imports_packages = new java.util.HashSet<>();
		_jspx_imports_packages.add("javax.servlet");
		_jspx_imports_packages.add("javax.servlet.http");
		_jspx_imports_packages.add("javax.servlet.jsp");
		// Null rather than an empty set, because the page reports no single-class imports;
		// getClassImports passes this null on unchanged.
		_jspx_imports_classes = null;
	}

	/**
	 * One handler pool per tag and attribute combination used on the page. The message-key pool
	 * serves two tags, the one in messageGlobalTitle and the one in messageSideTitle, because both
	 * set only the key attribute.
	 */
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_html_lang;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_message_key;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_define_id;
	private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_write_name;

	/**
	 * Both helpers are built lazily on first use. volatile makes the double-checked locking in the
	 * two getters below publish a fully built object to other request threads.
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
	 * Double-checked lazy initialisation: the unsynchronised first test keeps later calls
	 * lock-free, and the second test under the lock stops two threads that both saw null from
	 * building the factory twice.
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
	 * Same pattern as _jsp_getExpressionFactory. Every releaseTag call in the finally blocks asks
	 * for the instance manager, so at the latest the first tag release creates it.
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
	 * Runs once before any request is served. Each pool must exist by then, because _jspService
	 * and the helpers call get and reuse on these fields without null checks.
	 */
	public void _jspInit() {
		_jspx_tagPool_html_html_lang = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_bean_message_key = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_logic_equal_value_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_bean_define_id = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
		_jspx_tagPool_bean_write_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
	}

	/**
	 * Releases the handlers still held by each pool when the servlet is taken out of service; it
	 * relies on _jspInit having set every one of the five fields.
	 */
	public void _jspDestroy() {
		_jspx_tagPool_html_html_lang.release();
		_jspx_tagPool_bean_message_key.release();
		_jspx_tagPool_logic_equal_value_scope_name.release();
		_jspx_tagPool_bean_define_id.release();
		_jspx_tagPool_bean_write_name.release();
	}

	/**
	 * Builds the whole response in one pass. It first checks the method, then opens the page
	 * context and the html tag. Inside the tag's body it writes the head, computes the locale,
	 * image paths, tab choice and query string, and writes the header row, the two tabs, the
	 * content frame and the footer. Any Throwable is passed to the error page. The page context is
	 * always released at the end.
	 */
	public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
		throws java.io.IOException, javax.servlet.ServletException {

		// The method check applies only to normal dispatches. A request that reaches this page as
		// an error dispatch renders whatever its original method was.
		if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
			final java.lang.String _jspx_method = request.getMethod();
			// OPTIONS is answered with only an Allow header and an empty body; no page context or
			// session is opened.
			if ("OPTIONS".equals(_jspx_method)) {
				response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
				return;
			}
			// Any other method, for example PUT or DELETE, gets status 405 with the same Allow
			// list and no page output.
			if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
				response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
				response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
				return;
			}
		}


		// Declared outside the try block so the catch and finally blocks can reach them.
		// _jspx_page_context stays null until getPageContext succeeds, and the catch block tests
		// for that.
		final javax.servlet.jsp.PageContext pageContext;
		javax.servlet.http.HttpSession session = null;
		final javax.servlet.ServletContext application;
		final javax.servlet.ServletConfig config;
		javax.servlet.jsp.JspWriter out = null;
		// _jspx_out keeps the page-level writer, because out is swapped for a body buffer while
		// bean:define collects its body; the catch block restores out from this copy.
		javax.servlet.jsp.JspWriter _jspx_out = null;
		javax.servlet.jsp.PageContext _jspx_page_context = null;


		try {
			// The UTF-8 content type is set before the page context creates its writer, so the
			// writer encodes all output as UTF-8.
			response.setContentType("text/html;charset=UTF-8");
			// Arguments in order: this servlet, request and response, ../error.jsp as the page
			// that receives uncaught exceptions, a session is required, an 8192 output buffer, and
			// automatic flushing when that buffer fills.
			pageContext = _jspxFactory.getPageContext(this, request, response, "../error.jsp", true, 8192, true);
			_jspx_page_context = pageContext;
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

out.write("\r\n\r\n\r\n\r\n\r\n");
out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
    // The Struts html:html tag wraps the whole document. setLang(true) asks it to write a lang
    // attribute for the current locale. Its body, which is everything up to the closing body tag,
    // is written in the do loop and would run again only if doAfterBody returned EVAL_BODY_AGAIN.
    org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jspx_tagPool_html_html_lang.get(org.apache.struts.taglib.html.HtmlTag.class);
    // The reused flag tells releaseTag in the finally block whether the handler already went back
    // to the pool. If an exception or an early return skips reuse, the handler is released through
    // the instance manager instead.
    boolean	_jspx_th_html_html_0_reused = false;
    try {
      _jspx_th_html_html_0.setPageContext(_jspx_page_context);
      // Outermost tag on the page, so it has no parent; the nested tags below name it as their
      // parent.
      _jspx_th_html_html_0.setParent(null);
      _jspx_th_html_html_0.setLang(true);
      int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
      if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          out.write("\r\n<head>\r\n<title>");
          // A true result means a nested tag asked to skip the rest of the page, so the service
          // returns at once. The finally blocks still release the tag and the page context.
          if (messageGlobalTitle(_jspx_th_html_html_0, _jspx_page_context))
            return;
          out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<link href=\"../tabUtility/tab.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
/**
* setGlobalVariables.jspf
*/

 // --------------------------> main Initialisation


	String imgs_home = null; 
	String img_home = null; //path to current  images
	String img_common_home = null;  //path to common images
	// The context path is empty for the root application and otherwise starts with a slash, for
	// example /admin. home carries it as the prefix of every image URL built below.
	String context = request.getContextPath();
	String home = context;

	if (context.equals(""))
	{	context = "";
		home = "";
	}  
	// The language comes from the locale Struts stored in the session, if there is one. Otherwise
	// it comes from the request locale, which the container derives from the Accept-Language
	// header or the server default.
	String language = null;
	Locale _locale = null;
	if (session != null) {
	    _locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE");	
		if (_locale != null)
		{
			language = _locale.getLanguage();
		}
	}

	if(_locale == null)
	{
		_locale =  request.getLocale();
		language = _locale.getLanguage();
	}

	// Example with context /admin and language de: if a folder img_de exists under the real path
	// of /private/imgs, img_home becomes /admin/private/imgs/img_de, otherwise
	// /admin/private/imgs/img. img_common_home is /admin/private/imgs/img_common in both cases.
	imgs_home = "/private/imgs";
	img_home = "img_"+ language;
	// The existence test needs a file-system directory, so the web path is mapped to the server's
	// real path; the URLs stored in img_home stay web paths.
	String realPath = application.getRealPath(imgs_home); //get real Path im Server
	File imgFolder = new File(realPath + "/" + img_home); 
	

	if (imgFolder.exists()) // check if img_ folder is exists (e.g. img_en, img_de, ...)
	{
		img_home = home + imgs_home + "/" + img_home; //set path to current images
	}
	else
	{
		img_home = home + imgs_home + "/img"; //set path to current images by default
	}
	img_common_home    = home + imgs_home + "/img_common"; //set path to common images
	
	//resource bundles
	ResourceBundle applResources = ResourceBundle.getBundle(Util.getApplicationResources_Path(), _locale);
	// Each getBundle call uses the locale chosen above, and a missing bundle throws
	// MissingResourceException, which ends in the catch block and the error page. applResources
	// supplies the two tab titles further down.
	ResourceBundle certificateResources = ResourceBundle.getBundle(Util.getCertificateResources_Path(), _locale);
	// A static message resources object taken from XmlPipeForm as it is, not looked up per locale.
	PropertyMessageResources resources = XmlPipeForm._messages_for_jsp_pmr;
	ResourceBundle messagesForJsp = ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), _locale);
	ResourceBundle options = ResourceBundle.getBundle(Util.getOptions_Path(), _locale);

out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
// The context path is written as a quoted JavaScript string in the global variable context, which
// the frame-forcing script below reads.
out.print( "\"" + context + "\"" );
out.write(";\r\n</script>\r\n\r\n\r\n");
out.write('\r');
out.write('\n');
          // Writes a frame-reload script only when the session attribute shouldRefreshNavTreeView
          // equals true; as with the other helpers, a true return means the page must stop here.
          if (equalRefreshNavTree(_jspx_th_html_html_0, _jspx_page_context))
            return;
          out.write('\r');
          out.write('\n');
out.write('\r');
// The script written next runs in the browser. Unless the top window already shows
// private/index.jsp, it reloads the top window with private/index.jsp and passes this page's path
// and query after a question mark. Example: context /admin and this page at
// /admin/private/database/databaseTab.jsp?tabName=x give the prefix /admin/private/ and the
// pathName database/databaseTab.jsp, so the top window goes to
// /admin/private/index.jsp?database/databaseTab.jsp?tabName=x.
out.write('\n');
/**
* forcing_frames.html
*/
out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
// These relative script paths resolve against the page's own folder, so ../tabUtility points to a
// folder next to database under private.
out.write("\r\n<script src=\"../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n");
/**
* tabUtility/determineSelectedTab.jspf
*/
 
	int tabNr = 0;
	// tabNr, tabSrc, onClick, tabTitle, tabLink, tabClass and tabImg are reassigned by each tab
	// block before the shared tab markup is written with them, so every tab block must set all of
	// them before writing.
	String tabSrc = "";
	String onClick = "";
	String tabTitle = "";
	String tabLink = "";
	String tabClass = "";
	String tabImg = null;
	// Set once, after both tab blocks, from tab_pages and the selected tab number.
	String firstIFrameSrc = null;

	List<String> tab_pages = new ArrayList<String>(); //rembr link to iframes
	// tabNames maps the lower-cased tabName parameter to the tab's one-based position as text.
	// These positions must match the order in which the tab blocks add to tab_pages, because the
	// position minus one indexes that list.
	Map<String, String> tabNames = new HashMap<String, String>();

	//names of tabs and their position
	tabNames.put("connectionsettings", "1");
	tabNames.put("extendedsettings", "2");

// The script written next records the window size and installs resizeAction as the resize handler,
// but only where window.innerWidth exists. resizeAction calls setIFrameSizeFromLeaf('tb') when the
// size has changed and then clears the stored size.
out.write("\r\n</head>\r\n\r\n");
/**
* tabUtility/resizeEventBeforeBody.html
*/
out.write("\n<script type=\"text/javascript\">\n<!--\n\nfunction windowWidth()\n{\n if (window.innerWidth)\n {\n   return window.innerWidth;\n }\n else if (document.body && document.body.offsetWidth)\n {\n   return document.body.offsetWidth;\n }\n else\n {\n   return 0;\n }\n}\n\nfunction windowHeight()\n{\n if (window.innerHeight)\n {\n   return window.innerHeight;\n }\n else if (document.body && document.body.offsetHeight)\n {\n   return document.body.offsetHeight;\n }\n else\n {\n   return 0;\n }\n}\n\n/*Ueberwachung von Netscape initialisieren*/\nif(!window.oldWidth && window.innerWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n\nfunction resizeAction()\n{\n if (width != windowWidth() || height != windowHeight())\n {\n   setIFrameSizeFromLeaf('tb');\n   width = null;\n   height = null;\n   //alert();\n }\n}\n\n//-->\n</script>");
// The second resize script must come after the body tag because its test needs document.body. It
// installs the same handler only when width has not been set by the first script.
out.write("\r\n\r\n<body  marginheight=\"2\"  marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\r\n\r\n  ");
/**
* tabUtility/resizeEventInBody.html
*/
out.write("\n<script type=\"text/javascript\">\n<!--\n/*Ueberwachung von MS Internet Explorer initialisieren*/\n if(!window.width && document.body &&  document.body.offsetWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n//-->\n</script>");
out.write("\r\n\r\n  \t");
 
	// Tab 1 is the default when the request names no known tab.
	int selected_tab = 1;
 	String selected_tabName = null;
 	String subTabName = null;
 			
 	// Example: tabName=extendedSettings lower-cases to extendedsettings and maps to 2. A missing,
 	// unknown or misspelled name yields a null lookup instead.
 	selected_tabName=request.getParameter("tabName");
	selected_tabName=(selected_tabName!=null)?selected_tabName:"";
 	selected_tabName=selected_tabName.toLowerCase();
 	String selectedTabNr = tabNames.get(selected_tabName);
 	try
 	{
 		// Integer.parseInt(null) throws NumberFormatException, so a null lookup lands in the catch
 		// block and the page keeps tab 1.
 		selected_tab = Integer.parseInt(selectedTabNr);
 	}
 	catch(Exception e)
 	{
 		selected_tab = 1;
 	}
 	 	
 	//calculate PageParameters
 	subTabName=request.getParameter("subTabName");
	// subTabName defaults to the empty string; like tabName, it is left out of pageParameters
	// below.
	subTabName=(subTabName!=null)?subTabName:"";
out.write('\r');
out.write('\n');
out.write('\t');
/**
* getPageParameters.jspf
*/
 
	String pageParameters = "";
	// pageParameters rebuilds this request's query string for the tab action URLs, without tabName
	// and subTabName, which this page reads itself.
	String tempParName = null;
	//erst mal alle Parameter werden hinzugefuegt
	for (Enumeration parameterNames = request.getParameterNames(); parameterNames.hasMoreElements(); ) 
	{
		// Example: for ?tabName=x&id=a b&lang=de the loop yields id=a+b&lang=de. A parameter with
		// several values adds only its first, because getParameter returns a single value, and the
		// order follows getParameterNames.
		tempParName = (String) parameterNames.nextElement();
		if (tempParName.equals("tabName") || tempParName.equals("subTabName")) 
		{
			continue;
		}
		
		// The ampersand is added only once something has already been written, so names skipped at
		// the start leave no leading separator.
		if(!pageParameters.equals(""))
		{
			pageParameters += "&";
		}		
		// names and values are encoded again, since they end up in a URL inside an HTML attribute
		pageParameters += URLEncoder.encode(tempParName, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(request.getParameter(tempParName)), "UTF-8");
	}
out.write('\r');
out.write('\n');
// Opens the outer layout table. It holds a header row with the page topic, a middle row with the
// tabs and the content frame, and a footer row of border cells.
out.write("\r\n\r\n  <table width=\"100%\" id=\"main_table\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\r\n\r\n    \t");
    // bean:define with the id topic stores its evaluated body, the side title message, as a
    // page-scope string named topic. writeTopic prints that value later in the header cell.
    org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_0 = (org.apache.struts.taglib.bean.DefineTag) _jspx_tagPool_bean_define_id.get(org.apache.struts.taglib.bean.DefineTag.class);
    boolean	_jspx_th_bean_define_0_reused = false;
    try {
      _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
      _jspx_th_bean_define_0.setId("topic");
      int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
      if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        // Unless the tag asks for its body to be included directly, out is replaced by a body
        // buffer, so the message text is captured instead of sent to the client; popBody
        // afterwards restores the page writer.
        if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
        }
        do {
          out.write("\r\n    \t\t");
          // The message text goes into the buffer that bean:define captures, not into the page.
          if (messageSideTitle(_jspx_th_bean_define_0, _jspx_page_context))
            return;
          out.write("\r\n    \t");
          // bean:define takes its body once; any result other than EVAL_BODY_AGAIN leaves the
          // loop.
          int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      // SKIP_PAGE from doEndTag ends the request early without writing the rest of the page.
      if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      // Only a handler that finished normally goes back to its pool; the flag stops releaseTag
      // from discarding it a second time.
      _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
      _jspx_th_bean_define_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
    }
    java.lang.String topic = null;
    // findAttribute searches page, request, session and application scope in that order and
    // returns the first value named topic.
    topic = (java.lang.String) _jspx_page_context.findAttribute("topic");
    out.write("\r\n\r\n    ");
// The header row draws a bevelled frame from 1x1 spacer images at img_common_home/1p.gif, with
// each cell coloured by its CSS class; every spacer URL depends on img_common_home computed
// earlier.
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
          // writeTopic names the html tag as its parent rather than bean:define, because
          // bean:define has already ended at this point.
          if (writeTopic(_jspx_th_html_html_0, _jspx_page_context))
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
out.write("\r\n\r\n");
// Left border column of the middle row, three one-pixel cells stretched to full height.
out.write("\r\n\t<!-- Left Side -->\r\n    <tr>\r\n      <td width=\"3\" height=\"100%\">\r\n      \t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n          <tr>\r\n            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
// The tab row holds one cell per tab. Each cell is written by first setting the tab variables and
// then emitting the same tab markup with them.
out.write("/1p.gif\" alt=\"\"></td>\r\n          </tr>\r\n        </table>\r\n      </td>\r\n\r\n\r\n\r\n\t<!-- ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ -->\r\n\t<!-- ************************************  MIDDLE  (TAB) ****************************** -->\r\n\r\n\t  <td valign=\"top\" class=\"bgmenu\" height=\"100%\" width=\"100%\">\r\n\r\n\t   <table id=\"tb_navbar\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%; padding-top: 10; padding-right: 10; padding-left: 10; padding-bottom: 10;\" border=\"0\">\r\n\t\t <tr style=\"padding-bottom: 0; padding-top: 10;\">\r\n\t\t   <td valign=\"top\">\r\n\r\n\t    \t   <table cellSpacing=\"0\" cellPadding=\"0\" id=\"tab_table\" width=\"100%\"  border=\"0\">\r\n                 <tr style=\"height: 100%;\">\r\n\r\n              \t<!-- ||||||||||||||||||||||||||| Tab1 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t\t  ");
  // Tab 1, connection settings. With selected_tab 1, tabClass becomes tab-normal tab-on, and
  // tab_pages gets ShowDBConnectionSettings.do? followed by pageParameters as entry 0.
  tabNr = 1;
 tabSrc = "'ShowDBConnectionSettings.do?'";
 tabLink = "'database/databaseTab.jsp?tabName=connectionSettings'";
 // Example result: showClickedTabOrLink(1, 'ShowDBConnectionSettings.do?',
 // 'database/databaseTab.jsp?tabName=connectionSettings'). The single quotes inside tabSrc and
 // tabLink make them JavaScript string literals once they are joined into the onclick attribute.
 onClick = "showClickedTabOrLink(" + tabNr +  ", " + tabSrc + ", " + tabLink + ")";
 // getString throws MissingResourceException if the key is missing from the bundle, which sends
 // the request to the error page.
 tabTitle = applResources.getString("database.connection.settings");
 tabClass = (tabNr==selected_tab) ? "tab-normal tab-on" : "tab-normal tab-off" ; // set tab's css
 tabImg = null;
 // Adding here, in tab order, is what makes entry tabNr minus one belong to this tab. The URL
 // carries the re-encoded query string, so the tab action sees the page's other parameters.
 tab_pages.add("ShowDBConnectionSettings.do?" + pageParameters);  
out.write("\r\n\r\n    \t\t\t     ");
// The whole tab table is clickable, and its onclick handler receives the tab number, the action
// URL and the page link built above.
out.write("<table onclick=\"");
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n\t");
// Top edge of the tab: small tables of spacer cells form the left corner, the top border and the
// right corner with its shadow.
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
// Middle band of the tab: a left border column, the title cell and a right border column, all
// stretched to full height.
out.write("\n                  \t\n\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
 // A null or empty tabImg yields no icon cell; any other value is wrapped in a cell with a 16 by
 // 16 image. Both tab blocks set tabImg to null, so here it becomes empty.
 if (tabImg != null  && !tabImg.equals("")) 
				{ 
					 tabImg = "<td><IMG height=16 src=\"" + tabImg + "\" width=16 align=absMiddle></td>"; 
				} 
				else 
				{ 
					 tabImg = ""; 
				}  
// tabClass chooses between the tab-on and the tab-off look of the title cell.
out.write("\n\t\t\t\t<table class=\"");
out.print( tabClass );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabTitle );
out.write("</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\n            </td>\n\n      \t\t<td width=\"4\" height=\"100%\">\n      \t\t\t<table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n    \t</tr>\n    \n    \t");
// Bottom edge of the tab, where the corners join the content area below.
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
// Calls the page function addTabName with this tab's title; tab 1's call is written before tab
// 2's.
out.write("\n    \t\t\t\n</table>\n\n<script>\n\taddTabName(\"");
out.print( tabTitle );
out.write("\");\n</script>");
out.write("\r\n                 </td>\r\n              <!-- /////////////////////// End of Tab1 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n               <!-- ||||||||||||||||||||||||||| Tab2 |||||||||||||||||||||||||||||||||||||| -->\r\n\t\t\t  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t     ");
  // Tab 2, extended settings, takes the same steps with number 2. With tabName=extendedSettings
  // this tab gets tab-normal tab-on and tab 1 gets tab-off, and its URL becomes entry 1 of
  // tab_pages.
  tabNr = 2;
 tabSrc = "'ShowDBExtendedSettings.do?'";
 tabLink = "'database/databaseTab.jsp?tabName=extendedSettings'";
 // Example result: showClickedTabOrLink(2, 'ShowDBExtendedSettings.do?',
 // 'database/databaseTab.jsp?tabName=extendedSettings').
 onClick = "showClickedTabOrLink(" + tabNr +  ", " + tabSrc + ", " + tabLink + ")";
 // The title key differs from tab 1; a missing key here also ends on the error page.
 tabTitle = applResources.getString("database.extended.settings");
 tabClass = (tabNr==selected_tab) ? "tab-normal tab-on" : "tab-normal tab-off" ; // set tab's css
 tabImg = null;
 // Second entry of tab_pages, matching position 2 in tabNames.
 tab_pages.add("ShowDBExtendedSettings.do?" + pageParameters);  
out.write("\r\n    \t\t\t     ");
out.write("<table onclick=\"");
out.print( onClick );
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
 // Same icon rule as in tab 1, so the icon cell is empty again.
 if (tabImg != null  && !tabImg.equals("")) 
				{ 
					 tabImg = "<td><IMG height=16 src=\"" + tabImg + "\" width=16 align=absMiddle></td>"; 
				} 
				else 
				{ 
					 tabImg = ""; 
				}  
out.write("\n\t\t\t\t<table class=\"");
out.print( tabClass );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabTitle );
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
out.write("\n    \t\t\t\n</table>\n\n<script>\n\taddTabName(\"");
out.print( tabTitle );
out.write("\");\n</script>");
// After the two tabs, a filler cell with class tab-none takes up the rest of the tab row, and then
// the content area below the tabs opens.
out.write("\r\n              </td>\r\n              <!-- /////////////////////// End of Tab2 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t\t\t  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\r\n              <td height=\"100%\" class=\"tab-none\">&nbsp;</td>\r\n\t\t\t  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t       \t </tr>\r\n\t       </table>\r\n\r\n\t\t </td>\r\n       </tr>\r\n       <tr style=\"padding-top: 0;\">\r\n         <td valign=\"top\" height=\"100%\">\r\n\r\n\t\t   <!-- *****************          Tab Content       *******************-->\r\n           <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%;\" width=\"100%\" border=\"0\">\r\n              \t<tr>\r\n\t\t         <td height=\"100%\" width=\"100%\" valign=\"top\">\r\n\r\n\t\t  \t      ");
 // selected_tab is 1 or 2 here, because tabNames holds only those values and anything else falls
 // back to 1. Example: ?tabName=extendedSettings&id=7 gives ShowDBExtendedSettings.do?id=7. A
 // tabNames entry without a matching tab block would make get throw IndexOutOfBoundsException.
 firstIFrameSrc = tab_pages.get(selected_tab-1); 
out.write("\r\n\r\n\t\t  \t      <iframe src=\"");
// The iframe loads the selected tab's action directly, and its onLoad attribute calls
// setIFrameSize('tb') once the content has arrived.
out.print( firstIFrameSrc );
out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\"\r\n\t\t  \t\tframeborder=\"0\" scrolling=\"no\" align=\"top\" onLoad=\"setIFrameSize('tb')\">\r\n\r\n\t\t\t\t   <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\r\n\t\t\t\t\t   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\r\n\t\t\t\t\t   aufrufen: <a href=\"../index.jsp\">TODO</a></p>\r\n\r\n\t\t\t      </iframe>\r\n                 </td>\r\n                </tr>\r\n\t       </table>\r\n\t\t   <!--  ######################## End of Tab Content ############################  -->\r\n\r\n      </td>\r\n     </tr>\r\n    </table>\r\n\r\n\t</td>\r\n\t<!-- ********************************* End of MIDDLE ********************************** -->\r\n\t<!-- ********************************************************************************** -->\r\n\r\n\t<!-- **********************************  Right Side *********************************** -->\r\n\t<td width=\"4\" height=\"100%\">\r\n      <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
// Right border column of the middle row, four one-pixel cells stretched to full height.
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\r\n          </tr>\r\n        </table>\r\n      </td>\r\n    </tr>\r\n\t<!-- ********************************** End of Right Side ***************************** -->\r\n\r\n    ");
// Footer row: bottom corners and bottom border with shadow cells, closing the frame drawn by the
// header row.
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
// Closes the layout table and the body. The html tag's end tag is written by the tag itself in
// doEndTag.
out.write("\r\n\r\n  </table>\r\n\r\n </body>\r\n");
          // The html tag's body is written once unless doAfterBody asks for another pass.
          int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // SKIP_PAGE from the html tag stops the request before the trailing line breaks.
      if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      // Back to the pool only after a normal end; an early return leaves the flag false, and
      // releaseTag then discards the handler.
      _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
      _jspx_th_html_html_0_reused = true;
    } finally {
      // Runs on every path out of the try block, including the early returns taken when a helper
      // reports SKIP_PAGE.
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
    }
    out.write("\r\n\r\n");
  } catch (java.lang.Throwable t) {
    // SkipPageException marks a deliberate early stop and is dropped without further output; any
    // other Throwable goes on to the error handling below.
    if (!(t instanceof javax.servlet.jsp.SkipPageException)){
      // Restores the page writer, because out may still point at a body buffer if the exception
      // came from inside bean:define.
      out = _jspx_out;
      // Output that has already reached the client cannot be taken back, so it is flushed.
      // Otherwise the partial page is cleared so that the error page output is not appended to it.
      // A failure while flushing or clearing is ignored so the original exception still reaches
      // handlePageException.
      if (out != null && out.getBufferSize() != 0)
        try {
          if (response.isCommitted()) {
            out.flush();
          } else {
            out.clearBuffer();
          }
        } catch (java.io.IOException e) {}
      // handlePageException forwards to ../error.jsp, given when the page context was opened. If
      // the page context never opened, the Throwable is wrapped in a ServletException instead.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // Returns the page context to the factory on every path, including the early returns and the
    // error paths.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}

/**
 * Writes the message for key global.title from the Struts message resources into the title
 * element. bean:message has no body, so only doStartTag and doEndTag run. Returns true only if
 * doEndTag asks to skip the page; otherwise it puts the handler back in the pool and returns
 * false.
 */
private boolean messageGlobalTitle(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
  javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean	_jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      // The caller passes the html tag as a JspTag, and the cast makes it the classic Tag parent
      // that setParent expects.
      _jspx_th_bean_message_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_0.setKey("global.title");
      int _jspx_eval_bean_message_0 = _jspx_th_bean_message_0.doStartTag();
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
 * Runs logic:equal on the session attribute shouldRefreshNavTreeView against the value true; when
 * they match, its body writes a reload script. Returns true only if doEndTag asks to skip the
 * page.
 */
private boolean equalRefreshNavTree(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
  javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(org.apache.struts.taglib.logic.EqualTag.class);
    boolean	_jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      // Restricting the lookup to session scope means an attribute of the same name in page or
      // request scope has no effect.
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      // SKIP_BODY means the attribute did not match true, and then nothing is written.
      if (_jspx_eval_logic_equal_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
        do {
          // The script reloads the fifth frame of the top window, top.frames[4], and the guard
          // skips the reload when the page is not in a frameset with that many frames.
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
 * Evaluates bean:message with key side.title.messenger/database. Its parent is the bean:define
 * tag, and getOut returns that tag's body buffer at this point, so the text becomes the value of
 * topic instead of page output.
 */
private boolean messageSideTitle(javax.servlet.jsp.tagext.JspTag _jspx_th_bean_define_0, javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
  javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_1 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean	_jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_bean_define_0);
      _jspx_th_bean_message_1.setKey("side.title.messenger/database");
      int _jspx_eval_bean_message_1 = _jspx_th_bean_message_1.doStartTag();
      // A true return makes _jspService return at once, leaving bean:define unfinished.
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
 * Prints the page-scope bean topic with the Struts bean:write tag, which by default filters HTML
 * special characters in the value. It must run after bean:define has set topic, because bean:write
 * throws a JspException when it cannot find the named bean, and that ends on the error page.
 */
private boolean writeTopic(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
    throws java.lang.Throwable {
  javax.servlet.jsp.JspWriter out = _jspx_page_context.getOut();
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_0 = (org.apache.struts.taglib.bean.WriteTag) _jspx_tagPool_bean_write_name.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean	_jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_0.setName("topic");
      int _jspx_eval_bean_write_0 = _jspx_th_bean_write_0.doStartTag();
      // bean:write has no body, so doEndTag follows doStartTag directly, and SKIP_PAGE is passed
      // up as true.
      if (_jspx_th_bean_write_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
  return false;
}
}
