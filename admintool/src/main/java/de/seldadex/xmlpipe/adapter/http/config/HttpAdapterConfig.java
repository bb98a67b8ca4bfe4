package de.seldadex.xmlpipe.adapter.http.config;

import de.seldadex.xmlpipe.config.XpValidationEventHandler;
import de.seldadex.xmlpipe.config.httpadapter.HttpAdapter;
import de.seldadex.xmlpipe.config.httpadapter.LogLevel;
import de.seldadex.xmlpipe.config.httpadapter.ObjectFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

/**
 * Configuration Class for the Http Adapter.
 * 
 */
public class HttpAdapterConfig
{

	private static final String HTTPADAPTER_CONFIG_PACKAGE = "de.seldadex.xmlpipe.config.httpadapter";

	private final URL _configURL;

	/**
	 * Holds the unmarshalled root. All getters and setters read and change this in-memory object.
	 */
	private HttpAdapter _config;

	public HttpAdapterConfig(URL configURL) throws JAXBException
	{
		_configURL = configURL;
		// Loading happens in the constructor, so every constructed instance holds a parsed config.
		// A missing or invalid file surfaces as a JAXBException here.
		loadConfigToMemory();
	}

	/**
	 * Never returns false. It either stores the unmarshalled root or throws.
	 */
	private boolean loadConfigToMemory() throws JAXBException
	{
		// The context is built from the package name, which must contain the generated
		// ObjectFactory for HttpAdapter.
		JAXBContext jc = JAXBContext.newInstance(HTTPADAPTER_CONFIG_PACKAGE);
		Unmarshaller u = jc.createUnmarshaller();
		XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();
		u.setEventHandler(validationEventHandler);
		try
		{
			_config = (HttpAdapter) u.unmarshal(_configURL);
			return true;
		} catch (JAXBException e)
		{
			// The handler only holds a message when a validation event occurred. In that case the
			// exception is rebuilt to name the config URL with line and column, and it keeps the
			// original stack trace. Otherwise the original exception is rethrown as is.
			if (validationEventHandler.getMessage() != null)
			{
				JAXBException je = new JAXBException("Xml Error in "
					+ _configURL + " (" + validationEventHandler.getLine()
					+ ", " + validationEventHandler.getColumn() + "): "
					+ validationEventHandler.getMessage());
				je.setStackTrace(e.getStackTrace());
				throw je;
			}
			throw e;

		}

	}

	/**
	 * Get the HTTP-Port configured for Receiving messages.
	 * 
	 * @return
	 */
	public int getHttpServerPort()
	{
		return _config.getHttpServer().getPort();
	}

	/**
	 * Set the HTTP-Port configured for Receiving messages.
	 * 
	 * @param httpServerPort
	 */
	public void setHttpServerPort(int httpServerPort)
	{
		_config.getHttpServer().setPort(httpServerPort);
	}

	/**
	 * Get the maximum number of connections
	 * 
	 * @return
	 */
	public int getMaxConnections()
	{
		return _config.getHttpServer().getMaxConnections();
	}

	/**
	 * Set the maximum number of connections
	 * 
	 * @param maxConnections
	 */
	public void setMaxConnections(int maxConnections)
	{
		_config.getHttpServer().setMaxConnections(maxConnections);
	}

	/**
	 * Get the username
	 * 
	 * @return
	 */
	public String getHttpServerUsername()
	{
		// Returns null rather than failing when the config has no user information block.
		if (_config.getHttpServer().getUserInformation() != null)
		{
			return _config.getHttpServer().getUserInformation().getUsername();
		}
		else
		{
			return null;
		}

	}

	/**
	 * Set the Http Username
	 * 
	 * @param username
	 */
	public void setHttpServerUsername(String username)
	{
		// Creates an empty user information block on first use, so setting only the username
		// leaves the password null.
		if (_config.getHttpServer().getUserInformation() == null)
		{
			_config.getHttpServer().setUserInformation(new ObjectFactory().createUserPassword());
		}
		_config.getHttpServer().getUserInformation().setUsername(username);
	}

	/**
	 * Get the password
	 * 
	 * @return
	 */
	public String getHttpServerPassword()
	{
		if (_config.getHttpServer().getUserInformation() != null)
		{
			return _config.getHttpServer().getUserInformation().getPassword();
		}
		else
		{
			return null;
		}

	}

	/**
	 * Set the password
	 * 
	 * @param password
	 */
	public void setHttpServerPassword(String password)
	{
		if (_config.getHttpServer().getUserInformation() == null)
		{
			_config.getHttpServer().setUserInformation(new ObjectFactory().createUserPassword());
		}
		_config.getHttpServer().getUserInformation().setPassword(password);
	}

