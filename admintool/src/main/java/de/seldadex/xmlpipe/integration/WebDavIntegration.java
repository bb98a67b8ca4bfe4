package de.seldadex.xmlpipe.integration;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.config.IDistributionConfigFinder;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the registry index in two maps, one keyed by file path and one by partner ID. Both are
 * rebuilt from a downloaded index file when forced, when a map is missing, or when the last load
 * is over five minutes old.
 */
public class WebDavIntegration implements IWebDavIntegration {

  private static final transient Logger LOG = LoggerFactory.getLogger("Messenger.WebDavIntegration");

  /** Relative path to registry index file */
  private static final String INDEX_FILE = "admin/index";
  /** Registry index fields separator */
  private static final char SEP = ';';
  private static final Charset UTF_8_CHARSET = Charset.forName("UTF-8");
  /** 5*60*1000 (5 minutes) */
  private static final int REFRESH_INTERVAL = 5 * 60 * 1000;
  /**
   * Both maps are replaced together on success and both set to null on failure, so a null in
   * either means there is no usable index.
   */
  private Map<String, IndexRecord> cachedIndexRecordWithPartnerIds;
  private Map<String, IndexRecord> cachedIndexRecordWithFilePaths;
  /**
   * Starts at zero, and the maps start null, so the first lookup always loads.
   */
  private final AtomicLong lastRefreshTime = new AtomicLong(0);
  private final IDistributionConfigFinder distributionConfigFinder;
  private final PartnerRegistryClient registryClient;
  private final String indexFilePath;
  private final TempFileCreator tempFileCreator;

  public WebDavIntegration(IDistributionConfigFinder distributionConfigFinder,
                           PartnerRegistryClient registryClient,
                           IMessengerProperties messengerProperties,
                           TempFileCreator tempFileCreator) {
    this.distributionConfigFinder = distributionConfigFinder;
    this.registryClient = registryClient;
    this.tempFileCreator = tempFileCreator;
    // Path of the index file on the registry server, relative like the admin/index default.
    this.indexFilePath = messengerProperties.getProperty("callalor.messenger.registry.index_file_path",
        INDEX_FILE);
  }

  /**
   * Method returns a map of all partner records with the partner file path as key.
   * 
   * @return a map of all partner records with the partner file path as key.
   * @throws RegistryException
   */
  @Override
  public Map<String, IndexRecord> getRegistryIndex() throws RegistryException {
    // The public call always reloads; only partner ID lookups go through the five-minute cache.
    return getRegistryIndex(true);
  }

  private Map<String, IndexRecord> getRegistryIndex(boolean forceReload) throws RegistryException {
    updateIndexRecords(forceReload);
    // Null if the reload failed with an error other than RegistryException.
    return cachedIndexRecordWithFilePaths;
  }

  /**
   * Gets a {@link IndexRecord} out of the index file for a partner by a specific partner ID.
   * 
   * @param partnerId
   * @return the matching record or null
   * @throws RegistryException
   */
  @Override
  public IndexRecord getIndexRecordForPartnerId(String partnerId) throws RegistryException {
    // The maps stay null after a failed load, hence the null check.
    updateIndexRecords(false);
    final Map<String, IndexRecord> partnerIdRecords = cachedIndexRecordWithPartnerIds;
    if (partnerIdRecords != null) {
      return partnerIdRecords.get(partnerId);
    }
    return null;
  }

  /**
   * Gets a {@link IndexRecord} out of the index file for a partner by a map of specific partner
   * IDs.
   * 
   * @param partyIds
   * @return the first matching record or null
   * @throws RegistryException
   */
  @Override
  public IndexRecord getIndexRecord(Map<String, String> partyIds) throws RegistryException {
    // Party ID types are tried in the configured default order and the first value that resolves
    // wins; types absent from partyIds or with blank values are skipped.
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

  @Override
  public boolean isRegistryEnabled() {
    return registryClient.isRegistryEnabled();
  }

  /**
   * Method that actually updates the internal list of all registry index entries.
   * 
   * @param forceReload
   *          Flag indicating whether the records should be force-reloaded.
   * @throws RegistryException
   */
  public synchronized void updateIndexRecords(boolean forceReload) throws RegistryException {
    // The method is synchronized, so only one download and parse runs at a time.
    if (forceReload || needToRefreshIndexRecords()) {
      InputStream is = null;
      CSVReader csvReader = null;
      File index = null;
      try {
        // The index goes to a temp file, which the finally block deletes whether or not parsing
        // succeeded.
        index = tempFileCreator.createTempFile("tempFile", ".tmp");
        registryClient.downloadFile(index, indexFilePath);
        is = new FileInputStream(index);
        // Built aside and assigned to the cache fields only after the whole file has been read.
        Map<String, IndexRecord> indexRecordWithPartnerIds = new TreeMap<String, IndexRecord>();
        Map<String, IndexRecord> indexRecordWithFilePaths = new TreeMap<String, IndexRecord>();
        Reader reader = new InputStreamReader(is, UTF_8_CHARSET);
        // Fields are separated by semicolons, and quote characters get no special meaning, so a
        // field cannot contain a quoted semicolon.
        CSVParser csvParser = new CSVParserBuilder().withSeparator(SEP).withIgnoreQuotations(true).build();
        csvReader = new CSVReaderBuilder(reader).withCSVParser(csvParser).build();
        List<String[]> readAll = csvReader.readAll();
        for (String[] lines : readAll) {
          IndexRecord indexRecord = new IndexRecord(lines);
          // only valid records should get into the internal index
          if (indexRecord.isValid()) {
            // A later line with the same file path replaces the earlier record.
            indexRecordWithFilePaths.put(indexRecord.getFilePath(), indexRecord);
          }

          //check for valid datarecord with partner-id
          if (indexRecord.isValid() && StringUtils.isNotBlank(indexRecord.getPartnerId())) {
            // Records without a partner ID can be found only by file path; a repeated partner ID
            // keeps the last line.
            indexRecordWithPartnerIds.put(indexRecord.getPartnerId(), indexRecord);
          }
        }
        this.cachedIndexRecordWithFilePaths = indexRecordWithFilePaths;
        this.cachedIndexRecordWithPartnerIds = indexRecordWithPartnerIds;
        // Set only on success; on failure the nulled maps force a reload on the next call.
        lastRefreshTime.set(System.currentTimeMillis());
      } catch (RegistryException re) {
        // Registry errors reach the caller; any other failure below is only logged and leaves the
        // maps null.
        LOG.error("Could not update index records. {}", re.getMessage());
        cachedIndexRecordWithFilePaths = null;
        cachedIndexRecordWithPartnerIds = null;
        throw re;
      } catch (Exception e) {
        LOG.error("Could not update index records.", e);
        cachedIndexRecordWithFilePaths = null;
        cachedIndexRecordWithPartnerIds = null;
      } finally {
        // Streams are closed before the delete, because some platforms refuse to delete a file
        // that is still open.
        IOUtils.closeQuietly(csvReader);
        IOUtils.closeQuietly(is);
        if (index != null && !index.delete()) {
          LOG.warn("could not delete temporary file " + index);
        }
      }
    }
  }

  /** Determines whether the internal list of registry index entries needs to be refreshed. */
  private boolean needToRefreshIndexRecords() {
    if (cachedIndexRecordWithFilePaths == null || cachedIndexRecordWithPartnerIds == null) {
      return true;
    }
    // Example: loaded at 0 ms, a call at 300001 ms reloads, while one at exactly 300000 ms still
    // uses the cache.
    return (System.currentTimeMillis() - lastRefreshTime.get()) > REFRESH_INTERVAL;
  }
}
