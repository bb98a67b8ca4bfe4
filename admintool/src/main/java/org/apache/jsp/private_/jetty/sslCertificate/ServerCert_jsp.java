/*
 * Renders the admin page for installing the server's SSL certificate: a multipart form posting to
 * InstallCertificate.do that shows the fields of the certificate held in the show_install_ssl_cert
 * bean, lets the user paste base64 text or pick files, and asks for the private-key password. The
 * container calls _jspInit once to create the tag handler pools, _jspService for each request, and
 * _jspDestroy at shutdown to release the pools. _jspService writes the static markup and hands
 * each Struts tag to a private _jspx_meth_ helper. That helper borrows a handler from its pool,
 * runs it against the shared PageContext, and returns true when the tag asks to skip the rest of
 * the page. Page values such as tabPath, _isBase and _fontType are set by bean:define tags and
 * read back with findAttribute.
 */
package org.apache.jsp.private_.jetty.sslCertificate;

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
 * Servlet behind the certificate install page. HttpJspBase turns the servlet lifecycle into calls
 * to _jspInit, _jspService and _jspDestroy. JspSourceDependent exposes the included fragments
 * through getDependants, and JspSourceImports exposes the import sets. Per-request state lives
 * only in locals and the PageContext, so one instance serves concurrent requests. The mutable
 * instance fields are the tag pools, set once in _jspInit, and the two lazily created helpers
 * guarded by double-checked locking.
 */
