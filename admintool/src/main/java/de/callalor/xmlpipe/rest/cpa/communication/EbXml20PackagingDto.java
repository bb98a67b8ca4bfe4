package de.callalor.xmlpipe.rest.cpa.communication;

/**
 * Configuration of packaging ebXML 2.0 messages.
 */
public class EbXml20PackagingDto implements IPackagingDto {

    /**
     * Building a signature for the message.
     */
    private Boolean xmlSignature;
    /**
     * Requesting an Acknowledgement Message.
     * The acknowledgement is an explicit message or a structural message
     * that is return to the sender and contains a positive or negative feedback about
     * the success of transmitting the message.
     */
    private String requestAck;
    /**
     * Name of the Root Element for the content.
     */
    private String attachmentRolePayload;
    /**
     * Signature name.
     */
    private String attachmentRoleSignature;
    /**
     * Root Element of a structured message.
     */
    private String attachmentRoleOther;
    /**
     * Name of the business service which should be send.
     */
    private String service;
    /**
     * Type of the service.
     */
    private String serviceType;
    /**
     * Code of the action to be executed by the request.
     */
    private String action;
    /**
     * Every message has a uniqueID. With the duplicateElimination can be
     * specified, if there is a duplicate message check after the transfer.
     */
    private Boolean duplicateElimination;
    /**
     * Whether the reply is sent synchronously.
     */
    private Boolean syncReply;

    /**
     * Id of the CPA.
     */
    private String cpaId;

    /**
     * Role of the Sender.
     */
    private String roleFrom;

    /**
     * Role of the receiver.
     */
    private String roleTo;

    public Boolean getXmlSignature() {
        return xmlSignature;
    }

    /**
     * Field names must equal the option names ignoring case, and setter names must be "set" plus
     * the exact option name. Setters return this for chaining; the reflective call ignores the
     * return value.
     */
    public EbXml20PackagingDto setXmlSignature(Boolean xmlSignature) {
        this.xmlSignature = xmlSignature;
        return this;
    }

    public String getRequestAck() {
        return requestAck;
    }

    /**
     * A String because the option is written with type LIST. Every non-BOOLEAN option is read back
     * through a String setter.
     */
    public EbXml20PackagingDto setRequestAck(String requestAck) {
        this.requestAck = requestAck;
        return this;
    }

    public String getAttachmentRolePayload() {
        return attachmentRolePayload;
    }

    public EbXml20PackagingDto setAttachmentRolePayload(String attachmentRolePayload) {
        this.attachmentRolePayload = attachmentRolePayload;
        return this;
    }

    public String getAttachmentRoleSignature() {
        return attachmentRoleSignature;
    }

    public EbXml20PackagingDto setAttachmentRoleSignature(String attachmentRoleSignature) {
        this.attachmentRoleSignature = attachmentRoleSignature;
        return this;
    }

    public String getAttachmentRoleOther() {
        return attachmentRoleOther;
    }

    public EbXml20PackagingDto setAttachmentRoleOther(String attachmentRoleOther) {
        this.attachmentRoleOther = attachmentRoleOther;
        return this;
    }

    public String getService() {
        return service;
    }

    public EbXml20PackagingDto setService(String service) {
        this.service = service;
        return this;
    }

    public String getServiceType() {
        return serviceType;
    }

    /**
     * There is no top-level option for this. EbXml20PackagingDtoFactory fills it from the
     * Service/Type sub-option, because the generic recursion would look for setType instead.
     */
    public EbXml20PackagingDto setServiceType(String serviceType) {
        this.serviceType = serviceType;
        return this;
    }

    public String getAction() {
        return action;
    }

    public EbXml20PackagingDto setAction(String action) {
        this.action = action;
        return this;
    }

    public Boolean getDuplicateElimination() {
        return duplicateElimination;
    }

    /**
     * A Boolean wrapper, so null means unset. Null is left out of JSON and skipped when options
     * are written.
     */
    public EbXml20PackagingDto setDuplicateElimination(Boolean duplicateElimination) {
        this.duplicateElimination = duplicateElimination;
        return this;
    }

    public Boolean getSyncReply() {
        return syncReply;
    }

    /**
     * A top-level option here, unlike AS4, where SyncReply is a sub-option of SendReceipt.
     */
    public EbXml20PackagingDto setSyncReply(Boolean syncReply) {
        this.syncReply = syncReply;
        return this;
    }

    public String getCpaId() {
        return cpaId;
    }

    public EbXml20PackagingDto setCpaId(String cpaId) {
        this.cpaId = cpaId;
        return this;
    }

    public String getRoleFrom() {
        return roleFrom;
    }

    public EbXml20PackagingDto setRoleFrom(String roleFrom) {
        this.roleFrom = roleFrom;
        return this;
    }

    public String getRoleTo() {
        return roleTo;
    }

    public EbXml20PackagingDto setRoleTo(String roleTo) {
        this.roleTo = roleTo;
        return this;
    }
}
