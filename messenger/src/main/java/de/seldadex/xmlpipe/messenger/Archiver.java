/*
 * Moves a message's working folder into a dated archive tree of the form
 * <archive>/inbound|outbound/yyyy/mm/dd/<name>, and later packs whole days or months of that tree
 * into zip files. moveMessageFiles loads the message record and checks for a delete-all flag file.
 * For successful messages it prunes the files the configuration does not keep, and clears any
 * earlier failed-archive copy. It then hands off to doArchive, or to doOldArchive when the 2.x
 * layout is on. Both rename or move the folder, optionally compress it, and record the new
 * location and an archived log entry in the database. consolidateArchive walks the same date paths
 * and packs them through TrueZIP.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.util.logging.Log;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsSyncException;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyStoreException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * contains archiver. The archiver moves the message files to the archive folder, or to the failed archive folder for
 * messages with processing errors. The directory handling is done like
 * <p/>
 * <pre>
 * &lt;archive&gt;/inbound/yyyy/mm/dd/xxxxxxx/
 * </pre>
 * <p/>
 * &lt;archive&gt; is read from the folders object, either as the archive folder or as the failed archive folder
 * <p/>
 * inbound or outbound is read from the messageinfo and indicates whether the file is an inbound or outbound file
 * <p/>
 * yyyy/mm/dd is read from the timestamp of the message info and is represented as the year, month and day
 * <p/>
 * /xxxxxxx/ is read from the name of the directory that contains the files (or the message id when the old archive
 * structure is used)
 */
@SuppressWarnings({ "squid:S1192" })
public class Archiver implements IArchiver {

    // Switches read once from system properties in the constructor; changing the properties later
    // has no effect on an existing instance.
    private final boolean use2xArchiveStructure;
    private final boolean createDailyZIPs;
    private final boolean createMonthlyZIPs;

    // Payload name that is never renamed to the message id in the 2.x layout.
    private static final String XPACK_FILENAME = "xpAck.xml";

    // Suffix of signature files that the 2.x layout renames to message id plus the original
    // extension chain.
    private static final String SIGN_FILE_EXTENSION = ".sig";

    // One two-digit formatter per thread, because DecimalFormat instances are not safe to share
    // between threads; created lazily by getDateFolder and getMonthFolder.
    private static ThreadLocal<DecimalFormat> _numberFormat = new ThreadLocal<DecimalFormat>();

    private static Log _log = new Log("Messenger.Archiver");

    private final MessageDAO _messageDAO;
    private final MessengerLog _messengerLog;
    private final FileRefDAO _fileRefDAO;
    private final MessengerConfig _messengerConfig;
    private final IFolders _folders;

    // Only stores the collaborators and reads the three boolean system properties; an unset or
    // non-"true" property leaves the option off.
    public Archiver(MessageDAO messageDAO, MessengerLog messengerLog, FileRefDAO fileRefDAO,
            MessengerConfig messengerConfig, IFolders folders) {
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _fileRefDAO = fileRefDAO;
        _messengerConfig = messengerConfig;
        _folders = folders;

        String oldArchiveStructure = System.getProperty("m2x.archive.structure");
        use2xArchiveStructure = oldArchiveStructure != null && Boolean.parseBoolean(oldArchiveStructure);


        String dailyZip = System.getProperty("archive.dailyzip");
        createDailyZIPs = dailyZip != null && Boolean.parseBoolean(dailyZip);

        String monthlyZip = System.getProperty("archive.monthlyzip");
        createMonthlyZIPs = monthlyZip != null && Boolean.parseBoolean(monthlyZip);

    }

