/*
 * Applies the schema choices posted from a form to a schema list kept in the HTTP session. Once
 * the base check passes, it finds the list stored under "agreementschemas_" plus the schema set
 * name. It then clears every selection and selects each schema whose name equals one of the posted
 * schema locations. The list is changed in place, so later actions that read the same session
 * attribute see the new selection.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateAgreementSchemas extends AbstractAgreementAction {

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        // The base execute must run first, because it decides what isRequestOk() reports.
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        if (isRequestOk()) {
            HttpSession session = httpServletRequest.getSession();
            AgreementSchemasForm form = (AgreementSchemasForm) actionForm;

            try {
                String schemaSetName = form.getSchemaSetName();

                if (schemaSetName != null) {
                    // A missing set name or a missing stored list skips the update, but the
                    // request still forwards to "close".
                    Object obj = session.getAttribute("agreementschemas_" + schemaSetName);
                    if (obj != null) {
                        @SuppressWarnings("unchecked")
                        List<AgreementSchema> agreementSchemas = (List<AgreementSchema>) obj;
                        String[] selectedSchemaLocations = form.getSchemaLocations();
                        // zuerst alle Auswahlen löschen
                        deleteAllSelections(agreementSchemas);
                        // schauen, welches gesetzt werden soll
                        for (int j = 0; j < selectedSchemaLocations.length; j++) {
                            // Runs a linear search for each posted location. Because of the break,
                            // only the first schema with a matching name is selected; for example,
                            // with two schemas named "a" and a posted "a", only the first is
                            // selected.
                            for (int i = 0; i < agreementSchemas.size(); i++) {
                                AgreementSchema schema = agreementSchemas.get(i);
                                if (schema.getName().equals(selectedSchemaLocations[j])) {
                                    schema.setSelected(true);
                                    break;
                                }
                            }
                        }
                    }
                }
                return actionMapping.findForward("close");
            } catch (Exception e) {
                addError(e);
                // Any failure during the update is reported and sends the user to "all" instead of
                // closing.
                return actionMapping.findForward("all");
            }
        } else {
            return actionMapping.findForward("all");
        }
    }

    /**
     * Setzt bei allen Schemas 'selected' auf 'false' und 'updated' auf 'true'.<br/>
     * Anschließend können die ausgewählten Schemas wieder gesetzt werden.
     * 
     * @param agreementSchemas
     */
    private void deleteAllSelections(List<AgreementSchema> agreementSchemas) {
        // Every schema is also marked updated, including those reselected afterwards.
        Iterator<AgreementSchema> iter = agreementSchemas.iterator();
        while (iter.hasNext()) {
            AgreementSchema schema = iter.next();
            schema.setSelected(false);
            schema.setUpdated(true);
        }
    }

}
