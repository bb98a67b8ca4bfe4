package de.seldadex.xmlpipe.messenger.database;

import jakarta.persistence.EntityManager;

import org.hibernate.engine.spi.SessionDelegatorBaseImpl;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * EntityManager for try-with-resources: closing it rolls back a transaction the block left
 * active, and closing it again does nothing.
 */
public class AutoCloseableEntityManager extends SessionDelegatorBaseImpl {

	public AutoCloseableEntityManager(final EntityManager entityManager) {
		super(entityManager.unwrap(SessionImplementor.class));
	}

	@Override
	public void close() {
		if (!isOpen()) {
			return;
		}
		try {
			if (getTransaction().isActive()) {
				getTransaction().rollback();
			}
		} finally {
			super.close();
		}
	}
}
