/*
 * Exposes REST endpoints under /userRoles to list, read, create, change and delete user roles and
 * to list the permission names a role can hold, each guarded by its own Secured permission.
 * Requests pass through UserRoleDtoFactory to convert between UserRoleDto and UserRole, and
 * through UserRoleService for storage. Writes are recorded on a separate audit logger with the
 * acting principal and the remote and local addresses. At startup Spring first supplies the
 * application context and then calls afterPropertiesSet, which scans the REST controllers for
 * Secured values and fills the shared permissions set that getPermissions reads on each call.
 */
package de.callalor.xmlpipe.rest.authorization;

import de.callalor.xmlpipe.rest.RequestUtils;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;
import de.seldadex.xmlpipe.security.acegi.UserRoleService;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = { "/userRoles" })
@Validated
public class UserRoleController implements ApplicationContextAware, InitializingBean {

	private final UserRoleDtoFactory userRoleDtoFactory;

	// Audit lines use a logger whose name is this class's name prefixed with "Audit.", a category
	// apart from any logger named after the class alone.
	private static final Logger	AUDIT = LogManager.getLogger("Audit." + UserRoleController.class.getName());

	private final UserRoleService userRoleService;

	// Permission names collected once at startup; the TreeSet keeps them sorted and unique. Only
	// extractRestControllerPermissions adds to it, and request handlers only read it.
	private final Set<String> permissions = new TreeSet<>();

	private ApplicationContext applicationContext;

	public UserRoleController(UserRoleDtoFactory userRoleDtoFactory,
							  UserRoleService userRoleService) {
		this.userRoleDtoFactory = userRoleDtoFactory;
		this.userRoleService = userRoleService;
	}

	@GetMapping
	@Operation(summary = "Show all the available roles", description = "permission:USER_ROLES_GET<br><br>A list of available roles is returned.", tags = "User Security Settings")
	@Secured("USER_ROLES_GET")
	public ResponseEntity<List<UserRoleDto>> getRoles() {
		// Each stored role is converted with UserRoleDtoFactory.create, keeping the order the
		// service returns.
		return ResponseEntity.status(HttpStatus.OK).body(userRoleService.getUserRoles().stream().map(userRoleDtoFactory::create).collect(Collectors.toList()));
	}

	@GetMapping("/permissions")
	@Secured("USER_ROLES_PERMISSIONS_GET")
	@Operation(summary = "Get the permissions assigned to the respective roles", description = "permission:USER_ROLES_PERMISSIONS_GET<br><br>A list of permissions assigned to each role is returned.", tags = "User Security Settings")
	public ResponseEntity<List<String>> getPermissions() {
		// Copying into a new TreeSet keeps the additions below out of the shared startup set,
		// while the result stays sorted and free of duplicates.
		Set<String> list = new TreeSet<>(permissions.stream().toList());
		// These three names are added on every call, on top of the names found on the controllers.
		list.addAll(List.of("HTTP_ADAPTER_OUTBOUND_POST","HTTP_ADAPTER_INBOUND_GET","HTTP_ADAPTER_ACK_GET"));
		// Role ids join the list too, so each existing role's id is offered as a permission name
		// next to the Secured values.
		list.addAll(userRoleService.getUserRoles().stream().map(UserRole::getId).toList());
		return ResponseEntity.status(HttpStatus.OK).body(list.stream().toList());
	}

	@GetMapping("/systemRoles")
	@Secured("USER_ROLES_SYSTEM_ROLES_GET")
	@Operation(summary = "Get the System Roles", description = "permission:USER_ROLES_SYSTEM_ROLES_GET<br><br>A list of the System Roles.", tags = "User Security Settings")
	public ResponseEntity<List<String>> getSystemRoles() {
		return ResponseEntity.ok(userRoleService.getSystemRoles());
	}

	@GetMapping("/{id}")
	@Operation(summary = "Show a specific role", description = "permission:USER_ROLES_GET<br><br>Show a specific role.", tags = "User Security Settings")
	@Secured("USER_ROLES_GET")
	public ResponseEntity<UserRoleDto> editRole(@PathVariable String id) {
		return ResponseEntity.status(HttpStatus.OK).body(userRoleDtoFactory.create(userRoleService.getUserRole(id)));
	}

