/*
 * Keeps the hotfolder XML configuration in memory as a JAXB object tree that is loaded from and
 * saved to a database record keyed by the configuration file name. On init it moves a leftover
 * file from the config folder into the database and deletes the file, loads the record, rewrites
 * old filename formats as custom patterns, and registers for change events. Most getters reload
 * first, but the tree is parsed again only when the database timestamp differs from the one last
 * seen. Each reload or save notifies the registered listeners. Add, remove and pattern setters
 * change only the in-memory tree, so callers must call save to persist them.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.config;

import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.common.file.IFileChangeListener;
import de.seldadex.xmlpipe.adapter.hotfolder.support.CustomNameBuilder;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.XpValidationEventHandler;
import de.seldadex.xmlpipe.config.hotfolder.FilenameFormatType;
import de.seldadex.xmlpipe.config.hotfolder.HotFolderConfig;
import de.seldadex.xmlpipe.config.hotfolder.HotFolderConfig.HotFolder;
import de.seldadex.xmlpipe.config.hotfolder.ObjectFactory;
import de.seldadex.xmlpipe.config.hotfolder.OutboxType;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HotFolderConfiguration implements IFileChangeListener {
	private static final Logger LOG = LogManager.getLogger("Hotfolder.HotfolderConfiguration");
	public static final String BEAN_NAME = "hotFolderConfiguration";

	public static final String CONFIGURATION_FILE = "hotfolder.xml";
	private static final String HOTFOLDER_CONFIG_PACKAGE = "de.seldadex.xmlpipe.config.hotfolder";

	private final File _configFile;
	private final IServerConfigBean _serverConfig;
	private final List<IHotFolderConfigurationListener> _listeners;
	/**
	 * Epoch milliseconds of the record version last loaded, or the value returned by the last
	 * store; loadConfigToMemory parses whenever the database timestamp differs from it.
	 */
	private long _timestampOflastChange;
	private final DBConfigChangeWatcher hotfolderConfigWatcher;
	private final MessengerConfigDAO messengerConfigDAO;

	/*
	 * this is used to avoid recursive loops while calling the listeners
	 */
	private final AtomicBoolean isOnNotifyingListeners = new AtomicBoolean(false);

	// Configuration
	private static final int DEFAULT_THREADS = 1;
	/**
	 * Empty folder names are what addHotFolder writes for new entries; getRealPath rejects an
	 * empty name, so getFolder falls back to new File("") for it.
	 */
	private static final String DEFAULT_INBOX = "";
	private static final String DEFAULT_OUTBOX = "";
	private static final String DEFAULT_FAILED = "";
	private static final String DEFAULT_WORK = "";
	private static final boolean DEFAULT_SUPPORTS_ATTACHMENTS = false;
	private static final boolean DEFAULT_SAVE_WITH_BACKEND_ENV = false;
	private static final long DEFAULT_SCANINTERVAL = 360;

	private static final ObjectFactory _factory = new ObjectFactory();
	/**
	 * Built once per class load for the generated package; if it fails, the failure is only
	 * logged.
	 */
	private static JAXBContext _context;
	/**
	 * Stays null until the first successful loadConfigToMemory, so methods that read it without
	 * reloading need init to have run.
	 */
	private HotFolderConfig _config;

	static {
		try {
			_context = JAXBContext.newInstance(HOTFOLDER_CONFIG_PACKAGE);
		} catch (JAXBException ex) {
			LOG.error("could not initialize JAXB", ex);
		}
	}

	/**
	 * Does no I/O; the file path is used only to migrate a leftover file, and loading waits for
	 * init.
	 */
	public HotFolderConfiguration(final IServerConfigBean serverConfig, DBConfigChangeWatcher hotfolderConfigWatcher,
			MessengerConfigDAO messengerConfigDAO) throws JAXBException {
		this.hotfolderConfigWatcher = hotfolderConfigWatcher;
		this.messengerConfigDAO = messengerConfigDAO;
		_listeners = new ArrayList<>();
		_configFile = new File(serverConfig.getConfigFolder(), CONFIGURATION_FILE);
		_serverConfig = serverConfig;
	}

	/**
	 * Runs the default first so that folders with no format inherit the already converted default
	 * pattern. It saves only when something changed, so after one save a later run is a no-op.
	 * Example: MESSAGE_ID becomes the bordered message_id variable, a dot, and the bordered
	 * default_extension variable.
	 */
	private void convertOldFilenameFormatConfig() throws JAXBException {

		boolean needsSave = false;
		FilenameFormatType defaultFormat = _config.getDefaultReceiveFilenameFormat();
		if (defaultFormat == null) {
			defaultFormat = FilenameFormatType.DATABASE_ID;
		}

		if (defaultFormat != FilenameFormatType.CUSTOM_FILENAME) {
			var pattern = convertFilenamePattern(defaultFormat);
			_config.setDefaultReceiveFilenamePattern(pattern);
			_config.setDefaultReceiveFilenameFormat(FilenameFormatType.CUSTOM_FILENAME);
			needsSave = true;
		}

		for (HotFolder hotFolder : _config.getHotFolder()) {
			FilenameFormatType instanceFormat = hotFolder.getReceiveFilenameFormat();
			var pattern = hotFolder.getReceiveFilenamePattern();
			// The default was converted above, so this picks up the new custom pattern.
			if (instanceFormat == null) {
				pattern = getDefaultReceiveFilenamePattern();
				needsSave = true;
			} else if (instanceFormat != FilenameFormatType.CUSTOM_FILENAME) {
				pattern = convertFilenamePattern(instanceFormat);
				needsSave = true;
			}
			// Also rewritten for folders that were already CUSTOM_FILENAME, which keep their
			// existing pattern.
			hotFolder.setReceiveFilenamePattern(pattern);
			hotFolder.setReceiveFilenameFormat(FilenameFormatType.CUSTOM_FILENAME);
		}

		if (needsSave) {
			this.save();
		}
	}

	@Override
	public void fileChangedEvent() {
		try {
			// loadConfigToMemory notifies the listeners itself when the config changed.
			loadConfigToMemory();
		} catch (JAXBException e) {
			LOG.error("could not reload " + CONFIGURATION_FILE, e);
		}
	}

	private void notifyListeners() {
		// A notification that starts while another is running is dropped, not queued, so a save
		// made by a listener is not announced again.
		if (isOnNotifyingListeners.compareAndSet(false, true)) {
			try {
				for (IHotFolderConfigurationListener listener : this._listeners) {
					listener.onHotFolderConfigurationChange();
				}
			} finally {
				isOnNotifyingListeners.set(false);
			}
		}
	}

	/**
	 * Load properties into memory
	 *
	 * @return true if changed
	 */
	protected boolean loadConfigToMemory() throws JAXBException {

		// copy the hotfolder to the database and delete it, if not present in db
		if (_configFile.exists() && !messengerConfigDAO.doesMessengerConfigExist(CONFIGURATION_FILE)) {
			// The whole file is stored under the user SYSTEM. If this fails, the file is kept and
			// the error is rethrown as a JAXBException.
			try (InputStream fileInputStream = new BufferedInputStream(Files.newInputStream(_configFile.toPath()))) {
				messengerConfigDAO.storeMessengerConfig(fileInputStream.readAllBytes(), CONFIGURATION_FILE, "SYSTEM");
			} catch (IOException e) {
				throw new JAXBException(e.getMessage(), e);
			}
			try {
				// Deleting after a successful store makes this branch run only once. If deletion
				// fails, the record already exists, so later calls skip the branch.
				Files.delete(_configFile.toPath());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		// Any difference, newer or older, causes a reparse. When the timestamps match, the
		// in-memory tree, including unsaved edits, is kept.
		if (_timestampOflastChange != messengerConfigDAO.getTimestampAsLongByConfigType(CONFIGURATION_FILE)) {
			final MessengerConfig messengerConfig = messengerConfigDAO.loadMessengerConfig(CONFIGURATION_FILE);
			final Unmarshaller unmarshaller = _context.createUnmarshaller();
			try {
				_config = (HotFolderConfig) unmarshaller.unmarshal(new ByteArrayInputStream(messengerConfig.getData()));
			} catch (JAXBException e) {
				throw e;
			}
			_timestampOflastChange = messengerConfig.getTimestamp().toInstant().toEpochMilli();
			// This also fires on the first load in init, before listeners are usually registered.
			notifyListeners();
			return true;
		}

		return false;
	}

	public void save() throws JAXBException {
		save("SYSTEM");
	}

	/**
	 * Write properties to the database
	 */
	public void save(String username) throws JAXBException {

		final XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();

		final Marshaller marshaller = _context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.setEventHandler(validationEventHandler);

		// Marshalling goes to memory first, so a failed marshal stores nothing.
		try (final ByteArrayOutputStream bOut = new ByteArrayOutputStream()) {
			marshaller.marshal(_config, bOut);
			// Keeping the returned timestamp stops the next load from parsing this write again.
			_timestampOflastChange = messengerConfigDAO.storeMessengerConfig(bOut.toByteArray(), CONFIGURATION_FILE,
					username);
		} catch (JAXBException e) {
			// When the handler recorded a validation event, the rethrown error carries its line
			// and column.
			if (validationEventHandler.getMessage() != null) {
				throw new JAXBException("Xml Error in (" + validationEventHandler.getLine() + ", "
						+ validationEventHandler.getColumn() + "): " + validationEventHandler.getMessage(), e);
			}
			throw e;
		} catch (IOException e) {
			throw new JAXBException("Configuration file could not be stored: " + e.getMessage(), e);
		}
		// Runs only after a successful store.
		this.notifyListeners();
	}

	public String getConsoleLogLevel() throws JAXBException {
		loadConfigToMemory();
		return _config.getLogging().getConsole().value();
	}

	public String getDefaultReceiveFilenamePattern() throws JAXBException {
		loadConfigToMemory();
		return _config.getDefaultReceiveFilenamePattern();
	}

	public int getNumberOfHotFolders() throws JAXBException {
		loadConfigToMemory();
		return _config.getHotFolder().size();
	}

	public HotFolderCfg getHotFolder(final int folderNumber) throws JAXBException {
		loadConfigToMemory();
		return new HotFolderCfg(this, folderNumber);
	}

	public HotFolderCfg getHotFolder(final String adapterID) throws JAXBException {

		// Search for hotfolder with given ID
		for (int i = 0; i < getNumberOfHotFolders(); i++) {
			final HotFolderCfg hotfolder = getHotFolder(i);
			if (hotfolder.getAdapterID().equals(adapterID)) {
				return hotfolder;
			}
		}

		// Return null, if not found
		return null;
	}

	public List<String> getAdapterIdsForOutbox(final File outboxFolder) throws JAXBException {

		// Search for hotfolder with given outbox
		final List<String> adapterIds = new ArrayList<>();
		for (int i = 0; i < getNumberOfHotFolders(); i++) {
			final HotFolderCfg hotfolder = getHotFolder(i);
			final File folder = hotfolder.getOutboxFolder();
			// Compares absolute paths, not canonical ones, and several adapters may share one
			// outbox.
			if (folder != null && outboxFolder.getAbsoluteFile().equals(folder.getAbsoluteFile())) {
				adapterIds.add(hotfolder.getAdapterID());
			}
		}

		return adapterIds;
	}

	public int getHotFolderNumber(final String adapterID) throws JAXBException {

		for (int i = 0; i < getNumberOfHotFolders(); i++) {
			if (getHotFolder(i).getAdapterID().equals(adapterID)) {
				return i;
			}
		}

		return -1;
	}

	public void removeHotFolder(final String adapterID) throws JAXBException {
		// Refuses the removal when the reload just replaced the tree, because the caller saw an
		// older list; the caller has to look again and retry.
		if (loadConfigToMemory()) {
			throw new JAXBException("HotFolder Configuration has been changed outside.");
		}

		final int folderNumber = getHotFolderNumber(adapterID);

		if (folderNumber == -1) {
			throw new JAXBException("HotFolder with given id not found.");
		}

		// In memory only; save must follow.
		_config.getHotFolder().remove(folderNumber);
	}

	/**
	 * Does not reload first and does not reject an existing id. Because getHotFolder returns the
	 * first match, a duplicate id would get these defaults applied to the older entry, not the new
	 * one.
	 */
	public HotFolderCfg addHotFolder(final String adapterID) throws JAXBException {
		final HotFolder hotfolder = _factory.createHotFolderConfigHotFolder();
		hotfolder.setAdapterID(adapterID);
		// Folders and an empty outbox are attached before the defaults are set through
		// HotFolderCfg.
		hotfolder.setFolders(_factory.createHotFolderConfigHotFolderFolders());
		OutboxType outbox = _factory.createOutboxType();
		hotfolder.getFolders().setOutbox(outbox);
		_config.getHotFolder().add(hotfolder);

		final HotFolderCfg newAdapter = getHotFolder(adapterID);
		newAdapter.setNumberOfReceivingThreads(DEFAULT_THREADS);
		newAdapter.setInbox(DEFAULT_INBOX);
		newAdapter.setOutbox(DEFAULT_OUTBOX);
		newAdapter.setFailed(DEFAULT_FAILED);
		newAdapter.setWork(DEFAULT_WORK);
		newAdapter.setSupportsAttachments(DEFAULT_SUPPORTS_ATTACHMENTS);
		newAdapter.setSaveWithBackEndEnvelope(DEFAULT_SAVE_WITH_BACKEND_ENV);
		newAdapter.setScanInterval(DEFAULT_SCANINTERVAL);

		return new HotFolderCfg(this, getHotFolderNumber(adapterID));
	}

	/**
	 * Replaces the entry at that index in memory, without a reload.
	 */
	protected void setHotFolderType(final int number, final HotFolder hotfolderType) {
		_config.getHotFolder().set(number, hotfolderType);
	}

	public List<String> getHotFolderIDs() throws JAXBException {
		loadConfigToMemory();

		final ArrayList<String> ids = new ArrayList<>();
		for (int i = 0; i < getNumberOfHotFolders(); i++) {
			ids.add(_config.getHotFolder().get(i).getAdapterID());
		}

		return ids;
	}

	protected HotFolderConfig.HotFolder getHotFolderConfigHotFolder(final int number) throws JAXBException {
		loadConfigToMemory();
		return _config.getHotFolder().get(number);
	}

	/**
	 * Resolves the name through the server config and then makes it canonical. Any failure, such
	 * as an empty name or an I/O error, falls back to the raw name. A null name still throws from
	 * the File constructor.
	 */
	protected File getFolder(final String foldername) {
		File folder = null;
		try {
			folder = new File(getRealPath(foldername)).getCanonicalFile();
		} catch (Exception e) {
			/*
			 * do nothing
			 */
		}
		if (folder == null) {
			folder = new File(foldername);
		}
		return folder;
	}

	/**
	 * Null or empty names throw. A failed conversion by the server config is swallowed, and the
	 * input is returned unchanged.
	 */
	protected String getRealPath(final String folderString) throws IOException {

		if (folderString == null || folderString.length() == 0) {
			throw new IOException("Missing folder name");
		}

		String pathString = folderString;
		try {
			pathString = _serverConfig.getRealPath(pathString);
		} catch (Exception e) {

			/*
			 * could not convert path: do nothing
			 */
		}
		return pathString;
	}

	public int getProcessingTimeout() throws JAXBException {
		loadConfigToMemory();

		final Integer timeout = _config.getCommunicationTimeout();
		// A missing timeout is reported as 0.
		if (timeout == null) {
			return 0;
		}

		return timeout;
	}

	/**
	 * Sets the pattern in memory only, without a reload.
	 */
	public void setDefaultFilenamePattern(final String filenamePattern) {
		_config.setDefaultReceiveFilenamePattern(filenamePattern);
	}

	/**
	 * Converts an old FilenameFormat into a filename pattern.
	 */
	private String convertFilenamePattern(final FilenameFormatType fileNameFormat) {

		String result;

		// Unlisted formats fall to the default, which builds the same pattern as DATABASE_ID:
		// "payload-id-", the bordered database_id variable, a dot, and the bordered
		// default_extension variable.
		switch (fileNameFormat) {
		case DATABASE_ID:
			result = "payload-id-" + CustomNameBuilder.createBorderedVariable("database_id") + "."
					+ CustomNameBuilder.createBorderedVariable("default_extension");
			break;
		case MESSAGE_ID:
			result = CustomNameBuilder.createBorderedVariable("message_id") + "."
					+ CustomNameBuilder.createBorderedVariable("default_extension");
			break;
		case ORIGINAL_FILENAME:
			result = CustomNameBuilder.createBorderedVariable("original_filename") + "."
					+ CustomNameBuilder.createBorderedVariable("original_extension");
			break;
		default:
			result = "payload-id-" + CustomNameBuilder.createBorderedVariable("database_id") + "."
					+ CustomNameBuilder.createBorderedVariable("default_extension");
			break;
		}
		return result;
	}

	/**
	 * Not synchronized; a listener added twice is notified twice.
	 */
	public void addListener(final IHotFolderConfigurationListener listener) {
		this._listeners.add(listener);
	}

	/**
	 * _config must be loaded before conversion, and conversion may save. The watcher is registered
	 * last, so that save does not come back as a change event.
	 */
	@PostConstruct
	public void init() throws Exception {
		this.loadConfigToMemory();
		this.convertOldFilenameFormatConfig();
		this.hotfolderConfigWatcher.addFileChangeListener(this);
	}
}
