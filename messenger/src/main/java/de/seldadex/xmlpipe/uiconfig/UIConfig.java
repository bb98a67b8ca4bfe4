package de.seldadex.xmlpipe.uiconfig;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.uiconfig.MenuType;
import de.seldadex.xmlpipe.config.uiconfig.OptionType;
import de.seldadex.xmlpipe.config.uiconfig.PackagingType;
import de.seldadex.xmlpipe.config.uiconfig.ProcessingPipelinesType;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.util.ValidationEventCollector;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class UIConfig for reading of ui configuration and providing its informations
 * to client. 
 */
public class UIConfig {

    private static final String UI_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.uiconfig";
    
    private static final Log _log = LogFactory.getFactory().getInstance(
            "Messenger.UIConfig");

    /**
     * Flag. True if load is done successfully, else false.
     */
    private boolean _isLoad;
    
    /** The ui configuration object. */
    private de.seldadex.xmlpipe.config.uiconfig.UIConfig _uiConfig;
    
    /**
     * Map for caching informations about processing pipelines. Key:
     * PipelineID. Value:
     * de.seldadex.xmlpipe.config.uiconfig.ProcessingPipelinesType.Pipeline
     */
    private final Map<String, ProcessingPipelinesType.Pipeline> _processingPipelines;
    
    /**
     * Map for caching processing pipeline options. Key: PipelineID +
     * PipelineOptionPath. Value:
     * de.seldadex.xmlpipe.config.uiconfig.OptionType
     */
    private final Map<String, OptionType> _pipelineOptions;
    
    /**
     * Map for caching MenuItem. Key: MenuItemID. Value:
     * de.seldadex.xmlpipe.config.uiconfig.MenuType.MenuItem
     */
    private final Map<String, MenuType.MenuItem> _menuItems;
    
    /**
     * Map for caching packaging informations. Key: PackageID. Value:
     * de.seldadex.xmlpipe.config.uiconfig.PackagingType.Package
     */
    private final Map<String, PackagingType.Package> _packaging;
    
    /**
     * Map for caching packaging options. Key: PackageID + PackageOptionPath.
     * Value: de.seldadex.xmlpipe.config.uiconfig.OptionType
     */
    private final Map<String, OptionType> _packageOptions;

    /**
     * Construct UIConfig object by reading of ui configuration from the
     * resource given by uiConfigPath.
     * 
     * @param uiConfigPath
     *            the path to the config.
     * @throws IOException
     */
    public UIConfig(final String uiConfigPath, final ConfigResourceService configResourceService)
            throws IOException {
        super();

        // All maps exist before loading is tried, so lookups after a failed load return null
        // instead of throwing.
        _isLoad = false;
        _processingPipelines = new HashMap<>();
        _pipelineOptions = new HashMap<>();
        _menuItems = new HashMap<>();
        _packaging = new HashMap<>();
        _packageOptions = new HashMap<>();

        // try-with-resources closes the stream. A JAXBException is logged and swallowed, so the
        // object is still built with isLoad() false and callers must check isLoad(). An
        // IOException propagates instead.
        try (InputStream inputStream = configResourceService.getResource(uiConfigPath).getValue()) {
            _log.info("Loading uiconfig: " + uiConfigPath);
            readFromStream(inputStream);
            // Set only after unmarshalling and every cache fill have completed.
            _isLoad = true;
            _log.info("UIConfig successfully loaded: " + uiConfigPath);
        } catch (JAXBException e) {
            _log.error("Error while loading of uiconfig: " + e);
        }
    }

    /**
     * Is load.
     * 
     * @return _isLoad
     */
    public boolean isLoad() {
        return _isLoad;
    }

