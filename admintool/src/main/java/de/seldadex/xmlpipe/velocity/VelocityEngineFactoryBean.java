/*
 * Spring factory bean that builds one VelocityEngine through the inherited createVelocityEngine
 * once injection is done, and then hands out that same instance. The ConfigResourceService given
 * to the constructor goes to the base factory.
 */
package de.seldadex.xmlpipe.velocity;

import de.seldadex.xmlpipe.config.ConfigResourceService;

import java.io.IOException;

import javax.annotation.PostConstruct;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.ResourceLoaderAware;

public class VelocityEngineFactoryBean extends VelocityEngineFactory implements FactoryBean<VelocityEngine>,
        ResourceLoaderAware {
    private VelocityEngine velocityEngine;

    public VelocityEngineFactoryBean(final ConfigResourceService configResourceService) {
        super(configResourceService);
    }

    /**
     * Runs after construction and injection; until it has run, getObject returns null.
     */
    @PostConstruct
    public void init() throws IOException, VelocityException {
        this.velocityEngine = createVelocityEngine();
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
        // Tells Spring to cache and share the single engine built in init.
        return true;
    }

}
