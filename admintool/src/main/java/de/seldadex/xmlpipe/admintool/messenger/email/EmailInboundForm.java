/*
 * Holds and checks the inbound mail settings posted from the admin page: protocol, server, user,
 * password, poll interval and folder. Each setter trims its input and keeps null as null, so
 * validate treats blank and whitespace-only entries alike as empty strings. validate rejects a
 * missing server or a protocol outside the four allowed names. It also fills in a default folder,
 * so the folder is only complete once validate has run on the form.
 */
package de.seldadex.xmlpipe.admintool.messenger.email;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class EmailInboundForm extends XmlPipeForm {
	private static final long serialVersionUID = 5072186190560920139L;

	private String _protocol;
	private String _server;
	private String _user;
	private String _passwd;
	private String _interval;
	private String _folder;

	public String getProtocol() {
		return _protocol;
	}

	public void setProtocol(String protocol) {
		_protocol = (protocol != null ? protocol.trim() : null);
	}

	public String getServer() {
		return _server;
	}

	public void setServer(String server) {
		_server = (server != null ? server.trim() : null);
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String user) {
		_user = (user != null ? user.trim() : null);
	}

	public String getPassword() {
		return _passwd;
	}

	public void setPassword(String password) {
		_passwd = (password != null ? password.trim() : null);
	}

	public String getInterval() {
		return _interval;
	}

	public void setInterval(String interval) {
		_interval = (interval != null ? interval.trim() : null);
	}

	public String getFolder() {
		return _folder;
	}

	public void setFolder(String folder) {
		_folder = (folder != null ? folder.trim() : null);
	}

	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		super.validate(mapping, request);

		// The value check sits in the else branch, so an empty protocol yields only the fill-out
		// message, not both errors.
		if (_protocol == null || _protocol.equals("")) {
			addError(
					getMessage(_label_pmr, "protocol"),
					getMessage(_messages_for_jsp_pmr, "fill.out.protocol.field"));
		}
		else if (!_protocol.equalsIgnoreCase("imap") && !_protocol.equalsIgnoreCase("imaps")
				&& !_protocol.equalsIgnoreCase("pop3") && !_protocol.equalsIgnoreCase("pop3s")) {
			// The comparison ignores case, so "IMAPS" or "Pop3" pass, and the value is kept as
			// typed, not lowercased.
			addError(
					getMessage(_label_pmr, "protocol"),
					getMessage(_messages_for_jsp_pmr, "allowed.values.pop3.and.imap"));
		}

		if (_server == null || _server.equals("")) {
			addError(
					getMessage(_label_pmr, "server"),
					getMessage(_messages_for_jsp_pmr, "fill.out.server.field"));
		}
		
		// A blank interval is accepted here; UpdateEmailInboundConfig later stores it as 0.
		if(_interval != null && !_interval.equals("")) {
			checkNumber("Interval",_interval);			
		}

		// This changes the form itself rather than reporting an error, so after validate the
		// folder is never blank.
		if(_folder == null || _folder.equals("")) {
			_folder = "INBOX";
		}
		
		return (getErrors());
	}
}