	@PostMapping
	@Validated(ValidationGroup.Create.class)
	@Secured("USER_ROLES_POST")
	@Operation(summary = "Create a new role", description = "permission:USER_ROLES_POST<br><br>Create a new role.", tags = "User Security Settings")
	public ResponseEntity<UserRoleDto> createRole(@RequestBody @Valid UserRoleDto userRole, Principal principal) throws IOException {
		// The system-role flag is forced to false whatever the request holds, so this endpoint
		// only creates ordinary roles. The principal's name is passed to the service as the acting
		// user.
		userRoleService.addUserRole(userRoleDtoFactory.parse(userRole).setSystemRole(false), principal.getName());
		// In the message, the braces and quotes outside each {} are literal text. The {} slots are
		// filled in order with the user name, remote address, local address, role id and
		// permissions.
		AUDIT.info("{'{}', '{}' -> '{}'} User Role '{}' created with permissions '{}'.", principal.getName(), RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), userRole.getId(), userRole.getPermissions());
		// The body is the request DTO as received, not the role read back from storage.
		return ResponseEntity.status(HttpStatus.CREATED).body(userRole);
	}

	@PutMapping("/{id}")
	@Operation(summary = "Modify an existing role", description = "permission:USER_ROLES_PUT<br><br>Modify an existing role.", tags = "User Security Settings")
	@Secured("USER_ROLES_PUT")
	public ResponseEntity<Void> editRole(@PathVariable String id, @Valid @RequestBody UserRoleDto userRole, Principal principal) throws IOException {
		// Roles the service lists as system roles are rejected before any lookup or change takes
		// place.
		if (userRoleService.getSystemRoles().contains(id)) {
			throw new IllegalArgumentException("Cannot modify " + id + " role");
		}

		// The stored permissions must be read before editUserRole runs; reading them afterwards
		// would return the new set, and both diffs would come out empty.
		List<String> currentPermissions = userRoleService.getUserRole(id).getPermissions().stream().toList();

		List<String> newPermissions = userRole.getPermissions();
		// Example: stored [A, B] and requested [B, C] give added [C] and removed [A]. removeAll
		// drops every matching entry, duplicates included.
		List<String> addedPermissions = new ArrayList<>(newPermissions);
		addedPermissions.removeAll(currentPermissions);

		List<String> removedPermissions = new ArrayList<>(currentPermissions);
		removedPermissions.removeAll(newPermissions);

		// As on create, the system flag is forced to false before the service stores the edited
		// role.
		userRoleService.editUserRole(id, userRoleDtoFactory.parse(userRole).setSystemRole(false), principal.getName());

		AUDIT.info("{'{}', '{}' -> '{}'} Modified User Role '{}'. Permissions Added:'{}', Permissions Removed:'{}', Current Permissions:'{}'.", principal.getName(), RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), userRole.getId(), addedPermissions, removedPermissions, userRole.getPermissions());
		return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
	}

	@DeleteMapping("/{id}")
	@Operation(summary = "Delete an existing role", description = "permission:USER_ROLES_DELETE<br><br>Delete an existing role.", tags = "User Security Settings")
	@Secured("USER_ROLES_DELETE")
	public ResponseEntity<Void> deleteRole(@PathVariable String id, Principal principal) throws IOException {
		// System roles cannot be deleted, and the check runs before the service call, so nothing
		// is removed for them.
		if (userRoleService.getSystemRoles().contains(id)) {
			throw new IllegalArgumentException("Cannot delete " + id + " role");
		}
		userRoleService.deleteUserRole(id, principal.getName());

		AUDIT.info("{'{}', '{}' -> '{}'} Deleted User Role '{}'.", principal.getName(), RequestUtils.getRemoteAddress(), RequestUtils.getLocalAddress(), id);
		return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
			// Spring calls setApplicationContext on ApplicationContextAware beans before
			// afterPropertiesSet, so the context field is already set here.
			extractRestControllerPermissions();
	}

	/**
	 * Extract the permissions from the {@link org.springframework.security.access.annotation.Secured} annotations in the
	 * {@link org.springframework.web.bind.annotation.RestController} classes in the application.
	 * The permissions are stored in the {@link #permissions} set.
	 */
	private void extractRestControllerPermissions() {
		// These are the names of all beans whose type carries RestController, this controller
		// included.
		String[] beanNamesForAnnotation = applicationContext.getBeanNamesForAnnotation(RestController.class);
		// First pass: Secured values on each controller's class, flattened from each annotation's
		// value array into the set.
		Arrays.stream(beanNamesForAnnotation).forEach(name -> permissions.addAll(applicationContext.findAllAnnotationsOnBean(name, Secured.class, false).stream().flatMap(e -> Arrays.stream(e.value())).toList()));
		// Second pass: Secured values on the methods declared directly in each bean's type.
		// getDeclaredMethods leaves out methods inherited from superclasses. requireNonNull throws
		// if the bean's type cannot be determined without initialising a FactoryBean.
		Arrays.stream(beanNamesForAnnotation).forEach(name -> Arrays.stream(Objects.requireNonNull(applicationContext.getType(name, false)).getDeclaredMethods()).filter(method -> AnnotationUtils.findAnnotation(method, Secured.class)!=null).flatMap(method -> Arrays.stream(Objects.requireNonNull(AnnotationUtils.findAnnotation(method, Secured.class)).value())).forEach(permissions::add));
	}
}
