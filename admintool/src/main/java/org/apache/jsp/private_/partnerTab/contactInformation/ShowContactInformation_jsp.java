/*
 * Serves the contact-information form of a partner tab as an HTML page. Each request passes a
 * method check, gets a page context, and then runs a tree of Struts tag handlers that write the
 * form fields, labels, messages and a help box, with fixed markup written in between. _jspService
 * calls one private helper per leaf tag. Each helper borrows a handler from a pool keyed by
 * attribute set, runs it and returns true only when the page must stop. The pools are instance
 * state shared by all requests: _jspInit must create them before the first request, and
 * _jspDestroy releases them. Locale, image folders and the captured redirect path are locals of
 * each request.
 */
package org.apache.jsp.private_.partnerTab.contactInformation;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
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
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.taglib.html.HiddenTag;
import org.apache.struts.taglib.html.HtmlTag;
import org.apache.struts.taglib.html.TextTag;
import org.apache.struts.taglib.logic.EqualTag;
import org.apache.struts.taglib.logic.PresentTag;
import org.apache.struts.util.PropertyMessageResources;
import org.apache.tomcat.InstanceManager;

/**
 * HttpJspBase drives this servlet in three steps: _jspInit runs once before any request,
 * _jspService runs for each request, possibly on several threads at once, and _jspDestroy runs at
 * shutdown or reload. Instance fields are therefore shared between concurrent requests. Only the
 * pools and the two lazily set fields live there; every per-request value is a local.
 */
public final class ShowContactInformation_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports {
    /**
     * One factory for every instance of the class. It hands out and takes back the page context in
     * _jspService and gives access to the application context used by _jsp_getExpressionFactory.
     */
    private static final JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    /**
     * Filled once in the static block. getDependants returns this same map object, so an entry
     * added to it would be visible to every caller.
     */
    private static Map<String, Long> _jspx_dependants;
    /**
     * Stays null after class initialisation, because no single classes are imported;
     * getClassImports passes that null on unchanged.
     */
    private static final Set<String> _jspx_imports_classes;
    /**
     * The three package names are added once in the static block, and nothing in this class
     * changes the set afterwards.
     */
    private static final Set<String> _jspx_imports_packages;
    /**
     * Pools are keyed by the exact set of attributes a tag sets. Handlers from one pool are only
     * reused for tags with the same attribute names, so hidden tags that also set a value have
     * their own pool below.
     */
    private TagHandlerPool _jspx_tagPool_bean_define_id;
    /**
     * Shared by all fourteen message helpers, from the page title through the three help texts,
     * because each of them sets only a key.
     */
    private TagHandlerPool _jspx_tagPool_bean_message_key_nobody;
    /**
     * Only the success output uses a write tag that sets name and filter, so this pool serves a
     * single helper.
     */
    private TagHandlerPool _jspx_tagPool_bean_write_name_filter_nobody;
    /**
     * Serves the single errors tag. That tag sets no attributes, so its pool name carries only the
     * nobody marker.
     */
    private TagHandlerPool _jspx_tagPool_html_errors_nobody;
    /**
     * The form tag sets action and style. One handler is taken per pass and returned after its end
     * tag.
     */
    private TagHandlerPool _jspx_tagPool_html_form_style_action;
    /**
     * Serves the csrfToken, localID and remote hidden fields, which set only a property. These
     * fields are rendered one after another, so a handler returned by one field is ready for the
     * next.
     */
    private TagHandlerPool _jspx_tagPool_html_hidden_property_nobody;
    /**
     * Only the contact field takes handlers from here, because it sets a value as well as a
     * property.
     */
    private TagHandlerPool _jspx_tagPool_html_hidden_value_property_nobody;
    /**
     * Volatile because these two fields are lazily set under double-checked locking.
     */
    private volatile ExpressionFactory _jsp_el_expressionfactory;
    /**
     * _jsp_getInstanceManager looks this up lazily, and every releaseTag call receives it.
     * releaseTag uses it to dispose of handlers that were not returned to a pool.
     */
    private volatile InstanceManager _jsp_instancemanager;
    /**
     * Shared by the name, email and phone inputs, which all set property, size and tabindex.
     */
    private TagHandlerPool _jspx_tagPool_html_text_tabindex_size_property_nobody;
    /**
     * Holds the outermost html tag. One handler is taken per request and returned after the tag's
     * end.
     */
    private TagHandlerPool _jspx_tagPool_html_html_lang;
    /**
     * Serves the single session check that decides whether the frame-reload script is written.
     */
    private TagHandlerPool _jspx_tagPool_logic_equal_value_scope_name;
    /**
     * Serves the single request-scope check that surrounds the success row.
     */
    private TagHandlerPool _jspx_tagPool_logic_present_scope_name;

    static {
        // The included fragments and HTML parts with their last-modified stamps in milliseconds. A
        // changed file makes the container rebuild this page; the map is sized for its seven
        // entries.
        _jspx_dependants = new HashMap<>(7);
        // Keys are paths relative to this page's folder, so "../../" climbs two levels above
        // contactInformation. Each value is the stamp the container compares with the current
        // stamp of that file.
        _jspx_dependants.put("/private/partnerTab/contactInformation/../../help_footer.html", Long.valueOf(1649248976022L));
        _jspx_dependants.put("/private/partnerTab/contactInformation/../../setGlobalVariables.jspf", Long.valueOf(1649248976086L));
        // This fragment sits one level up, in the util folder beside contactInformation. The other
        // entries sit two levels up.
        _jspx_dependants.put("/private/partnerTab/contactInformation/../util/forcing_frames_partner_tab.jspf", Long.valueOf(1649248976082L));
        _jspx_dependants.put("/private/partnerTab/contactInformation/../../success.jspf", Long.valueOf(1649248976086L));
        _jspx_dependants.put("/private/partnerTab/contactInformation/../../content_footer.jspf", Long.valueOf(1649248976018L));
        _jspx_dependants.put("/private/partnerTab/contactInformation/../../help_header.html", Long.valueOf(1649248976022L));
        // Also two levels up, but inside the tabUtility folder.
        _jspx_dependants.put("/private/partnerTab/contactInformation/../../tabUtility/line_header.html", Long.valueOf(1649248976086L));
        // A plain HashSet, so the order of the package names is not kept.
        _jspx_imports_packages = new HashSet<>();
        _jspx_imports_packages.add("javax.servlet");
        _jspx_imports_packages.add("javax.servlet.http");
        _jspx_imports_packages.add("javax.servlet.jsp");
        // No single-class imports, only the three package imports above.
        _jspx_imports_classes = null;
    }

    /**
     * The container calls this to decide whether the page is out of date. It receives the static
     * map itself, not a copy.
     */
    @Override // org.apache.jasper.runtime.JspSourceDependent
    public Map<String, Long> getDependants() {
        return _jspx_dependants;
    }

    /**
     * Returns the static set of the three imported packages. No copy is made, so a caller that
     * changed the set would change it for every instance.
     */
    @Override // org.apache.jasper.runtime.JspSourceImports
    public Set<String> getPackageImports() {
        return _jspx_imports_packages;
    }

    /**
     * Returns null, not an empty set, because the static block stores null. A caller must handle
     * that.
     */
    @Override // org.apache.jasper.runtime.JspSourceImports
    public Set<String> getClassImports() {
        return _jspx_imports_classes;
    }

    /**
     * Lazy, double-checked initialisation. The field is volatile, so a thread that sees it
     * non-null also sees a fully built factory, and the lock on this guarantees only one lookup.
     */
    public ExpressionFactory _jsp_getExpressionFactory() {
        // The first read takes no lock, so once the factory is set, later calls skip
        // synchronisation entirely.
        if (this._jsp_el_expressionfactory == null) {
            synchronized (this) {
                // Checked again under the lock, because another thread may have stored the factory
                // while this one was waiting.
                if (this._jsp_el_expressionfactory == null) {
                    // Goes from this servlet's context to the JSP application context and takes
                    // that context's expression factory.
                    this._jsp_el_expressionfactory = _jspxFactory.getJspApplicationContext(getServletConfig().getServletContext()).getExpressionFactory();
                }
            }
        }
        return this._jsp_el_expressionfactory;
    }

    /**
     * Same double-checked pattern as the expression factory. Every releaseTag call in this class
     * goes through here, so the first tag release triggers the lookup.
     */
    public InstanceManager _jsp_getInstanceManager() {
        // Same lock-free first read as in the expression factory getter; after the first release,
        // every later call returns at once.
        if (this._jsp_instancemanager == null) {
            synchronized (this) {
                // The second check under the lock stops two threads that both saw null from each
                // doing the lookup.
                if (this._jsp_instancemanager == null) {
                    // Taken from this servlet's config and kept for the life of the instance.
                    this._jsp_instancemanager = InstanceManagerFactory.getInstanceManager(getServletConfig());
                }
            }
        }
        return this._jsp_instancemanager;
    }

