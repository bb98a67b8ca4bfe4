/*
 * Keeps messenger instances in step over IP multicast. When a StartupService event arrives at this
 * service's level, init reads the cluster settings and, only if both the configuration and the
 * license allow cluster mode, creates the MulticastServer, registers this machine, announces it
 * and schedules the heartbeat timers. Packets from other machines come in through handlePacket and
 * are dispatched by type number to registration, message deletion, heartbeat and reload handlers,
 * while local reload events are forwarded to the cluster by onApplicationEvent. Membership lives
 * in _connectedMessengers, guarded by its own monitor, and pending deletions live in
 * _deleteMessages, guarded by _lock. All collaborators come through setters, which
 * afterPropertiesSet checks before startup.
 */
package de.seldadex.xmlpipe.cluster;

import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.events.ReloadProfileEvent;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupFailed;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.events.activation.ActivationInstalledEvent;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.util.Assert;

public class ClusterControl implements IServiceProvider, IClusterControl, InitializingBean {
    private static final Log _log =
        LogFactory.getFactory().getInstance("Messenger.ClusterControl");

    /**
     * Consulted by init for the license side of cluster mode, so it must be set before the
     * StartupService event arrives.
     */
    private ActivationControl _activationControl;

    /**
     * Stays null unless init finds cluster mode both configured and licensed; the send and
     * register methods check for this and return early.
     */
    private MulticastServer _server;

    /**
     * Maps each messenger id to its ClusterInfo, including this machine's own entry. Every access
     * synchronizes on the map itself, and that includes the heartbeat check on the timer thread.
     */
    private final Map<Integer, ClusterInfo> _connectedMessengers;
    /**
     * Maps each message id to a deletion announced by this machine that no other machine has
     * confirmed yet. Guarded by _lock, and resent to every machine that reports a fresh start.
     */
    private final Map<String, DeleteMessage> _deleteMessages;

    private boolean _clusterEnabled;
    /**
     * -1 means no id was passed to the constructor, so init takes the id from the configuration.
     */
    private int _clusterId = -1;
    private String _multicastIp;
    private int _multicastPort;

    private final Object _lock = new Object();

    /**
     * Created as a daemon timer, so its thread does not keep the JVM alive.
     */
    private Timer _heartTimer;

    private ReferenceDateTask referenceDateTask;

    private MessengerConfig _messengerConfig;

    private ArchiveProcessor archiveProcessor;

    private Profiles _profiles;

    private Agreements _agreements;

    private OutboundQueue outboundMessageQueue;

    private final ApplicationEventPublisher applicationEventPublisher;

    private KeystoreBean keystoreBean;

    private MessengerActivation activationProvider;

    /**
     * Only the two maps are created here; every other collaborator comes through a setter and is
     * checked in afterPropertiesSet.
     */
    public ClusterControl(ApplicationEventPublisher applicationEventPublisher)
        throws IOException {
        this.applicationEventPublisher = applicationEventPublisher;
        _connectedMessengers = new HashMap<Integer, ClusterInfo>();
        _deleteMessages = new HashMap<String, DeleteMessage>();
    }

    public ClusterControl(final int clusterId,
                          ApplicationEventPublisher applicationEventPublisher)
        throws IOException {
        this(applicationEventPublisher);
        // An explicit id wins over the configured one because init reads the configured id only
        // while _clusterId is still -1.
        this._clusterId = clusterId;

    }

