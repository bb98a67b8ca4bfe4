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
   * @param rootElement
   *          document top level tag
   * @param namespace
   *          xml tag namespace
   * @param schemaLocation
   *          reference to schema file
   * @return List of matching definitions or empty
   */
  List<EnvelopeModel> getMatchedEnvelopes(String rootElement, String namespace, String schemaLocation);

  /**
   * Returns <code>true</code> if at least one enabled envelope definition exists,
   * else <code>false</code>
   *
   * @return <code>true</code> if at least one enabled envelope definition exists,
   *         else <code>false</code>
   */
  boolean hasEnvelopeDefinitions();
}
