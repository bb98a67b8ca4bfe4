/*
 * Runs the hot-folder integration as an adapter plug-in with a lifecycle. init builds a child
 * Spring context under the parent context, registers itself in that context, looks up the
 * configuration, inbound handler and context holder beans, and starts the context. It then builds
 * one GenericAdapter per configured hot folder, each ending in a HotFolderDelegate, creates the
 * outbox, work and failed directories (plus per-partner subfolders when enabled) and starts the
 * context holder. A configuration change stops and restarts this adapter part without rebuilding
 * the Spring context, while stop tears down both. setParentApplicationContext must be called
 * before init.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.AgreementPartners;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.IInternalAdapter;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.hotfolder.config.IHotFolderConfigurationListener;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This Adapter PlugIn is responsible for routing incoming requests from the XMLPipe Framework to the 
 * appropriate places in the file system for a HotFolder interface including move back to a failed folder.
 */
public class HotFolderAdapter implements IInternalAdapter, IHotFolderConfigurationListener {

    /**
     * Host and path used for each GenericAdapter's messenger connection in initAdapter.
     */
    private static final String MESSENGER_ADDRESS = "localhost";

    private static final String MESSENGER_PATH = "/pontonxp/AdapterService";

    public static final String BEAN_NAME = "HotFolderAdapter";

    public static final String CATEGORY = "HotFolder";

    /**
     * Shared logger for the hot-folder classes, which log through HotFolderAdapter.LOG.
     */
    public static final Logger LOG = LogManager.getLogger(CATEGORY);
    
    /**
     * The bean name of the Delegate Adapter Context XML-File.
     */
    public static final String DEFAULT_HOTFOLDER_BEAN_NAME = "hotfolderAdapter";

    /* Bean References */

    private HotFolderInboundHandler hotfolderInboundHandler;
    /**
     * Filled from the child context by initBeans, so it is null until init has run.
     */
    private  HotFolderContextHolder hotfolderContextHolder;
    private HotFolderConfiguration hotfolderConfiguration;

    /* Adapters and Delegates which were initialized */

    private final  Map<String, GenericAdapter> genericAdapters = new ConcurrentHashMap<String, GenericAdapter>();

    /**
     * Not final because initGenericAdapters replaces the whole map with a pruned copy.
     */
    private Map<String, HotFolderDelegate> hotfolderDelegates = new ConcurrentHashMap<String, HotFolderDelegate>();
    private ClassPathXmlApplicationContext hotfolderContext;
    private ApplicationContext parentApplicationContext;
    
    public void setParentApplicationContext(final ApplicationContext parentApplicationContext) {
        this.parentApplicationContext = parentApplicationContext;
    }


    @Override
    public void init(final URL configResource) throws Exception {
        // The Spring context comes first because startAdapter needs the beans that initBeans looks
        // up.
        initSpringContext();
        startAdapter();
    }

    private void startAdapter() throws Exception {
        try {
            initGenericAdapters();
            initFolders();
            hotfolderContextHolder.startContext();
        } catch (Exception ex) {
            // Adapters built before the failure are shut down, so a failed start does not leave
            // servers running, and the exception still reaches the caller of init.
            LOG.error(ex);
            stopHotFolders();
            throw ex;
        }
    }

    private void initSpringContext() {
        // init fails fast here, before any context is created.
        if (parentApplicationContext == null) {
            throw new IllegalStateException("Missing parent spring context.");
        }
        hotfolderContext = new ClassPathXmlApplicationContext();
        hotfolderContext.setBeanName("hotfolderContext");
        hotfolderContext.setParent(parentApplicationContext);
        hotfolderContext.setConfigLocation("classpath*:/de/seldadex/xmlpipe/adapter/hotfolder/hotfolder-context.xml");
        // With circular references disallowed, a bean cycle in the context XML fails the refresh
        // instead of being resolved.
        hotfolderContext.setAllowCircularReferences(false);
        hotfolderContext.refresh();
        // Registered after refresh and before start, so listeners to the start event can look this
        // adapter up by BEAN_NAME in the child context.
        hotfolderContext.getBeanFactory().registerSingleton(BEAN_NAME, this);
        initBeans();
        // Starting the context publishes ContextStartedEvent; that event is what makes HotFolder
        // fetch this adapter.
        hotfolderContext.start();
    }


    @Override
    public synchronized void stop() throws Exception {
        // The context holder and adapters are stopped before the Spring context is closed.
        stopAdapter();
        stopSpringContext();
    }

    private void stopAdapter() {
        hotfolderContextHolder.stopContext();
        stopHotFolders();
    }

