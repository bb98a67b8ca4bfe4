package de.seldadex.xmlpipe.messenger.resources;

import de.seldadex.xmlpipe.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.util.PropertyMessageResources;

/**
 * Resolves message keys in the locale of the given request and keeps the results in order. The log
 * is a plain ArrayList, so an instance should not be shared between threads.
 */
public class RequestAwareResourceResolver implements IResourcesResolver {

    private final HttpServletRequest _request;
    private static final PropertyMessageResources _applicationResources;
    static {
        // Loaded once for the class and shared by every instance. The cast fails with
        // ClassCastException if the factory yields another MessageResources type.
        _applicationResources = (PropertyMessageResources) PropertyMessageResources.getMessageResources(Util
                .getApplicationResources_Path());
    }

    private final List<String> _messageLogs = new ArrayList<String>();

    /**
     * Creates a new RequestAwareResourceResolver which uses the request
     * to resolve the locale of the user.
     * 
     * @param request the {@link HttpServletRequest} for the user.
     */
    public RequestAwareResourceResolver(final HttpServletRequest request) {
        super();
        // A null request is allowed; getLocale then falls back to the JVM's user.language.
        _request = request;
    }

    /**
     * @see de.seldadex.xmlpipe.messenger.resources.IResourcesResolver#getMessageLogs()
     */
    public List<String> getMessageLogs() {
        // A read-only view, not a copy: later additions show up in a list already returned.
        return Collections.unmodifiableList(_messageLogs);
    }

    /**
     * @param messageKey the message's key
     * @see de.seldadex.xmlpipe.messenger.resources.IResourcesResolver#addMessageLog(java.lang.String)
     */
    public void addMessageLog(final String messageKey) {
        // The cast passes a null array, not an array holding null, so getMessage takes the lookup
        // without arguments.
        addMessageLog(messageKey, (Object[]) null);
    }

    /**
     * @param messageKey the message's key
     * @see de.seldadex.xmlpipe.messenger.resources.IResourcesResolver#addMessageLog(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public void addMessageLog(final String messageKey, final String prefix, final String suffix) {
        addMessageLog(messageKey, prefix, suffix, (Object[]) null);
    }

    /**
     * Adds another message created from the given resourceKey to our log.
     * 
     * @param messageKey the message's key
     * @param objects parameters from the message
     * @see PropertyMessageResources#getMessage(Locale, String, Object[])
     */
    public void addMessageLog(final String messageKey, final Object... objects) {
        addMessageLog(messageKey, null, null, objects);
    }

    /**
     * Appends the given prefix, the message resolved through the resourceKey and
     * the given suffix together to one single line and adds it to the log.
     * 
     * @param messageKey the message's key
     * @param objects parameters from the message
     * @param prefix the prefix
     * @param suffix the suffix
     */
    public void addMessageLog(final String messageKey, final String prefix, final String suffix,
                              final Object... objects) {
        // A null or empty prefix or suffix adds nothing. Example: prefix "\t", message "m", suffix
        // "\n" gives "\tm\n".
        final StringBuffer buffer = new StringBuffer((StringUtils.isEmpty(prefix) ? "" : prefix));
        // add the internal message.
        buffer.append(this.getMessage(messageKey, objects)) //
                .append((StringUtils.isEmpty(suffix) ? "" : suffix));
        // assemble the message to a String and add it to the log:
        this._messageLogs.add(buffer.toString());
    }

    /**
     * Resolves the given messageKey to an internal message.
     * 
     * @param messageKey the message's key
     * @param objects parameters from the message
     * @return the internal message's String as configured at the ApplicationResources
     * @see PropertyMessageResources#getMessage(Locale, String, Object[])
     */
    private String getMessage(final String messageKey, final Object[] objects) {
        // A blank key yields an empty message, so only the prefix and suffix are logged.
        if (StringUtils.isBlank(messageKey)) {
            return "";
        }
        if (objects == null) {
            return _applicationResources.getMessage(getLocale(), messageKey);
        }
        return _applicationResources.getMessage(getLocale(), messageKey, objects);
    }

    /**
     * Convenience method to fetch the locale for text resources.
     * 
     * @return the locale for text resources
     */
    private Locale getLocale() {
        // without a request fall back to the system language
        return this._request == null ? new Locale(System.getProperty("user.language")) : de.seldadex.common.ui.Util
                .determineUserLocale(this._request);
    }

}
