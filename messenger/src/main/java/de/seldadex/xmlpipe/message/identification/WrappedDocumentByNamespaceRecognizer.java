package de.seldadex.xmlpipe.message.identification;

import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.message.StAXXPath;

import java.util.List;

/**
 * <p>Class for Identification of Messagetypes based on the namespace of the wrapped document.</p>
 *
 */
public class WrappedDocumentByNamespaceRecognizer extends WrappedDocumentRecognizer {

  /**
   * Evaluate XPaths given in StAXXPaths.
   *
   * @param staxXPath the StAXXPath to evaluate
   * @return documentType
   */
  @Override
  public List<DocumentType> getDocumentType(final StAXXPath staxXPath) {
    // Only the namespace URI of the matched element decides the type. Null means no match yet, so
    // the caller keeps reading the document.
    if (staxXPath.getQName() != null) {
      return _recognizer.getDocumentTypeFromNamespace(staxXPath.getQName().getNamespaceURI());
    }
    return null;
  }

}
