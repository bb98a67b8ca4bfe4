/*
 * Builds the messenger's startup configuration: party id types, inbound and outbound filter
 * pipelines, ebXML 2.0 service handler entries and agreement template bundles. The container calls
 * init once after construction, and each init step reads a properties file through
 * ConfigResourceService or falls back to built-in values. Party id types and service entries then
 * also read files named in manifests of add-on jars, and the default template id can come from a
 * manifest too. Agreement templates are kept twice: as a map of bundles by id, and as a list of
 * public and private items that is rebuilt when the database timestamp for "agreement_templates"
 * is later than a custom item's time. Most getters return unmodifiable views, but the template
 * list is handed out as the live list.
 */
package de.seldadex.xmlpipe.config;

import de.callalor.xmlpipe.rest.cpa.AgreementTemplateListItemDto;
import de.seldadex.xmlpipe.listener.ebxml2.BaseEbXml2Service;
import de.seldadex.xmlpipe.listener.ebxml2.MessengerService;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.filter.CompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.ContentRuleFilter;
import de.seldadex.xmlpipe.messenger.filter.CustomValidationFilter;
import de.seldadex.xmlpipe.messenger.filter.DecompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.DecryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.EncryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.MessageMulticastInboundFilter;
import de.seldadex.xmlpipe.messenger.filter.MessageMulticastOutboundFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureCreationFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureVerificationFilter;
import de.seldadex.xmlpipe.messenger.filter.ValidationFilter;
import de.seldadex.xmlpipe.messenger.filter.XmlModificationFilter;
import de.seldadex.xmlpipe.messenger.filter.eda.XMLSecInboundFilter;
import de.seldadex.xmlpipe.messenger.filter.eda.XMLSecOutboundFilter;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no lock except in checkForAgreementTemplatesRefresh, so the template map and list are
 * mutated by the public add, remove and refresh methods without further coordination.
 */
public class DistributionConfigFinder {

    public static final String CUSTOM_PARTY_ID_TYPES_PROPERTIES_FILE = "partyIDTypes.properties";
    public static final String MANIFEST_ATTRIBUTE_PARTY_ID_TYPES_PROPERTIES_FILE = "Party-Id-Types-Properties-File";

    public static final String PARTY_ID_TYPE_URI = "URI";
    public static final String PARTY_ID_TYPE_AS2 = "AS2-Name";
    public static final String PARTY_ID_TYPE_AS3 = "AS3-Name";
    public static final String PARTY_ID_TYPE_EMAIL = "E-Mail";

    public static final String CUSTOM_PIPELINES_PROPERTIES_FILE = "messengerPipelines.properties";
    public static final String DEFAULT_PIPELINE_ID = "Messenger 2.1";
    /**
     * Inbound filter class names in listed order, mirroring the outbound list: decryption and
     * decompression come first here where encryption and compression come last outbound. initPipes
     * stores this same array instance in the map, not a copy.
     */
    public static final String[] DEFAULT_INBOUND_PIPE = new String[]{
            DecryptionFilter.class.getCanonicalName(),
            DecompressionFilter.class.getCanonicalName(),
            SignatureVerificationFilter.class.getCanonicalName(),
            XMLSecInboundFilter.class.getCanonicalName(),
            ValidationFilter.class.getCanonicalName(),
            CustomValidationFilter.class.getCanonicalName(),
            ContentRuleFilter.class.getCanonicalName(),
            XmlModificationFilter.class.getCanonicalName(),
            MessageMulticastInboundFilter.class.getCanonicalName()
    };
    public static final String[] DEFAULT_OUTBOUND_PIPE = new String[]{
            XmlModificationFilter.class.getCanonicalName(),
            ValidationFilter.class.getCanonicalName(),
            CustomValidationFilter.class.getCanonicalName(),
            MessageMulticastOutboundFilter.class.getCanonicalName(),
            ContentRuleFilter.class.getCanonicalName(),
            XMLSecOutboundFilter.class.getCanonicalName(),
            SignatureCreationFilter.class.getCanonicalName(),
            CompressionFilter.class.getCanonicalName(),
            EncryptionFilter.class.getCanonicalName()
    };

