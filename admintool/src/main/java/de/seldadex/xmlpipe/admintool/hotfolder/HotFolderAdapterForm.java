/*
 * Holds the values entered on the hot folder adapter configuration page and checks them before
 * they are used. Setters trim most text inputs, and numeric settings stay strings until validate
 * checks them. Accepted file extensions are kept as a list of AcceptedExtension rows that the page
 * can grow by index, extend with a blank row or shrink by position. validate returns early when
 * the request only adds or deletes an extension row; otherwise it runs every field check and
 * collects all problems through addError, so one submit can report several errors. Inbox and
 * filename patterns are checked by expanding them against the shared sample message from
 * HotFolderFilenamePatternSampleAction.
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.support.CustomNameBuilder;
import de.seldadex.xmlpipe.adapter.hotfolder.support.ICustomNameBuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * @see org.apache.struts.action.ActionForm Form Bean für die Konfigurationsseite des HotFolderAdapters
 */
public class HotFolderAdapterForm extends AbstractHotFolderForm {

	private static final long	serialVersionUID				= -1865815566410974731L;

	// fields of the form
	private String				_adapterID;
	private String				_adapterPort;
	private String				_inbox;
	private String				_outbox;
	private String				_failed;
	private String				_work;
	/**
	 * Like the port and the thread counts, this is stored as the trimmed text the page sent and is
	 * only checked as a number by checkNumber in validate.
	 */
	private String				_scanInterval;
	private String				_numberOfReceivingThreads;
	private String				_numberOfSendingThreads;
	/**
	 * When true, validate requires a non-empty _partner.
	 */
	private boolean				_usePartnerSubfolders;
	private String				_partner;

	/**
	 * One row of the accepted extensions list. It is a non-static inner class, so each row belongs
	 * to a form instance. The public no-argument constructor creates the blank rows added by
	 * addNewAcceptedExtension and getAcceptExtension.
	 */
	public class AcceptedExtension
	{
		private String	_extension;

		public AcceptedExtension(){
			super();
		}

		private AcceptedExtension(String extension)
		{
			super();
			_extension = extension;
		}

		public void setExtension(String extension)
		{
			_extension = extension;
		}

		public String getExtension()
		{
			return _extension;
		}
	}

	public boolean getUsePartnerSubfolders(){
		return _usePartnerSubfolders;
	}

	public void setUsePartnerSubfolders(boolean usePartnerSubfolders){
		_usePartnerSubfolders = usePartnerSubfolders;
	}

	public String getPartner(){
		return _partner;
	}

	public void setPartner(String partner){
		// Trimmed like the folder and ID fields, so a value of only spaces becomes empty and fails
		// the partner check in validate.
		_partner = partner != null ? partner.trim() : null;
	}

	private String				_fileProcessing					= "AUTODETECT";
	private String				_filenamePattern;
	private boolean				_useERPAcknowledgement;
	private String				_erpInbox;
	private boolean				_saveBackEndEnvelope;
	private boolean				_supportAttachments;
	/**
	 * Starts empty rather than null; validate reports an error when it is null or empty.
	 */
	private List<AcceptedExtension>	_acceptedExtensions			= new ArrayList<AcceptedExtension>();
	/**
	 * Its setter does not trim it; validate accepts only a blank or all-digit value.
	 */
	private String				_minFileAge;

	/**
	 * determines how received files will be processed; default is AUTODETECT
	 *
	 * @return String
	 */
	public String getFileProcessing()
	{
		return _fileProcessing;
	}

	public void setFileProcessing(String fileProcessing)
	{
		_fileProcessing = fileProcessing;
	}

	public String getFilenamePattern()
	{
		return _filenamePattern;
	}

	public void setFilenamePattern(String filenamePattern)
	{
		_filenamePattern = filenamePattern;
	}

	/**
	 * true if ERP acknowledgement has to be considered
	 *
	 * @return boolean
	 */
	public boolean getUseErpAcknowledgement()
	{
		return _useERPAcknowledgement;
	}

	public void setUseErpAcknowledgement(boolean useERPAcknowledgement)
	{
		this._useERPAcknowledgement = useERPAcknowledgement;
	}

	/**
	 * unique ID of the adapter
	 *
	 * @return String
	 */
	public String getAdapterID()
	{
		return _adapterID;
	}

	public void setAdapterID(String adapterID)
	{
		_adapterID = adapterID != null ? adapterID.trim() : null;
	}

	/**
	 * specifies the port for communicating with the back end infrastructure
	 *
	 * @return String
	 */
	public String getAdapterPort()
	{
		return _adapterPort;
	}

	public void setAdapterPort(String adapterPort)
	{
		_adapterPort = adapterPort != null ? adapterPort.trim() : null;
	}

	// Properties for hot folder support

