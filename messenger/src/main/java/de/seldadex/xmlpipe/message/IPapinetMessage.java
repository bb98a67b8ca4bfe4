/*
 * Declares getters and setters for the papiNet values of a backend envelope: transfer,
 * conversation and sequence data, test flag, sender and receiver, timestamp, schema set and
 * version, message name, transmission mode and protocol, product data, log info and key length.
 */
package de.seldadex.xmlpipe.message;

/**
 * The papiNet transmission and document data of a backend message envelope.
 */
public interface IPapinetMessage {

	boolean isPapinetV1Rx0Message();

	String getTransferIDText();

	void setTransferID(String transferId);

	String getConversationIDText();

	void setConversationID(String conversationId);

	String getSequenceNumberText();

	/**
	 * The sequence number is set as a long but read back as text, so a caller parses it and must
	 * handle text that is not a number.
	 */
	void setSequenceNumber(long sequence);

	String getTestFlag();

	void setTestFlag(String testFlag);

	String getSenderOrganisationText();

	void setSenderOrganisation(String senderId);

	String getReceiverOrganisationText();

	void setReceiverOrganisation(String receiverId);

	String getTransmissionTimeStampText();

	void setTransmissionTimeStamp(String transmissionTimeStamp);

	/**
	 * Sender and receiver URIs, the converter and ERP data and the key length have getters only.
	 */
	String getSenderURIText();

	String getReceiverURIText();

	String getDTDSetText();

	void setDTDSet(String dtdSet);

	String getDTDVersionNumberText();

	void setDTDVersionNumber(String dtdVersion);

	String getMessageName();

	void setMessageName(String messageName);

	String getTransmissionMode();

	void setTransmissionMode(String transmissionMode);

	String getTransmissionProtocol();

	void setTransmissionProtocol(String protocol);

	String getConverterProductNameText();

	String getConverterVendorNameText();

	String getConverterVersionText();

	String getERPProductNameText();

	String getERPVendorNameText();

	String getERPVersionText();

	String getLogInfoText();

	void setLogInfoText(String logInfo);

	/**
	 * @deprecated use {@link #setLogInfoText(String)}
	 */
	@Deprecated
	void setLogInfoTest(String logInfo);

	String getKeyLengthText();
}
