/*
 * Exposes admin REST endpoints under /admin/users to list, read, create, update and delete
 * accounts. Reads go through MessengerUserDAO or the user details service and are turned into
 * UserDto by UserDtoFactory. Writes go through the user details service, and each successful write
 * is logged to the audit logger with the caller and the request addresses. Certificate and
 * keystore exceptions thrown by these handlers are turned into a 400 response carrying an
 * ExceptionDto.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.RequestUtils;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/admin/users")
@Validated
public class UserAdminController {
  private final Logger log = LogManager.getLogger("Messenger." + this.getClass());
  /**
   * Every audit line starts with {'caller', 'remote' -> 'local'} so entries from both controllers
   * can be read the same way.
   */
  private static final Logger AUDIT = LogManager.getLogger("Audit." + UserAdminController.class.getName());

  public final static String DOCUMENTATION_TAG = "User Administration";

  private final CallalorUserDetailsServiceImpl userDetailsService;
  private final MessengerUserDAO messengerUserDAO;
  private final UserDtoFactory userDtoFactory;
  private final ExceptionDtoFactory exceptionDtoFactory;


  public UserAdminController(
      CallalorUserDetailsServiceImpl userDetailsService,
      MessengerUserDAO messengerUserDAO,
      UserDtoFactory userDtoFactory,
      ExceptionDtoFactory exceptionDtoFactory) {
    this.userDetailsService = userDetailsService;
    this.messengerUserDAO = messengerUserDAO;
    this.userDtoFactory = userDtoFactory;
    this.exceptionDtoFactory = exceptionDtoFactory;
  }

  @GetMapping
  @Operation(summary = "Get Users",
      description = "permission:ADMIN_USERS_GET<br><br>Return all users",
      tags = DOCUMENTATION_TAG)
  @Secured("ADMIN_USERS_GET")
  public ResponseEntity<List<UserDto>> getUsers() {
    // Maps every stored user through the factory, so each entry gets sorted roles and, if one can
    // be found, its certificate; no users gives 200 with an empty list.
    return ResponseEntity.ok(
        this.messengerUserDAO.getAll().stream()
            .map(userDtoFactory::create)
            .collect(Collectors.toList())
    );
  }

  @GetMapping("/{username}")
  @Secured("ADMIN_USERS_GET")
  @Operation(summary = "Get an User",
      description = "permission:ADMIN_USERS_GET<br><br>Return a single user",
      tags = DOCUMENTATION_TAG)
  public ResponseEntity<UserDto> getUser(@PathVariable String username) {
    // This endpoint detects a missing user through UsernameNotFoundException from the details
    // service, while update and delete check the DAO for null.
    try {
      MessengerUser messengerUser = this.userDetailsService.loadUserByUsername(username);
      return ResponseEntity.ok(this.userDtoFactory.create(messengerUser));
    } catch (UsernameNotFoundException e) {
      return ResponseEntity.notFound().build();
    }
  }

  @PostMapping
  @Secured("ADMIN_USERS_POST")
  @Validated(ValidationGroup.Create.class)
  @Operation(summary = "Create an User",
      description = "permission:ADMIN_USERS_POST<br><br>Create an user",
      tags = DOCUMENTATION_TAG)
  @ResponseStatus(HttpStatus.CREATED)
  public ResponseEntity<UserDto> postUser(@Valid @RequestBody UserDto userDto, Principal principal) throws Exception {
    // The user is created first, because the three setters after it are keyed by username and need
    // the record to exist; the certificate is passed as received, without the stripping done on
    // update.
    this.userDetailsService.addUser(userDto.getUsername(), userDto.getPassword());
    this.userDetailsService.setLanguageForUser(userDto.getUsername(), userDto.getLanguage());
    this.userDetailsService.setCertificateForUser(userDto.getUsername(), userDto.getCertificate());
    this.userDetailsService.setRolesForUser(userDto.getUsername(), userDto.getRoles().stream().toList().toArray(new String[0]));

    AUDIT.info("{'{}', '{}' -> '{}'} User '{}' created.", principal.getName(), RequestUtils.getRemoteAddress(),
        RequestUtils.getLocalAddress(), userDto.getUsername());
    // The body is the submitted DTO after setPassword(null), so the response does not return the
    // password that was sent.
    return ResponseEntity.status(HttpStatus.CREATED).body(userDto.setPassword(null));
  }

  @PutMapping("/{username}")
  @Secured("ADMIN_USERS_PUT")
  @Operation(summary = "Update an User",
      description = "permission:ADMIN_USERS_PUT<br><br>Update an user",
      tags = DOCUMENTATION_TAG)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> updateUser(Principal principal, @PathVariable String username, @Valid @RequestBody UserDto userDto) throws Exception {
    MessengerUser user = this.messengerUserDAO.getUser(username);
    if(user == null) {
      return ResponseEntity.notFound().build();
    }

    // Null or the placeholder "***" leaves the stored password alone, so a client can send back
    // the masked value it was shown.
    if(userDto.getPassword() != null && !"***".equals(userDto.getPassword())) {
      // A password set for someone other than the caller expires
      boolean shouldPasswordExpire = !username.equals(principal.getName());
      this.userDetailsService.setPasswordForUser(username, userDto.getPassword(), shouldPasswordExpire);
      // A new password also clears the TOTP secret and turns TOTP off, so the user must set up
      // two-factor authentication again.
      this.userDetailsService.updateTotpSecret(username, null);
      this.userDetailsService.updateTotpEnabled(username, false);

      AUDIT.info("{'{}', '{}' -> '{}'} Password for user '{}' changed.", principal.getName(), RequestUtils.getRemoteAddress(),
          RequestUtils.getLocalAddress(), username);
    }
    // This runs on every update, even when no password was sent, and passes null when the DTO has
    // no certificate.
    this.userDetailsService.setCertificateForUser(username, stripCertificate(userDto.getCertificate()));

    List<String> storedUserRoles = user.getRoles().stream()
        .map(UserRole::getId)
        .toList();

    List<String> newUserRoles = userDto.getRoles().stream().toList();

    // Comparing both ways with containsAll treats the lists as sets, so a change in order or a
    // duplicate entry alone does not count as a change and writes nothing.
    if (!storedUserRoles.containsAll(newUserRoles) || !newUserRoles.containsAll(storedUserRoles)) {
      // Example: stored [A, B] and sent [B, C] give added [C] and removed [A], and both lists go
      // into the audit line.
      List<String> addedRoles = new ArrayList<>(newUserRoles);
      addedRoles.removeAll(storedUserRoles);
      List<String> removedRoles = new ArrayList<>(storedUserRoles);
      removedRoles.removeAll(newUserRoles);

      AUDIT.info("{'{}', '{}' -> '{}'} Roles for user '{}' changed. Roles Added:'{}', Roles Removed:'{}', Current Roles:'{}'.", principal.getName(), RequestUtils.getRemoteAddress(),
          RequestUtils.getLocalAddress(), username, addedRoles, removedRoles, userDto.getRoles().stream().toList());

      this.userDetailsService.setRolesForUser(username, newUserRoles.toArray(new String[0]));
    }


    return ResponseEntity.noContent().build();
  }

  /**
   * Removes the PEM BEGIN/END lines and all whitespace, leaving one line of Base64. For example
   * "-----BEGIN CERTIFICATE-----\nMIIB\nAb==\n-----END CERTIFICATE-----" becomes "MIIBAb==". Null
   * is passed through unchanged.
   */
  private String stripCertificate(String certificate) {
    if (certificate == null) {
      return null;
    }
    return certificate
        .replace("-----BEGIN CERTIFICATE-----", "")
        .replace("-----END CERTIFICATE-----", "")
        .replaceAll("\\s+", "");

  }

  @DeleteMapping("/{username}")
  @Secured("ADMIN_USERS_DELETE")
  @Operation(summary = "Delete an User",
      description = "permission:ADMIN_USERS_DELETE<br><br>Delete an user",
      tags = DOCUMENTATION_TAG)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> deleteUser(@PathVariable String username, Principal principal) {
    // The DAO lookup lets an unknown username return 404 before deleteUser is called.
    MessengerUser user = this.messengerUserDAO.getUser(username);
    if(user == null) {
      return ResponseEntity.notFound().build();
    }

    this.userDetailsService.deleteUser(username);
    AUDIT.info("{'{}', '{}' -> '{}'} User '{}' deleted.", principal.getName(), RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), username);
    return ResponseEntity.noContent().build();
  }

  /**
   * Handles only these four exception types from this controller's handlers; any other exception
   * is left to other handlers.
   */
  @ExceptionHandler({
      InstallCertException.class,
      CertificateException.class,
      NoSuchProviderException.class,
      KeyStoreException.class
  })
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  @ResponseBody ResponseEntity<ExceptionDto> onConstraintValidationException(Exception e) {
    // Only the message is logged, without the stack trace.
    log.error("Constraint violation detected. Error: {}", e.getMessage() );
    final ExceptionDto error = exceptionDtoFactory.create(e);
    return ResponseEntity.badRequest().body(error);
  }
}
