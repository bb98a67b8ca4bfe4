/*
 * Scans a message's payload, its packaging envelope for inbound messages, and each of its
 * attachments by streaming each file to an ICAP scan engine, then reacts to each result according
 * to pipeline options of the message's agreement. initFilter must run first: it builds the scan
 * engine from numbered server properties, and when it finds none it empties the static option list
 * for every instance. doFilter reads the options, calls scanFile per file and passes each result
 * to processResult, which logs it and, for infections or fatal communication errors, calls
 * handleInfected. handleInfected may mark the content for deletion, redirect an inbound message to
 * another adapter, and throw VirusDetectedException to stop processing.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.common.util.Properties;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.antivirus.icap.Policy;
import de.seldadex.xmlpipe.messenger.filter.antivirus.icap.Result;
import de.seldadex.xmlpipe.messenger.filter.antivirus.icap.ScanEngine;
import de.seldadex.xmlpipe.messenger.filter.antivirus.icap.ScanEngineInfo;
import de.seldadex.xmlpipe.messenger.filter.antivirus.icap.ScanException;
import de.seldadex.xmlpipe.messenger.filter.antivirus.icap.StreamScanRequestImpl;
import de.seldadex.xmlpipe.messenger.filter.antivirus.icap.ThreatInfo;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.springframework.context.ApplicationContext;

/**
 * Sends the content of a message to a configured virus scan server via ICAP.
 */
public class VirusCheckFilter extends BaseFilter<IFilterPlugin>
{
  /**
   * Value of the DeliverToAdapter option meaning keep the current adapter; doFilter maps it to
   * null.
   */
  private static final String DEFAULT = "DEFAULT";

  private static final String TRUE = "true";

  private static final String ANTIVIRUS_COMMUNICATION_ERROR_FATAL = "/antivirus/CommunicationErrorFatal";

  private static final String ANTIVIRUS_DELIVER_TO_ADAPTER = "/antivirus/DeliverToAdapter";

  private static final String ANTIVIRUS_ARCHIVE_ON_VIRUS = "/antivirus/ArchiveOnVirus";

  private static final String ANTIVIRUS_NOTIFIY_ADAPTER_ON_VIRUS = "/antivirus/NotifiyAdapterOnVirus";

  private static final String ANTIVIRUS_NOTIFIY_SENDER_ON_VIRUS = "/antivirus/NotifiySenderOnVirus";

  private static final String ANTIVIRUS = "/antivirus";

  /**
   * Static and so shared by all instances; initFilter replaces it with an empty array when no scan
   * servers are configured, which hides every option of this filter.
   */
  private static UIOption[] OPTIONS;

