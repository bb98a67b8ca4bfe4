/*
 * Builds the admin tool's navigation tree and keeps its changing branches current. The setters
 * inject the user service, hot folder configuration, schema configuration and UI configuration,
 * and all of them must be set before init. init builds the fixed menu items and attaches role
 * lists to them. It then fills the hot folder, schema set and user branches from those services
 * and finally runs the UI configuration over every item. Later calls rebuild single branches: the
 * public update, addUser and removeUser methods, and hot folder change notifications, which arrive
 * because this class registers itself as a listener.
 */
package de.seldadex.xmlpipe.admintool.treejs;

import de.seldadex.common.treejs.TreeItem;
import de.seldadex.common.treejs.TreeLayout;
import de.seldadex.common.treejs.TreeLeaf;
import de.seldadex.common.treejs.TreeNode;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.hotfolder.config.IHotFolderConfigurationListener;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jakarta.xml.bind.JAXBException;

import net.shibboleth.utilities.java.support.codec.HTMLEncoder;

public class AdmintoolTreeLayout extends TreeLayout implements IHotFolderConfigurationListener {

    /**
     * Link target passed to most leaves, while _BLANK is the standard HTML target that opens a new
     * browsing context; the Message Monitor, Test Adapter and manual leaves use it.
     */
    private static final String RHS = "rhs";
    private static final String _BLANK = "_blank";
    /**
     * Manual links are computed once in the static block from the product version, so they stay
     * fixed for the life of the class.
     */
    private static final String CALLALOR_DOCUMENTS;
    private static final String MESSENGER_DOCUMENTATION;
    private static final String RELEASE_NOTES;
    private static final String ADAPTER_PROGRAMMING_G;
    private static final String BACKEND_INTEGRATION_G;
    private static final String SYSTEM_REQUIREMENTS;

    static {
        String fullVersion = Constants.getXP_VERSION();
        String versionFolder;
        String documentSufix;
        // Only the first two dot-separated parts of the version are used: a version a.b.c gives
        // the folder a.b and the file suffix ab, so the release notes link ends in
        // ReleaseNotesab.pdf.
        String[] versionParts = fullVersion.split("\\.");
        if (versionParts.length >= 2) {
            versionFolder = versionParts[0] + "." + versionParts[1];
            documentSufix = versionParts[0] + versionParts[1];
        } else {
            // A version without any dot takes this fixed folder and suffix instead.
            versionFolder = "3.4";
            documentSufix = "34";
        }
        // All five manual URLs share this folder and differ only in their file name.
        CALLALOR_DOCUMENTS = "http://docs.example/downloads/xp/" + versionFolder + "/documents/";
        MESSENGER_DOCUMENTATION = CALLALOR_DOCUMENTS + "MessengerDocumentation" + documentSufix + ".pdf";
        RELEASE_NOTES = CALLALOR_DOCUMENTS + "ReleaseNotes" + documentSufix + ".pdf";
        ADAPTER_PROGRAMMING_G = CALLALOR_DOCUMENTS + "AdapterProgrammingGuide" + documentSufix + ".pdf";
        BACKEND_INTEGRATION_G = CALLALOR_DOCUMENTS + "BackendIntegrationGuide" + documentSufix + ".pdf";
        SYSTEM_REQUIREMENTS = CALLALOR_DOCUMENTS + "SystemRequirements" + documentSufix + ".pdf";
    }

    /**
     * Parent of the Messenger, Listeners, Certificates, Hot Folders, Schemata and Users branches.
     */
    private TreeNode _config;
    /**
     * These nodes are rebuilt after init by the update and user methods. They are null until init
     * runs, and _hotfoldersNode and _usersNode also stay null when their service was not injected.
     */
    private TreeNode _schemataNode;
    private TreeNode _hotfoldersNode;
    private TreeNode _usersNode;
    private TreeLeaf _currentUserSettings;
    /**
     * Collaborators injected through the setters. init reads them to decide which branches exist
     * and to fill them.
     */
    private ICallalorUserDetailsService _userDetails;
    private HotFolderConfiguration _hotfolderConfig;
    private IUIConfig _uiConfig;
    private ISchemataConfig _schemataConfig;

