/*
 * Base for diff entries, holding a required path, change state and item type. It orders entries by
 * path and renders each one as a tab-separated external line.
 */
package de.callalor.application.update.api.content;

import java.nio.file.Path;
import java.util.Objects;

public abstract class DiffEntry implements IDiffEntry {

   private final Path path;
   private final ItemState itemState;
   private final ItemType itemType;

   public DiffEntry(final Path path, final ItemState itemState, final ItemType itemType) {
      Objects.requireNonNull(path, "Relative path can't be NULL.");
      Objects.requireNonNull(itemState, "Item state can't be NULL.");
      Objects.requireNonNull(itemType, "Item type can't be NULL.");

      this.path = path;
      this.itemState = itemState;
      this.itemType = itemType;
   }

   @Override
   public String getNormalizedPath() {
      // Turns backslashes into forward slashes and strips one leading slash, so \lib\a.jar becomes
      // lib/a.jar. A path that still starts with a slash afterwards, such as //lib, is rejected
      // with IllegalArgumentException.
      String normalizedPath = path.toString().replaceAll("\\\\", "/");

      if (normalizedPath.startsWith("/")) {
         normalizedPath = normalizedPath.substring(1);
      }

      if (normalizedPath.startsWith("/")) {
         throw new IllegalArgumentException("Cannot normalize path starting with more than 1 slash. " +
                 "[path=" + path.toAbsolutePath() + "].");
      }

      return normalizedPath;
   }

   @Override
   public Path getPath() {
      return path;
   }

   @Override
   public ItemState getItemState() {
      return itemState;
   }

   @Override
   public ItemType getItemType() {
      return itemType;
   }

   @Override
   public int compareTo(final IDiffEntry anotherItem) {
      if (anotherItem == null) {
         return 1;
      }

      return path.compareTo(anotherItem.getPath());
   }

   @Override
   public String toExternalFormat() {
      // Produces lines such as ADD, tab, FILE, tab, lib/a.jar. It uses the subclass's normalized
      // path, so a folder line gets a trailing slash.
      return getItemState() + SEPARATOR + getItemType() + SEPARATOR + getNormalizedPath();
   }

   @Override
   public String toString() {
      return getClass().getSimpleName() + " [" +
              "itemState=" + itemState +
              ", itemType=" + itemType +
              ", path=" + path +
              "]";
   }

}
