package de.seldadex.xmlpipe.cluster;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.activation.IActivationProvider;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.events.ReloadProfileEvent;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupFailed;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.events.activation.ActivationInstalledEvent;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.util.Assert;

/**
 * This class controls the cluster communication via multicast.
 */
public class ClusterControl implements IServiceProvider, IClusterControl, InitializingBean
{
   private static final Log _log = LogFactory.getFactory().getInstance("Messenger.ClusterControl");

   private IActivationControl _activationControl;

   private MulticastServer _server;

   /**
    * Non-null list of the messengers in the cluster, including this one.
    */
   private final Map<Integer, ClusterInfo> _connectedMessengers;

   /**
    * List of all files which are still awaiting deletion of the local update queue.
    */
   private final Map<String, DeleteMessage> _deleteMessages;

   private boolean _clusterEnabled;

   private int _clusterId = -1;

   private String _multicastIp;

   private int _multicastPort;

   private final Object _lock = new Object();

   private Timer _heartTimer;

   private IReferenceDateTask referenceDateTask;

   private IMessengerConfig _messengerConfig;

   private IArchiver _archiver;

   private IProfiles _profiles;

   private IAgreements _agreements;

   // MessageDAO and SignalDAO instances which are used for cleaning up the queue
   private IOutboundQueueingDAO _outboundQueueingDAOforMessages;
   private IOutboundQueueingDAO _outboundQueueingDAOforSignals;

   private final ApplicationEventPublisher applicationEventPublisher;

   private IKeystoreBean keystoreBean;

   private IActivationProvider activationProvider;

   private class HeartbeatCheckTask
      extends TimerTask
   {
      public HeartbeatCheckTask() {}

      @Override
      public void run()
      {
         synchronized(_connectedMessengers)
         {
            if(_log.isDebugEnabled()) _log.debug("Checking for inactive cluster machines.");
            ArrayList<ClusterInfo> changed = new ArrayList<>();
            long notOlder = referenceDateTask.getReferenceCurrentTimeMillis() - 300000; // 5 min
            Iterator<ClusterInfo> it = _connectedMessengers.values().iterator();
            while(it.hasNext()) {
               ClusterInfo info = it.next();
               if(_clusterId == info.getId()) {
                  continue;
               }
               if(info.isActive() && info.getLastHeartbeat() <= notOlder) {
                  if(_log.isDebugEnabled()) _log.debug("Found inactive machine " + info.getId());
                  info.setActive(false);
                  changed.add(info);
               }
            }
            if(changed.size() > 0) {
               Iterator<ClusterInfo> it1 = changed.iterator();
               while(it1.hasNext()) {
                  ClusterInfo info = it1.next();
                  _connectedMessengers.put(info.getId(), info);
               }
            }
         }
      }
   }

   private class HeartbeatSendTask
      extends TimerTask
   {
      @Override
      public void run()
      {
         if(_log.isTraceEnabled()) _log.trace("sending heartbeat");
         _server.sendPacket(new HeartbeatPacket(_clusterId));
      }
   }

   /**
    * Instantiates the ClusterControl; the id for this instance is taken from the configuration.
    *
    * @throws IOException
    */
   public ClusterControl(ApplicationEventPublisher applicationEventPublisher)
      throws IOException
   {
      this.applicationEventPublisher = applicationEventPublisher;
      _connectedMessengers = new HashMap<>();
      _deleteMessages = new HashMap<>();
   }

   /**
    * Instantiates the ClusterControl for use in a (application) cluster.
    *
    * @param clusterId the id for this instance
    * @throws IOException
    */
   public ClusterControl(int clusterId, ApplicationEventPublisher applicationEventPublisher)
      throws IOException
   {
      this(applicationEventPublisher);
      _clusterId = clusterId;
   }

   private void init()
      throws IOException
   {
      _clusterEnabled = _messengerConfig.isClusterEnabled();
      if(_clusterId == -1) {
         _clusterId = _messengerConfig.getClusterId();
      }
      _multicastIp = _messengerConfig.getClusterMulticastIp();
      _multicastPort = _messengerConfig.getClusterMulticastPort();

      if(_clusterEnabled && _activationControl.isClusterEnabled()) {
         _log.info("Cluster mode active. Machine id:" + _clusterId);
         _log.debug("Broadcasting to " + _multicastIp + ":" + _multicastPort);
         _server = new MulticastServer(_multicastIp, _multicastPort, _clusterId);
         _server.addPacketListener(this);

         addMessenger(_clusterId, InetAddress.getLocalHost());
         _server.sendPacket(new RegistrationPacket(_clusterId, true));

         _heartTimer = new Timer("ClusterControl - HeartBeatTimer", true);
         _heartTimer.schedule(new HeartbeatCheckTask(), 6 * 60 * 1000, 5 * 60 * 1000);
         _heartTimer.schedule(new HeartbeatSendTask(), 1 * 60 * 1000, 1 * 60 * 1000);
      } else if(_clusterEnabled && !_activationControl.isClusterEnabled()) {
         _log.info("License does not allow the cluster mode.");
      } else {
         _log.info("Cluster mode is disabled.");
      }
   }

