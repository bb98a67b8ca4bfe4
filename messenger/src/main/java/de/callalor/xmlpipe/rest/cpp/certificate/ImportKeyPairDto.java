/*
 * Carries a key pair to import: a Base64 keystore and the password for its private key, set
 * through chaining setters.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes a KeyPair to be imported")
public class ImportKeyPairDto {

    /**
     * Both fields are required and must hold at least one non-whitespace character.
     */
    @NotBlank
    @Schema(description = "PK12 Format base64 encoded keystore")
    @TrimmedField
    private String keystore;

    @NotBlank
    @Schema(description = "Password for keystore Private Key")
    @ObfuscatedField
    private String password;

    public String getKeystore() {
        return keystore;
    }

    public ImportKeyPairDto setKeystore(String keystore) {
        this.keystore = keystore;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ImportKeyPairDto setPassword(String password) {
        this.password = password;
        return this;
    }
}