    /**
     * Initializes the cluster control.
     *
     * @throws IOException if the multicast server cannot be created or the local host cannot be resolved
     */
    private void init()
        throws IOException {
        // Holds the configured flag even when the license later refuses cluster mode, so
        // isClusterEnabled can return true while _server stays null.
        _clusterEnabled = _messengerConfig.isClusterEnabled();
        if (_clusterId == -1)
            _clusterId = _messengerConfig.getClusterId();
        _multicastIp = _messengerConfig.getClusterMulticastIp();
        _multicastPort = _messengerConfig.getClusterMulticastPort();
        // Cluster mode runs only when both the configuration and the license allow it. Configured
        // but unlicensed logs a message, and anything else counts as disabled.
        if (_clusterEnabled && _activationControl.isClusterEnabled()) {
            _log.info("Cluster mode active. Machine id:" + _clusterId);
            _log.debug("Broadcasting to " + _multicastIp + ":" + _multicastPort);

            _server = new MulticastServer(_multicastIp, _multicastPort, _clusterId);
            _server.addPacketListener(this);

            // Adds this machine as a member, so getNumberOfMessengersInCluster returns at least 1
            // once cluster mode is active.
            addMessenger(_clusterId, InetAddress.getLocalHost());

            // The startup flag set to true asks every running machine to answer with its own
            // registration and to resend its pending deletions.
            _server.sendPacket(new RegistrationPacket(_clusterId, true));

            _heartTimer = new Timer("ClusterControl - HeartBeatTimer", true);
            // The first check runs after 6 minutes and later checks run every 5 minutes.
            // Heartbeats go out every minute, the first after 1 minute, so a machine is marked
            // inactive once it has been silent for at least 5 minutes when a check runs.
            _heartTimer.schedule(new HeartbeatCheckTask(), 360000L, 300000L);
            _heartTimer.schedule(new HeartbeatSendTask(), 60000L, 60000L);
        } else if (_clusterEnabled
                   && !_activationControl.isClusterEnabled()) {
            _log.info("License does not allow the cluster mode.");
        } else {
            _log.info("Cluster mode is disabled.");
        }
    }

    /**
     * Returns the number of machines in the cluster.
     * @return number of machines in the cluster
     */
    @Override
    public int getNumberOfMessengersInCluster() {
        // Counts every entry, this machine and machines marked inactive included, because the
        // heartbeat check only flags entries and never removes them.
        return _connectedMessengers.size();
    }

    /**
     * This method is called by the multicast server on a received packet.<br>  It calls the appropriate methods depending on the type of the received packet.
     * @param packet received packet.
     */
    @Override
    public void handlePacket(final Packet packet) {
        // The cast in each case assumes the sender used the number that matches the packet class.
        // Any other number, 9 for example, is ignored, and case 6 reads nothing from the packet.
        switch (packet.getPacketType()) {
            case 1:
                registerMessenger((RegistrationPacket) packet);
                break;
            case 2:
                unregisterMessenger((UnregistrationPacket) packet);
                break;
            case 3:
                checkForWaitingMessage((DeleteMessagePacket) packet);
                break;
            case 4:
                removeMessageDeleteTask((DeleteMessageConfirmationPacket) packet);
                break;
            case 5:
                heartbeat((HeartbeatPacket) packet);
                break;
            case 6:
                reloadConfig();
                break;
            case 7:
                reloadProfile((ReloadProfilePacket) packet);
                break;
            case 8:
                reloadAgreement((ReloadAgreementPacket) packet);
                break;
            case 10:
                reloadActivation();
                break;
        }
    }

    /**
     * Distributes a request to reload the configuration in the cluster.
     */
    private void sendReloadMessengerConfigRequest() {
        if (_server == null) {
            _log.debug("Multicast server was not initialized. Can't reload messenger configuration.");
            return;
        }
        // Carries only this machine's id, because receivers reload their whole configuration.
        _server.sendPacket(new ReloadConfigPacket(_clusterId));
    }

    /**
     * Distributes a request to reload the specified profile in the cluster.
     *
     * @param profileId the ID of the profile to reload
     */
    private void sendReloadProfileRequest(final String profileId) {
        if (_server == null) {
            _log.debug("Multicast server was not initialized. Can't reload profiles.");
            return;
        }
        if (_log.isDebugEnabled())
            _log.debug("Sending reload profile request for profile '" + profileId + "'");

        _server.sendPacket(new ReloadProfilePacket(_clusterId, profileId));
    }

