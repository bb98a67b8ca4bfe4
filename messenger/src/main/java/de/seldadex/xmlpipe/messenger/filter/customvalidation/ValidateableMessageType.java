package de.seldadex.xmlpipe.messenger.filter.customvalidation;

/**
 * A simple struct that groups a 'SchemaSet=xyz, MessageType = abc, MessageVersion = 1.2.3' 
 * tuple in a single place
 *
 */
public class ValidateableMessageType {
	final static public String ANY = "*";
	private final String _schemaSet;
	/**
	 * The constructor checks none of these for null. Each field is matched on its own, so ("*",
	 * "abc", "*") accepts type abc in any schema set and version.
	 */
	private final String _messageType, _messageVersion;

	/**
	 * @param schemaSet a schema set name, or ANY (*) as wildcard
	 * @param messageType a message type name, or ANY (*) as wildcard
	 * @param messageVersion a message version, or ANY (*) as wildcard
	 */
	public ValidateableMessageType(final String schemaSet, final String messageType, final String messageVersion) {
		_schemaSet = schemaSet;
		_messageType = messageType;
		_messageVersion = messageVersion;
	}

	
	/** @return the schemaSet */
	public String getSchemaSet() {
		return _schemaSet;
	}

	/** @return the messageType */
	public String getMessageType() {
		return _messageType;
	}

	/** @return the messageVersion */
	public String getMessageVersion() {
		return _messageVersion;
	}

		
	/**
	 * Checks if a given schemaSetCandidate name is supported by this object
	 * @param schemaSetCandidat a token from e.g a config file
	 * @return true if either the schemaSet is wildcard (*), or equals schemaSetCandidat
	 */
	public boolean isSchemaSet(final String schemaSetCandidat)
	{
		// The wildcard is read only from the stored field, so a candidate of "*" matches just a
		// stored "*". A null _schemaSet throws NullPointerException here, while a null candidate
		// simply fails.
		return (ANY.equals(_schemaSet) || _schemaSet.equals(schemaSetCandidat));
	}

	/**
	 * Checks if a given messageTypeCandidate name is supported by this object
	 * @param messageTypeCandidate a token from e.g a config file
	 * @return true if either the messageType is wildcard (*), or equals messageTypeCandidate
	 */
	public boolean isMessageType(final String messageTypeCandidate){
		return (ANY.equals(_messageType) || _messageType.equals(messageTypeCandidate));
	}

	/**
	 * Checks if a given messageVersionCandidate name is supported by this object
	 * @param messageVersionCandidate a token from e.g a config file
	 * @return true if either the messageVersion is wildcard (*), or equals messageVersionCandidate
	 */
	public boolean isMessageVersion(final String messageVersionCandidate)
	{
		// Matching is exact and case-sensitive, so version "1.2" does not match "1.2.0".
		return (ANY.equals(_messageVersion) || _messageVersion.equals(messageVersionCandidate));
	}
}
