package de.seldadex.xmlpipe.messenger;

/**
 * Classes implementing this can be notified of an instance of {@link IArchiver}
 * used in the core messaging flow of the messenger.
 */
public interface IArchiverAware {

    /**
     * Notifies the implementing instance of an implementation of
     * {@link IArchiver} used by the messenger.
     * 
     * @param archiver The implementation of {@link IArchiver} used by the
     *        messenger.
     */
    void setArchiver(IArchiver archiver);

}
