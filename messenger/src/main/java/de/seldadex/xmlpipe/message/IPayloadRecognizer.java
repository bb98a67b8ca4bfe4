package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.messenger.XmlMetaData;

import java.io.File;
import java.util.List;

/**
 * Maps what was read from a payload document (namespace, local name, root name, DTD system id or
 * metadata) to a DocumentType. Every single lookup may return null when nothing matches, so
 * callers must check. The system id lookups also accept a partial id, and one variant ignores
 * case. getDocumentTypeFromNamespace returns a List, so more than one type can match a namespace.
 */
public interface IPayloadRecognizer {
    /**
     * get DocumentType for namespace and local name of payload document.
     * 
     * @param namespaceURI
     *            the namespaceURI, which was read from the XML document
     * @param localName
     *            the localName, which was read from the XML document
     * @return a DocumentType or null
     */
    DocumentType getDocumentType(String namespaceURI, String localName);

    /**
     * get DocumentType for namespace, local name and root name of payload document.
     * 
     * @param namespaceURI
     *            the namespaceURI, which was read from the XML document
     * @param localName
     *            the localName, which was read from the XML document
     * @param rootName
     *            the rootName, which was read from the XML document
     * @return a DocumentType or null
     */
    DocumentType getDocumentType(String namespaceURI, String localName, String rootName);

    /**
     * get DocumentType for systemId (or partial systemId).
     * 
     * @param systemId
     *            the systemId, which was read from the XML document
     * @return a DocumentType or null
     */
    DocumentType getDocumentTypeFromDTD(String systemId);

    /**
     * get DocumentType for systemId (or partial systemId) ignoring the case.
     * 
     * @param systemId
     *            the systemId, which was read from the XML document
     * @return a DocumentType or null
     */
    DocumentType getDocumentTypeFromDTDIgnoreCase(String systemId);

    /**
     * get DocumentType for namespace or local name part of namespace of payload document.
     * 
     * @param local
     *            reference to payload document
     * @return a DocumentType or null
     */
    List<DocumentType> getDocumentTypeFromNamespace(String local);

    /**
     * get DocumentType for given metaData.
     * 
     * @param metaData
     *            the XmlMetaData
     * @return a DocumentType or null
     */
    DocumentType getDocumentType(XmlMetaData metaData);

    /**
     * Returns a DocumentType if the XpProtocol can recognize the Payload. Returns null if there is no possibility to
     * detect the DocumentType.
     * 
     * @param document
     *            the payload document
     * @param namespaceURI
     *            the namespaceURI, which was read from the XML document
     * @param localName
     *            the localName, which was read from the XML document
     * @param systemIdentifier
     *            the systemIdentifier, which was read from the XML document
     * @param publicIdentifier
     *            the publicIdentifier, which was read from the XML document
     * @return the recognized DocumentType or null.
     */
    DocumentType recognizePayload(File document, String namespaceURI, String localName, String systemIdentifier,
            String publicIdentifier);

}