   /*** Implementation of the IClusterControl ***/

   /*
    * (non-Javadoc)
    * @see de.seldadex.xmlpipe.cluster.IClusterControl#getNumberOfMessengersInCluster()
    */
   @Override
   public int getNumberOfMessengersInCluster()
   {
      return _connectedMessengers.size();
   }

   /*** Implementation of the Packet Handler ***/

   @Override
   public void handlePacket(Packet packet)
   {
      switch(packet.getPacketType()) {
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
         default:
            break;
      }
   }

   /**
    * Sends a request to reload the config file on all other messengers
    */
   private void sendReloadMessengerConfigRequest()
   {
      if(_server == null) {
         _log.debug("Multicast server was not initialized. Can't reload messenger configuration.");
         return;
      }

      _server.sendPacket(new ReloadConfigPacket(_clusterId));
   }

   /**
    * Sends a request to reload a profile on all other messengers
    */
   private void sendReloadProfileRequest(String profileId)
   {
      if(_server == null) {
         _log.debug("Multicast server was not initialized. Can't reload profiles.");
         return;
      }
      if(_log.isDebugEnabled())
         _log.debug("Sending reload profile request for profile '" + profileId + "'");

      _server.sendPacket(new ReloadProfilePacket(_clusterId, profileId));
   }

   /**
    * Sends a request to reload the keystore file on all other messengers
    */
   private void sendReloadKeystoreRequest()
   {
      if(_server == null) {
         _log.debug("Multicast server was not initialized. Can't reload keystore.");
         return;
      }

      if(_log.isDebugEnabled())
         _log.debug("Sending reload keystore request.");

      _server.sendPacket(new ReloadActivationPacket(_clusterId));
   }

   /**
    * Sends a request to reload an agreement on all other messengers
    */
   @Override
   public void sendReloadAgreementRequest(String profileId1, String profileId2)
   {
      if(_server == null) {
         _log.debug("Multicast server was not initialized. Can't reload agreements.");
         return;
      }

      if(_log.isDebugEnabled())
         _log.debug("Sending reload agreement request for agreement between '" + profileId1 + "' and '" + profileId2 + "'");

      _server.sendPacket(new ReloadAgreementPacket(_clusterId, profileId1, profileId2));
   }

   /**
    * Handles the <code>RegistrationPacket</code> sent from a messenger instance. The
    * address of the sending messenger is stored and a response message with this messengers
    * address is sent.
    *
    * @param packet The <code>RegistrationPacket</code> sent from another messenger instance.
    */
   private void registerMessenger(RegistrationPacket packet)
   {
      if(_server == null) {
         _log.debug("Multicast server was not initialized. Can't register messenger.");
         return;
      }

      addMessenger(packet.getMessengerId(), packet.getAddress());

      if(packet.isStartup()) {
         if(_log.isDebugEnabled())
            _log.debug("messenger "
                  + packet.getMessengerId()
                  + " was started on IP: "
                  + packet.getAddress()
                  + ", we notify it about our existance");
         _server.sendPacket(new RegistrationPacket(_clusterId, false));

         synchronized(_lock) {
            for(DeleteMessage deleteMessage : _deleteMessages.values()) {
               _server.sendPacket(new DeleteMessagePacket(
                     _clusterId,
                     deleteMessage.getMessageDataID(),
                     deleteMessage.getMessageId(),
                     deleteMessage.getFailed()));
            }
         }
      }
   }

   /**
    * Handles the <code>UnregistrationPacket</code> sent from a messenger instance. This messenger's address is removed
    * from the list of active cluster machines.
    *
    * @param packet The <code>UnregistrationPacket</code> sent from another messenger instance.
    */
   private void unregisterMessenger(UnregistrationPacket packet)
   {
      if(_server == null) {
         _log.debug("Multicast server was not initialized. Can't unregister messenger.");
         return;
      }

      synchronized(_connectedMessengers) {
         _connectedMessengers.remove(Integer.valueOf(packet.getMessengerId()));
         if(_log.isDebugEnabled())
            _log.debug("unregistering "
                  + packet.getMessengerId()
                  + " ..now there are " + _connectedMessengers.size() + " Messengers in the cluster");
      }
   }

