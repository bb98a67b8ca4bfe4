/*
 * Reads and writes messenger user accounts and their previous passwords through JPA. Every method
 * opens its own EntityManager in try-with-resources and closes it before returning, so the users
 * it returns are detached. Methods that change data run inside a single transaction on that
 * manager. Users handed out by getAll and getUser get a current-time supplier taken from
 * ReferenceDateTask's reference time.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.List;

import org.springframework.security.crypto.password.PasswordEncoder;

public class MessengerUserDAO extends BaseDAO {
    private final PasswordEncoder passwordEncoder;
    private final ReferenceDateTask referenceDateTask;

    public MessengerUserDAO(HibernateSessionFactory hibernateSessionFactory,
                            PasswordEncoder passwordEncoder,
                            ReferenceDateTask referenceDateTask) {
        super(hibernateSessionFactory);
        this.passwordEncoder = passwordEncoder;
        this.referenceDateTask = referenceDateTask;
    }

    public boolean isEmpty() {
        try (EntityManager entityManager = createNewEntityManager()) {
            // JPQL count(*) yields a Long, so it is compared against 0L; the result is true only
            // when no MessengerUser row exists.
            return entityManager
                    .createQuery("SELECT count(*) FROM MessengerUser", Long.class)
                    .getSingleResult() == 0L;
        }
    }

    public List<MessengerUser> getAll() {
        try (EntityManager entityManager = createNewEntityManager()) {
            final List<MessengerUser> fromMessengerUser = entityManager
                    .createQuery("FROM MessengerUser", MessengerUser.class)
                    .getResultList();
            // Each loaded entity gets the supplier here. Users reached through other queries do
            // not have it set by this class.
            fromMessengerUser.forEach(entity -> entity.setCurrentTimeSupplier(referenceDateTask::getReferenceOffsetDateTime));
            return fromMessengerUser;
        }
    }

    public MessengerUser getUser(final String username) {
        try (EntityManager entityManager = createNewEntityManager()) {
            MessengerUser messengerUser = entityManager.find(MessengerUser.class, username);
            if (messengerUser != null) {
                messengerUser.setCurrentTimeSupplier(referenceDateTask::getReferenceOffsetDateTime);
            }
            return messengerUser;
        }
    }

    public void addOldPassword(final String username, final String password) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // The native insert writes the password value exactly as given, with no encoding in
            // this method. isPasswordAlreadyUsed later treats it as an encoded value for
            // PasswordEncoder.matches.
            final Query query = entityManager.createNativeQuery("INSERT into OLD_PASSWORD (USERNAME, PASSWORD) VALUES (:username, :password)");
            query.setParameter("username", username);
            query.setParameter("password", password);
            query.executeUpdate();
            entityManager.getTransaction().commit();
        }
    }

    public boolean isPasswordAlreadyUsed(final String username, final String password) {
        try (EntityManager entityManager = createNewEntityManager()) {
            final TypedQuery<String> query = entityManager.createQuery(
                    "SELECT op.password FROM OldPassword op WHERE op.id.username = :username",
                    String.class);
            query.setParameter("username", username);

            // Each stored value is checked with matches(raw, encoded) because an encoded hash
            // cannot be found by equality. An entry that makes matches throw is skipped. The
            // result is false when nothing matches or the user has no entries.
            for (String p : query.getResultList()) {
                try {
                    if (passwordEncoder.matches(password, p)) {
                        return true;
                    }
                } catch (Exception ignored) {}
            }
            return false;
        }
    }

    public boolean deleteUser(final String username) {
        boolean result = false;

        try (EntityManager entityManager = createNewEntityManager()) {
            // The commit also runs when the user is missing; it then only ends an empty
            // transaction, and the method returns false.
            entityManager.getTransaction().begin();
            final MessengerUser user = entityManager.find(MessengerUser.class, username);
            if (user != null) {
                entityManager.remove(user);
                result = true;
            }
            entityManager.getTransaction().commit();
        }
        
        return result;
    }

    /**
     * @return true if the user did not exist before and was successfully saved, false if the user did exist already and
     * was updated instead.
     */
    public boolean save(final MessengerUser user) {
        boolean created = false;

        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // The lookup happens before merge so the result can tell a new user from an update.
            // merge inserts when no row exists and otherwise copies the given state onto the
            // loaded entity.
            MessengerUser existing = entityManager.find(MessengerUser.class, user.getUsername());
            entityManager.merge(user);
            entityManager.getTransaction().commit();
            // created is set only after commit succeeds; an exception from commit propagates
            // instead of a return value.
            created = existing == null;
        }
        return created;
    }
}
