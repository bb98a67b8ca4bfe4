/*
 * Struts action that loads the current archive settings from the messenger configuration into
 * ArchiveForm before the archive page is shown. Each flag, folder, age and the cleanup time is
 * copied straight across. A JAXBException from the configuration is added as an error, and the
 * page is still shown with any fields that were set before the failure.
 */
package de.seldadex.xmlpipe.admintool.messenger;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowArchiveConfig extends XmlPipeAction {

	private IMessengerConfig _messengerConfig;

    @Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
		ArchiveForm form = (ArchiveForm) actionForm;
		try {
			form.setBackendEnvelope(_messengerConfig.isArchiveBackendEnvelope());
			form.setCompression(_messengerConfig.isArchiveCompression());
			form.setCertificate(_messengerConfig.isArchiveCertificate());
			form.setEbXML(_messengerConfig.isArchiveEbXml());
			form.setPayload(_messengerConfig.isArchivePayload());
			form.setSignature(_messengerConfig.isArchiveSignature());
			form.setAttachement(_messengerConfig.isArchiveAttachments());
			form.setFolder(_messengerConfig.getArchiveFolder());
			form.setFailedFolder(_messengerConfig.getArchiveFailedFolder());

			int dbMaxAge = _messengerConfig.getDatabaseMaxAge();
			// A stored age of 0 is shown as an empty field, e.g. 0 becomes "" and 30 becomes "30";
			// the file age below follows the same rule.
			form.setDbMaxAge(dbMaxAge == 0 ? "" : String.valueOf(dbMaxAge));
			form.setDbDelete(_messengerConfig.isDeleteDatabase());

			int fileMaxAge = _messengerConfig.getFileMaxAge();
			form.setFileMaxAge(fileMaxAge == 0 ? "" : String.valueOf(fileMaxAge));
			form.setFileDelete(_messengerConfig.isDeleteFiles());

			form.setDeleteTime(_messengerConfig.getDatabaseCleanupTimeAsString());

		} catch (JAXBException e) {
			addError(e);
		}
		return actionMapping.findForward("all");
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}
}
