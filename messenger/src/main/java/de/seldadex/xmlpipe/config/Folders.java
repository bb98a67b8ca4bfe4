/*
 * Resolves the messenger's work, archive, archive-failed, packed-config and packed-log folders,
 * and creates the missing folders among them along with the partner profile and agreement config
 * folders. It also translates between absolute folder paths and placeholder strings such as
 * "$ARCHIVE/in" for storage. init runs after construction and must complete before the conversion
 * methods are used, because they dereference the folder fields it assigns. It ends by registering
 * this instance with FoldersProvider, so static callers start using it. A ReloadConfiguration
 * event that reports a changed messenger config reruns init, which reassigns every folder field.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.events.ReloadConfiguration;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Implementation of IFolders interface.
 */
public class Folders implements IFolders, ApplicationListener
{
  /**
   * Logger
   */
  private static final Logger LOG = LogManager.getLogger("Messenger.Folders");

  /**
   * Matches a single backslash, so that stored folder strings built on Windows always use forward
   * slashes.
   */
  static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\\\");

  /**
   * Work folder
   */
  private File _workFolder;

  /**
   * Work inbound folder
   */
  private File _workInboundFolder;

  /**
   * Work outbound folder
   */
  private File _workOutboundFolder;

  /**
   * Archive folder
   */
  private File _archiveFolder;

  /**
   * Archive failed folder
   */
  private File _archiveFailedFolder;

  /**
   * Packed config folder
   */
  private File _packedConfigFolder;

  /**
   * Packed logs folder
   */
  private File _packedLogsFolder;

  /**
   * Server configuration
   */
  private final IServerConfigBean _serverConfig;

  /**
   * Messenger configuration
   */
  private final MessengerConfig _messengerConfig;

  /**
   * Creates a Folders instance
   *
   * @param serverConfig
   *          Server configuration
   * @param messengerConfig
   *          Messenger configuration
   */
  public Folders(final IServerConfigBean serverConfig, final MessengerConfig messengerConfig)
  {
    _serverConfig = serverConfig;
    _messengerConfig = messengerConfig;
  }

  /**
   * Runs once after the constructor has set both configs, which every init step reads.
   */
  @PostConstruct
  public void init() throws Exception
  {
    initWorkFolders();
    initAgreementFolders();
    initProfileFolders();
    initArchiveFolder();
    // Must stay after initWorkFolders, because both packed folders are built under getWorkFolder()
    // and would otherwise be resolved against a null or stale work folder.
    initPackedConfigFolder();
    initPackedLogFolder();
    // Registration comes last, so the provider is handed this instance only after every folder
    // field has been assigned; until then FoldersProvider falls back to plain absolute paths.
    FoldersProvider.setFolders(this);
  }

  private void initPackedConfigFolder()
  {
    _packedConfigFolder = new File(getWorkFolder(), PACKED_CONFIGS_FOLDER);
    if (!_packedConfigFolder.exists())
    {
      _packedConfigFolder.mkdirs();
    }
  }

  private void initPackedLogFolder()
  {
    _packedLogsFolder = new File(getWorkFolder(), PACKED_LOGS_FOLDER);
    if (!_packedLogsFolder.exists())
    {
      _packedLogsFolder.mkdirs();
    }
  }

  private void initArchiveFolder() throws IOException, JAXBException
  {
    // The archive folders are only resolved through the server config here; unlike the work and
    // packed folders, they are not created.
    _archiveFolder = _serverConfig.getRealFile(_messengerConfig.getArchiveFolder());
    _archiveFailedFolder = _serverConfig.getRealFile(_messengerConfig.getArchiveFailedFolder());
  }

  private void initWorkFolders() throws IOException, JAXBException
  {
    // A cluster-wide work folder given as a system property overrides the configured one; the
    // default "none" marks the property as absent and selects the configured path.
    String workFolder = System.getProperty("callalor.messenger.cluster.workfolder", "none");

    if ("none".equals(workFolder))
    {
      _workFolder = _serverConfig.getRealFile(_messengerConfig.getWorkFolder());
    }
    else
    {
      _workFolder = new File(workFolder);
    }

    _workInboundFolder = new File(_workFolder, "Inbound");
    // mkdirs also creates any missing parent folders and leaves existing folders untouched, so
    // calling init repeatedly is harmless.
    _workInboundFolder.mkdirs();

    _workOutboundFolder = new File(_workFolder, "Outbound");
    _workOutboundFolder.mkdirs();
  }

