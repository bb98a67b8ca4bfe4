package de.seldadex.xmlpipe.cp;

import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;

/**
 * Maps payload documents to DocumentType, either from an agreement's document entry or from the
 * raw identifying values. createDocumentType goes the other way, building an agreement document
 * entry from a DocumentType.
 */
public interface IDocumentTypeResolver {

  /**
   * @param document
   * @return The DocumentType containing all information about the recognized document
   */
  DocumentType resolveDocument(CollaborationAgreement.PayloadDocuments.Document document);

  /**
   * @param type Identifies the document (or null)
   * @param version Identifies the document (can be null)
   * @param nameSpace Identifies the document (can be null)
   * @param location Identifies the document (can be null)
   * @param schemaSetName Identifies the document (can be null)
   * @return The DocumentType containing all information about the recognized document
   */
  DocumentType resolveDocument(String type, String version, String nameSpace,
                               String location, String schemaSetName);

  /**
   * Create Document object from DocumentType object.
   *
   * @param documentType The DocumentType containing all information about the document type.
   * @return The document object
   */
  CollaborationAgreement.PayloadDocuments.Document createDocumentType(DocumentType documentType);
}
