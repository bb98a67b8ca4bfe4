package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.config.uiconfig.OptionType;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * The abstract base class for all kind of filters in XMLPipe Messenger.
 *
 * @see IFilterPlugin
 *
 * @param <S> The type of the filter plugins.
 */
public abstract class BaseFilter<S extends IFilterPlugin>
{

    /**
     * The <b>log4j</b> logger.
     */
    private Logger _log = null;
    /**
     * Combined with "Messenger." to name the logger created in initLogger.
     */
    private String _filterName = null;

    protected final MessengerLog _messengerLog;
    private final UIConfig _uiConfig;

    /**
     * Stays null until initFilter runs. After that it is never null, only possibly empty.
     */
    protected List<S> _plugins;

    protected final ApplicationContext applicationContext;

    /**
     * All filters need a name, the messenger log, the UI config and the application context.
     *
     * @param filterName
     * @param uiConfig
     */
    public BaseFilter(final String filterName, MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext)
    {
        this._filterName = filterName;
        this._messengerLog = messengerLog;
        this._uiConfig = uiConfig;
        this.applicationContext = applicationContext;
    }

    /**
     * This must be implemented by all subclasses to provide the related plugin class.
     *
     * @return The class of the filter plugin.
     */
    protected abstract Class<S> getFilterPluginClass();

    /**
     * This is the central method to load all plugins registered as beans in the application context.
     *
     * @param clazz The plugins class object.
     * @return All plugins found.
     */
    @SuppressWarnings("unchecked")
    private final List<S> findPlugins(final Class<S> clazz)
    {
        // Collects every bean assignable to clazz, subtypes included. The list keeps the iteration
        // order of the returned map.
        Map<String, S> pluginMap = applicationContext.getBeansOfType(clazz);
        List<S> plugins = new ArrayList<>();
        for (S plugin : pluginMap.values()) {
            // Relies on _log being set, which initFilter does before it calls this method.
            _log.debug("filter-plugin found: {}", plugin.getClass().getSimpleName());
            plugins.add(plugin);
        }
        return plugins;
    }

    /**
     * Inbound only. The payload file ends up carrying the default extension, and the name without
     * that extension is returned. With ".zip", "a.xml.zip" is left as is and "a.xml" is renamed to
     * "a.xml.zip"; both return "a.xml". Outbound throws IllegalAccessError, an Error that catch
     * (Exception) blocks do not catch.
     */
    protected String updateCurrentPayloadFilename(final XpMessage xpMessage, final boolean inbound) throws IOException
    {
        if (inbound) {
            File currentContentReference = xpMessage.getCurrentContentReference();
            String payloadFilename = currentContentReference.getName();

            if (payloadFilename.endsWith(getDefaultExtension())) {
                payloadFilename = payloadFilename.substring(0, payloadFilename.length() - getDefaultExtension().length());
            } else {
                File processedPayload = new File(currentContentReference.getParent(), payloadFilename + getDefaultExtension());
                if (!currentContentReference.renameTo(processedPayload)) {
                    throw new IOException("Could not rename file " + currentContentReference.getAbsolutePath() + " to " + processedPayload);
                } else {
                    // The message points at the new file only after the rename succeeded.
                    xpMessage.setCurrentContentReference(processedPayload);

                    // The old payload file is passed so its signature files can still be found by
                    // its former name.
                    updateSignatureFile(xpMessage, currentContentReference, processedPayload);
                }
            }

            return payloadFilename;
        } else {
            throw new IllegalAccessError("Don't use this method for the outbound direction.");
        }
    }

    /**
     * Renames the signature file of the payload!
     *
     * @param xpMessage
     * @param oldPayloadFile
     * @param newPayloadFile
     * @throws IOException
     */
    protected void updateSignatureFile(final XpMessage xpMessage, final File oldPayloadFile, final File newPayloadFile) throws IOException
    {
        final String oldPayloadFilename = oldPayloadFile.getName();
        String newPayloadFilename = newPayloadFile.getName();
        File[] sigFiles = oldPayloadFile.getParentFile().listFiles(new FileFilter()
        {
            @Override
            public boolean accept(final File file)
            {
                // Matches "<payload>.p7s" and "<payload>.p7smime" exactly, plus any name that
                // starts with the payload name and ends in ".rsa".
                if (file.getName().equals(oldPayloadFilename + ".p7s")
                        || (file.getName().startsWith(oldPayloadFilename) && file.getName().endsWith(".rsa"))
                        || file.getName().equals(oldPayloadFilename + ".p7smime")) {
                    return true;
                }
                // Just return false while our conditions are not fulfilled.
                return false;
            }
        });

        // listFiles returns null if the directory cannot be listed. In that case no signature file
        // is renamed.
        if (sigFiles != null) {
            for (File oldSignatureFile : sigFiles) {
                String oldSignatureFilename = oldSignatureFile.getName();
                // Every occurrence of the old payload name is replaced. With "a.xml" renamed to
                // "a.xml.zip", "a.xml.p7s" becomes "a.xml.zip.p7s".
                File newSignatureFile = new File(newPayloadFile.getParent(), oldSignatureFilename.replace(oldPayloadFilename, newPayloadFilename));

                // A failure stops the loop. The payload and any signature files already handled
                // stay renamed.
                if (!oldSignatureFile.renameTo(newSignatureFile)) {
                    throw new IOException("Could not rename file " + oldSignatureFile.getAbsolutePath() + " to " + newSignatureFile.getAbsolutePath());
                } else {
                    if (getLogger().isDebugEnabled()) {
                        getLogger().debug("Renamed signature file from '" + oldSignatureFilename + "' to '" + newSignatureFile.getName() + "'.");
                    }
                }
            }
        }
    }

