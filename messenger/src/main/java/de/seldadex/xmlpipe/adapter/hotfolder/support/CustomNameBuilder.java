/*
 * Expands a name pattern such as '%sender%_%message_id%.xml' into a concrete string for one
 * back-end message. The constructor scans the pattern once and keeps the accepted placeholder
 * names, and build then replaces each with a value read from the message, the current time or a
 * processing directive. A supported placeholder whose message value is missing aborts with
 * BackEndMessageException, while a missing processing directive only logs a warning and becomes
 * empty. Text outside placeholders and unrecognised placeholders stay unchanged.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.support;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.Assert;

public class CustomNameBuilder
{
	public static final Logger LOG = LogManager.getLogger("HotFolder");

	public static final char BORDER_CHAR = '%';

	public static final String ORIGINAL_FILENAME = "original_filename";
	public static final String TIMESTAMP = "timestamp";
	public static final String TEST_FLAG = "test_flag";
	public static final String SCHEMA_SET = "schema_set";
	public static final String MESSAGE_TYPE = "message_type";
	public static final String MESSAGE_VERSION = "message_version";
	public static final String RECEIVER = "receiver";
	public static final String SENDER = "sender";
	public static final String CONVERSATION_ID = "conversation_id";
	public static final String MESSAGE_ID = "message_id";
	public static final String DATABASE_ID = "database_id";
	public static final String DEFAULT_EXTENSION = "default_extension";
	public static final String ORIGINAL_EXTENSION = "original_extension";
	public static final String PROCESSING_DIRECTIVE_PREFIX = "processing_directive_";
	public static final String CREATION_TIME_PREFIX = "creation_time_";

	/**
	 * Comma-separated list of the supported placeholders in alphabetical order, e.g.
	 * '%conversation_id%, %database_id%, ...'; the prefixed placeholder forms are not listed.
	 */
	public static final String PATTERN_VARIABLES;

	/**
	 * The TreeSet keeps names sorted, which fixes the order of PATTERN_VARIABLES.
	 */
	private static final SortedSet<String> SUPPORTED_PARAMETERS = new TreeSet<>();

	static
	{
		SUPPORTED_PARAMETERS.add(DATABASE_ID);
		SUPPORTED_PARAMETERS.add(MESSAGE_ID);
		SUPPORTED_PARAMETERS.add(CONVERSATION_ID);
		SUPPORTED_PARAMETERS.add(SENDER);
		SUPPORTED_PARAMETERS.add(RECEIVER);
		SUPPORTED_PARAMETERS.add(MESSAGE_TYPE);
		SUPPORTED_PARAMETERS.add(SCHEMA_SET);
		SUPPORTED_PARAMETERS.add(MESSAGE_VERSION);
		SUPPORTED_PARAMETERS.add(TIMESTAMP);
		SUPPORTED_PARAMETERS.add(TEST_FLAG);
		SUPPORTED_PARAMETERS.add(DEFAULT_EXTENSION);
		SUPPORTED_PARAMETERS.add(ORIGINAL_FILENAME);
		SUPPORTED_PARAMETERS.add(ORIGINAL_EXTENSION);

		final StringBuilder builder = new StringBuilder();
		for (final String param : SUPPORTED_PARAMETERS)
		{
			builder.append(createBorderedVariable(param)).append(", ");
		}
		// Each entry adds '%name%, ', so trim drops the final space and the substring below drops
		// the trailing comma.
		final String trimedString = builder.toString().trim();
		PATTERN_VARIABLES = trimedString.substring(0, trimedString.length() - 1);
	}

  /**
   * A placeholder is a '%'-bordered name that starts with a letter and may go on with letters,
   * digits, underscores, quotes, colons, dashes and dots, so date formats such as
   * creation_time_yyyy-MM-dd'T'HH:mm fit; spaces do not.
   */
  private static final Pattern FILE_NAME_PATTERN = Pattern.compile("%[a-zA-Z]+[a-zA-Z0-9_':\\-\\.]*%");
  private final String _patternValue;
  private final List<String> _variables;

  public CustomNameBuilder(final String patternValue) {
    this(patternValue, true);
  }

  public CustomNameBuilder(final String patternValue, final boolean forFilename) {
    _patternValue = patternValue;
    // The pattern is parsed once here; build only reads the resulting list for each message.
    _variables = parseVariables( _patternValue );

    if (forFilename) Assert.notNull(_variables, "Variables should not be null.");
  }

  // Collects the %...% placeholders that are supported or carry a known prefix.
  private List<String> parseVariables(final String filenamePattern) {
    final List<String> vars = new ArrayList<String>();
    final Matcher matcher = FILE_NAME_PATTERN.matcher( filenamePattern );
    while ( matcher.find() ) {
      final String variable = StringUtils.substring( filenamePattern, matcher.start() + 1, matcher.end() - 1 );
      // Supported names are kept once each, while prefixed names are added on every occurrence;
      // the first replaceAll already replaces all copies, so later passes find nothing. Example:
      // '%sender%-%sender%-%foo%' yields just [sender].
      if ((!vars.contains(variable) && SUPPORTED_PARAMETERS.contains(variable))
        || variable.startsWith(PROCESSING_DIRECTIVE_PREFIX)
        || variable.startsWith(CREATION_TIME_PREFIX))
      {
        vars.add( variable );
      }
    }
    return vars;
  }

  public String build(final BackEndMessage message) throws BackEndMessageException {
    // Read up front because original_filename and original_extension both derive from it;
    // 'in/order.xml' yields 'order' and 'xml'.
    final String filename = message.getProcessingDirectiveAsString("OriginalFilename");

    String name = _patternValue;
    if (_variables != null) {
      for (final String variable : _variables) {
        if (variable.equals(DATABASE_ID)) {
          if (message.getDatabaseId() == null) {
            throw new BackEndMessageException("Database Id is not set.");
          }
          // replaceAll swaps every occurrence of the placeholder, and quoteReplacement keeps
          // dollar signs and backslashes in message values literal instead of reading them as
          // group references.
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getDatabaseId()) );
        } else if (variable.equals(MESSAGE_ID)) {
          if (message.getTransferIDText() == null) {
            throw new BackEndMessageException("Message Id is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getTransferIDText()) );
        } else if (variable.equals(CONVERSATION_ID)) {
          if (message.getConversationIDText() == null) {
            throw new BackEndMessageException("Conversation Id is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getConversationIDText()) );
        } else if (variable.equals(SENDER)) {
          if (message.getSenderOrganisationText() == null) {
            throw new BackEndMessageException("Sender Id is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getSenderOrganisationText()) );
        } else if (variable.equals(RECEIVER)) {
          if (message.getReceiverOrganisationText() == null) {
            throw new BackEndMessageException("Receiver Id is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getReceiverOrganisationText()) );
        } else if (variable.equals(MESSAGE_TYPE)) {
          if (message.getMessageName() == null) {
            throw new BackEndMessageException("Message type is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getMessageName()) );
        } else if (variable.equals(SCHEMA_SET)) {
          if (message.getDTDSetText() == null) {
            throw new BackEndMessageException("Schema set is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getDTDSetText()) );
        } else if (variable.equals(MESSAGE_VERSION)) {
          if (message.getDTDVersionNumberText() == null) {
            throw new BackEndMessageException("Message version is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getDTDVersionNumberText()) );
        } else if (variable.equals(TIMESTAMP)) {
          // Milliseconds since the epoch at the moment of building, not the message creation time,
          // so each build call gives a new value.
          name = name.replaceAll( createBorderedVariable(variable), String.valueOf( new Date().getTime() ) );
        } else if (variable.equals(TEST_FLAG)) {
          if (message.getTestFlag() == null) {
            throw new BackEndMessageException("Test flag Id is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(message.getTestFlag()) );
        } else if (variable.equals(ORIGINAL_FILENAME)) {
          if (filename == null) {
            throw new BackEndMessageException("Original filename is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(FilenameUtils.getBaseName(filename)) );
        } else if (variable.equals(ORIGINAL_EXTENSION)) {
          if (filename == null) {
            throw new BackEndMessageException("Original filename is not set.");
          }
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(FilenameUtils.getExtension(filename)) );
        } else if (variable.equals(DEFAULT_EXTENSION)) {
          // Maps the message MIME type to an extension and keeps only the part after the last dot,
          // so the result carries no leading dot.
          name = name.replaceAll( createBorderedVariable(variable), Matcher.quoteReplacement(FilenameUtils.getExtension(MimeTypeMapper.getExtension(message.getMimeType()))) );
        } else if (variable.startsWith(PROCESSING_DIRECTIVE_PREFIX) && variable.length() > PROCESSING_DIRECTIVE_PREFIX.length()) {
            final String processingDirectiveKey = message.getProcessingDirectiveAsString(variable.substring(PROCESSING_DIRECTIVE_PREFIX.length()));
            final Optional<String> processingDirectiveValue = Optional.ofNullable(processingDirectiveKey);
            if (processingDirectiveValue.isEmpty()) {
              LOG.warn("{}: No processing directive found with the key '{}'.", message.getDatabaseId(), variable.substring(PROCESSING_DIRECTIVE_PREFIX.length()));
            }
            name = name.replaceAll(createBorderedVariable(variable), Matcher.quoteReplacement(processingDirectiveValue.orElse("")));
        } else if (variable.startsWith(CREATION_TIME_PREFIX) && variable.length() > CREATION_TIME_PREFIX.length()) {
            // The text after the prefix is the SimpleDateFormat pattern applied to the message
            // creation timestamp, e.g. '%creation_time_yyyyMMdd%' gives an eight-digit date; an
            // invalid pattern makes the constructor throw IllegalArgumentException.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(variable.substring(CREATION_TIME_PREFIX.length()));
            name = name.replaceAll(createBorderedVariable(variable), simpleDateFormat.format(new Date(message.getCreationTimestamp())));
        }
      }
    }
    return name;
  }

	/**
	 * Trims the name and wraps it in '%', so ' sender ' becomes '%sender%'; blank input returns
	 * null.
	 */
	public static String createBorderedVariable(final String variable)
	{
		if (StringUtils.isBlank(variable))
		{
			return null;
		}
		return BORDER_CHAR + variable.trim() + BORDER_CHAR;
	}

}
