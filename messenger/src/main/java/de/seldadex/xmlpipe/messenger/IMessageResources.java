package de.seldadex.xmlpipe.messenger;

import java.util.Locale;

/**
 * This interface has to be implemented by class resource loader classes.
 */
public interface IMessageResources {
    /**
     * This method returns the message for the given resource key.
     * @param  locale
     * @param  key
     * @return
     */
    String getMessage(Locale locale, String key);

    /**
     * This method returns the message for the given resource key. The arguments specified in <code>module</code> are used
     * to fill position in the message.
     * @param  locale
     * @param  key
     * @param  module Arguments to insert into the message.
     * @return
     */
    String getMessage(Locale locale, String key, Object[] module);
}