    /**
     * Method for unmarshalling configuration xml stream to
     * {@link de.seldadex.xmlpipe.config.uiconfig.UIConfig} and caching
     * of values.
     * See also {@link #fillCach()}
     * 
     * @param inputStream
     * @throws JAXBException
     */
    private void readFromStream(final InputStream inputStream)
            throws JAXBException {
        JAXBContext jc = JAXBContext.newInstance(UI_CONFIG_CLASSES);
        Unmarshaller u = jc.createUnmarshaller();
        ValidationEventCollector vce = new ValidationEventCollector();
        // The collector gathers validation events, so unmarshalling goes on past recoverable ones
        // instead of stopping at the first.
        u.setEventHandler(vce);
        _uiConfig = (de.seldadex.xmlpipe.config.uiconfig.UIConfig) u
                .unmarshal(inputStream);
        // Caches are filled only after the whole document is unmarshalled, so a parse failure
        // leaves every map empty.
        fillCach();
    }

    /**
     * Caches values of unmarshalled ui configuration object
     */
    private void fillCach() {
        // Each section (pipelines, packaging, menu) is read unconditionally and is expected to be
        // present in the configuration.
        fillPipelinesCahe();
        fillPackagingCahe();
        fillMenuItemsCahe();
    }

    /**
     * Caches values of menu items
     */
    private void fillMenuItemsCahe() {
        List<MenuType.MenuItem> menuItems = _uiConfig.getMenu()
                .getMenuItem();

        for (MenuType.MenuItem menuItem : menuItems) {
            // A duplicate menu item id replaces the earlier entry.
            _menuItems.put(menuItem.getId(), menuItem);
        }
    }

    /**
     * Caches values of processing pipelines and their sub-options
     */
    private void fillPipelinesCahe() {
        List<ProcessingPipelinesType.Pipeline> pipelines = _uiConfig
                .getProcessingPipelines().getPipeline();

        for (ProcessingPipelinesType.Pipeline pipeline : pipelines) {
            // A duplicate pipeline id replaces the earlier pipeline. Options cached under that id
            // stay unless the later pipeline has options with the same paths.
            _processingPipelines.put(pipeline.getId(), pipeline);
            fillPipelineOptionsCache(pipeline);
        }
    }

    /**
     * Caches values of processing pipeline options
     */
    private void fillPipelineOptionsCache(
            final ProcessingPipelinesType.Pipeline pipeline) {
        List<OptionType> options = pipeline.getOption();

        for (OptionType option : options) {
            String optionName = option.getName();
            // Top-level options get the path "/name" and sub-options extend it. An option
            // "compress" with sub-option "level" is cached under "/compress/level".
            String optionPath = "/" + optionName;
            // Pipeline and package options live in separate maps, so a pipeline and a package with
            // the same id do not clash.
            _pipelineOptions.put(getKeyForOptionsCahe(pipeline.getId(), optionPath), option);
            fillSuboptionToOptionsCahe(_pipelineOptions, pipeline.getId(), optionPath, option);
        }
    }

    /**
     * Fills cache of sub-options
     * @param cache where to store the sub-options
     * @param id id of the pipeline
     * @param parentOptionPath path of the parent option
     * @param parentOption parent option
     */
    private void fillSuboptionToOptionsCahe(final Map<String, OptionType> cache, final String id,
            final String parentOptionPath,
            final OptionType parentOption) {
        List<OptionType> subOptions = parentOption.getOption();

        for (OptionType subOption : subOptions) {
            String optionName = subOption.getName();
            String suboptionPath = parentOptionPath + "/" + optionName;
            cache.put(getKeyForOptionsCahe(id, suboptionPath), subOption);
            // Recursion descends the whole option tree and caches every level under its full path.
            fillSuboptionToOptionsCahe(cache, id, suboptionPath, subOption);
        }
    }

    /**
     * Return all defined pipeline ids.
     * 
     * @return a list with PipelineIDs. May be empty but not null.
     */
    public List<String> getAllDefinedPipelineIds() {
        // This is a copy of the key set, so callers may modify the list. Its order follows the
        // HashMap, not the configuration file.
        return new ArrayList<>(_processingPipelines.keySet());
    }

