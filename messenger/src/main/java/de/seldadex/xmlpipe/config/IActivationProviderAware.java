package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.activation.MessengerActivation;

/**
 * Interface to implement for IoC annotated objects which need a reference to the
 * messenger activation provider.
 */
public interface IActivationProviderAware
{
  /**
   * Sets the messenger activation provider.
   *
   * @param activationProvider
   *          Activation provider
   */
  void setActivationProvider(MessengerActivation activationProvider);
}
