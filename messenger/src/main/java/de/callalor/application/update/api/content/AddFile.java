/*
 * Diff entry for a newly added file, carrying its content and Unix permission bits.
 */
package de.callalor.application.update.api.content;

import java.nio.file.Path;

import javax.activation.DataSource;

public class AddFile extends DiffWithContentEntry {

   public AddFile(final Path path, final DataSource content, final int unixMode) {
      super(path, ItemState.ADD, ItemType.FILE, content, unixMode);
   }

}
