/*
 * Describes which algorithms incoming encrypted messages are expected to use: a content encryption
 * algorithm and a key encryption algorithm, both required by bean validation. Unlike
 * EncryptMessagesDto, it has no certificate id field. Null fields are omitted from the JSON.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.ContentEncryptionAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.KeyEncryptionAlgorithm;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.AS123.ExpectEncryptMessages")
public class ExpectEncryptedMessagesDto {

    /**
     * Null fails validation; the same holds for the key encryption algorithm.
     */
    @NotNull
    private ContentEncryptionAlgorithm contentEncryptionAlgorithm;

    @NotNull
    private KeyEncryptionAlgorithm keyEncryptionAlgorithm;

    public ContentEncryptionAlgorithm getContentEncryptionAlgorithm() {
        return contentEncryptionAlgorithm;
    }

    /**
     * Setters return this for chaining.
     */
    public ExpectEncryptedMessagesDto setContentEncryptionAlgorithm(ContentEncryptionAlgorithm contentEncryptionAlgorithm) {
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
        return this;
    }

    public KeyEncryptionAlgorithm getKeyEncryptionAlgorithm() {
        return keyEncryptionAlgorithm;
    }

    public ExpectEncryptedMessagesDto setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm keyEncryptionAlgorithm) {
        this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
        return this;
    }
}
