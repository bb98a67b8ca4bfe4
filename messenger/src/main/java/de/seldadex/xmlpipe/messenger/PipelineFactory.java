/*
 * Builds the named inbound and outbound processing pipelines from the distribution configuration
 * when the bean is initialized, and serves them to callers by name. Before each pipeline is built,
 * its filter class list is rewritten so that the message-type recognition filter sits at a fixed
 * place: inbound after the transport security filters, outbound before validation. After both
 * directions are built, the UI options of each distinct filter class are gathered per pipeline
 * name, with inbound and outbound pipelines of the same name merged. All three maps are filled
 * only in initialize, which therefore has to run before any lookup.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.filter.BaseFilter;
import de.seldadex.xmlpipe.messenger.filter.DecompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.DecryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.IFilterPlugin;
import de.seldadex.xmlpipe.messenger.filter.MessageTypeRecognitionFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureVerificationFilter;
import de.seldadex.xmlpipe.messenger.filter.ValidationFilter;
import de.seldadex.xmlpipe.messenger.filter.eda.XMLSecInboundFilter;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

public class PipelineFactory implements IPipelineFactory {
	protected static final Logger LOG = LogManager.getLogger("Messenger.PipelineFactory");

	/**
	 * Inbound and outbound pipelines are kept in separate maps, so the same name can exist in both
	 * directions.
	 */
	private final HashMap<String, Pipeline> _inboundPipes = new HashMap<>();
	private final HashMap<String, Pipeline> _outboundPipes = new HashMap<>();
	/**
	 * Keyed by pipeline name across both directions; each value holds the options of every
	 * distinct filter class used under that name.
	 */
	private final HashMap<String, UIOption[]> _pipelineOptions = new HashMap<>();
	private final FileRefDAO _fileRefDAO;
	private final MessageDAO messageDAO;
	private final DistributionConfigFinder _distributionConfigFinder;
	private final ApplicationContext _applicationContext;

	public PipelineFactory(FileRefDAO fileRefDAO, MessageDAO messageDAO, DistributionConfigFinder distributionConfigFinder, ApplicationContext applicationContext) {

		_fileRefDAO = fileRefDAO;
		this.messageDAO = messageDAO;
		_distributionConfigFinder = distributionConfigFinder;
		_applicationContext = applicationContext;
	}

	@Override
	@PostConstruct
	public void initialize() throws Exception {
		try {
			// parse the Inbound Pipeline
			LOG.info("Setting up inbound processing pipelines");
			Map<String, String[]> configInbound = _distributionConfigFinder.getInboundPipes();
			setupProcessingPipes(configInbound, _inboundPipes, true);
			// parse the Outbound Pipeline
			LOG.info("Setting up outbound processing pipelines");
			Map<String, String[]> configOutbound = _distributionConfigFinder.getOutboundPipes();
			setupProcessingPipes(configOutbound, _outboundPipes, false);

			LOG.info("Getting available options from pipelines");
			setupPipelineOptions();
		} catch (Exception e) {
			// log the failure and rethrow
			LOG.error("Could not set up Pipelines:" + e);
			throw e;
		}
	}

	private void setupProcessingPipes(final Map<String, String[]> pipelineConfig, final Map<String, Pipeline> pipelineStore, final boolean inbound) {
		Iterator<String> iter = pipelineConfig.keySet().iterator();
		while (iter.hasNext()) {
			String name = iter.next();
			// The configured list is rewritten before construction, so every stored pipeline
			// already has the recognition filter in place.
			String[] filters = inbound ? withInboundMessageTypeRecognition(pipelineConfig.get(name)) : withOutboundMessageTypeRecognition(pipelineConfig.get(name));
			Pipeline pipeline = new Pipeline(name, _applicationContext, filters, _fileRefDAO, messageDAO);
			// Each pipeline is initialized before it is stored; if init throws, the pipelines for
			// the remaining entries are not built.
			pipeline.init();
			pipelineStore.put(name, pipeline);
		}
	}

	/**
	 * Ensures that {@link MessageTypeRecognitionFilter} runs in inbound pipelines, directly after
	 * {@link XMLSecInboundFilter} if that filter is present, otherwise after the last of the decryption,
	 * decompression and signature verification filters.
	 *
	 * @param configuredFilters
	 *            configured inbound filters.
	 * @return inbound filters with {@link MessageTypeRecognitionFilter} placed at that position.
	 */
	static String[] withInboundMessageTypeRecognition(final String[] configuredFilters) {
		String recognitionFilter = MessageTypeRecognitionFilter.class.getCanonicalName();
		ArrayList<String> filters = new ArrayList<>();
		// Configured copies of the recognition filter are dropped first, so it ends up exactly
		// once no matter where or how often it was configured.
		for (String filter : configuredFilters) {
			if (!recognitionFilter.equals(filter)) {
				filters.add(filter);
			}
		}

		// indexOf returns -1 when the XMLSec filter is absent, and adding 1 turns that into 0,
		// which is the signal for the fallback. Example: [Decryption, XMLSecInbound, Validation]
		// gives 1 + 1 = 2, so the result is [Decryption, XMLSecInbound, Recognition, Validation].
		int insertionIndex = filters.indexOf(XMLSecInboundFilter.class.getCanonicalName()) + 1;
		if (insertionIndex == 0) {
			insertionIndex = afterLastSecurityFilter(filters);
          LOG.warn("Inbound pipeline does not contain {}. Adding {} after the remaining transport security filters.", XMLSecInboundFilter.class.getSimpleName(),
                  MessageTypeRecognitionFilter.class.getSimpleName());
		}
		filters.add(insertionIndex, recognitionFilter);
		return filters.toArray(String[]::new);
	}

	/**
	 * Places {@link MessageTypeRecognitionFilter} directly before {@link ValidationFilter} in outbound pipelines.
	 * Without a {@link ValidationFilter} the recognition filter is left out.
	 */
	static String[] withOutboundMessageTypeRecognition(final String[] configuredFilters) {
		String recognitionFilter = MessageTypeRecognitionFilter.class.getCanonicalName();
		String validationFilter = ValidationFilter.class.getCanonicalName();
		ArrayList<String> filters = new ArrayList<>();
		for (String filter : configuredFilters) {
			if (!recognitionFilter.equals(filter)) {
				filters.add(filter);
			}
		}

		// Inserting at the validation index shifts validation one place right. Example: [Signing,
		// Validation, Compression] gives index 1, so the result is [Signing, Recognition,
		// Validation, Compression]. Recognition entries that were configured are still removed
		// when there is no validation filter.
		int validationIndex = filters.indexOf(validationFilter);
		if (validationIndex >= 0) {
			filters.add(validationIndex, recognitionFilter);
		}
		return filters.toArray(String[]::new);
	}

	/**
	 * Returns the position just after the security filter that comes last in the list, or 0 when
	 * none of the three is present. An absent filter yields -1, which never passes the check.
	 * Example: [Decompression, Decryption, Validation] moves the index to 2 for Decryption, while
	 * Decompression at 0 is smaller and is skipped, so the result is 2.
	 */
	private static int afterLastSecurityFilter(final ArrayList<String> filters) {
		int insertionIndex = 0;
		String[] securityFilters = new String[]{
				DecryptionFilter.class.getCanonicalName(),
				DecompressionFilter.class.getCanonicalName(),
				SignatureVerificationFilter.class.getCanonicalName()
		};
		for (String securityFilter : securityFilters) {
			int index = filters.indexOf(securityFilter);
			if (index >= insertionIndex) {
				insertionIndex = index + 1;
			}
		}
		return insertionIndex;
	}

	/**
	 * Keeps one filter instance per class name and pipeline name. Inbound pipelines are processed
	 * first, so when an inbound and an outbound pipeline share a name, the inbound instance of a
	 * shared filter class is the one whose options are used.
	 */
	private void setupPipelineOptions() {
		HashMap<String, HashMap<String, BaseFilter<IFilterPlugin>>> pipelineFilters = new HashMap<>();
		for (String pipelineName : _inboundPipes.keySet()) {
			Pipeline pipeline = _inboundPipes.get(pipelineName);
			HashMap<String, BaseFilter<IFilterPlugin>> filters = pipelineFilters.get(pipelineName);
			if (filters == null) {
				filters = new HashMap<>();
			}
			for (BaseFilter<IFilterPlugin> filter : pipeline.getFilters()) {
				if (!filters.containsKey(filter.getClass().getName())) {
					filters.put(filter.getClass().getName(), filter);
				}
			}
			pipelineFilters.put(pipelineName, filters);
		}

		for (String pipelineName : _outboundPipes.keySet()) {
			Pipeline pipeline = _outboundPipes.get(pipelineName);
			HashMap<String, BaseFilter<IFilterPlugin>> filters = pipelineFilters.get(pipelineName);
			if (filters == null) {
				filters = new HashMap<>();
			}
			for (BaseFilter<IFilterPlugin> filter : pipeline.getFilters()) {
				if (!filters.containsKey(filter.getClass().getName())) {
					filters.put(filter.getClass().getName(), filter);
				}
			}
			pipelineFilters.put(pipelineName, filters);
		}

		for (String pipelineName : pipelineFilters.keySet()) {
			ArrayList<UIOption> options = new ArrayList<>();
			HashMap<String, BaseFilter<IFilterPlugin>> filters = pipelineFilters.get(pipelineName);
			// Iteration follows HashMap order, so the option order does not follow the filter
			// order in the pipeline. A filter whose getUIOptions throws, or returns null and so
			// fails inside the loop, is logged and contributes no options; the other filters are
			// unaffected.
			for (BaseFilter<IFilterPlugin> filter : filters.values()) {
				try {
					UIOption[] filterOptions = filter.getUIOptions();
					for (int i = 0; i < filterOptions.length; i++) {
						options.add(filterOptions[i]);
					}
				} catch (Exception e) {
					LOG.warn("Could not get options of filter {} in pipeline {}", filter.getClass().getName(), pipelineName, e);
				}
			}
			_pipelineOptions.put(pipelineName, options.toArray(new UIOption[options.size()]));
		}
	}

	@Override
	public Pipeline getOutboundPipeline(final String name) throws java.lang.InstantiationException, java.lang.IllegalAccessException, java.lang.ClassNotFoundException {
		// An unknown name throws InstantiationException, so callers never receive null.
		Pipeline pipeline = _outboundPipes.get(name);
		if (pipeline == null) {
			throw new java.lang.InstantiationException("Pipline with Id:" + name + " does not exist");
		}
		return pipeline;
	}
	@Override
	public Pipeline getInboundPipeline(final String name) throws java.lang.InstantiationException, java.lang.IllegalAccessException, java.lang.ClassNotFoundException {
		Pipeline pipeline = _inboundPipes.get(name);
		if (pipeline == null) {
			throw new java.lang.InstantiationException("Pipline with Id:" + name + " does not exist");
		}
		return pipeline;
	}

	@Override
	public String[] getPipelineIds() {
		String[] result = null;
		if (_pipelineOptions != null) {
			// Contains the names from both directions, in HashMap order; before initialize it is
			// an empty array.
			result = _pipelineOptions.keySet().toArray(new String[_pipelineOptions.keySet().size()]);
		}
		return result;
	}

	@Override
	public UIOption[] getPipelineOptions(final String pipelineId) {
		try {
			// An unknown id reaches UIOption.clone as null; a CloneNotSupportedException makes
			// this method return null.
			return UIOption.clone(_pipelineOptions.get(pipelineId));
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