    public static final String CUSTOM_EBXML20_SERVICES_PROPERTIES_FILE = "messengerServices.properties";
    public static final String MANIFEST_ATTRIBUTE_EBXML20_SERVICES_PROPERTIES_FILE = "EbXml20-Services-Properties-File";
    /**
     * Catch-all entry for any service, type and action with MessengerService as handler, used only
     * when the custom services file cannot be read.
     */
    EbXml20ServiceConfig DEFAULT_MESSAGE_SERVICE =
            new EbXml20ServiceConfig("*", "*", "*", MessengerService.class.getCanonicalName());
    /**
     * Entry for the ebMS service URN with any type and action, handled by BaseEbXml2Service; added
     * before the catch-all in the same fallback path.
     */
    EbXml20ServiceConfig DEFAULT_SIGNAL_SERVICE =
            new EbXml20ServiceConfig("urn:oasis:names:tc:ebxml-msg:service", "*", "*",
                    BaseEbXml2Service.class.getCanonicalName());

    public static final String MANIFEST_ATTRIBUTE_DEFAULT_AGREEMENT_TEMPLATE_ID = "Default-Agreement-Template-ID";
    public static final String PROPERTY_DEFAULT_AGREEMENT_TEMPLATE_ID = "callalor.messenger.agreement.default_template_id";

    private static final Log LOG = LogFactory.getFactory().getInstance("Messenger.DistributionConfigFinder");
    /**
     * Group 2 is the template id, for example a URL file path ending in
     * "agreementTemplates/EbXml20_public.vm" yields "EbXml20"; group 1 is whatever precedes the
     * folder, such as a jar path.
     */
    public static final Pattern AGREEMENT_TEMPLATE_PATTERN =
            Pattern.compile("(.*)agreementTemplates/(.*)_public\\.vm");
    private static final String AGREEMENT_TEMPLATES = "agreementTemplates";

    private List<String> partyIdTypes;
    private List<String> defaultPartyIdTypes;
    /**
     * Pipeline id to filter class names; the inbound and outbound maps always hold the same keys
     * because readPipelines and initPipes put into both together.
     */
    private Map<String, String[]> inboundPipes;
    private Map<String, String[]> outboundPipes;
    private List<EbXml20ServiceConfig> ebXml20ServiceConfigs;
    /**
     * Template id to bundle, replaced with a fresh map by every initAgreementTemplateIds run.
     */
    private Map<String, AgreementTemplateBundle> agreementTemplateBundles;
    private String defaultAgreementTemplateId;
    /**
     * Two items per bundle (public and private) plus items added by callers;
     * buildAgreementTemplateListItems only appends, so a rebuild must clear it first.
     */
    private List<AgreementTemplateListItemDto> agreementTemplateList;
    private final IServerConfigBean serverConfigBean;
    private final AddOnInfoReader addOnInfoReader;
    /**
     * Add-on infos read in init; appended, so calling init twice would list each add-on twice.
     */
    private final List<AddOn> configNames;
    private final ConfigResourceService configResourceService;
    private final IMessengerProperties messengerProperties;
    private final MessengerConfigDAO messengerConfigDAO;


    /**
     * Only configNames and agreementTemplateList exist after construction; the other collections
     * stay null until init runs, so their getters fail before that.
     */
    public DistributionConfigFinder(final IServerConfigBean serverConfigBean,
                                    final AddOnInfoReader addOnInfoReader,
                                    final ConfigResourceService configResourceService,
                                    final IMessengerProperties messengerProperties,
                                    final MessengerConfigDAO messengerConfigDAO) {
        this.messengerProperties = messengerProperties;
        this.configNames = new ArrayList<>();
        this.serverConfigBean = serverConfigBean;
        this.configResourceService = configResourceService;
        this.addOnInfoReader = addOnInfoReader;
        this.messengerConfigDAO = messengerConfigDAO;
        this.agreementTemplateList = new ArrayList<>();
    }

    /**
     * Runs the five setup steps once after injection; each step builds its result locally and then
     * assigns the field, except the add-on list, which is appended to.
     */
    @PostConstruct
    public void init() {
        LOG.trace("init");
        initConfigVersions();
        initPartyIdTypes();
        initPipes();
        initEbXml20ServiceConfigs();
        initAgreementTemplateIds();
    }

    private void initConfigVersions() {
        this.configNames.addAll(addOnInfoReader.getAddOnInfos());
    }

    public Map<String, String[]> getInboundPipes() {
        return Collections.unmodifiableMap(inboundPipes);
    }

    public Map<String, String[]> getOutboundPipes() {
        return Collections.unmodifiableMap(outboundPipes);
    }

    public List<String> getPartyIdTypes() {
        return Collections.unmodifiableList(partyIdTypes);
    }

