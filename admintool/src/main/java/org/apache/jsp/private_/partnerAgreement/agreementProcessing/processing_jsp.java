/*
 * Renders the processing tab of a partner agreement page: one tab per pipeline ID from the request
 * attribute pipelineIDs, plus an iframe that shows the selected pipeline's page. Request
 * attributes set before this page runs (errorMessage, pipelineIDs, activePipeline, uptodateId)
 * decide which of three bodies is written: the tab strip with its iframe, a box saying the
 * partners share no pipelines, or a box showing the given error message. The request parameters
 * localID, nonLocalID, pageType and tabName feed the links and pick the selected tab, after one
 * regular expression strips quote, angle-bracket, slash-pair and semicolon forms from them. Struts
 * tags taken from pools built in _jspInit render the title, form, hidden fields and conditional
 * scripts, and each helper method returns true when its tag asks for the rest of the page to be
 * skipped.
 */
package org.apache.jsp.private_.partnerAgreement.agreementProcessing;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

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
 * The container calls _jspInit once, then _jspService once per request, possibly on many threads
 * at once, and _jspDestroy on unload, so the tag pool fields are only usable between the first and
 * the last of these calls.
 */
public final class processing_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent,
                 org.apache.jasper.runtime.JspSourceImports {

  /**
   * Shared factory that hands out the PageContext for each request in _jspService, takes it back
   * in the final finally block, and supplies the application context from which the expression
   * factory is read.
   */
  private static final javax.servlet.jsp.JspFactory _jspxFactory =
          javax.servlet.jsp.JspFactory.getDefaultFactory();

  /**
   * Map of the included fragments and HTML files that are compiled into this page, each paired
   * with a Long; getDependants hands it to the container through the JspSourceDependent contract
   * so that a change to any listed file can trigger a rebuild of the page.
   */
  private static java.util.Map<java.lang.String,java.lang.Long> _jspx_dependants;

  static {
    // The initial capacity equals the eleven entries put below.
    _jspx_dependants = new java.util.HashMap<java.lang.String,java.lang.Long>(11);
    // Paths are relative to this page's folder, so "../../" climbs from agreementProcessing and
    // partnerAgreement up to the private folder; only processingTab.jspf lives beside this page.
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../forcing_frames_tab.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../tabUtility/resizeEventBeforeBody.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../tabUtility/EmptyContentWithErrorMessage.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../tabUtility/ErrorMessage.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../getPageParameters.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../tabUtility/sub_tab.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../tabUtility/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/../../tabUtility/line_header.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerAgreement/agreementProcessing/processingTab.jspf", Long.valueOf(1649248976078L));
  }

  /**
   * Package names reported through getPackageImports; only the servlet, HTTP and JSP API packages
   * are listed here, not the classes named in the Java import statements at the top.
   */
  private static final java.util.Set<java.lang.String> _jspx_imports_packages;

  private static final java.util.Set<java.lang.String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new java.util.HashSet<java.lang.String>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // Left null, so getClassImports reports no single-class imports.
    _jspx_imports_classes = null;
  }

  /**
   * One pool exists per distinct pair of tag and attribute set: bean:message with key is used
   * three times and shares one pool, while logic:equal has two pools because one use sets a scope
   * and the other does not.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_html_lang;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_message_key;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_bean_define_id;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_form_style_action;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_hidden_property;
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_html_hidden_value_property;
  /**
   * Pool for the logic:equal tag inside the tab loop, which tests applMode without naming a scope.
   */
  private org.apache.jasper.runtime.TagHandlerPool _jspx_tagPool_logic_equal_value_name;

  /**
   * Both lazily created values are volatile so the double-checked locking in their getters
   * publishes a fully built object to other request threads.
   */
  private volatile javax.el.ExpressionFactory _el_expressionfactory;
  private volatile org.apache.tomcat.InstanceManager _jsp_instancemanager;

  /**
   * Returns the static dependency map itself, not a copy; callers share the one instance.
   */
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
   * Returns the EL expression factory, creating it on the first call from the servlet context's
   * JSP application context; the null test is repeated inside the lock so two threads racing on
   * the first call build it only once.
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
   * Returns the instance manager that releaseTag uses to destroy tag handlers that are not reused,
   * built once from the servlet config under the same double-checked pattern as the expression
   * factory.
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
   * Runs once before any request; every pool field must be set here because _jspService and the
   * helper methods take handlers from these pools without any null test.
   */
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_style_action = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_value_property = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_name = org.apache.jasper.runtime.TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Frees all eight pools when the servlet is taken out of service; nothing may take a handler
   * from them after this call.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_id.release();
    _jspx_tagPool_html_form_style_action.release();
    _jspx_tagPool_html_hidden_property.release();
    _jspx_tagPool_html_hidden_value_property.release();
    _jspx_tagPool_logic_equal_value_name.release();
  }

  /**
   * Handles one request: checks the HTTP method, opens the page context, writes the head with
   * locale-dependent paths, a script that reloads the frameset when needed and the tab scripts,
   * then writes a form whose body is chosen from the request attributes. Any Throwable other than
   * SkipPageException ends in the error page named when the page context is created.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    // Error dispatches skip the method check, so an error forwarded here can still be rendered
    // whatever method the failing request used.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS is answered with just the Allow header and an empty body, before any page context
      // is built.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Example: a PUT or DELETE request gets status 405 together with the Allow header listing
      // GET, HEAD, POST and OPTIONS.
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
      // The content type and UTF-8 charset are set first so they hold before any writer is taken
      // from the response.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: "../../error.jsp" receives uncaught errors through handlePageException, true
      // asks for a session, 8192 is the output buffer size in characters, and the last true lets a
      // full buffer be flushed instead of raising an overflow error.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      // Session may be null if none could be obtained; the locale lookup below tests for that
      // before reading it.
      session = pageContext.getSession();
      out = pageContext.getOut();
      // A second handle on the base writer; out is swapped for a body buffer while bean:define
      // runs, and the catch block must clear or flush the real writer, not a leftover buffer.
      _jspx_out = out;
      out.write("\r\n" );
      out.write("\r\n" );
      out.write("\r\n" );
      out.write("\r\n" );
      out.write("\r\n" );
      //  html:html
      org.apache.struts.taglib.html.HtmlTag _jspx_th_html_html_0 = (org.apache.struts.taglib.html.HtmlTag) _jspx_tagPool_html_html_lang.get(org.apache.struts.taglib.html.HtmlTag.class);
      // Stays false until doEndTag has finished normally; releaseTag in the finally block then
      // destroys, rather than keeps, a handler whose run was cut short by an exception or an early
      // return.
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        // With lang set to true the html tag writes a lang attribute taken from the current
        // locale.
        _jspx_th_html_html_0.setLang(true);
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        // Standard body loop: the body is written once and repeated only while doAfterBody returns
        // EVAL_BODY_AGAIN.
        if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\r\n<head><title>");
            // A true result means the title tag asked to skip the page, so the whole response ends
            // here; the enclosing finally blocks still release the html tag and the page context.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../../tabUtility/sub_tab.css\" type=\"text/css\" rel=\"stylesheet\">\r\n<link href=\"../../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n" );

        /*** Variablen erzeugen und interpretieren ***/
    
    String context = request.getContextPath();
    // Both values start as the context path, for example "/admin", or the empty string when the
    // application is deployed at the root.
    String home = context;

    String loc_language = null;
    Locale loc_locale   = null;

    if ("".equals(context)) context = home = "";

    // A locale chosen through Struts and stored in the session under the Struts locale key wins
    // over the browser's locale.
    if(session != null)
    {
      loc_locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE"); 
      if(loc_locale != null)
        loc_language = loc_locale.getLanguage();
    }
    // Falls back to the request locale, which the servlet API derives from Accept-Language or the
    // server default, so loc_locale and loc_language are set after this block.
    if(loc_locale == null)
    {
      loc_locale = request.getLocale();
      loc_language = loc_locale.getLanguage();
    }

    // Image root as a path inside the web application, relative to its context.
    String imgs_home = "/private/imgs";
    String img_home = "img_" + loc_language;
    
    // Maps the image root to a file system path so the test below can look for a folder specific
    // to the language.
    String tempImageDir = application.getRealPath(imgs_home);

    // Example: language "de" makes this test look for a folder named img_de under the mapped image
    // root.
    File imgDir = new File(tempImageDir + "/" + img_home);
    // Without a folder for the language, image URLs use the generic img folder: for context
    // "/admin" and language "de", img_home becomes "/admin/private/imgs/img" when img_de is
    // missing and "/admin/private/imgs/img_de" when it exists.
    if(!imgDir.exists())
    {
      img_home = home + imgs_home + "/" + "img";
    }
    else
    {
      img_home = home+imgs_home + "/" + img_home;
    }
    // Every spacer and tab icon written below comes from this one folder, for example
    // "/admin/private/imgs/img_common", whatever the language.
    String img_common_home = home + imgs_home + "/" + "img_common";
    
    
    // Loads the bundles for the chosen locale; getBundle throws MissingResourceException when a
    // base name has no bundle, which sends the request to the error page through the catch block.
    ResourceBundle.getBundle(
          Util.getApplicationResources_Path(), loc_locale);
    ResourceBundle.getBundle(
          Util.getCertificateResources_Path(), loc_locale);
    PropertyMessageResources resources = 
                            XmlPipeForm._messages_for_jsp_pmr;
    // Kept in a variable because the branch for an empty pipeline list reads its error text from
    // this bundle in the resolved locale.
    ResourceBundle messages = ResourceBundle.getBundle(
          Util.getMessagesForJsp_Path(), loc_locale);

    ResourceBundle.getBundle(
        Util.getOptions_Path(), loc_locale);
    
      // Hands the context path to client scripts as a global variable; the frameset script written
      // below builds its URL prefix from it.
      out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
      out.print("\"" + context + "\"");
      out.write(";\r\n</script>\r\n\r\n\r\n" );
      out.write("\r\n" );
      // Emits a reload of the fifth top-level frame when the session flag asks for it; a true
      // result ends the page.
      if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
        return;
      out.write("\r\n\r\n" );
      //  bean:define
      org.apache.struts.taglib.bean.DefineTag _jspx_th_bean_define_0 = (org.apache.struts.taglib.bean.DefineTag) _jspx_tagPool_bean_define_id.get(org.apache.struts.taglib.bean.DefineTag.class);
      boolean _jspx_th_bean_define_0_reused = false;
      try {
        _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
        _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
        _jspx_th_bean_define_0.setId("tabPath");
        int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
        if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          // Unless the tag asked for its body to be included directly, out is pointed at a fresh
          // body buffer, so the writes below land in the tag's body content.
          if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
            out = org.apache.jasper.runtime.JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
          }
          do {
            // Builds the frameset link to this agreement with the processing tab open; localID=5,
            // nonLocalID=9 and pageType=edit give
            // "partnerAgreement/ShowPartnersAgreement.do?localID=5&nonLocalID=9&pageConfigType=show&pageType=edit&tabName=processing&processing=true".
            // A missing parameter is printed as the text "null".
            out.write("partnerAgreement/ShowPartnersAgreement.do?localID=" );
            out.print( request.getParameter("localID") );
            out.write("&nonLocalID=" );
            out.print( request.getParameter("nonLocalID") );
            out.write("&pageConfigType=show&pageType=" );
            out.print( request.getParameter("pageType") );
            out.write("&tabName=processing&processing=true" );
            int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
          // Points out back at the page writer; without popBody the rest of the page would go into
          // the tag's buffer instead of the response.
          if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
            out = _jspx_page_context.popBody();
          }
        }
        if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        // The handler goes back to its pool only after a normal end, and marking it reused stops
        // releaseTag from also destroying it.
        _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
        _jspx_th_bean_define_0_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
      }
      java.lang.String tabPath = null;
      // findAttribute searches page, request, session and application scope in that order, so it
      // finds the page attribute that bean:define has just stored.
      tabPath = (java.lang.String) _jspx_page_context.findAttribute("tabPath");
      out.write("\r\n" );
      // Runs in the browser: when the page was not loaded inside private/index.jsp it moves the
      // top window to the frameset, passing tabPath so the frameset can reopen this tab. The
      // prefix gets exactly one slash before "private/", so context "/admin" gives
      // "/admin/private/".
      out.write("<script type=\"text/javascript\">\r\n<!--\r\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n  ");