    /**
     * One pool per distinct tag-and-attribute combination, created once per servlet instance. Each
     * pool created here must be released in _jspDestroy.
     */
    public void _jspInit() {
        // Every pool is made from the same servlet config but is a separate object. The field it
        // is stored in decides which tags may use it.
        this._jspx_tagPool_html_html_lang = TagHandlerPool.getTagHandlerPool(getServletConfig());
        this._jspx_tagPool_bean_message_key_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        this._jspx_tagPool_logic_equal_value_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
        this._jspx_tagPool_bean_define_id = TagHandlerPool.getTagHandlerPool(getServletConfig());
        this._jspx_tagPool_html_form_style_action = TagHandlerPool.getTagHandlerPool(getServletConfig());
        // The two hidden-field pools are kept apart by the attribute-set rule: hidden_0, hidden_1
        // and hidden_3 draw from the first, and hidden_2 draws from the second.
        this._jspx_tagPool_html_hidden_property_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        this._jspx_tagPool_html_hidden_value_property_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        this._jspx_tagPool_logic_present_scope_name = TagHandlerPool.getTagHandlerPool(getServletConfig());
        this._jspx_tagPool_bean_write_name_filter_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        this._jspx_tagPool_html_errors_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
        // A pool left out here keeps its field null, so the first get on it in _jspService or a
        // helper would throw NullPointerException.
        this._jspx_tagPool_html_text_tabindex_size_property_nobody = TagHandlerPool.getTagHandlerPool(getServletConfig());
    }

    /**
     * Releasing the pools calls release() on every idle handler. A pool added to _jspInit but not
     * released here keeps its handlers unreleased until the class is unloaded.
     */
    public void _jspDestroy() {
        // _jspInit must have run first, because each field is dereferenced without a null check.
        // The order of releases is free, since no pool refers to another.
        this._jspx_tagPool_html_html_lang.release();
        this._jspx_tagPool_bean_message_key_nobody.release();
        this._jspx_tagPool_logic_equal_value_scope_name.release();
        this._jspx_tagPool_bean_define_id.release();
        this._jspx_tagPool_html_form_style_action.release();
        this._jspx_tagPool_html_hidden_property_nobody.release();
        this._jspx_tagPool_html_hidden_value_property_nobody.release();
        this._jspx_tagPool_logic_present_scope_name.release();
        this._jspx_tagPool_bean_write_name_filter_nobody.release();
        this._jspx_tagPool_html_errors_nobody.release();
        this._jspx_tagPool_html_text_tabindex_size_property_nobody.release();
    }

