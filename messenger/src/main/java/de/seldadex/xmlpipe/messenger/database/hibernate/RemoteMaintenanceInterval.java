/*
 * Records a time window for a partner, with start and end held as long values, in a row whose
 * numeric id the database assigns on insert. PARTNER_ID is an ordinary column here, not a key, so
 * one partner can have several intervals.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "REMOTE_MAINTENANCE_INTERVAL")
public class RemoteMaintenanceInterval implements Serializable {

  private static final long serialVersionUID = -6439599214844010608L;

  /**
   * With IDENTITY the database creates the id during insert, so the primitive field reads 0 on a
   * new, unsaved entity.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "ID", nullable = false)
  private long id;

  @Column(name = "PARTNER_ID", nullable = false, length = 30)
  private String partnerId;

  /**
   * This class fixes neither the unit nor the epoch of startTime and endTime, and does not check
   * that start comes before end, so writers and readers must agree on both.
   */
  @Column(name = "START_TIME", nullable = false)
  private long startTime;

  @Column(name = "END_TIME", nullable = false)
  private long endTime;

  public long getId() {
    return id;
  }

  public RemoteMaintenanceInterval setId(long id) {
    this.id = id;
    return this;
  }

  public String getPartnerId() {
    return partnerId;
  }

  public RemoteMaintenanceInterval setPartnerId(String partnerId) {
    this.partnerId = partnerId;
    return this;
  }

  public long getStartTime() {
    return startTime;
  }

  public RemoteMaintenanceInterval setStartTime(long startTime) {
    this.startTime = startTime;
    return this;
  }

  public long getEndTime() {
    return endTime;
  }

  public RemoteMaintenanceInterval setEndTime(long endTime) {
    this.endTime = endTime;
    return this;
  }
}
