package de.seldadex.xmlpipe.as;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeBodyPart;

/**
 * Represents an MDN sent or received for an earlier AS2Message
 */
public class AS2Report extends ASReport implements IAS2Object {
	
	/** The AS2 version used. */
	private String _as2Version;

	/* Public methods ================================================================== */

	/**
	 * CTOR
	 */
	protected AS2Report(final CertificateUtility certificateUtility, final SMIMESigner smimeSigner, final ReferenceDateTask referenceDateTask) {
		super (certificateUtility, smimeSigner, referenceDateTask);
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
				// The part is built once and cached in _mimePart. Later calls return the same
				// object, so changes to _from or _to after the first call do not reach it. Reports
				// loaded from MIME return _mimePart untouched.
				try {	
					// prepare mime part
					_mimePart = super.prepareMimePart();
					
					// A report built here always declares AS2-Version 1.1; _as2Version is not
					// consulted.
					_mimePart.addHeader(AS2ObjectFactory.HEADER_AS2_VERSION, AS2ObjectFactory.HEADER_AS2_VERSION_1_1);
					_mimePart.addHeader(AS2ObjectFactory.HEADER_AS2_FROM, _from);
					_mimePart.addHeader(AS2ObjectFactory.HEADER_AS2_TO, _to);
				
				} catch ( MessagingException me ) {
					// Any failure while preparing the part or adding headers surfaces as error
					// 44002, with the cause attached.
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
			
			// A new formatter is made on every call, so no SimpleDateFormat-based instance is
			// shared between threads.
			MailDateFormat _format = new MailDateFormat();
		
			// create a simple textual message
			StringBuilder text = new StringBuilder();
			// Every line ends in CRLF, the line break MIME text uses.
			text.append("MDN for: ").append("\r\n");
			text.append(" Message Id: ").append(getMDN().getOriginalMessageID()).append("\r\n");
			text.append(" From: ").append(_from).append("\r\n");
			text.append(" To: ").append(_to).append("\r\n");
			// The date shown comes from the reference-date task, not from the original message.
			text.append(" Received on: ").append(_format.format(referenceDateTask.getReferenceDate())).append("\r\n");
			// The status reads "type/modifier" when a modifier is set, and just "type" when the
			// modifier is null or empty.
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
		
			// Reports loaded from MIME defer to the superclass text instead of building a new one.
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
	public String getAS2Version() {
		return _as2Version;
	}


	@Override
	public void setAS2Version( final String as2Version ) {
		_as2Version = as2Version;
	}


	@Override
	public String getPackagingName() {
		return "AS2";
	}


}
