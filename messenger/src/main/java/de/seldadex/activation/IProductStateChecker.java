package de.seldadex.activation;

/**
 * Checks that an activation fits the installation it is imported into.
 */
public interface IProductStateChecker {

	/**
	 * @throws ActivationException if the activation does not fit this installation
	 */
	void checkProductState(Activation activation) throws ActivationException;
}
