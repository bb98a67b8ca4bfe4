/*
 * Struts action behind the FTP users page buttons. When isRequestOk holds, every row in
 * FtpUsersForm becomes an FtpExchangeUser, the whole list replaces the stored users and is
 * written, and the action forwards to "success". Otherwise a create button press adds an empty
 * row, and a "delete." parameter removes the row whose index it names. Rows are edited in the
 * form's own list, so the redisplayed page reflects the change.
 */
package de.seldadex.xmlpipe.admintool.listeners.ftp;

import de.callalor.securelistener.ftp.FtpExchangeUser;
import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateFtpUsers extends AbstractListenerAction {

	/**
	 * Prefix of the delete button parameter, followed by the row index, e.g. "delete.3".
	 */
	private static final String REQ_PARAM_DELETE_PREFIX = "delete.";

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		FtpUsersForm form = (FtpUsersForm) actionForm;
		List<FtpUser> ftpUsers = form.getUsers();
		// Null after a failed save cleared the list.
		if (ftpUsers == null) {
			ftpUsers = new ArrayList<FtpUser>();
			form.setUsers(ftpUsers);
		}

		int deleteUserIndex = determineDeleteUserIndex();
		if (isRequestOk()) {
			try {
				List<FtpExchangeUser> exchangeUsers = new ArrayList<FtpExchangeUser>();
				for (FtpUser ftpUser : ftpUsers) {
					FtpExchangeUser user = new FtpExchangeUser();
					user.setUserName(ftpUser.getUserName());
					user.setPartnerLocalId(ftpUser.getLocalId());

					String password = ftpUser.getPassword();
					// A new or changed password is stored as given. The placeholder or a null
					// password falls back to the stored encrypted value when one exists; otherwise
					// the raw value is passed on.
					if (password != null && !ShowFtpUsers.DUMMY_PASSWORD.equals(password)) {
						user.setPassword(password);
					}
					else {
						// check if there is a encrypted password
						String encryptedPassword = ftpUser.getEncryptedPassword();
						if (encryptedPassword != null && encryptedPassword.trim().length() > 0){
							user.setEncryptedPassword(encryptedPassword);
						}
						else{
							user.setPassword(password);
						}
					}
					exchangeUsers.add(user);
				}

				// Replaces the full user set, so rows deleted on the page are gone from the saved
				// configuration.
				FtpExchangeUserProperties properties = new FtpExchangeUserProperties(exchangeUsers);
				listenerConfig.setFtpExchangeUserProperties(properties);

				listenerConfig.updateFtpUserProperties();
				setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
				return actionMapping.findForward("success");
			} catch (Exception e) {
				// Clears the rows; FtpUsersForm.getFtpUser recreates the list when the form is
				// filled again.
				form.setUsers(null);
				addError(e);
				if (e instanceof ListenerConfigException) {
					form.setShowLinks(true);
				}
			}
		} else {
			// check if we get values from the 'create' button:
			if (httpServletRequest.getParameter("create.x") != null) {
				FtpUser user = new FtpUser();
				ftpUsers.add(user);
			} else if (deleteUserIndex != -1){
				// deleteUserIndex is -1 when no delete parameter was found.
				ftpUsers.remove(deleteUserIndex);
			}
		}

		return actionMapping.findForward("all");
	}

	private int determineDeleteUserIndex() {
		int index = -1;
		// Reads the inherited _httpServletRequest, not the execute argument. "delete.3" and
		// "delete.3.x" both yield 3; the first matching parameter ends the scan, and a non-numeric
		// index leaves -1.
		for (Enumeration<?> params = _httpServletRequest.getParameterNames(); params.hasMoreElements();) {
			String param = (String) params.nextElement();
			if (param.startsWith(REQ_PARAM_DELETE_PREFIX)) {
				try {
					index = Integer.parseInt(param.split("\\.")[1]);
				} catch (NumberFormatException e) {
				}
				break;
			}
		}
		return index;
	}
}
