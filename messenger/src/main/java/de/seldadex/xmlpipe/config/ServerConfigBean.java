/*
 * Holds the server configuration in memory, loaded from and saved to an XML document kept by the
 * MessengerConfigDAO under the name "server.xml". The constructor resolves the home, cluster home
 * and config folders from system properties. When a property is unset it falls back to a folder
 * under the working directory and publishes that fallback as the property. init points at
 * server.xml in the config folder, and loadConfigToMemory then moves that file into the DAO once
 * and unmarshals the stored bytes into a JAXB Server tree, from which connector settings and
 * listener ports are derived. Most getters and setters read or change that tree directly, and only
 * save() writes it back to the DAO and publishes a change event.
 */
package de.seldadex.xmlpipe.config;

import de.callalor.xmlpipe.rest.settings.server.Service;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.config.server.ClientAuthType;
import de.seldadex.xmlpipe.config.server.LogLevel;
import de.seldadex.xmlpipe.config.server.ObjectFactory;
import de.seldadex.xmlpipe.config.server.Server;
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
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;
import org.eclipse.jetty.util.StringUtil;
import org.springframework.context.ApplicationEventPublisher;

public class ServerConfigBean implements IServerConfigBean
{
	private static final Logger LOG = LogManager.getLogger("Messenger.ServerConfigBean");
	private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
	public static final String XP_CONFIG = "XP_CONFIG_FOLDER";
	public static final String PONTONXP_HOME = "PONTONXP_HOME";
	public static final String CLUSTER_HOME = "CLUSTER_HOME";

	/**
	 * Marker bytes placed before the encrypted password bytes ahead of Base64 encoding;
	 * decryptPassword uses them to tell stored encrypted values from plain ones.
	 */
	private static final byte[] CRYPTED_PW_IDENTIFIER = "PXPPWC".getBytes();
	private static final String WEBROOT = "webroot";

	private File _addonsConfigsFolder;
	private File _configFile;
	private File _configFolder;
	private File _xpHome;
	private File _clusterHome;
	private final File _adaptersFolder;

	/**
	 * Epoch millis of the stored config's timestamp as last loaded or saved; loadConfigToMemory
	 * compares it with the DAO's timestamp to decide whether to unmarshal again.
	 */
	private long _timestampOflastChange;

	/**
	 * JAXB tree of the whole configuration; it stays null until loadConfigToMemory succeeds, and
	 * nearly every accessor below dereferences it.
	 */
	private Server _server;

	/**
	 * Connector settings keyed by connector id and sorted by id; a later connector with the same
	 * id replaces an earlier one.
	 */
	private final TreeMap<String, ServerSettings> _settings = new TreeMap<>();
	private final IPasswordCrypt _crypt;
	/**
	 * Port of the first non-SSL connector offering the LISTENERS service, or -1 when there is
	 * none; the HTTPS field below follows the same rule for SSL connectors.
	 */
	private int _listenerHttpPort;
	private int _listenerHttpsPort;
	private final ApplicationEventPublisher applicationEventPublisher;
	private final MessengerConfigDAO messengerConfigDAO;