    /**
     * Inbound strips the extension once, and only if present. Outbound always appends it, even if
     * the name already ends with it. Inbound needs the directive to be set.
     */
    protected void updateProcessedOriginalFilename(final XpMessage xpMessage, final boolean inbound)
    {
        String extention = this.getDefaultExtension();
        String processedOriginalFilename = xpMessage.getProcessingDirective("ProcessedOriginalFilename");
        if (inbound) {
            if (processedOriginalFilename.endsWith(extention)) {
                processedOriginalFilename = processedOriginalFilename.substring(0, processedOriginalFilename.length() - extention.length());
                xpMessage.setProcessingDirective("ProcessedOriginalFilename", processedOriginalFilename);
                if (_log.isTraceEnabled()) {
                    _log.trace("Set pocessing directive ProcessedOriginalFilename to {}", processedOriginalFilename);
                }
            }
        } else {
            processedOriginalFilename = processedOriginalFilename + extention;
            xpMessage.setProcessingDirective("ProcessedOriginalFilename", processedOriginalFilename);
            if (_log.isTraceEnabled()) {
                _log.trace("Set pocessing directive ProcessedOriginalFilename to {}", processedOriginalFilename);
            }
        }
    }

    /**
     * Looks for defined default values for the option path in the UIConfig and returns it if available.
     *
     * @param optionPath   The pipeline option path.
     * @param defaultValue The value to use if the UIConfig defines none.
     * @return The value of the UIConfig option, or the given default value if not set.
     */
    protected String getDefaultValueFromUIConfig(final String optionPath, final String defaultValue)
    {
        String result = null;
        OptionType option = null;
        // The first pipeline, in getAllDefinedPipelineIds order, with a non-empty default wins.
        // Empty defaults are skipped.
        for (String pipelineId : _uiConfig.getAllDefinedPipelineIds()) {
            option = this._uiConfig.getPipelineOptionConfig(pipelineId, optionPath);
            if (option != null && option.getDefaultValue() != null && option.getDefaultValue().length() > 0) {
                result = option.getDefaultValue();
                break;
            }
        }
        // defaultValue is returned unchanged, so it may be null.
        if (result == null || result.isEmpty()) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Every filter can have a specific default extension. The default implementation is to throw an exception.
     *
     * @return The default extension of a filter.
     */
    protected String getDefaultExtension()
    {
        // Subclasses whose helpers call this must override it. IllegalAccessError is an Error, not
        // an exception.
        throw new IllegalAccessError("This method is not overridden by the subclass.");
    }

    /**
     * Initializes the logger and loads the plugins after construction.
     *
     * @throws BaseFilterException
     */
    @PostConstruct
    public void initFilter() throws BaseFilterException
    {
        // The logger must exist before findPlugins, which logs through it.
        this.initLogger();

        // load plugins
        Class<S> clazz = this.getFilterPluginClass();
        // With no plugin class the list is empty rather than null, so doFilter and getUIOptions
        // can still iterate.
        if (clazz == null) {
            this._plugins = new ArrayList<S>(0);
        } else {
            this._plugins = this.findPlugins(this.getFilterPluginClass());
        }
    }

    /**
     * For every filter the doFilter method will be called once to pass the current XP-Message through the filter.
     *
     * @param xpMessage The current XP-Message to be processed by the filter.
     * @throws BaseFilterException If there's an exception in any filter.
     */
    public abstract void doFilter(final XpMessage xpMessage) throws BaseFilterException;

    /**
     * This must be implemented by all subclasses. The method must return a collection of UIOptions which will be queried
     * by the UI in order to build up the GUI for this combination.
     *
     * @return An array of UIOptions (configuration options) for the GUI. May be an array with 0 elements.
     */
    public abstract UIOption[] getUIOptions();

    /**
     * Initializes the log4j logger.
     */
    private void initLogger()
    {
        this._log = LogManager.getLogger("Messenger." + this._filterName);
    }

    /**
     * Write message id and send message infos to message log.
     *
     * @param textId
     * @param messageDataID
     * @param transferId
     * @param additionalInfo
     */
    public void messageLog(final int textId, final long messageDataID, final String transferId, final String additionalInfo)
    {
        // Database logging failures are only warned about, so filtering continues. transferId is
        // used only in that warning.
        try {
            this._messengerLog.log2db(textId, messageDataID, additionalInfo);
        } catch (Exception e) {
            this._log.warn("{}  message:{} code:{} text:{}", e.getMessage(), transferId, textId, additionalInfo);
        }
    }

    /**
     * Returns null until initFilter has run.
     */
    public Logger getLogger()
    {
        return _log;
    }
}
