/*
 * Exposes the client role list over REST under /clientRoles. GET turns each ClientRole from
 * ClientRoleService into a ClientRoleDto. PUT runs the reverse mapping on a submitted DTO list and
 * hands the whole list to the service together with the caller's name. Each operation requires its
 * own authority, CLIENT_ROLES_GET or CLIENT_ROLES_PUT.
 */
package de.callalor.xmlpipe.rest.authorization;

import de.seldadex.xmlpipe.security.acegi.ClientRoleService;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.io.IOException;
import java.security.Principal;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.validator.constraints.UniqueElements;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/clientRoles")
@Validated
public class ClientRoleController {

	private final ClientRoleDtoFactory clientRoleDtoFactory;
	private final ClientRoleService clientRoleService;

	public static final String DOCUMENTATION_TAG = "Client Roles";

	public ClientRoleController(ClientRoleDtoFactory clientRoleDtoFactory, ClientRoleService clientRoleService) {
		this.clientRoleDtoFactory = clientRoleDtoFactory;
		this.clientRoleService = clientRoleService;
	}

	@GetMapping
	@Operation(summary = "Show all the available roles",
			description = "permission:CLIENT_ROLES_GET<br><br>A list of available roles is returned.",
			tags = DOCUMENTATION_TAG
	)
	@Secured("CLIENT_ROLES_GET")
	public ResponseEntity<List<ClientRoleDto>> getRoles() {
		// Each role returned by the service is mapped one to one through the DTO factory, and the
		// result is sent with status 200.
		return ResponseEntity.status(HttpStatus.OK).body(clientRoleService.getClientRoles().stream().map(clientRoleDtoFactory::create).collect(Collectors.toList()));
	}

	@PutMapping
	@Operation(summary = "Modify all client roles",
			description = "permission:CLIENT_ROLES_PUT<br><br>Modify all existing roles.",
			tags = DOCUMENTATION_TAG
	)
	@Secured("CLIENT_ROLES_PUT")
	public ResponseEntity<Void> editRole(@Valid @RequestBody @UniqueElements List<ClientRoleDto> clientRoles, Principal principal) throws IOException {
		// @UniqueElements uses ClientRoleDto.equals, which compares descriptions only. Two entries
		// with the same description are rejected as duplicates even if their id lists differ. The
		// caller's name is passed to saveRoles along with the roles.
		clientRoleService.saveRoles(clientRoles.stream().map(clientRoleDtoFactory::parse).toList(), principal.getName());
		// A successful save returns 204 with no body.
		return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
	}
}