    /**
     * Return all visible pipeline ids.
     * 
     * @return a list with PipelineIDs. May be empty but not null.
     */
    public List<String> getVisiblePipelineIds() {
        List<String> visiblePipelineIds = new ArrayList<>();
        List<String> allIds = getAllDefinedPipelineIds();

        for (String pipelineId : allIds) {
            ProcessingPipelinesType.Pipeline pipeline = getPipelineConfig(pipelineId);

            // pipeline is never null here because the ids come from the map's own keys.
            if (pipeline.isVisible()) {
                visiblePipelineIds.add(pipelineId);
            }
        }

        return visiblePipelineIds;
    }

    /**
     * Return all invisible pipeline ids.
     * 
     * @return a list with PipelineIDs. May be empty but not null.
     */
    public List<String> getInvisiblePipelineIds() {
        List<String> allIds = getAllDefinedPipelineIds();
        // Defined ids minus visible ids. The list is a fresh copy on every call.
        allIds.removeAll(getVisiblePipelineIds());

        return allIds;
    }

    /**
     * Determine whether a pipeline is visible.
     * 
     * @param pipelineId
     *            the pipeline Id.
     * @return true if pipeline is visible, otherwise false
     */
    public boolean isPipelineVisible(final String pipelineId) {
        // Ids that are not configured at all are not in the invisible list, so they count as
        // visible.
        return !getInvisiblePipelineIds().contains(pipelineId);
    }

    /**
     * Return Pipeline for given pipeline id.
     * 
     * @param id
     *            the pipeline id
     * @return Pipeline
     */
    public ProcessingPipelinesType.Pipeline getPipelineConfig(final String id) {
        // Returns null for an unknown id.
        return _processingPipelines.get(id);
    }

    /**
     * Return OptionType for given option path and pipeline Id.
     * 
     * @param pipelineId
     *            the pipelineId. Must not be null.
     * @param optionPath
     *            the option path.Must not be null.
     * @return OptionType.
     */
    public OptionType getPipelineOptionConfig(final String pipelineId,
            final String optionPath) {
        // The key is built as in fillPipelineOptionsCache, so optionPath must have the same form,
        // such as "/compress/level", to match.
        return _pipelineOptions.get(getKeyForOptionsCahe(pipelineId, optionPath));
    }

    /**
     * Caches values of packages and their sub-options
     */
    private void fillPackagingCahe() {
        List<PackagingType.Package> packages = _uiConfig.getPackaging()
                .getPackage();

        for (PackagingType.Package pckg : packages) {
            // A duplicate package id replaces the earlier package, as for pipelines.
            _packaging.put(pckg.getId(), pckg);
            fillPackageOptionsCache(pckg);
        }
    }

    /**
     * @param pipelineId
     *            the pipelineId. Must not be null.
     * @param optionPath
     *            the option path.Must not be null.
     * @return the parent OptionType of the option with the given optionPath
     *         which belongs to the pipeline with the given pipelineId.
     */
    public OptionType getParentPipelineOptionConfig(final String pipelineId,
            final String optionPath) {
        String parentOptionPath = determineParentOptionPath(optionPath);

        // A path without an inner "/" separator has no parent.
        if (parentOptionPath == null) {
            return null; // there is no parent
        }

        return getPipelineOptionConfig(pipelineId, parentOptionPath);
    }

