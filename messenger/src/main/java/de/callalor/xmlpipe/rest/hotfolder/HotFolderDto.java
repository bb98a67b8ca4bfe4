/*
 * Holds the editable settings of one hotfolder adapter as exchanged over REST, with Bean
 * Validation constraints on its fields and a class-level XmlAcknowledgementFolderConstraint that
 * sees the object as a whole. HotFolderDtoFactory converts it to and from HotFolderCfg, and
 * HotFolderOutboxValidator compares its outbox folder with those of the other hotfolders. Setters
 * return this for chaining. Flags are stored as primitive booleans but are read and written
 * through Boolean getters and setters.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;
import de.seldadex.xmlpipe.config.hotfolder.FileProcessing;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.util.List;

import org.springframework.validation.annotation.Validated;

@Validated
@XmlAcknowledgementFolderConstraint
public class HotFolderDto
{
	/**
	 * NotBlank rejects null, empty and whitespace-only text. This id is also the key
	 * HotFolderDtoFactory.parse uses to find the configuration entry it updates.
	 */
	@NotBlank
	@Size( max = 50 )
	@TrimmedField
	private String adapterId;

	@NotBlank
	@Size( max = 256 )
	@TrimmedField
	private String inboxFolder;

	@NotBlank
	@Size( max = 256 )
	@TrimmedField
	private String outboxFolder;

	/**
	 * Stored as a primitive, so an unset flag reads as false and the field itself can never hold
	 * null.
	 */
	@NotNull
	private boolean supportsAttachments;

	@NullOrNotBlank
	@Size( max = 256 )
	@TrimmedField
	private String senderBackendId;

	@NotBlank
	@Size( max = 256 )
	@TrimmedField
	private String failedFolder;

	@NotBlank
	@Size( max = 256 )
	@TrimmedField
	private String workFolder;

	/**
	 * Must be present and lie between 1 and 86400 (24 * 60 * 60) inclusive.
	 */
	@Positive
	@Max( 24 * 60 * 60 )
	@NotNull
	private Long scanInterval;

	@NotNull
	private boolean xmlAcknowledgementEnabled;

	@NotNull
	private boolean usePartnerSubFolders;

	// Null Check is in custom Validator
	@Size( max = 256 )
	@NullOrNotBlank
	@TrimmedField
	private String xmlAcknowledgementFolder;

	/**
	 * Both thread counts must be present and lie between 1 and 10 inclusive.
	 */
	@NotNull
	@Positive
	@Max( 10 )
	private Integer numberOfReceivingThreads;

	@NotNull
	@Positive
	@Max( 10 )
	private Integer numberOfSendingThreads;

	@NotNull
	private boolean saveWithBackEndEnvelope;

	/**
	 * A null list passes, because Size treats null as valid. A present list needs at least one
	 * entry, and every entry must be non-blank text.
	 */
	@Size( min = 1 )
	private List<@NotBlank String> acceptedFileExtensions;

	@NotBlank
	@Size( max = 256 )
	@TrimmedField
	private String fileNamePattern;

	/**
	 * HotFolderDtoFactory.parse calls value() on this field without checking it for null first.
	 */
	@NotNull
	private FileProcessing fileProcessing;

	/**
	 * Optional: null passes, but a given value must be greater than zero.
	 */
	@Positive
	private Integer minFileAge;


	public HotFolderDto()
	{
	}


	public String getAdapterId()
	{
		return this.adapterId;
	}


	public HotFolderDto setAdapterId( String adapterId )
	{
		this.adapterId = adapterId;

		return this;
	}


	public String getInboxFolder()
	{
		return this.inboxFolder;
	}


	public HotFolderDto setInboxFolder( String inboxFolder )
	{
		this.inboxFolder = inboxFolder;

		return this;
	}


	public String getOutboxFolder()
	{
		return this.outboxFolder;
	}


	public HotFolderDto setOutboxFolder( String outboxFolder )
	{
		this.outboxFolder = outboxFolder;

		return this;
	}


	/**
	 * Boxes the primitive field, so this getter never returns null; the other Boolean getters
	 * behave the same way.
	 */
	public Boolean isUsePartnerSubFolders()
	{
		return this.usePartnerSubFolders;
	}


	/**
	 * The Boolean argument is unboxed into the primitive field, so passing null throws a
	 * NullPointerException. The same holds for every Boolean setter in this class.
	 */
	public HotFolderDto setUsePartnerSubFolders( Boolean usePartnerSubFolders )
	{
		this.usePartnerSubFolders = usePartnerSubFolders;

		return this;
	}


	public Boolean isSupportsAttachments()
	{
		return this.supportsAttachments;
	}


	public HotFolderDto setSupportsAttachments( Boolean supportsAttachments )
	{
		this.supportsAttachments = supportsAttachments;

		return this;
	}


	public String getSenderBackendId()
	{
		return this.senderBackendId;
	}


	public HotFolderDto setSenderBackendId( String senderBackendId )
	{
		this.senderBackendId = senderBackendId;

		return this;
	}


	public String getFailedFolder()
	{
		return this.failedFolder;
	}


	public HotFolderDto setFailedFolder( String failedFolder )
	{
		this.failedFolder = failedFolder;

		return this;
	}


	public String getWorkFolder()
	{
		return this.workFolder;
	}


	public HotFolderDto setWorkFolder( String workFolder )
	{
		this.workFolder = workFolder;
		return this;
	}


	public Long getScanInterval()
	{
		return this.scanInterval;
	}


	public HotFolderDto setScanInterval( Long scanInterval )
	{
		this.scanInterval = scanInterval;
		return this;
	}


	public Boolean isXmlAcknowledgementEnabled()
	{
		return this.xmlAcknowledgementEnabled;
	}


	public HotFolderDto setXmlAcknowledgementEnabled( Boolean xmlAcknowledgementEnabled )
	{
		this.xmlAcknowledgementEnabled = xmlAcknowledgementEnabled;

		return this;
	}


	public String getXmlAcknowledgementFolder()
	{
		return this.xmlAcknowledgementFolder;
	}


	public HotFolderDto setXmlAcknowledgementFolder( String xmlAcknowledgementFolder )
	{
		this.xmlAcknowledgementFolder = xmlAcknowledgementFolder;

		return this;
	}


	public Integer getNumberOfReceivingThreads()
	{
		return this.numberOfReceivingThreads;
	}


	public HotFolderDto setNumberOfReceivingThreads( Integer numberOfReceivingThreads )
	{
		this.numberOfReceivingThreads = numberOfReceivingThreads;

		return this;
	}


	public Integer getNumberOfSendingThreads()
	{
		return this.numberOfSendingThreads;
	}


	public HotFolderDto setNumberOfSendingThreads( Integer numberOfSendingThreads )
	{
		this.numberOfSendingThreads = numberOfSendingThreads;

		return this;
	}


	public Boolean isSaveWithBackEndEnvelope()
	{
		return this.saveWithBackEndEnvelope;
	}


	public HotFolderDto setSaveWithBackEndEnvelope( Boolean saveWithBackEndEnvelope )
	{
		this.saveWithBackEndEnvelope = saveWithBackEndEnvelope;

		return this;
	}


	public List<String> getAcceptedFileExtensions()
	{
		return this.acceptedFileExtensions;
	}


	/**
	 * Stores the caller's list itself rather than a copy, so later changes to that list show
	 * through this object.
	 */
	public HotFolderDto setAcceptedFileExtensions( List<String> acceptedFileExtensions )
	{
		this.acceptedFileExtensions = acceptedFileExtensions;

		return this;
	}


	public String getFileNamePattern()
	{
		return this.fileNamePattern;
	}


	public HotFolderDto setFileNamePattern( String fileNamePattern )
	{
		this.fileNamePattern = fileNamePattern;
		return this;
	}


	public FileProcessing getFileProcessing()
	{
		return this.fileProcessing;
	}


	public HotFolderDto setFileProcessing( FileProcessing fileProcessing )
	{
		this.fileProcessing = fileProcessing;
		return this;
	}


	public Integer getMinFileAge()
	{
		return this.minFileAge;
	}


	public HotFolderDto setMinFileAge( Integer minFileAge )
	{
		this.minFileAge = minFileAge;
		return this;
	}
}
