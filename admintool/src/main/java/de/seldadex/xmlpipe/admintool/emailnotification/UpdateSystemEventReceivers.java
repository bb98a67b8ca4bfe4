/*
 * Handles one submit of the system e-mail notification form. Depending on the request parameters,
 * it adds an empty receiver row, deletes a row by index, or converts every row into a config
 * receiver and saves the whole list. determineIndex reads the row number from a delete button's
 * parameter name. Only a completed save forwards to "success". Row edits, a refused request and
 * any exception, which is recorded through addError, forward to "all".
 */
package de.seldadex.xmlpipe.admintool.emailnotification;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.SystemEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateSystemEventReceivers extends XmlPipeAction {

    /**
     * Name sent by an image submit button, which posts its click coordinates as name.x and name.y.
     */
    private static final String REQ_PARAM_ADD_RECEIVER = "addReceiver.x";

    /**
     * Delete buttons carry this prefix followed by the row index, for example deleteReceiver.2.x.
     */
    private static final String REQ_PARAM_DEL_RECEIVER_PREFIX = "deleteReceiver.";

    /**
     * Injected through setMessengerConfig and null until that setter runs.
     */
    private IMessengerConfig messengerConfig;

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        SystemEmailNotificationForm form = (SystemEmailNotificationForm) actionForm;
        try {
            // Computed before the branches, but the add check comes first, so a request carrying
            // both parameters adds a row and deletes nothing.
            int deleteReceiverIndex = determineIndex(REQ_PARAM_DEL_RECEIVER_PREFIX, 1);
            if (httpServletRequest.getParameter(REQ_PARAM_ADD_RECEIVER) != null) {
                form.getReceivers().add(new SystemEventReceiver());
            } else if (deleteReceiverIndex > -1) {
                // An index outside the list throws IndexOutOfBoundsException, which the catch
                // below records as an error.
                form.getReceivers().remove(deleteReceiverIndex);
            } else if (isRequestOk()) {
                List<SystemEventReceiver> receivers = form.getReceivers();
                // Fully qualified because the form's SystemEventReceiver class in this package has
                // the same simple name.
                List<de.seldadex.xmlpipe.config.SystemEventReceiver> configReceivers = new ArrayList<de.seldadex.xmlpipe.config.SystemEventReceiver>(
                    receivers.size());

                for (SystemEventReceiver systemEventReceiver : receivers) {
                    List<SystemEvent> systemEventNums = new ArrayList<SystemEvent>();
                    for (String systemEvent : systemEventReceiver.getSystemEvents()) {
                        // Each selected event is a string holding the event number; a non-numeric
                        // value throws NumberFormatException and stops the save before
                        // setSystemEventReceivers is reached.
                        systemEventNums.add(SystemEvent.getSystemEvent(Integer.parseInt(systemEvent)));
                    }

                    configReceivers
                        .add(new de.seldadex.xmlpipe.config.SystemEventReceiver(systemEventReceiver.getEmail(),
                                systemEventReceiver.getSubject(),
                                systemEventNums));
                }
                messengerConfig.setSystemEventReceivers(configReceivers);
                messengerConfig.update();

                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));

                return actionMapping.findForward("success");
            }
        } catch (Exception e) {
            addError(e);
        }
        return actionMapping.findForward("all");
    }

    /**
     * Returns the number at position splitIndex of the first parameter name starting with
     * reqParam, or -1 if none matches or it is not numeric. For example, deleteReceiver.2.x splits
     * on dots into deleteReceiver, 2, x, so index 1 gives 2, while deleteReceiver.a.x gives -1.
     * The container decides the order of the names, so only one such parameter should be sent.
     */
    private int determineIndex(String reqParam, int splitIndex) {
        int index = -1;

        /* determine requested index from the first matching request param */
        Enumeration<?> params = _httpServletRequest.getParameterNames();
        String testStr;
        while (params.hasMoreElements()) {
            testStr = (String) params.nextElement();
            if (testStr.startsWith(reqParam)) {
                try {
                    index = Integer.parseInt(testStr.split("\\.")[splitIndex]);
                } catch (NumberFormatException e) {
                    // do nothing, return default '-1';
                }
                break;
            }
        }
        return index;
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }

}
