/*
 * Form bean for the NTP settings: an enable switch, the synchronisation interval, which defaults
 * to "24", and a list of server addresses, each either a host or host:port. ShowNtpServers fills
 * it, and validate checks the interval as a number and any explicit port.
 */
package de.seldadex.xmlpipe.admintool.messenger;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class NtpForm extends XmlPipeForm {

    private static final long serialVersionUID = -431220916249484838L;
    private boolean _enabled;

    private String _interval;
    private List<NtpServer> _ntpServers = new ArrayList<NtpServer>();

    public NtpForm() {
        _interval = "24";
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public String getInterval() {
        return _interval;
    }

    public void setInterval(String syncInterval) {
        this._interval = syncInterval;
    }

    public List<NtpServer> getNtpServers() {
        return _ntpServers;
    }

    public void setNtpServers(List<NtpServer> ntpServers) {
        _ntpServers = ntpServers;
    }

    /**
     * Grows the list with blank servers up to the requested index so that indexed request
     * properties can be set at any position; e.g. index 2 on an empty list adds three servers. A
     * null list is replaced first.
     */
    public NtpServer getNtpServer(int index) {
        if (_ntpServers == null) {
            _ntpServers = new ArrayList<NtpServer>();
        }
        if (_ntpServers.size() < index + 1) {
            for (int i = _ntpServers.size(); i < index + 1; i++) {
                _ntpServers.add(new NtpServer());
            }
        }
        return _ntpServers.get(index);
    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        super.validate(mapping, request);
        checkNumber("interval", getInterval());
        for (NtpServer ntpServer : _ntpServers) {
            // Only an address with exactly one colon has its port checked, e.g. "host:1230" checks
            // "1230"; a plain host, or one with several colons, gets no port check.
            String[] address = ntpServer.getAddress().split(":");

            if (address.length == 2) {
                checkPort("port", address[1]);
            }

        }
        return getErrors();
    }
}