   private void addMessenger(int id, InetAddress address)
   {
      synchronized (_connectedMessengers) {
         final ClusterInfo info = new ClusterInfo(id, address, id == _clusterId);
         info.setLastHeartbeat(referenceDateTask.getReferenceCurrentTimeMillis());
         _connectedMessengers.put(id, info);
         if(_log.isDebugEnabled())
            _log.debug("now there are " + _connectedMessengers.size() + " Messengers in the cluster");
      }
   }

   /**
    * Puts a message on the queue of files which are still being deleted
    * from the local update queue.
    */
   @Override
   public void addMessageDeleteTask(long messageDataID, String messageId, boolean failed)
   {
      if(_log.isDebugEnabled()) _log.debug("message: " + messageId + " queued for deletion");
      synchronized(_lock) {
         _deleteMessages.put(messageId, new DeleteMessage(messageDataID, messageId, failed));
      }

      _server.sendPacket(new DeleteMessagePacket(_clusterId, messageDataID, messageId, failed));
   }

   /**
    * Removes a message on the list of files which are still being deleted
    * from the local update queue.
    */
   private void removeMessageDeleteTask(DeleteMessageConfirmationPacket packet)
   {
      if(_log.isDebugEnabled())
         _log.debug("message: "
               + packet.getMessageId()
               + " was deleted on messenger:" + packet.getMessengerId());
      synchronized(_lock) {
         _deleteMessages.remove(packet.getMessageId());
      }
   }

   /**
    * Leaves the confirmation to all other Messengers and tries removing a message from the queue.
    */
   private void checkForWaitingMessage(DeleteMessagePacket packet)
   {
      if(_log.isDebugEnabled())
         _log.debug("messenger id: "
               + packet.getMessengerId()
               + " received an ACK for message:" + packet.getMessageId()
               + " checking if we are waiting for this");

      try {
         // it's a bit strange that despite this can be a message or a signal, we need to delete all
         // even if we don't know what this packet is concerning

         if(_outboundQueueingDAOforMessages.deleteFromOutboundQueue(packet.getMessageDataID()) != null
               || _outboundQueueingDAOforSignals.deleteFromOutboundQueue(packet.getMessageDataID()) != null)
         {
            if(_log.isDebugEnabled()) _log.debug("we were waiting for this. deleted from queue");
            // after we know that this message is not queued anymore, move the message data on disk
            _archiver.moveMessageFiles(packet.getMessageDataID(), packet.isFailed());
         }
         else {
            if(_log.isDebugEnabled()) _log.debug("not in our queue");
         }
      } catch(DbException e) {
         _log.error("checkForWaitingMessage(DeleteMessagePacket)", e);
         return;
      }

      // leave the confirmation
      _server.sendPacket(new DeleteMessageConfirmationPacket(_clusterId, packet.getMessageId()));
   }

   /**
    * Heartbeat from another cluster Messenger or from ourselfs. Updates the internal
    * list of cluster messengers.
    */
   private void heartbeat(HeartbeatPacket packet)
   {
      if(_log.isDebugEnabled()) _log.trace("received heartbeat from " + packet.getMessengerId());
      synchronized(_connectedMessengers) {
         Integer messengerId = packet.getMessengerId();
         if(_connectedMessengers.containsKey(messengerId)) {
            ClusterInfo info = _connectedMessengers.get(messengerId);
            info.setLastHeartbeat(referenceDateTask.getReferenceCurrentTimeMillis());
            _connectedMessengers.put(messengerId, info);
         }
      }
   }

   /**
    * Updates the messenger configuration for this messenger instance from the configuration
    * file on the disk.
    */
   private void reloadConfig()
   {
      if(_log.isDebugEnabled()) _log.debug("received config reload request");
      try {
         _messengerConfig.forceReload();
      } catch(Exception je) {
         _log.fatal("Unable to reload the Messenger configuration. " + je.toString());
      }
   }

   /**
    * Updates the activation for this messenger instance from the
    * activation file on the disk.
    */
   private void reloadActivation()
   {
      reloadKeystore();

      try {
         applicationEventPublisher.publishEvent(new ActivationInstalledEvent(this, activationProvider.getActivation()));
      } catch(ActivationException ex) {
         _log.fatal("Unable to get activation. " + ex.toString());
      }
   }

