/*
 * Stores user roles through UserRoleDAO, where each role carries an id, a description, a system
 * flag and a list of permission names, and runs registered callbacks after role changes made
 * through this class. The constructor imports roles from a JSON file into an empty store and then
 * deletes that file. Once injection is done, postConstruct saves a fixed catalogue of system
 * roles, built either from literal permission lists or by filtering
 * Permissions.getAllPermissions(). The public add, edit and delete methods write through the DAO
 * and then run the callbacks in onUserRolesChange, while reads go straight to the DAO each time.
 */
package de.seldadex.xmlpipe.security.acegi;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.callalor.xmlpipe.rest.authorization.Permissions;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;
import de.seldadex.xmlpipe.messenger.database.tables.UserRoleDAO;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Wraps UserRoleDAO with the seeding of system roles and change notification. Callers must
 * register callbacks through addOnUserRoleChange to hear about writes made through this class;
 * writes made directly on the DAO trigger no callback.
 */
public class UserRoleService {
    /**
     * Property key for the path of the JSON roles file to import. When it is absent, the
     * constructor falls back to userRoles.json inside the server config folder.
     */
    private static final String PROPERTY_USER_ROLES_FILE ="user.roles.path";
    private final UserRoleDAO userRoleDAO;
    /**
     * Callbacks run after each change. Being a HashSet, it keeps a given Runnable instance only
     * once, and its iteration order, and so the order in which callbacks run, is not defined.
     */
    private final Set<Runnable> onUserRolesChange = new HashSet<>();

    /**
     * Constructs the service and, as a one-time migration, may import roles from a JSON file. Any
     * IOException from reading or deleting the file propagates, so a malformed file makes
     * construction fail.
     */
    public UserRoleService(final IServerConfigBean serverConfig, IMessengerProperties messengerProperties,
                           UserRoleDAO userRoleDAO, ObjectMapper objectMapper) throws IOException {
        // The property value wins over the default path. For example, with no user.roles.path set
        // and a config folder of conf, the file looked for is conf/userRoles.json.
        final Path rolesFile = Path.of(messengerProperties.getProperty(PROPERTY_USER_ROLES_FILE,
                Path.of(serverConfig.getConfigFolder().toString(), "userRoles.json" ).toString()));

        // Imports only when the file exists and the store holds no roles. If the store already has
        // roles, the file is neither read nor deleted, so roles stored earlier are never
        // overwritten from the file.
        if (Files.exists(rolesFile) && userRoleDAO.getAllUserRoles().isEmpty()) {
            // The empty diamond on the anonymous TypeReference takes its type argument from the
            // target, List<UserRole>. That lets Jackson build UserRole objects rather than plain
            // maps.
            final List<UserRole> existingUserRoles = objectMapper.readValue(Files.readString(rolesFile), new TypeReference<>() {
            });
            // Saves go through the parameter because the field is only assigned at the end of the
            // constructor.
            existingUserRoles.forEach(userRoleDAO::save);
            // The file is deleted only after every role has been saved. If reading or any save
            // throws, the file stays in place and a later start can retry the import, as long as
            // the store is still empty.
            Files.delete(rolesFile);
        }
        this.userRoleDAO = userRoleDAO;
    }

    /**
     * Runs once, after construction and dependency injection. It seeds the system roles on every
     * start, whether or not the import ran.
     */
    @PostConstruct
    protected void postConstruct() throws IOException {
        createSystemRoles();
    }

    /**
     * Returns whatever the DAO holds, with no caching, so each call queries the store again.
     */
    public List<UserRole> getUserRoles(){
        return userRoleDAO.getAllUserRoles();
    }

    /**
     * Saves the given role as is and then runs each callback. If a callback throws, the callbacks
     * after it in the set are skipped and the exception reaches the caller, while the save has
     * already happened.
     */
    public void addUserRole(UserRole userRole, final String username) throws IOException{
        userRoleDAO.save(userRole);
        onUserRolesChange.forEach(Runnable::run);
    }

    /**
     * Looks a role up by id. A null result from the DAO becomes a ResourceNotFoundException that
     * carries the id, so callers never receive null.
     */
    public UserRole getUserRole(final String id) {
        final UserRole userRoleById = userRoleDAO.getUserRoleById(id);
        if(userRoleById == null){
            throw new ResourceNotFoundException("Role with id '" + id + "' does not exist.");
        }
        return userRoleById;
    }

