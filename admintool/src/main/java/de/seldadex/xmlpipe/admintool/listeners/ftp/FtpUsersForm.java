/*
 * Form for the table of FTP exchange users, each with a user name, password and partner local id.
 * Struts fills rows through getFtpUser, which grows the list on demand, but only up to the number
 * of parameters reset counted for the current request. validate then requires every row to have a
 * name, a local id and a password that is not the untouched placeholder of a new row. Names and
 * local ids must also be unique across rows.
 */
package de.seldadex.xmlpipe.admintool.listeners.ftp;

import de.seldadex.xmlpipe.admintool.listeners.ListenerForm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class FtpUsersForm extends ListenerForm {
	private static final long serialVersionUID = 2155707691978401178L;

	private List<FtpUser> _users = new ArrayList<FtpUser>();

	// number of distinct request parameters of the current request; every
	// submitted user contributes at least one parameter
	private int _requestParameterCount = Integer.MAX_VALUE;

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// Recorded on each reset so getFtpUser can bound indexes by the size of the incoming
		// request; without a request the bound stays unlimited.
		_requestParameterCount = request != null ? request.getParameterMap().size() : Integer.MAX_VALUE;
	}

	public List<FtpUser> getUsers() {
		return _users;
	}

	public void setUsers(List<FtpUser> users) {
		_users = users;
	}

	public FtpUser getFtpUser(int index) {
		// The list is null after UpdateFtpUsers clears it on a failed save.
		if (_users == null) {
			_users = new ArrayList<FtpUser>();
		}
		if (_users.size() < (index + 1)) {
			// Negative indexes and any index not below the parameter count are rejected before
			// growing, so one row index cannot make the list larger than the request.
			if (index < 0 || index >= _requestParameterCount) {
				throw new IndexOutOfBoundsException("Index: " + index);
			}
			// Pads with empty users up to the index: with two users and index 4, users at
			// positions 2, 3 and 4 are added.
			for (int i = _users.size(); i < index + 1; i++) {
				_users.add(new FtpUser());
			}
		}
		return _users.get(index);
	}

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		super.validate(mapping, request);

		if (isRequestOk()) {
			Set<String> userNames = new HashSet<String>();
			Set<String> localIds = new HashSet<String>();
			for (FtpUser user : _users) {
				// check user names
				String userName = user.getUserName();
				if (userName == null || userName.trim().length() == 0) {
					addError(
							getMessage(_messages_for_jsp_pmr, "user.name.must.not.be.empty"));
				} else if (userNames.contains(userName)) {
					addError(
							getMessage(_messages_for_jsp_pmr, "duplicate.user.names.not.allowed"));
				} else {
					userNames.add(userName);
				}

				// check password
				String password = user.getPassword();
				if (password == null || password.trim().length() == 0) {
					addError(
							getMessage(_messages_for_jsp_pmr, "password.must.not.be.empty"));
				}
				else if (ShowFtpUsers.DUMMY_PASSWORD.equals(password)
						&& (user.getEncryptedPassword() == null || user.getEncryptedPassword().trim().length() == 0)){
					// The placeholder is accepted only when an encrypted password stands behind
					// it, as for users loaded by ShowFtpUsers; a new row still holding it is an
					// error.
					addError(
							getMessage(_messages_for_jsp_pmr, "password.must.not.be.dummy",
									ShowFtpUsers.DUMMY_PASSWORD));
				}

				// check local ID
				String localId = user.getLocalId();
				if (localId == null || localId.trim().length() == 0) {
					addError(
							getMessage(_messages_for_jsp_pmr, "localid.must.not.be.empty"));
				} else if (localIds.contains(localId)) {
					// Each partner local id may belong to only one FTP user.
					addError(
							getMessage(_messages_for_jsp_pmr, "duplicate.partner.not.allowed"));
				} else {
					localIds.add(localId);
				}
			}
		}
		return getErrors();
	}
}
