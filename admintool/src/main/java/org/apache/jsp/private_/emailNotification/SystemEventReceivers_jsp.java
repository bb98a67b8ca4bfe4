/*
 * Renders the admin page for editing the list of receivers that get e-mail about system events, as
 * an HTML form posted to the UpdateSystemEventReceivers action. _jspService checks the HTTP
 * method, works out the request's locale and image folders, then writes the page top to bottom,
 * passing each Struts tag to a private helper method that returns true when the rest of the page
 * must be skipped. Tag handler instances come from per-class pools that _jspInit fills and
 * _jspDestroy releases, so the init call must happen before any request is served. Each receiver
 * in the form bean's receivers collection becomes one block with email, subject and system-event
 * fields, and a help panel follows.
 */
package org.apache.jsp.private_.emailNotification;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.admintool.emailnotification.SystemEventReceiver;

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
import org.apache.jasper.runtime.PageContextImpl;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.struts.taglib.bean.DefineTag;
import org.apache.struts.taglib.bean.MessageTag;
import org.apache.struts.taglib.bean.WriteTag;
import org.apache.struts.taglib.html.ErrorsTag;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.html.OptionsTag;
import org.apache.struts.taglib.html.SelectTag;
import org.apache.struts.taglib.html.TextTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.taglib.logic.IterateTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.tomcat.InstanceManager;

/**
 * The class is final and is reached only through HttpJspBase, whose service method hands every
 * request to _jspService. The two interfaces let the JSP runtime ask which resources this page
 * includes and which packages and classes its code may name without qualification.
 */
