package de.seldadex.xmlpipe.adapter;

/**
 * An agreement is identified only by its local and remote partner ids, the same pair
 * AgreementPartners holds. Listeners receive those ids, not the agreement contents.
 */
public interface IAgreementEventListener {

    /**
     * used for notifying the assigned listener that a new agreement was configured
     * @param localPartner          id of the local partner
     * @param remotePartner         id of the remote partner
     */
    public void agreementAdded( String localPartner, String remotePartner );

    /**
     * used for notifying the assigned listener that an agreement was changed
     * @param localPartner          id of the local partner
     * @param remotePartner         id of the remote partner
     */
    public void agreementModified( String localPartner, String remotePartner );

    /**
     * used for notifying the assigned listener that an agreement was deleted
     * @param localPartner          id of the local partner
     * @param remotePartner         id of the remote partner
     */
    public void agreementDeleted( String localPartner, String remotePartner );
}
