/*
 * Prepares the upload page by comparing a partner's local profile with what the registry holds for
 * it. The registry path is built from the configured registry username and the local id. The
 * registry time is read only when the profile's own remote file equals that path; otherwise, or on
 * a registry error, it stays -1. An update is flagged whenever the local and registry times
 * differ. With the registry disabled, only that flag is set.
 */
package de.seldadex.xmlpipe.admintool.partner.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowUploadToRegistry extends XmlPipeAction
{

    private IProfiles _profiles;
    private IMessengerConfig _messengerConfig;
    private PartnerRegistryClient registryClient;

    public ShowUploadToRegistry()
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
            // Registry time starts at -1 so that every branch below that skips or fails the lookup
            // leaves the "no profile" value.
            form.setRegistryLastModified(-1);

            ICppPartner profile = _profiles.getProfileForLocalId(form.getLocalID());

            // Example: username "u1" and local id "p7" give "u1/p7.xml".
            String remoteFile = _messengerConfig.getRegistryUsername() + "/" + form.getLocalID() + ".xml";
            
            try
            {
            	// Comparing from the built path means a profile whose remote file is null simply
            	// takes the else branch.
            	if(remoteFile.equals(profile.getRemoteFile()))
            	{
            		long registryLastModified = registryClient.getLastModified(remoteFile).getTime();
                    form.setRegistryLastModified(registryLastModified);
            	}
            	else{
            		form.setRegistryLastModified(-1);
            	}
                
            } catch (RegistryException re)
            {
                form.setRegistryLastModified(-1);
            }

            form.setLocalLastModified(profile.getLastModified());

            // Example: local time 5000 against registry -1 differs, so an upload is offered; equal
            // times leave the flag as it was.
            if(form.getLocalLastModified() != form.getRegistryLastModified())
            {
                form.setUpdateNeeded(true);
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

    public void setMessengerConfig (IMessengerConfig messengerConfig)
    {
        _messengerConfig = messengerConfig;
    }

    public void setRegistryClient(PartnerRegistryClient registryClient) {
        this.registryClient = registryClient;
    }
}
