/*
 * Holds two byte arrays per partner, a private and a public profile, in a table of its own keyed
 * by the same 30-character partner id as PARTNER_PROFILE. PartnerProfile does not reference this
 * entity, so the arrays are loaded only when this entity is queried, not with every profile.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

@Entity
@Table(name = "PARTNER_PROFILE_DATA")
public class PartnerProfileData {

  @Id
  @Column(name = "PARTNER_ID", length = 30)
  private String partnerId;

  @Column(name = "PRIVATE_PROFILE")
  private byte[] privateProfile;

  @Column(name = "PUBLIC_PROFILE")
  private byte[] publicProfile;

  public String getPartnerId() {
    return partnerId;
  }

  public PartnerProfileData setPartnerId(String partnerId) {
    this.partnerId = partnerId;
    return this;
  }

  public byte[] getPrivateProfile() {
    return privateProfile;
  }

  /**
   * Keeps the array it is given rather than a copy, so changing that array afterwards changes the
   * entity's state.
   */
  public PartnerProfileData setPrivateProfile(byte[] privateProfile) {
    this.privateProfile = privateProfile;
    return this;
  }

  public byte[] getPublicProfile() {
    return publicProfile;
  }

  public PartnerProfileData setPublicProfile(byte[] publicProfile) {
    this.publicProfile = publicProfile;
    return this;
  }
}