    private void stopSpringContext() {
        hotfolderContext.close();
    }

    @Override
    public synchronized void onHotFolderConfigurationChange() {
        try {
            stopAdapter();
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        }
        try {
            startAdapter();
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        }
    }
    
   
    /**
     * Lookup failures are logged and rethrown, so init fails with the lookup error.
     */
    private void initBeans() {
        try {
            this.hotfolderConfiguration = hotfolderContext.getBean("hotFolderConfiguration", 
                    HotFolderConfiguration.class);
            this.hotfolderConfiguration.addListener(this);

            this.hotfolderInboundHandler = hotfolderContext.getBean("HotFolderInboundHandler", 
                    HotFolderInboundHandler.class);
            this.hotfolderContextHolder = hotfolderContext.getBean("HotFolderContextHolder", 
                    HotFolderContextHolder.class);
        } catch (Exception ex) {
            LOG.error(ex);
            throw new IllegalStateException("Hotfolder bean lookup failed.", ex);
        }

    }


    private void stopHotFolders() {
        try {
            // Each shutdown failure is logged on its own, so the remaining adapters are still shut
            // down. Both maps are cleared only when adapters existed.
            if (!genericAdapters.isEmpty()) {
                for (GenericAdapter adapter : genericAdapters.values()) {
                    try {
                        adapter.shutdown();
                    } catch (Exception ex) {
                        LOG.error(ex.getMessage(), ex);
                    }
                }
                genericAdapters.clear();
                hotfolderDelegates.clear();
            }
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        }
    }

    public GenericAdapter provideAdapter(final String adapterId) {
        // A blank id or an id with no built adapter both give null.
        if (StringUtils.isBlank(adapterId)) {
            return null;
        }
        return genericAdapters.get(adapterId);
    }

    public HotFolderInboundHandler getHotfolderInboundHandler() {
        return hotfolderInboundHandler;
    }

    public void setHotfolderInboundHandler(final HotFolderInboundHandler hotfolderInboundHandler) {
        this.hotfolderInboundHandler = hotfolderInboundHandler;
    }

    public HotFolderContextHolder getHotfolderContextHolder() {
        return hotfolderContextHolder;
    }

    public void setHotfolderContextHolder(final HotFolderContextHolder hotfolderContextHolder) {
        this.hotfolderContextHolder = hotfolderContextHolder;
    }


   

    private synchronized void initFolders() {
        try {
            // Runtime exceptions that escape the per-folder helpers end this loop for the
            // remaining ids and are only logged.
            for (String adapterId : hotfolderConfiguration.getHotFolderIDs()) {
                HotFolderCfg hotfolder = hotfolderConfiguration.getHotFolder(adapterId);
                initHotfolder(hotfolder);
                if (hotfolder.getUsePartnerSubfolders()) {
                    initSubfolders(hotfolder);
                }
            }
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        }
    }

    private synchronized void initHotfolder(final HotFolderCfg hotfolder) {
        try {
            HotFolderUtil.createDirectoryIfNotExsists(hotfolder.getOutboxFolder());
            HotFolderUtil.createDirectoryIfNotExsists(hotfolder.getWorkFolder());
            HotFolderUtil.createDirectoryIfNotExsists(hotfolder.getFailedFolder());
        } catch (JAXBException ex) {
            LOG.error(ex.getMessage(), ex);
        }
    }

    /**
     * For outbox "/out", failed "/failed" and sender "S" with one agreement partner "R", this
     * creates "/out/R" and "/failed/R". These are the per-receiver directories HotFolder uses for
     * failed attachments.
     */
    private synchronized void initSubfolders(final HotFolderCfg hotfolder) {
        try {
            File outboundDir = hotfolder.getOutboxFolder();
            File failedDir = hotfolder.getFailedFolder();
            String senderId = hotfolder.getSenderLocalID();
            List<Agreement> senderAgreements = getAgreements(hotfolder, senderId);
            if (!senderAgreements.isEmpty()) {
                for (Agreement agreement : senderAgreements) {
                    String receiver = agreement.getRemoteId();
                    
                    File outboundPartnerDir = new File(outboundDir, receiver);
                    HotFolderUtil.createDirectoryIfNotExsists(outboundPartnerDir);
    
                    File failedPartnerDir = new File(failedDir, receiver);
                    HotFolderUtil.createDirectoryIfNotExsists(failedPartnerDir);
                }
            }
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        }
    }

