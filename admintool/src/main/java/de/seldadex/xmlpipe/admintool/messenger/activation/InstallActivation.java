/*
 * Installs an activation pasted into an InstallActivationForm. The product's private key is taken
 * from the activation manager and used to build an Activation from the form text. The result is
 * then handed to the manager together with the product state checker. Success is judged afterwards
 * by asking the activation control whether the product is active, and only then is the success
 * message set and an OK event logged.
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

import java.security.PrivateKey;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action to install an activation.
 */
public class InstallActivation
    extends ActivationAction
{
    private static final String EVENT_ID = "activationinstall";
    private IEventLogDAO _eventLogDAO;

    @Override
    public ActionForward execute ( ActionMapping actionMapping, ActionForm actionForm
                                 , HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws Exception
    {
        super.execute( actionMapping, actionForm, httpServletRequest, httpServletResponse );
        InstallActivationForm form = (InstallActivationForm)actionForm;

        if( isRequestOk() ) {
            try {
                // Read the PrivateKey (this is used to sign activation requests as well as
                // decrypt ativation responses).
                PrivateKey key = activationManager.getProductIdentification().getPrivateKey();

                // Parse the current activation.
                Activation activation = new Activation(form.getActivation(), key);

                // Store the new activation if necessary.
                activationManager.importActivation(productStateChecker, activation);
            }
            catch ( ActivationException e ) {
                addError( e );
            }

            // This check runs even when the import threw, so the outcome depends on the activation
            // state after the attempt rather than on whether this import succeeded.
            if ( activationControl.isActive() ) {
                setSuccess( getMessage( _messages_for_jsp_pmr, "activation.installed.successfully" ) );
                // The event id is "activationinstall" followed by the current time in
                // milliseconds.
                _eventLogDAO.writeOK( EVENT_ID + System.currentTimeMillis(), "Messenger", "event.activation.done", "", new String[] {}, null);
            }
        }
        return actionMapping.findForward( "all" );
    }
    
    public void setEventLogDAO( IEventLogDAO eventLogDAO )
    {
        _eventLogDAO = eventLogDAO;
    }
}
