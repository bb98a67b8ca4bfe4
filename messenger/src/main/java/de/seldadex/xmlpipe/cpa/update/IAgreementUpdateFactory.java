/*
 * Supplies AgreementUpdate objects through one no-argument method, leaving how they are built to
 * implementations.
 */
package de.seldadex.xmlpipe.cpa.update;

public interface IAgreementUpdateFactory {

    public AgreementUpdate createAgreementUpdate();
}