    /**
     * this moves all message files to the archive folder or a failed archive folder.
     *
     * @param messageDataId the datbase id of the message data
     * @param failed        set to true if the message had a processing error
     */
    @Override
    public void moveMessageFiles(final long messageDataId, final boolean failed) {

        try {
            File archiveFolder = null;
            if (failed) {
                archiveFolder = _folders.getArchiveFailedFolder();
            } else {
                archiveFolder = _folders.getArchiveFolder();
            }

            // A missing record or a missing folder reference is only logged, and nothing is moved.
            MessageInfo info = _messageDAO.getMessageInfo(messageDataId);
            if (info == null) {
                _log.error(messageDataId, "could not get message from the database.");
                return;
            }

            File folder = info.getMessageFolder();
            if (folder == null) {
                _log.error(messageDataId, "message folder is not set.");
                return;
            }

            // A message folder that is a plain file, such as an earlier compressed zip, is treated
            // as already archived.
            if (folder.isFile()) {
                // there is no file to be archived
                return;
            }

            // Must run before listFiles: when the flag is found the whole folder is already gone,
            // listFiles returns null and the flow ends in the no-files branch.
            boolean deleteAll = handleDeleteAllFlag(folder);

            File[] files = folder.listFiles();
            if (files != null) {
                // Failed messages keep every file so they can be inspected; pruning returns a
                // fresh listing of what is left.
                if (!failed && !deleteAll) // do not delete files for failed messages
                {
                    files = deleteUnwantedFiles(info, folder, files);
                }
            }

            // Runs for both outcomes, so a message archived successfully after an earlier failure
            // leaves no stale copy in the failed archive.
            deleteOldArchivedFiles(info, folder.getName());
            // An empty folder is not archived at all; it is only removed.
            if (files != null && files.length > 0) {
                if (use2xArchiveStructure) {
                    // old style procedure to archive files
                    doOldArchive(archiveFolder, info, folder, failed);
                } else {
                    doArchive(archiveFolder, info, folder, failed);
                }
            } else {
                if (_log.isDebugEnabled()) {
                    _log.debug(messageDataId, "no files selected to be archived.");
                }
                if (!folder.delete()) {
                    _log.warn(messageDataId, "folder " + folder + " could not be deleted.");
                }
            }

        } catch (Exception e) {
            // Every error is logged and swallowed, so a failure here never reaches the caller and
            // the files stay where they were.
            _log.error(messageDataId, "unexpected error", e);
        }
    }

    // Builds the same dated path the failed archive would use, from the failed-archive root, the
    // direction and the message timestamp, and removes that directory if it exists. The last path
    // part is the working folder name, or the message id in the 2.x layout.
    private void deleteOldArchivedFiles(final MessageInfo info, final String folderName) {
        File archiveFailedFolder = _folders.getArchiveFailedFolder();
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(info.getTimestamp());
        String archiveDateFolder =
                getArchiveDateDir(info.isInbound(), archiveFailedFolder.toString(),
                        messageDate);
        File dest = new File(archiveDateFolder, folderName);
        if (use2xArchiveStructure) {
            dest = new File(archiveDateFolder, info.getMessageId());
        }
        if (dest.exists()) {
            _log.info(info.getDatabaseId(),
                    "Trying to delete old failed message archive '" + dest.getAbsolutePath());
            if (!FileUtils.deleteDirectory(dest)) {
                _log.warn(info.getDatabaseId(),
                        "Could not delete old failed message archive '" + dest.getAbsolutePath());
            }
        }
    }