    public List<String> getDefaultPartyIdTypes() {
        return Collections.unmodifiableList(defaultPartyIdTypes);
    }

    public List<EbXml20ServiceConfig> getEbXml20ServiceConfigs() {
        return Collections.unmodifiableList(ebXml20ServiceConfigs);
    }

    /**
     * The custom file wins completely: if it yields at least one pipeline, the default "Messenger
     * 2.1" pipeline is not added at all, so a custom file defining only "A" leaves "A" as the sole
     * pipeline id.
     */
    private void initPipes() {
        Map<String, String[]> inboundPipes = new HashMap<>();
        Map<String, String[]> outboundPipes = new HashMap<>();
        // 1. custom pipelines
        try {
            readPipelines(inboundPipes, outboundPipes, CUSTOM_PIPELINES_PROPERTIES_FILE);

            // Logged whenever readPipelines returns normally, even if the file contained no usable
            // entry.
            LOG.info("Found custom pipeline configuration '" + CUSTOM_PIPELINES_PROPERTIES_FILE + "'.");
        } catch (IOException ex) {
            // ignore, if the properties file has not been found
        }
        // 2. standard pipeline from messenger
        if (inboundPipes.isEmpty() || outboundPipes.isEmpty()) {
            LOG.info("Using the default pipeline '" + DEFAULT_PIPELINE_ID + "'.");
            inboundPipes.put(DEFAULT_PIPELINE_ID, DEFAULT_INBOUND_PIPE);
            outboundPipes.put(DEFAULT_PIPELINE_ID, DEFAULT_OUTBOUND_PIPE);
        }

        this.inboundPipes = inboundPipes;
        this.outboundPipes = outboundPipes;
    }

    /**
     * Sets remove duplicates and keep natural string order, so the built-in types end up as
     * "AS2-Name", "AS3-Name", "E-Mail", "URI".
     */
    private void initPartyIdTypes() {
        SortedSet<String> partyIdTypes = new TreeSet<>();
        SortedSet<String> defaultPartyIdTypes = new TreeSet<>();
        // If the custom file is read, neither the built-in types nor any manifest-named file is
        // used; only an IOException from it leads to the fallback below.
        try {
            // 1. priority. custom party_id_types config partyIDTypes.properties
            readPartyIdTypes(partyIdTypes, defaultPartyIdTypes, CUSTOM_PARTY_ID_TYPES_PROPERTIES_FILE);
        } catch (IOException ioe) {
            LOG.debug("using default party_id_types");
            // 2. priority. messenger party id types config
            partyIdTypes.add(DistributionConfigFinder.PARTY_ID_TYPE_URI);
            partyIdTypes.add(DistributionConfigFinder.PARTY_ID_TYPE_EMAIL);
            partyIdTypes.add(DistributionConfigFinder.PARTY_ID_TYPE_AS2);
            partyIdTypes.add(DistributionConfigFinder.PARTY_ID_TYPE_AS3);

            // 3. priority. part_id_types properties file from the manifest attribute in configuration jar files
            List<String> propertiesFileNames =
                    getManifestAttributeValue(MANIFEST_ATTRIBUTE_PARTY_ID_TYPES_PROPERTIES_FILE);
            // Each manifest-named file adds to the same sets; a file that fails is logged and
            // skipped, and the remaining files are still read.
            for (String propertiesFileName : propertiesFileNames) {
                try {
                    readPartyIdTypes(partyIdTypes, defaultPartyIdTypes, propertiesFileName);
                } catch (Exception ex) {
                    LOG.error("Could not read the properties file '" + propertiesFileName + "'.");
                }
            }
        }

        // Defaults must also be allowed types. Example: allowed URI and E-Mail with default
        // AS2-Name leaves the set empty, the fallback adds URI, AS2-Name and AS3-Name, and
        // retainAll reduces it to URI only.
        defaultPartyIdTypes.retainAll(partyIdTypes);
        if (defaultPartyIdTypes.isEmpty()) {
            // nothing configured, no type allowed?
            defaultPartyIdTypes.add(DistributionConfigFinder.PARTY_ID_TYPE_URI);
            defaultPartyIdTypes.add(DistributionConfigFinder.PARTY_ID_TYPE_AS2);
            defaultPartyIdTypes.add(DistributionConfigFinder.PARTY_ID_TYPE_AS3);
            // If none of the three fallback types is allowed, the default list ends up empty.
            defaultPartyIdTypes.retainAll(partyIdTypes);
        }

        this.partyIdTypes = new ArrayList<>(partyIdTypes);
        this.defaultPartyIdTypes = new ArrayList<>(defaultPartyIdTypes);
    }

