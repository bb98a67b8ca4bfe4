package de.seldadex.xmlpipe.messenger.resources;

import java.util.List;

/**
 * This Null Object implementation of {@link IResourcesResolver} swallows all
 * logging attempts.
 */
public class NullResourceResolver implements IResourcesResolver {

    /**
     * @see de.seldadex.xmlpipe.messenger.resources.IResourcesResolver#addMessageLog(java.lang.String,
     *      java.lang.Object[])
     */
    public void addMessageLog(final String sMessageKey, final Object... objects) {}

    /**
     * @see de.seldadex.xmlpipe.messenger.resources.IResourcesResolver#addMessageLog(java.lang.String,
     *      java.lang.String, java.lang.String, java.lang.Object[])
     */
    public void addMessageLog(final String sMessageKey, final String sPrefix, final String sSuffix,
                              final Object... objects) {}

    /**
     * @see de.seldadex.xmlpipe.messenger.resources.IResourcesResolver#getMessageLogs()
     */
    public List<String> getMessageLogs() {
        // Returns null, not an empty list, so callers that may get this resolver must check for
        // null before iterating. None of the addMessageLog calls above keep anything, so there is
        // never a log to return.
        return null;
    }

    /**
     * Does NOT add the given message to our log.
     * 
     * @param messageKey the message's key
     * @param objects parameters from the message
     */
    protected void addMessageToLog(final String messageKey, final Object... objects) {}

    /**
     * @param sMessageKey
     * @see de.seldadex.xmlpipe.messenger.resources.IResourcesResolver#addMessageLog(java.lang.String)
     */
    public void addMessageLog(String sMessageKey) {}

    /**
     * @param sMessageKey
     * @param sPrefix
     * @param sSuffix
     * @see de.seldadex.xmlpipe.messenger.resources.IResourcesResolver#addMessageLog(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public void addMessageLog(String sMessageKey, String sPrefix, String sSuffix) {}

}
