/*
 * Keeps the application's users in memory and persists them to a tomcat-users.xml style file
 * through JAXB. init resolves the file path through the server config, parses it and asserts that
 * the file exists and has at least one user; loadUserByUsername reparses the whole file whenever
 * its modification time changes. While parsing, password hashes without a scheme prefix and old
 * role names are rewritten, and the file is saved back if anything changed. The edit methods
 * change only the map; save writes it out, and a server config change event recomputes every
 * password expiration and saves.
 */
package de.seldadex.xmlpipe.security.acegi;

import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ServerConfigBeanChangedEvent;
import de.seldadex.xmlpipe.security.acegi.digester.ObjectFactory;
import de.seldadex.xmlpipe.security.acegi.digester.TomcatUsers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.dao.DataAccessException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.Assert;

public class CallalorUserDetailsServiceImpl implements ICallalorUserDetailsService, ApplicationListener<ServerConfigBeanChangedEvent> {

  /**
   * Number of old passwords to keep.
   */
  private static final int                   MAX_OLD_PASS     = 2;

  private static final Log                   _log             = LogFactory.getLog("Messenger.CallalorUserDetailsServiceImpl");

  private final PasswordEncoder              _passwordEncoder;

  private final IServerConfigBean            _serverConfigBean;

  private final String                       _userDataLocationString;

  /**
   * Resolved in init; while it is null the reload check in loadUserByUsername is skipped.
   */
  private File                               _userDataLocation;

  /**
   * Keyed by username; cleared on reload, and entries are replaced by new CallalorUser objects
   * whenever roles or the password change.
   */
  private final HashMap<String, ICallalorUserDetails> _users           = new HashMap<>();

  private final Vector<GlobalRole>           _globalRoles     = new Vector<>();

  /**
   * Starts at 0 and is not set by init, so the first loadUserByUsername after startup reparses the
   * file once.
   */
  private long                               _fileTiemstamp   = 0;

  /**
   * Set during parsing when a password or role had to be rewritten; parseTomcatUsers saves when it
   * is still true at the end, and a successful save clears it.
   */
  private boolean                            _userFileNeedsSaving = false;

  private static final JAXBContext TUCONTEXT;
  private static final ObjectFactory FAC = new ObjectFactory();

  /**
   * Used by save so users and roles are written sorted by name, giving a stable file order.
   */
  private Comparator<TomcatUsers.User> usercomparator = new Comparator<TomcatUsers.User>() {
    @Override
    public int compare(TomcatUsers.User o1, TomcatUsers.User o2) {
      return o1.getUsername().compareTo(o2.getUsername());
    }
  };

  private Comparator<TomcatUsers.Role> rolecomparator = new Comparator<TomcatUsers.Role>() {
    @Override
    public int compare(TomcatUsers.Role o1, TomcatUsers.Role o2) {
      return o1.getRolename().compareTo(o2.getRolename());
    }
  };

  static {
    // If the JAXB context cannot be built, the exception is swallowed and TUCONTEXT stays null.
    JAXBContext context = null;
    try {
      context = JAXBContext.newInstance(TomcatUsers.class);
    } catch (Exception ignore) {
    }
    TUCONTEXT = context;
  }

  /**
   * @param passwordEncoder
   * @param serverConfigBean
   * @param userDataLocationString
   */
  public CallalorUserDetailsServiceImpl (PasswordEncoder passwordEncoder, IServerConfigBean serverConfigBean,
          String userDataLocationString) {
    this._passwordEncoder = passwordEncoder;
    this._serverConfigBean = serverConfigBean;
    this._userDataLocationString = userDataLocationString;
  }

