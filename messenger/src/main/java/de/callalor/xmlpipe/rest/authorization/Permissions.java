/*
 * Defines the permission names used for authorization and turns each one into a Spring Security
 * SimpleGrantedAuthority once, when the class is initialized. A static initializer walks the
 * class's own fields by reflection and fills a private map keyed by permission string, so the
 * constants and the map stay in step without a separate list. After that the map is only read: one
 * method looks up the authority object for a given string, and the other returns a sorted copy of
 * every registered name. Adding a permission therefore needs only a new static String constant
 * here.
 */
package de.callalor.xmlpipe.rest.authorization;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * All members are static, so callers use the class directly. The reflective scan below treats
 * every static String field as a permission, so a static String field added for any other purpose
 * would also be registered as a permission.
 */
public class Permissions {

  /**
   * Each constant's value is exactly its own name, and the names end in an HTTP verb such as GET,
   * POST, PUT or DELETE. The value, not the field name, becomes the map key and the authority
   * string. Renaming a field alone changes nothing at runtime, while changing its value changes
   * what must be passed to getSimpleGrantedAuthorityFor.
   */
  public static final String ACTIVATION_GET = "ACTIVATION_GET";
  public static final String ACTIVATION_INSTALL_POST = "ACTIVATION_INSTALL_POST";
  public static final String ACTIVATION_REQUEST_UPDATE_GET = "ACTIVATION_REQUEST_UPDATE_GET";
  public static final String ADAPTERS_DELETE = "ADAPTERS_DELETE";
  public static final String ADAPTERS_GET = "ADAPTERS_GET";
  public static final String ADAPTERS_STATUS_GET = "ADAPTERS_STATUS_GET";
  public static final String ADMIN_SECURITY_SETTINGS_GET = "ADMIN_SECURITY_SETTINGS_GET";
  public static final String ADMIN_SECURITY_SETTINGS_PUT = "ADMIN_SECURITY_SETTINGS_PUT";
  public static final String ADMIN_USERS_DELETE = "ADMIN_USERS_DELETE";
  public static final String ADMIN_USERS_GET = "ADMIN_USERS_GET";
  public static final String ADMIN_USERS_POST = "ADMIN_USERS_POST";
  public static final String ADMIN_USERS_PUT = "ADMIN_USERS_PUT";
  public static final String AGREEMENTS_DELETE = "AGREEMENTS_DELETE";
  public static final String AGREEMENTS_GET = "AGREEMENTS_GET";
  public static final String AGREEMENTS_LIST_ITEMS_GET = "AGREEMENTS_LIST_ITEMS_GET";
  public static final String AGREEMENTS_POST = "AGREEMENTS_POST";
  public static final String AGREEMENTS_PROPOSAL_GET = "AGREEMENTS_PROPOSAL_GET";
  public static final String AGREEMENTS_PUT = "AGREEMENTS_PUT";
  public static final String AGREEMENTS_TEMPLATE_IDS_GET = "AGREEMENTS_TEMPLATE_IDS_GET";
  public static final String AGREEMENT_TEMPLATE_GET = "AGREEMENT_TEMPLATE_GET";
  public static final String AGREEMENT_TEMPLATE_POST = "AGREEMENT_TEMPLATE_POST";
  public static final String AGREEMENT_TEMPLATE_PUT = "AGREEMENT_TEMPLATE_PUT";
  public static final String AGREEMENT_TEMPLATE_DELETE = "AGREEMENT_TEMPLATE_DELETE";
  public static final String CA_DELETE = "CA_DELETE";
  public static final String CA_GET = "CA_GET";
  public static final String CA_POST = "CA_POST";
  public static final String CONFIGURATION_GET = "CONFIGURATION_GET";
  public static final String CONFIGURATION_PUT = "CONFIGURATION_PUT";
  public static final String HOTFOLDERS_DELETE = "HOTFOLDERS_DELETE";
  public static final String HOTFOLDERS_GET = "HOTFOLDERS_GET";
  public static final String HOTFOLDERS_POST = "HOTFOLDERS_POST";
  public static final String HOTFOLDERS_PUT = "HOTFOLDERS_PUT";
  public static final String LISTENER_CLIENT_CA_CERTIFICATE_DELETE = "LISTENER_CLIENT_CA_CERTIFICATE_DELETE";
  public static final String LISTENER_CLIENT_CA_CERTIFICATE_GET = "LISTENER_CLIENT_CA_CERTIFICATE_GET";
  public static final String LISTENER_CLIENT_CA_CERTIFICATE_POST = "LISTENER_CLIENT_CA_CERTIFICATE_POST";
  public static final String LISTENER_CLIENT_CERTIFICATE_DELETE = "LISTENER_CLIENT_CERTIFICATE_DELETE";
  public static final String LISTENER_CLIENT_CERTIFICATE_GET = "LISTENER_CLIENT_CERTIFICATE_GET";
  public static final String LISTENER_CLIENT_CERTIFICATE_POST = "LISTENER_CLIENT_CERTIFICATE_POST";
  public static final String LISTENER_CERTIFICATE_GET = "LISTENER_CERTIFICATE_GET";
  public static final String LISTENER_CERTIFICATE_POST = "LISTENER_CERTIFICATE_POST";
  public static final String LISTENER_CERTIFICATE_DELETE = "LISTENER_CERTIFICATE_DELETE";
  public static final String LISTENER_CERTIFICATE_REQUEST_DELETE = "LISTENER_CERTIFICATE_REQUEST_DELETE";
  public static final String LISTENER_CERTIFICATE_REQUEST_GET = "LISTENER_CERTIFICATE_REQUEST_GET";
  public static final String LISTENER_CERTIFICATE_REQUEST_POST = "LISTENER_CERTIFICATE_REQUEST_POST";
  public static final String LISTENER_CONFIGURATION_GET = "LISTENER_CONFIGURATION_GET";
  public static final String LISTENER_CONFIGURATION_IP_GET = "LISTENER_CONFIGURATION_IP_GET";
  public static final String LISTENER_CONFIGURATION_PUT = "LISTENER_CONFIGURATION_PUT";
  public static final String LISTENER_KEYPAIR_GET = "LISTENER_KEYPAIR_GET";
  public static final String LISTENER_KEYPAIR_POST = "LISTENER_KEYPAIR_POST";
  public static final String LISTENER_SERVER_CA_CERTIFICATE_DELETE = "LISTENER_SERVER_CA_CERTIFICATE_DELETE";
  public static final String LISTENER_SERVER_CA_CERTIFICATE_GET = "LISTENER_SERVER_CA_CERTIFICATE_GET";
  public static final String LISTENER_SERVER_CA_CERTIFICATE_POST = "LISTENER_SERVER_CA_CERTIFICATE_POST";
  public static final String MESSAGES_BACKEND_XML_GET = "MESSAGES_BACKEND_XML_GET";
  public static final String MESSAGES_DELETE = "MESSAGES_DELETE";
  public static final String MESSAGES_DETAIL_GET = "MESSAGES_DETAIL_GET";
  public static final String MESSAGES_ENVELOPE_GET = "MESSAGES_ENVELOPE_GET";
  public static final String MESSAGES_HTML_GET = "MESSAGES_HTML_GET";
  public static final String MESSAGES_LOG_INFO_PUT = "MESSAGES_LOG_INFO_PUT";
  public static final String MESSAGES_RAW_GET = "MESSAGES_RAW_GET";
  public static final String MESSAGE_DELIVER_TO_ADAPTER_POST = "MESSAGE_DELIVER_TO_ADAPTER_POST";
  public static final String MESSAGE_MONITOR_DELETE_MESSAGE_FROM_QUEUE_DELETE = "MESSAGE_MONITOR_DELETE_MESSAGE_FROM_QUEUE_DELETE";
  public static final String MESSAGE_MONITOR_FIND_MESSAGES_POST = "MESSAGE_MONITOR_FIND_MESSAGES_POST";
  public static final String MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_GET = "MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_GET";
  public static final String MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_POST = "MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_POST";
  public static final String MESSAGE_MONITOR_RESEND_SUCCESSFUL_MESSAGE_GET = "MESSAGE_MONITOR_RESEND_SUCCESSFUL_MESSAGE_GET";
  public static final String MESSAGE_MONITOR_TOGGLE_MESSAGE_STATUS_GET = "MESSAGE_MONITOR_TOGGLE_MESSAGE_STATUS_GET";
  public static final String MESSAGE_MULTICAST_RULES_GET = "MESSAGE_MULTICAST_RULES_GET";
  public static final String MESSAGE_MULTICAST_RULES_PUT = "MESSAGE_MULTICAST_RULES_PUT";
  public static final String MESSAGE_TYPE_GET = "MESSAGE_TYPE_GET";
  public static final String MESSAGE_TYPE_POST = "MESSAGE_TYPE_POST";
  public static final String MESSENGER_ADD_ON_ADAPTER_DELETE = "MESSENGER_ADD_ON_ADAPTER_DELETE";
  public static final String MESSENGER_ADD_ON_ADAPTER_GET = "MESSENGER_ADD_ON_ADAPTER_GET";
  public static final String MESSENGER_ADD_ON_ADAPTER_POST = "MESSENGER_ADD_ON_ADAPTER_POST";
  public static final String MESSENGER_ADD_ON_CONFIG_DELETE = "MESSENGER_ADD_ON_CONFIG_DELETE";
  public static final String MESSENGER_ADD_ON_CONFIG_GET = "MESSENGER_ADD_ON_CONFIG_GET";
  public static final String MESSENGER_ADD_ON_CONFIG_POST = "MESSENGER_ADD_ON_CONFIG_POST";
  public static final String PARTNER_BDEW_CERTIFICATE_REQUEST_POST = "PARTNER_BDEW_CERTIFICATE_REQUEST_POST";
  public static final String PARTNER_CERTIFICATE_DELETE = "PARTNER_CERTIFICATE_DELETE";
  public static final String PARTNER_CERTIFICATE_GET = "PARTNER_CERTIFICATE_GET";
  public static final String PARTNER_CERTIFICATE_POST = "PARTNER_CERTIFICATE_POST";
  public static final String PARTNER_CERTIFICATE_REQUEST_GET = "PARTNER_CERTIFICATE_REQUEST_GET";
  public static final String PARTNER_CERTIFICATE_REQUEST_POST = "PARTNER_CERTIFICATE_REQUEST_POST";
  public static final String PARTNER_DEFAULT_CERTIFICATE_GET = "PARTNER_DEFAULT_CERTIFICATE_GET";
  public static final String PARTNER_DEFAULT_CERTIFICATE_PUT = "PARTNER_DEFAULT_CERTIFICATE_PUT";
  public static final String PARTNER_DELETE = "PARTNER_DELETE";
  public static final String PARTNER_GET = "PARTNER_GET";
  public static final String PARTNER_KEY_PAIR_GET = "PARTNER_KEY_PAIR_GET";
  public static final String PARTNER_KEY_PAIR_POST = "PARTNER_KEY_PAIR_POST";
  public static final String PARTNER_LIST_GET = "PARTNER_LIST_GET";
  public static final String PARTNER_POST = "PARTNER_POST";
  public static final String PARTNER_PUT = "PARTNER_PUT";
  public static final String PARTNER_REMOTE_PUT = "PARTNER_REMOTE_PUT";
  public static final String PARTNER_LOCAL_PUT = "PARTNER_LOCAL_PUT";
  public static final String PING_ALL_PENDING_PINGS_GET = "PING_ALL_PENDING_PINGS_GET";
  public static final String PING_ALL_RESULT_GET = "PING_ALL_RESULT_GET";
  public static final String PING_ALL_SEND_PINGS_NOW_POST = "PING_ALL_SEND_PINGS_NOW_POST";
  public static final String REGISTRY_ENABLED_GET = "REGISTRY_ENABLED_GET";
  public static final String REGISTRY_GET = "REGISTRY_GET";
  public static final String REGISTRY_IMPORT_POST = "REGISTRY_IMPORT_POST";
  public static final String REGISTRY_SYNCHRONIZE_POST = "REGISTRY_SYNCHRONIZE_POST";
  public static final String REGISTRY_UPLOAD_POST = "REGISTRY_UPLOAD_POST";
  public static final String SERVERCA_DELETE = "SERVERCA_DELETE";
  public static final String SERVERCA_GET = "SERVERCA_GET";
  public static final String SERVERCA_POST = "SERVERCA_POST";
  public static final String SERVER_CERTIFICATE_GET = "SERVER_CERTIFICATE_GET";
  public static final String PLUGABLE_ADAPTER_SETTINGS_GET = "PLUGABLE_ADAPTER_SETTINGS_GET";
  public static final String PLUGABLE_ADAPTER_SETTINGS_POST = "PLUGABLE_ADAPTER_SETTINGS_POST";
  public static final String PLUGABLE_ADAPTER_SETTINGS_DELETE = "PLUGABLE_ADAPTER_SETTINGS_DELETE";
  public static final String SERVER_CERTIFICATE_PUT = "SERVER_CERTIFICATE_PUT";
  public static final String SERVER_CERTIFICATE_REQUEST_DELETE = "SERVER_CERTIFICATE_REQUEST_DELETE";
  public static final String SERVER_CERTIFICATE_REQUEST_GET = "SERVER_CERTIFICATE_REQUEST_GET";
  public static final String SERVER_CERTIFICATE_REQUEST_POST = "SERVER_CERTIFICATE_REQUEST_POST";
  public static final String SERVER_KEY_PAIR_GET = "SERVER_KEY_PAIR_GET";
  public static final String SERVER_KEY_PAIR_PUT = "SERVER_KEY_PAIR_PUT";
  public static final String SETTINGS_DATABASE_RECONNECT_PUT = "SETTINGS_DATABASE_RECONNECT_PUT";
  public static final String SETTINGS_DATABASE_TEST_POST = "SETTINGS_DATABASE_TEST_POST";
  public static final String SETTINGS_EMAIL_TEST_POST = "SETTINGS_EMAIL_TEST_POST";
  public static final String SETTINGS_PARTY_ID_TYPES_GET = "SETTINGS_PARTY_ID_TYPES_GET";
  public static final String STATISTICS_MESSAGES_GET = "STATISTICS_MESSAGES_GET";
  public static final String STATUS_INSTALLED_ADD_ONS_GET = "STATUS_INSTALLED_ADD_ONS_GET";
  public static final String STATUS_LISTENER_GET = "STATUS_LISTENER_GET";
  public static final String STATUS_MESSENGER_DOWNLOAD_CONFIG_FILES_GET = "STATUS_MESSENGER_DOWNLOAD_CONFIG_FILES_GET";
  public static final String STATUS_MESSENGER_UPLOAD_CONFIG_FILES_POST = "STATUS_MESSENGER_UPLOAD_CONFIG_FILES_POST";
  public static final String STATUS_MESSENGER_DOWNLOAD_LOG_FILES_GET = "STATUS_MESSENGER_DOWNLOAD_LOG_FILES_GET";
  public static final String STATUS_MESSENGER_GET = "STATUS_MESSENGER_GET";
  public static final String STATUS_MESSENGER_INFO_GET = "STATUS_MESSENGER_INFO_GET";
  public static final String STATUS_CLUSTER_INFO_GET = "STATUS_CLUSTER_INFO_GET";
  public static final String STATUS_CLUSTER_INFO_DELETE = "STATUS_CLUSTER_INFO_DELETE";
  public static final String STATUS_MESSENGER_RESTART_GET = "STATUS_MESSENGER_RESTART_GET";
  public static final String STATUS_MESSENGER_SYNCHRONIZED_NTP_TIME_GET = "STATUS_MESSENGER_SYNCHRONIZED_NTP_TIME_GET";
  public static final String TEST_ADAPTER_PING_GET = "TEST_ADAPTER_PING_GET";
  public static final String TEST_ADAPTER_POST = "TEST_ADAPTER_POST";
  public static final String USER_DISABLE_TOTP_POST = "USER_DISABLE_TOTP_POST";
  public static final String USER_ENABLE_TOTP_POST = "USER_ENABLE_TOTP_POST";
  public static final String USER_GENERATE_TOTP_SECRET_POST = "USER_GENERATE_TOTP_SECRET_POST";
  public static final String USER_GET = "USER_GET";
  public static final String USER_IS_TOTP_ENABLED_GET = "USER_IS_TOTP_ENABLED_GET";
  public static final String USER_LANGUAGE_DELETE = "USER_LANGUAGE_DELETE";
  public static final String USER_LANGUAGE_GET = "USER_LANGUAGE_GET";
  public static final String USER_LANGUAGE_PUT = "USER_LANGUAGE_PUT";
  public static final String USER_PASSWORD_POST = "USER_PASSWORD_POST";
  public static final String USER_ROLES_DELETE = "USER_ROLES_DELETE";
  public static final String USER_ROLES_GET = "USER_ROLES_GET";
  public static final String USER_ROLES_PERMISSIONS_GET = "USER_ROLES_PERMISSIONS_GET";
  public static final String USER_ROLES_POST = "USER_ROLES_POST";
  public static final String USER_ROLES_PUT = "USER_ROLES_PUT";
  public static final String HTTP_ADAPTER_OUTBOUND_POST = "HTTP_ADAPTER_OUTBOUND_POST";
  public static final String HTTP_ADAPTER_INBOUND_GET = "HTTP_ADAPTER_INBOUND_GET";
  public static final String HTTP_ADAPTER_ACK_GET = "HTTP_ADAPTER_ACK_GET";
  public static final String HTTP_ADAPTER_CONFIG_GET = "HTTP_ADAPTER_CONFIG_GET";
  public static final String HTTP_ADAPTER_CONFIG_PUT = "HTTP_ADAPTER_CONFIG_PUT";
  public static final String HTTP_ADAPTER_CONFIG_DELETE = "HTTP_ADAPTER_CONFIG_DELETE";
  public static final String USER_ROLES_SYSTEM_ROLES_GET = "USER_ROLES_SYSTEM_ROLES_GET";
  public static final String CLIENT_ROLES_GET = "CLIENT_ROLES_GET";
  public static final String CLIENT_ROLES_PUT = "CLIENT_ROLES_PUT";
  public static final String KNOWN_SERVER_CERTIFICATES_GET = "KNOWN_SERVER_CERTIFICATES_GET";
  public static final String KNOWN_SERVER_CERTIFICATES_DELETE = "KNOWN_SERVER_CERTIFICATES_DELETE";

