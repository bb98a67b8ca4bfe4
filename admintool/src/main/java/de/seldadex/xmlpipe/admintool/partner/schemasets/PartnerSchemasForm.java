/*
 * Form for one schema set's page: the set's name and the schema locations the partner has selected
 * in it.
 */
package de.seldadex.xmlpipe.admintool.partner.schemasets;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

public class PartnerSchemasForm extends XmlPipeForm
{
    private static final long serialVersionUID = -3720417407999155232L;

    private String _schemaSetName;
    /**
     * Starts as an empty array so UpdatePartnerSchemas can loop over it when no locations were
     * set.
     */
    private String[] _schemaLocations = new String[0];

    public String getSchemaSetName()
    {
        return _schemaSetName;
    }

    public void setSchemaSetName(String schemaSetName)
    {
        this._schemaSetName = schemaSetName;
    }

    public String[] getSchemaLocations()
    {
        return _schemaLocations;
    }

    public void setSchemaLocations(String[] schemaLocations)
    {
        this._schemaLocations = schemaLocations;
    }
}
