/*
 * Renders the processing tab of a partner page: a row of clickable tabs, one for each pipeline ID
 * in the request attribute pipelineIDs, above an iframe that loads the ShowPipelineConf.do page
 * for the selected pipeline. When the request carries an errorMessage attribute, it renders a
 * bordered error box instead. _jspService does the work in one pass: it resolves the locale, image
 * folders and selected tab while writing HTML to the page's JspWriter, and it hands three Struts
 * tags to the _jspx_meth helpers, which share its page context and the tag handler pools. _jspInit
 * has to run before any request so the pools exist, and _jspDestroy releases them. escapeJs and
 * escapeHtml encode request-derived text before it goes into script string literals and HTML
 * attributes.
 */
package org.apache.jsp.private_.partnerTab.partnerProcessing;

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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.apache.jasper.runtime.HttpJspBase;

@SuppressWarnings({"unused", "unchecked"})
public final class processing_jsp extends HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  // Shared factory that hands out a PageContext for each request; _jspService obtains one at the
  // start and always returns it in its outer finally block.
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  // Page fragments and HTML files this page includes, each paired with a long value; getDependants
  // returns this static map itself, not a copy.
  private static java.util.Map<String,Long> _jspx_dependants;

  static {
    // Initial capacity 10; exactly ten paths are put below.
    _jspx_dependants = new java.util.HashMap<String,Long>(10);
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/processingTab.jspf", Long.valueOf(1649248976082L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../../getPageParameters.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../../tabUtility/sub_tab.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../../tabUtility/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../forcing_frames_partner_tab.jspf", Long.valueOf(1649248976078L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../../tabUtility/EmptyContentWithErrorMessage.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../../tabUtility/ErrorMessage.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerProcessing/../../tabUtility/line_header.html", Long.valueOf(1649248976086L));
  }

  private static final java.util.Set<String> _jspx_imports_packages;

  private static final java.util.Set<String> _jspx_imports_classes;

  static {
    // Package imports reported through getPackageImports: the three servlet and JSP packages.
    _jspx_imports_packages = new java.util.HashSet<String>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // No single-class imports are listed, so getClassImports returns null rather than an empty
    // set.
    _jspx_imports_classes = null;
  }

  // Built on the first call of _jsp_getExpressionFactory; volatile so the double-checked lock in
  // that getter hands a fully built object to other request threads.
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  // Built on the first call of _jsp_getInstanceManager; volatile for the same double-checked
  // publication as the expression factory.
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  public java.util.Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public java.util.Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public java.util.Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  // Double-checked locking: the unsynchronized null test keeps the common path lock-free, and the
  // second test inside synchronized(this) stops two first callers from both creating the factory.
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

  // Same double-checked pattern. Every releaseTag call in this class passes this instance manager,
  // so the first tag release of the first request creates it.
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

  // One handler pool per tag and attribute combination used on the page. The bean_message_key pool
  // serves both message tags, the page title and the error heading.
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_html_lang;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_message_key;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_define_id;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_form_style_action;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_hidden_property;

  // Creates every pool from the servlet config. This must happen before _jspService runs, because
  // the service path calls get on these fields without checking for null.
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_style_action = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  // Releases each pool; the six calls mirror the six creations in _jspInit.
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_id.release();
    _jspx_tagPool_html_form_style_action.release();
    _jspx_tagPool_html_hidden_property.release();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Method filtering applies only to normal dispatches. When the container forwards here as an
    // error dispatch, any HTTP method is accepted, so the page can still render.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, such as PUT or DELETE, gets status 405 with the same Allow header.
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
      // Set before the response writer is first obtained through the page context, so that the
      // UTF-8 charset applies to everything written.
      response.setContentType("text/html;charset=UTF-8");
      // Failures are forwarded to ../../error.jsp, a session is requested, and output goes through
      // an 8192 buffer with autoflush. The catch block below relies on that buffer when it
      // discards partial output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

org.apache.struts.util.PropertyMessageResources uiMessages = null;

// Outer html:html tag with lang enabled. All page content is written inside its body loop, and the
// handler goes back to its pool only after doEndTag completes normally.
org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jspx_tagPool_html_html_lang.get(org.apache.struts.taglib.html.HtmlTag.class);
// Stays false until the handler is returned to its pool. releaseTag in the finally block reads it
// and disposes of the handler instead when an exception or SKIP_PAGE kept it out of the pool.
boolean _jspx_th_html_html_0_reused = false;
try {
  _jspx_th_html_html_0.setPageContext(_jspx_page_context);
  _jspx_th_html_html_0.setParent(null);
  _jspx_th_html_html_0.setLang(true);
  int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
  // The body runs unless doStartTag returns SKIP_BODY; the do-while then repeats only while
  // doAfterBody returns EVAL_BODY_AGAIN.
  if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
    do {
      out.write("\r\n<head><title>");
      // Writes the localized global.title message as the page title. A true result means the tag
      // asked to skip the rest of the page, so rendering stops here.
      if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
        return;
      out.write("</title>\r\n<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\r\n<link href=\"../../tabUtility/sub_tab.css\" type=\"text/css\" rel=\"stylesheet\">\r\n<link href=\"../../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
      // Empty for an application deployed at the server root, otherwise a path such as /admin with
      // no trailing slash.
      String context = request.getContextPath();
      String contextpLnull = context;
      
      if ("".equals(context))
      {
        context = contextpLnull = "";
      }
      
      // Locale resolution: a locale stored in the session under the Struts locale key wins.
      // Otherwise the request's locale is used, which comes from Accept-Language or the server
      // default. Either way lang is set from the chosen locale.
      Locale locale = null;
      
      String lang = null;
      
      if (session != null)
      {
        locale = (Locale) session
            .getAttribute(org.apache.struts.Globals.LOCALE_KEY);
        if (locale != null)
        {
          lang = locale.getLanguage();
        }
      }
      
      if (locale == null)
      {
        locale = request.getLocale();
        lang = locale.getLanguage();
      }
      
      // Example: with lang "de", the folder <real path of /private/imgs>/img_de is checked. If it
      // exists, img_home is context + /private/imgs/img_de; otherwise it falls back to context +
      // /private/imgs/img.
      String imgs_home = "/private/imgs";
      String img_yyy_home = "img_" + lang;
      
      String img_home;
      
      // getRealPath maps the web path to the file system so that the existence check can test the
      // language-specific folder on disk.
      String realPath = application.getRealPath(imgs_home);
      File imgYYYFolder = new File(realPath + "/" + img_yyy_home);
      if (imgYYYFolder.exists())
      {
        img_home = contextpLnull + imgs_home + "/" + img_yyy_home;
      }
      else
      {
        img_home = contextpLnull + imgs_home + "/img";
      }
      
      // The folder for common images does not depend on language; every 1p.gif spacer below is
      // loaded from it.
      String img_common_home = contextpLnull + imgs_home + "/img_common";
      
      // Bundles are looked up for the chosen locale. ResourceBundle.getBundle throws
      // MissingResourceException when a base name cannot be found, and that exception reaches the
      // outer catch and the error page.
      ResourceBundle appResources = ResourceBundle
          .getBundle(Util.getApplicationResources_Path(), locale);
      
      ResourceBundle certificateResources = ResourceBundle
          .getBundle(Util.getCertificateResources_Path(), locale);
      
      // Reads a static field of XmlPipeForm, so the object is shared across requests rather than
      // created here.
      uiMessages = XmlPipeForm._messages_for_jsp_pmr;
      ResourceBundle messages = ResourceBundle
          .getBundle(Util.getMessagesForJsp_Path(), locale);
      
      ResourceBundle optionsResources = ResourceBundle.getBundle(Util
          .getOptions_Path(), locale);
      
      out.write("\r\n");
      out.write("\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
      // Exposes the context path as the global JavaScript variable context; the frame-forcing
      // script below reads it.
      out.print( "\"" + context + "\"" );
      out.write(";\r\n</script>\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      // Emits a frame-reload script only when the session attribute shouldRefreshNavTreeView
      // equals "true". A true result again means stop rendering.
      if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
        return;
      out.write("\r\n\r\n");
      //  bean:define
      org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_0 = (org.apache.struts.taglib.bean.DefineTag) _jspx_tagPool_bean_define_id.get(org.apache.struts.taglib.bean.DefineTag.class);
      boolean _jspx_th_bean_define_0_reused = false;
      try {
        _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
        _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
        _jspx_th_bean_define_0.setId("tabPathSearch");
        int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
        if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          // When the tag asks for buffering, out is swapped for a BodyContent so that the body
          // text is captured for the attribute instead of reaching the client.
          if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
            out = _jspx_page_context.pushBody();
            _jspx_th_bean_define_0.setBodyContent((javax.servlet.jsp.tagext.BodyContent) out);
            _jspx_th_bean_define_0.doInitBody();
          }
          do {
            out.write("localID=");
            // Example: localID=7 gives the body localID=7&tabName=processing. A missing parameter
            // prints as the text null, because JspWriter.print writes null Strings that way.
            out.print( request.getParameter("localID"));
            out.write("&tabName=processing");
            int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
          // popBody must mirror pushBody; without it, later writes would keep going into the
          // captured buffer instead of the response.
          if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
            out = _jspx_page_context.popBody();
          }
        }
        // SKIP_PAGE from any tag ends the request here; the finally blocks still release the
        // handler and the page context.
        if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
        _jspx_th_bean_define_0_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
      }
      String tabPathSearch = null;
      // findAttribute searches the page, request, session and application scopes in that order, so
      // the page-scope value just defined is found first.
      tabPathSearch = (String) _jspx_page_context.findAttribute("tabPathSearch");
      out.write("\r\n");
      // If the page is not shown inside private/index.jsp, the script sends the top window there.
      // Example: context /admin and tabPathSearch localID=7&tabName=processing give
      // /admin/private/index.jsp?partners/ShowLocalPartners.do?localID=7&tabName=processing. An
      // empty context gets a slash added, giving /private/. ShowNonLocalPartners is used instead
      // when the frame URL contains isLocalPartner=false.
      out.write("<script type=\"text/javascript\">\r\n<!--\r\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var tabPrefix = \"partners/ShowLocalPartners.do?\";\r\n  if(self.location.href.indexOf(\"isLocalPartner=false\") != -1)\r\n  {\r\n    tabPrefix = \"partners/ShowNonLocalPartners.do?\";\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + tabPrefix + \"");
      // tabPathSearch goes inside a double-quoted JavaScript string, so it is passed through
      // escapeJs.
      out.print(escapeJs(tabPathSearch));
      out.write("\";\r\n}\r\n//-->\r\n</script>");
      out.write("\r\n");
      out.write("<script src=\"../../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n");
      out.write("\r\n");

 // Declared before the form so they stay in scope for the whole form body; localId is filled from
 // the request inside the form.
 String localId = null;
 String isLocalPartner = "";
 
      out.write("\r\n\r\n</head>\r\n\r\n<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n");
      //  html:form
      org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_style_action.get(org.apache.struts.taglib.html.FormTag.class);
      boolean _jspx_th_html_form_0_reused = false;
      try {
        _jspx_th_html_form_0.setPageContext(_jspx_page_context);
        _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
        _jspx_th_html_form_0.setAction("/private/partnerTab/partnerProcessing/ShowProcessing.do");
        _jspx_th_html_form_0.setStyle("height: 100%; margin: 0; padding: 0;");
        int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
        if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\r\n");
            //  html:hidden
            org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_0 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_property.get(org.apache.struts.taglib.html.HiddenTag.class);
            boolean _jspx_th_html_hidden_0_reused = false;
            try {
              _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
              _jspx_th_html_hidden_0.setParent(_jspx_th_html_form_0);
              // Renders a hidden input that carries the form bean's csrfToken property.
              _jspx_th_html_hidden_0.setProperty("csrfToken");
              int _jspx_eval_html_hidden_0 = _jspx_th_html_hidden_0.doStartTag();
              if (_jspx_th_html_hidden_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
                return;
              }
              _jspx_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_0);
              _jspx_th_html_hidden_0_reused = true;
            } finally {
              org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_0_reused);
            }
            out.write("\r\n\r\n\t");
            
    // localID defaults to an empty string, so escapeJs and URLEncoder.encode below never receive
    // null for it.
    localId = request.getParameter("localID");
    localId = localId != null ? localId : "";
    
            out.write("\r\n\t<script type=\"text/javascript\">\r\n\t\tpartnerLocalID='");
            // Sets the global JavaScript variable partnerLocalID. The onclick handlers built later
            // concatenate it into their URLs when a tab is clicked.
            out.print( escapeJs(localId) );
            out.write("';\r\n\t\t//alert(\"partnerLocalId: \"+partnerLocalID);\r\n\t</script>\r\n\r\n    ");
            
            // A non-null errorMessage attribute switches the whole form body to the error box in
            // the else branch; only a null one gets the tabbed view.
            String errorMessage = (String) request
                .getAttribute("errorMessage");
                
            if (errorMessage == null)
            {
              
            
            out.write("\r\n\r\n\t\t");

// childTab is the tabName sent back in each tab's link. selected_tab is 1-based and defaults to
// the first tab.
String childTab = "processing";

int tabNumber=0;
String onclickTab="";
String labelTab="";
String validPaintTab="";
String img_tab=null;
String src_tab_1=null;
String link_1=null;

int selected_tab = 1;
String selected_tabName = null;
String subTabName=null;

// tab_pages holds one iframe URL per pipeline in pipelineIDs order, so index selected_tab - 1 is
// the page for the selected tab.
List tab_pages = new ArrayList();
// tabNames maps each lower-cased pipeline ID to its 1-based position, stored as a String.
Map tabNames = new HashMap();

 	            
 	            
out.write("\r\n\r\n\t\t");

	            // pipelineIDs must be a String[] request attribute. Example:
	            // {"Inbound","Outbound"} yields inbound to "1" and outbound to "2". IDs that
	            // differ only in case share one key, and the later position wins.
	            String[] sT=(String[])request.getAttribute("pipelineIDs"); 
		        for(int i=0;i<sT.length;i++)
		        {
		          tabNames.put(sT[i].toLowerCase(),String.valueOf(i+1));
		        }
		        
out.write("\r\n\r\n\t\t");

          // tabName is matched without regard to case. Example with the map above:
          // tabName=OUTBOUND becomes "outbound", ss is "2", and selected_tab is 2.
          selected_tabName=request.getParameter("tabName");
          selected_tabName=selected_tabName!=null?selected_tabName:"";
          selected_tabName=selected_tabName.toLowerCase();
        
          String ss=(String)tabNames.get(selected_tabName);
          // An absent tabName, or one that is not in the map, leaves ss null.
          // Integer.parseInt(null) then throws NumberFormatException, and the catch falls back to
          // the first tab.
          try
          {
            selected_tab=Integer.parseInt(ss);
          }
          catch(Exception e)
          {
            selected_tab=1;
          }

          subTabName=request.getParameter("subTabName");
          subTabName=subTabName!=null?subTabName:"";
       
out.write("\r\n\t\t");

		// Rebuilds the query string from every request parameter except tabName and subTabName,
		// URL-encoding each name and value. Only the first value of a repeated parameter is kept,
		// because getParameter returns the first. Example:
		// localID=7&tabName=processing&isLocalPartner=true gives localID=7&isLocalPartner=true, in
		// the order the enumeration returns them.
		String req_parameters="";
		java.util.Enumeration enu=	request.getParameterNames();
		while(enu.hasMoreElements())
		{
			String name=(String)enu.nextElement();
			if("tabName".equals(name) || "subTabName".equals(name))
				continue;
			
			// The & goes only between entries, so a single parameter gets no leading or trailing
			// separator.
			if(!req_parameters.equals(""))
				req_parameters=req_parameters+"&";
			req_parameters=req_parameters+java.net.URLEncoder.encode(name, "UTF-8")+"="+java.net.URLEncoder.encode(request.getParameter(name), "UTF-8");
		}

out.write('\r');
out.write('\n');
// Fixed top border drawn from 1x1 spacer cells; only the image folder in their src varies.
out.write("\r\n\r\n <table id=\"tb\" width=\"100%\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n  <tr style=\"width: 100%;\">\r\n  \t  <td width=\"100%\">\r\n\r\n       <!--     TOP(LINE & TABS)       -->\r\n\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" id=\"tab_table\">\r\n\t\t<!--      LINE          -->\r\n\t\t");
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
// Left border column of the tab strip, again built from spacer cells.
out.write("\r\n\r\n\t\t<!--                LEFT_BORDER                     -->\r\n\t\t<tr style=\"width: 100%; height: 100%;\">\r\n\t\t <td width=\"3\" height=\"100%\">\r\n\t\t \t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t\t  <tr>\r\n\t\t\t\t<td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"/></td>\r\n\t\t\t\t<td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"/></td>\r\n\t\t\t\t<td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"/></td>\r\n\t\t\t  </tr>\r\n\t\t\t </table>\r\n         </td>\r\n\r\n          ");

	// isLocalPartner defaults to "true". Any other value, including "TRUE" or "yes", selects
	// ShowNonLocalPartners, because equals is case-sensitive.
	isLocalPartner = request.getParameter("isLocalPartner");
	isLocalPartner = isLocalPartner != null ? isLocalPartner : "true";

	// Action name of the page each tab loads into the iframe.
	String oDisplay = "ShowPipelineConf";
	
	String action = isLocalPartner.equals("true") ? "ShowLocalPartners"
			: "ShowNonLocalPartners";
	
	String processingPipelineId = (String) request.getAttribute("preferredPipelineId");
	
	// When no tabName was requested, the preferred pipeline ID picks the tab instead. A null
	// preferred ID makes toLowerCase throw NullPointerException, and an unknown one makes
	// parseInt(null) throw; either way the catch keeps the first tab.
	if ((selected_tab == 1 && selected_tabName.length() == 0)) {
		try {
			selected_tab = Integer.parseInt((String) tabNames.get(processingPipelineId.toLowerCase()));
		}
		catch (Exception e) {
			selected_tab = 1;
		}
	}

out.write("\r\n              \t     <!--        TABS           -->\r\n         <td>\r\n         \t<table cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%\" border=\"0\">\r\n                 <tr style=\"width: 100%; height: 100%;\">\r\n\r\n              \t    ");

					    // One tab cell per pipeline. After the loop tabNumber equals sT.length,
					    // and it stays 0 for an empty array; the iframe choice below relies on
					    // that.
					    for(int i=0;i<sT.length;i++) 
			            { 
			             
			              // we create the onClick
			             
out.write("\r\n              \t  \t<!-- ||||||||||||||||||||||||||| Tab |||||||||||||||||||||||||||||||||||||| -->\r\n                  \t<td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t\t\t  ");


		          tabNumber = i+1;
	              // Both this string and link_1 are JavaScript expressions, not plain URLs: the
	              // quotes split them so that partnerLocalID is joined in the browser. For
	              // pipeline Outbound:
	              // 'ShowPipelineConf.do?localID='+partnerLocalID+'&processingPipelineID=Outbound'.
	              src_tab_1="'"+oDisplay+".do?"+"localID='+partnerLocalID+'"+"&"+"processingPipelineID="+sT[i]+"'";
	              // For a local partner and pipeline Outbound:
	              // 'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=processing&subTabName=Outbound&isLocalPartner=true'.
	              link_1="'partners/"+action+".do"+"?localID='+partnerLocalID+'"+"&"+"tabName="+childTab+"&subTabName="+ sT[i]+"&isLocalPartner="+escapeJs(isLocalPartner)+ "'";
	              // Calls showClickedTabOrLink with the 1-based tab number, which matches
	              // selected_tab, then the iframe URL expression and the link expression.
	              onclickTab="showClickedTabOrLink("+tabNumber+", "+ src_tab_1+", "+link_1+")";
		          labelTab=sT[i];
		          // Only the tab whose 1-based position equals selected_tab gets the tab-on class;
		          // all others get tab-off.
		          validPaintTab = (tabNumber == selected_tab) ? "tab-normal tab-on" : "tab-normal tab-off";
	              // Set to null for every tab, so the block below turns it into an empty string
	              // and no icon is rendered.
	              img_tab=null;
	 	          // The server-side iframe URL for the same pipeline, with localID URL-encoded and
	 	          // the rebuilt query appended. Example: localId 7, pipeline Inbound and
	 	          // req_parameters localID=7&isLocalPartner=true give
	 	          // ShowPipelineConf.do?localID=7&processingPipelineID=Inbound&localID=7&isLocalPartner=true.
	 	          // With no other parameters, the URL ends in &.
	 	          tab_pages.add(oDisplay+".do?localID="+java.net.URLEncoder.encode(localId, "UTF-8")+"&processingPipelineID="+sT[i] +"&"+req_parameters);
		
out.write("\r\n\r\n    \t\t\t\t     ");
out.write("<table onclick=\"");
// escapeHtml turns the quotes in the JavaScript text into entities so it fits inside the
// double-quoted onclick attribute. The browser decodes them, for example &#39; back to ', before
// it runs the handler.
out.print(escapeHtml(onclickTab));
out.write("\" id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n\n\t\t");

	if(img_tab != null && !img_tab.equals("")) {
 		img_tab = "<img name='activeTabImg' id='img_" + labelTab + "' src='" + img_tab + "' align='absMiddle'/>";
	}
	else {
		img_tab = "";
	}
	
out.write("\n\t<tr>\n\t\t<td>\n\t\t\t<table class=\"");
out.print(validPaintTab);
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\t\n\t\t\t\t<tr>\n\t\t\t\t\t<td align=\"center\">");
out.print(img_tab);
out.write("&nbsp;");
out.print(labelTab);
out.write("&nbsp;</td>\n\t\t\t\t</tr>\n\t\t\t</table>\n\t\t</td>\n    </tr>\n</table>\n\n<script>\n\taddTabName(\"");
// Registers the label with the tab scripts loaded in the head, once per rendered tab.
out.print(labelTab);
out.write("\");\n</script>");
out.write("\r\n               \t  \t</td>\r\n                 \t<!-- /////////////////////// Tab \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n                 \t<td class=\"tab_line\" height=\"100%\" width=\"1\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"></td>\r\n              \t\t");
 
  }
out.write("\r\n\r\n\r\n\r\n\r\n\t\t\t  \t  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\r\n              \t  <td class=\"tab-none\">&nbsp;</td>\r\n\t\t\t  \t  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\r\n                  </tr>\r\n\t       </table>\r\n\r\n         </td>\r\n\r\n\r\n         <!--        RIGHT_BORDER          -->\r\n         <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"/></td>\r\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"/></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"/></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\" alt=\"\"/></td>\r\n          </tr>\r\n        </table></td>\r\n      </tr>\r\n\t</table>\r\n\r\n   </td>\r\n  </tr>\r\n  <tr style=\"height: 100%;\">\r\n   <td valign=\"top\" height=\"100%\">\r\n\r\n\t<!--               IFRAME                 -->\r\n\r\n\t  <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%; padding-right: 1;\" width=\"100%\" border=\"0\">\r\n              \t<tr>\r\n\t\t         <td valign=\"top\">\r\n\t\t  \t      ");

						// The selected tab's page is used only when a localID was given and at
						// least one pipeline exists. tabNumber != 0 keeps tab_pages.get away from
						// an empty list; otherwise EmptyPage.jsp fills the frame.
						String currentIFrameSrc;
						if(!"".equals(localId) && localId!=null  && tabNumber != 0 )
						{
							currentIFrameSrc = (String)tab_pages.get(selected_tab-1);
						}
						else
						{
							currentIFrameSrc = "../../tabUtility/EmptyPage.jsp";
						}
						
out.write("\r\n\r\n\t\t  \t      <iframe src=\"");
// Encodes the URL for the src attribute; for example each & in the query becomes &amp;, which the
// browser decodes back before loading.
out.print(escapeHtml(currentIFrameSrc));
// onLoad sizes the frame against the outer table whose id is tb.
out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\" frameborder=\"0\" scrolling=\"no\" onLoad=\"setIFrameSize('tb')\">\r\n\t\t\t\t   <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\r\n\t\t\t\t\t   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\r\n\t\t\t\t\t   aufrufen: <a href=\"../../../index.jsp\">TODO</a></p>\r\n\t\t\t      </iframe>\r\n                 </td>\r\n                </tr>\r\n\t       </table>\r\n\r\n\r\n\r\n   </td>\r\n  </tr>\r\n </table>\r\n\r\n");
out.write("\r\n\r\n    ");
 }else{ 
// Error branch: the same bordered frame as the tab view is drawn around a box that shows the
// error.report heading and the errorMessage text.
out.write("\r\n\r\n    \t");
out.write("<table valign=\"top\" class=\"tab-content\" id=\"tb\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%;\"  border=\"0\">\n   <tbody valign=\"top\">\n     <tr>\n\t   <td width=\"100%\" height=\"100%\">\n\t     <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\n           <tbody valign=\"top\">   \t\n              ");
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
out.write("\n              \t\t\t\n              \t<!--                MIDDLE CONTENT                     -->\n\t\t\t\t<tr>\n      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          <tr>\n            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n          </tr>\n        </table>\n\t  </td>\n      \n\t <td align=\"center\" class=\"bgcontent\" width=\"100%\" height=\"100%\"><table width=\"510\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n          </tr>\n          <tr>\n            <td height=\"10\" colspan=\"3\"><img src=\"");
out.print(img_common_home);
out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\n          </tr>\n\t\t  <tr>\n\t\t\t<td>\n\t\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t");

//for error message
out.write("\n      \n          <tr>\n            <td colspan=\"5\">\n              <font class=\"font\" id=\"error\">\n                <b>");
// Writes the localized error.report heading; a true result means the tag asked to skip the page,
// so rendering stops.
if (_jspx_meth_bean_message_2(_jspx_th_html_form_0, _jspx_page_context))
        return;
out.write("</b>\n              </font><br>\n              <table width=\"100%\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\n\t\t\t\t<tr>\n\t\t\t\t <td width=\"1%\" nowrap=\"nowrap\" valign=\"top\" align=\"right\">\n\t\t\t\t   <font class=\"font\" id=\"content\"></font>\n\t\t\t\t </td>\n\t\t\t\t <td>\n\t\t\t\t   <font class=\"font\" id=\"error\">");
// Prints the errorMessage request attribute whose presence selected this branch.
out.print(errorMessage);
out.write("</font>\n\t\t\t\t </td>\n\t\t\t    </tr>              \n              </table>\n             </td>  \n          </tr>");
out.write("\n   \t\t\t   </table>   \t\t\t\n            </td>\n\t\t  </tr>\n\t\t  <tr>\n            <td height=\"10\" colspan=\"3\"><img src=\"");
out.print(img_common_home);
out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\n          </tr>\n          <tr>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n          </tr>\n         \n        </table>\n      </td>\n\n      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print(img_common_home);
out.write("/1p.gif\"></td>\n          </tr>\n        </table>\n    </tr>\n\n    ");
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
out.write("\n    \n\t\t\t\t\n\t\t\t\t\n\t\t\t\t\n\t\t\t\t<!--             END OF MIDDLE CONTENT                 -->\n              \t\t\t\n          </tbody> \n         </table>\n       </td>\n     </tr>\t\n              \t        \t\n    </tbody>\n</table>\n");
out.write("\r\n\r\n\t");
 } 
out.write("\r\n\r\n");
          // Ends the form body loop, which repeats only while the form tag returns
          // EVAL_BODY_AGAIN.
          int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      // The form handler is pooled again only after a normal doEndTag; the flag then stops
      // releaseTag from disposing of it.
      _jspx_tagPool_html_form_style_action.reuse(_jspx_th_html_form_0);
      _jspx_th_html_form_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
    }
    // Closes the body inside the html tag's loop, so the closing html element follows when
    // doEndTag runs.
    out.write("\r\n</body>\r\n");
    int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
    if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
      break;
  } while (true);
}
if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
  return;
}
// The same return-to-pool step for the outer html tag.
_jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
_jspx_th_html_html_0_reused = true;
} finally {
org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
}
out.write("\r\n");
} catch (Throwable t) {
// SkipPageException means a tag ended the page on purpose, so it is swallowed; any other failure
// goes to the error page.
if (!(t instanceof SkipPageException)){
// out may still point at a pushed BodyContent when the failure happened inside a tag body, so the
// page's original writer is restored first.
out = _jspx_out;
// Output that is already committed cannot be withdrawn, so the buffer is flushed. Otherwise the
// buffered output is discarded so the error page starts with an empty body. An IOException here is
// ignored so that the original failure still gets handled.
if (out != null && out.getBufferSize() != 0)
try {
if (response.isCommitted()) {
out.flush();
} else {
out.clearBuffer();
}
} catch (java.io.IOException e) {}
// handlePageException forwards to the error page given to getPageContext. If getPageContext itself
// failed, there is no page context, and the throwable is wrapped in a ServletException instead.
if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
else throw new ServletException(t);
}
} finally {
// Runs on every path, including the early returns on SKIP_PAGE, so that the page context always
// goes back to the factory.
_jspxFactory.releasePageContext(_jspx_page_context);
}
}

