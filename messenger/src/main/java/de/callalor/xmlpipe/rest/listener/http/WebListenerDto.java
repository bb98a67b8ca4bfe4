/*
 * Wraps the HTTP and HTTPS listener settings together with one size limit for incoming messages.
 * Each listener is optional: @Valid without @NotNull means a null listener is skipped, while a
 * present one is checked with its own rules. maxDataSize is required and must lie in 1..1073741824
 * bytes, so 1048576 passes and 0 or 2147483648 fail.
 */
package de.callalor.xmlpipe.rest.listener.http;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Holds the configuration of the HTTP and HTTPS listeners.
 */
@Validated
@Schema(description = "Holds the configuration of the HTTP and HTTPS listeners.")
public class WebListenerDto {

    @Valid
    @Schema(description = "The configuration of the HTTP listener.")
    private HttpListenerDto httpListener;

    @Valid
    @Schema(description = "The configuration of the HTTPS listener.")
    private HttpsListenerDto httpsListener;

    @NotNull
    @Min(1)
    @Max(1073741824) // 1GB
    @Schema(description = "Maximal data size of a message in Byte which is forwarded to the messenger. If the size of a message exceeds this value, the message will be rejected.")
    private Long maxDataSize;

    public HttpListenerDto getHttpListener() {
        return httpListener;
    }

    public WebListenerDto setHttpListener(HttpListenerDto httpListener) {
        this.httpListener = httpListener;
        return this;
    }

    public HttpsListenerDto getHttpsListener() {
        return httpsListener;
    }

    public WebListenerDto setHttpsListener(HttpsListenerDto httpsListener) {
        this.httpsListener = httpsListener;
        return this;
    }

    public Long getMaxDataSize() {
        return maxDataSize;
    }

    public WebListenerDto setMaxDataSize(Long maxDataSize) {
        this.maxDataSize = maxDataSize;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WebListenerDto that)) return false;
        // Objects.equals treats two nulls as equal, so two configurations that both lack an HTTPS
        // listener can still compare equal.
        return Objects.equals(httpListener, that.httpListener) &&
                Objects.equals(httpsListener, that.httpsListener) &&
                Objects.equals(maxDataSize, that.maxDataSize);
    }

    @Override
    public int hashCode() {
        return Objects.hash(httpListener, httpsListener, maxDataSize);
    }

    @Override
    public String toString() {
        return "WebListenerDto{" +
                "httpListener=" + httpListener +
                ", httpsListener=" + httpsListener +
                ", maxDataSize=" + maxDataSize +
                '}';
    }
}
