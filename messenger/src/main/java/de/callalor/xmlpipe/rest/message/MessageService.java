package de.callalor.xmlpipe.rest.message;

import static org.springframework.http.HttpStatus.UNSUPPORTED_MEDIA_TYPE;

import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.message.Messages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Objects;
import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

/**
 * Streams archived message artifacts into HTTP responses and writes an audit entry for each view.
 */
@Component
public class MessageService {

  private final Messages messages;
  private final MessageDAO messageDAO;
  private final FileRefDAO fileRefDAO;
  private final ArchiveProcessor archiveProcessor;
  private final TempFileCreator tempFileCreator;

  /**
   * Both loggers are named after MessageController, not this class, so their output appears under
   * the controller's categories.
   */
  private final static Logger LOG =
      LogManager.getLogger("Messenger." + MessageController.class.getName());
  private final static Logger AUDIT =
      LogManager.getLogger("Audit." + MessageController.class.getName());

  public MessageService(Messages messages, MessageDAO messageDAO, FileRefDAO fileRefDAO,
                        ArchiveProcessor archiveProcessor, TempFileCreator tempFileCreator) {
    this.messages = messages;
    this.messageDAO = messageDAO;
    this.fileRefDAO = fileRefDAO;
    this.archiveProcessor = archiveProcessor;
    this.tempFileCreator = tempFileCreator;
  }

  /**
   * Writes the requested artifact of the message to the response;
   * the HTML rendered payload is created with the transformer
   *
   * @param response       Outgoing response
   * @param messageArtifact The artifact you want to view
   * @param user           Name of the user logged in
   * @param messageDataID  The id of the message in the database
   */

  public void viewMessage(final HttpServletResponse response, MessageArtifact messageArtifact,
                          final String user, final long messageDataID) throws IOException, DbException {

    MessageInfo messageInfo = messageDAO.getMessageInfo(messageDataID);
    if (messageInfo == null) {
      // An unknown id fails here, before any header or body has been written.
      throw new IllegalArgumentException("No message found for the given id " + messageDataID);
    }

    if (MessageArtifact.HTML_RENDERED_PAYLOAD == messageArtifact) {
      // special case for html transformation
      File archivedFile = tempFileCreator.createTempFile("archive", ".dat");
      try {
        try (OutputStream outputStream = Files.newOutputStream(archivedFile.toPath())) {
          archiveProcessor.writeFileFromArchiveToOutputStream(messageInfo, messageArtifact, outputStream);
        }

        response.setContentType("text/html");
        setDownloadHeaders(response, messageDataID, "rendered.html");

        AUDIT.warn("User '{}' viewed HTML form of the message with messageId {} and id {}.", user, messageInfo.getMessageId(), messageInfo.getDatabaseId());

        //Transform the file to html and send it to the response outputStream
        OutputStream out = response.getOutputStream();
        try {
          // A transform failure before the response is committed only changes the status and is
          // not rethrown, so the audit entry after this block is still written.
          messages.transform(null, messageInfo, archivedFile, out);
        } catch (Exception e) {
          LOG.error("Could not transform message with id {} to HTML", messageInfo.getDatabaseId(), e);
          if (response.isCommitted()) {
            throw new IOException("HTML transformation failed after the response was committed", e);
          }
          response.setStatus(UNSUPPORTED_MEDIA_TYPE.value());
        }
      } finally {
        tempFileCreator.deleteFile(archivedFile);
      }
    } else {
      /*
       in all other cases filename and content type depend on the queried artifact
      */
      setDownloadHeaders(response, messageDataID, archiveProcessor.
          getArchiveFileRef(messageInfo, messageArtifact, null).getFileName());
      // Content type is chosen per artifact. For RAW_PAYLOAD this may query file refs and the
      // archive.
      setContentType(response, messageArtifact, messageInfo);

      // write selected artifact from archive to outputstream
      archiveProcessor.writeFileFromArchiveToOutputStream(messageInfo, messageArtifact, response.getOutputStream());
    }
    // This is reached on both paths, including an HTML view whose transform failed before the
    // response was committed.
    AUDIT.info("User '{}' viewed message artifact '{}'", user, messageArtifact);
  }

  /**
   * The packaging id comparison is exact and case-sensitive. Only "EbXml20" and "AS4" yield
   * text/xml for the envelope.
   */
  private void setContentType(final HttpServletResponse response, final MessageArtifact messageArtifact, final MessageInfo messageInfo) throws IOException {
    String contentType;
    // currently only ebxml20 and as4 have an xml envelope, for all others set default
    boolean hasXmlEnvelope = "EbXml20".equals(messageInfo.getPackagingId()) || "AS4".equals(messageInfo.getPackagingId());
    switch (messageArtifact) {
      case PACKAGING_ENVELOPE:
        contentType = hasXmlEnvelope ? "text/xml" : "text/plain";
        break;
      case RAW_PAYLOAD:
        contentType = determineContentType(messageInfo);
        break;
      case BACKEND_ENVELOPE:
        contentType = "text/xml";
        break;
      case HTML_RENDERED_PAYLOAD:
        contentType = "text/html";
        break;
      default:
        // Any MessageArtifact constant without a case above fails here, so a new constant needs a
        // case.
        throw new MatchException(null, null);
    }
    response.setContentType(contentType);
  }

  private String buildFileName(final long messageDataID, final String fileName) {
    // For example, id 42 and "rendered.html" give "42_rendered.html".
    return messageDataID + "_" + fileName;
  }

  private void setDownloadHeaders(final HttpServletResponse response, final long messageDataID, final String filename) {
    /* Pass the header "Content-Disposition: attachment; filename="{filename}"
     * so the browser would download the file instead of opening it in the same tab
     */
    response.setHeader(HttpHeaders.CONTENT_DISPOSITION, String.format("attachment; filename=\"%s\"", buildFileName(messageDataID,
            filename)));
    // Exposing Content-Disposition lets browser scripts on another origin read the filename.
    response.setHeader(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, HttpHeaders.CONTENT_DISPOSITION);
  }

  /**
   * Determines the content type of the given message.
   *
   * <p>
   * Try to determine the contentType based on the MimeType stored in the fileRefs for the message
   *
   * <p>
   * if no content type is stored in one of the fileRefs,
   *  load the actual message from the archive and get the content type from the headers
   *
   * <p>
   * otherwise return default value (text/xml)
   *
   * @param messageInfo The messageInfo for which you want to know the content type of the message
   * @return Either the contentType of one of the payload fileRefs, the contentType from the message
   *  consisting of all payloads, or the default value "text/xml"
   */
  private String determineContentType(final MessageInfo messageInfo) {
    try {
      // search payload fileRefs for content type
      Optional<String> mimeType = fileRefDAO.getArchiveFileRefs(messageInfo.getDatabaseId(),
              FileType.PAYLOAD).stream()
              .map(FileRef::getMimeType)
              .filter(Objects::nonNull)
              .findFirst();

      // The first non-null mime type wins, in the order the DAO returns the payload refs.
      if (mimeType.isPresent()) {
        return mimeType.get();
      }

      // otherwise load xpMessage from archive and read content type from headers
      Optional<XpMessage> xpMessage = archiveProcessor.getXpMessageFromArchive(messageInfo);
      if (xpMessage.isPresent() && Objects.nonNull(xpMessage.get().getCurrentContentType())) {
        return xpMessage.get().getCurrentContentType();
      }
    } catch (Exception e) {
      LOG.error("Could not determine content type for message with id {}",
              messageInfo.getDatabaseId(), e);
    }
    return "text/xml";
  }
}
