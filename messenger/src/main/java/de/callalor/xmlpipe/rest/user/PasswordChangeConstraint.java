/*
 * Declares a cross-parameter validation constraint checked by PasswordChangeValidator, which reads
 * the two extra message templates below to report either a wrong current password or a reused new
 * password.
 */
package de.callalor.xmlpipe.rest.user;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Constraint(validatedBy = PasswordChangeValidator.class)
@Target({ElementType.METHOD, ElementType.ANNOTATION_TYPE})
@Retention(RetentionPolicy.RUNTIME)
/**
 * Annotation to check if the password change matches certain constraints
 */
public @interface PasswordChangeConstraint
{

  // On every failure the validator disables this default and reports one of the two templates
  // below instead.
  String message() default "{de.callalor.xmlpipe.rest.user.PasswordChangeConstraint.message}";

  // Attached to the currentPassword node when the given current password does not match the stored
  // hash.
  String messageNoMatch() default "{de.callalor.xmlpipe.rest.user.PasswordChangeConstraint.NoMatch.message}";

  // Attached to the newPassword node when the user has already used the new password.
  String messageReused() default "{de.callalor.xmlpipe.rest.user.PasswordChangeConstraint.Reused.message}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};
}