// strip characters that could break out of the quoted script string
final String SPACEFORCINGCHARACTERS = "(?i)%22|\"|&quot;|%27|'|&apos;|<|&lt;|%3c|>|&gt;|%3e|//|%2f|;";
String fixedTabPath = tabPath.replaceAll(SPACEFORCINGCHARACTERS, "");

      out.write("\r\n\r\n  top.location.href = prefix + \"index.jsp?");
      // Printed between double quotes in the script string; the stripping above keeps double-quote
      // characters out of that string.
      out.print(fixedTabPath);
      out.write("\";\r\n}\r\n//-->\r\n</script>" );
      out.write("\r\n" );
      // Resize script: where innerWidth is supported it installs resizeAction and records the
      // window size; a later resize with a different size calls setIFrameSizeFromLeaf for the
      // table "tb" and nulls the stored size, so every further resize compares against null and
      // sizes the iframe again.
      out.write("\n<script type=\"text/javascript\">\n<!--\n\nfunction windowWidth()\n{\n if (window.innerWidth)\n {\n   return window.innerWidth;\n }\n else if (document.body && document.body.offsetWidth)\n {\n   return document.body.offsetWidth;\n }\n else\n {\n   return 0;\n }\n}\n\nfunction windowHeight()\n{\n if (window.innerHeight)\n {\n   return window.innerHeight;\n }\n else if (document.body && document.body.offsetHeight)\n {\n   return document.body.offsetHeight;\n }\n else\n {\n   return 0;\n }\n}\n\n/*Ueberwachung von Netscape initialisieren*/\nif(!window.oldWidth && window.innerWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n\nfunction resizeAction()\n{\n if (width != windowWidth() || height != windowHeight())\n {\n   setIFrameSizeFromLeaf('tb');\n   width = null;\n   height = null;\n   //alert();\n }\n}\n\n//-->\n</script>" );
      // The markup below calls addTabName, agreementTabClick, goTo, setIFrameSize and
      // setIFrameSizeFromLeaf, none of which the inline scripts of this page define, so these
      // script files have to load before those calls run.
      out.write("\r\n<script src=\"../../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n<script src=\"../agreement.js\" type=\"text/javascript\"></script>\r\n\r\n" );

  // declare and set variables.
  String partnerLocalId = null;
  // These three values are filled from request parameters inside the form body and then used for
  // the script globals, the tab links and the choice of the iframe source.
  String partnerNonLocalId = null;
  String pageType = null;

  // Starts empty; replaced by the errorMessage request attribute below and, when no pipelines
  // exist, by text from the messages bundle.
  String error_message = "";

      out.write("\r\n\r\n</head>\r\n\r\n<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n" );
      //  html:form
      org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _jspx_tagPool_html_form_style_action.get(org.apache.struts.taglib.html.FormTag.class);
      boolean _jspx_th_html_form_0_reused = false;
      try {
        _jspx_th_html_form_0.setPageContext(_jspx_page_context);
        _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
        _jspx_th_html_form_0.setStyle("height: 100%; padding: 0; margin: 0;");
        // Struts resolves this path against its module configuration to build the form's action
        // URL and to find the form bean whose properties the hidden fields read.
        _jspx_th_html_form_0.setAction("/private/partnerAgreement/agreementProcessing/ShowProcessing.do");
        int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
        if (_jspx_eval_html_form_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\r\n");
            // Writes the csrfToken hidden field from the form bean; as with every helper, a true
            // result means the page must stop here.
            if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
              return;
            out.write("\r\n  ");
            // Adds the hidden field processing with value true to every submit of this form.
            if (_jspx_meth_html_hidden_1(_jspx_th_html_form_0, _jspx_page_context))
              return;
            out.write("\r\n\t");
 
      // Missing parameters become the empty string, so the stripping and the non-empty tests that
      // choose the iframe source below never meet null.
      partnerLocalId = request.getParameter("localID");
      partnerLocalId = partnerLocalId != null ? partnerLocalId : "";
      partnerNonLocalId = request.getParameter("nonLocalID");
      partnerNonLocalId = partnerNonLocalId != null ? partnerNonLocalId : "";
      pageType = request.getParameter("pageType");
      pageType = pageType != null ? pageType : "";
      // the ids end up inside quoted script strings and attributes
      partnerLocalId = partnerLocalId.replaceAll(SPACEFORCINGCHARACTERS, "");
      partnerNonLocalId = partnerNonLocalId.replaceAll(SPACEFORCINGCHARACTERS, "");
      // pageType goes through the same stripping, so a value such as "edit'x" reaches the script
      // and the links as "editx".
      pageType = pageType.replaceAll(SPACEFORCINGCHARACTERS, "");
    
      // Publishes the stripped values as the script globals partnerLocalID, partnerNonLocalID and
      // pageTYPE in single quotes; tabSrc below names these script variables rather than embedding
      // the Java values.
      out.write("\r\n\t<script type=\"text/javascript\">\r\n\t\tpartnerLocalID='");
      out.print( partnerLocalId );
      out.write("';\r\n\t\tpartnerNonLocalID='");
      out.print( partnerNonLocalId );
      out.write("';\r\n\t\tpageTYPE='");
      out.print( pageType );
      out.write("';\r\n\t</script>\r\n\r\n\r\n              \t");
 

      // declare and set variables.
      String[] pipelineIds     = null;
      // An error message set by the action takes precedence: when it is present the pipeline list
      // is not read at all and the outer else branch shows that message.
      error_message = (String) request.getAttribute("errorMessage");
      if (error_message == null)
      {

      out.write("\r\n\r\n              \t   \t\t");
 
          // Read only when no error message is set; the array order becomes the tab order, first
          // element as tab 1.
          pipelineIds = (String[]) request.getAttribute("pipelineIDs");
          // An empty array leads to the no-common-pipelines message instead of tabs.
          if (pipelineIds.length > 0)
          {
        
      out.write("\r\n              \t   \t  \t\t\t" );
 
      
      /********************** Variablen  *******************************/
      
      int i;

      // tabNr ends as the number of the last tab written, which equals the number of pipelines;
      // the iframe choice after the loop tests it against 0.
      int tabNr = 0;
      String tabSrc = "";
      String tabLink = "";
      String onClick = "";
      String emptyTabSrc = "";
      String tabTitle = "";
      String tabClass = "";
      String tabImg = null;
      String firstIFrameSrc = null;
      
      // File names of the icon shown on the active pipeline's tab and of the spacer used on every
      // other tab, both read from img_common_home.
      String activePagePic   = "icon_ok_w.gif";
      String nonActivePagePic= "1p.gif";

      // tab_pages receives one iframe URL per tab in pipeline order, so index selected_tab - 1
      // finds the selected tab's page.
      List tab_pages = new ArrayList();
      // Maps each lower-cased pipeline ID to its one-based tab number, stored as a string.
      Map tabNames = new HashMap();

      out.write("\n\t\t" );

      // Example: IDs "In" and "Out" give {"in"="1", "out"="2"}; IDs that differ only in case share
      // one key and the later index wins, so "AB" then "ab" both map to "2".
      for (i=0;i<pipelineIds.length;i++)
      {
        tabNames.put(pipelineIds[i].toLowerCase(), String.valueOf(i+1));
      }

      out.write("\n\n\t\t" );

      /********************** Parameter lesen **********************************/

      String pageParameters = "";
      // Collects every request parameter except tabName and subTabName into one query string that
      // is appended to each tab's iframe URL, so the iframe page sees the same parameters without
      // the tab selection.
      Enumeration parameterNames = request.getParameterNames();
      while(parameterNames.hasMoreElements())
      {
         String tempParName = (String)parameterNames.nextElement();
         if(!"tabName".equals(tempParName) && !"subTabName".equals(tempParName))
         {
            // The separator goes before every pair but the first.
            if(!pageParameters.equals(""))pageParameters += "&";
            // The name is only stripped, while the value is stripped and then URL-encoded as
            // UTF-8; only a parameter's first value is kept. Example: localID=7, q="a b" and
            // tabName=x give "localID=7&q=a+b", in the order getParameterNames yields.
            pageParameters = pageParameters + tempParName.replaceAll(SPACEFORCINGCHARACTERS, "") + "=" + java.net.URLEncoder.encode(request.getParameter(tempParName).replaceAll(SPACEFORCINGCHARACTERS, ""), "UTF-8");
         }
      }

      out.write("\r\n" );
      // The two icon names reach client scripts as globals so the tab logic can swap icons without
      // a new request.
      out.write("\n\n    <script type=\"text/javascript\">\n\t\tactivePagePic='");
      out.print( activePagePic );
      out.write("';\n\t\tnonActivePagePic='");
      out.print( nonActivePagePic );
      // Opens the outer table "tb", whose height the iframe scripts use, and draws the top border
      // of the tab strip from single-pixel spacer images coloured by CSS classes.
      out.write("';\n\t</script>\n   <table id=\"tb\" width=\"100%\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n  \t<tr style=\"width: 100%;\">\n  \t  <td width=\"100%\">\n\n       <!--     TOP(LINE & TABS)       -->\n\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" id=\"tab_table\">\n\t\t<!--      LINE          -->\n\t\t" );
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
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>" );
      // Left border column of the tab row, again spacer images in three shaded one-pixel columns.
      out.write("\n\n\t\t<!--                LEFT_BORDER                     -->\n\t\t<tr style=\"width: 100%; height: 100%;\">\n\t\t <td width=\"3\" height=\"100%\">\n\t\t \t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t </table>\n         </td>\n\n          ");
 
          // The active pipeline's name is compared exactly with each ID for the tab icon and,
          // lower-cased, against tabNames for the default selection.
          String activePipeline = (String) request.getAttribute("activePipeline");
          // Unboxed from a Boolean request attribute; false turns the active pipeline's tab into
          // an error-styled tab.
          boolean uptodateId = ((Boolean) request.getAttribute("uptodateId")).booleanValue();
        
      out.write("\n\n          \t");

      /************************** Bestimmung ausgewaehlten Tabs *******/
      int selected_tab = 1;
      
      String selected_tabName = null; 
      String subTabName = null;
            
      // Compared lower-cased, so tabName "OUT" or "out" both select the tab of pipeline "Out".
      selected_tabName = request.getParameter("tabName");
      selected_tabName = selected_tabName != null ? selected_tabName : "";
      selected_tabName = selected_tabName.toLowerCase();
      
      // Null when the name matches no pipeline, which also covers the empty string written for a
      // missing parameter.
      String selectedTabNr = (String)tabNames.get(selected_tabName);
      
      try
      {
        // parseInt of null throws NumberFormatException, which the catch turns into tab 1; with
        // the map above, tabName "OUT" selects 2 and tabName "x" selects 1.
        selected_tab = Integer.parseInt(selectedTabNr);
      }
      catch (Exception e)
      {
        selected_tab = 1;
      }

      
      subTabName = request.getParameter("subTabName");
      subTabName = subTabName != null ? subTabName : "";

      out.write("\n\t\t\t");
 
          // Only when no tabName was given does the active pipeline pick the tab, so
          // activePipeline "Out" selects 2. A null or unlisted activePipeline throws inside the
          // try and leaves tab 1, and an unknown but non-empty tabName also stays at tab 1.
          if(selected_tab == 1 && selected_tabName.length() == 0)

          {
            try
            {
              selected_tab = Integer.parseInt((String)tabNames.get(activePipeline.toLowerCase()));
            }
            catch (Exception e)
            {
              selected_tab = 1;
            }
          }
        
      out.write("\n              \t     <!--        TABS           -->\n         <td>\n         \t<table cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%;\" border=\"0\">\n                 <tr style=\"width: 100%; height: 100%;\">\n\n\n              \t    ");
 // One tab cell per pipeline, in the order of pipelineIds; i is reused from the map-building loop
 // and restarts at 0.
 for(i=0; i<pipelineIds.length; i++) { 
      out.write("\n              \t  \t<!-- ||||||||||||||||||||||||||| Tab |||||||||||||||||||||||||||||||||||||| -->\n                  \t<td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\n\t\t\t\t\t\t  ");

            // Tab numbers are one-based, matching the values in tabNames and the index arithmetic
            // on tab_pages.
            tabNr = i+1;
            // tabSrc is JavaScript source rather than a URL: a quoted expression that joins the
            // script globals at click time, for example
            // 'ShowPipeline.do?localID='+partnerLocalID+'&nonLocalID='+partnerNonLocalID+'&pageType='+pageTYPE+'&actualPipelineID=Out&processing=true'.
            // The pipeline ID is inserted as it stands.
            tabSrc = "'ShowPipeline.do?localID='+partnerLocalID+'&nonLocalID='+partnerNonLocalID+'&pageType='+pageTYPE+'&actualPipelineID="+pipelineIds[i]+"&processing=true'";
            // A quoted script literal for the frameset link that reopens this agreement with this
            // pipeline as subTabName, e.g.
            // 'partnerAgreement/ShowPartnersAgreement.do?localID=5&nonLocalID=9&pageConfigType=show&pageType=edit&tabName=processing&subTabName=Out&processing=true'.
            tabLink = "'partnerAgreement/ShowPartnersAgreement.do?localID=" + partnerLocalId 
                      + "&nonLocalID=" + partnerNonLocalId + "&pageConfigType=show&pageType="+pageType+"&tabName=processing&subTabName=" + pipelineIds[i]+"&processing=true'";
            emptyTabSrc = "'../../tabUtility/EmptyPage.jsp'";
            // Default click handler, for example agreementTabClick(2, 'ShowPipeline.do?...',
            // '../../tabUtility/EmptyPage.jsp', 'partnerAgreement/...'), with the tab number first
            // and the three quoted literals after it.
            onClick = "agreementTabClick("+tabNr+", "+tabSrc+", "+emptyTabSrc+", "+tabLink+")";
          
      out.write("\r\n\t\t\t\t\t\t    ");
      //  logic:equal
      org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_1 = (org.apache.struts.taglib.logic.EqualTag) _jspx_tagPool_logic_equal_value_name.get(org.apache.struts.taglib.logic.EqualTag.class);
      boolean _jspx_th_logic_equal_1_reused = false;
      try {
        _jspx_th_logic_equal_1.setPageContext(_jspx_page_context);
        _jspx_th_logic_equal_1.setParent(_jspx_th_html_form_0);
        _jspx_th_logic_equal_1.setName("applMode");
        _jspx_th_logic_equal_1.setValue("sso");
        int _jspx_eval_logic_equal_1 = _jspx_th_logic_equal_1.doStartTag();
        if (_jspx_eval_logic_equal_1 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            out.write("\r\n\t\t\t\t\t\t\t    ");
 // Replaces onClick for this tab only; the next pass rebuilds the default handler at the top of
 // the loop.
 onClick = "goTo("+tabLink+")"; 
      out.write("\r\n\t\t\t\t\t\t    ");
            int evalDoAfterBody = _jspx_th_logic_equal_1.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        if (_jspx_th_logic_equal_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
          return;
        }
        _jspx_tagPool_logic_equal_value_name.reuse(_jspx_th_logic_equal_1);
        _jspx_th_logic_equal_1_reused = true;
      } finally {
        org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_1, _jsp_getInstanceManager(), _jspx_th_logic_equal_1_reused);
      }
      out.write("\r\n\t\t\t\t\t\t    ");
 


            //Check whether Pipeline is active pipeline and customize Tab title
         
            tabTitle = pipelineIds[i];
            
            // Classes combine selection with state: if tab 2 is selected, is the active pipeline
            // and uptodateId is false, it gets "tab-on tab-error"; any tab not active gets
            // "tab-off tab-normal" or, if selected, "tab-on tab-normal".
            tabClass = (tabNr == selected_tab ? "tab-on" : "tab-off");
           
            // Exact, case-sensitive comparison, unlike the lower-cased lookup that chose the
            // default tab, so "out" does not mark a pipeline named "Out" as active.
            if(tabTitle.equals(activePipeline))
            {
              String tabType;
              if(uptodateId) tabType = " tab-normal";
              else tabType = " tab-error";
              tabClass += tabType;
              tabImg = img_common_home + "/" + activePagePic;
            }
            else
            {
              tabClass += " tab-normal";
              tabImg = img_common_home + "/" + nonActivePagePic;
            }

                // Iframe page for this tab: the three IDs are URL-encoded, the pipeline ID is
                // inserted as it stands, and pageParameters follows "processing=true&", so with no
                // other parameters the URL ends in "&". Example: localID "a b" appears as
                // "localID=a+b".
                tab_pages.add("ShowPipeline.do?localID=" + java.net.URLEncoder.encode(partnerLocalId, "UTF-8")+ "&nonLocalID=" + java.net.URLEncoder.encode(partnerNonLocalId, "UTF-8")+ "&pageType=" + java.net.URLEncoder.encode(pageType, "UTF-8") + "&actualPipelineID=" + pipelineIds[i]+"&processing=true&" + pageParameters);
        
      out.write("\n\n    \t\t\t\t     ");
      out.write("<table onclick=\"");
      // Writing & as &amp; keeps the query separators valid inside the double-quoted onclick
      // attribute; the browser turns them back into & before running the script.
      out.print( onClick.replace("&", "&amp;") );
      out.write("\" id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n\n\t\t");

      // tabImg holds an image path set in both branches above, so here it becomes an img tag named
      // activeTabImg whose id is "img_" plus the pipeline ID.
      if (tabImg != null && !tabImg.equals("")) {
		tabImg = "<img name='activeTabImg' id='img_" + tabTitle + "' src='" + tabImg + "' align='absMiddle'/>";
      } else {
		tabImg = "";
      }
      
      out.write("\n\t<tr>\n\t\t<td>\n\t\t\t<table class=\"");
      // Writes the combined class string built above, such as "tab-on tab-normal", onto the inner
      // table.
      out.print( tabClass );
      out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\t\n\t\t\t\t<tr>\n\t\t\t\t\t<td align=\"center\">");
      out.print( tabImg );
      out.write("&nbsp;");
      out.print( tabTitle );
      // addTabName registers each pipeline ID with the client tab logic in the same order as the
      // tab numbers.
      out.write("&nbsp;</td>\n\t\t\t\t</tr>\n\t\t\t</table>\n\t\t</td>\n    </tr>\n</table>\n\n<script>\n\taddTabName(\"");
      out.print( tabTitle );
      out.write("\");\n</script>");
      // A one-pixel divider cell closes each tab.
      out.write("\n               \t  \t</td>\n                 \t<!-- /////////////////////// Tab \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\n                 \t<td class=\"tab_line\" height=\"100%\" width=\"1\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n              \t\t");
 } 
      // After the last tab a filler cell takes the remaining width, then the right border closes
      // the strip and the row holding the iframe begins.
      out.write("\n\n\n\n\n\t\t\t  \t  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\n              \t  <td class=\"tab-none\">&nbsp;</TD>\n\t\t\t  \t  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\n\n\n                  </tr>\n\t       </table>\n\n         </td>\n\n\n         <!--        RIGHT_BORDER          -->\n         <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table></td>\n      </tr>\n    </table>\n\n   </td>\n  </tr>\n  <tr style=\"height: 100%;\">\n   <td valign=\"top\" height=\"100%\">\n\n\t<!--               IFRAME                 -->\n\n\t  <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%; padding-right: 1;\" width=\"100%\" border=\"0\">\n              \t<tr>\n\t\t         <td valign=\"top\">\n\n\t\t  \t      ");
 // Loads the selected tab's page when all three IDs are non-empty and at least one tab was
 // written, otherwise an empty placeholder page. selected_tab is either 1 or a value from
 // tabNames, so it always lies between 1 and the tab count: with three tabs and selected_tab 3,
 // index 2 is read.
 if ((!partnerLocalId.equals("") && partnerLocalId != null) && (!partnerNonLocalId.equals("") && partnerNonLocalId != null) && (!pageType.equals("") && pageType != null) && tabNr != 0) firstIFrameSrc = (String) tab_pages.get(selected_tab-1); else firstIFrameSrc = "../../tabUtility/EmptyPage.jsp"; 
      out.write("\n\n\t\t  \t      <iframe src=\"");
      out.print(firstIFrameSrc);
      // onLoad resizes the iframe against the table "tb" each time a page loads in it.
      out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\"\n\t\t  \t\tframeborder=\"0\" scrolling=\"no\" align=\"top\" onLoad=\"setIFrameSize('tb')\">\n\n\t\t\t\t   <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\n\t\t\t\t\t   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\n\t\t\t\t\t   aufrufen: <a href=\"../../../index.jsp\">TODO</a></p>\n\n\t\t\t      </iframe>\n                 </td>\n                </tr>\n\t       </table>\n\n\n\n        </td>\n\t   </tr>\n\t  </table>\n\n");
      out.write("\r\n              \t   \t  \t\t");
 } else { 
      // Without pipelines the detail text comes from the messages bundle in the resolved locale;
      // getString throws MissingResourceException if the key is missing, which ends in the error
      // page.
      error_message = messages.getString("partners.dont.have.common.pipelines");
      out.write("\r\n              \t   \t  \t\t\t" );
      // Error box for the no-pipelines case: a bordered table with the same spacer-image edges as
      // the tab strip around a centred content cell.
      out.write("<table valign=\"top\" class=\"tab-content\" id=\"tb\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%;\"  border=\"0\">\n   <tbody valign=\"top\">\n     <tr>\n\t   <td width=\"100%\" height=\"100%\">\n\t     <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\n           <tbody valign=\"top\">   \t\n              " );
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
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>" );
      out.write("\n              \t\t\t\n              \t<!--                MIDDLE CONTENT                     -->\n\t\t\t\t<tr>\n      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          <tr>\n            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n          </tr>\n        </table>\n\t  </td>\n      \n\t <td align=\"center\" class=\"bgcontent\" width=\"100%\" height=\"100%\"><table width=\"510\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n          </tr>\n          <tr>\n            <td height=\"10\" colspan=\"3\"><img src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\n          </tr>\n\t\t  <tr>\n\t\t\t<td>\n\t\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t");
      out.write("\n      \n          <tr>\n            <td colspan=\"5\">\n              <font class=\"font\" id=\"error\">\n                <b>");
      // The heading comes from message key error.report and sits above the detail text; a true
      // result ends the page.
      if (_jspx_meth_bean_message_1(_jspx_th_html_form_0, _jspx_page_context))
        return;
      out.write("</b>\n              </font><br>\n              <table width=\"100%\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\n\t\t\t\t<tr>\n\t\t\t\t <td width=\"1%\" nowrap=\"nowrap\" valign=\"top\" align=\"right\">\n\t\t\t\t   <font class=\"font\" id=\"content\"></font>\n\t\t\t\t </td>\n\t\t\t\t <td>\n\t\t\t\t   <font class=\"font\" id=\"error\">");
      // Here error_message holds the bundle text set just above this error box.
      out.print(error_message);
      out.write("</font>\n\t\t\t\t </td>\n\t\t\t    </tr>              \n              </table>\n             </td>  \n          </tr>");
      out.write("\n   \t\t\t   </table>   \t\t\t\n            </td>\n\t\t  </tr>\n\t\t  <tr>\n            <td height=\"10\" colspan=\"3\"><img src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\n          </tr>\n          <tr>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n          </tr>\n         \n        </table>\n      </td>\n\n      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n          </tr>\n        </table>\n    </tr>\n\n    " );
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
      out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>" );
      out.write("\n    \n\t\t\t\t\n\t\t\t\t\n\t\t\t\t\n\t\t\t\t<!--             END OF MIDDLE CONTENT                 -->\n              \t\t\t\n          </tbody> \n         </table>\n       </td>\n     </tr>\t\n              \t        \t\n    </tbody>\n</table>\n");
      out.write("\r\n              \t   \t  \t   ");
 } 
      out.write("\r\n               \t ");
 } else { 
      // Reached when the action set errorMessage; the same error box layout is written, this time
      // around that request attribute's text.
      out.write("\r\n              \t      ");
      out.write("<table valign=\"top\" class=\"tab-content\" id=\"tb\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%;\"  border=\"0\">\n   <tbody valign=\"top\">\n     <tr>\n\t   <td width=\"100%\" height=\"100%\">\n\t     <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\n           <tbody valign=\"top\">   \t\n              " );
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
      out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>" );
      out.write("\n              \t\t\t\n              \t<!--                MIDDLE CONTENT                     -->\n\t\t\t\t<tr>\n      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          <tr>\n            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n          </tr>\n        </table>\n\t  </td>\n      \n\t <td align=\"center\" class=\"bgcontent\" width=\"100%\" height=\"100%\"><table width=\"510\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n          </tr>\n          <tr>\n            <td height=\"10\" colspan=\"3\"><img src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\n          </tr>\n\t\t  <tr>\n\t\t\t<td>\n\t\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t");
      out.write("\n      \n          <tr>\n            <td colspan=\"5\">\n              <font class=\"font\" id=\"error\">\n                <b>");
      // Same heading key as the other error box, rendered through its own helper method.
      if (_jspx_meth_bean_message_2(_jspx_th_html_form_0, _jspx_page_context))
        return;
      out.write("</b>\n              </font><br>\n              <table width=\"100%\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\n\t\t\t\t<tr>\n\t\t\t\t <td width=\"1%\" nowrap=\"nowrap\" valign=\"top\" align=\"right\">\n\t\t\t\t   <font class=\"font\" id=\"content\"></font>\n\t\t\t\t </td>\n\t\t\t\t <td>\n\t\t\t\t   <font class=\"font\" id=\"error\">");
      // In this branch error_message is the text of the errorMessage request attribute.
      out.print(error_message);
      out.write("</font>\n\t\t\t\t </td>\n\t\t\t    </tr>              \n              </table>\n             </td>  \n          </tr>");
      out.write("\n   \t\t\t   </table>   \t\t\t\n            </td>\n\t\t  </tr>\n\t\t  <tr>\n            <td height=\"10\" colspan=\"3\"><img src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\n          </tr>\n          <tr>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n          </tr>\n         \n        </table>\n      </td>\n\n      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
      out.print( img_common_home );
      out.write("/1p.gif\"></td>\n          </tr>\n        </table>\n    </tr>\n\n    " );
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
      out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>" );
      out.write("\n    \n\t\t\t\t\n\t\t\t\t\n\t\t\t\t\n\t\t\t\t<!--             END OF MIDDLE CONTENT                 -->\n              \t\t\t\n          </tbody> \n         </table>\n       </td>\n     </tr>\t\n              \t        \t\n    </tbody>\n</table>\n");
      out.write("\r\n                ");
 }
        
      out.write("\r\n\r\n");
          // The form body is written once; the loop repeats only if the form tag asks for its body
          // again.
          int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // SKIP_PAGE from the form's end tag ends the response early; its finally block still
      // releases the form handler.
      if (_jspx_th_html_form_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      _jspx_tagPool_html_form_style_action.reuse(_jspx_th_html_form_0);
      _jspx_th_html_form_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
    }
      out.write("\r\n</body>\r\n");
          // Body loop of the html tag, which wraps head and body.
          int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // The page stops here if the html tag's end asks to skip the rest, which at this point
      // leaves only a line break unwritten.
      if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
      _jspx_th_html_html_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
    }
      out.write("\r\n" );
    } catch (java.lang.Throwable t) {
      // SkipPageException is the normal way for a tag or include to stop the page, so it is
      // swallowed without error handling.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        // Uncommitted buffered output is cleared so the error page starts from an empty response;
        // once part of the response has been sent it cannot be taken back, so the buffer is
        // flushed instead.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (java.io.IOException e) {}
        // handlePageException forwards to ../../error.jsp as set when the page context was built;
        // without a page context the Throwable is wrapped in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs after every path, including the early returns inside the try, so the page context
      // always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the localized text for key global.title inside the title element and returns true only
   * when the tag's end asks to skip the rest of the page.
   */
  private boolean _jspx_meth_bean_message_0(javax.servlet.jsp.tagext.JspTag _jspx_th_html_html_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    // The writer is not needed, because the message tag writes through the page context itself.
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
      // Like every handler here, it returns to its pool only after a normal end; on an exception
      // releaseTag destroys it.
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    return false;
  }

  /**
   * Writes a script that reloads top.frames[4] only when the session attribute
   * shouldRefreshNavTreeView equals "true"; returns true when the tag's end asks to skip the page.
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
          // Checks that top and its frames list exist before reloading the fifth frame, at index
          // 4.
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
   * Writes a hidden input for the form bean property csrfToken, with the value read from that
   * property; returns true when the page must stop.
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
   * Writes a hidden input named processing whose value is fixed to "true" rather than read from
   * the form bean.
   */
  private boolean _jspx_meth_html_hidden_1(javax.servlet.jsp.tagext.JspTag _jspx_th_html_form_0, javax.servlet.jsp.PageContext _jspx_page_context)
          throws java.lang.Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_1 = (org.apache.struts.taglib.html.HiddenTag) _jspx_tagPool_html_hidden_value_property.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_1_reused = false;
    try {
      _jspx_th_html_hidden_1.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_1.setParent((javax.servlet.jsp.tagext.Tag) _jspx_th_html_form_0);
      _jspx_th_html_hidden_1.setProperty("processing");
      _jspx_th_html_hidden_1.setValue("true");
      _jspx_th_html_hidden_1.doStartTag();
      if (_jspx_th_html_hidden_1.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_hidden_value_property.reuse(_jspx_th_html_hidden_1);
      _jspx_th_html_hidden_1_reused = true;
    } finally {
      org.apache.jasper.runtime.JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_1, _jsp_getInstanceManager(), _jspx_th_html_hidden_1_reused);
    }
    return false;
  }

  /**
   * Heading of the error box written when pipelineIDs is empty, using key error.report under the
   * form as parent tag.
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
      _jspx_th_bean_message_1.setKey("error.report");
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
   * Same error.report heading for the box that shows the errorMessage attribute; each use of the
   * tag gets its own helper even with the same key, and both draw from one shared pool.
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
      _jspx_th_bean_message_2.setKey("error.report");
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
}
