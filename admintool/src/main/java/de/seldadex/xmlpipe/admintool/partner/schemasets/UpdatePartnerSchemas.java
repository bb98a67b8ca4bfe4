/*
 * Applies the schema locations ticked on one set's schema page to that set's schema list in the
 * session, which UpdatePartnerSchemaSets later turns into the partner's document types.
 */
package de.seldadex.xmlpipe.admintool.partner.schemasets;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePartnerSchemas
    extends XmlPipeAction
{
    @Override
    public ActionForward execute( ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        super.execute(mapping, form, request, response);

        if ( isRequestOk() ) {
            HttpSession session = request.getSession();

            String schemaSetName = null;
            PartnerSchemasForm myForm = (PartnerSchemasForm) form;
            try {
                schemaSetName = myForm.getSchemaSetName();
                if ( schemaSetName != null ) {
                    // When the name or the stored list is missing nothing changes, yet the request
                    // still ends on "close".
                    Object obj = session.getAttribute(ShowPartnerSchemaSets.SESSION_ATTR_PARTNER_SCHEMAS_PREFIX + schemaSetName);
                    if ( obj != null ) {
                        @SuppressWarnings("unchecked")
                        List<PartnerSchema> partnerSchemas = ( List<PartnerSchema> ) obj;
                        String [] selectedSchemaLocations = myForm.getSchemaLocations();
                        // Clearing first makes the submitted array the whole selection, so an
                        // empty array leaves nothing selected; marking every schema updated keeps
                        // UpdatePartnerSchemaSets from reselecting them all.
                        deleteAllSelections( partnerSchemas );
                        // Each location selects the first schema whose name equals it; e.g.
                        // locations {"a.xsd", "x.xsd"} against schemas a.xsd and b.xsd select only
                        // a.xsd, and unknown names are ignored.
                        for ( int j = 0; j < selectedSchemaLocations.length; j++ ) {
                            for ( int i = 0; i < partnerSchemas.size(); i++ ) {
                                PartnerSchema schema = partnerSchemas.get( i );
                                if ( schema.getName().equals( selectedSchemaLocations[ j ] ) ) {
                                    schema.setSelected( true );
                                    break;
                                }
                            }
                        }
                    }
                }
                return mapping.findForward("close");
            } catch (Exception e) {
                addError( e );
                return mapping.findForward("all");
            }
        }
        return mapping.findForward("all");
    }

    private void deleteAllSelections( List<PartnerSchema> partnerSchemas ) {
        Iterator<PartnerSchema> iter = partnerSchemas.iterator();
        while ( iter.hasNext() ) {
            PartnerSchema schema = iter.next();
            schema.setSelected( false );
            schema.setUpdated( true );
        }
    }
}
