package de.seldadex.xmlpipe.messenger.packaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Mutable data holder filled by the AS4 packager. Parties and message properties are TreeMaps, so
 * iteration runs in key order and each key holds one value. Getters return the live collections,
 * so changes made through them affect this object.
 */
public class AS4Message extends AS4Data {

	private String _conversationId;
	final private Map <String, String>	_fromParties = new TreeMap<String, String>();
	private String		_fromRole;
	final private Map <String, String>	_toParties = new TreeMap<String, String>();
	private String		_toRole;
	private String		_service;
	private String		_serviceType;
	private String		_agreementRef;
	private String		_agreementRefType;
	private String		_action;
	final private Map <String, String>	_messageProperties = new TreeMap<String, String>();
	final private List<AS4Payload> _payloads = new ArrayList<AS4Payload>();
	private String		_schemaLocation;
	private String		_schemaNamespace;
	private String		_schemaVersion;
	
	/**
	 * @return the _conversationId
	 */
	public String getConversationId() {
		return _conversationId;
	}

	/**
	 * @param conversationId the _conversationId to set
	 */
	public void setConversationId(String conversationId) {
		_conversationId = conversationId;
	}

	/**
	 * @return the _fromParties
	 */
	public Map<String, String> getFromParties() {
		return _fromParties;
	}

	/**
	 * @param type the party id type to add into _fromParties
	 * @param value the party id value to add into _fromParties
	 */
	public void addFromParty(String type, String value) {
		// A second id with the same type replaces the first. A null type throws a
		// NullPointerException from the TreeMap.
		_fromParties.put(type, value);
	}

	/**
	 * @return the _fromRole
	 */
	public String getFromRole() {
		return _fromRole;
	}

	/**
	 * @param fromRole the _fromRole to set
	 */
	public void setFromRole(String fromRole) {
		_fromRole = fromRole;
	}

	/**
	 * @return the _toParties
	 */
	public Map<String, String> getToParties() {
		return _toParties;
	}

	/**
	 * @param type the party id type to add into _toParties
	 * @param value the party id value to add into _toParties
	 */
	public void addToParty(String type, String value) {
		// Same rule as for the sender: one value per type, and a null type is rejected by the
		// TreeMap.
		_toParties.put(type, value);
	}

	/**
	 * @return the _toRole
	 */
	public String getToRole() {
		return _toRole;
	}

	/**
	 * @param toRole the _toRole to set
	 */
	public void setToRole(String toRole) {
		_toRole = toRole;
	}

	/**
	 * @return the _service
	 */
	public String getService() {
		return _service;
	}

	/**
	 * @param service the _service to set
	 */
	public void setService(String service) {
		_service = service;
	}

	/**
	 * @return the _serviceType
	 */
	public String getServiceType() {
		return _serviceType;
	}

	/**
	 * @param serviceType the _serviceType to set
	 */
	public void setServiceType(String serviceType) {
		_serviceType = serviceType;
	}

	/**
	 * @return the _agreementRef
	 */
	public String getAgreementRef() {
		return _agreementRef;
	}

	/**
	 * @param agreementRef the _agreementRef to set
	 */
	public void setAgreementRef(String agreementRef) {
		_agreementRef = agreementRef;
	}

	/**
	 * @return the _agreementRefType
	 */
	public String getAgreementRefType() {
		return _agreementRefType;
	}

	/**
	 * @param agreementRefType the _agreementRefType to set
	 */
	public void setAgreementRefType(String agreementRefType) {
		_agreementRefType = agreementRefType;
	}

	/**
	 * @return the _action
	 */
	public String getAction() {
		return _action;
	}

	/**
	 * @param action the _action to set
	 */
	public void setAction(String action) {
		_action = action;
	}

	/**
	 * @return the _messageProperties
	 */
	public Map<String, String> getMessageProperties() {
		return _messageProperties;
	}

	/**
	 * @param key, the key for _messageProperties
	 * @param value, the value for _messageProperties
	 */
	public void addMessageProperty(String key, String value) {
		// A later value for the same key replaces the earlier one. The packager depends on this,
		// so schema properties override directive properties.
		_messageProperties.put(key, value);
	}

	/**
	 * @return the _payloads
	 */
	public List<AS4Payload> getPayloads() {
		return _payloads;
	}

	/**
	 * @param as4Payload the as4Payload to add into _payloads
	 */
	public void addPayload(AS4Payload as4Payload) {
		// Insertion order is kept. The packager treats index 0 as the payload whose compression
		// result it logs.
		this._payloads.add(as4Payload);
	}

	/**
	 * @return the _schemaLocation
	 */
	public String getSchemaLocation() {
		return _schemaLocation;
	}

	/**
	 * @param schemaLocation the _schemaLocation to set
	 */
	public void setSchemaLocation(String schemaLocation) {
		_schemaLocation = schemaLocation;
	}

	/**
	 * @return the _schemaNamespace
	 */
	public String getSchemaNamespace() {
		return _schemaNamespace;
	}

	/**
	 * @param schemaNamespace the _schemaNamespace to set
	 */
	public void setSchemaNamespace(String schemaNamespace) {
		_schemaNamespace = schemaNamespace;
	}

	/**
	 * @return the _schemaVersion
	 */
	public String getSchemaVersion() {
		return _schemaVersion;
	}

	/**
	 * @param schemaVersion the _schemaVersion to set
	 */
	public void setSchemaVersion(String schemaVersion) {
		_schemaVersion = schemaVersion;
	}

}
