/*
 * Requests an activation online when the form's send type is "http". The pasted request is sent to
 * the activation server URI through a transport provider chosen for that URI. A failed response's
 * body becomes the error text. A good response is read as a Base64 activation, decrypted with the
 * product's private key and imported with the product state checker. Any other send type changes
 * nothing and just returns "all".
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.ITransportProviderFactory;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.messenger.transport.TransportException;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.PrivateKey;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action to request a new activation from server.
 */
public class RequestActivation
    extends ActivationAction
{
    private static final String EVENT_ID = "activationinstall";
    private static final String SEND_TYPE_HTTP = "http";
    private IEventLogDAO _eventLogDAO;
    private ITransportProviderFactory _transportProviderFactory;

    @Override
    public ActionForward execute ( ActionMapping actionMapping, ActionForm actionForm,
				   HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
	throws Exception
    {
	super.execute( actionMapping, actionForm, httpServletRequest, httpServletResponse );
	RequestActivationForm form = (RequestActivationForm)actionForm;
	if( isRequestOk() ) {
	    try {
		if ( SEND_TYPE_HTTP.equals( form.getSendType() ) ){
			// read activation request and send it to the activation server
			String activationRequest		= form.getRequest();
			// The request string is converted to bytes with the platform default charset, and that
			// byte count is passed as the length.
			byte[] data						= activationRequest.getBytes();
			ByteArrayInputStream in			= new ByteArrayInputStream( data );
			BaseTransportProvider transportProvider = _transportProviderFactory.getTransportProvider( activationControl.getActivationServerURI() );
			// The URI string is read again here and parsed. A malformed value throws
			// URISyntaxException, which is reported as an error.
			ProviderResponse response = transportProvider.sendData( in, data.length, null, null, new URI( activationControl.getActivationServerURI() ), null, null, null, null, 30 );
			
			if ( response.isFailed() ){
				byte[] message = response.getResponseMessage();
				String error = new String( message );
				addError( error );
			}
			else {		
				// read activation response
				byte[] activationBytes = response.getResponseMessage();
				
				// Read the PrivateKey (this is used to sign activation requests as well as
				// decrypt activation responses).
				PrivateKey key = activationManager.getProductIdentification().getPrivateKey();

				// Parse the current activation.
				String activationBase64 = new String( activationBytes );
				Activation activation = new Activation( activationBase64, key );

				// Store the new activation if necessary.
				activationManager.importActivation( productStateChecker, activation );
		
				// The success text and the OK event appear only if the control reports the product
				// active after the import; otherwise no message is added.
				if ( activationControl.isActive() ) {
					setSuccess( getMessage( _messages_for_jsp_pmr, "activation.installed.successfully" ) );
					// Uses the same "activationinstall" id prefix as InstallActivation, followed
					// by the current time in milliseconds.
					_eventLogDAO.writeOK( EVENT_ID + System.currentTimeMillis(), "Messenger", "event.activation.done", "", new String[] {}, null);
				}
			}
		}
	    }
	    catch ( ActivationException e ) {
		// Every exception type, including the catch-all, goes to addError. There an
		// ActivationException gets localized text from the base class, and any other exception
		// uses the superclass handling.
		addError( e );
	    }
	    catch ( TransportException e ) {
		addError( e );
	    }
	    catch ( URISyntaxException e ) {
	    	addError( e );
	    }
		catch ( Exception e ) {
			addError( e );
		}
	}
	return actionMapping.findForward( "all" );
    }
    
    public void setEventLogDAO( IEventLogDAO eventLogDAO ) {
	_eventLogDAO = eventLogDAO;
    }
    
    public void setTransportProviderFactory( ITransportProviderFactory transportProviderFactory ) {
    _transportProviderFactory = transportProviderFactory;
    }
}
