/*
 * Prepares the schema page for one schema set by reading that set's schema list, which
 * ShowPartnerSchemaSets stored in the session, and copying the names of its selected schemas into
 * the form.
 */
package de.seldadex.xmlpipe.admintool.partner.schemasets;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPartnerSchemas
    extends XmlPipeAction
{
    private static final String REQ_PARAM_SCHEMA_SET_NAME = "schemasetname";

    @Override
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        super.execute(mapping, form, request, response);

        HttpSession session = request.getSession();

        PartnerSchemasForm myForm = (PartnerSchemasForm) form;
        // A name already on the form wins; the request parameter is read only when it is null, and
        // a missing or empty parameter ends with an error.
        String schemaSetName = myForm.getSchemaSetName();
        if ( schemaSetName == null ) {
            schemaSetName = request.getParameter(REQ_PARAM_SCHEMA_SET_NAME);
            if ( schemaSetName == null || schemaSetName.length() == 0 ) {
                addError( getMessage(_messages_for_jsp_pmr, "missing.schema.set.name") );
                return mapping.findForward("all");
            }

            myForm.setSchemaSetName( schemaSetName );
        }

        // The list is stored under the shared prefix plus the exact set name; if
        // ShowPartnerSchemaSets has not stored it in this session, the form's locations are left
        // unchanged.
        Object obj = session.getAttribute(ShowPartnerSchemaSets.SESSION_ATTR_PARTNER_SCHEMAS_PREFIX + schemaSetName);
        if ( obj != null ) {
            @SuppressWarnings("unchecked")
            List<PartnerSchema> partnerSchemas = ( List<PartnerSchema> ) obj;
            List<String> selectedSchemas = new ArrayList<String>();
            for ( int i = 0; i < partnerSchemas.size(); i++ ) {
                PartnerSchema schema =  partnerSchemas.get( i );
                if ( schema.getSelected() ) selectedSchemas.add( schema.getName() );
            }
            // Locations keep the order of the session list, which ShowPartnerSchemaSets sorted by
            // message type.
            myForm.setSchemaLocations ( selectedSchemas.toArray( new String[ selectedSchemas.size() ] ) );
        }

        return mapping.findForward("all");
    }
}
