/*
 * Diff entry that also carries content and Unix mode; the default mode is octal 0755.
 */
package de.callalor.application.update.api.content;

import javax.activation.DataSource;

public interface IDiffWithContentEntry extends IDiffEntry {

   public static final int DEFAULT_FILE_UNIX_MODE = 0755;

   DataSource getContent();
   int getUnixMode();

}