  private void initProfileFolders() throws Exception
  {
    // The profile folder is created before its private subfolder, which nests inside it;
    // agreements follow the same two-level pattern.
    File profilesFolder = new File(_serverConfig.getConfigFolder(), Profiles.CONFIG_PARTNERPROFILES);

    if (!profilesFolder.exists())
    {
      profilesFolder.mkdirs();
    }

    File privateProfilesFolder = new File(profilesFolder, Profiles.PRIVATE_PROFILE_SUBFOLDER);

    if (!privateProfilesFolder.exists())
    {
      privateProfilesFolder.mkdirs();
    }
  }

  private void initAgreementFolders() throws Exception
  {
    File agreementsFolder = new File(_serverConfig.getConfigFolder(), Agreements.CONFIG_PARTNER_AGREEMENTS);
    if (!agreementsFolder.exists())
    {
      agreementsFolder.mkdirs();
    }

    File agreementsPrivateFolder = new File(agreementsFolder, Agreements.AGREEMENT_PRIVATE_FOLDER);
    if (!agreementsPrivateFolder.exists())
    {
      agreementsPrivateFolder.mkdirs();
    }
  }

  @Override
  public String convertFolderToString(final File folder)
  {
    if (folder == null)
    {
      return null;
    }

    // Each root is tested for an exact match and then for a prefix followed by File.separator, so
    // "/srv/arc2" is not taken as lying inside "/srv/arc". Archive roots are tested before work
    // roots, so an archive folder placed inside the work folder is still stored as $ARCHIVE. For
    // example, with archive "/srv/arc", the path "/srv/arc/in/x" keeps "/in/x" and becomes
    // "$ARCHIVE/in/x".
    String folderStr = folder.getAbsolutePath();
    String archiveFolder = getArchiveFolder().getAbsolutePath();
    String archiveFailedFolder = getArchiveFailedFolder().getAbsolutePath();
    String workInboundFolder = getWorkInboundFolder().getAbsolutePath();
    String workOutboundFolder = getWorkOutboundFolder().getAbsolutePath();
    String workFolder = getWorkFolder().getAbsolutePath();

    // The length comparison is a cheap pre-test before the full string comparison.
    if ((folderStr.length() == archiveFolder.length()) && folderStr.equals(archiveFolder))
    {
      folderStr = FOLDER_ARCHIVE;
    }
    else if ((folderStr.length() > archiveFolder.length()) && folderStr.startsWith(archiveFolder + File.separator))
    {
      folderStr = folderStr.substring(archiveFolder.length());
      folderStr = FOLDER_ARCHIVE + folderStr;
    }
    else if ((folderStr.length() == archiveFailedFolder.length()) && folderStr.equals(archiveFailedFolder))
    {
      folderStr = FOLDER_ARCHIVE_FAILED;
    }
    else if ((folderStr.length() > archiveFailedFolder.length()) && folderStr.startsWith(archiveFailedFolder + File.separator))
    {
      folderStr = folderStr.substring(archiveFailedFolder.length());
      folderStr = FOLDER_ARCHIVE_FAILED + folderStr;
    }
    else if ((folderStr.length() == workInboundFolder.length()) && folderStr.equals(workInboundFolder))
    {
      folderStr = FOLDER_WORK_INBOUND;
    }
    else if ((folderStr.length() > workInboundFolder.length()) && folderStr.startsWith(workInboundFolder + File.separator))
    {
      folderStr = folderStr.substring(workInboundFolder.length());
      folderStr = FOLDER_WORK_INBOUND + folderStr;
    }
    else if ((folderStr.length() == workOutboundFolder.length()) && folderStr.equals(workOutboundFolder))
    {
      folderStr = FOLDER_WORK_OUTBOUND;
    }
    else if ((folderStr.length() > workOutboundFolder.length()) && folderStr.startsWith(workOutboundFolder + File.separator))
    {
      folderStr = folderStr.substring(workOutboundFolder.length());
      folderStr = FOLDER_WORK_OUTBOUND + folderStr;
    }
    else if ((folderStr.length() == workFolder.length()) && folderStr.equals(workFolder))
    {
      folderStr = FOLDER_WORK;
    }
    else if ((folderStr.length() > workFolder.length()) && folderStr.startsWith(workFolder + File.separator))
    {
      folderStr = folderStr.substring(workFolder.length());
      folderStr = FOLDER_WORK + folderStr;
    }

    // A path under none of the roots stays absolute and only has its backslashes replaced; on
    // Windows, "C:\arc\in" under archive "C:\arc" becomes "$ARCHIVE/in".
    Matcher matcher = SEPARATOR_PATTERN.matcher(folderStr);
    return matcher.replaceAll("/");
  }