	public ServerConfigBean(IPasswordCrypt crypt, ApplicationEventPublisher applicationEventPublisher, MessengerConfigDAO messengerConfigDAO)
	{
		this.applicationEventPublisher = applicationEventPublisher;
		this.messengerConfigDAO = messengerConfigDAO;
		// Absolute working directory; every default folder chosen below is resolved relative to
		// it.
		File appFolder = new File("").getAbsoluteFile();

		_addonsConfigsFolder = new File(appFolder, "addons/configs");
		_adaptersFolder = new File(appFolder, "addons/adapters");

		_crypt = crypt;
		// Prüfen ob der Pfad zu den Configs bereits gesetzt wurde
		String xpHomeString = System.getProperty(ServerConfigBean.PONTONXP_HOME);
		// An empty property value is treated the same as an unset one.
		if (xpHomeString != null && xpHomeString.length() != 0)
		{
			_xpHome = new File(xpHomeString);
		}
		else
		{
			try
			{
				// If canonicalisation fails, the stack trace is printed, _xpHome stays null and
				// the property is not set.
				_xpHome = new File(appFolder, "data").getCanonicalFile();
				System.setProperty(ServerConfigBean.PONTONXP_HOME, _xpHome.getCanonicalPath());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		String clusterHomeString = System.getProperty(ServerConfigBean.CLUSTER_HOME);
		if (clusterHomeString != null && clusterHomeString.length() != 0)
		{
			_clusterHome = new File(clusterHomeString);
		}
		else
		{
			try
			{
				// Without its own property, the cluster home is the same folder as the home
				// folder.
				_clusterHome = _xpHome;
				System.setProperty(ServerConfigBean.CLUSTER_HOME, _clusterHome.getCanonicalPath());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		String configFolderString = System.getProperty(ServerConfigBean.XP_CONFIG);
		// Unlike the two properties above, an empty value is not tested here; a path that does not
		// exist is reported on stderr and the default below is used instead.
		if (configFolderString != null)
		{
			File temp = new File(configFolderString);
			if (temp.exists())
			{
				_configFolder = temp;
			}
			else
			{
				System.err.println("Config folder " + temp.getAbsolutePath() + " does not exist.");
			}
		}

		if (_configFolder == null)
		{
			_configFolder = new File(appFolder, "config");
			// The fallback is published as an absolute path, not a canonical one, so later lookups
			// through the property see the same folder.
			System.setProperty(ServerConfigBean.XP_CONFIG, _configFolder.getAbsolutePath());
			LOG.info("Set config folder to {}.", _configFolder.getAbsolutePath());
		}
	}

	/**
	 * Runs once after construction and loads the configuration with a forced reload, so the bean
	 * is usable as soon as injection finishes.
	 */
	@Override
	@PostConstruct
	public void init() throws IOException, JAXBException
	{
		File configFile = new File(_configFolder, "server.xml");
		setConfigFile(configFile);
	}

	/**
	 * Always reloads, even when the stored timestamp has not changed since the last load.
	 */
	@Override
	public void setConfigFile(final File configFile) throws JAXBException
	{
		this._configFile = configFile;
		loadConfigToMemory(true);
	}

	/**
	 * Moves a server.xml file into the DAO if needed, then reloads when forced or when the stored
	 * timestamp differs. It unmarshals the stored bytes, rebuilds _settings and the listener ports
	 * from the connectors, and saves again if any keystore password had to be encrypted.
	 */
	private void loadConfigToMemory(final boolean forcedReload) throws JAXBException
	{
		// One-time migration: the file is imported only while the DAO has no server.xml entry, and
		// an existing DAO entry leaves the file untouched.
		if (_configFile.exists() && !messengerConfigDAO.doesMessengerConfigExist("server.xml"))
		{
			try (final InputStream inputStream = new BufferedInputStream(Files.newInputStream(this._configFile.toPath())))
			{
				messengerConfigDAO.storeMessengerConfig(inputStream.readAllBytes(), "server.xml", "SYSTEM");
			}
			catch (IOException e)
			{
				throw new JAXBException("Configuration file '" + this._configFile + "' could not be read: " + e.getMessage());
			}

			try
			{
				// The file is deleted only after its bytes are stored, so later starts read the
				// configuration from the DAO alone; a failed delete becomes a RuntimeException.
				Files.delete(_configFile.toPath());
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}

		// Unchanged timestamps skip the unmarshal, so forceReload and setConfigFile pass true to
		// reload regardless.
		if (_timestampOflastChange != messengerConfigDAO.getTimestampAsLongByConfigType("server.xml") || forcedReload)
		{
			JAXBContext jc = JAXBContext.newInstance(OBJECT_FACTORY.getClass());
			Unmarshaller u = jc.createUnmarshaller();
			XpValidationEventHandler validation = new XpValidationEventHandler();

			de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig messengerConfig = messengerConfigDAO.loadMessengerConfig("server.xml");

			try (final InputStream inputStream = new ByteArrayInputStream(messengerConfig.getData()))
			{
				u.setEventHandler(validation);
				this._server = (Server) u.unmarshal(inputStream);

				// The timestamp is updated only after unmarshalling succeeds, so a failed parse
				// keeps both the previous tree and the previous timestamp.
				_timestampOflastChange = messengerConfig.getTimestamp().toInstant().toEpochMilli();
			}
			catch (JAXBException e)
			{
				// When the validation handler saw an error, its message with line and column
				// replaces the raw JAXB exception.
				JAXBException jaxb = e;
				if (validation.getMessage() != null)
				{
					jaxb = new JAXBException("Xml Error (Line:" + validation.getLine() + " / Column:" + validation.getColumn() + ") " + validation.getMessage());
				}
				throw jaxb;
			}
			catch (java.io.IOException e)
			{
				throw new JAXBException(e.getMessage(), e);
			}

			// Derived state is reset before rebuilding, so connectors removed from the stored XML
			// also disappear from _settings and the listener ports.
			boolean saveNeeded = false;
			this._listenerHttpPort = -1;
			this._listenerHttpsPort = -1;
			this._settings.clear();
			for (Server.Connector connector : this._server.getConnector())
			{
				ServerSettings settings = new ServerSettings();
				settings.setId(connector.getId());
				settings.setAddress(connector.getAddress());
				settings.setPort(connector.getPort());
				settings.setMinThreads(connector.getMinThreads());
				settings.setMaxThreads(connector.getMaxThreads());
				settings.setLowResources(connector.getLowResources());
				settings.setLowResourcePersistTimeMs(connector.getLowResourcePersistTime());
				settings.setMaxIdleTimeMs(connector.getMaxIdleTime());

				Server.Connector.SSL ssl = connector.getSSL();
				if (ssl != null)
				{
					settings.setSsl(true);

					ClientAuthType authType = ssl.getClientAuthentication();
					// NEED and WANT are exclusive; any other client authentication value,
					// including null, leaves both flags false.
					settings.setNeedClientCert(ClientAuthType.NEED.equals(authType));
					settings.setWantClientCert(ClientAuthType.WANT.equals(authType));

					settings.setSslKeystore(ssl.getKeystore());
					settings.setTrustKeystore(ssl.getClientAuthKeystore());

					try
					{
						// Each of the three passwords follows the same pattern. A value
						// decryptPassword rejects with IllegalArgumentException is taken as plain
						// text and used as-is. The tree receives its encrypted form, and
						// saveNeeded schedules a save that writes it back.
						String authPassword = ssl.getClientAuthKeystorePassword();
						try
						{
							authPassword = decryptPassword(authPassword);
						}
						catch (IllegalArgumentException e) // No crypted Password found
						{
							String newCrypted = encryptPassword(authPassword);
							ssl.setClientAuthKeystorePassword(newCrypted);
							saveNeeded = true;
						}
						settings.setTrustPassword(authPassword);

						String sslPassword = ssl.getKeystorePassword();
						try
						{
							sslPassword = decryptPassword(sslPassword);
						}
						catch (IllegalArgumentException e) // No crypted Password found
						{
							String newCrypted = encryptPassword(sslPassword);
							ssl.setKeystorePassword(newCrypted);
							saveNeeded = true;
						}
						settings.setSslPassword(sslPassword);

						String sslKeyPassword = ssl.getKeyPassword();
						try
						{
							sslKeyPassword = decryptPassword(sslKeyPassword);
						}
						catch (IllegalArgumentException e) // No crypted Password found
						{
							String newCrypted = encryptPassword(sslKeyPassword);
							ssl.setKeyPassword(newCrypted);
							saveNeeded = true;
						}
						settings.setSslKeyPassword(sslKeyPassword);
					}
					catch (GeneralSecurityException e)
					{
						// A security failure skips the remaining passwords of this connector,
						// leaving those settings unset, but the connector is still added.
						LOG.error("could not process the keystore passwords of connector {}: {}", connector.getId(), e.toString());
					}

					// Excluded SSL Protocols and Ciphers
					String[] excludedProtocols = getRegExValues(ssl.getExcludedProtocols(), "SSL*");
					settings.setExcludedProtocols(excludedProtocols);

					String[] excludedCiphers = getRegExValues(ssl.getExcludedCiphers(), "*EXPORT*,*anon*,*DES*,*_DH*,*NULL*,*SHA");
					settings.setExcludedCiphers(excludedCiphers);
				}

				// Services are checked in document order, so the first non-SSL LISTENERS connector
				// sets the HTTP port and the first SSL one sets the HTTPS port; later ones are
				// ignored.
				for (String serviceString : connector.getService())
				{
					settings.addService(serviceString);
					if ("LISTENERS".equals(serviceString))
					{
						if (_listenerHttpPort == -1 && !settings.isSsl())
						{
							this._listenerHttpPort = settings.getPort();
						}
						else if (_listenerHttpsPort == -1 && settings.isSsl())
						{
							this._listenerHttpsPort = settings.getPort();
						}
					}

				}
				_settings.put(settings.getId(), settings);
			}

			// Saving stores a new timestamp and publishes a change event, so a load that encrypts
			// plain passwords also notifies listeners.
			if (saveNeeded)
			{
				save();
			}
		}
	}

	/**
	 * Splits the comma-separated list (or the defaults when blank), trims each entry and turns
	 * every "*" into ".*"; other regex characters pass through unchanged, so "SSL*" yields the
	 * single pattern "SSL.*".
	 */
	private String[] getRegExValues(final String values, final String defaultValues)
	{
		String usedValues = StringUtil.isNotBlank(values) ? values : defaultValues;
		List<String> regExArray = new ArrayList<>();
		for (String value : usedValues.split(","))
		{
			regExArray.add(value.trim().replace("*", ".*"));
		}
		return regExArray.toArray(new String[0]);
	}

	/**
	 * Base64-decodes the stored value and accepts it as encrypted only if it is longer than the
	 * marker and starts with it. Otherwise it throws IllegalArgumentException, which
	 * loadConfigToMemory reads as plain text. The bytes after the marker go to _crypt for
	 * decryption.
	 */
	private String decryptPassword(final String input) throws GeneralSecurityException
	{
		boolean encryptedPwFound = false;
		byte[] decodedPw = Base64.decode(input.getBytes());
		// A decoded value exactly as long as the marker carries no cipher bytes and counts as not
		// encrypted.
		if (decodedPw.length > ServerConfigBean.CRYPTED_PW_IDENTIFIER.length)
		{
			for (int i = 0; i < ServerConfigBean.CRYPTED_PW_IDENTIFIER.length; i++)
			{
				if (decodedPw[i] != ServerConfigBean.CRYPTED_PW_IDENTIFIER[i])
				{
					encryptedPwFound = false;
					break;
				}
				encryptedPwFound = true;
			}
		}

		if (!encryptedPwFound)
		{
			throw new IllegalArgumentException("not crypted");
		}

		byte[] encryptedPw = new byte[decodedPw.length - ServerConfigBean.CRYPTED_PW_IDENTIFIER.length];
		for (int i = 0; i < encryptedPw.length; i++)
		{
			encryptedPw[i] = decodedPw[i + ServerConfigBean.CRYPTED_PW_IDENTIFIER.length];
		}

		// With no crypt object, the stored Base64 string itself is returned rather than the
		// decrypted password.
		if (_crypt == null)
		{
			return input;
		}

		return _crypt.decryptPassword(encryptedPw);
	}

	/**
	 * Inverse of decryptPassword: encrypts with _crypt, puts the marker in front of the cipher
	 * bytes and Base64-encodes the result as the form kept in the XML.
	 */
	private String encryptPassword(final String input) throws GeneralSecurityException
	{
		byte[] cryptedPW = _crypt.encryptPassword(input);
		byte[] storedCryptedPw = new byte[ServerConfigBean.CRYPTED_PW_IDENTIFIER.length + cryptedPW.length];
		for (int i = 0; i < ServerConfigBean.CRYPTED_PW_IDENTIFIER.length; i++)
		{
			storedCryptedPw[i] = ServerConfigBean.CRYPTED_PW_IDENTIFIER[i];
		}
		for (int i = 0; i < cryptedPW.length; i++)
		{
			storedCryptedPw[i + ServerConfigBean.CRYPTED_PW_IDENTIFIER.length] = cryptedPW[i];
		}
		return new String(Base64.encode(storedCryptedPw));
	}

	/**
	 * Saves under the user name "SYSTEM", the same name used when a file is migrated into the DAO.
	 */
	@Override
	public void save() throws JAXBException
	{
		save("SYSTEM");
	}

	/**
	 * Marshals the whole tree as formatted UTF-8 XML into memory and stores it in the DAO under
	 * the given user. It then adopts the returned timestamp, so a later non-forced load sees no
	 * change, and publishes a ServerConfigBeanChangedEvent.
	 */
	@Override
	public void save(String username) throws JAXBException
	{
		JAXBContext jc = JAXBContext.newInstance(OBJECT_FACTORY.getClass());
		Marshaller m = jc.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream())
		{
			m.setEventHandler(validationEventHandler);
			m.marshal(_server, bos);
			this._timestampOflastChange = messengerConfigDAO.storeMessengerConfig(bos.toByteArray(), "server.xml", username);

			applicationEventPublisher.publishEvent(new ServerConfigBeanChangedEvent(this));
		}
		catch (FileNotFoundException e)
		{
			throw new JAXBException("Configuration file '" + this._configFile + "' not found: " + e.getMessage());
		}
		catch (JAXBException e)
		{
			if (validationEventHandler.getMessage() != null)
			{
				// The rebuilt exception keeps the original stack trace but reports the validation
				// position and message.
				JAXBException je = new JAXBException("Xml Error in " + _configFile.getAbsolutePath() + " (" + validationEventHandler.getLine() + ", " + validationEventHandler.getColumn() + "): " + validationEventHandler.getMessage());
				je.setStackTrace(e.getStackTrace());
				throw je;
			}
			else
			{
				throw e;
			}

		}
		catch (java.io.IOException e)
		{
			throw new JAXBException("Could not write to configuration file '" + this._configFile + "': " + e.getMessage());
		}
	}

	@Override
	public void forceReload() throws JAXBException
	{
		loadConfigToMemory(true);
	}

	/**
	 * Returns the live map, not a copy, so changes made through it are seen by this bean but reach
	 * the XML tree only through setConnectors.
	 */
	@Override
	public Map<String, ServerSettings> getConnectors()
	{
		return this._settings;
	}

	/**
	 * Replaces both _settings and the tree's connector list with the given list and recomputes the
	 * listener ports under the same first-match rule as loading. Passwords are encrypted afresh on
	 * every call, and nothing is persisted until save() is called.
	 */
	@Override
	public void setConnectors(final List<ServerSettings> connectors)
	{
		this._settings.clear();
		this._server.getConnector().clear();
		this._listenerHttpPort = -1;
		this._listenerHttpsPort = -1;

		for (ServerSettings settings : connectors)
		{
			this._settings.put(settings.getId(), settings);
			Server.Connector connector = OBJECT_FACTORY.createServerConnector();
			connector.setId(settings.getId());
			connector.setAddress(settings.getAddress());
			connector.setPort(settings.getPort());
			connector.setMinThreads(settings.getMinThreads());
			connector.setMaxThreads(settings.getMaxThreads());
			connector.setLowResources(settings.getLowResources());
			connector.setLowResourcePersistTime(settings.getLowResourcesPersistTimeMs());
			connector.setMaxIdleTime(settings.getMaxIdleTimeMs());

			for (String service : settings.getServices())
			{
				connector.getService().add(service);
				if ("LISTENERS".equals(service))
				{
					if (_listenerHttpPort == -1 && !settings.isSsl())
					{
						this._listenerHttpPort = settings.getPort();
					}
					else if (_listenerHttpsPort == -1 && settings.isSsl())
					{
						this._listenerHttpsPort = settings.getPort();
					}
				}
			}

			// An SSL element is created only for SSL settings; when both client certificate flags
			// are set, NEED takes precedence over WANT.
			if (settings.isSsl())
			{
				final Server.Connector.SSL ssl = OBJECT_FACTORY.createServerConnectorSSL();
				connector.setSSL(ssl);
				ClientAuthType clientAuth = ClientAuthType.NONE;
				if (settings.isNeedClientCert())
				{
					clientAuth = ClientAuthType.NEED;
				}
				else if (settings.isWantClientCert())
				{
					clientAuth = ClientAuthType.WANT;
				}
				try
				{
					ssl.setClientAuthentication(clientAuth);
					ssl.setClientAuthKeystorePassword(encryptPassword(settings.getTrustPassword()));
					ssl.setClientAuthKeystore(settings.getTrustKeystore());
					ssl.setKeyPassword(encryptPassword(settings.getSslKeyPassword()));
					ssl.setKeystorePassword(encryptPassword(settings.getSslPassword()));
					ssl.setKeystore(settings.getSslKeystore());
				}
				catch (GeneralSecurityException e)
				{
					// If an encryption fails, the SSL fields after the failing call stay unset,
					// but the connector is still added to the tree.
					e.printStackTrace();
				}
			}
			_server.getConnector().add(connector);
		}
	}

	@Override
	public String getLogFolder()
	{
		return _server.getFolders().getLogFolder();
	}

	@Override
	public void setLogFolder(final String logFolder)
	{
		_server.getFolders().setLogFolder(logFolder);
	}

	/**
	 * Not read from the configuration: always the "jetty" folder under the JVM's java.io.tmpdir.
	 */
	@Override
	public String getTempFolder()
	{
		return Path.of(System.getProperty("java.io.tmpdir"), "jetty").toAbsolutePath().toString();
	}

	@Override
	public String getServerLogLevel()
	{
		return this._server.getLogging().getServerLogLevel().toString();
	}

	/**
	 * LogLevel.valueOf matches the enum constant name exactly and throws IllegalArgumentException
	 * for any other string; the two setters below behave the same.
	 */
	@Override
	public void setServerLogLevel(final String serverLogLevel)
	{
		this._server.getLogging().setServerLogLevel(LogLevel.valueOf(serverLogLevel));
	}

	@Override
	public String getMessengerLogLevel()
	{
		return this._server.getLogging().getMessengerLogLevel().toString();
	}

	@Override
	public void setMessengerLogLevel(final String messengerLogLevel)
	{
		this._server.getLogging().setMessengerLogLevel(LogLevel.valueOf(messengerLogLevel));
	}

	@Override
	public String getJDBCLogLevel()
	{
		return this._server.getLogging().getJDBCLogLevel().toString();
	}

	@Override
	public void setJDBCLogLevel(final String jdbcLogLevel)
	{
		this._server.getLogging().setJDBCLogLevel(LogLevel.valueOf(jdbcLogLevel));
	}

	@Override
	public File getConfigFile()
	{
		return this._configFile;
	}

	@Override
	public File getConfigFolder()
	{
		return _configFolder;
	}

	@Override
	public File getAdaptersFolder()
	{
		return _adaptersFolder;
	}

	@Override
	public File getXpHome()
	{
		return this._xpHome;
	}

	/**
	 * Resolves placeholders through getRealPath, then canonicalises the result; failures are
	 * logged and rethrown.
	 */
	@Override
	public File getRealFile(final String folderString) throws IOException
	{
		if (folderString == null || folderString.length() == 0)
		{
			throw new IOException("Missing folder name");
		}
		try
		{
			return new File(getRealPath(folderString)).getCanonicalFile();
		}
		catch (IOException e)
		{
			LOG.error("could not resolve folder {} :{}", folderString, e.toString());
			throw e;
		}
	}

	/**
	 * Replaces a leading placeholder with its folder and appends the rest unchanged, then turns
	 * backslashes into slashes. For example, "$CONTEXT/app" with home "/srv/data" gives
	 * "/srv/data/webroot/app". A path without a placeholder is only normalised.
	 */
	@Override
	public String getRealPath(final String folderString) throws IOException
	{
		if (folderString == null || folderString.length() == 0)
		{
			throw new IOException("Missing folder name");
		}

		String pathString = folderString;
		if (pathString.startsWith("$" + PONTONXP_HOME))
		{
			// No separator is added, so "$PONTONXP_HOMElogs" becomes the home path immediately
			// followed by "logs".
			pathString = this._xpHome.getCanonicalPath() + folderString.substring(("$" + PONTONXP_HOME).length());
		}
		else if (pathString.startsWith("$" + XP_CONFIG))
		{
			pathString = _configFolder.getCanonicalPath() + folderString.substring(("$" + XP_CONFIG).length());
		}
		else if (pathString.startsWith("$" + CLUSTER_HOME))
		{
			pathString = _clusterHome.getCanonicalPath() + folderString.substring(("$" + CLUSTER_HOME).length());
		}
		else if (pathString.startsWith("$CONTEXT"))
		{
			pathString = this._xpHome.getCanonicalPath() + "/" + ServerConfigBean.WEBROOT + folderString.substring(("$CONTEXT").length());
		}

		return getNormalizedPath(pathString);
	}

	private String getNormalizedPath(final String path)
	{
		return path.replaceAll("\\\\", "/");
	}

	@Override
	public int getListenerHttpPort()
	{
		return this._listenerHttpPort;
	}

	@Override
	public int getListenerHttpsPort()
	{
		return this._listenerHttpsPort;
	}

	/**
	 * Reads the XML tree rather than _settings: the port of the first connector listing the REST
	 * service, or 0 when none does.
	 */
	@Override
	public int getRESTport()
	{
		return this._server.getConnector().stream()
				.filter(c -> c.getService().contains(Service.REST.name()))
				.findFirst().map(Server.Connector::getPort)
				.orElse(0);
	}

	/**
	 * Defaults to 365 when the configuration has no security settings element.
	 */
	@Override
	public int getUserPasswordValidity()
	{
		int result = 365;

		final Server.SecuritySettings securitySettings = this._server.getSecuritySettings();

		if (securitySettings != null)
		{
			result = securitySettings.getUserPasswordValidity();
		}
		return result;
	}

	/**
	 * The security settings element is created on first write; this and the other security setters
	 * do not save.
	 */
	@Override
	public void setUserPasswordValidity(final int userPasswordValidity)
	{
		Server.SecuritySettings securitySettings = this._server.getSecuritySettings();
		if (securitySettings == null)
		{
			securitySettings = ServerConfigBean.OBJECT_FACTORY.createServerSecuritySettings();
			this._server.setSecuritySettings(securitySettings);
		}
		securitySettings.setUserPasswordValidity(userPasswordValidity);
	}

	@Override
	public boolean isTwoFactorsEnforced()
	{
		final Server.SecuritySettings securitySettings = this._server.getSecuritySettings();

		if (securitySettings != null)
		{
			return securitySettings.isEnforceTwoFactors();
		}

		return false;
	}

	@Override
	public void setTwoFactorsEnforced(final boolean twoFactorsRequired)
	{
		Server.SecuritySettings securitySettings = this._server.getSecuritySettings();

		if (securitySettings == null)
		{
			securitySettings = ServerConfigBean.OBJECT_FACTORY.createServerSecuritySettings();
			this._server.setSecuritySettings(securitySettings);
		}

		securitySettings.setEnforceTwoFactors(twoFactorsRequired);
	}

	@Override
	public File getSchemaSetFolder()
	{
		return new File(getConfigFolder(), "Schemata");
	}

	@Override
	public File getEnvelopesFolder()
	{
		return new File(getConfigFolder(), "Envelopes");
	}

	@Override
	public File getAgreementTemplateFolder()
	{
		return new File(getConfigFolder(), "agreementTemplates");
	}

	@Override
	public File getXslFolder()
	{
		return new File(getConfigFolder(), "XSL");
	}

	/**
	 * Defaults to 1 when the security settings element is absent; the value is in minutes, as the
	 * setter's parameter name shows.
	 */
	@Override
	public int getUserAccountLockDuration()
	{
		int result = 1;

		final Server.SecuritySettings securitySettings = this._server.getSecuritySettings();

		if (securitySettings != null)
		{
			result = securitySettings.getUserAccountLockDuration();
		}
		return result;
	}

	/**
	 * Defaults to 3 when the security settings element is absent.
	 */
	@Override
	public int getMaxFailedLoginAttempts()
	{
		int result = 3;

		final Server.SecuritySettings securitySettings = this._server.getSecuritySettings();

		if (securitySettings != null)
		{
			result = securitySettings.getMaxFailedLoginAttempts();
		}
		return result;
	}

	@Override
	public void setUserAccountLockDuration(final int minutes)
	{
		Server.SecuritySettings securitySettings = this._server.getSecuritySettings();
		if (securitySettings == null)
		{
			securitySettings = ServerConfigBean.OBJECT_FACTORY.createServerSecuritySettings();
			this._server.setSecuritySettings(securitySettings);
		}
		securitySettings.setUserAccountLockDuration(minutes);
	}

	@Override
	public void setMaxFailedLoginAttempts(final int count)
	{
		Server.SecuritySettings securitySettings = this._server.getSecuritySettings();
		if (securitySettings == null)
		{
			securitySettings = ServerConfigBean.OBJECT_FACTORY.createServerSecuritySettings();
			this._server.setSecuritySettings(securitySettings);
		}
		securitySettings.setMaxFailedLoginAttempts(count);

	}

	@Override
	public File getAddonsConfigsFolder()
	{
		return _addonsConfigsFolder;
	}


	/**
	 * A newly created adapter interface element starts disabled, so setting only its address, port
	 * or timeout does not enable it.
	 */
	private void createAdapterInterfaceIfNotExists()
	{
		if (Objects.isNull(this._server.getAdapterInterface()))
		{
			this._server.setAdapterInterface(OBJECT_FACTORY.createServerAdapterInterface());
			this._server.getAdapterInterface().setEnabled(false);
		}
	}

	/**
	 * Port from the root server element, separate from every connector port.
	 */
	@Override
	public int getLifeCycleServicePort()
	{
		return _server.getPort();
	}

	@Override
	public boolean isAdapterInterfaceEnabled()
	{
		final Server.AdapterInterface adapterInterface = this._server.getAdapterInterface();

		if (Objects.nonNull(adapterInterface))
		{
			return adapterInterface.isEnabled();
		}
		return false;
	}

	@Override
	public void setAdapterInterfaceEnabled(final boolean enabled)
	{
		createAdapterInterfaceIfNotExists();
		this._server.getAdapterInterface().setEnabled(enabled);
	}

	@Override
	public String getAdapterInterfaceAddress()
	{
		final Server.AdapterInterface adapterInterface = this._server.getAdapterInterface();

		if (Objects.nonNull(adapterInterface))
		{
			return adapterInterface.getAddress();
		}
		return "0.0.0.0";
	}

	@Override
	public void setAdapterInterfaceAddress(String address)
	{
		createAdapterInterfaceIfNotExists();
		this._server.getAdapterInterface().setAddress(address);
	}

	/**
	 * Returns 2600 when the adapter interface element is absent.
	 */
	@Override
	public int getAdapterInterfacePort()
	{
		final Server.AdapterInterface adapterInterface = this._server.getAdapterInterface();

		if (Objects.nonNull(adapterInterface))
		{
			return adapterInterface.getPort();
		}
		return 2600;
	}

	@Override
	public void setAdapterInterfacePort(int port)
	{
		createAdapterInterfaceIfNotExists();
		this._server.getAdapterInterface().setPort(port);
	}

	/**
	 * Returns 60 when the adapter interface element is absent.
	 */
	@Override
	public int getAdapterInterfaceTimeout()
	{
		final Server.AdapterInterface adapterInterface = this._server.getAdapterInterface();

		if (Objects.nonNull(adapterInterface))
		{
			return adapterInterface.getTimeout();
		}
		return 60;
	}

	@Override
	public void setAdapterInterfaceTimeout(int timeout)
	{
		createAdapterInterfaceIfNotExists();
		this._server.getAdapterInterface().setTimeout(timeout);
	}
}