	/**
	 * Folder from where messages get into XMLPIPE
	 *
	 * @return String
	 */
	public String getInbox()
	{
		return _inbox;
	}

	public void setInbox(String inbox)
	{
		_inbox = inbox != null ? inbox.trim() : null;
	}

	/**
	 * Folder from where messages are taken out of XMLPIPE
	 *
	 * @return String
	 */
	public String getOutbox()
	{
		return _outbox;
	}

	public void setOutbox(String outbox)
	{
		_outbox = outbox != null ? outbox.trim() : null;
	}

	/**
	 * Folder where wrong messages are stored.
	 *
	 * @return String
	 */
	public String getFailed()
	{
		return _failed;
	}

	public void setFailed(String failed)
	{
		_failed = failed != null ? failed.trim() : null;
	}

	/**
	 * Folder where current messages are stored temporarily.
	 *
	 * @return String
	 */
	public String getWork()
	{
		return _work;
	}

	public void setWork(String work)
	{
		_work = work != null ? work.trim() : null;
	}

	/**
	 * Interval how often Inbox is scanned for new messages
	 *
	 * @return String
	 */
	public String getScanInterval()
	{
		return _scanInterval;
	}

	public void setScanInterval(String scanInterval)
	{
		this._scanInterval = scanInterval != null ? scanInterval.trim() : null;
	}

	/**
	 * number of receiving threads
	 *
	 * @return String
	 */
	public String getNumberOfReceivingThreads()
	{
		return _numberOfReceivingThreads;
	}

	public void setNumberOfReceivingThreads(String numberOfReceivingThreads)
	{
		_numberOfReceivingThreads = numberOfReceivingThreads != null ? numberOfReceivingThreads.trim() : null;
	}

	/**
	 * number of sending threads
	 *
	 * @return String
	 */
	public String getNumberOfSendingThreads()
	{
		return _numberOfSendingThreads;
	}

	public void setNumberOfSendingThreads(String numberOfSendingThreads)
	{
		_numberOfSendingThreads = numberOfSendingThreads != null ? numberOfSendingThreads.trim() : null;
	}

	/**
	 * Folder where the ERP acknowledgement messages are picked up.
	 *
	 * @return String
	 */
	public String getErpInbox()
	{
		return _erpInbox;
	}

	public void setErpInbox(String erpInbox)
	{
		_erpInbox = erpInbox != null ? erpInbox.trim() : null;
	}

	/**
	 * Set to true if an envelope should be stored in Outbox.
	 *
	 * @return boolean
	 */
	public boolean getSaveBackEndEnvelope()
	{
		return _saveBackEndEnvelope;
	}

	public void setSaveBackEndEnvelope(boolean saveBackEndEnvelope)
	{
		_saveBackEndEnvelope = saveBackEndEnvelope;
	}

	/**
	 * Set if back end infrastructure accepts attachments.
	 *
	 * @return boolean
	 */
	public boolean getSupportAttachments()
	{
		return _supportAttachments;
	}

	public void setSupportAttachments(boolean supportAttachments)
	{
		_supportAttachments = supportAttachments;
	}

	public int getAcceptedExtensionCount() {
		return _acceptedExtensions.size();
	}

	/**
	 * Returns a new list of the extension strings, so changing it does not touch the rows; blank
	 * rows give null entries.
	 */
	public List<String> getExtensions() {
		List<String> extensions = new ArrayList<String>(_acceptedExtensions.size());
		for (AcceptedExtension acceptedExtension : _acceptedExtensions) {
			extensions.add(acceptedExtension.getExtension());
		}
		return extensions;
	}

	/**
	 * Returns the live list, unlike getExtensions.
	 */
	public List<AcceptedExtension> getAcceptedExtensions() {
		return _acceptedExtensions;
	}

	/**
	 * Replaces the rows with new wrappers, one per string in the same order; a null argument fails
	 * at size().
	 */
	public void setExtensions(List<String> accpetedAttachments) {
		this._acceptedExtensions = new ArrayList<AcceptedExtension>(accpetedAttachments.size());

		// convert to AcceptedExtension Object
		for (String extension : accpetedAttachments) {
			this._acceptedExtensions.add(new AcceptedExtension(extension));
		}
	}

	public void setAcceptedExtensions(List<AcceptedExtension> acceptedExtensions) {
		this._acceptedExtensions = acceptedExtensions;
	}

	/**
	 * Appends a blank row, first creating the list if an earlier setAcceptedExtensions left it
	 * null.
	 */
	public void addNewAcceptedExtension() {

		if (_acceptedExtensions == null) {
			// but should be initialize
			setAcceptedExtensions(new ArrayList<AcceptedExtension>());
		}

		_acceptedExtensions.add(new AcceptedExtension());
	}

