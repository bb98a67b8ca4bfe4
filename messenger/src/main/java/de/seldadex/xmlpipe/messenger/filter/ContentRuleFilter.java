/*
 * Evaluates content rules from the message's communication against each message and, when a rule
 * matches, changes the destination adapter or URL, sends an email notification, or only logs the
 * match. doFilter fetches the rules. checkRules parses the payload into a dom4j Document once, and
 * only if at least one rule holds a real XPath. checkRule then resolves each rule's value, either
 * from message attributes (the "!"-prefixed keywords) or from an XPath over that document, and
 * compares it using the rule's operator. Parsers come from one lazily built SAXParserFactory kept
 * in a field, and rule failures are logged without stopping the message.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.cpa.RuleData;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.context.ApplicationContext;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class ContentRuleFilter extends BaseFilter<IFilterPlugin>
{
    /**
     * Prefix marking a rule's xpath field as a keyword that names a message attribute rather than
     * an XPath; both checkRules and checkRule test for it.
     */
    private static final String TRIGGER_MARK = "!";
    /**
     * Each keyword below is matched case-insensitively in checkRule, so a rule xpath of
     * "!messageid" selects the same attribute as "!MessageId".
     */
    public static final String LOG_INFO = TRIGGER_MARK + "LogInfo";
    public static final String MESSAGE_ID = TRIGGER_MARK + "MessageId";
    public static final String CONVERSATION_ID = TRIGGER_MARK + "ConversationId";
    public static final String MESSAGE_VERSION = TRIGGER_MARK + "MessageVersion";
    public static final String MESSAGE_TYPE = TRIGGER_MARK + "MessageType";
    public static final String SCHEMA_SET = TRIGGER_MARK + "SchemaSet";
    public static final String TEST_FLAG = TRIGGER_MARK + "TestFlag";
    public static final String SERVICE = TRIGGER_MARK + "Service";
    public static final String ACTION = TRIGGER_MARK + "Action";
    public static final String ORIGINAL_FILE_NAME = TRIGGER_MARK + "OriginalFileName";
    public static final String PROCESSED_FILE_NAME = TRIGGER_MARK + "ProcessedFileName";

    /**
     * Parser feature URIs applied in getSAXParserFactory; a factory that does not recognise one
     * makes setFeature throw a SAXException subtype, which initFilter turns into
     * BaseFilterException 15010.
     */
    private static final String FEATURE_ALLOW_JAVA_ENCODINGS = "http://apache.org/xml/features/allow-java-encodings";
    private static final String FEATURE_CONTINUE_AFTER_ERROR = "http://apache.org/xml/features/continue-after-fatal-error";
    private static final String FEATURE_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
    private static final String FEATURE_LOAD_DTD = "http://apache.org/xml/features/nonvalidating/load-dtd-grammar";
    private static final String FEATURE_SCHEMA_FULL_CHECKING = "http://apache.org/xml/features/validation/schema-full-checking";
    private static final String FEATURE_SCHEMA = "http://apache.org/xml/features/validation/schema";
    private static final String FEATURE_XML_VALIDATION = "http://xml.org/sax/features/validation";

    private final EMailNotification _emailNotification;
    /**
     * Built on first use by getSAXParserFactory and then reused for every parser this filter
     * creates.
     */
    private SAXParserFactory saxParserFactory;
    private final MessageDAO messageDAO;

    public ContentRuleFilter(final MessengerLog messengerLog, final UIConfig uiConfig, EMailNotification emailNotification,
            MessageDAO messageDAO, ApplicationContext applicationContext)
    {
        super("ContentRuleFilter", messengerLog, uiConfig, applicationContext);

        _emailNotification = emailNotification;
        this.messageDAO = messageDAO;
    }

    @Override
    protected Class<IFilterPlugin> getFilterPluginClass()
    {
        // no Plugins used
        return null;
    }

    @Override
    public void initFilter() throws BaseFilterException
    {
        super.initFilter();
        try
        {
            // Builds one reader only so that a factory or parser property that cannot be
            // configured fails at startup; this reader is discarded, and checkRules creates a
            // fresh one per message.
            createSAXReader();
        }
        catch (SAXException | ParserConfigurationException e)
        {
            throw new BaseFilterException(15010, "Could not initiate ContentRuleFilter: " + e.getMessage());
        }
    }

    /**
     * Each call gets a new SAXParser from the shared factory, so no reader is shared between
     * messages; a parser that rejects the JAXP access properties makes setProperty throw here.
     */
    private SAXReader createSAXReader() throws SAXException, ParserConfigurationException
    {
        SAXParser saxParser = getSAXParserFactory().newSAXParser();
        // deny access to external DTDs and schemas
        saxParser.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
        saxParser.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");

        return new SAXReader(saxParser.getXMLReader());
    }

    @Override
    public void doFilter(final XpMessage message)
            throws BaseFilterException
    {
        RuleData[] rules;

        // Without a payload file the method returns before reading any rules, so keyword rules are
        // skipped as well.
        if (message.getCurrentContentReference() == null)
        {
            getLogger().debug("There is no XML payload, so we cannot apply any XPATH to it");
            return;
        }
        if (message.isAck())
        {
          // ACK messages are not considered for rules
          getLogger().debug("Acknowledgments content is not considered for rules.");
          return;
        }
        // Any exception, including failure to open or parse the payload, is only logged as a
        // warning, so content rules never stop the message from continuing through the pipeline.
        try
        {
            rules = message.getCommunication().getContentRules();
            if (rules == null || rules.length == 0)
            {
                getLogger().debug("no content rules defined");
            }
            else
            {
                checkRules(message, rules);
            }
        }
        catch (Exception ex)
        {
            getLogger().warn("Problem while checking content rule:{}", ex.toString());
        }
    }

    /**
     * Parses at most once per message, then evaluates every rule in array order; when several
     * matching rules change the destination adapter or URL, the last one in the array wins.
     */
    private void checkRules(final XpMessage message, final RuleData[] rules)
            throws DocumentException, SAXException, ParserConfigurationException, IOException
    {
        Document document = null;

        // The stream is closed by try-with-resources after all rules have run; it is consumed by a
        // single read, which is why the document is parsed at most once.
        try (DtdFilterStream dfs = new DtdFilterStream(new BufferedInputStream(
                        Files.newInputStream(message.getCurrentContentReference().toPath()))))
        {
            // If every rule is a "!" keyword the document stays null, which checkRule tolerates
            // because it only dereferences the document for XPath rules.
            for (int i = 0; i < rules.length; i++)
            {
                if (!rules[i].getXpath().startsWith(TRIGGER_MARK))
                {
                    // since there is at least one XPath expression to handle
                    // we have to parse the document.
                    document = createSAXReader().read(dfs);
                    break;
                }
            }
            for (int i = 0; i < rules.length; i++)
            {
                // The per-rule catch isolates failures: a LessThan rule whose found value is "abc"
                // throws NumberFormatException, is logged under code 544 with its array index, and
                // the next rule is still evaluated.
                try
                {
                    RuleData ruleData = rules[i];
                    checkRule(message, document, ruleData);
                }
                catch (Exception e)
                {
                    getLogger().warn("Problem while checking content rule [{}]:{}", i, e.toString());
                    messageLog(544, message.getDatabaseId(), message.getMessageId(),
                            "Problem while checking content rule [" + i + "]:" + e.getMessage()
                                    + ". The content rule is ignored.");
                }
            }
        }
    }

    /**
     * Resolves a found value, compares it with the rule's expected value using the rule's
     * operator, and on a match performs the rule's action type; a null found value means no
     * comparison and no action.
     */
    private void checkRule(final XpMessage message, final Document document, final RuleData ruleData)
    {
        boolean result = false;
        String foundValue = null, value = null, op = null;
        String query;

        // a rule starting with '!' contains no XPath
        if (ruleData.getXpath().startsWith(TRIGGER_MARK))
        {
            // An unrecognised keyword leaves foundValue null, so the rule never matches; the
            // processing-directive keywords can also yield null when that directive is absent.
            query = ruleData.getXpath();
            if (query.equalsIgnoreCase(TEST_FLAG))
            {
                // Yields the strings "true" or "false", which is what such a rule must compare
                // against.
                foundValue = Boolean.toString(message.isTestMessage());
            }
            else if (query.equalsIgnoreCase(MESSAGE_ID))
            {
                foundValue = message.getMessageId();
            }
            else if (query.equalsIgnoreCase(CONVERSATION_ID))
            {
                foundValue = message.getConversationId();
            }
            else if (query.equalsIgnoreCase(MESSAGE_TYPE))
            {
                foundValue = message.getMessageType();
            }
            else if (query.equalsIgnoreCase(MESSAGE_VERSION))
            {
                foundValue = message.getMessageVersion();
            }
            else if (query.equalsIgnoreCase(SCHEMA_SET))
            {
                foundValue = message.getSchemaSet();
            }
            else if (query.equalsIgnoreCase(LOG_INFO))
            {
                foundValue = message.getProcessingDirective("LogInfo");
            }
            else if (query.equalsIgnoreCase(SERVICE))
            {
                foundValue = message.getProcessingDirective("service");
            }
            else if (query.equalsIgnoreCase(ACTION))
            {
                foundValue = message.getProcessingDirective("action");
            }
            else if (query.equalsIgnoreCase(ORIGINAL_FILE_NAME))
            {
                foundValue = message.getProcessingDirective("OriginalFilename");
            }
            else if (query.equalsIgnoreCase(PROCESSED_FILE_NAME))
            {
                foundValue = message.getProcessingDirective("ProcessedOriginalFilename");
            }
        }
        else if ((ruleData.getXpath() != null) &&
                (ruleData.getXpath().length() > 0))
        {
            // The result type depends on the expression; for example count(//Item) over three
            // items yields a Double, and its text "3.0" is what gets compared.
            Object xpathResult = document.selectObject(ruleData.getXpath());

            if (xpathResult != null)
            {
                if (xpathResult instanceof Node)
                {

                    // A Node result contributes its text content.
                    foundValue = ((Node) xpathResult).getText();
                }
                else if (xpathResult instanceof String)
                {
                    foundValue = (String) xpathResult;
                }
                else if (xpathResult instanceof Number)
                {
                    foundValue = ((Number) xpathResult).toString();
                }
                else if (xpathResult instanceof Boolean)
                {
                    foundValue = ((Boolean) xpathResult).toString();
                }
                else if (xpathResult instanceof List)
                {
                    if (((List<?>) xpathResult).size() > 1)
                    {
                        getLogger()
                                .warn("{} produces multiple results. The content rule [{}] is ignored.",
                                        ruleData.getXpath(), ruleData.getId());
                        messageLog(544, message.getDatabaseId(), message.getMessageId(),
                                ruleData.getXpath()
                                        + " produces multiple results. The content rule is ignored.");
                    }
                }
                else
                {
                    getLogger()
                            .warn("{} produces unsupported value type {}. content rule[{}]",
                                    ruleData.getXpath(), xpathResult.getClass(), ruleData.getId());
                    messageLog(544, message.getDatabaseId(), message.getMessageId(),
                            ruleData.getXpath()
                                    + " produces unsupported value type "
                                    + xpathResult.getClass().getName()
                                    + ". The content rule is ignored.");
                }
            }
        }
        if (foundValue != null)
        {
            value = ruleData.getXpathValue();
            op = ruleData.getOperator();
            if (getLogger().isDebugEnabled())
            {
                getLogger().debug(
                        "content rule [{}]: XPath '{}'; found value '{}'; compared value '{}'.",
                        ruleData.getId(), ruleData.getXpath(), foundValue, value);
            }
            // Operator names are matched case-insensitively, but the comparisons themselves are
            // case-sensitive: found "ABC" with Equal "abc" is false.
            if ("Equal".equalsIgnoreCase(op))
            {
                result = foundValue.equals(value);
            }
            else if ("NotEqual".equalsIgnoreCase(op))
            {
                result = !foundValue.equals(value);
            }
            else if ("Contains".equalsIgnoreCase(op))
            {
                result = foundValue.contains(value);
            }
            else if ("ContainsNot".equalsIgnoreCase(op))
            {
                result = !foundValue.contains(value);
            }
            else if ("StartsWith".equalsIgnoreCase(op))
            {
                result = foundValue.startsWith(value);
            }
            else if ("EndsWith".equalsIgnoreCase(op))
            {
                result = foundValue.endsWith(value);
            }
            else if ("LessThan".equalsIgnoreCase(op))
            {
                // Numeric operators parse both sides as int: found "12" with LessThan "9" is false
                // and with GreaterThan "9" is true; a non-integer side throws
                // NumberFormatException, which is caught per rule in checkRules.
                result = Integer.parseInt(foundValue) < Integer.parseInt(value);
            }
            else if ("GreaterThan".equalsIgnoreCase(op))
            {
                result = Integer.parseInt(foundValue) > Integer.parseInt(value);
            }
            else
            {
                // With an unknown operator, result stays false, so no action runs.
                getLogger().debug("content rule [{}] has unknown operator:{}", ruleData.getId(),
                        ruleData.getOperator());
            }
        }
        if (result)
        {
            // Action types are compared case-sensitively, unlike operators.
            if ("ChangeDestinationAdapter".equals(ruleData.getActionType()))
            {
                message.setAdapterId(ruleData.getActionValue());
                getLogger().info("Content rule [{}]: Changed destination adapter to:{}",
                        ruleData.getId(), ruleData.getActionValue());
                messageLog(
                        204,
                        message.getDatabaseId(),
                        message.getMessageId(),
                        ruleData.getXpath()
                                + " ("
                                + foundValue
                                + ") "
                                + op
                                + " "
                                + value
                                + " -> Destination Adapter changed to:"
                                + ruleData.getActionValue());
            }
            else if ("ChangeDestinationURL".equals(ruleData.getActionType()))
            {
                // Marks the transport URL as FIXED before setting the rule's action value as the
                // destination URL.
                message.setTransportURLType(TransportURLType.FIXED);
                message.setDestinationUrl(ruleData.getActionValue());
                getLogger().info("Content rule [{}]: Changed destination URL to: {}",
                        ruleData.getId(),
                        ruleData.getActionValue());
                messageLog(
                        204,
                        message.getDatabaseId(),
                        message.getMessageId(),
                        ruleData.getXpath()
                                + " ("
                                + foundValue
                                + ") "
                                + op
                                + " "
                                + value
                                + " -> Destination URL changed to: "
                                + ruleData.getActionValue());
            }
            else if ("EMailNotification".equals(ruleData.getActionType()))
            {
                if ((ruleData.getEmail() != null) &&
                        (ruleData.getEmail().length() > 0))
                {
                    getLogger().info("Content rule [{}]: sending email notification to: {}",
                            ruleData.getId(), ruleData.getEmail());
                    // Failures here, including the database lookup of the message info, are only
                    // logged, and then no 204 entry is written for the match.
                    try
                    {
                        MessageInfo info = messageDAO.getMessageInfo(message.getDatabaseId());
                        _emailNotification.sendNotification(info, ruleData.getEmail(),
                                ruleData.getWithAttachment(), ruleData.getSubjectElements(), 204);
                        messageLog(204, message.getDatabaseId(), message.getMessageId(),
                                ruleData.getXpath() + " (" + foundValue + ") " + op + " " + value
                                        + " -> EMail Notification sent to: " + ruleData.getEmail());
                    }
                    catch (Exception ex)
                    {
                        getLogger().warn("unable to send email notification: {}", ex.toString());
                    }
                }
                else
                {
                    getLogger().info(
                            "Content rule [{}]: email notification triggered, but no email address specified",
                            ruleData.getId());
                }
            }
            else
            {
                // Any other action type still counts as a match and is logged under code 204 with
                // the comparison text, for example "//Amount (12) GreaterThan 9".
                getLogger().info("Content rule [{}] matched", ruleData.getId());
                messageLog(204, message.getDatabaseId(), message.getMessageId(),
                        ruleData.getXpath() + " (" + foundValue + ") " + op + " " + value);
            }
        }
    }

    @Override
    public UIOption[] getUIOptions()
    {
        // This filter offers no agreement options; its rules come from the communication's content
        // rules.
        return new UIOption[0];
    }

    /**
     * Validation, schema checks and DTD grammar loading are switched off so the parser only builds
     * the tree; allow-java-encodings lets Java encoding names in the XML declaration be accepted.
     */
    private SAXParserFactory getSAXParserFactory() throws SAXNotRecognizedException,
            SAXNotSupportedException, ParserConfigurationException
    {
        if (saxParserFactory == null)
        {
            saxParserFactory = SAXParserFactory.newInstance();
            saxParserFactory.setFeature(FEATURE_XML_VALIDATION, false);
            saxParserFactory.setFeature(FEATURE_SCHEMA, false);
            saxParserFactory.setFeature(FEATURE_SCHEMA_FULL_CHECKING, false);
            saxParserFactory.setFeature(FEATURE_LOAD_DTD, false);
            saxParserFactory.setFeature(FEATURE_LOAD_EXTERNAL_DTD, false);
            saxParserFactory.setFeature(FEATURE_CONTINUE_AFTER_ERROR, false);
            saxParserFactory.setFeature(FEATURE_ALLOW_JAVA_ENCODINGS, true);
            saxParserFactory.setNamespaceAware(true);
            saxParserFactory.setValidating(false);
        }
        return saxParserFactory;
    }
}