  @Override
  public synchronized ICallalorUserDetails loadUserByUsername(String username) throws UsernameNotFoundException, DataAccessException {

    if (_userDataLocation != null) {
      // user storage was defined during bean initialization
      // check if file was changed and eventually reparse
      long lastModified = _userDataLocation.lastModified();
      // Comparing with != also reparses when the file is replaced by an older one; the map is
      // cleared first so users removed from the file disappear.
      if (lastModified != _fileTiemstamp) {
        _users.clear();
        parseTomcatUsers();
        _fileTiemstamp = lastModified;
      }
    }

    ICallalorUserDetails details = _users.get(username);

    if (details == null) {
      throw new UsernameNotFoundException("unknown user:" + username);
    }

    return (details);
  }

  @Override
  public Authentication createAuthenticationToken(String userName, String newPassword) {
    Authentication result = new UsernamePasswordAuthenticationToken(userName, newPassword);
    return result;
  }

  /**
   * Tries the path from getRealPath first and falls back to the same relative name under the
   * config folder. Only a file named tomcat-users.xml, in any case, is parsed; any other name
   * leaves the map empty, so the second assertion fails.
   */
  @PostConstruct
  public void init() throws Exception {

    try {
      String userDataLocationPath = _serverConfigBean.getRealPath(_userDataLocationString);
      File userDataLocationFile = new File(userDataLocationPath);

      if (userDataLocationFile.exists()) {
        _userDataLocation = userDataLocationFile;
      } else {
        _userDataLocation = new File(_serverConfigBean.getConfigFolder(), _userDataLocationString);
      }

      if (_userDataLocation.getName().equalsIgnoreCase("tomcat-users.xml")) {
        parseTomcatUsers();
      }
    } catch (IOException e) {
      _log.error("tomcat-users.xml could not be parsed: " + e);
    }

    // Spring's Assert throws IllegalArgumentException here, which aborts bean initialization when
    // the file is missing or defines no users.
    Assert.isTrue(_userDataLocation.exists(), "user datafile is missing " + _userDataLocation);
    Assert.notEmpty(_users, "no users are defined in the datafile. at least one user is required");
  }

   public String getUserDataLocation() {
    return _userDataLocation.toString();
  }

  private void parseTomcatUsers() {

    try {
      Unmarshaller unmarshaller = TUCONTEXT.createUnmarshaller();

      // LADEN
      _userFileNeedsSaving = false;
      TomcatUsers config = (TomcatUsers)unmarshaller.unmarshal(_userDataLocation);

      // The built-in roles are registered on every parse; addGlobalRole skips ones already
      // present, so repeated reloads do not duplicate them.
      List<GlobalRole> allRoles = new ArrayList<>();
      allRoles.add(new GlobalRole("ROLE_administrator", false));
      allRoles.add(new GlobalRole("ROLE_config_administrator", false));
      allRoles.add(new GlobalRole("ROLE_operator", false));
      allRoles.add(new GlobalRole("ROLE_expert", true));

      for (GlobalRole globalRole : allRoles) {
        addGlobalRole(globalRole);
      }

      // Order matters: addUser must put the user into the map first, because setRolesForUser
      // throws UsernameNotFoundException for unknown names and the language and history setters
      // skip them.
      for (TomcatUsers.User user : config.getUser()) {
        String username = user.getUsername();

        // add user object
        addUser(user);
        // add role list
        setRolesForUser(username, user.getRoles().split(","));
        // add language
        setLanguageForUser(username, user.getLanguage());
        // password history
        setOldPasswordForUser(username, user.getOldPassword());

      }
    } catch (Exception e) {
      // Any failure, including a malformed file, is only logged; users parsed before the failure
      // stay in the map.
      _log.error("tomcat-users.xml could not be parsed", e);
    }

    // Saving rewrites the file and changes its modification time, while loadUserByUsername stores
    // the time read before parsing, so the next lookup reparses once more.
    if (_userFileNeedsSaving)
      save();
  }

  private void setPasswordExpiration(ICallalorUserDetails details, TomcatUsers.User.Expiration expiration) {
    // Without an expiration element the user keeps a null PasswordExpiration, which CallalorUser
    // treats as never expiring.
    if (expiration == null)
      return;

    PasswordExpiration passwordExpiration = new PasswordExpiration(expiration.isEnabled(), expiration.getExpirationDate());
    details.setPasswordExpiration(passwordExpiration);
  }