    // Each file is kept or deleted by its name and the matching archive switch in the
    // configuration. A file that no branch matches falls to the final else and is deleted. The
    // directory is listed again afterwards, so the caller sees only what survived.
    private File[] deleteUnwantedFiles(final MessageInfo info, final File folder, final File[] files)
            throws JAXBException {
        String payloadFileName;
        // With no payload the name is empty, so the .rsa test then matches every file ending in
        // .rsa, while the exact .p7s, .xmlsec and .p7smime tests need a file literally named with
        // that suffix.
        if (info.getPayloadFile() == null)
        // payloadFile can be null
        {
            payloadFileName = "";
        } else {
            payloadFileName = info.getPayloadFile().getName();
        }
        for (int i = 0; i < files.length; i++) {
            // try to find which files have to be deleted

            String fileName = files[i].getName();
            // Envelope and header files are kept only when ebXML archiving is on.
            if ((fileName.equals("packaging_envelope.xml")) || fileName.equals("headers.txt")) {
                if (!_messengerConfig.isArchiveEbXml()) {
                    deleteFile(files[i]);
                }
            } else {
                // Example for signatures: with payload order.xml, the files order.xml.p7s,
                // order.xml_1.rsa, order.xml.xmlsec and order.xml.p7smime are all treated as
                // signatures.
                if (files[i].equals(info.getPayloadFile()) || (fileName.equals("xp-backup.dat"))
                        || (fileName.equals("payload_org.xml"))) {
                    if (!_messengerConfig.isArchivePayload()) {
                        deleteFile(files[i]);
                    }
                } else if (fileName.equals("xp_backendmessage.xml")) {
                    if (!_messengerConfig.isArchiveBackendEnvelope()) {
                        deleteFile(files[i]);
                    }
                } else if ((fileName.equals(payloadFileName + ".p7s"))
                        || (fileName.startsWith(payloadFileName) && fileName.endsWith(".rsa"))
                        || (fileName.equals(payloadFileName + ".xmlsec"))
                        || (fileName.equals(payloadFileName + ".p7smime"))) {
                    // Deletions go through deleteFile, so in development mode nothing is actually
                    // removed.
                    if (!_messengerConfig.isArchiveSignature()) {
                        deleteFile(files[i]);
                    }
                } else if (fileName.equals(info.getSenderId() + ".cer")) {
                    if (!_messengerConfig.isArchiveCertificate()) {
                        deleteFile(files[i]);
                    }
                } else if ((fileName.equals("attachments")) && files[i].isDirectory()
                        && !_messengerConfig.isArchiveAttachments()) {
                    deleteDirectory(files[i]);
                } else {
                    deleteFile(files[i]);
                }
            }
        }
        // The result can be empty, and moveMessageFiles then deletes the bare folder instead of
        // archiving it.
        return folder.listFiles();
    }

    // Scans the top level only and stops at the first match. When the flag is present it deletes
    // the folder with everything in it, ignoring the delete result, and returns true. A missing,
    // null or unreadable folder returns false.
    private synchronized boolean handleDeleteAllFlag(final File folder) {
        boolean deleteFlag = false;

        if (folder != null && folder.exists()) {
            File[] files = folder.listFiles();
            if (files == null) {
                return false;
            }
            int i = 0;
            for (; i < files.length && !deleteFlag; i++) {
                deleteFlag = "delete-all.tmp".equals(files[i].getName());
            }

            if (deleteFlag) {
                FileUtils.deleteDirectory(folder);
            }

            return deleteFlag;
        } else {
            return false;
        }
    }

    // Writes <archiveFolder>.zip beside the folder, with paths relative to the folder, then
    // deletes the folder. The returned zip becomes the message's stored location. The stream is
    // closed in finally, so a partial zip is still closed on error, but the folder is then kept.
    private File doCompressArchive(final File archiveFolder) throws IOException {
        File folder = archiveFolder.getParentFile();
        String zipName = archiveFolder.getName();
        File zipFile = new File(folder, zipName + ".zip");
        FileOutputStream fos = new FileOutputStream(zipFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos, 16384);
        ZipOutputStream z = new ZipOutputStream(bos);
        try {
            zipDir("", archiveFolder, z, ZipEntry.DEFLATED);
        } finally {
            z.close();
        }
        // Goes through deleteFile, so in development mode the uncompressed folder stays next to
        // the zip.
        deleteDirectory(archiveFolder);
        return zipFile;
    }


