/*
 * Holds one flag for the agreement's acknowledgement request, exposed both as a public field and
 * through a chained setter.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.ebxml.data;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "Agreement.EbXML.RequestAcknowledgements")
public class RequestAcknowledgements {

	@Schema(description = "The message receiver is instructed to sign all acknowledgements.")
	public boolean requestSignedAcknowledgements;

	public boolean isRequestSignedAcknowledgements() {
		return requestSignedAcknowledgements;
	}

	/**
	 * Returns this so calls can be chained while building the object; the field stays false when
	 * never set.
	 */
	public RequestAcknowledgements setRequestSignedAcknowledgements(boolean requestSignedAcknowledgements) {
		this.requestSignedAcknowledgements = requestSignedAcknowledgements;
		return this;
	}
}
