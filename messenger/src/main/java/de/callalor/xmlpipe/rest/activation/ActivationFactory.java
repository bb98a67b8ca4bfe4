/*
 * Spring bean that wraps the Activation constructor, so the service builds an Activation from a
 * certificate string and a private key through an injectable factory.
 */
package de.callalor.xmlpipe.rest.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;

import java.security.PrivateKey;

import org.springframework.stereotype.Component;

@Component
public class ActivationFactory {

	public Activation createActivation(String activationCertificateString, PrivateKey key) throws ActivationException {
		return new Activation(activationCertificateString, key);
	}
}
