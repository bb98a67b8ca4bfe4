/*
 * Reports a failure to lock a file as an IOException, so callers can handle it together with
 * ordinary I/O errors. Each constructor builds one message text from a prefix, the file's absolute
 * path and the cause's message.
 */
package de.seldadex.common.file;

import java.io.File;
import java.io.IOException;

/**
 * The default LockException representing a problem while locking a file (for exclusive use).
 */
public class LockException extends IOException {
  private static final long serialVersionUID = 129397673927859561L;

  public LockException() {
    super("Error while locking a file.");
  }

  public LockException(String s) {
    super(s);
  }

  public LockException(String s, File file) {
    this(s + " " + file.getAbsolutePath());
  }

  public LockException(File file) {
    this("Error while locking the file: " + file.getAbsolutePath());
  }

  /**
   * Only the cause's message is kept, not the cause itself, so its stack trace is lost.
   */
  public LockException(String s, Exception e) {
    super(s + " " + e.getMessage());
  }

  public LockException(String s, File file, Exception e) {
    this(s + " " + file.getAbsolutePath() + " " + e.getMessage());
  }

  public LockException(File file, Exception e) {
    this("Error while locking the file: " + file.getAbsolutePath() + " " + e.getMessage());
  }
}
