/*
 * Packs recent log files into a zip and hands it to the "export" forward for download. The flow
 * matches the config download. First, earlier "-Logs" zips in the packed-logs folder are deleted.
 * A name is built from the version and the reference date, zipLogs fills the file, an audit line
 * is written, and a stream and the file name go into request attributes. Logs are chosen by a date
 * embedded in their file name: only those dated within seven days of the reference clock are
 * included. Exceptions after the cleanup step become an addError and a forward to "all".
 */
package de.seldadex.xmlpipe.admintool.status;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.server.ILoggingSystem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadLogs extends XmlPipeAction {
	private static final String FILE_PREFIX = "CallalorXP-";
	private static final String FILE_MIDDLE = "-Logs";
	private static final String FILE_SUFFIX = ".zip";
	private static Log _audit = LogFactory.getFactory().getInstance("Audit.DownloadLogs");
	private ILoggingSystem _loggingSystem;
	/**
	 * Two shared formatters, each used only inside a synchronized block on itself. The first
	 * builds the zip name, and the second parses the date in a log file name.
	 */
	private static SimpleDateFormat _dateFormatter;
	private static SimpleDateFormat _logExtensionFormatter;
	private IReferenceDateTask referenceDateTask;
	private IFolders _folders;

	static {
		if (_dateFormatter == null) {
			_dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmm");
		}
		if (_logExtensionFormatter == null) {
			_logExtensionFormatter = new SimpleDateFormat("yyyy-MM-dd");
		}
	}

	@Override
	public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
			final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		super.execute(actionMapping, actionForm, request, response);

		// Same filter as in the config download, but with "-Logs" as the required middle part.
		File[] files = _folders.getPackedLogsFolder().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX) && name.indexOf(FILE_MIDDLE) > 0)
					return true;

				return false;
			}
		});

		for (int i = 0; i < files.length; i++) {
			try {
				files[i].delete();
			} catch (Exception e) {
				;
			}
		}

		try {
			final String reference;
			// The static formatter is shared across concurrent requests, so formatting happens
			// under its lock.
			synchronized (_dateFormatter) {
				reference = _dateFormatter.format(referenceDateTask.getReferenceDate());
			}
			final String filename = FILE_PREFIX + Constants.getXP_VERSION().replaceAll("[() ]", "") + "-"
					+ reference + FILE_MIDDLE + FILE_SUFFIX;

			final File logs = new File(_folders.getPackedLogsFolder(), filename);
			// Marks the zip for removal when the JVM exits. While the JVM runs, the next download
			// request removes it through the cleanup loop above.
			logs.deleteOnExit();

			zipLogs(logs);
			_audit.info(request.getRemoteHost() + " [" + request.getRemoteAddr() + "] (user '" + request.getRemoteUser()
					+ "') downloaded the log files.");
			request.setAttribute("fileStream",
					new BufferedInputStream(new FileInputStream(logs)));
			request.setAttribute("fileName", filename);
			return actionMapping.findForward("export");
		} catch (Exception e) {
			addError(e);
			return actionMapping.findForward("all");
		}
	}

	protected void zipLogs(final File logs) throws FileNotFoundException, IOException {
		ZipOutputStream zip = null;

		try {
			// The window is 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int before it
			// is subtracted as a long from the reference time.
			long sevenDaysBefore = this.referenceDateTask.getReferenceCurrentTimeMillis() - (7 * 24 * 60 * 60 * 1000);

			zip = new ZipOutputStream(new FileOutputStream(logs));

			File[] logFiles = _loggingSystem.getLogFolder().listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {

					// A file is accepted only if it ends in .log or .zip (any case), has its first
					// '-' at index 2 or later, and the ten characters after that hyphen parse as
					// yyyy-MM-dd. For a name like "server-YYYY-MM-DD.log" the hyphen is at 6, so
					// characters 7 to 16 are parsed. A name without a hyphen gives -1 and is
					// rejected.
					if (name.toLowerCase().endsWith(".log") || name.toLowerCase().endsWith(".zip")) {
						int index = name.indexOf('-');
						if (index > 1 && name.length() >= index + 11) {
							String ext = name.substring(index + 1, index + 11);
							try {
								Date logDate;
								synchronized (_logExtensionFormatter) {
									logDate = _logExtensionFormatter.parse(ext);
								}
								// The parsed date is midnight of that day in the default time
								// zone. If the cutoff is at 10:00 on the seventh day back, a file
								// dated that day parses to 00:00, which is earlier, so it is
								// excluded.
								if (logDate.getTime() < sevenDaysBefore)
									return false;
								else
									return true;
							} catch (ParseException e) {
								return false;
							}
						}
					}
					return false;
				}
			});

			for (int i = 0; i < logFiles.length; i++) {
				addToZip(zip, logFiles[i]);
			}
			// Closed here on the normal path. The finally block closes again, which covers the
			// exception path.
			zip.close();

		} finally {
			try {
				// If the FileOutputStream constructor threw, zip is still null and the resulting
				// exception is swallowed here, leaving the original exception to propagate.
				zip.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * The entry name is the file's canonical path minus the log folder's canonical path and one
	 * separator. For example, a folder /var/log/xp and a file /var/log/xp/app.log give "app.log".
	 * Files removed between listing and zipping are skipped.
	 */
	private void addToZip(final ZipOutputStream zip, final File file) throws IOException {
		if (file.exists()) {
			BufferedInputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				zip.putNextEntry(new ZipEntry(file.getCanonicalPath().substring(_loggingSystem.getLogFolder().getCanonicalPath().length() + 1)));

				byte[] buffer = new byte[8192];
				int length = 0;
				// Copies in 8 KB chunks until read returns -1 at end of stream. No closeEntry call
				// is made here; the next putNextEntry or close finishes the entry.
				while ((length = in.read(buffer)) > 0)
					zip.write(buffer, 0, length);
			} finally {
				try {
					// in is null if opening the file failed; that exception is swallowed so the
					// opening error propagates.
					in.close();
				} catch (Exception ignored) {
				}
				try {
					zip.flush();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public void setLoggingSystem(final ILoggingSystem loggingSystem) {
		this._loggingSystem = loggingSystem;
	}

	public void setReferenceDateTask(final IReferenceDateTask referenceDateTask) {
		this.referenceDateTask = referenceDateTask;
	}

	public void setFolders(final IFolders folders) {
		_folders = folders;
	}
}
