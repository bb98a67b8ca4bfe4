/*
 * Migrates revoked client certificates kept in a JSON file in the configuration folder into
 * ListenerCertificate entities. The file path is fixed at construction.
 * writeCertificateToGulagFile adds one entry per call by rereading and rewriting the whole list.
 * importGulagFile reads the list once, converts every entry, deletes the file and returns the
 * result. Both methods rely on the private record below for the JSON layout, so its component
 * names are the file's keys.
 */
package de.seldadex.xmlpipe.listener;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Converts the deprecated revoked certificates file to ListenerCertificates
 */
@Component
@Deprecated
public class ListenerCertificateGulagService {
    private static final Logger LOG = LogManager.getLogger(
            "Messenger." + ListenerCertificateGulagService.class.getName());
    /**
     * Keeps the generic element type for Jackson, so the JSON array is read as RevokedCertificate
     * records rather than untyped maps.
     */
    private static final TypeReference<List<RevokedCertificate>> valueTypeRef = new TypeReference<>() {
    };

    private static final String CERTIFICATE_GULAG_FILE = "revokedListenerCertificates.json";

    /**
     * Resolved once in the constructor as the config folder plus revokedListenerCertificates.json;
     * every method reads, writes or deletes this same file.
     */
    private final File gulagFile;

    private final ObjectMapper objectMapper;

    public ListenerCertificateGulagService(IServerConfigBean serverConfigBean, ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        this.gulagFile = Path.of(serverConfigBean.getConfigFolder().toPath()
                .toString(), CERTIFICATE_GULAG_FILE).toFile();
    }

    /**
     * Returns an empty list when the file is absent, or when it cannot be read or parsed, which is
     * logged. An empty JSON array yields an empty list and still deletes the file. A failure while
     * converting a single entry is wrapped in RuntimeException and leaves this method, since only
     * IOException is caught.
     */
    public List<ListenerCertificate> importGulagFile() {
        if (gulagFileExists()) {
            try {
                var certificates = objectMapper.<List<RevokedCertificate>>readValue(gulagFile, valueTypeRef).stream()
                                                                                                            .map(revokedCertificate -> {
                                                                                                                try {
                                                                                                                    var listenerCertificate = new ListenerCertificate();
                                                                                                                    listenerCertificate.setAliasAndType(
                                                                                                                            revokedCertificate.alias,
                                                                                                                            ListenerCertificate.Type.CLIENT);
                                                                                                                    // The stored epoch milliseconds become a UTC
                                                                                                                    // timestamp; e.g. 90000000 ms is 25 hours after the
                                                                                                                    // epoch, and the last successful check below is then
                                                                                                                    // set 24 hours earlier.
                                                                                                                    var lastCheck = OffsetDateTime.ofInstant(
                                                                                                                            Instant.ofEpochMilli(
                                                                                                                                    revokedCertificate.lastCheck),
                                                                                                                            ZoneOffset.UTC);
                                                                                                                    listenerCertificate.setLastCheck(
                                                                                                                            lastCheck);
                                                                                                                    listenerCertificate.setLastSuccessfulCheck(
                                                                                                                            lastCheck.minusDays(
                                                                                                                                    1)); // initial value
                                                                                                                    // The Base64 text itself is stored as bytes; it is
                                                                                                                    // not decoded here.
                                                                                                                    listenerCertificate.setCertificate(
                                                                                                                            revokedCertificate.base64EncodedCertificate.getBytes());
                                                                                                                    return listenerCertificate;
                                                                                                                } catch (Exception ex) {
                                                                                                                    throw new RuntimeException(
                                                                                                                            ex);
                                                                                                                }
                                                                                                            })
                                                                                                            .collect(
                                                                                                                    Collectors.toList());
                // The file is removed so the import runs once. If deletion fails, the list is
                // still returned, nothing is logged, and a later call imports the same entries
                // again.
                if (gulagFile.delete()) {
                    LOG.info("Imported {} revoked certificates from {} and deleted this file.", certificates.size(),
                             CERTIFICATE_GULAG_FILE);
                }
                return certificates;
            } catch (IOException e) {
                LOG.error("Could not import revoked certificates from {}: {}", CERTIFICATE_GULAG_FILE, e.toString());
            }
        }
        return Collections.emptyList();
    }

    public boolean gulagFileExists() {
        return gulagFile.exists();
    }

    @Deprecated
    void writeCertificateToGulagFile(String alias, String certificateData) throws IOException {
        // Read-modify-write of the whole file: an existing list is loaded and extended, otherwise
        // a new one starts, and the file is then overwritten with all entries.
        List<RevokedCertificate> revokedCertificates = gulagFileExists() ? objectMapper.<List<RevokedCertificate>>readValue(
                gulagFile, valueTypeRef) : new ArrayList<>();
        // The current time in epoch milliseconds becomes lastCheck, which importGulagFile later
        // turns into the UTC check time.
        final RevokedCertificate revokedCertificate = new RevokedCertificate(alias, certificateData,
                                                                             System.currentTimeMillis());
        revokedCertificates.add(revokedCertificate);
        objectMapper.writeValue(gulagFile, revokedCertificates);
    }

    /**
     * Jackson maps each JSON object to this record by component name: alias,
     * base64EncodedCertificate, and lastCheck in epoch milliseconds.
     */
    private record RevokedCertificate(String alias, String base64EncodedCertificate, long lastCheck) {
    }
}
