/*
 * Works out which remote profile the user picked from the request's parameter names, asks the
 * registry updater to refresh that profile, and reports the outcome as a success message. Only the
 * first parameter found that starts with "update." counts. The profile is matched against the
 * remote file name of every remote profile. Without a selection or a match, no message is set, and
 * the action still forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.registry.IRegistryProfileUpdater;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateProfileFromRegistry extends XmlPipeAction {

	private IProfiles _profiles;
	private IRegistryProfileUpdater _updater;

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.execute(actionMapping, actionForm, request, response);

		// the selected profile comes from an image button named "update.<remoteFile>.x"
		String selectedProfile = null;
		for (Enumeration<?> param = request.getParameterNames(); param
				.hasMoreElements();) {
			String key = (String) param.nextElement();
			if (key.startsWith("update.")) {
				// Drops the 7-character "update." prefix and the 2-character ".x" suffix that an
				// image button adds: "update.abc.xml.x" gives "abc.xml".
				selectedProfile = key.substring(7, key.length() - 2);
				break;
			}
		}

		if (selectedProfile != null && selectedProfile.length() > 0) {
			ICppPartner[] partners = _profiles.getAllRemoteProfiles();
			for (int i = 0; i < partners.length; i++) {
				if (selectedProfile.equals(partners[i].getRemoteFile())) {
					ICppPartner newPartner = _updater.updateProfile(partners[i]);
					// A null result means the profile was already current. The method returns at
					// once and stops checking further partners.
					if (newPartner == null) {
						setSuccess(getMessage(
								_messages_for_jsp_pmr,
								"registryConf.profile.is.already.uptodate",
								partners[i].getDisplayName()));
						return actionMapping.findForward("all");
					}
					// The loop keeps running after a successful update, so another partner with
					// the same remote file would be updated too, and its message would replace
					// this one.
					setSuccess(getMessage(
							_messages_for_jsp_pmr,
							"registryConf.successfully.downloaded.and.updated.profile.for.partner",
							newPartner.getDisplayName()));
				}
			}
		}

		return actionMapping.findForward("all");
	}

	/** Set all partner profiles. */
	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

	/** Set updater for profiles that come from the registry. */
	public void setRegistryProfileUpdater(IRegistryProfileUpdater updater) {
		_updater = updater;
	}
}
