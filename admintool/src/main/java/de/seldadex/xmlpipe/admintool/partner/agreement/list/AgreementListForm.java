/*
 * Form bean holding the sort state and rows of the agreement list between requests.
 * ShowAgreementList reads the sort key, the previous key, the direction and the rebuild flag, then
 * writes back the sorted rows, the key just used and the flipped direction.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.list;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * Form class for the agreement list.
 */
public class AgreementListForm extends XmlPipeForm {

    private static final long serialVersionUID = -6962712233908293229L;
    private String _sortFirst;
    /**
     * Compared with the new sort key, so that switching keys restarts the list in ascending order.
     */
    private String _lastSortFirst;
    /**
     * Starts true, so a fresh form makes ShowAgreementList reload the agreements instead of using
     * the session copy.
     */
    private boolean _rebuild = true;
    private boolean _down = true;
    private AgreementListItem[] _agreementListItems;

    public AgreementListForm() {
        super();
    }

    public AgreementListItem[] getAgreementListItems() {
        return _agreementListItems;
    }

    public void setAgreementListItems(AgreementListItem[] agreementListItems) {
        this._agreementListItems = agreementListItems;
    }

    /**
     * @return Returns last sort field.
     */
    public String getLastSortFirst() {
        return _lastSortFirst;
    }

    public void setLastSortFirst(String lastSortFirst) {
        this._lastSortFirst = lastSortFirst;
    }

    /**
     * @return the rebuild flag
     */
    public boolean getRebuild() {
        return _rebuild;
    }

    public void setRebuild(boolean rebuild) {
        this._rebuild = rebuild;
    }

    /**
     * @return Returns the sort field
     */
    public String getSortFirst() {
        return _sortFirst;
    }

    public void setSortFirst(String sortFirst) {
        this._sortFirst = sortFirst;
    }

    /**
     * @return Returns the down flag
     */
    public boolean getDown() {
        return _down;
    }

    /**
     * @param down to set
     */
    public void setDown(boolean down) {
        this._down = down;
    }
}
