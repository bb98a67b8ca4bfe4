/*
 * Holds the partner configuration page's fields for Struts: trimmed text settings, checkbox flags
 * for inbound and outbound validation, signing, compression and encryption, and an indexed list of
 * party ids. reset runs before the request is applied; it clears the checkbox flags and caps how
 * far getPartyId may grow the party id list. validate then runs only the checks for the sections
 * flagged by identification, processing and communication. Messages are collected in the base
 * form's error list.
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.cp.PartyId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * ActionForm representing the partner configuration form.
 */
public class PartnerForm extends XmlPipeForm
{
	private static final long serialVersionUID = -6345022634520896888L;

	/**
	 * Fallback messaging-software text, used only when no localized "partnerConfig.unknown" text
	 * is found.
	 */
	public static final String MESSENGING_SOFTWARE_UNKNOWN = "unknown";
	
	private boolean _disable;
	private String _localID;
	private String _nonLocalID;
	private String _internalId;
	private String _partyName;
	private String _uri;
	private boolean _requestSignedAck;
	private boolean _requestAck;
	private String _validSourceIP;
	private String _retries;
	private String _interval;
	private String _defaultAdapterID;
	private String _processingPipelineID;
	private Object[] _dtdSets;
	private boolean _xmlSignature;
	private boolean _validateIn;
	private boolean _validateOut;
	private boolean _signIn;
	private boolean _signOut;
	private boolean _compressIn;
	private boolean _compressOut;
	private boolean _encryptIn;
	private boolean _encryptOut;
	private boolean _useDefaultRetransmissionHandling;
	private boolean _useDefaultMessageSettings;
	private boolean _automaticUpdates;
	private boolean _agreementAutoupdates;
	private boolean _remote;
	private boolean _fromRegistry;
	private List<PartyId> partyIds;
	private String _messengingSoftware = MESSENGING_SOFTWARE_UNKNOWN;

	private boolean _identification;
	private boolean _communication;
	private boolean _processing;
	private boolean _certificateUpdateAllowed;
	/**
	 * Largest number of party id entries getPartyId may hold; -1 means no limit until reset runs.
	 * Because it is transient, a deserialized form has 0 here until reset runs again, so any
	 * growth would throw.
	 */
	private transient int _partyIdLimit = -1;


	public PartnerForm() {
		String localizedUnknown = getMessage(_applicationResources, "partnerConfig.unknown");
		if (localizedUnknown == null) {
			localizedUnknown = MESSENGING_SOFTWARE_UNKNOWN;
		}
		setMessengingSoftware(localizedUnknown);
	}
	
	public boolean getIdentification()
	{
		return _identification;
	}

	public void setIdentification(boolean b)
	{
		_identification = b;
	}

	public boolean getCommunication()
	{
		return _communication;
	}

	public void setCommunication(boolean b)
	{
		_communication = b;
	}

	public boolean getProcessing()
	{
		return _processing;
	}

	public void setProcessing(boolean b)
	{
		_processing = b;
	}

	public boolean getValidateIn()
	{
		return _validateIn;
	}

	public void setValidateIn(boolean b)
	{
		_validateIn = b;
	}

	public boolean getSignIn()
	{
		return _signIn;
	}

	public void setSignIn(boolean b)
	{
		_signIn = b;
	}

	public boolean getCompressIn()
	{
		return _compressIn;
	}

	public void setCompressIn(boolean b)
	{
		_compressIn = b;
	}

	public boolean getEncryptIn()
	{
		return _encryptIn;
	}

	public void setEncryptIn(boolean b)
	{
		_encryptIn = b;
	}

	public boolean getValidateOut()
	{
		return _validateOut;
	}

	public void setValidateOut(boolean b)
	{
		_validateOut = b;
	}

	public boolean getSignOut()
	{
		return _signOut;
	}

	public void setSignOut(boolean b)
	{
		_signOut = b;
	}

	public boolean getCompressOut()
	{
		return _compressOut;
	}

	public void setCompressOut(boolean b)
	{
		_compressOut = b;
	}

	public boolean getEncryptOut()
	{
		return _encryptOut;
	}

	public void setEncryptOut(boolean b)
	{
		_encryptOut = b;
	}

	public boolean getDisable()
	{
		return _disable;
	}

	public void setDisable(boolean b)
	{
		_disable = b;
	}

	public boolean getXmlSignature()
	{
		return _xmlSignature;
	}

	public void setXmlSignature(boolean b)
	{
		_xmlSignature = b;
	}

	public boolean getRequestSignedAck()
	{
		return _requestSignedAck;
	}