	/**
	 * Removes by position, not by value; an index outside 0..size-1 makes the list throw
	 * IndexOutOfBoundsException.
	 */
	public void removeAcceptedExtension(int extensionId) {
		if (_acceptedExtensions != null) {
			_acceptedExtensions.remove(extensionId);
		}
	}


	/**
	 * Indexed getter that does not fail for a non-negative index. It first pads the list with
	 * blank rows up to that index, so a request value for a row past the end still has a row to
	 * land in.
	 */
	public AcceptedExtension getAcceptExtension(int index) {
		if (_acceptedExtensions == null) {
			// but should be initialize
			setAcceptedExtensions(new ArrayList<AcceptedExtension>());
		}

		// Example: with 1 row and index 3, the loop adds rows for i = 1, 2 and 3, the size becomes
		// 4, and the fourth (blank) row is returned.
		if (_acceptedExtensions.size() < index + 1) {
			for (int i = _acceptedExtensions.size(); i < index + 1; i++) {
				_acceptedExtensions.add(new AcceptedExtension());
			}
		}

		return _acceptedExtensions.get(index);
	}

	public String getMinFileAge() {
		return _minFileAge;
	}

	public void setMinFileAge(String minFileAge) {
		this._minFileAge = minFileAge;
	}

	/**
	 * Tests if fields of form has valid values
	 *
	 * @return ActionErrors with found errors.
	 */
	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		super.validate(mapping, request);

		// An add or delete extension button also submits the whole form. Returning here skips all
		// field checks, so editing the list is not blocked by unrelated errors; only what
		// getErrors already holds is returned.
		if(isFileExtensionOperation(request)) {
			return getErrors();
		}

		// Check messages numbers
		checkNumber(getMessage(_applicationResources, "hotFolderAdapterConfig.max.number.of.parallel.receiving.messages"), _numberOfReceivingThreads);
		checkNumber(getMessage(_applicationResources, "hotFolderAdapterConfig.max.number.of.parallel.sending.messages"), _numberOfSendingThreads);
		String propName;
		// The port is optional: only a non-empty value is checked, against the range 0 to 65535.
		if (_adapterPort != null && _adapterPort.length() != 0) {
			propName = getMessage(_applicationResources, "hotFolderAdapterConfig.port");
			checkNumber(propName, _adapterPort, 0, 65535);
		}
		checkNumber(getMessage(_applicationResources, "hotFolderAdapterConfig.scan.interval"), _scanInterval, 0, -1);

		// Folders for inbox, outbox, failed and work must contain a valid string
		if (_inbox == null || _inbox.length() == 0 ||
				_outbox == null || _outbox.length() == 0 ||
				_failed == null || _failed.length() == 0 ||
				_work == null || _work.length() == 0)
		{
			// One error covers all four folders, whichever of them is missing.
			addError(getMessage(_label_pmr, "folders"),
					getMessage(_messages_for_jsp_pmr, "folders.for.inbox.outbox.failed.work.required"));
		}

		// ERPInbox must be not empty, if ERPAcknowledge is switched on
		if (_useERPAcknowledgement)
		{
			if (_erpInbox == null || _erpInbox.length() == 0)
			{
				addError(getMessage(_label_pmr, "erp.ack"),
						getMessage(_messages_for_jsp_pmr, "if.erp.acknowledgement.enabled"));
			}
		}

		// Hotfolder inbox pattern
		if (_inbox != null) {
			// Checks only what follows the first ":/" or ":\". "C:/data/in" gives "data/in" and
			// "C:\data\in" gives "data\in". "/var/in" contains neither marker, so both tries give
			// an empty string and the whole value is checked. A value ending in the marker, such
			// as "C:/", is also checked whole.
			String substringAfter = StringUtils.substringAfter(_inbox, ":/");// unix
			if (StringUtils.isEmpty(substringAfter)) {
				substringAfter = StringUtils.substringAfter(_inbox, ":\\");// windows
			}

			if (StringUtils.isEmpty(substringAfter)) {
				substringAfter = _inbox;
			}

			validatePathOrPattern("hotfolder.inbox", substringAfter, false);
		}

		// Hotfolder filename pattern
		if (StringUtils.isBlank(_filenamePattern)) {
			addError(getMessage(_label_pmr, "hotfolder.filename.pattern"),
					getMessage(_messages_for_jsp_pmr, "hotfolder.filename.pattern.empty"));
		} else {
			// A blank pattern gets its own error above and is never expanded.
			validatePathOrPattern("hotfolder.filename.pattern", _filenamePattern, true);
		}

		// Flag UsePartnerSubfolders must be set a valid LocalPartner
		if (_usePartnerSubfolders)
		{

			if (_partner == null || _partner.length() == 0)
			{
				addError(getMessage(_label_pmr, "partner_subfolders"),
						getMessage(_messages_for_jsp_pmr, "partner_subfolders.local_partner_missing"));
			}
		}

