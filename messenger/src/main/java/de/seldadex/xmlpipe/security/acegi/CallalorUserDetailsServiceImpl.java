/*
 * Serves users to Spring Security from the user database, and manages the account data stored with
 * each user: passwords, password expiry, language, roles, trust certificates and TOTP two-factor
 * settings. Loading a user expands its roles, which may nest other roles, into a flat list of
 * granted authorities. At startup it imports a legacy tomcat-users.xml into an empty user table
 * and then deletes the file. A server configuration change event recomputes the password
 * expiration of every user. Registered delete listeners receive a user's name before that user's
 * row is removed.
 */
package de.seldadex.xmlpipe.security.acegi;

import de.callalor.xmlpipe.rest.authorization.Permissions;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.config.ServerConfigBeanChangedEvent;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.messenger.database.tables.UserRoleDAO;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.acegi.digester.TomcatUsers;

import dev.samstevens.totp.code.CodeGenerator;
import dev.samstevens.totp.code.CodeVerifier;
import dev.samstevens.totp.code.DefaultCodeGenerator;
import dev.samstevens.totp.code.DefaultCodeVerifier;
import dev.samstevens.totp.secret.DefaultSecretGenerator;
import dev.samstevens.totp.secret.SecretGenerator;
import dev.samstevens.totp.time.SystemTimeProvider;
import dev.samstevens.totp.time.TimeProvider;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Acts both as the Spring user lookup and as a listener for server configuration changes, which it
 * uses to keep stored password expirations in line with the configured validity.
 */
public class CallalorUserDetailsServiceImpl implements UserDetailsService, ApplicationListener<ServerConfigBeanChangedEvent> {
    private static final Logger LOG = LogManager.getLogger("Messenger.CallalorUserDetailsServiceImpl");
    private final PasswordEncoder _passwordEncoder;
    private final IServerConfigBean _serverConfigBean;
    private static final String TOMCAT_USERS_XML = "tomcat-users.xml";
    private final SSLKeystoreBean keystoreBean;
    private final UserRoleDAO userRoleDAO;
    private final CertificateUtility certificateUtility;
    /**
     * Built once in the static block below; if creating the context throws, the exception is
     * swallowed and the field holds null.
     */
    private static final JAXBContext TUCONTEXT;
    private final TimeProvider timeProvider = new SystemTimeProvider();
    private final CodeGenerator codeGenerator = new DefaultCodeGenerator();
    /**
     * Verifies TOTP codes against the system clock, using the same generator that produces the
     * codes.
     */
    private final CodeVerifier verifier = new DefaultCodeVerifier(codeGenerator, timeProvider);
    private final MessengerUserDAO messengerUserDAO;
    private final ReferenceDateTask referenceDateTask;
    private final UserRoleService userRoleService;
    /**
     * Called in registration order by deleteUser; entries are matched by equals when removed.
     */
    private final List<Consumer<String>> userDeleteEventListeners = new ArrayList<>();

    static {
        JAXBContext context = null;

        try {
            context = JAXBContext.newInstance(TomcatUsers.class);
        } catch (Exception ignored) {
        }


        TUCONTEXT = context;
    }

    public CallalorUserDetailsServiceImpl(PasswordEncoder passwordEncoder, IServerConfigBean serverConfigBean, SSLKeystoreBean keystoreBean, UserRoleDAO userRoleDAO, CertificateUtility certificateUtility, MessengerUserDAO messengerUserDAO, ReferenceDateTask referenceDateTask, UserRoleService userRoleService) {
        _passwordEncoder = passwordEncoder;
        this._serverConfigBean = serverConfigBean;
        this.keystoreBean = keystoreBean;
        this.userRoleDAO = userRoleDAO;
        this.certificateUtility = certificateUtility;
        this.messengerUserDAO = messengerUserDAO;
        this.referenceDateTask = referenceDateTask;
        this.userRoleService = userRoleService;
    }

    @Override
    public MessengerUser loadUserByUsername(final String username) throws UsernameNotFoundException {
        // Copies the stored entity into a fresh MessengerUser and attaches its resolved
        // authorities; findUser throws UsernameNotFoundException for an unknown name.
        MessengerUser user = new MessengerUser(findUser(username));
        user.setResolvedAuthorities(resolveAuthorities(user.getRoles()));
        return user;
    }

