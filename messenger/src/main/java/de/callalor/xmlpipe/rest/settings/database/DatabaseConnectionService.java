/*
 * Tests JDBC connections on a shared REST executor with a five-second limit, and forwards
 * reconnect requests to DatabaseBean. testConnection wraps the request in a ConnectionTestTask,
 * submits it and waits for the result. The task opens a connection, checks whether read-committed
 * isolation is available but not in use, and reports its own failures as a ConnectionTestResultDto
 * instead of throwing. Problems while waiting (interruption, a task exception or the timeout) are
 * likewise turned into a failed result rather than propagated.
 */
package de.callalor.xmlpipe.rest.settings.database;

import de.seldadex.xmlpipe.messenger.database.DatabaseBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class DatabaseConnectionService {

	private final Logger logger = LogManager.getLogger("Messenger." + this.getClass()
	                                                                      .getSimpleName());

	/**
	 * Milliseconds, as passed to future.get; a connection attempt slower than 5 seconds yields a
	 * TimeoutException result.
	 */
	private static final long TIMEOUT = 5000L;

	private final DatabaseBean databaseBean;

	private final ExecutorService restExecutorService;

	public DatabaseConnectionService(final DatabaseBean databaseBean,
		@Qualifier("restExecutorService") final ExecutorService restExecutorService) {
		this.databaseBean = databaseBean;
		this.restExecutorService = restExecutorService;
	}

	public void reconnectDatabase() throws Exception {
		this.databaseBean.reconnectDatabase();
	}

	public ConnectionTestResultDto testConnection(final ConnectionTestRequestDto connectionTestRequestDto) {
		try {
			ConnectionTestTask task =
				new ConnectionTestTask(connectionTestRequestDto.getUrl(), connectionTestRequestDto.getUsername(),
				                       connectionTestRequestDto.getPassword());
			Future<ConnectionTestResultDto> future = restExecutorService.submit(task);
			// Blocks for at most TIMEOUT milliseconds. Because call catches every Exception
			// itself, an ExecutionException here comes from an Error thrown in the task.
			return future.get(TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
			// Restores the interrupt flag that the InterruptedException cleared, so callers
			// further up can still see it.
			Thread.currentThread()
			      .interrupt();
			return new ConnectionTestResultDto().setFailed(true)
			                                    .setException(e.getClass()
			                                                   .getName())
			                                    .setErrorMessage(e.getMessage());
		} catch (final ExecutionException | TimeoutException e) {
			logger.error(e.getMessage());
			// A timeout from Future.get usually carries no message, so the result may hold only
			// the exception class name.
			return new ConnectionTestResultDto().setFailed(true)
			                                    .setException(e.getClass()
			                                                   .getName())
			                                    .setErrorMessage(e.getMessage());
		}
	}

	private static class ConnectionTestTask implements Callable<ConnectionTestResultDto> {

		private final Logger logger = LogManager.getLogger("Messenger." + this.getClass()
		                                                                      .getSimpleName());

		private final String url;

		private final String user;

		private final String pass;

		public ConnectionTestTask(final String url, final String user, final String pass) {
			this.url = url;
			this.user = user;
			this.pass = pass;
		}

		@Override
		public ConnectionTestResultDto call() throws Exception {
			logger.debug("Testing database connection to {} with user {}", url, user);

			// try-with-resources closes the test connection whether the isolation checks succeed
			// or throw.
			try (final Connection conn = DriverManager.getConnection(url, user, pass)) {
				boolean changeTransactionIsolationLevel = false;
				// For example, a connection at REPEATABLE_READ on a driver that supports
				// READ_COMMITTED sets the hint to true. One already at READ_COMMITTED, or a
				// database lacking it, leaves the hint false.
				final int usedTransactionIsolationLevel = conn.getTransactionIsolation();
				if (Connection.TRANSACTION_READ_COMMITTED != usedTransactionIsolationLevel
					&& conn.getMetaData()
					       .supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_COMMITTED)) {
					changeTransactionIsolationLevel = true;
				}
				return new ConnectionTestResultDto().setFailed(false)
				                                    .setChangeTransactionIsolationLevel(
					                                    changeTransactionIsolationLevel);
			} catch (final Exception e) {
				// Both branches log the stack trace; only the non-debug message names the URL.
				if (logger.isDebugEnabled()) {
					logger.error(e.getClass()
					              .getSimpleName() + " while testing database connection: " + e.getMessage(), e);
				} else {
					logger.error(e.getClass()
					              .getSimpleName() + " while testing database connection to '" + url + "': " +
							             e.getMessage(), e);
				}
				return new ConnectionTestResultDto().setException(e.getClass()
				                                                   .getName())
				                                    .setErrorMessage(e.getMessage())
				                                    .setFailed(true);
			}
		}
	}
}
