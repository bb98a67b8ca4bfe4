/*
 * Lets a bean have its IMessengerLog injected through one setter.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

/**
 * Bean with IMessengerLog
 *
 */
public interface IMessengerLogAware {
    void setMessengerLog(IMessengerLog messengerLog);
}
