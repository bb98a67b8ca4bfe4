package de.seldadex.xmlpipe.config;

/**
 * Marks invalid configurations of Schemasets.
 *
 */
public class InvalidSchemaSetException extends Exception
{
  /**
   * <code>serialVersionUID</code>
   */
  private static final long serialVersionUID = 5531692982830429433L;
}