  private void setOldPasswordForUser(String username, List<TomcatUsers.User.OldPassword> oldPasswords) {
    if (oldPasswords != null && oldPasswords.size() > 0) {
      ICallalorUserDetails details = _users.get(username);
      if (details != null) {
        for (TomcatUsers.User.OldPassword op : oldPasswords) {
          String encodedPassword = op.getValue();
          // check old password for migration needs
          if (isPasswordMigrationRequired(op.getValue())) {
            encodedPassword = migratePassword(op.getValue(), op.getSalt());
          }

          OldUserPassword oldPassword = new OldUserPassword(encodedPassword, op.getTimestamp());
          details.addOldUserPassword(oldPassword);
        }
      }
    }
  }

  @Override
  public void setLanguageForUser(String username, String language) {
    // A null language clears the locale; unknown usernames are ignored in both branches. The
    // language code goes to Locale unchecked, e.g. "de" gives a German locale.
    if (language != null) {
      Locale locale = new Locale(language);
      ICallalorUserDetails details = _users.get(username);
      if (details != null) {
        details.setLocale(locale);
      }
    } else {
      ICallalorUserDetails details = _users.get(username);
      if (details != null) {
        details.setLocale(null);
      }
    }
  }

  /**
   * Rewrites the passed object's name in place, e.g. "operator" becomes "ROLE_operator", then
   * appends it unless an equal role is already in the list.
   */
  public void addGlobalRole(GlobalRole role) {
    if (!role.getName().startsWith("ROLE_"))
      role.setName("ROLE_" + role.getName());
    if (!isAdded2GlobalRoles(role))
      _globalRoles.add(role);
  }