	/**
	 * Get the host address configured for SENDING messages to the Gate Service.
	 * 
	 * @return
	 */
	public String getHttpReceiverAddress()
	{
		return _config.getHttpReceiver().getAddress();
	}

	/**
	 * Set the host address configured for SENDING messages to the Gate Service.
	 * 
	 * @param address
	 */
	public void setHttpReceiverAddress(String address)
	{
		_config.getHttpReceiver().setAddress(address);
	}

	/**
	 * Get the Port configured for SENDING messages to the Gate Service.
	 * 
	 * @return
	 */
	public int getHttpReceiverPort()
	{
		return _config.getHttpReceiver().getPort();
	}

	/**
	 * Set the Port configured for SENDING messages to the Gate Service.
	 * 
	 * @param port
	 */
	public void setHttpReceiverPort(int port)
	{
		_config.getHttpReceiver().setPort(port);
	}

	/**
	 * Get the HTTP-Path configured for SENDING messages to the Gate Service.
	 * 
	 * @return
	 */
	public String getHttpReceiverPath()
	{
		return _config.getHttpReceiver().getPath();
	}

	/**
	 * Set the HTTP-Path configured for SENDING messages to the Gate Service.
	 * 
	 * @param path
	 */
	public void setHttpReceiverPath(String path)
	{
		_config.getHttpReceiver().setPath(path);
	}

	/**
	 * Get the strip backend envelope configured for SENDING messages to the Gate Service.
	 * 
	 * @return
	 */
	public boolean getStripBackEndEnvelope()
	{
		return _config.getHttpReceiver().isStripBackEndEnvelope();
	}

	/**
	 * Set the strip backend envelope configured for SENDING messages to the Gate Service.
	 * 
	 * @param stripBackEndEnvelope
	 */
	public void setStripBackEndEnvelope(boolean stripBackEndEnvelope)
	{
		_config.getHttpReceiver().setStripBackEndEnvelope(stripBackEndEnvelope);
	}

	/**
	 * Get the username for SENDING messages to the Gate Service.
	 * 
	 * @return
	 */
	public String getHttpReceiverUsername()
	{
		if (_config.getHttpReceiver().getUserInformation() != null)
		{
			return _config.getHttpReceiver().getUserInformation().getUsername();
		}
		else
		{
			return null;
		}

	}

	/**
	 * Set the Http Username for SENDING messages to the Gate Service.
	 * 
	 * @param username
	 */
	public void setHttpReceiverUsername(String username)
	{
		if (_config.getHttpReceiver().getUserInformation() == null)
		{
			_config.getHttpReceiver().setUserInformation(new ObjectFactory().createUserPassword());
		}
		_config.getHttpReceiver().getUserInformation().setUsername(username);
	}

	/**
	 * Get the password for SENDING messages to the Gate Service.
	 * 
	 * @return
	 */
	public String getHttpReceiverPassword()
	{
		if (_config.getHttpReceiver().getUserInformation() != null)
		{
			return _config.getHttpReceiver().getUserInformation().getPassword();
		}
		else
		{
			return null;
		}

	}

	/**
	 * Set the password for SENDING messages to the Gate Service.
	 * 
	 * @param password
	 */
	public void setHttpReceiverPassword(String password)
	{
		if (_config.getHttpReceiver().getUserInformation() == null)
		{
			_config.getHttpReceiver().setUserInformation(new ObjectFactory().createUserPassword());
		}
		_config.getHttpReceiver().getUserInformation().setPassword(password);
	}

	/**
	 * Get the host address for the Messenger.
	 * 
	 * @return
	 */
	public String getMessengerAddress()
	{
		return _config.getMessenger().getAddress();
	}

	/**
	 * Set the host address for the Messenger.
	 * 
	 * @param address
	 */
	public void setMessengerAddress(String address)
	{
		_config.getMessenger().setAddress(address);
	}

	/**
	 * Get the Port for the Messenger.
	 * 
	 * @return
	 */
	public int getMessengerPort()
	{
		return _config.getMessenger().getPort();
	}

	/**
	 * Set the Port for the Messenger.
	 * 
	 * @param port
	 */
	public void setMessengerPort(int port)
	{
		_config.getMessenger().setPort(port);
	}

	/**
	 * Get the Path for the Messenger.
	 * 
	 * @return
	 */
	public String getMessengerPath()
	{
		return _config.getMessenger().getPath();
	}

	/**
	 * Set the Path for the Messenger.
	 * 
	 * @param path
	 */
	public void setMessengerPath(String path)
	{
		_config.getMessenger().setPath(path);
	}

