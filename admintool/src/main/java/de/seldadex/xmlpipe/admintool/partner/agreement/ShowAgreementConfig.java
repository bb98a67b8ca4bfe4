package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messagemonitor.PartnersBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that puts three partner lists in the session for the agreement configuration page:
 * all profiles, the local profiles, and the non-local profiles that fit the local partner chosen
 * in the form.
 */
public class ShowAgreementConfig extends AgreementAction {

	private static final String SESS_ATTR_PARTNERS = "partners";
	private static final String SESS_ATTR_LOCALPARTNERS = "localPartners";
	private static final String SESS_ATTR_NONLOCALPARTNERS = "nonLocalPartners";
	public static final String REQ_PARAM_PAGECONFIGTYPE = "pageConfigType";
	
	public static final String PAGECONFIGTYPE_CREATE = "create";
	public static final String PAGECONFIGTYPE_DELETE = "delete";
	public static final String PAGECONFIGTYPE_SHOW = "show";
	
	private IAgreements _agreements;
	private IProfiles _profiles;
	private IMessengerConfig _messengerConfig;
	
	
	public ActionForward execute( ActionMapping actionMapping_,
	                        ActionForm actionForm_,
	                HttpServletRequest httpServletRequest_,
	               HttpServletResponse httpServletResponse_ )
	                        throws Exception
	{
		super.execute(actionMapping_, actionForm_, httpServletRequest_, httpServletResponse_);
		AgreementConfigForm form = (AgreementConfigForm) actionForm_;
		
		// alle Partner von Profiles holen und ins Partners Bean setzen
		// und in der Session setzen
		PartnersBean partners = new PartnersBean( _profiles.getAllProfiles() );
		// Session scope keeps the lists beyond this request.
		httpServletRequest_.getSession().setAttribute(SESS_ATTR_PARTNERS, partners);

		
		// alle lokalen Partner (als String Array) von Profiles holen 
		//und ins Partners Bean setzen zwecks local Profile Auswahlliste
		// und in die Session setzen
		PartnersBean localPartners = new PartnersBean( _profiles.getAllLocalProfiles());
		httpServletRequest_.getSession().setAttribute(SESS_ATTR_LOCALPARTNERS, localPartners);
		

		// nun nach der Auswahl des local Profiles ein Array von den non-local
		// die Verbindung zu dem ausgewählten Profile besitzen auf dem Seiten default
		// oder nach Seitenaufruf ermitteln
		final String localPartner = form.getLocalID();
		PartnersBean nonLocalPartners = null;
		// With no local partner chosen (null or empty), all remote profiles are offered, so the
		// page works before any selection.
		if (localPartner != null && !localPartner.equals("")) {
			nonLocalPartners = this.getNonLocalPartnersFor( localPartner, form.getPageConfigType() );
		} else {
			nonLocalPartners = new PartnersBean( _profiles.getAllRemoteProfiles() );
		}
		
		httpServletRequest_.getSession().setAttribute(SESS_ATTR_NONLOCALPARTNERS, nonLocalPartners);

		return actionMapping_.findForward("all");
	}
	
	/**
	 * Builds the non-local list for one local partner. For "delete" and "show" it holds the
	 * partners already linked by an agreement. For "create" it holds every candidate except the
	 * local partner itself and those already linked. Any other page type, null included, gets the
	 * linked partners, as for "show".
	 */
	private PartnersBean getNonLocalPartnersFor(String localPartnerLocalId_, String pageConfigType_ ) {
		
		// Loopback decides, for "create" only, whether local profiles may also be chosen as second
		// partner.
		boolean loopbackAllowed = _messengerConfig.isLoopback();
		
		IAgreement[] agreements = _agreements.getAgreements(localPartnerLocalId_);
		List<ICppPartner> agreementNonLocalPartners = new ArrayList<ICppPartner>();
		for ( int i = 0; i < agreements.length; i++)
		{
			// es gibt einen agreement und somit eine existierende Verbindung
			IAgreement agreement = agreements[i];
			// An agreement whose ids or profile cannot be resolved is skipped, and the loop goes
			// on with the rest.
			try
			{
				String partner1 = agreement.getPartner1LocalId();
				String partner2 = agreement.getPartner2LocalId();
				String notGivenPartnerLocalId = null;
				// An agreement names two local ids, and the one that is not the given partner is
				// taken. If both equal the given id, partner2 is used, which is the given partner
				// itself.
				if ( partner1.equals(localPartnerLocalId_) ) {
					notGivenPartnerLocalId = partner2;
				} else {
					notGivenPartnerLocalId = partner1;
				}
				
				ICppPartner notGivenPartner = _profiles.getProfileForLocalId(notGivenPartnerLocalId);
				agreementNonLocalPartners.add(notGivenPartner);
			}catch(Exception exc_) {
				// irgendwelche Fehler der exception soll man in gewissen Situationen ignorieren
			}
		}

		if ( "delete".equals(pageConfigType_) || "show".equals(pageConfigType_) ) {
			return new PartnersBean(agreementNonLocalPartners.toArray(new CppPartner[ agreementNonLocalPartners.size() ]));
		} else if ( "create".equals(pageConfigType_) ) {
			
			final List<ICppPartner> secondPartners = new ArrayList<ICppPartner>();
			if ( loopbackAllowed ) {
				secondPartners.addAll(Arrays.asList( _profiles.getAllProfiles()) );
			} else {
				secondPartners.addAll(Arrays.asList( _profiles.getAllRemoteProfiles()) );
			}
			
			// auf jeden Fall das lokale Profil aus der Liste entfernen
			try {
				// Removal matches by equals on the profile objects. Example: profiles A (local),
				// B, C, D, an agreement A-B and loopback off leave C and D to offer for create.
				secondPartners.remove(_profiles.getProfileForLocalId(localPartnerLocalId_));
			} catch (Exception ex) {
				// Fehler hier ignorieren
			}
			
			// nun müssen wir noch die Liste fuer neue Verbindungen erstellen und
			// all Verbindungen entfernen, die schon existieren
			secondPartners.removeAll( agreementNonLocalPartners );
			return new PartnersBean( secondPartners.toArray( new CppPartner[  secondPartners.size() ]) );
			
		} 
		
		return new PartnersBean(agreementNonLocalPartners.toArray(new CppPartner[ agreementNonLocalPartners.size() ]));
	}	

	/**
	 * This action sets no tab or partners on the page bean; it only resets it.
	 */
	protected void updateAgreementPage() {
		getAgreementPageBean().clean();
	}

	public void setAgreements(IAgreements agreements_)
	{ _agreements = agreements_; }

	public void setProfiles(IProfiles profiles_)
	{ _profiles = profiles_; }


	/**
	 * @param messengerConfig_ the _messengerConfig to set
	 */
	public void setMessengerConfig(IMessengerConfig messengerConfig_) {
		_messengerConfig = messengerConfig_;
	}
}
