package de.seldadex.xmlpipe.adapter;

/*
 * default listener which will be notified if
 * certificates of partners are added or deleted in the testfixture
 */
public interface IPartnerCertificateEventListener
{
    /**
     * The certificate is typed as Object. isLocalPartner tells whether the partner is a local one.
     */
    public void partnerCertificateAdded( String partnerId, Object certificate, boolean isLocalPartner );

    /**
     * Receives the same three values as partnerCertificateAdded for the removed certificate.
     */
    public void partnerCertificateDeleted( String partnerId, Object certificate, boolean isLocalPartner );
}
