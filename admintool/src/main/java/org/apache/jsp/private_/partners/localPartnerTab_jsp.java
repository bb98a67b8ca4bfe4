/*
 * Serves the local partner configuration page. After filtering HTTP methods, it writes an HTML
 * frame built from spacer-image tables, a partner selection form, eight clickable tabs and an
 * iframe that loads the content page of the selected tab. _jspService reads tabName, subTabName,
 * localID and the remaining request parameters, builds one content URL per tab in display order
 * into a list, and picks the iframe source from that list by the number a name-to-number map gives
 * for the requested tab. Tag handlers come from per-instance pools that _jspInit must create
 * before any request and _jspDestroy releases. Each private helper takes one handler from its
 * pool, configures and runs it, and returns true when the tag ends the page, which makes every
 * caller return at once. The expression factory and instance manager are built lazily, on first
 * use, under the instance lock.
 */
package org.apache.jsp.private_.partners;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.el.ExpressionFactory;
import javax.servlet.jsp.JspFactory;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.InstanceManagerFactory;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;
import org.apache.tomcat.InstanceManager;
import de.seldadex.xmlpipe.Util;
import java.io.IOException;
import java.util.ResourceBundle;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.struts.taglib.bean.DefineTag;
import org.apache.struts.taglib.html.HtmlTag;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

/**
 * JSP-generated servlet for the local partner tab: shared factory,
 * dependency and import tables, the lazily created expression factory and
 * instance manager accessors, and the tag handler pools with their setup and
 * teardown.
 */
