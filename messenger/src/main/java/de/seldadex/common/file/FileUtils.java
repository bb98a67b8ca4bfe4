package de.seldadex.common.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * A collection of generic utility methods for handling files in Java.
 */
public abstract class FileUtils {

  private static final int SIXTYFOUR_KB = 64 * 1024;

  private static final int ONE_MB = 1024 * 1024;

  /**
   * Copies the source file to the given target file. If the target file is a
   * directory, then copy the source as a file into the target directory.
   *
   * @param source the filename of source
   * @param destination the target filename or path
   * @return always TRUE; failures are reported by an IOException
   * @throws IOException if an I/O error occurs
   */
  public static boolean copy(String source, String destination)
                             throws IOException {
    File src  = new File(source);
    File dest = new File(destination);
    return copy(src, dest);
  }

  /**
   * Copies the source file to the given target file. If the target file is a
   * directory, then copy the source as a file into the target directory.
   *
   * @param source the filename of source
   * @param destination the target filename or path
   * @return always TRUE; failures are reported by an IOException
   * @throws IOException if an I/O error occurs
   */
  public static boolean copy(File source, File destination)
                                          throws IOException {
    // A directory is recreated by name inside destination. copy(/a/dir, /b) yields /b/dir/..., so
    // destination must be the parent.
    if (source.isDirectory()) {
      File[] subFile = source.listFiles();
      if (subFile.length == 0) {
        // empty destination directory should be make also
        new File(destination, source.getName()).mkdir();
      } else {
        for (int i = 0; i < subFile.length; i++) {
          // mkdir() is repeated for every child. Once the directory exists, the repeats have no
          // effect.
          File newDestination = new File(destination, source.getName());
          newDestination.mkdir();
          copy(subFile[i], newDestination);
        }
      }
    } else {
      // For a file, destination is either a directory that receives the same name or the target
      // path itself. An existing target file is overwritten.
      if (destination.isDirectory()) {
        destination = new File(destination, source.getName());
      }
      try (InputStream in = new BufferedInputStream(Files.newInputStream(source.toPath()));
           OutputStream out = new BufferedOutputStream(Files.newOutputStream(destination.toPath()))) {
        in.transferTo(out);
      }
    }

    return true;
  }

  /**
   * Copies the source file to the given target file. If the target file is a
   * directory, then copy the source as a file into the target directory.
   * Files and directories accepted by the exclusionFilter are skipped.
   *
   * @param source the filename of source
   * @param destination the target filename or path
   * @param exclusionFilter filter matching the files that must not be copied
   * @throws IOException if an I/O error occurs
   */
  public static void copy(File source, File destination, FilenameFilter exclusionFilter) throws IOException {
    // The filter is called with the parent directory and name, including for the top-level source.
    // Excluding a directory skips its whole subtree.
    if (exclusionFilter.accept(source.getParentFile(), source.getName())) {
      return;
    }

    if (source.isDirectory()) {
      File[] subFile = source.listFiles();
      if (subFile.length == 0) {
        // empty destination directory should be make also
        new File(destination, source.getName()).mkdir();
      } else {
        for (int i = 0; i < subFile.length; i++) {
          File newDestination = new File(destination, source.getName());
          newDestination.mkdir();
          copy(subFile[i], newDestination, exclusionFilter);
        }
      }
    } else {
      if (destination.isDirectory()) {
        destination = new File(destination, source.getName());
      }

      try (InputStream in = new BufferedInputStream(Files.newInputStream(source.toPath()));
           OutputStream out = new BufferedOutputStream(Files.newOutputStream(destination.toPath()))) {
        in.transferTo(out);
      }
    }
  }

  /**
   * moves the source file to the given target file. If the target file is a
   * directory, then copy the source as a file into the target directory.
   * It is prefered to use this method instead of copy/delete because this
   * method uses the rename algorithm, which ist much faster
   *
   * @param source the filename of source
   * @param destination the target filename or path
   * @return TRUE if all of the move operations succeded
   * @throws IOException if an I/O error occurs
   */
  public static boolean move(File source, File destination)
                        throws IOException {
    boolean resultOk = false;

    // Equal paths count as success without touching the file system.
    if (destination.equals(source)) {
      resultOk = true;
    } else if (source.isDirectory()) {
      // Like copy(), a directory ends up as a child of destination, keeping its name.
      File destFolder = new File(destination, source.getName());
      resultOk = source.renameTo(destFolder);
      // Renaming can fail, e.g. across file systems. The fallback copies each child and then
      // deletes the source.
      if (!resultOk) {
        // new directory should be make
        destFolder.mkdirs();
        File[] files = source.listFiles();
        resultOk = true;
        for (int i = 0; i < files.length; i++) {
          resultOk &= copy(files[i], destFolder);
          resultOk &= files[i].isDirectory() ? deleteDirectory(files[i]) : files[i].delete();
        }
        resultOk &= source.delete();
      }
    } else {
      if (!destination.isDirectory()) {
        resultOk = source.renameTo(destination);
      } else {
        // A file moved into a directory keeps its name.
        resultOk = source.renameTo(new File(destination, source.getName()));
      }

      if (!resultOk) {
        // Fallback when renaming fails: copy, then delete. The result is true only if both steps
        // succeed.
        boolean copyOk = copy(source, destination);
        boolean deleteOk = source.delete();

        resultOk = copyOk && deleteOk;
      }
    }

    return resultOk;
  }

