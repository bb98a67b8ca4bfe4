/*
 * Collects the messenger's runtime figures, restarts it on a background executor, moves
 * configuration archives in and out, and packs recent log files into a downloadable zip. Both
 * download methods set the zip headers on the servlet response and then copy the archive through a
 * DtdFilterStream into the response in 16 KB chunks. The configuration archive is built from the
 * snapshot that getMessengerStatus returns. getMessengerLogs is synchronized because each call
 * deletes older log zips in the shared packed-logs folder before writing a new one, and it is the
 * only user of the shared SimpleDateFormat.
 */
package de.callalor.xmlpipe.rest.status;

import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueueConsumer;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.tables.ArchiveQueueDAO;
import de.seldadex.xmlpipe.server.ILoggingSystem;
import de.seldadex.xmlpipe.server.Server;
import de.schlichtherle.truezip.file.TFileInputStream;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class MessengerStatusService {
	/**
	 * The log zip name is FILE_PREFIX, version, "-", timestamp, FILE_MIDDLE_LOGS, FILE_SUFFIX. The
	 * cleanup filter in getMessengerLogs recognises old archives by these same three pieces, so
	 * changing one changes which files get deleted.
	 */
	private static final String FILE_PREFIX = "CallalorXP-";
	private static final String FILE_MIDDLE_LOGS = "-Logs";
	private static final String FILE_SUFFIX = ".zip";
	/**
	 * Audit entries for downloads go to their own named logger, separate from ordinary logging, so
	 * they can be routed on their own.
	 */
	private static final Logger AUDIT = LogManager.getLogger("Audit.DownloadConfiguration");
	private static final String CONTENT_DISPOSITION = "Content-Disposition";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_TYPE_APP_ZIP = "application/zip";

	private final InboundQueue inboundQueue;
	private final QueueMessageConsumer inboundQueueMessageConsumer;
	private final OutboundQueue outboundQueue;
	private final ArchiveQueueDAO archiveQueueDao;
	private final ExecutorService restExecutorService;
	private final Server server;
	private final IFolders folders;
	private final ReferenceDateTask referenceDateTask;
	/**
	 * SimpleDateFormat keeps internal state between calls; it is used only inside the synchronized
	 * getMessengerLogs, so no two threads format with it at once.
	 */
	private final SimpleDateFormat dateFormatter;
	private final ILoggingSystem loggingSystem;
	private final OutboundQueueConsumer outboundQueueConsumer;
	private final ConfigurationExporter configurationExporter;
	private final ConfigurationImporter configurationImporter;

	public MessengerStatusService(final InboundQueue inboundQueue, @Qualifier("inboundQueueMessageConsumer") final QueueMessageConsumer inboundQueueMessageConsumer, final OutboundQueue outboundQueue, final ArchiveQueueDAO archiveQueueDao, @Qualifier("restExecutorService") final ExecutorService restExecutorService,
			final Server server, final IFolders folders, final ReferenceDateTask referenceDateTask, final ILoggingSystem loggingSystem, final OutboundQueueConsumer outboundQueueConsumer, final ConfigurationExporter configurationExporter, final ConfigurationImporter configurationImporter) {
		this.inboundQueue = inboundQueue;
		this.inboundQueueMessageConsumer = inboundQueueMessageConsumer;
		this.outboundQueue = outboundQueue;
		this.archiveQueueDao = archiveQueueDao;
		this.restExecutorService = restExecutorService;
		this.server = server;
		this.folders = folders;
		this.referenceDateTask = referenceDateTask;
		this.loggingSystem = loggingSystem;
		this.outboundQueueConsumer = outboundQueueConsumer;
		this.configurationExporter = configurationExporter;
		this.configurationImporter = configurationImporter;
		// Minute resolution: two log downloads in the same minute get the same name, and the
		// second reuses the path after the cleanup step has deleted the first.
		dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmm");
	}

	public void restartMessenger() {
		// The restart runs on the REST executor, so this returns to the caller before the restart
		// has finished or even begun.
		restExecutorService.submit(server::restartMessenger);
	}

	public void getMessengerConfigFiles(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// The export is built from a fresh status snapshot taken at the moment of the request.
		final var configZipFile = configurationExporter.export(getMessengerStatus());

		// record in audit trail that the configuration has been downloaded
		AUDIT.info("{} [{}] (user '{}') downloaded the configuration files.", request.getRemoteHost(), request.getRemoteAddr(), request.getRemoteUser());

		// Without this header, browser scripts on another origin could not read
		// Content-Disposition and so could not learn the download's file name.
		response.setHeader(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, CONTENT_DISPOSITION);
		response.setHeader(CONTENT_TYPE, CONTENT_TYPE_APP_ZIP);
		response.setHeader(CONTENT_DISPOSITION, String.format("attachment; filename=\"%s\"", configZipFile.getName()));

		// The response stream is not closed here; only the file-side streams in the try block are.
		final OutputStream out = response.getOutputStream();
		try (final InputStream xmlIn = new TFileInputStream(configZipFile); DtdFilterStream dfs = new DtdFilterStream(xmlIn); ) {
			final byte[] buffer = new byte[16 * 1024];
			int length;

			while ((length = dfs.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		}
	}

	public synchronized void getMessengerLogs(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		// remove all old log zip files of the same type
		final File[] files = folders.getPackedLogsFolder().listFiles((dir, name) -> name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX) && name.indexOf(FILE_MIDDLE_LOGS) > 0);
		for (final File file : files) {
			FileUtils.deleteQuietly(file);
		}

		// generate filename with current time/date
		final String filename = FILE_PREFIX + Constants.getXP_VERSION().replaceAll("[() ]", "") + "-" + dateFormatter.format(referenceDateTask.getReferenceDate()) + FILE_MIDDLE_LOGS + FILE_SUFFIX;

		// get log files and zip it
		final File logs = new File(folders.getPackedLogsFolder(), filename);
		// The archive stays on disk after the download until the JVM exits or the next call's
		// cleanup deletes it.
		logs.deleteOnExit();
		zipLogs(logs);

		// record in audit trail that the logs have been downloaded
		AUDIT.info("{} [{}] (user '{}') downloaded the log files.", request.getRemoteHost(), request.getRemoteAddr(), request.getRemoteUser());

		response.setHeader(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, CONTENT_DISPOSITION);
		response.setHeader(CONTENT_TYPE, CONTENT_TYPE_APP_ZIP);
		response.setHeader(CONTENT_DISPOSITION, String.format("attachment; filename=\"%s\"", filename));

		final var out = response.getOutputStream();
		try (final InputStream xmlIn = new TFileInputStream(logs); DtdFilterStream dfs = new DtdFilterStream(xmlIn); ) {
			final byte[] buffer = new byte[16 * 1024];
			int length;

			while ((length = dfs.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
		}
	}

	private void zipLogs(final File logs) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(logs.toPath())))) {
			// 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int, so the
			// multiplication does not overflow before the subtraction. Only files modified
			// strictly after this cutoff are packed.
			final long sevenDaysBefore = referenceDateTask.getReferenceCurrentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
			// Only direct children of the log folder are checked, and the ".log"/".zip" test
			// ignores case.
			for (final File file : loggingSystem.getLogFolder().listFiles()) {
				final String fileName = file.getName();
				if ((fileName.toLowerCase().endsWith(".log") || fileName.toLowerCase().endsWith(".zip")) && file.lastModified() > sevenDaysBefore) {
					addToZip(zip, file);
				}
			}
		}
	}

	private void addToZip(final ZipOutputStream zip, final File file) throws IOException {
		if (file.exists()) {
			try (final BufferedInputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
				// The entry name is the file's path relative to the log folder: the folder's
				// canonical path plus one separator character is cut off. For example, folder
				// "/x/logs" and file "/x/logs/a.log" give "a.log".
				zip.putNextEntry(new ZipEntry(file.getCanonicalPath().substring(loggingSystem.getLogFolder().getCanonicalPath().length() + 1)));
				final byte[] buffer = new byte[8 * 1024];
				int length;

				// The copy stops when read returns -1 at end of file; with a non-empty buffer,
				// read does not return 0.
				while ((length = in.read(buffer)) > 0) {
					zip.write(buffer, 0, length);
				}
			} finally {
				try {
					// A failing flush is swallowed so it cannot replace an exception from the copy
					// or stop the remaining files from being added.
					zip.flush();
				} catch (final Exception e) {
					// Ignore
				}
			}
		}
	}

	public MessengerStatusDto getMessengerStatus() {
		// Used memory is total heap minus free heap in KiB. For example, 512 MiB total and 200 MiB
		// free give 312 × 1024 = 319488. The uptime is divided by 1000.
		final MessengerStatusDto messengerStatus = new MessengerStatusDto().setUptime(Messenger.getUptime() / 1000).setUsedMemory((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);

		// If any pool query throws, every database figure becomes -1 and the status becomes false,
		// so the rest of the snapshot is still returned.
		try {
			messengerStatus.setDatabaseConnectionCount(ConnectionPool.getNumConnections()).setDatabaseIdleConnections(ConnectionPool.getNumIdleConnections()).setDatabaseBusyConnections(ConnectionPool.getNumBusyConnections()).setDatabaseOrphanedConnections(ConnectionPool.getNumUnclosedOrphanedConnections())
					.setDatabaseConnectionStatus(true);
		} catch (final Exception e) {
			messengerStatus.setDatabaseConnectionCount(-1).setDatabaseIdleConnections(-1).setDatabaseBusyConnections(-1).setDatabaseOrphanedConnections(-1).setDatabaseConnectionStatus(false);
		}

		messengerStatus.setInboundThreadCount(inboundQueueMessageConsumer.getActiveThreadCount()).setInboundMessageCount(inboundQueue.getTotalMessageCount());
		messengerStatus.setOutboundThreadCount(outboundQueueConsumer.getRunningThreads()).setOutboundMessageCount(outboundQueue.getTotalMessageCount());
		// The archive queue size is narrowed to int for the DTO.
		messengerStatus.setArchiveMessageCount(archiveQueueDao.getArchiveQueueSize().intValue());
		return messengerStatus;
	}

	/**
	 * Import is fully delegated; this service adds no checks of its own.
	 */
	public void installConfigFileZip(final MultipartFile configFileZip) throws IOException {
		configurationImporter.importConfigFile(configFileZip);
	}
}
