/*
 * Holds the FTP listener settings edited on the admin page as strings and validates them for
 * Struts. A blank listener port reads back as "21" and a blank data-from port as "0", so validate
 * and UpdateFtpConfig see defaults instead of empty text. When the listener is enabled, validate
 * checks each address and port on its own. Then, using only values that passed, it rejects a data
 * port or port range that would include the listener port on the same address.
 * getFtpDataConnectionPorts joins the two data ports into the single string the configuration
 * stores.
 */
package de.seldadex.xmlpipe.admintool.listeners.ftp;

import de.seldadex.xmlpipe.admintool.listeners.ListenerForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class FtpConfigForm extends ListenerForm {
	private static final long serialVersionUID = -5867161008840438734L;

	// default listener port 21
	private static final String DEFAULT_FTP_PORT = "21";
	
	// default data connection port
	private static final String DEFAULT_DATA_PORT = "0"; 
	
	private String _ftpListenerAddress;
	private String _ftpListenerPort;
	private String _ftpDataConnectionAddress;
	private String _ftpDataConnectionFromPort;
	private String _ftpDataConnectionToPort;
	private boolean _enabled;
	private boolean _secureMode; // is the listener working in secure mode

	public String getFtpDataConnectionAddress() {
		return _ftpDataConnectionAddress;
	}

	public void setFtpDataConnectionAddress(String ftpDataConnectionAddress) {
		_ftpDataConnectionAddress = ftpDataConnectionAddress;
	}

	public String getFtpDataConnectionFromPort() {
		// A null or blank value reads as "0", which validate accepts without a port check.
		if (_ftpDataConnectionFromPort == null || _ftpDataConnectionFromPort.trim().length() == 0) return DEFAULT_DATA_PORT;
		return _ftpDataConnectionFromPort;
	}

	public void setFtpDataConnectionFromPort(String ftpDataConnectionFromPort) {
		_ftpDataConnectionFromPort = ftpDataConnectionFromPort;
	}

	public String getFtpDataConnectionToPort() {
		return _ftpDataConnectionToPort;
	}

	public void setFtpDataConnectionToPort(String ftpDataConnectionToPort) {
		_ftpDataConnectionToPort = ftpDataConnectionToPort;
	}

	public String getFtpListenerAddress() {
		return _ftpListenerAddress;
	}

	public void setFtpListenerAddress(String ftpListenerAddress) {
		_ftpListenerAddress = ftpListenerAddress;
	}

	public String getFtpListenerPort() {
		if (_ftpListenerPort == null || _ftpListenerPort.trim().length() == 0) return DEFAULT_FTP_PORT;
		return _ftpListenerPort;
	}

	public void setFtpListenerPort(String ftpListenerPort) {
		_ftpListenerPort = ftpListenerPort;
	}
	
	/**
	 * Uses the raw fields, not the defaulting getters: from "50000" and to "50100" give
	 * "50000-50100", and a blank to port gives just the from value.
	 */
	public String getFtpDataConnectionPorts() {
		if (_ftpDataConnectionToPort == null || _ftpDataConnectionToPort.trim().length() == 0) {
			return _ftpDataConnectionFromPort;
		}
		return _ftpDataConnectionFromPort + "-" + _ftpDataConnectionToPort;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public boolean isSecureMode() {
		return _secureMode;
	}

	public void setSecureMode(boolean secureMode) {
		_secureMode = secureMode;
	}

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		// Errors found below are collected and returned together through getErrors at the end.
		super.validate(mapping, request);
		
		// A disabled listener is saved without its address and port values, so none of them are
		// checked.
		if (isEnabled()) {
			// field validation checks the syntax
			// get isolated results
			boolean ftpIpOK = checkIP("FTP Listener IP-Address (1)", getFtpListenerAddress(), true);
			boolean ftpPortOK = checkPort("FTP Listener Port (1)", getFtpListenerPort());
			boolean ftpDataIPOK = checkIP("Data Connection IP-Address (2)", getFtpDataConnectionAddress(), true);
			
			boolean fromPortOK;
			// The default "0" skips checkPort and counts as valid.
			if (DEFAULT_DATA_PORT.equals(getFtpDataConnectionFromPort())) {
				fromPortOK = true;
			} else {
				fromPortOK = checkPort("Data Connection Port (2)", getFtpDataConnectionFromPort());
			}
			// Stays false when no to port is given, which also skips the range block below.
			boolean toPortOK = false;
			if (getFtpDataConnectionToPort() != null && getFtpDataConnectionToPort().trim().length() > 0) {
				toPortOK = checkPort("Data Connection Port (2)", getFtpDataConnectionToPort());
			} else if (ftpIpOK && ftpPortOK && ftpDataIPOK && fromPortOK) {
				// if no range is defined -> check duplicate port
				int ftpPort = Integer.parseInt(getFtpListenerPort());
				// Parsing is only reached once checkPort accepted both values. Without a range,
				// the listener and the single data port clash when both addresses are equal and
				// the ports match, e.g. 21 and 21.
				int fromPort = Integer.parseInt(getFtpDataConnectionFromPort());

				if (getFtpListenerAddress().equals(getFtpDataConnectionAddress()) && ftpPort == fromPort) {
					addError(
							getLocalizedLabel("FTP Listener"),
							getMessage(_messages_for_jsp_pmr, "duplicate.port.for.ip",
									getFtpListenerAddress(), ftpPort));
				}
			}

			// check port range and listener port not in range
			if (fromPortOK && toPortOK) {
				int fromPort = Integer.parseInt(getFtpDataConnectionFromPort());
				int toPort = Integer.parseInt(getFtpDataConnectionToPort());

				// With from 2000 and to 1999 this reports not.valid.port followed by "2000-1999".
				if (toPort < fromPort) {
					addError(getLocalizedLabel("Data Connection Port (2)"),
							getMessage(_messages_for_jsp_pmr, "not.valid.port") + ": " + getFtpDataConnectionPorts());
				} else if (ftpIpOK && ftpPortOK && ftpDataIPOK) {
					// check that the listener is not in the port range
					int ftpPort = Integer.parseInt(getFtpListenerPort());
					// With from 2000 and to 2100 on the same address, a listener port of 2050
					// falls inside the range and is reported as a duplicate port, while 2101 would
					// pass.
					if (getFtpListenerAddress().equals(getFtpDataConnectionAddress())
							&& (ftpPort >= fromPort && ftpPort <= toPort)) {
						addError(
								getLocalizedLabel("FTP Listener"),
								getMessage(_messages_for_jsp_pmr, "duplicate.port.for.ip",
										getFtpListenerAddress(), ftpPort));
					}
				}
			}
		}
		return getErrors();
	}
}
