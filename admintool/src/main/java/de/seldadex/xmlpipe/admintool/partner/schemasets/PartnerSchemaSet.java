/*
 * Mutable row describing one schema set for a partner: its name, whether the partner uses it, and
 * how many of its schemas exist and how many are in use.
 */
package de.seldadex.xmlpipe.admintool.partner.schemasets;

public class PartnerSchemaSet {
    private String _name;
    /**
     * Filled from the configured schema count; the selected count is the partner's document-type
     * count for the set, or 0 when it has none.
     */
    private int _allSchemas;
    private int _selectedSchemas;
    private boolean _selected;

    public String getName()
    {
        return _name;
    }

    public void setName( String name )
    {
        this._name = name;
    }

    public int getAllSchemas()
    {
        return _allSchemas;
    }

    public void setAllSchemas( int allSchemas )
    {
        this._allSchemas = allSchemas;
    }

    public int getSelectedSchemas()
    {
        return _selectedSchemas;
    }

    public void setSelectedSchemas( int selectedSchemas )
    {
        this._selectedSchemas = selectedSchemas;
    }

    public boolean getSelected()
    {
        return _selected;
    }

    public void setSelected( boolean selected )
    {
        _selected = selected;
    }
}
