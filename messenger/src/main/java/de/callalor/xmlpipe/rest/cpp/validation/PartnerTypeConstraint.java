/*
 * Bean validation constraint for a partner id field or parameter, enforced by PartnerTypeValidator
 * against the PartnerType given in value. The default message is a bundle key that is resolved
 * when a violation is reported.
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
@Constraint(validatedBy = PartnerTypeValidator.class)
@Target({ElementType.FIELD,ElementType.PARAMETER})
@Retention (RetentionPolicy.RUNTIME)
public @interface PartnerTypeConstraint
{
  String message() default "{de.callalor.xmlpipe.rest.cpp.validation.PartnerTypeConstraint.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  // Has no default, so every use must name the required partner kind.
  PartnerType value();
}
