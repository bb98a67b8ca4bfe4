/*
 * Diff entry for an added folder whose normalized path always ends with a slash, so lib becomes
 * lib/ while lib/ is left unchanged.
 */
package de.callalor.application.update.api.content;

import java.nio.file.Path;

public class AddFolder extends DiffEntry {

   public AddFolder(final Path path) {
      super(path, ItemState.ADD, ItemType.FOLDER);
   }

   @Override
   public String getNormalizedPath() {
      final String normalizedPath = super.getNormalizedPath();
      return normalizedPath.endsWith("/") ? normalizedPath : normalizedPath.concat("/");
   }

}
