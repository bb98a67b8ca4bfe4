/*
 * Renders a partner's packaging tab page. It produces an HTML head with the title,
 * locale-dependent image paths and a script that reloads the top window at private/index.jsp when
 * the page is not shown inside it. It then renders a form holding one of two things: a row of
 * tabs, one per packaging id taken from the request attribute "packagingIds", with an iframe that
 * loads the selected tab's page; or an error panel when the request attribute "errorMessage" is
 * set. _jspService writes all output in document order and hands four single Struts tags to
 * private helpers; each helper returns true when its tag asks to skip the page, and _jspService
 * then returns at once. Tag handlers come from six pools that _jspInit creates and _jspDestroy
 * releases, so _jspInit must have run before any request is served. The selected tab comes from
 * the tabName parameter, else from the preferredPackagingId attribute, else it is the first tab.
 */
package org.apache.jsp.private_.partnerTab.partnerPackaging;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.File;
import java.io.IOException;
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
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.struts.util.ResponseUtils;
import org.apache.tomcat.InstanceManager;

/**
 * Servlet class for the page: HttpJspBase calls _jspInit once, _jspService per request and
 * _jspDestroy at shutdown, while JspSourceDependent and JspSourceImports let the container ask
 * which files the page includes and which packages it imports.
 */
public final class packagingTab_jsp extends HttpJspBase
    implements JspSourceDependent,
                 JspSourceImports {

  /**
   * Shared factory: _jspService gets its PageContext from it and hands that context back to it for
   * every request, and _jsp_getExpressionFactory reaches the application's JSP context through it.
   */
  private static final JspFactory _jspxFactory =
          JspFactory.getDefaultFactory();

  /**
   * Maps each included fragment or HTML file path, with its relative segments kept as written, to
   * a long stamp value; getDependants returns this same map to the container.
   */
  private static Map<String,Long> _jspx_dependants;

  static {
    // Initial capacity 10 matches the ten entries put below, so the map is sized for all of them
    // up front.
    _jspx_dependants = new HashMap<String,Long>(10);
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/packagingTab.jspf", Long.valueOf(1649248976082L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../../getPageParameters.jspf", Long.valueOf(1649248976022L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../../tabUtility/../content_footer.jspf", Long.valueOf(1649248976018L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../../tabUtility/EmptyContentWithErrorMessage.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../forcing_frames_partner_tab.jspf", Long.valueOf(1649248976078L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../../tabUtility/determineSelectedTab.jspf", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../../tabUtility/ErrorMessage.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../../tabUtility/sub_tab.html", Long.valueOf(1649248976086L));
    _jspx_dependants.put("/private/partnerTab/partnerPackaging/../../tabUtility/line_header.html", Long.valueOf(1649248976086L));
  }

  /**
   * Package names reported by getPackageImports; the three servlet and JSP packages filled in by
   * the static block below.
   */
  private static final Set<String> _jspx_imports_packages;

  /**
   * Class-level imports reported by getClassImports; the static block leaves it null, not empty,
   * so callers receive null.
   */
  private static final Set<String> _jspx_imports_classes;

  static {
    _jspx_imports_packages = new HashSet<>();
    _jspx_imports_packages.add("javax.servlet");
    _jspx_imports_packages.add("javax.servlet.http");
    _jspx_imports_packages.add("javax.servlet.jsp");
    _jspx_imports_classes = null;
  }

  /**
   * One pool per combination of tag type and attribute set used on the page; each pool only ever
   * holds handlers of the type its get call names.
   */
  private TagHandlerPool _jspx_tagPool_html_html_lang;
  /**
   * Shared by both message helpers, so the handler used for the title may be handed out again for
   * the error heading.
   */
  private TagHandlerPool _jspx_tagPool_bean_message_key;
  private TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
  private TagHandlerPool _jspx_tagPool_bean_define_id;
  private TagHandlerPool _jspx_tagPool_form_form_style_action;
  private TagHandlerPool _jspx_tagPool_html_hidden_property;

  /**
   * Volatile so the double-checked lazy initialisation in the getters below publishes a fully
   * built object to every request thread.
   */
  private volatile ExpressionFactory _el_expressionfactory;
  private volatile InstanceManager _jsp_instancemanager;

  public Map<String,Long> getDependants() {
    return _jspx_dependants;
  }

  public Set<String> getPackageImports() {
    return _jspx_imports_packages;
  }

  public Set<String> getClassImports() {
    return _jspx_imports_classes;
  }

  /**
   * Creates the expression factory on first use only: the unsynchronised check avoids locking once
   * it is set, and the second check inside the lock stops two racing threads from both assigning
   * it; it relies on getServletConfig, which is set once the servlet is initialised.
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
   * Same double-checked pattern for the InstanceManager, which every releaseTag call in a finally
   * block uses to destroy tag handlers that did not go back to a pool.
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
   * Creates the six pools from the servlet config; _jspService and the helpers call get on them
   * without null checks, so this has to run before the first request.
   */
  public void _jspInit() {
    _jspx_tagPool_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_message_key = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_logic_equal_value_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_bean_define_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_form_form_style_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
    _jspx_tagPool_html_hidden_property = TagHandlerPool.getTagHandlerPool(getServletConfig());
  }

  /**
   * Releases the handlers held by all six pools; the fields still point to the released pools
   * afterwards, so no request should run after this.
   */
  public void _jspDestroy() {
    _jspx_tagPool_html_html_lang.release();
    _jspx_tagPool_bean_message_key.release();
    _jspx_tagPool_logic_equal_value_scope_name.release();
    _jspx_tagPool_bean_define_id.release();
    _jspx_tagPool_form_form_style_action.release();
    _jspx_tagPool_html_hidden_property.release();
  }

  // escapes a value for use inside a JavaScript string literal
  private static String escapeJs(String value) {
    // A null value passes through as null; JspWriter.print then writes the text "null", and string
    // concatenation in the tab loop does the same.
    if (value == null) {
      return null;
    }
    // Sized to the input length; each escaped character adds five more characters, and the builder
    // grows as needed.
    StringBuilder sb = new StringBuilder(value.length());
    for (int pos = 0; pos < value.length(); pos++) {
      char c = value.charAt(pos);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '\r' || c == '\n') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Serves one request: it filters HTTP methods, sets up the page context and writer, writes the
   * head, the frame-forcing script and the form, and routes any Throwable to the error page; the
   * page context is released in the outer finally on every path, including early returns.
   */
  public void _jspService(final HttpServletRequest request, final HttpServletResponse response)
      throws IOException, ServletException {

    // Error dispatches skip the method check, so the page still renders when it is used to report
    // an error for any request method.
    if (!DispatcherType.ERROR.equals(request.getDispatcherType())) {
      final String _jspx_method = request.getMethod();
      // OPTIONS gets only the Allow header and an empty body; nothing else on the page runs.
      if ("OPTIONS".equals(_jspx_method)) {
        response.setHeader("Allow","GET, HEAD, POST, OPTIONS");
        return;
      }
      // Any method other than GET, POST or HEAD gets a 405 with the same Allow header.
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
      // The content type is set before the writer is obtained, so the page's output is encoded as
      // UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: uncaught exceptions go to ../../error.jsp through handlePageException, the page
      // takes part in a session (true), output is buffered in 8192 characters, and the buffer
      // flushes automatically when full.
      pageContext = _jspxFactory.getPageContext(this, request, response, "../../error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // Line breaks left over from the page's directives and includes go out before the html
      // element.
      out.write("\r\n\r\n\r\n\r\n\r\n");
      //  html:html
      HtmlTag _jspx_th_html_html_0 = (HtmlTag) _jspx_tagPool_html_html_lang.get(HtmlTag.class);
      // The reused flag turns true only after the handler is back in its pool; if an exception or
      // early return comes first, releaseTag in the finally block releases and destroys the
      // handler instead.
      boolean _jspx_th_html_html_0_reused = false;
      try {
        _jspx_th_html_html_0.setPageContext(_jspx_page_context);
        _jspx_th_html_html_0.setParent(null);
        _jspx_th_html_html_0.setLang(true);
        // With lang set to true, the html tag writes a lang attribute taken from the current
        // locale; the body below runs inside a do loop until doAfterBody stops returning
        // EVAL_BODY_AGAIN.
        int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
        if (_jspx_eval_html_html_0 != Tag.SKIP_BODY) {
          do {
            out.write("\r\n<head><title>");
            // The helper returns true only when the message tag's doEndTag returns SKIP_PAGE;
            // returning here ends the output, and the finally blocks still release the html tag
            // and the page context.
            if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("</title>\r\n<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\r\n<link href=\"../../tabUtility/sub_tab.css\" type=\"text/css\" rel=\"stylesheet\">\r\n<link href=\"../../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");

                // The context path is "" for an application mounted at the root and, for example,
                // "/admin" otherwise; home starts out as the same value.
                String context = request.getContextPath();
                String home = context;

                if("".equals(context)) {
                    context = "";
                    home = "";
                }

                // The Struts locale stored in the session takes precedence; language stays null
                // when there is no session or it holds no locale, and the block below then fills
                // it in.
                String language = null;
                Locale loc = null;
                if(session != null) {
                    loc = (Locale)session.getAttribute("org.apache.struts.action.LOCALE");
                    if(loc != null) {
                        language = loc.getLanguage();
                    }
                }
                if(loc == null) {
                    // Under the servlet specification getLocale does not return null; it falls
                    // back to the server's default locale, so language is always set after this
                    // block.
                    loc = request.getLocale();
                    language = loc.getLanguage();
                }

                // Picks the language-specific folder img_<language> under /private/imgs when it
                // exists on disk, and otherwise the generic img folder; for example, context
                // "/admin" and language "de" give /admin/private/imgs/img_de, or
                // /admin/private/imgs/img if that folder is absent.
                String imagesHome = "/private/imgs";
                String imgHome = "img_" + language;
                // getRealPath returns null when the path cannot be mapped to the file system; the
                // concatenation below then builds a path that starts with the text "null".
                String realPath = application.getRealPath(imagesHome);
                File imgFolder = new File(realPath + "/" + imgHome);

                if(imgFolder.exists()) {
                    imgHome = home + imagesHome + "/" + imgHome;
                } else {
                    imgHome = home + imagesHome + "/img";
                }

                // Every 1p.gif spacer image in the border and tab tables below is loaded from this
                // img_common folder.
                String imgCommonHome = home + imagesHome + "/img_common";
                // The returned bundles are not kept; each getBundle call throws
                // MissingResourceException when no bundle is found for the path, and the outer
                // catch then sends that exception to the error page.
                ResourceBundle.getBundle(Util.getApplicationResources_Path(),loc);
                ResourceBundle.getBundle(Util.getCertificateResources_Path(),loc);
                PropertyMessageResources mes = XmlPipeForm._messages_for_jsp_pmr;
                ResourceBundle.getBundle(Util.getMessagesForJsp_Path(),loc);
                ResourceBundle.getBundle(Util.getOptions_Path(),loc);

            // Defines the JavaScript global context; the frame-forcing script further down builds
            // its redirect URL from it.
            out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
            // The quotes are added here, so the script sees a string such as "/admin", or "" for
            // the root context.
            out.print( "\"" + context + "\"" );
            out.write(";\r\n</script>\r\n\r\n\r\n");
            out.write('\r');
            out.write('\n');

            // refresh navigation tree if necessary
            if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context))
              return;
            out.write("\r\n\r\n");
            //  bean:define
            DefineTag _jspx_th_bean_define_0 = (DefineTag) _jspx_tagPool_bean_define_id.get(DefineTag.class);
            // bean:define with id tabPathSearch captures its body text as a page attribute: with
            // localID=42 the value is "localID=42&tabName=packaging", and a missing localID
            // parameter prints as "null".
            boolean _jspx_th_bean_define_0_reused = false;
            try {
              _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
              _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
              _jspx_th_bean_define_0.setId("tabPathSearch");
              int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
              if (_jspx_eval_bean_define_0 != Tag.SKIP_BODY) {
                // Unless the tag asks to include its body directly, output is redirected into a
                // BodyContent so that the tag can capture the text; popBody below switches out
                // back to the enclosing writer, which must happen before anything else is written.
                if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
                  out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
                }
                do {
                  out.write("localID=");
                  out.print(request.getParameter("localID"));
                  out.write("&tabName=packaging");
                  int evalDoAfterBody = _jspx_th_bean_define_0.doAfterBody();
                  if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
                if (_jspx_eval_bean_define_0 != Tag.EVAL_BODY_INCLUDE) {
                  out = _jspx_page_context.popBody();
                }
              }
              // SKIP_PAGE from doEndTag ends the request here; the finally block still releases
              // the handler, because reused is still false.
              if (_jspx_th_bean_define_0.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              _jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
              _jspx_th_bean_define_0_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
            }
            // findAttribute searches the page, request, session and application scopes in that
            // order; the define tag above has just stored the captured text, so the value is read
            // back here.
            String tabPathSearch = (String) _jspx_page_context.findAttribute("tabPathSearch");
            out.write("\r\n");
            // When the top window's URL does not contain private/index.jsp, the page is not inside
            // the main frameset, so the script reloads the top window at index.jsp with the
            // partner list action and the tab path appended.
            out.write("<script type=\"text/javascript\">\r\n");
            out.write("<!--\r\n");
            out.write("if (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n");
            out.write("{\r\n");
            out.write("  var prefix = context;\r\n");
            // A slash is added unless context is non-empty and already ends in "/": "" becomes
            // "/private/", and "/admin" becomes "/admin/private/".
            out.write("  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n");
            out.write("  {\r\n");
            out.write("    prefix = prefix + \"/\";\r\n");
            out.write("  }\r\n");
            out.write("  prefix = prefix + \"private/\";\r\n");
            out.write("\r\n");
            // With isLocalPartner=false in this frame's own URL, the redirect goes to the
            // non-local list; for example,
            // /admin/private/index.jsp?partners/ShowNonLocalPartners.do?localID=42&tabName=packaging.
            out.write("  var tabPrefix = \"partners/ShowLocalPartners.do?\";\r\n");
            out.write("  if(self.location.href.indexOf(\"isLocalPartner=false\") != -1)\r\n");
            out.write("  {\r\n");
            out.write("    tabPrefix = \"partners/ShowNonLocalPartners.do?\";\r\n");
            out.write("  }\r\n");
            out.write("\r\n");
            out.write("  top.location.href = prefix + \"index.jsp?\" + tabPrefix + \"");
            // Escaped because the value sits inside a double-quoted JavaScript literal.
            out.print( escapeJs(tabPathSearch) );
            out.write("\";\r\n");
            out.write("}\r\n");
            out.write("//-->\r\n");
            out.write("</script>");
            out.write("\r\n<script src=\"../../tabUtility/tab_logic.js\" type=\"text/javascript\"></script>\r\n<script src=\"../../tabUtility/tab_size.js\" type=\"text/javascript\"></script>\r\n\r\n");

                // Declared outside the form body and assigned inside it; errorMessage's "" is
                // replaced by the request attribute before anyone reads it.
                String localPartnerId = null;
                
                String errorMessage = "";
              
            out.write("\r\n\r\n</head>\r\n\r\n<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n");
            //  html:form
            FormTag _jspx_th_form_form_0 = (FormTag) _jspx_tagPool_form_form_style_action.get(FormTag.class);
            // The form posts to ShowPackaging.do and is styled to fill the whole frame height
            // without margin or padding.
            boolean _jspx_th_form_form_0_reused = false;
            try {
              _jspx_th_form_form_0.setPageContext(_jspx_page_context);
              _jspx_th_form_form_0.setParent(_jspx_th_html_html_0);
              _jspx_th_form_form_0.setAction("/private/partnerTab/partnerPackaging/ShowPackaging.do");
              _jspx_th_form_form_0.setStyle("height: 100%; margin: 0; padding: 0;");
              int _jspx_eval_form_form_0 = _jspx_th_form_form_0.doStartTag();
              if (_jspx_eval_form_form_0 != Tag.SKIP_BODY) {
                do {
                  out.write('\r');
                  out.write('\n');
                  // The hidden csrfToken field is written as the first element inside the form; a
                  // true result means SKIP_PAGE and ends the request.
                  if (_jspx_meth_form_csrfField_0(_jspx_th_form_form_0, _jspx_page_context))
                    return;
                  out.write("\r\n\r\n\t");

            // A missing localID parameter becomes "", so the escaping, the iframe check and the
            // URLs below always get a string.
            localPartnerId = request.getParameter("localID");
            localPartnerId = localPartnerId != null ? localPartnerId : "";
            
                  // The JavaScript global partnerLocalID is read at click time by every tab's link
                  // expression built in the loop below.
                  out.write("\r\n\r\n\t<script type=\"text/javascript\">\r\n\t\tpartnerLocalID='");
                  out.print( escapeJs(localPartnerId) );
                  out.write("';\r\n\t</script>\r\n\r\n    ");

                // The errorMessage request attribute chooses the branch: null renders tabs and an
                // iframe, and any other value renders the error panel.
                errorMessage = (String) request.getAttribute("errorMessage");
              
                  if (errorMessage == null) {
                    out.write("\r\n\r\n\t\t");

                // Tab loop state: tabNr stays 0 when packagingIds is empty, and the iframe then
                // falls back to EmptyPage.jsp.
                int i;
                int tabNr = 0;
                String tabSrc = "";
                String onClick = "";
                String tabTitle = "";
                String tabClass = "";
                String tabImg = null;
                String firstIFrameSrc = null;
                String tabLink = "";
                String isLocalPartnerString = null;
                String action = null;
                // Iframe URLs in tab order, so the URL for tab number n is at index n - 1.
                List tabPageList = new ArrayList();
                // Maps each lower-cased packaging id to its 1-based tab number as a string; ids
                // "EDI" and "XML" give {"edi":"1","xml":"2"}, and for ids that differ only in case
                // the later number wins.
                Map tabNames = new HashMap();
            
                    out.write("\r\n\r\n\t\t");

            // initialize tabNames so that we can access in determineSelectedTab,
            // and that way we do not have to reinitialize it also there
            String[] tabNamesString = (String[]) request.getAttribute("packagingIds");
            // packagingIds must be set whenever errorMessage is absent; if the array is null,
            // .length throws, and the outer catch hands the exception to the error page.
            for (i = 0; i < tabNamesString.length; i++)
            {
                tabNames.put(tabNamesString[i].toLowerCase(),
                    String.valueOf(i + 1));
            }
        
                    out.write("\r\n\r\n\t\t");

            // Defaults to the first tab; the lookups below change it only when they find a
            // matching tab.
            int selectedTab = 1;
            String tabNameS = null;
            String subTabName = null;

          // set selected tabpage properly

            tabNameS = request.getParameter("tabName");
            // A missing tabName becomes "", and the lower-casing makes the lookup against tabNames
            // case-insensitive.
            tabNameS = tabNameS != null ? tabNameS : "";
            
            // ignore upper and lower case
            tabNameS = tabNameS.toLowerCase();
            
            // select tab
            String selectedTabNr = (String) tabNames.get(tabNameS);
            // An unknown name makes get return null, and parseInt(null) throws
            // NumberFormatException, which selects tab 1; tabName=XML finds "xml" and gives 2, and
            // tabName=foo gives 1.
            try {
                selectedTab = Integer.parseInt(selectedTabNr);
            } catch (Exception e){
                selectedTab = 1; // select first tab if none selected
            }
            
            // selected sub tab
            subTabName = request.getParameter("subTabName");
            subTabName = subTabName != null ? subTabName : "";
        
                    out.write("\r\n\t\t");

          // get all other page-parameters, which might be specific to subpages
        
            String pageParameterList = "";
            // Joins every parameter except tabName and subTabName as name=value pairs, using only
            // the first value of each; localID=42, isLocalPartner=true and tabName=xml give
            // "localID=42&isLocalPartner=true", in whatever order the enumeration returns them.
            Enumeration params = request.getParameterNames();
            while (params.hasMoreElements()) {
                String parName = (String) params.nextElement();
                if (!"tabName".equals(parName) && !"subTabName".equals(parName)) {
                    // The separator goes only between pairs, so the list never starts with "&" and
                    // stays "" when there are no other parameters.
                    if (!pageParameterList.equals("")) {
                        pageParameterList += "&";
                    }
                    pageParameterList += parName + "=" + 
                        (request.getParameter(parName));
                } 
            }
        
                    out.write('\r');
                    out.write('\n');
                    // The outer layout table has id "tb"; the iframe's onLoad handler later passes
                    // this id to setIFrameSize.
                    out.write("\r\n\r\n <table id=\"tb\" width=\"100%\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n  <tr style=\"width: 100%;\">\r\n  \t  <td width=\"100%\">\r\n\r\n       <!--     TOP(LINE & TABS)       -->\r\n\t<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" id=\"tab_table\">\r\n\t\t<!--      LINE          -->\r\n\t\t");
                    // Top border line built from 1x1 spacer images, with the colours set by CSS
                    // classes per cell.
                    out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
                    // Left border column, three 1-pixel cells tall enough to fill the full height.
                    out.write("\r\n\r\n\t\t<!--                LEFT_BORDER                     -->\r\n\t\t<tr style=\"width: 100%; height: 100%;\">\r\n\t\t <td width=\"3\" height=\"100%\">\r\n\t\t \t<table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n\t\t\t  <tr>\r\n\t\t\t\t<td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"/></td>\r\n\t\t\t\t<td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"/></td>\r\n\t\t\t\t<td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"/></td>\r\n\t\t\t  </tr>\r\n\t\t\t </table>\r\n         </td>\r\n\r\n\r\n          ");

            // initialize isLocalPartnerString
            isLocalPartnerString = request.getParameter("isLocalPartner");
            // isLocalPartner defaults to "true"; only the exact string "true" gives
            // ShowLocalPartners, while any other value, including "TRUE", gives
            // ShowNonLocalPartners.
            isLocalPartnerString = (isLocalPartnerString != null)
              ? isLocalPartnerString
              : "true";
            
            // set an action depending on isLocalPartnerString
            action = (isLocalPartnerString.equals("true"))
              ? "ShowLocalPartners" : "ShowNonLocalPartners";
            
            // The action's preferred packaging id is used only when the request names no tab at
            // all.
            String preferredPackagingId = (String) request.getAttribute("preferredPackagingId");
            
            
            // Determine the selected tab:
            // Transform tabname to integer by reverse lookup in hashtable
            // and check the correctness of the selected tabName - we have
            // only tabs corresponding to the available packaging ids.
            if(selectedTab == 1 && tabNameS.length() == 0)
            {
            // This applies only when tabName was empty, so an explicit tab name always wins, even
            // an unknown one; a null attribute or an id with no tab both throw and give tab 1,
            // while "XML" with the example map gives 2.
            try {
                selectedTab = Integer.parseInt((String) tabNames.get(preferredPackagingId.toLowerCase()));
            } catch (Exception e) {selectedTab = 1;}
            }
            
                    // Opens the tab row; each packaging id adds one tab cell followed by a 1-pixel
                    // separator.
                    out.write("\r\n              \t     <!--        TABS           -->\r\n         <td>\r\n         \t<table cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%\" border=\"0\">\r\n                 <tr style=\"width: 100%; height: 100%;\">\r\n\r\n              \t    ");
                    // Tabs appear in array order, matching the numbers stored in tabNames, so tab
                    // i + 1 is packagingIds[i].
                    for (i = 0; i < tabNamesString.length; i++) {
                      out.write("\r\n              \t  \t<!-- ||||||||||||||||||||||||||| Tab |||||||||||||||||||||||||||||||||||||| -->\r\n                  \t<td valign=\"top\" width=\"100%\" height=\"100%\" class=\"tab\">\r\n\t\t\t\t\t\t  ");

                        // 1-based, so after the loop tabNr equals the number of tabs.
                        tabNr = i+1;
                        // A single-quoted JavaScript argument; localID 42 and id EDI give
                        // 'ShowPartnerPackaging.do?localID=42&packageId=EDI'.
                        tabSrc = "'ShowPartnerPackaging.do?localID=" + 
                            escapeJs(localPartnerId) + "&packageId=" + 
                            tabNamesString[i] + "'";
                        // A JavaScript expression, not a plain string, because the partnerLocalID
                        // global is joined in at click time; ShowLocalPartners and EDI give
                        // 'partners/ShowLocalPartners.do?localID='+partnerLocalID+'&tabName=packaging&subTabName=EDI&isLocalPartner=true'.
                        tabLink = "'partners/" + action + ".do?localID='" +
                          "+partnerLocalID+'&tabName=packaging&subTabName=" +
                          tabNamesString[i] + "&isLocalPartner=" +
                          escapeJs(isLocalPartnerString) + "'";
                        // For example, showClickedTabOrLink(2, '...', '...'): the tab number, then
                        // the frame source, then the link expression.
                        onClick = "showClickedTabOrLink(" + tabNr + ", " + tabSrc +
                          ", " + tabLink + ")";
                        tabTitle = tabNamesString[i];                       
                        
                        // Only the selected tab gets the tab-on class, and every other tab gets
                        // tab-off.
                        tabClass = tabNr == selectedTab
                          ? "tab-normal tab-on"
                          : "tab-normal tab-off";
                        // tabImg is always null here, so the check below always produces "". The
                        // list entry added next uses the raw localPartnerId and appends
                        // pageParameterList, which gives, for example,
                        // ShowPartnerPackaging.do?localID=42&packageId=EDI&localID=42&isLocalPartner=true,
                        // or a trailing "&" when that list is empty.
                        tabImg = null;
                        
                        // remember the src-parameter for each tab
                        tabPageList.add("ShowPartnerPackaging.do?localID=" + 
                            localPartnerId + "&packageId=" + 
                            tabNamesString[i] + "&" + pageParameterList);
                    
                      out.write("\r\n\r\n    \t\t\t\t     ");

                  // ResponseUtils.filter replaces &, <, >, " and ' with entities, so the quoted
                  // JavaScript survives inside the double-quoted onclick attribute; the browser
                  // decodes the entities before it runs the handler.
                  out.write(
                     "<table onclick=\"" 
                    + ResponseUtils.filter(onClick)
                    + "\" id=\"tab\" name=\"tab\" style=\"height: 100%;\" width=\"100%\" cellSpacing=\"0\" cellPadding=\"0\">\n\n\t\t" 
                  );
                  // An image tag is built only for a non-empty tabImg, and an empty string is used
                  // otherwise.
                  if (tabImg != null && !tabImg.equals(""))
                  {
                      tabImg = "<img name='activeTabImg' id='img_" 
                        + tabTitle + "' src='" + tabImg + "' align='absMiddle'/>";
                  }
                  else
                  {
                      tabImg = "";
                  }
                  
                  // The inner table's class marks the tab as on or off; the trailing addTabName
                  // call passes the tab's title, the packaging id, to the page's script.
                  out.write("\n\t<tr>\n\t\t<td>\n\t\t\t<table class=\"" 
                    + tabClass
                    + "\" id=\"navcell\" name=\"navcell\" style=\"height: 100%;\" width=\"100%\">\t\n\t\t\t\t<tr>\n\t\t\t\t\t<td align=\"center\">" 
                    + tabImg +  "&nbsp;" 
                    + tabTitle
                    + "&nbsp;</td>\n\t\t\t\t</tr>\n\t\t\t</table>\n\t\t</td>\n    </tr>\n</table>\n\n<script>\n\taddTabName(\"" 
                    + tabTitle
                    + "\");\n</script>");
              
                      // A 1-pixel tab_line cell after each tab separates it from the next one.
                      out.write("\r\n               \t  \t</td>\r\n                 \t<!-- /////////////////////// Tab \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n                 \t<td class=\"tab_line\" height=\"100%\" width=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                      out.print( imgCommonHome );
                      out.write("/1p.gif\" alt=\"\"></td>\r\n              \t\t");
                    } //end for loop
                    // After the last tab, a filler cell of class tab-none takes the rest of the
                    // row, then the right border and the content row that holds the iframe follow.
                    out.write("\r\n\r\n\r\n\r\n\r\n\t\t\t  \t  <!-- |||||||||||||||||||||||||  Empty Place  ||||||||||||||||||||||||||||||||| -->\r\n              \t  <td class=\"tab-none\">&nbsp;</td>\r\n\t\t\t  \t  <!-- /////////////////////// End of Empty Place \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\-->\r\n\r\n\r\n                  </tr>\r\n\t       </table>\r\n\r\n         </td>\r\n\r\n\r\n         <!--        RIGHT_BORDER          -->\r\n         <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"/></td>\r\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"/></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"/></td>\r\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"/></td>\r\n          </tr>\r\n        </table></td>\r\n      </tr>\r\n\t</table>\r\n\r\n   </td>\r\n  </tr>\r\n  <tr style=\"height: 100%;\">\r\n   <td valign=\"top\" height=\"100%\">\r\n\r\n\t<!--               IFRAME                 -->\r\n\r\n\t  <table class=\"tab-content\" cellSpacing=\"0\" cellPadding=\"0\" style=\"height: 100%; padding-right: 1;\" width=\"100%\" border=\"0\">\r\n              \t<tr>\r\n\t\t         <td valign=\"top\">\r\n\t\t          ");

                // selectedTab always lies between 1 and the tab count, because it is either 1 or a
                // value from tabNames, so with at least one tab the index selectedTab - 1 is
                // inside tabPageList; an empty localID or no tabs loads EmptyPage.jsp instead.
                if(!"".equals(localPartnerId) && localPartnerId != null && tabNr != 0) {
                    firstIFrameSrc = (String) tabPageList.get(selectedTab-1);
                } else {
                    firstIFrameSrc = "../../tabUtility/EmptyPage.jsp";
                }
            
                    out.write("\r\n\r\n\t\t  \t      <iframe src=\"" );
                    // Filtering turns each & in the URL into &amp; inside the src attribute, and
                    // the browser decodes it back when it loads the frame.
                    out.print( ResponseUtils.filter(firstIFrameSrc) );
                    // Each time the iframe loads, onLoad calls setIFrameSize with the outer table
                    // id tb.
                    out.write("\" width=\"100%\" height=\"100%\" name=\"iframe\" id=\"iframe\" class=\"bgmenu\" frameborder=\"0\" scrolling=\"no\" onLoad=\"setIFrameSize('tb')\">\r\n\t\t\t\t   <p>Ihr Browser kann leider keine eingebettete Frames anzeigen:\r\n\t\t\t\t\t   Sie k&ouml;nnen die eingebettete Seite &uuml;ber den folgenden Verweis\r\n\t\t\t\t\t   aufrufen: <a href=\"../../../index.jsp\">TODO</a></p>\r\n\t\t\t      </iframe>\r\n                 </td>\r\n                </tr>\r\n\t       </table>\r\n\r\n\r\n\r\n   </td>\r\n  </tr>\r\n </table>\r\n\r\n");
                    out.write("\r\n\r\n    ");
                  } else {
                    // Error branch: a bordered panel with the error.report heading and the text of
                    // the errorMessage attribute, instead of tabs and an iframe.
                    out.write("\r\n\r\n    \t");
                    // This panel table also has id "tb", the same id the tab layout uses.
                    out.write("<table valign=\"top\" class=\"tab-content\" id=\"tb\" cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" style=\"height: 100%;\"  border=\"0\">\n   <tbody valign=\"top\">\n     <tr>\n\t   <td width=\"100%\" height=\"100%\">\n\t     <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\n           <tbody valign=\"top\">   \t\n              ");
                    // The same top border markup as in the tab branch, again built from spacer
                    // images.
                    out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"5\" height=\"3\">\n      \t<table width=\"5\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\"  class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n\t\t  \t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuhead\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n            <td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>         \n        </table>\n      </td>\n    </tr>");
                    // Middle row: left border, a centred content table 510 pixels wide on the
                    // bgcontent background, then the right border.
                    out.write("\n              \t\t\t\n              \t<!--                MIDDLE CONTENT                     -->\n\t\t\t\t<tr>\n      <td width=\"3\" height=\"100%\"><table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n          <tr>\n            <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\"></td>\n          </tr>\n        </table>\n\t  </td>\n      \n\t <td align=\"center\" class=\"bgcontent\" width=\"100%\" height=\"100%\"><table width=\"510\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n          </tr>\n          <tr>\n            <td height=\"10\" colspan=\"3\"><img src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\n          </tr>\n\t\t  <tr>\n\t\t\t<td>\n\t\t\t   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          \t\t\t");
                    out.write("\n      \n          <tr>\n            <td colspan=\"5\">\n              <font class=\"font\" id=\"error\">\n                <b>");
                    // The heading text comes from message key error.report; SKIP_PAGE from that
                    // tag ends the request here.
                    if (_jspx_meth_bean_message_1(_jspx_th_form_form_0, _jspx_page_context))
                      return;
                    out.write("</b>\n              </font><br>\n              <table width=\"100%\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\n\t\t\t\t<tr>\n\t\t\t\t <td width=\"1%\" nowrap=\"nowrap\" valign=\"top\" align=\"right\">\n\t\t\t\t   <font class=\"font\" id=\"content\"></font>\n\t\t\t\t </td>\n\t\t\t\t <td>\n\t\t\t\t   <font class=\"font\" id=\"error\">");
                    // The attribute's text goes into the error font cell under the heading.
                    out.print(errorMessage);
                    out.write("</font>\n\t\t\t\t </td>\n\t\t\t    </tr>              \n              </table>\n             </td>  \n          </tr>");
                    out.write("\n   \t\t\t   </table>   \t\t\t\n            </td>\n\t\t  </tr>\n\t\t  <tr>\n            <td height=\"10\" colspan=\"3\"><img src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" height=\"1\" width=\"1\"></td>\n          </tr>\n          <tr>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n            <td>&nbsp;</td>\n          </tr>\n         \n        </table>\n      </td>\n\n      <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\"></td>\n            <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\"></td>\n          </tr>\n        </table>\n    </tr>\n\n    ");
                    // Bottom border row, built from the same spacer images and shading classes as
                    // the top border.
                    out.write("\t<tr>\n\t   <td width=\"3\" height=\"4\">\n\t\t  <table width=\"3\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td height=\"4\" width=\"100%\">\n\t\t  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"100%\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t   <td width=\"4\" height=\"4\">\n\t\t  <table width=\"4\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"2\" height=\"1\" class=\"outershaded\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t\t <tr>\n\t\t\t\t<td width=\"1\" height=\"1\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t\t<td width=\"3\" height=\"1\" colspan=\"3\"><img width=\"1\" height=\"1\" src=\"" );
                    out.print( imgCommonHome );
                    out.write("/1p.gif\" alt=\"\"></td>\n\t\t\t </tr>\n\t\t  </table>\n\t   </td>\n\t</tr>");
                    out.write("\n    \n\t\t\t\t\n\t\t\t\t\n\t\t\t\t\n\t\t\t\t<!--             END OF MIDDLE CONTENT                 -->\n              \t\t\t\n          </tbody> \n         </table>\n       </td>\n     </tr>\t\n              \t        \t\n    </tbody>\n</table>\n");
                    out.write("\r\n\r\n\t");
                  }
                  out.write("\r\n\r\n");
                  // The form body is evaluated again only while the form tag returns
                  // EVAL_BODY_AGAIN.
                  int evalDoAfterBody = _jspx_th_form_form_0.doAfterBody();
                  if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
                    break;
                } while (true);
              }
              // SKIP_PAGE from the form's end tag ends the request; the finally blocks release the
              // form handler, the html handler and the page context.
              if (_jspx_th_form_form_0.doEndTag() == Tag.SKIP_PAGE) {
                return;
              }
              // The form handler goes back to its pool only after a normal end; the flag then
              // stops releaseTag from destroying it.
              _jspx_tagPool_form_form_style_action.reuse(_jspx_th_form_form_0);
              _jspx_th_form_form_0_reused = true;
            } finally {
              JspRuntimeLibrary.releaseTag(_jspx_th_form_form_0, _jsp_getInstanceManager(), _jspx_th_form_form_0_reused);
            }
            // Closes the body inside the html tag, so it is written before the tag's end.
            out.write("\r\n</body>\r\n");
            // The html body, the whole head and form, is rendered again only if the tag returns
            // EVAL_BODY_AGAIN.
            int evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
            if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
              break;
          } while (true);
        }
        if (_jspx_th_html_html_0.doEndTag() == Tag.SKIP_PAGE) {
          return;
        }
        _jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
        _jspx_th_html_html_0_reused = true;
      } finally {
        JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
      }
      // A final line break after the closing html element.
      out.write('\r');
      out.write('\n');
    } catch (Throwable t) {
      // SkipPageException ends the request without error handling; for any other Throwable, output
      // already sent is flushed, and otherwise the buffer is cleared so that the error page starts
      // clean.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          try {
            if (response.isCommitted()) {
              out.flush();
            } else {
              out.clearBuffer();
            }
          } catch (IOException e) {}
        // handlePageException forwards to ../../error.jsp; if getPageContext itself failed, the
        // context is null and the Throwable is wrapped in a ServletException instead.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
        else throw new ServletException(t);
      }
    } finally {
      // Runs on every path, including early returns and exceptions, and hands the page context
      // back to the factory.
      _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }

  /**
   * Writes the page title from message key global.title with bean:message; it returns true only
   * when doEndTag returns SKIP_PAGE, and _jspService then stops.
   */
  private boolean _jspx_meth_bean_message_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_0 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      // The parent is the html tag handler, which _jspService passes in as a JspTag.
      _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_0.setKey("global.title");
      _jspx_th_bean_message_0.doStartTag();
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // The handler returns to the message pool only after a normal end; otherwise releaseTag
      // destroys it.
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    return false;
  }

  /**
   * Runs logic:equal against the session attribute shouldRefreshNavTreeView and writes its body
   * only when that value equals "true"; the body is a script that reloads top.frames[4] after
   * checking that top and the frame exist. It returns true only on SKIP_PAGE.
   */
  private boolean _jspx_meth_logic_equal_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    // The writer is read from the page context here, so the script goes to whatever writer is
    // current when the helper is called.
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    EqualTag _jspx_th_logic_equal_0 = (EqualTag) _jspx_tagPool_logic_equal_value_scope_name.get(EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");

      // The lookup is limited to session scope, so a request or page attribute with the same name
      // has no effect.
      _jspx_th_logic_equal_0.setScope("session");

      _jspx_th_logic_equal_0.setValue("true");
      int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
      if (_jspx_eval_logic_equal_0 != Tag.SKIP_BODY) {
        // The body is written once unless the tag asks to evaluate it again.
        do {
          out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
          int evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN)
            break;
        } while (true);
      }
      // SKIP_PAGE from the end tag propagates as true, and the caller returns at once.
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
   * Writes a hidden input named csrfToken inside the form, its value read by html:hidden from that
   * property of the form's bean; it returns true only on SKIP_PAGE.
   */
  private boolean _jspx_meth_form_csrfField_0(JspTag _jspx_th_form_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  html:hidden
    HiddenTag _jspx_th_form_csrfField_0 = (HiddenTag) _jspx_tagPool_html_hidden_property.get(HiddenTag.class);
    boolean _jspx_th_form_csrfField_0_reused = false;
    try {
      _jspx_th_form_csrfField_0.setPageContext(_jspx_page_context);
      // The form tag handler is the parent, which links the hidden field to the enclosing
      // html:form and its bean.
      _jspx_th_form_csrfField_0.setParent((Tag) _jspx_th_form_form_0);
      _jspx_th_form_csrfField_0.setProperty("csrfToken");
      _jspx_th_form_csrfField_0.doStartTag();
      if (_jspx_th_form_csrfField_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Back to its pool only after a normal end; the flag stops releaseTag from destroying a
      // pooled handler.
      _jspx_tagPool_html_hidden_property.reuse(_jspx_th_form_csrfField_0);
      _jspx_th_form_csrfField_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_form_csrfField_0, _jsp_getInstanceManager(), _jspx_th_form_csrfField_0_reused);
    }
    return false;
  }

  /**
   * Writes the error panel heading from message key error.report, taking its handler from the same
   * pool as the title helper; it returns true only on SKIP_PAGE.
   */
  private boolean _jspx_meth_bean_message_1(JspTag _jspx_th_form_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    MessageTag _jspx_th_bean_message_1 = (MessageTag) _jspx_tagPool_bean_message_key.get(MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      // The parent is the form tag, because the heading is rendered inside the form body.
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_form_form_0);
      _jspx_th_bean_message_1.setKey("error.report");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      // Returned to the shared message pool only after a normal end, so a handler that failed is
      // destroyed and not handed out again.
      _jspx_tagPool_bean_message_key.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }
}
