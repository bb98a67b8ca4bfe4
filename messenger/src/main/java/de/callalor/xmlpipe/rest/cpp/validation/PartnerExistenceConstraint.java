/*
 * Bean Validation constraint whose check is run by PartnerExistenceValidator. Its targets cover
 * types, fields, methods, parameters, annotations and type uses, so it can mark a single argument
 * or element; empty groups and payload keep it in the Default group.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Constraint(validatedBy = PartnerExistenceValidator.class)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PartnerExistenceConstraint
{
  String message() default "{de.callalor.xmlpipe.rest.cpp.validation.PartnerExistenceConstraint.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