    /**
     * Distributes a request to reload the keystore in the cluster.
     */
    private void sendReloadKeystoreRequest() {
        if (_server == null) {
            _log.debug("Multicast server was not initialized. Can't reload keystore.");
            return;
        }
        if (_log.isDebugEnabled())
            _log.debug("Sending reload keystore request.");

        // The keystore request goes out as a ReloadActivationPacket carrying only the sender id.
        _server.sendPacket(new ReloadActivationPacket(_clusterId));
    }

    /**
     * Distributes a request to reload the agreement for the specified profiles in the cluster.
     *
     * @param profileId1 the ID of the first profile of the agreement to reload
     * @param profileId2 the ID of the second profile of the agreement to reload
     */
    @Override
    public void sendReloadAgreementRequest(final String profileId1, final String profileId2) {
        if (_server == null) {
            _log.debug("Multicast server was not initialized. Can't reload agreements.");
            return;
        }
        if (_log.isDebugEnabled())
            _log.debug("Sending reload agreement request for agreement between '"
                       + profileId1 + "' and '" + profileId2 + "'");

        // Receivers pass both ids to their Agreements in the same order as given here.
        _server.sendPacket(new ReloadAgreementPacket(_clusterId, profileId1,
                                                     profileId2));
    }

    /**
     * Called when a machine is registered in the cluster.
     *
     * @param packet received packet with registration information
     */
    private void registerMessenger(final RegistrationPacket packet) {
        if (_server == null) {
            _log.debug("Multicast server was not initialized. Can't register messenger.");
            return;
        }
        // Replaces any earlier entry for that id with a new ClusterInfo stamped with the current
        // reference time.
        addMessenger(packet.getMessengerId(), packet.getAddress());
        // Only startup registrations get an answer. The answer carries a startup flag of false, so
        // the other machine records it without replying again.
        if (packet.isStartup()) {
            if (_log.isDebugEnabled())
                _log.debug("messenger " + packet.getMessengerId() + " was started on IP: "
                           + packet.getAddress() + ", we notify it about our existance");
            _server.sendPacket(new RegistrationPacket(_clusterId, false));
            // Resending the unconfirmed deletions lets a newly started machine drop messages that
            // this machine has already handled. Holding _lock keeps the map from changing during
            // the loop.
            synchronized (this._lock) {
                for (DeleteMessage deleteMessage : _deleteMessages.values()) {
                    this._server.sendPacket(new DeleteMessagePacket(_clusterId, deleteMessage.getMessageDataID(),
                                                                    deleteMessage.getMessageId(), deleteMessage.getFailed()));
                }
            }
        }
    }

    /**
     * Called when a machine goes out of the cluster.
     *
     * @param packet received packet with unregistration information
     */
    private void unregisterMessenger(final UnregistrationPacket packet) {
        if (_server == null) {
            _log.debug("Multicast server was not initialized. Can't unregister messenger.");
            return;
        }
        synchronized (_connectedMessengers) {
            // Removing an id that is not registered changes nothing.
            _connectedMessengers.remove(Integer.valueOf(packet.getMessengerId()));
            if (_log.isDebugEnabled())
                _log.debug("unregistering " + packet.getMessengerId() + " ..now there are "
                           + _connectedMessengers.size() + " Messengers in the cluster");
        }
    }

    /**
     * Adds a machine to the list of available cluster members.
     * @param id the machines's identifier
     * @param address the machines's network address
     */
    private void addMessenger(final int id, final InetAddress address) {
        synchronized (_connectedMessengers) {
            // The third argument is true only for this machine's own id.
            ClusterInfo info = new ClusterInfo(id, address, (id == _clusterId));
            // Reads the reference time, so referenceDateTask must be set before init runs.
            info.setLastHeartbeat(referenceDateTask.getReferenceCurrentTimeMillis());
            _connectedMessengers.put(id, info);
            if (_log.isDebugEnabled())
                _log.debug("now there are " + _connectedMessengers.size() + " Messengers in the cluster");
        }
    }

