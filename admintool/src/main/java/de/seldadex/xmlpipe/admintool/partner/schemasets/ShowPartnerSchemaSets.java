package de.seldadex.xmlpipe.admintool.partner.schemasets;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPartnerSchemaSets extends XmlPipeAction {
    private static final String REQ_PARAM_LOCAL_ID = "localID";

    private static final String SESSION_ATTR_PARTNER = "cpppartner.config";
    public static final String SESSION_ATTR_PARTNER_SCHEMAS_PREFIX = "partnerschemas_";

    private IProfiles _profiles;
    private ISchemataConfig _schemataConfig;

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.execute(mapping, form, request, response);

        HttpSession session = request.getSession();

        initPageElements(request);

        PartnerSchemaSetsForm myForm = (PartnerSchemaSetsForm) form;
        String localId = null;
        if (myForm.getLocalID() == null) {
            localId = request.getParameter(REQ_PARAM_LOCAL_ID);
            if (localId == null || localId.length() == 0) {
                addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
                return mapping.findForward("all");
            }

            myForm.setLocalID(localId);
        } else localId = myForm.getLocalID();

        ICppPartner partner = null;
        try {
            partner = _profiles.getProfileForLocalId(localId);
        } catch (ProfileNotFoundException e) {
            partner = null;
        }
        if (partner == null) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner", localId));
            return mapping.findForward("all");
        }

        List<String> supportedSchemaSets = retrieveSchemaSets();
        Map<String, List<DocumentType>> schemaSets = partner.getSchemaSets();
        List<PartnerSchemaSet> partnerSchemaSets = new ArrayList<>(schemaSets.size());
        for (int i = 0; i < supportedSchemaSets.size(); i++) {
            String schemaSetName = supportedSchemaSets.get(i);
            SchemaSet.Schema[] allSchemas = _schemataConfig.getSchemaTypesFor(schemaSetName);
            List<DocumentType> docs = schemaSets.get(schemaSetName);

            PartnerSchemaSet partnerSchemaSet = new PartnerSchemaSet();
            partnerSchemaSet.setName(schemaSetName);
            partnerSchemaSet.setSelected(docs != null);
            partnerSchemaSet.setAllSchemas(allSchemas.length);
            partnerSchemaSet.setSelectedSchemas(docs == null ? 0 : docs.size());
            partnerSchemaSets.add(partnerSchemaSet);

            List<PartnerSchema> partnerSchemas = getPartnerSchemas(allSchemas, docs);
            session.setAttribute(SESSION_ATTR_PARTNER_SCHEMAS_PREFIX + schemaSetName, partnerSchemas);
        }
        myForm.setPartnerSchemaSets(partnerSchemaSets);

        session.setAttribute(SESSION_ATTR_PARTNER, partner);

        return mapping.findForward("all");
    }

    private List<PartnerSchema> getPartnerSchemas(SchemaSet.Schema[] allSchemas, List<DocumentType> docs) {
        List<PartnerSchema> schemas = new ArrayList<>();
        Map<String, PartnerSchema> allPartnerSchemas = new HashMap<>();

        for (int i = 0; i < allSchemas.length; i++) {
            SchemaSet.Schema schemaType = allSchemas[i];
            PartnerSchema schema = allPartnerSchemas.get(schemaType.getName() + "_&_" + schemaType.getMessageType() + "_&_" + schemaType.getMessageVersion());
            if (schema == null) {
                schema = new PartnerSchema(schemaType.getName());
                schema.setNamespace(schemaType.getNamespace());
                schema.setType(schemaType.getMessageType());
                schema.setVersion(schemaType.getMessageVersion());
                schema.setSelected(false);
                allPartnerSchemas.put(schemaType.getName() + "_&_" + schemaType.getMessageType() + "_&_" + schemaType.getMessageVersion(), schema);
            }

            if (docs != null) {
                schema.setSelected(false);
                Iterator<DocumentType> iter = docs.iterator();
                while (iter.hasNext()) {
                    DocumentType doc = iter.next();
                    if (schema.getName().equals(doc.getSchemalocation())) schema.setSelected(true);
                }
            }

            schemas.add(schema);
        }

        return sortPartnerSchemas(schemas);
    }

    private List<PartnerSchema> sortPartnerSchemas(List<PartnerSchema> partnerSchemas) {
        Map<String, PartnerSchema> map = new HashMap<>();
        for (int i = 0; i < partnerSchemas.size(); i++) {
            PartnerSchema partnerSchema = partnerSchemas.get(i);
            map.put(partnerSchema.getType().toLowerCase() + '\u0000' + i, partnerSchema);
        }
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        List<PartnerSchema> result = new ArrayList<>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            result.add(map.get(keys.get(i)));
        }
        return result;
    }

    private List<String> retrieveSchemaSets() {
        List<String> allSchemaSets = _schemataConfig.getSchemaSetNames();

        Map<String, String> map = new HashMap<>();
        for (String schemaSetName : allSchemaSets) {
            map.put(schemaSetName.toLowerCase(), schemaSetName);
        }

        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        List<String> sortedSchemaSets = new ArrayList<>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            sortedSchemaSets.add(map.get(keys.get(i)));
        }
        return sortedSchemaSets;
    }

    private void initPageElements(HttpServletRequest httpServletRequest) {
        HttpSession session = httpServletRequest.getSession();
        session.setAttribute(SESSION_ATTR_PARTNER, null);
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public void setSchemataConfig(ISchemataConfig schemataConfig) {
        _schemataConfig = schemataConfig;
    }
}