    private List<Agreement> getAgreements(final HotFolderCfg hotfolder, final String 
            senderId) {
        List<Agreement> result = new ArrayList<Agreement>();
        
        try {
            // The adapter is looked up by the configuration's adapter id. If none was built, the
            // resulting exception is caught and logged, and an empty list comes back.
            GenericAdapter gen = genericAdapters.get(hotfolder.getAdapterID());
            AgreementPartners[] agreementPartner = gen.getAgreementPartnersList();
            if (agreementPartner == null || agreementPartner.length <= 0) {
                return result;
            }
            fillAgreementListFromAgreementPartnerList(senderId, result, agreementPartner);
        } catch (Exception ex) {
            LOG.error(ex.getMessage(), ex);
        }
        return result;
    }

    private void fillAgreementListFromAgreementPartnerList(final String senderId, 
            final List<Agreement> result,
            final AgreementPartners[] agreementPartner) {
        // Matching is case-insensitive on either side, and each agreement is oriented so the
        // sender comes first. Example: partners (local "A", remote "B") with sender "b" gives an
        // Agreement with remote id "A". A partner entry that matches on both sides is only taken
        // from the local side, and entries matching neither side are skipped.
        for (AgreementPartners aPartner : agreementPartner) {
            if (StringUtils.equalsIgnoreCase(senderId, aPartner.getLocalPartnerId())) {
                result.add(new Agreement(aPartner.getLocalPartnerId(), aPartner.getRemotePartnerId()));
            } else if (StringUtils.equalsIgnoreCase(senderId, aPartner.getRemotePartnerId())) {
                result.add(new Agreement(aPartner.getRemotePartnerId(), aPartner.getLocalPartnerId()));
            }
        }
    }
      
    
    /**
     * A sender/receiver pair taken from one agreement-partner entry, already oriented toward the
     * configured sender.
     */
    private class Agreement {
        private final String senderId;
        private final String remoteId;
        /**
         * Constructor.
         * @param senderId sender id
         * @param remoteId receiver id
         */
        public Agreement(final String senderId, final String remoteId) {
            this.senderId = senderId;
            this.remoteId = remoteId;
        }
        public String getSenderId() {
            return senderId;
        }
        public String getRemoteId() {
            return remoteId;
        }
    }

   
    private synchronized void initGenericAdapters() throws JAXBException {
        for (String adapterId : hotfolderConfiguration.getHotFolderIDs()) {
            HotFolderCfg hotfolder = hotfolderConfiguration.getHotFolder(adapterId);
            GenericAdapter adapter = initAdapter(hotfolder);
            // A hot folder whose adapter could not be built is left out of the map, so
            // provideAdapter returns null for it.
            if (adapter != null) {
                genericAdapters.put(adapterId, adapter);
            }
        }
        // The delegate map is rebuilt so that delegates of hot-folder ids no longer configured are
        // dropped.
        Map<String, HotFolderDelegate> newDelegates = new ConcurrentHashMap<String, HotFolderDelegate>();
        for (String adapterId : hotfolderConfiguration.getHotFolderIDs()) {
            HotFolderDelegate delegate = hotfolderDelegates.get(adapterId);
            if (delegate != null) {
                newDelegates.put(adapterId, delegate);
            }
        }
        hotfolderDelegates = newDelegates;

    }

    private GenericAdapter initAdapter(final HotFolderCfg hotfolder) {
        try {
            HotFolderDelegate delegate;
            
            // An existing delegate for the adapter id is reused. Otherwise a new one is created
            // and stored, and it shares the inbound handler bean.
            if (hotfolderDelegates.get(hotfolder.getAdapterID()) == null) {
                delegate = new HotFolderDelegate(hotfolderInboundHandler, hotfolder);    
                hotfolderDelegates.put(hotfolder.getAdapterID(), delegate);
            } else {
                delegate = hotfolderDelegates.get(hotfolder.getAdapterID());
            }
            
            GenericAdapter genericAdapter = new GenericAdapter(CATEGORY);
            genericAdapter.setServerPort(hotfolder.getAdapterPort());
            genericAdapter.setProcessingTimeout(hotfolderConfiguration.getProcessingTimeout());
            // The delegate is set as the end adapter, which ties this GenericAdapter to its
            // hot-folder configuration.
            genericAdapter.setEndAdapter(delegate);
            genericAdapter.addMessengerConnection(MESSENGER_ADDRESS, 0, MESSENGER_PATH);
            return genericAdapter;
        } catch (Exception ex) {
            // A failed build is logged and returns null, so one bad hot folder does not stop the
            // others.
            LOG.error(ex.getMessage(), ex);
        }
        return null;        
    }

   

}
