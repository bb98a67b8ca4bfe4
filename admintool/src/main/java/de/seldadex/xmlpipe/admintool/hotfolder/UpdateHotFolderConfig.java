package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <code>Action</code> implementation for saving changes to the
 * hot folder configuration.
 */
public class UpdateHotFolderConfig extends AbstractHotFolderAction {
	
	/**
	 * Image-button parameter name, which includes the ".x" coordinate suffix.
	 */
	public static final String PARAM_ADD_MESSENGER = "addMessenger.x";
	
	public static final String PARAM_DEL_MESSENGER = "delMessenger";

	/**
	 * Creates a new instance of UpdateHotFolderConfig
	 * 
	 * @param hotFolderConfiguration the hot folder configuration to change.
	 */
	public UpdateHotFolderConfig(HotFolderConfiguration hotFolderConfiguration) {
		super(hotFolderConfiguration);
	}

	/**
	 * Saves the default file name pattern of the hot folder configuration.
	 * 
	 * @param mapping
	 *            Standard parameter of a Struts Action.
	 * @param actionForm
	 *            Standard parameter of a Struts Action.
	 * @param request
	 *            Standard parameter of a Struts Action.
	 * @param response
	 *            Standard parameter of a Struts Action.
	 * @return Target <code>ActionForward</code>.
	 * @throws java.lang.Exception
	 *             Something unforeseen is happening.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		super.execute(mapping, actionForm, request, response);
		
		try {
			// The cast is inside the outer try, so a form of the wrong type is reported through
			// addError.
			HotFolderForm hfForm = (HotFolderForm) actionForm;

			if (isRequestOk()) {
				try {					
					// Only the default file name pattern is changed here.
					_hfc.setDefaultFilenamePattern(hfForm.getFilenamePattern());
					
					_hfc.save();
					setSuccess(getMessage(_messages_for_jsp_pmr,
							"success.configuration.changed"));
				} catch (JAXBException e) {
					addError(e);
				}
			}
			
		} catch (Exception e) {
			addError(e);
		}

		return mapping.findForward("all");
	}
}
