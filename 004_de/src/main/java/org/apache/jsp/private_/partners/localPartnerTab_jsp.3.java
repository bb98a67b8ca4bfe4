package org.apache.jsp.private_.partners;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.JspTag;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;
import org.apache.jasper.runtime.JspSourceImports;
import org.apache.jasper.runtime.TagHandlerPool;

/**
 * JSP-generated servlet for the local partner tab: its tag-handler helper
 * methods render the title, refresh script, partner selector and the
 * selector's hidden fields.
 */
public final class localPartnerTab_jsp extends HttpJspBase implements JspSourceDependent, JspSourceImports {

  /**
   * Each pool holds handlers for one tag with one exact set of attributes, so a handler must go
   * back to the pool it was taken from.
   */
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname;
  private TagHandlerPool _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005faction;
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fvalue_005fstyleId_005fproperty_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005fselect_0026_005fstyleId_005fproperty_005fonchange;
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005foption_0026_005fvalue_005fnobody;
  private TagHandlerPool _005fjspx_005ftagPool_005fhtml_005foptions_0026_005fproperty_005fname_005flabelProperty_005flabelName_005fnobody;

  /**
   * Writes the message text for key global.title. Returns true only when the tag asks to skip the
   * rest of the page, and the caller must then stop rendering.
   */
  private boolean _jspx_meth_bean_005fmessage_005f0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_0 = (org.apache.struts.taglib.bean.MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(org.apache.struts.taglib.bean.MessageTag.class);
    // Stays false until the handler is back in its pool. If doEndTag throws or ends the page,
    // releaseTag disposes of the handler instead.
    boolean _jspx_th_bean_message_0_reused = false;
    try {
      _jspx_th_bean_message_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_message_0.setKey("global.title");
      _jspx_th_bean_message_0.doStartTag();
      // SKIP_PAGE returns before the pool reuse, so a handler that ended the page is never pooled.
      if (_jspx_th_bean_message_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_message_0);
      _jspx_th_bean_message_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_0, _jsp_getInstanceManager(), _jspx_th_bean_message_0_reused);
    }
    return false;
  }

  /**
   * Emits a script that reloads top.frames[4] when the session attribute shouldRefreshNavTreeView
   * equals the string "true". Returns true when the page must stop.
   */
  private boolean _jspx_meth_logic_005fequal_005f0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    JspWriter out = _jspx_page_context.getOut();
    //  logic:equal
    org.apache.struts.taglib.logic.EqualTag _jspx_th_logic_equal_0 = (org.apache.struts.taglib.logic.EqualTag) _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname.get(org.apache.struts.taglib.logic.EqualTag.class);
    boolean _jspx_th_logic_equal_0_reused = false;
    try {
      _jspx_th_logic_equal_0.setPageContext(_jspx_page_context);
      _jspx_th_logic_equal_0.setParent((Tag) _jspx_th_html_html_0);
      // The scope is session, so request or page attributes of the same name are not consulted.
      _jspx_th_logic_equal_0.setName("shouldRefreshNavTreeView");
      _jspx_th_logic_equal_0.setScope("session");
      _jspx_th_logic_equal_0.setValue("true");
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
      _005fjspx_005ftagPool_005flogic_005fequal_0026_005fvalue_005fscope_005fname.reuse(_jspx_th_logic_equal_0);
      _jspx_th_logic_equal_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_logic_equal_0, _jsp_getInstanceManager(), _jspx_th_logic_equal_0_reused);
    }
    return false;
  }

  /**
   * Its parent is a bean:define tag, so the message text for this key becomes the defined value
   * rather than page output.
   */
  private boolean _jspx_meth_bean_005fmessage_005f1(JspTag _jspx_th_bean_define_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_1 = (org.apache.struts.taglib.bean.MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_1_reused = false;
    try {
      _jspx_th_bean_message_1.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_1.setParent((Tag) _jspx_th_bean_define_0);
      _jspx_th_bean_message_1.setKey("side.title.partners/local.partner.configuration");
      _jspx_th_bean_message_1.doStartTag();
      if (_jspx_th_bean_message_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.reuse(_jspx_th_bean_message_1);
      _jspx_th_bean_message_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_bean_message_1, _jsp_getInstanceManager(), _jspx_th_bean_message_1_reused);
    }
    return false;
  }

  /**
   * Writes the bean named topic. No scope is set, so it is looked up across all scopes.
   */
  private boolean _jspx_meth_bean_005fwrite_005f0(JspTag _jspx_th_html_html_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:write
    org.apache.struts.taglib.bean.WriteTag _jspx_th_bean_write_0 = (org.apache.struts.taglib.bean.WriteTag) _005fjspx_005ftagPool_005fbean_005fwrite_0026_005fname_005fnobody.get(org.apache.struts.taglib.bean.WriteTag.class);
    boolean _jspx_th_bean_write_0_reused = false;
    try {
      _jspx_th_bean_write_0.setPageContext(_jspx_page_context);
      _jspx_th_bean_write_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_bean_write_0.setName("topic");
      _jspx_th_bean_write_0.doStartTag();
      if (_jspx_th_bean_write_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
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
    JspWriter out = _jspx_page_context.getOut();
    //  html:form
    org.apache.struts.taglib.html.FormTag _jspx_th_html_form_0 = (org.apache.struts.taglib.html.FormTag) _005fjspx_005ftagPool_005fhtml_005fform_0026_005fstyle_005faction.get(org.apache.struts.taglib.html.FormTag.class);
    boolean _jspx_th_html_form_0_reused = false;
    try {
      _jspx_th_html_form_0.setPageContext(_jspx_page_context);
      _jspx_th_html_form_0.setParent((Tag) _jspx_th_html_html_0);
      _jspx_th_html_form_0.setAction("/private/partners/ShowLocalPartners.do");
      _jspx_th_html_form_0.setStyle("padding: 0px; margin: 0px;");
      int _jspx_eval_html_form_0 = _jspx_th_html_form_0.doStartTag();
      if (_jspx_eval_html_form_0 != Tag.SKIP_BODY) {
        do {
          // The literal text around each child call is the markup between the tags, so the order
          // of writes and calls fixes the HTML order.
          out.write("\r\n\t\t  \t       ");
          // A child returning true means SKIP_PAGE, which propagates upward without closing this
          // form.
          if (_jspx_meth_html_005fhidden_005f0(_jspx_th_html_form_0, _jspx_page_context)) {
            return true;
          }
          out.write("\r\n\t\t\t\t\t ");
          if (_jspx_meth_html_005fhidden_005f1(_jspx_th_html_form_0, _jspx_page_context)) {
            return true;
          }
          out.write("\r\n\t\t\t\t\t <table cellSpacing=\"0\" cellPadding=\"0\" border=\"0\" align=\"center\">\r\n\t\t\t\t\t   <tr>\r\n\t\t          \t     <td width=\"20\">&nbsp;</td>\r\n\t\t                 <td><font class=\"font\" id=\"normal\">");
          if (_jspx_meth_bean_005fmessage_005f2(_jspx_th_html_form_0, _jspx_page_context)) {
            return true;
          }
          out.write("</font></td>\r\n\t\t                 <td width=\"5\">&nbsp;</td>\r\n\t\t                 <td colspan=\"2\">\r\n\t\t                   ");
          if (_jspx_meth_html_005fselect_005f0(_jspx_th_html_form_0, _jspx_page_context)) {
            return true;
          }
          out.write("\r\n\t\t                 </td>\r\n\t\t                 <td width=\"20\">&nbsp;</td>\r\n\t\t               </tr>\r\n\t\t\t         </table>\r\n\t\t\t        ");
          int evalDoAfterBody = _jspx_th_html_form_0.doAfterBody();
          if (evalDoAfterBody != BodyTag.EVAL_BODY_AGAIN) {
            break;
          }
        } while (true);
      }
      if (_jspx_th_html_form_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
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
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_0 = (org.apache.struts.taglib.html.HiddenTag) _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fproperty_005fnobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_0_reused = false;
    try {
      _jspx_th_html_hidden_0.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_hidden_0.setProperty("csrfToken");
      _jspx_th_html_hidden_0.doStartTag();
      if (_jspx_th_html_hidden_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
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
    _jspx_page_context.getOut();
    //  html:hidden
    org.apache.struts.taglib.html.HiddenTag _jspx_th_html_hidden_1 = (org.apache.struts.taglib.html.HiddenTag) _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fvalue_005fstyleId_005fproperty_005fnobody.get(org.apache.struts.taglib.html.HiddenTag.class);
    boolean _jspx_th_html_hidden_1_reused = false;
    try {
      _jspx_th_html_hidden_1.setPageContext(_jspx_page_context);
      _jspx_th_html_hidden_1.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_hidden_1.setProperty("isLocalPartner");
      _jspx_th_html_hidden_1.setStyleId("isLocalPartner");
      // The value is fixed here, so the form bean's own isLocalPartner value is not what gets
      // rendered.
      _jspx_th_html_hidden_1.setValue("true");
      _jspx_th_html_hidden_1.doStartTag();
      if (_jspx_th_html_hidden_1.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _005fjspx_005ftagPool_005fhtml_005fhidden_0026_005fvalue_005fstyleId_005fproperty_005fnobody.reuse(_jspx_th_html_hidden_1);
      _jspx_th_html_hidden_1_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_hidden_1, _jsp_getInstanceManager(), _jspx_th_html_hidden_1_reused);
    }
    return false;
  }

  private boolean _jspx_meth_bean_005fmessage_005f2(JspTag _jspx_th_html_form_0, PageContext _jspx_page_context)
          throws Throwable {
    _jspx_page_context.getOut();
    //  bean:message
    org.apache.struts.taglib.bean.MessageTag _jspx_th_bean_message_2 = (org.apache.struts.taglib.bean.MessageTag) _005fjspx_005ftagPool_005fbean_005fmessage_0026_005fkey_005fnobody.get(org.apache.struts.taglib.bean.MessageTag.class);
    boolean _jspx_th_bean_message_2_reused = false;
    try {
      _jspx_th_bean_message_2.setPageContext(_jspx_page_context);
      _jspx_th_bean_message_2.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_bean_message_2.setKey("partnerConfig.partner.name");
      _jspx_th_bean_message_2.doStartTag();
      if (_jspx_th_bean_message_2.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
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
    JspWriter out = _jspx_page_context.getOut();
    //  html:select
    org.apache.struts.taglib.html.SelectTag _jspx_th_html_select_0 = (org.apache.struts.taglib.html.SelectTag) _005fjspx_005ftagPool_005fhtml_005fselect_0026_005fstyleId_005fproperty_005fonchange.get(org.apache.struts.taglib.html.SelectTag.class);
    boolean _jspx_th_html_select_0_reused = false;
    try {
      _jspx_th_html_select_0.setPageContext(_jspx_page_context);
      _jspx_th_html_select_0.setParent((Tag) _jspx_th_html_form_0);
      _jspx_th_html_select_0.setStyleId("select_partner");
      _jspx_th_html_select_0.setProperty("localID");
      _jspx_th_html_select_0.setOnchange("showAnotherPartner()");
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
      if (_jspx_th_html_select_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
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
    _jspx_page_context.getOut();
    //  html:option
    org.apache.struts.taglib.html.OptionTag _jspx_th_html_option_0 = (org.apache.struts.taglib.html.OptionTag) _005fjspx_005ftagPool_005fhtml_005foption_0026_005fvalue_005fnobody.get(org.apache.struts.taglib.html.OptionTag.class);
    boolean _jspx_th_html_option_0_reused = false;
    try {
      _jspx_th_html_option_0.setPageContext(_jspx_page_context);
      _jspx_th_html_option_0.setParent((Tag) _jspx_th_html_select_0);
      _jspx_th_html_option_0.setValue("");
      _jspx_th_html_option_0.doStartTag();
      if (_jspx_th_html_option_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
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
    _jspx_page_context.getOut();
    //  html:options
    org.apache.struts.taglib.html.OptionsTag _jspx_th_html_options_0 = (org.apache.struts.taglib.html.OptionsTag) _005fjspx_005ftagPool_005fhtml_005foptions_0026_005fproperty_005fname_005flabelProperty_005flabelName_005fnobody.get(org.apache.struts.taglib.html.OptionsTag.class);
    boolean _jspx_th_html_options_0_reused = false;
    try {
      _jspx_th_html_options_0.setPageContext(_jspx_page_context);
      _jspx_th_html_options_0.setParent((Tag) _jspx_th_html_select_0);
      _jspx_th_html_options_0.setName("partners");
      _jspx_th_html_options_0.setProperty("ids");
      _jspx_th_html_options_0.setLabelName("partners");
      _jspx_th_html_options_0.setLabelProperty("displayNames");
      _jspx_th_html_options_0.doStartTag();
      if (_jspx_th_html_options_0.doEndTag() == Tag.SKIP_PAGE) {
        return true;
      }
      _005fjspx_005ftagPool_005fhtml_005foptions_0026_005fproperty_005fname_005flabelProperty_005flabelName_005fnobody.reuse(_jspx_th_html_options_0);
      _jspx_th_html_options_0_reused = true;
    } finally {
      JspRuntimeLibrary.releaseTag(_jspx_th_html_options_0, _jsp_getInstanceManager(), _jspx_th_html_options_0_reused);
    }
    return false;
  }
}
