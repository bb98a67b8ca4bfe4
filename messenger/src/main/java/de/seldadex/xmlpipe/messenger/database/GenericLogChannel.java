/*
 * Loads the text of one log message row by its integer id, using an entity manager obtained from a
 * supplier that must be set first. Every failure, including a missing row, comes out as a
 * LogException numbered 14001.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage;

import jakarta.persistence.EntityManager;

import java.util.Objects;
import java.util.function.Supplier;

public abstract class GenericLogChannel
{
	private Supplier<EntityManager> _entityManagerSupplier;

	protected String getLogMessageText(final int id) throws LogException
	{
		// Each call takes a new EntityManager and closes it on exit. If the supplier was never
		// set, the resulting exception is also caught below and wrapped.
		try (EntityManager entityManager = _entityManagerSupplier.get())
		{
			String result = "";
			final LogMessage lMessage = entityManager.find(LogMessage.class, id);
			if (Objects.nonNull(lMessage))
			{
				result = lMessage.getText();
			}
			else
			{
				// A missing row is thrown as a plain Exception so that the catch wraps it the same
				// way as database errors.
				throw new Exception("Could not find Log Message with the ID=" + id);
			}
			return result;
		}
		catch (Exception e)
		{
			String msg = e.getMessage();
			// For example, the cause message "x" gives "Could not retrieve log messages from
			// database: x", while a null or empty message gives "...database.".
			msg = ((msg != null && !msg.isEmpty()) ? ": " + msg : ".");
			msg = "Could not retrieve log messages from database" + msg;

			final LogException le = new LogException(14001, msg);
			// The cause's stack trace is copied rather than set as a cause, so the LogException
			// points at where the failure happened.
			le.setStackTrace(e.getStackTrace());
			throw le;
		}
	}

	public void setEntityManagerSupplier(Supplier<EntityManager> _entityManagerSupplier)
	{
		this._entityManagerSupplier = _entityManagerSupplier;
	}
}
