package de.seldadex.xmlpipe.adapter;

/*
 * default listener which will be notified if
 * partners are added, deleted or updated in the testfixture
 */
public interface IPartnerEventListener
{
    /**
     * isLocalPartner tells a local partner from a remote one.
     */
    public void partnerAdded( String partnerId, String partnerName, boolean isLocalPartner );

    /**
     * The old partner id is passed too, so a listener can see a changed id.
     */
    public void partnerModified( String partnerId, String oldPartnerId, String displayName, boolean isLocalPartner );

    /**
     * The name is passed because the partner no longer exists.
     */
    public void partnerDeleted( String partnerId, String partnerName, boolean isLocalPartner );
}
