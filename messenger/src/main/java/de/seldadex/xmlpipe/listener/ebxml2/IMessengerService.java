package de.seldadex.xmlpipe.listener.ebxml2;

/**
 * generic Messenger Service interface
 * 
 */
public interface IMessengerService  extends IEbXml2Service{
}
