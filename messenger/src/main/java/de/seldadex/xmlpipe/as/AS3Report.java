package de.seldadex.xmlpipe.as;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeBodyPart;

/**
 * Represents an MDN received for an earlier AS3Message.
 */
public class AS3Report extends ASReport implements IAS3Object {

	/** The AS3 version used. */
	private String _as3Version;

	/* Public methods ================================================================== */

	/**
	 * CTOR
	 */
	public AS3Report(final CertificateUtility certificateUtility, final SMIMESigner smimeSigner, final ReferenceDateTask referenceDateTask) {
		super(certificateUtility, smimeSigner, referenceDateTask);
	}


	/**
	 * Gets the MIME representation of the message.
	 * @return
	 * @throws ASReportException
	 */
	@Override
	public MimeBodyPart getReportMimePart() throws ASReportException {
		
		// check if loaded from MIME
		if ( !isLoadedFromMimePart() ) {
			
			// make sure we have a part
			if ( _mimePart == null ) {
				// The part is built once and cached. Later calls return it unchanged even if _from
				// or _to change in between.
				try {	
					// prepare mime part
					_mimePart = super.prepareMimePart();
					
					// A report built here declares AS3-Version 1.0, while createAS3Message stamps
					// messages with 1.1. _as3Version is not consulted.
					_mimePart.addHeader(AS3ObjectFactory.HEADER_AS3_VERSION, AS3ObjectFactory.HEADER_AS3_VERSION_1_0);
					_mimePart.addHeader(AS3ObjectFactory.HEADER_AS3_FROM, _from);
					_mimePart.addHeader(AS3ObjectFactory.HEADER_AS3_TO, _to);
				
				} catch ( MessagingException me ) {
					// Preparation and header failures surface as error 44002, with the cause
					// attached.
					throw new ASReportException( 44002, me );
				}
			}
		}
		
		return _mimePart;
	}

	/**
	 * Gets the human readable text for the MDN.
	 * @return
	 */
	@Override
	protected String getReportText() {
		
		// check if loaded from MIME
		if ( !isLoadedFromMimePart() ) {
			
			// A fresh formatter per call keeps the SimpleDateFormat-based instance out of shared
			// use.
			MailDateFormat _format = new MailDateFormat();
		
			// create a simple textual message
			StringBuilder text = new StringBuilder();
			text.append("MDN for: ").append("\r\n");
			text.append(" Message Id: ").append(getMDN().getOriginalMessageID()).append("\r\n");
			text.append(" From: ").append(_from).append("\r\n");
			text.append(" To: ").append(_to).append("\r\n");
			// The date comes from the reference-date task, not from the original message.
			text.append(" Received on: ").append(_format.format(referenceDateTask.getReferenceDate())).append("\r\n");
			text.append(" Status: ").append(getMDN().getDispositionType());
			if (	getMDN().getDispositionModifier() != null && 
				getMDN().getDispositionModifier().length() > 0 ) {
				
				text.append("/").append(getMDN().getDispositionModifier());
			}
			text.append("\r\n");
			text.append(" Status-Description: ").append(getStatusDescription()).append("\r\n");
			text.append(" Comment: This is not a guarantee that the message has").append("\r\n");
			text.append("          been completely processed or understood by").append("\r\n");
			text.append("          internal system.").append("\r\n");
			
			return text.toString();
			
		} else {
			return super.getReportText();
		}
	}

	/**
	 * The transfer encoding to use for this part.
	 * @return "binary"
	 */
	@Override
	public String getTransferEncoding() {
		return "binary";
	}

	@Override
	public String getAS3Version() {
		return _as3Version;
	}


	@Override
	public void setAS3Version( final String as3Version ) {
		_as3Version = as3Version;
	}


	@Override
	public String getPackagingName() {
		return "AS3";
	}


}
