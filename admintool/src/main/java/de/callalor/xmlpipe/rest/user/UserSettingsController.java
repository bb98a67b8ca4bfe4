/*
 * REST endpoints under /user that let the logged-in user read their profile and language, set or
 * clear the language, and change their password. Each handler resolves the user from the request
 * Principal's name through the user details service, and each write is followed by save() so the
 * change is persisted. The DTO factory builds the profile response body, and the password encoder
 * checks supplied passwords against stored hashes.
 */
package de.callalor.xmlpipe.rest.user;

import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;

import java.security.Principal;

import javax.validation.Valid;
import javax.validation.ValidationException;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user")
@Validated
public class UserSettingsController {

    private final ICallalorUserDetailsService userDetailsService;

    private final UserDtoFactory userDtoFactory;

    private final CallalorPasswordEncoder passwordEncoder;

    public UserSettingsController(final ICallalorUserDetailsService userDetailsService,
                                  final UserDtoFactory userDtoFactory,
                                  final CallalorPasswordEncoder passwordEncoder) {
        this.userDetailsService = userDetailsService;
        this.userDtoFactory = userDtoFactory;
        this.passwordEncoder = passwordEncoder;
    }

    @GetMapping
    public ResponseEntity<UserDto> getUser(final Principal principal) {
        return ResponseEntity.ok(userDtoFactory.create((ICallalorUserDetails) userDetailsService.loadUserByUsername(principal.getName())));
    }

    @GetMapping("/language")
    public ResponseEntity<String> getUserLanguage(final Principal principal) {
        final ICallalorUserDetails userDetails = (ICallalorUserDetails) userDetailsService.loadUserByUsername(principal.getName());
        // A user without a locale gets an empty string rather than null, so the body is always a
        // string.
        return ResponseEntity.ok(userDetails.getLocale() != null ? userDetails.getLocale().getLanguage() : "");
    }

    @PutMapping("/language")
    public ResponseEntity<Void> setUserLanguage(final Principal principal,
                                                @Valid @NotNull @NotBlank @NotEmpty @RequestBody final String language) {
        userDetailsService.setLanguageForUser(principal.getName(), language);
        userDetailsService.save();
        return ResponseEntity.noContent().build();
    }

    @DeleteMapping("/language")
    public ResponseEntity<Void> resetUserLanguage(final Principal principal) {
        // Passing null clears the stored language, so getUserLanguage then returns an empty
        // string.
        userDetailsService.setLanguageForUser(principal.getName(), null);
        userDetailsService.save();
        return ResponseEntity.noContent().build();
    }

    @PostMapping("/password")
    public ResponseEntity<Void> changePassword(final Principal principal,
                                               @Valid @RequestBody UserPasswordDto userPasswordDto) throws Exception {
        final ICallalorUserDetails userDetails = (ICallalorUserDetails) userDetailsService.loadUserByUsername(principal.getName());

        // The current password must match the stored hash before anything else is checked, so a
        // wrong current password fails even when the new one would be accepted.
        if (!passwordEncoder.matches(userPasswordDto.getCurrentPassword(), userDetails.getPassword())) {
            throw new ValidationException("Current password does not match.");
        }
        // The helper returns true when the new password matches none of the stored old passwords,
        // so this rejects a reuse; with no old passwords stored the check passes.
        if (!isPasswordAlreadyUsed(userDetails, userPasswordDto.getNewPassword())) {
            throw new ValidationException("Password already been used.");
        }
        userDetailsService.setPasswordForUser(principal.getName(), userPasswordDto.getNewPassword(), false);
        userDetailsService.save();
        return ResponseEntity.noContent().build();
    }

    /**
     * Compares the plain password against each old entry's stored value with the encoder;
     * noneMatch yields true for an empty history.
     */
    private boolean isPasswordAlreadyUsed(final ICallalorUserDetails userDetails, final String password) {
        return userDetails.getOldUserPasswords().stream()
            .noneMatch(e -> passwordEncoder.matches(password, e.getValue()));
    }
}
