/*
 * Checks a method's parameters as a pair: the first is a reference value and the second an object
 * whose fields are tested against it by a function the caller passes in. Each field carrying the
 * given annotation goes to the function together with the whole parameter array, and each field
 * that fails adds a violation under its property name. Fields whose declared type is annotated
 * @Validated are checked recursively with the same reference value. The result is true only if no
 * level fails.
 */
package de.callalor.xmlpipe.rest.validation;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.ConstraintValidatorContext;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Component
public class CrossParameterValidator {

    public <T extends Annotation> boolean validate(Object[] params, ConstraintValidatorContext context, String validationMessage, BiFunction<Field, Object[], Boolean> function, Class<T> annotationClass) {
        // Fewer than two parameters, or a null in either slot, counts as valid; this also ends the
        // recursion at a null nested field.
        if (params == null || params.length < 2 || params[0] == null || params[1] == null) {
            return true;
        }

        // An AtomicBoolean is used because the lambda can only capture effectively final
        // variables; once it is false, && skips the recursive calls for any later nested fields.
        AtomicBoolean valid = new AtomicBoolean(true);
        // recursive validation of fields of params[1] whose type is @Validated
        Arrays.stream(params[1].getClass().getDeclaredFields())
                .filter(field -> field.getType().getDeclaredAnnotation(Validated.class) != null)
                .peek(field -> field.setAccessible(true))
                .forEach(field -> {
                    try {
                        valid.set(valid.get() && validate(
                                new Object[]{params[0], field.get(params[1])},
                                context,
                                validationMessage,
                                function,
                                annotationClass)
                        );
                    } catch (IllegalAccessException e) {
                        // does not happen as field is set to be accessible beforehand
                    }
                });

        // Only fields declared on the second parameter's own class are scanned. Each annotated
        // field failing the function records a violation and drops the default one, so two
        // annotated fields with one failing give a count of 1 and return false.
        return Arrays.stream(params[1].getClass().getDeclaredFields())
                .filter(field -> field.getAnnotationsByType(annotationClass).length > 0)
                .peek(field -> field.setAccessible(true))
                .filter(field -> !function.apply(field, params))
                .peek(field -> context.buildConstraintViolationWithTemplate(validationMessage)
                        .addPropertyNode(getFieldName(field)) // field name or JsonProperty name if @JsonProperty is present
                        .addConstraintViolation()
                        .disableDefaultConstraintViolation())
                .count() == 0 && valid.get();
    }

    private String getFieldName(Field field) {
        JsonProperty annotation = field.getAnnotation(JsonProperty.class);
        return annotation == null ? field.getName() : annotation.value();
    }
}
