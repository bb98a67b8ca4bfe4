package de.callalor.xmlpipe.rest.user;

import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import java.security.Principal;

/**
 * Class to validate a password change: the current password has to match and the new password must not have been used before
 */
@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class PasswordChangeValidator implements ConstraintValidator<PasswordChangeConstraint, Object[]>
{
  /** reference to the user details service */
  private final CallalorUserDetailsServiceImpl userDetailsService;

  /** reference to the password encoder */
  private final CallalorPasswordEncoder passwordEncoder;

  /** reference to the messenger core database access object */
  private final MessengerUserDAO messengerUserDAO;

  /** no match validation message placeholder */
  private String noMatchValidationMessage;

  /** password reused validation message placeholder */
  private String reusedValidationMessage;

  /**
   * Initializes the validator with the dependencies it needs
   *
   * @param userDetailsService user details lookup service
   * @param passwordEncoder password encoder to create password hash and compare it to the current password hash
   * @param messengerUserDAO user data access object
   */
  public PasswordChangeValidator(final CallalorUserDetailsServiceImpl userDetailsService, final CallalorPasswordEncoder passwordEncoder,
      final MessengerUserDAO messengerUserDAO)
  {
    this.userDetailsService = userDetailsService;
    this.passwordEncoder = passwordEncoder;
    this.messengerUserDAO = messengerUserDAO;
  }

  /**
   * {@inheritDoc}
   *
   * @param value   user principal and user password dto
   * @param context used to validate
   * @return true when the current password matches and the new password has not been used before
   */
  @Override
  public boolean isValid(final Object[] value, final ConstraintValidatorContext context)
  {
    // Arguments must come in this order: Principal first, UserPasswordDto second. Any other order
    // fails with ClassCastException, and a null principal fails with NullPointerException.
    final Principal principal = (Principal) value[0];
    final UserPasswordDto userPasswordDto = (UserPasswordDto) value[1];
    // The stored password of the logged-in user is the hash that the current password is checked
    // against.
    final MessengerUser userDetails = userDetailsService.loadUserByUsername(principal.getName());
    if (!passwordEncoder.matches(userPasswordDto.getCurrentPassword(), userDetails.getPassword()))
    {
      // The violation is attached to currentPassword and the default message is suppressed, so the
      // client sees only this specific message.
      context.buildConstraintViolationWithTemplate(noMatchValidationMessage)
          .addPropertyNode("currentPassword")
          .addConstraintViolation()
          .disableDefaultConstraintViolation();
      // Returning at the first failure means reuse is not checked when the current password is
      // wrong. At most one violation is reported.
      return false;
    }

    // The history lookup uses the username from the loaded record, not the principal name.
    if (isPasswordAlreadyUsed(userDetails.getUsername(), userPasswordDto.getNewPassword()))
    {
      context.buildConstraintViolationWithTemplate(reusedValidationMessage)
          .addPropertyNode("newPassword")
          .addConstraintViolation()
          .disableDefaultConstraintViolation();
      return false;
    }

    return true;
  }

  /**
   * This method is called, prior the @IsValid method. Use this to receive the annotation parameters.
   *
   * @param constraintAnnotation is the corresponding annotation
   */
  @Override
  public void initialize(final PasswordChangeConstraint constraintAnnotation)
  {
    // This runs before isValid. Until it runs, both message fields are null.
    noMatchValidationMessage = constraintAnnotation.messageNoMatch();
    reusedValidationMessage = constraintAnnotation.messageReused();
  }

  /**
   * Returns whether a user has used the new password already before
   *
   * @param username    username to be checked
   * @param newPassword password to be checked
   * @return whether a user has used the new password already before
   */
  private boolean isPasswordAlreadyUsed(final String username, final String newPassword)
  {
    // The plain new password is passed to the DAO, which decides whether it matches an earlier
    // one.
    return messengerUserDAO.isPasswordAlreadyUsed(username, newPassword);
  }
}
