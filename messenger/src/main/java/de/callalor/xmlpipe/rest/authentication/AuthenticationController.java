/*
 * Handles login, token refresh and logout, issuing JSON Web Tokens through JwtTokenUtil and
 * recording logouts in TokenBlacklistService. Login first checks the password with the
 * AuthenticationManager, then checks the TOTP second factor when the user has it enabled. An
 * expired password surfaces as CredentialsExpiredException. Login can recover from it only when
 * the request carries a new password that passes the second factor and the reuse check. Refresh
 * and logout rely on the request already having an authenticated principal, and they write audit
 * lines naming the user, the remote address and the local address.
 */
package de.callalor.xmlpipe.rest.authentication;

import de.callalor.xmlpipe.rest.RequestUtils;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.jwt.JwtTokenUtil;
import de.callalor.xmlpipe.rest.jwt.TokenBlacklistService;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.security.InvalidTotpException;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;
import de.seldadex.xmlpipe.security.acegi.UserWith2faCredentialsExpiredException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.ExampleObject;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.security.SecurityRequirements;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;

import java.security.Principal;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
@Validated
public class AuthenticationController {
	/**
	 * The logger name starts with "Audit.", so these entries form their own logger category, apart
	 * from the plain class logger.
	 */
	private static final Logger AUDIT = LogManager.getLogger("Audit." + AuthenticationController.class.getName());
	public static final String DOCUMENTATION_TAG = "Authentication";

	private final AuthenticationManager authenticationManager;
	private final ExceptionDtoFactory exceptionDtoFactory;

	private final JwtTokenUtil jwtTokenUtil;
	private final CallalorUserDetailsServiceImpl userDetailsService;
	private final MessengerUserDAO messengerUserDAO;
	private final TokenBlacklistService tokenBlacklistService;

	public AuthenticationController(AuthenticationManager authenticationManager, JwtTokenUtil jwtTokenUtil, CallalorUserDetailsServiceImpl userDetailsService, MessengerUserDAO messengerUserDAO, TokenBlacklistService tokenBlacklistService, ExceptionDtoFactory exceptionDtoFactory) {
		this.authenticationManager = authenticationManager;
		this.jwtTokenUtil = jwtTokenUtil;
		this.userDetailsService = userDetailsService;
		this.messengerUserDAO = messengerUserDAO;
		this.tokenBlacklistService = tokenBlacklistService;
		this.exceptionDtoFactory = exceptionDtoFactory;
	}

	@Operation(
			summary = "Authenticate a user",
			description = "After successful login a bearer token is returned for authenticated api operations.",
			tags = DOCUMENTATION_TAG
	)
	@SecurityRequirements
	@RequestMapping(value = "/authenticate", method = RequestMethod.POST)
	@RequestBody(
			content = @Content(
					examples = {
							@ExampleObject("{ \"username\": \"xpadmin\", \"password\": \"xppass\" }")
					}
			)
	)
	public ResponseEntity<JwtResponse> createAuthenticationToken(@org.springframework.web.bind.annotation.RequestBody @Valid JwtRequest authenticationRequest, HttpServletRequest request) throws Exception {
		try {
			authenticate(authenticationRequest.getUsername(), authenticationRequest.getPassword());
			checkSecondFactor(authenticationRequest.getUsername(), authenticationRequest.getTotp());
		} catch (CredentialsExpiredException e) {
			// An expired password can be replaced in the same request. The new password is only
			// set after the TOTP check and the reuse check both pass, so a failing TOTP leaves the
			// stored password unchanged.
			if (StringUtils.isNotBlank(authenticationRequest.getNewPassword())) {
				checkSecondFactor(authenticationRequest.getUsername(), authenticationRequest.getTotp());
				// Any PasswordReuseException thrown here ends the request before changePassword
				// runs.
				if (messengerUserDAO.isPasswordAlreadyUsed(authenticationRequest.getUsername(), authenticationRequest.getNewPassword())) {
					throw new PasswordReuseException("newPassword: Password has already been used. Please choose a different one.");
				}
				changePassword(authenticationRequest.getUsername(), authenticationRequest.getNewPassword());
			} else if (userDetailsService.isTotpEnabled(authenticationRequest.getUsername())) {
				// With no new password supplied, TOTP users get a distinct exception type, so
				// callers can tell this case apart from the plain expiry rethrown below. The
				// original message is kept.
				throw new UserWith2faCredentialsExpiredException(e.getMessage());
			} else {
				// No new password and no TOTP: the original expiry exception goes back to the
				// caller unchanged.
				throw e;
			}
		}

		// Both the normal path and the password-change path reach here. The token is built from
		// freshly loaded user details and stamped with the current time.
		final UserDetails userDetails = userDetailsService.loadUserByUsername(authenticationRequest.getUsername());
		final String token = jwtTokenUtil.generateToken(userDetails, request, new Date());

		// This is true only when the service enforces two factors and this user has none yet. For
		// example, enforced=true with TOTP disabled gives true, so the client learns that setup is
		// still needed.
		boolean twoFactorSetupNeeded = userDetailsService.isTwoFactorsEnforced() && !userDetailsService.isTotpEnabled(authenticationRequest.getUsername());

		return ResponseEntity.ok(
				new JwtResponse(token, authenticationRequest.getUsername(), twoFactorSetupNeeded)
		);
	}

