/*
 * Stores one configuration file as a row keyed by its file name, with the raw file bytes and a
 * timestamp. No @Table is given, so the entity name PLUGABLE_ADAPTER_CONFIG is also the default
 * table name and the name to use in JPQL queries.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.io.Serializable;
import java.time.OffsetDateTime;

@Entity(name = "PLUGABLE_ADAPTER_CONFIG")
public class PlugableAdapterConfig implements Serializable {

  private static final long serialVersionUID = -6439599214844010608L;

  @Id
  @Column(name = "FILENAME", nullable = false)
  private String filename;

  /**
   * All three columns are NOT NULL, so data and timestamp must be set before persisting. The array
   * is kept by reference, not copied.
   */
  @Column(name = "DATA", nullable = false)
  private byte[] data;

  @Column(name = "TIMESTAMP", nullable = false)
  private OffsetDateTime timestamp;

  public String getFilename() {
    return filename;
  }

  public PlugableAdapterConfig setFilename(String filename) {
    this.filename = filename;
    return this;
  }

  public byte[] getData() {
    return data;
  }

  public PlugableAdapterConfig setData(byte[] data) {
    this.data = data;
    return this;
  }

  public OffsetDateTime getTimestamp() {
    return timestamp;
  }

  public PlugableAdapterConfig setTimestamp(OffsetDateTime timestamp) {
    this.timestamp = timestamp;
    return this;
  }
}
