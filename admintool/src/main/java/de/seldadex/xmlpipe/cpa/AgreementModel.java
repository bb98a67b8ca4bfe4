/*
 * Immutable holder of two partner local ids and an adapter id. PrivateAgreementFileFactory puts
 * the local partner first and passes it to the Velocity template under the key "agreement".
 */
package de.seldadex.xmlpipe.cpa;

public class AgreementModel {
    private final String partner1;
    private final String partner2;
    private final String adapterId; 
    
    /**
     * Values are stored exactly as given; null is not rejected.
     */
    public AgreementModel(String partner1, String partner2, String adapterId) {
        this.partner1 = partner1;
        this.partner2 = partner2;
        this.adapterId = adapterId;
    }

    public String getPartner1() {
        return partner1;
    }

    public String getPartner2() {
        return partner2;
    }

    public String getAdapterId() {
        return adapterId;
    }
}