    /**
     * Adds a file to be deleted on the other machines.
     * @param messageDataID database ID of the message data
     * @param messageId ID of the message to be deleted
     * @param failed whether the inbound file for the message failed or not
     */
    @Override
    public void addMessageDeleteTask(final long messageDataID,
                                     final String messageId, final boolean failed) {
        if (_log.isDebugEnabled())
            _log.debug("message: " + messageId + " queued for deletion");

        synchronized (_lock) {
            // A second request with the same message id replaces the earlier entry.
            _deleteMessages.put(messageId, new DeleteMessage(messageDataID, messageId, failed));
        }
        // Sent after the lock is released, so the pending entry already exists when a fast
        // confirmation comes back.
        _server.sendPacket(new DeleteMessagePacket(_clusterId, messageDataID, messageId, failed));
    }

    /**
     * Removes from the waiting list the confirmation from a machine about the deletion of a file.
     * @param packet received packet
     */
    private void removeMessageDeleteTask(final DeleteMessageConfirmationPacket packet) {
        if (_log.isDebugEnabled())
            _log.debug("message: " + packet.getMessageId() + " was deleted on messenger:" +
                       packet.getMessengerId());
        synchronized (_lock) {
            // The entry is dropped on the first confirmation from any machine, however many
            // machines are in the cluster.
            _deleteMessages.remove(packet.getMessageId());
        }
    }

    /**
     * Deletes the message from the local outbound queue if it is waiting there, archives its files
     * and confirms the deletion to the cluster.
     * @param packet received packet
     */
    private void checkForWaitingMessage(final DeleteMessagePacket packet) {
        if (_log.isDebugEnabled())
            _log.debug("messenger id: " + packet.getMessengerId() + " received an ACK for message:"
                       + packet.getMessageId() + " checking if we are waiting for this");

        try {
            // Archiving happens only when this machine still held the message data in its outbound
            // queue and deleted it there.
            if (this.outboundMessageQueue.deleteFromOutboundQueue(packet.getMessageDataID())) {
                if (_log.isDebugEnabled())
                    _log.debug("we were waiting for this. deleted from queue");
                this.archiveProcessor.sendFilesToArchive(packet.getMessageDataID(), packet.isFailed());
            } else {
                if (_log.isDebugEnabled())
                    _log.debug("not in our queue");
            }
        } catch (DbException e) {
            _log.error("checkForWaitingMessage(DeleteMessagePacket)", e);
            // On a database error no confirmation is sent, so the sender keeps the deletion
            // pending and resends it to any machine that starts later.
            return;
        }

        // The confirmation is also sent when the message was not queued here, so the sender's
        // pending entry gets cleared.
        _server.sendPacket(new DeleteMessageConfirmationPacket(_clusterId, packet.getMessageId()));
    }

    /**
     * Updates the last heartbeat message from a machine.
     * @param packet received packet
     */
    private void heartbeat(final HeartbeatPacket packet) {
        if (_log.isDebugEnabled())
            _log.trace("received heartbeat from " + packet.getMessengerId());

        synchronized (_connectedMessengers) {
            Integer messengerId = packet.getMessengerId();
            // Heartbeats from ids that have not registered are ignored, because a machine joins
            // only through a RegistrationPacket.
            if (_connectedMessengers.containsKey(messengerId)) {
                ClusterInfo info =
                    _connectedMessengers.get(messengerId);
                info.setLastHeartbeat(referenceDateTask.getReferenceCurrentTimeMillis());
                _connectedMessengers.put(messengerId,
                                         info);
            }
        }
    }

