/*
 * Base for diff entries that carry file content as a DataSource together with Unix permission
 * bits.
 */
package de.callalor.application.update.api.content;

import java.nio.file.Path;
import java.util.Objects;

import javax.activation.DataSource;

public abstract class DiffWithContentEntry extends DiffEntry implements IDiffWithContentEntry {

   private final DataSource content;
   private final int unixMode;

   /**
    * Content must be non-null, and this check runs after the superclass has validated path, state
    * and type; unixMode is stored as given, without any check.
    */
   public DiffWithContentEntry(final Path path, final ItemState itemState, final ItemType itemType,
         final DataSource content, final int unixMode) {
      super(path, itemState, itemType);

      Objects.requireNonNull(content, "Content path is required.");

      this.content = content;
      this.unixMode = unixMode;
   }

   @Override
   public DataSource getContent() {
      return content;
   }

   @Override
   public int getUnixMode() {
      return unixMode;
   }

}
