/*
 * Diff entry for a folder to remove; it carries no content.
 */
package de.callalor.application.update.api.content;

import java.nio.file.Path;

public class DeleteFolder extends DiffEntry {

   public DeleteFolder(final Path path) {
      super(path, ItemState.DELETE, ItemType.FOLDER);
   }

}
