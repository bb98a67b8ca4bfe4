package de.seldadex.xmlpipe.config;

import java.io.File;
import java.util.Objects;

/**
 * Folder provider.
 */
public class FoldersProvider
{
  /**
   * Folders instance to use
   */
  private static IFolders folders;

  private FoldersProvider()
  {
    // Hidden
  }

  /**
   * Sets the folders instance to use
   *
   * @param folders
   *          the folders instance
   */
  public static void setFolders(IFolders folders)
  {
    FoldersProvider.folders = folders;
  }

  /**
   * Gets folders instance
   *
   * @return folders
   */
  public static IFolders getFolders()
  {
    return folders;
  }

  /**
   * Converts a folder to a string representation
   *
   * @param folder
   *          The folder
   * @return The string representation, may be <code>null</code> depending on
   *         folder
   */
  public static String convertFolderToString(File folder)
  {
    // A null folder gives null whether or not a Folders instance is registered.
    if (Objects.isNull(folder))
    {
      return null;
    }

    // Until Folders.init registers an instance, paths are stored as plain absolute paths, with no
    // placeholders.
    if (Objects.isNull(folders))
    {
      return folder.getAbsolutePath();
    }
    else
    {
      return folders.convertFolderToString(folder);
    }
  }

  /**
   * Converts a string representation to a folder
   *
   * @param folderStr
   *          The string representation
   * @return The folder or <code>null</code> if {@code folderStr} is null.
   */
  public static File convertStringToFolder(String folderStr)
  {
    if (Objects.isNull(folderStr))
    {
      return null;
    }

    // Without a registered instance, placeholder strings such as "$WORK/..." are not resolved and
    // become literal relative paths.
    if (Objects.isNull(folders))
    {
      return new File(folderStr);
    }
    else
    {
      return folders.convertStringToFolder(folderStr);
    }
  }
}
