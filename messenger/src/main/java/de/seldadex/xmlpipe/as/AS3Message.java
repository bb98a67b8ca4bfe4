package de.seldadex.xmlpipe.as;

import jakarta.mail.MessagingException;

/**
 * Represents a data exchange message which is sent or received.
 */
public class AS3Message extends ASMessage implements IAS3Object {
	
	/** The AS3 message version. */
	private String _as3Version;
	

	/* Protected methods =============================================================== */

	/**
	 * Prepares the HTTP headers for the message.
	 */
	@Override
	protected void createHeaders( ) throws MessagingException {

		// Superclass headers are set first. The AS3 headers below are appended with addHeader,
		// which adds values and replaces none. Receipt-Delivery-Option is written only for async
		// requests, because a missing header is read as sync.
		super.createHeaders();
			
		_headers.addHeader("Subject", AS3ObjectFactory.HEADER_SUBJECT_VALUE);
		// This is null unless setAS3Version was called. createAS3Message sets it to 1.1.
		_headers.addHeader(AS3ObjectFactory.HEADER_AS3_VERSION, getAS3Version());
		_headers.addHeader(AS3ObjectFactory.HEADER_AS3_FROM, getFrom());
		_headers.addHeader(AS3ObjectFactory.HEADER_AS3_TO, getTo());
		
		// set sync/async mode header flags
		if ( !_mdnParameters.isSyncReplyRequested() ) {
			// by default the receipt-delivery-option is set to sync, so we have to add it only by
			// async reply request
			_headers.addHeader("Receipt-Delivery-Option", _mdnParameters.getAsyncMDNRecipient());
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
