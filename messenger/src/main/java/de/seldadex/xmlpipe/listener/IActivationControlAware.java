package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.activation.IActivationControl;

/**
 * Allows the dependecy injection of ActivationControl
 */
public interface IActivationControlAware {
	/**
	 * Dependency injection method for ActivationControl.
	 */
	void setActivationControl(IActivationControl control);
}