  private boolean isAdded2GlobalRoles(GlobalRole role) {
    Iterator<GlobalRole> iter = _globalRoles.iterator();
    while (iter.hasNext()) {
      GlobalRole tempRole = (GlobalRole) iter.next();
      if (tempRole.equals(role)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Used only while parsing: hashes without a scheme prefix are migrated and the file is marked
   * for saving. The account is created enabled, non-expired and unlocked with no authorities;
   * setRolesForUser attaches roles afterwards by rebuilding the object.
   */
  private void addUser(TomcatUsers.User user) {
    TomcatUsers.User.Expiration expiration = user.getExpiration();
    String password = user.getPassword();
    if (isPasswordMigrationRequired(password)) {
      password = encodePassword(user);
      _userFileNeedsSaving = true;
    }
    ICallalorUserDetails details = new CallalorUser(user.getUsername(), password, true, true, true, Collections.<GrantedAuthority>emptyList());
    setPasswordExpiration(details, expiration);

    // set the lock before the user is put into the map
    if (user.getLockedUntil() != null) {
      details.setLockedUntil(user.getLockedUntil());
    }

    _users.put(user.getUsername(), details);
  }

  /**
   * Overwrites any user of the same name and does not save. The expiration date is now, so with a
   * nonzero validity setting the new password counts as expired on the next check; with validity 0
   * the expiration is disabled.
   */
  @Override
  public void addUser(String username, String password) {
    String hashedPassword = _passwordEncoder.encode(password);
    ICallalorUserDetails details = new CallalorUser(username, hashedPassword, true, true, true, Collections.<GrantedAuthority>emptyList());
    details.setPasswordExpiration(createPasswordExpiration(new Date()));
    _users.put(username, details);
  }

  @Override
  public boolean deleteUser(String username) {
    // Removes the user only from memory; the file changes when save is called.
    return _users.remove(username) != null;
  }

  @Override
  public void setRolesForUser(String username, String[] roles) {

    // The user must already exist.
    ICallalorUserDetails details = _users.get(username);
    if (details == null) {
      throw new UsernameNotFoundException("unknown user:" + username);
    }

    // A first entry without the ROLE_ prefix marks the old format and ROLE_expert is appended,
    // e.g. {"operator"} becomes {"ROLE_operator", "ROLE_expert"}. Only the first entry decides
    // this.
    if (roles.length > 0 && !roles[0].startsWith("ROLE_")) {
      String[] newRoles = new String[roles.length + 1];
      System.arraycopy(roles, 0, newRoles, 0, roles.length);
      newRoles[roles.length] = "ROLE_expert";
      roles = newRoles;

      // file needs saving for updating role definitions
      _userFileNeedsSaving = true;
    }

    Collection<GrantedAuthority> auths = new HashSet<>();

    for (int i = 0; i < roles.length; i++) {
      // Entries are rewritten in place, so the caller's array is changed whenever it was not
      // replaced above.
      if (!roles[i].startsWith("ROLE_")) {
        roles[i] = "ROLE_" + roles[i];
        // file needs saving for updating role definitions
        _userFileNeedsSaving = true;
      }

      // ROLE_user_administrator is renamed to ROLE_administrator; the HashSet drops the duplicate
      // if both names appear.
      if (roles[i].equals("ROLE_user_administrator")) {
        roles[i] = "ROLE_administrator";
        // file needs saving for updating role definitions
        _userFileNeedsSaving = true;
      }

      auths.add(new SimpleGrantedAuthority(roles[i]));
    }
    // By creating a new User object locale and password expiration are lost.
    // Therefore they must be set explicitely
    ICallalorUserDetails newDetails = new CallalorUser(username, details.getPassword(), details.isEnabled(), details.isAccountNonExpired(),
            details.isAccountNonLocked(), auths);
    newDetails.setLocale(details.getLocale());
    newDetails.setPasswordExpiration(details.getPasswordExpiration());
    newDetails.setOldUserPasswords(details.getOldUserPasswords());
    // keep lockedUntil
    newDetails.setLockedUntil(details.getLockedUntil());
    _users.put(username, newDetails);
  }

  /**
   * Builds a new user object with the encoded password, copies the history into its own new list
   * and adds the previous hash to it, timestamped now.
   */
  @Override
  public void setPasswordForUser(String username, String password, boolean expirePassword) throws Exception {

    ICallalorUserDetails details = _users.get(username);

    if (details == null) {
      throw new Exception("User unknown");
    }

    String newPassword = _passwordEncoder.encode(password);
    ICallalorUserDetails newDetails = new CallalorUser(username, newPassword, details.isEnabled(), details.isAccountNonExpired(),
            details.isAccountNonLocked(), details.getAuthorities());

    newDetails.getOldUserPasswords().addAll(details.getOldUserPasswords());
    newDetails.setLocale(details.getLocale());
    newDetails.setLockedUntil(details.getLockedUntil());
    Date expirationDate = new Date();
    newDetails.addOldUserPassword(new OldUserPassword(details.getPassword(), expirationDate));

    // Three cases: no previous expiration gets the default; expirePassword sets the date to now,
    // so the next check fails when validity is nonzero; otherwise the date becomes now plus
    // validity with the old enabled flag kept, e.g. with validity 90 a normal change moves expiry
    // 90 days ahead.
    PasswordExpiration passwordExpiration = details.getPasswordExpiration();
    if (passwordExpiration == null) {
      newDetails.setPasswordExpiration(createDefaultPasswordExpiration());
    } else {
      if (expirePassword) {
        newDetails.setPasswordExpiration(createPasswordExpiration(new Date()));
      } else {
        newDetails.setPasswordExpiration(createDefaultPasswordExpiration(passwordExpiration.isEnabled()));
      }

    }

    _users.put(username, newDetails);
  }

  private PasswordExpiration createDefaultPasswordExpiration() {
    // Enabled exactly when the configured validity in days is nonzero.
    return createDefaultPasswordExpiration(_serverConfigBean.getUserPasswordValidity() != 0);
  }

  private PasswordExpiration createPasswordExpiration(Date date) {
    return new PasswordExpiration(_serverConfigBean.getUserPasswordValidity() != 0, date);
  }

  private PasswordExpiration createDefaultPasswordExpiration(boolean enabled) {
    return new PasswordExpiration(enabled, createDefaultExpirationDate());
  }

  @Override
  public HashMap<String, ICallalorUserDetails> getUsers() {
    // Returns the live map, not a copy; callers' changes affect lookups and the next save.
    return _users;
  }

  @Override
  public List<GlobalRole> getGlobalRoles() {
    return _globalRoles;
  }

  /**
   * Builds a fresh JAXB tree from the global roles and the in-memory users, writes it to a
   * temporary file and then copies that over the user file, so a marshalling error leaves the user
   * file untouched. Errors are only logged, leaving _userFileNeedsSaving as it was.
   */
  @Override
  public void save() {

    File tempFile = null;
    try {
      TomcatUsers users = FAC.createTomcatUsers();

      for (GlobalRole globalRole : _globalRoles) {
        TomcatUsers.Role role = FAC.createTomcatUsersRole();
        role.setRolename(globalRole.getName());
        role.setLocal(globalRole.isLocal());

        users.getRole().add(role);
      }

      for (ICallalorUserDetails callalorUser : _users.values()) {
        TomcatUsers.User user = FAC.createTomcatUsersUser();
        String roles = callalorUser.getAuthorities().stream().
            map(GrantedAuthority::getAuthority).
            collect(Collectors.joining(","));

        List<OldUserPassword> sorted = new ArrayList<>();
        sorted.addAll(callalorUser.getOldUserPasswords());
        // Sorted by OldUserPassword's natural order and reversed; at most MAX_OLD_PASS entries are
        // written, e.g. of three stored hashes only the first two after reversing. The in-memory
        // history is not trimmed.
        Collections.sort(sorted);
        // sort highest index first
        Collections.reverse(sorted);
        if (!sorted.isEmpty()) {
          int index = 0;
          for (OldUserPassword oup : sorted) {
            if (index == MAX_OLD_PASS) {
              break;
            }
            TomcatUsers.User.OldPassword oldpass = FAC.createTomcatUsersUserOldPassword();
            oldpass.setValue(oup.getValue());
            oldpass.setTimestamp(oup.getTimestamp());
            user.getOldPassword().add(oldpass);
            index++;
          }
        }
        
        if (callalorUser.getLocale() != null) {
          user.setLanguage(callalorUser.getLocale().getLanguage());
        }

        if (callalorUser.getLockedUntil() != null) {
          user.setLockedUntil(callalorUser.getLockedUntil());
        }

        user.setUsername(callalorUser.getUsername());
        user.setPassword(callalorUser.getPassword());
        user.setFullName("");
        user.setRoles(roles);
        // A user without an expiration gets a default one in the file, now plus validity, while in
        // memory it stays null until the next reload.
        user.setExpiration(createExpiration(callalorUser));

        users.getUser().add(user);
      }

      Collections.sort(users.getUser(), usercomparator);
      Collections.sort(users.getRole(), rolecomparator);

      Marshaller marshaller = TUCONTEXT.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

      tempFile = Files.createTempFile("users_", ".xml").toFile();
      try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile))) {
        marshaller.marshal(users, outputStream);
        outputStream.flush();
      }

      // With false the copy does not keep the temporary file's date, so the target's modification
      // time changes and the next loadUserByUsername reparses.
      FileUtils.copyFile(tempFile, _userDataLocation, false);

      _userFileNeedsSaving = false;
    } catch (Exception e) {
      _log.error("tomcat-users.xml could not be written: " + e);
    } finally {
      FileUtils.deleteQuietly(tempFile);
    }
  }

