/*
 * Declares a Bean Validation constraint checked by NotInternalAdapterValidator. It is kept at
 * runtime and usable on types, fields, methods, parameters, other annotations and type uses.
 */
package de.callalor.xmlpipe.rest.adapter;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Constraint(validatedBy = NotInternalAdapterValidator.class)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface NotInternalAdapterConstraint
{
  // The braces make this a key resolved from the validation resource bundle when a violation is
  // reported.
  String message() default "{de.callalor.xmlpipe.rest.adapter.NotInternalAdapterConstraint.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
