package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.filter.BaseFilter;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.IFilterPlugin;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;

/**
 * The Pipeline class is the base class for the processing pipelines.
 * <p>
 * The pipeline can be configured with an array of Filternames.
 */
public class Pipeline {
    private final Logger _log;

    private final String _name;

    /**
     * The filters are held in configured order, minus any filter whose bean could not be created.
     */
    private final ArrayList<BaseFilter<IFilterPlugin>> _filters = new ArrayList<>();

    private final ApplicationContext _applicationContext;
    private final FileRefDAO _fileRefDAO;
    private final MessageDAO messageDAO;

    private String[] _filterNames;

    /**
     * Constructor for the Pipeline class.
     *
     * @param name               the name of the pipeline
     * @param applicationContext the application context
     * @param fileRefDAO         the fileRefDAO to use
     * @param messageDAO         the messageDAO to use
     * @param filterNames        filter names
     */
    public Pipeline(final String name,
                    ApplicationContext applicationContext,
                    final String[] filterNames,
                    FileRefDAO fileRefDAO,
                    MessageDAO messageDAO) {
        _name = name;
        _log = LogManager.getLogger("Messenger." + name + "_Pipeline");
        _applicationContext = applicationContext;
        _fileRefDAO = fileRefDAO;
        this.messageDAO = messageDAO;
        _filterNames = filterNames;
    }

    /**
     * Initialize all filters in _filter array.
     */
    @PostConstruct
    protected void init() {
        if (_log.isDebugEnabled()) {
            _log.debug("[{}] Start initialing Pipeline: {}", _name, _name);
        }

        // init must have run before process, otherwise no filters are applied. A null _filterNames
        // makes this loop throw NullPointerException.
        for (int i = 0; i < _filterNames.length; i++) {
            if (_log.isDebugEnabled()) {
                _log.debug("[{}] init of {}", _name, _filterNames[i]);
            }

            // first get an instance
            try {
                // The bean is fetched as a raw BaseFilter and treated as BaseFilter<IFilterPlugin>
                // without a check.
                @SuppressWarnings("unchecked")
                BaseFilter<IFilterPlugin> someFilter =
                    _applicationContext.getBean(_filterNames[i], BaseFilter.class);

                _filters.add(someFilter);
            } catch (BeansException e) {
                // log and continue with the next filter
                _log.warn("plugin {} could not be created: ", _filterNames[i], e);
            }
        }
    }

    /**
     * Gets the filters of this pipeline.
     *
     * @return the array list.
     */
    protected ArrayList<BaseFilter<IFilterPlugin>> getFilters()
    {
        return _filters;
    }

    /**
     * Process.
     *
     * @param xpMessage the xp message
     * @throws BaseFilterException if anything goes wrong during processing.
     */
    public void process(final XpMessage xpMessage) throws BaseFilterException {
        // Remember the name of the original file so it can be used in error handling.
        final String processedOriginalFilename = xpMessage.getProcessingDirective("ProcessedOriginalFilename");
        // The directive is set only once. On later passes the first file name is kept, so error
        // handling refers to the file the processing started with.
        if (StringUtils.isEmpty(processedOriginalFilename) && xpMessage.getCurrentContentReference() != null) {
            xpMessage.setProcessingDirective("ProcessedOriginalFilename", xpMessage.getCurrentContentReference().getName());
        }

        try {
            // Filters run strictly in order, and the first BaseFilterException skips the rest.
            for (int i = 0; i < _filters.size(); i++) {
                final BaseFilter<IFilterPlugin> tempFilter = _filters.get(i);
                tempFilter.doFilter(xpMessage);
            }
        } catch (BaseFilterException e) {
            // let the message recognize its payload and store it if it is valid
            if (xpMessage.recognizePayload().isValid()) {
                try {
                    messageDAO.updateMessage(xpMessage);
                } catch (DbException de) {
                    _log.error("[{}] Cannot update Message. {}", xpMessage.getDatabaseId(), de);
                }
            }

            // we write the associated filereferences to database
            final File file = xpMessage.getCurrentContentReference();
            final File folder = xpMessage.getCurrentContentReferenceFolder();

            // only if a file reference and its folder are set
            if (file != null && folder != null) {
                // The current file is recorded against the message only when both the file and its
                // folder are known.
                _fileRefDAO.insertMessageFileReference(xpMessage.getDatabaseId(), folder, file.getName(), xpMessage.getCurrentContentType());
            }

            // The original exception is rethrown after the bookkeeping, so callers still see the
            // filter failure.
            throw e;
        }
    }
}
