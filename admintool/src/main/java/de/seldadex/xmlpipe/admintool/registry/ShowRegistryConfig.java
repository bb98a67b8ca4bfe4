/*
 * Copies the registry settings from the injected messenger configuration into the registry form,
 * then forwards to "all". Most values map directly. The interval becomes a string, and the URL
 * override flag is the negation of the default-URL setting. The stored password is only shown as a
 * nine-asterisk mask, unless the request carries download=true.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Show base registry configuration to the user.
 * 
 */
public class ShowRegistryConfig extends XmlPipeAction {

	private final static String PARAM_DOWNLOAD = "download";
	private final static String PARAM_DOWNLOAD_VALUE = "true";

	private IMessengerConfig _messengerConfig;

	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.execute(actionMapping, actionForm, request, response);

		RegistryConfigForm form = (RegistryConfigForm) actionForm;

		form.setAutomaticPartnerUpdateEnabled(_messengerConfig
				.isRegistryDownloadEnabled());
		form.setAutomaticAgreementUpdateEnabled(_messengerConfig
				.isAutomaticAgreementUpdateEnabled());
		form.setDownloadInterval(String.valueOf(_messengerConfig
				.getRegistryDownloadInterval()));
		// The checkbox means "use my own URL", so it is the inverse of useDefaultRegistryURL():
		// true there gives false here.
		form.setOverwriteRegistryURL(!_messengerConfig
				.useDefaultRegistryURL());
		form.setUrl(_messengerConfig.getRegistryURL());
		form.setUsername(_messengerConfig.getRegistryUsername());
		form.setPartnerCreation(_messengerConfig
				.isRegistryPartnerCreationEnabled());
		form.setPartnerCleanUp(_messengerConfig.isRegistryCleanUpEnabled());

		String paramDownload = request.getParameter(PARAM_DOWNLOAD);
		// A missing parameter or any value other than exactly "true" gets the mask. With
		// download=true the password field is left as the form already holds it.
		if (paramDownload == null || !paramDownload.equals(PARAM_DOWNLOAD_VALUE)) {
			String pass = _messengerConfig.getRegistryPassword();
			// A null or empty stored password leaves the field untouched, so the mask never
			// suggests a password that does not exist.
			if (pass != null && pass.length() > 0) {
				form.setPassword("*********");
			}
		}

		return actionMapping.findForward("all");
	}

	/** Set messenger configuration. */
	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}
}
