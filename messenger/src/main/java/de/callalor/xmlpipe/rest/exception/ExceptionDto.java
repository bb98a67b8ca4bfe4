/*
 * Collects the error details for a REST error response: exception name, message, message
 * parameters, error key and a list of field-level violations. Every setter and adder returns this,
 * so callers can build it in one chained expression. Bean Validation constraint violations are
 * turned into Violation entries by addViolation, which uses getLastElement to derive the field
 * name. The map and list getters return unmodifiable views, so callers can only change contents
 * through the add methods.
 */
package de.callalor.xmlpipe.rest.exception;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ElementKind;
import jakarta.validation.Path;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionDto {
    @TrimmedField
    private String exception;

    @TrimmedField
    private String errorMessage;

    /**
     * One field-level error. Its fields are final and only set by the constructor;
     * constraintValues holds the constraint attributes left after addViolation filters them.
     */
    public static class Violation {
        private final String fieldName;

        private final Object value;

        private final String message;

        private final String errorKey;

        private final Map<String, Object> constraintValues;

        public Violation(final String fieldName, final Object value,
                         final String message, String errorKey, Map<String, Object> constraintValues) {
            super();
            this.fieldName = fieldName;
            this.value = value;
            this.message = message;
            this.errorKey = errorKey;
            this.constraintValues = constraintValues;
        }

        public String getFieldName() {
            return fieldName;
        }

        public Object getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }

        public String getErrorKey() {
            return errorKey;
        }

        public Map<String, Object> getConstraintValues() {
            return constraintValues;
        }
    }

    /**
     * Filled only by addErrorMessageParameter; a repeated key overwrites the earlier value.
     */
    private Map<String, Object> errorMessageParameter = new HashMap<>();

    @TrimmedField
    private String errorKey;

    private final List<Violation> violations = new ArrayList<>();

    public String getException() {
        return exception;
    }

    public ExceptionDto setException(String exception) {
        this.exception = exception;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ExceptionDto setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public ExceptionDto addErrorMessageParameter(String key, Object value) {
        this.errorMessageParameter.put(key, value);
        return this;
    }

    public Map<String, Object> getErrorMessageParameter() {
        return Collections.unmodifiableMap(errorMessageParameter);
    }
    public String getErrorKey() {
        return errorKey;
    }

    public ExceptionDto setErrorKey(String errorKey) {
        this.errorKey = errorKey;
        return this;
    }

    public ExceptionDto addViolation(ConstraintViolation<?> violation) {
        Map<String, Object> attributes = new HashMap<>(
                violation.getConstraintDescriptor().getAttributes());
        // Drops the attributes every constraint annotation carries, so only constraint-specific
        // values such as a size bound remain in the violation.
        List.of("groups", "message", "payload").forEach(attributes::remove);
        // PropertyPath implements Iterable<Path.Node>
        Object invalidValue = EnumSet
                .of(ElementKind.CONTAINER_ELEMENT, ElementKind.CROSS_PARAMETER,
                        ElementKind.PARAMETER, ElementKind.PROPERTY)
                .contains(violation.getPropertyPath().iterator().next().getKind())
                            ? violation.getInvalidValue()
                            : "N/A";
        // The invalid value is reported only when the first path node is a container element,
        // cross-parameter, parameter or property; other kinds get "N/A" instead. The error key is
        // the message template with its braces removed, so "{my.key}" becomes "my.key".
        violations.add(new Violation(
                getLastElement(violation.getPropertyPath()),
                invalidValue,
                violation.getMessage(),
                violation.getMessageTemplate().replace("{", "").replace("}", ""), // unwrap
                attributes
        ));
        return this;
    }

    public ExceptionDto addViolation(Violation violation) {
        violations.add(violation);
        return this;
    }

    /**
     * Walks the whole path, keeping the last node and the one before it. A property node "items"
     * followed by a container element node with index 2 gives "items[2]". Any other last node
     * gives the full path string, and an empty path gives "unknown".
     */
    private String getLastElement(final Path path) {
        Path.Node lastNode = null;
        Path.Node parentNode = null;
        for (Path.Node node : path) {
            parentNode = lastNode;
            lastNode = node;
        }
        if (lastNode != null) {
            if (lastNode.getKind() == ElementKind.CONTAINER_ELEMENT) {   // validation on collection elements
                return parentNode != null ? String.format("%s[%d]", parentNode.getName(), lastNode.getIndex()) : path.toString();
            } else {
                return path.toString();
            }
        } else {
            return "unknown";
        }
    }

    public List<Violation> getViolations() {
        // Read-only view, so new entries can only come through addViolation.
        return Collections.unmodifiableList(violations);
    }
}