    private List<GrantedAuthority> resolveAuthorities(List<UserRole> roles) {
        if (roles == null || roles.isEmpty()) {
            return List.of();
        }

        // Maps every known role by id so that a permission string can be checked for being a
        // nested role; Collectors.toMap throws IllegalStateException if two roles share an id.
        Map<String, UserRole> roleRegistry = userRoleService.getUserRoles().stream()
                .collect(Collectors.toMap(UserRole::getId, r -> r));

        // One visited set is shared by all top-level roles, so each role expands at most once per
        // call. Example: A holds ["B","read"] and B holds ["write","A"]; A expands B, which yields
        // "write" and finds A already visited, then A yields "read", giving [write, read].
        // distinct drops permissions reached by several paths, and unknown ones become null and
        // are filtered out.
        Set<String> visited = new HashSet<>();
        return roles.stream()
                .flatMap(role -> resolvePermissions(role, roleRegistry, visited))
                .distinct()
                .map(this::resolveGrantedAuthority)
                .filter(Objects::nonNull)
                .toList();
    }

    private GrantedAuthority resolveGrantedAuthority(String permission) {
        // Returns null for a permission string with no known authority; the caller drops such
        // entries after this warning.
        SimpleGrantedAuthority simpleGrantedAuthorityFor = Permissions.getSimpleGrantedAuthorityFor(permission);
        if (simpleGrantedAuthorityFor == null) {
            LOG.warn("unknown permission {} in user_role.", permission);
        }
        return simpleGrantedAuthorityFor;
    }

    private Stream<String> resolvePermissions(UserRole role, Map<String, UserRole> roleRegistry, Set<String> visited) {
        // Set.add returns false when the id is already present, which ends the recursion on cycles
        // and on roles reached twice.
        if (!visited.add(role.getId())) {
            return Stream.empty();
        }

        return role.getPermissions().stream()
                .flatMap(permission -> {
                    // A permission entry equal to a role id is a reference to that role and is
                    // expanded recursively; any other entry is a plain permission.
                    UserRole nestedRole = roleRegistry.get(permission);
                    return nestedRole != null
                            ? resolvePermissions(nestedRole, roleRegistry, visited)
                            : Stream.of(permission);
                });
    }

    /**
     * Only wraps the raw credentials in an unauthenticated token; nothing is checked here.
     */
    public Authentication createAuthenticationToken(String userName, String newPassword) {
        return new UsernamePasswordAuthenticationToken(userName, newPassword);
    }

    @PostConstruct
    public void init() throws Exception {
        try {
            // Looks for the file under the server's real path first and falls back to the config
            // folder.
            String userDataLocationPath = _serverConfigBean.getRealPath(TOMCAT_USERS_XML);
            File userDataLocationFile = new File(userDataLocationPath);
            if (!userDataLocationFile.exists()) {
                userDataLocationFile = new File(_serverConfigBean.getConfigFolder(), TOMCAT_USERS_XML);
            }

            // Imports only when the user table is empty, so existing database users are never
            // overwritten; if users already exist, the file is left in place.
            if (userDataLocationFile.exists() && messengerUserDAO.isEmpty()) {
                try (InputStream fileInputStream = new BufferedInputStream(Files.newInputStream(userDataLocationFile.toPath()))) {
                    // parse without DTDs and external entities
                    XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
                    xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                    xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                    // The JAXB unmarshaller reads through this stream reader, so it parses with
                    // the DTD and entity settings above.
                    XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(fileInputStream);
                    TomcatUsers config = (TomcatUsers) TUCONTEXT.createUnmarshaller().unmarshal(xmlStreamReader);
                    // Each user is imported on its own; a failure is logged and the loop continues
                    // with the next entry.
                    for (TomcatUsers.User user : config.getUser()) {
                        try {
                            addUser(user);
                            user.getOldPassword().forEach(oldPassword -> messengerUserDAO.addOldPassword(user.getUsername(), oldPassword.getValue()));
                        } catch (Exception ex) {
                            LOG.warn("User {} could not be imported. {}", user.getUsername(), ex.getMessage());
                            LOG.info("Create user {} manually", user.getUsername());
                        }
                    }
                }
                // Runs after the loop even if some users failed to import; an IOException during
                // reading skips to the catch below and leaves the file in place.
                Files.delete(userDataLocationFile.toPath());
            }
        } catch (IOException e) {
            // Only IOException is handled here; other exceptions, such as those from
            // unmarshalling, propagate out of init.
            LOG.error(TOMCAT_USERS_XML + " could not be imported: {}", e.toString());
        }
    }