    public AdmintoolTreeLayout() {
        super(false);
    }

    /**
     * Must run once, after the setters, because it creates the nodes that every later update
     * method writes into.
     */
    public void init() {

        // Add '.setHighLight' for any tree nodes/leaves you want to
        // be highlighted
        getTreeRoot().setHighLight(false);

        // add treenode 'Configuration'
        _config = new TreeNode("Configuration");
        _config.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        getTreeRoot().addChild(_config);

        // add treenode 'Partners'
        TreeNode partnersNode = new TreeNode("Partners");
        partnersNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        partnersNode.addChild(new TreeLeaf("Create Partner", "partners/ShowCreatePartners.do", RHS));
        partnersNode.addChild(new TreeLeaf("Delete Partner", "partners/ShowDeletePartners.do", RHS));
        partnersNode.addChild(new TreeLeaf("Partners Registry", "registry/ImportProfiles.do", RHS));
        partnersNode.addChild(new TreeLeaf("Local Partners", "partners/ShowLocalPartners.do", RHS));
        partnersNode.addChild(new TreeLeaf("Remote Partners", "partners/ShowNonLocalPartners.do", RHS));
        partnersNode.addChild(new TreeLeaf("Partners List", "partners/ShowPartnerList.do", RHS));
        partnersNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        getTreeRoot().addChild(partnersNode);

        // add treenode 'Agreements'
        TreeNode agreementsNode = new TreeNode("Agreements");
        agreementsNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        agreementsNode.addChild(new TreeLeaf(" Create / Delete Agreement",
                "partnerAgreement/CreateDeleteAgreement.do", RHS));
        agreementsNode.addChild(new TreeLeaf("Agreements",
                "partnerAgreement/ShowPartnersAgreement.do?pageConfigType=show", RHS));
        agreementsNode.addChild(new TreeLeaf("Agreements List", "partnerAgreement/ShowAgreementList.do", RHS));
        agreementsNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        getTreeRoot().addChild(agreementsNode);

        // add treenode 'Messenger'
        TreeNode messengerNode = new TreeNode("Messenger");
        messengerNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        // Fills the Messenger node with twelve configuration leaves before it is attached under
        // Configuration.
        populateMessengerConfig(messengerNode);
        _config.addChild(messengerNode);

        // add treenode 'Listeners'
        TreeNode listenerNode = new TreeNode("Listeners");
        listenerNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        listenerNode.addChild(new TreeLeaf("Configuration", "listeners/ShowListenersTab.do", RHS));

        _config.addChild(listenerNode);

        // add treenode 'Certificates'
        TreeNode certificatesNode = new TreeNode("Certificates");
        certificatesNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        certificatesNode.addChild(new TreeLeaf("CA Certificates", "certificates/ShowCaCertificate.do?caType=messenger",
                RHS));
        certificatesNode.addChild(new TreeLeaf("Install CA Cert",
                "certificates/ShowInstallCaCertificate.do?caType=messenger", RHS));
        _config.addChild(certificatesNode);

        // add treenode 'Hot Folders'
        if (_hotfolderConfig != null) {
            TreeNode hotFoldersNode = new TreeNode("Hot Folders");
            hotFoldersNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
            _config.addChild(hotFoldersNode);

            hotFoldersNode.addChild(new TreeLeaf("General Settings", "hotfolder/ShowHotFolderConfig.do", RHS));

            // _hotfoldersNode must exist before updateHotFolderAdapters runs, because that method
            // clears and refills it.
            _hotfoldersNode = new TreeNode("Hot Folder Adapters");
            hotFoldersNode.addChild(_hotfoldersNode);
            updateHotFolderAdapters();
        }

        // add treenode 'Schemata'
        _schemataNode = new TreeNode("Schemata");
        _schemataNode.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        _config.addChild(_schemataNode);

        // add treenode 'Users'
        if (_userDetails != null) {
            _usersNode = new TreeNode("Users");
            // Users is the only branch limited to ROLE_administrator alone.
            _usersNode.setRoles(new String[] {"ROLE_administrator"});
            populateUserNode(_usersNode);
            _config.addChild(_usersNode);

            // Attached to the root rather than under Configuration, and it carries no role list.
            _currentUserSettings = new TreeLeaf("Settings of current User", "user/ShowCurrentUserUpdatePassword.do",
                    RHS);
            getTreeRoot().addChild(_currentUserSettings);
        }
        // add treeleaf 'Adapter Monitor'
        TreeLeaf adapterMonitor = new TreeLeaf("Adapter Monitor", "ShowAdapterMonitor.do", RHS);
        // The monitor and queue leaves also admit ROLE_operator, unlike the configuration
        // branches.
        adapterMonitor.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator", "ROLE_operator"});
        getTreeRoot().addChild(adapterMonitor);

        // add treeleaf 'Listener Monitor'
        TreeLeaf listenerMonitor = new TreeLeaf("Listener Monitor", "listeners/ShowListenerStatus.do", RHS);
        listenerMonitor.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator", "ROLE_operator"});
        getTreeRoot().addChild(listenerMonitor);

        // add treeleaf 'Messenger Status'
        TreeLeaf messengerStatus = new TreeLeaf("Messenger Status", "status/ShowMessengerStatus.do", RHS);
        messengerStatus.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator", "ROLE_operator"});
        getTreeRoot().addChild(messengerStatus);

        // add treeleaf 'Message Monitor'
        TreeLeaf messageMonitor = new TreeLeaf("Message Monitor", "messagemonitor/MessageMonitor.jsp", _BLANK);
        messageMonitor.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator", "ROLE_operator"});
        getTreeRoot().addChild(messageMonitor);

        // add treeleaf 'Inbound Queue'
        TreeLeaf inboundQueue = new TreeLeaf("Inbound Queue", "queuemonitor/InboundQueueMonitor.do", RHS);
        inboundQueue.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator", "ROLE_operator"});
        getTreeRoot().addChild(inboundQueue);

        // add treeleaf 'Outbound Queue'
        TreeLeaf outboundQueue = new TreeLeaf("Outbound Queue", "queuemonitor/OutboundQueueMonitor.do", RHS);
        outboundQueue.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator", "ROLE_operator"});
        getTreeRoot().addChild(outboundQueue);

        // add treeleaf 'Test Adapter'
        TreeLeaf testAdapter = new TreeLeaf("Test Adapter", "testadapter/ShowMessageList.do", _BLANK);
        testAdapter.setRoles(new String[] {"ROLE_administrator", "ROLE_config_administrator"});
        getTreeRoot().addChild(testAdapter);

        // add treenode 'Manuals'
        TreeNode manuals = new TreeNode("Manuals");
        manuals.addChild(new TreeLeaf("Messenger Documentation", MESSENGER_DOCUMENTATION, _BLANK));
        manuals.addChild(new TreeLeaf("Release Notes", RELEASE_NOTES, _BLANK));
        manuals.addChild(new TreeLeaf("System Requirements", SYSTEM_REQUIREMENTS, _BLANK));
        manuals.addChild(new TreeLeaf("Backend Integration Guide", BACKEND_INTEGRATION_G, _BLANK));
        manuals.addChild(new TreeLeaf("Adapter Programming Guide", ADAPTER_PROGRAMMING_G, _BLANK));
        getTreeRoot().addChild(manuals);

        // The UI configuration pass runs last so that it also reaches the dynamic items. Items
        // added later by addUser or the update methods are not covered until updateUiConfigRoles
        // is called again.
        updateSchemataNode();
        updateUiConfigRoles();
    }