    @Override // org.apache.jasper.runtime.HttpJspBase
    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Read first because the method check below applies only to dispatches other than ERROR,
        // such as REQUEST, FORWARD or INCLUDE.
        DispatcherType dispatcherType = request.getDispatcherType();
        // Error dispatches skip the method check, so this page can render as an error target
        // whatever the method of the failed request.
        if (!DispatcherType.ERROR.equals(dispatcherType)) {
            // Compared with equals, so the check is case-sensitive. A request whose method is
            // "get" in lower case is answered with 405 and is not rendered.
            String method = request.getMethod();
            // OPTIONS is answered with only the Allow header and an empty body. No session is
            // touched and no markup is written.
            if ("OPTIONS".equals(method)) {
                // The Allow header lists the same four methods that pass this check.
                response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
                return;
            } else if (!"GET".equals(method) && !"POST".equals(method) && !"HEAD".equals(method)) {
                // Every other method, for example PUT or DELETE, gets the same Allow header plus a
                // 405 error. It ends here, before any page context exists, so the finally block
                // below is never entered.
                response.setHeader("Allow", "GET, HEAD, POST, OPTIONS");
                response.sendError(405, "JSPs only permit GET, POST or HEAD. Jasper also permits OPTIONS");
                return;
            }
        }
        // All four start as null so the catch and finally blocks can tell how far setup got. If
        // getPageContext itself throws, releasePageContext is still called, with null.
        HttpSession session = null;
        JspWriter out = null;
        // Keeps the page's own writer. During the define tag, out is temporarily replaced by a
        // body buffer, and the catch block restores the writer from here.
        JspWriter _jspx_out = null;
        PageContext _jspx_page_context = null;
        try {
            // Set before the page context creates its writer, so the UTF-8 charset applies to all
            // output, including text written by the tags.
            response.setContentType("text/html;charset=UTF-8");
            // Exceptions go to ../../error.jsp, relative to this page. The page joins the session
            // (true) and uses an 8192-byte buffer with auto-flush (8192, true). Once more than
            // 8192 bytes have been written, the response is committed, and the error page can no
            // longer replace what the client has already received.
            PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "../../error.jsp", true, 8192, true);
            // The helpers and the finally block use this variable. Both names refer to the same
            // context object.
            _jspx_page_context = pageContext;
            // application is needed only for getRealPath when the language image folder is
            // checked.
            ServletContext application = pageContext.getServletContext();
            // The returned config is discarded; the call has no effect on this page's output.
            pageContext.getServletConfig();
            session = pageContext.getSession();
            // The page's own writer, which sits in front of the response as an 8192-byte buffer.
            out = pageContext.getOut();
            _jspx_out = out;
            // Written before the html tag starts, so the doctype comes before the html element and
            // is sent even when the tag skips its body.
            out.write("\r\n\r\n\r\n\r\n\r\n<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\r\n");
            // Handlers come from per-attribute-set pools. The reused flag stays false until
            // reuse() has succeeded, so the finally block can tell a pooled handler from one that
            // must be released.
            HtmlTag _jspx_th_html_html_0 = (HtmlTag) this._jspx_tagPool_html_html_lang.get(HtmlTag.class);
            // Every handler in this class has a flag like this one. It becomes true only after
            // reuse has returned.
            boolean _jspx_th_html_html_0_reused = false;
            try {
                _jspx_th_html_html_0.setPageContext(_jspx_page_context);
                // A null parent makes the html tag the root of the tag tree. Every other handler
                // in the page descends from it.
                _jspx_th_html_html_0.setParent(null);
                // setLang(true) makes the html tag emit a lang attribute taken from the user's
                // locale.
                _jspx_th_html_html_0.setLang(true);
                // The Struts html tag writes the opening html element here, including the lang
                // attribute requested above.
                int _jspx_eval_html_html_0 = _jspx_th_html_html_0.doStartTag();
                // A doStartTag result of 0 (SKIP_BODY) skips the whole head and body. Only the
                // doctype written above would then reach the client.
                if (_jspx_eval_html_html_0 != 0) {
                    // Holds the html tag's doAfterBody result, which decides whether the loop runs
                    // again.
                    int evalDoAfterBody;
                    // The loop repeats the body while doAfterBody returns 2 (EVAL_BODY_AGAIN). The
                    // locale, image paths and define-tag capture are all recomputed on each pass.
                    do {
                        // The title element opened here is filled by the message helper right
                        // after this write.
                        out.write("\r\n<head>\r\n<title>");
                        // Each tag helper returns true only when its tag's doEndTag asked to skip
                        // the rest of the page (5, SKIP_PAGE). The immediate return still runs
                        // every enclosing finally, so open handlers and the page context are
                        // released.
                        if (_jspx_meth_bean_message_0(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        // The script and stylesheet paths are relative to this page's URL, two
                        // folders up. Moving the page to another folder depth changes where they
                        // point.
                        out.write("</title>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\r\n<script type=\"text/javascript\" src=\"../../activation/updateLogo.js\"></script>\r\n<link href=\"../../pontonxp.css\" rel=\"stylesheet\" type=\"text/css\">\r\n");
                        // getContextPath returns "" for the root web application and otherwise a
                        // path that starts with a slash, such as "/app". Both context and
                        // rootContext start from this value.
                        String contextPath = request.getContextPath();
                        String context = contextPath;
                        String rootContext = contextPath;
                        if ("".equals(contextPath)) {
                            context = "";
                            rootContext = "";
                        }
                        // Locale precedence is the locale stored in the session under the Struts
                        // locale key, then the request's Accept-Language locale. The servlet API
                        // returns the server default from getLocale when no header is sent, so
                        // language is set after this block.
                        Locale locale = null;
                        String language = null;
                        if (session != null) {
                            // The cast requires the stored value to be a Locale. Anything else
                            // under that key throws ClassCastException, and the outer catch sends
                            // it to the error page.
                            locale = (Locale) session.getAttribute("org.apache.struts.action.LOCALE");
                            if (locale != null) {
                                language = locale.getLanguage();
                            }
                        }
                        if (locale == null) {
                            locale = request.getLocale();
                            language = locale.getLanguage();
                        }
                        // The button image folder depends on the language: with language "de" and
                        // a folder img_de on disk, img_home becomes rootContext +
                        // "/private/imgs/img_de". Otherwise it falls back to rootContext +
                        // "/private/imgs/img". Only the save button uses img_home; all border and
                        // spacer images use img_common_home.
                        String imgs_home = "/private/imgs";
                        // For example, language "en" gives "img_en", and a locale with an empty
                        // language gives "img_".
                        String img_home = "img_" + language;
                        // The existence check runs against the file system on every request and
                        // body pass, so adding or removing a language folder takes effect without
                        // a restart.
                        String realPath = application.getRealPath(imgs_home);
                        File imgFolder = new File(realPath + "/" + img_home);
                        if (imgFolder.exists()) {
                            img_home = rootContext + imgs_home + "/" + img_home;
                        } else {
                            img_home = rootContext + imgs_home + "/img";
                        }
                        // The common images never depend on the language. With context "/app" this
                        // is "/app/private/imgs/img_common".
                        String img_common_home = rootContext + imgs_home + "/img_common";
                        // The bundles are looked up only for their side effect: a missing bundle
                        // throws MissingResourceException, which reaches the catch block below and
                        // goes to the error page before the form is rendered. The returned bundles
                        // are not kept.
                        ResourceBundle.getBundle(Util.getApplicationResources_Path(), locale);
                        ResourceBundle.getBundle(Util.getCertificateResources_Path(), locale);
                        PropertyMessageResources _messages_pmr = XmlPipeForm._messages_for_jsp_pmr;
                        ResourceBundle.getBundle(Util.getMessagesForJsp_Path(), locale);
                        ResourceBundle.getBundle(Util.getOptions_Path(), locale);
                        // The script variable is declared here, before the redirect script further
                        // down, which reads it as context.
                        out.write("\r\n\r\n<script type=\"text/javascript\">\r\n\tvar context = ");
                        // context is written inside a script string literal, so the JavaScript
                        // variable holds the context path, for example "/app".
                        out.print("\"" + context + "\"");
                        out.write(";\r\n</script>\r\n\r\n\r\n");
                        // 13 and 10 are CR and LF, the line breaks between the included fragments.
                        out.write(13);
                        out.write(10);
                        // When the session attribute shouldRefreshNavTreeView equals "true", a
                        // script reloads the fifth frame of the top window.
                        if (_jspx_meth_logic_equal_0(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        out.write(13);
                        out.write(10);
                        out.write(13);
                        out.write(10);
                        // The define tag captures its body text into a page attribute. Here that
                        // text is the tab path used by the redirect script.
                        DefineTag _jspx_th_bean_define_0 = (DefineTag) this._jspx_tagPool_bean_define_id.get(DefineTag.class);
                        // Stays false until reuse succeeds, like the html tag's flag.
                        boolean _jspx_th_bean_define_0_reused = false;
                        try {
                            _jspx_th_bean_define_0.setPageContext(_jspx_page_context);
                            // Parented to the html tag, because the define tag sits in the head,
                            // outside the form.
                            _jspx_th_bean_define_0.setParent(_jspx_th_html_html_0);
                            // The same id is the name that findAttribute reads back after the tag
                            // ends.
                            _jspx_th_bean_define_0.setId("tabPathSearch");
                            int _jspx_eval_bean_define_0 = _jspx_th_bean_define_0.doStartTag();
                            // A result of 0 skips the capture, leaves no text to store, and later
                            // leaves tabPathSearch null.
                            if (_jspx_eval_bean_define_0 != 0) {
                                // A doStartTag result of 1 (EVAL_BODY_INCLUDE) sends the body
                                // straight to the response. Any other non-zero result, 2
                                // (EVAL_BODY_BUFFERED), swaps out for a BodyContent, so the text
                                // is captured for the define tag and not written to the page.
                                if (_jspx_eval_bean_define_0 != 1) {
                                    out = JspRuntimeLibrary.startBufferedBody(_jspx_page_context, _jspx_th_bean_define_0);
                                }
                                // Holds the define tag's doAfterBody result. The capture is
                                // repeated while it equals 2.
                                int evalDoAfterBody1;
                                do {
                                    // The captured body is the query fragment for the redirect
                                    // script. For example, localID "a b&c" yields
                                    // "localID=a+b%26c&contact&tabName=contact". An absent
                                    // parameter makes print(null) write the text null, giving
                                    // "localID=null&contact&tabName=contact".
                                    out.write("localID=");
                                    // the id ends up in a URL inside a script string, so it is URL-encoded
                                    String localID = request.getParameter("localID");
                                    // The null check matters because URLEncoder.encode throws
                                    // NullPointerException for a null string. The UTF-8 name
                                    // selects the charset for the percent escapes, so "ü" becomes
                                    // "%C3%BC".
                                    out.print(localID == null ? null : URLEncoder.encode(localID, "UTF-8"));
                                    // A fixed suffix written after the encoded id. It is captured
                                    // together with it.
                                    out.write("&contact&tabName=contact");
                                    // Asked after each pass. Any value other than 2 ends the
                                    // capture loop.
                                    evalDoAfterBody1 = _jspx_th_bean_define_0.doAfterBody();
                                } while (evalDoAfterBody1 == 2);
                                // popBody must pair with startBufferedBody and run before anything
                                // else is written. Without it, all remaining page output would go
                                // into the captured value and out would stay pointed at the
                                // buffer.
                                if (_jspx_eval_bean_define_0 != 1) {
                                    out = _jspx_page_context.popBody();
                                }
                            }
                            // SKIP_PAGE from the define tag ends the response here; the handler is
                            // then released, not pooled.
                            if (_jspx_th_bean_define_0.doEndTag() == 5) {
                                return;
                            }
                            // reuse() comes before the flag is set: if reuse throws, the flag is
                            // still false and releaseTag frees the handler.
                            this._jspx_tagPool_bean_define_id.reuse(_jspx_th_bean_define_0);
                            _jspx_th_bean_define_0_reused = true;
                        } finally {
                            // When the handler was not returned to its pool (an exception or
                            // SKIP_PAGE), releaseTag calls its release() and hands it back to the
                            // instance manager.
                            JspRuntimeLibrary.releaseTag(_jspx_th_bean_define_0, _jsp_getInstanceManager(), _jspx_th_bean_define_0_reused);
                        }
                        // findAttribute searches the page, request, session and application scopes
                        // in that order. It must run after the define tag's doEndTag, which is
                        // where the captured body is stored under this id.
                        String tabPathSearch = (String) _jspx_page_context.findAttribute("tabPathSearch");
                        // A line break written between the define block and the redirect script.
                        out.write(13);
                        out.write(10);
                        // When the page is opened outside the frameset (the top window's URL lacks
                        // private/index.jsp), the script redirects the top window to the frameset
                        // and passes this tab's path on. The prefix condition only skips the slash
                        // when context is empty, because then lastIndexOf returns -1 and length -
                        // 1 is also -1. With context "/app" the target becomes
                        // "/app/private/index.jsp?partners/ShowLocalPartners.do?localID=..."; with
                        // context "" it becomes the relative
                        // "private/index.jsp?partners/ShowLocalPartners.do?localID=...". A frame
                        // URL containing isLocalPartner=false switches the tab prefix to
                        // ShowNonLocalPartners.do.
                        out.write("<script type=\"text/javascript\">\r\n<!--\r\nif (top.location.href.indexOf(\"private/index.jsp\") == -1)\r\n{\r\n  var prefix = context;\r\n  if(! (context.length > 0 && context.lastIndexOf(\"/\") == (context.length - 1)))\r\n  {\r\n    prefix = prefix + \"/\";\r\n  }\r\n  prefix = prefix + \"private/\";\r\n\r\n  var tabPrefix = \"partners/ShowLocalPartners.do?\";\r\n  if(self.location.href.indexOf(\"isLocalPartner=false\") != -1)\r\n  {\r\n    tabPrefix = \"partners/ShowNonLocalPartners.do?\";\r\n  }\r\n\r\n  top.location.href = prefix + \"index.jsp?\" + tabPrefix + \"");
                        // tabPathSearch is the text captured by the define tag above and is
                        // written between the double quotes of a script string. It is null here if
                        // the define tag skipped its body.
                        out.print(tabPathSearch);
                        // Closes the string literal opened before tabPathSearch and ends the
                        // redirect script.
                        out.write("\";\r\n}\r\n//-->\r\n</script>");
                        // Two table rows split the page height 80 to 20. The first row holds the
                        // form and the second holds the help box.
                        out.write("\r\n<script type=\"text/javascript\" src=\"../../pontonxp.js\"></script>\r\n</head>\r\n\r\n\r\n<body marginheight=\"0\" marginwidth=\"0\" topmargin=\"0\" leftmargin=\"0\" class=\"bgmenu\">\r\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" style=\"height: 100%;\" name=\"tb\" id=\"tb\" class=\"tab-content\">\r\n    <tr style=\"height: 80%;\">\r\n      <td>\r\n        ");
                        // Borrowed from the form pool. The form's body holds every input on the
                        // page.
                        FormTag _jspx_th_html_form_0 = (FormTag) this._jspx_tagPool_html_form_style_action.get(FormTag.class);
                        boolean _jspx_th_html_form_0_reused = false;
                        try {
                            _jspx_th_html_form_0.setPageContext(_jspx_page_context);
                            // The form's parent is the html tag. The hidden, text, errors and
                            // success helpers receive the form handler as their parent.
                            _jspx_th_html_form_0.setParent(_jspx_th_html_html_0);
                            // The form posts to this Struts action path. The hidden and text
                            // fields inside read their initial values from the form bean mapped to
                            // that action.
                            _jspx_th_html_form_0.setAction("/private/partnerTab/contactInformation/UpdateContactInformation.do");
                            // Zero padding and margin stop the form element from adding space
                            // around the full-height table inside it.
                            _jspx_th_html_form_0.setStyle("height: 100%; padding: 0; margin: 0;");
                            // The Struts form tag writes the opening form element here and looks
                            // up the form bean for the action. The hidden and text fields then
                            // show that bean's properties.
                            int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
                            if (_jspx_eval_html_form_0 != 0) {
                                // Holds the form's doAfterBody result. The whole form body is
                                // repeated while it equals 2.
                                int evalDoAfterBody2;
                                do {
                                    // Whitespace between the hidden fields only.
                                    out.write("\r\n        ");
                                    // The four hidden fields carry csrfToken, localID, contact and
                                    // remote back to the update action. Only contact has a fixed
                                    // value; the others come from the form bean.
                                    if (_jspx_meth_html_hidden_0(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("\r\n        ");
                                    if (_jspx_meth_html_hidden_1(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("\r\n        ");
                                    if (_jspx_meth_html_hidden_2(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("\r\n        ");
                                    if (_jspx_meth_html_hidden_3(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    // This table fills the height of the form cell and holds the
                                    // top border, the content row and the bottom border.
                                    out.write("\r\n          <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n             ");
                                    // The nested tables of 1x1 spacer images draw the rounded
                                    // frame corners and shaded edges. The CSS class on each cell
                                    // supplies the colour, so swapping cells changes the outline.
                                    out.write("    <tr>\n      <td width=\"3\" height=\"3\">\n      \t<table width=\"3\" style=\"height: 3;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td width=\"2\" height=\"1\" colspan=\"2\"><img width=\"1\" height=\"1\" src=\"");
                                    // Every spacer image URL is built the same way. For example,
                                    // with context "/app" it is
                                    // "/app/private/imgs/img_common/1p.gif".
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
                                    // The middle of the top border: three one-pixel rows stretched
                                    // to full width.
                                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n        </table>\n      </td>\n\t  \n      <td width=\"100%\">\n      \t<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menushine\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\"></td>\n          </tr>\n          <tr>\n            <td height=\"1\" colspan=\"2\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    // The right corner of the top border is five pixels wide,
                                    // which leaves room for the shadow columns.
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
                                    // The left edge of the content row: three one-pixel columns
                                    // stretched to the row's height.
                                    out.write("\r\n             <!--                MIDDLE CONTENT                     -->\r\n             <tr>\r\n              <td width=\"3\" height=\"100%\">\r\n                <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n                  <tr>\r\n                    <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"contentinnershaded\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"contentinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    // The centred cell holds a six-column table. Each field row
                                    // uses a 20-pixel spacer, the label, an input spanning three
                                    // columns and a help link, which adds up to six.
                                    out.write("/1p.gif\" alt=\"\"></td>\r\n                  </tr>\r\n                </table>\r\n              </td>\r\n              <td align=\"center\" class=\"bgcontent\" style=\"padding: 10;\">\r\n                <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                  <tr>\r\n                     <td colspan=\"6\">\r\n                        <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                          ");
                                    // 9 is a tab character; only layout whitespace.
                                    out.write(9);
                                    out.write(9);
                                    // A success row appears only when the request carries an
                                    // attribute named success. The action sets it after a
                                    // successful update.
                                    if (_jspx_meth_logic_present_0(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write(10);
                                    // The first cell is an empty spacer, and the errors tag output
                                    // follows in the same row.
                                    out.write("\r\n                          <tr>\r\n                            <td>&nbsp;</td>\r\n                            ");
                                    // html:errors writes any messages queued for this request
                                    // under the default errors key. Nothing is written when there
                                    // are none.
                                    if (_jspx_meth_html_errors_0(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    // Each field row has the same layout: spacer cell, label,
                                    // input spanning three columns, and the help link on the
                                    // right.
                                    out.write("\r\n                          </tr>\r\n                        </table>\r\n                     </td>\r\n                  </tr>\r\n                  \r\n                   <tr>\r\n                        <td width=\"20\">&nbsp;</td>\r\n                        <td nowrap=\"nowrap\" style=\"padding-right: 20pt;\">\r\n                            <font class=\"font\" id=\"normal\">");
                                    // The label text for the name field comes from the message
                                    // resources for the current locale.
                                    if (_jspx_meth_bean_message_1(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("</font>\r\n                        </td>\r\n                        <td colspan=\"3\">\r\n                            ");
                                    // Text fields use tab order 1, 2 and 3, and the save button
                                    // uses tabindex 9. A new field needs an index in that gap to
                                    // keep keyboard order.
                                    if (_jspx_meth_html_text_0(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    // These href targets must match the a name anchors written in
                                    // the help section further down (hilfe_header_contactname,
                                    // contactmail, contactphone). Renaming one side breaks the
                                    // jump.
                                    out.write("\r\n                        </td>\r\n                        <td width=\"20\" align=\"right\">\r\n                            <a href=\"#hilfe_header_contactname\" class=\"font\" id=\"normal\">");
                                    if (_jspx_meth_bean_message_2(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    // A ten-pixel spacer row between field rows, spanning all six
                                    // columns.
                                    out.write("</a>\r\n                        </td>\r\n                  </tr>\r\n                  \r\n                 <tr>\r\n                   <td height=\"10\" colspan=\"6\"><img src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n                 </tr>\r\n                   <tr>\r\n                        <td width=\"20\">&nbsp;</td>\r\n                        <td nowrap=\"nowrap\" style=\"padding-right: 20pt;\">\r\n                            <font class=\"font\" id=\"normal\">");
                                    // The label for the email row. It is built the same way as the
                                    // name label.
                                    if (_jspx_meth_bean_message_3(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("</font>\r\n                        </td>\r\n                        <td colspan=\"3\">\r\n                            ");
                                    // The email input, bound to the same form bean as the name
                                    // input.
                                    if (_jspx_meth_html_text_1(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("\r\n                        </td>\r\n                        <td width=\"20\" align=\"right\">\r\n                            <a href=\"#hilfe_header_contactmail\" class=\"font\" id=\"normal\">");
                                    // The help link text for the email row, inside the anchor that
                                    // points to hilfe_header_contactmail.
                                    if (_jspx_meth_bean_message_4(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("</a>\r\n                        </td>\r\n                  </tr>\r\n                 <tr>\r\n                   <td height=\"10\" colspan=\"6\"><img src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n                 </tr>\r\n                 <tr>\r\n                        <td width=\"20\">&nbsp;</td>\r\n                        <td nowrap=\"nowrap\" style=\"padding-right: 20pt;\">\r\n                            <font class=\"font\" id=\"normal\">");
                                    // The label for the phone row.
                                    if (_jspx_meth_bean_message_5(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("</font>\r\n                        </td>\r\n                        <td colspan=\"3\">\r\n                            ");
                                    // The phone input, last of the three text fields in tab order.
                                    if (_jspx_meth_html_text_2(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    out.write("\r\n                        </td>\r\n                        <td width=\"20\" align=\"right\">\r\n                            <a href=\"#hilfe_header_contactphone\" class=\"font\" id=\"normal\">");
                                    // The help link text for the phone row, inside the anchor that
                                    // points to hilfe_header_contactphone.
                                    if (_jspx_meth_bean_message_6(_jspx_th_html_form_0, _jspx_page_context)) {
                                        return;
                                    }
                                    // A thirty-pixel gap before the button row, wider than the
                                    // ten-pixel gaps between fields.
                                    out.write("</a>\r\n                        </td>\r\n                  </tr>\r\n                 <tr>\r\n                   <td height=\"30\" colspan=\"6\"><img src=\"");
                                    out.print(img_common_home);
                                    // The button row nests its own table, right-aligned across all
                                    // six columns.
                                    out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n                 </tr>\r\n                 <tr>\r\n                    <td colspan=\"6\" align=\"right\">\r\n                        <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                          <tr>\r\n                            <td width=\"20\">&nbsp;</td>\r\n                            <td>&nbsp;</td>\r\n                            <td colspan=\"4\" align=\"right\"><input type=\"image\" name=\"ok\" src=\"");
                                    // The save button image comes from the language folder because
                                    // its label is part of the picture. The form's submit name is
                                    // ok.
                                    out.print(img_home);
                                    // Closes the button row and adds a final ten-pixel spacer
                                    // before the content table ends.
                                    out.write("/button_save.gif\" tabindex=\"9\"/></td>\r\n                          </tr>\r\n                        </table>\r\n                     </td>\r\n                 </tr>\r\n                 <tr>\r\n                   <td height=\"10\" colspan=\"6\"><img src=\"");
                                    out.print(img_common_home);
                                    // The right edge of the content row is four columns wide,
                                    // matching the right corner of the top border.
                                    out.write("/1p.gif\" alt=\"\" height=\"1\" width=\"1\"></td>\r\n                 </tr>\r\n                </table>\r\n              </td>\r\n              <td width=\"4\" height=\"100%\"><table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                  <tr>\r\n                    <td width=\"1\" height=\"100%\" class=\"bgcontent\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                                    out.print(img_common_home);
                                    out.write("/1p.gif\" alt=\"\"></td>\r\n                  </tr>\r\n                </table>\r\n              </td>\r\n            </tr>\r\n            ");
                                    // The bottom border of the form box, built from the same
                                    // spacer pattern in mirrored order.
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
                                    // Closes the form box table. The form element itself is closed
                                    // by the form tag's doEndTag.
                                    out.write("\r\n          </table>\r\n        ");
                                    // The form body repeats while doAfterBody returns 2. All the
                                    // hidden and text helpers run again on each pass.
                                    evalDoAfterBody2 = _jspx_th_html_form_0.doAfterBody();
                                } while (evalDoAfterBody2 == 2);
                            }
                            // SKIP_PAGE from the form's end tag stops the page before the help
                            // section is written.
                            if (_jspx_th_html_form_0.doEndTag() == 5) {
                                return;
                            }
                            // Returned to its pool only after a normal end. SKIP_PAGE or an
                            // exception leaves the flag false.
                            this._jspx_tagPool_html_form_style_action.reuse(_jspx_th_html_form_0);
                            _jspx_th_html_form_0_reused = true;
                        } finally {
                            // Runs on every exit from the form block, including the early returns
                            // from the field helpers.
                            JspRuntimeLibrary.releaseTag(_jspx_th_html_form_0, _jsp_getInstanceManager(), _jspx_th_html_form_0_reused);
                        }
                        // The second row of the outer table, 20 percent of the height, which holds
                        // the help box below the form.
                        out.write("\r\n      </td>\r\n    </tr>\r\n    <tr style=\"height: 20%;\">\r\n      <td>\r\n          <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" style=\"height: 100%;\">\r\n            ");
                        // The top border of the help box, with a 17-pixel header band. The heading
                        // text goes into its middle cell.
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
                        // The help section lies outside the form, so its message tags are parented
                        // to the html tag, not the form.
                        if (_jspx_meth_bean_message_7(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        // Closes the heading cell and writes the rest of the header band.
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
                        // The left edge of the help box body: three one-pixel columns at full
                        // height.
                        out.write("\r\n            <tr>\r\n              <!-- LEFT_LINE -->\r\n              <td width=\"3\" height=\"100%\">\r\n                <table width=\"3\" style=\"height: 100%;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\r\n                  <tr style=\"height: 100%;\">\r\n                    <td width=\"1 \"height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"hilfeinnershaded\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"hilfeinnershadeh\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        // The help body is a three-column table: a narrow spacer, the text, and a
                        // narrow column for the back-to-top arrow.
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                  </tr>\r\n                </table>\r\n              </td>\r\n              <!-- /LEFT_LINE -->\r\n              <td width=\"100%\" height=\"100%\" align=\"center\" class=\"bghilfe\">\r\n                <table width=\"100%\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                  <!-- Name -->\r\n                  <tr>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                    <td>&nbsp;</td>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        // Each entry opens with a named anchor that the matching help link in the
                        // form jumps to.
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_contactname\">");
                        // Anchor names here are the targets of the help links next to each input
                        // field.
                        if (_jspx_meth_bean_message_8(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        out.write("</a></font></td>\r\n                    <td width=\"20\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
                        // The arrow image links to "#top". No element with that name is written in
                        // this page, and browsers scroll to the start of the document for that
                        // fragment.
                        out.print(img_common_home);
                        out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td>&nbsp;</td>\r\n                    <td>   \r\n                        <font class=\"font\" id=\"content\">\r\n                            ");
                        // The help text for the name field, written under its heading.
                        if (_jspx_meth_bean_message_9(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        // The mail entry repeats the layout of the name entry, with its own
                        // anchor.
                        out.write("\r\n                         </font></td>\r\n                    <td>&nbsp;</td>\r\n                  </tr>\r\n                  <!-- Email -->\r\n                  <tr>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                    <td>&nbsp;</td>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_contactmail\">");
                        if (_jspx_meth_bean_message_10(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        out.write("</a></font></td>\r\n                    <td width=\"20\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td>&nbsp;</td>\r\n                    <td>   \r\n                        <font class=\"font\" id=\"content\">\r\n                            ");
                        if (_jspx_meth_bean_message_11(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        // The phone entry repeats the same layout again, with its own anchor.
                        out.write("\r\n                         </font></td>\r\n                    <td>&nbsp;</td>\r\n                  </tr>\r\n                  <!-- Phone -->\r\n                  <tr>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                    <td>&nbsp;</td>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td height=\"12\" width=\"20\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td height=\"12\"><font class=\"font\" id=\"normal\"><a name=\"hilfe_header_contactphone\">");
                        if (_jspx_meth_bean_message_12(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        out.write("</a></font></td>\r\n                    <td width=\"20\"><a href=\"#top\" class=\"font\" id=\"normal\"><img src=\"");
                        out.print(img_common_home);
                        out.write("/pfeil_oben.gif\" width=\"8\" height=\"4\" border=\"0\"></a></td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td>&nbsp;</td>\r\n                    <td>   \r\n                        <font class=\"font\" id=\"content\">\r\n                            ");
                        if (_jspx_meth_bean_message_13(_jspx_th_html_html_0, _jspx_page_context)) {
                            return;
                        }
                        // Closes the help body and draws its right edge, which matches the right
                        // edge of the form box.
                        out.write("\r\n                         </font></td>\r\n                    <td>&nbsp;</td>\r\n                  </tr>\r\n                  <tr>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                    <td>&nbsp;</td>\r\n                    <td width=\"10\">&nbsp;</td>\r\n                  </tr>\r\n                </table>\r\n              </td>\r\n              <!-- RIGHT_LINE -->\r\n              <td width=\"4\" height=\"100%\">\r\n                <table width=\"4\" style=\"height: 100%;\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n                  <tr style=\"height: 100%;\">\r\n                    <td width=\"1\" height=\"100%\" class=\"bghilfe\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"menuoutline\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"outershaded\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                    <td width=\"1\" height=\"100%\" class=\"outershadeh\"><img width=\"1\" height=\"1\" src=\"");
                        out.print(img_common_home);
                        out.write("/1p.gif\" alt=\"\"></td>\r\n                  </tr>\r\n                </table>\r\n              </td>\r\n              <!-- /RIGHT_LINE -->\r\n            </tr>\r\n            ");
                        // The bottom border of the help box. It follows the same pattern as the
                        // form box's bottom border, but uses bghilfe for the fill.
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
                        // Closes the outer table and the body. The html element itself is closed
                        // by the html tag's doEndTag.
                        out.write("\r\n          </table>\r\n      </td>\r\n    </tr>\r\n  </table>\r\n</body>\r\n");
                        // doAfterBody of the html tag decides whether the whole document body is
                        // written again.
                        evalDoAfterBody = _jspx_th_html_html_0.doAfterBody();
                    } while (evalDoAfterBody == 2);
                }
                // SKIP_PAGE from the html end tag ends the page; the handler is released in the
                // finally below.
                if (_jspx_th_html_html_0.doEndTag() == 5) {
                    return;
                }
                // Returned to its pool only after the whole document has ended normally.
                this._jspx_tagPool_html_html_lang.reuse(_jspx_th_html_html_0);
                _jspx_th_html_html_0_reused = true;
            } finally {
                // Runs last among the handlers. By then every nested handler has already been
                // pooled or released.
                JspRuntimeLibrary.releaseTag(_jspx_th_html_html_0, _jsp_getInstanceManager(), _jspx_th_html_html_0_reused);
            }
        } catch (Throwable t) {
            // SkipPageException means a tag or include stopped the page on purpose, so it is
            // swallowed. Every other throwable is routed to the error page.
            if (!(t instanceof SkipPageException)) {
                // Restores the page's own writer, because a throwable during the define capture
                // could leave out pointing at the body buffer.
                out = _jspx_out;
                // If output is still buffered, an uncommitted response has its buffer discarded so
                // the error page starts clean. A committed response can only be flushed, so the
                // partial page stays and the error output follows it.
                if (out != null && out.getBufferSize() != 0) {
                    try {
                        if (response.isCommitted()) {
                            out.flush();
                        } else {
                            out.clearBuffer();
                        }
                    } catch (IOException e) {
                    }
                }
                // handlePageException forwards to the error page set up in getPageContext. The
                // plain ServletException is only reached if creating the page context itself
                // failed.
                if (_jspx_page_context != null) {
                    _jspx_page_context.handlePageException(t);
                    return;
                }
                throw new ServletException(t);
            }
        } finally {
            // This always runs, including after an early return for SKIP_PAGE, so the page context
            // is handed back to the factory on every path.
            _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }

    /**
     * Writes the page title from key global.title. Every helper follows the same contract: true
     * means SKIP_PAGE and the caller must return at once; false means the tag finished and its
     * handler is back in the pool.
     */
    private boolean _jspx_meth_bean_message_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        // The writer is fetched but not used; the message tag writes through the page context
        // itself.
        _jspx_page_context.getOut();
        // get returns an idle handler from the pool, or a new MessageTag when the pool has none.
        MessageTag _jspx_th_bean_message_0 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_0_reused = false;
        try {
            _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
            // The html tag arrives as a JspTag and is cast here, because setParent takes a Tag.
            _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
            // The key is looked up in the default message resources for the locale chosen by
            // Struts. The text is written during doStartTag.
            _jspx_th_bean_message_0.setKey("global.title");
            // The result is ignored because the tag is used without a body, so there is nothing to
            // evaluate.
            _jspx_th_bean_message_0.doStartTag();
            // 5 is SKIP_PAGE.
            if (_jspx_th_bean_message_0.doEndTag() == 5) {
                return true;
            }
            // Reached only after a normal end, so the handler goes back to the pool for the next
            // message tag.
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_0);
            _jspx_th_bean_message_0_reused = true;
            return false;
        } finally {
            // When the flag is still false, the handler is released instead of being kept in the
            // pool.
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
        }
    }

    /**
     * Emits the frame-reload script when the session attribute shouldRefreshNavTreeView equals the
     * string "true". Any other value, or no attribute, writes nothing.
     */
    private boolean _jspx_meth_logic_equal_0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        // Unlike most helpers, this one writes its own body text, so it keeps the writer.
        JspWriter out = _jspx_page_context.getOut();
        EqualTag _jspx_th_logic_equal_0 = (EqualTag) this._jspx_tagPool_logic_equal_value_scope_name.get(EqualTag.class);
        boolean _jspx_th_logic_equal_0_reused = false;
        try {
            _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
            _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
            // Name, scope and value together select the session attribute shouldRefreshNavTreeView
            // and the expected "true".
            _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
            _jspx_th_logic_equal_0.setScope("session");
            _jspx_th_logic_equal_0.setValue("true");
            int _jspx_eval_logic_equal_0 = _jspx_th_logic_equal_0.doStartTag();
            // 0 means the comparison failed and the body is skipped.
            if (_jspx_eval_logic_equal_0 != 0) {
                int evalDoAfterBody;
                // The script body is written once per pass while doAfterBody returns 2.
                do {
                    // The guard on top, top.frames and top.frames[4] keeps the script from failing
                    // when the page runs outside a frameset with at least five frames.
                    out.write("\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\n<!--\r\n        if(top && top.frames && top.frames[4])\r\n        \ttop.frames[4].location.reload();\r\n//-->\r\n</script>\r\n");
                    evalDoAfterBody = _jspx_th_logic_equal_0.doAfterBody();
                } while (evalDoAfterBody == 2);
            }
            // SKIP_PAGE makes the caller return from _jspService, and this handler is released in
            // the finally block.
            if (_jspx_th_logic_equal_0.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_logic_equal_value_scope_name.reuse(_jspx_th_logic_equal_0);
            _jspx_th_logic_equal_0_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
        }
    }

    /**
     * Hidden field for csrfToken. Its value comes from the form bean, so the action that prepares
     * the bean must set it before forwarding here.
     */
    private boolean _jspx_meth_html_hidden_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        HiddenTag _jspx_th_html_hidden_0 = (HiddenTag) this._jspx_tagPool_html_hidden_property_nobody.get(HiddenTag.class);
        boolean _jspx_th_html_hidden_0_reused = false;
        try {
            _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
            _jspx_th_html_hidden_0.setParent((Tag) _jspx_th_html_form_0);
            // The value is read from the bean of the enclosing form. The tag writes a hidden input
            // named csrfToken.
            _jspx_th_html_hidden_0.setProperty("csrfToken");
            _jspx_th_html_hidden_0.doStartTag();
            if (_jspx_th_html_hidden_0.doEndTag() == 5) {
                return true;
            }
            // The handler goes back into the shared pool before hidden_1 borrows from it, so that
            // field can get this same handler back.
            this._jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_0);
            _jspx_th_html_hidden_0_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_0, _jsp_getInstanceManager(), _jspx_th_html_hidden_0_reused);
        }
    }

    /**
     * Hidden field for localID, taken from the form bean, not from the request parameter used for
     * the redirect path.
     */
    private boolean _jspx_meth_html_hidden_1(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        HiddenTag _jspx_th_html_hidden_1 = (HiddenTag) this._jspx_tagPool_html_hidden_property_nobody.get(HiddenTag.class);
        boolean _jspx_th_html_hidden_1_reused = false;
        try {
            _jspx_th_html_hidden_1.setPageContext(_jspx_page_context);
            _jspx_th_html_hidden_1.setParent((Tag) _jspx_th_html_form_0);
            // localID comes from the bean. When this form is posted, it returns to the update
            // action under the same name.
            _jspx_th_html_hidden_1.setProperty("localID");
            _jspx_th_html_hidden_1.doStartTag();
            if (_jspx_th_html_hidden_1.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_1);
            _jspx_th_html_hidden_1_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_1, _jsp_getInstanceManager(), _jspx_th_html_hidden_1_reused);
        }
    }

    /**
     * Hidden field contact with a fixed value of "true". It needs the value-property pool, because
     * it sets one more attribute than the other hidden fields.
     */
    private boolean _jspx_meth_html_hidden_2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        HiddenTag _jspx_th_html_hidden_2 = (HiddenTag) this._jspx_tagPool_html_hidden_value_property_nobody.get(HiddenTag.class);
        boolean _jspx_th_html_hidden_2_reused = false;
        try {
            _jspx_th_html_hidden_2.setPageContext(_jspx_page_context);
            _jspx_th_html_hidden_2.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_html_hidden_2.setProperty("contact");
            // The value set here is written in place of a bean property, so contact always posts
            // "true".
            _jspx_th_html_hidden_2.setValue("true");
            _jspx_th_html_hidden_2.doStartTag();
            if (_jspx_th_html_hidden_2.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_html_hidden_value_property_nobody.reuse(_jspx_th_html_hidden_2);
            _jspx_th_html_hidden_2_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_2, _jsp_getInstanceManager(), _jspx_th_html_hidden_2_reused);
        }
    }

    /**
     * Hidden field remote, taken from the form bean. It shares the plain hidden pool with
     * csrfToken and localID.
     */
    private boolean _jspx_meth_html_hidden_3(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        HiddenTag _jspx_th_html_hidden_3 = (HiddenTag) this._jspx_tagPool_html_hidden_property_nobody.get(HiddenTag.class);
        boolean _jspx_th_html_hidden_3_reused = false;
        try {
            _jspx_th_html_hidden_3.setPageContext(_jspx_page_context);
            _jspx_th_html_hidden_3.setParent((Tag) _jspx_th_html_form_0);
            // remote comes from the bean, like csrfToken and localID.
            _jspx_th_html_hidden_3.setProperty("remote");
            _jspx_th_html_hidden_3.doStartTag();
            if (_jspx_th_html_hidden_3.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_html_hidden_property_nobody.reuse(_jspx_th_html_hidden_3);
            _jspx_th_html_hidden_3_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_3, _jsp_getInstanceManager(), _jspx_th_html_hidden_3_reused);
        }
    }

    /**
     * Checks only request scope for an attribute named success. When it is absent, the body and
     * the bean write inside it are skipped.
     */
    private boolean _jspx_meth_logic_present_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        // This helper writes the success row markup itself, so it keeps the writer.
        JspWriter out = _jspx_page_context.getOut();
        PresentTag _jspx_th_logic_present_0 = (PresentTag) this._jspx_tagPool_logic_present_scope_name.get(PresentTag.class);
        boolean _jspx_th_logic_present_0_reused = false;
        try {
            _jspx_th_logic_present_0.setPageContext(_jspx_page_context);
            _jspx_th_logic_present_0.setParent((Tag) _jspx_th_html_form_0);
            // Name success together with scope request selects the request attribute. A session
            // attribute with that name does not count.
            _jspx_th_logic_present_0.setName("success");
            _jspx_th_logic_present_0.setScope("request");
            int _jspx_eval_logic_present_0 = _jspx_th_logic_present_0.doStartTag();
            if (_jspx_eval_logic_present_0 != 0) {
                int evalDoAfterBody;
                do {
                    // The row opens a single wide cell, and the written text appears with the ok
                    // font id.
                    out.write("\n          <tr>\n            <td colspan=\"5\" nowrap=\"nowrap\"><font class=\"font\" id=\"ok\">");
                    // A true result from the nested write is passed up at once. This handler is
                    // then not pooled, so the finally block releases it.
                    if (_jspx_meth_bean_write_0(_jspx_th_logic_present_0, _jspx_page_context)) {
                        return true;
                    }
                    out.write("</font></td>\n          </tr>\n\t\t");
                    evalDoAfterBody = _jspx_th_logic_present_0.doAfterBody();
                } while (evalDoAfterBody == 2);
            }
            // Reached after the body, or at once when the attribute is absent.
            if (_jspx_th_logic_present_0.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_logic_present_scope_name.reuse(_jspx_th_logic_present_0);
            _jspx_th_logic_present_0_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_logic_present_0, _jsp_getInstanceManager(), _jspx_th_logic_present_0_reused);
        }
    }

    /**
     * Writes the success attribute. No scope is set, so the lookup searches page, request, session
     * and application in that order; the enclosing present check looked only at request scope.
     */
    private boolean _jspx_meth_bean_write_0(JspTag _jspx_th_logic_present_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        WriteTag _jspx_th_bean_write_0 = (WriteTag) this._jspx_tagPool_bean_write_name_filter_nobody.get(WriteTag.class);
        boolean _jspx_th_bean_write_0_reused = false;
        try {
            _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
            _jspx_th_bean_write_0.setParent((Tag) _jspx_th_logic_present_0);
            _jspx_th_bean_write_0.setName("success");
            // Filter false writes the value as it is, without turning HTML characters into
            // entities, so markup held in the attribute is rendered as markup.
            _jspx_th_bean_write_0.setFilter(false);
            // The value is written during doStartTag. The tag has no body.
            _jspx_th_bean_write_0.doStartTag();
            if (_jspx_th_bean_write_0.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_write_name_filter_nobody.reuse(_jspx_th_bean_write_0);
            _jspx_th_bean_write_0_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_write_0, _jsp_getInstanceManager(), _jspx_th_bean_write_0_reused);
        }
    }

    /**
     * Renders the queued messages inside the form's table row; the tag decides its own markup.
     */
    private boolean _jspx_meth_html_errors_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        ErrorsTag _jspx_th_html_errors_0 = (ErrorsTag) this._jspx_tagPool_html_errors_nobody.get(ErrorsTag.class);
        boolean _jspx_th_html_errors_0_reused = false;
        try {
            _jspx_th_html_errors_0.setPageContext(_jspx_page_context);
            _jspx_th_html_errors_0.setParent((Tag) _jspx_th_html_form_0);
            // The result is ignored because the tag has no body. All of its output is produced
            // here.
            _jspx_th_html_errors_0.doStartTag();
            if (_jspx_th_html_errors_0.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_html_errors_nobody.reuse(_jspx_th_html_errors_0);
            _jspx_th_html_errors_0_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_html_errors_0, _jsp_getInstanceManager(), _jspx_th_html_errors_0_reused);
        }
    }

    /**
     * Label for the contact name field. The same key is reused as the heading of the name help
     * entry.
     */
    private boolean _jspx_meth_bean_message_1(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_1 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_1_reused = false;
        try {
            _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_1.setParent((Tag) _jspx_th_html_form_0);
            // The same key is read again by _jspx_meth_bean_message_8 for the help heading.
            _jspx_th_bean_message_1.setKey("partnerConfig.partner.contact.name");
            _jspx_th_bean_message_1.doStartTag();
            if (_jspx_th_bean_message_1.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_1);
            _jspx_th_bean_message_1_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
        }
    }

    /**
     * Contact name input bound to property name, 64 characters wide, first in tab order.
     */
    private boolean _jspx_meth_html_text_0(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        TextTag _jspx_th_html_text_0 = (TextTag) this._jspx_tagPool_html_text_tabindex_size_property_nobody.get(TextTag.class);
        boolean _jspx_th_html_text_0_reused = false;
        try {
            _jspx_th_html_text_0.setPageContext(_jspx_page_context);
            _jspx_th_html_text_0.setParent((Tag) _jspx_th_html_form_0);
            // Property name of the form bean supplies the initial value, and it is also the
            // request parameter name when the form is submitted.
            _jspx_th_html_text_0.setProperty("name");
            // size is the visible width in characters, not a limit on length, since no maxlength
            // is set.
            _jspx_th_html_text_0.setSize("64");
            _jspx_th_html_text_0.setTabindex("1");
            _jspx_th_html_text_0.doStartTag();
            if (_jspx_th_html_text_0.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_html_text_tabindex_size_property_nobody.reuse(_jspx_th_html_text_0);
            _jspx_th_html_text_0_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_html_text_0, _jsp_getInstanceManager(), _jspx_th_html_text_0_reused);
        }
    }

    /**
     * Help link text shared by all three fields (global.help.sign). It is placed inside the
     * anchors that jump to the help section.
     */
    private boolean _jspx_meth_bean_message_2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_2 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_2_reused = false;
        try {
            _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_2.setParent((Tag) _jspx_th_html_form_0);
            // The same help sign key is used by _jspx_meth_bean_message_4 and
            // _jspx_meth_bean_message_6, so all three links show the same text.
            _jspx_th_bean_message_2.setKey("global.help.sign");
            _jspx_th_bean_message_2.doStartTag();
            if (_jspx_th_bean_message_2.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_2);
            _jspx_th_bean_message_2_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_2, _jsp_getInstanceManager(), _jspx_th_bean_message_2_reused);
        }
    }

    /**
     * Label for the email field. Its key is also used for the mail help heading.
     */
    private boolean _jspx_meth_bean_message_3(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_3 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_3_reused = false;
        try {
            _jspx_th_bean_message_3.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_3.setParent((Tag) _jspx_th_html_form_0);
            // Shared with _jspx_meth_bean_message_10, which writes the mail help heading.
            _jspx_th_bean_message_3.setKey("partnerConfig.partner.contact.mail");
            _jspx_th_bean_message_3.doStartTag();
            if (_jspx_th_bean_message_3.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_3);
            _jspx_th_bean_message_3_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_3, _jsp_getInstanceManager(), _jspx_th_bean_message_3_reused);
        }
    }

    /**
     * Email input bound to property email, 64 characters wide, second in tab order.
     */
    private boolean _jspx_meth_html_text_1(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        TextTag _jspx_th_html_text_1 = (TextTag) this._jspx_tagPool_html_text_tabindex_size_property_nobody.get(TextTag.class);
        boolean _jspx_th_html_text_1_reused = false;
        try {
            _jspx_th_html_text_1.setPageContext(_jspx_page_context);
            _jspx_th_html_text_1.setParent((Tag) _jspx_th_html_form_0);
            // Property email of the form bean, which is also the posted parameter name.
            _jspx_th_html_text_1.setProperty("email");
            _jspx_th_html_text_1.setSize("64");
            // The second stop in keyboard order, between name and phone.
            _jspx_th_html_text_1.setTabindex("2");
            _jspx_th_html_text_1.doStartTag();
            if (_jspx_th_html_text_1.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_html_text_tabindex_size_property_nobody.reuse(_jspx_th_html_text_1);
            _jspx_th_html_text_1_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_html_text_1, _jsp_getInstanceManager(), _jspx_th_html_text_1_reused);
        }
    }

    /**
     * Writes the help link text for the email row. Apart from its handler it matches
     * _jspx_meth_bean_message_2, writing global.help.sign through the shared message pool.
     */
    private boolean _jspx_meth_bean_message_4(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_4 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_4_reused = false;
        try {
            _jspx_th_bean_message_4.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_4.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_bean_message_4.setKey("global.help.sign");
            _jspx_th_bean_message_4.doStartTag();
            if (_jspx_th_bean_message_4.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_4);
            _jspx_th_bean_message_4_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_4, _jsp_getInstanceManager(), _jspx_th_bean_message_4_reused);
        }
    }

    /**
     * Label for the phone field. Its key is also used for the phone help heading.
     */
    private boolean _jspx_meth_bean_message_5(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_5 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_5_reused = false;
        try {
            _jspx_th_bean_message_5.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_5.setParent((Tag) _jspx_th_html_form_0);
            // Shared with _jspx_meth_bean_message_12, which writes the phone help heading.
            _jspx_th_bean_message_5.setKey("partnerConfig.partner.contact.phone");
            _jspx_th_bean_message_5.doStartTag();
            if (_jspx_th_bean_message_5.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_5);
            _jspx_th_bean_message_5_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_5, _jsp_getInstanceManager(), _jspx_th_bean_message_5_reused);
        }
    }

    /**
     * Phone input bound to property phone, 32 characters wide, third in tab order.
     */
    private boolean _jspx_meth_html_text_2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        TextTag _jspx_th_html_text_2 = (TextTag) this._jspx_tagPool_html_text_tabindex_size_property_nobody.get(TextTag.class);
        boolean _jspx_th_html_text_2_reused = false;
        try {
            _jspx_th_html_text_2.setPageContext(_jspx_page_context);
            _jspx_th_html_text_2.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_html_text_2.setProperty("phone");
            // The phone input is half as wide as the other two inputs.
            _jspx_th_html_text_2.setSize("32");
            _jspx_th_html_text_2.setTabindex("3");
            _jspx_th_html_text_2.doStartTag();
            if (_jspx_th_html_text_2.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_html_text_tabindex_size_property_nobody.reuse(_jspx_th_html_text_2);
            _jspx_th_html_text_2_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_html_text_2, _jsp_getInstanceManager(), _jspx_th_html_text_2_reused);
        }
    }

    /**
     * Writes the help link text for the phone row, the third use of global.help.sign, with the
     * form as parent.
     */
    private boolean _jspx_meth_bean_message_6(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_6 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_6_reused = false;
        try {
            _jspx_th_bean_message_6.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_6.setParent((Tag) _jspx_th_html_form_0);
            _jspx_th_bean_message_6.setKey("global.help.sign");
            _jspx_th_bean_message_6.doStartTag();
            if (_jspx_th_bean_message_6.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_6);
            _jspx_th_bean_message_6_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_6, _jsp_getInstanceManager(), _jspx_th_bean_message_6_reused);
        }
    }

    /**
     * Heading of the help box below the form, from key help_header.help.
     */
    private boolean _jspx_meth_bean_message_7(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_7 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_7_reused = false;
        try {
            _jspx_th_bean_message_7.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_7.setParent((Tag) _jspx_th_html_html_0);
            // The only message in the help header band. The entry headings and texts follow in the
            // body below it.
            _jspx_th_bean_message_7.setKey("help_header.help");
            _jspx_th_bean_message_7.doStartTag();
            if (_jspx_th_bean_message_7.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_7);
            _jspx_th_bean_message_7_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_7, _jsp_getInstanceManager(), _jspx_th_bean_message_7_reused);
        }
    }

    /**
     * Writes the heading of the name help entry inside the anchor hilfe_header_contactname. It
     * uses the same key as the field label in _jspx_meth_bean_message_1.
     */
    private boolean _jspx_meth_bean_message_8(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_8 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_8_reused = false;
        try {
            _jspx_th_bean_message_8.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_8.setParent((Tag) _jspx_th_html_html_0);
            _jspx_th_bean_message_8.setKey("partnerConfig.partner.contact.name");
            _jspx_th_bean_message_8.doStartTag();
            if (_jspx_th_bean_message_8.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_8);
            _jspx_th_bean_message_8_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_8, _jsp_getInstanceManager(), _jspx_th_bean_message_8_reused);
        }
    }

    /**
     * Help text for the contact name; key differs from the label key by the help segment.
     */
    private boolean _jspx_meth_bean_message_9(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_9 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_9_reused = false;
        try {
            _jspx_th_bean_message_9.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_9.setParent((Tag) _jspx_th_html_html_0);
            // Differs from the label key only by the extra help segment.
            _jspx_th_bean_message_9.setKey("partnerConfig.help.partner.contact.name");
            _jspx_th_bean_message_9.doStartTag();
            if (_jspx_th_bean_message_9.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_9);
            _jspx_th_bean_message_9_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_9, _jsp_getInstanceManager(), _jspx_th_bean_message_9_reused);
        }
    }

    /**
     * Writes the heading of the email help entry inside the anchor hilfe_header_contactmail. It
     * uses the same key as the email label.
     */
    private boolean _jspx_meth_bean_message_10(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_10 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_10_reused = false;
        try {
            _jspx_th_bean_message_10.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_10.setParent((Tag) _jspx_th_html_html_0);
            _jspx_th_bean_message_10.setKey("partnerConfig.partner.contact.mail");
            _jspx_th_bean_message_10.doStartTag();
            if (_jspx_th_bean_message_10.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_10);
            _jspx_th_bean_message_10_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_10, _jsp_getInstanceManager(), _jspx_th_bean_message_10_reused);
        }
    }

    /**
     * Help text for the email field.
     */
    private boolean _jspx_meth_bean_message_11(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_11 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_11_reused = false;
        try {
            _jspx_th_bean_message_11.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_11.setParent((Tag) _jspx_th_html_html_0);
            // Differs from the email label key only by the extra help segment.
            _jspx_th_bean_message_11.setKey("partnerConfig.help.partner.contact.mail");
            _jspx_th_bean_message_11.doStartTag();
            if (_jspx_th_bean_message_11.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_11);
            _jspx_th_bean_message_11_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_11, _jsp_getInstanceManager(), _jspx_th_bean_message_11_reused);
        }
    }

    /**
     * Writes the heading of the phone help entry inside the anchor hilfe_header_contactphone. It
     * uses the same key as the phone label.
     */
    private boolean _jspx_meth_bean_message_12(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_12 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_12_reused = false;
        try {
            _jspx_th_bean_message_12.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_12.setParent((Tag) _jspx_th_html_html_0);
            _jspx_th_bean_message_12.setKey("partnerConfig.partner.contact.phone");
            _jspx_th_bean_message_12.doStartTag();
            if (_jspx_th_bean_message_12.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_12);
            _jspx_th_bean_message_12_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_12, _jsp_getInstanceManager(), _jspx_th_bean_message_12_reused);
        }
    }

    /**
     * Help text for the phone field, last entry before the help box closes.
     */
    private boolean _jspx_meth_bean_message_13(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context) throws Throwable {
        _jspx_page_context.getOut();
        MessageTag _jspx_th_bean_message_13 = (MessageTag) this._jspx_tagPool_bean_message_key_nobody.get(MessageTag.class);
        boolean _jspx_th_bean_message_13_reused = false;
        try {
            _jspx_th_bean_message_13.setPageContext(_jspx_page_context);
            _jspx_th_bean_message_13.setParent((Tag) _jspx_th_html_html_0);
            // The last message written by the page. After it, only the closing markup of the help
            // box follows.
            _jspx_th_bean_message_13.setKey("partnerConfig.help.partner.contact.phone");
            _jspx_th_bean_message_13.doStartTag();
            if (_jspx_th_bean_message_13.doEndTag() == 5) {
                return true;
            }
            this._jspx_tagPool_bean_message_key_nobody.reuse(_jspx_th_bean_message_13);
            _jspx_th_bean_message_13_reused = true;
            return false;
        } finally {
            JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_13, _jsp_getInstanceManager(), _jspx_th_bean_message_13_reused);
        }
    }
}
