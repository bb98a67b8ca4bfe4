/*
 * Downloads the registry copy of one partner profile and hands it to the profile updater to
 * replace the local one. Unlike the other registry actions, it decides whether the registry is
 * enabled from the messenger configuration itself. A URL, a username and a password must all be
 * set. On success it shows a message with the updated partner's display name and marks the form
 * successful. A null result from the updater and any exception both report failure instead.
 */
package de.seldadex.xmlpipe.admintool.partner.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.registry.IRegistryProfileUpdater;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateFromRegistry extends XmlPipeAction
{

    private IMessengerConfig _messengerConfig;
    private IProfiles _profiles;
    private IRegistryProfileUpdater _updater;

    public UpdateFromRegistry()
    {
    }

    @Override
    public ActionForward execute (ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        super.execute(actionMapping, actionForm, request, response);
        PartnerRegistryBean form = (PartnerRegistryBean) actionForm;

        // Null and empty count the same; one missing setting is enough to treat the registry as
        // disabled.
        if(_messengerConfig.getRegistryURL() == null ||
           _messengerConfig.getRegistryURL().length() == 0 ||
           _messengerConfig.getRegistryUsername() == null ||
           _messengerConfig.getRegistryUsername().length() == 0 ||
           _messengerConfig.getRegistryPassword() == null ||
           _messengerConfig.getRegistryPassword().length() == 0)
        {
            form.setRegistryEnabled(false);
        }
        else
        {
            form.setRegistryEnabled(true);

            // Declared outside the try so the catch can still name the partner, falling back to
            // the local id when the lookup never returned.
            ICppPartner profile = null, newPartner = null;
            try
            {
                profile = _profiles.getProfileForLocalId(form.getLocalID());
                // A null result is treated as a failed save; the error then carries an empty
                // detail text in place of an exception message.
                newPartner = _updater.updateProfile(profile);
                if (newPartner != null)
                {
                    setSuccess(getMessage(_messages_for_jsp_pmr, "registryConf.successfully.downloaded.and.updated.profile.for.partner", newPartner.getDisplayName()));
                    form.setUpdateSuccessful(true);
                }
                else
                {
                    addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.save.profile.for.partner", profile != null ? profile.getDisplayName() : form.getLocalID(), ""));
                    form.setUpdateSuccessful(false);

                }
            }
            catch (Exception e)
            {
                // Catches everything from both the lookup and the update, so no exception leaves
                // this action and the page always gets a status.
                addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.save.profile.for.partner", profile != null ? profile.getDisplayName() : form.getLocalID(), getMessage(e)));
                form.setUpdateSuccessful(false);
            }


        }

        return actionMapping.findForward("all");
    }

    public void setMessengerConfig (IMessengerConfig messengerConfig)
    {
        _messengerConfig = messengerConfig;
    }

    public void setProfiles (IProfiles profiles)
    {
        _profiles = profiles;
    }

    public void setRegistryProfileUpdater (IRegistryProfileUpdater updater)
    {
        _updater = updater;
    }
}
