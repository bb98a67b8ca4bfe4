/*
 * Holds one sort criterion for a message search: a property name and a direction. Its setters
 * return `this`, so a criterion can be built in one chain.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "A single field to sort message search results by")
public class MessageSortFieldDto {

    @Schema(description = "The Message property to sort by. Unknown or unsupported properties are ignored.")
    private String field;

    /**
     * The boxed `Integer` can be null when the client leaves the direction out.
     */
    @Schema(description = "Sort direction: 1 for ascending, -1 for descending.")
    private Integer order;

    public String getField() {
        return field;
    }

    public MessageSortFieldDto setField(String field) {
        this.field = field;
        return this;
    }

    public Integer getOrder() {
        return order;
    }

    public MessageSortFieldDto setOrder(Integer order) {
        this.order = order;
        return this;
    }
}