  private TomcatUsers.User.Expiration createExpiration(ICallalorUserDetails callalorUser) {
    PasswordExpiration expiration = callalorUser.getPasswordExpiration();
    if (expiration == null) {
      expiration = createDefaultPasswordExpiration();
    }

    TomcatUsers.User.Expiration result = FAC.createTomcatUsersUserExpiration();
    result.setEnabled(expiration.isEnabled());
    result.setExpirationDate(expiration.getExpirationDate());
    return result;
  }

  private Date createDefaultExpirationDate() {
    Calendar c = Calendar.getInstance();
    c.setTime(new Date());
    // Now plus the configured validity in days; with validity 0 this is the current moment.
    c.add(Calendar.DAY_OF_YEAR, _serverConfigBean.getUserPasswordValidity());
    return c.getTime();
  }

  @Override
  public List<String> getUsersForRole(final String userRole) {
    List<String> userNames = new ArrayList<>();
    Collection<ICallalorUserDetails> details = _users.values();
    for (ICallalorUserDetails detail : details) {
      String userName = detail.getUsername();
      // Exact, case-sensitive match on the authority string, so callers must pass the
      // ROLE_-prefixed name.
      detail.getAuthorities().stream().
          map(GrantedAuthority::getAuthority).
          filter(role -> role.equals(userRole)).
          findAny().
          ifPresent(role -> userNames.add(userName));
    }

    return userNames;
  }

