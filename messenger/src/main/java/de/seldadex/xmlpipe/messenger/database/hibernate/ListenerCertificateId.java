/*
 * Embeddable composite key pairing a certificate alias with a ListenerCertificate.Type; the type
 * is stored by ordinal, so reordering the enum constants changes what existing rows mean.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import java.io.Serializable;

@Embeddable
public record ListenerCertificateId(@Column(name = "ALIAS") String alias,
                                    @Column(name = "TYPE")
                                    @Enumerated(EnumType.ORDINAL) ListenerCertificate.Type type) implements Serializable { }
