package de.callalor.application.update.api.content;

/**
 * Whether a diff entry refers to a folder or to a file.
 */
public enum ItemType {

   FOLDER, FILE

}
