/*
 * Contract for reading and refreshing activation state, licence status and the cluster flag, with
 * BEAN_NAME as its bean name constant.
 */
package de.seldadex.xmlpipe.activation;

public interface IActivationControl {
    
    String BEAN_NAME = "activationControl";

    void  updateActivationState();
    
    boolean  isActive();
    
    boolean  isClusterEnabled(); 

    void  enableCheckForLicenseUpdates(); 
    
    boolean isLicensed();
    
    String getActivationServerURI();

    String getEmailAddress();
    
}