    public void setLanguageForUser(final String username, final String language) {
        if (language != null) {
            // Passing the code through Locale normalises it, so "DE" is stored as "de"; a null
            // language clears the stored value.
            Locale locale = Locale.of(language);
            MessengerUser details = findUser(username);
            details.setLanguage(locale.getLanguage());
            save(details);
        } else {
            MessengerUser details = findUser(username);
            details.setLanguage(null);
            save(details);
        }

    }

    private MessengerUser findUser(String username) throws UsernameNotFoundException {
        final MessengerUser user = messengerUserDAO.getUser(username);
        if (user == null) {
            throw new UsernameNotFoundException("unknown user:" + username);
        }
        return user;
    }

    public boolean setCertificateForUser(final String username, final String certificate) throws InstallCertException, CertificateException, NoSuchProviderException, KeyStoreException {
        // The trust certificate is stored under the username. A non-empty certificate is parsed
        // and stored only when it differs from the stored one (a null stored certificate never
        // equals it). A null or empty certificate removes an existing one. Every branch returns
        // false.
        X509Certificate storedSslCertificate = keystoreBean.getSSLTrustCertificate(username);
        if (certificate != null && !certificate.isEmpty()) {
            X509Certificate newSslCertificate = certificateUtility.getX509Certificate(certificate);
            if (!newSslCertificate.equals(storedSslCertificate)) {
                keystoreBean.addSSLTrustCertificate(username, newSslCertificate);
            }
        } else if (storedSslCertificate != null) {
            keystoreBean.deleteSSLTrustCertificate(username);
        }
        return false;
    }

    private void addUser(TomcatUsers.User user) {
        TomcatUsers.User.Expiration expiration = user.getExpiration();
        String password = user.getPassword();
        // A password without a leading "{" is in the legacy format and gets an algorithm prefix
        // through encodePassword.
        if (isPasswordMigrationRequired(password)) {
            password = encodePassword(user);
        }
        CallalorUser details = new CallalorUser(
                user.getUsername(),
                password,
                true,
                true,
                true,
                Collections.emptyList(),
                user.getTotpSecret(),
                user.isTotpEnabled(),
                Collections.emptyList());

        // Language and expiration are copied only when present; otherwise the locale stays null,
        // and convertToMessengerUser then disables expiry.
        if (user.getLanguage() != null) {
            Locale locale = Locale.of(user.getLanguage());
            details.setLocale(locale);
        } else {
            details.setLocale(null);
        }

        if (expiration != null) {
            PasswordExpiration passwordExpiration = new PasswordExpiration(expiration.isEnabled(), expiration.getExpirationDate());
            details.setPasswordExpiration(passwordExpiration);
        }

        // A role list such as "admin,operator" becomes ["admin","operator"]; the pieces are not
        // trimmed before the role lookup in convertToMessengerUser.
        details.setRoles(Arrays.asList(user.getRoles().split(",")));

        if (user.getLockedUntil() != null) {
            details.setLockedUntil(user.getLockedUntil());
        }

        // Converts the import-side user to the database entity before saving.
        save(convertToMessengerUser(details));
    }

    public void addUser(final String username, final String password) {
        // The new password is hashed, and its expiration is set to the reference date with expiry
        // enabled, the same as setPasswordForUser does with expirePassword.
        String hashedPassword = _passwordEncoder.encode(password);
        MessengerUser messengerUser = new MessengerUser();
        messengerUser.setUsername(username);
        messengerUser.setPassword(hashedPassword);
        messengerUser.setExpiration(referenceDateTask.getReferenceOffsetDateTime());
        messengerUser.setExpirationEnabled(true);
        messengerUser.setDisabled(false);
        save(messengerUser);
    }

