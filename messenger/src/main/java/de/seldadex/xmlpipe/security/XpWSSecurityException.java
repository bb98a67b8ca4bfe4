/*
 * A WS-Security exception that keeps the message id and arguments it was built with, so callers
 * can read them back. It can also carry a fixed message text that getMessage returns instead of
 * the text derived from the id.
 */
package de.seldadex.xmlpipe.security;

import org.apache.wss4j.common.ext.WSSecurityException;

public class XpWSSecurityException extends WSSecurityException
{
    public static final String NO_CERTS_FOUND        = "noCertsFound";
    public static final String NO_SKI_INFO           = "noSKIHandling";
    public static final String UNSUPPORTED_KEY_INFO  = "unsupportedKeyInfo";
    public static final String EMPTY                 = "empty";

    private static final long serialVersionUID = 8276357493480431L;

    private String                   messageId;
    private Object[]                 args;
    private String                   errorMessage;


    public XpWSSecurityException(final ErrorCode errorCode, final String messageId, final Object[] args)
    {
        super(errorCode, messageId, args);
        this.messageId = messageId;
        this.args = args;
    }


    /**
     * @param errorMessage the message of this exception, instead of the one of the message id
     */
    public XpWSSecurityException(final String errorMessage, final ErrorCode errorCode, final String messageId, final Object[] args)
    {
        // This delegates first so the id and arguments are stored, then sets the override text.
        this(errorCode, messageId, args);
        this.errorMessage = errorMessage;
    }


    @Override
    public String getMessage()
    {
        // A null errorMessage, as left by the three-argument constructor, falls back to the
        // superclass message.
        return errorMessage != null ? errorMessage : super.getMessage();
    }


    public String getMessageId()
    {
        return messageId;
    }


    public Object[] getArgs()
    {
        return args;
    }
}
