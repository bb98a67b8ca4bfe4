package de.seldadex.xmlpipe.config;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * Server-level configuration covering folders, ports, log levels, connectors and user account
 * rules.
 */
public interface IServerConfigBean {

  /**
   * Can fail with IOException or JAXBException.
   */
  void init() throws IOException, JAXBException;

  /**
   * Sets the configuration file. It can fail with JAXBException.
   */
  void setConfigFile(final File cFile) throws JAXBException;

  /**
   * Can fail with JAXBException.
   */
  void save() throws JAXBException;

  /**
   * Can fail with JAXBException.
   */
  void forceReload() throws JAXBException;

  int getLifeCycleServicePort();

  /**
   * Returns the connectors as a map, while setConnectors takes a list.
   */
  Map<String, ServerSettings> getConnectors();

  void setConnectors(final List<ServerSettings> connectors);

  String getLogFolder();

  void setLogFolder(String logFolder);

  String getTempFolder();

  void setTempFolder(final String temp);

  String getServerLogLevel();

  void setServerLogLevel(String serverLogLevel);

  String getMessengerLogLevel();

  void setMessengerLogLevel(String messengerLogLevel);

  String getJDBCLogLevel();

  void setJDBCLogLevel(String JDBCLogLevel);

  File getConfigFile();

  File getConfigFolder();

  File getAdaptersFolder();

  File getSchemaSetFolder();

  /**
   * Gets the XSLT folder.
   * 
   * @return The XSLT folder.
   */
  File getXslFolder();

  File getXpHome();

  /**
   * Resolves a file path. It can fail with IOException.
   */
  File getRealFile(final String file) throws IOException;

  /**
   * Resolves the real path of the given file.
   *
   * @param file
   *          the file path
   * @return the real path
   * @throws IOException
   */
  String getRealPath(final String file) throws IOException;

  int getListenerHttpPort();

  int getListenerHttpsPort();

  /**
   * Password validity for users, stored by setUserPasswordValidity.
   */
  int getUserPasswordValidity();

  void setUserPasswordValidity(int userPasswordValidity);

  int getUserAccountLockDuration();

  void setUserAccountLockDuration(int userAccountLockDuration);

  /**
   * Maximum number of failed logins, stored by setMaxFailedLoginAttempts.
   */
  int getMaxFailedLoginAttempts();

  void setMaxFailedLoginAttempts(int maxFailedLoginAttempts);

  /**
   * Gibt das Addons Konfigurations Verzeichnis zurueck
   */
  File getAddonsConfigsFolder();

  /**
   * Get the adapterInterfaceEnabled.
   *
   * @return The adapterInterfaceEnabled.
   */
  boolean isAdapterInterfaceEnabled();

  /**
   * Get the adapterInterfaceAddress.
   *
   * @return The adapterInterfaceAddress.
   */
  String getAdapterInterfaceAddress();

  /**
   * Get the adapterInterfacePort.
   *
   * @return The adapterInterfacePort.
   */
  int getAdapterInterfacePort();

  /**
   * Get the adapterInterfaceTimeout.
   *
   * @return The adapterInterfaceTimeout.
   */
  int getAdapterInterfaceTimeout();

}
