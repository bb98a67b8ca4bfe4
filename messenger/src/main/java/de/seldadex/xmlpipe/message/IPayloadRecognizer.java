package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.messenger.XmlMetaData;

import java.io.File;
import java.util.List;

/**
 * Maps what is known of a payload document (message type, version and schema set, DTD system id,
 * namespace or metadata) to a DocumentType. Every single lookup may return null when nothing matches, so
 * callers must check. The system id lookups also accept a partial id, and one variant ignores
 * case. getDocumentTypeFromNamespace returns a List, so more than one type can match a namespace.
 */
public interface IPayloadRecognizer {
    /**
     * get DocumentType for message type and version of payload document.
     * 
     * @param type
     *            the message type
     * @param version
     *            the message version
     * @return a DocumentType or null
     */
    DocumentType getDocumentType(String type, String version);

    /**
     * get DocumentType for message type, version and schema set of payload document.
     * 
     * @param type
     *            the message type
     * @param version
     *            the message version
     * @param schemaset
     *            the schema set
     * @return a DocumentType or null
     */
    DocumentType getDocumentType(String type, String version, String schemaset);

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
     * @param namespace
     *            the namespace, which was read from the XML document
     * @return a DocumentType or null
     */
    List<DocumentType> getDocumentTypeFromNamespace(String namespace);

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
     * @param payloadReference
     *            the payload document
     * @param messageType
     *            the message type, if known
     * @param messageVersion
     *            the message version, if known
     * @param schemaSet
     *            the schema set, if known
     * @param schemaLocation
     *            the schema location, if known
     * @return the recognized DocumentType or null.
     */
    DocumentType recognizePayload(File payloadReference, String messageType, String messageVersion, String schemaSet,
            String schemaLocation);

}