// Escapes a value for use inside a quoted JavaScript string literal in an HTML page.
private static String escapeJs(String value) {
// null passes through; printed with JspWriter.print, it appears as the text null.
if (value == null) {
return null;
}
// Sized for the common case of no escapes; the builder grows when escapes lengthen the text.
StringBuilder escaped = new StringBuilder(value.length());
for (int i = 0; i < value.length(); i++) {
char c = value.charAt(i);
// The backslash is doubled so that it cannot combine with the next character into an escape
// sequence.
if (c == '\\') {
escaped.append("\\\\");
} else if (c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20) {
escaped.append(String.format("\\u%04x", (int) c));
} else {
escaped.append(c);
}
}
return escaped.toString();
}

// Escapes a value for use inside a quoted HTML attribute.
private static String escapeHtml(String value) {
// null passes through, as in escapeJs.
if (value == null) {
return null;
}
// Starts at the input length; entity replacements make the result longer.
StringBuilder escaped = new StringBuilder(value.length());
for (int i = 0; i < value.length(); i++) {
char c = value.charAt(i);
// Each character is mapped exactly once, so no replacement order matters. "a&lt;" becomes
// "a&amp;lt;" and x="1" becomes x=&quot;1&quot;.
switch (c) {
case '&': escaped.append("&amp;"); break;
case '<': escaped.append("&lt;"); break;
case '>': escaped.append("&gt;"); break;
case '"': escaped.append("&quot;"); break;
case '\'': escaped.append("&#39;"); break;
default: escaped.append(c);
}
}
return escaped.toString();
}

