/*
 * Orders agreement list rows by partner display names, ignoring case, with one name as the primary
 * key and the other as the tie-break; the down flag picks ascending or descending order.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.list;

import java.util.Comparator;

/**
 * Compares two AgreementListItems.
 */
public class AgreementListItemComparator implements Comparator<AgreementListItem> {

    private final boolean _firstLocalPartener;
    private final boolean _down;

    public AgreementListItemComparator(boolean firstLocalPartner, boolean down) {
        super();
        this._down = down;
        this._firstLocalPartener = firstLocalPartner;
    }

    public AgreementListItemComparator() {
        this(true, true);
    }

    @Override
    public int compare(AgreementListItem item1, AgreementListItem item2) {
        // Multiplier applied to both keys, so descending also reverses the tie-break; e.g. "alpha"
        // against "Beta" gives a negative result when down is true and a positive one when it is
        // false.
        int p = (this._down ? 1 : -1);

        // Display names must be non-null, since toLowerCase is called on them.
        String localPartnerName1 = item1.getLocalPartnerName().toLowerCase();
        String nonLocalPartnerName1 = item1.getRemotePartnerName().toLowerCase();
        int compare;
        if (this._firstLocalPartener) {
            compare = localPartnerName1.compareTo(item2.getLocalPartnerName().toLowerCase()) * p;
            if (compare == 0) {
                compare = nonLocalPartnerName1.compareTo(item2.getRemotePartnerName().toLowerCase()) * p;
            }

        } else {            
            compare = nonLocalPartnerName1.compareTo(item2.getRemotePartnerName().toLowerCase()) * p;
            if (compare == 0) { 
                compare = localPartnerName1.compareTo(item2.getLocalPartnerName().toLowerCase()) * p;
            }
        }
        
        return compare;
    }
}
