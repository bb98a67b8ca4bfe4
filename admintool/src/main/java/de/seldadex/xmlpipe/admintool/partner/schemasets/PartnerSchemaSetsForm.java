/*
 * Form carrying a partner's local ID and one PartnerSchemaSet row per schema set;
 * ShowPartnerSchemaSets fills the rows and UpdatePartnerSchemaSets reads each row's name and
 * selected flag.
 */
package de.seldadex.xmlpipe.admintool.partner.schemasets;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.ArrayList;
import java.util.List;

public class PartnerSchemaSetsForm
        extends XmlPipeForm {
    private static final long serialVersionUID = -2593687330265807247L;

    private String _localID;
    private List<PartnerSchemaSet> _partnerSchemaSets = new ArrayList<>();

    public String getLocalID() {
        return _localID;
    }

    public void setLocalID(String localID) {
        this._localID = localID;
    }

    public List<PartnerSchemaSet> getPartnerSchemaSets() {
        return _partnerSchemaSets;
    }

    public void setPartnerSchemaSets(List<PartnerSchemaSet> partnerSchemas) {
        _partnerSchemaSets = partnerSchemas;
    }

    /**
     * Grows the list with empty rows up to the requested index before reading, so values can be
     * set at an index past the current end; e.g. with size 2 and index 4 it adds three rows and
     * returns the last one. A negative index still fails in get.
     */
    public PartnerSchemaSet getPartnerSchemaSet(int index) {
        if (_partnerSchemaSets == null) _partnerSchemaSets = new ArrayList<>();
        if (_partnerSchemaSets.size() < index + 1) {
            for (int i = _partnerSchemaSets.size(); i < index + 1; i++) {
                _partnerSchemaSets.add(new PartnerSchemaSet());
            }
        }
        return _partnerSchemaSets.get(index);
    }
}
