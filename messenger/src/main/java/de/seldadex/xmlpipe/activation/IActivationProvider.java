/*
 * Contract exposing licence and activation details: the trial status and partner limits, the
 * profile size limits, the per-protocol messaging switches and cluster mode. The Activation and
 * License getters and the feature switches declare ActivationException, while the trial, size,
 * grace-period and interval values do not.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.activation.License;

public interface IActivationProvider {

	long getDaysLeft();

	String getCompanyName();

	boolean isTrialVersion();
	
	int getMaxLocalPartnerTrial();
	
	int getMaxRemotePartnerTrial();
	
	int getLocalProfilesMaxSize();
	
	int getRemoteProfilesMaxSize();
	
	Activation getActivation() throws ActivationException;
	
	License getLicense() throws ActivationException;
	
	boolean isSoapListenerEnabled() throws ActivationException;
	
	boolean isASxMessagingEnabled() throws ActivationException;
	
	boolean isPlainMessagingEnabled() throws ActivationException;
	
	boolean isAS4MessagingEnabled() throws ActivationException;
	
	boolean isEbXML2MessagingEnabled() throws ActivationException;
	
	boolean isClusterModeEnabled() throws ActivationException;
	
	long  calculateGracePeriod();
	
	int getReactivationInterval();
	
}
