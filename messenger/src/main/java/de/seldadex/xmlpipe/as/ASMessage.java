package de.seldadex.xmlpipe.as;

import de.seldadex.common.activation.SimpleFileDataSource;

import jakarta.mail.MessagingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a data exchange message which is sent or received.
 */
public abstract class ASMessage extends ASObject {
	
	/** True to request an MDN. */
	protected boolean _mdnRequested;

	/** True to indicate that the message is an MDN. */
	protected boolean _isMDN;

	/** True if a response / MDN to the message was handled. */
	protected boolean _handleResponse;
	
	/** The MDN parameters. */
	protected MDNParameters _mdnParameters;

	/** The MIC digest with base64 encoding  */
	protected String _micDigest;
	
	/** The used MIC algorithm. */
	protected String _micAlgorithm;
	
	
	/** List of handled AttachmentDataSources. */
	private final List<SimpleFileDataSource> _attachmentDataSources = new ArrayList<>();
	

	/* Protected methods =============================================================== */

	/**
	 * CTOR
	 */
	protected ASMessage() {
		//Do Nothing
	}

	
	/* Public methods ================================================================== */

	public boolean isMDNRequested() {
		return _mdnRequested;
	}


	public void setMDNRequested( final boolean mdnRequested ) {
		_mdnRequested = mdnRequested;
	}

	
	public MDNParameters getMDNParameters() {
		return _mdnParameters;
	}


	public void setMDNParameters( final MDNParameters mdnParameters ) {
		_mdnParameters = mdnParameters;
	}
	
	
	public boolean isHandleResponse() {
		return _handleResponse;
	}

	public void setHandleResponse(boolean handleResponse) {
		this._handleResponse = handleResponse;
	}
	
	
	/* Protected methods =============================================================== */

	/**
	 * Prepares the HTTP headers for the message.
	 */
	@Override
	protected void createHeaders( ) throws MessagingException {
		
		// The MDN headers below use setHeader, which replaces any value the superclass already set
		// under the same name.
		super.createHeaders();
	
		// add headers for MDN
		if ( isMDNRequested() ) {	
			
			// set notification receiver
			_headers.setHeader("Disposition-Notification-To", _mdnParameters.getDispositionNotificationTo());
			
			// add signed receipt protocol
			if ( 	_mdnParameters.getSignedReceiptProtocolValues() != null &&
				_mdnParameters.getSignedReceiptProtocolValues().length > 0 ) {
				
				// For example, a required protocol {pkcs7-signature} and an optional mic-alg
				// {sha256} give
				// "signed-receipt-protocol=required,pkcs7-signature;signed-receipt-micalg=optional,sha256".
				// Each value is preceded by a comma, never followed by one.
				StringBuilder dispositionOpts = new StringBuilder();
				dispositionOpts.append("signed-receipt-protocol");
				dispositionOpts.append("=");
				if ( _mdnParameters.isSignedReceiptProtocolRequired() ) {
					dispositionOpts.append("required");
				} else {
					dispositionOpts.append("optional");
				}
			
				for ( int i = 0 ; i < _mdnParameters.getSignedReceiptProtocolValues().length ; i++ ) {
					dispositionOpts.append(",");
					dispositionOpts.append(_mdnParameters.getSignedReceiptProtocolValues()[i]);
				}
				
				dispositionOpts.append(";");
				dispositionOpts.append("signed-receipt-micalg");
				dispositionOpts.append("=");
				
				if ( _mdnParameters.isSignedReceiptMicAlgRequired() ) {
					dispositionOpts.append("required");
				} else {
					dispositionOpts.append("optional");
				}
				
				// An empty mic-alg array leaves just "signed-receipt-micalg=required" or
				// "signed-receipt-micalg=optional".
				for ( int i = 0 ; i < _mdnParameters.getSignedReceiptMicAlgValues().length ; i++ ) {
					dispositionOpts.append(",");
					dispositionOpts.append(_mdnParameters.getSignedReceiptMicAlgValues()[i]);
				}
			
				// emit header
				_headers.setHeader("Disposition-Notification-Options", dispositionOpts.toString());
			}
		}
	}
	
	/**
	 * Adds a file data source to the list.
	 * @param dataSource The data source to add.
	 */
	public void addAttahmentDataSource( final SimpleFileDataSource dataSource ) {
		// One lock on the list keeps an add from interleaving with closeAllAttachmentDataSources.
		// The same source added twice is closed twice.
		synchronized( _attachmentDataSources ) {
			_attachmentDataSources.add(dataSource);
		}
	}
	
	/**
	 * Runs over all data sources and closes them
	 */
	public void closeAllAttachmentDataSources() {
		// The list is cleared after closing, so a second call closes nothing again and later
		// additions start a new batch.
		synchronized( _attachmentDataSources ) {
			for ( SimpleFileDataSource simpleFileDataSource : _attachmentDataSources ) {
				simpleFileDataSource.close();
			}
		
			// clear the list after closing
			_attachmentDataSources.clear();
		}
	}
	
	/**
	 * Sets the digest value and used algorithm of the original message 
	 * @param micDigest - the digest with base64 encoding of the original message
	 * @param algorithm - the used algorithm
	 */
	public void setMICValue(final String micDigest, final String algorithm) {
		// Both values are stored as given, without validation; a null digest or algorithm is kept.
		this._micDigest = micDigest;
		this._micAlgorithm = algorithm;
	}
	
	/**
	 * Gets the MIC digest in base64
	 * @return The MIC digest
	 */
	public String getMICDigest() {
		return this._micDigest;
	}
	
	/**
	 * Gets the used MIC algorithm
	 * @return The MIC algorithm
	 */
	public String getMICAlgorithm() {
		return this._micAlgorithm;
	}
}
