/*
 * Resolves packagers and their capabilities through a Spring ApplicationContext. After
 * construction, init collects every ICapability bean and fails via Assert when there is none.
 * getPackagingIds and getPackagingOptions query BasePackager beans on each call. getPackager first
 * checks that a capability supports the id and is capable, and only then fetches the bean by that
 * name.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.capability.ICapability;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

public class PackagingManager implements IPackagingManager {

    private final ApplicationContext applicationContext;

    private List<ICapability> capabilities = new LinkedList<>();

    public PackagingManager(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @PostConstruct
    public void init() {
        // Runs once after construction, so the capability list is fixed from then on, while
        // packager lookups ask the context again on every call.
        final  Map<String, ICapability> tempCapabilities = applicationContext.getBeansOfType(
                ICapability.class);
        for (final ICapability capa : tempCapabilities.values()) {
            capabilities.add(capa);
        }
        Assert.isTrue(!capabilities.isEmpty(), "Can't find any capabilities.");
    }

    @Override
    public String[] getPackagingIds() {
        final Map<String, BasePackager> basePackagers = getBasePackagersMap();
        // Ids are the packager bean names, taken from a HashMap, so their order is unspecified.
        return basePackagers.keySet().toArray(new String[basePackagers.keySet().size()]);
    }

    private Map<String, BasePackager> getBasePackagersMap() {
        Map<String, BasePackager> packager = applicationContext.getBeansOfType(BasePackager.class);
        final Map<String, BasePackager> result = new HashMap<>();
        if (packager != null) {
            result.putAll(packager);
        }
        return result;
    }

    @Override
    public UIOption[] getPackagingOptions(final String packagingId) {
        final BasePackager basePackager = applicationContext.getBean(packagingId, BasePackager.class);
        if (basePackager != null) {
            try {
                // Hands out the array produced by UIOption.clone; a CloneNotSupportedException
                // yields an empty array instead of an exception.
                return UIOption.clone(basePackager.getUIOptions());
            } catch (CloneNotSupportedException e) {
                return new UIOption[0];
            }
        }
        return new UIOption[0];
    }

    @Override
    public BasePackager getPackager(final String packaging) throws ActivationException, PackagingException {
        ICapability packagerCapability = null;
        // The first capability in list order whose isSupported accepts the id wins, and later ones
        // are not consulted.
        for (final ICapability capa : capabilities) {
            if (capa.isSupported(packaging)) {
                packagerCapability = capa;
                break;
            }  
        }
        if (packagerCapability == null) {
            throw new PackagingException(24008, "Could not find any capability for Packager " + packaging);
        }
        // A supported but not capable packaging gets an ActivationException, while one that no
        // capability supports gets the PackagingException above.
        if (packagerCapability.isCapable()) {
            return applicationContext.getBean(packaging, BasePackager.class);
        }
        throw new ActivationException(1026L, packaging + " messaging is disabled.");
    }
}
