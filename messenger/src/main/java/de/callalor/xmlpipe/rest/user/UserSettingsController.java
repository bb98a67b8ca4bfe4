/*
 * Self-service endpoints under /user for the logged-in account; every operation is keyed by
 * principal.getName(). Read and change the profile, language and password, and list the caller's
 * authorities. Two-factor authentication is set up in order: generateTotpSecret stores a new
 * secret once the current password is checked, enableTotp turns TOTP on after a code checks out
 * against that secret, and disableTotp clears it after another password check. Each successful
 * change writes an audit line in the same format as the admin controller.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.RequestUtils;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.security.InvalidTotpException;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.security.Principal;
import java.util.List;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/user")
@Validated
public class UserSettingsController {
  private static final Logger AUDIT = LogManager.getLogger("Audit." + UserSettingsController.class.getName());

  public final static String DOCUMENTATION_TAG = "User Settings";
  private final CallalorUserDetailsServiceImpl userDetailsService;
  private final UserDtoFactory userDtoFactory;
  private final CallalorPasswordEncoder passwordEncoder;


  public UserSettingsController(
      CallalorUserDetailsServiceImpl userDetailsService,
      UserDtoFactory userDtoFactory,
      CallalorPasswordEncoder passwordEncoder) {
    this.userDetailsService = userDetailsService;
    this.userDtoFactory = userDtoFactory;
    this.passwordEncoder = passwordEncoder;
  }

  @Operation(summary = "Get the User",
      description = "permission:USER_GET<br><br>Return the user",
      tags = DOCUMENTATION_TAG)
  @ApiResponses({
      @ApiResponse(responseCode = "200")
  })
  @GetMapping
  @Secured("USER_GET")
  public ResponseEntity<UserDto> getUser(Principal principal) {
    return ResponseEntity.ok(
        this.userDtoFactory.create(this.userDetailsService.loadUserByUsername(principal.getName()))
    );
  }

  @Operation(summary = "Return the language",
      description = "permission:USER_LANGUAGE_GET<br><br>Get the user configured language",
      tags = DOCUMENTATION_TAG)
  @ApiResponses({
      @ApiResponse(responseCode = "200")
  })
  @GetMapping(value = "/language")
  @Secured("USER_LANGUAGE_GET")
  public ResponseEntity<String> getUserLanguage(Principal principal) {
    MessengerUser userDetails = this.userDetailsService.loadUserByUsername(principal.getName());
    // A missing language is returned as an empty string, not null, so the 200 body is always text.
    return ResponseEntity.ok(userDetails.getLanguage() != null ? userDetails.getLanguage() : "");
  }

  @Operation(summary = "Set language",
      description = "permission:USER_LANGUAGE_PUT<br><br>Set a new language for the user",
      tags = DOCUMENTATION_TAG)
  @ApiResponses({
      @ApiResponse(responseCode = "204", description = "language was was successfully set")
  })
  @PutMapping(value = "/language")
  @Secured("USER_LANGUAGE_PUT")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> setUserLanguage(Principal principal, @NotBlank @RequestBody String language) {
    this.userDetailsService.setLanguageForUser(principal.getName(), language);

    AUDIT.info("{'{}', '{}' -> '{}'} User changed: Language for user '{}'. Language set: '{}'.", principal.getName(),
        RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), principal.getName(), language);

    return ResponseEntity.noContent().build();
  }

  @Operation(summary = "Reset language",
      description = "permission:USER_LANGUAGE_DELETE<br><br>Reset the language to the default value",
      tags = DOCUMENTATION_TAG)
  @ApiResponses({
      @ApiResponse(responseCode = "204", description = "language was was successfully reset")
  })
  @DeleteMapping(value = "/language")
  @Secured("USER_LANGUAGE_DELETE")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> resetUserLanguage(Principal principal) {
    // Storing null is how the language is reset to the default; getUserLanguage then returns "".
    this.userDetailsService.setLanguageForUser(principal.getName(), null);

    AUDIT.info("{'{}', '{}' -> '{}'} User changed: Language for user '{}' restored to default.", principal.getName(),
        RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), principal.getName());

    return ResponseEntity.noContent().build();
  }

  @Operation(summary = "Change password",
      description = "permission:USER_PASSWORD_POST<br><br>Change the password for the user",
      tags = DOCUMENTATION_TAG)
  @ApiResponses({
      @ApiResponse(responseCode = "204", description = "password was successfully changed")
  })
  @PostMapping(value = "/password")
  @Secured("USER_PASSWORD_POST")
  @PasswordChangeConstraint
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> changePassword(Principal principal, @Valid @RequestBody UserPasswordDto userPasswordDto) throws Exception {
    // "***" skips the password write, but the audit line below is still written.
    if (!userPasswordDto.getNewPassword().equals("***")) {
      // false means the new password does not expire, which matches the admin path, where a
      // password you set on your own account does not expire either.
      this.userDetailsService.setPasswordForUser(principal.getName(), userPasswordDto.getNewPassword(), false);
    }

    AUDIT.info("{'{}', '{}' -> '{}'} User changed: Password for user '{}'.", principal.getName(), RequestUtils.getRemoteAddress(),
        RequestUtils.getLocalAddress(), principal.getName());
    return ResponseEntity.noContent().build();
  }

  @PostMapping("/generateTotpSecret")
  @Operation(summary = "Enter your one time code to enable two factor authentication",
      description = "permission:USER_GENERATE_TOTP_SECRET_POST<br><br>permission:USER_GENERATE_TOTP_SECRET_POST<br><br>Enter your one time code to enable two factor authentication.",
      tags = DOCUMENTATION_TAG)
  @Secured("USER_GENERATE_TOTP_SECRET_POST")
  public ResponseEntity<TotpSecretDto> generateTotpSecret(
      Principal principal, @Valid @RequestBody GenerateTotpSecretDto generateTotpSecretDto) {
    String username = principal.getName();
    // While TOTP is enabled a new secret is refused. Before that, each call replaces the stored
    // secret, so only the latest one can pass enableTotp.
    if (this.userDetailsService.isTotpEnabled(username)) {
      throw new RuntimeException("TOTP already enabled. You need to disable it to regenerate a secret.");
    }

    // The password is checked before a secret is generated or stored, so a wrong password changes
    // nothing.
    validateCurrentPassword(username, generateTotpSecretDto.getPassword());

    String secret = this.userDetailsService.generateTotpSecret();
    this.userDetailsService.updateTotpSecret(username, secret);

    AUDIT.info("{'{}', '{}' -> '{}'} User changed: Multi-Factor Authentication Secret for user '{}' generated.",
        principal.getName(), RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), principal.getName());

    // The secret goes back to the caller in the body; it is also needed by isValidTotp when
    // enableTotp runs.
    return ResponseEntity.ok(new TotpSecretDto(secret));
  }


  @PostMapping("/enableTotp")
  @Operation(summary = "Enter your password to start setup for two factor authentication",
      description = "permission:USER_ENABLE_TOTP_POST<br><br>Enter your password to start setup for two factor authentication.",
      tags = DOCUMENTATION_TAG)
  @Secured("USER_ENABLE_TOTP_POST")
  public ResponseEntity<Void> enableTotp(
      Principal principal, @Valid @RequestBody EnableTotpDto enableTotpDto) {
    String username = principal.getName();
    if (this.userDetailsService.isTotpEnabled(username)) {
      throw new RuntimeException("TOTP already enabled. You need to disable it to regenerate a secret.");
    }

    // The code is checked against the secret stored by generateTotpSecret. No password is asked
    // here, because that step already checked it.
    if (!this.userDetailsService.isValidTotp(username, enableTotpDto.getTotp())) {
      throw new InvalidTotpException("Invalid TOTP");
    }

    this.userDetailsService.updateTotpEnabled(username, true);

    AUDIT.info("{'{}', '{}' -> '{}'} User changed: Multi-Factor Authentication for user '{}' enabled.",
        principal.getName(), RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), principal.getName());

    return ResponseEntity.noContent().build();
  }

  @PostMapping("/disableTotp")
  @Operation(summary = "Enter your password to disable two factor authentication",
      description = "permission:USER_DISABLE_TOTP_POST<br><br>Enter your password to disable two factor authentication.",
      tags = DOCUMENTATION_TAG)
  @Secured("USER_DISABLE_TOTP_POST")
  public ResponseEntity<Void> disableTotp(
      Principal principal, @Valid @RequestBody DisableTotpDto disableTotpDto) {
    String username = principal.getName();
    if (!this.userDetailsService.isTotpEnabled(username)) {
      throw new RuntimeException("TOTP not enabled.");
    }

    validateCurrentPassword(username, disableTotpDto.getPassword());

    // The secret is cleared before the flag is turned off, leaving no stored secret once TOTP is
    // disabled.
    this.userDetailsService.updateTotpSecret(username, null);
    this.userDetailsService.updateTotpEnabled(username, false);

    AUDIT.info("{'{}', '{}' -> '{}'} User changed: Multi-Factor Authentication for user '{}' disabled.",
        principal.getName(), RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), principal.getName());

    return ResponseEntity.noContent().build();
  }

  @GetMapping("/permissions")
  public ResponseEntity<List<String>> getPermissions() {
    return ResponseEntity.of(Optional.of(
        SecurityContextHolder
            .getContext()
            .getAuthentication()
            .getAuthorities()
            .stream()
            .map(GrantedAuthority::getAuthority)
            .toList()
        )
    );
  }

  @GetMapping("/isTotpEnabled")
  @Operation(summary = "Show if two factor authentication is activated",
      description = "permission:USER_IS_TOTP_ENABLED_GET<br><br>Show if two factor authentication is activated.",
      tags = DOCUMENTATION_TAG)
  @Secured("USER_IS_TOTP_ENABLED_GET")
  public ResponseEntity<TotpEnabledDto> isTotpEnabled(Principal principal) {
    // Returns the per-user flag together with the global enforcement setting, so a client can tell
    // that TOTP must be set up even while it is still off for this user.
    return ResponseEntity.ok(new TotpEnabledDto(
        userDetailsService.isTotpEnabled(principal.getName()),
        userDetailsService.isTwoFactorsEnforced()
    ));
  }

  /**
   * Checks the raw password against the stored encoded hash with the password encoder and throws
   * BadCredentialsException on a mismatch. It is used by the secret-generation and disable steps
   * before any TOTP state is changed.
   */
  private void validateCurrentPassword(String username, String password) {
    MessengerUser userDetails = this.userDetailsService.loadUserByUsername(username);
    if (!this.passwordEncoder.matches(password, userDetails.getPassword())) {
      throw new BadCredentialsException("Password invalid");
    }
  }
}
