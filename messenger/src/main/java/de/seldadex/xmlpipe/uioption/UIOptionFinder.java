/*
 * Indexes every packaging and pipeline option for lookup by option sort, id and path. initialize
 * runs after construction because of @PostConstruct. It fills two static maps from the injected
 * packaging manager and pipeline factory, keyed as id + "_" + option path. Static lookups
 * therefore return null until an instance has been initialized. "processing" paths are first
 * normalized through Communication.determinePipelineDefaultOptionPath, while "packaging" paths are
 * used as given.
 */
package de.seldadex.xmlpipe.uioption;

import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;

import jakarta.annotation.PostConstruct;

import java.util.Map;
import java.util.TreeMap;

public class UIOptionFinder {

    public static final String PACKAGING = "packaging";

    public static final String PROCESSING = "processing";

    private final IPipelineFactory _pipelineFactory;

    private final IPackagingManager _packagingManager;

    /** packaging options: key: packagingID_optionPath */
    private static Map<String, UIOption> _packagingOptions =
            new TreeMap<String, UIOption>();

    /** pipeline options: key: pipelineID_optionPath */
    private static Map<String, UIOption> _pipelineOptions =
            new TreeMap<String, UIOption>();

    public UIOptionFinder(final IPipelineFactory pipelineFactory, final IPackagingManager packagingManager) {
        _pipelineFactory = pipelineFactory;
        _packagingManager = packagingManager;
    }

    @PostConstruct
    public void initialize() {
        // fill packaging options map
        for (String packagingId : _packagingManager.getPackagingIds()) {
            UIOption[] uiOptions =
                    _packagingManager.getPackagingOptions(packagingId);

            for (int i = 0; i < uiOptions.length; i++) {
                // A repeated key replaces the earlier entry, so the last option registered for an
                // id and path wins.
                _packagingOptions.put(packagingId + "_" + uiOptions[i].getOptionPath(), uiOptions[i]);
            }
        }

        // fill pipeline options map
        for (String pipelineIds : _pipelineFactory.getPipelineIds()) {
            UIOption[] uiOptions =
                    _pipelineFactory.getPipelineOptions(pipelineIds);

            for (int i = 0; i < uiOptions.length; i++) {
                _pipelineOptions.put(pipelineIds + "_" + uiOptions[i].getOptionPath(), uiOptions[i]);
            }
        }
    }

    public static String getUIOptionName(final String optionType, final String id, final Option option) {
        // Throws NullPointerException when no option matches, because getUIOption returns null in
        // that case.
        return getUIOption(optionType, id, option).getName();
    }

    public static UIOption getUIOption(final String optionType, final String id, final Option option) {
        return getUIOption(optionType, id, option.getPath());
    }

    public static UIOption getUIOption(final String optionSort, final String id, final String optionPath) {
        // Stays null when optionSort is neither PACKAGING nor PROCESSING or when no entry matches.
        UIOption uiOption = null;
        String defaultOptionPath =
                determineDefaultOptionPath(optionSort, optionPath);

        if (PACKAGING.equals(optionSort)) {

            uiOption = getUIOption(_packagingOptions, defaultOptionPath, id);

        } else if (PROCESSING.equals(optionSort)) {
            uiOption = getUIOption(_pipelineOptions, defaultOptionPath, id);
        }

        return uiOption;
    }

    public static String determineDefaultOptionPath(final String optionSort, final String optionPath) {
        // Packaging paths need no normalization; any unknown sort also returns the path unchanged.
        if (PACKAGING.equals(optionSort)) {
            return optionPath;
        } else if (PROCESSING.equals(optionSort)) {
            return Communication.determinePipelineDefaultOptionPath(optionPath);
        }

        return optionPath;
    }

    private static UIOption getUIOption(final Map<String, UIOption> map, final String optionPath, final String id) {
        // The key puts the id first, matching how initialize builds it, even though this method
        // takes the path before the id.
        return map.get(id + "_" + optionPath);
    }
}