  /**
   * Moves the source file to the given target file. If the target file is a
   * directory, then copy the source as a file into the target directory.
   *
   * If their are any problems while "move"ing a file it will be "move"ed by copying it and
   * deleting the original afterwards.
   *
   * @param source the filename of source
   * @param destination the target filename or path
   * @return TRUE if all of the copy operations succeded
   * @throws IOException if an I/O error occurs
   */
  public static boolean move(String source, String destination)
                                 throws IOException {
    File src  = new File(source);
    File dest = new File(destination);
    return move(src, dest);
  }


  /**
   * Creates an CRC Checksum for the given file.
   *
   * @param file the file for which the checksum is needed
   * @return a long value which represents the CRC value
   * @throws IOException if reading the file fails
   */
  public static long getCRC32(File file) throws IOException {
    CRC32  crc32  = new CRC32();
    byte[] buffer = new byte[16384];
    int    length = 0;

    InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()));
    try {
      while ((length = in.read(buffer)) != -1) {
        crc32.update(buffer, 0, length);
      }
    } finally {
      in.close();
    }
    // The CRC occupies the low 32 bits of the long, range 0 to 4294967295.
    return crc32.getValue();
  }

  /**
   * Creates a strong digest for the given file. This can be used as a checksum for making
   * sure that a file that was transfered or cached did not change.
   *
   * @param file the file that needs to be digested
   * @return a byte[] that contains the digests bits
   * @throws IOException if reading the file fails
   */
  public static byte[] getDigest(File file) throws IOException {
    byte[] digest = null;

    try {
      // "SHA" selects SHA-1, which gives a 20-byte digest.
      MessageDigest md = MessageDigest.getInstance("SHA");
      byte[]        buffer = new byte[16384];
      int           length = 0;

      InputStream   in = new BufferedInputStream(Files.newInputStream(file.toPath()));
      try {
        while ((length = in.read(buffer)) != -1) {
          md.update(buffer, 0, length);
        }
        digest = md.digest();
      } finally {
        in.close();
      }
    } catch (NoSuchAlgorithmException e) {
    }

    return digest;
  }

  /**
   * Checks if two digest byte arrays are equal. If the arrays differ in length or
   * any of the array cells contains other values, then false is returned.
   *
   * @param d1 the first digest
   * @param d2 the second digest
   * @return true if both digests are matching
   */
  public static boolean compareDigests(byte[] d1, byte[] d2) {
    try {
      MessageDigest.getInstance("SHA");
    } catch (NoSuchAlgorithmException e) {}

    // Compares lengths and every byte. Two null arrays are equal, while a single null is not.
    return MessageDigest.isEqual(d1, d2);
  }

  /**
   * Deletes a directory recursively. That means it not only deletes the selected directory,
   * but also every sub folder.
   *
   * @param folder the directory that should be deleted
   * @return true if deletion succeded for all files or false if at least one deletion failed
   */
  public static boolean deleteDirectory(File folder) {
    // A missing path or a plain file returns false and nothing is deleted.
    boolean allOk = false;

    if (folder.exists() && folder.isDirectory()) {
      allOk = true;

      File[] files = folder.listFiles();
      // Deletion continues after a failure so that as much as possible is removed. Any single
      // failure makes the result false.
      for (int i = 0; i < files.length; i++) {
        File file = files[i];
        if (file.isDirectory()) {
          if (!deleteDirectory(file)) {
            allOk = false;
          }
        } else {
          if (!file.delete()) {
            allOk = false;
          }
        }
      }
      // The folder itself goes last, because it can only be deleted once it is empty.
      if (!folder.delete()) {
        allOk = false;
      }
    }

    return allOk;
  }
}
