/*
 * Maps one role of USER_ROLE with its permission strings, which are stored one per row in
 * USER_ROLE_PERMISSION and joined on the role ID. Permissions load eagerly with the role, so
 * MessengerUser.getAuthorities can turn them into authorities without a further fetch. Setters
 * return the same instance for chaining.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A role of the admin users (referenced by MESSENGER_USER_ROLE.USER_ROLE_ID) with the permissions
 * it grants. System roles are created by the messenger itself.
 */
@Entity
@Table(name = "USER_ROLE")
public class UserRole implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The caller assigns this string key before persisting, as no generator is declared.
	 */
	@Id
	@Column(name = "ID", nullable = false, length = 255)
	private String id;

	@Column(name = "DESCRIPTION", length = 255)
	private String description;

	@Column(name = "SYSTEM_ROLE", nullable = false)
	private boolean systemRole;

	/**
	 * Duplicates are not filtered, and each copy becomes its own authority in
	 * MessengerUser.getAuthorities.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "USER_ROLE_PERMISSION", joinColumns = @JoinColumn(name = "USER_ROLE_ID", referencedColumnName = "ID"))
	@Column(name = "PERMISSION", nullable = false, length = 255)
	private List<String> permissions = new ArrayList<>();

	public String getId() {
		return id;
	}

	public UserRole setId(final String id) {
		this.id = id;
		return this;
	}

	public String getDescription() {
		return description;
	}

	public UserRole setDescription(final String description) {
		this.description = description;
		return this;
	}

	public boolean isSystemRole() {
		return systemRole;
	}

	public UserRole setSystemRole(final boolean systemRole) {
		this.systemRole = systemRole;
		return this;
	}

	/**
	 * Returns the live list, so additions or removals change this role's permissions directly.
	 */
	public List<String> getPermissions() {
		return permissions;
	}

	/**
	 * Must not be null once a user with this role reaches MessengerUser.getAuthorities, which
	 * streams the list.
	 */
	public UserRole setPermissions(final List<String> permissions) {
		this.permissions = permissions;
		return this;
	}
}
