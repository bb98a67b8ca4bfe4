/*
 * Struts action that prepares the form for installing a CA certificate. It copies caType from the
 * request into the form when present, forces the import type to "base64", picks a partial or full
 * page layout and resets the overwrite flag, the already-installed flag and the certificate text.
 */
package de.seldadex.xmlpipe.admintool.certificates;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowInstallCaCertificate extends XmlPipeAction   {
	public static final String REQ_PARAM_CA_TYPE = "caType";
		

    public ShowInstallCaCertificate() {
		
	}

    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        try {

			InstallCaCertificateForm form = (InstallCaCertificateForm)actionForm;

            String caType = httpServletRequest.getParameter(REQ_PARAM_CA_TYPE);
	        // A missing parameter keeps the form's previous caType, but setPageInfo still receives
	        // null, so the layout settings stay as they were.
	        if (caType != null) form.setCaType(caType);

            form.setImportType("base64");
            setPageInfo(caType, form);

        }
		catch (Exception e) {
        }

        // Any exception above is caught without adding an error, and the request always goes to
        // the "all" view.
        return actionMapping.findForward("all");
    }


	/**
	 * Unlike the listing action, "tomcat" also gets the partial page; the three resets run for
	 * every caType, so each visit starts with an empty certificate field.
	 */
	private void setPageInfo(String caType, InstallCaCertificateForm form) {
		if ("secureserver".equals(caType) || "secureclient".equals(caType) || "tomcat".equals(caType)) {
            form.setFullPage(false);			}
		else if ("messenger".equals(caType)) {
            form.setFullPage(true);
            form.setPageTitle(getMessage(_applicationResources, "side.title.certificates/install.ca.certificate"));               			}
		form.setOverwrite(false);
		form.setAlreadyInstalled(false);
		form.setCert("");	
	}
}
