/*
 * Request and response body for an agreement's communication settings: target URLs, optional BASIC
 * credentials, the retry policy and URL-override rules. Bean Validation annotations on the fields
 * set the accepted input, and Jackson leaves null fields out of the output.
 * CommunicationDtoFactory fills it from the outbound communication of an agreement and writes it
 * back, and the setters return the instance so it can be built in one chained expression.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.rules.CommunicationRuleDataDto;
import de.callalor.xmlpipe.rest.cpa.validation.MinIntervalConstraint;
import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;

import org.springframework.validation.annotation.Validated;

/**
 * NON_NULL leaves null fields out of the JSON, so an unset fallback URL or missing credentials do
 * not appear at all.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Validated
@Schema(name = "Agreement.Communication", description = "The communications settings of an agreement defines the "
        + "parameters for the communication with other partners")
public class CommunicationDto {

    /**
     * A primitive, so a body that omits the flag leaves it false.
     */
    @Schema(description = "This flag controls if this agreement is considered for the PingAll feature. "
            + "The flag has no effect if the global PingAll feature is disabled.")
    private boolean pingAllEnabled;

    @NotBlank // enforces not(null) and not(empty), since @Pattern accepts null
    @Pattern(regexp = "(http://|https://|ftp://|ftps://|smime:|mailto:).+")
    @Schema(description = "defines the primary URL where messages should be send to.")
    @TrimmedField
    private String primaryURL;

    @Pattern(regexp = "(http://|https://|ftp://|ftps://|smime:|mailto:).+|")
    @Schema(description = "defines the fallback URL where messages should be send to. " +
            "It will be used when the primary URL is not reachable.")
    @TrimmedField
    private String fallbackURL;

    @Schema(description = "If the remote server requires user authorization, you can define the "
            + "username and password here. Only the BASIC authorization protocol is supported.")
    @TrimmedField
    @NullOrNotBlank
    private String username;

    /**
     * When the factory parses this DTO, the value "***" together with a username keeps the stored
     * password instead of replacing it.
     */
    @Schema(description = "If the remote server requires user authorization, you can define the "
            + "username and password here. Only the BASIC authorization protocol is supported.")
    @ObfuscatedField
    @NullOrNotBlank
    private String password;

    /**
     * Zero is allowed and means only the initial transmission; null is rejected.
     */
    @NotNull
    @Min(0)
    @Schema(description = "The number of retransmission attempts that are performed after "
            + "the initial transmission fails")
    private Integer numberOfRetries;

    /**
     * Must hold between one and five entries; a null list is rejected.
     */
    @NotNull
    @Size(min = 1, max = 5)
    @MinIntervalConstraint(5)
    @Schema(description = "This defines the delay before another transmission attempt is started. "
            + "It also affects how long the Messenger will wait for an acknowledgement.")
    private List<Integer> retryIntervals;

    @Valid
    @NotNull
    @Schema(description = "Communciation rules allow to override the receivers URL for transmitted messages. "
            + "For each rule you define a XPATH whose value will be compared with VALUE by OPERATOR. The result of a regular "
            + "XPATH will depend on the XML content that is received. There are special XPATH-expressions are available,"
            + " which will not depend on the XML content and are instead set during the processing: "
            + "'!MessageId', '!ConversationId', '!MessageType', '!MessageVersion', '!SchemaSet', '!TestFlag' and '!LogInfo'.")
    private List<@Valid CommunicationRuleDataDto> rules = new ArrayList<>();

    public boolean isPingAllEnabled() {
        return pingAllEnabled;
    }

    public CommunicationDto setPingAllEnabled(boolean pingAllEnabled) {
        this.pingAllEnabled = pingAllEnabled;
        return this;
    }

    public String getPrimaryURL() {
        return primaryURL;
    }

    public CommunicationDto setPrimaryURL(String primaryURL) {
        this.primaryURL = primaryURL;
        return this;
    }

    public String getFallbackURL() {
        return fallbackURL;
    }

    public CommunicationDto setFallbackURL(String fallbackURL) {
        this.fallbackURL = fallbackURL;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public CommunicationDto setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public CommunicationDto setPassword(String password) {
        this.password = password;
        return this;
    }

    public Integer getNumberOfRetries() {
        return numberOfRetries;
    }

    public CommunicationDto setNumberOfRetries(Integer numberOfRetries) {
        this.numberOfRetries = numberOfRetries;
        return this;
    }

    public List<Integer> getRetryIntervals() {
        return retryIntervals;
    }

    public CommunicationDto setRetryIntervals(List<Integer> retryIntervals) {
        this.retryIntervals = retryIntervals;
        return this;
    }

    /**
     * Appends to whatever list is currently set, including one handed in through setRules.
     */
    public CommunicationDto addRule(CommunicationRuleDataDto ruleDataDto) {
            rules.add(ruleDataDto);
            return this;
    }

    public List<CommunicationRuleDataDto> getRules() {
        return rules;
    }

    public CommunicationDto setRules(List<CommunicationRuleDataDto> rules) {
        this.rules = rules;
        return this;
    }
}