    /**
     * Reloads the configuration.
     */
    private void reloadConfig() {
        if (_log.isDebugEnabled())
            _log.debug("received config reload request");

        try {
            // A failed reload is only logged, so the packet handler never sees the error.
            _messengerConfig.forceReload();
        } catch (Exception je) {
            _log.fatal("Unable to reload the Messenger configuration. " + je);
        }
    }

    private void reloadActivation() {
        // The keystore is reloaded before ActivationInstalledEvent is published, so listeners of
        // that event already have the reloaded keystore.
        reloadKeystore();
        try {
            // The event's source is this object, so onApplicationEvent returns before the event
            // could be sent to the cluster again.
            applicationEventPublisher.publishEvent(new ActivationInstalledEvent(this, activationProvider
                .getActivation()));
        } catch (ActivationException ex) {
            // Only a failure to read the activation is caught here; keystore errors were already
            // logged inside reloadKeystore.
            _log.fatal("Unable to get activation. " + ex);
        }
    }
    private void reloadKeystore() {
        if (_log.isDebugEnabled())
            _log.debug("received keystore reload request");

        try {
            keystoreBean.reloadKeystore();
        } catch (Exception je) {
            _log.fatal("Unable to reload the Keystore. " + je);
        }
    }

    /**
     * Reloads a profile in this cluster machine.
     * @param packet received packet
     */
    private void reloadProfile(final ReloadProfilePacket packet) {

        // Each profile reload also reloads the keystore first.
        reloadKeystore();

        if (_log.isDebugEnabled())
            _log.debug("received profile reload request for profile '" + packet.getProfileId() + "'");

        CppPartner profile = null;
        ProfileException pe = null;

        try {
            // Try up to three times, 50 milliseconds apart
            for (int i = 0; i < 3; i++) {
                try {
                    profile =
                            _profiles.getProfileForLocalId(packet.getProfileId(), true, true);
                    break;
                } catch (ProfileException e) {
                    pe = e;
                    TimeUnit.MILLISECONDS.sleep(50);
                }
            }
        } catch (InterruptedException ex) {
            // Restores the interrupt flag and abandons the remaining attempts; profile stays null
            // unless an earlier attempt had succeeded.
            Thread.currentThread().interrupt();
        }

        if (profile == null)
            _log.error("could not reload partner profile " + packet.getProfileId(), pe);
        else
            _log.info("successfully reloaded profile for " + packet.getProfileId());
    }

