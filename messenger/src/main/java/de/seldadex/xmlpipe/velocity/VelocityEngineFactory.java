/*
 * Builds a Velocity engine from merged properties and makes an inner loader its only template
 * source. That loader reads each template by path from the ConfigResourceService, or from the
 * Spring resource loader when the service is null, and it reports every template as changed. The
 * engine is configured and initialized in one call, so all properties must be set before
 * createVelocityEngine runs.
 */
package de.seldadex.xmlpipe.velocity;

import de.seldadex.xmlpipe.config.ConfigResourceService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;
import org.apache.velocity.util.ExtProperties;

/**
 * Creates a Velocity engine from the configured properties. Templates are looked up by their
 * resource path through the {@link ConfigResourceService}, so a template in the config folder
 * overrides the one shipped with the application.
 */
public class VelocityEngineFactory implements org.springframework.context.ResourceLoaderAware {

	private final ConfigResourceService configResourceService;
	/**
	 * Filled only through setVelocityProperties, where keys from a later call replace earlier ones
	 * with the same name.
	 */
	private final Properties velocityProperties = new Properties();
	private org.springframework.core.io.ResourceLoader resourceLoader;

	public VelocityEngineFactory(final ConfigResourceService configResourceService) {
		this.configResourceService = configResourceService;
	}

	public void setVelocityProperties(final Properties velocityProperties) {
		this.velocityProperties.putAll(velocityProperties);
	}

	@Override
	public void setResourceLoader(final org.springframework.core.io.ResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}

	public VelocityEngine createVelocityEngine() throws IOException, VelocityException {
		final VelocityEngine engine = new VelocityEngine();
		engine.setProperties(velocityProperties);
		// This is set after setProperties, so it replaces any loader list given in the properties
		// and only the config loader is used.
		engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "config");
		// An instance is passed instead of a class name, so the engine uses this inner object,
		// which reads the outer fields each time it looks up a template.
		engine.setProperty("resource.loader.config.instance", new ConfigResourceLoader());
		engine.init();
		return engine;
	}

	/**
	 * Reads templates through the ConfigResourceService, or the Spring resource loader when none is given.
	 */
	private class ConfigResourceLoader extends ResourceLoader {

		@Override
		public void init(final ExtProperties configuration) {
		}

		@Override
		public Reader getResourceReader(final String source, final String encoding) throws ResourceNotFoundException {
			try {
				// A null or empty encoding falls back to UTF-8. An unknown charset name raises an
				// IOException, which the catch below turns into a missing template.
				final String charset = StringUtils.defaultIfEmpty(encoding, "UTF-8");
				if (configResourceService != null) {
					return new InputStreamReader(configResourceService.getResource(source).getValue(), charset);
				}
				return new InputStreamReader(resourceLoader.getResource(source).getInputStream(), charset);
			} catch (IOException | RuntimeException e) {
				// Any IO or runtime failure, such as a null Spring loader when no service is set,
				// is reported as a missing template with the cause kept.
				throw new ResourceNotFoundException("Velocity template not found: " + source, e);
			}
		}

		@Override
		public boolean isSourceModified(final Resource resource) {
			// Always true, so with caching on, every modification check treats the template as
			// changed and reads it again.
			return true;
		}

		@Override
		public long getLastModified(final Resource resource) {
			return 0;
		}
	}
}