    /**
     * Adds three fixed leaves, then one child node per key of the user map. Each addUser call
     * sorts _usersNode, so the order of the map does not matter. An empty map leaves only the
     * three fixed leaves.
     */
    private void populateUserNode(TreeNode parentNode) {
        parentNode.addChild(new TreeLeaf("Create User", "user/ShowCreateUsers.do?show.x", RHS, false));
        parentNode.addChild(new TreeLeaf("Delete User", "user/ShowDeleteUsers.do?show.x", RHS, false));
        parentNode.addChild(new TreeLeaf("Security Settings", "user/ShowSecuritySettings.do", RHS, false));

        HashMap<String, ICallalorUserDetails> users = _userDetails.getUsers();
        Iterator<String> iter = users.keySet().iterator();
        while (iter.hasNext()) {
            String user = iter.next();
            addUser(user);
        }
    }

    /**
     * Rebuilds the schema set list. If fetching the names throws any exception, including one from
     * an unset schema configuration, the node is left empty, without even the upload leaf.
     */
    public void updateSchemataNode() {
        _schemataNode.removeAllChildren();

        List<String> allSchemaSets;
        try {
            allSchemaSets = _schemataConfig.getSchemaSetNames();
        } catch (Exception e) {
            return;
        }

        for (int i = 0; i < allSchemaSets.size(); i++) {
            addSchemaSet(allSchemaSets.get(i), _schemataNode);
        }

        // Sorting comes before the insert at index 0, so the upload leaf ends up first whatever
        // the schema set names are.
        _schemataNode.sortChildren();
        _schemataNode.addChild(0, new TreeLeaf("Schema Set Upload", "ShowSchemaSetUpload.do", RHS, false));
    }

