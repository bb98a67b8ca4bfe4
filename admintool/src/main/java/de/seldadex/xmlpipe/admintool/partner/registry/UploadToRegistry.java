/*
 * Uploads one partner's local profile to the partner registry through the profile updater, when
 * the registry client reports itself enabled. Failures are reported in three ways. A
 * ProfileException while reading the profile shows a read error. A RegistryException from the
 * upload is logged with the profile's public file and shown as an upload error. Any other
 * exception reaches the outer catch and is logged as a connection failure. Each failure marks the
 * form unsuccessful. Success sets a success message and marks it successful. All paths forward to
 * "all".
 */
package de.seldadex.xmlpipe.admintool.partner.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.registry.IRegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadToRegistry extends XmlPipeAction
{
    /**
     * Logs under a fixed channel name rather than the class name.
     */
    private static final Logger LOG =  LoggerFactory.getLogger("Messenger.UploadToRegistry");
    private IProfiles _profiles;
    private PartnerRegistryClient registryClient;
    private IRegistryProfileUpdater registryProfileUpdater;

    public UploadToRegistry()
    {
    }

    @Override
    public ActionForward execute (ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        super.execute(actionMapping, actionForm, request, response);
        PartnerRegistryBean form = (PartnerRegistryBean) actionForm;

        if(registryClient.isRegistryEnabled())
        {
            form.setRegistryEnabled(true);

            // Kept outside the try blocks so the outer catch can use the display name once the
            // lookup has succeeded.
            ICppPartner profile = null;
            try
            {
                try
                {
                   profile = _profiles.getProfileForLocalId(form.getLocalID());
                } catch (ProfileException pe)
                {
                    addError(getMessage(_messages_for_jsp_pmr, "registryConf.error.while.reading.profile.for.partner", form.getLocalID(), getMessage(pe)));
                    form.setUpdateSuccessful(false);
                    // Returns at once so no upload is tried without a profile.
                    return actionMapping.findForward("all");
                }

                try
                {
                    registryProfileUpdater.uploadLocalPartner(profile);
                    // Reached only when the upload returns without an exception, so the success
                    // message never follows a failed upload.
                    setSuccess(getMessage(_messages_for_jsp_pmr, "registryConf.successfully.uploaded.profile.for.partner", profile.getDisplayName()));
                    form.setUpdateSuccessful(true);
                } catch (RegistryException re)
                {
                    LOG.error("could not upload partner profile {}", profile.getFilePublic());
                    addError(getMessage(_messages_for_jsp_pmr, "registryConf.error.while.uploading.profile.for.partner", profile.getDisplayName(), getMessage(re)));
                    form.setUpdateSuccessful(false);
                    // The return leaves the method from inside the inner catch, so the outer catch
                    // does not report this failure a second time.
                    return actionMapping.findForward("all");
                }
            }
            catch (Exception e)
            {
                LOG.error("could not connect to partner registry: {}", e.getMessage());
                // Uses the local id when the profile is still null, since an exception before or
                // during the lookup leaves nothing to name.
                addError(getMessage(_messages_for_jsp_pmr, "registryConf.error.while.uploading.profile.for.partner", profile != null ? profile.getDisplayName() : form.getLocalID(), getMessage(e)));
                form.setUpdateSuccessful(false);
            }
        } else
        {
            form.setRegistryEnabled(false);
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

    public void setRegistryProfileUpdater(IRegistryProfileUpdater registryProfileUpdater) {
        this.registryProfileUpdater = registryProfileUpdater;
    }
}
