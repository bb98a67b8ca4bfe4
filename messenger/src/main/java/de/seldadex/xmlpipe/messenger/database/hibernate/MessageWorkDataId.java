/*
 * Key of work data rows: one message and type can hold several numbered PART rows carrying its
 * data.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.io.Serializable;

@Embeddable
public record MessageWorkDataId(@Column(name = "MESSAGE_ID") long messageId,
                                @Column(name = "TYPE") String type,
                                @Column(name = "PART") int part) implements Serializable { }
