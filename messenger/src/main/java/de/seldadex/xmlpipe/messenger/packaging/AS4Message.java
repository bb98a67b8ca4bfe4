/*
 * Holds the values of one AS4 user message as plain mutable state: conversation id, sender and
 * receiver parties with their roles, service, action, agreement reference, message properties,
 * payloads and schema details. Scalar values are set one at a time and may stay null. Parties and
 * properties are collected in TreeMaps keyed by type or name, and payloads in an insertion-ordered
 * list. Every collection getter returns the live field, so callers can read and change it
 * directly.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AS4Message extends AS4Data
{
	private String _conversationId;
	/**
	 * Keyed by party type and sorted by key. Adding the same type again replaces the earlier
	 * value, and a null type throws NullPointerException because TreeMap compares its keys.
	 */
	private final Map<String, String> _fromParties = new TreeMap<>();
	private String _fromRole;
	private final Map<String, String> _toParties = new TreeMap<>();
	private String _toRole;
	private String _service;
	private String _serviceType;
	private String _agreementRef;
	private String _agreementRefType;
	private String _agreementRefPMode;
	private String _action;
	/**
	 * Sorted by key like the party maps, and a repeated key overwrites its earlier value.
	 */
	private final Map<String, String> _messageProperties = new TreeMap<>();
	/**
	 * Payloads keep the order in which addPayload was called, and duplicates are kept.
	 */
	private final List<AS4Payload> _payloads = new ArrayList<>();
	private String _schemaLocation;
	private String _schemaNamespace;
	private String _schemaVersion;

	public String getConversationId()
	{
		return _conversationId;
	}

	public void setConversationId(final String conversationId)
	{
		_conversationId = conversationId;
	}

	/**
	 * Returns the map itself, not a copy, so changes made through it alter this message.
	 */
	public Map<String, String> getFromParties()
	{
		return _fromParties;
	}

	/**
	 * For example, addFromParty("a","1") followed by addFromParty("a","2") leaves the single entry
	 * a=2.
	 */
	public void addFromParty( String type, String value )
	{
		_fromParties.put(type, value);
	}

	public String getFromRole()
	{
		return _fromRole;
	}

	public void setFromRole(final String fromRole)
	{
		_fromRole = fromRole;
	}

	public Map<String, String> getToParties()
	{
		return _toParties;
	}

	public void addToParty( String type, String value )
	{
		_toParties.put(type, value);
	}

	public String getToRole()
	{
		return _toRole;
	}

	public void setToRole(final String toRole)
	{
		_toRole = toRole;
	}

	public String getService()
	{
		return _service;
	}

	public void setService(final String service)
	{
		_service = service;
	}

	public String getServiceType()
	{
		return _serviceType;
	}

	public void setServiceType(final String serviceType)
	{
		_serviceType = serviceType;
	}

	public String getAgreementRef()
	{
		return _agreementRef;
	}

	public void setAgreementRef(final String agreementRef)
	{
		_agreementRef = agreementRef;
	}

	public String getAgreementRefType()
	{
		return _agreementRefType;
	}

	public void setAgreementRefType(final String agreementRefType)
	{
		_agreementRefType = agreementRefType;
	}

	public String getAgreementRefPMode()
	{
		return _agreementRefPMode;
	}

	public void setAgreementRefPMode(final String agreementRefPMode)
	{
		_agreementRefPMode = agreementRefPMode;
	}

	public String getAction()
	{
		return _action;
	}

	public void setAction(final String action)
	{
		_action = action;
	}

	public Map<String, String> getMessageProperties()
	{
		return _messageProperties;
	}

	public void addMessageProperty( String key, String value )
	{
		_messageProperties.put(key, value);
	}

	public List<AS4Payload> getPayloads()
	{
		return _payloads;
	}

	public void addPayload( AS4Payload as4Payload )
	{
		_payloads.add(as4Payload);
	}

	public String getSchemaLocation()
	{
		return _schemaLocation;
	}

	public void setSchemaLocation(final String schemaLocation)
	{
		_schemaLocation = schemaLocation;
	}

	public String getSchemaNamespace()
	{
		return _schemaNamespace;
	}

	public void setSchemaNamespace(final String schemaNamespace)
	{
		_schemaNamespace = schemaNamespace;
	}

	public String getSchemaVersion()
	{
		return _schemaVersion;
	}

	public void setSchemaVersion(final String schemaVersion)
	{
		_schemaVersion = schemaVersion;
	}
}