  @Override
  public boolean isLocalRole(String roleName) {
    // Returns the flag of the first role with exactly this name, and false for unknown roles.
    Iterator<GlobalRole> iter = _globalRoles.iterator();
    while (iter.hasNext()) {
      GlobalRole role = (GlobalRole)iter.next();
      if (role.getName().equals(roleName)) {
        return role.isLocal();
      }
    }
    return false;
  }

  @Override
  public void onApplicationEvent(ServerConfigBeanChangedEvent event) {
    _log.debug("ServerConfigBeanChanged Event was triggered, update all password expirations.");
    updatePasswordExpirations();
  }

  /**
   * Updates the passwordExpiration of all users and saves the user file.<br>
   */
  private void updatePasswordExpirations() {
    for (ICallalorUserDetails user : _users.values()) {
      try {
        updatePasswordExpiration(user);
      } catch (Exception ex) {
        // errors are only logged
        _log.warn(ex.getMessage());
      }
    }
    try {
      this.save();
    } catch (Exception ex) {
      // errors are only logged
      _log.warn(ex.getMessage());
    }
  }

  private void updatePasswordExpiration(ICallalorUserDetails user) {

    // Users without an expiration get the default and disabled ones are left alone. For enabled
    // ones the earlier of the stored date and now plus validity wins, with enabled recomputed from
    // the current setting, e.g. after cutting validity from 90 to 30 days a date 60 days out moves
    // to 30, while a date 10 days out stays.
    Date newExpirationDate = createDefaultExpirationDate();
    PasswordExpiration expiration = user.getPasswordExpiration();
    if (expiration == null) {
      user.setPasswordExpiration(createDefaultPasswordExpiration());
    } else {
      if (!expiration.isEnabled())
        return;

      Date oldEx = expiration.getExpirationDate();
      // keep an expiration date that is not later than the new default
      if (oldEx.compareTo(newExpirationDate) <= 0) {
        user.setPasswordExpiration(createPasswordExpiration(oldEx));
      } else {
        user.setPasswordExpiration(createDefaultPasswordExpiration());
      }
    }
  }

  private String encodePassword(TomcatUsers.User user) {

    String password = user.getPassword();
    if (isPasswordMigrationRequired(password)) {
      // Only reached through addUser, which has already made the same check.
      _log.info("Migrating password for user " + user.getUsername());
      password = migratePassword(password, user.getSalt());
    }
    return password;
  }

  private String migratePassword(String password, String salt) {
    // Does not rehash: it only prefixes the stored hash with an algorithm tag, e.g. salt "ab" and
    // hash "x" give "{SHA-512}{ab}x", and an empty salt gives "{SHA-1}x".
    return StringUtils.isEmpty(salt) ? "{SHA-1}" + password : "{SHA-512}{" + salt + "}" + password;
  }

  private boolean isPasswordMigrationRequired(String password) {
    // A hash counts as migrated once it starts with '{'.
    return !password.startsWith("{");
  }

}
