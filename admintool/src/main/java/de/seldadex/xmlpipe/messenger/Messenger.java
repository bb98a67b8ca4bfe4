package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupFailed;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.MissingResourceException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Messenger service. On startup it cleans up the temp folder and loads the messenger settings,
 * on shutdown it publishes the shutdown completion.
 */
public class Messenger implements IMessenger, IServiceProvider {

	//------------------------------------
	//	static settings
	//------------------------------------
    private static final String				PROPERTY_SCHEMASET_VALIDATION_EFET	= "callalor.messenger.schemaset.validation.efet";
    private static final String				DEFAULT_SCHEMASET_VALIDATION_EFET	= "false";

    // for <code>getFixedFilename</code>
    private static final	Pattern			FILENAME_FIX_PATTERN	= Pattern.compile("[^a-z0-9A-Z@\\-_.]");

	//-----------------------------------------
	//	member vars
	//-----------------------------------------
	private static Log	_log					= LogFactory.getFactory().getInstance("Messenger.Messenger");
    private static boolean				_developerMode	= false;
    private static boolean      		_schemasetValidationEFET = false;

    private static long _startTime;
    private final IMessengerConfig _messengerConfig;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final IActivationControl _activationControl;
    private final IEventLogDAO _eventLogDAO;
    private final IMessengerProperties _messengerProperties;

    public Messenger(IMessengerConfig messengerConfig, ApplicationEventPublisher applicationEventPublisher, IActivationControl activationControl, IEventLogDAO eventLogDAO, IMessengerProperties messengerProperties) {
        _messengerConfig = messengerConfig;
        this.applicationEventPublisher = applicationEventPublisher;
        _activationControl = activationControl;
        _eventLogDAO = eventLogDAO;
        _messengerProperties = messengerProperties;
    }

    /**
	 * initialize the messenger.
	 * if initialization fails, the error is reported and the exception is rethrown.
	 */
	private void start() throws Exception {
        //	try to call every startup method in this class inside of this try block.
        //	if startup is aborted because of error the exception must be caught and
        //	printAndLogError shall be called with the exception object.
        try {
            // clean up the temp dir
            String tempFolder = System.getProperty("java.io.tmpdir");
            File tempFile = new File(tempFolder);
            if (tempFile.exists()) {
                AtomicInteger count = new AtomicInteger();
                long startDeletion = System.currentTimeMillis();
                try (Stream<Path> pathToFiles = Files.list(Paths.get(tempFolder))) {
                    pathToFiles.forEach(path -> {
                        try {
                            if (path.toFile().isFile()) {
                                Files.delete(path);
                                count.getAndIncrement();
                            }
                        } catch (IOException e) {
                            _log.error("Exception at deleting temp dir, reason: " + e.toString());
                        }
                    });
                }

                long durationDeletion = (System.currentTimeMillis()-startDeletion) / 1000;
                _log.info("Tempdir=" + tempFolder+ ",  deleted "+count+" files");
                _log.trace("Tempdir=" + tempFolder+ ",  deleted "+count+" files took "+durationDeletion+" seconds");
            } else {
                tempFile.mkdirs();
                _log.info("Tempdir=" + tempFolder + " created");
            }

            initDevelopmentMode();

            checkForDefaultMsgIdDomain();
            loadSchemataConfig();
            _startTime = System.currentTimeMillis();

            _log.info("Messenger initialization is completed");
            _activationControl.updateActivationState();
        } catch (Exception e) {
            printAndLogError(e);
            System.out.println("*********************************************************************");
            _log.error("error in init",e);
            throw e;
        }

	}

    private void checkForDefaultMsgIdDomain() throws JAXBException {
        //	if message id domain is default, put an alert
        if( "callalor.xp".equals(_messengerConfig.getMessageIdDomain()) || "myown".equals(_messengerConfig.getMessageIdDomain())) {
            try {
                _eventLogDAO.writeWarning(
                        "messenger.config_check.msgdomainproblem",
                        "messenger.config_check.component",
                        "messenger.config_check.desciptionKey",
                        "",
                        new String[] { _messengerConfig.getMessageIdDomain() },
                        "/private/communication/serverTab.jsp?tabName=common");
            } catch (Exception e)  {
                // do nothing
            }
        } else {
            try {
                _eventLogDAO.deleteEvent("messenger.config_check.msgdomainproblem");
            } catch (Exception e) {
                // do nothing
            }
        }
    }

