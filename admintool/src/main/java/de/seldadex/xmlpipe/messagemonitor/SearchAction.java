/*
 * Turns a submitted NavigationForm into a MessageSearcher and stores it in the HTTP session. The
 * three ebXML type choices are first rewritten on the form. The injected factory then builds the
 * searcher from the form, and the configured line limit caps how many messages it returns.
 */
package de.seldadex.xmlpipe.messagemonitor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Start the message search in the database.
 * The parameters are specified by the "NavigationForm".
 *
 */
public class SearchAction extends XPStrutsAction
{
    public static final String SESSION_ATTR_NEW_SEARCH = "newSearch";
    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";

    /**
     * Matches the "all" value that NavigationForm treats as no message type selected.
     */
    protected static final String MSGTYPE_ALL = "all";
    protected static final String MSGTYPE_BUSINESS_DOCS = "businessdocuments";
    protected static final String MSGTYPE_EBXML_ACK = "ebxmlpipeack";
    protected static final String MSGTYPE_EBXML_PINGPONG = "pingpong";
    protected static final String MSGTYPE_EBXML_STATUSREQUESTRESPONSE = "statusrequestresponse";

    private IMessageSearcherFactory _messageSearcherFactory;

    public ActionForward execute (ActionMapping actionMapping,
                                  ActionForm actionForm,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
         throws Exception
    {
        NavigationForm form = (NavigationForm) actionForm;

        MessageSearcher searcher = null;
        HttpSession session = request.getSession();

        // The ebXML choices are mapped to the stored message type, with schema version "2.1" and
        // schema set "callalor". Other message types reach the searcher unchanged. This mapping must
        // run before getMessageSearcher reads the form.
        if (form.isMessageTypeSelected() && MSGTYPE_EBXML_ACK.equals (form.getMessageType())) {
            form.setMessageType("ACK");
            form.setSchemaVersion("2.1");
            form.setSchemaSet("callalor");
        }
        else if (form.isMessageTypeSelected() && MSGTYPE_EBXML_PINGPONG.equals (form.getMessageType())) {
            form.setMessageType("PING");
            form.setSchemaVersion("2.1");
            form.setSchemaSet("callalor");
        }
        else if (form.isMessageTypeSelected() && MSGTYPE_EBXML_STATUSREQUESTRESPONSE.equals (form.getMessageType())) {
            form.setMessageType("StatusRequest");
            form.setSchemaVersion("2.1");
            form.setSchemaSet("callalor");
        }

        // _messageSearcherFactory must be injected through setMessageSearcherFactory before the
        // first request, or this call throws NullPointerException.
        searcher = _messageSearcherFactory.getMessageSearcher(form);
        // The cap comes from the inherited _config, not from the form's messages-per-page value.
        searcher.setMaxMessages(_config.getMaxLines());

        // Later requests in the same session can reach this searcher under the "messagesearcher"
        // key, and a new search replaces any earlier one. The newSearch attribute is set to TRUE
        // to mark the searcher as freshly created.
        session.setAttribute("messagesearcher", searcher);
        session.setAttribute(SESSION_ATTR_NEW_SEARCH, TRUE);

        return actionMapping.findForward ("all");
    }

    public void setMessageSearcherFactory (IMessageSearcherFactory messageSearcherFactory)
    {
        _messageSearcherFactory = messageSearcherFactory;
    }
}
