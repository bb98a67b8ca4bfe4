/*
 * Sets request attributes for the page that lists a partner's processing pipelines: the pipeline
 * ids to show, the preferred pipeline id and an error message. Outside expert mode, ids that
 * _uiConfig marks as invisible are removed, but the preferred pipeline is kept or added back. An
 * unknown partner only sets the "missing.profile.for.partner" message and no pipeline attributes.
 */
package de.seldadex.xmlpipe.admintool.partner.processing;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.admintool.partner.agreement.UIConfigAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action displays all available pipelines for a remote cpp partner.
 */
public class ShowProcessing extends UIConfigAction {

    private IProfiles _profiles;

    /**
     * executes the action
     */
    @Override
	public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse)
            throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        ICppPartner cppPartner = null;
        String localID = httpServletRequest.getParameter("localID");
        try {
            // ProfileNotFoundException is turned into null so that it takes the same path as a
            // lookup returning null; other exceptions leave execute.
            cppPartner = _profiles.getProfileForLocalId(localID);
        } catch (ProfileNotFoundException e) {
            cppPartner = null;
        }

        if (cppPartner == null) {
            httpServletRequest.setAttribute("errorMessage",
                    XmlPipeForm._messages_for_jsp_pmr.getMessage(getLocale(), "missing.profile.for.partner", localID));
        }
        else {
            String errorMessage = null;
            String pipelineIds[] = cppPartner.getPipelineIds();
            String preferredPipelineId = cppPartner.getPreferredPipelineId();

            // In expert mode the partner's ids are passed on unchanged.
            String[] uiVisiblePipelineIds = pipelineIds;

            if( ! _uiConfig.isExpertModus(httpServletRequest) ) {
                List<String> visiblePipelines = new ArrayList<String>(Arrays.asList(pipelineIds));
                // Example: ids A, B, C with B and C invisible and C preferred give A, then C,
                // since a re-added preferred id goes to the end.
                visiblePipelines.removeAll(_uiConfig.getInvisiblePipelineIds());
                // make sure that the preferred pipeline is visible
                if( preferredPipelineId != null && !visiblePipelines.contains(preferredPipelineId) ) {
                    visiblePipelines.add(preferredPipelineId);
                }
                // This can only happen when there is no preferred pipeline; the empty array is
                // still stored alongside the message.
                if( visiblePipelines.size() < 1 ) {
                    errorMessage = XmlPipeForm._messages_for_jsp_pmr.getMessage(getLocale(), "no.pipelines.visible");
                }

                uiVisiblePipelineIds = (String[]) visiblePipelines.toArray(new String[visiblePipelines.size()]);
            }

            // Set even when null, so the page can tell that there is no error.
            httpServletRequest.setAttribute("errorMessage", errorMessage);
            httpServletRequest.setAttribute("pipelineIDs", uiVisiblePipelineIds);
            httpServletRequest.setAttribute("preferredPipelineId", preferredPipelineId );
        }

        return actionMapping.findForward("all");
    }


    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

}
