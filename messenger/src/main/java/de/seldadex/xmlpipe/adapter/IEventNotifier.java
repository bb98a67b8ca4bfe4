/*
 * Groups agreement, partner and partner-certificate listener callbacks into one type.
 */
package de.seldadex.xmlpipe.adapter;

public interface IEventNotifier
    extends IAgreementEventListener, IPartnerEventListener, IPartnerCertificateEventListener {

}
