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
 * Factory to instantiate AS2 objects.
 */
public class AS2ObjectFactory extends ASObjectFactory {

	/**
	 * User-Agent string returned by getUserAgent for every object this factory serves.
	 */
	private static final String USER_AGENT = "CallalorXP AS2-Processor";

	/** Defines the value of the Subject header of the AS2 message. */
	public static final String HEADER_SUBJECT_VALUE = "AS2 Business Message";

	/** Defines the type of the partyItype attribute in cpa:PartyInfo elements. */
	public static final String PARTYID_TYPE = "AS2-Name";

	/** Name of the HTTP header for the AS2 version. */
	public static final String HEADER_AS2_VERSION = "AS2-Version";
	/** Value for version 1.0 */
	public static final String HEADER_AS2_VERSION_1_0 = "1.0";
	/** Value for version 1.1 */
	public static final String HEADER_AS2_VERSION_1_1 = "1.1";

	/** Name of the HTTP header for the AS2 sender name. */
	public static final String HEADER_AS2_FROM = "AS2-From";

	/** Name of the HTTP header for the AS2 receiver name. */
	public static final String HEADER_AS2_TO = "AS2-To";
	

	/* Public methods ================================================================== */
	
	/**
	 * CTOR
	 * @param idGenerator
	 * @param referenceDateTask
	 * @param certificateUtility
	 * @param smimeSigner
	 * @param profiles
	 */
	public AS2ObjectFactory( IdGenerator idGenerator, ReferenceDateTask referenceDateTask, CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles ) {
		// call superclass
		super(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
	}

	/**
	 * Builds an inbound AS2 message from received headers and its MIME part. The contentType
	 * argument is not read in this override.
	 */
	@Override
	public AS2Message createASMessage( final InternetHeaders headers, final ContentType contentType, final MimeBodyPart mimePart ) throws ASException, MessagingException {
		
		// create message
		AS2Message as2Message = new AS2Message();
		
		// initialize as message
		initASMessage( as2Message, headers, mimePart );
		
		return as2Message;
	}

	/**
	 * The report gets the same certificate utility, signer and reference-date task the factory was
	 * built with. The contentType argument is not read here.
	 */
	@Override
	public AS2Report createASReport( final InternetHeaders headers, final ContentType contentType, final MimeBodyPart mimePart ) throws ASException, MessagingException {
		
		// create report
		AS2Report as2Report = new AS2Report(_certificateUtility, _smimeSigner, referenceDateTask);
		
		// initialize as report
		initASReport(as2Report, headers, mimePart);

		return as2Report;
	}
	
	/**
	 * Creates a new AS2Object.
	 * @param mimeMessage
	 * @return
	 */
	public IAS2Object createAS2Object( final MimeMessage mimeMessage ) throws ASException, MessagingException, IOException {
		
		// Throws ClassCastException if the superclass returns an object that does not implement
		// IAS2Object.
		return (IAS2Object) super.createASObject(mimeMessage);
	}
	
	/**
	 * Creates an AS2Message from the given XpMessage and partnershipAgreement.
	 * @param message
	 * @return
	 */
	public AS2Message createAS2Message( final XpMessage message ) throws ASException {
		// create message
		AS2Message as2Message = new AS2Message();
		
		// initialize as message
		initASMessage( as2Message, message );
		
		// determine version
		as2Message.setAS2Version(AS2ObjectFactory.HEADER_AS2_VERSION_1_1);
		
		// get sender
		try {			
			// The own partner's profile is looked up by the agreement's own-partner id, and its
			// "AS2-Name" party id becomes the sender. The version was already fixed to 1.1 just
			// above. A missing profile and a blank name both end in error 43003; only the text
			// differs.
			CppPartner ownPartner = this._profiles.getProfileForLocalId(message.getAgreement().getOwnPartner().getId(), true);
			as2Message.setFrom(ownPartner.getPartyIdValue(AS2ObjectFactory.PARTYID_TYPE));
			// Both null and empty are rejected, so an outbound message never has a blank AS2-From.
			if (as2Message.getFrom() == null || as2Message.getFrom().length() == 0) {
				throw new ASException(43003, "Sender AS2 name is not set.");
			}
		} catch (ProfileException e) {
			throw new ASException(43003, "Sender is not set.");
		}
			
		// get receiver
		try {			
			// This mirrors the sender step for the communication partner, which fills AS2-To.
			// Failures here end in error 43004.
			CppPartner communicationPartner = this._profiles.getProfileForLocalId(message.getAgreement().getCommunicationPartner().getId(), true);
			as2Message.setTo(communicationPartner.getPartyIdValue(AS2ObjectFactory.PARTYID_TYPE));
			if (as2Message.getTo() == null || as2Message.getTo().length() == 0) {
				throw new ASException(43004, "Receiver AS2 name is not set.");
			}
		} catch (ProfileException e) {
			throw new ASException(43004, "Receiver is not set.");
		}
		
		return as2Message;
	}

	/**
	 * Creates an AS2Report describing an ok status.
	 * @param asMessage The AS2 message. 
	 * @param statusDescription Status description.
	 * @return
	 */
	public AS2Report createOKReport( final ASMessage asMessage, final String statusDescription ) {
		
		// create report
		AS2Report as2Report = new AS2Report( _certificateUtility, _smimeSigner, referenceDateTask );
		
		// initialize as report
		initOKASReport( as2Report, asMessage, statusDescription );

		return as2Report;
	}

	/**
	 * Creates an AS2Report describing an error status.
	 * @param asMessage The AS2 message.
	 * @param dispositionModifier Modifier to be used.
	 * @param dispositionModifierExtension Extension to the modifier.
	 * @param statusDescription Status description.
	 * @param details List of error details.
	 * @return
	 */
	public AS2Report createErrorReport( final ASMessage asMessage, final ASReport.DispositionModifier dispositionModifier, final ASReport.DispositionModifierExtension dispositionModifierExtension, final String statusDescription, final List<String> details ) {
		
		// create report
		AS2Report as2Report = new AS2Report( _certificateUtility, _smimeSigner, referenceDateTask );
		
		// initialize as report
		initErrorASReport( as2Report, asMessage, dispositionModifier, dispositionModifierExtension, statusDescription, details );

		return as2Report;
	}
	

	/* Protected methods =============================================================== */
	
	@Override
	protected void parseASMessageHeaders( ASMessage asMessage ) throws MessagingException {
		
		// get message
		AS2Message as2Message = (AS2Message) asMessage;
		InternetHeaders headers = as2Message.getInternetHeaders();
		
		// handle message type
		if (	headers.getHeader("Receipt-Delivery-Option") == null || 
				headers.getHeader("Receipt-Delivery-Option").length <= 0 ) {
			// If the Receipt-Delivery-Option header is absent or has no values, the sender is
			// taken to wait for a synchronous MDN.
			as2Message.getMDNParameters().setSyncReplyRequested(true);
		} else {
			as2Message.getMDNParameters().setSyncReplyRequested(false);
			// Only the first header value is used as the async MDN recipient. Further values are
			// ignored.
			as2Message.getMDNParameters().setAsyncMDNRecipient(headers.getHeader("Receipt-Delivery-Option")[0]);
		}

	}
	
	/**
	 * AS2-From and AS2-To are mandatory here. getNormalizedHeader throws when either is missing,
	 * so the version is never read in that case. A missing AS2-Version only leaves the version
	 * unset.
	 */
	@Override
	protected void parseASObjectHeaders( ASObject asObject ) throws MessagingException {
		
		// get headers
		InternetHeaders headers = asObject.getInternetHeaders();
		
		// parse sender - value is normalized
		asObject.setFrom(getNormalizedHeader(headers, HEADER_AS2_FROM));
		
		// parse receiver - value is normalized
		asObject.setTo(getNormalizedHeader(headers, HEADER_AS2_TO));
		
		// read AS2 version
		if (	headers.getHeader(HEADER_AS2_VERSION) != null && 
				headers.getHeader(HEADER_AS2_VERSION).length > 0 ) {
			
			// set AS2 version
			((IAS2Object)asObject).setAS2Version(headers.getHeader(HEADER_AS2_VERSION)[0]);
		}

	}
	
	/**
	 * Returns the first value of the header after AS2MessageHelper.normalize, and ignores any
	 * further values. Throws when the header is absent or has no values. A present but empty value
	 * is not rejected here.
	 */
	private String getNormalizedHeader( final InternetHeaders headers, final String headerName ) throws MessagingException {
		
		// read header
		if (	headers.getHeader(headerName) != null && 
				headers.getHeader(headerName).length > 0 ) {
			
			// get header value
			String value = headers.getHeader(headerName)[0];
			
			// normalize and return
			return AS2MessageHelper.normalize(value);
			
		} else {
			// The message names the missing header so the failing field can be identified.
			throw new MessagingException("No header '" + headerName +"' found.");
		}
	}

	@Override
	protected String getUserAgent() {
		return USER_AGENT;
	}
	
}
