package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

import java.util.List;

public class UserRoleDAO extends BaseDAO {

    public UserRoleDAO(HibernateSessionFactory hibernateSessionFactory) {
        super(hibernateSessionFactory);
    }


    /**
     * Get a list of all roles in the database.
     * 
     * @return all existing roles as returned by the {@link TypedQuery#getResultList()} method
     */
    public List<UserRole> getAllUserRoles() {
        try (EntityManager entityManager = createNewEntityManager()) {
            // id is the entity key, so sorting by id after systemRole gives the same order on
            // every call.
            TypedQuery<UserRole> query = entityManager.createQuery("FROM UserRole ORDER BY systemRole ASC, id ASC", UserRole.class);
            return query.getResultList();
        }
    }

    /**
     * Get a role by its identifier.
     * 
     * @param id
     *            to search for
     * @return if a role with the requested identifier exists it is returned as result of this method as
     *         returned by the {@link EntityManager#find(Class, Object)} method. If no matching role
     *         exists, this method returns null.
     */
    public UserRole getUserRoleById(String id) {
        try (EntityManager entityManager = createNewEntityManager()) {
            return entityManager.find(UserRole.class, id);
        }
    }

    /**
     * Save/Update a user role in the database.
     * 
     * @param userRole
     *            a role to be saved
     * @return the passed userRole instance
     */
    public UserRole save(UserRole userRole) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // The managed copy returned by merge is discarded. Values set during the merge do not
            // appear on the returned instance.
            entityManager.merge(userRole);
            entityManager.getTransaction().commit();
        }
        return userRole;
    }

    /**
     * Delete a user role from the database.
     * 
     * @param userRole
     *            to be deleted
     */
    public void delete(UserRole userRole) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // Remove needs a managed instance, so the possibly detached argument is first merged
            // into this EntityManager.
            UserRole mergedUserRole = entityManager.merge(userRole);
            entityManager.remove(mergedUserRole);
            entityManager.getTransaction().commit();
        }
    }

    /**
     * Deletes a role that matches the passed identifier.
     * 
     * @param id
     *            of the role to be deleted
     */
    public void delete(String id) {
        try (EntityManager entityManager = createNewEntityManager()) {
            entityManager.getTransaction().begin();
            // A bulk delete bypasses entity lifecycle handling. An unknown id removes nothing
            // without error.
            Query query = entityManager.createQuery("DELETE FROM UserRole WHERE id = :id");
            query.setParameter("id", id);
            query.executeUpdate();
            entityManager.getTransaction().commit();
        }
    }
}