	private void changePassword(String username, String newPassword) throws Exception {
		// The boolean argument is passed through to the user details service unchanged.
		userDetailsService.setPasswordForUser(username, newPassword, false);
	}

	@Operation(
			summary = "Get a new JSON Web Token",
			description = "before a JSON Web Token expires, a new token can be fetched from this endpoint. This requires a still valid JSON Web Token",
			tags = DOCUMENTATION_TAG
	)
	@RequestMapping(value = "/refreshToken", method = RequestMethod.GET)
	public ResponseEntity<JwtResponse> refreshAuthenticationToken(HttpServletRequest httpServletRequest) {
		// The principal comes from the already authenticated request, so a still valid token must
		// have been presented. The new token is built from reloaded user details rather than
		// copied from the old token.
		final Principal user = httpServletRequest.getUserPrincipal();
		UserDetails userDetails = userDetailsService.loadUserByUsername(user.getName());
		final String token = jwtTokenUtil.generateToken(userDetails, httpServletRequest, new Date());
		// The audit line has the form {user, remote address -> local address}.
		AUDIT.info("{'{}', '{}' -> '{}'} user token successfully refreshed.",
				httpServletRequest.getUserPrincipal().getName(),
				httpServletRequest.getRemoteAddr(),
				RequestUtils.getLocalAddress());
		// A refresh always reports twoFactorSetupNeeded as false, unlike login.
		return ResponseEntity.ok(new JwtResponse(token, user.getName(), false));
	}

	@Operation(
			summary = "Logout and invalidate JWT Token",
			description = "after this method is call, the token will be blacklisted until messenger restart",
			tags = DOCUMENTATION_TAG
	)
	@RequestMapping(value = "/logout", method = RequestMethod.GET)
	public ResponseEntity<Void> logout(HttpServletRequest httpServletRequest) {
		final String requestTokenHeader = httpServletRequest.getHeader("Authorization");
		// Drops the first seven characters of the header, which is the length of a "Bearer "
		// prefix, so only the raw token is blacklisted.
		tokenBlacklistService.blacklistToken(requestTokenHeader.substring(7));
		AUDIT.info("{'{}', '{}' -> '{}'} user successfully logged out.",
				httpServletRequest.getUserPrincipal().getName(),
				httpServletRequest.getRemoteAddr(),
				RequestUtils.getLocalAddress());
		return ResponseEntity.ok().build();
	}

	/**
	 * The token to be checked comes from the user details service and is then passed to the
	 * AuthenticationManager. Failures propagate as exceptions, and there is no return value.
	 * CredentialsExpiredException, which the login method catches, is one of them.
	 */
	private void authenticate(String username, String password) throws AccountStatusException {
		Authentication authentication = userDetailsService.createAuthenticationToken(username, password);
		authenticationManager.authenticate(authentication);
	}

	/**
	 * Does nothing for users without TOTP enabled. Otherwise a missing code and a wrong code raise
	 * InvalidTotpException with different messages.
	 */
	private void checkSecondFactor(String username, String totp) {
		if (userDetailsService.isTotpEnabled(username)) {
			// Only null is treated as missing here. An empty string goes on to validation.
			if (totp == null) {
				throw new InvalidTotpException("2FA is enabled. Please provide TOTP");
			}

			if (!userDetailsService.isValidTotp(username, totp)) {
				throw new InvalidTotpException("TOTP not valid");
			}
		}
	}
}