  // this is the first option:
  // a flag to enable or disable this whole filter
  static
  {
    UIOption enable = null;
    enable = new UIOption(
                          "pipelineOption.filter.antivirus",
                          ANTIVIRUS,
                          "boolean",
                          Boolean.TRUE.toString(),
                          "help_header_antivirus",
                          "pipelineOption.filter.antivirus",
                          "pipelineOption.agreement.help.filter.antivirus",
                          "pipelineOption.agreement.help.filter.antivirus",
                          UIOption.NONE);

    UIOption communicationErrorHandling = new UIOption(
                                                       "pipelineOption.filter.antivirus.communicationErrorIsFatal",
                                                       ANTIVIRUS_COMMUNICATION_ERROR_FATAL,
                                                       "boolean",
                                                       Boolean.FALSE.toString(),
                                                       "help_header_antivirus_comm",
                                                       "pipelineOption.filter.antivirus.communicationErrorIsFatal",
                                                       "pipelineOption.agreement.help.filter.antivirus.communicationErrorIsFatal",
                                                       "pipelineOption.agreement.help.filter.antivirus.communicationErrorIsFatal",
                                                       UIOption.NONE);

    UIOption notifySenderOnVirus = new UIOption(
                                                "pipelineOption.filter.antivirus.notifySenderOnVirus",
                                                ANTIVIRUS_NOTIFIY_SENDER_ON_VIRUS,
                                                "boolean",
                                                Boolean.FALSE.toString(),
                                                "help_header_antivirus_notifySender",
                                                "pipelineOption.filter.antivirus.notifySenderOnVirus",
                                                "pipelineOption.agreement.help.filter.antivirus.notifySenderOnVirus",
                                                "pipelineOption.agreement.help.filter.antivirus.notifySenderOnVirus",
                                                UIOption.NONE);

    // Shown only for inbound messages, matching doFilter, which reads this option only when the
    // message is inbound.
    notifySenderOnVirus.setVisibility(UIOption.VISIBILITY.INBOUND);

    UIOption notifyAdapterOnVirus = new UIOption(
                                                 "pipelineOption.filter.antivirus.notifyAdapterOnVirus",
                                                 ANTIVIRUS_NOTIFIY_ADAPTER_ON_VIRUS,
                                                 "boolean",
                                                 Boolean.TRUE.toString(),
                                                 "help_header_antivirus_notifyAdapter",
                                                 "pipelineOption.filter.antivirus.notifyAdapterOnVirus",
                                                 "pipelineOption.agreement.help.filter.antivirus.notifyAdapterOnVirus",
                                                 "pipelineOption.agreement.help.filter.antivirus.notifyAdapterOnVirus",
                                                 UIOption.NONE);

    // Shown only for outbound messages, the only direction in which doFilter reads this option.
    notifyAdapterOnVirus.setVisibility(UIOption.VISIBILITY.OUTBOUND);

    UIOption archiveOnVirus = new UIOption(
                                           "pipelineOption.filter.antivirus.archiveOnVirus",
                                           ANTIVIRUS_ARCHIVE_ON_VIRUS,
                                           "boolean",
                                           Boolean.FALSE.toString(),
                                           "help_header_antivirus_archive",
                                           "pipelineOption.filter.antivirus.archiveOnVirus",
                                           "pipelineOption.agreement.help.filter.antivirus.archiveOnVirus",
                                           "pipelineOption.agreement.help.filter.antivirus.archiveOnVirus",
                                           UIOption.NONE);

    // A list option offering DEFAULT and QUARANTINE; any value other than DEFAULT is used directly
    // as the new adapter id of an inbound infected message.
    UIOption deliverToAdapter = new UIOption(
                                             "pipelineOption.filter.antivirus.deliverToAdapterOnVirus",
                                             ANTIVIRUS_DELIVER_TO_ADAPTER,
                                             "list",
                                             DEFAULT + ",QUARANTINE",
                                             "help_header_antivirus_deliverToAdapter",
                                             "pipelineOption.filter.antivirus.deliverToAdapterOnVirus",
                                             "pipelineOption.agreement.help.filter.antivirus.deliverToAdapterOnVirus",
                                             "pipelineOption.agreement.help.filter.antivirus.deliverToAdapterOnVirus",
                                             UIOption.NONE);

    deliverToAdapter.setVisibility(UIOption.VISIBILITY.INBOUND);

    OPTIONS = new UIOption[] {enable, communicationErrorHandling, notifySenderOnVirus, notifyAdapterOnVirus,archiveOnVirus, deliverToAdapter};

  }

  /**
   * Set only by initFilter when at least one server is configured; doFilter returns without
   * scanning while it is null.
   */
  private ScanEngine _scanEngine;

  public VirusCheckFilter(final MessengerLog messengerLog,
                          final UIConfig uiConfig,
                          final ApplicationContext applicationContext)
  {
    super("VirusCheckFilter", messengerLog, uiConfig, applicationContext);
  }

  @Override
  protected Class<IFilterPlugin> getFilterPluginClass()
  {
    return null;
  }

