/*
 * Base for the activation admin actions. It holds the injected activation control, manager,
 * provider and product state checker for subclasses, and turns ActivationException instances into
 * localized text from the activation error bundle. Both addError overloads and getMessage route
 * activation failures through getUserMessage and leave every other exception to the superclass
 * handling.
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.activation.ActivationException;
import de.seldadex.activation.IActivationManager;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.activation.IActivationProvider;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import java.util.Locale;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.PropertyMessageResources;

/**
 * Base class for Activation's structs  actions.
 */
public class ActivationAction 
    extends XmlPipeAction
{
    /**
     * These are set through the setters below, and subclasses use them in execute, so they must be
     * injected before a request arrives.
     */
    protected IActivationControl    activationControl;
    protected IActivationManager    activationManager;
    protected IActivationProvider   activationProvider;
    protected IProductStateChecker  productStateChecker;

    /**
     * Loaded once when the class is initialized and shared by every instance and subclass.
     */
    public static final PropertyMessageResources _activation_error_messages = (PropertyMessageResources)
            PropertyMessageResources.getMessageResources("properties.ActivationMessages.ErrorMessages");
    
    @Override
	public void addError( Exception e )
    {
        // An empty label is passed, so the two-argument override below decides how the exception
        // is shown.
        addError( "", e);
    }
    
    @Override
	public void addError( String label, Exception e )
    {
        if ( e instanceof ActivationException )
            addError( label, getUserMessage( (ActivationException) e, _activation_error_messages, getLocale()));
        else
            super.addError(label, e);
    }
    
    @Override
	protected String getMessage( Exception e )
    {
        if ( e instanceof ActivationException )
            return getUserMessage( (ActivationException) e, _activation_error_messages, getLocale());
        else
            return super.getMessage( e );
    }
    
    /**
     * Private method to retrieve the internationalized user message associated with
     * the given application exception using a given Resource.
     *
     * @param      ae    the applications's <code>ActivationException</code>
     * @param      mr    the applications's <code>MessageResources</code>
     * @param      locale    the locale for which the message is requested
     *
     * @return   the internationalized user message
     *
     */
    private String getUserMessage( ActivationException ae, MessageResources mr, Locale locale )
    {
        String userMessage = null;
        // The bundle key is the error number in decimal, so error 52002 looks up key "52002". The
        // exception's arguments are filled into the text.
        String key = "" + ae.getErrorNumber();
        try {
            userMessage = mr.getMessage(locale, key, ae.getArguments());
        }
        catch (Exception e) { userMessage = null; }
        // If the lookup throws or finds no text, the exception's own message is shown instead.
        return userMessage == null ? ae.getMessage() : userMessage;
    }
        
    public void setActivationControl( IActivationControl activationControl )
    {
        this.activationControl = activationControl;
    }
    
    public void setActivationManager( IActivationManager activationManager )
    {
        this.activationManager = activationManager;
    }

    public void setActivationProvider( IActivationProvider activationProvider )
    {
        this.activationProvider = activationProvider;
    }
    
    public void setProductStateChecker( IProductStateChecker productStateChecker )
    {
        this.productStateChecker = productStateChecker;
    }
}
