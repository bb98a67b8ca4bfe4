/*
 * Imports a registry partner profile that an earlier step left in the HTTP session, storing it as
 * a local profile under a user-chosen local id. The partner is read from the session key named by
 * the form, and the id is checked two ways: as a normalized profile key and as the raw internal
 * id. Each of the partner's party ids is then checked against existing profiles before anything is
 * written. On success it optionally deletes the old profile, imports, updates the client
 * certificate and expiry state, then forwards to the non-local partner list. Failures become form
 * errors and forward to "failure" or "all".
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.listener.IClientCertificateInstaller;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.security.ICertificateExpireChecker;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ImportedProfileFromRegistry extends XmlPipeAction {

    private IProfiles _profiles;

    private IClientCertificateInstaller _clientCertificateInstaller;

    private ICertificateExpireChecker _certificateExpireChecker;


    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);

        // The form names the session attribute under which the registry partner was stored, so the
        // action never receives the partner directly.
        ProfileBean form = (ProfileBean) actionForm;

        boolean profileExists;
        boolean localIdExists;
        CppPartner partner = null;

        try {
            // If the attribute is missing the cast yields null, and populateLists then throws on
            // the null partner, so a missing partner lands in this catch and forwards to "all".
            partner = (CppPartner) request.getSession().getAttribute(form.getPartnerSessionAttribute());
            form.populateLists(partner);
        } catch (Exception e) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.get.partner.profile"));
            return actionMapping.findForward("all");
        }

        // A local id is required
        if (form.getLocalId() == null || form.getLocalId().length() == 0) {
            addError(getMessage(_messages_for_jsp_pmr, "local.id.required"));
            return actionMapping.findForward("failure");
        }
        
        String internalId = form.getLocalId();
        // Two keys come from one input: fixedLocalId is the normalized, lowercased profile key
        // used for storage, while internalId is the trimmed id exactly as typed and is checked
        // separately.
        String fixedLocalId = Messenger.getFixedFilename(internalId).toLowerCase();
        profileExists = _profiles.containsProfile(fixedLocalId);
        localIdExists = _profiles.containsProfileWithInternalId(internalId);
        // && binds tighter than ||, so the import goes ahead when neither id is taken, or whenever
        // overwrite is requested, even if both ids are taken.
        if (!profileExists && !localIdExists || form.getOverwriteProfile()) {

            
            PartyId[] partyIds = partner.getPartyIds();
            boolean error = false;
            for (PartyId partyId : partyIds) {
                String type = partyId.getType();
                String value = partyId.getValue();
                
                // Party ids with a null or empty type or value are skipped and can never block an
                // import.
                if (type != null && type.length() > 0 && value != null && value.length() > 0)
                {
                    String localid = _profiles.getLocalId(type, value);
                    
                    // A party id already mapped to a local id blocks the import, unless overwrite
                    // is set and that mapping is the profile being replaced (case-insensitive
                    // match on either id). Example: overwriting "acme" when the party id maps to
                    // "ACME" passes; if it maps to "other" it fails.
                    if (localid != null && !(form.getOverwriteProfile()
                            && (localid.equalsIgnoreCase(fixedLocalId) || localid.equalsIgnoreCase(internalId)))) {
                    	// add this error message just once
                    	if (!error)
	                    	addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.import.new.profile"));
                    	
                    	// The conflicting id is shown as plain escaped text when localIdExists is
                    	// true, otherwise as a link to ShowPartner.
                    	ShowPartnerLinkBuilder builder = new ShowPartnerLinkBuilder(localid, localIdExists);
                        addError(getMessage(_messages_for_jsp_pmr,
                                            "registryConf.party.id.already.used.by.partner",
                                            StringEscapeUtils.escapeHtml(partyId.getValue()),
                                            StringEscapeUtils.escapeHtml(partyId.getType()),
                                            builder.build()));
                      	// The loop keeps going after a conflict so that every clashing party id is
                      	// reported in one response.
                      	error = true;
                    }
                }
            }
            
            if (error) {
            	return actionMapping.findForward("failure");
            }

            try {

                // The delete sits inside the try, so a failing delete is reported the same way as
                // a failing import.
                if (form.getOverwriteProfile()) {
                    // This runs only after the party-id check has passed.
                    _profiles.deleteProfile(fixedLocalId); // Replace Profile
                }

                _profiles.importRemotePartner(partner,
                                              fixedLocalId,
                                              internalId,
                                              form.getDisplayName(),
                                              form.getRemoteFile(),
                                              form.getLastModified());
                
                // The public file timestamp is only set once importRemotePartner has returned
                // without an exception.
                partner.setPublicFileTimestamp(partner.getLastModified());
            } catch (Exception ioe) {
                addError(getMessage(_messages_for_jsp_pmr,
                                    "registryConf.could.not.add.the.new.profile",
                                    getMessage(ioe)));
                return actionMapping.findForward("failure");
            }

            // update client certificate
            _clientCertificateInstaller.updatePartnerCertificate(partner.getLocalId());
            _certificateExpireChecker.checkForExpiredPartnerCertificates(partner);
            _profiles.partnerCertificateUpdated(partner);

            setSuccess(getMessage(_messages_for_jsp_pmr,
                                  "registryConf.profile.successfully.imported",
                                  partner.getDisplayName()));
            return new ActionForward("/private/partners/ShowNonLocalPartners.do?localID="
                                     + partner.getLocalId());

        } else {
            // Only profileExists feeds this flag, so a clash on the internal id alone leaves
            // localIdUsed false.
            form.setLocalIdUsed(profileExists);
            
            ShowPartnerLinkBuilder builder = new ShowPartnerLinkBuilder(internalId, localIdExists);
            addError(getMessage(_messages_for_jsp_pmr,"localid.in.use", builder.build()));
            return actionMapping.findForward("failure");
        }
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public void setClientCertificateInstaller(IClientCertificateInstaller clientCertificateInstaller) {
        _clientCertificateInstaller = clientCertificateInstaller;
    }

    public void setCertificateExpireChecker(ICertificateExpireChecker certificateExpireChecker) {
        _certificateExpireChecker = certificateExpireChecker;
    }
    
    /**
     * Builds the HTML fragment for an error message. A null id gives null; otherwise the id is
     * HTML-escaped and, when not flagged as used, wrapped in a ShowPartner.do link whose localID
     * is the lowercased, escaped id.
     */
    private class ShowPartnerLinkBuilder {
        
        private final String _internalId;
        private final boolean _internalIdUsed;
        
        private ShowPartnerLinkBuilder(String internalId, boolean internalIdUsed) {
            _internalId = internalId;
            _internalIdUsed = internalIdUsed;
        }
        
        private String build() {
            if(_internalId == null) {
                return null;
            }
            
            String escapedId = StringEscapeUtils.escapeHtml(_internalId);
            return _internalIdUsed ? escapedId :
                "<a href=\"ShowPartner.do?localID=" + StringEscapeUtils.escapeHtml(_internalId.toLowerCase()) + "\">" +  escapedId + "</a>";
        }
    }
}