    /**
     * Same priority scheme as party id types: the custom file replaces everything, otherwise the
     * two defaults come first and manifest-named files are merged after them.
     */
    private void initEbXml20ServiceConfigs() {
        SortedSet<EbXml20ServiceConfig> ebXml20ServiceConfigs = new TreeSet<>();
        try {
            // 1. priority. custom ebxml 2.0 service config messengerServices.properties
            readEbXml20ServiceConfigs(ebXml20ServiceConfigs, CUSTOM_EBXML20_SERVICES_PROPERTIES_FILE);
        } catch (IOException ioe) {
            LOG.debug("using default ebXML2 service configuration.");
            // 2. priority. default signal and messenger ebxml 2.0 service config
            ebXml20ServiceConfigs.add(DEFAULT_SIGNAL_SERVICE);
            ebXml20ServiceConfigs.add(DEFAULT_MESSAGE_SERVICE);

            // 3. priority. custom ebxml 2.0 service config from the manifest attribute in configuration jar files
            List<String> propertiesFileNames =
                    getManifestAttributeValue(MANIFEST_ATTRIBUTE_EBXML20_SERVICES_PROPERTIES_FILE);
            for (String propertiesFileName : propertiesFileNames) {
                try {
                    readEbXml20ServiceConfigs(ebXml20ServiceConfigs, propertiesFileName);
                } catch (Exception ex) {
                    LOG.error("Could not read the properties file '" + propertiesFileName + "'.");
                }
            }
        }
        this.ebXml20ServiceConfigs = new ArrayList<>(ebXml20ServiceConfigs);
    }

    /**
     * Callers treat an IOException from here, such as for a file that is not found, as the file
     * being absent and switch to defaults.
     */
    private void readEbXml20ServiceConfigs(final SortedSet<EbXml20ServiceConfig> ebXml20ServiceConfigs,
                                           final String propertiesFileName) throws IOException {

        Map.Entry<URI, InputStream> resourceAsStream = configResourceService.getResource(propertiesFileName);
        try (InputStream inputStream = resourceAsStream.getValue()) {
            LOG.info("Found EbXML 2.0 services configuration file '" + propertiesFileName + "': "
                    + resourceAsStream.getKey());
            Properties properties = new Properties();
            properties.load(inputStream);

            // properties in ascending number order (e.g. callalor.ebxml2.1.handler )
            int i = 1;
            // Reads numbered entries from 1 upward and stops at the first index without a handler,
            // so with entries 1, 2 and 4 entry 4 is never read; a missing service, type or action
            // becomes "*".
            while (true) {
                String handler = properties.getProperty("callalor.ebxml2." + i + ".handler");
                String service = properties.getProperty("callalor.ebxml2." + i + ".service", "*");
                String type = properties.getProperty("callalor.ebxml2." + i + ".type", "*");
                String action = properties.getProperty("callalor.ebxml2." + i + ".action", "*");
                if (handler == null) {
                    break;
                }

                EbXml20ServiceConfig property = new EbXml20ServiceConfig(service, type, action,
                        handler);
                // Uniqueness is decided by the TreeSet's ordering of EbXml20ServiceConfig, and the
                // first entry added wins.
                if (ebXml20ServiceConfigs.add(property)) {
                    LOG.info("Added EbXML 2.0 service configuration: " + property);
                } else {
                    LOG.warn("Ignored duplicate EbXML 2.0 service configuration: " + property
                            + ". Action, service and type is unique.");
                }
                i++;
            }
        }
    }