    /**
     * Deletes by id through the DAO, then notifies the callbacks in the same way as addUserRole.
     */
    public void deleteUserRole(final String id, final String username) throws IOException {
        userRoleDAO.delete(id);
        onUserRolesChange.forEach(Runnable::run);
    }

    /**
     * Persists the passed role object, using its own id, through the DAO's save, then notifies the
     * callbacks.
     */
    public void editUserRole(final String id, final UserRole userRole, final String username) throws IOException {
        userRoleDAO.save(userRole);
        onUserRolesChange.forEach(Runnable::run);
    }

    /**
     * Saves every system role with a fixed id, one helper after another, and then notifies the
     * callbacks once for the whole batch rather than once per role. Callbacks registered only
     * after postConstruct do not receive this notification.
     */
    private void createSystemRoles() {
        createXpAdministratorRole();
        createXpConfigAdministratorRole();
        createXpOperator();
        createXpDashboardRole();
        createXpPartnerRoles();
        createXpAgreementRoles();
        createXpAgreementTemplateRoles();
        createHttpAdapter();
        createHttpAdapterConfig();
        createXpEditSettingsRole();
        createXpMessageMonitorRoles();
        createXpUserSettingsRoles();
        createXpAdminUserSettingsRoles();
        createXpMessageTypes();
        createXpEditLicence();
        createXpMulticastRules();
        createXpHotfolder();
        createListener();
        createAdapter();
        createTestAdapter();
        createXpClientRolesEdit();
        createXpClientRolesView();
        onUserRolesChange.forEach(Runnable::run);
    }

