/*
 * A request and response shape for one client role: a required description plus lists of partner,
 * adapter and user ids. Each list element must not be blank. Setters return the instance so calls
 * can be chained.
 */
package de.callalor.xmlpipe.rest.authorization;

import jakarta.validation.constraints.NotBlank;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
public class ClientRoleDto {
	@NotBlank
	private String description;
	/**
	 * The lists start out empty, so a DTO built without setters has empty lists rather than null
	 * ones.
	 */
	private List<@NotBlank String> partnerIds = new ArrayList<>();
	private List<@NotBlank String> adapterIds = new ArrayList<>();
	private List<@NotBlank String> userIds = new ArrayList<>();

	public String getDescription() {
		return description;
	}

	public ClientRoleDto setDescription(String description) {
		this.description = description;
		return this;
	}

	public List<String> getPartnerIds() {
		return partnerIds;
	}

	public ClientRoleDto setPartnerIds(List<String> partnerIds) {
		this.partnerIds = partnerIds;
		return this;
	}

	public List<String> getAdapterIds() {
		return adapterIds;
	}

	public ClientRoleDto setAdapterIds(List<String> adapterIds) {
		this.adapterIds = adapterIds;
		return this;
	}

	public List<String> getUserIds() {
		return userIds;
	}

	public ClientRoleDto setUserIds(List<String> userIds) {
		this.userIds = userIds;
		return this;
	}

	/**
	 * Equality and hashing use the description alone. The controller's duplicate check therefore
	 * treats roles as the same whenever their descriptions match.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ClientRoleDto that = (ClientRoleDto) o;
		return Objects.equals(description, that.description);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(description);
	}
}
