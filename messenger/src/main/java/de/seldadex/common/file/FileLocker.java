package de.seldadex.common.file;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Locks the given File with an extra lock-File with filename appendix .lock. The lock-File stays in the path where the
 *  given File lies.
 */
public class FileLocker {
  /** Lock file suffix. */
  private static final String LOCK_EXTENSION = ".lock";
  
  /** The lock file. */
  private File _lockFile;

  /**
   * Constructs a FileLocker for the given File.
   *
   * @param file
   */
  public FileLocker(File file) {
    // The lock is a sibling file whose name is the full path plus ".lock", e.g. /data/a.xml gives
    // /data/a.xml.lock.
    _lockFile = new File(file.getAbsolutePath() + LOCK_EXTENSION);
  }

  /**
   * Locks the file.
   * @throws LockException if the file is already locked
   */
  public void lockFile() throws LockException {
    if (isLocked()) {
      throw new LockException("File is already locked:", _lockFile);
    } else {
      try {
        // createNewFile() fails if the file already exists. A lock created after the isLocked()
        // check therefore still ends in a LockException.
        if (! _lockFile.createNewFile()) {
          throw new LockException(_lockFile);
        }
      } catch(IOException ioe) {
        throw new LockException(_lockFile, ioe);
      }
    }
  }

  /**
   * Unlocks the file.
   */
  public void unlockFile() {
    // The caller is not checked, so any FileLocker for the same file can release the lock.
    if (_lockFile.exists()) {
      _lockFile.delete();
    }
  }

  /**
   * Tests if the File is locked.
   * @return TRUE if the File is locked
   */
  public boolean isLocked() {
    return _lockFile.exists();
  }

  /**
   * Cleans all lock files from the given folder.
   *
   * @param folder
   */
  public static void cleanLocksInFolder(File folder) {
    // Deletes every file ending in ".lock", whatever created it.
    File[] oldLocks = folder.listFiles(new FilenameFilter() {
      public boolean accept (File file, String name) {
        return name.endsWith(LOCK_EXTENSION);
      }
    });

    for (int i = 0; i < oldLocks.length; ++i) {
      oldLocks[i].delete();
    }
  }
}
