/*
 * Prepares the import page for a remote partner's certificate. It looks up the profile for the
 * form's local ID, puts its display name into the session, and copies the LDAP flag and settings
 * into the form, filling defaults where the profile has none. A missing ID or a profile error adds
 * an error, and every path uses the "all" forward.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowImportRemotePartnerCert extends XmlPipeAction
{
	
	private final static String SESSION_ATTR_DISPLAYNAME = "displayName";

	private IProfiles 	_profiles;
	
	public ActionForward execute(	ActionMapping actionMapping,
									ActionForm actionForm,
									HttpServletRequest httpServletRequest,
									HttpServletResponse httpServletResponse
								)  throws Exception
	{
		super.execute(actionMapping,actionForm,httpServletRequest,httpServletResponse);
		
		try
		{
			ImportRemotePartnerCertForm form = (ImportRemotePartnerCertForm) actionForm;
	
			//
			// clear optional attribute
			//
	
			httpServletRequest.getSession().setAttribute( SESSION_ATTR_DISPLAYNAME, "" );
	
			// The display name was cleared just before, so when the ID is missing or the lookup
			// fails, no name from an earlier partner stays in the session.
			String partnerID = form.getLocalID();
			if( partnerID == null || partnerID.length() == 0 )
			{
				addError( getMessage( _messages_for_jsp_pmr, "missing.local.id" ) );
				return actionMapping.findForward( "all" );
			}
	
			httpServletRequest.getSession().setAttribute( SESSION_ATTR_DISPLAYNAME,
														   _profiles.getProfileForLocalId( partnerID ).getDisplayName() );
	
			ICppPartner profile = _profiles.getProfileForLocalId( partnerID );
			form.setLdap(profile.hasLDAPCert());
			
			setLDAPSettings(form,profile);
		}
		catch(ProfileException ce)
		{
			addError(ce);
			return actionMapping.findForward("all");
		}
		
		return actionMapping.findForward( "all" );

	}
	
	/**
	 * A null port falls back to 389, the standard LDAP port, and a null attribute falls back to
	 * userCertificate. The two default flags record which values are such fallbacks rather than
	 * stored settings.
	 */
	private void setLDAPSettings(ImportRemotePartnerCertForm form, ICppPartner partner)
	{
		form.setHost( partner.getLDAPHostName() );
		
		Integer port = partner.getLDAPPort();
		if( port == null )
		{
			form.setPort( String.valueOf(389) );
			form.setPortDefault( true );
		}
		else
		{
			form.setPort( String.valueOf(port.intValue()) );
			form.setPortDefault( false );
		}
		
		form.setEntryDN( partner.getLDAPEntryDN() );	
		
		String attr = partner.getLDAPAttributeName();
		if( attr == null )
		{
			form.setAttributeDefault( true );
			form.setAttributeName("userCertificate");
		}
		else
		{
			form.setAttributeDefault(false);
			form.setAttributeName(attr);
		}	
	}
	
	public void setProfiles(IProfiles profiles)
	{
		_profiles = profiles;
	}
}
