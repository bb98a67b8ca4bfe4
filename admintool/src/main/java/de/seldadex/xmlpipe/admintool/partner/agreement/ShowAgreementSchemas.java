/*
 * Resolves which schema set to show and fills the form with the names of the schemas marked as
 * selected in that set. The set name comes from the form, or else from the "schemasetname" request
 * parameter, and is then stored in the form. The schema list itself is read from the session,
 * under a key built from the set name. updateAgreementPage copies the partner IDs and page type
 * from the request into the agreement page bean and selects the schema sets tab.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowAgreementSchemas extends AgreementAction {
	
	/*Define names of request parameters*/
	private static final String REQ_PARAM_SCHEMA_SET_NAME = "schemasetname";
    
	private static final String TAB_NAME = "schemasets";
	
	public ActionForward execute( ActionMapping actionMapping_,
                     ActionForm actionForm_,
             HttpServletRequest httpServletRequest_,
            HttpServletResponse httpServletResponse_ )
                        throws Exception
	{
		super.execute(actionMapping_, actionForm_, httpServletRequest_, httpServletResponse_);
		HttpSession session = httpServletRequest_.getSession();	
		AgreementSchemasForm form = (AgreementSchemasForm) actionForm_;

		// Do an early return, if something went wrong 			
		String schemaSetName = form.getSchemaSetName();
		// The request parameter is consulted only when the form carries no name. An empty
		// parameter counts as missing: an error is added and the action forwards without touching
		// the schema locations.
		if ( schemaSetName == null ) {
			schemaSetName = httpServletRequest_.getParameter(REQ_PARAM_SCHEMA_SET_NAME);
		
			if ( ( schemaSetName != null ) && ( schemaSetName.length() != 0 ) ) {
				form.setSchemaSetName( schemaSetName );
			} else {
				addError( getMessage( _messages_for_jsp_pmr, "missing.schema.set.name") );
				
				return actionMapping_.findForward("all");
			}
		}
		
		// The session key is the prefix plus the set name, so set "orders" is read from
		// "agreementschemas_orders". If no list is stored, the form's schema locations stay as
		// they were.
		Object obj = session.getAttribute("agreementschemas_" + schemaSetName);
		
		if ( obj != null ) {
			List<AgreementSchema> agreementSchemas = (List<AgreementSchema>)obj;

			List<String> selectedSchemas = new ArrayList<String>();
			for ( int i = 0; i < agreementSchemas.size(); i++ ) {
				AgreementSchema schema = (AgreementSchema)agreementSchemas.get(i);
				if ( schema.getSelected() ) {
					selectedSchemas.add( schema.getName() );
				}
			}
			
			// For example, three schemas of which only the second is selected give a one-element
			// array holding that schema's name.
			form.setSchemaLocations( 
				(String[]) selectedSchemas.toArray(
					new String[ selectedSchemas.size() ] ) );
		}
			
		return actionMapping_.findForward("all");
	}
	
	protected void updateAgreementPage() {
		
		final String pageType = _httpServletRequest.getParameter("pageType");
		
		final String localPartnerId = getRequestParameter("localID");
		final String nonLocalPartnerId = getRequestParameter("nonLocalID");
		
		final AgreementPageBean apb = getAgreementPageBean();
		apb.setLocalPartner(localPartnerId);
		apb.setRemotePartner(nonLocalPartnerId);
		// The page type parameter is stored as the page's direction.
		apb.setDirection(pageType);
		apb.setTab(TAB_NAME);
		apb.setSubTab(null);
	}
	
}
