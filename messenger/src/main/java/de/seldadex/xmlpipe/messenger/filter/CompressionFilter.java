/*
 * Picks one compression plugin per message and hands the message to it. The plugin list is filled
 * once by initFilter, with every ICompressor bean in the application context. doFilter reads the
 * "/Compression" pipeline option for the message's schema location and calls the first plugin
 * whose option value equals it exactly. Messages without content or without the option pass
 * through untouched, while an unmatched value is written to the messenger log and raised as an
 * exception. getUIOptions offers the same plugin values as a list choice.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.compress.CompressionException;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.Iterator;

import org.springframework.context.ApplicationContext;

public class CompressionFilter extends BaseFilter<ICompressor>
{

    /**
     * Deflate and Zlib map to the same ".zlib" extension.
     */
    public static final String DEFLATE_FILE_EXTENSION = ".zlib";
    public static final String ZLIB_FILE_EXTENSION = ".zlib";
    public static final String ZIP_FILE_EXTENSION = ".zip";
    public static final String GZIP_FILE_EXTENSION = ".gz";
    public static final String OPTION_KEY = "/Compression";

    public CompressionFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext)
    {
        super("CompressionFilter", messengerLog, uiConfig, applicationContext);
    }

    @Override
    protected Class<ICompressor> getFilterPluginClass()
    {
        return ICompressor.class;
    }

    @Override
    public void doFilter(final XpMessage message) throws CompressionException, BaseFilterException
    {
        if (message.getCurrentContentReference() == null) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("No XML payload to be compressed");
            }
            return;
        }

        // Get the type of compression and initialize the related plugin.
        String compressStr = null;
        // A missing option is swallowed here, so it ends in the same early return as an empty
        // value.
        try {
            compressStr = message.getCommunication().getPipelineOptionValueForMessage(OPTION_KEY, message.getSchemaLocation());
        } catch (OptionNotFoundException e) {
            // Field may not be filled in profile
        }

        if (compressStr == null || compressStr.length() == 0) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("No payload compression defined in agreement");
            }
            return;
        }

        boolean pluginFound = false;
        for (ICompressor plugin : this._plugins) {
            // The match is case-sensitive; pluginFound is set before the call so that a plugin
            // failure propagates as itself rather than as an unknown option.
            if (plugin.getOptionValue().equals(compressStr)) {
                try {
                    pluginFound = true;
                    plugin.doFilter(message);
                } catch (BaseFilterException bfe) {
                    if (bfe instanceof CompressionException) {
                        throw (CompressionException) bfe;
                    }
                    throw bfe;
                }
                // Only the first matching plugin runs, even if several report the same option
                // value.
                break;
            }
        }

        if (!pluginFound) {
            getLogger().fatal("Unknown compression option: '{}'", compressStr);
            // messageLog only logs its own failures, so the exception below is thrown either way.
            this.messageLog(502, message.getDatabaseId(), message.getMessageId(), "Unknown compression option: '" + compressStr + "'");
            throw new BaseFilterException(15014, new String[] {compressStr,}, "Unknown compression option: '" + compressStr + "'");
        }
    }

    @Override
    public UIOption[] getUIOptions()
    {
        StringBuilder optionValues = new StringBuilder();
        // Joins the plugin option values with commas, for example "Zlib" and "Zip" give
        // "Zlib,Zip", in the order the bean map returned them.
        for (Iterator<ICompressor> it = _plugins.iterator(); it.hasNext();) {
            IFilterPlugin plugin = it.next();
            optionValues.append(plugin.getOptionValue());
            if (it.hasNext()) {
                optionValues.append(",");
            }
        }

        UIOption[] options = new UIOption[] {
            new UIOption(
                "pipelineOption.filter.compression",
                OPTION_KEY,
                "list",
                optionValues.toString(),
                "help_header_compression",
                "pipelineOption.filter.compression",
                "pipelineOption.agreement.help.filter.compression",
                "pipelineOption.profile.help.filter.compression",
                UIOption.BOTH_PARTNERS,
                getDefaultValueFromUIConfig(OPTION_KEY, "Zlib"))
        };

        return options;
    }
}
