/*
 * Shows whether a partner's local profile differs from its copy in the partner registry. When the
 * registry client reports itself enabled, the action looks up the profile by local id. If the
 * profile names a remote file, it reads the registry's last-modified time and compares it with the
 * local one. The update flag is raised when the times differ or the local profile is dirty. A
 * registry read failure for a non-local partner marks the profile deleted. A failed local lookup
 * adds an error message. Every path forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowUpdateFromRegistry extends XmlPipeAction
{

    private IProfiles _profiles;
    private PartnerRegistryClient registryClient;

    public ShowUpdateFromRegistry()
    {
    }

    @Override
    public ActionForward execute (ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        super.execute(actionMapping, actionForm, request, response);
        PartnerRegistryBean form = (PartnerRegistryBean) actionForm;

        boolean registryEnabled = registryClient.isRegistryEnabled();

        form.setRegistryEnabled(registryEnabled);


        if(registryEnabled)
        {
            try
            {
                // A ProfileException from the lookup is caught below and turned into the "local
                // profile missing" error.
                ICppPartner partner = (_profiles.getProfileForLocalId(form.getLocalID()));

                // Only partners with a non-empty remote path are checked against the registry; all
                // others get the reset branch below.
                if(partner != null && partner.getRemoteFile() != null && partner.getRemoteFile().length()>0)
                {
                    try
                    {
                        // The registry returns a Date; getTime turns it into milliseconds so it
                        // compares directly with the local long value.
                        long registryLastModified = registryClient.getLastModified(partner.getRemoteFile()).getTime();
                        form.setRegistryLastModified(registryLastModified);
                    } catch (RegistryException re)
                    {
                        if(partner.isLocal())
                        {
                            // A local partner with no readable registry copy keeps going with -1,
                            // which normally differs from the local time and so flags an update.
                            form.setRegistryLastModified(-1);
                        }
                        else
                        {
                            // profile has been deleted from partner repository.
                            form.setProfileDeleted(true);
                            // The early return skips setting the local time and the update flag,
                            // so the page sees only the deleted marker.
                            return actionMapping.findForward("all");
                        }
                    }

                    form.setLocalLastModified(partner.getLastModified());

                    // Times must match exactly: registry 1000 and local 1000 with a clean profile
                    // leave the flag untouched, while 1000 against 1001 or a dirty profile sets
                    // it.
                    if(form.getRegistryLastModified() != form.getLocalLastModified() || partner.isDirty())
                    {
                        form.setUpdateNeeded(true);
                    }

                } else {
                    // Both times become -1 so the page shows "No profile available" for each side
                    // and offers no update.
                    form.setRegistryEnabled(true);
                    form.setUpdateNeeded(false);
                    form.setLocalLastModified(-1);
                    form.setRegistryLastModified(-1);
                }
            } catch (ProfileException e)
            {
                addError(getMessage(_messages_for_jsp_pmr,"registry.local.profile.missing"));
            }

        }

        return actionMapping.findForward("all");
    }

    public void setProfiles (IProfiles profiles)
    {
        _profiles = profiles;
    }

    public void setRegistryClient(PartnerRegistryClient registryClient) {
        this.registryClient = registryClient;
    }
}
