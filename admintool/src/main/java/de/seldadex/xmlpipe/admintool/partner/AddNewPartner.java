/*
 * Creates a new local or remote partner profile from the Add Partner form submission. The entered
 * id is normalized with Messenger.getFixedFilename and lowercased, then checked against existing
 * profile ids and internal ids. Only after both checks pass does createNewPartner build the
 * partner, apply default schema sets, pipeline and packaging options, and save it. On success the
 * normalized id is stored as "localID" in both the session and the request, where
 * ShowLocalPartners later reads the session copy to preselect it; failures forward to "failure".
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddNewPartner extends XmlPipeAction
{
	private static final String FORWARD_LOCAL = "local";
	private static final String FORWARD_NONLOCAL = "nonlocal";

	private IProfiles _profiles;
	private IUIConfig _uiConfig;

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req,
		HttpServletResponse res)
		throws Exception
	{
		super.execute(mapping, form, req, res);

		AddPartnerForm aform = (AddPartnerForm) form;
		String localId = aform.getNewLocalID();
		// Any value other than exactly "local", including null, makes a remote partner.
		boolean isLocal = "local".equals(aform.getLocalRemote());
		String fixedLocalId = Messenger.getFixedFilename(localId).toLowerCase();
		//validate localId
		try
		{
			// The profile lookup uses the normalized id, while the internal-id lookup uses the
			// trimmed raw input; a hit on either stops before anything is created.
			if (_profiles.containsProfile(fixedLocalId))
			{
				throw new ProfileStoreAccessException(22002, new String[] { localId }, "Local Id '" + localId + "' already in use. Please use another one.");
			} else if (_profiles.containsProfileWithInternalId(localId)) {
				throw new ProfileStoreAccessException(22002, new String[] { localId }, "Internal Id '" + localId + "' already in use. Please use a different local id.");
			}
		} catch (Exception x)
		{
			// The duplicate-id exceptions thrown above are caught here too, so they are reported
			// the same way as store errors.
			addError(x);
			return mapping.findForward("failure");
		}
		try
		{
			ICppPartner ph = createNewPartner(aform, fixedLocalId, isLocal);
			ph.save();
		} catch (Exception x)
		{
			addError(x);
			return mapping.findForward("failure");
		}
		String typeStr = "non.local";
		if (isLocal)
		{
			typeStr = "local";
		}
		setSuccess(getMessage(_messages_for_jsp_pmr, "partner.was.successfully.created", getMessage(_messages_for_jsp_pmr, typeStr), fixedLocalId));
		aform.setLocalRemote("local");
		req.getSession().setAttribute("localID", fixedLocalId);
		req.setAttribute("localID", fixedLocalId);

		if (isLocal)
		{
			return (mapping.findForward(FORWARD_LOCAL));
		} else
		{
			return (mapping.findForward(FORWARD_NONLOCAL));
		}

	}

	/**
	 * Only a failure while creating the partner object is wrapped in a ProfileException. Failures
	 * while applying schema sets, preferred ids or options are caught one block at a time, so the
	 * partner is still returned with whatever defaults could be set. The partner is not saved
	 * here; the caller calls save().
	 */
	private ICppPartner createNewPartner(AddPartnerForm form, String localId, boolean isLocal)
		throws ProfileException
	{
		ICppPartner ph = null;
		try
		{
			String gName = form.getNewLocalID();
			// The raw form input is passed alongside the normalized id, and the store chooses the
			// unique display name from them.
			String pName = _profiles.getUniqueDisplayName(localId, gName);
			if (isLocal)
			{
				ph = _profiles.createNewLocalPartner(localId, gName, pName);
			} else
			{
				ph = _profiles.createNewRemotePartner(localId, gName, pName);
			}
			// Writes back the id the store actually assigned, so the form shows the stored partner
			// id rather than the typed text.
			form.setNewLocalID(ph.getLocalId());

			try
			{
				ph.setAllSupportedSchemaSets();
			} catch (Exception x)
			{
			}
			try
			{
				String preferredPipelineId = _uiConfig.getPreferredPipelineId();
				if (preferredPipelineId != null)
				{
					try
					{
						// An unknown preferred pipeline id is skipped, and setAllPipelineOptions
						// still runs afterwards.
						ph.setPreferredPipelineId(preferredPipelineId);
					} catch (PipelineIdNotFoundException x)
					{

					}
				}
				ph.setAllPipelineOptions(true);
			} catch (Exception x)
			{
			}
			try
			{
				String preferredPipelineId = _uiConfig.getPreferredPackageId();
				if (preferredPipelineId != null)
				{
					try
					{
						ph.setPreferredPackagingId(preferredPipelineId);
					} catch (PackageIdNotFoundException x)
					{
					}
				}
				ph.setAllPackagingOptions(true);
			} catch (Exception x)
			{
			}
		} catch (Exception gse)
		{
			throw new ProfileException(-1, "Could not create partner. " + gse.getMessage(), gse);
		}
		return ph;
	}

	public void setProfiles(IProfiles profiles)
	{
		_profiles = profiles;
	}

	public void setUIConfig(IUIConfig uiConfig)
	{
		_uiConfig = uiConfig;
	}

}
