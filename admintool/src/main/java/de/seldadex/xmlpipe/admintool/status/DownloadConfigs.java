/*
 * Builds a zip of the server's configuration folder and hands it to the "export" forward for
 * download. Each request first removes earlier config zips from the packed-config folder. It then
 * names a new zip from the version string and the formatted reference date and walks the config
 * folder into it with ZipCreatorFileVisitor. It writes an audit line and stores an open stream and
 * the file name as request attributes. A failure after the cleanup step is reported through
 * addError and routes to "all". The three collaborators come from setters and are dereferenced
 * without checks, so they must be injected before execute runs.
 */
package de.seldadex.xmlpipe.admintool.status;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.util.ZipCreatorFileVisitor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadConfigs extends XmlPipeAction {
	private static final String FILE_PREFIX = "CallalorXP-";
	private static final String FILE_MIDDLE = "-Configs";
	private static final String FILE_SUFFIX = ".zip";
	private static Log _audit = LogFactory.getFactory().getInstance("Audit.DownloadConfiguration");
	/**
	 * Shared by every instance and request; SimpleDateFormat keeps mutable state, so
	 * formatReferenceDate locks on it before formatting.
	 */
	private static SimpleDateFormat _dateFormatter;
	private IFolders _folders;
	private IReferenceDateTask referenceDateTask;
	private IServerConfigBean _serverConfigBean;

	static {
		if (_dateFormatter == null) {
			_dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmm");
		}
	}

	@Override
	public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
			final HttpServletRequest request, final HttpServletResponse response) throws Exception {

		super.execute(actionMapping, actionForm, request, response);
		// Keeps only names that start with the prefix, end in ".zip" and contain "-Configs", which
		// are the names this action itself produces. Other files in the folder are left alone.
		File[] files = _folders.getPackedConfigFolder().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				if (name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX) && name.indexOf(FILE_MIDDLE) > 0)
					return true;

				return false;
			}
		});

		// Only the newest export is kept on disk, so earlier zips are removed before a new one is
		// built. A delete that does not succeed is skipped without stopping the request.
		for (int i = 0; i < files.length; i++) {
			try {
				files[i].delete();
			} catch (Exception e) {
				;
			}
		}
		try {

			// replaceAll strips parentheses and spaces from the version, so a version like "1.2
			// (3)" becomes "1.23". The date part follows the pattern yyyyMMdd_HHmm.
			String filename = FILE_PREFIX + Constants.getXP_VERSION().replaceAll("[() ]", "") + "-"
					+ formatReferenceDate(referenceDateTask.getReferenceDate()) + FILE_MIDDLE + FILE_SUFFIX;

			File configZipFile = new File(_folders.getPackedConfigFolder(), filename);

			Path configFolderPath = _serverConfigBean.getConfigFolder().toPath();

			Files.walkFileTree(configFolderPath,
					new ZipCreatorFileVisitor(configFolderPath, configZipFile.toPath()));
			_audit.info(
					request.getRemoteHost() + " [" + request.getRemoteAddr() + "] (user '" + request.getRemoteUser()
							+ "') downloaded the configuration files.");
			// The stream is opened here and left open for the "export" view to read; this action
			// does not close it.
			request.setAttribute("fileStream",
					new BufferedInputStream(new FileInputStream(configZipFile)));
			request.setAttribute("fileName", filename);
			return actionMapping.findForward("export");
		} catch (Exception e) {
			addError(e);
			return actionMapping.findForward("all");
		}
	}

	/**
	 * Formats under the lock of the shared formatter. DateFormat.format(Object) accepts a Date or
	 * a Number and throws IllegalArgumentException for other types.
	 */
	private static String formatReferenceDate(final Object referenceDate) {
		synchronized (_dateFormatter) {
			return _dateFormatter.format(referenceDate);
		}
	}

	public void setReferenceDateTask(final IReferenceDateTask referenceDateTask) {
		this.referenceDateTask = referenceDateTask;
	}

	public void setServerConfigBean(final IServerConfigBean serverConfigBean) {
		_serverConfigBean = serverConfigBean;
	}

	public void setFolders(final IFolders folders) {
		_folders = folders;
	}
}
