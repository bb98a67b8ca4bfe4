/*
 * Struts action that fills NtpForm from the messenger configuration: the enable switch, the
 * interval in hours, and the server list. The list is rebuilt as form-side NtpServer entries from
 * the configuration's NtpServer objects, each holding the address text the form edits.
 */
package de.seldadex.xmlpipe.admintool.messenger;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowNtpServers extends XmlPipeAction {

	private IMessengerConfig messengerConfig;

    @Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(mapping, actionForm, request, response);
		NtpForm form = (NtpForm) actionForm;

		form.setEnabled(messengerConfig.isNtpEnabled());
		form.setInterval(String.valueOf(messengerConfig.getNtpServerSynchronizeIntervalHours()));
		ArrayList<NtpServer> servers = new ArrayList<NtpServer>();
		Iterator<de.seldadex.xmlpipe.config.NtpServer> it = messengerConfig.getNtpServers().iterator();
		while (it.hasNext()) {
			de.seldadex.xmlpipe.config.NtpServer ntpServer = it.next();
			String address = ntpServer.getHostname();
			// the default NTP port is not shown
			if (ntpServer.getPort() != 123) {
				address = address + ":" + ntpServer.getPort();
			}
			servers.add(new NtpServer(address));
		}

		// The new list replaces the form's earlier list rather than being merged with it.
		form.setNtpServers(servers);

		return mapping.findForward("all");
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		this.messengerConfig = messengerConfig;
	}
}
