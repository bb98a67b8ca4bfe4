/*
 * Builds the option descriptors for the EbXml20 packaging and exposes the configured defaults that
 * some of them carry. The constructor first reads defaults from the UIConfig for the CPA id,
 * action, service, service type and the three attachment roles. Each lookup is keyed by PACKAGE_ID
 * plus an option path. Only then does it build the option array, which embeds several of those
 * defaults. All results are computed once and held in final fields, so later calls only return
 * stored values, and a UIConfig change after construction is not picked up.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.config.uiconfig.OptionType;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.RequestAcknowledgementUIOption;
import de.seldadex.xmlpipe.uioption.UIOption;

public class EbXml20UIOptions {

    /**
     * Package key passed with each option path to the UIConfig lookup; where a path is both looked
     * up and used for an option, the same constant serves as the lookup key and as the option's
     * path argument.
     */
    public static final String PACKAGE_ID = "EbXml20";

    public static final String REQUEST_ACK = "/RequestAck";

    public static final String SYNC_REPLY = "/SyncReply";

    public static final String DUPLICATE_ELIMINATION = "/DuplicateElimination";

    public static final String XML_SIGNATURE = "/XmlSignature";

    public static final String XML_ENCRYPTION = "/XmlEncryption";

    public static final String SERVICE = "/Service";

    /**
     * Nested under the SERVICE path, yet it is looked up and built as a separate option with its
     * own default.
     */
    public static final String SERVICE_TYPE = "/Service/Type";

    public static final String ACTION = "/Action";

    public static final String CPA_ID = "/CpaId";

    public static final String ROLE_FROM = "/RoleFrom";

    public static final String ROLE_TO = "/RoleTo";

    public static final String ATTACHMENT_ROLE_PAYLOAD = "/AttachmentRolePayload";

    public static final String ATTACHMENT_ROLE_SIGNATURE = "/AttachmentRoleSignature";

    public static final String ATTACHMENT_ROLE_OTHER = "/AttachmentRoleOther";

    /**
     * Building blocks for the request-acknowledgement choice list and for the boolean option
     * defaults.
     */
    private static final String UNSIGNED = "unsigned";

    private static final String SIGNED = "signed";

    private static final String TRUE = "true";

    /**
     * All descriptors in the order initUIOptions returns them; built once and handed out as the
     * same array on every getUIOptions call.
     */
    private final UIOption[] _uiOptions;

    /**
     * Each default field holds the UIConfig default for its path, or null when the config has no
     * entry for that path; initUIOptions and the public getters read them.
     */
    private final String _defaultCpaId;

    private final String _defaultAction;

    private final String _defaultService;

    private final String _defaultServiceType;

    private final String _defaultAttachmentRolePayload;

    private final String _defaultAttachmentRoleSignature;

    private final String _defaultAttachmentRoleOther;

    /**
     * Read only through getDefaultOptionValue, which only the constructor calls.
     */
    private final UIConfig _uiConfig;

    public EbXml20UIOptions(final UIConfig uiConfig) {
        // Must be assigned before the default lookups below, because getDefaultOptionValue
        // dereferences it; a null uiConfig makes the first lookup throw NullPointerException.
        _uiConfig = uiConfig;
        _defaultCpaId = getDefaultOptionValue(PACKAGE_ID, CPA_ID);
        _defaultAction = getDefaultOptionValue(PACKAGE_ID, ACTION);
        _defaultService = getDefaultOptionValue(PACKAGE_ID, SERVICE);
        _defaultServiceType = getDefaultOptionValue(PACKAGE_ID, SERVICE_TYPE);
        _defaultAttachmentRolePayload = getDefaultOptionValue(PACKAGE_ID, ATTACHMENT_ROLE_PAYLOAD);
        _defaultAttachmentRoleSignature = getDefaultOptionValue(PACKAGE_ID, ATTACHMENT_ROLE_SIGNATURE);
        _defaultAttachmentRoleOther = getDefaultOptionValue(PACKAGE_ID, ATTACHMENT_ROLE_OTHER);
        // Must run last because initUIOptions reads the default fields; called earlier, it would
        // see them still null and put null defaults into the service, service type, action, CPA id
        // and attachment-role options.
        _uiOptions = initUIOptions();
    }

    /**
     * Creates thirteen descriptors and returns them in a fixed order. Most of them get an explicit
     * visibility after construction. xmlSignature and the three attachment-role options get no
     * setVisibility call, so they keep whatever visibility UIOption gives them on its own.
     */
    private UIOption[] initUIOptions() {
        final UIOption xmlSignature = new UIOption("packagingOption.ebxml2.use_xml_signature",
                                                   XML_SIGNATURE,
                                                   "boolean",
                                                   TRUE,
                                                   "hilfe_header_xmlsignature",
                                                   "packagingOption.ebxml2.use_xml_signature",
                                                   "packagingOption.agreement.help.ebxml2.use_xml_signature",
                                                   "packagingOption.profile.help.ebxml2.use_xml_signature",
                                                   UIOption.BOTH_PARTNERS,
                                                   TRUE,
                                                   "senderCertificate");
        // The list default is the single string "unsigned,signed": UNSIGNED + ',' appends the char
        // comma to a String, then SIGNED follows, giving both choices comma-separated.
        final RequestAcknowledgementUIOption requestAck = new RequestAcknowledgementUIOption("packagingOption.ebxml2.request.acknowledgements",
                                                                                             REQUEST_ACK,
                                                                                             "list",
                                                                                             UNSIGNED + ',' + SIGNED,
                                                                                             "hilfe_header_ack",
                                                                                             "packagingOption.ebxml2.request.acknowledgements",
                                                                                             "packagingOption.agreement.help.ebxml2.request.acknowledgements",
                                                                                             "packagingOption.profile.help.ebxml2.request.acknowledgements",
                                                                                             UIOption.RECEIVER);
        // Validation values are narrowed to SIGNED alone, one of the two choices in the list
        // default above.
        requestAck.setValuesForValidation(new String[] { SIGNED });
        // The only option set to BOTH; every other option that gets a visibility call is set to
        // OUTBOUND.
        requestAck.setVisibility(UIOption.VISIBILITY.BOTH);
        // The default is the configured service default and may be null when the UIConfig has no
        // entry for SERVICE; service type, action and CPA id below follow the same rule.
        final UIOption service = new UIOption("packagingOption.ebxml2.service",
                                              SERVICE,
                                              "string",
                                              _defaultService,
                                              "hilfe_header_service",
                                              "packagingOption.ebxml2.service",
                                              "packagingOption.agreement.help.ebxml2.service",
                                              "packagingOption.profile.help.ebxml2.service",
                                              UIOption.NONE,
                                              false);
        service.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        // Unlike service, it passes an extra trailing true after false, the same trailing pair
        // used by the role and attachment-role options.
        final UIOption serviceType = new UIOption("packagingOption.ebxml2.servicetype",
                                                  SERVICE_TYPE,
                                                  "string",
                                                  _defaultServiceType,
                                                  "hilfe_header_servicetype",
                                                  "packagingOption.ebxml2.servicetype",
                                                  "packagingOption.agreement.help.ebxml2.servicetype",
                                                  "packagingOption.profile.help.ebxml2.servicetype",
                                                  UIOption.NONE,
                                                  false,
                                                  true);
        serviceType.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        final UIOption action = new UIOption("packagingOption.ebxml2.action",
                                             ACTION,
                                             "string",
                                             _defaultAction,
                                             "hilfe_header_action",
                                             "packagingOption.ebxml2.action",
                                             "packagingOption.agreement.help.ebxml2.action",
                                             "packagingOption.profile.help.ebxml2.action",
                                             UIOption.NONE,
                                             false);
        action.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        // Starts with a fixed TRUE default and RECEIVER rather than NONE, as syncReply does below.
        final UIOption duplicateElimination = new UIOption("packagingOption.ebxml2.duplicateelimination",
                                                           DUPLICATE_ELIMINATION,
                                                           "boolean",
                                                           TRUE,
                                                           "hilfe_header_duplicateelimination",
                                                           "packagingOption.ebxml2.duplicateelimination",
                                                           "packagingOption.agreement.help.ebxml2.duplicateelimination",
                                                           "packagingOption.profile.help.ebxml2.duplicateelimination",
                                                           UIOption.RECEIVER);
        duplicateElimination.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        final UIOption syncReply = new UIOption("packagingOption.ebxml2.syncreply",
                                                SYNC_REPLY,
                                                "boolean",
                                                TRUE,
                                                "hilfe_header_syncreply",
                                                "packagingOption.ebxml2.syncreply",
                                                "packagingOption.agreement.help.ebxml2.syncreply",
                                                "packagingOption.profile.help.ebxml2.syncreply",
                                                UIOption.RECEIVER);
        syncReply.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        final UIOption cpaId = new UIOption("packagingOption.ebxml2.cpaid",
                                            CPA_ID,
                                            "string",
                                            _defaultCpaId,
                                            "hilfe_header_cpaid",
                                            "packagingOption.ebxml2.cpaid",
                                            "packagingOption.agreement.help.ebxml2.cpaid",
                                            "packagingOption.profile.help.ebxml2.cpaid",
                                            UIOption.NONE,
                                            false);
        cpaId.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        // The role options take a fixed empty default instead of a config lookup and pass null
        // where the earlier options pass a packagingOption.profile.help key; roleFrom and roleTo
        // differ only in their first key and path.
        final UIOption roleFrom = new UIOption("packagingOption.ebxml2.role.from",
                                               ROLE_FROM,
                                               "string",
                                               "",
                                               "hilfe_header_role",
                                               "packagingOption.ebxml2.role",
                                               "packagingOption.agreement.help.ebxml2.role",
                                               null,
                                               UIOption.NONE,
                                               false,
                                               true);
        roleFrom.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        final UIOption roleTo = new UIOption("packagingOption.ebxml2.role.to",
                                             ROLE_TO,
                                             "string",
                                             "",
                                             "hilfe_header_role",
                                             "packagingOption.ebxml2.role",
                                             "packagingOption.agreement.help.ebxml2.role",
                                             null,
                                             UIOption.NONE,
                                             false,
                                             true);
        roleTo.setVisibility(UIOption.VISIBILITY.OUTBOUND);
        // The three attachment-role options differ only in their first key, path and configured
        // default, and share all remaining keys; like the role options, they pass null instead of
        // a profile help key and get no visibility call.
        final UIOption attachmentRolePayload = new UIOption("packagingOption.ebxml2.attachment.role.payload",
                                                            ATTACHMENT_ROLE_PAYLOAD,
                                                            "string",
                                                            _defaultAttachmentRolePayload,
                                                            "hilfe_header_role_attachment",
                                                            "packagingOption.ebxml2.attachment.role",
                                                            "packagingOption.agreement.help.ebxml2.attachment.role",
                                                            null,
                                                            UIOption.NONE,
                                                            false,
                                                            true);
        final UIOption attachmentRoleSignature = new UIOption("packagingOption.ebxml2.attachment.role.signature",
                                                              ATTACHMENT_ROLE_SIGNATURE,
                                                              "string",
                                                              _defaultAttachmentRoleSignature,
                                                              "hilfe_header_role_attachment",
                                                              "packagingOption.ebxml2.attachment.role",
                                                              "packagingOption.agreement.help.ebxml2.attachment.role",
                                                              null,
                                                              UIOption.NONE,
                                                              false,
                                                              true);
        final UIOption attachmentRoleOther = new UIOption("packagingOption.ebxml2.attachment.role.other",
                                                          ATTACHMENT_ROLE_OTHER,
                                                          "string",
                                                          _defaultAttachmentRoleOther,
                                                          "hilfe_header_role_attachment",
                                                          "packagingOption.ebxml2.attachment.role",
                                                          "packagingOption.agreement.help.ebxml2.attachment.role",
                                                          null,
                                                          UIOption.NONE,
                                                          false,
                                                          true);
        // This order is the order every caller of getUIOptions sees.
        return new UIOption[] { xmlSignature,
                                requestAck,
                                service,
                                serviceType,
                                action,
                                duplicateElimination,
                                syncReply,
                                cpaId,
                                roleFrom,
                                roleTo,
                                attachmentRolePayload,
                                attachmentRoleSignature,
                                attachmentRoleOther };
    }

    /**
     * Returns the OptionType default for packageId plus optionPath, or null when the UIConfig has
     * no OptionType there; for example, a config without /CpaId leaves _defaultCpaId null, so
     * getDefaultCpaId returns null.
     */
    private String getDefaultOptionValue(final String packageId, final String optionPath) {
        final OptionType optionType = _uiConfig.getPackageOptionConfig(packageId, optionPath);
        if (optionType != null) {
            return (optionType.getDefaultValue());
        }
        return null;
    }

    /**
     * Returns the internal array itself, not a copy, so every caller shares the same array and
     * option instances.
     */
    public UIOption[] getUIOptions() {
        return _uiOptions;
    }

    /**
     * Each default getter returns the value captured at construction, which is null when no config
     * entry existed.
     */
    public String getDefaultCpaId() {
        return _defaultCpaId;
    }

    public String getDefaultAction() {
        return _defaultAction;
    }

    public String getDefaultService() {
        return _defaultService;
    }

    public String getDefaultServiceType() {
        return _defaultServiceType;
    }

    public String getDefaultAttachmentRolePayload() {
        return _defaultAttachmentRolePayload;
    }

    public String getDefaultAttachmentRoleSignature() {
        return _defaultAttachmentRoleSignature;
    }

    public String getDefaultAttachmentRoleOther() {
        return _defaultAttachmentRoleOther;
    }

}
