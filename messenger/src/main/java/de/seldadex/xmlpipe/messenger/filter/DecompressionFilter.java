/*
 * Checks a message's declared compression against its agreement and decompresses the payload with
 * a matching plugin before recording the resulting payload file. The algorithm the message claims
 * comes from the CompressionAlgorithm processing directive, and the expected one comes from the
 * /Compression pipeline option. A compressed message with no expected algorithm, or with a
 * different algorithm, is rejected with a CompressionException. The plugins searched are the
 * inherited _plugins list for the IDecompressor type this filter reports.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.compress.CompressionException;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import org.springframework.context.ApplicationContext;

public class DecompressionFilter extends BaseFilter<IDecompressor> 
{
    private final FileRefDAO fileRefDAO;

    public DecompressionFilter(FileRefDAO fileRefDAO, final MessengerLog messengerLog, final UIConfig uiConfig,
            ApplicationContext applicationContext)
    {
        super("DecompressionFilter", messengerLog, uiConfig, applicationContext);
        this.fileRefDAO = fileRefDAO;
    }
    
    @Override
    protected Class<IDecompressor> getFilterPluginClass()
    {
        return IDecompressor.class;
    }

    @Override
    public void doFilter(final XpMessage message) throws CompressionException, BaseFilterException
    {
        String usedCompression = null;
        String expectedCompression = null;

        usedCompression = message.getProcessingDirective("CompressionAlgorithm");
        getLogger().debug("CompressionAlgorithm in processing directives is: {}", usedCompression);
        
        try
        {
            expectedCompression = message.getCommunication().getPipelineOptionValueForMessage("/Compression", message.getSchemaLocation()); 
        }
        catch (OptionNotFoundException onfe) 
        {
            // expected Compression may remain null
        }

        // Example: directive "GZIP" with no /Compression option fails here with 16002, while
        // directive "GZIP" with option "ZIP" fails below with 16004.
        if ((usedCompression != null) && (expectedCompression == null))
        {
            String errorMsg = "Message should not be compressed, but is compressed using '"
                + usedCompression + "'.";
            messageLog(503, message.getDatabaseId(), message.getMessageId(), errorMsg);
            throw new CompressionException(16002, errorMsg);
        }
        
        // check the algorithm
        if ((usedCompression != null) && (expectedCompression != null) && (!expectedCompression.equals(usedCompression)))
        {
            String algorithmMismatchError = "Message is compressed using '" + usedCompression + "' algorithm, but '"
                    + expectedCompression + "' algorithm is specified in agreement.";
            messageLog(503, message.getDatabaseId(), message.getMessageId(), algorithmMismatchError);
            this.getLogger().fatal(algorithmMismatchError);
            throw new CompressionException(16004, algorithmMismatchError);
        }

        // Plugin handling, uncompress with the technique the message was compressed with.
        pluginSearch:
        { 
            // The first plugin whose option value equals the expected algorithm runs, and the
            // labelled block is then left; if no plugin matches, the payload is left as it is, and
            // a plugin's exception propagates unchanged.
            if (expectedCompression != null && expectedCompression.length() > 0)
            {
                for (IFilterPlugin plugin : this._plugins)
                {
                    if (plugin.getOptionValue().equals(expectedCompression))
                    {
                        try
                        {
                            plugin.doFilter(message);
                        }
                        catch (BaseFilterException bfe)
                        {
                            if (bfe instanceof CompressionException)
                            {
                                throw (CompressionException) bfe;
                            }
                            throw bfe;
                        }
                        break pluginSearch;
                    }
                }
            } 
            else 
            {
                // Message not compressed
                this.getLogger().debug("Message is not compressed");
            }
        }    
        // Records whatever content reference the message holds once the plugin search is done,
        // with its directory, file name and content type, under the message's database id.
        if (message.getCurrentContentReference() != null) 
        {
            fileRefDAO.insertMessageFileReference(message.getDatabaseId(), 
                                                message.getCurrentContentReference().getParentFile(), 
                                                message.getCurrentContentReference().getName(), 
                                                message.getCurrentContentType());
        }
    }

    @Override
    public UIOption[] getUIOptions()
    {
        // This filter offers no agreement options.
        final UIOption[] options =
        {
        };
        return options;
    }
}
