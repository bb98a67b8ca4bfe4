/*
 * Bean Validation constraint checked by SignatureEncryptionAlgorithmValidator and kept at runtime;
 * unlike its sibling constraints it takes a type attribute with no default, so every use must
 * state which packaging family's algorithms apply.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Constraint(validatedBy = SignatureEncryptionAlgorithmValidator.class)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface SignatureEncryptionAlgorithmConstraint
{
  // The braced default is a key resolved from the validation message bundle when the violation
  // message is interpolated.
  String message() default "{de.callalor.xmlpipe.rest.cpa.packaging.validation.SignatureEncryptionAlgorithmConstraint.message}";

  // Empty groups mean the check runs in the Default group.
  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  // Packaging family whose algorithm lists apply: "AS1" (AS1-AS3) or "AS4".
  String type();
}
