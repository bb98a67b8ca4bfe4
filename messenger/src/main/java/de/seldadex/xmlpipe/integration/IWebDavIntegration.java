/*
 * Declares lookups of registry index records by partner id, by file path or by a map of partners,
 * along with the whole index as a map and a flag for whether the registry is enabled.
 */
package de.seldadex.xmlpipe.integration;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.registry.RegistryException;

import java.util.Map;
import java.util.Optional;

public interface IWebDavIntegration {
    Map<String, IndexRecord> getRegistryIndex() throws RegistryException;

    IndexRecord getIndexRecordForPartnerId(String partner) throws RegistryException;

    Optional<IndexRecord> getIndexRecordForFilePath(String registrypath) throws RegistryException;

    IndexRecord getIndexRecord(Map<String, String> partners) throws RegistryException;

    boolean isRegistryEnabled();
}
