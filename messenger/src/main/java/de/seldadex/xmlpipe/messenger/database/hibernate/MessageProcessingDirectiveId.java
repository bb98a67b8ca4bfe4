/*
 * Key of a processing directive: MESSAGE_ID, also filled through the message link, plus the
 * directive TYPE.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.io.Serializable;

@Embeddable
public record MessageProcessingDirectiveId(@Column(name = "MESSAGE_ID") Long messageId,
                                           @Column(name = "TYPE") String type) implements Serializable { }
