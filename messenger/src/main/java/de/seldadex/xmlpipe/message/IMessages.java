package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * Access to persisted messages: writes their XML or HTML form to a caller's stream and looks files
 * up. findFile returns null when nothing is found but throws FileNotFoundException when the match
 * is a directory. findFiles throws when dir is a regular file, and otherwise may return an empty
 * array.
 */
public interface IMessages{

    /**
     * write XML document from the persisted message in the XML database to the specified OutputStream.
     * 
     * @param messageId
     *            the ID of the Message
     * @param os
     *            the stream to write the XML document to
     * @throws MessageException
     *             some error occurred
     * @throws FileNotFoundException
     *             no document available
     */
    void writeXmlDocumentTo(String messageId, OutputStream os) throws MessageException, FileNotFoundException;

    /**
     * write HTML document from the persisted message in the XML database to the specified OutputStream.
     * 
     * @param messageId
     *            the ID of the Message
     * @param os
     *            the stream to write the XML document to
     * @throws MessageException
     *             some error occurred
     * @throws FileNotFoundException
     *             no document available
     */
    void writeHtmlDocumentTo(String messageId, OutputStream os) throws MessageException, FileNotFoundException;

    /**
     * transform Message payload to Html and write to stream.
     * 
     * @param mi
     *            the MessageInfo
     * @param os
     *            the stream to write the XML document to
     * @throws FileNotFoundException
     *             any problem with {@link IMessages}
     * @throws MessageException
     *             when payloadFile is null
     */
    void transform(MessageInfo mi, OutputStream os) throws FileNotFoundException, MessageException;

    /**
     * find requested file, do not return directories.
     * 
     * @param dir
     *            the directory to start from
     * @param name
     *            the name to look for
     * @return File or null
     * @throws FileNotFoundException
     *             requested file is a directory
     */
    File findFile(File dir, String name) throws FileNotFoundException;

    /**
     * find files in specified directory that match filter.
     * 
     * @param dir
     *            the directory to start from
     * @param filter
     *            the filter which all files have to pass
     * @return Array with found Files (maybe zero length)
     * @throws FileNotFoundException
     *             file is not directory, but regular file
     */
    File[] findFiles(File dir, FileFilter filter) throws FileNotFoundException;

}