  @Override
  public void doFilter(final XpMessage xpm) throws BaseFilterException
  {
    // Each flag stays false when its option is missing, because the catch blocks below leave it
    // untouched.
    boolean archiveInfected = false;
    boolean abortOnInfected = false;
    boolean communicationErrorIsFatal = false;

    Result result = null;
    String destinationAdapter = null;

    // Without a content reference there is nothing to scan, so the message passes unchanged.
    if (xpm.getCurrentContentReference() == null)
    {
      if (getLogger().isDebugEnabled())
      {
        getLogger().debug("No payload to be checked");
      }
      return;
    }

    String antivirusFlag = null;
    try
    {
      antivirusFlag = xpm.getCommunication()
                         .getPipelineOptionValueForMessage(ANTIVIRUS, xpm.getSchemaLocation());
    }
    catch (OptionNotFoundException e)
    {
      // option not set.
    }

    // A missing option leaves the flag null, so the filter is off unless the option is set to
    // true, in any letter case.
    if (!TRUE.equalsIgnoreCase(antivirusFlag))
    {
      if (getLogger().isDebugEnabled())
      {
        getLogger().debug("virus check not enabled in agreement");
      }
      return;
    }

    // No engine means initFilter found no servers or has not run; the message is logged with code
    // 213 and continues unscanned.
    if (_scanEngine == null)
    {
      messageLog(213, xpm.getDatabaseId(), xpm.getMessageId(), "no virus scan server configured.");
      return;
    }

    try
    {
      String archiveFlag = xpm.getCommunication()
                              .getPipelineOptionValueForMessage(ANTIVIRUS_ARCHIVE_ON_VIRUS,
                                                                xpm.getSchemaLocation());

      archiveInfected = TRUE.equalsIgnoreCase(archiveFlag);
    }
    catch (OptionNotFoundException e)
    {
      // option not set.
    }

    try
    {
      String communicationFlag = xpm.getCommunication()
                                    .getPipelineOptionValueForMessage(ANTIVIRUS_COMMUNICATION_ERROR_FATAL,
                                                                      xpm.getSchemaLocation());

      communicationErrorIsFatal = TRUE.equalsIgnoreCase(communicationFlag);
    }
    catch (OptionNotFoundException e)
    {
      // option not set.
    }

    try
    {
      destinationAdapter = xpm.getCommunication()
                              .getPipelineOptionValueForMessage(ANTIVIRUS_DELIVER_TO_ADAPTER,
                                                                xpm.getSchemaLocation());

      // DEFAULT becomes null, which makes handleInfected keep the current adapter; a missing
      // option instead yields the adapter id NullAdapter.
      if (DEFAULT.equals(destinationAdapter))
      {
        destinationAdapter = null;
      }
    }
    catch (OptionNotFoundException e1)
    {
      destinationAdapter = "NullAdapter";
    }

    // The option that decides whether an infection aborts processing depends on direction:
    // NotifiyAdapterOnVirus for outbound, NotifiySenderOnVirus for inbound.
    if (!xpm.isInbound())
    {
      try
      {
        String abortFlag = xpm.getCommunication()
                              .getPipelineOptionValueForMessage(ANTIVIRUS_NOTIFIY_ADAPTER_ON_VIRUS,
                                                                xpm.getSchemaLocation());

        abortOnInfected = TRUE.equalsIgnoreCase(abortFlag);
      }
      catch (OptionNotFoundException e)
      {
        // option not set.
      }
    }

    if (xpm.isInbound())
    {
      try
      {
        String abortFlag = xpm.getCommunication()
                              .getPipelineOptionValueForMessage(ANTIVIRUS_NOTIFIY_SENDER_ON_VIRUS,
                                                                xpm.getSchemaLocation());

        abortOnInfected = TRUE.equalsIgnoreCase(abortFlag);
      }
      catch (OptionNotFoundException e)
      {
        // option not set.
      }
    }

    try
    {
      // Files are scanned in order: payload, then the envelope for inbound messages, then
      // attachments; the first VirusDetectedException stops the remaining files from being
      // scanned.
      result = scanFile(xpm.getCurrentContentReference(), xpm.getDatabaseId());
      processResult(result,
                    xpm,
                    xpm.getCurrentContentReference(),
                    destinationAdapter,
                    archiveInfected,
                    abortOnInfected,
                    communicationErrorIsFatal);

      if (xpm.isInbound())
      {
        // for inbound messages we scan the envelope too
        File envelope = new File(xpm.getCurrentContentReferenceFolder(), "packaging_envelope.xml");
        // The envelope is expected as packaging_envelope.xml beside the content; if it cannot be
        // opened, scanFile returns null and the file follows the communication-error rules.
        result = scanFile(envelope, xpm.getDatabaseId());
        processResult(result, xpm, envelope, destinationAdapter, archiveInfected, abortOnInfected, communicationErrorIsFatal);
      }

      // check attachments
      for (Iterator<XpMessageAttachment> attachements = xpm.getAttachmentIterator(); attachements.hasNext();)
      {
        XpMessageAttachment xpMessageAttachment = attachements.next();
        result = scanFile(xpMessageAttachment.getAttachment(), xpm.getDatabaseId());
        processResult(result,
                      xpm,
                      xpMessageAttachment.getAttachment(),
                      destinationAdapter,
                      archiveInfected,
                      abortOnInfected,
                      communicationErrorIsFatal);
      }

    }
    catch (VirusDetectedException e)
    {
      // processResult has already logged the file under its own code; this adds a 543 entry with
      // the name carried by the exception before rethrowing, also when the trigger was a fatal
      // communication error.
      messageLog(543, xpm.getDatabaseId(), xpm.getMessageId(), e.getInfectedFileName());
      throw e;
    }

  }

