package de.seldadex.xmlpipe.cpp;

/**
 * This exception will be thrown by the profile manager to signal that a requested the transport with a specific id could not be found
 */
public class TransportIdNotFoundException extends IdNotFoundException
{
  private static final long serialVersionUID = 1364820396961450499L;

  /**
   * The only constructor, always using error number 1000 and a fixed message.
   */
  public TransportIdNotFoundException()
  {
    super(1000, "An unspecified TransportIdNotFoundException occurred!");
  }
}
