/*
 * Keeps the test adapter settings from testadapter.xml in the server config folder as a JAXB-bound
 * TestAdapterConfig object, read and written through the ITestAdapterConfiguration accessors.
 * Every getter first calls loadConfigToMemory, which unmarshals the file again only when its
 * modification time differs from the one recorded at the last load or save, so edits made by other
 * programs show up on the next read. Setters change only the in-memory object; save marshals it
 * back and refuses to write if the file changed since this instance last read or wrote it. A
 * reload triggered by a getter replaces _config, so values set but not yet saved are lost at that
 * point.
 */
package de.seldadex.xmlpipe.adapter.test.config;

import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.XpValidationEventHandler;
import de.seldadex.xmlpipe.config.testadapter.LogLevel;
import de.seldadex.xmlpipe.config.testadapter.TestAdapterConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class TestAdapterConfiguration implements ITestAdapterConfiguration {


  /**
   * Context path given to JAXBContext.newInstance for both reading and writing; it is the package
   * that holds TestAdapterConfig and LogLevel.
   */
  private static final String TESTADAPTER_CONFIG_PACKAGE = "de.seldadex.xmlpipe.config.testadapter";

  private final File _configFile;

  /**
   * Modification time of the file after the last successful load or save. It starts at 0, so the
   * first loadConfigToMemory call reads the file unless lastModified also reports 0. save compares
   * it with the current time to detect changes made by others.
   */
  private long _timestampOflastChange;

  // variables for the values from the config file
  private TestAdapterConfig _config;

  /**
   * Creates the test adapter configuration and loads the configuration file.
   *
   * @param rootDir ServerConfigBean
   * @throws javax.xml.bind.JAXBException            can be thrown during reading/creating of xml
   * @throws java.io.FileNotFoundException if the config file cannot be found
   */
  public TestAdapterConfiguration(final IServerConfigBean rootDir) throws JAXBException, FileNotFoundException {

    _configFile = new File(rootDir.getConfigFolder(), "testadapter.xml");

    // A missing file fails at construction, and the message includes the working directory because
    // a relative config folder is resolved against it.
    if (!_configFile.exists()) {
      final String workDir = System.getProperty("user.dir");
      throw new FileNotFoundException("File '" + _configFile + "' not found (Working directory:" + workDir + ").");
    }

    // Initial load; an XML error in the file surfaces here as a JAXBException.
    loadConfigToMemory();
  }

  /**
   * Reads the configuration file {@link #_configFile}. If the modification time stamp of the configuration file has not changed since the last read, the file
   * is not read again and reusing the config data loaded before.
   *
   * @return true, if the configuration file has been read
   * @throws javax.xml.bind.JAXBException if the configuration cannot be unmarshalled
   */
  protected boolean loadConfigToMemory() throws JAXBException {
    // An equal timestamp means the cached _config is reused and false is returned.
    if (_timestampOflastChange == _configFile.lastModified()) {
      // nothing to do
      return false;
    }

    // A new context and unmarshaller are built on every reload; the event handler's getMessage,
    // getLine and getColumn feed the error text below.
    final JAXBContext jaxbContext = JAXBContext.newInstance(TESTADAPTER_CONFIG_PACKAGE);
    final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

    final XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
    unmarshaller.setEventHandler(validationEventHandler);

    try {
      _config = (TestAdapterConfig) unmarshaller.unmarshal(_configFile);
    } catch (JAXBException e) {
      // If the handler has a message, the error is rethrown with file path, line and column.
      // Otherwise the linked exception's message is used, and with neither the original exception
      // propagates. The replacement keeps the original stack trace.
      if (validationEventHandler.getMessage() != null) {
        final JAXBException je = new JAXBException(
            "Xml Error in " + _configFile.getAbsolutePath() + " (" + validationEventHandler.getLine() + ", " + validationEventHandler.getColumn() + "): "
                + validationEventHandler.getMessage());
        je.setStackTrace(e.getStackTrace());
        throw je;
      } else if (e.getLinkedException() != null) {
        final JAXBException je = new JAXBException("Xml Error in " + _configFile.getAbsolutePath() + ": " + e.getLinkedException().getMessage());
        je.setStackTrace(e.getStackTrace());
        throw je;
      } else {
        throw e;
      }
    }

    // Set only after a successful unmarshal, so a failed read leaves the old timestamp and the
    // next getter tries the file again.
    _timestampOflastChange = _configFile.lastModified();

    return true;
  }

  /**
   * Saves the current data into the configuration file. JAXBException and exceptions with the extra informationen will be re-throwed by this method in
   * a readable form.
   *
   * @throws javax.xml.bind.JAXBException the exception with the extra informationen (cause)
   */
  @Override
  public void save() throws JAXBException {

    // If anything touched the file after the last load or save, the write is refused rather than
    // overwriting those changes. A getter call reloads the file and makes save possible again, but
    // it discards unsaved setter values.
    if (_timestampOflastChange != _configFile.lastModified()) {
      throw new JAXBException("Update failed. Configuration has been changed by other application.");
    }

    final JAXBContext jaxbContext = JAXBContext.newInstance(TESTADAPTER_CONFIG_PACKAGE);
    final Marshaller marshaller = jaxbContext.createMarshaller();

    final XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
    marshaller.setEventHandler(validationEventHandler);
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

    try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(_configFile))) {
      marshaller.marshal(_config, out);
    } catch (FileNotFoundException e) {
      throw new JAXBException("Configuration file '" + _configFile.getAbsolutePath() + "' not found: " + e.getMessage());
    } catch (IOException e) {
      throw new JAXBException("Configuration file '" + _configFile.getAbsolutePath() + "' could not be written: " + e.getMessage());
    } catch (JAXBException e) {
      // Same wrapping as on load, but without the linked-exception case.
      if (validationEventHandler.getMessage() != null) {
        final JAXBException je = new JAXBException(
            "Xml Error in " + _configFile.getAbsolutePath() + " (" + validationEventHandler.getLine() + ", " + validationEventHandler.getColumn() + "): "
                + validationEventHandler.getMessage());
        je.setStackTrace(e.getStackTrace());
        throw je;
      } else {
        throw e;
      }
    }

    // Taking the new timestamp after writing keeps this instance's own save from counting as a
    // foreign change, so the next getter does not reload.
    _timestampOflastChange = _configFile.lastModified();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMessengerAddress() throws JAXBException {
    loadConfigToMemory();
    return _config.getMessenger().getAddress();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMessengerAddress(final String messengerAddress) throws JAXBException {
    // Setters do not reload first, so they edit whatever _config was loaded last; the change stays
    // in memory until save.
    _config.getMessenger().setAddress(messengerAddress);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getMessengerPort() throws JAXBException {
    loadConfigToMemory();
    return _config.getMessenger().getPortNumber();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMessengerPort(final int messengerPort) throws JAXBException {
    _config.getMessenger().setPortNumber(messengerPort);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMessengerPath() throws JAXBException {
    loadConfigToMemory();
    return _config.getMessenger().getPath();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setMessengerPath(final String messengerPath) throws JAXBException {
    _config.getMessenger().setPath(messengerPath);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getSampleFiles() throws JAXBException {
    loadConfigToMemory();
    return _config.getFolders().getSampleFiles();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSampleFiles(final String sampleFiles) throws JAXBException {
    _config.getFolders().setSampleFiles(sampleFiles);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getInbox() throws JAXBException {
    loadConfigToMemory();
    return _config.getFolders().getInbox();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setInbox(final String inbox) throws JAXBException {
    _config.getFolders().setInbox(inbox);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getOutbox() throws JAXBException {
    loadConfigToMemory();
    return _config.getFolders().getOutbox();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOutbox(final String outbox) throws JAXBException {
    _config.getFolders().setOutbox(outbox);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getWork() throws JAXBException {
    loadConfigToMemory();
    return _config.getFolders().getWork();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setWork(final String work) throws JAXBException {
    _config.getFolders().setWork(work);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLog() throws JAXBException {
    loadConfigToMemory();
    return _config.getFolders().getLog();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLog(final String log) throws JAXBException {
    _config.getFolders().setLog(log);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getLogLevel() throws JAXBException {
    loadConfigToMemory();
    return _config.getLogLevel().value();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLogLevel(final String logLevel) throws JAXBException {
    // The setter expects a name accepted by LogLevel.valueOf, while the getter returns value(), so
    // the two strings need not match.
    _config.setLogLevel(LogLevel.valueOf(logLevel));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getRefreshTime() throws JAXBException {
    loadConfigToMemory();
    return _config.getRefreshTime();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRefreshTime(final int refreshTime) throws JAXBException {
    _config.setRefreshTime(refreshTime);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean getXSLCaching() throws JAXBException {
    loadConfigToMemory();
    return _config.isXSLCaching();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setXSLCaching(final boolean xslCaching) throws JAXBException {
    _config.setXSLCaching(xslCaching);
  }
}