public final class SystemEventReceivers_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by all instances and taken once when the class loads; it supplies page contexts for
   * each request and the application context that the expression factory comes from.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included or fragment resource path to a Long recorded for that resource; the JSP
   * runtime reads the map through getDependants to see whether the page needs translating again.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // Holds seven entries, one per included header, footer or fragment, all addressed relative to
    // this page's folder through "../".
    _jspx_dependants = new HashMap<String,Long>(7);
    _jspx_dependants.put("/private/emailNotification/../help_footer.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/emailNotification/../help_header.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/emailNotification/../tabUtility/line_header.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../success.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/emailNotification/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/emailNotification/../forcing_frames_tab.jspf", Long.valueOf(1649248976022L));
  }

  /**
   * Package names whose classes the page's code may use unqualified; read back through
   * getPackageImports.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Single-class imports, read back through getClassImports; the static block below sets this to
   * null.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // With null here, getClassImports reports no single-class imports to the runtime.
    _jspx_imports_classes = null;
  }

  /**
   * Returns the shared static map itself, not a copy, so any change a caller made would affect
   * every instance.
   */
  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  /**
   * Returns the static package set filled in the static block.
   */
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  /**
   * Returns null, since the static block leaves the class import set unset.
   */
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Both fields start null and are filled on first use by the getters below; volatile ensures a
   * thread that sees a non-null value also sees a fully built object, which the double-checked
   * locking depends on.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  /**
   * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
   * second test inside the lock stops two threads that both saw null from each creating a factory.
   * The factory comes from the JSP application context for this servlet's ServletContext.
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
   * Same double-checked pattern as the expression factory; every finally block in this class
   * passes this manager to releaseTag, so the first tag release in a request is what usually
   * creates it.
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
   * One pool per combination of tag class and set attributes; the message pool, for example,
   * serves all fifteen bean:message helpers, and the text and indexed-hidden pools each serve two
   * helpers. Each pool stays null until _jspInit runs.
   */
  private TagHandlerPool _jspx_tagPool_html_html_lang;
  private TagHandlerPool _jspx_tagPool_bean_message_key;
  private TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private TagHandlerPool _jspx_tagPool_bean_define_value_id;
  private TagHandlerPool _jspx_tagPool_html_form_style_action;
  private TagHandlerPool _jspx_tagPool_html_hidden_property;
  private TagHandlerPool _jspx_tagPool_html_errors;
  private TagHandlerPool _jspx_tagPool_logic_present_scope_name;
  private TagHandlerPool _jspx_tagPool_bean_write_name_filter;
  private TagHandlerPool _jspx_tagPool_logic_iterate;
  private TagHandlerPool _jspx_tagPool_html_text;
  private TagHandlerPool _jspx_tagPool_html_select;
  private TagHandlerPool _jspx_tagPool_html_options;
  private TagHandlerPool _jspx_tagPool_html_hidden_indexed;
  private TagHandlerPool _jspx_tagPool_bean_write_name;

  /**
   * Creates every pool from the servlet configuration; _jspService calls get and reuse on these
   * fields, so a request served before this ran would fail with a NullPointerException.
   */
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_value_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_style_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_errors = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name_filter = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_iterate = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_text = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_select = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_options = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_indexed = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases every pool so their pooled handlers are discarded when the servlet is taken out of
   * service; a pool left out here would keep its handlers after the page is unloaded.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_value_id.release();
    _jspx_tagPool_html_form_style_action.release();
    _jspx_tagPool_html_hidden_property.release();
    _jspx_tagPool_html_errors.release();
    _jspx_tagPool_logic_present_scope_name.release();
    _jspx_tagPool_bean_write_name_filter.release();
    _jspx_tagPool_logic_iterate.release();
    _jspx_tagPool_html_text.release();
    _jspx_tagPool_html_select.release();
    _jspx_tagPool_html_options.release();
    _jspx_tagPool_html_hidden_indexed.release();
    _jspx_tagPool_bean_write_name.release();
  }

  /**
   * Writes the whole page in document order. Each nested tag follows the same cycle: take a
   * handler from its pool, set page context and parent, run doStartTag, loop over the body while
   * doAfterBody asks again, run doEndTag, and return the handler to the pool. A SKIP_PAGE from any
   * doEndTag, or a true from a helper, ends the method at once; the finally blocks still release
   * tags and the page context.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // Error dispatches skip the method check, so an error forwarded here is rendered whatever
    // method the failed request used.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body, before any page context is
      // created.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets 405 with the same Allow header, so for
      // example a PUT never reaches the page code.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    HttpSession session = null;
    final ServletContext application;
    JspWriter out = null;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      // Set before the page context and writer exist so the writer is created with UTF-8 output.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: this servlet, the request and response, "../error.jsp" as the error page that
      // handlePageException forwards to, true to join or create an HTTP session, an 8192-character
      // output buffer, and true for auto-flush when that buffer fills.
      pageContext = _jspxFactory.getPageContext(this, request, response, "../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The leading blank lines come from directives above the doctype; they go into the buffer,
      // which the catch block can still clear if an error occurs before anything is committed.
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      //  html:html
      HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_tagPool_html_html_lang.get(HtmlTag.class);
      // Stays false until the handler is handed back to its pool; if an exception or an early
      // return skips the reuse call, releaseTag in the finally block sees false and releases the
      // handler through the instance manager instead of leaving it pooled.
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        // With lang set to true, the html tag writes a lang attribute from the current locale on
        // the opening element.
        _jspx_th_html_html_0.setLang(true);
        // Everything from the head to the closing body is written inside this loop, so the page
        // body is the html tag's body; the loop runs again only if doAfterBody returns
        // EVAL_BODY_AGAIN.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
          do {
            out.write("\r\n");
            out.write("<head>\r\n");
            out.write("<title>");
            // The helper writes the page title from the message key global.title; a true result
            // means the tag asked to skip the page, so nothing more is written.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</title>\r\n");
            out.write("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n");
            out.write("<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

// the value for img_home

	String contextPath=request.getContextPath();
	// context is later placed in a JavaScript variable and tmpContext prefixes every image URL;
	// for a root deployment both are empty, so image paths start directly with /private/imgs.
	String context=contextPath;
	String tmpContext=contextPath;
	if("".equals(contextPath))
	{
		context="";
		tmpContext="";
	}
	
	//And its language
	String language=null;
	//The Locale of the current call
	Locale locale=null;
	
	// A locale stored under Struts' session key takes precedence over the browser's choice, so a
	// language the user chose in the admin tool persists across requests.
	if (session!=null)
	{
		locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE");
		if(locale!=null)
		{
			language=locale.getLanguage();
		}
	}
		
	//Now if the locale doesn't exist yet
	if(locale==null)
	{
		//Get it from the request
		locale = request.getLocale();
		//And get its language from this locale
		language=locale.getLanguage();
	}
	
	//Set the folder and the subfolder to search for image files
	String rel_imgs_home="/private/imgs";
	// For a German locale this yields img_de; the folder name depends only on the language, so
	// de_DE and de_AT share img_de.
	String rel_img_home="img_" + language;
	
	//And convert it to an absolute path	
	String absImgHome=application.getRealPath(rel_imgs_home)+"/"+rel_img_home;
	
	// getRealPath turns the web path into a file-system path; when the container cannot map it,
	// the concatenation starts with "null", the File does not exist, and the page falls back to
	// the generic image folder.
	File subfolder= new File(absImgHome);
	boolean subfolder_exists = subfolder.exists();
	
	// Example with context path /admin and language de: if img_de exists, img_home is
	// /admin/private/imgs/img_de, otherwise /admin/private/imgs/img. Only the language-specific
	// buttons such as save, delete and new receiver use img_home.
	String img_home = (subfolder_exists)?(tmpContext+rel_imgs_home+"/"+rel_img_home):(tmpContext+rel_imgs_home+"/img");
	// The spacer image 1p.gif and the arrow image used for the frame borders always come from this
	// fixed folder, whatever the language.
	String img_common_home = tmpContext+rel_imgs_home+"/img_common";
			
	//Load the application resource bundles for the current locale
	ResourceBundle.getBundle(Util.getApplicationResources_Path(),locale);
	// The returned bundles are not kept; these calls load each bundle for the locale into
	// ResourceBundle's cache, and a bundle that cannot be found raises MissingResourceException,
	// which ends the request through the catch block and the error page.
	ResourceBundle.getBundle(Util.getCertificateResources_Path(),locale);

	PropertyMessageResources messages_for_jsp = XmlPipeForm._messages_for_jsp_pmr;

	//Load the messages_for_jsp resource bundle for the current locale
	ResourceBundle.getBundle(Util.getMessagesForJsp_Path(),locale);
	//Load the options resource bundle for the current locale
	ResourceBundle.getBundle(Util.getOptions_Path(),locale);
	
	// Strip characters that could break out of the script string (XSS)
	final String regexRemoveCharacters = "(?i)%22|\"|&quot;|%27|'|&apos;|<|&lt;|%3c|>|&gt;|%3e|//|%2f|;";

            out.write("\r\n");
            out.write("\r\n");
            out.write("<script type=\"text/javascript\">\r\n");
            out.write("\tvar context = ");
            // Emits var context = "..." so the frame-forcing script below can build an absolute
            // URL from the deployment path.
            out.print( "\"" + context + "\"" );
            out.write(";\r\n");
            out.write("</script>\r\n");
            out.write("\r\n");
            out.write("\r\n");
            out.write("\r\n");
            // Writes a frame-reload script only when the session attribute
            // shouldRefreshNavTreeView equals "true"; otherwise nothing is written and the page
            // carries on.
            if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n");
            out.write("\r\n");
            //  bean:define
            DefineTag _jspx_th_bean_define_0 = (DefineTag) _jspx_tagPool_bean_define_value_id.get(DefineTag.class);
            // Defines tabPath in page scope with a fixed value naming this tab, so the
            // frame-forcing script can tell the outer page which tab to open.
            boolean _jspx_th_bean_define_0_reused = false;
            try {
              _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
              _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
              _jspx_th_bean_define_0.setId("tabPath");
              _jspx_th_bean_define_0.setValue("emailNotification/notificationTab.jsp?tabName=systemeventreceivers");
              _jspx_th_bean_define_0.doStartTag();
              // The define tag writes no output; the SKIP_PAGE test is kept so a tag that asks to
              // stop the page is honoured like every other tag here.
              if (_jspx_th_bean_define_0.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              // Reuse happens only after doEndTag has completed, so a handler that failed partway
              // is never handed out to another request in a half-set state.
              _jspx_tagPool_bean_define_value_id.reuse(_jspx_th_bean_define_0);
              _jspx_th_bean_define_0_reused = true;
            } finally {
              // Runs on every exit path, including the early return above, so each handler is
              // either pooled or released exactly once.
              JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
            }
            String tabPath = null;
            // Reads back the value the define tag just stored; findAttribute searches page,
            // request, session and application scope in that order and finds it in page scope.
            tabPath = (String) _jspx_page_context.findAttribute("tabPath");
            out.write("\r\n");
            out.write("<script type=\"text/javascript\">\r\n");
            out.write("<!--\r\n");
            // If the top window is not showing private/index.jsp, for example because this page
            // was opened directly, the script reloads the top window with the index page and this
            // tab's path so the page appears inside its frame set.
            out.write("if (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n");
            out.write("{\r\n");
            out.write("  var prefix = context;\r\n");
            // Adds a slash unless context already ends in one. With context "/admin" the prefix
            // becomes "/admin/private/"; with an empty context the length test fails, a slash is
            // added, and the prefix is "/private/".
            out.write("  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n");
            out.write("  {\r\n");
            out.write("    prefix = prefix + \"/\";\r\n");
            out.write("  }\r\n");
            out.write("  prefix = prefix + \"private/\";\r\n");
            out.write("  ");
 
  // For the fixed tabPath here nothing matches: the value has single slashes, no quotes, angle
  // brackets or semicolons, so it passes through as
  // emailNotification/notificationTab.jsp?tabName=systemeventreceivers. The (?i) flag makes the
  // percent-encoded forms match in either case, so %3C is removed as well as %3c.
  String fixedTabPath = tabPath.replaceAll(regexRemoveCharacters,"");

            out.write("\r\n");
            out.write("\r\n");
            out.write("  top.location.href = prefix + \"index.jsp?");
            // Printed inside a JavaScript string literal, giving for example prefix +
            // "index.jsp?emailNotification/notificationTab.jsp?tabName=systemeventreceivers".
            out.print(fixedTabPath);
            out.write("\";\r\n");
            out.write("}\r\n");
            out.write("//-->\r\n");
            out.write("</script>");
            out.write("\r\n");
            out.write("<script src=\"../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n");
            out.write("<script src=\"../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n");
            out.write("</head>\r\n");
            out.write("\r\n");
            out.write("<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n");
            out.write("  <table class=\"tab-content\" id=\"tb\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\"  style=\"height: 100%;\" border=\"0\">\r\n");
            out.write("    <tr style=\"height: 80%;\">\r\n");
            out.write("      <td>\r\n");
            out.write("        ");
            //  html:form
            FormTag _jspx_th_html_form_0 = (FormTag) _jspx_tagPool_html_form_style_action.get(FormTag.class);
            // The form's action path is resolved through the Struts configuration, which also
            // decides which form bean backs the nested input tags.
            boolean _jspx_th_html_form_0_reused = false;
            try {
              _jspx_th_html_form_0.setPageContext(_jspx_page_context);
              _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
              // Submitting any of the image buttons inside this form posts every receiver's fields
              // to this action, which sees which button was pressed from its name.
              _jspx_th_html_form_0.setAction("/private/emailNotification/UpdateSystemEventReceivers.do");
              _jspx_th_html_form_0.setStyle("height: 100%; padding: 0; margin: 0;");
              // The form tag's body holds the whole content box, so the loop below writes the
              // receivers table once unless the tag asks to repeat it.
              int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
              if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
                do {
                  out.write("\r\n");
                  out.write("        ");
                  // Writes the form bean's csrfToken property as a hidden field so the update
                  // action receives it back with every submit.
                  if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\r\n");
                  out.write("          <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n");
                  out.write("\r\n");
                  out.write("\r\n");
                  out.write("            ");
                  // The rounded corner of the content box is built from 1x1 spacer images in small
                  // nested tables, each cell coloured by its CSS class; img_common_home supplies
                  // the spacer path in each cell.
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
                  out.write("\r\n\r\n            <tr>\r\n              <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n                  <tr>\r\n                    <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"></td>\r\n                  </tr>\r\n                </table>\r\n              </td>\r\n              <td align=\"center\" class=\"bgcontent\" style=\"padding: 10; margin: 0;\">\r\n                <table width=\"400\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                    <tr>\r\n                        <td width=\"100%\" colspan=\"4\">\r\n                          <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                             <tr>\r\n                                ");
                  // Writes any Struts error messages queued for this request above the receiver
                  // list; nothing appears when there are none.
                  if (_jspx_meth_html_errors_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\r\n                             </tr>\r\n                             ");
                  out.write("\t\t");
                  // Shows the request-scope success message when the update action stored one, as
                  // a row in the same table as the errors.
                  if (_jspx_meth_logic_present_0(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("\n");
                  out.write("\r\n                          </table>\r\n                        </td>\r\n                        <td></td>\r\n                    </tr>\r\n\r\n                    <tr>\r\n                        <td height=\"10\" colspan=\"5\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                    </tr>\r\n                    <tr>\r\n                        <td width=\"100%\" colspan=\"3\" align=\"center\" height=\"20\" valign=\"top\"><font class=\"font\" id=\"normal\">");
                  // Section heading from emailNotification.receivers, centred over the receiver
                  // blocks.
                  if (_jspx_meth_bean_message_1(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n                        <td width=\"1%\" align=\"right\"><a href=\"#hilfe_header_receivers\" class=\"font\" id=\"normal\">");
                  // The help sign links to the hilfe_header_receivers anchor in the help panel
                  // further down the same page.
                  if (_jspx_meth_bean_message_2(_jspx_th_html_form_0, _jspx_page_context))
                    return;
                  out.write("</a></td>\r\n                        <td align=\"right\">&nbsp;</td>\r\n                    </tr>\r\n                    <tr>\r\n                        <td height=\"10\" colspan=\"5\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                    </tr>\r\n                ");
                  //  logic:iterate
                  IterateTag _jspx_th_logic_iterate_0 = (IterateTag) _jspx_tagPool_logic_iterate.get(IterateTag.class);
                  // Loops over the receivers of the system_event_notification bean, typing each
                  // item as SystemEventReceiver and exposing it as receiver with its zero-based
                  // position as index; an empty collection writes no receiver blocks, only the add
                  // and save buttons below.
                  boolean _jspx_th_logic_iterate_0_reused = false;
                  try {
                    _jspx_th_logic_iterate_0.setPageContext(_jspx_page_context);
                    _jspx_th_logic_iterate_0.setParent(_jspx_th_html_form_0);
                    _jspx_th_logic_iterate_0.setId("receiver");
                    // name picks the bean from any scope and property selects its receivers
                    // collection.
                    _jspx_th_logic_iterate_0.setName("system_event_notification");
                    _jspx_th_logic_iterate_0.setProperty("receivers");
                    _jspx_th_logic_iterate_0.setIndexId("index");
                    _jspx_th_logic_iterate_0.setType("de.seldadex.xmlpipe.admintool.emailnotification.SystemEventReceiver");
                    // SKIP_BODY here means there are no receivers, so the whole loop and its body
                    // buffering are bypassed.
                    int _jspx_eval_logic_iterate_0 = _jspx_th_logic_iterate_0.doStartTag();
                    if (_jspx_eval_logic_iterate_0 != Tag.SKIP_BODY) {
                      // Unless the tag asks for direct inclusion, output is redirected into a body
                      // buffer; out is reassigned so every write in the loop goes into that
                      // buffer.
                      if (_jspx_eval_logic_iterate_0 != Tag.EVAL_BODY_INCLUDE) {
                        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_logic_iterate_0);
                      }
                      // The tag has already stored the first item and its index as page attributes
                      // during doStartTag; these locals mirror them for the body.
                      SystemEventReceiver receiver = (SystemEventReceiver) _jspx_page_context.findAttribute("receiver");
                      Integer index = (Integer) _jspx_page_context.findAttribute("index");
                      do {
                        out.write("\r\n                    <tr>\r\n                        <td colspan=\"4\">\r\n                            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"350\">\r\n                                <tr>\r\n                                    <td>\r\n                                        <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\r\n                                            <tr>\r\n                                                <td colspan=\"6\" width=\"100%\" height=\"1\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                            </tr>\r\n                                            <tr>\r\n                                                <td width=\"1\" height=\"5\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                                <td colspan=\"4\" width=\"100%\" height=\"5\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                                <td width=\"1\" height=\"5\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                            </tr>\r\n                                            <tr>\r\n                                                <td height=\"100%\" width=\"1\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                                <td style=\"padding-left: 10; padding-right: 10\" align=\"center\" width=\"1%\">&nbsp;\r\n                                                    <font class=\"font\" id=\"normal\">");
                        // Each receiver block shows three labelled fields: email address, subject
                        // and the system events to notify about.
                        if (_jspx_meth_bean_message_3(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("</font>&nbsp;<br/>");
                        // Indexed text input for this receiver's email, named with the loop index
                        // so the update action can tell receivers apart.
                        if (_jspx_meth_html_text_0(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("<br/>\r\n                                                    <font class=\"font\" id=\"normal\">");
                        if (_jspx_meth_bean_message_4(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("</font>&nbsp;<br/>");
                        if (_jspx_meth_html_text_1(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("&nbsp;</td>\r\n                                                <td style=\"padding-left: 5;\" align=\"center\"><font class=\"font\" id=\"normal\">");
                        if (_jspx_meth_bean_message_5(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("</font>&nbsp;<br/>\r\n                                                    ");
                        // Multi-select of system events for this receiver; its selected options
                        // come from the receiver's systemEvents property.
                        if (_jspx_meth_html_select_0(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("\r\n                                                </td>\r\n                                                <td align=\"right\" style=\"padding-right: 5;\"></td>\r\n                                                <td align=\"right\" width=\"1%\" style=\"padding-right: 5;\">\r\n                                                    ");
                        // The two hidden fields carry this receiver's email and subject under
                        // indexed names as well.
                        if (_jspx_meth_html_hidden_1(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("\r\n                                                    ");
                        if (_jspx_meth_html_hidden_2(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("\r\n                                                </td>\r\n                                                <td height=\"100%\" width=\"1\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                            </tr>\r\n                                            <tr>\r\n                                                <td height=\"100%\" width=\"1\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                                <td height=\"5\" colspan=\"4\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                                <td height=\"100%\" width=\"1\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                            </tr>\r\n                                            <tr>\r\n                                                <td width=\"1\" height=\"5\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                                <td colspan=\"4\" width=\"100%\" height=\"5\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                                <td width=\"1\" height=\"5\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                            </tr>\r\n                                            <tr>\r\n                                                <td colspan=\"6\" width=\"100%\" height=\"1\" class=\"menuhead\"><img src=\"");
                        out.print(img_common_home);
                        // The delete button's name ends in the receiver index, so for the third
                        // receiver it is deleteReceiver.2; browsers submit image buttons as name.x
                        // and name.y, so the action can read which receiver to remove.
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                                            </tr>\r\n                                        </table>\r\n                                    </td>\r\n                                    <td style=\"padding: 5;\" align=\"left\" valign=\"middle\" width=\"1%\"><input type=\"image\" name=\"deleteReceiver.");
                        if (_jspx_meth_bean_write_1(_jspx_th_logic_iterate_0, _jspx_page_context))
                          return;
                        out.write("\" src=\"");
                        // The delete image is language-specific, so it comes from img_home rather
                        // than the common folder.
                        out.print(img_home);
                        out.write("/button_delete.gif\"/></td>\r\n                                </tr>\r\n                            </table>\r\n                        </td>\r\n                        <td></td>\r\n                    </tr>\r\n                    <tr>\r\n                        <td height=\"30\" colspan=\"5\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                    </tr>\r\n                ");
                        // doAfterBody moves the tag to the next item and stores it in the receiver
                        // and index attributes, so the locals are refreshed before the next pass;
                        // without this they would keep the previous receiver.
                        int evalDoAfterBody = _jspx_th_logic_iterate_0.doAfterBody();
                        receiver = (SystemEventReceiver) _jspx_page_context.findAttribute("receiver");
                        index = (Integer) _jspx_page_context.findAttribute("index");
                        // Any result other than EVAL_BODY_AGAIN means the collection is exhausted
                        // and the loop ends.
                        if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                          break;
                      } while (true);
                      // Restores the page writer after a buffered body; without popBody every
                      // write after the loop would keep going into the tag's buffer and be lost.
                      if (_jspx_eval_logic_iterate_0 != Tag.EVAL_BODY_INCLUDE) {
                        out = _jspx_page_context.popBody();
                      }
                    }
                    // Flushes the iterated rows to the page; a SKIP_PAGE here stops the rest of
                    // the page.
                    if (_jspx_th_logic_iterate_0.doEndTag() == Tag.SKIP_PAGE) {
                      return;
                    }
                    _jspx_tagPool_logic_iterate.reuse(_jspx_th_logic_iterate_0);
                    _jspx_th_logic_iterate_0_reused = true;
                  } finally {
                    JspRuntimeLibrary.releaseTag(_jspx_th_logic_iterate_0, _jsp_getInstanceManager(), _jspx_th_logic_iterate_0_reused);
                  }
                  // addReceiver and ok are also image submits; whichever one is clicked is the
                  // only button name sent, which is how the action tells adding a receiver apart
                  // from saving.
                  out.write("\r\n\r\n                    <tr>\r\n                      <td align=\"center\" colspan=\"4\"><input type=\"image\" name=\"addReceiver\" src=\"");
                  out.print(img_home);
                  out.write("/button_newreceiver.gif\" alt=\"Create Receiver\"/></td>\r\n                      <td></td>\r\n                    </tr>\r\n\r\n                    <tr>\r\n                      <td colspan=\"4\"></td>\r\n                      <td align=\"right\"><input type=\"image\" name=\"ok\" src=\"");
                  out.print(img_home);
                  out.write("/button_save.gif\"/></td>\r\n                    </tr>\r\n\r\n                    <tr>\r\n                        <td height=\"10\" colspan=\"5\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\r\n                    </tr>\r\n\r\n                </table>\r\n              <td width=\"4\" height=\"100%\">\r\n                <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                  <tr>\r\n                    <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"></td>\r\n                  </tr>\r\n                </table>\r\n              </td>\r\n            </tr>\r\n\r\n            ");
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
                  out.write("\r\n");
                  out.write("\r\n");
                  out.write("          </table>\r\n");
                  out.write("        ");
                  // The html:form tag does not buffer its body, so its loop writes straight into
                  // the page and needs no popBody.
                  int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
                  if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              // The form end tag closes the form element; after a SKIP_PAGE the closing markup of
              // the page is not written.
              if (_jspx_th_html_form_0.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              _jspx_tagPool_html_form_style_action.reuse(_jspx_th_html_form_0);
              _jspx_th_html_form_0_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
            }
            // The help panel that follows lies outside the form, so none of its content is
            // submitted.
            out.write("\r\n");
            out.write("      </td>\r\n");
            out.write("    </tr>\r\n");
            out.write("    <tr style=\"height: 20%;\">\r\n");
            out.write("      <td>\r\n");
            out.write("          <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n");
            out.write("\r\n");
            out.write("            ");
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
            // Help panel title; this and the later help messages take the html tag as parent
            // because they sit outside the form.
            if (_jspx_meth_bean_message_6(_jspx_th_html_html_0, _jspx_page_context))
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
            out.write("\r\n\r\n            <tr>\r\n              <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n                  <tr>\r\n                    <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                  </tr>\r\n                </table></td>\r\n              <td width=\"100%\" align=\"center\" class=\"bghilfe\"><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                  <tr>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                    <td>&nbsp;</td>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                  </tr>\r\n\r\n                  <tr>\r\n                    <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                    <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_receivers\">");
            // The help panel repeats the receivers heading and adds an explanation text from
            // emailNotification.receivers.help.text.
            if (_jspx_meth_bean_message_7(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</a></font></td>\r\n                    <td width=\"20\">&nbsp;</td>\r\n                  </tr>\r\n                  <tr></tr>\r\n                  <tr>\r\n                    <td>&nbsp;</td>\r\n                    <td><font class=\"font\" id=\"content\">\r\n                        ");
            if (_jspx_meth_bean_message_8(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n                    </font></td>\r\n                    <td>&nbsp;</td>\r\n                  </tr>\r\n\r\n                  <tr>\r\n                      <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                      <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_receivers\">");
            if (_jspx_meth_bean_message_9(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</a></font></td>\r\n                      <td width=\"20\">&nbsp;</td>\r\n                  </tr>\r\n\r\n                  <tr>\r\n                      <td>&nbsp;</td>\r\n                      <td><font class=\"font\" id=\"emailNotification1001\">\r\n                          ");
            // One line per system event code, 1001 to 1005, each read from its own message key.
            if (_jspx_meth_bean_message_10(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n                      </font></td>\r\n                      <td>&nbsp;</td>\r\n                  </tr>\r\n\r\n                  <tr>\r\n                      <td>&nbsp;</td>\r\n                      <td><font class=\"font\" id=\"emailNotification1002\">\r\n                          ");
            if (_jspx_meth_bean_message_11(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n                      </font></td>\r\n                      <td>&nbsp;</td>\r\n                  </tr>\r\n                  <tr>\r\n                      <td>&nbsp;</td>\r\n                      <td><font class=\"font\" id=\"emailNotification1003\">\r\n                          ");
            if (_jspx_meth_bean_message_12(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n                      </font></td>\r\n                      <td>&nbsp;</td>\r\n                  </tr>\r\n                  <tr>\r\n                      <td>&nbsp;</td>\r\n                      <td><font class=\"font\" id=\"emailNotification1004\">\r\n                          ");
            if (_jspx_meth_bean_message_13(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n                      </font></td>\r\n                      <td>&nbsp;</td>\r\n                  </tr>\r\n\r\n                  <tr>\r\n                      <td>&nbsp;</td>\r\n                      <td><font class=\"font\" id=\"emailNotification1005\">\r\n                          ");
            if (_jspx_meth_bean_message_14(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n                      </font></td>\r\n                      <td>&nbsp;</td>\r\n                  </tr>\r\n\r\n                  <tr>\r\n                    <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
            // The up arrow links to #top to jump back to the start of the page.
            out.print(img_common_home);
            out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n                    <td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                  </tr>\r\n\r\n                  <tr>\r\n                    <td colspan=\"3\">&nbsp;</td>\r\n                  </tr>\r\n                </table>\r\n              </td>\r\n              <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                  <tr>\r\n                    <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
            out.print(img_common_home);
            out.write("/1p.gif\"></td>\r\n                  </tr>\r\n                </table></td>\r\n            </tr>\r\n\r\n            ");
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
            out.write("\r\n");
            out.write("\r\n");
            out.write("          </table>\r\n");
            out.write("      </td>\r\n");
            out.write("    </tr>\r\n");
            out.write("  </table>\r\n");
            out.write("</body>\r\n");
            // Ends the html tag's single pass; any value other than EVAL_BODY_AGAIN closes the
            // loop.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // doEndTag writes the closing html element.
        if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE) {
          return;
        }
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      out.write("\r\n");
    } catch (Throwable t) {
      // SkipPageException is the normal way a tag ends the page early, so it is swallowed rather
      // than treated as an error.
      if (!(t instanceof SkipPageException)){
        // Restores the page-level writer in case a failure happened while out pointed at a tag
        // body buffer.
        out = _jspx_out;
        // If part of the page was already sent, the remaining buffer is flushed; if nothing was
        // committed, the half-written output is discarded so the error page starts clean.
        // IOException from either call is ignored so the original throwable is the one reported.
        if (out != null && out.getBufferSize() != 0) {
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        }
        // With a page context the throwable is handed on, forwarding to ../error.jsp as set in
        // getPageContext; without one, failure came before the context existed and it is wrapped
        // in a ServletException.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Always returns the page context to the factory, including after early returns from
      // SKIP_PAGE and after errors.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the message for global.title. Like every helper below, it returns true only when
   * doEndTag asks to skip the page, and the caller then returns at once; false means carry on
   * writing.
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
      _jspx_th_bean_message_0.setKey("global.title");
      _jspx_th_bean_message_0.doStartTag();
      // On SKIP_PAGE the reused flag stays false, so the finally block releases this handler
      // instead of pooling it.
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    // Normal end: the handler is back in its pool and the caller continues.
    return false;
  }

  /**
   * Writes its body only when the session attribute shouldRefreshNavTreeView equals the string
   * "true".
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
      // Restricting the search to session scope means a request attribute with the same name has
      // no effect.
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      if (_jspx_eval_logic_equal_0 != Tag.SKIP_BODY) {
        do {
          // The script reloads the fifth frame of the top window, if present, so the navigation
          // tree reflects changes; the guards keep it silent when the page is not inside that
          // frame set.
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
   * Hidden input for the form bean's csrfToken property; it takes the form tag as parent so the
   * value is read from the form's bean.
   */
  private boolean _jspx_meth_html_hidden_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_0 = (HiddenTag) _jspx_tagPool_html_hidden_property.get(HiddenTag.class);
    boolean _jspx_th_html_hidden_0_reused = false;
    try {
      _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_hidden_0.setProperty("csrfToken");
      _jspx_th_html_hidden_0.doStartTag();
      if (_jspx_th_html_hidden_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_0);
      _jspx_th_html_hidden_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_0_reused);
    }
    return false;
  }

  /**
   * Writes queued Struts errors with no attributes set, so the errors tag's default lookup and
   * formatting apply.
   */
  private boolean _jspx_meth_html_errors_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:errors
    ErrorsTag _jspx_th_html_errors_0 = (ErrorsTag) _jspx_tagPool_html_errors.get(ErrorsTag.class);
    boolean _jspx_th_html_errors_0_reused = false;
    try {
      _jspx_th_html_errors_0.setPageContext(_jspx_page_context);
      _jspx_th_html_errors_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_errors_0.doStartTag();
      if (_jspx_th_html_errors_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_errors.reuse(_jspx_th_html_errors_0);
      _jspx_th_html_errors_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_errors_0, _jsp_getInstanceManager(), _jspx_th_html_errors_0_reused);
    }
    return false;
  }

  /**
   * Tests whether a request attribute named success exists; its body, a row holding the message,
   * is written only then.
   */
  private boolean _jspx_meth_logic_present_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    PresentTag _jspx_th_logic_present_0 = (PresentTag) _jspx_tagPool_logic_present_scope_name.get(PresentTag.class);
    boolean _jspx_th_logic_present_0_reused = false;
    try {
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_logic_present_0.setName("success");
      _jspx_th_logic_present_0.setScope("request");
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != Tag.SKIP_BODY) {
        do {
          out.write("\n");
          out.write("          <tr>\n");
          out.write("            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
          // A true result from the nested write tag stops the page from inside this helper as
          // well.
          if (_jspx_meth_bean_write_0(_jspx_th_logic_present_0, _jspx_page_context))
            return true;
          out.write("</font></td>\n");
          out.write("          </tr>\n");
          out.write("\t\t");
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
   * Writes the request's success attribute inside the ok-styled font.
   */
  private boolean _jspx_meth_bean_write_0(JspTag _jspx_th_logic_present_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_0 = (WriteTag) _jspx_tagPool_bean_write_name_filter.get(WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_logic_present_0);
      _jspx_th_bean_write_0.setName("success");
      // With filter set to false the value is written without HTML escaping, so any markup in the
      // stored message reaches the page as markup.
      _jspx_th_bean_write_0.setFilter(false);
      _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_write_name_filter.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }

  /**
   * Heading above the receiver list, key emailNotification.receivers.
   */
  private boolean _jspx_meth_bean_message_1(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_1 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_1.setKey("emailNotification.receivers");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }

  /**
   * Text of the help link beside the heading, key global.help.sign.
   */
  private boolean _jspx_meth_bean_message_2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_2 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_2_reused = false;
    try {
      _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_2.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_2.setKey("global.help.sign");
      _jspx_th_bean_message_2.doStartTag();
      if (_jspx_th_bean_message_2.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_2);
      _jspx_th_bean_message_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_2, _jsp_getInstanceManager(), _jspx_th_bean_message_2_reused);
    }
    return false;
  }

  /**
   * Label above each receiver's email field, key emailNotification.email.address; its parent is
   * the iterate tag, so it repeats per receiver.
   */
  private boolean _jspx_meth_bean_message_3(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_3 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_3_reused = false;
    try {
      _jspx_th_bean_message_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_3.setParent((Tag) _jspx_th_logic_iterate_0);
      _jspx_th_bean_message_3.setKey("emailNotification.email.address");
      _jspx_th_bean_message_3.doStartTag();
      if (_jspx_th_bean_message_3.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_3);
      _jspx_th_bean_message_3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_3, _jsp_getInstanceManager(), _jspx_th_bean_message_3_reused);
    }
    return false;
  }

  /**
   * Renders the email input for the current receiver.
   */
  private boolean _jspx_meth_html_text_0(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:text
    TextTag _jspx_th_html_text_0 = (TextTag) _jspx_tagPool_html_text.get(TextTag.class);
    boolean _jspx_th_html_text_0_reused = false;
    try {
      _jspx_th_html_text_0.setPageContext(_jspx_page_context);
      _jspx_th_html_text_0.setParent((Tag) _jspx_th_logic_iterate_0);
      _jspx_th_html_text_0.setName("receiver");
      _jspx_th_html_text_0.setProperty("email");
      // Indexed mode asks the enclosing iterate tag for the current index, so for index 1 the
      // field is named receiver[1].email and is filled from that receiver's email.
      _jspx_th_html_text_0.setIndexed(true);
      // The size of 32 sets only the visible width; it puts no limit on the length entered.
      _jspx_th_html_text_0.setSize("32");
      _jspx_th_html_text_0.doStartTag();
      if (_jspx_th_html_text_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_text.reuse(_jspx_th_html_text_0);
      _jspx_th_html_text_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_text_0, _jsp_getInstanceManager(), _jspx_th_html_text_0_reused);
    }
    return false;
  }

  /**
   * Label above the subject field, key emailNotification.email.subject.
   */
  private boolean _jspx_meth_bean_message_4(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_4 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_4_reused = false;
    try {
      _jspx_th_bean_message_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_4.setParent((Tag) _jspx_th_logic_iterate_0);
      _jspx_th_bean_message_4.setKey("emailNotification.email.subject");
      _jspx_th_bean_message_4.doStartTag();
      if (_jspx_th_bean_message_4.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_4);
      _jspx_th_bean_message_4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_4, _jsp_getInstanceManager(), _jspx_th_bean_message_4_reused);
    }
    return false;
  }

  /**
   * Subject input, built like the email input: for index 0 the field is named receiver[0].subject.
   */
  private boolean _jspx_meth_html_text_1(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:text
    TextTag _jspx_th_html_text_1 = (TextTag) _jspx_tagPool_html_text.get(TextTag.class);
    boolean _jspx_th_html_text_1_reused = false;
    try {
      _jspx_th_html_text_1.setPageContext(_jspx_page_context);
      _jspx_th_html_text_1.setParent((Tag) _jspx_th_logic_iterate_0);
      _jspx_th_html_text_1.setName("receiver");
      _jspx_th_html_text_1.setProperty("subject");
      _jspx_th_html_text_1.setIndexed(true);
      _jspx_th_html_text_1.setSize("32");
      _jspx_th_html_text_1.doStartTag();
      if (_jspx_th_html_text_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_text.reuse(_jspx_th_html_text_1);
      _jspx_th_html_text_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_text_1, _jsp_getInstanceManager(), _jspx_th_html_text_1_reused);
    }
    return false;
  }

  /**
   * Label above the event list, key emailNotification.system_events.
   */
  private boolean _jspx_meth_bean_message_5(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_5 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_5_reused = false;
    try {
      _jspx_th_bean_message_5.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_5.setParent((Tag) _jspx_th_logic_iterate_0);
      _jspx_th_bean_message_5.setKey("emailNotification.system_events");
      _jspx_th_bean_message_5.doStartTag();
      if (_jspx_th_bean_message_5.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_5);
      _jspx_th_bean_message_5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_5, _jsp_getInstanceManager(), _jspx_th_bean_message_5_reused);
    }
    return false;
  }

  /**
   * Builds the multi-select for the current receiver's systemEvents; the options inside come from
   * a separate helper, and the select uses the receiver's values to mark which ones are selected.
   */
  private boolean _jspx_meth_html_select_0(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  html:select
    SelectTag _jspx_th_html_select_0 = (SelectTag) _jspx_tagPool_html_select.get(SelectTag.class);
    boolean _jspx_th_html_select_0_reused = false;
    try {
      _jspx_th_html_select_0.setPageContext(_jspx_page_context);
      _jspx_th_html_select_0.setParent((Tag) _jspx_th_logic_iterate_0);
      _jspx_th_html_select_0.setName("receiver");
      _jspx_th_html_select_0.setProperty("systemEvents");
      _jspx_th_html_select_0.setIndexed(true);
      // Multiple selection lets a receiver subscribe to several event codes at once; size 7 shows
      // seven rows before scrolling.
      _jspx_th_html_select_0.setMultiple("true");
      // The id is computed per row from the iterate tag's index attribute, so the first receiver's
      // list gets combobox_event_0, the second combobox_event_1, and so on, keeping ids unique on
      // the page.
      _jspx_th_html_select_0.setStyleId((String) PageContextImpl.proprietaryEvaluate("combobox_event_${index}", String.class, _jspx_page_context, null));
      _jspx_th_html_select_0.setSize("7");
      int _jspx_eval_html_select_0 = _jspx_th_html_select_0.doStartTag();
      if (_jspx_eval_html_select_0 != Tag.SKIP_BODY) {
        // Like the iterate tag, the select may ask for its body to be buffered; out then points at
        // that buffer until popBody restores it.
        if (_jspx_eval_html_select_0 != Tag.EVAL_BODY_INCLUDE) {
          out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_html_select_0);
        }
        do {
          out.write("\r\n");
          out.write("                                                           ");
          // The options helper writes into whichever writer is current, which is the select's
          // buffer when one was started.
          if (_jspx_meth_html_options_0(_jspx_th_html_select_0, _jspx_page_context))
            return true;
          out.write("\r\n");
          out.write("                                                    ");
          int evalDoAfterBody = _jspx_th_html_select_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_html_select_0 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_html_select_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_select.reuse(_jspx_th_html_select_0);
      _jspx_th_html_select_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_select_0, _jsp_getInstanceManager(), _jspx_th_html_select_0_reused);
    }
    return false;
  }

  /**
   * Writes one option per element of the collection found under the attribute name system.events,
   * using each element's code as the value and fullDescription as the visible text.
   */
  private boolean _jspx_meth_html_options_0(JspTag _jspx_th_html_select_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:options
    OptionsTag _jspx_th_html_options_0 = (OptionsTag) _jspx_tagPool_html_options.get(OptionsTag.class);
    boolean _jspx_th_html_options_0_reused = false;
    try {
      _jspx_th_html_options_0.setPageContext(_jspx_page_context);
      _jspx_th_html_options_0.setParent((Tag) _jspx_th_html_select_0);
      // The collection is looked up by attribute name, so something earlier in the request must
      // have stored it; this page never sets it.
      _jspx_th_html_options_0.setCollection("system.events");
      _jspx_th_html_options_0.setProperty("code");
      _jspx_th_html_options_0.setLabelProperty("fullDescription");
      _jspx_th_html_options_0.doStartTag();
      if (_jspx_th_html_options_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_options.reuse(_jspx_th_html_options_0);
      _jspx_th_html_options_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_options_0, _jsp_getInstanceManager(), _jspx_th_html_options_0_reused);
    }
    return false;
  }

  /**
   * Hidden input holding the current receiver's email under its indexed name, for example
   * receiver[0].email.
   */
  private boolean _jspx_meth_html_hidden_1(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_1 = (HiddenTag) _jspx_tagPool_html_hidden_indexed.get(HiddenTag.class);
    boolean _jspx_th_html_hidden_1_reused = false;
    try {
      _jspx_th_html_hidden_1.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_1.setParent((Tag) _jspx_th_logic_iterate_0);
      _jspx_th_html_hidden_1.setIndexed(true);
      _jspx_th_html_hidden_1.setName("receiver");
      _jspx_th_html_hidden_1.setProperty("email");
      _jspx_th_html_hidden_1.doStartTag();
      if (_jspx_th_html_hidden_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_hidden_indexed.reuse(_jspx_th_html_hidden_1);
      _jspx_th_html_hidden_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_1, _jsp_getInstanceManager(), _jspx_th_html_hidden_1_reused);
    }
    return false;
  }

  /**
   * Hidden input holding the current receiver's subject under its indexed name, for example
   * receiver[0].subject.
   */
  private boolean _jspx_meth_html_hidden_2(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_2 = (HiddenTag) _jspx_tagPool_html_hidden_indexed.get(HiddenTag.class);
    boolean _jspx_th_html_hidden_2_reused = false;
    try {
      _jspx_th_html_hidden_2.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_2.setParent((Tag) _jspx_th_logic_iterate_0);
      _jspx_th_html_hidden_2.setIndexed(true);
      _jspx_th_html_hidden_2.setName("receiver");
      _jspx_th_html_hidden_2.setProperty("subject");
      _jspx_th_html_hidden_2.doStartTag();
      if (_jspx_th_html_hidden_2.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_html_hidden_indexed.reuse(_jspx_th_html_hidden_2);
      _jspx_th_html_hidden_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_2, _jsp_getInstanceManager(), _jspx_th_html_hidden_2_reused);
    }
    return false;
  }

  /**
   * Writes the current value of the index attribute, which becomes the suffix of the delete
   * button's name.
   */
  private boolean _jspx_meth_bean_write_1(JspTag _jspx_th_logic_iterate_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_1 = (WriteTag) _jspx_tagPool_bean_write_name.get(WriteTag.class);
    boolean _jspx_th_bean_write_1_reused = false;
    try {
      _jspx_th_bean_write_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_1.setParent((Tag) _jspx_th_logic_iterate_0);
      // Only the name is set, so the whole index object is written as text, for example 2 for the
      // third receiver.
      _jspx_th_bean_write_1.setName("index");
      _jspx_th_bean_write_1.doStartTag();
      if (_jspx_th_bean_write_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_write_name.reuse(_jspx_th_bean_write_1);
      _jspx_th_bean_write_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_1, _jsp_getInstanceManager(), _jspx_th_bean_write_1_reused);
    }
    return false;
  }

  /**
   * Title of the help panel, key help_header.help.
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
      _jspx_th_bean_message_6.setKey("help_header.help");
      _jspx_th_bean_message_6.doStartTag();
      if (_jspx_th_bean_message_6.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_6);
      _jspx_th_bean_message_6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_6, _jsp_getInstanceManager(), _jspx_th_bean_message_6_reused);
    }
    return false;
  }

  /**
   * Help heading for the receivers section, the same key as the heading above the receiver list.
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
      _jspx_th_bean_message_7.setKey("emailNotification.receivers");
      _jspx_th_bean_message_7.doStartTag();
      if (_jspx_th_bean_message_7.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_7);
      _jspx_th_bean_message_7_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_7, _jsp_getInstanceManager(), _jspx_th_bean_message_7_reused);
    }
    return false;
  }

  /**
   * Explanatory help text for the receivers section, key emailNotification.receivers.help.text.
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
      _jspx_th_bean_message_8.setKey("emailNotification.receivers.help.text");
      _jspx_th_bean_message_8.doStartTag();
      if (_jspx_th_bean_message_8.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_8);
      _jspx_th_bean_message_8_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_8, _jsp_getInstanceManager(), _jspx_th_bean_message_8_reused);
    }
    return false;
  }

  /**
   * Help heading for the system events list, key emailNotification.systemEvents.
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
      _jspx_th_bean_message_9.setKey("emailNotification.systemEvents");
      _jspx_th_bean_message_9.doStartTag();
      if (_jspx_th_bean_message_9.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_9);
      _jspx_th_bean_message_9_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_9, _jsp_getInstanceManager(), _jspx_th_bean_message_9_reused);
    }
    return false;
  }

  /**
   * Help text for event code 1001, shown in the font element whose id carries the same code.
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
      _jspx_th_bean_message_10.setKey("emailNotification.systemEvents.1001");
      _jspx_th_bean_message_10.doStartTag();
      if (_jspx_th_bean_message_10.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_10);
      _jspx_th_bean_message_10_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_10, _jsp_getInstanceManager(), _jspx_th_bean_message_10_reused);
    }
    return false;
  }

  /**
   * Help text for event code 1002.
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
      _jspx_th_bean_message_11.setKey("emailNotification.systemEvents.1002");
      _jspx_th_bean_message_11.doStartTag();
      if (_jspx_th_bean_message_11.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_11);
      _jspx_th_bean_message_11_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_11, _jsp_getInstanceManager(), _jspx_th_bean_message_11_reused);
    }
    return false;
  }

  /**
   * Help text for event code 1003.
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
      _jspx_th_bean_message_12.setKey("emailNotification.systemEvents.1003");
      _jspx_th_bean_message_12.doStartTag();
      if (_jspx_th_bean_message_12.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_12);
      _jspx_th_bean_message_12_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_12, _jsp_getInstanceManager(), _jspx_th_bean_message_12_reused);
    }
    return false;
  }

  /**
   * Help text for event code 1004.
   */
  private boolean _jspx_meth_bean_message_13(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_13 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_13_reused = false;
    try {
      _jspx_th_bean_message_13.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_13.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_13.setKey("emailNotification.systemEvents.1004");
      _jspx_th_bean_message_13.doStartTag();
      if (_jspx_th_bean_message_13.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_13);
      _jspx_th_bean_message_13_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_13, _jsp_getInstanceManager(), _jspx_th_bean_message_13_reused);
    }
    return false;
  }

  /**
   * Help text for event code 1005, the last line of the help list before the up arrow.
   */
  private boolean _jspx_meth_bean_message_14(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_14 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_14_reused = false;
    try {
      _jspx_th_bean_message_14.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_14.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_14.setKey("emailNotification.systemEvents.1005");
      _jspx_th_bean_message_14.doStartTag();
      if (_jspx_th_bean_message_14.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_14);
      _jspx_th_bean_message_14_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_14, _jsp_getInstanceManager(), _jspx_th_bean_message_14_reused);
    }
    return false;
  }
}
