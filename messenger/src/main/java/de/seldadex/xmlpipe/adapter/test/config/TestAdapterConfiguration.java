/*
 * Loads testadapter.xml from the classpath into a JAXB-bound TestAdapterConfig and exposes its
 * messenger port, folder paths and XSL caching flag. The constructor finds the resource and loads
 * it at once, so construction either fails or leaves _config set before any getter or setter runs.
 * Getters call the loader again, but it returns at once after the first load, so getters and
 * setters work on one shared in-memory object.
 */
package de.seldadex.xmlpipe.adapter.test.config;

import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.XpValidationEventHandler;
import de.seldadex.xmlpipe.config.testadapter.TestAdapterConfig;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.FileNotFoundException;
import java.net.URL;

/**
 * This class manages access to the TestAdapter configuration file.
 *
 */
@SuppressWarnings("javadoc")
public class TestAdapterConfiguration {

	/**
	 * Resolved through the class loader, so the name is relative to the classpath root and not to
	 * the working directory.
	 */
	private static final String CONFIGURATION_FILE = "testadapter.xml";
	/**
	 * JAXB context path; JAXBContext.newInstance needs this package to hold an ObjectFactory or
	 * jaxb.index that covers TestAdapterConfig.
	 */
	private static final String TESTADAPTER_CONFIG_PACKAGE = "de.seldadex.xmlpipe.config.testadapter";

	private final URL _configFile;
	/**
	 * Null until the first successful unmarshal; the null check in loadConfigToMemory depends on
	 * this to read the file only once.
	 */
	private TestAdapterConfig _config;

	public TestAdapterConfiguration(final IServerConfigBean serverConfig)
			throws JAXBException, FileNotFoundException {

		// getResource returns null for a missing resource, which the next check turns into
		// FileNotFoundException.
		_configFile = getClass().getClassLoader().getResource(CONFIGURATION_FILE);

		if (_configFile == null) {
			throw new FileNotFoundException("File '" + CONFIGURATION_FILE + "' not found.");
		}

		// After this call returns, _config is non-null, which the setters rely on because they
		// never load.
		loadConfigToMemory();
	}

	/**
	 * Reads and validates the whole file into _config on the first call and returns true; later
	 * calls keep the in-memory copy and return false. Failures surface only as JAXBException.
	 */
	protected boolean loadConfigToMemory() throws JAXBException {
		if (_config != null) {
			return false;
		}

		JAXBContext jc;
		Unmarshaller u;
		// The context is built on each loading call, but that happens only once per instance.
		jc = JAXBContext.newInstance(TESTADAPTER_CONFIG_PACKAGE);
		u = jc.createUnmarshaller();
		// The handler records the message, line and column of a validation event, and the catch
		// block reads them to report where the XML failed.
		XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
		u.setEventHandler(validationEventHandler);
		try {
			_config = (TestAdapterConfig) u.unmarshal(_configFile);
		} catch (final JAXBException e) {
			// Error text is chosen in order: the validation event with its position, for example
			// "Xml Error in testadapter.xml (12, 5): ...", then the linked exception's message,
			// and otherwise the original exception unchanged.
			if (validationEventHandler.getMessage() != null) {
				final JAXBException je = new JAXBException(
						"Xml Error in " + CONFIGURATION_FILE + " (" + validationEventHandler.getLine() + ", "
								+ validationEventHandler.getColumn() + "): " + validationEventHandler.getMessage());
				// The new exception takes the original stack trace, so the trace still points into
				// the unmarshal call.
				je.setStackTrace(e.getStackTrace());
				throw je;
			}
			if (e.getLinkedException() != null) {
				final JAXBException je = new JAXBException(
						"Xml Error in " + CONFIGURATION_FILE + ": " + e.getLinkedException().getMessage());
				je.setStackTrace(e.getStackTrace());
				throw je;
			}
			throw e;
		}

		return true;
	}

	/**
	 * Every getter loads first, but the file is read only once, so values set through the setters
	 * are kept.
	 */
	public int getMessengerPort() throws JAXBException {
		loadConfigToMemory();
		return _config.getMessenger().getPortNumber();
	}

	public String getSampleFiles() throws JAXBException {
		loadConfigToMemory();
		return _config.getFolders().getSampleFiles();
	}

	/**
	 * Setters change only the in-memory copy; the file is not written.
	 */
	public void setSampleFiles(final String sampleFiles) {
		// Writes straight to _config without loading, which works because the constructor has
		// already filled it.
		_config.getFolders().setSampleFiles(sampleFiles);
	}

	public String getInbox() throws JAXBException {
		loadConfigToMemory();
		return _config.getFolders().getInbox();
	}

	public void setInbox(final String inbox) {
		_config.getFolders().setInbox(inbox);
	}

	public String getOutbox() throws JAXBException {
		loadConfigToMemory();
		return _config.getFolders().getOutbox();
	}

	public void setOutbox(final String outbox) {
		_config.getFolders().setOutbox(outbox);
	}

	public String getWork() throws JAXBException {
		loadConfigToMemory();
		return _config.getFolders().getWork();
	}

	public void setWork(final String work) {
		_config.getFolders().setWork(work);
	}

	public String getLog() throws JAXBException {
		loadConfigToMemory();
		return _config.getFolders().getLog();
	}

	public void setLog(final String log) {
		_config.getFolders().setLog(log);
	}

	public boolean getXSLCaching() throws JAXBException {
		loadConfigToMemory();
		return _config.isXSLCaching();
	}

	public void setXSLCaching(final boolean xslCaching) {
		_config.setXSLCaching(xslCaching);
	}

}
