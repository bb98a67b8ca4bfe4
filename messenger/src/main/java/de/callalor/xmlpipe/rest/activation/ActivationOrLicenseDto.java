/*
 * Carries one text payload in both directions: it is the request body of the install endpoint,
 * checked when bound, and the response that wraps a newly generated activation request.
 */
package de.callalor.xmlpipe.rest.activation;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Size;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Activation request data holder")
public class ActivationOrLicenseDto
{
    
    /**
     * The payload must be non-empty and at most 2,097,152 (2 * 1024 * 1024) characters, and it
     * must pass the activation-or-license check.
     */
    @NotEmpty
    @Size(max = 2 * 1024 * 1024)
    @ActivationOrLicenseConstraint
    @Schema(description = "The Messenger activation request")
    @TrimmedField
    private String data;
    
    public String getData()
    {
        return data;
    }

    /**
     * Returns this, so the service can create and fill the DTO in one expression.
     */
    public ActivationOrLicenseDto setData(String data)
    {
        this.data = data;
        return this;
    }
    
}
