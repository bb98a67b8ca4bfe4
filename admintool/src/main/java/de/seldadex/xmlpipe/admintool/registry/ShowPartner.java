/*
 * Looks up a profile by the "localID" request parameter and forwards to the "local" or "remote"
 * view depending on the profile's kind. The import error links built by
 * ImportedProfileFromRegistry point here.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPartner extends XmlPipeAction {


    private IProfiles _profiles;


    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);

        String localID = request.getParameter("localID");

        // A missing or blank id returns a null forward, so Struts forwards nowhere for this
        // request.
        if (StringUtils.isBlank(localID)) {
            return null;
        }

        ICppPartner partner = _profiles.getProfileForLocalId(localID);

        // Any profile for which isLocal is false goes to the "remote" forward.
        if (partner.isLocal()) {
            return actionMapping.findForward("local");
        }
        return actionMapping.findForward("remote");
    }

    public IProfiles getProfiles() {
        return _profiles;
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }
}
