/*
 * Stores add-on adapter files, add-on config files and pluggable adapter configs, each keyed by
 * file name with data bytes and a timestamp. Store methods insert an unknown file, and otherwise
 * replace its data only when the incoming timestamp is strictly newer. Repeated or out-of-order
 * stores of one file therefore end with the newest copy. Add-on adapters and configs are deleted
 * by nulling their data under a given timestamp, which later stores must beat, while pluggable
 * configs are removed outright. getConfigRevision folds the add-on config listing into one hash
 * number.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerAddOnAdapter;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerAddOnConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.PlugableAdapterConfig;

import jakarta.persistence.EntityManager;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;

public class MessengerAddOnDAO extends BaseDAO {

    public MessengerAddOnDAO(final HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }

    /**
     * An unknown file is persisted as given. For an existing file, stored 10:00 and incoming 10:00
     * changes nothing, while incoming 10:01 replaces both data and timestamp.
     */
    public void storeMessengerAddOnAdapter(MessengerAddOnAdapter adapter) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            MessengerAddOnAdapter entity = entityManager.find(MessengerAddOnAdapter.class, adapter.getFilename());
            if (entity == null) {
                entityManager.persist(adapter);
            } else if (adapter.getTimestamp().isAfter(entity.getTimestamp())) {
                entity.setData(adapter.getData());
                entity.setTimestamp(adapter.getTimestamp());
                entityManager.merge(entity);
            }
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Same newest-timestamp rule as storeMessengerAddOnAdapter, applied to config files.
     */
    public void storeMessengerAddOnConfig(MessengerAddOnConfig config) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            MessengerAddOnConfig entity = entityManager.find(MessengerAddOnConfig.class, config.getFilename());
            if (entity == null) {
                entityManager.persist(config);
            } else if (config.getTimestamp().isAfter(entity.getTimestamp())) {
                entity.setData(config.getData());
                entity.setTimestamp(config.getTimestamp());
                entityManager.merge(entity);
            }
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Includes soft-deleted configs, whose data is null.
     */
    public List<MessengerAddOnConfig> loadAllConfigs() {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("from MESSENGER_ADD_ON_CONFIG", MessengerAddOnConfig.class)
                .getResultList();
        }
    }

    /**
     * Hashes name, timestamp and deleted flag of every config in file-name order, so the result
     * does not depend on row order. Barring hash collisions, it changes whenever a config is
     * added, restamped or deleted.
     */
    public long getConfigRevision() {
        try (EntityManager entityManager = createNewEntityManager()) {
            List<Object[]> entries = entityManager
                .createQuery("SELECT c.filename, c.timestamp, CASE WHEN c.data IS NULL THEN true ELSE false END\n"
                    + "FROM MESSENGER_ADD_ON_CONFIG c ORDER BY c.filename\n", Object[].class)
                .getResultList();
            // Start value 1: an empty table gives revision 1, and one row whose values hash to a,
            // b and c gives ((31 + a) * 31 + b) * 31 + c.
            long revision = 1;
            for (Object[] entry : entries) {
                for (Object value : entry) {
                    // long arithmetic wraps silently on overflow; the value is a hash, not a
                    // count.
                    revision = 31 * revision + value.hashCode();
                }
            }
            return revision;
        }
    }

    /**
     * Includes soft-deleted adapters, whose data is null.
     */
    public List<MessengerAddOnAdapter> loadAllAdapters() {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("from MESSENGER_ADD_ON_ADAPTER", MessengerAddOnAdapter.class)
                .getResultList();
        }
    }

    /**
     * Soft delete: the row stays with null data and the given timestamp, so a later store with an
     * older or equal timestamp cannot restore the file. An unknown file name is ignored.
     */
    public void deleteMessengerAddOnAdapter(String filename, OffsetDateTime timestamp) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            MessengerAddOnAdapter entity = entityManager.find(MessengerAddOnAdapter.class, filename);
            if (entity != null) {
                entity.setData(null);
                entity.setTimestamp(timestamp);
                entityManager.merge(entity);
            }
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Empty when no row has the file name; a soft-deleted adapter is still returned, with null
     * data.
     */
    public Optional<MessengerAddOnAdapter> loadMessengerAddOnAdapter(String filename) {
        try ( EntityManager entityManager = createNewEntityManager() ) {
            return Optional.ofNullable(entityManager.find(MessengerAddOnAdapter.class, filename));
        }
    }

    /**
     * Soft delete for configs, following the same rule as deleteMessengerAddOnAdapter.
     */
    public void deleteMessengerAddOnConfig(String filename, OffsetDateTime timestamp) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            MessengerAddOnConfig entity = entityManager.find(MessengerAddOnConfig.class, filename);
            if (entity != null) {
                entity.setData(null);
                entity.setTimestamp(timestamp);
                entityManager.merge(entity);
            }
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Empty when no row has the file name; a soft-deleted config is returned with null data.
     */
    public Optional<MessengerAddOnConfig> loadMessengerAddOnConfig(String filename) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return Optional.ofNullable(entityManager.find(MessengerAddOnConfig.class, filename));
        }
    }

    /**
     * Same insert-or-newer-timestamp rule as the add-on store methods.
     */
    public void storePlugableAdapterConfig(PlugableAdapterConfig config) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            PlugableAdapterConfig entity = entityManager.find(PlugableAdapterConfig.class, config.getFilename());
            if (entity == null) {
                entityManager.persist(config);
            } else if (config.getTimestamp().isAfter(entity.getTimestamp())) {
                entity.setData(config.getData());
                entity.setTimestamp(config.getTimestamp());
                entityManager.merge(entity);
            }
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Removes the row itself, so no timestamp is kept and any later store inserts the file again
     * whatever its timestamp.
     */
    public void deletePlugableAdapterConfig(String filename) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            PlugableAdapterConfig entity = entityManager.find(PlugableAdapterConfig.class, filename);
            if (entity != null) {
                entityManager.remove(entity);
            }
            entityManager.getTransaction().commit();
        }
    }

    public List<PlugableAdapterConfig> loadAllPlugableAdapterConfigs() {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.createQuery("from PLUGABLE_ADAPTER_CONFIG", PlugableAdapterConfig.class)
                .getResultList();
        }
    }

    /**
     * Empty when no pluggable config has the file name.
     */
    public Optional<PlugableAdapterConfig> loadPlugableAdapterConfig(String filename) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return Optional.ofNullable(entityManager.find(PlugableAdapterConfig.class, filename));
        }
    }
}
