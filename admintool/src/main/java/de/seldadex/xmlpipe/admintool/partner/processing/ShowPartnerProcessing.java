/*
 * Loads the partner profile named by the localID request parameter and keeps it in the session. It
 * then fills the form and session for one pipeline: the preferred-pipeline flags, the pipeline's
 * UI options with their current values from the profile, the partner's certificate list, and the
 * details of the selected certificate. init runs first and empties the two option session
 * attributes. The options array and the option map are then stored again, and
 * UpdatePartnerProcessing reads the map and the partner attribute back when the form is submitted.
 * Every path ends at the "all" forward, with problems collected through addError.
 */
package de.seldadex.xmlpipe.admintool.partner.processing;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.partner.agreement.UIConfigAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action displays the processing configuration details of a remote partner.
 */
public class ShowPartnerProcessing extends UIConfigAction {

    /**
     * Required request parameter; if it is null or empty, the action stops with "missing.local.id"
     * before any profile is loaded.
     */
    private static final String REQ_PARAM_LOCAL_ID = "localID";
    /**
     * Same key that UpdatePartnerProcessing reads, so the object stored here is the one that
     * action changes and saves.
     */
    private static final String SESSION_ATTR_PARTNER = "cpppartner.config";
    private static final String SESSION_ATTR_PIPELINE_OPTIONS = "pipelineOptions";
    /**
     * Required request parameter; only null is rejected, so an empty string still reaches the
     * factory and profile lookups.
     */
    private static final String REQ_PARAM_PIPELINE_ID = "processingPipelineID";
    /**
     * Optional request parameter; when blank, execute falls back to the pipeline's stored
     * certificate reference, then to "default".
     */
    private static final String REQ_PARAM_SELECTED_CERT_ALIAS = "selectedCertAlias";
	
    /**
     * Public so that UpdatePartnerProcessing can fetch from the session the option map this action
     * builds.
     */
    public static final String SESSION_ATTR_PIPELINE_OPTIONS_MAP = "pipelineOptionsMap";

    /**
     * Collaborators set through the setters at the end of the class and used by execute.
     */
    private IProfiles 			_profiles;
    private IPipelineFactory 	_pipelineFactory;
    private CertificateUtility	_certificateUtility;
    
    
    /**
     * excutes the action
     */
    @Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        
        // Clearing the option attributes before any early return means a failed request leaves an
        // empty array and map, not those of a pipeline shown earlier.
        init(actionForm, httpServletRequest);
        
        // an object of type PartnerProcessingForm contains the input data of the JSP
        
        HttpSession session = httpServletRequest.getSession();
        PartnerProcessingForm form = (PartnerProcessingForm) actionForm;

        String localId = httpServletRequest.getParameter(REQ_PARAM_LOCAL_ID);

