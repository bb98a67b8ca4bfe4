/*
 * Maps one PARTY_ID row that pairs a party id type with a value and links the pair to a partner
 * profile through PARTNER_ID. The two setters keep one rule: when the type is E-Mail, the value is
 * stored lower-cased, whichever setter runs first.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "PARTY_ID")
public class PartyId implements Serializable {

  private static final long serialVersionUID = -4419944129609124438L;

  @Column(name = "PARTNER_ID", length = 30)
  private String partnerId;

  @Id
  @Column(name = "PARTY_ID_TYPE", length = 128)
  private String partyIdType;

  @Id
  @Column(name = "PARTY_ID_ID", length = 128)
  private String partyIdId;

  public String getPartnerId() {
    return partnerId;
  }

  public PartyId setPartnerId(String partnerId) {
    this.partnerId = partnerId;
    return this;
  }

  public String getPartyIdId() {
    return partyIdId;
  }

  /**
   * Checks the type already set, so if it is E-Mail, "MixedCase" is stored as "mixedcase".
   * StringUtils.lowerCase returns null for null, so a null value stays null.
   */
  public PartyId setPartyIdId(String partyIdId) {
    if ("E-Mail".equals(partyIdType)) partyIdId = StringUtils.lowerCase(partyIdId);
    this.partyIdId = partyIdId;
    return this;
  }

  public String getPartyIdType() {
    return partyIdType;
  }

  public PartyId setPartyIdType(String partyIdType) {
    // Checks the new type and lowers the value already stored, so setPartyIdType("E-Mail") after
    // setPartyIdId("MixedCase") still leaves "mixedcase". Switching away from E-Mail does not
    // restore the original case.
    if ("E-Mail".equals(partyIdType)) partyIdId = StringUtils.lowerCase(partyIdId);
    this.partyIdType = partyIdType;
    return this;
  }
}
