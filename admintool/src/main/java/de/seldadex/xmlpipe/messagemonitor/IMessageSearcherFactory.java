package de.seldadex.xmlpipe.messagemonitor;

/**
 * A factory creating the proper implementation of the MessageSearcher
 */
public interface IMessageSearcherFactory {

    /**
     * navForm is the only per-call input an implementation receives.
     */
    MessageSearcher getMessageSearcher(NavigationForm navForm);
}