   /**
    * Updates the messenger keystore for this messenger instance from the
    * configured keystore on the disk.
    */
   private void reloadKeystore()
   {
      if(_log.isDebugEnabled()) _log.debug("received keystore reload request");

      try {
         keystoreBean.reloadKeystore();
      } catch(Exception je) {
         _log.fatal("Unable to reload the Keystore. " + je.toString());
      }
   }

   /**
    * Updates all profiles for this messenger instance from the current
    * configured profile database.
    */
   private void reloadProfile(ReloadProfilePacket packet)
   {
      reloadKeystore();
      if(_log.isDebugEnabled())
         _log.debug("received profile reload request for profile '" + packet.getProfileId() + "'");
      try {
         _profiles.getProfileForLocalId(packet.getProfileId(), true);
      } catch(ProfileNotFoundException e) {
         // don't log, it's ok if the sent profile is not known on this machine
      } catch(Exception pe) {
         _log.fatal("Unable to reload profile of '" + packet.getProfileId() + "'. " + pe.toString());
      }
   }

   /**
    * Updates agreements for this messenger instance to the new version
    */
   private void reloadAgreement(ReloadAgreementPacket packet)
   {
      if(_log.isDebugEnabled())
         _log.debug("received agreement reload request for agreement between '"
               + packet.getProfileId1()
               + "' and '"
               + packet.getProfileId2() + "'");
      try {
         IAgreement agreement = _agreements.getAgreement(packet.getProfileId1(), packet.getProfileId2());
         if(agreement != null) {
            _agreements.refreshAgreement(agreement, true);
         }
      } catch(AgreementNotFoundException anfe) {
         _log.error("could not find agreement for " + packet.getProfileId1() + " and " + packet.getProfileId2());
      } catch(Exception e) {
         _log.error("error while reloading agreement for " + packet.getProfileId1() + " and " + packet.getProfileId2());
      }
   }

   /**
    * Shutdown hook
    */
   @Override
   public void shutdown()
   {
      synchronized(_connectedMessengers) {
         if(_heartTimer != null) {
            try {
               _heartTimer.cancel();
            } catch(Exception e) {}
         }
         _connectedMessengers.remove(Integer.valueOf(_clusterId));
         if(_server != null)
            _server.shutdown();
         applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
      }
   }

   /* (non-Javadoc)
    * @see de.seldadex.xmlpipe.cluster.IClusterControl#getClusterInfo()
    */
   @Override
   public List<ClusterInfo> getClusterInfo()
   {
      List<ClusterInfo> clusterInfos = null;
      synchronized(_connectedMessengers) {
         clusterInfos = new ArrayList<>(_connectedMessengers.values());
      }
      Collections.sort(clusterInfos);

      return clusterInfos;
   }

   /* (non-Javadoc)
    * @see de.seldadex.xmlpipe.cluster.IClusterControl#getClusterInfo(int)
    */
   @Override
   public ClusterInfo getClusterInfo(int messengerId)
   {
      ClusterInfo info = null;
      Integer clusterId = messengerId;
      synchronized(_connectedMessengers) {
         if(_connectedMessengers.containsKey(clusterId)) {
            info = _connectedMessengers.get(clusterId);
         }
      }
      return info;
   }

   /**
    * Returns true, if the cluster mode is enabled in the configuration for this instance.
    *
    * @return <code>true</code>, if the cluster mode is enabled
    */
   @Override
   public boolean isClusterEnabled()
   {
      return _clusterEnabled;
   }

   /**
    * Returns the cluster id for this Messenger instance.
    *
    * @return The cluster id.
    */
   @Override
   public int getClusterId()
   {
      return _clusterId;
   }

   public void setActivationControl(IActivationControl activationControl)
   {
      _activationControl = activationControl;
   }

   @Override
   public ServiceLevel getServiceLevel()
   {
      return ServiceLevel.getServiceLevel(getClass());
   }

