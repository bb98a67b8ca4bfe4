package de.seldadex.xmlpipe.admintool.partner.list;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Shows a list of Partners and how they are configured.<br>
 * Of course, partners can only be listed, not deleted or edited.
 */
public class ShowPartnerList extends XmlPipeAction {

	/** Interface to the profiles */
	private IProfiles _profiles;

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {

		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		PartnerListForm form = (PartnerListForm) actionForm;

		// get all local profiles
		ICppPartner[] localPartners = _profiles.getAllLocalProfiles();
		// Base link for the details page; each partner's local ID is appended, e.g.
		// "...ShowLocalPartners.do?localID=" + "abc". Local and remote partners link to different
		// detail pages.
		List<UIPartner> localUIPartners = createUIPartners(localPartners, getContext()
				+ "/private/partners/ShowLocalPartners.do?localID=");
		// The array keeps the sorted order of the list.
		form.setLocalPartners(localUIPartners.toArray(new UIPartner[localUIPartners.size()]));

		// get all remote profiles
		ICppPartner[] remotePartners = _profiles.getAllRemoteProfiles();
		List<UIPartner> remoteUIPartners = createUIPartners(remotePartners, getContext()
				+ "/private/partners/ShowNonLocalPartners.do?localID=");
		form.setRemotePartners(remoteUIPartners.toArray(new UIPartner[remoteUIPartners.size()]));

		return actionMapping.findForward("all");
	}

	/**
	 * Creates the UIPartners for having the displayname, local and internal name and the location for the details
	 * page.<br>
	 * 
	 * @param cppPartners
	 *            the partners to convert
	 * @param location
	 *            base location of the details page, the local id is appended
	 * @return the UIPartners, sorted by display name
	 */
	private List<UIPartner> createUIPartners(ICppPartner[] cppPartners, String location) {
		List<UIPartner> uiPartners = new ArrayList<UIPartner>();
		ICppPartner partner = null;
		UIPartner uiPartner = null;

		for (int i = 0; i < cppPartners.length; i++) {
			
			// Reset for each partner, so one partner's invalid certificate does not mark the next.
			boolean allCertsValid = true;
			partner = cppPartners[i];

			uiPartner = new UIPartner(partner.getDisplayName(), partner.getLocalId(), partner.getInternalId(),
					location + partner.getLocalId(),getLocale());

			Set<X509Certificate> certificates = partner.getAllCertificates();
			for (X509Certificate certificate : certificates) {
				// Set inside the loop, so it becomes true only when the partner has at least one
				// certificate.
				uiPartner.setPipelineCert(true);
				try {
					// checkValidity() without an argument checks against the current time, so the
					// result can change between page loads.
					certificate.checkValidity();
				} catch (CertificateExpiredException | CertificateNotYetValidException e) {
					// The first expired or not yet valid certificate decides; the remaining ones
					// are not checked.
					allCertsValid = false;
					break;
				}
			}
			
			// Only if one is present, we can say if all of them were valid.
			if (uiPartner.isPipelineCert()) {
				uiPartner.setPipelineCertValid(allCertsValid);
			}
			
			
			try {
				// Only remote partners from the registry show messenger name and version. All
				// others, and any partner whose lookup throws, keep the localized "unknown" text
				// and are still listed.
				if(partner.isRemote() && partner.isFromRegistry()){
					uiPartner.setMessengingSoftware(partner.getMessengerProductName()+" "+
							partner.getMessengerProductVersion());
				}
			} catch (Exception e) {
				//Empty catch causing failure won't prevent display of partners
			}
						
			uiPartners.add(uiPartner);
		}

		// sort by alphabet
		Collections.sort(uiPartners);

		return uiPartners;
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}
}