    /**
     * If listing the IDs fails, only the create and delete leaves remain.
     */
    public void updateHotFolderAdapters() {
        _hotfoldersNode.removeAllChildren();
        _hotfoldersNode.addChild(new TreeLeaf("Create Hot Folder", "hotfolder/ShowAddNewHFA.do", RHS, false));
        _hotfoldersNode.addChild(new TreeLeaf("Delete Hot Folder", "hotfolder/ShowDeleteHFA.do", RHS, false));

        ArrayList<String> allAdapters;
        try {
            allAdapters = _hotfolderConfig.getHotFolderIDs();
        } catch (Exception e) {
            return;
        }
        HotFolderCfg hfAdapter = null;

        // An adapter whose configuration throws JAXBException is skipped, and the remaining
        // adapters are still added.
        for (int i = 0; i < allAdapters.size(); i++) {
            try {
                hfAdapter = _hotfolderConfig.getHotFolder(allAdapters.get(i));
            } catch (JAXBException e) {
                continue;
            }
            addHotFolderAdapter(hfAdapter);
        }
    }

    /**
     * Synchronized on this layout, so notifications that overlap rebuild the adapter branch one
     * after another.
     */
    @Override
    public synchronized void onHotFolderConfigurationChange() {
        updateHotFolderAdapters();
    }

    /**
     * Adds nothing if the adapter ID cannot be read. The node is sorted after each insert.
     */
    private void addHotFolderAdapter(HotFolderCfg hfAdapter) {
        String adapterID = null;
        try {
            adapterID = hfAdapter.getAdapterID();
        } catch (JAXBException e) {
            return;
        }

        // The ID is HTML-escaped for the label and URL-encoded for the link. For example, "a&b"
        // gives the label "a&amp;b" and the parameter "a%26b".
        TreeLeaf hfAdapterLeaf = new TreeLeaf(HTMLEncoder.encodeForHTML(adapterID),
                "hotfolder/ShowHotFolderAdapterConfig.do?adapterID=" + getURLEncoded(adapterID), RHS);
        _hotfoldersNode.addChild(hfAdapterLeaf);
        _hotfoldersNode.sortChildren();
    }