  /**
   * Keyed by permission string, each value is the single authority instance built for that string,
   * so repeated lookups return the same object. The declaration must stay above the static block.
   * Java runs static initializers in textual order, so if the block ran first this field would
   * still be null. The first put would then throw a NullPointerException and class initialization
   * would fail.
   */
  private static final Map<String, SimpleGrantedAuthority> authorities = new HashMap<>();

  // Registers a granted authority for every static String constant declared in this class.
  static {
    // getDeclaredFields returns this class's own fields, public and private, but not inherited
    // ones. Its order is unspecified, which does not matter here because the results go into a
    // map.
    for (Field field : Permissions.class.getDeclaredFields()) {
      // The type check keeps the map field itself out: it is static but of type Map, so only
      // String fields pass. The check does not look at final or at access modifiers, so any static
      // String field declared here is picked up.
      if (Modifier.isStatic(field.getModifiers()) && field.getType().equals(String.class)) {
        try {
          // Passing null as the target works because the field is static. The constants are
          // compile-time constants with literal values, so their values are already set when this
          // block runs.
          var permission = (String) field.get(null);
          // Because the map is keyed by value, two constants with the same string would produce
          // one entry, with the later put replacing the earlier one. The set returned by
          // getAllPermissions would then have fewer names than there are constants.
          authorities.put(permission, new SimpleGrantedAuthority(permission));
        } catch (IllegalAccessException e) {
          // An exception thrown from a static initializer surfaces as ExceptionInInitializerError,
          // and later uses of the class then fail with NoClassDefFoundError. An access problem
          // here therefore makes the whole class unusable rather than silently dropping one
          // permission.
          throw new RuntimeException(e);
        }
      }
    }
  }