// Renders bean:message with key global.title as a child of the html tag. It returns true only when
// doEndTag asks to skip the page, which tells _jspService to stop.
private boolean _jspx_meth_bean_message_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
        throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
JspWriter out = _jspx_page_context.getOut();
//  bean:message
org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
boolean _jspx_th_bean_message_0_reused = false;
try {
_jspx_th_bean_message_0.setPageContext(_jspx_page_context);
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

// Renders logic:equal as a child of the html tag and returns true only when its doEndTag asks to
// skip the page.
private boolean _jspx_meth_logic_equal_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
        throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
JspWriter out = _jspx_page_context.getOut();
//  logic:equal
org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(org.apache.struts.taglib.logic.EqualTag.class);
boolean _jspx_th_logic_equal_0_reused = false;
try {
_jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
_jspx_th_logic_equal_0.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_html_0);
// Compares the session attribute shouldRefreshNavTreeView with the string "true"; the body is
// written only when they are equal.
_jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
_jspx_th_logic_equal_0.setScope("session");
_jspx_th_logic_equal_0.setValue("true");
int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
if (_jspx_eval_logic_equal_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
do {
// Reloads the fifth frame of the top window, top.frames[4]. The guard skips the reload when there
// is no top window, no frames collection or no frame at that index.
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

// Renders bean:message with key error.report as a child of the form tag. It returns true only when
// doEndTag asks to skip the page, so that _jspService stops.
private boolean _jspx_meth_bean_message_2(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
        throws java.lang.Throwable {
PageContext pageContext = _jspx_page_context;
JspWriter out = _jspx_page_context.getOut();
//  bean:message
org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_2 = (org.apache.struts.taglib.bean.MessageTag) _jspx_tagPool_bean_message_key.get(org.apache.struts.taglib.bean.MessageTag.class);
boolean _jspx_th_bean_message_2_reused = false;
try {
_jspx_th_bean_message_2.setPageContext(_jspx_page_context);
_jspx_th_bean_message_2.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
_jspx_th_bean_message_2.setKey("error.report");
int _jspx_eval_bean_message_2 = _jspx_th_bean_message_2.doStartTag();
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
}
