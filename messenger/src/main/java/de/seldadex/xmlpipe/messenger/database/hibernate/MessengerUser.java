/*
 * Represents a login account stored in MESSENGER_USER and hands it directly to Spring Security as
 * UserDetails. Lock and credential-expiry checks compare stored timestamps against a replaceable
 * clock. Authorities come either from a list set by a caller or from the permissions of the
 * eagerly fetched roles. The failed-login counter is a column that callers raise and reset, while
 * the copy constructor and readObject decide which non-persisted state survives copying and
 * deserialization.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.callalor.xmlpipe.rest.authorization.Permissions;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.springframework.security.core.CredentialsContainer;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

@Entity
@Table(name = "MESSENGER_USER")
public class MessengerUser implements Serializable, UserDetails, CredentialsContainer {

	private static final long serialVersionUID = -8121436944949384328L;

	@Id
	@Column(name = "USERNAME", nullable = false, length = 255)
	private String				username;

	@Column(name = "PASSWORD", nullable = false, length = 255)
	private String				password;

	@Column(name = "LANGUAGE", nullable = false, length = 255)
	private String				language;

	/**
	 * Roles are joined through MESSENGER_USER_ROLE and fetched eagerly, so they load together with
	 * the user; the list starts empty, but setRoles accepts null.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "MESSENGER_USER_ROLE",
			joinColumns = @JoinColumn(name = "USERNAME", referencedColumnName = "USERNAME"),
			inverseJoinColumns = @JoinColumn(name = "USER_ROLE_ID", referencedColumnName = "ID"))
	private List<UserRole> roles = new ArrayList<>();

	@Column(name = "EXPIRATION", nullable = false)
	private OffsetDateTime		expiration;

	/**
	 * Compared strictly in isAccountNonLocked: the account counts as locked while now is at or
	 * before this value.
	 */
	@Column(name = "LOCKED_UNTIL", nullable = false)
	private OffsetDateTime		lockedUntil;

	@Column(name = "EXPIRATION_ENABLED")
	private boolean				expirationEnabled;

	@Column(name = "FAILED_LOGIN_ATTEMPTS")
	private int					failedLoginAttempts;

	@Column(name = "DISABLED")
	private boolean				disabled;

	@Column(name = "TOTP_SECRET", length = 255)
	private String				totpSecret;

	@Column(name = "TOTP_ENABLED")
	private boolean				totpEnabled;

	/**
	 * Replaceable through setCurrentTimeSupplier so lock and expiry checks can use a fixed time.
	 * As a transient field it is neither persisted nor carried through Java serialization; readObject
	 * sets it back to the current time.
	 */
	@Transient
	private transient Supplier<OffsetDateTime> currentTimeSupplier = OffsetDateTime::now;

	/** Authorities resolved by the user details service; when set, getAuthorities gives them. */
	@Transient
	private transient List<GrantedAuthority> resolvedAuthorities;

	public MessengerUser() {

	}

	/**
	 * Copies every persisted field and shares the same time supplier object; the copy gets its own
	 * roles list holding the same UserRole elements, and resolvedAuthorities is not copied, so the
	 * copy builds its authorities from roles.
	 */
	public MessengerUser(MessengerUser other) {
		username = other.getUsername();
		password = other.getPassword();
		language = other.getLanguage();
		expiration = other.getExpiration();
		lockedUntil = other.getLockedUntil();
		expirationEnabled = other.getExpirationEnabled();
		failedLoginAttempts = other.getFailedLoginAttempts();
		disabled = other.getDisabled();
		totpSecret = other.getTotpSecret();
		totpEnabled = other.getTotpEnabled();
		currentTimeSupplier = other.currentTimeSupplier;
		roles = other.roles == null ? null : new ArrayList<>(other.roles);
	}

	/**
	 * @see org.springframework.security.core.userdetails.UserDetails#getUsername()
	 */
	@Override
	public String getUsername() {
		return username;
	}

	/**
	 * @see org.springframework.security.core.userdetails.UserDetails#isAccountNonExpired()
	 */
	@Transient
	@JsonIgnore
	@Override
	public boolean isAccountNonExpired() {
		return true; // currently we don't support expiring accounts.
	}

	/**
	 * @see org.springframework.security.core.userdetails.UserDetails#isAccountNonLocked()
	 */
	@Transient
	@JsonIgnore
	@Override
	public boolean isAccountNonLocked() {
		// Unlocked when there is no lock time or the lock time lies strictly before the supplied
		// now; with lockedUntil equal to now the result is false.
		return lockedUntil == null || lockedUntil.isBefore(currentTimeSupplier.get());
	}

	/**
	 * @see org.springframework.security.core.userdetails.UserDetails#isCredentialsNonExpired()
	 */
	@Transient
	@JsonIgnore
	@Override
	public boolean isCredentialsNonExpired() {
		// Expiry is checked only when it is enabled and a date exists; for example, an expiration
		// one hour after now gives true and one a second before now gives false.
		if(expirationEnabled && expiration != null) {
			return expiration.isAfter(currentTimeSupplier.get());
		} else {
			// Reached when expiration is disabled, giving true, or when it is enabled with no
			// date, giving false, so a missing date counts as expired.
			return !expirationEnabled;
		}
	}

	/**
	 * @see org.springframework.security.core.userdetails.UserDetails#isEnabled()
	 */
	@Transient
	@JsonIgnore
	@Override
	public boolean isEnabled() {
		return !disabled;
	}

	public void setResolvedAuthorities(List<GrantedAuthority> resolvedAuthorities) {
		this.resolvedAuthorities = resolvedAuthorities;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @see org.springframework.security.core.userdetails.UserDetails#getAuthorities()
	 */
	@JsonIgnore
	@Transient
	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		// A non-null list set through setResolvedAuthorities wins even when empty, and the roles
		// are then not read.
		if (resolvedAuthorities != null) {
			return resolvedAuthorities;
		}
		// Otherwise each permission of each role is mapped to one authority in role order; a
		// permission held by two roles yields two entries, and the returned list is unmodifiable.
		return roles.stream()
				.flatMap(userRole -> userRole.getPermissions().stream().map(Permissions::getSimpleGrantedAuthorityFor))
				.toList();
	}

	/**
	 * @see org.springframework.security.core.userdetails.UserDetails#getPassword()
	 */
	@Override
	public String getPassword() {
		return password;
	}

	public MessengerUser setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getLanguage() {
		return language;
	}

	public MessengerUser setLanguage(String language) {
		this.language = language;
		return this;
	}

	public List<UserRole> getRoles() {
		return roles;
	}

	public MessengerUser setRoles(List<UserRole> roles) {
		this.roles = roles;
		return this;
	}

	public OffsetDateTime getExpiration() {
		return expiration;
	}

	public MessengerUser setExpiration(OffsetDateTime expiration) {
		this.expiration = expiration;
		return this;
	}

	public OffsetDateTime getLockedUntil() {
		return lockedUntil;
	}

	public MessengerUser setLockedUntil(OffsetDateTime lockedUntil) {
		this.lockedUntil = lockedUntil;
		return this;
	}

	public boolean getExpirationEnabled() {
		return expirationEnabled;
	}

	public MessengerUser setExpirationEnabled(boolean expirationEnabled) {
		this.expirationEnabled = expirationEnabled;
		return this;
	}

	public int getFailedLoginAttempts() {
		return failedLoginAttempts;
	}

	public MessengerUser setFailedLoginAttempts(int failedLoginAttempts) {
		this.failedLoginAttempts = failedLoginAttempts;
		return this;
	}

	public boolean getDisabled() {
		return disabled;
	}

	public MessengerUser setDisabled(boolean disabled) {
		this.disabled = disabled;
		return this;
	}

	public String getTotpSecret() {
		return totpSecret;
	}

	public MessengerUser setTotpSecret(String totpSecret) {
		this.totpSecret = totpSecret;
		return this;
	}

	public boolean getTotpEnabled() {
		return totpEnabled;
	}

	public MessengerUser setTotpEnabled(boolean totpEnabled) {
		this.totpEnabled = totpEnabled;
		return this;
	}

	/**
	 * Sets the counter back to zero; increaseFailedAttemptCount adds one per call, and neither
	 * method touches lockedUntil.
	 */
	public void resetFailedAttemptCount() {
		this.failedLoginAttempts = 0;
	}

	public void increaseFailedAttemptCount() {
		this.failedLoginAttempts++;
	}

	/**
	 * Requires a non-null supplier: isAccountNonLocked with a lock time set, and
	 * isCredentialsNonExpired with expiry enabled and a date, both call it.
	 */
	public MessengerUser setCurrentTimeSupplier(
			Supplier<OffsetDateTime> currentTimeSupplier) {
		this.currentTimeSupplier = currentTimeSupplier;
		return this;
	}

	/**
	 * Restores the fields that serialization carries, then reinstates the system clock because the
	 * transient supplier arrives null; any supplier set before serialization is lost, and
	 * resolvedAuthorities stays null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		currentTimeSupplier = OffsetDateTime::now;
	}

	/**
	 * @see CredentialsContainer
	 */
	@Override
	public void eraseCredentials() {
		// Clears only the in-memory password; the PASSWORD column keeps its value unless this
		// instance is later saved.
		this.password = null;
	}
}
