package de.seldadex.xmlpipe.config;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Interface for server configuration.
 *
 */
public interface IServerConfigBean
{

  /**
   * Initialize the Configuration.
   *
   * @throws IOException
   * @throws JAXBException
   */
  public void init() throws IOException, JAXBException;

  /**
   * Sets the configuration file.
   *
   * @throws JAXBException
   */
  public void setConfigFile(File configFile) throws JAXBException;

  /**
   * Saves the current configuration to the configuration file.
   *
   * @throws JAXBException
   */
  public void save() throws JAXBException;

  /**
   * Saves the current configuration, recording the given user as the one who changed it.
   *
   * @param username
   *          the user who changed the configuration
   * @throws JAXBException
   */
  public void save(String username) throws JAXBException;

  /**
   * Forces reload of configuration file
   *
   * @throws JAXBException
   */
  public void forceReload() throws JAXBException;

  /**
   * Returns the current (allowed) connectors map <Connector Name, Settings>.
   *
   * @return
   */
  public Map<String, ServerSettings> getConnectors();

  /**
   * Sets the current allowed connectors from settings.
   *
   * @param connectors
   *          the connectors to set
   */
  public void setConnectors(List<ServerSettings> connectors);

  /**
   * Returns the currently set log folder.
   *
   * @return
   */
  public String getLogFolder();

  /**
   * Sets the new log folder
   *
   * @param logFolder
   *          the logFolder to set
   */
  public void setLogFolder(String logFolder);

  /**
   * Returns the currently set temp folder.
   *
   * @return
   */
  public String getTempFolder();

  /**
   * Returns the currently set server logging level.
   *
   * @return
   */
  public String getServerLogLevel();

  /**
   * Sets the new server logging level.
   *
   * @param level
   *          the loggerLevel to set
   */
  public void setServerLogLevel(String level);

  /**
   * Returns the currently set Messenger logging level.
   *
   * @return
   */
  public String getMessengerLogLevel();

  /**
   * Sets the new Messenger logging level.
   *
   * @param level
   *          the loggerLevel to set
   */
  public void setMessengerLogLevel(String level);

  /**
   * Returns the currently set JDBC-Drivers logging level.
   *
   * @return
   */
  public String getJDBCLogLevel();

  /**
   * Sets the new JDBC-Drivers logging level.
   *
   * @param level
   *          the loggerLevel to set
   */
  public void setJDBCLogLevel(String level);

  /**
   * Returns the path to the configuration file.
   *
   * @return
   */
  public File getConfigFile();

  /**
   * Returns the Folder used for storing configurations.
   *
   * @return
   */
  public File getConfigFolder();

  /**
   * Returns the Folder used for storing adapters.
   *
   * @return
   */
  public File getAdaptersFolder();

  /**
   * Returns the folder where schemasets are stored for processing.
   *
   * @return
   */
  public File getSchemaSetFolder();

  /**
   * Returns the folder used to store envelope files.
   *
   * @return
   */
  public File getEnvelopesFolder();

  /**
   * Returns the folder where all XSL files can be stored for usage in e.g.
   * processing adapters.
   *
   * @return
   */
  public File getXslFolder();

  /**
   * Returns the folder where agreement templates will be stored.
   *
   * @return agreementTemplateFolder
   */
  public File getAgreementTemplateFolder();

  /**
   * Returns the Folder xp_msgr is installed in.
   *
   * @return
   */
  public File getXpHome();

  /**
   * Converts a internal messenger path to a real path.
   *
   * @param path
   *          the path to convert
   * @return
   * @throws IOException
   */
  public File getRealFile(final String path) throws IOException;

  /**
   * Converts an internal messenger path to a real path string.
   *
   * @param path
   *          the path to convert
   * @return
   * @throws IOException
   */
  public String getRealPath(final String path) throws IOException;

  /**
   * Returns the http listener port
   *
   * @return the http listener port
   */
  public int getListenerHttpPort();

  /**
   * Returns the https listener port
   *
   * @return the https listener port
   */
  public int getListenerHttpsPort();

  /**
   * Returns the user password validity in days.
   *
   * @return the user password validity in days.
   */
  public int getUserPasswordValidity();

  /**
   * Set the user password validity in days.
   *
   * @param userPasswordValidity
   *          the user password validity in days.
   */
  public void setUserPasswordValidity(int userPasswordValidity);

  /**
   * Returns true when two factor authentication is enforced on all users
   * regardless of own user settings.
   *
   * @return true if enforced
   */
  public boolean isTwoFactorsEnforced();

  /**
   * 2FA enforcement flag
   *
   * @param twoFactorsEnforced
   *          enforce if true
   */
  public void setTwoFactorsEnforced(boolean twoFactorsEnforced);

  /**
   * Returns the number of days a user account is set to "locked" after the
   * maximum number of failed login attempts has been reached. After this time
   * frame, the user can log-in again.
   *
   * @return the number of days the account is locked.
   */
  public int getUserAccountLockDuration();

  /**
   * Sets the number of days a user account is locked after maximum number of
   * failed login attempts has been reached.
   *
   * @param userAccountLockDuration
   *          the number of days the account is locked.
   */
  public void setUserAccountLockDuration(int userAccountLockDuration);

  /**
   * Returns the number of failed login attempts before the account is locked.
   *
   * @return the number of failed login attempts before the account is locked.
   */
  public int getMaxFailedLoginAttempts();

  /**
   * Sets the number of failed login attempts before the account is locked.
   *
   * @param maxFailedLoginAttempts
   *          the number of failed login attempts before the account is locked.
   */
  public void setMaxFailedLoginAttempts(int maxFailedLoginAttempts);

  /**
   * Returns the folder that holds add-on configurations.
   */
  public File getAddonsConfigsFolder();

  /**
   * Check if adapter interface is enabled or not.
   *
   * @return adapterInterfaceEnabled
   */
  public boolean isAdapterInterfaceEnabled();

  /**
   * Local port of the lifecycle service (the Port attribute of the Server element).
   */
  int getLifeCycleServicePort();

  /**
   * Sets the adapter interface enabled or not.
   *
   * @param adapterInterfaceEnabled
   *          the adapterInterfaceEnabled setting
   */
  public void setAdapterInterfaceEnabled(boolean adapterInterfaceEnabled);

  /**
   * Returns the TCP address to listen to for adapters.
   *
   * @return adapterInterfaceAddress
   */
  public String getAdapterInterfaceAddress();

  /**
   * Sets the TCP address to listen to for adapters.
   *
   * @param adapterInterfaceAddress
   *          the adapterInterfaceAddress setting
   */
  public void setAdapterInterfaceAddress(String adapterInterfaceAddress);

  /**
   * Returns the TCP port to listen to for adapters.
   *
   * @return adapterInterfacePort
   */
  public int getAdapterInterfacePort();

  /**
   * Sets the TCP port to listen to for adapters.
   *
   * @param adapterInterfacePort
   *          the adapterInterfacePort setting
   */
  public void setAdapterInterfacePort(int adapterInterfacePort);

  /**
   * Returns the timeout to wait for message to arrive for adapter interface.
   *
   * @return adapterInterfaceTimeout in milliseconds
   */
  public int getAdapterInterfaceTimeout();

  /**
   * Sets the timeout to wait for message to arrive for adapter interface.
   *
   * @param adapterInterfaceTimeout
   *          the adapterInterfaceTimeout setting in milliseconds
   */
  public void setAdapterInterfaceTimeout(int adapterInterfaceTimeout);

  /**
   * Returns the port used for the REST interface.
   */
  public int getRESTport();
}
