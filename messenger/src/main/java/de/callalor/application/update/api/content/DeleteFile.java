/*
 * Diff entry for a file to remove; it carries no content.
 */
package de.callalor.application.update.api.content;

import java.nio.file.Path;

public class DeleteFile extends DiffEntry {

   public DeleteFile(final Path path) {
      super(path, ItemState.DELETE, ItemType.FILE);
   }

}
