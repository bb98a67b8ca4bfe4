/*
 * Deletes the client certificate whose alias is selected in the form. Before checking the
 * selection, it reloads the alias list from the listener configuration into the session, so the
 * page has a current list even when deletion is refused. An empty selection adds an error and
 * forwards to "failure"; every other outcome forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Delete client certificate.
 */
public class DeleteClientCertificate extends AbstractListenerAction {

    public DeleteClientCertificate() throws Exception {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);
        HttpSession session = httpServletRequest.getSession();
        try {
            ClientCertificateForm form = (ClientCertificateForm) actionForm;
            // Refresh Session list for the jsp
            List<String> scca = listenerConfig.listClientCertificates();
            session.setAttribute(
                    ClientCertificateForm.SESSION_ATTR_SECURE_CLIENT_CERT_ALIASES,
                    scca);
            // Validate alias selected
            String certAlias = form.getSelectedCertAlias();
            // A null alias is not caught here, because EMPTY.equals(null) is false; it goes on to
            // deleteClientCertificate.
            if (ClientCertificateForm.EMPTY.equals(certAlias)) {
                // The same list object is already stored in the session, so the blank entry at
                // index 0 appears in the page's list. If the returned list does not support add,
                // the exception is reported by the catch below.
                scca.add(0, ClientCertificateForm.EMPTY);
                this.addError(getMessage(_messages_for_jsp_pmr, "certificate.missing"));
                return actionMapping.findForward("failure");
            }
            // Delete certificate
            listenerConfig.deleteClientCertificate(certAlias);
            this.setSuccess(getMessage(_messages_for_jsp_pmr,
                    "certificate.successfully_deleted",
                    form.getSelectedCertAlias()));
        } catch (Exception e) {
            this.addError(e);
        }
        // Exceptions, including those from deletion, are reported but still forward to "all". Only
        // the missing selection uses "failure".
        return actionMapping.findForward("all");
    }

}
