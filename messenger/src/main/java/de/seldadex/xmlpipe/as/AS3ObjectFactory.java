package de.seldadex.xmlpipe.as;

import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;

import java.io.IOException;
import java.util.List;

/**
 * Factory to instantiate AS3 objects.
 */
public class AS3ObjectFactory extends ASObjectFactory {
	
	/**
	 * User-Agent string returned by getUserAgent for every object this factory serves.
	 */
	private static final String USER_AGENT = "CallalorXP AS3-Processor";

	/** Defines the value of the Subject header of the AS3 message. */
	public static final String HEADER_SUBJECT_VALUE = "AS3 Business Message";
	
	/** Defines the type of the partyItype attribute in cpa:PartyInfo elements. */
	public static final String PARTYID_TYPE = "AS3-Name";
	
	/** Name of the HTTP header for the AS3 version. */
	public static final String HEADER_AS3_VERSION = "AS3-Version";
	/** Value for version 1.0 */
	public static final String HEADER_AS3_VERSION_1_0 = "1.0";
	/** Value for version 1.1 */
	public static final String HEADER_AS3_VERSION_1_1 = "1.1";
	
	/** Name of the HTTP header for the AS3 communication name. */
	public static final String HEADER_AS3_FROM = "AS3-From";
	
	/** Name of the HTTP header for the AS3 destination name. */
	public static final String HEADER_AS3_TO = "AS3-To";
	

	/* Public methods ================================================================== */
	