	public void setRequestSignedAck(boolean b)
	{
		_requestSignedAck = b;
	}

	public boolean getRequestAck()
	{
		return _requestAck;
	}

	public void setRequestAck(boolean b)
	{
		_requestAck = b;
	}

	public String getLocalID()
	{
		return _localID;
	}

	public void setLocalID(String s)
	{
		// Text setters trim their input and keep null as null; for example "  abc " is stored as
		// "abc".
		_localID = (s != null ? s.trim() : null);
	}

	public String getNonLocalID()
	{
		return _nonLocalID;
	}

	public void setNonLocalID(String s)
	{
		_nonLocalID = (s != null ? s.trim() : null);

	}

	public String getInternalId()
	{
		return _internalId;
	}

	public void setInternalId(String s)
	{
		_internalId = s != null ? s.trim() : null;
	}

	public String getPartyName()
	{
		return _partyName;
	}

	public void setPartyName(String s)
	{
		_partyName = s != null ? s.trim() : null;
	}

	public String getProcessingPipelineID()
	{
		return _processingPipelineID;
	}

	public void setProcessingPipelineID(String s)
	{
		_processingPipelineID = s;
	}

	public Object[] getDtdSets()
	{
		return _dtdSets;
	}

	public void setDtdSets(Object[] dtdSets)
	{
		_dtdSets = (dtdSets);
	}

	public String getDefaultAdapterID()
	{
		return _defaultAdapterID;
	}

	public void setDefaultAdapterID(String s)
	{
		_defaultAdapterID = s != null ? s.trim() : null;
	}

	public String getValidSourceIP()
	{
		return _validSourceIP;
	}

	public void setValidSourceIP(String s)
	{
		_validSourceIP = s != null ? s.trim() : null;
	}

	public String getUri()
	{
		return _uri;
	}

	public void setUri(String s)
	{
		_uri = s != null ? s.trim() : null;
	}

	/**
	 * Grows the list on demand so Struts can fill indexed properties such as partyId[3] in any
	 * order, padding missing slots with empty PartyId placeholders. Example: with 2 entries and a
	 * limit of 7, getPartyId(4) adds entries 2, 3 and 4, and getPartyId(7) throws
	 * IndexOutOfBoundsException. Placeholders that never receive a type and value later fail
	 * validateIdentification.
	 */
	public PartyId getPartyId(int idx) {
		if (Objects.isNull(partyIds)) {
			partyIds = new ArrayList<>();
		}

		if (idx >= partyIds.size()) {
			if (_partyIdLimit >= 0 && idx >= _partyIdLimit) {
				throw new IndexOutOfBoundsException("Index: " + idx);
			}
			for (int i=partyIds.size(); i<idx+1; i++) {
				partyIds.add(new PartyId(null, null, false, false));
			}
		}
		return partyIds.get(idx);
	}

	public void setPartyIds(List<PartyId> partyIds) {
		// Keeps the given list itself, so later growth through getPartyId changes the caller's
		// list.
		this.partyIds = partyIds;
	}

	public List<PartyId> getPartyIds() {
		return partyIds;
	}

	public String getRetries()
	{
		return _retries;
	}

	public void setRetries(String s)
	{
		_retries = s != null ? s.trim() : null;
	}

	public String getInterval()
	{
		return _interval;
	}

	public void setInterval(String s)
	{
		_interval = s != null ? s.trim() : null;
	}

	public boolean getDefaultMessageSettings()
	{
		return _useDefaultMessageSettings;
	}

	public void setDefaultMessageSettings(boolean use)
	{
		_useDefaultMessageSettings = use;
	}

	public boolean getDefaultRetransmissionHandling()
	{
		return _useDefaultRetransmissionHandling;
	}

	public void setDefaultRetransmissionHandling(boolean use)
	{
		_useDefaultRetransmissionHandling = use;
	}

	public boolean getAutomaticUpdates()
	{
		return _automaticUpdates;
	}

	public void setAutomaticUpdates(boolean use)
	{
		_automaticUpdates = use;
	}

	public boolean isAgreementAutoupdates() {
		return _agreementAutoupdates;
	}

	public void setAgreementAutoupdates(final boolean agreementAutoupdates) {
		_agreementAutoupdates = agreementAutoupdates;
	}

	public boolean getCertificateUpdateAllowed()
	{
		return _certificateUpdateAllowed;
	}

	public void setCertificateUpdateAllowed(boolean b)
	{
		_certificateUpdateAllowed = b;
	}

