/*
 * Declares a Jakarta Bean Validation constraint whose check is run by
 * CertificateExpirationValidator. It can annotate methods, constructors or other annotations and
 * is retained at runtime, so the provider finds it; empty groups mean it runs in the Default
 * group.
 */
package de.callalor.xmlpipe.rest.cpp.certificate.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Constraint(validatedBy = CertificateExpirationValidator.class)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface CertificateExpirationConstraint
{
  String message() default "{de.callalor.xmlpipe.rest.cpp.certificate.validation.CertificateExpirationConstraint.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