	/**
	 * CTOR
	 */
	public AS3ObjectFactory(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
			CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles ) {
		// call superclass
		super(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
	}
	

	/**
	 * Builds an inbound AS3 message from received headers and its MIME part. The contentType
	 * argument is not read here.
	 */
	@Override
	public AS3Message createASMessage( final InternetHeaders headers, final ContentType contentType, final MimeBodyPart mimePart ) throws ASException, MessagingException {
		
		// create message
		AS3Message as3Message = new AS3Message();
		
		// initialize as message
		initASMessage( as3Message, headers, mimePart );
		
		return as3Message;
	}

	/**
	 * The report gets the factory's certificate utility, signer and reference-date task. The
	 * contentType argument is not read here.
	 */
	@Override
	public AS3Report createASReport( final InternetHeaders headers, final ContentType contentType, final MimeBodyPart mimePart ) throws ASException, MessagingException {
		
		// create report
		AS3Report as3Report = new AS3Report(_certificateUtility, _smimeSigner, referenceDateTask);
		
		// initialize as report
		initASReport(as3Report, headers, mimePart);

		return as3Report;
	}
	
	/**
	 * Creates a new AS3Object.
	 * @param mimeMessage
	 * @return
	 */
	public IAS3Object createAS3Object( final MimeMessage mimeMessage ) throws ASException, MessagingException, IOException {
		
		// Throws ClassCastException if the superclass returns an object that does not implement
		// IAS3Object.
		return (IAS3Object) super.createASObject(mimeMessage);
	}
	
	/**
	 * Creates an AS3Message from the given XpMessage and partershipAgreement.
	 * @param message
	 * @return
	 * @throws ASException 
	 */
	public AS3Message createAS3Message( final XpMessage message ) throws ASException {
		
		// create message
		AS3Message as3Message = new AS3Message();
		
		// initialize as message
		initASMessage( as3Message, message );
		
		// determine version
		as3Message.setAS3Version(AS3ObjectFactory.HEADER_AS3_VERSION_1_1);
		
		// get sender partner
		try {			
			// The version was fixed to 1.1 just above. The own partner's "AS3-Name" party id
			// becomes the sender. A missing profile and a null or empty name both end in error
			// 43010.
			CppPartner ownPartner = this._profiles.getProfileForLocalId(message.getAgreement().getOwnPartner().getId(), true);
			as3Message.setFrom(ownPartner.getPartyIdValue(AS3ObjectFactory.PARTYID_TYPE));
			if (as3Message.getFrom() == null || as3Message.getFrom().length() == 0) {
				throw new ASException(43010, "Sender AS3 name is not set.");
			}
		} catch (ProfileException e) {
			throw new ASException(43010, "Sender is not set.");
		}
			
		// get receiver partner
		try {			
			// This mirrors the sender step for the communication partner, which fills AS3-To.
			// Failures end in error 43011.
			CppPartner communicationPartner = this._profiles.getProfileForLocalId(message.getAgreement().getCommunicationPartner().getId(), true);
			as3Message.setTo(communicationPartner.getPartyIdValue(AS3ObjectFactory.PARTYID_TYPE));
			if (as3Message.getTo() == null || as3Message.getTo().length() == 0) {
				throw new ASException(43011, "Receiver AS3 name is not set.");
			}
		} catch (ProfileException e) {
			throw new ASException(43011, "Receiver is not set.");
		}
		
		return as3Message;
	}
	
	/**
	 * Creates an AS3Report describing an ok status.
	 * @param asMessage The AS3 message. 
	 * @param statusDescription Status description.
	 * @return
	 */
	public AS3Report createOKReport( final ASMessage asMessage, final String statusDescription ) {
		
		// create report
		AS3Report as3Report = new AS3Report( _certificateUtility, _smimeSigner, referenceDateTask );
		
		// initialize as report
		initOKASReport( as3Report, asMessage, statusDescription );

		return as3Report;
	}
	
	/**
	 * Creates an AS3Report describing an error status.
	 * @param asMessage The AS3 message.
	 * @param dispositionModifier Modifier to be used.
	 * @param dispositionModifierExtension Extension to the modifier.
	 * @param statusDescription Status description.
	 * @param details List of error details.
	 * @return
	 */
	public AS3Report createErrorReport( final ASMessage asMessage, final ASReport.DispositionModifier dispositionModifier, final ASReport.DispositionModifierExtension dispositionModifierExtension, final String statusDescription, final List<String> details ) {
		
		// create report
		AS3Report as3Report = new AS3Report( _certificateUtility, _smimeSigner, referenceDateTask );
		
		// initialize as report
		initErrorASReport( as3Report, asMessage, dispositionModifier, dispositionModifierExtension, statusDescription, details );
		
		return as3Report;
	}


	/* Protected methods =============================================================== */

	@Override
	protected void parseASMessageHeaders( ASMessage asMessage ) throws MessagingException {
		
		// cast
		AS3Message as3Message = (AS3Message) asMessage;
		
		// get headers
		InternetHeaders headers = as3Message.getInternetHeaders();

		// fill MDN parameters
		if ( 	headers.getHeader("Receipt-Delivery-Option") == null || 
			headers.getHeader("Receipt-Delivery-Option").length <= 0 ) {
			
			// sync
			as3Message.getMDNParameters().setSyncReplyRequested(true);
		} else {
			// async
			as3Message.getMDNParameters().setSyncReplyRequested(false);
			// With async delivery, only the first Receipt-Delivery-Option value becomes the MDN
			// recipient.
			as3Message.getMDNParameters().setAsyncMDNRecipient(headers.getHeader("Receipt-Delivery-Option")[0]);
		}	
	}
	
	/**
	 * Unlike the AS2 factory, every header here is optional. A missing AS3-From, AS3-To or
	 * AS3-Version leaves that field unset without an error.
	 */
	@Override
	protected void parseASObjectHeaders( ASObject asObject ) throws MessagingException {
		
		// get headers
		InternetHeaders headers = asObject.getInternetHeaders();
		
		// parse sender
		if (	headers.getHeader(HEADER_AS3_FROM) != null && 
				headers.getHeader(HEADER_AS3_FROM).length > 0 ) {
			
			// The first value is taken as received, without the normalization the AS2 factory
			// applies.
			asObject.setFrom(headers.getHeader(HEADER_AS3_FROM)[0]);
		}
		
		// parse receiver
		if (	headers.getHeader(HEADER_AS3_TO) != null && 
				headers.getHeader(HEADER_AS3_TO).length > 0 ) {
			
			asObject.setTo(headers.getHeader(HEADER_AS3_TO)[0]);
		}
		
		// read AS3 version
		if (	headers.getHeader(HEADER_AS3_VERSION) != null && 
				headers.getHeader(HEADER_AS3_VERSION).length > 0 ) {
			
			((IAS3Object) asObject).setAS3Version(headers.getHeader(HEADER_AS3_VERSION)[0]);
		}
	}
	

	@Override
	protected String getUserAgent() {
		return USER_AGENT;
	}
}