	public boolean isRemote()
	{
		return _remote;
	}

	public void setRemote(boolean b)
	{
		_remote = b;
	}

	public boolean isFromRegistry() {
		return _fromRegistry;
	}

	public void setFromRegistry(boolean fromRegistry) {
		_fromRegistry = fromRegistry;
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest req)
	{
		super.validate(mapping, req);

		// Identification checks are also skipped when isRequestOk() returns false.
		if (_identification && isRequestOk())
		{
			validateIdentification();
		}
		if (_processing)
		{
			validateProcessing();
		}
		if (_communication)
		{
			validateCommunication();
		}

		return getErrors();
	}

	public void reset(ActionMapping mapping, HttpServletRequest req)
	{
		super.reset(mapping, req);

		// Checkbox flags are cleared because an unchecked HTML checkbox sends no parameter, so a
		// flag could otherwise never be switched off. _requestAck, _automaticUpdates, _remote and
		// the section flags are not reset here.
		_disable = false;
		_xmlSignature = false;
		_requestSignedAck = false;
		_validateIn = false;
		_signIn = false;
		_compressIn = false;
		_encryptIn = false;
		_validateOut = false;
		_signOut = false;
		_compressOut = false;
		_encryptOut = false;
		_useDefaultMessageSettings = false;
		_useDefaultRetransmissionHandling = false;
		// An empty array rather than null means an unselected multi-select leaves an empty
		// selection. The limit set next is existing entries plus request parameters: 2 existing
		// ids and 5 parameters give 7, so indices 0 to 6 are allowed.
		_dtdSets = new Object[] {  };
		// each request parameter can add at most one party id entry
		_partyIdLimit = (partyIds != null ? partyIds.size() : 0)
				+ (req != null ? req.getParameterMap().size() : 0);
	}

	/**
	 * Each kind of problem is reported at most once, however many entries share it.
	 */
	private void validateIdentification()
	{
		if (StringUtils.isBlank(_partyName)) {
			addError(getMessage(_applicationResources, "partnerConfig.partner.display.name"),
					getMessage(_messages_for_jsp_pmr, "localid.must.not.be.empty"));
		}

		// A missing or empty list gives only the single "one party id" message, and the per-entry
		// checks do not run.
		if (Objects.isNull(partyIds) || partyIds.isEmpty()) {
			addError(getMessage(_label_pmr, "party.id"),
					getMessage(_messages_for_jsp_pmr, "one.party.id.must.be.supplied"));
		}
		else {
			boolean partyIDTypeError = false;
			boolean partyIDTypeDuplicate = false;
			boolean partyIDValueError = false;
			// Tracks types already seen. A null type is stored too, so two null types count as a
			// duplicate as well as a blank type. Example: types "URI", "URI" and "" set both the
			// duplicate flag and the blank-type flag, giving two messages.
			Set<String> types = new HashSet<>();
			for (PartyId pid : partyIds) {
				if (StringUtils.isBlank(pid.getType())) partyIDTypeError = true;
				if (types.contains(pid.getType())) partyIDTypeDuplicate = true;
				types.add(pid.getType());

				if (StringUtils.isBlank(pid.getValue())) {
					partyIDValueError = true;
				}
				else {
					// Only values whose type is exactly "URI" get the URI check, and it is applied
					// to the trimmed value.
					if ("URI".equals(pid.getType())) {
						checkURI("Party ID", pid.getValue().trim());
					}
				}

			}

			if (partyIDValueError)
				addError(getMessage(_label_pmr, "party.id"),
					getMessage(_messages_for_jsp_pmr, "party.id.must.not.be.null.or.empty"));
			if (partyIDTypeError)
				addError(getMessage(_label_pmr, "party.id"),
					getMessage(_messages_for_jsp_pmr, "party.id.type.must.not.be.null.or.empty"));
			if (partyIDTypeDuplicate)
				addError(getMessage(_label_pmr, "party.id"),
					getMessage(_messages_for_jsp_pmr, "duplicate.party.id.types.not.allowed"));
		}
	}

	private void validateCommunication()
	{
		// A null value skips the number check, but an empty string is still passed to checkNumber.
		if (_retries != null)
			checkNumber("Retries", _retries);

		if (_interval != null)
			checkNumber("Retry Interval", _interval);
	}

	private void validateProcessing()
	{
		//TODO validate _defaultAdapterID
	}

	public String getMessengingSoftware() {
		return _messengingSoftware;
	}

	public void setMessengingSoftware(String messengingSoftware) {
		_messengingSoftware = messengingSoftware;
	}

}
