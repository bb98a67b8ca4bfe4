/*
 * Saves a partner's schema selection. It takes the partner that ShowPartnerSchemaSets put in the
 * session, gathers the session schema lists of every set ticked on the form, turns their selected
 * schemas into document types and saves them on the partner. Sets left unticked contribute
 * nothing, so their document types are dropped.
 */
package de.seldadex.xmlpipe.admintool.partner.schemasets;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePartnerSchemaSets extends XmlPipeAction {
	/**
	 * Same key ShowPartnerSchemaSets uses to store the partner it loaded.
	 */
	private static final String SESSION_ATTR_PARTNER = "cpppartner.config";

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
        super.execute(mapping, form, request, response);

        if ( isRequestOk() ) {
            // Without a stored partner the request ends on "all" with neither an error nor a
            // success message.
            if ( request.getSession().getAttribute( SESSION_ATTR_PARTNER ) != null ) {
                HttpSession session = request.getSession();

                PartnerSchemaSetsForm myForm = (PartnerSchemaSetsForm) form;
                ICppPartner partner =  ( ICppPartner ) request.getSession().getAttribute( SESSION_ATTR_PARTNER );

                if ( partner.isUpdateForbidden() ) {
                    addError( getMessage(_messages_for_jsp_pmr, "update.profiles.from.registry.not.allowed") );
                    return mapping.findForward("all");
                }

                try {
                    List<PartnerSchemaSet> partnerSchemaSets = myForm.getPartnerSchemaSets();
                    Set<PartnerSchema> partnerSchemas = new HashSet<PartnerSchema>();
                    for ( int i = 0; i < partnerSchemaSets.size(); i++ ) {
                        PartnerSchemaSet partnerSchemaSet = partnerSchemaSets.get( i );
                        if ( partnerSchemaSet.getSelected() ) {
                            String schemaSetName = partnerSchemaSet.getName();
                            Object obj = session.getAttribute(ShowPartnerSchemaSets.SESSION_ATTR_PARTNER_SCHEMAS_PREFIX + schemaSetName);
                            if ( obj != null ) {
                                @SuppressWarnings("unchecked")
                                List<PartnerSchema> temp = ( List<PartnerSchema> ) obj;
                                // Runs on the session list itself, so any selection it adds stays
                                // in the session after this request.
                                update(temp);
                                partnerSchemas.addAll(temp);
                            }
                        }
                    }
                    // Replaces the partner's document types as a whole with those built from the
                    // collected schemas.
                    partner.setDocumentTypes(this.getDocumentTypes(partnerSchemas));

                    // Only a non-remote partner gets its modification time set to now.
                    if ( !partner.isRemote() ) {
                        partner.setLastModified( System.currentTimeMillis() );
                    }

                    partner.save(false, false, false, false, true);
                } catch (Exception e) {
                    addError( getMessage(_messages_for_jsp_pmr, "could.not.save.for.partner", myForm.getLocalID() ) );
                    return mapping.findForward("all");
                }

                setSuccess( getMessage(_messages_for_jsp_pmr, "success.configuration.changed") );
            }
        }
		return mapping.findForward("all");
	}

    /**
     * Selects every schema in a set when none is selected and none was edited on the schema page;
     * e.g. a ticked set of three untouched, unselected schemas saves all three, while a set whose
     * selections were all cleared through UpdatePartnerSchemas stays empty because its schemas are
     * marked updated.
     */
    private void update(List<PartnerSchema> partnerSchemas) {
        boolean areAllSelected = areAllUnselected(partnerSchemas);
        if (areAllSelected) {
            Iterator<PartnerSchema> iter = partnerSchemas.iterator();
            while (iter.hasNext()) {
                PartnerSchema schema = iter.next();
                schema.setSelected(true);
            }
        }
    }

    /**
     * Stops at the first schema that is updated or selected; an empty list yields true, which
     * leaves update with nothing to change.
     */
    private boolean areAllUnselected(List<PartnerSchema> partnerSchemas) {
        Iterator<PartnerSchema> iter = partnerSchemas.iterator();
        while (iter.hasNext()) {
            PartnerSchema schema = iter.next();
            if (schema.isUpdated()) return false;
            if (schema.getSelected()) return false;
        }
        return true;
    }

    /**
     * Each selected schema becomes a DocumentType built from its type, version, namespace and
     * name; order follows the HashSet's iteration, not the sorted session lists.
     */
    private List<DocumentType> getDocumentTypes(Set<PartnerSchema> partnerSchemas) {
        List<DocumentType> docs = new ArrayList<DocumentType>();
        Iterator<PartnerSchema> iter = partnerSchemas.iterator();
        while (iter.hasNext()) {
            PartnerSchema schema = iter.next();
            DocumentType doc = new DocumentType(
                schema.getType(),
                schema.getVersion(),
                schema.getNamespace(),
                schema.getName()
            );
            if ( schema.getSelected() ) docs.add( doc );
        }
        return docs;
	}
}
