/*
 * Diff entry for an existing file replaced with new content and Unix permission bits.
 */
package de.callalor.application.update.api.content;

import java.nio.file.Path;

import javax.activation.DataSource;

public class ModifyFile extends DiffWithContentEntry {

   public ModifyFile(final Path path, final DataSource content, final int unixMode) {
      super(path, ItemState.MODIFY, ItemType.FILE, content, unixMode);
   }

}
