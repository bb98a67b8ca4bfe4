/*
 * Loads the pipeline definitions, party id types and ebXML 2.0 service handlers once, from
 * properties files, and exposes them as read-only views. For each kind, init reads one fixed file
 * name through ConfigResourceService. Only when that file cannot be found or read does it fall
 * back to built-in values plus the files named by a manifest attribute of the jars in the add-on
 * configs folder. The add-on list comes from AddOnInfoReader, and every getter wraps a field that
 * init assigns, so the getters must be called after init.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.util.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DistributionConfigFinder implements IDistributionConfigFinder {
    private static Log LOG = LogFactory.getFactory().getInstance("Messenger.DistributionConfigFinder");

    private List<String> _partyIdTypes;
    private List<String> _defaultPartyIdTypes;
    private Map<String, String[]> _inboundPipes;
    private Map<String, String[]> _outboundPipes;
    private List<EbXml20ServiceConfig> _ebXml20ServiceConfigs;
    private final IServerConfigBean _serverConfigBean;

    private final AddOnInfoReader addOnInfoReader;

    /**
     * Filled only by initConfigVersions; a second init call would append the same add-ons again.
     */
    private final List<AddOn> _configNames = new ArrayList<>();

    private ConfigResourceService _configResourceService;

    public DistributionConfigFinder(IServerConfigBean serverConfigBean,
                                    AddOnInfoReader addOnInfoReader,
                                    ConfigResourceService configResourceService) {
        _serverConfigBean = serverConfigBean;
        _configResourceService = configResourceService;
        this.addOnInfoReader = addOnInfoReader;
    }

    @Override
    @PostConstruct
    public void init() {
        initConfigVersions();
        initPartyIdTypes();
        initPipes();
        initEbXml20ServiceConfigs();
    }

    private void initConfigVersions() {
        _configNames.addAll(addOnInfoReader.getAddOnInfos());
    }

    @Override
    public Map<String, String[]> getInboundPipes() {
        // Wrapping a field that init has not yet assigned throws NullPointerException.
        return Collections.unmodifiableMap(_inboundPipes);
    }

    @Override
    public Map<String, String[]> getOutboundPipes() {
        return Collections.unmodifiableMap(_outboundPipes);
    }

    @Override
    public List<String> getPartyIdTypes() {
        return Collections.unmodifiableList(_partyIdTypes);
    }

    @Override
    public List<String> getDefaultPartyIdTypes() {
        return Collections.unmodifiableList(_defaultPartyIdTypes);
    }

    @Override
    public List<EbXml20ServiceConfig> getEbXml20ServiceConfigs() {
        return Collections.unmodifiableList(_ebXml20ServiceConfigs);
    }

    @Override
    public Properties getCustomHibernateProperties() throws IOException {
        // Returns empty Properties when no hibernate.properties is found, whether the lookup threw
        // an IOException (logged at debug level) or returned no URL. An IOException while reading
        // a file that was opened still propagates.
        Properties properties = new Properties();

        InputStream in = null;
        URL url = null;
        try {
            try {
                // try to find custom hibernate configuration
                url = IOUtil.getResourceURL("hibernate.properties", LOG);
            } catch (IOException e) {
                LOG.debug(e.getMessage());
            }

            if (url != null) {
                LOG.info("Found hibernate configuration file 'hibernate.properties': " + url.toString());
                in = url.openStream();
                properties.load(in);
            }
        } finally
        {
            // Runs even when load fails; in is still null when no URL was found.
            IOUtil.closeStreamQuietly(in);
        }

        return properties;
    }

    private void initPipes() {
        Map<String, String[]> inboundPipes = new HashMap<>();
        Map<String, String[]> outboundPipes = new HashMap<>();

        try
        {
            // The fixed file takes precedence. Manifest-named files are read only if this call
            // throws IOException, meaning the file is in neither loader or cannot be read.
            readPipelines(inboundPipes, outboundPipes, "messengerPipelines.properties");
        }
        catch (IOException e)
        {
            // Yields one file name for each add-on jar that carries the attribute. All of them are
            // read into the same maps, so a pipeline id already defined by an earlier file is
            // ignored with a warning.
            List<String> propertiesFileNames = getManifestAttributeValue("Pipelines-Properties-File");
            for (String propertiesFileName : propertiesFileNames)
            {
                try
                {
                    readPipelines(inboundPipes, outboundPipes, propertiesFileName);
                }
                catch (Exception ex)
                {
                    LOG.error("Could not read the properties file '" + propertiesFileName + "'.");
                }
            }
        }

        // readPipelines fills both maps together, so in practice both are empty or neither is.
        // When they are empty, the default pipeline becomes the only entry.
        if (inboundPipes.isEmpty() || outboundPipes.isEmpty())
        {
            LOG.info("Using the default pipeline 'Messenger 2.1'.");
            inboundPipes.put("Messenger 2.1", DEFAULT_INBOUND_PIPE);
            outboundPipes.put("Messenger 2.1", DEFAULT_OUTBOUND_PIPE);
        }

        _inboundPipes = inboundPipes;
        _outboundPipes = outboundPipes;
    }

    private void initPartyIdTypes() {
        SortedSet<String> partyIdTypes = new TreeSet<>();
        SortedSet<String> defaultPartyIdTypes = new TreeSet<>();

        try
        {
            readPartyIdTypes(partyIdTypes, defaultPartyIdTypes, "partyIDTypes.properties");
        }
        catch (IOException e)
        {
            // The built-in types are added only on this fallback path; when
            // partyIDTypes.properties is read, that file alone decides the list.
            partyIdTypes.add("URI");
            partyIdTypes.add("E-Mail");
            partyIdTypes.add("AS2-Name");
            partyIdTypes.add("AS3-Name");

            List<String> propertiesFileNames = getManifestAttributeValue("Party-Id-Types-Properties-File");
            for (String propertiesFileName : propertiesFileNames)
            {
                try
                {
                    readPartyIdTypes(partyIdTypes, defaultPartyIdTypes, propertiesFileName);
                }
                catch (Exception ex)
                {
                    LOG.error("Could not read the properties file '" + propertiesFileName + "'.");
                }
            }
        }

        // Every default must also be a listed type. Example: with types {URI, GLN} and default X,
        // nothing is left, so the block below adds URI, AS2-Name and AS3-Name and intersects
        // again, giving just URI.
        defaultPartyIdTypes.retainAll(partyIdTypes);
        if (defaultPartyIdTypes.isEmpty())
        {
            defaultPartyIdTypes.add("URI");
            defaultPartyIdTypes.add("AS2-Name");
            defaultPartyIdTypes.add("AS3-Name");
            // If none of the three built-in defaults is a listed type, the default list stays
            // empty.
            defaultPartyIdTypes.retainAll(partyIdTypes);
        }

        // Iterating a TreeSet gives sorted lists without duplicates. On the fallback path with no
        // other files, the types come out as AS2-Name, AS3-Name, E-Mail, URI.
        _partyIdTypes = new ArrayList<>(partyIdTypes);
        _defaultPartyIdTypes = new ArrayList<>(defaultPartyIdTypes);
    }

    private void initEbXml20ServiceConfigs()
    {
        // Because this is a sorted set, entries that are equal under the config type's ordering
        // are kept once, and the list comes out in that order.
        SortedSet<EbXml20ServiceConfig> ebXml20ServiceConfigs = new TreeSet<>();
        try
        {
            readEbXml20ServiceConfigs(ebXml20ServiceConfigs, "messengerServices.properties");
        }
        catch (IOException e)
        {
            // DEFAULT_SIGNAL_SERVICE and DEFAULT_MESSAGE_SERVICE are added only on the fallback
            // path, before any manifest-named files, so they win over equal entries in those
            // files.
            ebXml20ServiceConfigs.add(DEFAULT_SIGNAL_SERVICE);
            ebXml20ServiceConfigs.add(DEFAULT_MESSAGE_SERVICE);

            List<String> propertiesFileNames = getManifestAttributeValue("EbXml20-Services-Properties-File");
            for (String propertiesFileName : propertiesFileNames)
            {
                try
                {
                    readEbXml20ServiceConfigs(ebXml20ServiceConfigs, propertiesFileName);
                }
                catch (Exception ex)
                {
                    LOG.error("Could not read the properties file '" + propertiesFileName + "'.");
                }
            }
        }

        _ebXml20ServiceConfigs = new ArrayList<>(ebXml20ServiceConfigs);
    }

    private void readEbXml20ServiceConfigs(SortedSet<EbXml20ServiceConfig> ebXml20ServiceConfigs, String propertiesFileName) throws IOException
    {
        // Throws IOException when the file exists in neither loader, which is how init detects a
        // missing file and falls back.
        URL url = _configResourceService.getResourceAsURL(propertiesFileName);
        try (InputStream in = url.openStream()) {
            LOG.info("Found EbXML 2.0 services configuration file '" + propertiesFileName + "': " + url.toString());

            Properties properties = new Properties();
            properties.load(in);

            // Entries are numbered from 1 and read until the first index that has no handler. A
            // gap ends the scan, so with handlers for 1, 2 and 4 only the first two are loaded. A
            // missing service, type or action defaults to '*'.
            int i = 1;
            String handler, service, type, action;
            EbXml20ServiceConfig ebXml20ServiceConfig;
            while (true) {
                handler = properties.getProperty("callalor.ebxml2." + i + ".handler");
                service = properties.getProperty("callalor.ebxml2." + i + ".service","*");
                type = properties.getProperty("callalor.ebxml2." + i + ".type","*");
                action = properties.getProperty("callalor.ebxml2." + i + ".action","*");

                if (handler == null)
                {
                    break;
                }

                ebXml20ServiceConfig = new EbXml20ServiceConfig(service, type, action, handler);

                // add returns false when the set already holds an equal entry, so the first
                // definition seen is the one kept.
                if (ebXml20ServiceConfigs.add(ebXml20ServiceConfig)) {
                    LOG.info("Added EbXML 2.0 service configuration: " + ebXml20ServiceConfig);
                } else {
                    LOG.warn("Ignored duplicate EbXML 2.0 service configuration: " + ebXml20ServiceConfig + ". Action, service and type is unique.");
                }

                i++;
            }
        }

    }

    private boolean isBlank(String value) {
        if (value == null || value.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    private void readPipelines(Map<String, String[]> inboundPipes, Map<String, String[]> outboundPipes, String propertiesFileName) throws IOException
    {
        URL url = _configResourceService.getResourceAsURL(propertiesFileName);
        try (InputStream in = url.openStream()) {
            LOG.info("Found pipeline configuration file '" + propertiesFileName + "': " + url.toString());

            Properties properties = new Properties();
            properties.load(in);

            // Scans messenger.pipeline.N from 1 up to the first N with no id. An id with a blank
            // inbound or outbound value is skipped, but the scan continues past it.
            int i = 1;
            String pipelineId;
            String pipelineInbound;
            String pipelineOutbound;
            while (true) {
                pipelineId = properties.getProperty("messenger.pipeline." + i + ".id");
                pipelineInbound = properties.getProperty("messenger.pipeline." + i + ".inbound");
                pipelineOutbound = properties.getProperty("messenger.pipeline." + i + ".outbound");

                if (pipelineId == null)
                {
                    break;
                }

                if (!isBlank(pipelineId) && !isBlank(pipelineInbound) && !isBlank(pipelineOutbound)) {
                    // Checks both maps, so neither a later index nor a later file can override an
                    // id that is already defined.
                    if (inboundPipes.containsKey(pipelineId) || outboundPipes.containsKey(pipelineId))
                    {
                        LOG.warn("Ignored duplicate definition of the pipeline '" + pipelineId + "'.");
                    }
                    else
                    {
                        // Steps are separated by ';', so 'a;b' gives [a, b]. split drops trailing
                        // empty strings, so 'a;b;' gives the same result.
                        inboundPipes.put(pipelineId, pipelineInbound.split(";"));
                        outboundPipes.put(pipelineId, pipelineOutbound.split(";"));
                    }
                }

                i++;
            }
        }
    }

    private void readPartyIdTypes(SortedSet<String> partyIdTypes, SortedSet<String> defaultPartyIdTypes, String propertiesFileName) throws IOException
    {
        URL url = _configResourceService.getResourceAsURL(propertiesFileName);
        try (InputStream in = url.openStream()) {
            LOG.info("Found partyid configuration file '" + propertiesFileName + "': " + url.toString());

            Properties properties = new Properties();
            properties.load(in);

            // Key order does not matter, because the sets sort the values. Any key starting with
            // 'partyid.default' counts as a default, with or without a suffix, and all other keys
            // are ignored.
            for (String key : properties.stringPropertyNames())
            {
                if (key.startsWith("partyid.type."))
                {
                    partyIdTypes.add(properties.getProperty(key));
                }
                else if (key.startsWith("partyid.default"))
                {
                    defaultPartyIdTypes.add(properties.getProperty(key));
                }
            }
        }
    }

    /**
     * Collects the attribute's value from the main manifest section of each .jar directly inside
     * the add-on configs folder; the extension is matched ignoring case. A jar without a manifest
     * or without the attribute contributes nothing, and a jar that fails to open is logged and
     * skipped. The result follows the unsorted order of listFiles, and a missing folder gives an
     * empty list.
     */
    private List<String> getManifestAttributeValue(String attributeName)
    {
        List<String> values = new ArrayList<>();

        File[] jarFiles = new File[0];
        File addonConfigFolder = _serverConfigBean.getAddonsConfigsFolder();
        if (addonConfigFolder.exists())
        {
            jarFiles = addonConfigFolder
                    .listFiles((dir, name) -> addonConfigFolder.equals(dir) && name.toLowerCase().endsWith(".jar"));
        }

        for (File configJar : jarFiles)
        {
            JarFile jarFile = null;
            try
            {
                jarFile = new JarFile(configJar);
                Manifest manifest = jarFile.getManifest();
                if (manifest != null)
                {
                    Attributes attributes = manifest.getMainAttributes();
                    String attributeValue = attributes.getValue(attributeName);
                    if (attributeValue != null)
                    {
                        values.add(attributeValue);
                    }
                }
            }
            catch (Exception e)
            {
                LOG.error("Could not read manifest of the file '" + configJar + "'.", e);
            }
            finally
            {
                // Runs for every jar, including one that failed to open, in which case jarFile is
                // still null.
                IOUtil.closeZipFileQuietly(jarFile);
            }
        }
        return values;
    }

    @Override
    public List<AddOn> getAddOns()
    {
        return Collections.unmodifiableList(_configNames);
    }
}
