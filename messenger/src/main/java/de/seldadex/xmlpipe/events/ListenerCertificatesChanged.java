package de.seldadex.xmlpipe.events;

import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;

import org.springframework.context.ApplicationEvent;

/**
 * Notiffication that the encryption or signing certificates for listeners have to be reloaded
 */
public class ListenerCertificatesChanged extends ApplicationEvent
{

  private static final long serialVersionUID = 6579735668402626217L;

  /**
   * The certificate type itself is the event source; getType relies on this.
   */
  public ListenerCertificatesChanged(final ListenerCertificate.Type type)
  {
    super(type);
  }

  public ListenerCertificate.Type getType()
  {
    // Casting back is valid only because the constructor accepts nothing but a Type.
    return (ListenerCertificate.Type) getSource();
  }
}