        if (localId == null || localId.length() == 0) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
            return actionMapping.findForward("all");
        }

        ICppPartner cpppartner = null;
        try {
            // The profile is put in the session right after lookup, before the pipeline id is
            // checked, so it is already stored even when a later step reports an error.
            cpppartner = _profiles.getProfileForLocalId(localId);
            httpServletRequest.getSession().setAttribute(SESSION_ATTR_PARTNER, cpppartner);  // remember
        } catch (ProfileNotFoundException e) {
            // A not-found profile reports the local id together with the exception message; other
            // profile errors below report only the message.
            addError(getMessage(_messages_for_jsp_pmr, "partner.with.local.id.not.found", localId, getMessage(e)));
            return actionMapping.findForward("all");
        } catch (ProfileException e) {
            addError(getMessage(_messages_for_jsp_pmr,
                               "problem.while.reading.partner.configuration",
                               getMessage(e)));
            return actionMapping.findForward("all");
        }

        String pipelineId = httpServletRequest.getParameter(REQ_PARAM_PIPELINE_ID);
        if (pipelineId == null) {
            addError(new IllegalArgumentException("missing request parameter " + REQ_PARAM_PIPELINE_ID));
            return actionMapping.findForward("all");
        }

        // Sets the preferred flags before the options, using the pipeline id that the null check
        // above guarantees.
        setPreferred( form, pipelineId, cpppartner );

        Map<String, UIOption> optionMap = new HashMap<String, UIOption>();

        UIOption[] pipelineOptions = _pipelineFactory.getPipelineOptions(pipelineId);
        // A null result is treated as "no options", so the code below and the session attribute
        // always get an array.
        if (pipelineOptions == null) {
			pipelineOptions = new UIOption[0];
		}
        // set options true or false, according to the values stored for the partner
        pipelineOptions = updatePipelineOptions(pipelineOptions, cpppartner, pipelineId);
        // The map is built from the filtered array, so options dropped by updatePipelineOptions
        // are missing from both the array and the map.
        createOptionMap(pipelineOptions, optionMap);

        // Visibility is adjusted per option only outside expert mode; in expert mode every
        // remaining option keeps its visibility.
        if( ! _uiConfig.isExpertModus(httpServletRequest) ) {
            // adjust option visibility when not in expert modus
            for (int idx = 0; idx < pipelineOptions.length; idx++) {
                UIOption option = pipelineOptions[idx];
                _uiConfig.updateUIOptionVisibilty( "processing", pipelineId, option);
            }
        }
        
        // save in session, so we have them available on update
        session.setAttribute(SESSION_ATTR_PIPELINE_OPTIONS, pipelineOptions);
        // UpdatePartnerProcessing looks up this map with the option paths the user submits, so it
        // has to hold the options of the same pipeline.
        session.setAttribute(SESSION_ATTR_PIPELINE_OPTIONS_MAP, optionMap);
        
        // handle certificate data
        
        // get the partner's certificate beans
        session.setAttribute(PartnerProcessingForm.SESSION_ATTR_PARTNER_CERT_ALIASES, 
        			getPartnerCertificateBeans(cpppartner, 
        					cpppartner.getDefaultCertRefId(), 
        					_certificateUtility));
        
        // reset certificate information
        form.resetCertInfo();
        
        // initialize input data for the certificate reference
        String selectedCertAlias = httpServletRequest.getParameter(REQ_PARAM_SELECTED_CERT_ALIAS);
        // Fallback order: the request parameter, then the pipeline's own certificate reference,
        // then the literal "default"; for example, no parameter and no reference give "default".
        if (StringUtils.isBlank(selectedCertAlias)) {
        	selectedCertAlias = cpppartner.getPipelineCertRef(pipelineId);
        }
        if (StringUtils.isBlank(selectedCertAlias)) {
        	selectedCertAlias = "default";
        }
        form.setSelectedCertAlias(selectedCertAlias);
        
        // try to read the certificate
        try {
        	X509Certificate certificate;
        	// "default" resolves to the partner's default certificate reference; without one the
        	// certificate is null and the blank fields set by resetCertInfo stay.
        	if ("default".equals(selectedCertAlias)) {
        		// get default certificate reference
        		if (cpppartner.getDefaultCertRefId() != null) {
        			certificate = cpppartner.getX509Certificate(cpppartner.getDefaultCertRefId());
        		} else {
        			// no certificate reference assigned to default yet
        			certificate = null;
        		}
        	} else {
        		// get given certificate reference
        		certificate = cpppartner.getX509Certificate(selectedCertAlias);
        	}
            if (certificate != null) {
                // The formatter uses the JVM's default locale and time zone for the month name and
                // zone text.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
                
                form.setIssuer(certificate.getIssuerX500Principal().toString());
                form.setSerialNumber(certificate.getSerialNumber().toString());
                // The decimal form and this hex form are joined by getHtmlSerialNumber as "hex
                // (decimal)".
                form.setSerialNumberHex(_certificateUtility.serialNr2String(certificate.getSerialNumber()));
                form.setSubject(certificate.getSubjectX500Principal().toString());
                form.setNotBefore(dateFormat.format(certificate.getNotBefore()));
                form.setNotAfter(dateFormat.format(certificate.getNotAfter()));
                // Valid means only that the not-after date lies after the current time; the
                // not-before date is not compared.
                form.setValid(certificate.getNotAfter().after(new Date()));
                
                form.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(certificate));
            }
        } catch (Exception e) {
            // Any failure while reading the certificate becomes a page error; fields set before
            // the failure keep their values and the rest stay blank.
            addError(e);
        }

        return actionMapping.findForward("all");
    }
    
    
    
    /*
     * test whether the current pipeline is preferred or not
     */
    private void setPreferred(PartnerProcessingForm form,
                              String pipelineId, ICppPartner cppPartner ) {

        // Finds out whether the shown pipeline is the partner's preferred one and whether the
        // preferred choice is offered at all.
        String preferredPipelineId = cppPartner.getPreferredPipelineId();

        // An empty string stands for "no preferred pipeline", so the form never holds null here.
        form.setPreferredId(preferredPipelineId != null ? preferredPipelineId : "");
        // Calls equals on the requested id, which execute has already checked for null; a null
        // preferred id gives false.
        form.setPreferred(pipelineId.equals(preferredPipelineId));

        // The choice is shown only when the partner has pipeline ids and not exactly one; for
        // example, three pipelines show it and a single pipeline hides it.
        form.setPreferredVisible( ! Util.isEmpty(cppPartner.getPipelineIds()) && cppPartner.getPipelineIds().length !=1 );
    }
    
    /*
     * create a list of security pipeline options
     */
    private UIOption[] updatePipelineOptions( UIOption[] pos, ICppPartner cppPartner, String pipelineId ) {
    	
        // Builds a new array without options whose dependence equals UIOption.NONE, and writes the
        // profile's stored value onto each remaining option in place.
        ArrayList<UIOption> newList = new ArrayList<UIOption>();
        UIOption			po		= null;
        
        for ( int i = 0; i < pos.length; i++ ) {
        	po = pos[i];
        	
            // Options of any type other than boolean, list or string are kept but left unchanged.
            if (!UIOption.NONE.equals(po.getDependence())) {
            	String type = po.getType();
            	
            	if ("boolean".equals(type)) {
                    try {
                        // Boolean.valueOf is true only for "true" in any case, so a missing (null)
                        // value or any other text switches the option off, as does an exception
                        // from the lookup.
                        po.setActiveOption(Boolean.valueOf(cppPartner.getPipelineOptionValue(pipelineId, po.getOptionPath())));
                    }
                    catch( Exception e ) {
                        po.setActiveOption(false);
                    }
            	}
            	else
            	if ("list".equals(type)) {
            		String value = null;
            		
                    try {
                        value = cppPartner.getPipelineOptionValue(pipelineId, po.getOptionPath());
                        value = value != null ? value : null;
                    }
                    catch( Exception e ) {
                        value = null;
                    }
                    
                    // For list and string options, the stored text becomes the active value, and
                    // the option counts as active exactly when a value exists.
                    po.setActiveOptionValue(value);
                    po.setActiveOption(value != null);
            	}
            	else 
            	if ("string".equals(type)) {
            		String value = null;
            		
                    try {
                        value = cppPartner.getPipelineOptionValue(pipelineId, po.getOptionPath());
                        value = value != null ? value : null;
                    }
                    catch( Exception e ) {
                        value = null;
                    }
                    
                    po.setActiveOptionValue(value);
                    po.setActiveOption(value != null);
                
            	}
                
              	newList.add(po);
            }
        }

        // Order of the remaining options follows the factory's order.
        return (UIOption[]) newList.toArray(new UIOption[newList.size()]);
    }
    
    /**
     * Resets both option attributes to empty values; execute calls this before any early return.
     */
    private void init( ActionForm actionForm, HttpServletRequest httpServletRequest ) {
        // erase session data for options, if any stored.
        httpServletRequest.getSession().setAttribute(SESSION_ATTR_PIPELINE_OPTIONS, new UIOption[0]);
        httpServletRequest.getSession().setAttribute(SESSION_ATTR_PIPELINE_OPTIONS_MAP, new HashMap<String, UIOption>());
    }

    /**
     * Setters for the collaborators that execute uses.
     */
    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }
    
    public void setPipelineFactory(IPipelineFactory pipelineFactory) {
        _pipelineFactory = pipelineFactory;
    }
    
    public void setCertificateUtility(CertificateUtility certificateUtility) {
    	_certificateUtility = certificateUtility;
    }
}
