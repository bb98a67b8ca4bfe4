/*
 * Gives read and write access to one hot folder entry inside a shared HotFolderConfiguration,
 * which is picked by its folder number. Every accessor calls getConfiguration, which asks the
 * parent for the HotFolder element at that index, so values are never cached here. Reads and
 * writes act directly on the parent's JAXB objects. Setters change those objects in memory only,
 * and nothing is written out until save hands over to the parent. Some getters apply a default
 * when the stored value is missing (port 0, three sending threads, the default extensions, the
 * parent's filename pattern), and folder path strings become File objects through the parent.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.config;

import static org.apache.commons.lang3.StringUtils.containsNone;
import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import de.seldadex.xmlpipe.config.hotfolder.FileProcessing;
import de.seldadex.xmlpipe.config.hotfolder.HotFolderConfig.HotFolder;
import de.seldadex.xmlpipe.config.hotfolder.HotFolderConfig.HotFolder.Folders.ERPAcknowledgement;
import de.seldadex.xmlpipe.config.hotfolder.ObjectFactory;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class HotFolderCfg {

    /**
     * One shared factory creates the fresh HotFolder and ERPAcknowledgement elements that
     * removeAdapterPort and the ERP setters put into the configuration.
     */
    private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

    /**
     * Characters rejected in a folder path; forward and back slashes are allowed here because
     * paths need separators.
     */
    public static final char[] INVALID_CHARS_FOR_FILE_PATH = new char[]{'*', ',', ';', ':',
            '?', '!', '"', '\'', '<', '>', '|'};

    /**
     * Same as the path set plus both slashes, so a filename pattern cannot reach into another
     * directory.
     */
    public static final char[] INVALID_CHARS_FOR_FILENAME_PATTERN = new char[]{'*', '/', '\\',
            ',', ';', ':', '?', '!', '"', '\'', '<', '>', '|'};

    /**
     * Also rejects '.', so extensions are stored without a dot, for example "xml" rather than
     * ".xml"; setAcceptedFileExtension filters with this set.
     */
    public static final char[] INVALID_CHARS_FOR_FILE_EXTENSION = new char[]{'*', '.', '/', '\\',
            ',', ';', ':', '?', '!', '"', '\'', '<', '>', '|'};

    /**
     * list of default accepted file extensions
     */
    protected static final String[] DEFAULT_ACCEPTED_EXTENSIONS = new String[]{"xml", "edi",
            "x12", "bin"};

    /**
     * Arrays.asList gives a fixed-size list backed by DEFAULT_ACCEPTED_EXTENSIONS;
     * getAcceptedFileExtensions returns it directly, so adding to or removing from that result
     * throws UnsupportedOperationException.
     */
    public static final List<String> DEFAULT_ACCEPTED_EXTENSIONS_LIST = Arrays
            .asList(DEFAULT_ACCEPTED_EXTENSIONS);

    /**
     * The parent owns the configuration data; this object only stores the parent reference and the
     * index below.
     */
    private final HotFolderConfiguration _parent;

    private final int _folderNumber;

    public HotFolderCfg(final HotFolderConfiguration config,
            final int folderNumber) {
        _folderNumber = folderNumber;
        _parent = config;
    }

    public int getAdapterPort() throws JAXBException {
        // A missing port reads as 0, so callers cannot tell "unset" apart from an explicit 0.
        final Integer value = getConfiguration().getAdapterPort();
        return value != null ? value : 0;
    }

    public void setAdapterPort(final int adapterPort) throws JAXBException {
        getConfiguration().setAdapterPort(adapterPort);
    }

    /**
     * Replaces the HotFolder configuration with a copy that has no adapter port.
     *
     * @throws JAXBException
     */
    public void removeAdapterPort() throws JAXBException {

        // The replacement element gets every property listed below except the adapter port; the
        // Folders object is handed over by reference, while the extension strings are copied into
        // the new element's own list.
        final HotFolder hf = getConfiguration();
        final HotFolder newHf = OBJECT_FACTORY.createHotFolderConfigHotFolder();
        // DO NOT set the port!
        newHf.setReceiveFormat(hf.getReceiveFormat());
        newHf.setSaveWithBackEndEnvelope(hf.isSaveWithBackEndEnvelope());
        newHf.setSupportsAttachments(hf.isSupportsAttachments());
        newHf.setFolders(hf.getFolders());
        newHf.setNumberOfReceivingThreads(hf.getNumberOfReceivingThreads());
        newHf.setAdapterID(hf.getAdapterID());
        newHf.setUsePartnerSubfolders(hf.isUsePartnerSubfolders());
        newHf.setSenderLocalID(hf.getSenderLocalID());
        newHf.setReceiveFilenameFormat(hf.getReceiveFilenameFormat());
        newHf.setNumberOfSendingThreads(hf.getNumberOfSendingThreads());
        newHf.setMinimumAge(hf.getMinimumAge());
        newHf.getAcceptedFileExtensions().addAll(hf.getAcceptedFileExtensions());
        newHf.setReceiveFilenamePattern(hf.getReceiveFilenamePattern());

        // The new element replaces the old one at the same index, and getConfiguration looks it up
        // on every call, so later accessors on this object work on the port-less copy.
        _parent.setHotFolderType(_folderNumber, newHf);

    }

    public String getAdapterID() throws JAXBException {
        return getConfiguration().getAdapterID();
    }

    public void setAdapterID(final String adapterID) throws JAXBException {
        getConfiguration().setAdapterID(adapterID);
    }

    public String getReceiveFormat() throws JAXBException {
        // value() gives the enum's XML string; the receive format must be present, or this call
        // fails on null.
        return getConfiguration().getReceiveFormat().value();
    }

    public boolean getUsePartnerSubfolders() throws JAXBException {
        // The stored flag is a Boolean and may be absent; absent counts as false.
        final Boolean temp = getConfiguration().isUsePartnerSubfolders();
        if (temp == null) {
            return false;
        }
        return temp;
    }

    public void setUsePartnerSubfolders(
            final boolean usePartnerSubfolders) throws JAXBException {
        getConfiguration().setUsePartnerSubfolders(usePartnerSubfolders);
    }

    public boolean getSupportsAttachments() throws JAXBException {
        return getConfiguration().isSupportsAttachments();
    }

    public void setSupportsAttachments(final boolean supportsAttachments) throws JAXBException {
        getConfiguration().setSupportsAttachments(supportsAttachments);
    }

    public String getSenderLocalID() throws JAXBException {
        return getConfiguration().getSenderLocalID();
    }

    public void setSenderLocalID(final String senderLocalID) throws JAXBException {
        getConfiguration().setSenderLocalID(senderLocalID);
    }

    public String getInbox() throws JAXBException {
        return getConfiguration().getFolders().getInbox();
    }

    public void setInbox(final String inbox) throws JAXBException {
        getConfiguration().getFolders().setInbox(inbox);
    }

    public String getOutbox() throws JAXBException {
        // The outbox is an element that holds the path as its value plus a file-processing
        // setting, so it must exist before this or setOutbox is called.
        return getConfiguration().getFolders().getOutbox().getValue();
    }

    public File getOutboxFolder() throws JAXBException {
        return getRealFolder(getOutbox());
    }

    public void setOutbox(final String outbox) throws JAXBException {
        getConfiguration().getFolders().getOutbox().setValue(outbox);
    }

    public String getFailed() throws JAXBException {
        return getConfiguration().getFolders().getFailed();
    }

    public File getFailedFolder() throws JAXBException {
        return getRealFolder(getFailed());
    }

    public void setFailed(final String failed) throws JAXBException {
        getConfiguration().getFolders().setFailed(failed);
    }

    public String getWork() throws JAXBException {
        return getConfiguration().getFolders().getWork();
    }

    public File getWorkFolder() throws JAXBException {
        return getRealFolder(getWork());
    }

    public void setWork(final String work) throws JAXBException {
        getConfiguration().getFolders().setWork(work);
    }

    public long getScanInterval() throws JAXBException {
        return getConfiguration().getFolders().getScanInterval();
    }

    public void setScanInterval(final long interval) throws JAXBException {
        getConfiguration().getFolders().setScanInterval(interval);
    }

    public boolean isERPAcknowledgementEnabled() throws JAXBException {
        // The ERP acknowledgement element is optional, and a missing element means the feature is
        // off.
        final ERPAcknowledgement erpAck = getConfiguration().getFolders().getERPAcknowledgement();
        if (erpAck == null) {
            return false;
        }
        return erpAck.isEnabled();
    }

    public boolean getUseERPAcknowledgementSubfolder() throws JAXBException {
        final ERPAcknowledgement erpAck = getConfiguration().getFolders().getERPAcknowledgement();
        if (erpAck == null) {
            return false;
        }
        return erpAck.isUseSubfolder();
    }

    public void setERPAcknowledgementEnabled(final boolean enable) throws JAXBException {
        ERPAcknowledgement erpAck = getConfiguration().getFolders().getERPAcknowledgement();
        // The element is created only on first use; a newly created element has only the enabled
        // flag set, and its inbox stays unset until setERPInbox is called.
        if (erpAck == null) {
            erpAck = OBJECT_FACTORY.createHotFolderConfigHotFolderFoldersERPAcknowledgement();
            erpAck.setEnabled(enable);
            getConfiguration().getFolders().setERPAcknowledgement(erpAck);
        } else {
            getConfiguration().getFolders().getERPAcknowledgement().setEnabled(enable);
        }

    }

    public String getERPInbox() throws JAXBException {
        final ERPAcknowledgement erpAck = getConfiguration().getFolders().getERPAcknowledgement();
        if (erpAck == null) {
            // Returns null when no ERP acknowledgement element exists; getERPInboxFolder passes
            // that null on to the parent unchanged.
            return null;
        }
        return erpAck.getInbox();
    }

    public File getERPInboxFolder() throws JAXBException {
        return getRealFolder(getERPInbox());
    }

    public File getRealFolder(final String path) {
        return _parent.getFolder(path);
    }

    public String getRealPath(final String path) {
        try {
            // The parent's IOException is wrapped as IllegalArgumentException, so callers of this
            // method have no checked exception to handle.
            return _parent.getRealPath(path);
        } catch (final IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setERPInbox(final String erpInbox) throws JAXBException {
        ERPAcknowledgement erpAck = getConfiguration().getFolders().getERPAcknowledgement();
        // Same lazy creation as setERPAcknowledgementEnabled; an element created here keeps the
        // enabled flag at its default.
        if (erpAck == null) {
            erpAck = OBJECT_FACTORY.createHotFolderConfigHotFolderFoldersERPAcknowledgement();
            erpAck.setInbox(erpInbox);
            getConfiguration().getFolders().setERPAcknowledgement(erpAck);
        } else {
            getConfiguration().getFolders().getERPAcknowledgement().setInbox(erpInbox);
        }
    }

    public int getNumberOfReceivingThreads() throws JAXBException {
        return getConfiguration().getNumberOfReceivingThreads();
    }

    public void setNumberOfReceivingThreads(
            final int numberOfReceivingThreads) throws JAXBException {
        getConfiguration().setNumberOfReceivingThreads(numberOfReceivingThreads);
    }

    public int getNumberOfSendingThreads() throws JAXBException {
        final Integer value = getConfiguration().getNumberOfSendingThreads();
        // A missing value reads as 3 sending threads, while setNumberOfSendingThreads always
        // stores an explicit number.
        return value != null ? value : 3; // We want a default of 3.
    }

    public void setNumberOfSendingThreads(
            final int numberOfSendingThreads) throws JAXBException {
        getConfiguration().setNumberOfSendingThreads(numberOfSendingThreads);
    }

    public boolean getSaveWithBackEndEnvelope() throws JAXBException {
        return getConfiguration().isSaveWithBackEndEnvelope();
    }

    public void setSaveWithBackEndEnvelope(
            final boolean saveWithBackEndEnvelope) throws JAXBException {
        getConfiguration().setSaveWithBackEndEnvelope(saveWithBackEndEnvelope);
    }

    private HotFolder getConfiguration() throws JAXBException {
        // The element is fetched from the parent each time instead of being held in a field, which
        // is what lets removeAdapterPort swap it out.
        return _parent.getHotFolderConfigHotFolder(_folderNumber);
    }

    public List<String> getAcceptedFileExtensions() throws JAXBException {
        final List<String> list = getConfiguration().getAcceptedFileExtensions();
        // A missing or empty stored list yields the shared default list; otherwise the result is a
        // copy, so changing it leaves the configuration unchanged.
        if ((list == null) || (list.size() == 0)) {
            return DEFAULT_ACCEPTED_EXTENSIONS_LIST;
        }
        return new ArrayList<>(list);
    }

    public String[] getAcceptedFileExtensionsArray() throws JAXBException {
        // getAcceptedFileExtensions runs twice, once for the array size and once for the contents;
        // both calls read the same state, so the sizes match.
        return getAcceptedFileExtensions().toArray(
                new String[getAcceptedFileExtensions().size()]);
    }

    public void setAcceptedFileExtension(final List<String> acceptedFileExtensions)
            throws JAXBException {
        // Null or empty input leaves the stored list as it is, whereas setAcceptedFileExceptions
        // with an empty array clears it.
        if ((acceptedFileExtensions == null) || acceptedFileExtensions.isEmpty()) {
            return;
        }

        // The caller's list is copied before filtering, because CollectionUtils.filter removes
        // entries in place. Example: [" ", "XML", ".txt", "edi"] loses " " as blank and ".txt" for
        // its dot, then sorts to ["edi", "XML"].
        final List<String> extensions = new ArrayList<>(acceptedFileExtensions);

        // Filter out blank entries and entries with invalid characters.
        CollectionUtils.filter(extensions, new Predicate() {
            @Override
            public boolean evaluate(final Object object) {
                return isNotBlank((String) object)
                        && containsNone((String) object, INVALID_CHARS_FOR_FILE_EXTENSION);
            }
        });

        // Sort entries case-insensitively.
        Collections.sort(extensions, String::compareToIgnoreCase);

        // The live JAXB list is cleared and then refilled through addAcceptedFileExtension, which
        // skips blanks again but keeps duplicates.
        getConfiguration().getAcceptedFileExtensions().clear();
        for (final String extension : extensions) {
            addAcceptedFileExtension(extension);
        }
    }

    public void setAcceptedFileExceptions(
            final String[] accepedFileExtensions) throws JAXBException {
        // No invalid-character filtering and no sorting happen here, unlike in
        // setAcceptedFileExtension. The array must not be null, and an empty array clears the list
        // so that reads fall back to the defaults.
        getConfiguration().getAcceptedFileExtensions().clear();

        for (int i = 0; i < accepedFileExtensions.length; i++) {
            addAcceptedFileExtension(accepedFileExtensions[i]);
        }
    }

    public void addAcceptedFileExtension(
            final String accepedFileExtension) throws JAXBException {
        // Only blank values are rejected; the value is appended as given, with no check for
        // duplicates or invalid characters.
        if (isBlank(accepedFileExtension)) {
            return;
        }
        getConfiguration().getAcceptedFileExtensions().add(accepedFileExtension);
    }

    public String getFileNamePattern() throws JAXBException {
        String result = getConfiguration().getReceiveFilenamePattern();
        // A blank stored pattern falls back to the parent's default pattern, so this returns a
        // stored value only when it is non-blank.
        if (isBlank(result)) {
            result = _parent.getDefaultReceiveFilenamePattern();
        }
        return result;
    }

    public void setFileNamePattern(final String pattern) throws JAXBException {
        getConfiguration().setReceiveFilenamePattern(pattern);
    }

    public boolean isFileProcessingAutodetectionEnabled() throws JAXBException {
        // The outbox file-processing value must be set, because equals is called on it.
        return getConfiguration().getFolders().getOutbox().getFileProcessing()
                .equals(FileProcessing.AUTODETECT);
    }

    public String getFileProcessing() throws JAXBException {
        return getConfiguration().getFolders().getOutbox().getFileProcessing().value();
    }

    public void setFileProcessing(final String fileProcessing) throws JAXBException {
        // fromValue maps the XML string to the FileProcessing enum; for JAXB-generated enums an
        // unknown string throws IllegalArgumentException.
        getConfiguration().getFolders().getOutbox()
                .setFileProcessing(FileProcessing.fromValue(fileProcessing));
    }

    public Integer getMinFileAge() throws JAXBException {
        // Returns the stored Integer as is, and null when unset; no default is applied here.
        return getConfiguration().getMinimumAge();
    }

    public void setMinFileAge(final Integer minAge) throws JAXBException {
        getConfiguration().setMinimumAge(minAge);
    }

    public void save() {
        // Saves under the fixed user name "SYSTEM".
        save("SYSTEM");
    }

    public void save(String username) {
        try {
            // Saving writes the parent's whole configuration, including every hot folder, not just
            // this one; a JAXBException comes out as IllegalStateException.
            _parent.save(username);
        } catch (final JAXBException e) {
            // save errors are passed on as an unchecked exception
            throw new IllegalStateException(e);
        }
    }
}