    /**
     * @param pipelineId
     *            the pipelineId. Must not be null.
     * @param optionPath
     *            the option path.Must not be null.
     * @return One of the Ancestors of the option with the given optionPath
     *         respecting the order of the Ancestors in the structure of the
     *         pipeline. First this method checks if the parent of the option
     *         with the given optionPath exists as option in the structure of
     *         the pipeline and searches upwards in the structure of the
     *         pipeline until an Ancestor was found or the pipeline does not
     *         contain any ancestor of the option with the given optionPath.
     */
    public OptionType getYoungestAncestorPipelineOptionConfig(
            final String pipelineId, final String optionPath) {
        OptionType parent = getParentPipelineOptionConfig(pipelineId,
                optionPath);

        // The direct parent is returned as is when it is configured.
        if (parent != null) {
            return parent; // definitially the youngest ancestor
        }

        String parentPath = determineParentOptionPath(optionPath);

        if (parentPath == null) {
            return null; // definitially no youngest ancestor found
        }

        // Walks up one path level per call. The recursion ends once determineParentOptionPath
        // returns null.
        return getYoungestAncestorPipelineOptionConfig(pipelineId, parentPath);
    }

    /**
     * Determine whether a option is visible.
     * 
     * @param pipelineId
     *            the pipeline Id.
     * @param optionPath
     *            the option path.
     * @return true if option is visible, otherwise false
     */
    public boolean isPipelineOptionVisible(final String pipelineId,
            final String optionPath) {
        OptionType option = getPipelineOptionConfig(pipelineId, optionPath);
        boolean isOptVisible = true;

        // An option without an entry in the configuration is treated as visible.
        if (option != null) {
            isOptVisible = option.isVisible();
        }

        // The option itself and its checked ancestors must all be visible.
        return isOptVisible && checkParentPipelineOptions(pipelineId, optionPath);
    }

