package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.ArchiveQueue;

import jakarta.persistence.EntityManager;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Data access for the ARCHIVE_QUEUE table. A row goes from STATUS_ENQUEUED to STATUS_ON_ARCHIVING
 * when an instance claims it, can be reset back to STATUS_ENQUEUED, and is deleted when archiving
 * is done.
 */
public class ArchiveQueueDAO extends BaseDAO {
	/**
	 * The native claim queries use STATUS = 0 literally, so this value must stay 0.
	 */
	public static final int STATUS_ENQUEUED = 0;
	public static final int STATUS_ON_ARCHIVING = 1;

	private final MessengerConfig messengerConfig;
	private final ReferenceDateTask referenceDateTask;

    public ArchiveQueueDAO(final HibernateSessionFactory hibernateSessionFactory, final IFolders folders, final MessengerConfig messengerConfig, final ReferenceDateTask referenceDateTask) {
		super(hibernateSessionFactory);
		this.messengerConfig = messengerConfig;
		this.referenceDateTask = referenceDateTask;
	}

	/**
	 * Method enqueue adds an entry with status STATUS_ENQUEUED for the given message to the ARCHIVE_QUEUE table.
	 * 
	 * @param messageId
	 * @param isFailedMessage
     * @return True if enqueue succeeded. False if message is already enqueued (may happen during receiving messages).
     * @throws DbException by any hibernate error
	 */
	public boolean enqueue(final long messageId, final boolean isFailedMessage) throws DbException {
		try (EntityManager entityManager = createNewEntityManager()) {
			entityManager.getTransaction().begin();
			var archiveQueue = new ArchiveQueue();
			archiveQueue.setMessageId(messageId);
			archiveQueue.setFailedMessage(isFailedMessage);
			archiveQueue.setStatus(STATUS_ENQUEUED);
			// Claims take the oldest enqueue time first, so this time sets the archiving order.
			archiveQueue.setEnqueueTime(referenceDateTask.getReferenceOffsetDateTime());
			entityManager.persist(archiveQueue);
			entityManager.getTransaction().commit();
			return true;
		} catch (Exception e) {
			// The message id is the entity key. If a row for it already exists, the failure is
			// taken as a duplicate enqueue and false is returned. Otherwise this exception is
			// thrown.
			var dbException = new DbException(13013, "Can't enqueue ArchiveMessage (" + messageId + "): " + e.getMessage(), e);

			// check for primary key constraint violation
			try (EntityManager entityManager = createNewEntityManager()) {
				final var archiveQueue = entityManager.find(ArchiveQueue.class, messageId);
				if (Objects.nonNull(archiveQueue)) {
					return false;
				}
			}
			throw dbException;
		}
	}

	/**
	 * Method getNextMessageToArchive selects the next enqueued message and marks it as STATUS_ON_ARCHIVING
	 * for this messenger instance.
	 * 
	 * If archiving of the message has already been started by someone else, an empty result is returned.
	 * 
	 * @return the claimed ARCHIVE_QUEUE entry, or empty if none is pending or an error occurred
	 */
	public Optional<ArchiveQueue> getNextMessageToArchive() {
		try (EntityManager entityManager = createNewEntityManager()) {

			// default SQL for all other databases
			final String selectAndLockSql = switch (getDatabaseType()) {
				// Oracle does not accept FOR UPDATE with FETCH FIRST in one query block, so the
				// row is chosen in a subquery and locked outside it.
				case ORACLE -> """
						SELECT MESSAGE_ID
						FROM ARCHIVE_QUEUE
						WHERE MESSAGE_ID IN
						(
						   SELECT MESSAGE_ID FROM ARCHIVE_QUEUE
						   WHERE STATUS = 0
						   ORDER BY ENQUEUE_TIME
						   FETCH FIRST 1 ROW ONLY
						)
						FOR UPDATE SKIP LOCKED
						""";
				case POSTGRESQL, MYSQL -> """
						SELECT MESSAGE_ID FROM ARCHIVE_QUEUE
						WHERE STATUS = 0
						ORDER BY ENQUEUE_TIME
						LIMIT 1
						FOR UPDATE SKIP LOCKED
						""";
				case MSSQL -> """
						SELECT TOP 1 MESSAGE_ID FROM ARCHIVE_QUEUE WITH (UPDLOCK, READPAST)
						WHERE STATUS = 0
						ORDER BY ENQUEUE_TIME
						""";
				default -> """
						SELECT MESSAGE_ID FROM ARCHIVE_QUEUE
						WHERE STATUS = 0
						ORDER BY ENQUEUE_TIME
						LIMIT 1
						FOR UPDATE
						""";
			};

			// select message ID of the message to archive and lock this row with update
			entityManager.getTransaction().begin();
			final List<Long> messageIds = entityManager.createNativeQuery(selectAndLockSql, Long.class)
					.getResultList();

			if (messageIds.isEmpty() || messageIds.getFirst() == null) {
				entityManager.getTransaction().rollback();
				_log.debug("No pending ArchiveQueue message found.");
				return Optional.empty();
			}
			final Long messageId = messageIds.getFirst();

			_log.trace("Found next message ({}) to archive", messageId);

			// set message ID in archive queue to another status so no other messenger instance can claim this row
			// The status condition lets only one instance win a row that two instances selected.
			// An update count of 0 means another instance claimed it first.
			final int updateCount = entityManager
					.createQuery("""
							UPDATE ArchiveQueue
							SET status = :statusNew, messengerId = :messengerId, lastArchiveRun = :now
							WHERE status = :statusOld AND messageId = :messageId
							""")
					.setParameter("statusNew", STATUS_ON_ARCHIVING)
					.setParameter("statusOld", STATUS_ENQUEUED)
					.setParameter("messengerId", messengerConfig.getMessengerId())
					.setParameter("now", referenceDateTask.getReferenceOffsetDateTime())
					.setParameter("messageId", messageId)
					.executeUpdate();
			if (updateCount == 0) {
				_log.trace("ArchiveProcess of message ({}) is already started", messageId);
				entityManager.getTransaction().rollback();
				return Optional.empty();
			} else {
				_log.trace("Started ArchiveProcess of message ({})", messageId);
			}

			// get full entry
			final Optional<ArchiveQueue> archiveQueue = Optional.of(entityManager.find(ArchiveQueue.class, messageId));
			entityManager.getTransaction().commit();

			return archiveQueue;

		} catch (Exception e) {
			// Every error is logged and swallowed, so callers cannot tell a failure from an empty
			// queue.
			_log.error("Can't select next pending message to archive", e);
		}
		return Optional.empty();
	}

