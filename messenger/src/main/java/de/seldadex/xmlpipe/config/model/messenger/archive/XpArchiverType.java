/*
 * Lists four archiver kinds as plain constants with no fields or behaviour.
 */
package de.seldadex.xmlpipe.config.model.messenger.archive;

public enum XpArchiverType {
  NONE,
  FILE_SYSTEM,
  DATABASE,
  WEB_SOCKET
}
