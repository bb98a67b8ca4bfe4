/*
 * Resolves packagers and their options from the Spring context by bean name. At startup every
 * ICapability bean is collected once. getPackager then uses these to reject packagings that no
 * capability supports or that are not enabled, before returning the BasePackager bean of that
 * name. The packaging ids and option lookups query the context afresh on each call.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.capability.ICapability;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.ApplicationContext;
import org.springframework.util.Assert;

public class PackagingManager implements IPackagingManager
{
    private final ApplicationContext applicationContext;

    private List<ICapability> capabilities = new LinkedList<>();
    
    public PackagingManager(ApplicationContext applicationContext)
    {
        this.applicationContext = applicationContext;
    }
    /**
     * Runs once after construction. It fails startup with an IllegalArgumentException from Assert
     * when no ICapability bean exists.
     */
    @PostConstruct
    public void init() {
        Map<String, ICapability> tempCapabilities = applicationContext.getBeansOfType(ICapability.class);
        for (ICapability capa : tempCapabilities.values())
        {
            capabilities.add(capa);
        }
        Assert.isTrue(!capabilities.isEmpty(), "Can't find any capabilities.");
    }
    
    @Override
    public String[] getPackagingIds()
    {
        // Ids are the bean names of all BasePackager beans. Because they pass through a HashMap,
        // their order is unspecified.
        Map<String, BasePackager> basePackagers = getBasePackagersMap();
        return basePackagers.keySet().toArray(new String[basePackagers.keySet().size()]);
    }

    private Map<String, BasePackager> getBasePackagersMap()
    {
        Map<String, BasePackager> packager = applicationContext.getBeansOfType(BasePackager.class);
        Map<String, BasePackager> result = new HashMap<String, BasePackager>();
        if (packager != null)
        {
            result.putAll(packager);
        }
        return result;
    }

    @Override
    public UIOption[] getPackagingOptions (String packagingId)
    {
        BasePackager basePackager = applicationContext.getBean(packagingId, BasePackager.class);
        if (basePackager != null)
        {
            try
            {
                // Returns copies so callers can change the options without altering the packager's
                // own array. A failed clone yields an empty array.
                return UIOption.clone(basePackager.getUIOptions());
            }
            catch (CloneNotSupportedException e)
            {
                return new UIOption[0];
            }
        }
        return new UIOption[0];
    }

    @Override
    public BasePackager getPackager(String packaging)
            throws ActivationException, PackagingException
    {
        ICapability packagerCapability = null;
        // The first capability whose isSupported accepts the name wins, in the order the beans
        // were collected in init.
        for(ICapability capa : capabilities)
        {
            if (capa.isSupported(packaging))
            {
                packagerCapability = capa;
                break;
            }
        }
        if (packagerCapability == null)
        {
            throw new PackagingException(24008, "Could not find any capability for Packager " + packaging);  
        }
        // A supported but disabled packaging gives an ActivationException, not a
        // PackagingException.
        if (packagerCapability.isCapable())
        {
            // The packaging name doubles as the Spring bean name of the packager.
            return applicationContext.getBean(packaging, BasePackager.class);
        }
        throw new ActivationException(1026L, packaging + " messaging is disabled.");
    }
}