    // Adds every file under dir2zip, recursing into subdirectories. Each subdirectory first gets
    // an entry of its own whose name ends in a slash. Example: dir2zip containing a/b.txt yields
    // entries "a/" and "a/b.txt".
    private void zipDir(final String prefix, final File dir2zip, final ZipOutputStream zos, final int zipMethod)
            throws IOException {

        File[] files = dir2zip.listFiles();
        // One read buffer per call, shared by the checksum pass and the copy pass.
        byte[] readBuffer = new byte[128240];
        int bytesIn = 0;
        CRC32 crc = new CRC32();
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                // for directories use recursive call to zip folder content
                String newPrefix = prefix + f.getName() + "/";
                // Zip directory entries are marked by the trailing slash in newPrefix, and they
                // carry no data.
                ZipEntry entry = new ZipEntry(newPrefix);
                entry.setMethod(zipMethod);
                zos.putNextEntry(entry);
                zos.closeEntry();
                zipDir(newPrefix, f, zos, zipMethod);
                continue;
            }
            FileInputStream fis = new FileInputStream(f);
            try {
                ZipEntry anEntry = new ZipEntry(prefix + f.getName());
                int bytesRead = 0;
                // calculate checksum and file size in case of stored method is
                // to be used
                if (zipMethod == ZipEntry.STORED) {
                    // ZipOutputStream needs size, compressed size and CRC before putNextEntry for
                    // STORED entries, so the file is read once for the checksum and then reopened
                    // to copy its bytes.
                    fis.mark(Integer.MAX_VALUE);
                    anEntry.setMethod(ZipEntry.STORED);
                    anEntry.setCompressedSize(f.length());
                    anEntry.setSize(f.length());
                    crc.reset();
                    while ((bytesRead = fis.read(readBuffer)) != -1) {
                        crc.update(readBuffer, 0, bytesRead);
                    }
                    anEntry.setCrc(crc.getValue());
                    // reset position in file input stream
                    fis.close();
                    fis = new FileInputStream(f);
                }
                // save file content to zip-file
                zos.putNextEntry(anEntry);
                // Copies the bytes in buffer-sized chunks; for DEFLATED entries ZipOutputStream
                // works out size and CRC itself.
                while ((bytesIn = fis.read(readBuffer)) != -1) {
                    zos.write(readBuffer, 0, bytesIn);
                }
                zos.closeEntry();
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                    // problem will occur later so not handled here
                }
            }
        }
    }

    // Tries a single rename of the whole folder into <archive>/<direction>/yyyy/mm/dd/<folder
    // name> first. Only successful messages with compression enabled end up as a zip. Whichever of
    // zip or folder results is stored as the message folder, followed by the archived log entry.
    private void doArchive(final File archiveFolder, final MessageInfo info, File folder, final boolean failed)
            throws IOException, JAXBException {
        // copy folder to archive
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(info.getTimestamp());

        File dest = createArchiveDateDir(info.isInbound(), archiveFolder.toString(), messageDate);

        File newMessageFolder = new File(dest, folder.getName());
        // renameTo can fail, for example across file systems, so the fallback creates the target
        // and moves each top-level entry one by one. A failed move is only logged, and that file
        // stays behind.
        if (!folder.renameTo(newMessageFolder)) {
            // for rename only work on same file system
            Files.createDirectories(newMessageFolder.toPath());

            // If the files did not get moved with rename we can copy one-by-one
            File[] files = folder.listFiles();

            // listFiles returns null for an unreadable folder, and then nothing is moved.
            if (Objects.nonNull(files)) {
                for (File file : files) {
                    if (!FileUtils.move(file, new File(newMessageFolder, file.getName()))) {
                        _log.warn(info.getDatabaseId(), "moving of file " + file + " failed !");
                    }
                }
            }

            if (!folder.delete()) {
                _log.warn(info.getDatabaseId(), "Could not delete folder: " + folder.getAbsolutePath());
            }
        }

        String logDetails = null;
        // Failed messages are never compressed, so they stay browsable as folders.
        if (!failed && _messengerConfig.isArchiveCompression()) {
            folder = doCompressArchive(newMessageFolder);
            logDetails = "in compressed form";
        } else {
            // update database with new location
            folder = newMessageFolder;
        }

        // The stored folder reference must point to the final location, which is the zip when
        // compressed.
        _fileRefDAO.updateMessageFolder(info.getDatabaseId(), folder);
        if (failed) {
            _log.info(info.getDatabaseId(), "Message files moved to failed archive");
        } else {
            _log.info(info.getDatabaseId(), "Message files moved to archive");
        }
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_ARCHIVED, info.getDatabaseId(), logDetails);
    }

    // Builds the 2.x payload name: message id plus the payload's last extension. Example: payload
    // order.xml with message id M gives M.xml; a payload name with no dot gives plain M. The
    // caller must ensure a payload file exists.
    private File getPayloadFileForRWE(final MessageInfo info, final File newMessageFolder) {
        File payloadFile = info.getPayloadFile();
        String payloadFileName = payloadFile.getName();
        int index = payloadFileName.lastIndexOf('.');
        String fileExtension = "";
        if (index > -1) {
            fileExtension = payloadFileName.substring(index);
        }
        return new File(newMessageFolder, info.getMessageId() + fileExtension);
    }

    // 2.x layout: the target folder is named after the message id, the payload is renamed to id
    // plus extension, and signature files to id plus their extension chain, with the file
    // reference updated in the database after each successful payload rename.
    private void doOldArchive(final File archiveFolder, final MessageInfo info, File folder, final boolean failed)
            throws IOException, DbException, JAXBException, KeyStoreException {
        // copy folder to archive
        Calendar messageDate = Calendar.getInstance();
        messageDate.setTimeInMillis(info.getTimestamp());

        File dest = createArchiveDateDir(info.isInbound(), archiveFolder.toString(), messageDate);

        // The message id is the last path part here, unlike doArchive, which keeps the working
        // folder name.
        File newMessageFolder = new File(dest, info.getMessageId());
        if (!folder.renameTo(newMessageFolder)) {
            newMessageFolder.mkdirs();
            File[] files = folder.listFiles();
            File payloadFile = info.getPayloadFile();
            for (int i = 0; i < files.length; i++) {
                File tempFile = files[i];
                boolean updateFileRef = false;
                File newFile = new File(newMessageFolder, tempFile.getName());
                String tempFileName = tempFile.getName();

                if (tempFileName.endsWith(SIGN_FILE_EXTENSION)) {
                    // Strips .sig, then takes the last dot before it. Example: order.xml.sig gives
                    // index 5, so the new name is M.xml.sig; data.sig has no dot and keeps its
                    // name.
                    int index = tempFileName.substring(0, tempFileName.length() - SIGN_FILE_EXTENSION.length()).lastIndexOf('.');
                    if (index > -1) {
                        newFile = new File(newMessageFolder, info.getMessageId() + tempFileName.substring(index));
                    }
                } else if (tempFile.equals(payloadFile) && !tempFileName.equals(XPACK_FILENAME)) {
                    // The payload reference is updated only after the move succeeded, so the
                    // database never names a file that was not moved.
                    newFile = getPayloadFileForRWE(info, newMessageFolder);
                    updateFileRef = true;
                }
                if (!FileUtils.move(tempFile, newFile)) {
                    _log.warn(info.getDatabaseId(), "moving of file " + tempFile + " failed !");
                } else if (updateFileRef) {
                    _fileRefDAO.updateMessageFileReference(info.getDatabaseId(), newFile.getName());
                }
            }
            // Runs after the per-file moves.
            folder.delete();
        } else {
            // After a successful folder rename, the payload and signatures are renamed inside the
            // new folder. This happens only when the message has a payload; without one, signature
            // names are left as they are.
            File payloadFile = info.getPayloadFile();
            if (payloadFile != null) {
                File oldPayloadFile = new File(newMessageFolder, payloadFile.getName());
                // xpAck.xml keeps its name, and an already-missing payload is skipped.
                if (!payloadFile.getName().equals(XPACK_FILENAME) && oldPayloadFile.exists()) {
                    File newPayloadFile = getPayloadFileForRWE(info, newMessageFolder);
                    if (!oldPayloadFile.renameTo(newPayloadFile)) {
                        if (!FileUtils.move(oldPayloadFile, newPayloadFile)) {
                            _log.warn(info.getDatabaseId(), "moving of file " + oldPayloadFile + " failed !");
                        } else {
                            oldPayloadFile.delete();
                            _fileRefDAO.updateMessageFileReference(info.getDatabaseId(), newPayloadFile.getName());
                        }
                    } else {
                        _fileRefDAO.updateMessageFileReference(info.getDatabaseId(), newPayloadFile.getName());
                    }
                }
                // Same signature renaming as in the move branch; rename is tried first, and the
                // move helper only when it fails.
                File[] files = newMessageFolder.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File tempFile = files[i];
                    String tempFileName = tempFile.getName();
                    if (tempFileName.endsWith(SIGN_FILE_EXTENSION)) {
                        int index = tempFileName.substring(0, tempFileName.length() - SIGN_FILE_EXTENSION.length()).lastIndexOf('.');
                        if (index > -1) {
                            File newFile = new File(newMessageFolder, info.getMessageId() + tempFileName.substring(index));
                            if (!tempFile.renameTo(newFile) && !FileUtils.move(tempFile, newFile)) {
                                _log.warn(info.getDatabaseId(), "moving of file " + tempFile + " failed !");
                            }
                        }
                    }
                }
            }
        }

        String logDetails = null;
        if (!failed && _messengerConfig.isArchiveCompression()) {
            folder = doCompressArchive(newMessageFolder);
            logDetails = "in compressed form";
        } else {
            // update database with new location
            folder = newMessageFolder;
        }

        // Records the zip or folder as the new location, as in doArchive.
        _fileRefDAO.updateMessageFolder(info.getDatabaseId(), folder);
        _log.info(info.getDatabaseId(), "Message files moved to archive");

        _messengerLog.log2db(LogMessageDAO.LOG_MSG_ARCHIVED, info.getDatabaseId(), logDetails);
    }

    // All deletions in this class funnel through here, so development mode keeps every file; a
    // failed delete is only logged.
    private void deleteFile(final File file) {
        if (!Messenger.isDevelopmentMode()) {
            if (!file.delete()) {
                _log.warn(null, "file could not be deleted " + file);
            }
        } else {
            if (_log.isTraceEnabled()) {
                _log.trace(null, "file not deleted because development mode is active: " + file);
            }
        }
    }

    // Depth-first, so each directory is emptied before deleteFile is called on it; in development
    // mode nothing is removed.
    private void deleteDirectory(final File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else {
                deleteFile(file);
            }
        }
        deleteFile(folder);
    }

    // The second exists check covers a directory that appeared after the first check, for example
    // created by a concurrent archive run, so that mkdirs returning false is not reported. A real
    // failure is only logged, and the path is still returned.
    private File createArchiveDateDir(final boolean incoming, final String archiveFolder, final Calendar date) {
        String archiveDateFolder = getArchiveDateDir(incoming, archiveFolder, date);
        File createDir = new File(archiveDateFolder);
        if (!createDir.exists() && !createDir.mkdirs() && !createDir.exists()) {
            _log.fatal(null, "Could not create archive folder " + createDir);
        }
        return createDir;
    }

    // Composes direction and date parts: <archiveFolder>/inbound or outbound/yyyy/mm/dd.
    private String getArchiveDateDir(final boolean incoming, final String archiveFolder, final Calendar messageDate) {
        String directoryFolder = getDirectionFolder(incoming, archiveFolder);
        return getDateFolder(directoryFolder, messageDate);
    }

    // Calendar.MONTH is zero based, hence the plus one. Example: month index 2 and day 5 give
    // ".../2021/03/05" for year 2021; "00" pads single digits.
    private String getDateFolder(String archiveFolder, final Calendar messageDate) {
        int day = messageDate.get(Calendar.DAY_OF_MONTH);
        int month = messageDate.get(Calendar.MONTH);
        int year = messageDate.get(Calendar.YEAR);
        DecimalFormat numberFormat = _numberFormat.get();
        if (numberFormat == null) {
            numberFormat = new DecimalFormat("00");
            _numberFormat.set(numberFormat);
        }
        archiveFolder =
                archiveFolder + File.separator + year + File.separator + numberFormat.format(month + 1)
                        + File.separator + numberFormat.format(day);
        return archiveFolder;
    }

    // Month-level counterpart of getArchiveDateDir: <archiveFolder>/<direction>/yyyy/mm, the
    // folder that monthly zips pack.
    private String getArchiveMonth(final boolean incoming, final String archiveFolder, final Calendar messageDate) {
        String directoryFolder = getDirectionFolder(incoming, archiveFolder);
        return getMonthFolder(directoryFolder, messageDate);
    }

    // Direction folder names are fixed as "inbound" and "outbound".
    private String getDirectionFolder(final boolean incoming, String archiveFolder) {
        if (incoming) {
            archiveFolder = archiveFolder + File.separator + "inbound";
        } else {
            archiveFolder = archiveFolder + File.separator + "outbound";
        }
        return archiveFolder;
    }

    // Same padding as getDateFolder without the day part; month index 11 with year Y gives
    // ".../Y/12".
    private String getMonthFolder(String archiveFolder, final Calendar messageDate) {
        int month = messageDate.get(Calendar.MONTH);
        int year = messageDate.get(Calendar.YEAR);
        DecimalFormat numberFormat = _numberFormat.get();
        if (numberFormat == null) {
            numberFormat = new DecimalFormat("00");
            _numberFormat.set(numberFormat);
        }
        archiveFolder = archiveFolder + File.separator + year + File.separator + numberFormat.format(month + 1);
        return archiveFolder;
    }

    /**
     * consolidates archive to create daily zip files if option is set or to create a monthly zip file if option is set
     */
    @Override
    public void consolidateArchive() {
        // Uses the current time; the overload takes a caller-supplied date.
        Calendar date = Calendar.getInstance();
        consolidateArchive(date);
    }

    /**
     * consolidates archive to create daily zip files if option is set or to create a monthly zip file if option is set
     *
     * @param date the date when the consolidation is done.
     */
    protected void consolidateArchive(final Calendar date) {
        // The loop starts seven days back and advances one day per step, so it ends on the
        // original date and leaves the passed calendar unchanged. Example: a call on the 10th
        // packs days 3 to 9 of the same month, both directions. The current day is never zipped.
        if (createDailyZIPs) {
            _log.info(null, "creating daily zip");
            date.add(Calendar.DAY_OF_MONTH, -7); // zip only last 7 days!
            for (int i = 0; i < 7; i++) {
                zipOneDay(date, true); // incoming
                zipOneDay(date, false); // outgoing
                date.add(Calendar.DAY_OF_MONTH, 1);
            }

            _log.debug(null, "daily zip created");
        }

        // zip the whole month
        if (date.get(Calendar.DAY_OF_MONTH) == 1 && createMonthlyZIPs) {
            // Runs only when the date is the first of a month, and then packs the previous month.
            _log.info(null, "creating monthly zip");
            zipOneMonth(date, true); // incoming
            zipOneMonth(date, false); // outgoing
            _log.debug(null, "monthly zip created");

        }
    }

    private void zipOneMonth(final Calendar date, final boolean incoming) {
        // Steps back one day to land in the previous month, for example from the 1st of March to
        // the last day of February, then restores the calendar.
        date.add(Calendar.DAY_OF_MONTH, -1);
        String archiveDateFolder = getArchiveMonth(incoming, _folders.getArchiveFolder().toString(), date);
        File toBeArchivedFolder = new File(archiveDateFolder);
        zipFolder(toBeArchivedFolder);
        date.add(Calendar.DAY_OF_MONTH, 1);
    }

    // Zips the dated day folder for one direction under the regular archive root only; the failed
    // archive is never consolidated.
    private void zipOneDay(final Calendar date, final boolean incoming) {
        String archiveDateFolder = getArchiveDateDir(incoming, _folders.getArchiveFolder().toString(), date);
        File toBeArchivedFolder = new File(archiveDateFolder);
        zipFolder(toBeArchivedFolder);
    }

    // Does nothing when the folder is missing or when <name>.zip already exists beside it, so
    // repeated runs are idempotent. Builds into <name>_temp.zip and renames only after the
    // contents are written, so a complete-named zip means a finished copy.
    private void zipFolder(final File toBeArchivedFolder) {

        if (toBeArchivedFolder.exists() && toBeArchivedFolder.isDirectory()) {
            // For a day folder dd this is dd.zip inside the month folder, and for a month folder
            // mm it is mm.zip inside the year folder.
            File completeZipFile = new File(toBeArchivedFolder.getParentFile(), toBeArchivedFolder.getName() + ".zip");
            if (!completeZipFile.exists()) {

                File tempZipFile =
                        new File(toBeArchivedFolder.getParentFile(), toBeArchivedFolder.getName() + "_temp.zip");

                // A leftover temp zip comes from an interrupted earlier run; if it cannot be
                // deleted, the copy goes into the existing file.
                if (tempZipFile.exists()) {
                    _log.debug(null, "deleting incomplete old archive " + tempZipFile);
                    if (!tempZipFile.delete()) {
                        _log
                                .error(null, "could not deleting incomplete old archive " + tempZipFile
                                        + ". trying to add to existing file");

                    }
                }
                TFile zipFile = new TFile(tempZipFile);

                TFile sourceFile = new TFile(toBeArchivedFolder);
                try {
                    _log.debug(null, "zipping folder " + toBeArchivedFolder);
                    // Recursively copies the source tree into the temp zip through TrueZIP's
                    // virtual file system.
                    TFile.cp_rp(sourceFile, zipFile, TArchiveDetector.ALL, TArchiveDetector.NULL);
                    // Unmounting flushes the archive to disk; it must happen before the rename, or
                    // the renamed file may be incomplete.
                    unmountZips(zipFile, sourceFile);

                    // The rename result is not checked, so deletion of the source continues either
                    // way.
                    tempZipFile.renameTo(completeZipFile);

                    // If the source cannot be deleted it is renamed with a _failed_to_delete
                    // suffix, so it no longer matches the dated path.
                    if (!FileUtils.deleteDirectory(toBeArchivedFolder)) {
                        _log.error(null, "source directory could not be deleted " + toBeArchivedFolder);
                        File renamed =
                                new File(toBeArchivedFolder.getParentFile(), toBeArchivedFolder.getName()
                                        + "_failed_to_delete");
                        if (!toBeArchivedFolder.renameTo(renamed)) {
                            _log.error(null, "source directory could not be renamed " + toBeArchivedFolder);
                        }
                    }
                } catch (FsSyncException e) {
                    // Failure to sync the archive leaves the source folder in place and the temp
                    // zip behind for the next run.
                    _log.error(null, "could not create zip + " + zipFile + ". source directory is not deleted. " + e);
                } catch (Exception e) {
                    _log
                            .error(null, "source directory " + toBeArchivedFolder
                                    + " was not zipped completely and is not deleted." + e);
                    // Still unmounts after other errors so TrueZIP does not keep the partial
                    // archive mounted.
                    try {
                        unmountZips(zipFile, sourceFile);

                    } catch (FsSyncException e1) {
                        _log.error(null, "could not create zip " + zipFile + "  " + e1);
                    }
                }
            }
        }
    }

    // Unmounts the source if it is itself an archive, otherwise any archives directly inside it
    // (one level only), and finally the target zip, which commits its pending writes.
    private void unmountZips(final TFile zipFile, final TFile sourceFile) throws FsSyncException {
        if (sourceFile.isArchive()) {
            TVFS.umount(sourceFile);
        } else if (sourceFile.isDirectory()) {
            TFile[] files = sourceFile.listFiles();
            for (TFile file : files) {
                if (file.isArchive()) {
                    TVFS.umount(file);
                }
            }
        }
        TVFS.umount(zipFile);
    }
}