  /**
   * Maps one scan result to log entries and, for infections or fatal communication errors, to
   * handleInfected. A null result comes from scanFile whenever opening, sending or finishing
   * failed.
   */
  private void processResult(final Result result,
                             final XpMessage xpm,
                             final File file,
                             final String destinationAdapter,
                             final boolean archiveInfected,
                             final boolean abortOnInfected,
                             final boolean communicationErrorIsFatal) throws VirusDetectedException
  {
    if (result == null)
    {
      messageLog(213, xpm.getDatabaseId(), xpm.getMessageId(), file.getName());

      // With CommunicationErrorIsFatal set, an unscannable file is handled exactly like an
      // infected one; otherwise only code 213 is logged and processing goes on.
      if (communicationErrorIsFatal)
      {
        handleInfected(xpm, destinationAdapter, archiveInfected, abortOnInfected, file.getName());

      }

      return;
    }

    switch (result.getStatus())
    {
      case CLEAN:
        if (getLogger().isTraceEnabled())
        {
          getLogger().trace("no virus found in " + file.getName());
        }
        messageLog(107, xpm.getDatabaseId(), xpm.getMessageId(), file.getName());
        break;

      case NO_AV_LICENSE:
      case INTERNAL_SERVER_ERROR:
        getLogger().error("virus server reported an error: " + result.getStatus().toString());
        messageLog(213, xpm.getDatabaseId(), xpm.getMessageId(), file.getName());
        if (communicationErrorIsFatal)
        {
          handleInfected(xpm, destinationAdapter, archiveInfected, abortOnInfected, file.getName());
        }
        break;

      // A replaced and an unrepaired infection are handled alike; because scanFile discards
      // whatever the request writes to its output stream, the stored file is not replaced by
      // repaired content.
      case INFECTED_REPLACED:
      case INFECTED_UNREPAIRED:
        getLogger().error("virus server detected a virus: " + result.getStatus().toString());
        // getThreatInfo may return null, which the loop condition guards; each entry is logged
        // with its category and violation name.
        ThreatInfo info[] = result.getThreatInfo();
        for (int i = 0; info != null && i < info.length; i++)
        {
          getLogger().error("ThreatInfo: " + info[i].getThreatCategory() + " - " + info[i].getViolationName());
        }
        messageLog(543, xpm.getDatabaseId(), xpm.getMessageId(), file.getName());
        handleInfected(xpm, destinationAdapter, archiveInfected, abortOnInfected, file.getName());

        break;

      // Any other status only logs a warning and lets the message continue as if clean, without a
      // message log entry.
      default:
        getLogger().warn("unknown result from virus scan server:" + result.getStatus());
        break;
    }
  }

  /**
   * Handles infected messages.
   * 
   * @param xpm message to be handled
   * @param destinationAdapter data will be moved from the current adapter to
   *          this, if it is != null
   * @param archiveInfected if the files should be archived
   * @param abortOnInfected if the content processing should be aborted
   * @param file the name of the infected file
   * @throws VirusDetectedException in case a virus is detected
   */
  private void handleInfected(final XpMessage xpm,
                              final String destinationAdapter,
                              final boolean archiveInfected,
                              final boolean abortOnInfected,
                              final String file) throws VirusDetectedException
  {
    // The empty delete-all.tmp file in the content folder marks the content as not to be archived;
    // createNewFile returns false without error if it already exists, and an IOException is only
    // logged.
    if (!archiveInfected)
    {
      try
      {
        File deleteFlag = new File(xpm.getCurrentContentReferenceFolder(), "delete-all.tmp");
        deleteFlag.createNewFile();

        if (getLogger().isTraceEnabled())
        {
          getLogger().trace("'dont archive' flag file created:" + deleteFlag);
        }

      }
      catch (IOException e)
      {
        getLogger().error("'dont archive' flag file could not be created:" + e.toString());
      }
    }

    // Redirection applies only to inbound messages; for outbound ones destinationAdapter is
    // ignored.
    if (xpm.isInbound() && destinationAdapter != null)
    {
      xpm.setAdapterId(destinationAdapter);

      if (getLogger().isTraceEnabled())
      {
        getLogger().trace("destination adapter changed to :" + destinationAdapter);
      }
    }

    // Thrown last, so the delete marker and adapter change are already in place when doFilter
    // catches the exception.
    if (abortOnInfected)
    {
      if (getLogger().isTraceEnabled())
      {
        getLogger().trace("content processing aborted due to infection.");
      }
      throw new VirusDetectedException(file);
    }

  }

