/*
 * Handles the two submits of the registry form. When isRequestOk() holds, every form value is
 * written to the messenger configuration and saved with one update() call. A JAXBException gives a
 * save error. Otherwise, if the "synchronize.x" image button was pressed, deleted profiles are
 * cleaned up, all profiles are updated from the registry, and the counts are reported. The
 * password field may hold the nine-asterisk mask from ShowRegistryConfig; getCurrentPassword turns
 * it back into the stored password so the mask is never saved.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.registry.IRegistryProfileCleanUp;
import de.seldadex.xmlpipe.registry.IRegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** 
 * Update base registry configuration from a submitted form or synchronize profiles with the registry.
 *
 */
public class UpdateRegistryConfig extends XmlPipeAction {

	private static final String FORWARD_DOWNLOAD = "download";

	private IMessengerConfig _messengerConfig;
	private IRegistryProfileUpdater _registryProfileUpdater;
	private IRegistryProfileCleanUp _registryProfileCleanUp;

	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.execute(actionMapping, actionForm, request, response);

		RegistryConfigForm form = (RegistryConfigForm) actionForm;

		if (isRequestOk()) {
			try {
				_messengerConfig.setRegistryDownloadEnabled(form
						.isAutomaticPartnerUpdateEnabled());
				_messengerConfig.setAutomaticAgreementUpdateEnabled(form
						.isAutomaticAgreementUpdateEnabled());
				// A non-numeric interval makes parseInt throw NumberFormatException. Only
				// JAXBException is caught here, so it leaves execute.
				_messengerConfig.setRegistryDownloadInterval(Integer
						.parseInt(form.getDownloadInterval()));
				_messengerConfig.setRegistryURL(form.getUrl());
				_messengerConfig.setRegistryUsername(form.getUsername());
				_messengerConfig.setRegistryPassword(getCurrentPassword(form
						.getPassword()));
				_messengerConfig.setRegistryPartnerCreationEnabled(form
						.isPartnerCreation());
				_messengerConfig.setRegistryCleanUpEnabled(form
						.isPartnerCleanUp());
				// update() runs only after every setter, so all the changed values are saved in
				// one step.
				_messengerConfig.update();
				setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
			} catch (JAXBException je) {
				addError(getMessage(_messages_for_jsp_pmr, "registry.could.not.save"));
				return actionMapping.findForward("all");
			}
		} else if (request.getParameter("synchronize.x") != null) {
			try {
				// Clean-up runs before the update pass. A RegistryException from either one skips
				// the rest, including the success message.
				_registryProfileCleanUp.cleanUpDeletedProfiles();

				RegistryProfileUpdater.SynchronizeResult synchronizeResult =
						_registryProfileUpdater.updateProfiles(true);

				// The message arguments are, in order: updated remote partners, all remote
				// partners, updated local partners, all local partners.
				setSuccess(getMessage(_messages_for_jsp_pmr, "registryConf.synchronization.of.profiles",
						String.valueOf(synchronizeResult.getUpdatedRemoteRegistryPartnerCount()),
						String.valueOf(synchronizeResult.getRegistryRemotePartnerCount()),
						String.valueOf(synchronizeResult.getUpdatedLocalRegistryPartnerCount()),
						String.valueOf(synchronizeResult.getRegistryLocalPartnerCount())));
			} catch (RegistryException re) {
				addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.update.profiles",
						getMessage(re)));
			}
			// This check is reached after success and failure alike. Any password that is not the
			// mask sends the user to the "download" forward instead of "all".
			if (!"*********".equals(form.getPassword())) {
				return actionMapping.findForward(FORWARD_DOWNLOAD);
			}
		}

		return actionMapping.findForward("all");
	}

	/**
	 * Returns the stored password when the input equals the mask, and otherwise the input itself,
	 * null or empty included. Any exception while reading the stored password is rethrown as
	 * JAXBException, so execute reports it as a save failure.
	 */
	private String getCurrentPassword(final String dbPassword)
			throws JAXBException {
		if ("*********".equals(dbPassword)) {
			try {
				return _messengerConfig.getRegistryPassword();
			} catch (Exception e) {
				throw new JAXBException(e.getMessage());
			}
		}
		return dbPassword;
	}

	/** Set configuration of messenger. */
	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}

	/** Set updater for profiles that come from the registry. */
	public void setRegistryProfileUpdater(IRegistryProfileUpdater registryProfileUpdater) {
		_registryProfileUpdater = registryProfileUpdater;
	}

	/** Set clean up of deleted profiles from registry. */
	public void setRegistryProfileCleanUp(IRegistryProfileCleanUp registryProfileCleanUp) {
		_registryProfileCleanUp = registryProfileCleanUp;
	}
}