  /**
   * Returns the shared authority built at class initialization for the exact string given. The
   * match is case-sensitive and by value: "USER_GET" finds its entry, while "user_get" or any
   * unregistered name yields null. A null argument also yields null, since HashMap permits null
   * lookups, so callers must handle a null result themselves.
   */
  public static SimpleGrantedAuthority getSimpleGrantedAuthorityFor(final String permission) {
    // A miss creates no entry. Only the static block writes to the map, and it finishes before any
    // caller can reach this method, because the JVM completes class initialization before other
    // code uses the class.
    return authorities.get(permission);
  }

  /**
   * Builds a fresh TreeSet from the map's keys on every call, so the result is in natural String
   * order and changes to it do not reach the map. For example, "AGREEMENTS_PUT" sorts before
   * "AGREEMENT_TEMPLATE_GET" because 'S' comes before '_'. Likewise,
   * "PLUGABLE_ADAPTER_SETTINGS_GET" lands after the PING_ALL entries rather than next to the
   * SERVER entries where it is declared.
   */
  public static SortedSet<String> getAllPermissions() {
    // The set holds names only. Passing any name from it to getSimpleGrantedAuthorityFor returns a
    // non-null authority, because every key in the map was stored together with a newly built
    // authority.
    return new TreeSet<>(authorities.keySet());
  }

}
