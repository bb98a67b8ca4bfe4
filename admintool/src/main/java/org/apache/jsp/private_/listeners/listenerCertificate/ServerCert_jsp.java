/*
 * Renders the listener server-certificate import page of a Struts admin tool and answers each
 * request as a JSP servlet. Outside error dispatches, _jspService rejects methods other than GET,
 * POST, HEAD and OPTIONS. It then opens a buffered page context, picks language-specific image
 * folders from the session or browser locale, and writes the head, a frame-set redirect script and
 * the body. Each Struts tag on the page runs in its own private method, which borrows a handler
 * from a pool built in _jspInit and released in _jspDestroy, sets its attributes, drives its
 * start, body and end calls, and returns true when the tag asks to skip the rest of the page;
 * every caller passes that result upward. The tabPath, _isBase and _fontType values are each
 * stored in page scope by a bean:define method and read back with findAttribute right after it, so
 * those calls must keep their order.
 */
package org.apache.jsp.private_.listeners.listenerCertificate;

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
import org.apache.struts.taglib.html.FileTag;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.html.PasswordTag;
import org.apache.struts.taglib.html.TextareaTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.taglib.logic.NotEqualTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.tomcat.InstanceManager;

/**
 * This page imports a server certificate for listeners. It shows subject, issuer, key pair info,
 * serial number and validity of the bean server_cert. Below that is a multipart form posting to
 * ServerCertificate.do. The form takes the certificate either as pasted Base64 text or as uploaded
 * files, plus a password field, and ends with a help panel.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public final class ServerCert_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  // One factory is shared by all instances. It hands out page contexts and takes them back at the
  // end of each request.
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  // Each entry maps an included file to its last-modified time in milliseconds. When any of these
  // times changes, the container rebuilds this page so the includes' contents are picked up.
  private static Map<String,Long> _jspx_dependants;

  // Package names reported through getPackageImports. Being static final, it must be assigned
  // exactly once, which the second static block does. Static blocks run in source order when the
  // class loads, so both sets exist before any instance answers a call.
  private static final Set<String> _jspx_imports_packages;

  // Declared final without a value here, so the second static block is the one place that assigns
  // it, and it ends up null.
  private static final Set<String> _jspx_imports_classes;

  static {
    // The capacity of 6 matches the six included files listed.
    _jspx_dependants = new HashMap<String,Long>(6);
    // Keys are paths written relative to this page's folder.
    // "/private/listeners/listenerCertificate/../../success.jspf", for example, points at
    // /private/success.jspf once the two ../ steps are applied. All six fragments therefore sit
    // two levels up, in the same folder the page context reaches with "../../error.jsp".
    _jspx_dependants.put("/private/listeners/listenerCertificate/../../success.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/listeners/listenerCertificate/../../LineSeparator.jspf", Long.valueOf(1649248976014L));
    _jspx_dependants.put("/private/listeners/listenerCertificate/../../forcing_frames_tab.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/listeners/listenerCertificate/../../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/listeners/listenerCertificate/../../help_header.html", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/listeners/listenerCertificate/../../content_footer.jspf", Long.valueOf(1649248976018L));
  }

  // Returns the shared static map itself rather than a copy, so anything a caller puts in or
  // removes is seen by every later caller and by every instance of this class.
  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  // Like getDependants, this hands out the live static set, which holds the three package names
  // added in the static block.
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  // Passes the null from the static block straight through. A caller that iterates the result
  // without a null check would throw NullPointerException.
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  static {
    // A HashSet keeps no order, so callers see the three names in no fixed sequence. A name added
    // twice would collapse into one entry.
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // null means no single-class imports are recorded. Only the three package imports above apply.
    _jspx_imports_classes = null;
  }

  // A handler is only taken from a pool for the same tag with the same set of attributes. That is
  // why each combination has its own pool, for example bean:message with key versus key plus
  // bundle. Pooled handlers keep their state between requests, so every use sets all of its
  // attributes again before doStartTag.
  private TagHandlerPool _jspx_tagPool_html_html_lang;
  // Serves the four bean:message calls that give only a key: global.title, global.help.sign twice,
  // and help_header.help. All four read the default message resources.
  private TagHandlerPool _jspx_tagPool_bean_message_key;
  // Used once, for the session-scoped shouldRefreshNavTreeView check. The equal tag that sets
  // name, property and value uses a different pool because its attribute set differs.
  private TagHandlerPool _jspx_tagPool_logic_equal_scope;
  // Holds the define handler that stores the fixed tabPath value. The two defines that capture a
  // body use the pool on the next line instead.
  private TagHandlerPool _jspx_tagPool_bean_define_value_id;
  // Shared by the _isBase and _fontType definitions, which both set only id and take their value
  // from the body. They run one after the other, so after reuse a single handler can serve both.
  private TagHandlerPool _jspx_tagPool_bean_define_id;
  // Serves the seven bean:write calls that read a property of server_cert: base64, subject,
  // issuer, keyPairInfo, htmlSerialNum, validFrom and validTo.
  private TagHandlerPool _jspx_tagPool_bean_write_property;
  private TagHandlerPool _jspx_tagPool_html_form_action;
  private TagHandlerPool _jspx_tagPool_html_hidden_property;
  private TagHandlerPool _jspx_tagPool_html_errors;
  private TagHandlerPool _jspx_tagPool_logic_present_scope;
  // Used only by the write of the success request attribute, which sets name and filter but no
  // property.
  private TagHandlerPool _jspx_tagPool_bean_write_name_filter;
  // The busiest pool. It serves the eighteen bean:message calls that name the certificateResources
  // bundle as well as a key.
  private TagHandlerPool _jspx_tagPool_bean_message_key_bundle;
  // Used by the equal test on server_cert.valid inside the _fontType definition.
  private TagHandlerPool _jspx_tagPool_logic_equal_value_property;
  private TagHandlerPool _jspx_tagPool_logic_notEqual_value_property;
  private TagHandlerPool _jspx_tagPool_html_textarea;
  // Both file inputs use FileTag, but only the first also sets onchange and onkeyup, so the two
  // need separate pools. This pool is for the first input.
  private TagHandlerPool _jspx_tagPool_html_file_onkeyup;
  // Serves the second file input, which sets only name, property, styleId and size.
  private TagHandlerPool _jspx_tagPool_html_file_name;
  private TagHandlerPool _jspx_tagPool_html_password;

  // Both fields are volatile because the getters below use double-checked locking. Without
  // volatile, another thread could see a reference to an object that is not yet fully built.
  private volatile ExpressionFactory _el_expressionfactory;
  // Every tag method's finally block calls _jsp_getInstanceManager, so the first tag released on
  // the first request is what creates this value.
  private volatile InstanceManager _jsp_instancemanager;

  // The factory is created on first use and at most once per servlet instance, under the
  // instance's own lock.
  public ExpressionFactory _jsp_getExpressionFactory() {
    if (_el_expressionfactory == null) {
      synchronized (this) {
        // This second check runs inside the lock. A thread that waited at the synchronized line
        // finds the value the previous thread stored and skips creating another one.
        if (_el_expressionfactory == null) {
          // The expression factory comes from the JSP application context of this servlet's
          // context, so all pages in the same web application get it from the same source.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    return _el_expressionfactory;
  }

  // The instance manager is built lazily with the same locking as the expression factory. It
  // releases tag handlers that leave their pools.
  public InstanceManager _jsp_getInstanceManager() {
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          // This needs the servlet config, which exists only after the servlet has been
          // initialised. The first call comes from a request, which arrives after that point.
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  // Every pool must exist before the first request. Each pool reads its size from the servlet
  // config.
  public void _jspInit() {
    // If these assignments had not run, the first get on a null pool field in _jspService would
    // throw NullPointerException, and the catch block would pass it to the error page. Each call
    // returns a new, separate pool even though the arguments are the same.
    _jspx_tagPool_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_scope = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_value_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_form_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_errors = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_present_scope = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_write_name_filter = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key_bundle = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_notEqual_value_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_textarea = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_file_onkeyup = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_file_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_password = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  // This releases all pooled handlers when the servlet is taken out of service. Any pool added in
  // _jspInit needs a matching release here.
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_scope.release();
    _jspx_tagPool_bean_define_value_id.release();
    _jspx_tagPool_bean_define_id.release();
    _jspx_tagPool_bean_write_property.release();
    _jspx_tagPool_html_form_action.release();
    _jspx_tagPool_html_hidden_property.release();
    _jspx_tagPool_html_errors.release();
    _jspx_tagPool_logic_present_scope.release();
    _jspx_tagPool_bean_write_name_filter.release();
    _jspx_tagPool_bean_message_key_bundle.release();
    _jspx_tagPool_logic_equal_value_property.release();
    _jspx_tagPool_logic_notEqual_value_property.release();
    _jspx_tagPool_html_textarea.release();
    _jspx_tagPool_html_file_onkeyup.release();
    _jspx_tagPool_html_file_name.release();
    // This is the eighteenth release. It matches the eighteen pool fields and the eighteen
    // assignments in _jspInit.
    _jspx_tagPool_html_password.release();
  }

  // Writes the whole page for one request. Each request gets its own page context and its own
  // locals. The pools and the two lazily built fields are shared by all requests handled by this
  // instance.
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
        throws IOException, ServletException {

    // The method check is skipped for ERROR dispatches, so this page can still render as part of
    // error handling for a request made with any method. OPTIONS gets only an Allow header and an
    // empty body. Any method other than GET, POST or HEAD gets a 405 with the same Allow header.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      // equals is case-sensitive, so a request method written as "get" in lower case does not
      // count as GET and ends with the 405 response below.
      final String _jspx_method = request.getMethod();
      // OPTIONS returns before the try block. No page context is taken, no session is joined or
      // created, and the finally block that releases the page context is never entered.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Reached for any method other than the four named, for example PUT or DELETE. HEAD passes
      // this test and the page is rendered as for GET.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        // sendError commits the response with status 405. The return that follows keeps the page
        // from writing anything after that.
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    final PageContext pageContext;
    // session and out start as null so they have a value on every path, including when
    // getPageContext throws before they are set.
    HttpSession session = null;
    final ServletContext application;
    JspWriter out = null;
    // Holds the writer obtained from the page context. The catch block resets out from this copy,
    // so error cleanup always works on that writer.
    JspWriter _jspx_out = null;
    // Stays null until getPageContext succeeds. The catch block uses that null to choose between
    // handing the error to the page context and throwing a ServletException.
    PageContext _jspx_page_context = null;


    try {
      // The content type and its UTF-8 charset are set before the page context creates its writer,
      // so every character written below is encoded as UTF-8. Setting the charset after the writer
      // exists would not change the encoding.
      response.setContentType("text/html;charset=UTF-8");
      // Exceptions passed to handlePageException go to "../../error.jsp". The true after it joins
      // or creates an HTTP session, so session is normally non-null below. The buffer holds 8192
      // characters and autoFlush is true, so once more than 8192 characters are written the
      // response is committed. After that the catch block can only flush, not discard, what was
      // sent.
      pageContext = _jspxFactory.getPageContext(this, request, response, "../../error.jsp", true, 8192, true);
      // pageContext is final and is assigned only inside the try, so Java does not let the catch
      // and finally blocks read it. They use this copy instead.
      _jspx_page_context = pageContext;
      // application is used further down only for getRealPath on the image folder.
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      // out writes into the 8192-character page buffer. The tag methods also write through the
      // page context's current writer, which is this one unless a body buffer is pushed.
      out = pageContext.getOut();
      _jspx_out = out;

      // Nothing has been written before this point, so the doctype line is preceded only by the
      // line breaks at the start of this same string.
      out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      //  html:html
      HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_tagPool_html_html_lang.get(HtmlTag.class);
      // The flag tells releaseTag in the finally block whether the handler went back into its
      // pool. It stays false when an exception or SKIP_PAGE ends the tag early. In that case the
      // handler is released and dropped rather than reused, so a half-used handler never reaches
      // another request. The same pattern holds for every tag method in this class.
      boolean _jspx_th_html_html_0_reused = false;
      // The try starts right after the handler is obtained, so releaseTag in the finally runs for
      // it on every path, including the early returns inside.
      try {
        // The page context and parent are set first because the tag reads them in doStartTag. A
        // null parent marks html:html as the outermost tag on the page.
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        // With lang set to true, the html element gets a lang attribute taken from the current
        // locale.
        _jspx_th_html_html_0.setLang(true);
        // The result decides whether the head and body below are written at all. On SKIP_BODY the
        // page would hold only the doctype and the html element itself.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        // Any result other than SKIP_BODY enters the loop. Nothing here pushes a body buffer, so
        // the head and body text go straight to out.
        if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
          do {
            out.write("\r\n<head>\r\n<title>");
            // Each tag method returns true when a tag asked to skip the rest of the page.
            // Returning here stops all further output, and the enclosing finally blocks still
            // release the tags and the page context.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, pageContext))
              return;
            // The stylesheet URL, like importCert.js and the error page, starts with ../../. From
            // listeners/listenerCertificate that leads back to the folder two levels up.
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

		// getContextPath is "" for the root context and otherwise starts with a slash, for example
		// "/app". home is the prefix for every image URL built below.
		String context = request.getContextPath();
		String home = context;
		if("".equals(context)) {
			context = "";
			home = "";
		}
		
		// lang can stay empty. A locale without a language, such as one built from a country
		// alone, gives "" from getLanguage. dir is then "img_", and that folder is checked on disk
		// like any other.
		String lang = "";
		Locale locale = null;
		if(session != null)
		{
			// A locale stored by Struts in the session wins over the browser's.
			// request.getLocale() falls back to the server default when no Accept-Language header
			// is sent, so locale is never null past the block below.
			locale = (Locale) session.getAttribute(org.apache.struts.Globals.LOCALE_KEY);
			// Only a non-null session locale is used. A missing attribute falls through to the
			// browser locale below.
			if(locale != null)
			{
				// For a session locale fr_CH, lang becomes "fr", and the folder checked below is
				// img_fr.
				lang = locale.getLanguage();
			}
		}
		// The browser locale is only used when no session locale was found. In that case lang
		// follows it.
		if(locale == null)
		{
			locale = request.getLocale();
			// With no session locale and a browser asking for en-US, lang is "en" and dir is
			// "img_en".
			lang = locale.getLanguage();
		}
		// imgsDir is a path inside the web application and is used twice: once resolved to a disk
		// folder to test for the language folder, and once prefixed with home to build image URLs.
		String imgsDir = "/private/imgs";
		// For example, locale de_DE gives lang "de" and dir "img_de".
		String dir = "img_" + lang;
		// getRealPath returns null when the web application is not available as a directory. The
		// built file path then starts with "null" and the exists check normally fails, so the
		// shared img folder is used.
		String rpath = application.getRealPath(imgsDir);
		// The separator is always a forward slash. java.io.File accepts it on Windows too, so the
		// existence test works on either platform.
		File f = new File(rpath + "/" + dir);
		
		String imgHome;
		// With context "/app" and a folder img_de present on disk, imgHome is
		// "/app/private/imgs/img_de". Without that folder it is "/app/private/imgs/img".
		if(f.exists())
		{
			imgHome = home + imgsDir + "/" + dir;
		}
		else
		{
			// For lang "en" with no img_en folder, the save button image comes from the img
			// folder. The common spacer images under imgPath are not affected by this choice.
			imgHome = home + imgsDir + "/img";
		}
	
		// imgPath is used for all spacer and arrow images, for example
		// "/app/private/imgs/img_common/1p.gif". It does not depend on the language.
		String imgPath = home + imgsDir + "/img_common";
		
		// Ressourcen definieren
		ResourceBundle appBundle = 
		ResourceBundle.getBundle(Util.getApplicationResources_Path(), locale);
		// Each getBundle call throws MissingResourceException when no bundle exists under the base
		// name Util returns, neither for the locale nor as a default. The outer catch then hands
		// that exception to the error page. The locale chosen above is used here too, so a session
		// locale takes precedence over the browser's.
		ResourceBundle cBundle = 
		ResourceBundle.getBundle(Util.getCertificateResources_Path(), locale);
		// appMessages comes from a static field shared by all requests rather than from a lookup
		// per request. No locale is applied at this point.
		PropertyMessageResources appMessages = 
		XmlPipeForm._messages_for_jsp_pmr;
		ResourceBundle mBundle = 
		ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), locale);
		ResourceBundle oBundle = 
		ResourceBundle.getBundle(Util.getOptions_Path(), locale);
		

            out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
            // context is printed between double quotes as a JavaScript string. For the root
            // context it is the empty string "".
            out.print( "\"" + context + "\"" );
            out.write(";\r\n</script>\r\n\r\n\r\n");
            // These two single-character writes put one CRLF between the script block above and
            // the refresh check.
            out.write('\r');
            out.write('\n');
            // This emits a script that reloads the fifth frame of the top window. It does so only
            // when the session attribute shouldRefreshNavTreeView equals "true".
            if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, pageContext))
              return;
            out.write('\r');
            out.write('\n');
            out.write('\r');
            out.write('\n');
            // This stores the tab path under "tabPath". The next Java statement reads it back.
            if (_jspx_meth_bean_define_0(_jspx_th_html_html_0, pageContext))
              return;

	// findAttribute searches page, request, session and application scope in that order. The
	// bean:define call just above has stored "tabPath", so this lookup yields that fixed string.
	String path = (String) pageContext.findAttribute("tabPath"); 

            out.write('\r');
            out.write('\n');
            // This script moves the whole window to the frame set when this page is loaded outside
            // private/index.jsp. For the root context "", the inner condition is true: the length
            // is 0 and lastIndexOf("/") equals length - 1 = -1. So no slash is added and prefix
            // becomes "private/". For context "/app" the inner condition is false, a slash is
            // appended and prefix becomes "/app/private/". The target is then, for example,
            // "/app/private/index.jsp?listeners/ListenersTab.jsp?tabName=listenerscert&subTabName=import".
            // The JavaScript variable context is set by the script block written earlier in the
            // head, so that block must stay ahead of this one.
            out.write("<script type=\"text/javascript\">\r\n<!--\r\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n  ");
	// XSS: Replace/mitigate input
		  		
		  String findRegEx = "(?i)%22|\"|&quot;|%27|'|&apos;|<|&lt;|%3c|>|&gt;|%3e|//|%2f|;";
		  // The case-insensitive pattern deletes every double quote, single quote, angle bracket,
		  // double slash and semicolon from path, whether literal, as a %xx escape or as an HTML
		  // entity, before path is printed into the JavaScript string below. With the tabPath
		  // defined above, "listeners/ListenersTab.jsp?tabName=listenerscert&subTabName=import"
		  // contains none of these and passes through unchanged. A value like "a%3Cb'c" would come
		  // out as "abc". path must not be null here: replaceAll on null throws
		  // NullPointerException, and the outer catch hands that to the error page. The
		  // bean:define call just above is what guarantees a value.
		  String path_replaced = path.replaceAll(findRegEx, "");

            // The redirect target is prefix, then index.jsp?, then the cleaned path, all inside
            // one JavaScript string whose surrounding double quotes come from the literal text
            // here.
            out.write("\r\n\r\n  top.location.href = prefix + \"index.jsp?");
            // The %xx forms listed in the pattern are removed as plain text. So %22 or %3c written
            // in path is dropped rather than printed for the browser to decode.
            out.print(path_replaced);
            out.write("\";\r\n}\r\n//-->\r\n</script>");
            // Inline scripts further down call setRadio, updateRadioContent, updateVisibility and
            // initRadios, and none of them is defined in this page's own markup. The script file
            // loaded here is the only external script the page includes, so it has to come before
            // those calls.
            out.write("\r\n<script type=\"text/javascript\" src=\"../../importCert.js\"></script>\r\n</head>\r\n\r\n<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n  ");
            // This stores server_cert.base64 under "_isBase". It is read back right after.
            if (_jspx_meth_bean_define_1(_jspx_th_html_html_0, pageContext))
              return;
  // findAttribute searches page scope first, which is where the define just stored _isBase. The
  // text captured from server_cert.base64 is therefore found before any attribute of the same name
  // in another scope.
  String _isBase = (String) pageContext.findAttribute("_isBase"); 
            out.write("\r\n  ");
		  // _isBase carries the body text of the bean:define above, which is the base64 property
		  // of server_cert. It falls back to "false" when findAttribute finds nothing under that
		  // name in any scope.
		  _isBase = _isBase != null ? _isBase : "false";
		
            // isBase64 becomes a page-global JavaScript variable holding the text of _isBase. It
            // is written before the form, so it already exists when the scripts inside the form
            // run, including initRadios() at the form's end.
            out.write("\r\n  <script type=\"text/javascript\">\r\n   <!--\r\n\t isBase64='");
            // The value is printed between single quotes without escaping. When _isBase is "true"
            // the script line reads isBase64='true', and with the fallback it reads
            // isBase64='false'.
            out.print(_isBase);
            out.write("';\r\n   //-->\r\n  </script>\r\n\r\n  ");
            // imgPath and imgHome are locals of _jspService. The form body is written in a
            // separate method, so they are handed over as arguments.
            if (_jspx_meth_html_form_0(_jspx_th_html_html_0, pageContext, imgPath, imgHome))
              return;
            // The body element is closed here. The closing html element comes later, from the html
            // tag's doEndTag.
            out.write("\r\n</body>\r\n");
            // The body repeats as long as the tag answers EVAL_BODY_AGAIN. Any other answer leaves
            // the loop. The same rule applies to every do/while loop in this class.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        // SKIP_PAGE from the html end tag ends the page. Returning still passes through both
        // finally blocks.
        if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE)
          return;
        // The handler goes back into its pool only after a normal end. The flag then keeps
        // releaseTag from discarding it.
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        // This always runs. It either returns the handler to the pool or releases it through the
        // instance manager, depending on the flag.
        JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
    } catch (Throwable t) {
      // SkipPageException signals a deliberate stop and is swallowed without error handling. For
      // every other Throwable, output still in the buffer is discarded when nothing has been sent
      // yet, so the error page starts on an empty buffer. Once the response is committed, the
      // buffer is flushed instead, since the sent part cannot be taken back. An IOException during
      // this cleanup is ignored so the original Throwable is still the one reported.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // A buffer size of 0 would mean an unbuffered writer with nothing to clear or flush. With
        // the 8192 set above, the check passes whenever out exists.
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // handlePageException forwards to the error page named in getPageContext. If the page
        // context was never obtained, the Throwable is wrapped in a ServletException for the
        // container.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // This runs on every exit, including the early returns taken when a nested tag answers
      // SKIP_PAGE. The page context therefore always goes back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  // This writes the localized text for global.title from the default message resources into the
  // title element.
  private boolean _jspx_meth_bean_message_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_0 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
      // global.title names no bundle, so its text comes from the default message resources, in the
      // locale Struts selects for this request.
      _jspx_th_bean_message_0.setKey("global.title");
      // The result of doStartTag is not used because this message tag has no body. Only the end
      // tag's answer can stop the page.
      _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    // false lets _jspService go on to write the closing title element and the rest of the head.
    return false;
  }

  // With session scope, the tag compares the session attribute shouldRefreshNavTreeView against
  // "true". Any other value leaves the page without the reload script.
  private boolean _jspx_meth_logic_equal_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_0 = (EqualTag) _jspx_tagPool_logic_equal_scope.get(EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setValue("true");
      _jspx_th_logic_equal_0.setScope("session");
      // On a match the body is written once, because this tag does not ask for another pass and
      // the loop runs a single time. A missing attribute and a different value both skip the body.
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      if (_jspx_eval_logic_equal_0 != Tag.SKIP_BODY) {
        do {
          // top.frames[4] is tested before use, so the script does nothing when the page has no
          // frame set with at least five frames.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_equal_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_equal_scope.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    return false;
  }

  // The fixed value becomes tabPath and reappears in the redirect URL. Changing it changes which
  // tab index.jsp opens after that redirect.
  private boolean _jspx_meth_bean_define_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    //  bean:define
    DefineTag _jspx_th_bean_define_0 = (DefineTag) _jspx_tagPool_bean_define_value_id.get(DefineTag.class);
    boolean _jspx_th_bean_define_0_reused = false;
    try {
      _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_define_0.setParent((Tag) _jspx_th_html_html_0);
      // The value is stored as given. Its query part carries tabName=listenerscert and
      // subTabName=import, which the later redirect passes to index.jsp unchanged through the
      // character filter.
      _jspx_th_bean_define_0.setValue("listeners/ListenersTab.jsp?tabName=listenerscert&subTabName=import");
      _jspx_th_bean_define_0.setId("tabPath");
      // With value set the tag needs no body, so the result of doStartTag is not checked. The
      // default target scope is page, which is the first scope findAttribute searches.
      _jspx_th_bean_define_0.doStartTag();
      if (_jspx_th_bean_define_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_define_value_id.reuse(_jspx_th_bean_define_0);
      _jspx_th_bean_define_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
    }
    return false;
  }

  // When doStartTag asks for a buffered body, the body's output goes into a body buffer instead of
  // the response, and popBody restores the page writer afterwards. The define tag takes that
  // buffered text as the value it stores under _isBase. Nested tag methods must therefore write
  // through the page context's current writer, not the response.
  private boolean _jspx_meth_bean_define_1(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:define
    DefineTag _jspx_th_bean_define_1 = (DefineTag) _jspx_tagPool_bean_define_id.get(DefineTag.class);
    boolean _jspx_th_bean_define_1_reused = false;
    try {
      _jspx_th_bean_define_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_define_1.setParent((Tag) _jspx_th_html_html_0);
      // Neither value nor name is set, so the buffered body below is the only source of the stored
      // string.
      _jspx_th_bean_define_1.setId("_isBase");
      int _jspx_eval_bean_define_1 = _jspx_th_bean_define_1.doStartTag();
      if (_jspx_eval_bean_define_1 != Tag.SKIP_BODY) {
        // EVAL_BODY_INCLUDE would write the body straight to the page. Only the other non-skip
        // result gets a buffer, and the same test below decides whether popBody runs, so push and
        // pop always match.
        if (_jspx_eval_bean_define_1 != Tag.EVAL_BODY_INCLUDE) {
          out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_1);
        }
        do {
          // When the body is buffered, this whitespace and the bean:write output go into the body
          // buffer rather than the page, because out now points at it.
          out.write("\r\n    ");
          // The nested write gets the define tag as its parent and writes through the page
          // context's current writer, so its output joins the same buffer.
          if (_jspx_meth_bean_write_0(_jspx_th_bean_define_1, _jspx_page_context))
            return true;
          out.write("\r\n  ");
          int evalDoAfterBody = _jspx_th_bean_define_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_bean_define_1 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_bean_define_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_1);
      _jspx_th_bean_define_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_1, _jsp_getInstanceManager(), _jspx_th_bean_define_1_reused);
    }
    return false;
  }

  // This writes server_cert.base64. The parent is the define tag, so the text lands in _isBase
  // rather than in the page.
  private boolean _jspx_meth_bean_write_0(JspTag _jspx_th_bean_define_1, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_0 = (WriteTag) _jspx_tagPool_bean_write_property.get(WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_bean_define_1);
      // The value is read through the bean's base64 getter, and its text becomes the body captured
      // for _isBase.
      _jspx_th_bean_write_0.setProperty("base64");
      _jspx_th_bean_write_0.setName("server_cert");
      _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }

  // imgPath: common image folder, imgHome: language specific image folder
  private boolean _jspx_meth_html_form_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context, String imgPath, String imgHome)
          throws Throwable {
    // This method emits the whole form body: the certificate details, the Base64 paste area, both
    // file inputs, the password field, the save button and the help panel. Any nested method
    // returning true means SKIP_PAGE and is passed up unchanged to _jspService, which then stops.
    JspWriter out = _jspx_page_context.getOut();
    //  html:form
    FormTag _jspx_th_html_form_0 = (FormTag) _jspx_tagPool_html_form_action.get(FormTag.class);
    boolean _jspx_th_html_form_0_reused = false;
    try {
      _jspx_th_html_form_0.setPageContext(_jspx_page_context);
      _jspx_th_html_form_0.setParent((Tag) _jspx_th_html_html_0);
      // The form tag turns this path into a URL that includes the context path and looks up the
      // action mapping for it. The bean of that mapping supplies csrfToken, cert and password,
      // which name no bean of their own.
      _jspx_th_html_form_0.setAction("/private/listeners/listenerCertificate/ServerCertificate.do");
      // multipart/form-data is needed so the two file inputs send file contents. With the default
      // form encoding only the file names would be posted.
      _jspx_th_html_form_0.setEnctype("multipart/form-data");
      // The style text closes the style attribute early, so the rendered form tag also carries
      // autocomplete="off". This works only as long as the tag writes its style value without
      // escaping quotes. The trailing quote is supplied by the tag itself.
      _jspx_th_html_form_0.setStyle("height: 100%; margin: 0; padding: 0;\" autocomplete=\"off");
      // The form's bean is available to the nested field tags only between doStartTag and
      // doEndTag, so every field method must be called inside this loop.
      int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
      if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
        do {
          out.write("\r\n  ");
          // The hidden field renders the form bean's csrfToken property. It has to stay inside the
          // form tag so the value is posted together with the form.
          if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          // The outer table splits the page into two rows of 80% and 20% of the height. The upper
          // row holds the certificate details and the import fields, and the lower row holds the
          // help panel.
          out.write("\r\n    <table class=\"tab-content\" id=\"tb\" width=\"100%\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n      <tr style=\"height: 80%;\">\r\n        <td>\r\n          <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n              <!-- %@ include file=\"../../tabUtility/line_header.html\" % -->\r\n\r\n\t\t\t<!--                MIDDLE CONTENT                     -->\r\n\r\n\t\t\t<tr>\r\n\t\t      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          // Every spacer image on the page is the same 1p.gif under imgPath. Its on-screen size
          // comes from the width and height attributes, not from the file.
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          // The content column is a centred table 636 pixels wide with three columns. The spacer
          // and separator rows below use colspan 3 to span it.
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t<!-- 460  -->\r\n\t\t        <td align=\"center\" class=\"bgcontent\" style=\"margin: 0; padding: 10;\">\r\n\t\t          <table align=\"center\" width=\"636\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t            <tr>\r\n\t\t               \t<!-- height=\"10\" -->\r\n\t\t                <td height=\"1\" colspan=\"3\"><img src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t  ");
          // The errors tag sits directly in a table row and writes whatever error messages are
          // queued for this request. With none queued it writes nothing.
          if (_jspx_meth_html_errors_0(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("\r\n\t\t\t\t\t</tr>\r\n\r\n\t\t            ");
          out.write('\t');
          out.write('\t');
          // Both the errors tag and the success check run on every request, and each adds output
          // only when its data is there.
          if (_jspx_meth_logic_present_0(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write('\n');
          out.write("\r\n\r\n\t\t            <tr>\r\n\t\t            \t<!-- height=\"10\" -->\r\n\t\t                <td height=\"1\" colspan=\"3\"><img src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"normal\">");
          // The next rows each pair a certificateResources label with one server_cert property:
          // subject, issuer, keyPairInfo, htmlSerialNum and validFrom. The validTo row comes after
          // _fontType is defined.
          if (_jspx_meth_bean_message_1(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"content\">");
          if (_jspx_meth_bean_write_2(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\r\n\t\t            <tr>\r\n\t\t             \t<td><font class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_message_2(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"content\">");
          if (_jspx_meth_bean_write_3(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\r\n\t\t\t\t\t  <tr>\r\n\t\t\t\t\t\t  <td><font class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_message_3(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t  <td><font class=\"font\" id=\"content\">");
          if (_jspx_meth_bean_write_4(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n\t\t\t\t\t\t  <td width=\"20\">&nbsp;</td>\r\n\t\t\t\t\t  </tr>\r\n\t\t            <tr>\r\n\t\t                <td height=\"10\" colspan=\"3\"><img src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td><font class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_message_4(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"content\">");
          if (_jspx_meth_bean_write_5(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td height=\"10\" colspan=\"3\"><img src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td><font class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_message_5(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"content\">");
          if (_jspx_meth_bean_write_6(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\r\n\t\t            ");
          // The define must run before the valid-to row, because the id printed into that row is
          // read from _fontType right after this call.
          if (_jspx_meth_bean_define_2(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          // After the define call, _fontType is the id for the font element around the valid-to
          // value. It is "content" when server_cert.valid equals "true" and "error" otherwise,
          // taken from the define body. Its value is printed unquoted-escaped inside the id
          // attribute below.
          String _fontType = (String) _jspx_page_context.findAttribute("_fontType");
          out.write("\r\n\r\n\t\t            <tr>\r\n\t\t                <td><font class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_message_6(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"");
          out.print( _fontType );
          out.write('"');
          out.write('>');
          // When server_cert.valid is not "true", the validTo value appears in the font with id
          // error. It is the only value cell whose font id depends on data.
          if (_jspx_meth_bean_write_7(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td height=\"10\" colspan=\"3\"><img src=\"");
          out.print(imgPath);
          // Both radio inputs share the name base64, so at most one is selected and the posted
          // value is "true" or "false". The links call setRadio with the same two strings. The
          // font ids radio_true, font_true_0, radio_false, font_false_0 and font_false_1 are how
          // scripts find the labels to switch between the radio_off style and others.
          out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\r\n\t\t            <tr>\r\n\t\t              <td colspan=\"3\">\r\n\t\t                <input type=\"radio\" name=\"base64\" value=\"true\" onclick=\"updateRadioContent()\" style=\"vertical-align: middle;\">\r\n\t\t                  <a href=\"javascript:setRadio('true')\" style=\"vertical-align: middle;\">\r\n\t\t                    <font id=\"radio_true\" class=\"radio_off\">");
          if (_jspx_meth_bean_message_7(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          // The Base64 block sits in a nested full-width table. Its first row holds a 20-pixel
          // indent, the paste label and a right-aligned help link, and its second row holds the
          // cert textarea.
          out.write("</font>\r\n\t\t                  </a>\r\n\t\t                </input>\r\n\t\t              </td>\r\n\t\t            </tr>\r\n\t\t            <!--            BASE64                -->\r\n\t\t            <tr>\r\n\t\t              <td colspan=\"3\">\r\n\t\t                <table border=\"0\" cellspacing=\"0\" width=\"100%\" cellpadding=\"0\" style=\"padding: 0; margin: 0;\">\r\n\t\t\t              <tr>\r\n\t\t\t\t\t\t\t<td width=\"20\">&nbsp;</td>\r\n\t\t\t\t\t\t\t<td colspan=\"1\"><font id=\"font_true_0\" class=\"radio_off\">");
          if (_jspx_meth_bean_message_8(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          // This href must match the anchor name hilfe_header_cert in the help panel further down.
          // Renaming one side without the other breaks the jump.
          out.write("</font></td>\r\n\t\t\t\t\t\t\t<td width=\"20\" align=\"right\" valign=\"bottom\"><a href=\"#hilfe_header_cert\" class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_message_9(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</a></td>\r\n\t\t\t              </tr>\r\n\t\t\t              <tr>\r\n\t\t\t\t\t\t\t<td width=\"20\">&nbsp;</td>\r\n\t\t\t\t\t\t\t<td colspan=\"1\">");
          // The textarea posts its text as cert, separately from the value of the base64 radio
          // pair. Which of the two inputs counts is left to the code that handles the post.
          if (_jspx_meth_html_textarea_0(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</td>\r\n\t\t\t\t\t\t\t<td width=\"20\">&nbsp;</td>\r\n\t\t\t              </tr>\r\n\t\t                </table>\r\n\t\t              </td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td height=\"10\" colspan=\"3\"><img src=\"");
          out.print(imgPath);
          // This is the second radio of the base64 pair. Its value "false" selects the file upload
          // path.
          out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\t\t            <!--            /BASE64                -->\r\n\r\n\t\t            <!--            FILE                  -->\r\n\t\t            <tr>\r\n\t\t              <td colspan=\"3\">\r\n\t\t                <input type=\"radio\" name=\"base64\" value=\"false\" onclick=\"updateRadioContent()\" style=\"vertical-align: middle;\">\r\n\t\t                  <a href=\"javascript:setRadio('false')\" style=\"vertical-align: middle;\">\r\n\t\t                    <font id=\"radio_false\" class=\"radio_off\">");
          if (_jspx_meth_bean_message_10(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font>\r\n\t\t                  </a>\r\n\t\t                </input>\r\n\t\t              </td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t              <td colspan=\"3\">\r\n\t\t                <table border=\"0\" cellspacing=\"0\" width=\"100%\" cellpadding=\"0\" style=\"padding: 0; margin: 0;\">\r\n\t\t\t              <tr>\r\n\t\t\t\t\t\t\t<td style=\"width: 20;\">&nbsp;</td>\r\n\t\t\t\t\t\t\t<td colspan=\"1\">\r\n\t\t\t\t\t\t\t\t<font id=\"font_false_0\" class=\"radio_off\">\r\n\t\t\t\t\t\t\t\t\t");
          if (_jspx_meth_bean_message_11(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          // This href must match the anchor name hilfe_header_cert_file in the help panel. Keep
          // both names in step.
          out.write("\r\n\t\t\t\t\t\t\t\t</font>\r\n\t\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t\t<td width=\"20\" align=\"right\" valign=\"bottom\"><a href=\"#hilfe_header_cert_file\" class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_message_12(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</a></td>\r\n\t\t\t              </tr>\r\n\r\n\t                      <tr>\r\n\t                        <td style=\"width: 20;\">&nbsp;</td>\r\n\t                        <td height=\"16\" colspan=\"1\" align=\"left\">\r\n\t\t\t                    ");
          // The first file input sits in a 16-pixel-high cell of its own row. The second input
          // follows in the div written next.
          if (_jspx_meth_html_file_0(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          // The div uploadFile2_div holds the second file input. updateVisibility() runs right
          // after the closing div, so both file inputs and the div exist when it runs. Moving the
          // script above them would leave it without its elements.
          out.write("\r\n\t\t\t                </td>\r\n\t\t\t                <td width=\"20\">&nbsp;</td>\r\n\t                      </tr>\r\n\r\n\t                      <tr>\r\n\t                        <td style=\"width: 20;\">&nbsp;</td>\r\n\t                        <td colspan=\"2\">\r\n\t                          <div id=\"uploadFile2_div\" style=\"visibility: hiddin; visibility :hide;\">\r\n\t                            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\r\n\t                              <tr>\r\n\t                                <td colspan=\"2\"><font id=\"font_false_1\" class=\"radio_off\">");
          if (_jspx_meth_bean_message_13(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font></td>\r\n\t\t\t\t\t\t\t      </tr>\r\n\t                              <tr>\r\n\t                                <td height=\"16\" colspan=\"1\">");
          // The second file input and its label share uploadFile2_div, so showing or hiding the
          // div affects both together.
          if (_jspx_meth_html_file_1(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</td>\r\n\t\t\t                        <td width=\"20\">&nbsp;</td>\r\n\t                              </tr>\r\n\t                            </table>\r\n\t                          </div>\r\n\t                          <script type=\"text/javascript\">\r\n\t                            <!--\r\n\t                              updateVisibility();\r\n\t                            //-->\r\n\t                          </script>\r\n\t                        </td>\r\n\t\t\t              </tr>\r\n\r\n\t\t                </table>\r\n\t\t              </td>\r\n\t\t            </tr>\r\n\r\n\t\t      <!--                 /FILE                             -->\r\n\r\n\t\t        <tr>\r\n\t                <td height=\"10\" colspan=\"3\"><img src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t            </tr>\r\n\r\n\t\t  \t\t<tr>\r\n\t\t\t\t    <td colspan=\"3\">\r\n\t\t\t\t   \t\t");
          // The separator is a three-row table 99% wide: an 8-pixel gap, a 2-pixel row with class
          // bg that forms the line, and another 8-pixel gap.
          out.write("<!-- Line Seperator -->\r\n<table align=\"center\" width=\"99%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n<tr>\r\n            <td align=\"right\" width=\"1\" height=\"8\" class=\"\"  colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\"/></td>\r\n</tr>\r\n<tr>\r\n            <td align=\"center\" width=\"1\" height=\"2\" class=\"bg\"  colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\"/></td>\r\n</tr>\r\n<tr>\r\n            <td align=\"left\" width=\"1\" height=\"8\" class=\"\"  colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\"/></td>\r\n</tr>\r\n</table>\r\n");
          out.write("\r\n\t\t\t\t   \t</td>\r\n\t\t\t   </tr>\r\n\r\n\t\t\t   <tr>\r\n\t                <td height=\"10\" colspan=\"3\"><img src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t           </tr>\r\n\r\n\t\t\t   <tr>\r\n\t\t\t     <td colspan=\"3\">\r\n\t\t\t       <table width=\"400\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t\t         <tr>\r\n\t\t\t           <td nowrap=\"nowrap\"><font class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_message_14(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("&nbsp;&nbsp;</font>\r\n\t\t\t           </td>\r\n\t\t\t           <td width=\"220\">");
          // The password input sits in a 220-pixel cell beside its label in a 400-pixel table, and
          // the label cell does not wrap.
          if (_jspx_meth_html_password_0(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</td>\r\n\t\t\t         </tr>\r\n\t\t\t       </table>\r\n\t\t\t     </td>\r\n\t\t\t   </tr>\r\n\r\n\t\t       \t  <tr>\r\n\t\t            <td colspan=\"3\" align=\"right\"><input type=\"image\" align=\"right\" name=\"ok\" src=\"");
          // The save control is an image input named ok. Its picture comes from the language
          // folder imgHome, and every other image uses imgPath.
          out.print(imgHome);
          // The save control is an image input. A click submits the form and sends the click
          // position as ok.x and ok.y rather than a plain ok value.
          out.write("/button_save.gif\"/></td>\r\n\t\t          </tr>\r\n\r\n\t\t        </table>\r\n\t\t\t  </td>\r\n\t\t      <td width=\"4\" height=\"100%\">\r\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t\t\t\t  <tr>\r\n\t\t\t\t\t\t\t<td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t\t\t\t\t\t<td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t\t\t\t\t\t<td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t\t\t\t\t\t<td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t\t\t\t  </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t    </tr>\r\n\t\t\t\t<!--             END OF MIDDLE CONTENT                 -->\r\n\r\n\t\t    ");
          // This block draws the bottom edge of the content panel from 1-pixel cells: a 3-pixel
          // left corner, a full-width strip of four 1-pixel rows, and a 4-pixel right corner, each
          // shaded by its class.
          out.write("\t<tr>\n\t   <td width=\"3\" height=\"4\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"4\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
          // initRadios() runs only after every radio input and labelled font element of the form
          // has been written.
          out.write("\r\n\r\n\t\t  </table>\r\n\t\t  <script type=\"text/javascript\">\r\n\t\t    <!--\r\n\t\t      initRadios();\r\n\t\t    //-->\r\n\t\t  </script>\r\n      </td>\r\n\t</tr>\r\n\t<tr style=\"height: 20%;\">\r\n\t  <td>\r\n\t      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t    ");
          // The help panel's header row is 17 pixels high. Its middle cell carries the translated
          // help title on the menuhead background.
          out.write("\t<tr valign=\"baseline\">\n\t   <td width=\"3\" height=\"17\">\n\t\t   <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t   <td width=\"100%\" height=\"17\">\n\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
          if (_jspx_meth_bean_message_15(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</font></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t   <td width=\"4\" height=\"17\">\n\t\t   <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershaded\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"outershadeh\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t\t  <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t  </tr>\n\t\t   </table>\n\t   </td>\n\t</tr>");
          // The help body row has a 3-pixel left border, the bghilfe text column and a 4-pixel
          // right border, matching the shape of the content panel above.
          out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t      <td width=\"100%\" align=\"center\" class=\"bghilfe\"><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"10\">&nbsp;</td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td width=\"10\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_cert\">");
          if (_jspx_meth_bean_message_16(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</a></font></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\r\n\t\t            ");
          if (_jspx_meth_bean_message_17(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("\r\n\r\n\t\t\t\t\t");
          // This key, installCert.help.install.own.cert, is written again at the end of the file
          // help section, so that paragraph appears in both sections.
          if (_jspx_meth_bean_message_18(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          // Under the HTML standard, a #top link with no element of that name scrolls to the start
          // of the document.
          out.write("\r\n\r\n\t\t            </font></td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
          out.print(imgPath);
          out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"/></a></td>\r\n\t\t\t\t\t<td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_cert_file\">");
          if (_jspx_meth_bean_message_19(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("</a></font></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\r\n\t\t\t\t\t\t");
          if (_jspx_meth_bean_message_20(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("\r\n\t\t\t\t\t\t<br>\r\n\t\t\t\t\t\t");
          // A line break separates the partner-certificate help from the repeated own-certificate
          // paragraph.
          if (_jspx_meth_bean_message_21(_jspx_th_html_form_0, _jspx_page_context))
            return true;
          out.write("\r\n\r\n\t\t            </font></td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
          out.print(imgPath);
          out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n\t\t\t\t\t<td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t    </tr>\r\n\r\n\r\n\t\t\t<!--             END OF MIDDLE CONTENT                 -->\r\n\r\n              ");
          // The help panel's bottom edge uses the same markup as the content panel's, so both
          // boxes end with identical corners.
          out.write("\t<tr>\n\t   <td width=\"3\" height=\"4\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"4\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"");
          out.print(imgPath);
          out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
          // This closes the inner table, its cell and row, and the outer tab-content table. The
          // form tag's doEndTag then closes the form element.
          out.write("\r\n\r\n          </table>\r\n        </td>\r\n      </tr>\r\n    </table>\r\n  ");
          int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_html_form_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      // The form handler returns to its pool only after the whole body, including every nested
      // field, has finished without a skip.
      _jspx_tagPool_html_form_action.reuse(_jspx_th_html_form_0);
      _jspx_th_html_form_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
    }
    return false;
  }

  // Writes the hidden csrfToken field. The tag has no body, so the result of doStartTag is ignored
  // and only doEndTag can stop the page.
  private boolean _jspx_meth_html_hidden_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_html_hidden_0 = (HiddenTag) _jspx_tagPool_html_hidden_property.get(HiddenTag.class);
    boolean _jspx_th_html_hidden_0_reused = false;
    try {
      _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_0.setParent((Tag) _jspx_th_html_form_0);
      // No bean name is set, so the value comes from the bean of the enclosing form tag. The tag
      // needs that enclosing form to find a bean at all.
      _jspx_th_html_hidden_0.setProperty("csrfToken");
      _jspx_th_html_hidden_0.doStartTag();
      if (_jspx_th_html_hidden_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_html_hidden_property.reuse(_jspx_th_html_hidden_0);
      _jspx_th_html_hidden_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_0_reused);
    }
    return false;
  }

  // Writes the request's queued error messages. No name, property or bundle is set, so every use
  // relies on the default error key and the default resources.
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
      if (_jspx_th_html_errors_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_html_errors.reuse(_jspx_th_html_errors_0);
      _jspx_th_html_errors_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_errors_0, _jsp_getInstanceManager(), _jspx_th_html_errors_0_reused);
    }
    return false;
  }

  // The row is emitted only when a request attribute named "success" exists. Session or
  // application attributes of that name are ignored because the scope is fixed to request.
  private boolean _jspx_meth_logic_present_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:present
    PresentTag _jspx_th_logic_present_0 = (PresentTag) _jspx_tagPool_logic_present_scope.get(PresentTag.class);
    boolean _jspx_th_logic_present_0_reused = false;
    try {
      _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_present_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_logic_present_0.setName("success");
      _jspx_th_logic_present_0.setScope("request");
      // The check is on presence only. Any value of any type under success shows the row, and with
      // no such attribute the method writes nothing and still returns false.
      int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
      if (_jspx_eval_logic_present_0 != Tag.SKIP_BODY) {
        do {
          out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
          // The nested write's parent is the present tag, so it runs only while the success row is
          // being written.
          if (_jspx_meth_bean_write_1(_jspx_th_logic_present_0, _jspx_page_context))
            return true;
          out.write("</font></td>\n          </tr>\n\t\t");
          int evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_present_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_present_scope.reuse(_jspx_th_logic_present_0);
      _jspx_th_logic_present_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_0, _jsp_getInstanceManager(), _jspx_th_logic_present_0_reused);
    }
    return false;
  }

  // Prints the success request attribute itself rather than one of its properties, so its string
  // form is what the row shows.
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

  // The bundle "certificateResources" selects the message resources registered under that key.
  // Messages with only a key use the default resources.
  private boolean _jspx_meth_bean_message_1(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_1 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_1.setBundle("certificateResources");
      // Label of the subject row. The matching value comes from the write of server_cert.subject
      // that the form method calls next.
      _jspx_th_bean_message_1.setKey("showCert.subject");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }

  // Value cell of the subject row, printed inside the font element with id content.
  private boolean _jspx_meth_bean_write_2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_2 = (WriteTag) _jspx_tagPool_bean_write_property.get(WriteTag.class);
    boolean _jspx_th_bean_write_2_reused = false;
    try {
      _jspx_th_bean_write_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_2.setParent((Tag) _jspx_th_html_form_0);
      // This reads the subject property of the bean server_cert from any scope. filter is not set,
      // so the default HTML escaping applies to the written value.
      _jspx_th_bean_write_2.setProperty("subject");
      _jspx_th_bean_write_2.setName("server_cert");
      _jspx_th_bean_write_2.doStartTag();
      if (_jspx_th_bean_write_2.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property.reuse(_jspx_th_bean_write_2);
      _jspx_th_bean_write_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_2, _jsp_getInstanceManager(), _jspx_th_bean_write_2_reused);
    }
    return false;
  }

  // Label of the issuer row. Every message call returns its handler to the pool before the next
  // call starts, so within one request the same handler may serve all eighteen bundle-qualified
  // messages in turn.
  private boolean _jspx_meth_bean_message_2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_2 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_2_reused = false;
    try {
      _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_2.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_2.setBundle("certificateResources");
      _jspx_th_bean_message_2.setKey("showCert.issuer");
      _jspx_th_bean_message_2.doStartTag();
      if (_jspx_th_bean_message_2.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_2);
      _jspx_th_bean_message_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_2, _jsp_getInstanceManager(), _jspx_th_bean_message_2_reused);
    }
    return false;
  }

  // Value cell of the issuer row, read from server_cert.issuer.
  private boolean _jspx_meth_bean_write_3(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_3 = (WriteTag) _jspx_tagPool_bean_write_property.get(WriteTag.class);
    boolean _jspx_th_bean_write_3_reused = false;
    try {
      _jspx_th_bean_write_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_3.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_write_3.setProperty("issuer");
      _jspx_th_bean_write_3.setName("server_cert");
      _jspx_th_bean_write_3.doStartTag();
      if (_jspx_th_bean_write_3.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property.reuse(_jspx_th_bean_write_3);
      _jspx_th_bean_write_3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_3, _jsp_getInstanceManager(), _jspx_th_bean_write_3_reused);
    }
    return false;
  }

  // Label of the key-pair row, which shows server_cert.keyPairInfo next to it.
  private boolean _jspx_meth_bean_message_3(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_3 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_3_reused = false;
    try {
      _jspx_th_bean_message_3.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_3.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_3.setBundle("certificateResources");
      _jspx_th_bean_message_3.setKey("showCert.keyPairInfo");
      _jspx_th_bean_message_3.doStartTag();
      if (_jspx_th_bean_message_3.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_3);
      _jspx_th_bean_message_3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_3, _jsp_getInstanceManager(), _jspx_th_bean_message_3_reused);
    }
    return false;
  }

  // Value cell of the key-pair row, inside the font element with id content.
  private boolean _jspx_meth_bean_write_4(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_4 = (WriteTag) _jspx_tagPool_bean_write_property.get(WriteTag.class);
    boolean _jspx_th_bean_write_4_reused = false;
    try {
      _jspx_th_bean_write_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_4.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_write_4.setProperty("keyPairInfo");
      _jspx_th_bean_write_4.setName("server_cert");
      _jspx_th_bean_write_4.doStartTag();
      if (_jspx_th_bean_write_4.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property.reuse(_jspx_th_bean_write_4);
      _jspx_th_bean_write_4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_4, _jsp_getInstanceManager(), _jspx_th_bean_write_4_reused);
    }
    return false;
  }

  // Label of the serial-number row, which follows a 10-pixel spacer below the key-pair row.
  private boolean _jspx_meth_bean_message_4(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_4 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_4_reused = false;
    try {
      _jspx_th_bean_message_4.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_4.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_4.setBundle("certificateResources");
      _jspx_th_bean_message_4.setKey("showCert.serial.number");
      _jspx_th_bean_message_4.doStartTag();
      if (_jspx_th_bean_message_4.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_4);
      _jspx_th_bean_message_4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_4, _jsp_getInstanceManager(), _jspx_th_bean_message_4_reused);
    }
    return false;
  }

  // Value cell of the serial-number row.
  private boolean _jspx_meth_bean_write_5(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_5 = (WriteTag) _jspx_tagPool_bean_write_property.get(WriteTag.class);
    boolean _jspx_th_bean_write_5_reused = false;
    try {
      _jspx_th_bean_write_5.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_5.setParent((Tag) _jspx_th_html_form_0);
      // The property read is htmlSerialNum, not a plain serial number field of server_cert.
      _jspx_th_bean_write_5.setProperty("htmlSerialNum");
      _jspx_th_bean_write_5.setName("server_cert");
      _jspx_th_bean_write_5.doStartTag();
      if (_jspx_th_bean_write_5.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property.reuse(_jspx_th_bean_write_5);
      _jspx_th_bean_write_5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_5, _jsp_getInstanceManager(), _jspx_th_bean_write_5_reused);
    }
    return false;
  }

  // Label of the valid-from row.
  private boolean _jspx_meth_bean_message_5(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_5 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_5_reused = false;
    try {
      _jspx_th_bean_message_5.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_5.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_5.setBundle("certificateResources");
      _jspx_th_bean_message_5.setKey("showCert.valid.from");
      _jspx_th_bean_message_5.doStartTag();
      if (_jspx_th_bean_message_5.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_5);
      _jspx_th_bean_message_5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_5, _jsp_getInstanceManager(), _jspx_th_bean_message_5_reused);
    }
    return false;
  }

  // Value cell of the valid-from row. Unlike the valid-to value, it always uses the content font
  // id.
  private boolean _jspx_meth_bean_write_6(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_6 = (WriteTag) _jspx_tagPool_bean_write_property.get(WriteTag.class);
    boolean _jspx_th_bean_write_6_reused = false;
    try {
      _jspx_th_bean_write_6.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_6.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_write_6.setProperty("validFrom");
      _jspx_th_bean_write_6.setName("server_cert");
      _jspx_th_bean_write_6.doStartTag();
      if (_jspx_th_bean_write_6.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property.reuse(_jspx_th_bean_write_6);
      _jspx_th_bean_write_6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_6, _jsp_getInstanceManager(), _jspx_th_bean_write_6_reused);
    }
    return false;
  }

  // This uses the same buffered-body scheme as the _isBase definition. The text produced by the
  // two logic tags becomes the value of _fontType.
  private boolean _jspx_meth_bean_define_2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  bean:define
    DefineTag _jspx_th_bean_define_2 = (DefineTag) _jspx_tagPool_bean_define_id.get(DefineTag.class);
    boolean _jspx_th_bean_define_2_reused = false;
    try {
      _jspx_th_bean_define_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_define_2.setParent((Tag) _jspx_th_html_form_0);
      // Only id is set, so the text produced by the two logic tags in the body becomes the stored
      // value.
      _jspx_th_bean_define_2.setId("_fontType");
      int _jspx_eval_bean_define_2 = _jspx_th_bean_define_2.doStartTag();
      if (_jspx_eval_bean_define_2 != Tag.SKIP_BODY) {
        if (_jspx_eval_bean_define_2 != Tag.EVAL_BODY_INCLUDE) {
          out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_2);
        }
        do {
          // This whitespace goes into the same buffer as the word written by whichever logic tag
          // matches.
          out.write("\r\n\t\t              ");
          if (_jspx_meth_logic_equal_1(_jspx_th_bean_define_2, _jspx_page_context))
            return true;
          out.write("\r\n\t\t              ");
          if (_jspx_meth_logic_notEqual_0(_jspx_th_bean_define_2, _jspx_page_context))
            return true;
          out.write("\r\n\t\t            ");
          int evalDoAfterBody = _jspx_th_bean_define_2.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
        if (_jspx_eval_bean_define_2 != Tag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      if (_jspx_th_bean_define_2.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_2);
      _jspx_th_bean_define_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_2, _jsp_getInstanceManager(), _jspx_th_bean_define_2_reused);
    }
    return false;
  }

  // This condition and the notEqual after it test the same property against the same value.
  // Exactly one of the two bodies is emitted, so the define body always holds one word.
  private boolean _jspx_meth_logic_equal_1(JspTag _jspx_th_bean_define_2, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_1 = (EqualTag) _jspx_tagPool_logic_equal_value_property.get(EqualTag.class);
    boolean _jspx_th_logic_equal_1_reused = false;
    try {
      _jspx_th_logic_equal_1.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_1.setParent((Tag) _jspx_th_bean_define_2);
      _jspx_th_logic_equal_1.setName("server_cert");
      // No scope is given, so server_cert is found by searching page, request, session and
      // application scope in that order.
      _jspx_th_logic_equal_1.setProperty("valid");
      _jspx_th_logic_equal_1.setValue("true");
      int _jspx_eval_logic_equal_1 = _jspx_th_logic_equal_1.doStartTag();
      if (_jspx_eval_logic_equal_1 != Tag.SKIP_BODY) {
        do {
          out.write("\r\n\t\t                content\r\n\t\t              ");
          int evalDoAfterBody = _jspx_th_logic_equal_1.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_equal_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_equal_value_property.reuse(_jspx_th_logic_equal_1);
      _jspx_th_logic_equal_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_1, _jsp_getInstanceManager(), _jspx_th_logic_equal_1_reused);
    }
    return false;
  }

  // This is the complement of the logic:equal above. The word "error" is emitted whenever
  // server_cert.valid is anything other than "true".
  private boolean _jspx_meth_logic_notEqual_0(JspTag _jspx_th_bean_define_2, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:notEqual
    NotEqualTag _jspx_th_logic_notEqual_0 = (NotEqualTag) _jspx_tagPool_logic_notEqual_value_property.get(NotEqualTag.class);
    boolean _jspx_th_logic_notEqual_0_reused = false;
    try {
      _jspx_th_logic_notEqual_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_notEqual_0.setParent((Tag) _jspx_th_bean_define_2);
      _jspx_th_logic_notEqual_0.setName("server_cert");
      _jspx_th_logic_notEqual_0.setProperty("valid");
      _jspx_th_logic_notEqual_0.setValue("true");
      int _jspx_eval_logic_notEqual_0 = _jspx_th_logic_notEqual_0.doStartTag();
      if (_jspx_eval_logic_notEqual_0 != Tag.SKIP_BODY) {
        do {
          out.write("\r\n\t\t                error\r\n\t\t              ");
          int evalDoAfterBody = _jspx_th_logic_notEqual_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      if (_jspx_th_logic_notEqual_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_logic_notEqual_value_property.reuse(_jspx_th_logic_notEqual_0);
      _jspx_th_logic_notEqual_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_notEqual_0, _jsp_getInstanceManager(), _jspx_th_logic_notEqual_0_reused);
    }
    return false;
  }

  // Label of the valid-to row, whose value cell takes its font id from _fontType.
  private boolean _jspx_meth_bean_message_6(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_6 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_6_reused = false;
    try {
      _jspx_th_bean_message_6.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_6.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_6.setBundle("certificateResources");
      _jspx_th_bean_message_6.setKey("showCert.valid.to");
      _jspx_th_bean_message_6.doStartTag();
      if (_jspx_th_bean_message_6.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_6);
      _jspx_th_bean_message_6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_6, _jsp_getInstanceManager(), _jspx_th_bean_message_6_reused);
    }
    return false;
  }

  // Value cell of the valid-to row. The font element around it was opened with the id taken from
  // _fontType.
  private boolean _jspx_meth_bean_write_7(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    WriteTag _jspx_th_bean_write_7 = (WriteTag) _jspx_tagPool_bean_write_property.get(WriteTag.class);
    boolean _jspx_th_bean_write_7_reused = false;
    try {
      _jspx_th_bean_write_7.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_7.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_write_7.setProperty("validTo");
      _jspx_th_bean_write_7.setName("server_cert");
      _jspx_th_bean_write_7.doStartTag();
      if (_jspx_th_bean_write_7.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_write_property.reuse(_jspx_th_bean_write_7);
      _jspx_th_bean_write_7_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_7, _jsp_getInstanceManager(), _jspx_th_bean_write_7_reused);
    }
    return false;
  }

  // Label beside the Base64 radio, inside the font element radio_true that scripts restyle.
  private boolean _jspx_meth_bean_message_7(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_7 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_7_reused = false;
    try {
      _jspx_th_bean_message_7.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_7.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_7.setBundle("certificateResources");
      _jspx_th_bean_message_7.setKey("installCert.radio.base64");
      _jspx_th_bean_message_7.doStartTag();
      if (_jspx_th_bean_message_7.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_7);
      _jspx_th_bean_message_7_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_7, _jsp_getInstanceManager(), _jspx_th_bean_message_7_reused);
    }
    return false;
  }

  // Label above the textarea, inside font_true_0, which is restyled together with the Base64
  // radio's label.
  private boolean _jspx_meth_bean_message_8(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_8 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_8_reused = false;
    try {
      _jspx_th_bean_message_8.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_8.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_8.setBundle("certificateResources");
      _jspx_th_bean_message_8.setKey("installCert.paste.certificate.here");
      _jspx_th_bean_message_8.doStartTag();
      if (_jspx_th_bean_message_8.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_8);
      _jspx_th_bean_message_8_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_8, _jsp_getInstanceManager(), _jspx_th_bean_message_8_reused);
    }
    return false;
  }

  // Text of the help link beside the Base64 label, from the default resources. The file section's
  // help link uses the same key.
  private boolean _jspx_meth_bean_message_9(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_9 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_9_reused = false;
    try {
      _jspx_th_bean_message_9.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_9.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_9.setKey("global.help.sign");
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

  // The textarea binds to the form property cert, with 70 columns and 20 rows. The id cert_text
  // gives page scripts a handle on it.
  private boolean _jspx_meth_html_textarea_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:textarea
    TextareaTag _jspx_th_html_textarea_0 = (TextareaTag) _jspx_tagPool_html_textarea.get(TextareaTag.class);
    boolean _jspx_th_html_textarea_0_reused = false;
    try {
      _jspx_th_html_textarea_0.setPageContext(_jspx_page_context);
      _jspx_th_html_textarea_0.setParent((Tag) _jspx_th_html_form_0);
      // The textarea starts with the form bean's current cert value, so text already held in the
      // bean appears again when the page is shown.
      _jspx_th_html_textarea_0.setProperty("cert");
      _jspx_th_html_textarea_0.setCols("70");
      _jspx_th_html_textarea_0.setRows("20");
      _jspx_th_html_textarea_0.setStyleId("cert_text");
      _jspx_th_html_textarea_0.doStartTag();
      if (_jspx_th_html_textarea_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_html_textarea.reuse(_jspx_th_html_textarea_0);
      _jspx_th_html_textarea_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_textarea_0, _jsp_getInstanceManager(), _jspx_th_html_textarea_0_reused);
    }
    return false;
  }

  // Label beside the file radio, inside the font element radio_false.
  private boolean _jspx_meth_bean_message_10(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_10 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_10_reused = false;
    try {
      _jspx_th_bean_message_10.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_10.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_10.setBundle("certificateResources");
      _jspx_th_bean_message_10.setKey("installCert.radio.file");
      _jspx_th_bean_message_10.doStartTag();
      if (_jspx_th_bean_message_10.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_10);
      _jspx_th_bean_message_10_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_10, _jsp_getInstanceManager(), _jspx_th_bean_message_10_reused);
    }
    return false;
  }

  // Label above the first file input, inside font_false_0.
  private boolean _jspx_meth_bean_message_11(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_11 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_11_reused = false;
    try {
      _jspx_th_bean_message_11.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_11.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_11.setBundle("certificateResources");
      _jspx_th_bean_message_11.setKey("installCert.security.file");
      _jspx_th_bean_message_11.doStartTag();
      if (_jspx_th_bean_message_11.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_11);
      _jspx_th_bean_message_11_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_11, _jsp_getInstanceManager(), _jspx_th_bean_message_11_reused);
    }
    return false;
  }

  // Text of the help link beside the file label. It uses the same global.help.sign key as the
  // Base64 help link, so both links look alike.
  private boolean _jspx_meth_bean_message_12(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_12 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_12_reused = false;
    try {
      _jspx_th_bean_message_12.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_12.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_12.setKey("global.help.sign");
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

  // This is the first file input, property uploadFile of server_cert. Both onchange and onkeyup
  // call updateVisibility(), so the second upload field reacts as soon as a file is picked or a
  // name is typed.
  private boolean _jspx_meth_html_file_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:file
    FileTag _jspx_th_html_file_0 = (FileTag) _jspx_tagPool_html_file_onkeyup.get(FileTag.class);
    boolean _jspx_th_html_file_0_reused = false;
    try {
      _jspx_th_html_file_0.setPageContext(_jspx_page_context);
      _jspx_th_html_file_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_file_0.setOnchange("updateVisibility()");
      // Both file inputs name server_cert explicitly, while the textarea, password and hidden
      // fields take the bean of the enclosing form.
      _jspx_th_html_file_0.setName("server_cert");
      _jspx_th_html_file_0.setProperty("uploadFile");
      _jspx_th_html_file_0.setOnkeyup("updateVisibility()");
      _jspx_th_html_file_0.setStyleId("uploadFile");
      // The size is 70 characters, the same number as the textarea's 70 columns.
      _jspx_th_html_file_0.setSize("70");
      _jspx_th_html_file_0.doStartTag();
      if (_jspx_th_html_file_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_html_file_onkeyup.reuse(_jspx_th_html_file_0);
      _jspx_th_html_file_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_file_0, _jsp_getInstanceManager(), _jspx_th_html_file_0_reused);
    }
    return false;
  }

  // Label of the second file input, inside font_false_1 within uploadFile2_div.
  private boolean _jspx_meth_bean_message_13(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_13 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_13_reused = false;
    try {
      _jspx_th_bean_message_13.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_13.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_13.setBundle("certificateResources");
      _jspx_th_bean_message_13.setKey("installCert.corresponding.certificate.file");
      _jspx_th_bean_message_13.doStartTag();
      if (_jspx_th_bean_message_13.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_13);
      _jspx_th_bean_message_13_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_13, _jsp_getInstanceManager(), _jspx_th_bean_message_13_reused);
    }
    return false;
  }

  // This is the second file input, property uploadFile2, inside uploadFile2_div. Its id matches
  // the property so scripts can reach it.
  private boolean _jspx_meth_html_file_1(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:file
    FileTag _jspx_th_html_file_1 = (FileTag) _jspx_tagPool_html_file_name.get(FileTag.class);
    boolean _jspx_th_html_file_1_reused = false;
    try {
      _jspx_th_html_file_1.setPageContext(_jspx_page_context);
      _jspx_th_html_file_1.setParent((Tag) _jspx_th_html_form_0);
      // Bound to server_cert's uploadFile2 property and posted as a second file part of the
      // multipart form.
      _jspx_th_html_file_1.setName("server_cert");
      _jspx_th_html_file_1.setProperty("uploadFile2");
      _jspx_th_html_file_1.setStyleId("uploadFile2");
      _jspx_th_html_file_1.setSize("70");
      _jspx_th_html_file_1.doStartTag();
      if (_jspx_th_html_file_1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_html_file_name.reuse(_jspx_th_html_file_1);
      _jspx_th_html_file_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_file_1, _jsp_getInstanceManager(), _jspx_th_html_file_1_reused);
    }
    return false;
  }

  // Label of the password field, followed by two non-breaking spaces in a cell that does not wrap.
  private boolean _jspx_meth_bean_message_14(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_14 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_14_reused = false;
    try {
      _jspx_th_bean_message_14.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_14.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_14.setBundle("certificateResources");
      _jspx_th_bean_message_14.setKey("installCert.password.for.private.key");
      _jspx_th_bean_message_14.doStartTag();
      if (_jspx_th_bean_message_14.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_14);
      _jspx_th_bean_message_14_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_14, _jsp_getInstanceManager(), _jspx_th_bean_message_14_reused);
    }
    return false;
  }

  // This is the password field for the form property password, 16 characters wide.
  private boolean _jspx_meth_html_password_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:password
    PasswordTag _jspx_th_html_password_0 = (PasswordTag) _jspx_tagPool_html_password.get(PasswordTag.class);
    boolean _jspx_th_html_password_0_reused = false;
    try {
      _jspx_th_html_password_0.setPageContext(_jspx_page_context);
      _jspx_th_html_password_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_password_0.setProperty("password");
      _jspx_th_html_password_0.setSize("16");
      // Same quoting as on the form: the value closes style and adds autocomplete="off" to the
      // password input. The closing quote comes from the tag.
      _jspx_th_html_password_0.setStyle("\" autocomplete=\"off");
      _jspx_th_html_password_0.doStartTag();
      if (_jspx_th_html_password_0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_html_password.reuse(_jspx_th_html_password_0);
      _jspx_th_html_password_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_password_0, _jsp_getInstanceManager(), _jspx_th_html_password_0_reused);
    }
    return false;
  }

  // Title of the help panel header, taken from the default resources rather than
  // certificateResources.
  private boolean _jspx_meth_bean_message_15(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_15 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_15_reused = false;
    try {
      _jspx_th_bean_message_15.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_15.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_15.setKey("help_header.help");
      _jspx_th_bean_message_15.doStartTag();
      if (_jspx_th_bean_message_15.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_15);
      _jspx_th_bean_message_15_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_15, _jsp_getInstanceManager(), _jspx_th_bean_message_15_reused);
    }
    return false;
  }

  // Heading of the first help section. Its text sits inside the anchor hilfe_header_cert that the
  // Base64 help link targets.
  private boolean _jspx_meth_bean_message_16(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_16 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_16_reused = false;
    try {
      _jspx_th_bean_message_16.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_16.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_16.setBundle("certificateResources");
      _jspx_th_bean_message_16.setKey("installCert.install.certificate.from.text");
      _jspx_th_bean_message_16.doStartTag();
      if (_jspx_th_bean_message_16.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_16);
      _jspx_th_bean_message_16_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_16, _jsp_getInstanceManager(), _jspx_th_bean_message_16_reused);
    }
    return false;
  }

  // First paragraph of the Base64 help section, written inside the content font element.
  private boolean _jspx_meth_bean_message_17(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_17 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_17_reused = false;
    try {
      _jspx_th_bean_message_17.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_17.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_17.setBundle("certificateResources");
      _jspx_th_bean_message_17.setKey("installCert.help.text.install.certificate.from.text");
      _jspx_th_bean_message_17.doStartTag();
      if (_jspx_th_bean_message_17.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_17);
      _jspx_th_bean_message_17_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_17, _jsp_getInstanceManager(), _jspx_th_bean_message_17_reused);
    }
    return false;
  }

  // Second paragraph of the Base64 help section. The file section ends with the same key.
  private boolean _jspx_meth_bean_message_18(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_18 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_18_reused = false;
    try {
      _jspx_th_bean_message_18.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_18.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_18.setBundle("certificateResources");
      _jspx_th_bean_message_18.setKey("installCert.help.install.own.cert");
      _jspx_th_bean_message_18.doStartTag();
      if (_jspx_th_bean_message_18.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_18);
      _jspx_th_bean_message_18_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_18, _jsp_getInstanceManager(), _jspx_th_bean_message_18_reused);
    }
    return false;
  }

  // Heading of the file help section, inside the anchor hilfe_header_cert_file that the file help
  // link targets.
  private boolean _jspx_meth_bean_message_19(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_19 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_19_reused = false;
    try {
      _jspx_th_bean_message_19.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_19.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_19.setBundle("certificateResources");
      _jspx_th_bean_message_19.setKey("installCert.install.certificate.form.file");
      _jspx_th_bean_message_19.doStartTag();
      if (_jspx_th_bean_message_19.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_19);
      _jspx_th_bean_message_19_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_19, _jsp_getInstanceManager(), _jspx_th_bean_message_19_reused);
    }
    return false;
  }

  // First paragraph of the file help section. A line break and the repeated own-certificate
  // paragraph follow it.
  private boolean _jspx_meth_bean_message_20(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_20 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_20_reused = false;
    try {
      _jspx_th_bean_message_20.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_20.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_20.setBundle("certificateResources");
      _jspx_th_bean_message_20.setKey("installCert.help.import.partners.cert.local");
      _jspx_th_bean_message_20.doStartTag();
      if (_jspx_th_bean_message_20.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_20);
      _jspx_th_bean_message_20_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_20, _jsp_getInstanceManager(), _jspx_th_bean_message_20_reused);
    }
    return false;
  }

  // Last paragraph of the file help section. It uses the same key as the second paragraph of the
  // Base64 section, so the text is identical.
  private boolean _jspx_meth_bean_message_21(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_21 = (MessageTag) _jspx_tagPool_bean_message_key_bundle.get(MessageTag.class);
    boolean _jspx_th_bean_message_21_reused = false;
    try {
      _jspx_th_bean_message_21.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_21.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_21.setBundle("certificateResources");
      _jspx_th_bean_message_21.setKey("installCert.help.install.own.cert");
      _jspx_th_bean_message_21.doStartTag();
      if (_jspx_th_bean_message_21.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _jspx_tagPool_bean_message_key_bundle.reuse(_jspx_th_bean_message_21);
      _jspx_th_bean_message_21_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_21, _jsp_getInstanceManager(), _jspx_th_bean_message_21_reused);
    }
    return false;
  }
}
