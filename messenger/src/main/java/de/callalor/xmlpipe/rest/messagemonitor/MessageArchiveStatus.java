/*
 * Maps each archive state to the integer stored in the database and back; fromDBValue scans the
 * constants in declaration order, so codes must stay unique.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import java.io.Serializable;

public enum MessageArchiveStatus implements Serializable {
  UNPROCESSED(0),
  ENQUEUED(1),
  PROCESS(2),
  OK(3),
  FAILED_RESCHEDULE(4),
  EXCLUDED(5),
  FAILED(99);

  private final int dbValue;

  MessageArchiveStatus(int dbValue) {
    this.dbValue = dbValue;
  }

  public int getDbValue() {
    return dbValue;
  }

  public static MessageArchiveStatus fromDBValue(int dbValue) {
    for (MessageArchiveStatus messageArchiveStatus : MessageArchiveStatus.values()) {
      if (messageArchiveStatus.dbValue == dbValue) {
        return messageArchiveStatus;
      }
    }
    // Unknown codes fail fast rather than yielding null; for example, fromDBValue(6) throws.
    throw new IllegalArgumentException("Unknown DBValue " + dbValue + " for MessageArchiveStatus");
  }
}
