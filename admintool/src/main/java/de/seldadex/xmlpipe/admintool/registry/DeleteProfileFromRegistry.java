/*
 * Handles a request to delete one profile file from the partner registry. The file path comes from
 * the name of the first request parameter that starts with "delete.", and it is stored on the
 * ProfileBean. The file is then deleted through the registry client. A missing selection, a
 * disabled registry or a RegistryException each add an error and forward to "failure"; on success
 * a message is set and the request forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteProfileFromRegistry extends XmlPipeAction {

    private PartnerRegistryClient registryClient;
    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);
        ProfileBean form = (ProfileBean) actionForm;

        String selectedProfile = null;
        Enumeration<?> param = request.getParameterNames();
        while (param.hasMoreElements()) {
            String key = (String) param.nextElement();
            if (key.startsWith("delete.")) {
                // Drops the 7-character "delete." prefix and the last two characters of the key,
                // so "delete.partners/acme.xml.x" yields "partners/acme.xml". A nine-character key
                // yields an empty string, which the check below rejects.
                int endIndex = key.length() - 2;
                selectedProfile = key.substring(7, endIndex);
                // Only the first matching parameter is used, in whatever order the request
                // enumerates the names.
                break;
            }
        }

        // This is set before validation, so the form carries the selection, or null, even on the
        // failure forward.
        form.setRemoteFile(selectedProfile);
        if (selectedProfile == null || selectedProfile.length() == 0) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.no.profile.to.delete.selected"));
            return actionMapping.findForward("failure");
        }


        if (!registryClient.isRegistryEnabled()) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.registry.configuration.is.incomplete.check.configuration"));
            return actionMapping.findForward("failure");
        }


        try {
            registryClient.deleteFile(selectedProfile);
            setSuccess(getMessage(_messages_for_jsp_pmr, "registryConf.profile.successfully.deleted", selectedProfile));
        }
        catch (RegistryException re) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.remove.profile.from.registry"), re);
            return actionMapping.findForward("failure");
        }


        return actionMapping.findForward("all");
    }

    public void setRegistryClient(PartnerRegistryClient registryClient) {
        this.registryClient = registryClient;
    }

}
