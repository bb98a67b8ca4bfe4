/*
 * Deletes a partner profile chosen on the Remove Partner form, together with its agreements and
 * certificate-expiry events. For a non-remote profile it first asks the registry client to delete
 * the profile's remote file. If that fails, deletion still continues and a warning event linking
 * to WaitForRegistry.jsp is recorded instead. An unknown id and every other outcome end at the
 * "all" forward, with errors reported through addError.
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeletePartner extends XmlPipeAction {
	private static Log _log = LogFactory.getFactory().getInstance(
			"Messenger.DeletePartner");

	private IAgreements _agreements;
	private IProfiles _profiles;
	private IEventLogDAO _eventLogDAO;
	private PartnerRegistryClient registryClient;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		super.execute(mapping, form, req, res);

		RemovePartnerForm aform = (RemovePartnerForm) form;

		String id = aform.getLocalID();
		try {
			// An id with no profile is not treated as an error: the action returns to the list
			// without any message.
			if (!_profiles.containsProfile(id))
			{
				return (mapping.findForward("all"));
			}

			if (!_profiles.getProfileForLocalId(id).isRemote())
			{
				try
				{
					deleteProfileFromRegistry(_profiles.getProfileForLocalId(id).getRemoteFile());
				} catch (Exception x)
				{
					// handle problem (e.g. timeout, partner is down)
					_log.error("Could not delete profile from registry: " + x.getMessage());
					// Example: id "shop1" gives the event id "registry.delete.profile.shop1". An
					// older event with that id is removed first, so only the fresh warning
					// remains.
					String eventID = "registry.delete.profile." + id;
					try
					{
						_eventLogDAO.deleteEvent(eventID); //in case there is a stale event
					} catch (Exception x2)
					{
					}
					try
					{
						_eventLogDAO.writeWarning(eventID,
								"registry.delete.profile.component",
								"registry.delete.profile.warning.description",
								null,
								new String[] { _profiles.getProfileForLocalId(id).getDisplayName() },
								"/private/registry/WaitForRegistry.jsp");
					} catch (Exception x2)
					{
						_log.error("Could not write event: " + x2.getMessage());
					}
				}
			}
			_agreements.removeAgreements(id);
			_profiles.deleteProfile(id);
			// The trailing % is the wildcard of the like-id match, so for id "shop1" every event
			// id beginning with "certexpirecheck;expired;shop1;" is removed.
			_eventLogDAO.deleteForLikeId("certexpirecheck;expired;" + id + ";%");
			_eventLogDAO.deleteForLikeId("certexpirecheck;willexpire;" + id + ";%");
			setSuccess(getMessage(_messages_for_jsp_pmr,
					"success.configuration.changed"));
		} catch (Exception x) {
			// An exception from a later step leaves the earlier steps done, for example agreements
			// removed while the profile still exists.
			addError(x);
		}
		return mapping.findForward("all");
	}

	/**
	 * A null or empty remote file means there is nothing to delete. Registry and other errors (e.g.
	 * an unreachable registry) are logged and rethrown.
	 */
	private void deleteProfileFromRegistry(String remoteFile) throws Exception
	{
		if (remoteFile != null && remoteFile.length() > 0)
		{
			try
			{
				registryClient.deleteFile(remoteFile);
			} catch (RegistryException x)
			{
				_log.error(x.getMessage());
				throw x;
			} catch (Exception x)
			{
				_log.error(x.toString());
				throw x;
			}
		}
	}

	public void setAgreements(IAgreements agr) {
		_agreements = agr;
	}

	public void setProfiles(IProfiles p) {
		_profiles = p;
	}

	public void setEventLogDAO(IEventLogDAO eventLogDAO) {
		_eventLogDAO = eventLogDAO;
	}

	public void setRegistryClient(PartnerRegistryClient client)
	{
		registryClient = client;
	}

}
