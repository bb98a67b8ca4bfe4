/*
 * Interface passed to generateActivationRequest, supplying Extension objects for the request.
 */
package de.seldadex.activation;

import de.seldadex.activation.security.Extension;

public interface IRequestExtensionBuilder {

    public Extension[] buildRequestExtensions();
}