   public void onApplicationEvent(ApplicationEvent event)
   {
      if(event instanceof StartupService) {
         StartupService startupEvent = (StartupService)event;
         if(getServiceLevel() == startupEvent.getServiceLevel()) {
            try {
               init();
               applicationEventPublisher.publishEvent(new StartupCompleted(this));
            } catch(IOException e) {
               _log.fatal("Unable to initialize the ClusterControl service.", e);
               applicationEventPublisher.publishEvent(new StartupFailed(this, "Unable to initialize the ClusterControl service.", e));
            }
         }
      }
      else if(event instanceof ShutdownService) {
         ShutdownService shutdownEvent = (ShutdownService)event;
         if(getServiceLevel() == shutdownEvent.getServiceLevel()) {
            shutdown();
         }
      }
      else {
         /*
          * We ignore the event if this server is not part of a cluster
          */
         if(!isClusterEnabled()) {
            return;
         }

         /*
          * Send a packet if this server changed the configuration. If another
          * server broadcasted the changes we ignore it.
          */
         if(event.getSource() == this) {
            return;
         }

         try {
            if(event instanceof ReloadConfiguration) {
               sendReloadMessengerConfigRequest();
            }
            else if(event instanceof ReloadProfileEvent) {
               final String profileId = ((ReloadProfileEvent)event).getProfileId();
               sendReloadProfileRequest(profileId);
            }
            else if(event instanceof ActivationInstalledEvent) {
               sendReloadKeystoreRequest();
            }
         }
         catch(Exception e) {
            _log.fatal("Unable to send config changes.", e);
         }
      }
   }

   /**
    * Sets the reference date task.
    *
    * @param referenceDateTask Reference date task.
    */
   public void setReferenceDateTask(IReferenceDateTask referenceDateTask)
   {
      this.referenceDateTask = referenceDateTask;
   }

   /**
    * Sets the archiver.
    *
    * @param archiver Archiver.
    */
   public void setArchiver(IArchiver archiver)
   {
      _archiver = archiver;
   }

   /**
    * Sets the agreements.
    *
    * @param agreements Agreements.
    */
   public void setAgreements(IAgreements agreements)
   {
      _agreements = agreements;
      _agreements.setClusterControl(this);
   }

   /**
    * Sets the profiles.
    *
    * @param profiles Profiles.
    */
   public void setProfiles(IProfiles profiles)
   {
      _profiles = profiles;
   }

   /**
    * Sets the outbound queueing DAO for messages.
    *
    * @param outboundQueueingDAOforMessages
    */
   public void setOutboundQueueingDAOforMessages(IOutboundQueueingDAO outboundQueueingDAOforMessages)
   {
      _outboundQueueingDAOforMessages = outboundQueueingDAOforMessages;
   }

   /**
    * Sets the outbound queueing DAO for signals.
    *
    * @param outboundQueueingDAOforSignals
    */
   public void setOutboundQueueingDAOforSignals(IOutboundQueueingDAO outboundQueueingDAOforSignals)
   {
      _outboundQueueingDAOforSignals = outboundQueueingDAOforSignals;
   }

   /**
    * Sets the messenger configuration.
    *
    * @param messengerConfig
    */
   public void setMessengerConfig(IMessengerConfig messengerConfig)
   {
      _messengerConfig = messengerConfig;
   }

   /**
    * Sets the keystore bean.
    *
    * @param keystoreBean
    */
   public void setKeystoreBean(IKeystoreBean keystoreBean)
   {
      this.keystoreBean = keystoreBean;
   }

   /**
    * Sets the activation provider.
    *
    * @param activationProvider
    */
   public void setActivationProvider(IActivationProvider activationProvider)
   {
      this.activationProvider = activationProvider;
   }

   /*
    * (non-Javadoc)
    * @see de.seldadex.xmlpipe.messenger.IServiceProvider#getServiceName()
    */
   @Override
   public String getServiceName()
   {
      return "ClusterControl";
   }

   /* (non-Javadoc)
   * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
   */
   public void afterPropertiesSet()
      throws Exception
   {
      Assert.notNull(referenceDateTask, "ReferenceDate reference not set");
      Assert.notNull(_archiver, "Archiver reference not set");
      Assert.notNull(_agreements, "Agreements reference not set");
      Assert.notNull(_profiles, "Profiles reference not set");
      Assert.notNull(_outboundQueueingDAOforMessages, "OutboundQueueingDAOforMessages reference not set");
      Assert.notNull(_outboundQueueingDAOforSignals, "OutboundQueueingDAOforSignals reference not set");
      Assert.notNull(_messengerConfig, "MessengerConfig reference not set");
      Assert.notNull(_activationControl, "ActivationControl reference not set");
      Assert.notNull(keystoreBean, "KeystoreBean reference not set");
      Assert.notNull(activationProvider, "ActivationProvider reference not set");
   }
}
