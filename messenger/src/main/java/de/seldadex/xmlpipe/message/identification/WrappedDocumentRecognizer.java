/*
 * Streams an XML message file with StAX and feeds every start, end and text event to StAXXPath
 * matchers built from the given XPath strings, while tracking a slash-joined element path for each
 * depth. After each event, each matcher that has captured a QName is passed to the subclass's
 * getDocumentType until one answer is non-null, and that answer ends the scan. The
 * PayloadRecognizer is stored in a field before parsing so subclasses can query it. Parse and I/O
 * failures are swallowed and give null.
 */
package de.seldadex.xmlpipe.message.identification;

import de.seldadex.common.io.UTF8BOMSkippingInputStream;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.message.PayloadRecognizer;
import de.seldadex.xmlpipe.message.StAXXPath;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * <p>Class for Identification of Messagetypes based on the wrapped document.</p>
 *
 */
public abstract class WrappedDocumentRecognizer {
  /**
   * Overwritten on every recognizeMessage call and read by getDocumentType during that call.
   */
  protected PayloadRecognizer _recognizer = null;

  public abstract List<DocumentType> getDocumentType(StAXXPath staxXPath);

  /**
   * Analyze message content and get DocumentType.
   *
   * @param message    the message content to analyze
   * @param xpaths     the XPaths to evaluate
   * @param recognizer PayloadRecognizer to evaluate message identification
   * @return List of DocumentType
   */
  public List<DocumentType> recognizeMessage(final File message, final List<String> xpaths,
                                             final PayloadRecognizer recognizer) {
    _recognizer = recognizer;
    List<DocumentType> result = null;
    XMLStreamReader reader = null;
    UTF8BOMSkippingInputStream in = null;
    List<StAXXPath> staxXPaths = new ArrayList<>();
    for (String xpathString : xpaths) {
      staxXPaths.add(new StAXXPath(xpathString));

    }
    try {
      in = new UTF8BOMSkippingInputStream(new BufferedInputStream(Files.newInputStream(message.toPath()), 16384));
      XMLInputFactory factory = XMLInputFactory.newInstance();
      // With DTD support and validation off, the reader does not process a document type
      // declaration.
      factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
      factory.setProperty(XMLInputFactory.IS_VALIDATING, false);
      reader = factory.createXMLStreamReader(in);

      // Holds the path at each depth, and index 0 holds the empty root path.
      ArrayList<String> xpath = new ArrayList<String>();
      String currentXPath = "";
      int xpathLevel = 0;
      xpath.add(xpathLevel, currentXPath);

     // The scan stops at the end of the stream or as soon as a document type is found.
     while (reader.hasNext() && result == null) {
        switch (reader.getEventType()) {
          case XMLStreamReader.START_ELEMENT:
            currentXPath = xpath.get(xpathLevel) + "/" + reader.getName().getLocalPart();
            xpathLevel++;
            // Inserting at the depth index keeps the newest path there: after "/a/b" closes,
            // sibling c reads get(1)="/a" and inserts "/a/c" at index 2, and the stale "/a/b"
            // shifts to index 3.
            xpath.add(xpathLevel, currentXPath);
            for (StAXXPath staxXPath : staxXPaths) {
              staxXPath.handleStartElement(reader, xpathLevel, currentXPath);
            }
            break;
          case XMLStreamReader.END_ELEMENT:
            for (StAXXPath staxXPath : staxXPaths) {
              staxXPath.handleEndElement(xpathLevel);
            }
            // Decremented only after the matchers have seen the depth of the closing element.
            xpathLevel--;
            break;
          case XMLStreamReader.CHARACTERS:
            for (StAXXPath staxXPath : staxXPaths) {
              staxXPath.handleText(reader);
            }
            break;
          default:
            break;
        }
        // The reader is advanced before matching, so a QName captured on this event is checked in
        // the same pass.
        reader.next();
        for (StAXXPath staxXPath : staxXPaths) {
          if (staxXPath.getQName() != null && result == null) {
            result = getDocumentType(staxXPath);
          }
        }
      }
    } catch (XMLStreamException e) {
      // ignore errors here
    } catch (FileNotFoundException e) {
      // ignore error here
    } catch (IOException e) {
      // ignore errors here
    } finally {
      // The reader or stream is null if opening failed, and the empty catch also absorbs that.
      try {
        reader.close();
      } catch (Exception e) {
      }
      try {
        in.close();
      } catch (Exception e) {
      }
    }
    // Null when nothing matched or when the file could not be read or parsed.
    return result;
  }

}