    /**
     * Reloads an agreement in this cluster machine.
     * @param packet received packet
     */
    private void reloadAgreement(final ReloadAgreementPacket packet) {
        if (_log.isDebugEnabled())
            _log.debug("received agreement reload request for agreement between '"
                       + packet.getProfileId1() + "' and '" + packet.getProfileId2() + "'");

        Agreement profile = null;
        AgreementException pe = null;

        try {
            // Try up to three times, 50 milliseconds apart
            for (int i = 0; i < 3; i++) {
                try {
                    // Same retry pattern as reloadProfile, but without reloading the keystore
                    // first.
                    profile =
                            _agreements.getAgreement(packet.getProfileId1(), packet.getProfileId2(), true);
                    break;
                } catch (AgreementException ae) {
                    pe = ae;
                    TimeUnit.MILLISECONDS.sleep(50);
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread's owner still sees the interruption.
            Thread.currentThread().interrupt();
        }


        if (profile == null)
            _log.error("could not reload agreement for " + packet.getProfileId1()
                       + " and " + packet.getProfileId2(), pe);
        else
            _log.info("successfully reloaded agreement for " + packet.getProfileId1()
                      + " and " + packet.getProfileId2());
    }

    /**
     * Shuts down the ClusterControl service.
     */
    @Override
    public void shutdown() {
        // Runs under the membership lock, so no heartbeat check or membership change can
        // interleave with the shutdown.
        synchronized (_connectedMessengers) {
            if (_heartTimer != null) {
                // Errors from cancelling the timer are ignored, so the server is still shut down
                // and ShutdownCompleted is still published.
                try { _heartTimer.cancel(); } catch (Exception e) { }
            }
            // Only this machine's own entry is removed; the entries of other machines stay in the
            // map.
            _connectedMessengers.remove(Integer.valueOf(_clusterId));

            if (_server != null)
                _server.shutdown();

            // Published even when cluster mode never started.
            applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
        }
    }

    /**
     * The timer task to check the heartbeat.
     */
    private class HeartbeatCheckTask extends TimerTask {
        @Override
        public void run() {
            synchronized (_connectedMessengers) {
                if (_log.isDebugEnabled())
                    _log.debug("Checking for inactive cluster machines.");
                ArrayList<ClusterInfo> changed =
                    new ArrayList<ClusterInfo>();
                // Example: at a reference time of 1,000,000 ms, notOlder is 700,000, and a machine
                // last heard from at exactly 700,000 is already flagged, because the test is <=.
                long notOlder = referenceDateTask.getReferenceCurrentTimeMillis() - 300000L;
                // 5 minutes

                Iterator<ClusterInfo> infoIt =
                    _connectedMessengers.values().iterator();
                while (infoIt.hasNext()) {
                    ClusterInfo info =
                        infoIt.next();
                    // This machine's own entry and entries already inactive are skipped, so each
                    // machine is flagged once per silence.
                    if (_clusterId != info.getId() && info.isActive()) {
                        if (info.getLastHeartbeat() <= notOlder) {
                            if (_log.isDebugEnabled())
                                _log.debug("Found inactive machine " + info.getId());
                            info.setActive(false);
                            changed.add(info);
                        }
                    }
                }
                if (changed.size() > 0) {
                    Iterator<ClusterInfo> changeIt = changed.iterator();
                    while (changeIt.hasNext()) {
                        ClusterInfo info =
                            changeIt.next();
                        // Puts back the same objects under their own ids. The change itself was
                        // already made by setActive, so the map ends up the same.
                        _connectedMessengers.put(info.getId(), info);
                    }
                }
            }
        }

    }

    /**
     * The timer task to send the heartbeat.
     */
    private class HeartbeatSendTask extends TimerTask {
        @Override
        public void run() {
            if (_log.isTraceEnabled()) {
                _log.trace("sending heartbeat");
            }
            // Runs on the timer thread and sends this machine's id only.
            _server.sendPacket(new HeartbeatPacket(_clusterId));
        }

    }

    /**
     * Returns a list with information about the cluster.
     * @return a list with information about the cluster
     */
    @Override
    public List<ClusterInfo> getClusterInfo() {
        List<ClusterInfo> clusterInfos = null;
        synchronized (_connectedMessengers) {
            // Copied under the lock and sorted outside it, so callers get a snapshot in
            // ClusterInfo's natural order that later membership changes do not affect.
            clusterInfos = new ArrayList<ClusterInfo>(_connectedMessengers.values());
        }
        Collections.sort(clusterInfos);
        return clusterInfos;
    }

    /**
     * Returns the information about another machine in the cluster.
     * @param messengerId the ID of the other machine
     * @return information about the other machine
     */
    @Override
    public ClusterInfo getClusterInfo(final int messengerId) {
        ClusterInfo info = null;
        Integer clusterId = messengerId;
        synchronized (_connectedMessengers) {
            // Returns null for an unknown id.
            if (_connectedMessengers.containsKey(clusterId)) {
                info = _connectedMessengers.get(clusterId);
            }
        }
        return info;
    }

    /**
     * Returns whether the cluster mode is enabled.
     * @return true, if the cluster mode is enabled, false if not
     */
    @Override
    public boolean isClusterEnabled() {
        // Reports the configured flag from init, not whether the multicast server is running.
        return _clusterEnabled;
    }

    /**
     * Returns the identifier of this machine.
     * @return the identifier of this machine
     */
    @Override
    public int getClusterId() {
        return _clusterId;
    }

    public void setActivationControl(final ActivationControl activationControl) {
        _activationControl = activationControl;
    }


    @Override
    public ServiceLevel getServiceLevel() {
        return ServiceLevel.getServiceLevel(getClass());
    }


    public void onApplicationEvent(final ApplicationEvent event) {
        // StartupService and ShutdownService events are handled only at this service's level. Any
        // other event is forwarded only while cluster mode is configured.
        if (event instanceof StartupService) {
            StartupService startupEvent = (StartupService) event;
            if (getServiceLevel() == startupEvent.getServiceLevel()) {
                try {
                    // init runs on the thread that delivers the event. An IOException publishes
                    // StartupFailed instead of StartupCompleted.
                    init();
                    applicationEventPublisher.publishEvent(new StartupCompleted(this));
                } catch (IOException e) {
                    _log.fatal("Unable to initialize the ClusterControl service.", e);
                    applicationEventPublisher.publishEvent(new StartupFailed(this,
                        "Unable to initialize the ClusterControl service.", e));
                }
            }

        } else if (event instanceof ShutdownService) {
            ShutdownService shutdownEvent = (ShutdownService) event;
            if (getServiceLevel() == shutdownEvent.getServiceLevel())
                shutdown();
        } else if (isClusterEnabled()) {
            // Events this object published itself are not sent back to the cluster.
            if (event.getSource() == this)
                return;

            try {
                if (event instanceof ReloadConfiguration) {
                    sendReloadMessengerConfigRequest();
                } else if (event instanceof ReloadProfileEvent) {
                    String profileId = ((ReloadProfileEvent) event).getProfileId();
                    sendReloadProfileRequest(profileId);
                } else if (event instanceof ActivationInstalledEvent) {
                    // A new activation makes the other machines reload their keystore and
                    // activation.
                    sendReloadKeystoreRequest();
                }
            } catch (Exception e) {
                // Send errors are logged only, so the event's publisher is not affected.
                _log.fatal("Unable to send config changes.", e);
            }
        }
    }

    public void setReferenceDateTask(final ReferenceDateTask referenceDateTask) {
        this.referenceDateTask = referenceDateTask;
    }

    public void setArchiveProcessor(final ArchiveProcessor archiveProcessor) {
        this.archiveProcessor = archiveProcessor;
    }

    public void setAgreements(final Agreements agreements) {
        this._agreements = agreements;
        // Also hands Agreements a reference back to this object, so setAgreements should not be
        // called more than once with different instances.
        this._agreements.setClusterControl(this);
    }

    public void setProfiles(final Profiles profiles) {
        this._profiles = profiles;
    }

    public void setOutboundMessageQueue(final OutboundQueue outboundMessageQueue) {
        this.outboundMessageQueue = outboundMessageQueue;
    }

    public void setMessengerConfig(final MessengerConfig messengerConfig) {
        this._messengerConfig = messengerConfig;
    }

    public void setKeystoreBean(KeystoreBean keystoreBean) {
        this.keystoreBean = keystoreBean;
    }

    public void setActivationProvider(MessengerActivation activationProvider) {
        this.activationProvider = activationProvider;
    }

    @Override
    public String getServiceName() {
        return "ClusterControl";
    }

    /**
     * Called by Spring after the setters; the constructor's event publisher is not checked here.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(referenceDateTask, "ReferenceDate reference not set");
        Assert.notNull(archiveProcessor, "Archiver reference not set");
        Assert.notNull(_agreements, "Agreements reference not set");
        Assert.notNull(_profiles, "Profiles reference not set");
        Assert.notNull(outboundMessageQueue, "OutboundQueueingDAO reference not set");
        Assert.notNull(_messengerConfig, "MessengerConfig reference not set");
        Assert.notNull(_activationControl, "ActivationControl reference not set");
        Assert.notNull(keystoreBean, "KeystoreBean reference not set");
        Assert.notNull(activationProvider, "ActivationProvider reference not set");
    }
}