    private boolean isBlank(final String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Numbered entries from 1 upward; reading ends at the first index with no id property, not at
     * the first unusable entry.
     */
    private void readPipelines(final Map<String, String[]> inboundPipes,
                               final Map<String, String[]> outboundPipes,
                               final String propertiesFileName)
            throws IOException {

        Map.Entry<URI, InputStream> resourceAsStream = configResourceService.getResource(propertiesFileName);
        try (InputStream inputStream = resourceAsStream.getValue()) {
            LOG.info("Found pipeline configuration file '" + propertiesFileName + "': " + resourceAsStream.getKey());
            Properties properties = new Properties();
            properties.load(inputStream);

            // properties in ascending number order (e.g. messenger.pipeline.1.id )
            int i = 1;
            while (true) {
                String pipelineId = properties.getProperty("messenger.pipeline." + i + ".id");
                String pipelineInbound = properties.getProperty("messenger.pipeline." + i + ".inbound");
                String pipelineOutbound = properties.getProperty("messenger.pipeline." + i + ".outbound");
                if (pipelineId == null) {
                    // no further property
                    return;
                }

                // An entry with a blank id, inbound or outbound value is skipped, but the counter
                // still advances so later entries are read.
                if (!isBlank(pipelineId) && !isBlank(pipelineInbound) && !isBlank(pipelineOutbound)) {
                    if (!inboundPipes.containsKey(pipelineId) && !outboundPipes.containsKey(pipelineId)) {
                        // Filter lists are split on ";" without trimming, for example "a.B;c.D"
                        // gives two class names, while "a.B; c.D" keeps the leading space.
                        inboundPipes.put(pipelineId, pipelineInbound.split(";"));
                        outboundPipes.put(pipelineId, pipelineOutbound.split(";"));
                    } else {
                        LOG.warn("Ignored duplicate definition of the pipeline '"
                                + pipelineId + "'.");
                    }
                }
                i++;
            }
        }
    }

    private void readPartyIdTypes(final SortedSet<String> partyIdTypes,
                                  final SortedSet<String> defaultPartyIdTypes,
                                  final String propertiesFileName)
            throws IOException {
        Map.Entry<URI, InputStream> resourceAsStream = configResourceService.getResource(propertiesFileName);
        try (InputStream inputStream = resourceAsStream.getValue()) {
            LOG.info("Found partyid configuration file '" + propertiesFileName + "': " + resourceAsStream.getKey());
            Properties properties = new Properties();
            properties.load(inputStream);
            // Keys are matched by prefix, so any "partyid.type." key adds its value as an allowed
            // type and any key starting with "partyid.default" adds a default; the key suffix and
            // file order do not matter.
            for (String key : properties.stringPropertyNames()) {
                if (key.startsWith("partyid.type.")) {
                    partyIdTypes.add(properties.getProperty(key));
                } else if (key.startsWith("partyid.default")) {
                    defaultPartyIdTypes.add(properties.getProperty(key));
                }
            }
        }
    }

    /**
     * Collects at most one value per jar, taken from the main manifest attributes of .jar files
     * (any letter case) directly inside the add-ons config folder; unreadable jars are logged and
     * skipped.
     */
    private List<String> getManifestAttributeValue(final String attributeName) {
        List<String> values = new ArrayList<>();
        File addonConfigFolder = serverConfigBean.getAddonsConfigsFolder();
        if (addonConfigFolder.exists()) {
            // File.listFiles guarantees no order, so the order of the returned values follows the
            // folder listing.
            File[] jarFiles = addonConfigFolder.listFiles((dir, name) -> addonConfigFolder.equals(dir)
                    && name.toLowerCase().endsWith(".jar"));

            for (File configJar : jarFiles) {
                try (JarFile jarFile = new JarFile(configJar)) {
                    Manifest manifest = jarFile.getManifest();
                    if (manifest != null) {
                        Attributes attributes = manifest.getMainAttributes();
                        String attributeValue = attributes.getValue(attributeName);
                        if (attributeValue != null) {
                            values.add(attributeValue);
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Could not read manifest of the file '" + configJar + "'.", e);
                }
            }
        }
        return values;
    }

    public List<AddOn> getAddOns() {
        return Collections.unmodifiableList(configNames);
    }

    public String getDefaultAgreementTemplateId() {
        return defaultAgreementTemplateId;
    }

    /**
     * Throws IllegalArgumentException for an id with no bundle instead of returning null.
     */
    public AgreementTemplateBundle getAgreementTemplateBundle(final String agreementTemplateId) {
        final AgreementTemplateBundle agreementTemplateBundle = agreementTemplateBundles.get(agreementTemplateId);
        if (Objects.isNull(agreementTemplateBundle)) {
            throw new IllegalArgumentException("No agreement template found for id '"
                    + agreementTemplateId + "'");
        } else {
            return agreementTemplateBundle;
        }
    }

    /**
     * Returns a sorted snapshot; later refreshes or removals do not change it.
     */
    public SortedSet<String> getAgreementTemplateIds() {
        return new TreeSet<>(agreementTemplateBundles.keySet());
    }

    /**
     * Runs the timestamp check first, so this call may rebuild the list before returning it.
     */
    public List<AgreementTemplateListItemDto> getAgreementTemplateList() {
        checkForAgreementTemplatesRefresh();
        return agreementTemplateList;
    }

    /**
     * Custom items built by buildAgreementTemplateListItems take the same database timestamp, so
     * right after a build nothing is older and no refresh happens; once the stored timestamp
     * advances, any custom item is older and the whole set is rebuilt. Without custom items the
     * list is never refreshed here.
     */
    public synchronized void checkForAgreementTemplatesRefresh() {
        Long timestampByConfigType = messengerConfigDAO.getTimestampAsLongByConfigType("agreement_templates");
        boolean isNewer = agreementTemplateList.stream()
                .filter(AgreementTemplateListItemDto::getIsCustom)
                .anyMatch(item -> item.getLastModified().toInstant().toEpochMilli() < timestampByConfigType);

        if (isNewer) {
            refreshAgreementTemplates();
        }
    }

    /**
     * Clearing the list is required because the rebuild only appends; the old bundle map is
     * cleared and then replaced by a new map, and the default id and sample files are redone as
     * well.
     */
    public void refreshAgreementTemplates() {
        LOG.info("Agreement templates have been updated. Refreshing the list.");
        agreementTemplateBundles.clear();
        agreementTemplateList.clear();
        initAgreementTemplateIds();
    }

    /**
     * Replaces only the item with the same id and the same visibility, so adding ("Foo", public)
     * overwrites an existing ("Foo", public) but leaves ("Foo", private) in place; the item's time
     * is now, which a later stored timestamp makes older and so triggers a refresh on the next
     * check.
     */
    public void addTemplateToList(final String agreementTemplateId, boolean isPublic) {
        final AgreementTemplateListItemDto newTemplate =
                new AgreementTemplateListItemDto()
                        .setAgreementTemplateId(agreementTemplateId)
                        .setIsPublic(isPublic)
                        .setIsCustom(true)
                        .setLastModified(System.currentTimeMillis());

        // Find the template if it exists to replace it
        for (int i = 0; i < agreementTemplateList.size(); i++) {
            AgreementTemplateListItemDto existingTemplate = agreementTemplateList.get(i);
            if (existingTemplate.getAgreementTemplateId().equals(agreementTemplateId)
                    && existingTemplate.getIsPublic().booleanValue() == isPublic) {
                agreementTemplateList.set(i, newTemplate);
                return;
            }
        }

        // If no template found, add the new one
        agreementTemplateList.add(newTemplate);
    }

    /**
     * Appends without looking for an existing item with the same id and visibility; lastModified
     * must not be null because toMillis is called on it.
     */
    public void addDefaultTemplateToList(final String agreementTemplateId,
                                         final Boolean isPublic,
                                         final FileTime lastModified) {
        final AgreementTemplateListItemDto defaultTemplateDto =
                new AgreementTemplateListItemDto()
                        .setAgreementTemplateId(agreementTemplateId)
                        .setIsPublic(isPublic)
                        .setIsCustom(false)
                        .setLastModified(lastModified.toMillis());

        agreementTemplateList.add(defaultTemplateDto);
    }

    /**
     * Does not run the refresh check; a null isPublic matches nothing, so the result is null.
     */
    public AgreementTemplateListItemDto getAgreementTemplateListItem(String agreementTemplateId, Boolean isPublic) {
        return agreementTemplateList.stream()
                .filter(dto -> dto.getAgreementTemplateId().equals(agreementTemplateId))
                .filter(dto -> dto.getIsPublic().equals(isPublic))
                .findFirst()
                .orElse(null);
    }

    /**
     * Bundles must be found first because sample creation iterates them; findAllTemplates also
     * appends the list items as a side effect.
     */
    private void initAgreementTemplateIds() {
        agreementTemplateBundles = findAllTemplates();
        defaultAgreementTemplateId = determineDefaultTemplateId();

        try {
            createAgreementTemplateSamples();
        } catch (IOException e) {
            // Only failures to create the folder reach here; errors for single sample files are
            // logged inside createSampleFor.
            LOG.error("Could not create samples for default agreement templates.", e);
        }
    }

    /**
     * Touches only the list; the bundle map keeps the id until removeAgreementTemplateBundle is
     * called.
     */
    public void removeAgreementTemplateListItem(final String agreementTemplateId, final Boolean isPublic) {
        agreementTemplateList.removeIf(dto ->
                dto.getAgreementTemplateId().equals(agreementTemplateId)
                        && dto.getIsPublic().equals(isPublic));
    }

    /**
     * Touches only the map; list items for the id remain until removed separately or a refresh
     * rebuilds the list.
     */
    public void removeAgreementTemplateBundle(final String agreementTemplateId) {
        agreementTemplateBundles.remove(agreementTemplateId);
    }

    private void createAgreementTemplateSamples() throws IOException {
        final Path agreementTemplatesFolder =
                Path.of(serverConfigBean.getConfigFolder().getAbsolutePath(), AGREEMENT_TEMPLATES);
        // createDirectory creates a single level, so the config folder itself must already exist.
        if (Files.notExists(agreementTemplatesFolder)) {
            Files.createDirectory(agreementTemplatesFolder);
        }

        // Writes samples for both the public and the private template of every bundle, for each
        // resource ConfigResourceService returns for that path.
        this.agreementTemplateBundles.forEach((agreementTemplateId, agreementTemplateBundle)
                -> {
            configResourceService.getResources(agreementTemplateBundle.getAgreementTemplate()).entrySet()
                    .forEach(url -> createSampleFor(agreementTemplateId, url,
                            getSamplePath(agreementTemplateBundle.getAgreementTemplate())));

            configResourceService.getResources(agreementTemplateBundle.getAgreementPrivateTemplate()).entrySet()
                    .forEach(url -> createSampleFor(agreementTemplateId, url,
                            getSamplePath(agreementTemplateBundle.getAgreementPrivateTemplate())));
        });
    }

    private void createSampleFor(final String agreementTemplateId,
                                 final Map.Entry<URI, InputStream> entry,
                                 final Path samplePath) {
        try {

            // Only templates served from a jar get a sample; templates already present as plain
            // files are skipped.
            if (!"jar".equalsIgnoreCase(entry.getKey().toURL().getProtocol())) {
                return;
            }

            URLConnection urlConnection = entry.getKey().toURL().openConnection();
            // URLConnection reports 0 when the time is unknown, and 0 is then used as the sample's
            // time.
            FileTime originLasModified = FileTime.fromMillis(urlConnection.getLastModified());

            //Replace the file if it doesn't exist or if the timestamp is different
            if (!Files.exists(samplePath)
                    || Files.getLastModifiedTime(samplePath).compareTo(originLasModified) != 0) {
                try (InputStream inputStream = entry.getValue()) {
                    Files.write(samplePath, inputStream.readAllBytes());
                }
                Files.setLastModifiedTime(samplePath, originLasModified);
            }
        } catch (IOException e) {
            LOG.error("Could not store sample for agreement template '"
                    + agreementTemplateId + "'.", e);
        }
    }

    /**
     * Assumes the path ends in ".vm", which holds for bundle paths:
     * "agreementTemplates/EbXml20_public.vm" becomes
     * "<config>/agreementTemplates/EbXml20_public_sample.vm".
     */
    private Path getSamplePath(final String relativePath) {
        return Paths.get(serverConfigBean.getConfigFolder().getAbsolutePath(),
                relativePath.substring(0, relativePath.length() - ".vm".length()
                ) + "_sample.vm");
    }

    /**
     * A non-blank messenger property wins over manifests; the chosen id is not checked against the
     * found bundles.
     */
    private String determineDefaultTemplateId() {
        String customTemplateId = messengerProperties.getProperty(PROPERTY_DEFAULT_AGREEMENT_TEMPLATE_ID);
        if (StringUtils.isNotBlank(customTemplateId)) {
            return customTemplateId;
        }

        List<String> defaultAgreementTemplateIds =
                getManifestAttributeValue(MANIFEST_ATTRIBUTE_DEFAULT_AGREEMENT_TEMPLATE_ID);
        switch (defaultAgreementTemplateIds.size()) {
            case 0:
                return "EbXml20";
            case 1:
                return defaultAgreementTemplateIds.getFirst();
            // With several add-ons naming a default, the last in folder listing order wins, and
            // that order is not guaranteed.
            default:
                LOG.info("Multiple definition of default agreement template id found in AddOns. Using the last one.");
                return defaultAgreementTemplateIds.get(defaultAgreementTemplateIds.size() - 1);
        }
    }

    /**
     * Finds every "*_public.vm" template and keeps an id only if its "_private.vm" counterpart
     * resolves; when two public files give the same id, the later put overwrites the earlier.
     */
    private Map<String, AgreementTemplateBundle> findAllTemplates() {
        Map<String, AgreementTemplateBundle> result = new HashMap<>();
        Map<URI, InputStream> agreementTemplates =
                configResourceService.getResources("agreementTemplates/*_public.vm");

        agreementTemplates.entrySet().forEach(templateUrl -> {
            LOG.debug("Found the following agreement template file: " + templateUrl);
            String id = null;
            try {
                String filePath = templateUrl.getKey().toURL().getFile();
                Matcher matcher = AGREEMENT_TEMPLATE_PATTERN.matcher(filePath);
                if (matcher.find()) {
                    id = matcher.group(2);
                    String agreementTemplate = String.format("agreementTemplates/%s_public.vm", id);
                    String agreementPrivateTemplate = String.format("agreementTemplates/%s_private.vm", id);
                    // Called only to prove the private template exists: an IOException here skips
                    // the bundle for this id and logs a warning.
                    configResourceService.getResource(agreementPrivateTemplate);
                    result.put(id, new AgreementTemplateBundle(id, agreementTemplate,
                            agreementPrivateTemplate));
                    LOG.info("Found agreement template '" + id + "'.");
                }
            } catch (IOException e) {
                LOG.warn("No agreement private template found for id '" + id + "': " + e);
            }
        });
        buildAgreementTemplateListItems(result);
        return result;
    }

    /**
     * A template counts as custom when a file exists at the same relative path under the config
     * folder, for example "<config>/agreementTemplates/Foo_public.vm". The public item is added
     * before the private one, and because the map is a HashMap the order between ids is not fixed.
     */
    private void buildAgreementTemplateListItems(Map<String, AgreementTemplateBundle> agreementTemplateBundles) {
        String configPath = serverConfigBean.getConfigFolder().getAbsolutePath();

        agreementTemplateBundles.forEach((id, agreementTemplateBundle) -> {
            try {
                // If either resource cannot be resolved, neither item for this id is added.
                Map.Entry<URI, InputStream> publicUrl =
                        configResourceService.getResource(agreementTemplateBundle.getAgreementTemplate());
                Map.Entry<URI, InputStream> privateUrl =
                        configResourceService.getResource(agreementTemplateBundle.getAgreementPrivateTemplate());

                Path publicFilePath = Paths.get(configPath, agreementTemplateBundle.getAgreementTemplate());
                Path privateFilePath = Paths.get(configPath, agreementTemplateBundle.getAgreementPrivateTemplate());

                Boolean publicIsCustom = Files.exists(publicFilePath);
                Boolean privateIsCustom = Files.exists(privateFilePath);

                FileTime publicFileLastModified = getFileLastModified(publicUrl.getKey().toURL(), publicIsCustom);
                FileTime privateFileLastModified = getFileLastModified(privateUrl.getKey().toURL(),
                        privateIsCustom);

                agreementTemplateList.add(createAgreementTemplateListItemDto(id,
                        true, publicIsCustom, publicFileLastModified));
                agreementTemplateList.add(createAgreementTemplateListItemDto(id,
                        false, privateIsCustom, privateFileLastModified));
            } catch (IOException e) {
                LOG.warn("Could not build agreement template list item for id '" + id + "': " + e);
            }
        });
    }

    /**
     * Custom files all take the single database timestamp for "agreement_templates", jar entries
     * take the connection's time, and other URLs take the file system's time; a URL that cannot
     * become a URI yields null.
     */
    public FileTime getFileLastModified(URL url, Boolean isCustom) throws IOException {
        if (isCustom) {
            return FileTime.fromMillis(messengerConfigDAO.getTimestampAsLongByConfigType("agreement_templates"));
        }

        if ("jar".equalsIgnoreCase(url.getProtocol())) {
            URLConnection urlConnection = url.openConnection();
            return FileTime.fromMillis(urlConnection.getLastModified());
        }

        try {
            return Files.getLastModifiedTime(Paths.get(url.toURI()));
        } catch (URISyntaxException e) {
            LOG.info("Could not convert url to URI", e);
            return null;
        }
    }

    /**
     * A null time is stored as 0, so the DTO never gets a null timestamp.
     */
    private AgreementTemplateListItemDto createAgreementTemplateListItemDto(String id, Boolean isPublic, Boolean isCustom, FileTime lastModified) {
        final AgreementTemplateListItemDto dto = new AgreementTemplateListItemDto();
        dto.setAgreementTemplateId(id);
        dto.setIsPublic(isPublic);
        dto.setIsCustom(isCustom);

        dto.setLastModified(lastModified != null
                ? lastModified.toMillis()
                : 0L);

        return dto;
    }
}