  @Override
  public File convertStringToFolder(final String folderStr)
  {
    if (folderStr == null)
    {
      return null;
    }

    String folder = folderStr;

    // "$ARCHIVE_FAILED" is tested before "$ARCHIVE" because it starts with that text. In the other
    // order, "$ARCHIVE_FAILED/x" would resolve to the archive folder plus "_FAILED/x".
    if (folderStr.startsWith(FOLDER_ARCHIVE_FAILED))
    {
      folder = folderStr.substring(FOLDER_ARCHIVE_FAILED.length());
      folder = getArchiveFailedFolder().getAbsolutePath() + folder;
    }
    else if (folderStr.startsWith(FOLDER_ARCHIVE))
    {
      folder = folderStr.substring(FOLDER_ARCHIVE.length());
      folder = getArchiveFolder().getAbsolutePath() + folder;
    }
    else if (folderStr.startsWith(FOLDER_WORK_INBOUND))
    {
      folder = folderStr.substring(FOLDER_WORK_INBOUND.length());
      folder = getWorkInboundFolder().getAbsolutePath() + folder;
    }
    else if (folderStr.startsWith(FOLDER_WORK_OUTBOUND))
    {
      folder = folderStr.substring(FOLDER_WORK_OUTBOUND.length());
      folder = getWorkOutboundFolder().getAbsolutePath() + folder;
    }
    else if (folderStr.startsWith(FOLDER_WORK))
    {
      folder = folderStr.substring(FOLDER_WORK.length());
      folder = getWorkFolder().getAbsolutePath() + folder;
    }

    // The rebuilt string may mix the platform separator with the stored forward slashes, which
    // java.io.File accepts on Windows. A string without a known placeholder is used as a path
    // unchanged.
    return new File(folder);
  }

  @Override
  public File getArchiveFolder()
  {
    return _archiveFolder;
  }

  @Override
  public File getArchiveFailedFolder()
  {
    return _archiveFailedFolder;
  }

  @Override
  public File getWorkFolder()
  {
    return _workFolder;
  }

  @Override
  public File getWorkInboundFolder()
  {
    return _workInboundFolder;
  }

  @Override
  public File getWorkOutboundFolder()
  {
    return _workOutboundFolder;
  }

  /**
   * @return the packedConfigFolder
   */
  @Override
  public File getPackedConfigFolder()
  {
    return _packedConfigFolder;
  }

  /**
   * @return the packedLogsFolder
   */
  @Override
  public File getPackedLogsFolder()
  {
    return _packedLogsFolder;
  }

  @Override
  public void onApplicationEvent(ApplicationEvent event)
  {
    // Only reload events that flag a messenger config change rerun init. A failure is logged
    // rather than thrown, so fields assigned before the failing step keep their new values and
    // later ones keep the old.
    if (event instanceof ReloadConfiguration reloadConfig)
    {
      try
      {
        if (reloadConfig.isMessengerConfigChanged())
        {
          init();
        }
      }
      catch (Exception e)
      {
        LOG.error("Failed to re-initialise folders after configuration reload", e);
      }
    }
  }
}
