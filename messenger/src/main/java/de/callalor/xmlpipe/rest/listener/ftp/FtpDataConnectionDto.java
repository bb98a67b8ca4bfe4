/*
 * Describes the FTP data channel: the address to use, the range fromPort..toPort for data
 * connections, and the logins partners may connect with. Per-field annotations check each value on
 * its own. The class-level @FtpDataConnectionDtoConstraint is the annotation that
 * FtpDataConnectionDtoValidator handles, and that validator rejects a range whose lower end
 * exceeds its upper end. @Valid on the list and on its element type carries validation into every
 * FtpLoginDto.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.IpAddressConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * The data connection IP address and the port number is used to receive messages from communication partners.
 * <br> NOTE: When the FTP Listener has used up all data ports (one per partner doing data transfer), the next partner will have to wait for an available port.
 */
@FtpDataConnectionDtoConstraint
@Validated
@Schema(description = "The data connection IP address and the port number is used to receive messages from communication partners." +
        "<br> NOTE: When the FTP Listener has used up all data ports (one per partner doing data transfer), the next partner will have to wait " +
        "for an available port.")
public class FtpDataConnectionDto {

    @NotBlank
    @Size(max = 1024)
    @IpAddressConstraint
    @Schema(description = "The IP address of the data connection to the FTP server.")
    @TrimmedField
    private String ip;

    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The lower limit of the port range for the data connections.")
    private Integer fromPort;

    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The upper limit of the port range for the data connections. Omit value (but don't set to null) for no upper port limit.")
    private Integer toPort = 65535;

    /**
     * The list itself must be present, may hold at most 1000 entries and may contain no null
     * entries; an empty list passes every check here.
     */
    @NotNull
    @Valid
    @Size(max = 1000)
    @Schema(description = "A list of logins for the FTP server.")
    private List<@NotNull @Valid FtpLoginDto> logins;

    public String getIp() {
        return ip;
    }

    public FtpDataConnectionDto setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public Integer getFromPort() {
        return fromPort;
    }

    public FtpDataConnectionDto setFromPort(Integer fromPort) {
        this.fromPort = fromPort;
        return this;
    }

    public Integer getToPort() {
        return toPort;
    }

    public FtpDataConnectionDto setToPort(Integer toPort) {
        this.toPort = toPort;
        return this;
    }

    /**
     * Returns the list held by the field, not a copy, so a caller's changes to it show up in this
     * object.
     */
    public List<FtpLoginDto> getLogins() {
        return logins;
    }

    public FtpDataConnectionDto setLogins(List<FtpLoginDto> logins) {
        this.logins = logins;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FtpDataConnectionDto that)) {
            return false;
        }
        // Logins are compared with List.equals, so the same logins in a different order make two
        // instances unequal.
        return Objects.equals(ip, that.ip) && Objects.equals(fromPort, that.fromPort) && Objects.equals(toPort, that.toPort) && Objects.equals(logins, that.logins);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, fromPort, toPort, logins);
    }

    @Override
    public String toString() {
        return "FtpDataConnectionDto{" +
                "ip='" + ip + '\'' +
                ", fromPort=" + fromPort +
                ", toPort=" + toPort +
                ", logins=" + logins +
                '}';
    }
}