public final class localPartnerTab_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * The default JspFactory is shared by every instance of this class. _jspService gets and
   * releases each request's page context through it, and _jsp_getExpressionFactory asks it for the
   * application-wide JSP context of the servlet context.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included file path to a Long; the container reads it through getDependants, so every
   * include added to the page needs an entry here.
   */
  private static Map<String,Long> _jspx_dependants;

  /**
   * getPackageImports returns this set unchanged. The second static block fills it with
   * javax.servlet, javax.servlet.http and javax.servlet.jsp, and no other code in the class adds
   * or removes entries.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Assigned exactly once, to null, in the second static block. getClassImports hands that null
   * straight to its caller.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    // Capacity 11 holds all eleven entries without a resize: the table rounds up to 16 buckets and
    // grows only at the twelfth entry under the default 0.75 load factor.
    _jspx_dependants = new HashMap<String,Long>(11);
    // Keys are include paths written relative to this page's folder, with the ".." segment kept
    // rather than resolved. The same file written as "/private/setGlobalVariables.jspf" would
    // therefore be a different key.
    _jspx_dependants.put("/private/partners/../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partners/../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
    // Each path is stored with a Long. No method in this class reads the values; they are only
    // handed out through getDependants.
    _jspx_dependants.put("/private/partners/../content_footer.jspf", Long.valueOf(1649248976018L));
    // Plain .html includes are listed the same way as the .jspf fragments, because the map does
    // not distinguish file types and keys only on the path string.
    _jspx_dependants.put("/private/partners/../tabUtility/tab.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partners/../content_header.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/partners/../tabUtility/resizeEventBeforeBody.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partners/../getPageParameters.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/partners/../tabUtility/resizeEventInBody.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partners/../tabUtility/line_header.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partners/../forcing_frames.html", Long.valueOf(1649248976022L));
    // Eleventh and last entry. It fits the initial capacity of 11 chosen above, so one more
    // include here stays below the resize threshold of twelve.
    _jspx_dependants.put("/private/partners/../tabUtility/tab_content_open_footer.html", Long.valueOf(1649248976086L));
  }

  /**
   * Serves the single html:html tag in _jspService. The handler it lends wraps almost the whole
   * page body, so it is held from before the head until after the body loop ends.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang;
  /**
   * Shared by three bean:message helpers: the page title, the captured topic and the partner name
   * label. Each of them sets only page context, parent and key, so one pool with one attribute set
   * fits all three.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody;
  /**
   * Lends the EqualTag used by _jspx_meth_logic_005fequal_005f0, which configures it with name,
   * scope and value before starting it.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname;
  /**
   * Lends the DefineTag used inline in _jspService for the "topic" attribute. Only the id is set
   * on it, so its value comes from its body.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid;
  /**
   * Lends the WriteTag that prints the "topic" attribute into the header title cell. Only the name
   * is set on that handler.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005fnobody;
  /**
   * Lends the FormTag that wraps the partner selector. Its handlers are configured with action and
   * style.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005faction;
  /**
   * Used for the csrfToken hidden field, whose handler sets only the property attribute.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody;
  /**
   * Used for the isLocalPartner hidden field, which also sets value and styleId. That attribute
   * set differs from the csrfToken field's, so the two hidden fields draw from separate pools.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fvalue_005fstyleId_005fproperty_005fnobody;
  /**
   * Lends the SelectTag for the partner list, configured with styleId, property and onchange.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fselect_0026_005fstyleId_005fproperty_005fonchange;
  /**
   * Lends the OptionTag for the leading option with an empty value.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005foption_0026_005fvalue_005fnobody;
  /**
   * Lends the OptionsTag that fills the partner list from the "partners" bean, with values and
   * labels from two of its properties.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005foptions_0026_005fproperty_005fname_005flabelProperty_005flabelName_005fnobody;

  /**
   * Volatile is what makes the double-checked locking below work: without it another thread could
   * see a non-null reference to an object that is not fully built.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  /**
   * Built lazily like the expression factory. The releaseTag call in every finally block asks for
   * it, so it is created during the first request, at the first tag release.
   */
  private volatile InstanceManager _jsp_instancemanager;

  static {
    // Built once during class initialisation, before any instance can call getPackageImports.
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    // Null rather than an empty set, so getClassImports returns null and any caller has to handle
    // that.
    _jspx_imports_classes = null;
  }

  /**
   * Returns the static map itself, not a copy, so a caller that changed it would change what every
   * later call and every other instance sees.
   */
  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  /**
   * Returns the same static set object on every call. Its contents are the three servlet packages
   * added in the second static block.
   */
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  /**
   * Always returns null here, because the field is only ever assigned null.
   */
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Built at most once per instance, the first time it is asked for, because the servlet context
   * is only reachable once the servlet config is set.
   */
  public ExpressionFactory _jsp_getExpressionFactory() {
    // The unlocked read lets every call after the first one return without taking the instance
    // lock. Only the first callers pay for synchronisation.
    if (_el_expressionfactory == null) {
      // The second null check inside the lock stops two threads that both saw null from each
      // building a factory.
      synchronized (this) {
        if (_el_expressionfactory == null) {
          // getServletConfig is set only after the container has called init, so this must not run
          // before initialisation. The factory comes from the JSP application context of this
          // servlet's context.
          _el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
        }
      }
    }
    // Once the field is set, the null test and this read are all that run on later calls.
    return _el_expressionfactory;
  }

  /**
   * Same once-only locking as the expression factory, keyed on the same instance lock.
   */
  public InstanceManager _jsp_getInstanceManager() {
    // Same fast path as the expression factory. Once the field is set, callers skip the lock
    // entirely.
    if (_jsp_instancemanager == null) {
      synchronized (this) {
        if (_jsp_instancemanager == null) {
          // The manager is chosen for this servlet's config. releaseTag later receives it for
          // every handler that was not handed back to its pool.
          _jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
        }
      }
    }
    return _jsp_instancemanager;
  }

  /**
   * Every pool must be set here before a request runs, since the pool fields are used without a
   * null check.
   */
  public void _jspInit() {
    // Every pool is built from the same servlet config, but each field gets its own pool object.
    // Handlers configured with one attribute set therefore never mix with those of another.
    _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    // This one pool serves three separate bean:message helpers during a single request, each
    // taking and returning a handler in turn.
    _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    // The form pool is used once per request, by the form helper called from the first row of the
    // tab area.
    _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005faction = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fvalue_005fstyleId_005fproperty_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005fselect_0026_005fstyleId_005fproperty_005fonchange = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005foption_0026_005fvalue_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    // Last pool created. A new pool field must be created here and released in _jspDestroy, or its
    // first use in a request would hit a null field.
    _005fjspx_005ftagPool_005fhtml_005foptions_0026_005fproperty_005fname_005flabelProperty_005flabelName_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Each release assumes its pool was set in _jspInit; a null field here throws. The fields keep
   * their references after release.
   */
  public void _jspDestroy() {
    // Releases the pools in the order _jspInit created them. Each pool is independent of the
    // others, so no release depends on an earlier one.
    _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang.release();
    _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.release();
    _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname.release();
    _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid.release();
    _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005fnobody.release();
    // The form pool is released like the others, even though its helper also borrows handlers from
    // the hidden, message, select, option and options pools.
    _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005faction.release();
    _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody.release();
    _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fvalue_005fstyleId_005fproperty_005fnobody.release();
    _005fjspx_005ftagPool_005fhtml_005fselect_0026_005fstyleId_005fproperty_005fonchange.release();
    _005fjspx_005ftagPool_005fhtml_005foption_0026_005fvalue_005fnobody.release();
    _005fjspx_005ftagPool_005fhtml_005foptions_0026_005fproperty_005fname_005flabelProperty_005flabelName_005fnobody.release();
  }


  /**
   * One shared factory creates and releases the page context for every request to this servlet.
   */

  // ================================================================
  // Tag handler pools
  // ================================================================

  /**
   * The bean:define handlers are pooled separately from the html handlers, because a pool holds
   * handlers for one tag and attribute combination.
   */

  // ================================================================
  // SERVICE
  // ================================================================

  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
        throws IOException, ServletException {

    // The method filter is skipped for error dispatches, so this page can still render as an error
    // page under any HTTP method.
    if (!javax.servlet.DispatcherType.ERROR.equals(request.getDispatcherType())) {
      // Read once and compared with literal names, so the check is case-sensitive. A request
      // method sent as "get" falls through to the 405 branch.
      final java.lang.String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body.
      if ("OPTIONS".equals(_jspx_method)) {
        // No page context exists yet, so this return happens before the try block. The finally
        // that releases a page context is not involved.
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Every method other than GET, POST, HEAD and OPTIONS is rejected with 405, listing the
      // allowed methods.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        // Sends the same Allow list as the OPTIONS branch, so clients learn which methods would
        // have worked.
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        // The error goes out before any page context or writer exists. The method then returns
        // without rendering anything.
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // Declared final without a value and assigned once inside the try. The catch block reads
    // _jspx_page_context instead, because this variable is not definitely assigned there.
    final javax.servlet.jsp.PageContext pageContext;
    // Starts null, so it has a value even if getPageContext throws before the session is read.
    javax.servlet.http.HttpSession session = null;
    // Assigned from the page context. It is used only to map the image folder path to a file.
    final javax.servlet.ServletContext application;
    // Starts null. It is swapped to nested body buffers and back while tags run.
    javax.servlet.jsp.JspWriter out = null;
    // Set once from getOut and never reassigned afterwards. It is the writer the catch block falls
    // back to.
    javax.servlet.jsp.JspWriter _jspx_out = null;
    // Stays null until getPageContext succeeds. Both the catch and the finally read it.
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    // The try spans all page output, so a throw anywhere in rendering, including inside the tag
    // helpers, reaches the single catch below.
    try {
      // The content type and charset must be set before the writer is obtained at getOut, or the
      // page would not be encoded as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Exceptions are forwarded to "../error.jsp". The page joins the HTTP session and uses an
      // 8192-character buffer that flushes automatically when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"../error.jsp", true, 8192, true);
      // From here on the catch block can hand errors to the page context, and through it to the
      // error page, instead of wrapping them in a ServletException.
      _jspx_page_context = pageContext;
      // The servlet context of this application. Below, its getRealPath maps the web path of the
      // image folder to a file system path.
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      // Every write below goes through this buffered writer until a tag pushes a body buffer in
      // its place.
      out = pageContext.getOut();
      // Taken at the same moment as out, before any tag can push a body, so it always refers to
      // the page-level writer.
      _jspx_out = out;

      // Five line breaks are written before the doctype, so the doctype is not the first thing in
      // the response.
      out.write("\r\n\r\n\r\n\r\n\r\n");
      // Written before the html tag starts, so it sits outside the html element that the tag
      // writes.
      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      // The html tag handler comes from a pool keyed by the tag and its attribute set.
      // setLang(true) makes the tag emit a lang attribute for the current locale.
      HtmlTag _jspx_th_html_html_0 = (HtmlTag) _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang.get(HtmlTag.class);
      // This stays false until the handler has been handed back to the pool. On any early return
      // or exception, the finally block releases the handler instead of pooling it in an unknown
      // state.
      boolean _jspx_th_html_html_0_reused = false;
      // Opened right after the handler is taken from its pool, so the finally can pool or dispose
      // of it however this block ends.
      try {
        // The handler needs the page context before doStartTag, because it writes through that
        // context's writer.
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        // Outermost tag, so it has no parent. The message, define, write, equal and form tags
        // below all receive this handler as their parent.
        _jspx_th_html_html_0.setParent(null);
        _jspx_th_html_html_0.setLang(true);
        // Writes the opening html element. The returned code decides whether the body below runs
        // at all.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        // On SKIP_BODY none of the head, body or tab markup is written, and control goes straight
        // to doEndTag.
        if (_jspx_eval_html_html_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
          do {
            // Opens the head and the title element. The title text itself is written by the
            // message helper called next.
            out.write("\r\n<head>\r\n<title>");
            // A true result means a nested tag ended the page, so the service stops writing.
            if (_jspx_meth_bean_005fmessage_005f0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            // Both stylesheet links are relative, one resolving one folder above the partners
            // folder and the other inside the sibling partnerTab folder.
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<link href=\"../partnerTab/tab.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
            // home is the context path, for example "/app", or "" when deployed at the root. All
            // image URLs are built from it.
            java.lang.String context = request.getContextPath();
            // home starts equal to the context path and is only used as the prefix of image paths.
            java.lang.String home = context;
            if("".equals(context)){
            	context = "";
            	home = "";
            }
            // language stays null until one of the two locale branches below sets it.
            java.lang.String language = null;
            java.util.Locale langLocale = null;
            // The locale saved in the session under the Struts key takes precedence over the
            // browser's. The session is null only if no session exists.
            if (session != null)
            {
                // The cast assumes that whatever is stored under Globals.LOCALE_KEY is a Locale.
                // Any other type there throws ClassCastException, which the catch block hands to
                // the error page.
                langLocale = (java.util.Locale)session.getAttribute(org.apache.struts.Globals.LOCALE_KEY);
                if (langLocale != null)
                {
                    // getLanguage gives the lower-case language code, for example "de" for a
                    // German locale.
                    language = langLocale.getLanguage();
                }
            }
            // Falls back to the request locale from the Accept-Language header. The servlet API
            // returns the server default locale rather than null when that header is missing.
            if (langLocale == null)
            {
                langLocale = request.getLocale();
                // After this block language is always set, because each branch assigns it from a
                // locale that is not null.
                language = langLocale.getLanguage();
            } 
            // A path relative to the web application root. getRealPath below turns it into a file
            // system path for the existence check.
            java.lang.String imgs_home = "/private/imgs"; 
            // Folder name for the current language. For a German locale it is "img_de".
            java.lang.String img_home = "img_" + language;
            // The folder is looked up on the file system on every request, so adding or removing a
            // language folder changes the result without redeploying the page.
            java.io.File imgFolder = new java.io.File( application.getRealPath(imgs_home) + "/" + img_home);
            if( imgFolder.exists() )
            {
                 // With context "/app" and language "de" this gives "/app/private/imgs/img_de".
                 // With the root context it gives "/private/imgs/img_de".
                 img_home = home + imgs_home + "/" + img_home;
            }
		    else
		    {
		    	 // Without a folder for the language, the generic folder is used, for example
		    	 // "/app/private/imgs/img" under context "/app".
		    	 img_home = home + imgs_home + "/" + "img";
		    }
			// Base URL of the shared spacer images. For example, with context "/app" it is
			// "/app/private/imgs/img_common", and every 1p.gif below is requested from there.
			java.lang.String img_common_home = home + imgs_home + "/img_common";
            // Supplies the localized tab captions. A missing bundle or key throws, which routes
            // the request to the error page.
            ResourceBundle applResources = ResourceBundle.getBundle(Util.getApplicationResources_Path(), langLocale);

			// Only the lookup matters here. A missing bundle throws MissingResourceException,
			// which the catch below passes to the error page before any tab is drawn.
			ResourceBundle.getBundle(Util.getCertificateResources_Path(), langLocale);

			// Reads the shared Struts message resources held in a static field of XmlPipeForm into
			// a local variable.
			org.apache.struts.util.PropertyMessageResources resources = de.seldadex.xmlpipe.admintool.XmlPipeForm._messages_for_jsp_pmr;

			// Same lookup-only call for the messages bundle, resolved against the same locale as
			// the application bundle.
			ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), langLocale);

            // Same call for the options bundle. All four lookups use langLocale, so they follow
            // the session locale when one is stored.
            ResourceBundle.getBundle(Util.getOptions_Path(), langLocale);
// Exposes the context path to the inline scripts below, which build the redirect prefix from it.
out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
// The context path goes into a double-quoted JavaScript string. For context "/app" the page gets
// var context = "/app"; and for the root context it gets var context = "";.
out.print( "\"" + context + "\"" );
// Closes that script. The frame redirect script written just after reads the context variable it
// defines.
out.write(";\r\n</script>\r\n\r\n\r\n");
out.write("\r\n");
            // Writes the optional frame reload script through the logic:equal helper. Its result
            // is handled like the title helper's.
            if (_jspx_meth_logic_005fequal_005f0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n");
            out.write("\r\n");
            // When this page is not inside private/index.jsp, the top window is redirected there.
            // The part of this page's path after "private/" and the query string are passed along.
            // For example, with context "/app", pathname
            // "/app/private/partners/localPartnerTab.jsp" and search "?tabName=contact", the top
            // goes to "/app/private/index.jsp?partners/localPartnerTab.jsp?tabName=contact". With
            // an empty context, the prefix is just "private/".
            out.write("<script type=\"text/javascript\">\n<!--\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var pathName = self.location.pathname;\r\n  var privatePos = pathName.indexOf(prefix);\r\n  if (privatePos != -1)\r\n  {\r\n    pathName = pathName.substring(privatePos + prefix.length, pathName.length);\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + pathName + self.location.search;\n}\r\n//-->\n</script>");
            // The inline addTabName calls further down run while the page is parsed. Any script
            // they rely on has to be included above them.
            out.write("\r\n<script src=\"../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n<script src=\"../partnerTab/partner_tab.js\" type=\"text/javascript\"></script>\r\n");

    // tabNr, src, emptySrc, tabName, tabLink, class_name, onClick, tabImg and iframe_src are
    // shared by all eight tab blocks. Each block overwrites them before drawing its tab.
    int tabNr = 0;
    // Starts empty. Each tab block replaces it with a JavaScript expression, not a finished URL.
    java.lang.String src = "";
    java.lang.String onClick = "";
    java.lang.String emptySrc = "";
    java.lang.String tabName = "";
    java.lang.String tabLink = "";
    java.lang.String class_name = "";
    // Starts null. Each tab block resets it to null before its icon check, because that check
    // replaces it with an empty string or wrapped HTML.
    java.lang.String tabImg = null;
    // Filled from the request or the session further down, after the parameter scan has built
    // global_pars.
    java.lang.String localPartnerID = null;
    // Holds one content URL at a time while the tabs are built, and at the end the URL that the
    // iframe loads.
    java.lang.String iframe_src = null;

//the tabs in url
java.util.List tab_pages = new java.util.ArrayList();//for tabPage
// Maps the lower-cased tabName request value to the 1-based position of its tab block below. The
// numbers must match the order in which the blocks add to tab_pages and the tabNr each block sets.
java.util.Map tabNames = new java.util.HashMap(); 
// Keys are lower case because the request value is lower-cased before the lookup. Values are
// strings, which is why they are parsed with Integer.parseInt later.
tabNames.put("identification","1");
tabNames.put("communication","2");
tabNames.put("schemasets","3");
tabNames.put("processing","4");
tabNames.put("certificate","5");
tabNames.put("packaging","6");
tabNames.put("registry","7");
// The highest number, 8, equals the number of tab blocks. A ninth tab would need a ninth key here
// and a ninth add to tab_pages.
tabNames.put("contact","8");
// Closes the head after the tab scripts, so tab_logic.js and the other scripts have loaded before
// the body starts.
out.write("\r\n</head>\r\n\r\n");
// Records the window size and installs a resize handler in browsers that report innerWidth. The
// handler resizes the content frame only when the size has changed. It then clears the stored
// size, so every later resize also triggers it. windowWidth and windowHeight return 0 when neither
// property is available.
out.write("\n<script type=\"text/javascript\">\n<!--\n\nfunction windowWidth()\n{\n if (window.innerWidth)\n {\n   return window.innerWidth;\n }\n else if (document.body && document.body.offsetWidth)\n {\n   return document.body.offsetWidth;\n }\n else\n {\n   return 0;\n }\n}\n\nfunction windowHeight()\n{\n if (window.innerHeight)\n {\n   return window.innerHeight;\n }\n else if (document.body && document.body.offsetHeight)\n {\n   return document.body.offsetHeight;\n }\n else\n {\n   return 0;\n }\n}\n\n/*Ueberwachung von Netscape initialisieren*/\nif(!window.oldWidth && window.innerWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n\nfunction resizeAction()\n{\n if (width != windowWidth() || height != windowHeight())\n {\n   setIFrameSizeFromLeaf('tb');\n   width = null;\n   height = null;\n   //alert();\n }\n}\n\n//-->\n</script>");
// Sets the 2-pixel body margins through both the marginheight and marginwidth pair and the
// topmargin and leftmargin pair.
out.write("\r\n\r\n<body  marginheight=\"2\"  marginwidth=\"2\" topmargin=\"2\" leftmargin=\"2\" class=\"bg\">\r\n\r\n\t");
// This second setup is written after the body opens because it tests document.body. It covers
// browsers without innerWidth and is skipped when the block above already stored a width.
out.write("\n<script type=\"text/javascript\">\n<!--\n/*Ueberwachung von MS Internet Explorer initialisieren*/\n if(!window.width && document.body &&  document.body.offsetWidth)\n  {\n   window.onresize = resizeAction;\n   width = windowWidth();\n   height = windowHeight();\n  }\n//-->\n</script>");
// Whitespace between the resize script and the tab selection code.
out.write("\r\n\r\n\t");

    //the default tab
    int show_page = 1;
    //name of the tab from the url
    java.lang.String url_page = null;
    //subname of the tab from the url
    java.lang.String sub_tab_page = null;
    //the name of the tab to show 
    url_page = request.getParameter("tabName");
    // A missing parameter becomes "", which is not a key in tabNames, so the lookup returns null
    // and the fallback picks tab 1.
    url_page = (url_page != null) ? url_page : "";
    // Lower-casing makes the tab name case-insensitive. For example, "Contact" and "CONTACT" both
    // select tab 8.
    url_page = url_page.toLowerCase();
    //get the number of the actual tab
    java.lang.String tab_page = (java.lang.String)tabNames.get(url_page);//the number of the actual tab
    // An absent or unknown tabName gives a null lookup. Integer.parseInt(null) then throws
    // NumberFormatException, so the identification tab (1) is selected instead of failing the
    // page.
    try{
      // Only values taken from tabNames reach here as non-null, and all of them parse. For tabName
      // "Processing" this yields 4.
      show_page = Integer.parseInt(tab_page);//if it is an allowed number
    }catch(Exception exc){//no: select the default tab
      // Any parse failure selects the first tab. An unknown name such as "foo" therefore shows the
      // identification tab rather than an error.
      show_page = 1;
    }
    // The subTabName value is handed to the content frame as its own tabName parameter, so a
    // nested tab page can preselect its sub-tab. Absent means "".
    sub_tab_page = request.getParameter("subTabName");
    // Unlike tabName, this value is not lower-cased, so its case is passed on to the content pages
    // unchanged.
    sub_tab_page = (sub_tab_page != null) ? sub_tab_page : "";
    
// Whitespace between scriptlets, written one character at a time.
out.write('\r');
out.write('\n');
out.write('\t');

	// Empty until the loop adds the first pair. It stays "" when tabName and subTabName are the
	// only request parameters.
	java.lang.String global_pars = "";
    // Collects every request parameter except tabName and subTabName as "name=value" joined by
    // "&", so the tab content pages receive them too. Only the first value of a repeated parameter
    // is kept, and the order follows the container's enumeration. For example,
    // "?localID=L1&tabName=contact&x=2" yields "localID=L1&x=2".
    java.util.Enumeration url_params = request.getParameterNames();
    // The loop visits each distinct parameter name once, in whatever order the container
    // enumerates them.
    while (url_params.hasMoreElements())
    {
    	// The Enumeration is raw, so each element is cast. Parameter names are Strings, so the
    	// cast holds.
    	java.lang.String tmpstr = (java.lang.String)url_params.nextElement();
    	// localID is not excluded here, so when the request carries it, the tab URLs contain it
    	// both in global_pars and in their explicit localID part.
    	if ( !("tabName".equals(tmpstr)) && !("subTabName".equals(tmpstr)) )
    	{
    		// Adds "&" only between pairs, never before the first one. For two kept names a and b
    		// the result is "a=..&b=..".
    		if( !(global_pars.equals("")) )
    		{
    			global_pars += "&";
    		}
    		// URLEncoder uses form encoding, so a space becomes "+" and "&" becomes "%26". For
    		// example, name "q" with value "a b&c" adds "q=a+b%26c", which keeps the ampersand
    		// from splitting the parameter.
    		global_pars += java.net.URLEncoder.encode(tmpstr, "UTF-8") + "=" + java.net.URLEncoder.encode(request.getParameter(tmpstr), "UTF-8");
    	}
    }
    
out.write('\r');
out.write('\n');
// Whitespace before the partner ID is resolved.
out.write("\r\n\r\n\t");
 // A localID request parameter takes precedence over the session attribute of the same name.
 // request.getSession() creates a session if none exists.
 localPartnerID = request.getParameter("localID");
	 // A localID parameter that is present but empty stays "". It wins over the session value and
	 // leads to the empty partner page.
	 if(localPartnerID == null){
		// The cast expects a String stored under "localID". The session already exists here,
		// because the page context joined it.
		localPartnerID = (java.lang.String)request.getSession().getAttribute("localID"); 
	 }
	 // From here on, localPartnerID is never null. A missing ID becomes "", which later selects
	 // the empty partner page.
	 localPartnerID = (localPartnerID!= null )?localPartnerID:"";
	
// partnerLocalID is the client-side variable that every tab's onclick expression concatenates. It
// has to be written before the tab markup so it exists when a tab is clicked.
out.write("\r\n    <script type=\"text/javascript\">\r\n        partnerLocalID='");
// escaped for use inside a single-quoted JavaScript string
out.print( localPartnerID.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n").replace("<", "\\x3C") );
// Opens main_table, which fills the whole frame. Its rows hold the header, the left border, the
// tab area, the right border and the footer.
out.write("';\r\n    </script>\r\n\r\n    <table width=\"100%\" id=\"main_table\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\r\n\r\n    \t");
// bean:define with id "topic" stores the rendered message body as an attribute. It is read back
// through findAttribute just after.
DefineTag _jspx_th_bean_define_0 = (DefineTag) _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid.get(DefineTag.class);
// Records whether this handler went back to its pool, which the finally below checks.
boolean _jspx_th_bean_define_0_reused = false;
try {
  // The define handler shares this page context, so the attribute it creates can be found by
  // findAttribute and by bean:write further down.
  _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
  // Its parent is the html tag handler, matching how the tags nest in the page.
  _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
  // The name under which the captured message text is stored. bean:write and findAttribute below
  // both use "topic", so all three must change together.
  _jspx_th_bean_define_0.setId("topic");
  // The returned code chooses between skipping the body, including it directly or buffering it, as
  // the branches below show.
  int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
  if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.SKIP_BODY) {
    // Unless the tag asks for its body to be included directly, out is swapped to a buffered body
    // so the message goes to the tag instead of the page.
    if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
      out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
    }
    // One pass writes the message into the body. Further passes happen only if doAfterBody asks
    // for them.
    do {
      // Whitespace written into the same body as the message text.
      out.write("\r\n    \t\t");
      // The message text goes into the buffered body rather than into the response, because out
      // was swapped above.
      if (_jspx_meth_bean_005fmessage_005f1(_jspx_th_bean_define_0, _jspx_page_context))
        return;
      out.write("\r\n    \t");
      int evalDoAfterBodyDefine = _jspx_th_bean_define_0.doAfterBody();
      if (evalDoAfterBodyDefine != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
        break;
    } while (true);
    // popBody must mirror the startBufferedBody call above. Otherwise later output would go into
    // the tag's body content instead of the response.
    if (_jspx_eval_bean_define_0 != javax.servlet.jsp.tagext.Tag.EVAL_BODY_INCLUDE) {
      // After this, out is the page writer again, so the header markup below reaches the response.
      out = _jspx_page_context.popBody();
    }
  }
  // SKIP_PAGE ends the service. The handler is not returned to the pool, and the finally block
  // releases it.
  if (_jspx_th_bean_define_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
    return;
  }
  // The handler goes back to the pool only after a normal end tag.
  _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid.reuse(_jspx_th_bean_define_0);
  // Marks the handler as pooled, so releaseTag in the finally leaves it to the pool instead of
  // disposing of it.
  _jspx_th_bean_define_0_reused = true;
} finally {
  // Runs on every exit from the define block. With the flag still false, the handler is disposed
  // of through the instance manager.
  JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
}

	// findAttribute searches the page, request, session and application scopes in that order and
	// returns the first match. The cast expects the captured value to be a String.
	java.lang.String mes = (java.lang.String)pageContext.findAttribute("topic");

out.write("\r\n\r\n    ");
// Header row of the outer frame: a 3-pixel left corner, a stretching title strip and a 4-pixel
// right corner, all built from 1-pixel spacer images in cells styled by class.
out.write("\t<tr valign=\"baseline\">\n\t   <td width=\"3\" height=\"17\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
// Second corner row, three 1-pixel cells: blank, outline and shine. Stacked with the other rows,
// these form the rounded top-left edge.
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
// The outline cell spans four rows. Those rows are 12, 1, 1 and 1 pixels high, which matches the
// height of 15 given on the cell.
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"15\" class=\"menuoutline\" rowspan=\"4\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"12\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
// The 12-pixel menuhead cell sits beside the title row of the middle strip, so the corner's colour
// lines up with the title bar.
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
// The title strip stacks rows of 1, 1, 12, 1, 1 and 1 pixels, which adds up to the 17 pixels given
// for the header cells.
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"17\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"12\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
// The title text goes into a font element with id "menu", inside the 12-pixel menuhead row.
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td height=\"12\" width=\"100%\" class=\"menuhead\"><font class=\"font\" id=\"menu\">");
// bean:write has to follow the define block, because it reads the "topic" attribute that block
// created.
if (_jspx_meth_bean_005fwrite_005f0(_jspx_th_html_html_0, _jspx_page_context))
              return;
out.write("</font></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td height=\"1\" colspan=\"2\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
// Right corner table, 4 pixels wide. Its first row is a 1-pixel shadow cell plus a 3-column blank
// span, which together give the 4-pixel width.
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
// Three cells with rowspan 4 carry the outline and the two shadow columns down the lower rows of
// the corner, as on the left side.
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
// Ends the header row. The rows that follow hold the left border, the tab area and the right
// border side by side.
out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
// Left border column: three 1-pixel cells, outline and two inner shades, stretched to 100 percent
// height.
out.write("\r\n\r\n\r\n\t<!-- Left Side -->\r\n    <tr>\r\n      <td width=\"3\" height=\"100%\">\r\n      \t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n          <tr>\r\n            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\r\n          </tr>\r\n        </table>\r\n      </td>\r\n\r\n\r\n\r\n\t<!-- ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ -->\r\n\t<!-- ************************************  MIDDLE  (TAB) ****************************** -->\r\n\t");

    //Tab 1

    tabNr = 1;

// Starts the middle cell with the tb_navbar table. Its first row holds the partner form, its
// second row the tabs and the content frame.
out.write("\r\n\r\n\t  <td valign=\"top\" class=\"bgmenu\" height=\"100%\" width=\"100%\">\r\n\r\n\t   <table id=\"tb_navbar\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%; padding-right: 10; padding-left: 10; padding-bottom: 10; padding-top: 10;\" border=\"0\">\r\n\t     <tr>\r\n\t       <td valign=\"top\" style=\"padding-bottom: 10;\">\r\n\t\t\t   <!--             PARTNER CHECKBOX        -->\r\n\t\t  \t       ");
// The partner selector form is written before any tab, inside the first row of tb_navbar.
if (_jspx_meth_html_005fform_005f0(_jspx_th_html_html_0, _jspx_page_context))
              return;
// Opens tab_table. Each tab block below adds one cell to its single row.
out.write("\r\n\t\t\t   <!--             /PARTNER CHECKBOX        -->\r\n\r\n\t\t   </td>\r\n\t\t </tr>\r\n\t\t <tr style=\"padding-bottom: 0; padding-top: 0;\">\r\n\t\t   <td valign=\"top\">\r\n\r\n\t    \t   <table cellSpacing=\"0\" cellPadding=\"0\" id=\"tab_table\" width=\"100%\"  border=\"0\">\r\n                 <tr style=\"height: 100%;\">\r\n\r\n              \t<!-- ||||||||||||||||||||||||||| Tab1 |||||||||||||||||||||||||||||||||||||| -->\r\n                  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t\t  ");

    // Each block sets its own number first, because onClick and class_name below both read tabNr.
    tabNr = 1;
    // src, tabLink and emptySrc hold JavaScript expressions, not plain URLs. Single-quoted
    // literals are concatenated with the client-side partnerLocalID, so the ID is inserted when
    // the tab is clicked. They are printed inside a double-quoted onclick attribute, so they must
    // not contain a double quote.
    src = "'../partnerTab/ShowIdentification.do?isLocalPartner=true&localID='+partnerLocalID+'&identification'";
    // The link value starts with "partners/", the same form of path that the frame redirect script
    // places after "index.jsp?".
    tabLink = "'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&identification&tabName=identification'";
    // The same empty page URL as the server-side fallback for a missing localID. Every tab passes
    // it as the third tabClick argument.
    emptySrc = "'../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true'";
    // For tab 1 this gives "tabClick(1,
    // '../partnerTab/ShowIdentification.do?isLocalPartner=true&localID='+partnerLocalID+'&identification',
    // '../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true',
    // 'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&identification&tabName=identification')".
    onClick = "tabClick(" + tabNr + ", " + src + ", " + emptySrc + ", " + tabLink + ")";
    // getString throws MissingResourceException for a missing key, which ends the page through the
    // catch block.
    tabName = (applResources.getString("partnerConfig.identification"));
    // Only the tab whose number equals show_page is drawn as active. All others get "tab-off".
    class_name = (tabNr == show_page) ? "tab-normal tab-on" : "tab-normal tab-off";

    // A null tabImg makes the icon cell below collapse to an empty string. It is reset for every
    // tab because the check further down overwrites the variable with wrapped HTML.
    tabImg = null;
    // The URL for this tab's content frame. For example, with localID "L1", an empty subTabName
    // and global_pars "x=2", it becomes
    // "../partnerTab/ShowIdentification.do?localID=L1&identification&tabName=&isLocalPartner=true&x=2".
    // When global_pars is empty, the URL ends in "&".
    iframe_src = "../partnerTab/ShowIdentification.do?localID=" + java.net.URLEncoder.encode(localPartnerID, "UTF-8") + "&identification" + "&tabName=" + java.net.URLEncoder.encode(sub_tab_page, "UTF-8") +"&isLocalPartner=true&" + global_pars;
    // Element 0 of tab_pages. It must be added before tab 2's URL so that show_page 1 finds it.
    tab_pages.add(iframe_src);

// Whitespace before the first tab's table.
out.write("\r\n\r\n    \t\t\t     ");
// The onclick handler goes on the tab's outer table, so a click anywhere inside the tab runs
// tabClick.
out.write("<table onclick=\"");
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n");
// Top border of the tab: a 3-pixel rounded left corner, a 3-row middle strip of 1-pixel lines and
// a 5-pixel right corner.
out.write("\t    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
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
// Middle strip of the top border: outline, shine and outline rows, each 1 pixel, which gives the
// 3-pixel height set on the corner cells.
out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
// The right corner's first row is outline, shadow and a 3-column blank span, so it is 1 + 1 + 3 =
// 5 pixels wide, matching the table width.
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
out.write("\n                  \t\n");
// Middle row of the tab: a 3-pixel left border, the name cell and a 4-pixel right border, all
// stretched to the tab's full height.
out.write("\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
// A non-empty tabImg is wrapped into its own table cell holding a 16 by 16 image. A null or empty
// one prints nothing, so the name cell takes the full width.
if (tabImg == null || tabImg.equals("")) {
				// An empty string rather than null, so printing tabImg below writes nothing at
				// all.
				tabImg = "";
			} else {
				tabImg = "<td><IMG height=16 src=\"" + tabImg +"\" width=16 align=absMiddle></td>";
			}

// The name cell's inner table takes the class chosen by show_page, so the selected tab looks
// different from the others.
out.write("\n\t\t\t\t<table class=\"");
out.print( class_name );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
// The localized caption from applResources, centred in the name cell.
out.print( tabName );
// The right border cells are 1 pixel each, so four of them make the 4-pixel width.
out.write("</td>\n\t\t\t\t\t</tr>\n\t\t\t\t</table>\n            </td>\n\n      \t\t<td width=\"4\" height=\"100%\">\n      \t\t\t<table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n    \t</tr>\n    \n    \t");
// Bottom row of the tab: corner pieces and a 2-row strip whose background and outline lines join
// the tab to the content area below.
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
// The bottom-right corner table is 4 pixels wide: outline 1, a 2-column shadow and 1 blank cell.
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
// Closes the tab's table, then opens the script that registers this tab's caption.
out.write("\n    \t\t\t");
out.write("\n</table>\n\n<script>\n\taddTabName(\"");
// The tab name is registered with the page script in the same order the tabs are drawn. It is
// printed inside a double-quoted JavaScript string.
out.print( tabName );
// Ends the registration script for this tab.
out.write("\");\n</script>");
// Ends tab 1's cell and opens tab 2's cell in the same table row.
out.write("\r\n                 </td>\r\n              <!-- /////////////////////// End of Tab1 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n               <!-- ||||||||||||||||||||||||||| Tab2 |||||||||||||||||||||||||||||||||||||| -->\r\n\t\t\t  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t     ");

    // Tab 2 corresponds to the tabNames entry "communication" with value "2".
    tabNr = 2;
    // No marker follows partnerLocalID, so the target ends with the ID. With partnerLocalID 'L1'
    // it evaluates to "...isLocalPartner=true&localID=L1".
    src = "'../partnerTab/partnerCommunication/ShowCommunication.do?isLocalPartner=true&localID='+partnerLocalID";
    // The link names the tab "communication", the same key that selects this tab on the server.
    tabLink = "'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=communication'";
    // Same empty page as tab 1, so a tab clicked without a partner shows the shared placeholder.
    emptySrc = "'../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true'";
    // With tabNr 2 the handler begins "tabClick(2,
    // '../partnerTab/partnerCommunication/ShowCommunication.do?...".
    onClick = "tabClick(" + tabNr + ", " + src + ", " + emptySrc + ", " + tabLink + ")";
    // The caption comes from key partnerConfig.communication of the application bundle.
    tabName = (applResources.getString("partnerConfig.communication"));
    // For a request with tabName=Communication, show_page is 2 and this tab gets "tab-normal
    // tab-on".
    class_name = (tabNr == show_page) ? "tab-normal tab-on" : "tab-normal tab-off";

    // Reset so that the icon check below starts from null, not from the empty string tab 1 left
    // behind.
    tabImg = null;
    // Element 1 of tab_pages. Unlike tab 1, there is no "&identification" marker.
    iframe_src = "../partnerTab/partnerCommunication/ShowCommunication.do?localID=" + java.net.URLEncoder.encode(localPartnerID, "UTF-8") + "&tabName=" + java.net.URLEncoder.encode(sub_tab_page, "UTF-8") +"&isLocalPartner=true&" + global_pars;
    // Second add, so this URL sits at index 1, which show_page 2 reaches as 2 - 1.
    tab_pages.add(iframe_src);

out.write("\r\n    \t\t\t     ");
// As for tab 1, the whole tab table is the click target.
out.write("<table onclick=\"");
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n");
out.write("\t    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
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
out.write("\n                  \t\n");
out.write("\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
// tabImg was reset to null, so this branch sets it to "" and the tab is drawn without an icon
// cell.
if (tabImg == null || tabImg.equals("")) {
				tabImg = "";
			} else {
				tabImg = "<td><IMG height=16 src=\"" + tabImg +"\" width=16 align=absMiddle></td>";
			}

out.write("\n\t\t\t\t<table class=\"");
out.print( class_name );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabName );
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
out.write("\n    \t\t\t");
// Registers this caption after tab 1's, which keeps the client-side list in tab order.
out.write("\n</table>\n\n<script>\n\taddTabName(\"");
out.print( tabName );
out.write("\");\n</script>");
// Ends tab 2's cell and opens tab 3's cell.
out.write("\r\n              </td>\r\n              <!-- /////////////////////// End of Tab2 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n              <!-- ||||||||||||||||||||||||||| Tab3 |||||||||||||||||||||||||||||||||||||| -->\r\n\t\t\t    <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n                     ");

    // Tab 3 corresponds to the tabNames entry "schemasets" with value "3".
    tabNr = 3;
    // Like tab 2, the click target ends with the partner ID and carries no marker after it.
    src = "'../partnerTab/ShowSchemaSets.do?isLocalPartner=true&localID='+partnerLocalID";
    // The link's tabName value "schemasets" is the same key the server lower-cases and looks up.
    tabLink = "'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=schemasets'";
    emptySrc = "'../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true'";
    // For tab 3 this produces a call starting "tabClick(3,
    // '../partnerTab/ShowSchemaSets.do?isLocalPartner=true&localID='+partnerLocalID, ...".
    onClick = "tabClick(" + tabNr + ", " + src + ", " + emptySrc + ", " + tabLink + ")";
    // Caption key partnerConfig.schema.sets. A missing key fails the whole page, not just this
    // tab.
    tabName = (applResources.getString("partnerConfig.schema.sets"));
    // Active only when show_page is 3, that is, when the request named "schemasets" in any letter
    // case.
    class_name = (tabNr == show_page) ? "tab-normal tab-on" : "tab-normal tab-off";

    tabImg = null;
    // Element 2 of tab_pages, selected by tabName "schemasets".
    iframe_src = "../partnerTab/ShowSchemaSets.do?localID=" + java.net.URLEncoder.encode(localPartnerID, "UTF-8") + "&tabName=" + java.net.URLEncoder.encode(sub_tab_page, "UTF-8") +"&isLocalPartner=true&" + global_pars;
    // Third add, index 2. With localID "L1" and no other parameters the URL ends
    // "?localID=L1&tabName=&isLocalPartner=true&".
    tab_pages.add(iframe_src);

out.write("\r\n\r\n    \t\t\t     ");
out.write("<table onclick=\"");
// Prints this tab's tabClick expression into the double-quoted onclick attribute.
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n");
out.write("\t    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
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
out.write("\n                  \t\n");
out.write("\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
// Same icon handling as the earlier tabs. With tabImg null, no icon cell is written.
if (tabImg == null || tabImg.equals("")) {
				tabImg = "";
			} else {
				tabImg = "<td><IMG height=16 src=\"" + tabImg +"\" width=16 align=absMiddle></td>";
			}

out.write("\n\t\t\t\t<table class=\"");
out.print( class_name );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabName );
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
out.write("\n    \t\t\t");
// Opens the registration script for tab 3's caption.
out.write("\n</table>\n\n<script>\n\taddTabName(\"");
out.print( tabName );
out.write("\");\n</script>");
// Ends tab 3's cell and opens tab 4's cell.
out.write("\r\n                </td>\r\n              <!-- /////////////////////// End of Tab3 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t\t\t  <!-- ||||||||||||||||||||||||||| Tab4 |||||||||||||||||||||||||||||||||||||| -->\r\n\t\t\t    <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n                     ");

    // Tab 4 corresponds to the tabNames entry "processing" with value "4".
    tabNr = 4;
    // The click target lies under the partnerProcessing folder, the same page as tab 4's content
    // URL below.
    src = "'../partnerTab/partnerProcessing/ShowProcessing.do?isLocalPartner=true&localID='+partnerLocalID";
    // The link names the tab "processing", so following it selects tab 4 again.
    tabLink = "'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=processing'";
    emptySrc = "'../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true'";
    // With tabNr 4 the handler starts "tabClick(4,
    // '../partnerTab/partnerProcessing/ShowProcessing.do?...".
    onClick = "tabClick(" + tabNr + ", " + src + ", " + emptySrc + ", " + tabLink + ")";
    // Caption key partnerConfig.processing from the application bundle.
    tabName = (applResources.getString("partnerConfig.processing"));
    // Active when show_page is 4.
    class_name = (tabNr == show_page) ? "tab-normal tab-on" : "tab-normal tab-off";

    // Reset before the icon check, as in every block.
    tabImg = null;
    // Element 3 of tab_pages, selected by tabName "processing".
    iframe_src = "../partnerTab/partnerProcessing/ShowProcessing.do?localID=" + java.net.URLEncoder.encode(localPartnerID, "UTF-8") + "&tabName=" + java.net.URLEncoder.encode(sub_tab_page, "UTF-8") + "&isLocalPartner=true&" + global_pars;

    // Fourth add, index 3. With localID "A&B" the encoded part reads "localID=A%26B", so the
    // ampersand stays inside the value.
    tab_pages.add(iframe_src);

out.write("\r\n\r\n    \t\t\t     ");
out.write("<table onclick=\"");
// The onclick text for tab 4 goes into the attribute unchanged.
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n");
out.write("\t    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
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
out.write("\n                  \t\n");
out.write("\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
// Draws no icon cell, since tabImg is null at this point.
if (tabImg == null || tabImg.equals("")) {
				tabImg = "";
			} else {
				tabImg = "<td><IMG height=16 src=\"" + tabImg +"\" width=16 align=absMiddle></td>";
			}

out.write("\n\t\t\t\t<table class=\"");
out.print( class_name );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabName );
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
out.write("\n    \t\t\t");
out.write("\n</table>\n\n<script>\n\taddTabName(\"");
// Registers tab 4's caption, the fourth name in the client list.
out.print( tabName );
out.write("\");\n</script>");
// Ends tab 4's cell and opens tab 5's cell.
out.write("\r\n                </td>\r\n              <!-- /////////////////////// End of Tab4 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\r\n              <!-- ||||||||||||||||||||||||||| Tab5 |||||||||||||||||||||||||||||||||||||| -->\r\n\t\t\t\t  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t  \t ");

    // Tab 5 corresponds to the tabNames entry "certificate" with value "5".
    tabNr = 5;
    // The click target is a JSP under partnerCertificate rather than a .do action, matching the
    // content URL below.
    src = "'../partnerTab/partnerCertificate/PartnerCertificateTab_for_localPartner.jsp?isLocalPartner=true&localID='+partnerLocalID";
    // The link names the tab "certificate", which the server maps to 5.
    tabLink = "'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=certificate'";
    emptySrc = "'../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true'";
    // With tabNr 5 the handler starts "tabClick(5,
    // '../partnerTab/partnerCertificate/PartnerCertificateTab_for_localPartner.jsp?...".
    onClick = "tabClick(" + tabNr + ", " + src + ", " + emptySrc + ", " + tabLink + ")";
    // Caption key partnerConfig.certificate.
    tabName = (applResources.getString("partnerConfig.certificate"));
    // Active when show_page is 5.
    class_name = (tabNr == show_page) ? "tab-normal tab-on" : "tab-normal tab-off";

    tabImg = null;
    // Element 4 of tab_pages. This tab loads a JSP directly rather than a .do action.
    iframe_src = "../partnerTab/partnerCertificate/PartnerCertificateTab_for_localPartner.jsp?localID=" + java.net.URLEncoder.encode(localPartnerID, "UTF-8") + "&tabName=" + java.net.URLEncoder.encode(sub_tab_page, "UTF-8") + "&isLocalPartner=true&" + global_pars;
    // Fifth add, index 4. A request with tabName=certificate loads this URL in the iframe.
    tab_pages.add(iframe_src);

out.write("\r\n\r\n    \t\t\t     ");
out.write("<table onclick=\"");
// Prints tab 5's tabClick expression into the onclick attribute.
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n");
out.write("\t    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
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
out.write("\n                  \t\n");
out.write("\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
// No icon cell for tab 5, since tabImg was reset to null above.
if (tabImg == null || tabImg.equals("")) {
				tabImg = "";
			} else {
				tabImg = "<td><IMG height=16 src=\"" + tabImg +"\" width=16 align=absMiddle></td>";
			}

out.write("\n\t\t\t\t<table class=\"");
out.print( class_name );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabName );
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
out.write("\n    \t\t\t");
out.write("\n</table>\n\n<script>\n\taddTabName(\"");
// Prints tab 5's caption inside the double-quoted addTabName argument.
out.print( tabName );
out.write("\");\n</script>");
// Ends tab 5's cell and opens tab 6's cell.
out.write("\r\n              </td>\r\n              <!-- /////////////////////// End of Tab5 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\r\n              <!-- ||||||||||||||||||||||||||| Tab6 |||||||||||||||||||||||||||||||||||||| -->\r\n\t\t\t\t  <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t  \t ");

    // Tab 6 corresponds to the tabNames entry "packaging" with value "6".
    tabNr = 6;
    // The click target under partnerPackaging ends with the partner ID.
    src = "'../partnerTab/partnerPackaging/ShowPackaging.do?isLocalPartner=true&localID='+partnerLocalID";
    // The link names the tab "packaging".
    tabLink = "'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=packaging'";
    emptySrc = "'../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true'";
    // With tabNr 6 the handler starts "tabClick(6,
    // '../partnerTab/partnerPackaging/ShowPackaging.do?...".
    onClick = "tabClick(" + tabNr + ", " + src + ", " + emptySrc + ", " + tabLink + ")";
    // Caption key partnerConfig.packaging.
    tabName = (applResources.getString("partnerConfig.packaging"));
    // Active when show_page is 6.
    class_name = (tabNr == show_page) ? "tab-normal tab-on" : "tab-normal tab-off";

    tabImg = null;
    // Element 5 of tab_pages, selected by tabName "packaging".
    iframe_src = "../partnerTab/partnerPackaging/ShowPackaging.do?localID=" + java.net.URLEncoder.encode(localPartnerID, "UTF-8") + "&tabName=" + java.net.URLEncoder.encode(sub_tab_page, "UTF-8") +"&isLocalPartner=true&" + global_pars;
    // Sixth add, index 5. With subTabName "x y" the URL contains "tabName=x+y", because of form
    // encoding.
    tab_pages.add(iframe_src);

out.write("\r\n\r\n    \t\t\t     ");
out.write("<table onclick=\"");
// Prints tab 6's tabClick expression.
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n");
out.write("\t    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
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
out.write("\n                  \t\n");
out.write("\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
// Same icon handling, giving no icon cell for tab 6.
if (tabImg == null || tabImg.equals("")) {
				tabImg = "";
			} else {
				tabImg = "<td><IMG height=16 src=\"" + tabImg +"\" width=16 align=absMiddle></td>";
			}

out.write("\n\t\t\t\t<table class=\"");
out.print( class_name );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabName );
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
out.write("\n    \t\t\t");
out.write("\n</table>\n\n<script>\n\taddTabName(\"");
// Registers tab 6's caption, the sixth name in the client list.
out.print( tabName );
out.write("\");\n</script>");
// Ends tab 6's cell and opens tab 7's cell.
out.write("\r\n              </td>\r\n              <!-- /////////////////////// End of Tab6 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n              <!-- ||||||||||||||||||||||||||| Tab7 |||||||||||||||||||||||||||||||||||||| -->\r\n              <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n                     ");

    // Tab 7 corresponds to the tabNames entry "registry" with value "7".
    tabNr = 7;
    // The click target ShowUploadToRegistry.do ends with the partner ID.
    src = "'../partnerTab/ShowUploadToRegistry.do?isLocalPartner=true&localID='+partnerLocalID";
    // The link names the tab "registry".
    tabLink = "'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=registry'";
    emptySrc = "'../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true'";
    // With tabNr 7 the handler starts "tabClick(7, '../partnerTab/ShowUploadToRegistry.do?...".
    onClick = "tabClick(" + tabNr + ", " + src + ", " + emptySrc + ", " + tabLink + ")";
    // Caption key partnerConfig.registry.
    tabName = (applResources.getString("partnerConfig.registry"));
    // Active when show_page is 7.
    class_name = (tabNr == show_page) ? "tab-normal tab-on" : "tab-normal tab-off";

    tabImg = null;
    // Element 6 of tab_pages, selected by tabName "registry".
    iframe_src = "../partnerTab/ShowUploadToRegistry.do?localID=" + java.net.URLEncoder.encode(localPartnerID, "UTF-8") + "&tabName=" + java.net.URLEncoder.encode(sub_tab_page, "UTF-8") +"&isLocalPartner=true&" + global_pars;
    // Seventh add, index 6, reached by show_page 7.
    tab_pages.add(iframe_src);

out.write("\r\n                     ");
out.write("<table onclick=\"");
// Prints tab 7's tabClick expression.
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n");
out.write("\t    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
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
out.write("\n                  \t\n");
out.write("\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
// Same icon handling as the other tabs, with no icon cell here.
if (tabImg == null || tabImg.equals("")) {
				tabImg = "";
			} else {
				tabImg = "<td><IMG height=16 src=\"" + tabImg +"\" width=16 align=absMiddle></td>";
			}

out.write("\n\t\t\t\t<table class=\"");
out.print( class_name );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabName );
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
out.write("\n    \t\t\t");
out.write("\n</table>\n\n<script>\n\taddTabName(\"");
// Registers tab 7's caption.
out.print( tabName );
out.write("\");\n</script>");
// Ends tab 7's cell and opens the last tab's cell.
out.write("\r\n              </td>\r\n              <!-- /////////////////////// End of Tab7 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n              <!-- ||||||||||||||||||||||||||| Tab8 |||||||||||||||||||||||||||||||||||||| -->\r\n              <td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n                     ");

    // Tab 8 corresponds to the tabNames entry "contact" with value "8", the highest number in the
    // map.
    tabNr = 8;
    // This click target is the only one without isLocalPartner=true.
    src = "'../partnerTab/contactInformation/ShowContactInformation.do?localID='+partnerLocalID";
    // The link names the tab "contact".
    tabLink = "'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=contact'";
    // The empty page here still carries isLocalPartner=true, although this tab's click target does
    // not.
    emptySrc = "'../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true'";
    // With tabNr 8 the handler starts "tabClick(8,
    // '../partnerTab/contactInformation/ShowContactInformation.do?localID='+partnerLocalID, ...".
    onClick = "tabClick(" + tabNr + ", " + src + ", " + emptySrc + ", " + tabLink + ")";
    // Caption key partnerConfig.contact.
    tabName = (applResources.getString("partnerConfig.contact"));
    // Active when show_page is 8, that is, for tabName "contact" in any letter case.
    class_name = (tabNr == show_page) ? "tab-normal tab-on" : "tab-normal tab-off";

    // Reset before the content URL below is built. For localID "L1" and no other parameters, that
    // URL becomes "../partnerTab/contactInformation/ShowContactInformation.do?localID=L1&".
    tabImg = null;
    // Unlike tabs 1 to 7, the contact tab's content URL carries neither tabName nor
    // isLocalPartner. Only localID and global_pars are joined, with "&".
    iframe_src = "../partnerTab/contactInformation/ShowContactInformation.do?localID="+java.net.URLEncoder.encode(localPartnerID, "UTF-8")+"&"+ global_pars;
    // Element 7 and the last entry of tab_pages, selected by tabName "contact".
    tab_pages.add(iframe_src);

out.write("\r\n                     ");
out.write("<table onclick=\"");
// Prints tab 8's tabClick expression.
out.print( onClick );
out.write("\"  id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n                  \t\n");
out.write("\t    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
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
out.write("\n                  \t\n");
out.write("\t\t<tr style=\"width: 100%; height: 100%;\"> \n\t\t\t<td width=\"3\" height=\"100%\">\n      \t\t\t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          \t\t\t<tr>\n            \t\t  <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n            \t\t  <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\n          \t\t\t</tr>\n        \t\t</table>\n      \t\t</td>\n\n      \t\t<td width=\"100%\">\n\t\t\t<!--\t<IMG height=16 src=\"../test/navbar_intro.gif\" width=16 align=absMiddle> --> \n\t\t\t\t");
// No icon cell for the last tab either.
if (tabImg == null || tabImg.equals("")) {
				tabImg = "";
			} else {
				tabImg = "<td><IMG height=16 src=\"" + tabImg +"\" width=16 align=absMiddle></td>";
			}

out.write("\n\t\t\t\t<table class=\"");
out.print( class_name );
out.write("\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\n\t\t\t\t\t<tr>\n\t\t\t\t\t\t");
out.print( tabImg );
out.write("\n\t\t\t\t\t\t<td align=\"center\">");
out.print( tabName );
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
out.write("\n    \t\t\t");
out.write("\n</table>\n\n<script>\n\taddTabName(\"");
// Registers the last caption, so the client list ends with tab 8's name.
out.print( tabName );
out.write("\");\n</script>");
// After the eight tab cells, a tab-none cell fills the rest of the row. Below the tabs the content
// table opens and holds the iframe.
out.write("\r\n              </td>\r\n              <!-- /////////////////////// End of Tab8 \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\t\t\t  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\r\n              <td height=\"100%\" class=\"tab-none\">&nbsp;</td>\r\n\t\t\t  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\t       \t </tr>\r\n\t       </table>\r\n\r\n\t\t </td>\r\n       </tr>\r\n       <tr style=\"padding-top: 0;\">\r\n         <td valign=\"top\" height=\"100%\">\r\n\r\n\t\t   <!-- *****************          Tab Content       *******************-->\r\n           <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%;\" width=\"100%\" border=\"0\">\r\n              \t<tr>\r\n\t\t         <td height=\"100%\" width=\"100%\" valign=\"top\">\r\n\r\n\t\t  \t      ");
// An empty localID always shows the empty partner page, whatever tab is selected. Otherwise
// show_page is one of the map values 1 to 8 or the fallback 1, so show_page - 1 always lies within
// the eight-element tab_pages list.
if (!"".equals(localPartnerID) && localPartnerID != null) {
	               
                   // This lookup depends on tab_pages holding exactly one URL per tab, added in
                   // tab order. Removing or reordering a tab block without updating tabNames would
                   // open the wrong page or throw IndexOutOfBoundsException.
                   iframe_src = tab_pages.get(show_page - 1).toString();
	            }
			    else{
			           // The URL used when localID was empty in both the request and the session,
			           // matching the emptySrc every tab passes to tabClick.
			           iframe_src = "../partnerTab/EmptyPartnerPage.jsp?isLocalPartner=true";
			    }

// The content frame resizes itself from the "tb" layout after every load, including each tab
// switch.
out.write("\r\n\r\n\t\t  \t      <iframe src=\"");
// escaped for use inside a double-quoted HTML attribute
out.print( iframe_src.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;") );
// The iframe is named and identified "iframe", does not scroll, and is sized by the onLoad call.
// The paragraph inside it is shown only by browsers that cannot display inline frames.
out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\"\r\n\t\t  \t\tframeborder=\"0\" scrolling=\"no\" align=\"top\" onLoad=\"setIFrameSize('tb')\">\r\n\r\n\t\t\t\t   <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\r\n\t\t\t\t\t   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\r\n\t\t\t\t\t   aufrufen: <a href=\"../index.jsp\">TODO</a></p>\r\n\r\n\t\t\t      </iframe>\r\n                 </td>\r\n                </tr>\r\n\t       </table>\r\n\t\t   <!--  ######################## End of Tab Content ############################  -->\r\n\r\n\t     </td>\r\n       </tr>\r\n     </table>\r\n\r\n\t</td>\r\n\t<!-- ********************************* End of MIDDLE ********************************** -->\r\n\t<!-- ********************************************************************************** -->\r\n\r\n\t<!-- **********************************  Right Side *********************************** -->\r\n\t<td width=\"4\" height=\"100%\">\r\n      <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
// Right border column: background, outline and two shadow cells, each 1 pixel wide and stretched
// to full height.
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
out.print( img_common_home );
out.write("/1p.gif\" alt=\"\"></td>\r\n          </tr>\r\n        </table>\r\n      </td>\r\n    </tr>\r\n\t<!-- ********************************** End of Right Side ***************************** -->\r\n\r\n    ");
// Footer row: bottom corners and a strip of four 1-pixel rows, 4 pixels in all, matching the
// footer height.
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
// The footer strip's rows are background, outline and two shadows, which close the frame below the
// content area.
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
// Closes main_table and the body. The html element itself is closed by the html tag's doEndTag.
out.write("\r\n\r\n  </table>\r\n\r\n </body>\r\n");
          // Standard body loop: the html tag body is written again only while doAfterBody asks for
          // EVAL_BODY_AGAIN.
          int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
          if (evalDoAfterBody != javax.servlet.jsp.tagext.BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // The html end tag can stop the page. In that case the closing output below is not written.
      if (_jspx_th_html_html_0.doEndTag() == javax.servlet.jsp.tagext.Tag.SKIP_PAGE) {
        return;
      }
      // The handler goes back to its pool only after a normal end tag. On the early returns above,
      // the flag stays false.
      _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang.reuse(_jspx_th_html_html_0);
      _jspx_th_html_html_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
    }
    // Line breaks written after the html tag has closed its element.
    out.write("\r\n\r\n");
  } catch (java.lang.Throwable t) {
    // SkipPageException is a deliberate stop by a tag and is swallowed. Every other throwable goes
    // to error handling.
    if (!(t instanceof javax.servlet.jsp.SkipPageException)){
      // Error handling uses the page-level writer, because out may still point at a nested body
      // buffer at the time of the throw.
      out = _jspx_out;
      // A buffer size of zero means an unbuffered writer with nothing to clear, so the block is
      // skipped.
      if (out != null && out.getBufferSize() != 0)
        try {
          // A committed response cannot be cleared, so what is buffered is flushed. Otherwise the
          // buffer is discarded so the error page starts on an empty response. An IOException here
          // is ignored so that the original throwable is the one reported.
          if (response.isCommitted()) {
            out.flush();
          } else {
            out.clearBuffer();
          }
        } catch (java.io.IOException e) {}
      // Without a page context there is no error page to forward to, so the throwable is rethrown
      // wrapped in a ServletException.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      else throw new ServletException(t);
    }
  } finally {
    // The page context is released on every path, including the early returns inside the try.
    _jspxFactory.releasePageContext(_jspx_page_context);
  }
}


  /**
   * Each pool holds handlers for one tag with one exact set of attributes, so a handler must go
   * back to the pool it was taken from.
   */

  /**
   * Writes the message text for key global.title. Returns true only when the tag asks to skip the
   * rest of the page, and the caller must then stop rendering.
   */
  private boolean _jspx_meth_bean_005fmessage_005f0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    // The writer is fetched but not kept. This tag writes its text through the page context set
    // below.
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(org.apache.struts.taglib.bean.MessageTag.class);
    // Stays false until the handler is back in its pool. If doEndTag throws or ends the page,
    // releaseTag disposes of the handler instead.
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      // Writes to the page context's current writer, which at this point is the page writer inside
      // the title element.
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      // The cast is needed because the parent arrives as JspTag. The only caller passes the
      // HtmlTag from _jspService.
      _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
      // The key is looked up in the Struts message resources for the current locale.
      _jspx_th_bean_message_0.setKey("global.title");
      // The return value is not checked, because this tag is used without a body.
      _jspx_th_bean_message_0.doStartTag();
      // SKIP_PAGE returns before the pool reuse, so a handler that ended the page is never pooled.
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Back to the shared bean:message pool, so the next message helper in the same request can
      // reuse this handler.
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    // false tells _jspService to keep writing the page.
    return false;
  }

  /**
   * Emits a script that reloads top.frames[4] when the session attribute shouldRefreshNavTreeView
   * equals the string "true". Returns true when the page must stop.
   */
  private boolean _jspx_meth_logic_005fequal_005f0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    // Kept, unlike in the helpers without a body, because the body below writes its script through
    // it.
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname.get(org.apache.struts.taglib.logic.EqualTag.class);
    // Records whether the handler was pooled, for the finally below.
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
      // The scope is session, so request or page attributes of the same name are not consulted.
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
      // EqualTag compares the session value with "true" as strings, so a value of "TRUE" does not
      // match and no script is written.
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      // SKIP_BODY means the attribute is missing or not "true", and no script is written.
      if (_jspx_eval_logic_equal_0 != Tag.SKIP_BODY) {
        do {
          // The script checks top, top.frames and frames[4] before reloading, so it does nothing
          // when the page is not inside that frameset.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
          // The body is written again only while doAfterBody asks for EVAL_BODY_AGAIN, so a single
          // pass is normal.
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN) {
            break;
          }
        } while (true);
      }
      if (_jspx_th_logic_equal_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Pooled again after a normal end. The flag then keeps releaseTag from disposing of it.
      _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    // false lets _jspService continue with the frame redirect script.
    return false;
  }

  /**
   * Its parent is a bean:define tag, so the message text for this key becomes the defined value
   * rather than page output.
   */
  private boolean _jspx_meth_bean_005fmessage_005f1(JspTag _jspx_th_bean_define_0, PageContext _jspx_page_context)
          throws Throwable {
    // Fetched but not kept. The message goes to whichever writer the page context holds, which
    // here is the define tag's body buffer.
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_1 = (org.apache.struts.taglib.bean.MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      // The parent is the DefineTag, which has already swapped in its body writer before this
      // helper runs.
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_bean_define_0);
      // The key contains a slash and is looked up exactly as written.
      _jspx_th_bean_message_1.setKey("side.title.partners/local.partner.configuration");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Returned to the same pool the title helper used.
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    // false lets the define tag's body loop continue.
    return false;
  }

  /**
   * Writes the bean named topic. No scope is set, so it is looked up across all scopes.
   */
  private boolean _jspx_meth_bean_005fwrite_005f0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    // Fetched but not kept. The write tag prints through the page context.
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_0 = (org.apache.struts.taglib.bean.WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005fnobody.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_html_html_0);
      // Only the name is set, with no property, so the attribute itself is printed: the string
      // captured under "topic".
      _jspx_th_bean_write_0.setName("topic");
      _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Pooled for the next request after a normal end.
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005fnobody.reuse(_jspx_th_bean_write_0);
      _jspx_th_bean_write_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
    }
    return false;
  }

  /**
   * Renders the form that posts to ShowLocalPartners.do, holding two hidden fields and a labelled
   * partner selector in a one-row table. Returns true as soon as the tag or any child ends the
   * page.
   */
  private boolean _jspx_meth_html_005fform_005f0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    // Kept because the markup between the child tags is written through it.
    JspWriter out = _jspx_page_context.getOut();
    //  html:form
    org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005faction.get(org.apache.struts.taglib.html.FormTag.class);
    boolean _jspx_th_html_form_0_reused = false;
    try {
      _jspx_th_html_form_0.setPageContext(_jspx_page_context);
      _jspx_th_html_form_0.setParent((Tag) _jspx_th_html_html_0);
      // The path is given relative to the application. The form bean and the values of the fields
      // below come from the action mapping for this path.
      _jspx_th_html_form_0.setAction("/private/partners/ShowLocalPartners.do");
      // Zero padding and margin, so the form adds no space around the selector row.
      _jspx_th_html_form_0.setStyle("padding: 0px; margin: 0px;");
      // Writes the opening form element. SKIP_BODY would leave out the hidden fields and the
      // selector.
      int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
      if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
        do {
          // The literal text around each child call is the markup between the tags, so the order
          // of writes and calls fixes the HTML order.
          out.write("\r\n\t\t  \t       ");
          // A child returning true means SKIP_PAGE, which propagates upward without closing this
          // form.
          if (_jspx_meth_html_005fhidden_005f0(_jspx_th_html_form_0, _jspx_page_context)) {
            // A child's true result leaves this helper at once, and _jspService returns as well.
            return true;
          }
          out.write("\r\n\t\t\t\t\t ");
          if (_jspx_meth_html_005fhidden_005f1(_jspx_th_html_form_0, _jspx_page_context)) {
            return true;
          }
          // Opens a centred one-row table: a 20-pixel spacer, the label, a 5-pixel spacer, the
          // selector spanning two columns and another 20-pixel spacer.
          out.write("\r\n\t\t\t\t\t <table cellSpacing=\"0\" cellPadding=\"0\" border=\"0\" align=\"center\">\r\n\t\t\t\t\t   <tr>\r\n\t\t          \t     <td width=\"20\">&nbsp;</td>\r\n\t\t                 <td><font class=\"font\" id=\"normal\">");
          // The label text goes inside a font element with id "normal".
          if (_jspx_meth_bean_005fmessage_005f2(_jspx_th_html_form_0, _jspx_page_context)) {
            return true;
          }
          out.write("</font></td>\r\n\t\t                 <td width=\"5\">&nbsp;</td>\r\n\t\t                 <td colspan=\"2\">\r\n\t\t                   ");
          if (_jspx_meth_html_005fselect_005f0(_jspx_th_html_form_0, _jspx_page_context)) {
            return true;
          }
          // Closes the selector cell, the row and the table before the form ends.
          out.write("\r\n\t\t                 </td>\r\n\t\t                 <td width=\"20\">&nbsp;</td>\r\n\t\t               </tr>\r\n\t\t\t         </table>\r\n\t\t\t        ");
          int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN) {
            break;
          }
        } while (true);
      }
      // The end tag closes the form element.
      if (_jspx_th_html_form_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Pooled only after the whole form, its children included, has ended normally.
      _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005faction.reuse(_jspx_th_html_form_0);
      _jspx_th_html_form_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
    }
    return false;
  }

  /**
   * Hidden field for the form's csrfToken property, submitted with the form.
   */
  private boolean _jspx_meth_html_005fhidden_005f0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    // Fetched but not kept. The hidden tag writes through the page context.
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_0 = (org.apache.struts.taglib.html.HiddenTag) _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_0_reused = false;
    try {
      _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_0.setParent((Tag) _jspx_th_html_form_0);
      // No value is set, so the field's value comes from the csrfToken property of the enclosing
      // form's bean.
      _jspx_th_html_hidden_0.setProperty("csrfToken");
      _jspx_th_html_hidden_0.doStartTag();
      if (_jspx_th_html_hidden_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Returned to the pool used only by fields that set the property alone.
      _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody.reuse(_jspx_th_html_hidden_0);
      _jspx_th_html_hidden_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_0_reused);
    }
    return false;
  }

  /**
   * Hidden field isLocalPartner, fixed at "true", with a styleId so script can find it by element
   * id.
   */
  private boolean _jspx_meth_html_005fhidden_005f1(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    // Fetched but not kept, as in the other helpers without a body.
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_1 = (org.apache.struts.taglib.html.HiddenTag) _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fvalue_005fstyleId_005fproperty_005fnobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_1_reused = false;
    try {
      _jspx_th_html_hidden_1.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_1.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_hidden_1.setProperty("isLocalPartner");
      // styleId becomes the element id "isLocalPartner", the same as the property name.
      _jspx_th_html_hidden_1.setStyleId("isLocalPartner");
      // The value is fixed here, so the form bean's own isLocalPartner value is not what gets
      // rendered.
      _jspx_th_html_hidden_1.setValue("true");
      _jspx_th_html_hidden_1.doStartTag();
      if (_jspx_th_html_hidden_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Returned to its own pool, separate from the csrfToken field's.
      _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fvalue_005fstyleId_005fproperty_005fnobody.reuse(_jspx_th_html_hidden_1);
      _jspx_th_html_hidden_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_1, _jsp_getInstanceManager(), _jspx_th_html_hidden_1_reused);
    }
    return false;
  }

  /**
   * Writes the label for key partnerConfig.partner.name next to the partner selector. Returns true
   * only when the tag ends the page.
   */
  private boolean _jspx_meth_bean_005fmessage_005f2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_2 = (org.apache.struts.taglib.bean.MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_2_reused = false;
    try {
      _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
      // The parent is the form tag, and the text lands in the label cell that the form helper
      // opened.
      _jspx_th_bean_message_2.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_2.setKey("partnerConfig.partner.name");
      _jspx_th_bean_message_2.doStartTag();
      if (_jspx_th_bean_message_2.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // The same shared message pool as the title and topic helpers.
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_message_2);
      _jspx_th_bean_message_2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_2, _jsp_getInstanceManager(), _jspx_th_bean_message_2_reused);
    }
    return false;
  }

  /**
   * Renders the partner list bound to the form's localID property. Changing the selection calls
   * showAnotherPartner() on the page.
   */
  private boolean _jspx_meth_html_005fselect_005f0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    // Kept because a buffered body may replace it, and the option helpers write through the page
    // context.
    JspWriter out = _jspx_page_context.getOut();
    //  html:select
    org.apache.struts.taglib.html.SelectTag _jspx_th_html_select_0 = (org.apache.struts.taglib.html.SelectTag) _005fjspx_005ftagPool_005fhtml_005fselect_0026_005fstyleId_005fproperty_005fonchange.get(org.apache.struts.taglib.html.SelectTag.class);
    boolean _jspx_th_html_select_0_reused = false;
    try {
      _jspx_th_html_select_0.setPageContext(_jspx_page_context);
      _jspx_th_html_select_0.setParent((Tag) _jspx_th_html_form_0);
      // The list gets the element id "select_partner".
      _jspx_th_html_select_0.setStyleId("select_partner");
      // The option whose value equals the form bean's localID is marked as selected.
      _jspx_th_html_select_0.setProperty("localID");
      // The handler call is written into the onchange attribute as given.
      _jspx_th_html_select_0.setOnchange("showAnotherPartner()");
      // The returned code decides whether the options are included directly or collected in a
      // pushed body.
      int _jspx_eval_html_select_0 = _jspx_th_html_select_0.doStartTag();
      if (_jspx_eval_html_select_0 != Tag.SKIP_BODY) {
        // Any result other than EVAL_BODY_INCLUDE means the tag wants its body buffered, so output
        // goes to a pushed body writer.
        if (_jspx_eval_html_select_0 != BodyTag.EVAL_BODY_INCLUDE) {
          out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_html_select_0);
        }
        do {
          out.write("\r\n\t\t                      ");
          if (_jspx_meth_html_005foption_005f0(_jspx_th_html_select_0, _jspx_page_context)) {
            return true;
          }
          out.write("\r\n\t\t                      ");
          // The partner entries follow the empty option, so the empty entry stays first in the
          // list.
          if (_jspx_meth_html_005foptions_005f0(_jspx_th_html_select_0, _jspx_page_context)) {
            return true;
          }
          out.write("\r\n\t\t                   ");
          int evalDoAfterBody = _jspx_th_html_select_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN) {
            break;
          }
        } while (true);
        // Restores the enclosing writer pushed above. This must pair with startBufferedBody, or
        // later output lands in the wrong writer.
        if (_jspx_eval_html_select_0 != BodyTag.EVAL_BODY_INCLUDE) {
          out = _jspx_page_context.popBody();
        }
      }
      // The select tag's end writes the collected options and closes the select element.
      if (_jspx_th_html_select_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Pooled after the whole list has been written.
      _005fjspx_005ftagPool_005fhtml_005fselect_0026_005fstyleId_005fproperty_005fonchange.reuse(_jspx_th_html_select_0);
      _jspx_th_html_select_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_select_0, _jsp_getInstanceManager(), _jspx_th_html_select_0_reused);
    }
    return false;
  }

  /**
   * Adds an option with an empty value ahead of the partner entries.
   */
  private boolean _jspx_meth_html_005foption_005f0(JspTag _jspx_th_html_select_0, PageContext _jspx_page_context)
          throws Throwable {
    // Fetched but not kept. The option tag writes through the page context, which may be the
    // select's body buffer.
    _jspx_page_context.getOut();
    //  html:option
    org.apache.struts.taglib.html.OptionTag _jspx_th_html_option_0 = (org.apache.struts.taglib.html.OptionTag) _005fjspx_005ftagPool_005fhtml_005foption_0026_005fvalue_005fnobody.get(org.apache.struts.taglib.html.OptionTag.class);
    boolean _jspx_th_html_option_0_reused = false;
    try {
      _jspx_th_html_option_0.setPageContext(_jspx_page_context);
      _jspx_th_html_option_0.setParent((Tag) _jspx_th_html_select_0);
      // An empty value, which matches a form bean localID of "" and then leaves this option
      // selected.
      _jspx_th_html_option_0.setValue("");
      _jspx_th_html_option_0.doStartTag();
      if (_jspx_th_html_option_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Returned to its pool after a normal end.
      _005fjspx_005ftagPool_005fhtml_005foption_0026_005fvalue_005fnobody.reuse(_jspx_th_html_option_0);
      _jspx_th_html_option_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_option_0, _jsp_getInstanceManager(), _jspx_th_html_option_0_reused);
    }
    return false;
  }

  /**
   * Option values come from the ids property of the partners bean and labels from its
   * displayNames. Both are read from the same bean and paired by position, so the two lists must
   * stay the same length and order.
   */
  private boolean _jspx_meth_html_005foptions_005f0(JspTag _jspx_th_html_select_0, PageContext _jspx_page_context)
          throws Throwable {
    // Fetched but not kept. The options tag writes through the page context.
    _jspx_page_context.getOut();
    //  html:options
    org.apache.struts.taglib.html.OptionsTag _jspx_th_html_options_0 = (org.apache.struts.taglib.html.OptionsTag) _005fjspx_005ftagPool_005fhtml_005foptions_0026_005fproperty_005fname_005flabelProperty_005flabelName_005fnobody.get(org.apache.struts.taglib.html.OptionsTag.class);
    boolean _jspx_th_html_options_0_reused = false;
    try {
      _jspx_th_html_options_0.setPageContext(_jspx_page_context);
      _jspx_th_html_options_0.setParent((Tag) _jspx_th_html_select_0);
      // No scope is set, so the "partners" bean is searched for across all scopes.
      _jspx_th_html_options_0.setName("partners");
      _jspx_th_html_options_0.setProperty("ids");
      _jspx_th_html_options_0.setLabelName("partners");
      _jspx_th_html_options_0.setLabelProperty("displayNames");
      // All options are written in this one call, so the tag needs no body.
      _jspx_th_html_options_0.doStartTag();
      if (_jspx_th_html_options_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Returned to its pool, the last handler borrowed for the select list.
      _005fjspx_005ftagPool_005fhtml_005foptions_0026_005fproperty_005fname_005flabelProperty_005flabelName_005fnobody.reuse(_jspx_th_html_options_0);
      _jspx_th_html_options_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_options_0, _jsp_getInstanceManager(), _jspx_th_html_options_0_reused);
    }
    return false;
  }
}
