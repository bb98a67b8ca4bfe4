/*
 * Struts action that loads the stored FTP exchange users into FtpUsersForm and the selectable
 * partners into the session. Partners come from all profiles in loopback mode and otherwise only
 * from remote profiles. They are kept sorted in a TreeSet for the page and indexed by local id for
 * lookup. Users whose partner local id matches none of these partners are left out of the form.
 * Stored encrypted passwords are never put in the form as text; the row gets DUMMY_PASSWORD
 * instead, which FtpUsersForm and UpdateFtpUsers recognise.
 */
package de.seldadex.xmlpipe.admintool.listeners.ftp;

import de.callalor.securelistener.ftp.FtpExchangeUser;
import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowFtpUsers extends AbstractListenerAction {
	private IProfiles _profiles;

	private IMessengerConfig _messengerConfig;

	private static final String SESSION_ATTR_PARTNER_MODELS = "partnerModels";
	/**
	 * Placeholder standing in for an existing encrypted password; UpdateFtpUsers keeps the
	 * encrypted value when it comes back unchanged.
	 */
	protected static final String DUMMY_PASSWORD = "***********";

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
			throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		FtpUsersForm form = (FtpUsersForm)actionForm;

		try {
			// read configurations
			FtpExchangeUserProperties properties = listenerConfig.getFtpExchangeUserProperties(true);
			// Keyed by local id; a later partner with the same local id replaces the earlier
			// entry.
			Map<String, PartnerModel> hshMapPartners = new HashMap<>();

			TreeSet<PartnerModel> partnerModels = new TreeSet<>();
			ICppPartner[] allPartner;
			if (_messengerConfig.isLoopback()) {
				allPartner = _profiles.getAllProfiles();
			}
			else{
				allPartner = _profiles.getAllRemoteProfiles();
			}

			for (ICppPartner partner : allPartner) {
				PartnerModel partnerModel = new PartnerModel();
				partnerModel.setDisplayName(partner.getDisplayName());
				partnerModel.setLocalId(partner.getLocalId());
				partnerModels.add(partnerModel);
				hshMapPartners.put(partnerModel.getLocalId(), partnerModel);
			}
			// Stored before the users are read, so the partner list is in the session even if
			// reading the users fails.
			httpServletRequest.getSession().setAttribute(SESSION_ATTR_PARTNER_MODELS, partnerModels);
			// fill form
			List<FtpExchangeUser> exchangeUsers = properties.getFtpExchangeUsers();
			List<FtpUser> ftpUsers = new ArrayList<FtpUser>(exchangeUsers.size());
			for (FtpExchangeUser exchangeUser : exchangeUsers) {
				FtpUser ftpUserModel = new FtpUser();
				ftpUserModel.setUserName(exchangeUser.getUserName());
				// handle encrypted password
				String encryptPass = exchangeUser.getEncryptedPassword();
				// A user without an encrypted password keeps a null password and fails
				// FtpUsersForm validation until one is entered.
				if (encryptPass != null && encryptPass.length() > 0) {
					ftpUserModel.setPassword(DUMMY_PASSWORD); // just a dummy
					ftpUserModel.setEncryptedPassword(exchangeUser.getEncryptedPassword());
				}

				ftpUserModel.setLocalId(exchangeUser.getPartnerLocalId());

				// Users not matched here are dropped from the form, and since UpdateFtpUsers
				// stores only the users held in the form, they are not written back on the next
				// save.
				if(hshMapPartners.get(ftpUserModel.getLocalId())!=null){
					ftpUsers.add(ftpUserModel);

				}

			}

			form.setUsers(ftpUsers);

		} catch (Exception e) {
			// On failure the form holds no users rather than a partial list.
			form.setUsers(new ArrayList<FtpUser>(0));
			addError(e);
			if (e instanceof ListenerConfigException) {
				form.setShowLinks(true);
			}
		}
		return actionMapping.findForward("all");
	}

	/**
	 * Both dependencies are set from outside before execute runs; execute uses them without a null
	 * check.
	 */
	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}
}
