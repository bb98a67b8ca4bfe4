package de.seldadex.xmlpipe.listener.ebxml2;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;

/**
 * Chooses the service for one exchange; sender id, receiver id and service name together select
 * it.
 */
public interface IEbXml2ServiceFactory {
    /**
     * return Service depending on service name and message from and to.
     * 
     * @param fromId
     *            the fromId
     * @param toId
     *            the toId
     * @param serviceName
     *            the serviceName
     * @return the correspondent service
     * @throws EbXmlException
     *             when error occurred
     */
    public IEbXml2Service findService(String fromId, String toId, String serviceName)
            throws EbXmlException;
}
