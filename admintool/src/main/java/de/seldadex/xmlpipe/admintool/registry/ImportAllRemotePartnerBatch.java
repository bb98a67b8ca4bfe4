/*
 * Background job that imports a given collection of registry index records as partner profiles,
 * one after another. Each record that cannot be imported adds a WARNING result naming its display
 * name. _index counts the records processed so progress can be compared with getIterations. When
 * the registry client reports the registry as disabled, nothing is imported and no result is
 * recorded.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messagemonitor.IBatchOperationThread;
import de.seldadex.xmlpipe.messagemonitor.MessageActionResult;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Batch Thread for Import All Registry Profiles.
 */
class ImportAllRemotePartnerBatch implements IBatchOperationThread {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.ImportAllProfilesFromRegistry");

    private final IProfiles _profiles;
    private final PartnerRegistryClient registryClient;
    private final Collection<IndexRecord> _records;
    private int _index;
    private final List<MessageActionResult> _results = new ArrayList<>();

    ImportAllRemotePartnerBatch(final Collection<IndexRecord> records, final IProfiles profiles, final PartnerRegistryClient registryClient) {
        _records = records;
        _profiles = profiles;
        this.registryClient = registryClient;
    }

    @Override
    public Void call() {
        // With the registry disabled the loop is skipped, so progress stays at 0 while
        // getIterations still reports the full size.
        if (registryClient.isRegistryEnabled()) {
            for (IndexRecord record : _records) {
                if (!importRecord(record)) {
                    _results.add(new MessageActionResult(MessageActionResult.WARNING,
                            String.format("Import of %s not possible", record.getDisplayName()), "", 0L));
                }
                // Failed records are counted too, so progress reaches the collection size.
                _index++;
            }
        }
        return null;
    }

    @Override
    public int getTopicalIndex() {
        return _index;
    }

    @Override
    public int getIterations() {
        // A null collection counts as zero iterations.
        return _records == null ? 0 : _records.size();
    }

    @Override
    public String getTopicalMessageId() {
        return "";
    }

    @Override
    public List<MessageActionResult> getMessageActionsResults() {
        return _results;
    }


    /**
     * Returns false for a null record, a null partner from the import, or any exception. The
     * exception is only logged here; call turns every false into a WARNING result.
     */
    private boolean importRecord(final IndexRecord record) {
        if (record == null) return false;
        try {
            final ICppPartner partner = _profiles.importPartnerFromRegistry(record);
            if (partner == null) return false;
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Partner %s created.", partner.getLocalId()));
            }
            return true;
        } catch (Exception ex) {
            LOG.error(String.format("Index Record %s could not be imported: %s.", record.getDisplayName(), ex.getMessage()));
            return false;
        }
    }


    @Override
    public String getTitle() {
        return "partner.import.title";
    }
}