    /**
     * The administrator gets every known permission except the three HTTP adapter transport
     * permissions, which are granted by ROLE_httpadapter alone. New entries in Permissions
     * therefore reach this role automatically.
     */
    private void createXpAdministratorRole() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP administrator")
                .setId("ROLE_administrator")
                .setPermissions(Permissions.getAllPermissions().stream()
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_ACK_GET"))
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_INBOUND_GET"))
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_OUTBOUND_POST"))
                        .toList()));
    }

    /**
     * Like the administrator role, but it also drops every write on admin users and user roles,
     * plus CLIENT_ROLES_PUT. A config administrator can therefore read user administration data
     * but cannot change users, roles or client roles.
     */
    private void createXpConfigAdministratorRole() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP config administrator")
                .setId("ROLE_config_administrator")
                .setPermissions(Permissions.getAllPermissions().stream()
                        .filter(permission -> !permission.equals("ADMIN_USERS_DELETE"))
                        .filter(permission -> !permission.equals("ADMIN_USERS_POST"))
                        .filter(permission -> !permission.equals("ADMIN_USERS_PUT"))
                        .filter(permission -> !permission.equals("USER_ROLES_POST"))
                        .filter(permission -> !permission.equals("USER_ROLES_PUT"))
                        .filter(permission -> !permission.equals("USER_ROLES_DELETE"))
                        .filter(permission -> !permission.equals("CLIENT_ROLES_PUT"))
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_ACK_GET"))
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_INBOUND_GET"))
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_OUTBOUND_POST"))
                        .toList()));
    }

    /**
     * Holds only the three transport permissions that the administrator, config administrator and
     * operator roles all filter out.
     */
    private void createHttpAdapter() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("HTTP adapter role")
                .setId("ROLE_httpadapter")
                .setPermissions(List.of("HTTP_ADAPTER_ACK_GET", "HTTP_ADAPTER_INBOUND_GET", "HTTP_ADAPTER_OUTBOUND_POST")));
    }

    /**
     * Covers reading, changing and deleting the HTTP adapter configuration, and is kept separate
     * from the transport role ROLE_httpadapter.
     */
    private void createHttpAdapterConfig() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("HTTP adapter config role")
                .setId("ROLE_httpadapter_config")
                .setPermissions(List.of("HTTP_ADAPTER_CONFIG_GET", "HTTP_ADAPTER_CONFIG_PUT", "HTTP_ADAPTER_CONFIG_DELETE")));
    }

    /**
     * The first filter keeps MESSAGE_MONITOR_FIND_MESSAGES_POST, USER_PASSWORD_POST and any name
     * ending in GET, and the following filters remove GET endpoints that act or download. For
     * example, USER_ROLES_GET passes every filter and is kept, STATUS_MESSENGER_RESTART_GET passes
     * the first filter but is removed later, and PARTNER_PUT fails the first filter.
     */
    private void createXpOperator() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP operator")
                .setId("ROLE_operator")
                .setPermissions(Permissions.getAllPermissions().stream()
                        .filter(permission -> permission.equals("MESSAGE_MONITOR_FIND_MESSAGES_POST") || permission.endsWith("GET")
                                || permission.equals("USER_PASSWORD_POST"))
                        .filter(permission -> !permission.equals("USER_ROLES_POST"))
                        .filter(permission -> !permission.equals("USER_ROLES_PUT"))
                        .filter(permission -> !permission.equals("USER_ROLES_DELETE"))
                        .filter(permission -> !permission.equals("CLIENT_ROLES_PUT"))
                        .filter(permission -> !permission.equals("STATUS_MESSENGER_RESTART_GET"))
                        .filter(permission -> !permission.equals("MESSAGE_MONITOR_TOGGLE_MESSAGE_STATUS_GET"))
                        .filter(permission -> !permission.equals("MESSAGE_MONITOR_RESEND_SUCCESSFUL_MESSAGE_GET"))
                        .filter(permission -> !permission.equals("MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_GET"))
                        .filter(permission -> !permission.equals("ACTIVATION_REQUEST_UPDATE_GET"))
                        .filter(permission -> !permission.equals("STATUS_MESSENGER_DOWNLOAD_CONFIG_FILES_GET"))
                        .filter(permission -> !permission.equals("STATUS_MESSENGER_DOWNLOAD_LOG_FILES_GET"))
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_ACK_GET"))
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_INBOUND_GET"))
                        .filter(permission -> !permission.equals("HTTP_ADAPTER_OUTBOUND_POST"))
                        .toList()));
    }

    /**
     * Builds an edit role and a view role for the general settings. The view list is a subset of
     * the edit list: it leaves out all writes, plus SETTINGS_PARTY_ID_TYPES_GET and
     * STATUS_MESSENGER_RESTART_GET.
     */
    private void createXpEditSettingsRole() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("Edit XP general settings")
                .setId("ROLE_settings_edit")
                .setPermissions(Stream.of("CONFIGURATION_GET", "CONFIGURATION_PUT",
                        "SETTINGS_EMAIL_TEST_POST", "SETTINGS_PARTY_ID_TYPES_GET", "STATUS_MESSENGER_DOWNLOAD_CONFIG_FILES_GET",
                        "STATUS_MESSENGER_UPLOAD_CONFIG_FILES_POST", "STATUS_MESSENGER_DOWNLOAD_LOG_FILES_GET", "STATUS_MESSENGER_RESTART_GET",
                        "SERVER_CERTIFICATE_GET", "SERVER_CERTIFICATE_PUT","SERVER_CERTIFICATE_REQUEST_POST", "SERVER_KEY_PAIR_GET","SERVER_KEY_PAIR_PUT",
                        "SERVERCA_POST", "SERVERCA_GET", "SERVERCA_DELETE","PLUGABLE_ADAPTER_SETTINGS_GET","PLUGABLE_ADAPTER_SETTINGS_POST","PLUGABLE_ADAPTER_SETTINGS_DELETE")
                        .toList()));

                // The view role keeps the certificate, key pair, CA and log and config download
                // reads, but none of the writes.
                UserRole userRole2 =  new UserRole();
                userRoleDAO.save(userRole2.setSystemRole(true)
                .setDescription("View XP general settings")
                .setId("ROLE_settings_view")
                .setPermissions(Stream.of("CONFIGURATION_GET", "STATUS_MESSENGER_DOWNLOAD_CONFIG_FILES_GET",
                "STATUS_MESSENGER_DOWNLOAD_LOG_FILES_GET", "SERVER_CERTIFICATE_GET", "SERVER_KEY_PAIR_GET",
                "SERVERCA_GET","PLUGABLE_ADAPTER_SETTINGS_GET")
                .toList()));
    }

    /**
     * The full-control role adds to the view role the status toggle, resend, delete, queue removal
     * and delivery-to-adapter permissions.
     */
    private void createXpMessageMonitorRoles() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP message monitor full control")
                .setId("ROLE_messages_edit")
                .setPermissions(Stream.of("MESSAGE_MONITOR_TOGGLE_MESSAGE_STATUS_GET", "MESSAGE_DELIVER_TO_ADAPTER_POST",
                                "MESSAGE_MONITOR_FIND_MESSAGES_POST", "MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_POST",
                                "MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_GET", "MESSAGE_MONITOR_RESEND_SUCCESSFUL_MESSAGE_GET",
                                "MESSAGES_DETAIL_GET", "MESSAGES_BACKEND_XML_GET", "MESSAGES_HTML_GET",
                                "MESSAGES_ENVELOPE_GET", "MESSAGES_RAW_GET", "MESSAGES_DELETE",
                                "MESSAGE_MONITOR_DELETE_MESSAGE_FROM_QUEUE_DELETE", "PARTNER_LIST_GET", "MESSAGE_TYPE_GET",
                                "ADAPTERS_GET","MESSAGES_LOG_INFO_PUT")
                        .toList()));

        // Although it is a view role, it includes MESSAGE_MONITOR_FIND_MESSAGES_POST and
        // MESSAGES_LOG_INFO_PUT, so granting it gives more than GET permissions.
        UserRole userRole2 =  new UserRole();
        userRoleDAO.save(userRole2
                .setSystemRole(true)
                .setDescription("XP message monitor view")
                .setId("ROLE_messages_view")
                .setPermissions(Stream.of("MESSAGE_MONITOR_FIND_MESSAGES_POST",
                                "MESSAGES_DETAIL_GET", "MESSAGES_BACKEND_XML_GET", "MESSAGES_HTML_GET", "MESSAGES_ENVELOPE_GET",
                                "MESSAGES_RAW_GET", "PARTNER_LIST_GET", "MESSAGE_TYPE_GET",
                                "ADAPTERS_GET","MESSAGES_LOG_INFO_PUT")
                .toList()));
    }

    /**
     * Differs from ROLE_client_roles_view only by CLIENT_ROLES_PUT. The user, partner list and
     * adapter reads are included alongside it.
     */
    private void createXpClientRolesEdit() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP client roles edit")
                .setId("ROLE_client_roles_edit")
                .setPermissions(Stream.of("USER_GET", "CLIENT_ROLES_GET", "CLIENT_ROLES_PUT", "PARTNER_LIST_GET", "ADAPTERS_GET")
                        .toList()));
    }

    /**
     * Read-only counterpart of ROLE_client_roles_edit: the same four reads, with no
     * CLIENT_ROLES_PUT.
     */
    private void createXpClientRolesView() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP client roles view")
                .setId("ROLE_client_roles_view")
                .setPermissions(Stream.of("USER_GET", "CLIENT_ROLES_GET", "PARTNER_LIST_GET", "ADAPTERS_GET")
                        .toList()));
    }

    /**
     * Covers actions on the user's own account: language, TOTP setup and password change.
     */
    private void createXpUserSettingsRoles() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP user settings")
                .setId("ROLE_user_settings")
                .setPermissions(Stream.of("USER_GET", "USER_LANGUAGE_GET", "USER_LANGUAGE_DELETE", "USER_LANGUAGE_PUT",
                                "USER_IS_TOTP_ENABLED_GET", "USER_DISABLE_TOTP_POST", "USER_ENABLE_TOTP_POST",
                                "USER_GENERATE_TOTP_SECRET_POST", "USER_PASSWORD_POST")
                        .toList()));
    }

    /**
     * Builds an edit role and a view role for user administration. The edit role holds every
     * ADMIN_USERS and USER_ROLES permission listed, plus the security settings and client role
     * permissions.
     */
    private void createXpAdminUserSettingsRoles() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("Edit user administration settings")
                .setId("ROLE_user_admin_settings_edit")
                .setPermissions(Stream.of("ADMIN_USERS_DELETE", "ADMIN_USERS_GET",
                                "ADMIN_USERS_POST", "ADMIN_USERS_PUT",
                                "USER_ROLES_GET", "USER_ROLES_DELETE",
                                "USER_ROLES_PERMISSIONS_GET", "USER_ROLES_PUT",
                                "USER_ROLES_POST", "USER_ROLES_SYSTEM_ROLES_GET",
                                "ADMIN_SECURITY_SETTINGS_GET", "CLIENT_ROLES_GET",
                                "CLIENT_ROLES_PUT", "ADMIN_SECURITY_SETTINGS_PUT")
                        .toList()));
         // The view role keeps only the GET permissions from the edit list.
         UserRole userRole2 =  new UserRole();
        userRoleDAO.save(userRole2
                         .setSystemRole(true)
                         .setDescription("View user administration settings")
                         .setId("ROLE_user_admin_settings_view")
                         .setPermissions(Stream.of("ADMIN_USERS_GET","USER_ROLES_GET","USER_ROLES_PERMISSIONS_GET",
                                         "USER_ROLES_SYSTEM_ROLES_GET", "ADMIN_SECURITY_SETTINGS_GET",
                                         "CLIENT_ROLES_GET")
                                 .toList()));

    }

    /**
     * The first filter keeps names that both start with STATUS and end with GET. The later filters
     * drop restart and the two download endpoints. For example, STATUS_MESSENGER_RESTART_GET
     * passes the first filter but is removed, so the dashboard can show status but not act on it.
     */
    private void createXpDashboardRole() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP dashboard")
                .setId("ROLE_dashboard")
                .setPermissions(Permissions.getAllPermissions().stream()
                        .filter(permission -> permission.startsWith("STATUS") && permission.endsWith("GET"))
                        .filter(permission -> !permission.equals("STATUS_MESSENGER_RESTART_GET"))
                        .filter(permission -> !permission.equals("STATUS_MESSENGER_DOWNLOAD_CONFIG_FILES_GET"))
                        .filter(permission -> !permission.equals("STATUS_MESSENGER_DOWNLOAD_LOG_FILES_GET"))
                        .toList()
                        .stream()
                        .toList()));
    }

    /**
     * Builds an edit role and a view role for partners. Besides the partner permissions, edit also
     * covers the registry, the CAs, message type reads and the party id types setting.
     */
    private void createXpPartnerRoles() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP partners configuration")
                .setId("ROLE_partner_edit")
                .setPermissions(Stream.of("PARTNER_GET", "PARTNER_LIST_GET",
                                        "PARTNER_DELETE", "PARTNER_PUT", "PARTNER_LOCAL_PUT",
                                        "PARTNER_REMOTE_PUT", "PARTNER_POST",
                                        "PARTNER_CERTIFICATE_GET", "PARTNER_CERTIFICATE_POST", "PARTNER_DEFAULT_CERTIFICATE_GET",
                                        "PARTNER_DEFAULT_CERTIFICATE_PUT", "PARTNER_KEY_PAIR_GET", "PARTNER_KEY_PAIR_POST",
                                        "PARTNER_BDEW_CERTIFICATE_REQUEST_POST",
                                        "PARTNER_BDEW_CERTIFICATE_REQUEST_POST", "PARTNER_CERTIFICATE_DELETE",
                                        "PARTNER_CERTIFICATE_REQUEST_GET", "PARTNER_CERTIFICATE_REQUEST_POST",
                                        "MESSAGE_TYPE_GET", "REGISTRY_GET", "REGISTRY_ENABLED_GET", "REGISTRY_IMPORT_POST",
                                        "REGISTRY_SYNCHRONIZE_POST", "REGISTRY_UPLOAD_POST", "SETTINGS_PARTY_ID_TYPES_GET",
                                        "CA_GET", "CA_DELETE", "CA_POST")
                        .toList()));

        // The view role keeps only the partner, certificate, key pair, registry, CA and message
        // type reads from the edit role.
        UserRole userRole2 =  new UserRole();
        userRoleDAO.save(userRole2
                .setSystemRole(true)
                .setDescription("XP partners view")
                .setId("ROLE_partner_view")
                .setPermissions(Stream.of("PARTNER_GET", "PARTNER_LIST_GET",
                        "PARTNER_CERTIFICATE_GET", "PARTNER_DEFAULT_CERTIFICATE_GET", "PARTNER_KEY_PAIR_GET",
                        "PARTNER_CERTIFICATE_REQUEST_GET", "MESSAGE_TYPE_GET", "MESSAGE_TYPE_GET", "REGISTRY_GET",
                        "REGISTRY_ENABLED_GET", "CA_GET")
                .toList()));
    }

        /**
         * The agreement edit role includes partner and message type reads, so an agreement editor
         * can pick partners without holding a partner role. It also gets CONFIGURATION_GET, which
         * the view role lacks.
         */
        private void createXpAgreementRoles() {
            UserRole userRole =  new UserRole();
            userRoleDAO.save(userRole
                    .setSystemRole(true)
                    .setDescription("XP agreements edit")
                    .setId("ROLE_agreement_edit")
                    .setPermissions(Stream.of("AGREEMENTS_DELETE", "AGREEMENTS_GET", "AGREEMENTS_POST", "AGREEMENTS_PUT", "AGREEMENTS_PROPOSAL_GET",
                            "AGREEMENTS_LIST_ITEMS_GET", "AGREEMENTS_TEMPLATE_IDS_GET", "PARTNER_GET", "PARTNER_LIST_GET",
                            "PARTNER_CERTIFICATE_GET", "PARTNER_DEFAULT_CERTIFICATE_GET", "PARTNER_KEY_PAIR_GET",
                            "PARTNER_CERTIFICATE_REQUEST_GET", "MESSAGE_TYPE_GET", "CONFIGURATION_GET")
                            .toList()));

            // The view role keeps the agreement reads and the same partner and message type reads,
            // with no writes.
            UserRole userRole2 =  new UserRole();
            userRoleDAO.save(userRole2
                    .setSystemRole(true)
                    .setDescription("XP agreements view")
                    .setId("ROLE_agreement_view")
                    .setPermissions(Stream.of("AGREEMENTS_GET", "AGREEMENTS_PROPOSAL_GET", "AGREEMENTS_LIST_ITEMS_GET",
                                "AGREEMENTS_TEMPLATE_IDS_GET", "PARTNER_GET", "PARTNER_LIST_GET",
                                "PARTNER_CERTIFICATE_GET", "PARTNER_DEFAULT_CERTIFICATE_GET", "PARTNER_KEY_PAIR_GET",
                                "PARTNER_CERTIFICATE_REQUEST_GET", "MESSAGE_TYPE_GET")
                    .toList()));
}

    /**
     * The edit role adds the four template writes and reads to AGREEMENTS_TEMPLATE_IDS_GET. The
     * view role keeps only the two reads.
     */
    private void createXpAgreementTemplateRoles() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP agreement templates edit")
                .setId("ROLE_agreement_template_edit")
                .setPermissions(Stream.of("AGREEMENT_TEMPLATE_DELETE", "AGREEMENT_TEMPLATE_GET", "AGREEMENT_TEMPLATE_POST",
                        "AGREEMENT_TEMPLATE_PUT", "AGREEMENTS_TEMPLATE_IDS_GET")
                        .toList()));

        UserRole userRole2 =  new UserRole();
        userRoleDAO.save(userRole2
                .setSystemRole(true)
                .setDescription("XP agreements templates view")
                .setId("ROLE_agreement_template_view")
                .setPermissions(Stream.of("AGREEMENT_TEMPLATE_GET", "AGREEMENTS_TEMPLATE_IDS_GET")
                        .toList()));
    }

    /**
     * Schema roles map onto the message type permissions: edit holds MESSAGE_TYPE_GET and
     * MESSAGE_TYPE_POST, view holds the GET alone.
     */
    private void createXpMessageTypes() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP edit schema")
                .setId("ROLE_schema_edit")
                .setPermissions(Stream.of("MESSAGE_TYPE_GET", "MESSAGE_TYPE_POST")
                        .toList()));

        UserRole userRole2 =  new UserRole();
        userRoleDAO.save(userRole2
                .setSystemRole(true)
                .setDescription("XP view schema")
                .setId("ROLE_schema_view")
                .setPermissions(Stream.of("MESSAGE_TYPE_GET")
                        .toList()));
    }

    /**
     * The edit role can read the activation, request an update and install one, while the view
     * role can only read it. The lists come from List.of, so they are immutable.
     */
    private void createXpEditLicence() {
        UserRole userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP edit Activation")
                .setId("ROLE_licence_edit")
                .setPermissions(List.of("ACTIVATION_GET", "ACTIVATION_REQUEST_UPDATE_GET", "ACTIVATION_INSTALL_POST")));

        // Reuses the local variable for a new UserRole instance, so the second save gets a
        // separate object rather than the first role changed again.
        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP view activation")
                .setId("ROLE_licence_view")
                .setPermissions(List.of("ACTIVATION_GET")));
    }

    /**
     * Both multicast roles include MESSAGE_TYPE_GET and PARTNER_LIST_GET, since the rules refer to
     * message types and partners. Only edit adds MESSAGE_MULTICAST_RULES_PUT.
     */
    private void createXpMulticastRules() {
        UserRole userRole;
        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP edit multicast rules")
                .setId("ROLE_multicast_rules_edit")
                .setPermissions(List.of("MESSAGE_MULTICAST_RULES_GET", "MESSAGE_MULTICAST_RULES_PUT", "MESSAGE_TYPE_GET",
                        "PARTNER_LIST_GET")));

        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP view multicast rules")
                .setId("ROLE_multicast_rules_view")
                .setPermissions(List.of("MESSAGE_MULTICAST_RULES_GET", "MESSAGE_TYPE_GET", "PARTNER_LIST_GET")));
    }

    /**
     * Both hotfolder roles include PARTNER_LIST_GET. The edit role adds the POST, PUT and DELETE
     * hotfolder permissions.
     */
    private void createXpHotfolder() {
        UserRole userRole;
        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP edit hotfolder settings")
                .setId("ROLE_hotfolder_edit")
                .setPermissions(List.of("HOTFOLDERS_DELETE", "HOTFOLDERS_GET", "HOTFOLDERS_POST", "HOTFOLDERS_PUT",
                        "PARTNER_LIST_GET")));

        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP view hotfolder settings")
                .setId("ROLE_hotfolder_view")
                .setPermissions(List.of("HOTFOLDERS_GET", "PARTNER_LIST_GET")));
    }

    /**
     * Edit takes every permission whose name starts with LISTENER, plus CONFIGURATION_GET and
     * PARTNER_LIST_GET, so listener permissions added to Permissions later are picked up without
     * changes here.
     */
    private void createListener() {
        UserRole userRole;
        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP edit listener settings")
                .setId("ROLE_listener_edit")
                .setPermissions(Permissions.getAllPermissions().stream()
                        .filter(permission -> permission.startsWith("LISTENER") || permission.equals("CONFIGURATION_GET")
                                || permission.equals("PARTNER_LIST_GET"))
                        .toList()));

        // Applies the same selection as the edit role, then keeps only names ending in GET. For
        // example, a name such as LISTENER_PUT would be in edit but not in view, while
        // CONFIGURATION_GET ends up in both.
        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP view listener settings")
                .setId("ROLE_listener_view")
                .setPermissions(Permissions.getAllPermissions().stream()
                        .filter(permission -> permission.startsWith("LISTENER") || permission.equals("CONFIGURATION_GET")
                                || permission.equals("PARTNER_LIST_GET"))
                        .filter(permission -> permission.endsWith("GET"))
                        .toList()));
    }

    /**
     * Adapter edit covers listing, status and deletion. View can only list adapters.
     */
    private void createAdapter() {
        UserRole userRole;
        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP edit adapter settings")
                .setId("ROLE_adapter_edit")
                .setPermissions(List.of("ADAPTERS_GET", "ADAPTERS_STATUS_GET", "ADAPTERS_DELETE")));

        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP view adapter settings")
                .setId("ROLE_adapter_view")
                .setPermissions(List.of("ADAPTERS_GET")));
    }

    /**
     * Besides the test adapter endpoints, this role includes AGREEMENTS_LIST_ITEMS_GET so its
     * holder can list agreements.
     */
    private void createTestAdapter() {
        UserRole userRole;
        userRole =  new UserRole();
        userRoleDAO.save(userRole
                .setSystemRole(true)
                .setDescription("XP use test adapter")
                .setId("ROLE_test_adapter")
                .setPermissions(List.of("TEST_ADAPTER_POST", "TEST_ADAPTER_PING_GET", "AGREEMENTS_LIST_ITEMS_GET")));
    }

    /**
     * Registers a callback that runs after each add, edit and delete, and after the system role
     * seeding if it is registered before postConstruct. Registering the same instance again has no
     * effect.
     */
    public void addOnUserRoleChange(Runnable runnable) {
        this.onUserRolesChange.add(runnable);
    }

    /**
     * Reads every stored role from the DAO on each call and returns the ids of those flagged as
     * system roles. Besides the seeded ones, these can include any imported or added role whose
     * system flag is set.
     */
    public List<String> getSystemRoles() {
        return getUserRoles().stream().filter(UserRole::isSystemRole).map(UserRole::getId).toList();
    }
}