    public void save(MessengerUser messengerUser) {
        messengerUserDAO.save(messengerUser);
    }

    public boolean deleteUser(final String username) {
        // Listeners run before the row is deleted, even for an unknown user; an exception from a
        // listener stops the loop and the delete does not happen.
        userDeleteEventListeners.forEach(action -> action.accept(username));
        return messengerUserDAO.deleteUser(username);
    }

    public void setRolesForUser(final String username, String[] roles) {
        MessengerUser user = findUser(username);
        // Replaces the whole role list; role ids with no matching role are dropped without notice.
        user.setRoles(Arrays.stream(roles)
                .map(userRoleDAO::getUserRoleById)
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
        messengerUserDAO.save(user);
    }

    public void setPasswordForUser(final String username, final String password, boolean expirePassword) {
        final MessengerUser messengerUser = findUser(username);
        final String newPassword = _passwordEncoder.encode(password);
        // The current hash is added to the password history before it is overwritten.
        messengerUserDAO.addOldPassword(username, messengerUser.getPassword());
        messengerUser.setPassword(newPassword);

        // Example with a validity of 90: expirePassword sets the expiration to the reference date,
        // a validity of 0 removes the expiration, and any other validity gives the reference date
        // plus 90 days.
        final int passwordValidity = _serverConfigBean.getUserPasswordValidity();
        if (expirePassword) {
            messengerUser.setExpirationEnabled(true);
            messengerUser.setExpiration(referenceDateTask.getReferenceOffsetDateTime());
        } else if (passwordValidity == 0) { // soll unbegrenzt sein
            messengerUser.setExpirationEnabled(false);
            messengerUser.setExpiration(null);
        } else {
            messengerUser.setExpirationEnabled(true);
            messengerUser.setExpiration(createDefaultExpirationDate(passwordValidity));
        }

        save(messengerUser);
    }

    private OffsetDateTime createDefaultExpirationDate(int passwordValidity) {
        // The validity is counted in days from the ReferenceDateTask date, not from the stored
        // expiration.
        return referenceDateTask.getReferenceOffsetDateTime().plusDays(passwordValidity);
    }

    @Override
    public void onApplicationEvent(ServerConfigBeanChangedEvent event) {
        LOG.debug("ServerConfigBeanChanged Event was triggered, update all password expirations.");
        // Every configuration change triggers a full pass over all users, even if the password
        // validity did not change.
        updatePasswordExpirations();
    }

    public boolean isTotpEnabled(String username) {
        MessengerUser details = findUser(username);
        return details.getTotpEnabled();
    }

    public void updateTotpEnabled(String username, boolean isTotpEnabled) {
        MessengerUser details = findUser(username);
        details.setTotpEnabled(isTotpEnabled);
        save(details);
    }

    public String generateTotpSecret() {
        // Each call returns a new secret; nothing is stored until updateTotpSecret is called with
        // it.
        SecretGenerator secretGenerator = new DefaultSecretGenerator();
        return secretGenerator.generate();
    }

    public void updateTotpSecret(String username, String totpSecret) {
        MessengerUser details = findUser(username);
        details.setTotpSecret(totpSecret);
        save(details);
    }

    public boolean isValidTotp(String username, String totp) {
        MessengerUser details = findUser(username);
        String secret = details.getTotpSecret();
        // Checks the code against the stored secret for the current system time.
        return verifier.isValidCode(secret, totp);
    }

    public boolean isTwoFactorsEnforced() {
        return _serverConfigBean.isTwoFactorsEnforced();
    }

    /**
     * Synchronized so that overlapping configuration events do not interleave their saves; a
     * failure for one user is logged and the pass goes on with the next user.
     */
    private synchronized void updatePasswordExpirations() {
        for (MessengerUser user : new HashSet<>(messengerUserDAO.getAll())) {
            try {
                updatePasswordExpiration(user);
            } catch (Exception ex) {
                LOG.warn(ex.getMessage());
            }
        }
    }

    private void updatePasswordExpiration(MessengerUser user) {
        final int passwordValidity = _serverConfigBean.getUserPasswordValidity();
        if (passwordValidity == 0) { // soll unbegrenzt sein
            // With unlimited validity, expiry is cleared when it is disabled, missing or still in
            // the future. A password already past its expiration stays expired until it is
            // changed.
            if (!user.getExpirationEnabled() || user.getExpiration() == null || user.getExpiration().isAfter(referenceDateTask.getReferenceOffsetDateTime())) {
                user.setExpiration(null);
                user.setExpirationEnabled(false);
                save(user);
            }
            return;
        }

        OffsetDateTime newExpirationDate = createDefaultExpirationDate(passwordValidity);
        // Replaces the expiration when it is missing, disabled or later than the new date, so a
        // change can shorten an expiration but never lengthen it. Example with a validity of 30:
        // an expiration 60 days out moves to 30 days, and one 10 days out is kept.
        if (user.getExpiration() == null || !user.getExpirationEnabled() || user.getExpiration().isAfter(newExpirationDate)) {
            user.setExpiration(newExpirationDate);
        }
        // Expiry is enabled and the user saved even when the date was kept.
        user.setExpirationEnabled(true);
        save(user);
    }
    
    private String encodePassword(TomcatUsers.User user) {
        String password = user.getPassword();
        if (isPasswordMigrationRequired(password)) {
            LOG.info("Migrating password for user {}", user.getUsername());
            password = migratePassword(password, user.getSalt());
        }
        return password;
    }
    
    private String migratePassword(String password, String salt) {
        // With no salt, "abc" becomes "{SHA-1}abc"; with salt "s1" it becomes "{SHA-512}{s1}abc".
        // The leading brace also makes isPasswordMigrationRequired false, so a migrated value is
        // not migrated twice.
        return StringUtils.isEmpty(salt) ? "{SHA-1}" + password : "{SHA-512}{" + salt + "}" + password;
    }

    private MessengerUser convertToMessengerUser(CallalorUser user) {
        MessengerUser messengerUser = new MessengerUser();
        messengerUser.setUsername(user.getUsername());
        messengerUser.setPassword(user.getPassword());
        // The import enables every user, so the result is saved with disabled set to false.
        messengerUser.setDisabled(!user.isEnabled());
        if (user.getPasswordExpiration() != null) {
            messengerUser.setExpirationEnabled(user.getPasswordExpiration().isEnabled());
            // The expiration and lockedUntil times are converted through epoch milliseconds into
            // UTC offset date-times.
            messengerUser.setExpiration(user.getPasswordExpiration().getExpirationDate() != null ?
                    OffsetDateTime.ofInstant(Instant.ofEpochMilli(user.getPasswordExpiration().getExpirationDate().getTime()), ZoneId.of("UTC")) :
                    null);
        } else {
            messengerUser.setExpirationEnabled(false);
            messengerUser.setExpiration(null);
        }
        if (user.getLockedUntil() != null) {
            messengerUser.setLockedUntil(OffsetDateTime.ofInstant(Instant.ofEpochMilli(user.getLockedUntil().getTime()), ZoneId.of("UTC")));
        }
        // Role ids are resolved to stored roles here; ids with no match are dropped.
        messengerUser.setRoles(user.getRoles().stream().map(userRoleDAO::getUserRoleById).filter(Objects::nonNull).collect(Collectors.toList()));
        messengerUser.setTotpSecret(user.getTotpSecret());
        messengerUser.setTotpEnabled(user.isTotpEnabled());
        messengerUser.setFailedLoginAttempts(user.getFailedAttemptCount());
        messengerUser.setLanguage(user.getLocale() != null ? user.getLocale().getLanguage() : null);
        return messengerUser;
    }
    
    private boolean isPasswordMigrationRequired(String password) {
        // A null password throws NullPointerException here, which the per-user catch in init logs
        // as a failed import.
        return !password.startsWith("{");
    }

    public void addUserDeleteEventListener(final Consumer<String> consumer) {
        userDeleteEventListeners.add(consumer);
    }

    public void removeUserDeleteEventListener(final Consumer<String> consumer) {
        // Removal is by equals, so the same Consumer instance that was registered must be passed.
        userDeleteEventListeners.remove(consumer);
    }

}
