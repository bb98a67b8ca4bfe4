/*
 * Bean Validation constraint checked by RequiredFieldsForLocalPartnerValidator. It annotates
 * methods, constructors or composing annotations and is retained at runtime; the message default
 * is a braced bundle key, and the empty groups place the check in the Default group.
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
@Constraint(validatedBy = RequiredFieldsForLocalPartnerValidator.class)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredFieldsForLocalPartnerConstraint
{
  String message() default "{de.callalor.xmlpipe.rest.cpp.validation.RequiredFieldsForLocalPartnerConstraint.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
