package de.seldadex.xmlpipe.messenger.archive;

import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Interface to be implemented by a archiving backend.
 */
public interface IArchiver {

    /**
     * Used to store files in the archive.
     *
     * @param messageInfo           The message info object containing meta information about the message
     * @param isFailedMessage       A flag indicating if the message is failed
     * @param files2archive         A list of files to be archived
     * @throws ArchiverException    If the files cannot be archived
     */
    List<ArchiveResponse> sendFilesToArchive( MessageInfo messageInfo, boolean isFailedMessage, List<File2Archive> files2archive) throws ArchiverException;


    /**
     * Read the file from the archive.
     *
     * @param archiveReference      A reference to the file to read
     * @param outputStream          An OutputStream to write the file to
     * @throws ArchiverException    If the file cannot be read
     */
    void readFileFromArchive(String archiveReference, OutputStream outputStream) throws ArchiverException ;


    /**
     * Delete the file from the archive.
     *
     * @param archiveReferences2delete  A reference to the file to delete
     * @throws ArchiverException        If the file cannot be deleted
     */
    void deleteFileFromArchive(List<String> archiveReferences2delete) throws ArchiverException ;


    /**
     * File2Archive is a record that represents a file to be archived in the archive.
     *
     * @param fileName The name of the file
     * @param fileType The type of the file
     * @param inputStream The input stream of the file to be archived
     */
    record File2Archive(String fileName, FileType fileType, InputStream inputStream) {
        /**
         * Prints the stream object itself, not its content, so logging a File2Archive does not
         * read or consume the stream.
         */
        @Override
        public String toString() {
            return "File2Archive{" +
                    "fileName='" + fileName + '\'' +
                    ", fileType=" + fileType +
                    ", inputStream=" + inputStream +
                    '}';
        }
    }



    /**
     * Encapsulates the archive response for a file archived.
     *
     * @param archiveReference Used to identify the file when read from the archive.
     * @param fileName The name of the file
     * @param fileType The type of the file
     */
    record ArchiveResponse(String archiveReference, String fileName, FileType fileType){
        /**
         * archiveReference is the value later passed back to readFileFromArchive and
         * deleteFileFromArchive. The dispatcher sends references starting with $WORK or $ARCHIVE
         * to the file system archiver regardless of the configured backend.
         */
        @Override
        public String  toString() {
            return "ArchiveResponse{" +
                    "archiveReference='" + archiveReference + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", fileType=" + fileType +
                    '}';
        }
    }
}
