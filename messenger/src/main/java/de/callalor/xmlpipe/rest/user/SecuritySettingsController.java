package de.callalor.xmlpipe.rest.user;

import de.seldadex.xmlpipe.config.IServerConfigBean;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;
import jakarta.xml.bind.JAXBException;

import java.security.Principal;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Implementation of the RestController for doing user security settings with the web client
 *
 */
@RestController
@RequestMapping("/admin/securitySettings")
@Validated
public class SecuritySettingsController
{
  /** Tag name for openapi documentation */
  public static final String DOCUMENTATION_TAG = "User Security Settings";

  /** the configuration adapter */
  private final IServerConfigBean serverConfigBean;

  /**
   * Constructor for the SecuritySettingsController
   *
   * @param serverConfigBean              The ServerConfigBean adapter to use
   */
  public SecuritySettingsController(final IServerConfigBean serverConfigBean)
  {
    this.serverConfigBean = serverConfigBean;
  }

  /**
   * Gets the current Administration Security Settings
   *
   * @return the current Administration Security Settings
   */
  @GetMapping
  @Operation(
      summary = "Get Security Settings",
      description = "permission:"
          + "ADMIN_SECURITY_SETTINGS_GET"
          + "<br><br>"
          + "Return the current Administration Security Settings",
      tags = DOCUMENTATION_TAG)
  @Secured("ADMIN_SECURITY_SETTINGS_GET")
  public ResponseEntity<AdminSecuritySettingsDto> getAdminSecuritySettings()
  {
    // Each call builds a fresh DTO from the current server configuration. Nothing is cached here.
    return ResponseEntity.ok(new AdminSecuritySettingsDto()
        .setUserAccountLockDuration(serverConfigBean.getUserAccountLockDuration())
        .setUserPasswordValidity(serverConfigBean.getUserPasswordValidity())
        .setTwoFactorsEnforced(serverConfigBean.isTwoFactorsEnforced())
        .setUserMaxFailedLoginAttempts(serverConfigBean.getMaxFailedLoginAttempts())
    );
  }

  /**
   * Sets the Administration Security Settings
   *
   * @param adminSecuritySettingsDto new security settings
   * @param principal                Id of user who makes the change
   * @return no content
   * @throws JAXBException on JAXB errors
   */
  @PutMapping
  @Operation(
      summary = "Set Security Settings",
      description = "permission:"
          + "ADMIN_SECURITY_SETTINGS_PUT"
          + "<br><br>"
          + "Set the current Administration Security Settings",
      tags = DOCUMENTATION_TAG)
  @Secured("ADMIN_SECURITY_SETTINGS_PUT")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> setAdminSecuritySettings(@Valid @RequestBody final AdminSecuritySettingsDto adminSecuritySettingsDto,
      final Principal principal) throws JAXBException
  {
    // Because of @Valid, a body outside the DTO's bounds is rejected before this method runs, so
    // only in-range values reach the config.
    serverConfigBean.setUserPasswordValidity(adminSecuritySettingsDto.getUserPasswordValidity());
    serverConfigBean.setMaxFailedLoginAttempts(adminSecuritySettingsDto.getUserMaxFailedLoginAttempts());
    serverConfigBean.setUserAccountLockDuration(adminSecuritySettingsDto.getUserAccountLockDuration());
    // once enforced, two factor authentication cannot be switched off here
    if (!serverConfigBean.isTwoFactorsEnforced())
    {
      // While enforcement is off, the DTO value is applied as is: true switches it on and false
      // leaves it off.
      serverConfigBean.setTwoFactorsEnforced(adminSecuritySettingsDto.isTwoFactorsEnforced());
    }
    // All changes are saved in one call, after every setter has run, with the caller's name passed
    // along. A JAXBException from save propagates to the caller.
    serverConfigBean.save(principal.getName());
    // This matches the declared @ResponseStatus of 204 with an empty body.
    return ResponseEntity.noContent().build();
  }
}
