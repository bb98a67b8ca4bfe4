/*
 * Defines a JPA mapped superclass whose subclasses store a digest string and its algorithm name
 * for exactly one Message, sharing that message's primary key. As a mapped superclass it has no
 * table of its own; each subclass entity inherits these columns.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.MapsId;
import jakarta.persistence.OneToOne;

import java.io.Serializable;

@MappedSuperclass
public abstract class AbstractMdndata implements Serializable {
   private static final long serialVersionUID = 1384914052338631899L;

   /**
    * These strings equal the Java field names below, so renaming a field means updating its
    * constant too.
    */
   public static final String PROPERTY_MESSAGE_ID = "messageId";
   public static final String PROPERTY_DIGEST = "digest";
   public static final String PROPERTY_DIGEST_ALGORITHM = "digestAlgorithm";

   @Id
   @Column(name = "MESSAGE_ID")
   private Long messageId;

   @OneToOne
   @MapsId
   @JoinColumn(name = "MESSAGE_ID", referencedColumnName = "ID")
   private Message message;

   @Column(name = "DIGEST")
   private String digest;

   @Column(name = "DIGEST_ALGORITHM")
   private String digestAlgorithm;

   /**
    * JPA needs this no-argument constructor to instantiate subclasses when loading rows.
    */
   public AbstractMdndata() {
   }

   /**
    * Leaves digest and digestAlgorithm null until the setters fill them.
    */
   public AbstractMdndata(final Long messageId, final Message message) {
      this.messageId = messageId;
      this.message = message;
   }

   public AbstractMdndata(final Long messageId, final Message message, final String digest, final String digestAlgorithm) {
      this.messageId = messageId;
      this.message = message;
      this.digest = digest;
      this.digestAlgorithm = digestAlgorithm;
   }

   public Long getMessageId() {
      return messageId;
   }

   public void setMessageId(final Long messageId) {
      this.messageId = messageId;
   }

   public Message getMessage() {
      return message;
   }

   public void setMessage(final Message message) {
      this.message = message;
   }

   public String getDigest() {
      return digest;
   }

   public void setDigest(final String digest) {
      this.digest = digest;
   }

   public String getDigestAlgorithm() {
      return digestAlgorithm;
   }

   public void setDigestAlgorithm(final String digestAlgorithm) {
      this.digestAlgorithm = digestAlgorithm;
   }
}
