/*
 * Adds a callback for an updated partner certificate, given the partner's id, display name and
 * whether it is the local partner.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.IPartnerEventListener;

public interface IPartnerUpdateListener extends IPartnerEventListener {
    void partnerCertificateUpdated(String partnerId, String displayName, boolean isLocalPartner);
}