    /**
     * Determine whether the ancestor options are visible.
     * 
     * @param pipelineId
     *            the pipeline Id.
     * @param optionPath
     *            the option path.
     * @return true if option is visible, otherwise false
     */
    public boolean checkParentPipelineOptions(final String pipelineId,
            final String optionPath) {
        String[] optNames = optionPath.split("/");

        // A path without "/" splits into a single element and has no ancestors to check.
        if (optNames == null || optNames.length < 2) {
            return true;
        }

        String tempParentPath = "";
        OptionType option = null;

        // The last element is the option itself and is skipped. Ancestors without a configuration
        // entry are ignored rather than counted as hidden.
        for (int i = 0; i < optNames.length - 1; i++) {
            String optName = optNames[i];
            tempParentPath = optName.isEmpty() ? tempParentPath : tempParentPath + "/" + optName;
            option = getPipelineOptionConfig(pipelineId, tempParentPath);

            if (option == null) {
                continue;
            }

            if (!option.isVisible()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Caches values of package options
     */
    private void fillPackageOptionsCache(final PackagingType.Package pckg) {
        List<OptionType> options = pckg.getOption();

        for (OptionType option : options) {
            String optionName = option.getName();
            String optionPath = "/" + optionName;
            // Package options use the same path and key scheme as pipeline options.
            _packageOptions.put(getKeyForOptionsCahe(pckg.getId(), optionPath), option);
            fillSuboptionToOptionsCahe(_packageOptions, pckg.getId(), optionPath, option);
        }
    }

    /**
     * Return all defined package ids.
     * 
     * @return a list with PackageIDs. May be empty but not null.
     */
    public List<String> getAllDefinedPackageIds() {
        return new ArrayList<>(_packaging.keySet());
    }

    /**
     * Return all visible package ids.
     * 
     * @return a list with PackageIDs. May be empty but not null.
     */
    public List<String> getVisiblePackageIds() {
        List<String> visiblePackageIds = new ArrayList<>();
        List<String> allIds = getAllDefinedPackageIds();

        for (String packageId : allIds) {
            PackagingType.Package pckg = getPackageConfig(packageId);

            if (pckg.isVisible()) {
                visiblePackageIds.add(packageId);
            }
        }

        return visiblePackageIds;
    }

    /**
     * Return all invisible package ids.
     * 
     * @return a list with PackageIDs. May be empty but not null.
     */
    public List<String> getInvisiblePackageIds() {
        List<String> allIds = getAllDefinedPackageIds();
        // Defined ids minus visible ids. The list is a fresh copy on every call.
        allIds.removeAll(getVisiblePackageIds());

        return allIds;
    }

    /**
     * Determine whether a package is visible.
     * 
     * @param pckgId
     *            the package Id.
     * @return true if package is visible, otherwise false
     */
    public boolean isPackageVisible(final String pckgId) {
        // Ids that are not configured count as visible.
        return !getInvisiblePackageIds().contains(pckgId);
    }

    /**
     * Return Package for given package id.
     * 
     * @param id
     *            the package id
     * @return Package
     */
    public PackagingType.Package getPackageConfig(final String id) {
        // Returns null for an unknown id.
        return _packaging.get(id);
    }

    /**
     * Return OptionType for given option path and package Id.
     * 
     * @param packageId
     *            the packageId. Must not be null.
     * @param optionPath
     *            the option path.Must not be null.
     * @return OptionType.
     */
    public OptionType getPackageOptionConfig(final String packageId,
    		final String optionPath) {
    	// Same key scheme as getPipelineOptionConfig, but looked up in the package option map.
    	return _packageOptions.get(getKeyForOptionsCahe(packageId, optionPath));
    }

    /**
     * @param packageId
     *            the packageId. Must not be null.
     * @param optionPath
     *            the option path.Must not be null.
     * @return the parent OptionType of the option with the given optionPath
     *         which belongs to the package with the given packageId.
     */
    public OptionType getParentPackageOptionConfig(final String packageId,
            final String optionPath) {
        String parentOptionPath = determineParentOptionPath(optionPath);

        if (parentOptionPath == null) {
            return null; // there is no parent
        }

        return getPackageOptionConfig(packageId, parentOptionPath);
    }

    /**
     * @param packageId
     *            the packageId. Must not be null.
     * @param optionPath
     *            the option path.Must not be null.
     * @return One of the Ancestors of the option with the given optionPath
     *         respecting the order of Ancestors in the structure of the
     *         corresponding package. First the method checks if the parent of
     *         the option with the given optionPath exists as option in the
     *         structure of the package and searches upwards in the structure of
     *         the package until an Ancester was found or th package does not
     *         contain any ancester of the option with the given optionPath.
     */
    public OptionType getYoungestAncestorPackageOptionConfig(
            final String packageId, final String optionPath) {
        OptionType parent = getParentPackageOptionConfig(packageId,
                optionPath);

        if (parent != null) {
            return parent; // definitially the youngest ancestor
        }

        String parentPath = determineParentOptionPath(optionPath);

        if (parentPath == null) {
            return null; // definitially no youngest ancestor found
        }

        // Walks up one path level per call until an ancestor is found or no parent path remains.
        return getYoungestAncestorPackageOptionConfig(packageId, parentPath);
    }

    /**
     * Get key for options caching
     * @param id id of pipeline
     * @param optionPath path of option
     * @return key represented as string
     */
    private String getKeyForOptionsCahe(final String id, final String optionPath) {
        // The key is the id, "_" and the path. Pipeline "P1" with "/compress/level" gives
        // "P1_/compress/level".
        return id + "_" + optionPath;
    }

    /**
     * Create path of parent option
     * @param optionPath path of option
     * @return path of parent option or {@code null} if you call with root path
     */
    private String determineParentOptionPath(final String optionPath) {
        // For a path starting with "/", the first split element is empty: "/a/b" gives "", "a",
        // "b".
        String[] optNames = optionPath.split("/");

        if (optNames == null || optNames.length < 2) {
            return null; // definitially there could be no parent
        }

        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
        // remove elements.
        List<String> names = new ArrayList<>(Arrays.asList(optNames));

        // remove array element of actual option name
        names.remove(names.size() - 1);

        // The last name has been dropped, and the remaining names are joined again with "/".
        return "/" + Util.buildString(names, "/");
    }

    /**
     * Determine whether a option is visible.
     * 
     * @param packageId
     *            the package Id.
     * @param optionPath
     *            the option path.
     * @return true if option is visible, otherwise false
     */
    public boolean isPackageOptionVisible(final String packageId,
            final String optionPath) {
        OptionType option = getPackageOptionConfig(packageId, optionPath);
        boolean isOptVisible = true;

        if (option != null) {
            isOptVisible = option.isVisible();
        }

        // The option itself and its checked ancestors must all be visible.
        return isOptVisible && checkParentPackageOptions(packageId, optionPath);
    }

    /**
     * Determine whether the ancestor options are visible.
     * 
     * @param packageId
     *            the package Id.
     * @param optionPath
     *            the option path.
     * @return true if option is visible, otherwise false
     */
    public boolean checkParentPackageOptions(final String packageId,
            final String optionPath) {
        String[] optNames = optionPath.split("/");

        if (optNames == null || optNames.length < 2) {
            return true;
        }

        String tempParentPath = "";
        OptionType option = null;

        for (int i = 0; i < optNames.length - 1; i++) {
            String optName = optNames[i];
            tempParentPath = optName.isEmpty() ? tempParentPath : tempParentPath + "/" + optName;
            option = getPackageOptionConfig(packageId, tempParentPath);

            if (option == null) {
                continue;
            }

            if (!option.isVisible()) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param pipelineId
     *            the pipelineId. Must not be null.
     * @param uiOptions
     *            the UIOption[]. Must not be null.
     * @return List with visible UIOptions updated with values from the UIConfig
     *         XML file (if defined). The available options in the list are
     *         matching the order of the given uiOptions array.
     */
    public List<UIOption> getVisiblePipelineUIOptions(final String pipelineId,
            final UIOption[] uiOptions) {
        List<UIOption> result = new ArrayList<>();

        // Options are updated in place through updateUIOption. The result keeps the order of the
        // given array.
        for (int i = 0; i < uiOptions.length; i++) {
            UIOption uiOption = uiOptions[i];

            if (isPipelineOptionVisible(pipelineId, uiOption.getOptionPath())) {
                updateUIOption("processing", pipelineId, uiOption);
                result.add(uiOption);
            }
        }

        return result;
    }

    /**
     * @param pipelineId
     *            the pipelineId. Must not be null.
     * @param uiOptions
     *            the UIOption[]. Must not be null.
     * @return List with default UIOptions updated with values from the UIConfig
     *         XML file (if defined).
     *         The available options
     *         in the list are matching the order of the given uiOptions array.<br>
     *         <br>
     *         A option is default if the option has defined active="true" in
     *         the UIConfig XML file for the given pipelineId.
     */
    public List<UIOption> getDefaultPipelineUIOptions(final String pipelineId,
            final UIOption[] uiOptions) {
        List<UIOption> result = new ArrayList<>();

        for (int i = 0; i < uiOptions.length; i++) {
            UIOption uiOption = uiOptions[i];
            OptionType optionConfig = getPipelineOptionConfig(pipelineId,
                    uiOption.getOptionPath());

            // Only options with a configuration entry marked active are returned. Unconfigured
            // options are left out here, unlike in getDefaultPackageUIOptions.
            if (optionConfig == null
                    || !optionConfig.isActive()) {
                continue;
            }

            // only options for which an entry exists in the UIConfig file are
            // considered
            updateUIOption("processing", pipelineId, uiOption);
            result.add(uiOption);
        }

        return result;
    }

    /**
     * @param packageId
     *            the package id. Must not be null.
     * @param uiOptions
     *            the UIOption[]. Must not be null.
     * @return List with visible UIOptions updated with values from the
     *         UIConfigXML file (if defined). The Available options in the list
     *         are matching the order of the given uiOptions array.
     */
    public List<UIOption> getVisiblePackageUIOptions(final String packageId,
            final UIOption[] uiOptions) {
        List<UIOption> result = new ArrayList<>();

        for (int i = 0; i < uiOptions.length; i++) {
            UIOption uiOption = uiOptions[i];

            if (isPackageOptionVisible(packageId, uiOption.getOptionPath())) {
                updateUIOption("packaging", packageId, uiOption);
                result.add(uiOption);
            }
        }

        return result;
    }

    /**
     * @param packageId
     *            the package id. Must not be null.
     * @param uiOptions
     *            the UIOption[]. Must not be null.
     * @return List with default ( = active) UIOptions updated with values from
     *         the UIConfigXML file (if defined). The available options in the
     *         list are matching the order of the given uiOptions array. If
     *         there is no definition for the option in the UIConfig
     *         XML we assume the UIOption is "default".
     */
    public List<UIOption> getDefaultPackageUIOptions(final String packageId,
            final UIOption[] uiOptions) {
        List<UIOption> result = new ArrayList<>();

        for (int i = 0; i < uiOptions.length; i++) {
            UIOption uiOption = uiOptions[i];
            OptionType optionConfig;
            optionConfig = getPackageOptionConfig(packageId, uiOption.getOptionPath());

            // Options without a configuration entry are kept unchanged. Only configured options
            // can be excluded, by being inactive.
            if (optionConfig != null) {

                if (!optionConfig.isActive()) {
                    continue;
                }

                // only options for which an entry exists in the UIConfig file
                // are updated
                updateUIOption("packaging", packageId, uiOption);
            }

            result.add(uiOption);
        }

        return result;
    }

    /**
     * @param optionSort
     *            the option sort ("processing" or "packaging"). Must not be null.
     * @param id
     *            the id of pipeline or package. Must not be null.
     * @param uiOptions
     *            the UIOption[]. Must not be null.
     */
    public void updateUIOptions(final String optionSort, final String id,
            final UIOption[] uiOptions) {
        for (int i = 0; i < uiOptions.length; i++) {
            // Each array element is modified in place; nothing is copied.
            UIOption uiOption = uiOptions[i];
            updateUIOption(optionSort, id, uiOption);
        }
    }

    /**
     * @param optionSort
     *            the option sort ("processing" or "packaging"). Must not be null.
     * @param id
     *            the id of pipeline or package. Must not be null.
     * @param uiOption
     *            the UIOption. Must not be null.
     * @description: Update defaultValue, commonValues and visible values of the
     *               given uiOption for a certain pipeline or package.
     */
    public void updateUIOption(final String optionSort, final String id,
            final UIOption uiOption) {
        OptionType optionConfig = null;
        // Visibility is looked up by getOptionPath(), while values are looked up by
        // getDefaultOptionPath(optionSort). For an optionSort other than "processing" or
        // "packaging", neither is changed.
        updateUIOptionVisibilty(optionSort, id, uiOption);
        String optionPath = uiOption.getDefaultOptionPath(optionSort);

        if ("processing".equals(optionSort)) {
            optionConfig = getPipelineOptionConfig(id, optionPath);
        } else if ("packaging".equals(optionSort)) {
            optionConfig = getPackageOptionConfig(id, optionPath);
        }

        updateUIOptionValues(uiOption, optionConfig);
    }

    /**
     * @param optionSort
     *            the option sort ("processing" or "packaging"). Must not be null.
     * @param id
     *            the id of pipeline or package. Must not be null.
     * @param uiOption
     *            the UIOption. Must not be null.
     * @description: Update the visibility value of the
     *               given uiOption for a certain pipeline or package.
     */
    public void updateUIOptionVisibilty(final String optionSort,
            final String id, final UIOption uiOption) {

        // only supported and up-to-date options get their visibility updated
        if (uiOption.getSupported() && uiOption.getUptodate()) {

            if ("processing".equals(optionSort)) {
                uiOption.setVisible(isPipelineOptionVisible(id,
                        uiOption.getOptionPath()));
            } else if ("packaging".equals(optionSort)) {
                uiOption.setVisible(isPackageOptionVisible(id,
                        uiOption.getOptionPath()));
            }
        }
    }

    /**
     * @param uiOption
     *            the UIOption. Must not be null.
     * @description: Update values of the
     *               given uiOption for a certain pipeline or package.
     */
    private void updateUIOptionValues(final UIOption uiOption,
            final OptionType optionConfig) {

        // Without a configuration entry, the option keeps all its values.
        if (optionConfig == null) {
            return;
        }

        // Arrange the common values according to the UIConfig so that the
        // active value is set last
        String uiConfigValue = optionConfig.getValue();

        // Common values are rewritten only when the configuration has a value and the option has
        // an active value. The default value below is applied either way.
        if (!Util.isEmpty(uiConfigValue)
                && uiOption.getActiveOptionValue() != null) {
        	
        	// Only "list" options use the comma-separated value. For config "a,b,c", no common
        	// values and active "b", the result is "a", "c", "b". An active value absent from the
        	// config is still appended: active "x" gives "a", "b", "c", "x".
        	if ("list".equals(uiOption.getType())) {
            // Items are not trimmed, so "a, b" yields " b" as the second value.
            String[] uiConfigValues = uiConfigValue.split(",");
            List<String> uiConfigValuesList = new ArrayList<>(Arrays
                        .asList(uiConfigValues));
            String[] commonValues = uiOption.getCommonValues();

            if (commonValues != null && commonValues.length > 0) {
                List<String> commonValuesList = new ArrayList<>(Arrays
                        .asList(commonValues));
                // When the option already has common values, only config values that are also
                // among them are kept.
                uiConfigValuesList = Util.getIntersect(uiConfigValuesList,
                        commonValuesList);
            }
                
                // remove drops only the first equal entry before the active value is re-added at
                // the end.
                uiConfigValuesList.remove(uiOption.getActiveOptionValue());
                uiConfigValuesList.add(uiOption.getActiveOptionValue());
            uiOption.setCommonValues(uiConfigValuesList
                    .toArray(new String[uiConfigValuesList.size()]));
        }
        }

        String defaultValue = optionConfig.getDefaultValue(); 
        // An empty default value in the configuration leaves the option's default untouched.
        if (!Util.isEmpty(defaultValue)) {
        	uiOption.setDefaultValue(defaultValue);
        }
    }

    /**
     * Return id of preferred pipeline, if it exists and its visibility = true
     * (is visible) else null.
     * 
     * @return String with preferred pipeline id.
     */
    public String getPreferredPipelineId() {
        Collection<ProcessingPipelinesType.Pipeline> pipelines = _processingPipelines
                .values();

        for (ProcessingPipelinesType.Pipeline pipeline : pipelines) {
            // With several visible preferred pipelines, the one returned depends on HashMap
            // iteration order.
            if (pipeline.isVisible() && pipeline.isPreferred()) {
                return pipeline.getId();
            }
        }

        return null;
    }

    /**
     * Return id of preferred package, if it exists and its visibility = true
     * (is visible) else null.
     * 
     * @return String with preferred package id.
     */
    public String getPreferredPackageId() {
        Collection<PackagingType.Package> pckgs = _packaging
                .values();

        for (PackagingType.Package pckg : pckgs) {
            // With several visible preferred packages, the one returned depends on HashMap
            // iteration order.
            if (pckg.isVisible() && pckg.isPreferred()) {
                return pckg.getId();
            }
        }

        return null;
    }
    
      /**
     * @param request
     * @return <code>true</code> if user role "ROLE_expert" is set.<br>
     *         <code>false</code> otherwise
     */
    public boolean isExpertModus(final HttpServletRequest request) {
        // The servlet container decides role membership for the request's user. The loaded
        // configuration plays no part.
        return request.isUserInRole("ROLE_expert");
    }
}