public final class ServerCert_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared by all requests. It supplies the PageContext for each request in _jspService, takes it
   * back in that method's finally block, and gives the application context from which the
   * expression factory is obtained.
   */
  private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment path, relative to this page's folder, to a stamp value. It is
   * filled once in the static block and handed out as is by getDependants, so the container can
   * notice when an include changes. The initial capacity of six matches the six entries put into
   * it.
   */
  private static Map<String, Long> _jspx_dependants = new HashMap<>(6);

  /**
   * Packages imported by the page source. The static block fills it with the three servlet and JSP
   * API packages, and getPackageImports returns it.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Set to null in the static block, so getClassImports reports no single-class imports; callers
   * receive null, not an empty set.
   */
  private static final Set<String> _jspx_imports_classes;

  /**
   * Each TagHandlerPool holds reusable handlers for one tag with one exact attribute set, which is
   * why one tag class can appear in several pools. Pools are created in _jspInit, borrowed from
   * with get and given back with reuse in the code below, and released in _jspDestroy. This one
   * serves the single html:html tag that wraps the whole page.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang;
  /**
   * Serves bean:message tags that give only a key, resolved against the default message resources:
   * the window title, the two help signs and the help box heading.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody;
  /**
   * Serves the logic:equal that tests the session attribute shouldRefreshNavTreeView against the
   * literal true.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname;
  /**
   * Serves bean:define with a literal value and no body; used once, for tabPath.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fvalue_005fid_005fnobody;
  /**
   * Serves bean:define with an id and a body, where the body text becomes the value. It is used
   * twice, for _isBase and for _fontType; each handler is borrowed and given back before the next
   * use, so one pooled instance can serve both.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid;
  /**
   * Serves bean:write with both name and property: the base64 flag and every certificate field
   * shown from the show_install_ssl_cert bean.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody;
  /**
   * Serves the one html:form tag. Its attribute set includes style because the form passes a style
   * value that also carries autocomplete.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005fenctype_005faction;
  /**
   * Serves the hidden input for the csrfToken property.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody;
  /**
   * Serves the html:errors tag used without attributes above the success row.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005ferrors_005fnobody;
  /**
   * Serves the logic:present that tests for a request attribute named success.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fscope_005fname;
  /**
   * Serves the bean:write for the request attribute success. It has its own pool because it sets
   * filter and has no property.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005ffilter_005fnobody;
  /**
   * Serves bean:message tags that also name a bundle, so the key is looked up in the
   * certificateResources bundle instead of the default resources. Most labels and help texts go
   * through this pool.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody;
  /**
   * Pools for logic:equal and logic:notEqual that compare the valid property of
   * show_install_ssl_cert. Together they choose the text captured into _fontType.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fproperty_005fname;
  private TagHandlerPool _005fjspx_005ftagPool_005flogic_005fnotEqual_0026_005fvalue_005fproperty_005fname;
  /**
   * Serves the textarea into which certificate text is pasted.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005ftextarea_0026_005fstyleId_005frows_005fproperty_005fcols_005fnobody;
  /**
   * Two pools for html:file, because only the first file input sets onchange and onkeyup handlers.
   * The second input, uploadFile2, has neither and so has a different attribute set.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fonkeyup_005fonchange_005fname_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fname_005fnobody;
  /**
   * Serves the private key password field, whose style value also carries autocomplete.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fpassword_0026_005fstyle_005fsize_005fproperty_005fnobody;

  /**
   * Created on first use by _jsp_getExpressionFactory. It is volatile so that a thread seeing a
   * non-null value also sees a fully built object under the double-checked locking there.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  /**
   * Created on first use by _jsp_getInstanceManager and passed to every releaseTag call. It is
   * volatile for the same double-checked locking reason.
   */
  private volatile InstanceManager _jsp_instancemanager;

  static {
    // Registers the six included fragments; their values are only handed out through getDependants
    // and are not read anywhere in this class. The paths climb two folders from this page,
    // matching the ../../ prefix used for the stylesheet, the script and the error page.
    _jspx_dependants.put("/private/jetty/sslCertificate/../../help_header.html", 1649248976022L);
    _jspx_dependants.put("/private/jetty/sslCertificate/../../setGlobalVariables.jspf", 1649248976086L);
    _jspx_dependants.put("/private/jetty/sslCertificate/../../forcing_frames_tab.jspf", 1649248976022L);
    _jspx_dependants.put("/private/jetty/sslCertificate/../../LineSeparator.jspf", 1649248976014L);
    _jspx_dependants.put("/private/jetty/sslCertificate/../../success.jspf", 1649248976086L);
    _jspx_dependants.put("/private/jetty/sslCertificate/../../content_footer.jspf", 1649248976018L);
    // Filled once here and never changed afterwards, so every request reads the same three
    // entries.
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = null;
  }

  /**
   * Returns the static map itself rather than a copy, so a caller that modifies it changes what
   * every later call sees.
   */
  public Map<String, Long> getDependants() {
    return _jspx_dependants;
  }

  /**
   * Returns the shared static set of the three imported packages.
   */
  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  /**
   * Returns null because no class imports were registered in the static block.
   */
  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Looks the factory up once per servlet instance. The first null test skips the lock once the
   * field is set. The second test, inside synchronized(this), keeps two threads that both saw null
   * from each building one. Example: threads A and B arrive together; A takes the lock and sets
   * the field, then B takes the lock, finds it non-null and returns A's factory. getServletConfig
   * must already be set, so this works only after servlet init.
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
   * Same double-checked pattern as _jsp_getExpressionFactory. Every releaseTag call in this class
   * fetches the instance manager, so after the first call each later call costs one volatile read
   * and no lock.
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
   * Creates one pool per tag attribute signature from the servlet config. It must run before the
   * first _jspService call, because every tag block calls get on these fields and would fail on a
   * null pool. HttpJspBase calls it during servlet init.
   */
  public void _jspInit() {
    _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fvalue_005fid_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005fenctype_005faction = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005ferrors_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fscope_005fname = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005ffilter_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fproperty_005fname = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005flogic_005fnotEqual_0026_005fvalue_005fproperty_005fname = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005ftextarea_0026_005fstyleId_005frows_005fproperty_005fcols_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fonkeyup_005fonchange_005fname_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fname_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _005fjspx_005ftagPool_005fhtml_005fpassword_0026_005fstyle_005fsize_005fproperty_005fnobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers held by each pool when the servlet is taken out of service. The pools
   * share nothing, so the order of these calls has no effect.
   */
  public void _jspDestroy() {
    _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang.release();
    _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.release();
    _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname.release();
    _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fvalue_005fid_005fnobody.release();
    _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid.release();
    _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.release();
    _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005fenctype_005faction.release();
    _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody.release();
    _005fjspx_005ftagPool_005fhtml_005ferrors_005fnobody.release();
    _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fscope_005fname.release();
    _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005ffilter_005fnobody.release();
    _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.release();
    _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fproperty_005fname.release();
    _005fjspx_005ftagPool_005flogic_005fnotEqual_0026_005fvalue_005fproperty_005fname.release();
    _005fjspx_005ftagPool_005fhtml_005ftextarea_0026_005fstyleId_005frows_005fproperty_005fcols_005fnobody.release();
    _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fonkeyup_005fonchange_005fname_005fnobody.release();
    _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fname_005fnobody.release();
    _005fjspx_005ftagPool_005fhtml_005fpassword_0026_005fstyle_005fsize_005fproperty_005fnobody.release();
  }

  /**
   * Renders the page for one request. It filters the HTTP method, obtains a PageContext with
   * ../../error.jsp as error page, resolves locale, context and image folders, then writes markup
   * while running each Struts tag in document order. A helper returning true means a tag returned
   * SKIP_PAGE, and the method returns at once. Any Throwable goes to the error page, and the
   * PageContext is released on every path that created one.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // The method check is skipped for ERROR dispatches. An error forwarded here while another
    // resource was handling, say, a PUT still renders instead of answering 405.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS is answered with only the Allow header and no body. The return comes before the
      // try, so no PageContext is created or released for it.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any other method, for example PUT or DELETE, gets a 405 with the same Allow list and
      // returns before any page output.
      if (!"GET".equals(_jspx_method) && !"POST".equals(_jspx_method) && !"HEAD".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
        return;
      }
    }

    // Declared before the try so that the catch and finally blocks can use them. They stay null if
    // getPageContext throws.
    HttpSession session = null;
    JspWriter out = null;
    // Keeps the page's own writer. out is replaced by a BodyContent while a buffered tag body is
    // captured, so the catch block restores out from this variable before it flushes or clears.
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;

    try {
      // The content type and charset must be set before the writer is obtained from the
      // PageContext; otherwise the writer would not encode in UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // The arguments are the error page ../../error.jsp, needsSession true so a session is joined
      // or created, a buffer of 8192 characters, and autoFlush true. With autoFlush, output beyond
      // the buffer is sent and the response becomes committed. Whether it is committed later
      // decides what the catch block does with buffered output.
      PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "../../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      // The servlet context is used later to map the image folder to a real file system path.
      ServletContext application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The doctype and the blank lines from the included header fragment are written before the
      // html:html tag starts.
      out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
      // Each tag here follows one pattern: borrow a handler from its pool, set the PageContext,
      // parent and attributes, call doStartTag and doEndTag, then return it with reuse and set the
      // reused flag. The finally block calls releaseTag, which disposes of the handler through the
      // instance manager when the flag is still false. That happens after an exception or a
      // SKIP_PAGE return, so a half-used handler never goes back into a pool.
      HtmlTag _jspx_th_html_005fhtml_005f0 = (HtmlTag) _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang.get(HtmlTag.class);
      boolean _jspx_th_html_005fhtml_005f0_reused = false;
      try {
        _jspx_th_html_005fhtml_005f0.setPageContext(_jspx_page_context);
        _jspx_th_html_005fhtml_005f0.setParent(null);
        // With lang true the tag adds a lang attribute taken from the current locale to the html
        // element.
        _jspx_th_html_005fhtml_005f0.setLang(true);
        int _jspx_eval_html_005fhtml_005f0 = _jspx_th_html_005fhtml_005f0.doStartTag();
        // If doStartTag returns SKIP_BODY, nothing between the html tags is written. Otherwise the
        // body is written again for as long as doAfterBody returns 2, the value of
        // EVAL_BODY_AGAIN.
        if (_jspx_eval_html_005fhtml_005f0 != Tag.SKIP_BODY) {
          int evalDoAfterBody;
          do {
            out.write("\r\n<head>\r\n<title>");
            // Writes the window title from global.title. A true result means the tag asked to skip
            // the page. Returning here still runs the enclosing finally blocks, so the html
            // handler and the PageContext are released.
            if (_jspx_meth_bean_005fmessage_005f0(_jspx_th_html_005fhtml_005f0, _jspx_page_context))
              return;
            out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<link href=\"../../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

            // context and home both start as the context path, for example /admintool, or the
            // empty string for the root application. home prefixes image URLs, and context is
            // handed to the page scripts.
            String contextPath = request.getContextPath();
            String context = contextPath;
            String home = contextPath;

            if ("".equals(contextPath)) {
              context = "";
              home = "";
            }

            String language = null;
            Locale _locale = null;

            // A locale that Struts stored in the session under org.apache.struts.action.LOCALE
            // takes priority. language is set only when such a locale exists, so it stays null
            // until the request-locale fallback below sets it.
            if (session != null) {
              _locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE");
              if (_locale != null) {
                language = _locale.getLanguage();
              }
            }
            // Fall back to the locale of the request when the session has none.
            if (_locale == null) {
              _locale = request.getLocale();
              language = _locale.getLanguage();
            }

            // Picks the button image folder by language. Example: with language de and context
            // /admintool, if the folder img_de exists under the real path of /private/imgs,
            // img_home becomes /admintool/private/imgs/img_de. Otherwise it falls back to
            // /admintool/private/imgs/img. Only the save button uses img_home.
            String imgs_home = "/private/imgs";
            String img_home = "img_" + language;
            // getRealPath returns null when the resource cannot be mapped to the file system. The
            // folder name then starts with null, and the existence test checks that relative path
            // instead.
            String realPath = application.getRealPath(imgs_home);
            File imgFolder = new File(realPath + "/" + img_home);

            if (imgFolder.exists()) {
              img_home = home + imgs_home + "/" + img_home;
            } else {
              img_home = home + imgs_home + "/img";
            }

            // Language-independent folder for the 1p.gif spacer and the arrow images printed
            // throughout the layout.
            String img_common_home = home + imgs_home + "/img_common";

            ResourceBundle.getBundle(Util.getApplicationResources_Path(), _locale);
            ResourceBundle.getBundle(Util.getCertificateResources_Path(), _locale);
            PropertyMessageResources resources = XmlPipeForm._messages_for_jsp_pmr;
            ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), _locale);
            ResourceBundle.getBundle(Util.getOptions_Path(), _locale);

            // The context path is emitted as a JavaScript string, wrapped in double quotes without
            // escaping, so that the frame-redirect script further down can build URLs from it.
            out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
            out.print("\"" + context + "\"");
            out.write(";\r\n</script>\r\n\r\n\r\n");
            out.write('\r');
            out.write('\n');
            // Emits a script that reloads the fifth frame of the top window when the session
            // attribute shouldRefreshNavTreeView equals true; nothing is written otherwise.
            if (_jspx_meth_logic_005fequal_005f0(_jspx_th_html_005fhtml_005f0, _jspx_page_context))
              return;
            out.write('\r');
            out.write('\n');
            out.write('\r');
            out.write('\n');
            // Defines tabPath as a fixed string naming the tab and sub-tab to open when this page
            // is loaded outside the frame set.
            DefineTag _jspx_th_bean_005fdefine_005f0 = (DefineTag) _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fvalue_005fid_005fnobody.get(DefineTag.class);
            boolean _jspx_th_bean_005fdefine_005f0_reused = false;
            try {
              _jspx_th_bean_005fdefine_005f0.setPageContext(_jspx_page_context);
              _jspx_th_bean_005fdefine_005f0.setParent(_jspx_th_html_005fhtml_005f0);
              _jspx_th_bean_005fdefine_005f0.setId("tabPath");
              _jspx_th_bean_005fdefine_005f0.setValue("jetty/serverTab.jsp?tabName=certificate&&subTabName=import");
              _jspx_th_bean_005fdefine_005f0.doStartTag();
              // The defined value is stored during doEndTag, so the attribute can be read only
              // after this call has returned normally.
              if (_jspx_th_bean_005fdefine_005f0.doEndTag() == Tag.SKIP_PAGE)
                return;
              // The handler goes back to the pool only after a normal end. On a SKIP_PAGE return
              // the flag stays false, and releaseTag disposes of the handler instead.
              _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fvalue_005fid_005fnobody.reuse(_jspx_th_bean_005fdefine_005f0);
              _jspx_th_bean_005fdefine_005f0_reused = true;
            } finally {
              // Runs on every exit from the block. With reused true it leaves the pooled handler
              // alone; with false it releases and disposes of it.
              JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fdefine_005f0, _jsp_getInstanceManager(), _jspx_th_bean_005fdefine_005f0_reused);
            }
            String tabPath = null;
            // findAttribute searches page, request, session and application scope in that order,
            // so an attribute in a narrower scope shadows one in a wider scope. Here it finds the
            // value just defined.
            tabPath = (String) _jspx_page_context.findAttribute("tabPath");
            out.write('\r');
            out.write('\n');
            // If the top window is not already showing private/index.jsp, the script sends the top
            // window there with tabPath as the query. prefix gets a trailing slash unless context
            // already ends with one. An empty context gives /private/, /admintool gives
            // /admintool/private/, and /admintool/ also gives /admintool/private/.
            out.write("<script type=\"text/javascript\">\r\n<!--\r\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n  ");
            // Strip quotes, tags, slashes and semicolons before the path goes into the script.
            String fixedTabPath = tabPath.replaceAll("(?i)%22|\"|&quot;|%27|'|&apos;|<|&lt;|%3c|>|&gt;|%3e|//|%2f|;", "");
            out.write("\r\n\r\n  top.location.href = prefix + \"index.jsp?");
            // Example: the defined value
            // jetty/serverTab.jsp?tabName=certificate&&subTabName=import contains none of the
            // removed sequences and is printed unchanged. A value such as a//b;c would print as
            // abc, and x"y as xy. The (?i) flag makes the encoded forms such as %3C and %2F match
            // in either case.
            out.print(fixedTabPath);
            out.write("\";\r\n}\r\n//-->\r\n</script>");
            // The shared script file is loaded in the head, before the inline calls placed in the
            // body run. The body carries the page-wide background class.
            out.write("\r\n<script type=\"text/javascript\" src=\"../../importCert.js\"></script>\r\n</head>\r\n\r\n<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n  ");
            // Defines _isBase from its body. Unless doStartTag asks for the body to be included
            // directly, out is switched to a BodyContent, so the bean:write output below is
            // captured rather than sent to the client.
            DefineTag _jspx_th_bean_005fdefine_005f1 = (DefineTag) _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid.get(DefineTag.class);
            boolean _jspx_th_bean_005fdefine_005f1_reused = false;
            try {
              _jspx_th_bean_005fdefine_005f1.setPageContext(_jspx_page_context);
              _jspx_th_bean_005fdefine_005f1.setParent(_jspx_th_html_005fhtml_005f0);
              _jspx_th_bean_005fdefine_005f1.setId("_isBase");
              int _jspx_eval_bean_005fdefine_005f1 = _jspx_th_bean_005fdefine_005f1.doStartTag();
              if (_jspx_eval_bean_005fdefine_005f1 != Tag.SKIP_BODY) {
                if (_jspx_eval_bean_005fdefine_005f1 != Tag.EVAL_BODY_INCLUDE) {
                  // startBufferedBody pushes a new BodyContent onto the PageContext and hands it
                  // to the tag. From here on, out and the PageContext's current writer are that
                  // buffer.
                  out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_005fdefine_005f1);
                }
                int evalDoAfterBody1;
                do {
                  out.write("\r\n    ");
                  // Writes the base64 property of show_install_ssl_cert into the captured body;
                  // the helper writes to the PageContext's current writer, which is the buffer
                  // here.
                  if (_jspx_meth_bean_005fwrite_005f0(_jspx_th_bean_005fdefine_005f1, _jspx_page_context))
                    return;
                  out.write("\r\n  ");
                  evalDoAfterBody1 = _jspx_th_bean_005fdefine_005f1.doAfterBody();
                } while (evalDoAfterBody1 == 2);
                if (_jspx_eval_bean_005fdefine_005f1 != Tag.EVAL_BODY_INCLUDE) {
                  // popBody restores the enclosing writer before doEndTag. Without it, all later
                  // page output would end up in the define tag's buffer and never reach the
                  // client.
                  out = _jspx_page_context.popBody();
                }
              }
              if (_jspx_th_bean_005fdefine_005f1.doEndTag() == Tag.SKIP_PAGE)
                return;
              _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid.reuse(_jspx_th_bean_005fdefine_005f1);
              _jspx_th_bean_005fdefine_005f1_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fdefine_005f1, _jsp_getInstanceManager(), _jspx_th_bean_005fdefine_005f1_reused);
            }
            String _isBase = null;
            // Read back from whatever scope the define tag stored it in; null if nothing was
            // stored.
            _isBase = (String) _jspx_page_context.findAttribute("_isBase");
            out.write("\r\n  ");
            // Falls back to the string false when no _isBase attribute was found, so the script
            // below always assigns a value to isBase64.
            _isBase = _isBase != null ? _isBase : "false";
            out.write("\r\n  <script type=\"text/javascript\">\r\n   <!--\r\n\t isBase64='");
            out.print(_isBase);
            out.write("';\r\n   //-->\r\n  </script>\r\n\r\n  ");
            // The form posts to InstallCertificate.do. multipart/form-data is required for the two
            // file inputs to send file contents rather than only file names.
            FormTag _jspx_th_html_005fform_005f0 = (FormTag) _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005fenctype_005faction.get(FormTag.class);
            boolean _jspx_th_html_005fform_005f0_reused = false;
            try {
              _jspx_th_html_005fform_005f0.setPageContext(_jspx_page_context);
              _jspx_th_html_005fform_005f0.setParent(_jspx_th_html_005fhtml_005f0);
              _jspx_th_html_005fform_005f0.setAction("/private/jetty/sslCertificate/InstallCertificate.do");
              _jspx_th_html_005fform_005f0.setEnctype("multipart/form-data");
              // The style value closes the attribute so that autocomplete="off" is rendered as well.
              _jspx_th_html_005fform_005f0.setStyle("height: 100%; margin: 0; padding: 0;\" autocomplete=\"off");
              int _jspx_eval_html_005fform_005f0 = _jspx_th_html_005fform_005f0.doStartTag();
              // The form body runs once per pass for as long as doAfterBody returns 2; everything
              // from the hidden token to the help box lies inside it.
              if (_jspx_eval_html_005fform_005f0 != Tag.SKIP_BODY) {
                int evalDoAfterBody1;
                do {
                  out.write("\r\n  ");
                  // Renders a hidden input for csrfToken so that the token is submitted with the
                  // form.
                  if (_jspx_meth_html_005fhidden_005f0(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  // The upper 80% row holds a three-column table: thin shaded borders built from
                  // 1-pixel spacer cells on each side, and a 636-pixel-wide content table in the
                  // middle.
                  out.write("\r\n    <table class=\"tab-content\" id=\"tb\" width=\"100%\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n      <tr style=\"height: 80%;\">\r\n        <td>\r\n          <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n              <!-- %@ include file=\"../../tabUtility/line_header.html\" % -->\r\n\r\n\t\t\t<!--                MIDDLE CONTENT                     -->\r\n\r\n\t\t\t<tr>\r\n\t\t      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t<!-- 460  -->\r\n\t\t        <td align=\"center\" class=\"bgcontent\" style=\"margin: 0; padding: 10;\">\r\n\t\t          <table align=\"center\" width=\"636\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t            <tr>\r\n\t\t               \t<!-- height=\"10\" -->\r\n\t\t                <td height=\"1\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\r\n\t\t\t\t\t<tr>\r\n\t\t\t\t\t  ");
                  // Renders any queued Struts error messages in this row. When there are none it
                  // writes nothing, and the row stays empty.
                  if (_jspx_meth_html_005ferrors_005f0(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t\t\t\t</tr>\r\n\r\n\t\t            ");
                  out.write('\t');
                  out.write('\t');
                  // Shows a success row only when the request attribute success exists.
                  if (_jspx_meth_logic_005fpresent_005f0(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write('\n');
                  out.write("\r\n\r\n\t\t            <tr>\r\n\t\t            \t<!-- height=\"10\" -->\r\n\t\t                <td height=\"1\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"normal\">");
                  // Each of the following rows pairs a label from the certificateResources bundle
                  // with a property of show_install_ssl_cert: subject, issuer, keyPairInfo,
                  // htmlSerialNum and validFrom, and, after the font id is chosen, validTo.
                  if (_jspx_meth_bean_005fmessage_005f1(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"content\">");
                  if (_jspx_meth_bean_005fwrite_005f2(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t             \t<td><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_005fmessage_005f2(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"content\">");
                  if (_jspx_meth_bean_005fwrite_005f3(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\t\t\t\t\t  <tr>\r\n\t\t\t\t\t\t  <td><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_005fmessage_005f3(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t  <td><font class=\"font\" id=\"content\">");
                  if (_jspx_meth_bean_005fwrite_005f4(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t\t\t\t\t  <td width=\"20\">&nbsp;</td>\r\n\t\t\t\t\t  </tr>\r\n\t\t            <tr>\r\n\t\t                <td height=\"10\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_005fmessage_005f4(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"content\">");
                  if (_jspx_meth_bean_005fwrite_005f5(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td height=\"10\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_005fmessage_005f5(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"content\">");
                  if (_jspx_meth_bean_005fwrite_005f6(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\r\n\t\t            ");
                  // Builds _fontType from its body, captured the same way as _isBase. The body
                  // holds two complementary tests, so exactly one of the words content or error is
                  // written into the buffer.
                  DefineTag _jspx_th_bean_005fdefine_005f2 = (DefineTag) _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid.get(DefineTag.class);
                  boolean _jspx_th_bean_005fdefine_005f2_reused = false;
                  try {
                    _jspx_th_bean_005fdefine_005f2.setPageContext(_jspx_page_context);
                    _jspx_th_bean_005fdefine_005f2.setParent(_jspx_th_html_005fform_005f0);
                    _jspx_th_bean_005fdefine_005f2.setId("_fontType");
                    int _jspx_eval_bean_005fdefine_005f2 = _jspx_th_bean_005fdefine_005f2.doStartTag();
                    if (_jspx_eval_bean_005fdefine_005f2 != Tag.SKIP_BODY) {
                      // The buffered body is what the tests below write into. Their helpers fetch
                      // the writer from the PageContext, which at this point is this buffer.
                      if (_jspx_eval_bean_005fdefine_005f2 != Tag.EVAL_BODY_INCLUDE) {
                        out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_005fdefine_005f2);
                      }
                      int evalDoAfterBody2;
                      do {
                        out.write("\r\n\t\t              ");
                        // Writes content when the valid property equals true.
                        if (_jspx_meth_logic_005fequal_005f1(_jspx_th_bean_005fdefine_005f2, _jspx_page_context))
                          return;
                        out.write("\r\n\t\t              ");
                        // Writes error for any other value of valid. Together with the previous
                        // test, exactly one word is captured.
                        if (_jspx_meth_logic_005fnotEqual_005f0(_jspx_th_bean_005fdefine_005f2, _jspx_page_context))
                          return;
                        out.write("\r\n\t\t            ");
                        evalDoAfterBody2 = _jspx_th_bean_005fdefine_005f2.doAfterBody();
                      } while (evalDoAfterBody2 == 2);
                      if (_jspx_eval_bean_005fdefine_005f2 != Tag.EVAL_BODY_INCLUDE) {
                        // Restores the enclosing writer so that the table rows after this tag
                        // reach the client again.
                        out = _jspx_page_context.popBody();
                      }
                    }
                    if (_jspx_th_bean_005fdefine_005f2.doEndTag() == Tag.SKIP_PAGE)
                      return;
                    _005fjspx_005ftagPool_005fbean_005fdefine_0026_005fid.reuse(_jspx_th_bean_005fdefine_005f2);
                    _jspx_th_bean_005fdefine_005f2_reused = true;
                  } finally {
                    JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fdefine_005f2, _jsp_getInstanceManager(), _jspx_th_bean_005fdefine_005f2_reused);
                  }
                  String _fontType = null;
                  // Read back after the define tag ends; it becomes the id of the font element
                  // around the validTo value.
                  _fontType = (String) _jspx_page_context.findAttribute("_fontType");
                  out.write("\r\n\r\n\t\t            <tr>\r\n\t\t                <td><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_005fmessage_005f6(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("&nbsp;</font></td>\r\n\t\t\t\t\t\t<td><font class=\"font\" id=\"");
                  // Example: a certificate whose valid property is true gets id content, the same
                  // id as the other value cells. Any other value gets id error.
                  out.print(_fontType);
                  out.write('"');
                  out.write('>');
                  if (_jspx_meth_bean_005fwrite_005f7(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t                <td width=\"20\">&nbsp;</td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td height=\"10\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  // Radio value true selects the paste option. Clicking either the radio or its
                  // label link calls the page's script functions. Both radios share the name
                  // base64, so only one of them can be selected and submitted.
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\r\n\t\t            <tr>\r\n\t\t              <td colspan=\"3\">\r\n\t\t                <input type=\"radio\" name=\"base64\" value=\"true\" onclick=\"updateRadioContent()\" style=\"vertical-align: middle;\">\r\n\t\t                  <a href=\"javascript:setRadio('true')\" style=\"vertical-align: middle;\">\r\n\t\t                    <font id=\"radio_true\" class=\"radio_off\">");
                  if (_jspx_meth_bean_005fmessage_005f7(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font>\r\n\t\t                  </a>\r\n\t\t                </input>\r\n\t\t              </td>\r\n\t\t            </tr>\r\n\t\t            <!--            BASE64                -->\r\n\t\t            <tr>\r\n\t\t              <td colspan=\"3\">\r\n\t\t                <table border=\"0\" cellspacing=\"0\" width=\"100%\" cellpadding=\"0\" style=\"padding: 0; margin: 0;\">\r\n\t\t\t              <tr>\r\n\t\t\t\t\t\t\t<td width=\"20\">&nbsp;</td>\r\n\t\t\t\t\t\t\t<td colspan=\"1\"><font id=\"font_true_0\" class=\"radio_off\">");
                  if (_jspx_meth_bean_005fmessage_005f8(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t\t\t\t\t\t<td width=\"20\" align=\"right\" valign=\"bottom\"><a href=\"#hilfe_header_cert\" class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_005fmessage_005f9(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</a></td>\r\n\t\t\t              </tr>\r\n\t\t\t              <tr>\r\n\t\t\t\t\t\t\t<td width=\"20\">&nbsp;</td>\r\n\t\t\t\t\t\t\t<td colspan=\"1\">");
                  // Textarea for the pasted certificate, bound to the form property cert.
                  if (_jspx_meth_html_005ftextarea_005f0(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</td>\r\n\t\t\t\t\t\t\t<td width=\"20\">&nbsp;</td>\r\n\t\t\t              </tr>\r\n\t\t                </table>\r\n\t\t              </td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t                <td height=\"10\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  // Radio value false selects the file option; its label and the texts below start
                  // with the radio_off class like the base64 side.
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t\t            </tr>\r\n\t\t            <!--            /BASE64                -->\r\n\r\n\t\t            <!--            FILE                  -->\r\n\t\t            <tr>\r\n\t\t              <td colspan=\"3\">\r\n\t\t                <input type=\"radio\" name=\"base64\" value=\"false\" onclick=\"updateRadioContent()\" style=\"vertical-align: middle;\">\r\n\t\t                  <a href=\"javascript:setRadio('false')\" style=\"vertical-align: middle;\">\r\n\t\t                    <font id=\"radio_false\" class=\"radio_off\">");
                  if (_jspx_meth_bean_005fmessage_005f10(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font>\r\n\t\t                  </a>\r\n\t\t                </input>\r\n\t\t              </td>\r\n\t\t            </tr>\r\n\t\t            <tr>\r\n\t\t              <td colspan=\"3\">\r\n\t\t                <table border=\"0\" cellspacing=\"0\" width=\"100%\" cellpadding=\"0\" style=\"padding: 0; margin: 0;\">\r\n\t\t\t              <tr>\r\n\t\t\t\t\t\t\t<td style=\"width: 20;\">&nbsp;</td>\r\n\t\t\t\t\t\t\t<td colspan=\"1\">\r\n\t\t\t\t\t\t\t\t<font id=\"font_false_0\" class=\"radio_off\">\r\n\t\t\t\t\t\t\t\t\t");
                  if (_jspx_meth_bean_005fmessage_005f11(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t\t\t\t\t\t\t</font>\r\n\t\t\t\t\t\t\t</td>\r\n\t\t\t\t\t\t\t<td width=\"20\" align=\"right\" valign=\"bottom\"><a href=\"#hilfe_header_cert_file\" class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_005fmessage_005f12(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</a></td>\r\n\t\t\t              </tr>\r\n\r\n\t                      <tr>\r\n\t                        <td style=\"width: 20;\">&nbsp;</td>\r\n\t                        <td height=\"16\" colspan=\"1\" align=\"left\">\r\n\t\t\t                    ");
                  // First file input, bound to uploadFile. Its onchange and onkeyup handlers call
                  // updateVisibility, so the second input's block reacts as soon as a file is
                  // picked or a path is typed.
                  if (_jspx_meth_html_005ffile_005f0(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t\t                </td>\r\n\t\t\t                <td width=\"20\">&nbsp;</td>\r\n\t                      </tr>\r\n\r\n\t                      <tr>\r\n\t                        <td style=\"width: 20;\">&nbsp;</td>\r\n\t                        <td colspan=\"2\">\r\n\t                          <div id=\"uploadFile2_div\" style=\"visibility: hiddin; visibility :hide;\">\r\n\t                            <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">\r\n\t                              <tr>\r\n\t                                <td colspan=\"2\"><font id=\"font_false_1\" class=\"radio_off\">");
                  if (_jspx_meth_bean_005fmessage_005f13(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</font></td>\r\n\t\t\t\t\t\t\t      </tr>\r\n\t                              <tr>\r\n\t                                <td height=\"16\" colspan=\"1\">");
                  // Second file input, uploadFile2, inside the uploadFile2_div block. The inline
                  // script right after the div calls updateVisibility once the div exists in the
                  // document, so the block gets its first visibility state on load.
                  if (_jspx_meth_html_005ffile_005f1(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</td>\r\n\t\t\t                        <td width=\"20\">&nbsp;</td>\r\n\t                              </tr>\r\n\t                            </table>\r\n\t                          </div>\r\n\t                          <script type=\"text/javascript\">\r\n\t                            <!--\r\n\t                              updateVisibility();\r\n\t                            //-->\r\n\t                          </script>\r\n\t                        </td>\r\n\t\t\t              </tr>\r\n\r\n\t\t                </table>\r\n\t\t              </td>\r\n\t\t            </tr>\r\n\r\n\t\t      <!--                 /FILE                             -->\r\n\r\n\t\t        <tr>\r\n\t                <td height=\"10\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t            </tr>\r\n\r\n\t\t  \t\t<tr>\r\n\t\t\t\t    <td colspan=\"3\">\r\n\t\t\t\t   \t\t");
                  // Inlined line separator: a centered table, 99% wide, of three rows whose middle
                  // row draws a 2-pixel rule between 8-pixel gaps.
                  out.write("<!-- Line Seperator -->\r\n<table align=\"center\" width=\"99%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n<tr>\r\n            <td align=\"right\" width=\"1\" height=\"8\" class=\"\"  colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"/></td>\r\n</tr>\r\n<tr>\r\n            <td align=\"center\" width=\"1\" height=\"2\" class=\"bg\"  colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"/></td>\r\n</tr>\r\n<tr>\r\n            <td align=\"left\" width=\"1\" height=\"8\" class=\"\"  colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\"/></td>\r\n</tr>\r\n</table>\r\n");
                  out.write("\r\n\t\t\t\t   \t</td>\r\n\t\t\t   </tr>\r\n\r\n\t\t\t   <tr>\r\n\t                <td height=\"10\" colspan=\"3\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n\t           </tr>\r\n\r\n\t\t\t   <tr>\r\n\t\t\t     <td colspan=\"3\">\r\n\t\t\t       <table width=\"400\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t\t         <tr>\r\n\t\t\t           <td nowrap=\"nowrap\"><font class=\"font\" id=\"normal\">");
                  if (_jspx_meth_bean_005fmessage_005f14(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("&nbsp;&nbsp;</font>\r\n\t\t\t           </td>\r\n\t\t\t           <td width=\"220\">");
                  // Password for the private key, rendered as a password field 16 characters wide.
                  if (_jspx_meth_html_005fpassword_005f0(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</td>\r\n\t\t\t         </tr>\r\n\t\t\t       </table>\r\n\t\t\t     </td>\r\n\t\t\t   </tr>\r\n\r\n\t\t       \t  <tr>\r\n\t\t            <td colspan=\"3\" align=\"right\"><input type=\"image\" align=\"right\" name=\"ok\" src=\"");
                  // The save button is an image input, so submitting also sends the click
                  // coordinates under the name ok. Its image comes from the language folder chosen
                  // earlier.
                  out.print(img_home);
                  out.write("/button_save.gif\"/></td>\r\n\t\t          </tr>\r\n\r\n\t\t        </table>\r\n\t\t\t  </td>\r\n\t\t      <td width=\"4\" height=\"100%\">\r\n\t\t        <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t\t\t\t  <tr>\r\n\t\t\t\t\t\t\t<td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t\t\t\t\t\t<td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t\t\t\t\t\t<td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t\t\t\t\t\t<td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t\t\t\t  </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t    </tr>\r\n\t\t\t\t<!--             END OF MIDDLE CONTENT                 -->\r\n\r\n\t\t    ");
                  // Bottom border row of the content box, drawn entirely from spacer cells with
                  // shading classes.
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
                  // initRadios is called after the content table is closed, so both radio inputs
                  // already exist when it runs. The lower 20% row that follows holds the help box.
                  out.write("\r\n\r\n\t\t  </table>\r\n\t\t  <script type=\"text/javascript\">\r\n\t\t    <!--\r\n\t\t      initRadios();\r\n\t\t    //-->\r\n\t\t  </script>\r\n      </td>\r\n\t</tr>\r\n\t<tr style=\"height: 20%;\">\r\n\t  <td>\r\n\t      <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n\r\n\t\t    ");
                  // Top border and heading bar of the help box, built from spacer cells like the
                  // content box.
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
                  // Heading text of the help box from help_header.help.
                  if (_jspx_meth_bean_005fmessage_005f15(_jspx_th_html_005fform_005f0, _jspx_page_context))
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
                  out.write("\r\n\r\n\t\t    <tr>\r\n\t\t      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t      <td width=\"100%\" align=\"center\" class=\"bghilfe\"><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"10\">&nbsp;</td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td width=\"10\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  // This anchor is the target of the help sign link next to the paste area.
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_cert\">");
                  if (_jspx_meth_bean_005fmessage_005f16(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</a></font></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\r\n\t\t            ");
                  // Help text for installing from pasted text, followed by the note on installing
                  // one's own certificate.
                  if (_jspx_meth_bean_005fmessage_005f17(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("\r\n\r\n\t\t\t\t\t");
                  if (_jspx_meth_bean_005fmessage_005f18(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("\r\n\r\n\t\t            </font></td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"/></a></td>\r\n\t\t\t\t\t<td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\r\n\t\t          <tr>\r\n\t\t            <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_cert_file\">");
                  // Heading inside the anchor targeted by the help sign link next to the file
                  // inputs.
                  if (_jspx_meth_bean_005fmessage_005f19(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("</a></font></td>\r\n\t\t            <td width=\"20\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t            <td><font class=\"font\" id=\"content\">\r\n\r\n\t\t\t\t\t\t");
                  if (_jspx_meth_bean_005fmessage_005f20(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("\r\n\t\t\t\t\t\t<br>\r\n\t\t\t\t\t\t");
                  // Uses the same key as the note in the first help section, so the same text
                  // appears under both headings.
                  if (_jspx_meth_bean_005fmessage_005f21(_jspx_th_html_005fform_005f0, _jspx_page_context))
                    return;
                  out.write("\r\n\r\n\t\t            </font></td>\r\n\t\t            <td>&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t          <tr>\r\n\t\t            <td height=\"10\" colspan=\"2\" align=\"right\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
                  out.print(img_common_home);
                  out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n\t\t\t\t\t<td height=\"10\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\r\n\t\t          <tr>\r\n\t\t            <td colspan=\"3\">&nbsp;</td>\r\n\t\t          </tr>\r\n\t\t        </table>\r\n\t\t      </td>\r\n\t\t      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t\t          <tr>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                  out.print(img_common_home);
                  out.write("/1p.gif\" alt=\"\"></td>\r\n\t\t          </tr>\r\n\t\t        </table></td>\r\n\t\t    </tr>\r\n\r\n\r\n\t\t\t<!--             END OF MIDDLE CONTENT                 -->\r\n\r\n              ");
                  // Bottom border row of the help box, the same spacer markup as the bottom border
                  // of the content box.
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
                  out.write("\r\n\r\n          </table>\r\n        </td>\r\n      </tr>\r\n    </table>\r\n  ");
                  // Repeats the form body while doAfterBody returns 2.
                  evalDoAfterBody1 = _jspx_th_html_005fform_005f0.doAfterBody();
                } while (evalDoAfterBody1 == 2);
              }
              // The closing form markup is written during doEndTag.
              if (_jspx_th_html_005fform_005f0.doEndTag() == Tag.SKIP_PAGE)
                return;
              _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005fenctype_005faction.reuse(_jspx_th_html_005fform_005f0);
              _jspx_th_html_005fform_005f0_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_html_005fform_005f0, _jsp_getInstanceManager(), _jspx_th_html_005fform_005f0_reused);
            }
            // The body is closed inside the html tag's body, so the closing html markup, written
            // by that tag's doEndTag, follows it.
            out.write("\r\n</body>\r\n");
            evalDoAfterBody = _jspx_th_html_005fhtml_005f0.doAfterBody();
          } while (evalDoAfterBody == 2);
        }
        if (_jspx_th_html_005fhtml_005f0.doEndTag() == Tag.SKIP_PAGE)
          return;
        _005fjspx_005ftagPool_005fhtml_005fhtml_0026_005flang.reuse(_jspx_th_html_005fhtml_005f0);
        _jspx_th_html_005fhtml_005f0_reused = true;
      } finally {
        JspRuntimeLibrary.releaseTag(_jspx_th_html_005fhtml_005f0, _jsp_getInstanceManager(), _jspx_th_html_005fhtml_005f0_reused);
      }
    } catch (Throwable t) {
      // SkipPageException means the page stopped on purpose, and it is dropped. For any other
      // Throwable, out is reset to the page writer. If part of the response was already sent, the
      // buffered rest is flushed; otherwise the buffer is cleared so the error page starts clean.
      // An IOException during this is ignored so the original Throwable is still handled.
      if (!(t instanceof SkipPageException)) {
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // handlePageException forwards to ../../error.jsp. If getPageContext itself failed there
        // is no context, so the Throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every exit from the try, including the early returns after SKIP_PAGE, and hands
      // the PageContext back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Renders global.title from the default message resources inside the title element. Like every
   * helper below, it returns true only when the tag's doEndTag returns SKIP_PAGE, which makes
   * _jspService return. It declares Throwable so that any failure reaches the catch block there.
   */
  private boolean _jspx_meth_bean_005fmessage_005f0(JspTag _jspx_th_html_005fhtml_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f0 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f0_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f0.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f0.setParent((Tag) _jspx_th_html_005fhtml_005f0);
      _jspx_th_bean_005fmessage_005f0.setKey("global.title");
      _jspx_th_bean_005fmessage_005f0.doStartTag();
      if (_jspx_th_bean_005fmessage_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_005fmessage_005f0);
      _jspx_th_bean_005fmessage_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f0, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f0_reused);
    }
    return false;
  }

  /**
   * Conditional script for the session flag shouldRefreshNavTreeView. The body is written to the
   * PageContext's current writer and repeats while doAfterBody returns 2. A true result here also
   * comes only from doEndTag returning SKIP_PAGE.
   */
  private boolean _jspx_meth_logic_005fequal_005f0(JspTag _jspx_th_html_005fhtml_005f0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    EqualTag _jspx_th_logic_005fequal_005f0 = (EqualTag) _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname.get(EqualTag.class);
    boolean _jspx_th_logic_005fequal_005f0_reused = false;
    try {
      _jspx_th_logic_005fequal_005f0.setPageContext(_jspx_page_context);
      _jspx_th_logic_005fequal_005f0.setParent((Tag) _jspx_th_html_005fhtml_005f0);
      _jspx_th_logic_005fequal_005f0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_005fequal_005f0.setScope("session");
      _jspx_th_logic_005fequal_005f0.setValue("true");
      int _jspx_eval_logic_005fequal_005f0 = _jspx_th_logic_005fequal_005f0.doStartTag();
      if (_jspx_eval_logic_005fequal_005f0 != Tag.SKIP_BODY) {
        int evalDoAfterBody;
        do {
          // The script checks that top, its frames and a fifth frame exist before reloading it, so
          // the reload runs only when that frame is present.
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          evalDoAfterBody = _jspx_th_logic_005fequal_005f0.doAfterBody();
        } while (evalDoAfterBody == 2);
      }
      if (_jspx_th_logic_005fequal_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname.reuse(_jspx_th_logic_005fequal_005f0);
      _jspx_th_logic_005fequal_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_005fequal_005f0, _jsp_getInstanceManager(), _jspx_th_logic_005fequal_005f0_reused);
    }
    return false;
  }

  /**
   * Writes show_install_ssl_cert.base64 with the _isBase define tag as parent. The PageContext's
   * writer at this point is that tag's BodyContent, so the text becomes the define tag's body.
   */
  private boolean _jspx_meth_bean_005fwrite_005f0(JspTag _jspx_th_bean_005fdefine_005f1, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    WriteTag _jspx_th_bean_005fwrite_005f0 = (WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.get(WriteTag.class);
    boolean _jspx_th_bean_005fwrite_005f0_reused = false;
    try {
      _jspx_th_bean_005fwrite_005f0.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fwrite_005f0.setParent((Tag) _jspx_th_bean_005fdefine_005f1);
      _jspx_th_bean_005fwrite_005f0.setName("show_install_ssl_cert");
      _jspx_th_bean_005fwrite_005f0.setProperty("base64");
      _jspx_th_bean_005fwrite_005f0.doStartTag();
      if (_jspx_th_bean_005fwrite_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.reuse(_jspx_th_bean_005fwrite_005f0);
      _jspx_th_bean_005fwrite_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fwrite_005f0, _jsp_getInstanceManager(), _jspx_th_bean_005fwrite_005f0_reused);
    }
    return false;
  }

  /**
   * Hidden field named csrfToken, its value taken from the form bean's property of that name.
   */
  private boolean _jspx_meth_html_005fhidden_005f0(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    HiddenTag _jspx_th_html_005fhidden_005f0 = (HiddenTag) _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody.get(HiddenTag.class);
    boolean _jspx_th_html_005fhidden_005f0_reused = false;
    try {
      _jspx_th_html_005fhidden_005f0.setPageContext(_jspx_page_context);
      _jspx_th_html_005fhidden_005f0.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_html_005fhidden_005f0.setProperty("csrfToken");
      _jspx_th_html_005fhidden_005f0.doStartTag();
      if (_jspx_th_html_005fhidden_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody.reuse(_jspx_th_html_005fhidden_005f0);
      _jspx_th_html_005fhidden_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_005fhidden_005f0, _jsp_getInstanceManager(), _jspx_th_html_005fhidden_005f0_reused);
    }
    return false;
  }

  /**
   * ErrorsTag without attributes renders the default error collection, or nothing when it is
   * empty.
   */
  private boolean _jspx_meth_html_005ferrors_005f0(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    ErrorsTag _jspx_th_html_005ferrors_005f0 = (ErrorsTag) _005fjspx_005ftagPool_005fhtml_005ferrors_005fnobody.get(ErrorsTag.class);
    boolean _jspx_th_html_005ferrors_005f0_reused = false;
    try {
      _jspx_th_html_005ferrors_005f0.setPageContext(_jspx_page_context);
      _jspx_th_html_005ferrors_005f0.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_html_005ferrors_005f0.doStartTag();
      if (_jspx_th_html_005ferrors_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fhtml_005ferrors_005fnobody.reuse(_jspx_th_html_005ferrors_005f0);
      _jspx_th_html_005ferrors_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_005ferrors_005f0, _jsp_getInstanceManager(), _jspx_th_html_005ferrors_005f0_reused);
    }
    return false;
  }

  /**
   * Runs the success row only when a request-scope attribute named success exists. The body,
   * written to the current writer, delegates the message text to the success write helper and
   * passes its skip result straight back.
   */
  private boolean _jspx_meth_logic_005fpresent_005f0(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    PresentTag _jspx_th_logic_005fpresent_005f0 = (PresentTag) _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fscope_005fname.get(PresentTag.class);
    boolean _jspx_th_logic_005fpresent_005f0_reused = false;
    try {
      _jspx_th_logic_005fpresent_005f0.setPageContext(_jspx_page_context);
      _jspx_th_logic_005fpresent_005f0.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_logic_005fpresent_005f0.setName("success");
      _jspx_th_logic_005fpresent_005f0.setScope("request");
      int _jspx_eval_logic_005fpresent_005f0 = _jspx_th_logic_005fpresent_005f0.doStartTag();
      if (_jspx_eval_logic_005fpresent_005f0 != Tag.SKIP_BODY) {
        int evalDoAfterBody;
        do {
          out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
          if (_jspx_meth_bean_005fwrite_005f1(_jspx_th_logic_005fpresent_005f0, _jspx_page_context))
            return true;
          out.write("</font></td>\n          </tr>\n\t\t");
          evalDoAfterBody = _jspx_th_logic_005fpresent_005f0.doAfterBody();
        } while (evalDoAfterBody == 2);
      }
      if (_jspx_th_logic_005fpresent_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005flogic_005fpresent_0026_005fscope_005fname.reuse(_jspx_th_logic_005fpresent_005f0);
      _jspx_th_logic_005fpresent_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_005fpresent_005f0, _jsp_getInstanceManager(), _jspx_th_logic_005fpresent_005f0_reused);
    }
    return false;
  }

  /**
   * Writes the success attribute itself, with no property. filter is false, so HTML characters in
   * the message are written as they are instead of being escaped.
   */
  private boolean _jspx_meth_bean_005fwrite_005f1(JspTag _jspx_th_logic_005fpresent_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    WriteTag _jspx_th_bean_005fwrite_005f1 = (WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005ffilter_005fnobody.get(WriteTag.class);
    boolean _jspx_th_bean_005fwrite_005f1_reused = false;
    try {
      _jspx_th_bean_005fwrite_005f1.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fwrite_005f1.setParent((Tag) _jspx_th_logic_005fpresent_005f0);
      _jspx_th_bean_005fwrite_005f1.setName("success");
      _jspx_th_bean_005fwrite_005f1.setFilter(false);
      _jspx_th_bean_005fwrite_005f1.doStartTag();
      if (_jspx_th_bean_005fwrite_005f1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005ffilter_005fnobody.reuse(_jspx_th_bean_005fwrite_005f1);
      _jspx_th_bean_005fwrite_005f1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fwrite_005f1, _jsp_getInstanceManager(), _jspx_th_bean_005fwrite_005f1_reused);
    }
    return false;
  }

  /**
   * Label for the subject row, looked up by key in the certificateResources bundle.
   */
  private boolean _jspx_meth_bean_005fmessage_005f1(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f1 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f1_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f1.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f1.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f1.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f1.setKey("showCert.subject");
      _jspx_th_bean_005fmessage_005f1.doStartTag();
      if (_jspx_th_bean_005fmessage_005f1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f1);
      _jspx_th_bean_005fmessage_005f1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f1, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f1_reused);
    }
    return false;
  }

  /**
   * Subject of the certificate, from the subject property of show_install_ssl_cert.
   */
  private boolean _jspx_meth_bean_005fwrite_005f2(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    WriteTag _jspx_th_bean_005fwrite_005f2 = (WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.get(WriteTag.class);
    boolean _jspx_th_bean_005fwrite_005f2_reused = false;
    try {
      _jspx_th_bean_005fwrite_005f2.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fwrite_005f2.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fwrite_005f2.setName("show_install_ssl_cert");
      _jspx_th_bean_005fwrite_005f2.setProperty("subject");
      _jspx_th_bean_005fwrite_005f2.doStartTag();
      if (_jspx_th_bean_005fwrite_005f2.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.reuse(_jspx_th_bean_005fwrite_005f2);
      _jspx_th_bean_005fwrite_005f2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fwrite_005f2, _jsp_getInstanceManager(), _jspx_th_bean_005fwrite_005f2_reused);
    }
    return false;
  }

  /**
   * Label for the issuer row, from the certificateResources bundle.
   */
  private boolean _jspx_meth_bean_005fmessage_005f2(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f2 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f2_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f2.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f2.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f2.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f2.setKey("showCert.issuer");
      _jspx_th_bean_005fmessage_005f2.doStartTag();
      if (_jspx_th_bean_005fmessage_005f2.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f2);
      _jspx_th_bean_005fmessage_005f2_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f2, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f2_reused);
    }
    return false;
  }

  /**
   * Issuer value; filter is not set here, so bean:write keeps its default of escaping HTML
   * characters.
   */
  private boolean _jspx_meth_bean_005fwrite_005f3(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    WriteTag _jspx_th_bean_005fwrite_005f3 = (WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.get(WriteTag.class);
    boolean _jspx_th_bean_005fwrite_005f3_reused = false;
    try {
      _jspx_th_bean_005fwrite_005f3.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fwrite_005f3.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fwrite_005f3.setName("show_install_ssl_cert");
      _jspx_th_bean_005fwrite_005f3.setProperty("issuer");
      _jspx_th_bean_005fwrite_005f3.doStartTag();
      if (_jspx_th_bean_005fwrite_005f3.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.reuse(_jspx_th_bean_005fwrite_005f3);
      _jspx_th_bean_005fwrite_005f3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fwrite_005f3, _jsp_getInstanceManager(), _jspx_th_bean_005fwrite_005f3_reused);
    }
    return false;
  }

  /**
   * Label for the key pair row.
   */
  private boolean _jspx_meth_bean_005fmessage_005f3(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f3 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f3_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f3.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f3.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f3.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f3.setKey("showCert.keyPairInfo");
      _jspx_th_bean_005fmessage_005f3.doStartTag();
      if (_jspx_th_bean_005fmessage_005f3.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f3);
      _jspx_th_bean_005fmessage_005f3_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f3, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f3_reused);
    }
    return false;
  }

  /**
   * Key pair information from the keyPairInfo property.
   */
  private boolean _jspx_meth_bean_005fwrite_005f4(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    WriteTag _jspx_th_bean_005fwrite_005f4 = (WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.get(WriteTag.class);
    boolean _jspx_th_bean_005fwrite_005f4_reused = false;
    try {
      _jspx_th_bean_005fwrite_005f4.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fwrite_005f4.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fwrite_005f4.setName("show_install_ssl_cert");
      _jspx_th_bean_005fwrite_005f4.setProperty("keyPairInfo");
      _jspx_th_bean_005fwrite_005f4.doStartTag();
      if (_jspx_th_bean_005fwrite_005f4.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.reuse(_jspx_th_bean_005fwrite_005f4);
      _jspx_th_bean_005fwrite_005f4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fwrite_005f4, _jsp_getInstanceManager(), _jspx_th_bean_005fwrite_005f4_reused);
    }
    return false;
  }

  /**
   * Label for the serial number row.
   */
  private boolean _jspx_meth_bean_005fmessage_005f4(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f4 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f4_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f4.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f4.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f4.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f4.setKey("showCert.serial.number");
      _jspx_th_bean_005fmessage_005f4.doStartTag();
      if (_jspx_th_bean_005fmessage_005f4.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f4);
      _jspx_th_bean_005fmessage_005f4_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f4, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f4_reused);
    }
    return false;
  }

  /**
   * Serial number from the htmlSerialNum property, escaped on output like the other values.
   */
  private boolean _jspx_meth_bean_005fwrite_005f5(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    WriteTag _jspx_th_bean_005fwrite_005f5 = (WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.get(WriteTag.class);
    boolean _jspx_th_bean_005fwrite_005f5_reused = false;
    try {
      _jspx_th_bean_005fwrite_005f5.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fwrite_005f5.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fwrite_005f5.setName("show_install_ssl_cert");
      _jspx_th_bean_005fwrite_005f5.setProperty("htmlSerialNum");
      _jspx_th_bean_005fwrite_005f5.doStartTag();
      if (_jspx_th_bean_005fwrite_005f5.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.reuse(_jspx_th_bean_005fwrite_005f5);
      _jspx_th_bean_005fwrite_005f5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fwrite_005f5, _jsp_getInstanceManager(), _jspx_th_bean_005fwrite_005f5_reused);
    }
    return false;
  }

  /**
   * Label for the start of the validity period.
   */
  private boolean _jspx_meth_bean_005fmessage_005f5(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f5 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f5_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f5.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f5.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f5.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f5.setKey("showCert.valid.from");
      _jspx_th_bean_005fmessage_005f5.doStartTag();
      if (_jspx_th_bean_005fmessage_005f5.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f5);
      _jspx_th_bean_005fmessage_005f5_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f5, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f5_reused);
    }
    return false;
  }

  /**
   * Start of the validity period from the validFrom property.
   */
  private boolean _jspx_meth_bean_005fwrite_005f6(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    WriteTag _jspx_th_bean_005fwrite_005f6 = (WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.get(WriteTag.class);
    boolean _jspx_th_bean_005fwrite_005f6_reused = false;
    try {
      _jspx_th_bean_005fwrite_005f6.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fwrite_005f6.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fwrite_005f6.setName("show_install_ssl_cert");
      _jspx_th_bean_005fwrite_005f6.setProperty("validFrom");
      _jspx_th_bean_005fwrite_005f6.doStartTag();
      if (_jspx_th_bean_005fwrite_005f6.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.reuse(_jspx_th_bean_005fwrite_005f6);
      _jspx_th_bean_005fwrite_005f6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fwrite_005f6, _jsp_getInstanceManager(), _jspx_th_bean_005fwrite_005f6_reused);
    }
    return false;
  }

  /**
   * Writes content into the _fontType body when the valid property of show_install_ssl_cert equals
   * true. Its writer is the define tag's BodyContent, so nothing reaches the client directly.
   */
  private boolean _jspx_meth_logic_005fequal_005f1(JspTag _jspx_th_bean_005fdefine_005f2, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    EqualTag _jspx_th_logic_005fequal_005f1 = (EqualTag) _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fproperty_005fname.get(EqualTag.class);
    boolean _jspx_th_logic_005fequal_005f1_reused = false;
    try {
      _jspx_th_logic_005fequal_005f1.setPageContext(_jspx_page_context);
      _jspx_th_logic_005fequal_005f1.setParent((Tag) _jspx_th_bean_005fdefine_005f2);
      _jspx_th_logic_005fequal_005f1.setName("show_install_ssl_cert");
      _jspx_th_logic_005fequal_005f1.setProperty("valid");
      _jspx_th_logic_005fequal_005f1.setValue("true");
      int _jspx_eval_logic_005fequal_005f1 = _jspx_th_logic_005fequal_005f1.doStartTag();
      if (_jspx_eval_logic_005fequal_005f1 != Tag.SKIP_BODY) {
        int evalDoAfterBody;
        do {
          out.write("\r\n\t\t                content\r\n\t\t              ");
          evalDoAfterBody = _jspx_th_logic_005fequal_005f1.doAfterBody();
        } while (evalDoAfterBody == 2);
      }
      if (_jspx_th_logic_005fequal_005f1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fproperty_005fname.reuse(_jspx_th_logic_005fequal_005f1);
      _jspx_th_logic_005fequal_005f1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_005fequal_005f1, _jsp_getInstanceManager(), _jspx_th_logic_005fequal_005f1_reused);
    }
    return false;
  }

  /**
   * Mirror of the equal test, using NotEqualTag with identical name, property and value, so for
   * any value of valid only one of the two bodies runs. Example: valid false writes error.
   */
  private boolean _jspx_meth_logic_005fnotEqual_005f0(JspTag _jspx_th_bean_005fdefine_005f2, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    NotEqualTag _jspx_th_logic_005fnotEqual_005f0 = (NotEqualTag) _005fjspx_005ftagPool_005flogic_005fnotEqual_0026_005fvalue_005fproperty_005fname.get(NotEqualTag.class);
    boolean _jspx_th_logic_005fnotEqual_005f0_reused = false;
    try {
      _jspx_th_logic_005fnotEqual_005f0.setPageContext(_jspx_page_context);
      _jspx_th_logic_005fnotEqual_005f0.setParent((Tag) _jspx_th_bean_005fdefine_005f2);
      _jspx_th_logic_005fnotEqual_005f0.setName("show_install_ssl_cert");
      _jspx_th_logic_005fnotEqual_005f0.setProperty("valid");
      _jspx_th_logic_005fnotEqual_005f0.setValue("true");
      int _jspx_eval_logic_005fnotEqual_005f0 = _jspx_th_logic_005fnotEqual_005f0.doStartTag();
      if (_jspx_eval_logic_005fnotEqual_005f0 != Tag.SKIP_BODY) {
        int evalDoAfterBody;
        do {
          out.write("\r\n\t\t                error\r\n\t\t              ");
          evalDoAfterBody = _jspx_th_logic_005fnotEqual_005f0.doAfterBody();
        } while (evalDoAfterBody == 2);
      }
      if (_jspx_th_logic_005fnotEqual_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005flogic_005fnotEqual_0026_005fvalue_005fproperty_005fname.reuse(_jspx_th_logic_005fnotEqual_005f0);
      _jspx_th_logic_005fnotEqual_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_005fnotEqual_005f0, _jsp_getInstanceManager(), _jspx_th_logic_005fnotEqual_005f0_reused);
    }
    return false;
  }

  /**
   * Label for the end of the validity period.
   */
  private boolean _jspx_meth_bean_005fmessage_005f6(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f6 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f6_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f6.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f6.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f6.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f6.setKey("showCert.valid.to");
      _jspx_th_bean_005fmessage_005f6.doStartTag();
      if (_jspx_th_bean_005fmessage_005f6.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f6);
      _jspx_th_bean_005fmessage_005f6_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f6, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f6_reused);
    }
    return false;
  }

  /**
   * End of the validity period from the validTo property, printed inside the font element whose id
   * was chosen through _fontType.
   */
  private boolean _jspx_meth_bean_005fwrite_005f7(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    WriteTag _jspx_th_bean_005fwrite_005f7 = (WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.get(WriteTag.class);
    boolean _jspx_th_bean_005fwrite_005f7_reused = false;
    try {
      _jspx_th_bean_005fwrite_005f7.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fwrite_005f7.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fwrite_005f7.setName("show_install_ssl_cert");
      _jspx_th_bean_005fwrite_005f7.setProperty("validTo");
      _jspx_th_bean_005fwrite_005f7.doStartTag();
      if (_jspx_th_bean_005fwrite_005f7.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fproperty_005fname_005fnobody.reuse(_jspx_th_bean_005fwrite_005f7);
      _jspx_th_bean_005fwrite_005f7_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fwrite_005f7, _jsp_getInstanceManager(), _jspx_th_bean_005fwrite_005f7_reused);
    }
    return false;
  }

  /**
   * Label of the base64 radio option.
   */
  private boolean _jspx_meth_bean_005fmessage_005f7(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f7 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f7_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f7.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f7.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f7.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f7.setKey("installCert.radio.base64");
      _jspx_th_bean_005fmessage_005f7.doStartTag();
      if (_jspx_th_bean_005fmessage_005f7.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f7);
      _jspx_th_bean_005fmessage_005f7_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f7, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f7_reused);
    }
    return false;
  }

  /**
   * Instruction shown above the paste area.
   */
  private boolean _jspx_meth_bean_005fmessage_005f8(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f8 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f8_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f8.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f8.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f8.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f8.setKey("installCert.paste.certificate.here");
      _jspx_th_bean_005fmessage_005f8.doStartTag();
      if (_jspx_th_bean_005fmessage_005f8.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f8);
      _jspx_th_bean_005fmessage_005f8_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f8, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f8_reused);
    }
    return false;
  }

  /**
   * Help sign from the default resources. It is the text of the link to the hilfe_header_cert
   * anchor in the help box.
   */
  private boolean _jspx_meth_bean_005fmessage_005f9(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f9 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f9_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f9.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f9.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f9.setKey("global.help.sign");
      _jspx_th_bean_005fmessage_005f9.doStartTag();
      if (_jspx_th_bean_005fmessage_005f9.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_005fmessage_005f9);
      _jspx_th_bean_005fmessage_005f9_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f9, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f9_reused);
    }
    return false;
  }

  /**
   * Textarea named cert with element id cert_text, 70 columns by 20 rows; its initial text comes
   * from the form bean's cert property.
   */
  private boolean _jspx_meth_html_005ftextarea_005f0(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    TextareaTag _jspx_th_html_005ftextarea_005f0 = (TextareaTag) _005fjspx_005ftagPool_005fhtml_005ftextarea_0026_005fstyleId_005frows_005fproperty_005fcols_005fnobody.get(TextareaTag.class);
    boolean _jspx_th_html_005ftextarea_005f0_reused = false;
    try {
      _jspx_th_html_005ftextarea_005f0.setPageContext(_jspx_page_context);
      _jspx_th_html_005ftextarea_005f0.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_html_005ftextarea_005f0.setStyleId("cert_text");
      _jspx_th_html_005ftextarea_005f0.setProperty("cert");
      _jspx_th_html_005ftextarea_005f0.setCols("70");
      _jspx_th_html_005ftextarea_005f0.setRows("20");
      _jspx_th_html_005ftextarea_005f0.doStartTag();
      if (_jspx_th_html_005ftextarea_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fhtml_005ftextarea_0026_005fstyleId_005frows_005fproperty_005fcols_005fnobody.reuse(_jspx_th_html_005ftextarea_005f0);
      _jspx_th_html_005ftextarea_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_005ftextarea_005f0, _jsp_getInstanceManager(), _jspx_th_html_005ftextarea_005f0_reused);
    }
    return false;
  }

  /**
   * Label of the file radio option.
   */
  private boolean _jspx_meth_bean_005fmessage_005f10(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f10 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f10_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f10.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f10.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f10.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f10.setKey("installCert.radio.file");
      _jspx_th_bean_005fmessage_005f10.doStartTag();
      if (_jspx_th_bean_005fmessage_005f10.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f10);
      _jspx_th_bean_005fmessage_005f10_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f10, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f10_reused);
    }
    return false;
  }

  /**
   * Label above the first file input.
   */
  private boolean _jspx_meth_bean_005fmessage_005f11(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f11 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f11_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f11.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f11.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f11.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f11.setKey("installCert.security.file");
      _jspx_th_bean_005fmessage_005f11.doStartTag();
      if (_jspx_th_bean_005fmessage_005f11.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f11);
      _jspx_th_bean_005fmessage_005f11_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f11, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f11_reused);
    }
    return false;
  }

  /**
   * Second help sign, the text of the link to the hilfe_header_cert_file anchor.
   */
  private boolean _jspx_meth_bean_005fmessage_005f12(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f12 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f12_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f12.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f12.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f12.setKey("global.help.sign");
      _jspx_th_bean_005fmessage_005f12.doStartTag();
      if (_jspx_th_bean_005fmessage_005f12.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_005fmessage_005f12);
      _jspx_th_bean_005fmessage_005f12_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f12, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f12_reused);
    }
    return false;
  }

  /**
   * File input for uploadFile with element id uploadFile, 70 characters wide. setName makes the
   * tag use the show_install_ssl_cert bean instead of the form's default bean.
   */
  private boolean _jspx_meth_html_005ffile_005f0(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    FileTag _jspx_th_html_005ffile_005f0 = (FileTag) _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fonkeyup_005fonchange_005fname_005fnobody.get(FileTag.class);
    boolean _jspx_th_html_005ffile_005f0_reused = false;
    try {
      _jspx_th_html_005ffile_005f0.setPageContext(_jspx_page_context);
      _jspx_th_html_005ffile_005f0.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_html_005ffile_005f0.setProperty("uploadFile");
      _jspx_th_html_005ffile_005f0.setStyleId("uploadFile");
      _jspx_th_html_005ffile_005f0.setSize("70");
      _jspx_th_html_005ffile_005f0.setName("show_install_ssl_cert");
      _jspx_th_html_005ffile_005f0.setOnchange("updateVisibility()");
      _jspx_th_html_005ffile_005f0.setOnkeyup("updateVisibility()");
      _jspx_th_html_005ffile_005f0.doStartTag();
      if (_jspx_th_html_005ffile_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fonkeyup_005fonchange_005fname_005fnobody.reuse(_jspx_th_html_005ffile_005f0);
      _jspx_th_html_005ffile_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_005ffile_005f0, _jsp_getInstanceManager(), _jspx_th_html_005ffile_005f0_reused);
    }
    return false;
  }

  /**
   * Label above the second file input, inside the uploadFile2_div block.
   */
  private boolean _jspx_meth_bean_005fmessage_005f13(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f13 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f13_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f13.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f13.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f13.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f13.setKey("installCert.corresponding.certificate.file");
      _jspx_th_bean_005fmessage_005f13.doStartTag();
      if (_jspx_th_bean_005fmessage_005f13.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f13);
      _jspx_th_bean_005fmessage_005f13_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f13, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f13_reused);
    }
    return false;
  }

  /**
   * Second file input, uploadFile2, with no event handlers. It sits in the uploadFile2_div block
   * whose visibility the page script controls.
   */
  private boolean _jspx_meth_html_005ffile_005f1(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    FileTag _jspx_th_html_005ffile_005f1 = (FileTag) _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fname_005fnobody.get(FileTag.class);
    boolean _jspx_th_html_005ffile_005f1_reused = false;
    try {
      _jspx_th_html_005ffile_005f1.setPageContext(_jspx_page_context);
      _jspx_th_html_005ffile_005f1.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_html_005ffile_005f1.setProperty("uploadFile2");
      _jspx_th_html_005ffile_005f1.setName("show_install_ssl_cert");
      _jspx_th_html_005ffile_005f1.setStyleId("uploadFile2");
      _jspx_th_html_005ffile_005f1.setSize("70");
      _jspx_th_html_005ffile_005f1.doStartTag();
      if (_jspx_th_html_005ffile_005f1.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fhtml_005ffile_0026_005fstyleId_005fsize_005fproperty_005fname_005fnobody.reuse(_jspx_th_html_005ffile_005f1);
      _jspx_th_html_005ffile_005f1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_005ffile_005f1, _jsp_getInstanceManager(), _jspx_th_html_005ffile_005f1_reused);
    }
    return false;
  }

  /**
   * Label for the private key password.
   */
  private boolean _jspx_meth_bean_005fmessage_005f14(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f14 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f14_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f14.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f14.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f14.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f14.setKey("installCert.password.for.private.key");
      _jspx_th_bean_005fmessage_005f14.doStartTag();
      if (_jspx_th_bean_005fmessage_005f14.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f14);
      _jspx_th_bean_005fmessage_005f14_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f14, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f14_reused);
    }
    return false;
  }

  /**
   * Password input for the password property, 16 characters wide. The style value starts with a
   * quote, so the rendered markup becomes style="" autocomplete="off", which adds an attribute the
   * tag has no setter for.
   */
  private boolean _jspx_meth_html_005fpassword_005f0(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    PasswordTag _jspx_th_html_005fpassword_005f0 = (PasswordTag) _005fjspx_005ftagPool_005fhtml_005fpassword_0026_005fstyle_005fsize_005fproperty_005fnobody.get(PasswordTag.class);
    boolean _jspx_th_html_005fpassword_005f0_reused = false;
    try {
      _jspx_th_html_005fpassword_005f0.setPageContext(_jspx_page_context);
      _jspx_th_html_005fpassword_005f0.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_html_005fpassword_005f0.setProperty("password");
      _jspx_th_html_005fpassword_005f0.setSize("16");
      _jspx_th_html_005fpassword_005f0.setStyle("\" autocomplete=\"off");
      _jspx_th_html_005fpassword_005f0.doStartTag();
      if (_jspx_th_html_005fpassword_005f0.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fhtml_005fpassword_0026_005fstyle_005fsize_005fproperty_005fnobody.reuse(_jspx_th_html_005fpassword_005f0);
      _jspx_th_html_005fpassword_005f0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_005fpassword_005f0, _jsp_getInstanceManager(), _jspx_th_html_005fpassword_005f0_reused);
    }
    return false;
  }

  /**
   * Heading of the help box from help_header.help in the default resources.
   */
  private boolean _jspx_meth_bean_005fmessage_005f15(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f15 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f15_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f15.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f15.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f15.setKey("help_header.help");
      _jspx_th_bean_005fmessage_005f15.doStartTag();
      if (_jspx_th_bean_005fmessage_005f15.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_005fmessage_005f15);
      _jspx_th_bean_005fmessage_005f15_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f15, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f15_reused);
    }
    return false;
  }

  /**
   * Heading text inside the hilfe_header_cert anchor.
   */
  private boolean _jspx_meth_bean_005fmessage_005f16(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f16 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f16_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f16.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f16.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f16.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f16.setKey("installCert.install.certificate.from.text");
      _jspx_th_bean_005fmessage_005f16.doStartTag();
      if (_jspx_th_bean_005fmessage_005f16.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f16);
      _jspx_th_bean_005fmessage_005f16_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f16, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f16_reused);
    }
    return false;
  }

  /**
   * Help text for installing a certificate from pasted text.
   */
  private boolean _jspx_meth_bean_005fmessage_005f17(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f17 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f17_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f17.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f17.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f17.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f17.setKey("installCert.help.text.install.certificate.from.text");
      _jspx_th_bean_005fmessage_005f17.doStartTag();
      if (_jspx_th_bean_005fmessage_005f17.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f17);
      _jspx_th_bean_005fmessage_005f17_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f17, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f17_reused);
    }
    return false;
  }

  /**
   * Note on installing one's own certificate; the same key is rendered again in the file section.
   */
  private boolean _jspx_meth_bean_005fmessage_005f18(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f18 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f18_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f18.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f18.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f18.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f18.setKey("installCert.help.install.own.cert");
      _jspx_th_bean_005fmessage_005f18.doStartTag();
      if (_jspx_th_bean_005fmessage_005f18.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f18);
      _jspx_th_bean_005fmessage_005f18_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f18, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f18_reused);
    }
    return false;
  }

  /**
   * Heading text inside the hilfe_header_cert_file anchor.
   */
  private boolean _jspx_meth_bean_005fmessage_005f19(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f19 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f19_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f19.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f19.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f19.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f19.setKey("installCert.install.certificate.form.file");
      _jspx_th_bean_005fmessage_005f19.doStartTag();
      if (_jspx_th_bean_005fmessage_005f19.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f19);
      _jspx_th_bean_005fmessage_005f19_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f19, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f19_reused);
    }
    return false;
  }

  /**
   * Help text on importing partner certificates locally.
   */
  private boolean _jspx_meth_bean_005fmessage_005f20(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f20 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f20_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f20.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f20.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f20.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f20.setKey("installCert.help.import.partners.cert.local");
      _jspx_th_bean_005fmessage_005f20.doStartTag();
      if (_jspx_th_bean_005fmessage_005f20.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f20);
      _jspx_th_bean_005fmessage_005f20_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f20, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f20_reused);
    }
    return false;
  }

  /**
   * Repeats the own-certificate note of the first help section with the same key. This is the last
   * tag inside the form body, and returning false lets _jspService finish the form and the page.
   */
  private boolean _jspx_meth_bean_005fmessage_005f21(JspTag _jspx_th_html_005fform_005f0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    MessageTag _jspx_th_bean_005fmessage_005f21 = (MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.get(MessageTag.class);
    boolean _jspx_th_bean_005fmessage_005f21_reused = false;
    try {
      _jspx_th_bean_005fmessage_005f21.setPageContext(_jspx_page_context);
      _jspx_th_bean_005fmessage_005f21.setParent((Tag) _jspx_th_html_005fform_005f0);
      _jspx_th_bean_005fmessage_005f21.setBundle("certificateResources");
      _jspx_th_bean_005fmessage_005f21.setKey("installCert.help.install.own.cert");
      _jspx_th_bean_005fmessage_005f21.doStartTag();
      if (_jspx_th_bean_005fmessage_005f21.doEndTag() == Tag.SKIP_PAGE)
        return true;
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fbundle_005fnobody.reuse(_jspx_th_bean_005fmessage_005f21);
      _jspx_th_bean_005fmessage_005f21_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_005fmessage_005f21, _jsp_getInstanceManager(), _jspx_th_bean_005fmessage_005f21_reused);
    }
    return false;
  }
}