  /**
   * Does the actual scan on a file.
   * 
   * @param fileForScan the file to be checked
   * @param databaseId database id of the message, used for logging
   * @return Result with the scan result
   */
  private Result scanFile(final File fileForScan, final long databaseId)
  {
    // Stays null on any exception, including the ScanException caught below; processResult treats
    // null as a communication error.
    Result result = null;
    FileInputStream fin = null;
    try
    {

      byte buff[] = new byte[8192];
      fin = new FileInputStream(fileForScan);
      // The file name serves as both identifiers of the request, and output goes to a null stream,
      // so only the status and threat info in the Result are kept.
      StreamScanRequestImpl streamScanReq = _scanEngine.createStreamScanRequestImpl(fileForScan.getName(),
                                                                                    fileForScan.getName(),
                                                                                    OutputStream.nullOutputStream(),
                                                                                    Policy.SCANREPAIR);

      // bytesToRead counts down from the length at this moment; the loop stops when it reaches
      // zero or at end of stream, so bytes appended later are not sent.
      long bytesToRead = fileForScan.length();

      if (getLogger().isTraceEnabled())
      {
        getLogger().trace("sending " + fileForScan + " to virus scan server (" + bytesToRead + " bytes)");
      }

      int buffCapRead = buff.length;
      int bytesRead = 0;

      // Each chunk is at most 8192 bytes. Example: a 20000-byte file is sent as 8192, 8192 and
      // 3616 bytes. An empty file runs once with a zero-length read and sends one empty array.
      do
      {
        if (bytesToRead >= buffCapRead)
        {
          buffCapRead = buff.length;
        }
        else
        {
          buffCapRead = (int) bytesToRead;
        }

        // A fresh array per chunk, so each sent array holds exactly the bytes read.
        buff = new byte[buffCapRead];
        bytesRead = fin.read(buff, 0, buffCapRead);
        if (bytesRead < 0)
        {
          break;
        }
        // A short read trims the array so the server receives only bytes actually read; the
        // remaining count then shrinks by that amount and the loop reads again.
        if (bytesRead < buffCapRead)
        {
          buff = Arrays.copyOf(buff, bytesRead);
        }

        streamScanReq.send(buff);
        bytesToRead = bytesToRead - bytesRead;
      }
      while (bytesToRead > 0);

      // finish yields the overall Result only after all chunks were sent.
      result = streamScanReq.finish();

    }
    catch (ScanException se)
    {
      getLogger().error("error while sending to scan server: " + se.getMessage());
      return result;

    }
    catch (Throwable e)
    {
      getLogger().error(e.toString());
      return result;
    }
    finally
    {
      // Runs on every path, including the returns in the catch blocks, so the file handle is
      // closed.
      closeStream(fin);
    }

    return result;
  }

  /**
   * Closes quietly: a null stream, left by a failed open, is skipped and a close failure is
   * ignored.
   */
  private void closeStream(final InputStream fin)
  {
    try
    {
      if (fin != null)
      {
        fin.close();
      }
    }
    catch (IOException e)
    {
    }
  }

  @Override
  public UIOption[] getUIOptions()
  {
    return OPTIONS;
  }

  /**
   * Must run before doFilter; it creates the scan engine used by every later scan.
   */
  @Override
  public void initFilter() throws BaseFilterException
  {
    super.initFilter();
    ArrayList<ScanEngineInfo> scanEnginesForScanning = new ArrayList<>();

    // load the antivirus properties
    final Properties properties = new Properties("callalor-antivirus");

    // Keys virusscan-server.1, virusscan-server.2 and so on are read until one is absent; an empty
    // value is skipped without ending the search.
    int count = 1;
    String server = null;
    do
    {
      server = properties.getProperty("virusscan-server." + (count++));
      if (server != null && server.length() > 0)
      {
        // Only host:port with exactly one colon is accepted, e.g. scanner:1344 gives host scanner
        // and port 1344; other forms are skipped silently, and a non-numeric port makes
        // Integer.parseInt throw NumberFormatException out of this method before the try below.
        String[] parts = server.split(":");
        if (parts.length == 2)
        {
          ScanEngineInfo engine = new ScanEngineInfo(parts[0], Integer.parseInt(parts[1]));
          scanEnginesForScanning.add(engine);
        }
      }
    }
    while (server != null);

    try
    {
      // Emptying the static OPTIONS removes the filter's options for every instance, while
      // _scanEngine stays null so doFilter logs and skips.
      if (scanEnginesForScanning.isEmpty())
      {
        getLogger().warn("No Virusscan servers defined in callalor-antivirus-custom.properties");

        // if no servers defined in the properties file then dont use the filter
        OPTIONS = new UIOption[0];
      }
      else
      {
        _scanEngine = ScanEngine.createScanEngine(scanEnginesForScanning);
      }
    }
    catch (Exception e)
    {
      // Any failure creating the engine is wrapped with code -1, so initialisation fails instead
      // of leaving the filter without an engine.
      throw new BaseFilterException(-1, "VirusCheckFilter cannot initialise: " + e.getMessage());
    }

  }
}
