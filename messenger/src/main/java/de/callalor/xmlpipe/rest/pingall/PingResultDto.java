/*
 * Carries the outcome of one ping between two partners in the REST response: ids, URL type,
 * message ids of ping and reply, both timestamps, duration, text and error flag. equals and
 * hashCode use all ten fields, but the natural order uses only own partner id, communication
 * partner id and URL type. Sorted collections therefore treat results that share those three
 * values as the same element. Setters return the instance for chaining.
 */
package de.callalor.xmlpipe.rest.pingall;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Date;
import java.util.Objects;

public class PingResultDto implements Comparable<PingResultDto>{

    @Schema(description="The id of the own partner")
    private String ownPartnerId;

    @Schema(description="The id of the communication partner")
    private String communicationPartnerId;

    @Schema(description="The type of the used URL. PRIMARY or FALLBACK")
    private UrlType urlType;

    @Schema(description="The message Id of the sent PING.")
    private String pingMessageId;

    @Schema(description="The message Id of the response for the sent PING.")
    private String replyMessageId;

    /**
     * Serialized as a string; the Z in the pattern is a quoted literal and is not derived from the
     * value's time zone.
     */
    @Schema(description="The time (yyyy-MM-dd'T'HH:mm:ss.SSS'Z') at which the PING was sent.")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date pingTime;

    @Schema(description="The time (yyyy-MM-dd'T'HH:mm:ss.SSS'Z') at which the response for the sent PING was received.")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date replyTime;

    /**
     * The boxed types let duration and error be null, and equals and hashCode handle that through
     * Objects.
     */
    @Schema(description="The time in milliseconds between sending the PING and receiving the response.")
    private Integer duration;

    @Schema(description="The text of the response.")
    private String resultText;

    @Schema(description="If the response is positive (true), otherwise (false).")
    private Boolean error;

    public String getOwnPartnerId() {
        return ownPartnerId;
    }

    public PingResultDto setOwnPartnerId(String ownPartnerId) {
        this.ownPartnerId = ownPartnerId;
        return this;
    }

    public String getCommunicationPartnerId() {
        return communicationPartnerId;
    }

    public PingResultDto setCommunicationPartnerId(String communicationPartnerId) {
        this.communicationPartnerId = communicationPartnerId;
        return this;
    }

    public UrlType getUrlType() {
        return urlType;
    }

    public PingResultDto setUrlType(UrlType urlType) {
        this.urlType = urlType;
        return this;
    }

    public String getPingMessageId() {
        return pingMessageId;
    }

    public PingResultDto setPingMessageId(String pingMessageId) {
        this.pingMessageId = pingMessageId;
        return this;
    }

    public String getReplyMessageId() {
        return replyMessageId;
    }

    public PingResultDto setReplyMessageId(String replyMessageId) {
        this.replyMessageId = replyMessageId;
        return this;
    }

    public Date getPingTime() {
        return pingTime;
    }

    public PingResultDto setPingTime(Date pingTime) {
        this.pingTime = pingTime;
        return this;
    }

    public Date getReplyTime() {
        return replyTime;
    }

    public PingResultDto setReplyTime(Date replyTime) {
        this.replyTime = replyTime;
        return this;
    }

    public Integer getDuration() {
        return duration;
    }

    public PingResultDto setDuration(Integer duration) {
        this.duration = duration;
        return this;
    }

    public String getResultText() {
        return resultText;
    }

    public PingResultDto setResultText(String resultText) {
        this.resultText = resultText;
        return this;
    }

    public Boolean getError() {
        return error;
    }

    public PingResultDto setError(Boolean error) {
        this.error = error;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals a PingResultDto.
        if (o == null || getClass() != o.getClass()) return false;
        PingResultDto that = (PingResultDto) o;
        // urlType is compared with == because enum constants are singletons; the other fields use
        // Objects.equals, which treats two nulls as equal.
        return Objects.equals(ownPartnerId, that.ownPartnerId) &&
                Objects.equals(communicationPartnerId, that.communicationPartnerId) &&
                urlType == that.urlType &&
                Objects.equals(pingMessageId, that.pingMessageId) &&
                Objects.equals(replyMessageId, that.replyMessageId) &&
                Objects.equals(pingTime, that.pingTime) &&
                Objects.equals(replyTime, that.replyTime) &&
                Objects.equals(duration, that.duration) &&
                Objects.equals(resultText, that.resultText) &&
                Objects.equals(error, that.error);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal objects always have equal hash
        // codes.
        return Objects.hash(ownPartnerId, communicationPartnerId, urlType, pingMessageId, replyMessageId, pingTime, replyTime, duration, resultText, error);
    }

    @Override
    public int compareTo(final PingResultDto pingResultDto) {
        // Expects ownPartnerId, communicationPartnerId and urlType to be non-null on both sides,
        // because a null in a compared field throws NullPointerException. Strings compare
        // lexicographically by char value, so "B1" sorts before "a1".
        int result = ownPartnerId.compareTo(pingResultDto.ownPartnerId);
        if (result == 0) {
            result = communicationPartnerId.compareTo(pingResultDto.communicationPartnerId);
        }
        if (result == 0){
            // Reached only when both partner ids match; enums compare in declaration order, so
            // PRIMARY comes first. For example, two results for partners A and B that differ only
            // in URL type sort PRIMARY before FALLBACK, and if the URL type is also equal,
            // compareTo returns 0.
            result = getUrlType().compareTo(pingResultDto.getUrlType());
        }
        return result;
    }
}
