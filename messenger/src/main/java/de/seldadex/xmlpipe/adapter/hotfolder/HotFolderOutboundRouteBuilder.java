/*
 * Builds one Apache Camel polling route per configured hot folder. Each route reads and deletes
 * files from the adapter's outbox, runs them on a thread pool, and puts the folder config, and
 * optionally a receiver id from the parent folder name, into headers. It then calls a method on
 * the "hotfolder" bean, picked by file extension or by a fixed file type. Failed exchanges go
 * without redelivery to a file endpoint in the failed folder. validOutboxes is shared across the
 * loop so no two adapters poll one outbox, and a configuration error for one hot folder is logged
 * while the others are still built.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.hotfolder.support.HotFolderFileFilter;
import de.seldadex.xmlpipe.adapter.hotfolder.support.LockStrategy;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.camel.Exchange;
import org.apache.camel.ExchangePattern;
import org.apache.camel.LoggingLevel;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.file.FileEndpoint;
import org.apache.camel.component.file.GenericFileFilter;
import org.apache.camel.model.ThreadsDefinition;
import org.apache.commons.lang3.StringUtils;
import org.jsoup.internal.StringUtil;
import org.springframework.util.Assert;

public class HotFolderOutboundRouteBuilder extends RouteBuilder {

    private final HotFolderConfiguration hotfolderConfiguration;

    public HotFolderOutboundRouteBuilder(final HotFolderConfiguration hotfolderConfiguration) {
        this.hotfolderConfiguration = hotfolderConfiguration;
    }

    @Override
    public void configure() throws Exception {

        // Maps each claimed absolute outbox folder to the adapter ID that claimed it; it lives
        // only for this configure call.
        final Map<File, String> validOutboxes = new HashMap<>();

        for (String hotfolderId : hotfolderConfiguration.getHotFolderIDs()) {
            HotFolderAdapter.LOG.info("Building Outbound Processor for {}", hotfolderId);

            try {
                final HotFolderCfg hotfolder = hotfolderConfiguration.getHotFolder(hotfolderId);

                // Partner subfolders require a sender local id; a failed Assert throws
                // IllegalArgumentException, which the catch below logs, and no route is built for
                // this hot folder.
                if (hotfolder.getUsePartnerSubfolders()) {
                    Assert.isTrue(StringUtils.isNotBlank(hotfolder.getSenderLocalID()), "No Sender Local Id set for the Hotfolder Adapter '" + hotfolderId + "'.");
                }

                final FileEndpoint hotfolderEndpoint = this.createMessageEndpoint(hotfolder, validOutboxes);
                final FileEndpoint failedMessageEndpoint = this.createFailedMessageEndpoint(hotfolder);

                final String senderLocalID = hotfolder.getSenderLocalID();
                
                // Dead-letter handling with redelivery disabled; the pool's core and maximum size
                // both come from the configured number of sending threads.
                ThreadsDefinition tDefinition = this.from(hotfolderEndpoint)
                        .errorHandler(this.deadLetterChannel(failedMessageEndpoint).disableRedelivery().log("HotFolder" + ".ErrorHandler").loggingLevel(LoggingLevel.ERROR).onExceptionOccurred((Exchange exchange) -> {
                            // Camel stores the caught exception in this exchange property; when
                            // its cause is an Error it is also printed to stderr besides the log.
                            Exception e = exchange.getProperty("CamelExceptionCaught", Exception.class);
                            if (Objects.nonNull(e)) {
                                HotFolderAdapter.LOG.error("{}.ErrorHandler({}) caught {}, cased by {}, occurred while processing {}: {}", "HotFolder", hotfolderId, e.getClass().getCanonicalName(), e.getCause() != null ? e.getCause().getClass().getCanonicalName() : null, exchange.getIn().getHeader("CamelFileName"), e.getMessage(), e);
                                if (e.getCause() instanceof Error) {
                                    System.err.println("HotFolder" + ".ErrorHandler(" + hotfolderId + ") caught " + e.getCause().getClass().getCanonicalName());
                                }
                            }
                        }))
                        .threads(hotfolder.getNumberOfSendingThreads(), hotfolder.getNumberOfSendingThreads());

                tDefinition.process((exchange) -> {
                    exchange.getIn().setHeader("HotfolderConfig", hotfolder);
                });

                // Only with a sender local id is the receiver id taken from the file's parent
                // folder, e.g. parent "/data/out/P1" gives "P1".
                if (StringUtil.isBlank(senderLocalID) == false) {
                    tDefinition.process(exchange -> {
                        final String fileParent = (String) exchange.getIn().getHeader("CamelFileParent");
                        final String receiverLocalId = getLastFolder(fileParent);
                        exchange.getIn().setHeader("ReceiverLocalId", receiverLocalId);
                    });
                }
                
                // Extension match is case-insensitive, e.g. "ORDER.XML" goes to handleXmlMessage
                // and "a.txt" falls through to handleBinMessage.
                if(hotfolder.isFileProcessingAutodetectionEnabled()){
                    tDefinition.choice()
                            .when().simple("${file:name} regex '.*(?i)(\\.xml$)'").bean("hotfolder", "handleXmlMessage")
                            .when().simple("${file:name} regex '.*(?i)(\\.edi$)'").bean("hotfolder", "handleEdiMessage")
                            .when().simple("${file:name} regex '.*(?i)(\\.x12$)'").bean("hotfolder", "handleX12Message")
                            .otherwise().bean("hotfolder", "handleBinMessage");
                }
                else{
                    final String handleMethode = this.getHandleMethode(hotfolder.getFileProcessing());
                    tDefinition.bean("hotfolder", handleMethode);
                }

            } catch (Exception e) {
                HotFolderAdapter.LOG.error("Cannot configure HotFolderOutboundRouteBuilder: {}", e.toString());
            }

        }

    }
    
    /**
     * Strips separators from both ends, reverses, splits on the separator and reverses the first
     * piece back. For example, "/data/out/P1/" becomes "1P/tuo/atad", whose first piece is "1P",
     * giving "P1". A null path or one made only of separators yields null.
     */
    public static String getLastFolder(final String path){
        final String reverted = StringUtils.reverse(StringUtils.strip(path, File.separator));
        final String [] revertedArray = StringUtils.split(reverted, File.separatorChar);
        if(revertedArray == null || revertedArray.length < 1){
            return null;
        }
        
        final String revertedResult = revertedArray[0];
        return StringUtils.reverse(revertedResult);
    }
    
    /**
     * Fixed file type match ignores case; any other value, including null, falls back to
     * handleBinMessage.
     */
    private String getHandleMethode(final String fixedFileType){
        if ("XML".equalsIgnoreCase(fixedFileType) == true){
            return "handleXmlMessage";
        }
        else if ("EDI".equalsIgnoreCase(fixedFileType) == true){
            return "handleEdiMessage";
        }
        else if ("X12".equalsIgnoreCase(fixedFileType) == true){
            return "handleX12Message";
        }
        else{
            return "handleBinMessage";
        }
    }

    /**
     * Failed exchanges are written into the failed folder under their original file name.
     */
    private FileEndpoint createFailedMessageEndpoint(final HotFolderCfg hotfolder) throws JAXBException{
        final FileEndpoint deadLetterEndpoint = new FileEndpoint();
        deadLetterEndpoint.setFile(hotfolder.getFailedFolder());
        deadLetterEndpoint.setCamelContext(this.getContext());
        deadLetterEndpoint.setExchangePattern(ExchangePattern.InOut);
        deadLetterEndpoint.setFileName("${file:name}");
        return deadLetterEndpoint;
    }
    
    /**
     * Validates the outbox before configuring the endpoint. The folder is recorded in
     * validOutboxes only after every Assert passes, so a rejected adapter does not claim it.
     */
    FileEndpoint createMessageEndpoint(final HotFolderCfg hotfolder, final Map<File, String> validOutboxes) throws JAXBException {

        final FileEndpoint hotfolderEndpoint = new FileEndpoint();

        if (hotfolder.getUsePartnerSubfolders()) {
            hotfolderEndpoint.setRecursive(true);
        }

        File outboxFolder = hotfolder.getOutboxFolder();

        Assert.notNull(outboxFolder, "No outbox folder defined for the Hotfolder Adapter '" + hotfolder.getAdapterID() + "'.");
        // Compared in absolute form, so a relative path resolves against the working directory
        // before the duplicate check.
        outboxFolder = outboxFolder.getAbsoluteFile();
        final String validAdapterId = validOutboxes.get(outboxFolder);

        Assert.isNull(validAdapterId, "The outbox folder of the Hotfolder Adapter '" + hotfolder.getAdapterID() + "' is already used by the Hotfolder Adapter '" + validAdapterId + "'.");
        Assert.isTrue(outboxFolder.exists(), "Outboxfolder does not exist");
        Assert.isTrue(outboxFolder.isDirectory(), "Outboxfolder is not a directory");
        Assert.isTrue(outboxFolder.canRead(), "Outboxfolder cannot read");
        Assert.isTrue(outboxFolder.canWrite(), "Outboxfolder cannot write");

        final FileExtensionRegexBuilder extBuilder = new FileExtensionRegexBuilder(hotfolder, outboxFolder);

        hotfolderEndpoint.setFile(outboxFolder);
        hotfolderEndpoint.setCamelContext(this.getContext());
        // Consumed files are deleted from the outbox after processing.
        hotfolderEndpoint.setDelete(true);
        hotfolderEndpoint.setExchangePattern(ExchangePattern.InOnly);
        hotfolderEndpoint.setFilter(extBuilder.build());
        // Scan interval is configured in seconds, e.g. 5 becomes a 5000 ms polling delay.
        hotfolderEndpoint.setDelay(hotfolder.getScanInterval() * 1000L);
        hotfolderEndpoint.setUseFixedDelay(false);
        hotfolderEndpoint.setExclusiveReadLockStrategy(new LockStrategy());
        // Read lock waits at most 2000 ms; with idempotency off, a file that reappears under the
        // same name is picked up again, and files are sorted by modification time.
        hotfolderEndpoint.setReadLockTimeout(2000);
        hotfolderEndpoint.setIdempotent(Boolean.FALSE);
        hotfolderEndpoint.setIdempotentEager(Boolean.FALSE);
        hotfolderEndpoint.setSortBy("file:modified");

        validOutboxes.put(outboxFolder, hotfolder.getAdapterID());

        return hotfolderEndpoint;
    }

    /**
     * Collects lower-cased accepted extensions, the subfolder flag, the minimum file age and the
     * base folder, and turns them into a HotFolderFileFilter.
     */
    private class FileExtensionRegexBuilder {

        private final Set<String> extensions = new HashSet<>();
        private final File baseFolder;
        private boolean subdir;
        private Integer minAge;

        public FileExtensionRegexBuilder(final HotFolderCfg hotfolder, final File baseFolder) {

            try {
                this.subdir = hotfolder.getUsePartnerSubfolders();
                this.minAge = hotfolder.getMinFileAge();

                // A null or empty extension list falls back to the default list.
                if ((hotfolder.getAcceptedFileExtensions() != null) && !(hotfolder.getAcceptedFileExtensions().isEmpty())) {
                    this.add(hotfolder.getAcceptedFileExtensions());
                } else {
                    this.add(HotFolderCfg.DEFAULT_ACCEPTED_EXTENSIONS_LIST);
                }
            } catch (JAXBException ex) {
                this.add(HotFolderCfg.DEFAULT_ACCEPTED_EXTENSIONS_LIST);
                HotFolderAdapter.LOG.error(ex.getMessage());
            }

            this.baseFolder = baseFolder;
        }

        private void add(final List<String> extensionValues) {
            for (String extension : extensionValues) {
                // Lower-casing plus the set removes duplicates, e.g. "XML" and "xml" become one
                // entry.
                this.extensions.add(extension.toLowerCase());
            }
        }

        public GenericFileFilter<File> build() {
            final HotFolderFileFilter<File> filter = new HotFolderFileFilter<>();
            filter.setBaseFolder(this.baseFolder);
            filter.setSubdir(this.subdir);
            filter.setMinAge(this.minAge);

            for (String ext : extensions) {
                filter.addExtension(ext);
            }

            return filter;
        }
    }

}
