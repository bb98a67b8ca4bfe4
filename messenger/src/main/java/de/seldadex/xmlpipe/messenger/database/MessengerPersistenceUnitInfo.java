/*
 * Supplies, entirely in code, the persistence unit description that a JPA provider reads at
 * bootstrap: Hibernate as the provider, resource-local transactions, and a fixed set of hbm.xml
 * mapping resources. The class holds no fields, and every getter builds or returns its answer on
 * each call, so any two instances describe the same unit. No data source, properties or class
 * loader are supplied by the object itself.
 */
package de.seldadex.xmlpipe.messenger.database;

import jakarta.persistence.SharedCacheMode;
import jakarta.persistence.ValidationMode;
import jakarta.persistence.spi.ClassTransformer;
import jakarta.persistence.spi.PersistenceUnitInfo;
import jakarta.persistence.spi.PersistenceUnitTransactionType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * Implements an in memory {@link PersistenceUnitInfo} instance to enable dynamic configuration.
 */
public class MessengerPersistenceUnitInfo implements PersistenceUnitInfo {

    @Override
    public String getPersistenceUnitName() {
        // The unit name is the simple class name, "MessengerPersistenceUnitInfo", so renaming the
        // class renames the unit.
        return getClass().getSimpleName();
    }

    @Override
    public String getPersistenceProviderClassName() {
        return HibernatePersistenceProvider.class.getName();
    }

    @Override
    public PersistenceUnitTransactionType getTransactionType() {
        // With resource-local transactions, transactions are controlled through the EntityManager
        // rather than a container, and neither data source getter below returns one.
        return PersistenceUnitTransactionType.RESOURCE_LOCAL;
    }

    @Override
    public DataSource getJtaDataSource() {
        return null;
    }

    @Override
    public DataSource getNonJtaDataSource() {
        return null;
    }

    @Override
    public List<String> getMappingFileNames() {
        // the entities are mapped via hbm.xml resources instead of annotations
        List<String> resources = new ArrayList<>();
        // Entries are classpath resource names written with slashes and no leading slash; a fresh
        // list is built on each call, so a caller can change it without affecting later calls.
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/Conversation.hbm.xml");
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/OutboundQueue.hbm.xml");
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/AdapterInfo.hbm.xml");
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/InboundQueue.hbm.xml");
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/MessageLog.hbm.xml");
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/Mdndata.hbm.xml");
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/Message.hbm.xml");
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/LogMessage.hbm.xml");
        resources.add("de/seldadex/xmlpipe/messenger/database/hibernate/FileRef.hbm.xml");
        return resources;
    }

    @Override
    public List<URL> getJarFileUrls() {
        // Names the jar or class directory this class was loaded from as the unit's only archive.
        return List.of(getClass().getProtectionDomain().getCodeSource().getLocation());
    }

    @Override
    public URL getPersistenceUnitRootUrl() {
        return null;
    }

    @Override
    public List<String> getManagedClassNames() {
        return Collections.emptyList();
    }

    @Override
    public boolean excludeUnlistedClasses() {
        // Returning false means classes in that archive are not excluded just for being absent
        // from the empty managed class list.
        return false;
    }

    @Override
    public SharedCacheMode getSharedCacheMode() {
        return null;
    }

    @Override
    public ValidationMode getValidationMode() {
        return null;
    }

    @Override
    public Properties getProperties() {
        // A new empty Properties object comes back on each call, so entries a caller puts into it
        // are not kept.
        return new Properties();
    }

    @Override
    public String getPersistenceXMLSchemaVersion() {
        return null;
    }

    @Override
    public ClassLoader getClassLoader() {
        return null;
    }

    /**
     * Any transformer passed in is discarded, so no class transformation is registered through
     * this unit.
     */
    @Override
    public void addTransformer(ClassTransformer transformer) {

    }

    @Override
    public ClassLoader getNewTempClassLoader() {
        return null;
    }
}