	/**
	 * Return the number of entries int ARCHIVE_QUEUE table.
	 *
	 * @return Number of messages in ARCHIVE_QUEUE
	 */
	public Long getArchiveQueueSize() {
		try (EntityManager entityManager = createNewEntityManager()) {
			return entityManager
					.createQuery("SELECT count(*) FROM ArchiveQueue", Long.class)
					.getSingleResult();
		}
	}

	/**
	 * Resets status of entries with status STATUS_ON_ARCHIVING in the ARCHIVE_QUEUE table to STATUS_ENQUEUED,
	 * if they belong to another messenger instance and their last archive run is older than 10 minutes.
	 * 
	 * @return number of updated rows
	 **/
	public int resetTimedOutArchiveQueueMessages() {
		// Example: with a reference time of 12:00, claimed rows whose last archive run is before
		// 11:50 are reset. Rows with a NULL last run never match the comparison. This instance's
		// own rows are left to resetOwnArchiveQueueMessages.
		try (EntityManager entityManager = createNewEntityManager()) {
			entityManager.getTransaction().begin();
			final int resetCount = entityManager
					.createQuery("""
							UPDATE ArchiveQueue
							SET status = :statusNew, lastArchiveRun = NULL
							WHERE status = :statusOld AND lastArchiveRun < :timeOut AND messengerId != :messengerId
							""")
					.setParameter("statusNew", STATUS_ENQUEUED)
					.setParameter("statusOld", STATUS_ON_ARCHIVING)
					.setParameter("messengerId", messengerConfig.getMessengerId())
					.setParameter("timeOut", referenceDateTask.getReferenceOffsetDateTime().minusMinutes(10))
					.executeUpdate();
			entityManager.getTransaction().commit();
			return resetCount;
		}
	}

	/**
	 * Returns every row this instance claimed to STATUS_ENQUEUED, whatever its age, and returns
	 * the count.
	 */
	public int resetOwnArchiveQueueMessages() {
		try (EntityManager entityManager = createNewEntityManager()) {
			entityManager.getTransaction().begin();
			final int resetCount = entityManager
					.createQuery("""
							UPDATE ArchiveQueue
							SET status = :statusNew, lastArchiveRun = NULL
							WHERE status = :statusOld AND messengerId = :messengerId
							""")
					.setParameter("statusNew", STATUS_ENQUEUED)
					.setParameter("statusOld", STATUS_ON_ARCHIVING)
					.setParameter("messengerId", messengerConfig.getMessengerId())
					.executeUpdate();
			entityManager.getTransaction().commit();
			return resetCount;
		}
	}

	/**
	 * Resets only a claimed row and keeps its messengerId. Returns false if the row is absent or
	 * already enqueued.
	 */
	public boolean resetArchiveQueueMessage(final long messageId) {
		try (EntityManager entityManager = createNewEntityManager()) {
			entityManager.getTransaction().begin();
			final int resetCount = entityManager
					.createQuery("""
							UPDATE ArchiveQueue
							SET status = :statusNew, lastArchiveRun = NULL
							WHERE status = :statusOld AND messageId = :messageId
							""")
					.setParameter("statusNew", STATUS_ENQUEUED)
					.setParameter("statusOld", STATUS_ON_ARCHIVING)
					.setParameter("messageId", messageId)
					.executeUpdate();
			entityManager.getTransaction().commit();
			return resetCount == 1;
		}
	}

	/**
	 * Deletes in any status. Returns true only if a row existed.
	 */
	public boolean deleteArchiveQueue(final long messageId) {
		try (EntityManager entityManager = createNewEntityManager()) {
			entityManager.getTransaction().begin();
			final int deleteCount = entityManager
					.createQuery("DELETE FROM ArchiveQueue WHERE messageId = :messageId")
					.setParameter("messageId", messageId)
					.executeUpdate();
			entityManager.getTransaction().commit();
			return deleteCount == 1;
		}
	}

	/**
	 * Deletes the queue entry of the message within the caller's transaction.
	 */
	public boolean deleteArchiveQueue(final EntityManager entityManager, final long messageId) {
		return entityManager
				.createQuery("DELETE FROM ArchiveQueue WHERE messageId = :messageId")
				.setParameter("messageId", messageId)
				.executeUpdate() == 1;
	}
}
