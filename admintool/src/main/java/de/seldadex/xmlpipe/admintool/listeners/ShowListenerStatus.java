/*
 * Fills the listener status page: initForm first puts "---" into every field, then getStatus is
 * read and each value is localized or formatted into the form. A ListenerConfigException with
 * error number 47001 is reported as is and sets showLinks; any other exception is reported under a
 * generic could-not-connect message. The action always forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.seldadex.xmlpipe.config.listener.GetStatus;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowListenerStatus extends AbstractListenerAction {

    /**
     * Prefix for resource keys, so the key "connected" is looked up as
     * "listenerMonitor.connected".
     */
    private static final String LISTENER_MONITOR = "listenerMonitor.";

    private static final String NA = "---";

    /**
     * Resource key suffix, looked up as "listenerMonitor.false".
     */
    private static final String FALSE = "false";

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        ListenerStatusForm form = (ListenerStatusForm)actionForm;
        // Filled before contacting the listener, so if any step throws, the fields not yet reached
        // show "---" while fields already set keep their values.
        initForm(form);

        Locale locale = getLocale();

        try {
            GetStatus status = getStatus();

            String http = status.getHttp();
            if (http == null) {
                http = getLocalizedValue(locale, FALSE);
            }
            form.setHttpIp(http);

            String https = status.getHttps();
            if (https == null) {
                https = getLocalizedValue(locale, FALSE);
            }
            form.setHttpsIp(https);

            form.setProxyIp(status.getProxy());

            String httpCallbackConnectInfo;
            // The marker follows whether an HTTP address was reported, not the callback value; for
            // example a null address and callback "x" give localized("x") + " [" + localized
            // notConnected + "]".
            if (status.getHttp() == null)
                httpCallbackConnectInfo = " [" + getLocalizedValue(locale, "notConnected") + "]";
            else
                httpCallbackConnectInfo = " [" + getLocalizedValue(locale, "connected") + "]";

            String httpsCallbackConnectInfo;
            if (status.getHttps() == null)
                httpsCallbackConnectInfo = " [" + getLocalizedValue(locale, "notConnected") + "]";
            else
                httpsCallbackConnectInfo = " [" + getLocalizedValue(locale, "connected") + "]";

            // The callback value itself becomes a key suffix; a null value is concatenated as the
            // text "null", giving the key "listenerMonitor.null".
            form.setHttpCallbackStatus(getLocalizedValue(locale, status.getHttpCallback()) + httpCallbackConnectInfo);
            form.setHttpsCallbackStatus(getLocalizedValue(locale, status.getHttpsCallback()) + httpsCallbackConnectInfo);

            form.setHttpsClientCertCheck(getLocalizedValue(locale, status.getHttpsClientCertCheck()));

            // Short date and full time in the request locale; the same format serves both the last
            // message time and the uptime.
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL, locale);

            // A time of zero or below means no message has arrived, so both time and IP show
            // "---".
            if (status.getLastMessageTime() > 0) {
                Date date = new Date(status.getLastMessageTime());
                form.setLastMessageTime(format.format(date));
                form.setLastMessageIP(status.getLastMessageIP());
            } else {
                form.setLastMessageTime(NA);
                form.setLastMessageIP(NA);
            }

            form.setMessageCount(status.getMessageCount());
            form.setListenerVersion(status.getListenerVersion());

            // The uptime is passed to new Date and formatted as a point in time, like the last
            // message time.
            form.setUptime(format.format(new Date(status.getUptime())));

        } catch (Exception e) {
            if (e instanceof ListenerConfigException && ((ListenerConfigException)e).getErrorNumber() == 47001) {
                addError(e);
                form.setShowLinks(true);
            } else
                addError(getMessage(_messages_for_jsp_pmr, "could.not.connect.to.listener"), e);
        }
        return actionMapping.findForward("all");
    }

    /**
     * Looks up LISTENER_MONITOR + key in the request locale from the application resources.
     */
    private String getLocalizedValue(Locale locale, String key) {
        return _applicationResources.getMessage(locale, LISTENER_MONITOR + key);
    }

    private void initForm(ListenerStatusForm form) {
        form.setHttpIp(NA);
        form.setHttpsIp(NA);
        form.setProxyIp(NA);
        form.setHttpCallbackStatus(NA);
        form.setHttpsCallbackStatus(NA);
        form.setHttpsClientCertCheck(NA);
        form.setLastMessageTime(NA);
        form.setLastMessageIP(NA);
        form.setMessageCount(NA);
        form.setListenerVersion(NA);
        form.setUptime(NA);
    }
}
