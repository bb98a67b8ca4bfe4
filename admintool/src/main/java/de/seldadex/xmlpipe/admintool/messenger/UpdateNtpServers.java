/*
 * Edits and saves the NTP server settings, doing one of three things per request in this order. An
 * "add.x" parameter appends an empty row, a "delete.<n>" parameter removes row n, and otherwise
 * the form is written to the messenger configuration. Add and delete change only the form and
 * return "all" without saving. A save persists the configuration, asks the reference date task to
 * update immediately and returns "success". Any exception becomes an error and ends on "all".
 */
package de.seldadex.xmlpipe.admintool.messenger;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateNtpServers extends XmlPipeAction {

    private static final String REQ_PARAM_DELETE_PREFIX = "delete.";

    private IMessengerConfig _messengerConfig;

	private IReferenceDateTask referenceDateTask;

	@Override
	public ActionForward execute( ActionMapping mapping, ActionForm actionForm,
        HttpServletRequest request, HttpServletResponse response ) throws Exception {

		super.execute(mapping, actionForm, request, response);

		NtpForm form = (NtpForm) actionForm;

		try {
            // Split index 1 picks the part after the prefix, so "delete.2" or "delete.2.x" yields
            // 2.
            int deleteNtpServerIndex = determineIndex(REQ_PARAM_DELETE_PREFIX, 1);// skip over delete word and take index

            if (request.getParameter("add.x") != null) {
                form.getNtpServers().add(new NtpServer());// add a new empty NtpServer
            } else if (deleteNtpServerIndex > -1) {
                // An index outside the list throws, and the catch below turns that into an error
                // message.
                form.getNtpServers().remove(deleteNtpServerIndex);
            } else if (isRequestOk()) {

                // The interval and server list are rewritten only while NTP is enabled. Disabling
                // only sets the flag and does not overwrite the stored servers.
                if (form.isEnabled()) {

                    _messengerConfig.setNtpServerSynchronizeIntervalHours(Integer.valueOf(form.getInterval()));

                    List<NtpServer> ntpServerModels = form.getNtpServers();
                    List<de.seldadex.xmlpipe.config.NtpServer> ntpServers = new ArrayList<de.seldadex.xmlpipe.config.NtpServer>(ntpServerModels.size());
                    for (NtpServer ntpServerModel : ntpServerModels) {
                        String address = ntpServerModel.getAddress();
                        // An address such as "ntp1:123" gives host "ntp1" and port 123. Without a
                        // colon, only the host is set.
                        String[] result = address.split(":");
                        de.seldadex.xmlpipe.config.NtpServer ntpServer = new de.seldadex.xmlpipe.config.NtpServer(result[0]);
                        if (result.length > 1) {
                            ntpServer.setPort(Integer.parseInt(result[1]));
                        }
                        ntpServers.add(ntpServer);
                    }
                    _messengerConfig.setNtpServers(ntpServers);
                }

                _messengerConfig.setNtpEnabled(form.isEnabled());

                _messengerConfig.update();

				referenceDateTask.updateNow();

                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
                return mapping.findForward("success");
            }
		}
		catch ( Exception e ) {
			addError( e );
		}
		return mapping.findForward("all");
	}

    /**
     * Returns the number from the first parameter name that starts with reqParam, or -1 if none
     * does. A match whose chosen part is not a number still stops the scan and yields -1. The
     * names come from the inherited _httpServletRequest rather than from an argument.
     */
    private int determineIndex(String reqParam, int splitIndex) {
        int index = -1;
        Enumeration<?> params = _httpServletRequest.getParameterNames();
        while ( params.hasMoreElements() )  {
            String param = (String) params.nextElement();
            if (param.startsWith(reqParam)) {
                try {
                    index = Integer.parseInt(param.split("\\.")[splitIndex]);
                } catch (NumberFormatException e ) {
                }
                break;
            }
        }
        return index;
    }

    public void setMessengerConfig( IMessengerConfig messengerConfig ) {
		_messengerConfig = messengerConfig;
	}

	public void setReferenceDateTask( IReferenceDateTask referenceDateTask ) {
		this.referenceDateTask  = referenceDateTask;
	}
}
