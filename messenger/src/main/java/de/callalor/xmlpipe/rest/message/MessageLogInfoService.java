/*
 * Overwrites the stored log text of one message in the database. Each call uses its own entity
 * manager and transaction, and an unknown message id is reported as a not-found error.
 */
package de.callalor.xmlpipe.rest.message;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import jakarta.persistence.EntityManager;

import org.springframework.stereotype.Component;

@Component
public class MessageLogInfoService {

	private final HibernateSessionFactory hibernateSessionFactory;

	public MessageLogInfoService(final HibernateSessionFactory hibernateSessionFactory) {
		this.hibernateSessionFactory = hibernateSessionFactory;
	}

	/*
	 * The message logs are stored to the corresponding messages loginfo column
	 */

	public void updateLogInfo(final long messageId, final String logInfo) {
		// Try-with-resources closes the entity manager on every path, including the not-found
		// exception and a failing commit.
		try (EntityManager entityManager = hibernateSessionFactory.createNewEntityManager()) {
			entityManager.getTransaction().begin();
			
			Message dbMessage = entityManager.find(Message.class, messageId);
			if (dbMessage == null) {
				// Rolled back before throwing, so the transaction is not left active when the
				// entity manager closes.
				entityManager.getTransaction().rollback();
				throw new ResourceNotFoundException("Could not get message logs for unknown message with id " + messageId);
			}
			dbMessage.setLoginfo(logInfo);
			entityManager.merge(dbMessage);
			
			entityManager.getTransaction().commit();
		}
	}
}
