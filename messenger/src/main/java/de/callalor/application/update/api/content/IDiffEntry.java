/*
 * Common contract for diff entries: they are sortable against each other, and a tab separates the
 * fields of their external format.
 */
package de.callalor.application.update.api.content;

import java.nio.file.Path;

public interface IDiffEntry extends Comparable<IDiffEntry> {

   String SEPARATOR = "\t";

   String getNormalizedPath();

   Path getPath();

   ItemState getItemState();

   ItemType getItemType();

   String toString();

   String toExternalFormat();

}
