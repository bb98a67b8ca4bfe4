package de.seldadex.xmlpipe.config;

import java.util.List;

/**
 * Envelope configuration getter.
 */
public interface IEnvelopeConfig
{
  /**
   * Returns matching envelope definitions for given parameters. Empty list is
   * returned if no matching envelope definition is found, at least one envelope
   * is returned if at least one envelope is matching.
   *
   * @param senderId
   *          Sender ID
   * @param receiverId
   *          Receiver ID
   * @param messageType
   *          Message type
   * @return List of matching definitions or empty
   */
  List<EnvelopeModel> getMatchedEnvelopes(String senderId, String receiverId, String messageType);

  /**
   * Returns <code>true</code> if at least one enabled envelope definition exists,
   * else <code>false</code>
   *
   * @return <code>true</code> if at least one enabled envelope definition exists,
   *         else <code>false</code>
   */
  boolean hasEnvelopeDefinitions();
}
