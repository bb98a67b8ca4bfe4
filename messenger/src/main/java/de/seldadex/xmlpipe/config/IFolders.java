package de.seldadex.xmlpipe.config;

import java.io.File;

/**
 * Folders configuration getter. All possible folders, which may be configured
 * for the messenger are provided.
 */
public interface IFolders
{
  /**
   * Outbound folder storage representation
   */
  String OUTBOUND = "outbound";

  /**
   * Inbound folder storage representation
   */
  String INBOUND = "inbound";

  /**
   * Archive folder storage representation
   */
  String FOLDER_ARCHIVE = "$ARCHIVE";

  /**
   * Archive failed folder storage representation
   */
  String FOLDER_ARCHIVE_FAILED = "$ARCHIVE_FAILED";

  /**
   * Work folder storage representation
   */
  String FOLDER_WORK = "$WORK";

  /**
   * Work inbound folder storage representation
   */
  String FOLDER_WORK_INBOUND = "$WORK/Inbound";

  /**
   * Work outbound folder storage representation
   */
  String FOLDER_WORK_OUTBOUND = "$WORK/Outbound";

  /**
   * Packed configs folder
   */
  String PACKED_CONFIGS_FOLDER = "PackedConfigs";

  /**
   * Packed logs folder
   */
  String PACKED_LOGS_FOLDER = "PackedLogs";

  /**
   * Returns the archive folder.
   *
   * @return Archive folder
   */
  File getArchiveFolder();

  /**
   * Returns the archive failed folder.
   *
   * @return Archive failed folder
   */
  File getArchiveFailedFolder();

  /**
   * Returns the work folder.
   *
   * @return Work folder
   */
  File getWorkFolder();

  /**
   * Returns the work inbound folder.
   *
   * @return Work inbound folder
   */
  File getWorkInboundFolder();

  /**
   * Returns the work outbound folder.
   *
   * @return Work outbound folder
   */
  File getWorkOutboundFolder();

  /**
   * Returns the packed config folder.
   *
   * @return Packed config folder
   */
  File getPackedConfigFolder();

  /**
   * Returns the packed logs folder.
   *
   * @return Packed logs folder
   */
  File getPackedLogsFolder();

  /**
   * Converts a folder to the representation which can be stored in the database.
   *
   * @param folder
   *          Folder to convert
   * @return The storage representation, may be <code>null</code> depending on
   *         folder
   */
  String convertFolderToString(File folder);

  /**
   * Converts a string representation of a folder which is stored in the database
   * to a real folder.
   *
   * @param folderStr
   *          String presentation of folder
   * @return The real folder or <code>null</code> if folderStr is null.
   */
  File convertStringToFolder(String folderStr);
}
