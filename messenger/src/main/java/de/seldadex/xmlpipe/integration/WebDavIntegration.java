/*
 * Downloads a semicolon-separated index file from the partner registry into a temp file, parses it
 * as UTF-8 CSV and caches the valid rows in two sorted maps, one keyed by file path and one by
 * partner id. Every public lookup first calls updateIndexRecords, which does nothing while the
 * registry is disabled. Otherwise it reloads when forced, when either map is null, or when the
 * last load is older than five minutes. A failed load clears both caches so the next lookup
 * retries; a RegistryException is rethrown, while other errors are only logged and lookups then
 * return null or empty.
 */
package de.seldadex.xmlpipe.integration;

import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebDavIntegration  {

	private static final transient Logger LOG = LogManager.getLogger("Messenger.WebDavIntegration");
	private static final String INDEX_FILE = "admin/index";
	private static final char SEP = ';';
	private static final Charset UTF_8_CHARSET = Charset.forName("UTF-8");
	/**
	 * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
	 */
	private static final int REFRESH_INTERVAL = 1000 * 60 * 5;
	/**
	 * Starts at zero, so on the first call the age check would pass even without the null-map
	 * check.
	 */
	private final AtomicLong lastRefreshTime = new AtomicLong(0L);
	private final DistributionConfigFinder distributionConfigFinder;
	private final PartnerRegistryClient registryClient;
	private final String indexFilePath;
	private final TempFileCreator tempFileCreator;

    /**
     * Lookups copy these fields into a local before the null check, so the check and the get work
     * on the same map.
     */
    private Map<String, IndexRecord> cachedIndexRecordWithPartnerIds;
    private Map<String, IndexRecord> cachedIndexRecordWithFilePaths;

	public WebDavIntegration(final DistributionConfigFinder distributionConfigFinder,
                             final PartnerRegistryClient registryClient,
                             final IMessengerProperties messengerProperties,
                             final TempFileCreator tempFileCreator) {
		this.distributionConfigFinder = distributionConfigFinder;
		this.registryClient = registryClient;
		this.tempFileCreator = tempFileCreator;
		// The property replaces the default relative path admin/index that is passed to the
		// registry download.
		this.indexFilePath = messengerProperties.getProperty("callalor.messenger.registry.index_file_path", INDEX_FILE);
	}

	/**
	 * With forceReload true the index is downloaded even if the cache is fresh. The returned map
	 * is keyed by file path and is null when no load has succeeded.
	 */
	public Map<String, IndexRecord> getRegistryIndex(final boolean forceReload) throws RegistryException {
		updateIndexRecords(forceReload);
		return cachedIndexRecordWithFilePaths;
	}

	public IndexRecord getIndexRecordForPartnerId(final String partnerId) throws RegistryException {
		updateIndexRecords(false);
		final Map<String, IndexRecord> partnerIdRecords = cachedIndexRecordWithPartnerIds;
		if (partnerIdRecords != null) {
			return partnerIdRecords.get(partnerId);
		}
		return null;
	}

    public Optional<IndexRecord> getIndexRecordForFilePath(String filePath) throws RegistryException {
        updateIndexRecords(false);
        final Map<String, IndexRecord> filePathRecords = cachedIndexRecordWithFilePaths;
        if (filePathRecords != null) {
            return Optional.ofNullable(filePathRecords.get(filePath));
        }
        return Optional.empty();
    }

    /**
     * Tries the configured default party id types in order and returns the first record found for
     * a non-blank id of that type. For example, with types [A, B] and only B set in partyIds, only
     * B's value is looked up; null is returned when nothing matches.
     */
    public IndexRecord getIndexRecord(final Map<String, String> partyIds) throws RegistryException {
        List<String> defaultPartyIdTypes = distributionConfigFinder.getDefaultPartyIdTypes();
        for (String defaultPartyIdType : defaultPartyIdTypes) {
            String partyIdValue = partyIds.get(defaultPartyIdType);
            if (StringUtils.isNotBlank(partyIdValue)) {
                IndexRecord indexRecord = getIndexRecordForPartnerId(partyIdValue);
                if (indexRecord != null) {
                    return indexRecord;
                }
            }
        }
        return null;
    }

    public boolean isRegistryEnabled() {
        return registryClient.isRegistryEnabled();
    }

    /**
     * Synchronized so concurrent lookups do not download and parse the index at the same time.
     */
    private synchronized void updateIndexRecords(final boolean forceReload) throws RegistryException {
        if (!isRegistryEnabled()) {
            LOG.debug("Skip update of IndexRecords, because PartnerRegistry is disabled");
            return;
        }
		if (forceReload || needToRefreshIndexRecords()) {
			InputStream is = null;
			File index = null;
			Reader reader = null;
			try {
				// The download goes to a fresh temp file, which the finally block deletes whether
				// or not parsing succeeded.
				index = tempFileCreator.createTempFile("tempFile", ".tmp");
				registryClient.downloadFile(index, indexFilePath);
				is = new BufferedInputStream(Files.newInputStream(index.toPath()));
				final Map<String, IndexRecord> indexRecordWithPartnerIds = new TreeMap<>();
				final Map<String, IndexRecord> indexRecordWithFilePaths = new TreeMap<>();
				reader = new InputStreamReader(is, UTF_8_CHARSET);
				// The default CSV format, but with ';' as delimiter.
				final CSVFormat csvFormat = CSVFormat.DEFAULT.builder().setDelimiter(SEP).build();
				try {
					// Commons CSV reads lazily, so a broken later line surfaces as an
					// UncheckedIOException from the iteration; this ends the loop but keeps the
					// rows read so far.
					for (CSVRecord record : csvFormat.parse(reader)) {
						IndexRecord indexRecord = new IndexRecord(record);
						// Rows failing isValid go into neither map, and a later row with the same
						// file path or partner id replaces an earlier one.
						if (indexRecord.isValid()) {
							indexRecordWithFilePaths.put(indexRecord.getFilePath(), indexRecord);
						}
						// Valid rows without a partner id are still indexed by path but cannot be
						// found by partner id.
						if (indexRecord.isValid() && StringUtils.isNotBlank(indexRecord.getPartnerId())) {
							indexRecordWithPartnerIds.put(indexRecord.getPartnerId(), indexRecord);
						}
					}
				} catch (UncheckedIOException x) {
					LOG.warn("Stopped reading index csv because of corrupted line. {}", x.getMessage());
				}

				// The new maps replace the old ones only after parsing ends, and the refresh time
				// is set last.
				cachedIndexRecordWithFilePaths = indexRecordWithFilePaths;
                cachedIndexRecordWithPartnerIds = indexRecordWithPartnerIds;
				lastRefreshTime.set(System.currentTimeMillis());
            } catch (RegistryException r) {
                LOG.error("Could not update index records. {}", r.getMessage());
                // With both caches null, needToRefreshIndexRecords returns true, so the next
                // lookup retries the download instead of waiting five minutes.
                cachedIndexRecordWithFilePaths = null;
                cachedIndexRecordWithPartnerIds = null;
                throw r;
			} catch (Exception e) {
				LOG.error("Could not update index records.", e);
                cachedIndexRecordWithFilePaths = null;
                cachedIndexRecordWithPartnerIds = null;
			} finally {
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(reader);
				// A failed delete is only logged, and the temp file stays behind.
				if (index != null && !index.delete()) {
					LOG.warn("could not delete temporary file " + index);
				}
			}
		}
	}

	/**
	 * Either cache being null forces a reload. Otherwise the cache expires only strictly after
	 * REFRESH_INTERVAL: a load at t=0 is reused at t=300000 ms and replaced at t=300001 ms.
	 */
	private boolean needToRefreshIndexRecords() {
		if (cachedIndexRecordWithFilePaths == null || cachedIndexRecordWithPartnerIds == null) {
			return true;
		}
		return (System.currentTimeMillis() - lastRefreshTime.get()) > REFRESH_INTERVAL;
	}
}