	// dumps the error information from startup, both system out and log file.
	private void printAndLogError(Exception se) {
        try {
            _eventLogDAO.writeError(
                    "messenger.startup.problem",
                    "messenger.startup_error.component",
                    "messenger.startup_error.descriptionKey",
                    "",
                    new String[] { se.getMessage() },
                    null);
        } catch (Exception e) {
            // do nothing
        }


		System.out.println("*********************************************************************\n");
		System.out.println("    ERROR while initializing Messenger V" + Constants.getXP_VERSION() + "\n");
		System.out.println("    please check the messenger logfile for further details.\n");
        try {
            System.out.println("    it is located at " + System.getProperty(
                    "pontonlog.file.logfolder",
                    "$PONTONXP_HOME/log") + "/messenger.log\n");
        } catch (Exception e) {
            // do nothing
        }

		System.out.println("*********************************************************************");
	}

	private void initDevelopmentMode()
	{
		try
		{
            _developerMode = _messengerProperties.isDeveloperMode();

			if(_developerMode)
			{
				_log.info("DevelopmentMode active");

                final File mergedPropertiesFile = new File(System.getProperty("java.io.tmpdir"), "callalor-messenger-merged.properties");
                _log.info("Storing merged messenger properties file: " + mergedPropertiesFile.getAbsolutePath());
                try {
                    _messengerProperties.storeMergedProperties(mergedPropertiesFile);
                    _log.info("Stored merged messenger properties file: " + mergedPropertiesFile.getAbsolutePath());
                } catch (IOException e) {
                    _log.error("Could not store merged messenger properties file: " + e.toString());
                }
			}
            //No development Mode.
		}
		catch (MissingResourceException e)
		{ /* normally means: not set */ }
	}

	/**
	 * reads the schemaset validation settings
	 */
	private void loadSchemataConfig() throws Exception {
		//testing for EFET profile specials
        try {
            String schemasetValidationEFET = _messengerProperties.getProperty(PROPERTY_SCHEMASET_VALIDATION_EFET, DEFAULT_SCHEMASET_VALIDATION_EFET);
            _schemasetValidationEFET = Boolean.parseBoolean(schemasetValidationEFET);

            if (_schemasetValidationEFET)
            {
                _log.info("Special EFET schemaset validation activated.");
            }
        } catch (MissingResourceException e) {
            // property not set, nothing to do
        }
    }

	/**
	 * checks if in development mode. Use for effects only visible during development (e.g. log output)
	 * @return <b>true</b> if development mode is activated within the messenger properties, otherwise <b>false</b>.
	 */
	public static boolean isDevelopmentMode()
	 { return _developerMode; }

	/**
	 * checks if EFET schemaset validation mode is activated. 
	 * Use for effects only related to the special EFET profile. 
	 * currently this switches to special validation when dealing with EFET profile.
	 * @return <b>true</b> if EFET schemaset validation mode is activated within the messenger properties, otherwise <b>false</b>.
	 */
	public static boolean isEFETSchemaSetValidation()
	 { return _schemasetValidationEFET; }
	
	
	/**
	* get the amount of memory in use.
	* @return amount of memory in KB
	*/
	public static long getUsedMemory() {
		return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024;
	}

	/**
	 * get the running time since start of Messenger
	 * @return running time in milliseconds
	 */
	public static long getUptime() {
		return (System.currentTimeMillis() - _startTime);
	}

	public IMessengerConfig getMessengerConfig() {
		return _messengerConfig;
	}

	private void shutdown()
	{
		_log.info("Stopping Messenger");

        applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
	}

	public static String getFixedFilename(String name)
	{
		if(name == null)
		{
			return null;
		}
		else
		{
			Matcher m = FILENAME_FIX_PATTERN.matcher(name);
			return m.replaceAll("_");
		}
	}

    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof StartupService) {
            StartupService startupEvent = (StartupService)event;
            if (getServiceLevel() == startupEvent.getServiceLevel()) {
                try {
                    this.start();
                } catch (Exception e) {
                    applicationEventPublisher.publishEvent(new StartupFailed(this, "Could not start the Messenger service.", e));
                }
            }
        }
        else if (event instanceof ShutdownService) {
            ShutdownService shutdownEvent = (ShutdownService)event;
            if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
                this.shutdown();
            }
        }
    }

    @Override
    public ServiceLevel getServiceLevel() {
        return ServiceLevel.getServiceLevel(this.getClass());
    }

    @Override
    public String getServiceName() {
        return "Messenger";
    }
}