		// Minimale File Age
		if(StringUtils.isNotBlank(_minFileAge)) {

			// isDigits accepts only the characters 0-9, so "-5", "1.5" and "10s" are rejected; a
			// blank value is not checked at all.
			if(!NumberUtils.isDigits(_minFileAge)) {
				addError(getMessage(_label_pmr, "hotfolder.minfileage"), getMessage(_messages_for_jsp_pmr, "hotfolder.minfileage.nodigits"));
			}
		}

		// check all configured file extensions
		if(_acceptedExtensions != null && _acceptedExtensions.size() != 0) {

			// Reserved extensions, stored in lower case without the dot as "lock" and "hfa".
			List<String> invalidExtensions = new ArrayList<String>(2);

			// removed the . :)
			invalidExtensions.add(".lock".substring(1).toLowerCase());
			invalidExtensions.add(".hfa".substring(1).toLowerCase());

			for (int i = 0; i < _acceptedExtensions.size(); i++) {

				String acceptedExtension = _acceptedExtensions.get(i).getExtension();

				// The invalid-character check comes first, so a reserved name is only reported for
				// an extension with no invalid characters. A null extension passes both checks,
				// since containsNone and lowerCase accept null.
				if(!StringUtils.containsNone(acceptedExtension, HotFolderCfg.INVALID_CHARS_FOR_FILE_EXTENSION)) {

					StringBuilder errorText = new StringBuilder();
					errorText.append(getMessage(_messages_for_jsp_pmr, "hotfolder.filename.pattern.error")).append(":");
					for (char invalidChar : HotFolderCfg.INVALID_CHARS_FOR_FILE_EXTENSION) {
						errorText.append(" ").append(invalidChar);
					}

					// Rows are reported by 1-based position, so the third row appears as "[3]".
					addError(getMessage(_applicationResources, "hotFolderAdapterConfig.file_extensions") + " [" + (i + 1) + "]", errorText.toString());
				} else if(invalidExtensions.contains(StringUtils.lowerCase(acceptedExtension))) {

					// The comparison ignores case: "LOCK" lowercases to "lock" and matches. The
					// message lists the reserved names as "[lock, hfa]".
					addError(getMessage(_applicationResources, "hotFolderAdapterConfig.file_extensions") + " [" + (i + 1) + "]", getMessage(_applicationResources, "hotFolderAdapterConfig.extension.failed", invalidExtensions.toString()));
				}
			}
		} else {
			// A null or empty list is an error, so at least one extension row is required.
			addError(getMessage(_applicationResources, "hotFolderAdapterConfig.file_extensions"), getMessage(_applicationResources, "hotFolderAdapterConfig.extension.empty"));
		}

		return getErrors();
	}

	/**
	 * Expands check with CustomNameBuilder against the shared sample message and reports an error
	 * under errorKey if the result holds any character from INVALID_CHARS_FOR_FILE_PATH. An
	 * exception from the builder is reported with its own message instead, so a bad pattern never
	 * aborts validate.
	 */
	private void validatePathOrPattern(String errorKey, String check, boolean forFilename) {
		try {
			ICustomNameBuilder pathBuilder = new CustomNameBuilder(check, forFilename);
			String folder = pathBuilder.build(HotFolderFilenamePatternSampleAction.DUMMY_BACKEND_MESSAGE);

			if (!StringUtils.containsNone(folder, HotFolderCfg.INVALID_CHARS_FOR_FILE_PATH)) {
				StringBuilder errorText = new StringBuilder();
				errorText.append(getMessage(_messages_for_jsp_pmr, "hotfolder.filename.pattern.error")).append(":");
				for (char invalidChar : HotFolderCfg.INVALID_CHARS_FOR_FILE_PATH) {
					errorText.append(" ").append(invalidChar);
				}

				addError(getMessage(_label_pmr, errorKey), errorText.toString());
			}
		} catch (Exception e) {
			addError(getMessage(_label_pmr, errorKey), e.getMessage());
		}
	}
	
	/**
	 * True when the submit came from the add-extension image button, which sends its click
	 * position as addExtension.x, or from any button whose name starts with deleteExtension_.
	 */
	private boolean isFileExtensionOperation(HttpServletRequest request) {

		for (@SuppressWarnings("unchecked")
				Enumeration<String> paramNames = request.getParameterNames(); paramNames.hasMoreElements();) {
			String paramName = paramNames.nextElement();

			if("addExtension.x".equals(paramName)) {
				return true;
			}

			if(paramName != null && paramName.startsWith("deleteExtension_")) {
				return true;
			}
		}

		return false;
	}
}
