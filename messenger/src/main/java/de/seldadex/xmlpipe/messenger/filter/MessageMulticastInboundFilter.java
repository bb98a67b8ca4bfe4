/*
 * Duplicates an inbound message for other adapters. For each non-signal message, getMatchingRule
 * picks the first multicast inbound rule that fits the sender, receiver, message type and content
 * restrictions. doFilter then builds one copy per copy adapter id of that rule, except the
 * message's own adapter. Each copy is registered in the database, and its content folder is copied
 * to a sibling folder named after the copy's database id. Attachments are re-pointed into that
 * folder, file references and two cross-linked log entries are written, and the copy is delivered
 * through the inbound queue. A failure for one copy is only logged, while any other failure
 * becomes a BaseFilterException.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.rest.messagemulticastrule.ContentRestrictionModel;
import de.callalor.xmlpipe.rest.messagemulticastrule.MessageMulticastInboundRule;
import de.callalor.xmlpipe.rest.messagemulticastrule.MessageMulticastRuleService;
import de.callalor.xmlpipe.rest.messagemulticastrule.MessageTypeModel;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.InboundQueueException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.CopyFileVisitor;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class MessageMulticastInboundFilter extends BaseFilter<IFilterPlugin> {

    /**
     * Processing directive key set on every copy, holding the message id of the message it was
     * duplicated from.
     */
    private static final String PROCESSING_DIRECTIVE_DUPLICATE_FOR_MESSAGE = "DuplicateForMessage";
    private final Log LOG = new Log("Messenger." + getClass().getSimpleName());
    private final MessageMulticastRuleService messageMulticastRuleService;
    private final InboundQueue inboundQueue;
    private final MessageDAO messageDAO;
    private final FileRefDAO fileRefDAO;

    public MessageMulticastInboundFilter(MessengerLog messengerLog,
                                         UIConfig uiConfig,
                                         ApplicationContext applicationContext,
                                         MessageMulticastRuleService messageMulticastRuleService,
                                         InboundQueue inboundQueue,
                                         MessageDAO messageDAO,
                                         FileRefDAO fileRefDAO) {
        super(MessageMulticastInboundFilter.class.getSimpleName(),
                messengerLog,
                uiConfig,
                applicationContext);

        this.messageMulticastRuleService = messageMulticastRuleService;
        this.inboundQueue = inboundQueue;
        this.messageDAO = messageDAO;
        this.fileRefDAO = fileRefDAO;
    }

    @Override
    protected Class<IFilterPlugin> getFilterPluginClass() {
        return null;
    }

    @Override
    public void doFilter(final XpMessage xpMessage) throws BaseFilterException {
        // Signals pass through untouched: no rule lookup and no copies.
        if (xpMessage.isSignal()) {
            return;
        }

        try {
            Optional<MessageMulticastInboundRule> messageMulticastInboundRule = getMatchingRule(xpMessage);

            // Seeded with the message's own adapter, so no copy is sent back to it and a repeated
            // id yields one copy. For example, own adapter "A" with copy ids [A, B, B, C] gives
            // copies for B and C only.
            List<String> usedAdapterIds = new ArrayList<>();
            usedAdapterIds.add(xpMessage.getAdapterId());

            // When no rule matched, nothing happens and the original message continues unchanged.
            messageMulticastInboundRule.ifPresent(rule ->
                    rule.getCopyAdapterIds().forEach(adapterId -> {
                        if (!usedAdapterIds.contains(adapterId)) {
                            usedAdapterIds.add(adapterId);

                            try {
                                // Only metadata is copied here; the content folder, content
                                // reference and attachments are set up below.
                                XpMessage newXpMessage = copyXpMessage(xpMessage, adapterId);
                                // The copy's folder below is named from its getDatabaseId, so
                                // registration has to come before the folder is built.
                                messageDAO.registerMessage(newXpMessage);

                                Path originalFolder = xpMessage.getCurrentContentReferenceFolder().toPath();
                                // The copy folder is a sibling of the original folder. For
                                // example, original folder .../123 and copy database id 456 give
                                // .../456.
                                Path newFolder = originalFolder.getParent().resolve(String.valueOf(newXpMessage.getDatabaseId()));
                                // Walks the whole original content folder with CopyFileVisitor,
                                // given the source and target roots.
                                Files.walkFileTree(originalFolder, new CopyFileVisitor(originalFolder, newFolder));

                                // The content reference keeps the original file name but now
                                // points inside the copy folder.
                                newXpMessage.setCurrentContentReference(newFolder.resolve(xpMessage.getCurrentContentReference().getName()).toFile());
                                newXpMessage.setCurrentContentReferenceFolder(newFolder.toFile());

                                // Attachment files are not copied one by one here. The new path is
                                // rebuilt as copy folder / name of the attachment's parent folder
                                // / file name, e.g. .../123/att/a.pdf becomes .../456/att/a.pdf.
                                // This only finds a file if the attachment's parent folder sits
                                // directly inside the content folder copied above.
                                xpMessage.getAttachmentIterator().forEachRemaining(xpMessageAttachment -> {
                                    File originalAttachmentFile = xpMessageAttachment.getAttachment();
                                    Path originalAttachmentFolder = originalAttachmentFile.getParentFile().toPath();

                                    File newAttachmentFile = newFolder.resolve(originalAttachmentFolder.getFileName()).resolve(originalAttachmentFile.getName()).toFile();

                                    XpMessageAttachment newAttachment = new XpMessageAttachment(
                                            newAttachmentFile,
                                            xpMessageAttachment.getType(),
                                            xpMessageAttachment.getDescription());

                                    // The role is not a constructor argument, so it is carried
                                    // over separately.
                                    newAttachment.setRole(xpMessageAttachment.getRole());
                                    newXpMessage.addAttachment(newAttachment);
                                });

                                // Stores the copy's folder and its content file name against the
                                // copy's database id.
                                fileRefDAO.updateMessageFolder(newXpMessage.getDatabaseId(), newXpMessage.getCurrentContentReferenceFolder());
                                fileRefDAO.insertMessageFileReference(newXpMessage.getDatabaseId(), newXpMessage.getCurrentContentReferenceFolder(),
                                        newXpMessage.getCurrentContentReference().getName());

                                // Two log entries link the messages both ways: the first goes on
                                // the original's log with a reference to the copy, and the second
                                // on the copy's log with a reference back to the original.
                                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_INBOUND_MESSAGE_DUPLICATED, xpMessage.getDatabaseId(), newXpMessage.getMessageId(),
                                        newXpMessage.getMessageId(), newXpMessage.getDatabaseId(), true);
                                _messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_INBOUND_MESSAGE_DUPLICATED_FROM_MESSAGE, newXpMessage.getDatabaseId(), xpMessage.getMessageId(),
                                        xpMessage.getMessageId(), xpMessage.getDatabaseId(), true);

                                // Delivery happens last, after the database rows, files and log
                                // entries for the copy exist.
                                inboundQueue.deliverMessageToAdapter(adapterId, newXpMessage);
                            } catch (InboundQueueException | DbException | IOException e) {
                                // The failure is logged against the original, and the loop goes on
                                // with the next adapter id. This id stays in usedAdapterIds, so it
                                // is not retried for this message.
                                LOG.error(xpMessage, "Error while creating message copy for adapter '" + adapterId + "': " + e.getMessage());
                            }
                        }
                    })
            );
        } catch (Exception e) {
            // Any exception outside the per-copy block, including one thrown inside the lambdas
            // but not caught there, is wrapped with code -1.
            LOG.error(xpMessage, "Error while processing message: " + e.getMessage());
            throw new BaseFilterException(-1, e);
        }
    }

    /**
     * Builds a new inbound message for adapterId, carrying over routing, type, schema, envelope
     * and payload fields. The message id is prefixed with the adapter id, e.g. adapter "B" and id
     * "M1" give "B-M1". The database id, content reference, content folder and attachments are not
     * set here.
     */
    private static XpMessage copyXpMessage(XpMessage xpMessage, String adapterId) {
        XpMessage newXpMessage = new XpMessage();
        newXpMessage.setAdapterId(adapterId);
        newXpMessage.setMessageId(adapterId + "-" + xpMessage.getMessageId());
        newXpMessage.setConversationDatabaseId(xpMessage.getConversationDatabaseId());
        newXpMessage.setConversationId(xpMessage.getConversationId());
        newXpMessage.setInboundMessage(true);
        newXpMessage.setSenderLocalId(xpMessage.getSenderLocalId());
        newXpMessage.setSenderInternalId(xpMessage.getSenderInternalId());
        newXpMessage.setReceiverLocalId(xpMessage.getReceiverLocalId());
        newXpMessage.setReceiverInternalId(xpMessage.getReceiverInternalId());
        newXpMessage.setAgreement(xpMessage.getAgreement());
        newXpMessage.setCommunication(xpMessage.getCommunication());
        newXpMessage.setMessageType(xpMessage.getMessageType());
        newXpMessage.setMessageVersion(xpMessage.getMessageVersion());
        newXpMessage.setSchemaSet(xpMessage.getSchemaSet());
        newXpMessage.setAckRequested(xpMessage.isAckRequested());
        newXpMessage.setCurrentContentType(xpMessage.getCurrentContentType());
        newXpMessage.setInternalSequenceNumber(xpMessage.getInternalSequenceNumber());
        newXpMessage.setMessagePackaging(xpMessage.getMessagePackaging());
        newXpMessage.setMessageTimestamp(xpMessage.getMessageTimestamp());
        newXpMessage.setPayloadEncoding(xpMessage.getPayloadEncoding());
        newXpMessage.setPayloadLineEnding(xpMessage.getPayloadLineEnding());
        newXpMessage.setPayloadNamespaceUri(xpMessage.getPayloadNamespaceUri());
        newXpMessage.setPayloadRootElement(xpMessage.getPayloadRootElement());
        newXpMessage.setPayloadXPath(xpMessage.getPayloadXPath());
        newXpMessage.setProcessingDirectives(xpMessage.getProcessingDirectives());
        // Set after the bulk directives so that this key always holds the original's message id,
        // whatever was inherited.
        newXpMessage.setProcessingDirective(PROCESSING_DIRECTIVE_DUPLICATE_FOR_MESSAGE, xpMessage.getMessageId());
        newXpMessage.setProtocol(xpMessage.getProtocol());
        newXpMessage.setSchemaLocation(xpMessage.getSchemaLocation());
        newXpMessage.setSchemaNamespace(xpMessage.getSchemaNamespace());
        newXpMessage.setTestMessage(xpMessage.isTestMessage());
        newXpMessage.setXpEnvelopeName(xpMessage.getXpEnvelopeName());
        newXpMessage.setXpEnvelopeNamespaceUri(xpMessage.getXpEnvelopeNamespaceUri());
        newXpMessage.setXpEnvelopeSchemaFile(xpMessage.getXpEnvelopeSchemaFile());
        return newXpMessage;
    }

    /**
     * Tries the rules in the order the service returns them and returns the first that passes
     * every check. A null or empty sender, receiver or message type list matches anything. If the
     * rules cannot be fetched, the failure is logged and the result is empty, so the message is
     * not multicast.
     */
    protected Optional<MessageMulticastInboundRule> getMatchingRule(XpMessage xpMessage) {
        String senderInternalId = xpMessage.getSenderInternalId();
        String receiverInternalId = xpMessage.getReceiverInternalId();
        String messageType = xpMessage.getMessageType();
        String messageVersion = xpMessage.getMessageVersion();
        String schemaSet = xpMessage.getSchemaSet();

        List<MessageMulticastInboundRule> messageMulticastInboundRules;

        try {
            messageMulticastInboundRules = messageMulticastRuleService.getMessageMulticastInboundRules();
        } catch (Exception e) {
            LOG.error(xpMessage, "Error while getting multicast rules: " + e.getMessage());
            return Optional.empty();
        }

        for (int i = 0; i < messageMulticastInboundRules.size(); i++) {
            MessageMulticastInboundRule messageMulticastInboundRule = messageMulticastInboundRules.get(i);

            List<String> senderBackendIds = messageMulticastInboundRule.getSenderBackendIds();
            // The rule is skipped only when it names senders and the message's sender is not among
            // them.
            if (senderBackendIds != null && !senderBackendIds.isEmpty() && !senderBackendIds.contains(senderInternalId)) {
                continue;
            }

            List<String> receiverBackendIds = messageMulticastInboundRule.getReceiverBackendIds();
            // Same rule as for senders, applied to the receiver.
            if (receiverBackendIds != null && !receiverBackendIds.isEmpty() && !receiverBackendIds.contains(receiverInternalId)) {
                continue;
            }

            List<MessageTypeModel> messageTypes = messageMulticastInboundRule.getMessageTypes();
            // Type, version and schema set must all equal one entry of the list. For example, an
            // entry (ORDERS, 1.0, S1) does not match a message with version 2.0.
            if (messageTypes != null && !messageTypes.isEmpty() && messageTypes.stream().noneMatch(messageTypeModel ->
                    messageTypeModel.getMessageType().equals(messageType)
                            && messageTypeModel.getMessageVersion().equals(messageVersion)
                            && messageTypeModel.getSchemaSet().equals(schemaSet))) {
                continue;
            }

            boolean foundMatch;

            try {
                // A content check that throws, for example on unparsable content or a bad XPath,
                // only skips this rule, and later rules are still tried.
                foundMatch = isFoundMatchInContent(xpMessage, messageMulticastInboundRule);
            } catch (Exception e) {
                LOG.warn(xpMessage, "Error while checking content restrictions: " + e.getMessage());
                continue;
            }

            if (foundMatch) {
                // i is the zero-based position in the rule list.
                LOG.debug(xpMessage, "Message matched multicast rule no. " + i);
                return Optional.of(messageMulticastInboundRule);
            }
        }

        return Optional.empty();
    }

    /**
     * Returns true when the rule has no content restrictions. Otherwise it parses the message
     * content once and returns true as soon as any one restriction is satisfied, so restrictions
     * combine with OR. It returns false when none is satisfied. An unknown operator counts as not
     * satisfied.
     */
    private boolean isFoundMatchInContent(XpMessage xpMessage, MessageMulticastInboundRule messageMulticastInboundRule) throws IOException, ParserConfigurationException, SAXException, XPathExpressionException {
        List<ContentRestrictionModel> contentRestrictions = messageMulticastInboundRule.getContentRestrictions();

        if (contentRestrictions != null && !contentRestrictions.isEmpty()) {
            boolean foundMatch = true;

            // Reads the file behind the current content reference; try-with-resources closes the
            // stream on every return path, including the early returns.
            try (InputStream inputStream = Files.newInputStream(xpMessage.getCurrentContentReference().toPath())) {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities from the message content
                builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builderFactory.setXIncludeAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDocument = builder.parse(inputStream);

                for (ContentRestrictionModel contentRestriction : contentRestrictions) {
                    // Reset at the start of each restriction, so every "return foundMatch" inside
                    // the switch returns true.
                    foundMatch = true;
                    XPath xPath = XPathFactory.newInstance().newXPath();
                    // With XPathConstants.STRING the result is the string value of the first
                    // selected node, or "" when nothing is selected. So NOT_EQUALS "X" is
                    // satisfied by a missing element.
                    String foundContentValue = (String) xPath.compile(contentRestriction.getXPath()).evaluate(xmlDocument, XPathConstants.STRING);

                    switch (contentRestriction.getOperator()) {
                        case EQUALS:
                            if (foundContentValue.equals(contentRestriction.getValue())) {
                                return foundMatch;
                            }
                            break;
                        case NOT_EQUALS:
                            if (!foundContentValue.equals(contentRestriction.getValue())) {
                                return foundMatch;
                            }
                            break;
                        case CONTAINS:
                            if (foundContentValue.contains(contentRestriction.getValue())) {
                                return foundMatch;
                            }
                            break;
                        case NOT_CONTAINS:
                            if (!foundContentValue.contains(contentRestriction.getValue())) {
                                return foundMatch;
                            }
                            break;
                        case STARTS_WITH:
                            if (foundContentValue.startsWith(contentRestriction.getValue())) {
                                return foundMatch;
                            }
                            break;
                        case ENDS_WITH:
                            if (foundContentValue.endsWith(contentRestriction.getValue())) {
                                return foundMatch;
                            }
                            break;
                        case GREATER_THAN:
                            // String comparison, not numeric: "10".compareTo("9") is negative, so
                            // a value of 10 fails GREATER_THAN "9".
                            if (foundContentValue.compareTo(contentRestriction.getValue()) > 0) {
                                return foundMatch;
                            }
                            break;
                        case LESS_THAN:
                            if (foundContentValue.compareTo(contentRestriction.getValue()) < 0) {
                                return foundMatch;
                            }
                            break;
                        default:
                            LOG.error(xpMessage, "Unknown operator: " + contentRestriction.getOperator());
                            break;
                    }

                    // Reached only when this restriction failed. If it was the last one, the
                    // method returns false.
                    foundMatch = false;
                }
            }

            return foundMatch;
        }

        // No content restrictions means the rule matches on content.
        return true;
    }

    @Override
    public UIOption[] getUIOptions() {
        return new UIOption[0];
    }

}
