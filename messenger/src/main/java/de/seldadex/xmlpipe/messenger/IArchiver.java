package de.seldadex.xmlpipe.messenger;

/**
 * A message folder holding a file named DELETE_FLAG is deleted outright instead of being moved
 * into the archive.
 */
public interface IArchiver {
    /**
     * flag file to delete all messages files instead of archiving them
     */
    String DELETE_FLAG = "delete-all.tmp";

    /**
     * this moves all message files to the archive folder or a failed archive folder.
     *
     * @param messageDataId the datbase id of the message data
     * @param failed        set to true if the messages had a processing error
     */
    void moveMessageFiles(long messageDataId, boolean failed);

    /**
     * consolidates archive to create daily zip files if option is set or to create a monthly zip file if option is set
     */
    void consolidateArchive();
}
