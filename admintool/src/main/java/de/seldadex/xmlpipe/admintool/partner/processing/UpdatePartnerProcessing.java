/*
 * Applies the submitted processing form to the partner profile that ShowPartnerProcessing left in
 * the session, then saves the profile. In order, it sets or clears the preferred pipeline,
 * replaces the pipeline's options, sets the certificate reference, updates the modification time
 * for local profiles and saves. Each option's type and values come from the option map
 * ShowPartnerProcessing stored, looked up by the paths the form submits. When isRequestOk fails or
 * no partner is in the session, nothing is changed and no message is added.
 */
package de.seldadex.xmlpipe.admintool.partner.processing;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action updates a partner profile with information provided for the processing configuration.
 */
public class UpdatePartnerProcessing extends XmlPipeAction {

    /**
     * Must equal the key ShowPartnerProcessing uses to store the partner.
     */
    private static final String SESSION_ATTR_PARTNER = "cpppartner.config";


    /**
     * executes the action
     */
    @Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse)
            throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        if (isRequestOk() && httpServletRequest.getSession().getAttribute(SESSION_ATTR_PARTNER) != null) {
            
        	// the actions input data object
            PartnerProcessingForm form = (PartnerProcessingForm) actionForm;

            ICppPartner partner = (ICppPartner) httpServletRequest.getSession().getAttribute(SESSION_ATTR_PARTNER);
            
            // Profiles that forbid updates are rejected before any change is made.
            if (partner.isUpdateForbidden()) {
                addError(getMessage(_messages_for_jsp_pmr, "update.profiles.from.registry.not.allowed"));
                return actionMapping.findForward("all");
            }

            String pipelineId = form.getProcessingPipelineID();

            try {
                // Unchecking the box clears the preferred id only when this pipeline was the
                // preferred one; another pipeline's preferred setting stays untouched.
                if( form.isPreferred() ) {
                    partner.setPreferredPipelineId(pipelineId);
                }
                else {
                    if( pipelineId.equals( partner.getPreferredPipelineId() ) ) {
                        partner.removePreferredPipelineId();
                    }
                }
                // If this throws, the action returns before the certificate and save steps, but a
                // preferred-pipeline change made just above is already on the session object.
                setPipelineOptions(partner, pipelineId, form, httpServletRequest);

            } catch ( PipelineIdNotFoundException e) {
                addError(getMessage(_messages_for_jsp_pmr, "could.not.find.the.pipeline", pipelineId));
                return actionMapping.findForward("all");
            }
            catch( Exception e ) {
                // Other failures show a localized message built from the exception.
                addError(LocalizedException.getUserMessage(e, _error_messages, getLocale()));
                return actionMapping.findForward("all");
            }
            
            // set pipeline certificate alias
            String selectedCertAlias = form.getSelectedCertAlias();
            // "default" removes the pipeline's own certificate reference by passing null; a blank
            // alias leaves the reference unchanged; any other alias is stored.
            if ("default".equals(selectedCertAlias)) {
            	partner.setPipelineCertificate(pipelineId, null);
            	
            } else if (StringUtils.isNotBlank(selectedCertAlias)) {
                partner.setPipelineCertificate(pipelineId, selectedCertAlias);
            }
            

            // save partner profile
            try {
                // only local profiles get a new modification time
                if (!partner.isRemote()) {
					// Remote profiles keep their existing modification time.
					partner.setLastModified(System.currentTimeMillis());
				}
                partner.save(false, true, false, false, false);
            } catch (Exception e) {
                // Any failure while saving is reported with the partner's local id.
                addError(getMessage(_messages_for_jsp_pmr, "could.not.save.for.partner", partner.getLocalId()));
                return actionMapping.findForward("all");
            }

            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
        }

        return actionMapping.findForward("all");
    }

    /**
     * set values of security pipeline options.
     */
    private void setPipelineOptions( ICppPartner cppPartner, String pipelineId,
                                     PartnerProcessingForm form,
                                     HttpServletRequest request ) throws PipelineIdNotFoundException {
    	
        // Map stored in the session by ShowPartnerProcessing, keyed by option path; the cast is
        // unchecked.
        Map<String, UIOption> optionsMap = (Map<String, UIOption>)
                request.getSession().getAttribute(ShowPartnerProcessing.SESSION_ATTR_PIPELINE_OPTIONS_MAP);
        
        // active options
        String[]	optionPathes	= form.getActiveOption();

        // delete all old options
        cppPartner.deleteAllPipelineOptions(pipelineId);
        
        // set options that has been selected
        String		tempOptionPath	= null;
        UIOption	tempOption		= null;

        // With nothing selected, the old options are still deleted and one entry with empty path,
        // value and type is written for the pipeline.
        if( optionPathes.length == 0 ) {
            cppPartner.setPipelineOptionValue(pipelineId, "", "", "");
        }
        else
        for ( int i = 0; i < optionPathes.length; i++ ) {
        	tempOptionPath		= optionPathes[i];
        	// Submitted paths that are missing from the session map are skipped without any error.
        	tempOption			= (UIOption) optionsMap.get(tempOptionPath);
        	
        	if (tempOption != null) {
        		String type = tempOption.getType();
        		
        		// The values written come from the session option, not from the request; for
        		// example, a submitted boolean path is written with that option's values and type
        		// "boolean". Types other than the three handled here are not written.
        		if( "boolean".equals(type) ) {
                    cppPartner.setPipelineOptionValue(pipelineId, tempOptionPath, tempOption.getValues(), "boolean");
                }
                else
                if( "string".equals(type) ) {
                    cppPartner.setPipelineOptionValue(pipelineId, tempOptionPath, tempOption.getValues(), "string");
                }
                else
                if( "list".equals(type) ) {
                    cppPartner.setPipelineOptionValue(pipelineId, tempOptionPath, tempOption.getValues(), "list");
                }
                
        	}
        }
    }
}
