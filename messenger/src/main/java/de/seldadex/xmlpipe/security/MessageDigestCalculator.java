package de.seldadex.xmlpipe.security;

import de.seldadex.common.io.BeginningCRLFRemovingOutputStream;
import de.seldadex.common.io.CRLFOutputStream;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.util.encoders.Base64;

/**
 * This class manages the calculation of the message digest of MimeParts
 */
public class MessageDigestCalculator {
  private MimeBodyPart _message;
  private boolean _includeMimeHeaders;
  private boolean _useRFC1848Canonicalisation;
  private MessageDigest _messageDigest;
  private byte[] _digest;
  private String _digestBase64;

  /**
   * Constructor for MessageDigestCalculator
   * <p>
   * Use method getDigest() or getDigestBase64() for access to the digest-result.
   *
   * @param message                     a MimeBodyPart with the content/message for which a
   *                                    digest value is to be calculated
   * @param includeMimeHeaders          If true then include the MIME header fields in the
   *                                    given message in the message digest calculation.
   * @param digestAlgorithm             the name of the message digest algorithm to use
   * @param useRFC1848Canonicalisation  If true (and MIME headers are included) then the method getDigest()
   *                                    will calculate the digest value over CRLF-canonicalised content.
   *                                    If false then only a leading CRLF is removed
   * @throws SecurityException if the MessageDigest-object can't be created due to specific exceptions
   */
  public MessageDigestCalculator(final MimeBodyPart message,
                                 final boolean includeMimeHeaders,
                                 final String digestAlgorithm,
                                 final boolean useRFC1848Canonicalisation) throws SecurityException {
    try {
      _message = message;
      _includeMimeHeaders = includeMimeHeaders;
      _useRFC1848Canonicalisation = useRFC1848Canonicalisation;
      // The "BC" provider must be registered, or a NoSuchProviderException occurs. Both
      // construction failures use code 41000.
      _messageDigest = MessageDigest.getInstance(digestAlgorithm, "BC");
    } catch (NoSuchProviderException nspe) {
      throw new SecurityException(41000, "Unable to create MessageDigestCalculator. SecurityProvier cannot be found", nspe);
    } catch (NoSuchAlgorithmException nsae) {
      throw new SecurityException(41000, "Unable to create MessageDigestCalculator. DigestAlgorithm cannot be found", nsae);
    }
  }

  /**
   * Calculate the message digest value.
   * <p>
   * If includeMimeHeaders is set, the whole MimeBodyPart is written with the writeTo-method
   * through a CRLFOutputStream (if useRFC1848Canonicalisation is set) or a
   * BeginningCRLFRemovingOutputStream into the digest.
   * <p>
   * Otherwise the digest-value is computed over the content read via the getInputStream-method.
   * <p>
   * The digest-value will only be calculated one time and internally stored.
   * Repeated calls simply return the stored value.
   *
   * @return the calculated digest as a byte array
   * @throws SecurityException if an error occurs during calculation of the digest.
   */
  public byte[] getDigest() throws SecurityException {
    if (null == _digest) {
      OutputStream out = null;
      DigestInputStream in = null;

      try {
        if (_includeMimeHeaders) {
          // The sink discards every byte; only the digest fed along the way is kept.
          final DigestOutputStream dOut = new DigestOutputStream(new OutputStream() {
            @Override
            public void write(final int b) throws IOException {
              // do nothing - there is no need to record the body - we just want to calculate
              // the digest value over the complete Message
            }
          }, _messageDigest);

          // use CRLF Output Stream so that content is available in canonical format
          if (_useRFC1848Canonicalisation) {
            out = new CRLFOutputStream(dOut);
          } else {
            // strip a leading CRLF before digesting
            out = new BeginningCRLFRemovingOutputStream(dOut);
          }

          // writeTo emits the MIME headers as well as the body, so both are digested.
          _message.writeTo(out);
          out.flush();

          // digest() resets the MessageDigest, so a result must be produced only once. The cached
          // _digest ensures this.
          _digest = dOut.getMessageDigest().digest();
          _digestBase64 = new String(Base64.encode(_digest));

        } else {
          // create the digest from the input stream without CRLF canonicalisation
          in = new DigestInputStream(_message.getInputStream(), _messageDigest);
          // A 64 * 1024 = 65536 byte buffer is used; its contents are never read.
          final byte[] buffer = new byte[64 * 1024];

          // The empty loop body is intended, because reading through the stream is what updates
          // the digest.
          while (in.read(buffer) != -1) {
            ;
          }

          _digest = in.getMessageDigest().digest();
          _digestBase64 = new String(Base64.encode(_digest));
        }
      } catch (MessagingException me) {
        throw new SecurityException(41000, "Unable to calculate the message digest.", me);
      } catch (IOException ioe) {
        throw new SecurityException(41000, "Unable to calculate the message digest.", ioe);
      } finally {
        // Close failures are ignored so they neither replace the result nor mask the exception
        // being thrown.
        if (null != in) {
          try {
            in.close();
          } catch (Exception ignored) {

          }
        }
        if (null != out) {
          try {
            out.close();
          } catch (Exception ignored) {

          }
        }
      }
    }
    // The stored array itself is returned, so changing it changes what later calls return.
    return _digest;
  }

  /**
   * Get the message digest value encoded in BASE64
   *
   * @return the digest value as a Base64 encoded string
   * @throws SecurityException is thrown if digest can't be calculated
   */
  public String getDigestBase64() throws SecurityException {
    // The Base64 value is set in the same step as the raw digest, so computing it lazily fills
    // both.
    if (null == _digestBase64) {
      getDigest();
    }
    return _digestBase64;
  }
}
