/*
 * Carries the JSON shape of the messenger's own status: installation id and version, license
 * activation, the Java runtime and operating system, and time reference data. Every setter returns
 * this, so instances can be filled in one chained expression. Which code fills it, and from where,
 * is not visible in this class.
 */
package de.callalor.xmlpipe.rest.status;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;

/**
 * Dto which contains messenger and platform infos
 * <p/>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Status.Messenger.Info", description = "Status information of the messenger")
public class MessengerInfoDto {

    /**
     * With NON_NULL, any null string and a null referenceDate are left out of the JSON. The
     * boolean and long fields are always written, so values that are never set appear as false or
     * 0.
     */
    @Schema(description = "ID of the Messenger installation")
    @TrimmedField
    private String id;

    @Schema(description = "Version of the Messenger installation")
    @TrimmedField
    private String version;

    /**
     * Kept as a plain string, so it is sent exactly as stored, unlike referenceDate, which is
     * formatted.
     */
    @Schema(description = "Timestamp when the Messenger version was built")
    @TrimmedField
    private String buildDate;

    /**
     * When never set this defaults to false, so a missing value and an invalid activation look the
     * same in the JSON.
     */
    @Schema(description = "Validity of the Messenger license activation")
    private boolean validActivation;

    /**
     * Defaults to 0 when never set, so 0 cannot be told apart from an unset value.
     */
    @Schema(description = "Indicates how many days the license is still valid")
    private long activationDaysLeft;

    @Schema(description = "Name of the used java virtual machine")
    @TrimmedField
    private String javaVirtualMachine;

    @Schema(description = "Vendor of the used java virtual machine")
    @TrimmedField
    private String javaVendor;

    @Schema(description = "Version of the used java virtual machine")
    @TrimmedField
    private String javaVersion;

    @Schema(description = "Name of the used operation system")
    @TrimmedField
    private String operationSystem;

    @Schema(description = "Version of operation system")
    @TrimmedField
    private String operationSystemVersion;

    /**
     * Like the other annotated strings, this is omitted from the JSON when null.
     */
    @Schema(description = "Hostname or IP adress of the used NTP server")
    @TrimmedField
    private String referenceNTPServer;

    /**
     * Serialised with millisecond precision and the zone offset; an offset of zero prints as Z.
     */
    @Schema(description = "Reference date of the nto server")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    private OffsetDateTime referenceDate;

    /**
     * A long in milliseconds that is always present in the JSON, so 0 may mean either no offset or
     * a value that was never set.
     */
    @Schema(description = "Offset in milliseconds from the local date to the reference date")
    private long localSystemTimeOffset;

    /**
     * Setters return this so calls can be chained.
     */
    public String getId() {
        return id;
    }

    public MessengerInfoDto setId(String id) {
        this.id = id;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public MessengerInfoDto setVersion(String version) {
        this.version = version;
        return this;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public MessengerInfoDto setBuildDate(String buildDate) {
        this.buildDate = buildDate;
        return this;
    }

    public boolean isValidActivation() {
        return validActivation;
    }

    public MessengerInfoDto setValidActivation(boolean validActivation) {
        this.validActivation = validActivation;
        return this;
    }

    public long getActivationDaysLeft() {
        return activationDaysLeft;
    }

    public MessengerInfoDto setActivationDaysLeft(long activationDaysLeft) {
        this.activationDaysLeft = activationDaysLeft;
        return this;
    }

    public String getJavaVirtualMachine() {
        return javaVirtualMachine;
    }

    public MessengerInfoDto setJavaVirtualMachine(String javaVirtualMachine) {
        this.javaVirtualMachine = javaVirtualMachine;
        return this;
    }

    public String getJavaVendor() {
        return javaVendor;
    }

    public MessengerInfoDto setJavaVendor(String javaVendor) {
        this.javaVendor = javaVendor;
        return this;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public MessengerInfoDto setJavaVersion(String javaVersion) {
        this.javaVersion = javaVersion;
        return this;
    }

    public String getOperationSystem() {
        return operationSystem;
    }

    public MessengerInfoDto setOperationSystem(String operationSystem) {
        this.operationSystem = operationSystem;
        return this;
    }

    public String getOperationSystemVersion() {
        return operationSystemVersion;
    }

    public MessengerInfoDto setOperationSystemVersion(String operationSystemVersion) {
        this.operationSystemVersion = operationSystemVersion;
        return this;
    }

    public String getReferenceNTPServer() {
        return referenceNTPServer;
    }

    public MessengerInfoDto setReferenceNTPServer(String referenceNTPServer) {
        this.referenceNTPServer = referenceNTPServer;
        return this;
    }

    public OffsetDateTime getReferenceDate() {
        return referenceDate;
    }

    public MessengerInfoDto setReferenceDate(OffsetDateTime referenceDate) {
        this.referenceDate = referenceDate;
        return this;
    }

    public long getLocalSystemTimeOffset() {
        return localSystemTimeOffset;
    }

    public MessengerInfoDto setLocalSystemTimeOffset(long localSystemTimeOffset) {
        this.localSystemTimeOffset = localSystemTimeOffset;
        return this;
    }
}
