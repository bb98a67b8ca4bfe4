/*
 * REST data holder that pairs one default agreement template id with the set of all template ids;
 * each setter stores its value and returns the same instance, so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.SortedSet;

import org.springframework.validation.annotation.Validated;

@Schema(name = "AgreementTemplateIds", description = "An Agreement defines the communication between two partners. "
        + "This item is for an overview to be displayed e.g. in a table.")
@Validated
public class AgreementTemplateIdsDto {

    @Schema(description = "The default agreement template id")
    @TrimmedField
    private String defaultTemplateId;

    /**
     * As a SortedSet, it keeps the ids in the set's own order and cannot hold duplicates; the
     * setter and getter pass the same set reference through unchanged.
     */
    @Schema(description = "The list of agreement template ids")
    private SortedSet<String> templateIds;

    /**
     * @return The id of the default agreement template
     */
    public String getDefaultTemplateId() {
        return defaultTemplateId;
    }

    public AgreementTemplateIdsDto setDefaultTemplateId(String defaultTemplateId) {
        this.defaultTemplateId = defaultTemplateId;
        return this;
    }

    /**
     * @return A sorted set of agreement template ids
     */
    public SortedSet<String> getTemplateIds() {
        return templateIds;
    }

    public AgreementTemplateIdsDto setTemplateIds(SortedSet<String> templateIds) {
        this.templateIds = templateIds;
        return this;
    }
}
