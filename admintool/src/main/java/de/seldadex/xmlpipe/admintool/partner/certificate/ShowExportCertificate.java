/*
 * Prepares the page that shows and exports one certificate of a partner profile. It takes the
 * partner ID from the form, or else from the localID request parameter, and puts the display name
 * into the session. It stops with an error when the profile has no pipelines or no installed
 * certificates. Depending on the new and selectedCertRefId parameters, it either resets the form
 * for an empty entry or fills it from the selected certificate. Every outcome, error or not, uses
 * the "all" forward.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowExportCertificate extends XmlPipeCertificateAction
{
	public ActionForward execute(	ActionMapping actionMapping,
	 								ActionForm actionForm,
	 								HttpServletRequest httpServletRequest,
	 								HttpServletResponse httpServletResponse
								 )  throws Exception
	{
		super.execute(actionMapping,actionForm,httpServletRequest,httpServletResponse);

		ExportCertificateForm form = (ExportCertificateForm) actionForm;
		HttpSession session = httpServletRequest.getSession();
		init(form);

		try
		{
			String partnerID = form.getLocalID();
			// The request parameter is only a fallback; once found, it is copied into the form so
			// the page keeps it.
			if( partnerID == null || partnerID.length() == 0 )
			{
				partnerID = httpServletRequest.getParameter("localID");
				if( partnerID == null || partnerID.length() == 0 )
				{
					addError( getMessage( _messages_for_jsp_pmr, "missing.local.id" ) );
					return actionMapping.findForward( "all" );
				}
				form.setLocalID(partnerID);
			}

			try
			{
				httpServletRequest.getSession().setAttribute(	"displayName",
																_profiles.getProfileForLocalId(partnerID).getDisplayName());
			}
			catch(ProfileException ce)
			{
				addError(ce);
				return actionMapping.findForward("all");
			}

			ICppPartner profile = _profiles.getProfileForLocalId( partnerID );
			form.setLocalPartner( profile.isLocal() );

			String[] pipelineIds = profile.getPipelineIds();

			// A profile without pipeline IDs is reported with the same message as one without
			// certificates.
			if( pipelineIds.length == 0 )
			{
				addError( getMessage( _messages_for_jsp_pmr, "no.certificate.for.partner.installed",
									  profile.getDisplayName() ) );
				return actionMapping.findForward( "all" );
			}

			//
			// set certificate list
			//
			int certCount = setPartnerCertificates(profile,session);
			// The count returned after the certificate list is set up must be non-zero, or the
			// same message ends the request.
			if(certCount == 0)
			{
				addError( getMessage( _messages_for_jsp_pmr, "no.certificate.for.partner.installed",
											  profile.getDisplayName() ) );
				return actionMapping.findForward( "all" );
			}

			X509Certificate cert = null;
			String paramNew = httpServletRequest.getParameter("new");
			String certRefId = httpServletRequest.getParameter("selectedCertRefId");

			// New-entry mode needs a "new" parameter other than "false" together with a blank
			// selected ID, for example new=true with no ID. A non-blank ID takes precedence, and
			// that certificate is loaded instead.
			if( paramNew != null && !"false".equals(paramNew) &&
				(certRefId == null || certRefId.trim().equals("")))
			{
				form.reset();
				addEmptyCert(session);
			}
			else
			{
				//
				// initialize form
				//
				form.setSelectedCertRefId( certRefId );
				try
				{
					cert = profile.getX509Certificate(certRefId);
				}
				catch(Exception e)
				{
					addError("No certificate with id '"+certRefId+"' is installed.");
					return actionMapping.findForward( "all" );
				}

				if(cert == null)
				{
					addError("No certificate with id '"+certRefId+"' is installed.");
					return actionMapping.findForward( "all" );
				}

				// The pattern gives year, abbreviated month name, day, two spaces, time and time
				// zone. The valid flag only checks that the end date lies after now; the start
				// date is not compared.
				SimpleDateFormat df = new SimpleDateFormat( "yyyy-MMM-dd  HH:mm:ss z" );
				form.setIssuer( cert.getIssuerX500Principal().toString() );
				form.setSerialNum( cert.getSerialNumber().toString() );
				form.setSerialNumHex( _certificateUtility.serialNr2String(cert.getSerialNumber() ) );
				form.setKeyPairInfo( _certificateUtility.getKeyAlgorithmInfo( cert ) );
				form.setSubject( cert.getSubjectX500Principal().toString() );
				form.setValidFrom( df.format( cert.getNotBefore() ) );
				form.setValidTo( df.format(cert.getNotAfter()) );
				form.setValid(cert.getNotAfter().after(new Date()));
				form.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(cert));
				form.setBase64(_certificateUtility.getBase64WithHeaderFooter(cert));
			}
		}
		catch(Exception e)
		{
			// Any other exception from the lookups or formatting is shown as an error on the same
			// page.
			addError(e);
			return actionMapping.findForward( "all" );
		}

		return actionMapping.findForward( "all" );
	}
}
