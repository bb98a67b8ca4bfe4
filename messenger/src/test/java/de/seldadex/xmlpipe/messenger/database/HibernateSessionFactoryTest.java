package de.seldadex.xmlpipe.messenger.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.seldadex.common.security.PasswordCrypt;
import de.seldadex.xmlpipe.config.DatabaseConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;

import jakarta.persistence.EntityManager;

import java.util.Map;

import org.junit.jupiter.api.Test;

class HibernateSessionFactoryTest {

    @Test
    void freshDatabaseGetsSchemaLogTextsAndAdminAccount() throws Exception {
        final DatabaseConfig config = new DatabaseConfig(new PasswordCrypt("IpIndependent"), Map.of(
                "DATABASE_URL", "jdbc:hsqldb:mem:hsftest", "DATABASE_USER", "SA", "DATABASE_PASSWORD", "x"));
        final HibernateSessionFactory factory = new HibernateSessionFactory(config);
        factory.initSessionFactory();
        try {
            new LogMessageDAO(factory).init();
            try (EntityManager em = factory.createNewEntityManager()) {
                assertEquals("Message received", em.find(LogMessage.class, 60).getText());
                assertTrue(em.createQuery("select count(l) from LogMessage l", Long.class).getSingleResult() > 100);
                assertNotNull(em.find(MessengerUser.class, "xpadmin"));
            }
        } finally {
            factory.close();
        }
    }
}
