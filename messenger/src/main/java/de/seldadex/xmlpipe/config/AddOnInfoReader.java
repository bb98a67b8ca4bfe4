/*
 * Collects identity data about installed add-ons. The constructor builds a class loader over the
 * .jar files in addons/configs and addons/adapters under the working directory. getAddOnInfos then
 * finds every callalor-addon.properties that loader can see and turns each one into an AddOn with
 * id, version and build date. The jar list is fixed at construction, so jars added later are not
 * seen by the same instance.
 */
package de.seldadex.xmlpipe.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddOnInfoReader {

	private static Logger LOG = LogManager.getLogger("Messenger.AddOnInfoReader");

	private static final String CALLALOR_ADDON_PROPERTIES = "callalor-addon.properties";

	private static final String ADDON_ID = "callalor.addon.id";
	private static final String ADDON_VERSION = "callalor.addon.version";
	private static final String ADDON_DATE = "callalor.addon.builddate";

	private final URLClassLoader classLoader;

	public AddOnInfoReader() {
		// The absolute form of an empty path is the process working directory, so both folders
		// depend on where the application was started.
		final File appFolder = new File("").getAbsoluteFile();
		final File addonsConfigsFolder = new File(appFolder, "addons/configs");
		final File adaptersFolder = new File(appFolder, "addons/adapters");

		final List<URL> urls = new ArrayList<>();

		addJars(urls, addonsConfigsFolder);
		addJars(urls, adaptersFolder);

		// The parent is the parent of this class's own loader, so the search skips that loader's
		// classpath and covers the add-on jars plus the ancestor loaders.
		classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]),
				getClass().getClassLoader().getParent());

	}

	private void addJars(final List<URL> urls, final File folder) {
		// listFiles returns null when the folder is missing or not a directory. The extension test
		// ignores case, so ".JAR" files count too.
		File[] addons = folder.listFiles(candidate -> candidate.getName().toLowerCase().endsWith(".jar"));
		if (addons != null) {
			// A case-insensitive path sort gives the jar URLs, and therefore the found properties
			// and returned AddOns, a stable order.
			Arrays.sort(addons, (first, second) -> first.getAbsolutePath().compareToIgnoreCase(second.getAbsolutePath()));
			for (File file : addons) {
				try {
					urls.add(file.toURI().toURL());
				} catch (MalformedURLException e) {
					LOG.warn("could not add File to ResourceLoader " + file + e.toString());
				}
			}
		}
	}


	/**
	 * Returns one AddOn per callalor-addon.properties found. A missing id or version becomes
	 * "undefined", while the build date may be null. An unreadable file is skipped and the rest
	 * are still read.
	 */
	public List<AddOn> getAddOnInfos() {
		List<AddOn> addOns = new ArrayList<>();
		try {
			// getResources yields one URL for each jar that contains the file, so two add-ons give
			// two entries.
			Enumeration<URL> configs = classLoader.getResources(CALLALOR_ADDON_PROPERTIES);
			while(configs.hasMoreElements()) {
				URL url = configs.nextElement();
				LOG.info("Found XP AddOn: " + url.toString());
				// try-with-resources closes each stream even when loading fails.
				try (InputStream in = url.openStream()) {
					Properties properties = new Properties();
					properties.load(in);

					String name = properties.getProperty(ADDON_ID, "undefined");
					String version = properties.getProperty(ADDON_VERSION, "undefined");
					String builddate = properties.getProperty(ADDON_DATE);

					addOns.add(new AddOn(name, version, builddate));
				} catch (IOException io) {
					LOG.error("could not read XP AddOn content");
				}
			}
		} catch (IOException e) {
			LOG.error("could not read XP AddOn jars", e);
		}
		return addOns;
	}

}
