package de.seldadex.xmlpipe.config;

import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SchemaSetInstaller
{

	private static final Logger LOG = LogManager.getLogger("Messenger.SchemaSetInstaller");

	/**
	 * Matches names ending in .dtd, .xml or .xsd in any letter case, with at least one character
	 * before the dot. For example, "a/B.XSD" matches, while ".xsd" and "readme.txt" do not.
	 */
	private static final Pattern VALID_EXTENSIONS = Pattern.compile(".+\\.(?i)(dtd|xml|xsd)$");

	private final IServerConfigBean serverConfig;

	private final SchemataConfig schemataConfig;

	private final MaintenanceManager maintenanceManager;

	private final ConfigResourceService configResourceService;

	public SchemaSetInstaller(final SchemataConfig schemataConfig,
							  final MaintenanceManager maintenanceManager,
							  IServerConfigBean serverConfigBean,
							  ConfigResourceService configResourceService,
							  DBConfigChangeWatcher schemataChangeWatcher)
	{
		this.schemataConfig = schemataConfig;
		this.maintenanceManager = maintenanceManager;
		serverConfig = serverConfigBean;
		this.configResourceService = configResourceService;
		// A change reported by the watcher reloads the schemata inside main maintenance mode. The
		// finally block ends the mode even if reinit throws.
		schemataChangeWatcher.addFileChangeListener(() -> {
			maintenanceManager.startMainMaintenanceMode();
			try
			{
				schemataConfig.reinit();
			}
			finally
			{
				maintenanceManager.stopMainMaintenanceMode();
			}
		});
	}


	/**
	 * This method unpacks the given package to the schemaset folder
	 * while the main maintenance mode is active.
	 *
	 * @param schemaSetPackage Zip-File containing the schemasets
	 */
	public void installNewSchemaSet(final File schemaSetPackage, final String username)
			throws IOException, ProfileException, InvalidSchemaSetException
	{
		// Validation, unzip, storing and reload all run inside maintenance mode. The finally block
		// ends it on every path, including a rejected package.
		maintenanceManager.startMainMaintenanceMode();
		try
		{
			// The check runs before extraction, so a package with one disallowed entry leaves the
			// schema set folder unchanged.
			if (!validateSchemaSetPackage(schemaSetPackage))
			{
				throw new InvalidSchemaSetException();
			}

			final String schemaSetFolderPath = serverConfig.getRealPath(serverConfig.getSchemaSetFolder().getAbsolutePath());
			new UnzipFile().unzip(schemaSetPackage.getAbsolutePath(), schemaSetFolderPath);
			// Storing runs only after a successful unzip, and reinit comes last.
			configResourceService.storeSchemataAndEnvelopes(username);
			schemataConfig.reinit();
		}
		finally
		{
			maintenanceManager.stopMainMaintenanceMode();
		}
	}

	/**
	 * A schemaset is valid if it contains only valid files.
	 * This includes:
	 * dtd, xsd, and xml files.
	 *
	 * @param schemaSetPackage Zip-File containing the schemasets
	 * @return true if the schemaset is valid
	 * @throws IOException
	 */
	boolean validateSchemaSetPackage(final File schemaSetPackage) throws IOException
	{
		// An AtomicBoolean is used because the lambda cannot assign a local variable. Every entry
		// is checked, and an archive with no entries counts as valid.
		final AtomicBoolean valid = new AtomicBoolean(true);
		final List<String> files = new UnzipFile().listFiles(schemaSetPackage.getAbsolutePath());
		files.forEach(file -> {
			if (!VALID_EXTENSIONS.matcher(file).matches()) {
				valid.set(false);
			}
		});
		return valid.get();
	}

}