	/**
	 * Get the Folder for failed messages.
	 * 
	 * @return
	 */
	public String getFailedFolder()
	{
		return _config.getFolders().getFailed();
	}

	/**
	 * Get the Folder for failed messages.
	 * 
	 * @return
	 */
	public File getFailedFileFolder()
	{
		return getFolder(getFailedFolder());
	}

	/**
	 * Set the Folder for failed messages.
	 * 
	 * @param failedFolder
	 */
	public void setFailedFolder(String failedFolder)
	{
		_config.getFolders().setFailed(failedFolder);
	}

	/**
	 * Get the Folder for log files.
	 * 
	 * @return
	 */
	public String getLogFolder()
	{
		return _config.getFolders().getLog();
	}

	/**
	 * Get the Folder for log files.
	 * 
	 * @return
	 */
	public File getLogFileFolder()
	{
		return getFolder(getLogFolder());
	}

	/**
	 * Set the Folder for log files.
	 * 
	 * @param logFolder
	 */
	public void setLogFolder(String logFolder)
	{
		_config.getFolders().setLog(logFolder);
	}

	/**
	 * Return the Folder for working files.
	 * 
	 * @return
	 */
	public String getWorkFolder()
	{
		return _config.getFolders().getWork();
	}

	/**
	 * Return the Folder for working files.
	 * 
	 * @return
	 */
	public File getWorkFileFolder()
	{
		return getFolder(getWorkFolder());
	}

	/**
	 * Set the Folder for working files.
	 * 
	 * @param workFolder
	 */
	public void setWorkFolder(String workFolder)
	{
		_config.getFolders().setWork(workFolder);
	}

	/**
	 * Return the Log Level for the Console Writer.
	 * 
	 * @return
	 */
	public String getConsoleLogLevel()
	{
		return _config.getLog().getConsole().value();
	}

	/**
	 * Set the Log Level for the Console Writer.
	 * 
	 * @param consoleLogLevel
	 */
	public void setConsoleLogLevel(String consoleLogLevel)
	{
		// valueOf matches the enum constant name, which need not equal the value() string returned
		// by the getter. An unknown name throws IllegalArgumentException, and null throws
		// NullPointerException.
		_config.getLog().setConsole(LogLevel.valueOf(consoleLogLevel));
	}

	/**
	 * Return the Log Level for the File Writer.
	 * 
	 * @return
	 */
	public String getFileLogLevel()
	{
		return _config.getLog().getFile().value();
	}

	/**
	 * Set the Log Level for the File Writer.
	 * 
	 * @param fileLogLevel
	 */
	public void setFileLogLevel(String fileLogLevel)
	{
		_config.getLog().setFile(LogLevel.valueOf(fileLogLevel));
	}

	/**
	 * Returns null instead of throwing when the folder name is missing, so callers of the
	 * get...FileFolder methods must check for null. File resolves a relative result against the
	 * process working directory.
	 */
	protected File getFolder(String foldername)
	{
		try
		{
			return new File(getRealPath(foldername));
		} catch (IOException e)
		{
			return null;
		}
	}

	private String getRealPath(String folderString) throws IOException
	{
		// Null or empty folder names are rejected here, and getFolder turns the rejection into a
		// null File.
		if ((folderString == null) || (folderString.length() == 0))
		{
			throw new IOException("Missing folder name");
		}
		String pathString = folderString;
		// Only a leading "$PONTONXP_HOME" is replaced, and it is replaced by the Java system
		// property PONTONXP_HOME, not by an environment variable. With the property set to
		// "/opt/xp", "$PONTONXP_HOME/work" becomes "/opt/xp/work". Paths without the prefix pass
		// through unchanged.
		if (pathString.startsWith("$PONTONXP_HOME"))
		{
			String xpHomeString = System.getProperty("PONTONXP_HOME");
			// An unset or blank property simply drops the prefix, so "$PONTONXP_HOME/log" turns
			// into "/log".
			if ((xpHomeString == null) || (xpHomeString.trim().length() == 0))
			{
				xpHomeString = "";
			}
			pathString = xpHomeString + folderString.substring("$PONTONXP_HOME".length());
		}
		return pathString;
	}

	/**
	 * Get the Adapter ID
	 * @return
	 */
	public String getAdapterId()
	{
		// An absent adapter ID falls back to "HttpAdapter", and setting null restores that
		// default.
		if (_config.getAdapterID() == null)
		{
			return "HttpAdapter";
		}
		else
		{
			return _config.getAdapterID();
		}
	}

	/**
	 * Set the Adapter ID
	 * @param adapterId
	 */
	public void setAdapterId(String adapterId)
	{
		this._config.setAdapterID(adapterId);
	}

}
