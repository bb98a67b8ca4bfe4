/*
 * Builds one Velocity engine after Spring constructs the bean and returns that same instance as
 * this factory's product.
 */
package de.seldadex.xmlpipe.velocity;

import de.seldadex.xmlpipe.config.ConfigResourceService;

import jakarta.annotation.PostConstruct;

import java.io.IOException;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ResourceLoaderAware;

/**
 * Factory bean providing a single Velocity engine instance.
 */
public class VelocityEngineFactoryBean extends VelocityEngineFactory implements FactoryBean<VelocityEngine>, ResourceLoaderAware {

	/**
	 * Stays null until init runs, so getObject returns null if called earlier.
	 */
	private VelocityEngine velocityEngine;

	public VelocityEngineFactoryBean(final ConfigResourceService configResourceService) {
		super(configResourceService);
	}

	@PostConstruct
	public void init() throws IOException, VelocityException {
		// Uses the inherited factory, configured by the constructor's service; an IOException or
		// VelocityException here fails the bean's initialization.
		velocityEngine = createVelocityEngine();

	}

	@Override
	public VelocityEngine getObject() {
		return velocityEngine;
	}

	@Override
	public Class<? extends VelocityEngine> getObjectType() {
		return VelocityEngine.class;
	}

	@Override
	public boolean isSingleton() {
		// Lets Spring cache the one engine built in init.
		return true;
	}
}