    private void populateMessengerConfig(TreeNode messengerNode) {
        messengerNode.addChild(new TreeLeaf("Database", "database/databaseTab.jsp", RHS));
        messengerNode.addChild(new TreeLeaf("Logging", "ShowLoggingConfig.do", RHS));
        messengerNode.addChild(new TreeLeaf("Message Queues", "ShowMessageQueueConfig.do", RHS));
        messengerNode.addChild(new TreeLeaf("Partner Registry", "registry/ShowRegistryConfig.do", RHS));
        messengerNode.addChild(new TreeLeaf("eMail", "emailTab/emailTab.jsp", RHS));
        messengerNode.addChild(new TreeLeaf("eMail Notification", "emailNotification/notificationTab.jsp", RHS));
        messengerNode.addChild(new TreeLeaf("Communication", "communication/serverTab.jsp", RHS));
        messengerNode.addChild(new TreeLeaf("Time Servers", "ntp/ShowNtpServers.do", RHS));
        messengerNode.addChild(new TreeLeaf("Server", "jetty/serverTab.jsp", RHS));
        messengerNode.addChild(new TreeLeaf("Archive", "ShowArchiveConfig.do", RHS));
        messengerNode.addChild(new TreeLeaf("Activation", "activation/activationMainTab.jsp", RHS));
        messengerNode.addChild(new TreeLeaf("Maintenance", "ShowMaintenance.do", RHS));
    }

    /**
     * Returns null for null input. Otherwise it applies UTF-8 form encoding, where a space becomes
     * '+' and '&' becomes %26.
     */
    private String getURLEncoded(String value) {
        if (value == null) {
            return null;
        }
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * Escapes the label for HTML and URL-encodes the link parameter, the same scheme used for hot
     * folder adapters.
     */
    private void addSchemaSet(String schemaSetName, TreeNode schemaSetsNode) {

        TreeLeaf schemaSetLeaf = new TreeLeaf(HTMLEncoder.encodeForHTML(schemaSetName),
                "ShowSchemaSetConfig.do?schemaSetName=" + getURLEncoded(schemaSetName), RHS);
        schemaSetsNode.addChild(schemaSetLeaf);
    }

    /**
     * The node label is the HTML-escaped ID, which removeUser relies on to find the node again.
     * The Password and Roles links carry the URL-encoded ID. For example, "o'k" gives the
     * parameter o%27k.
     */
    public void addUser(String userID) {
        TreeNode newUser = new TreeNode(HTMLEncoder.encodeForHTML(userID));
        newUser.addChild(new TreeLeaf("Password", "user/ShowUserUpdatePassword.do?user=" + getURLEncoded(userID), RHS));
        newUser.addChild(new TreeLeaf("Roles", "user/ShowUserUpdateRoles.do?user=" + getURLEncoded(userID), RHS));
        _usersNode.addChild(newUser);
        _usersNode.sortChildren();
    }

    /**
     * Escapes the ID the same way as addUser, so the name passed here matches the label that
     * addUser created.
     */
    public void removeUser(String userID) {
        _usersNode.removeChild(HTMLEncoder.encodeForHTML(userID));
    }

    /**
     * @param userDetails
     *            the userDetails to set
     */
    public void setUserDetails(ICallalorUserDetailsService userDetails) {
        this._userDetails = userDetails;
    }

    /**
     * Also registers this layout as a listener, so each configuration change rebuilds the adapter
     * branch through onHotFolderConfigurationChange.
     */
    public void setHotfolderConfig(HotFolderConfiguration hotfolderConfig) {
        this._hotfolderConfig = hotfolderConfig;
        _hotfolderConfig.addListener(this);
    }

    public void setSchemataConfig(ISchemataConfig schemataConfig) {
        this._schemataConfig = schemataConfig;
    }

    public void updateUiConfigRoles() {
        updateTreeItem(getTreeRoot());
    }

    /**
     * Walks the tree depth-first from the given item. Each item is handed to the UI configuration
     * before its children, and leaves end the recursion.
     */
    private void updateTreeItem(TreeItem treeItem) {
        _uiConfig.updateMenuItem(treeItem);
        if (treeItem instanceof TreeNode) {
            List<TreeItem> kids = ((TreeNode) treeItem).getChildren();
            for (TreeItem child : kids) {
                updateTreeItem(child);
            }
        }
    }

    public void setUIConfig(IUIConfig uiConfig) {
        this._uiConfig = uiConfig;
    }

    @Override
    public void update() {
        super.update();
    }

}
