/*
 * Looks up the schema set named by the request parameter "schemaSetName" and exposes it to the
 * page as a SchemaSetBean under the request attribute "schemaset". The bean is put on the request
 * before any check. When the name is missing or unknown, the page therefore gets an empty bean
 * plus an error message. Otherwise the set's folders are copied, and each schema entry becomes a
 * SchemaBean, in the set's own order.
 */
package de.seldadex.xmlpipe.admintool.schemaset;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SchemaSetConfig extends XmlPipeAction {

	private ISchemataConfig _schemataConfig;

	@Override
	public ActionForward execute(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest,
				httpServletResponse);

		String schemaSetName = httpServletRequest.getParameter("schemaSetName");

		SchemaSetBean schemaSetBean = new SchemaSetBean();
		// Registered first, so the attribute exists on every path, even the error returns below.
		httpServletRequest.setAttribute("schemaset", schemaSetBean);

		// A null or empty name both count as missing.
		if (schemaSetName == null || schemaSetName.length() ==0) {
			addError(getMessage(_messages_for_jsp_pmr, "missing.schema.set.name"));
			return actionMapping.findForward("all");
		}

		SchemaSet schemaSet = _schemataConfig.findSchemaSet(schemaSetName);
		// A null result from findSchemaSet means no set has that name.
		if (schemaSet == null) {
			addError(getMessage(_messages_for_jsp_pmr, "schema.set.not.found"));
			return actionMapping.findForward("all");
		}

		schemaSetBean.setSchemaSetName(schemaSetName);
		schemaSetBean.setSchemaFolder(schemaSet.getSchemaFolder());
		schemaSetBean.setXslFolder(schemaSet.getXSLFolder());

		List<SchemaBean> schemata = new ArrayList<>();
		for (int i = 0; i < schemaSet.getSchema().size(); i++) {
			SchemaSet.Schema schema = schemaSet.getSchema().get(i);
			SchemaBean schemaBean = new SchemaBean();

			schemaBean.setSchemaName(schema.getName());
			schemaBean.setMsgType(schema.getMessageType());
			schemaBean.setVersion(schema.getMessageVersion());
			schemaBean.setSchema(schema.getSchemaFile());
			schemaBean.setXsl(schema.getXSLFile());
			schemaBean.setNamespace(schema.getNamespace());

			schemata.add(schemaBean);
		}
		// Replaces the bean's initial empty list with the filled one.
		schemaSetBean.setSchemata(schemata);

		return actionMapping.findForward("all");
	}

	/** Set configuration of schemas and xsls. */
	public void setSchemataConfig(ISchemataConfig schemataConfig) {
		_schemataConfig = schemataConfig;
	}
}
