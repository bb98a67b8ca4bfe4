/*
 * Runs the cluster's periodic maintenance jobs (pings, registry sync, mail polling, certificate
 * checks, cleanups, queue expiry checks) only while the database names this messenger as the one
 * responsible for them. A main run every 60 seconds reads the assigned messenger and its heartbeat
 * from GlobalTaskDAO. If nobody is assigned or the holder looks dead, it tries to take over; if
 * this messenger holds the assignment, it syncs one scheduled future per task type with the
 * current config; otherwise it cancels any local futures. Per-type locks keep runs of one type
 * from overlapping, and config reloads, local certificate updates, maintenance start and
 * reference-date jumps trigger extra main runs. init() must be called to start anything.
 */
package de.seldadex.xmlpipe.cluster;

import de.callalor.xmlpipe.queue.InboundQueueTimeoutCheckTask;
import de.callalor.xmlpipe.queue.OutboundQueueExpiredMessagesTask;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.listener.ListenerCertificateRevocationTask;
import de.seldadex.xmlpipe.listener.MailListener;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupTask;
import de.seldadex.xmlpipe.messenger.IMaintenanceChangeListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateListener;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.adapter.IPartnerUpdateListener;
import de.seldadex.xmlpipe.messenger.archive.ArchiveQueueTimeoutCheckTask;
import de.seldadex.xmlpipe.messenger.database.DBCleanupTask;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;
import de.seldadex.xmlpipe.messenger.database.tables.GlobalTaskDAO;
import de.seldadex.xmlpipe.registry.PartnerCertificateRenewService;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.RegistryProfileCleanUp;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateExpireCheckTask;
import de.seldadex.xmlpipe.security.RemotePartnerCertificateTrustManager;
import de.seldadex.xmlpipe.security.ServerCertificateRevocationService;
import de.seldadex.xmlpipe.security.certificate.SubCAUpdateTask;

import jakarta.annotation.Nullable;
import jakarta.xml.bind.JAXBException;

import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationListener;

public class GlobalTaskManager implements IReferenceDateListener, IPartnerUpdateListener,
    IMaintenanceChangeListener, ApplicationListener<ReloadConfiguration> {

  private static final Logger LOG = LogManager.getLogger("Messenger.GlobalTaskManager");
  /**
   * Delay before the first main run after init(), in seconds; the main run then repeats every
   * INTERVAL_60_SECONDS.
   */
  private static final long INITIAL_DELAY_10_SECONDS = 10L;
  public static final long INTERVAL_60_SECONDS = 60L;
  static final int INTERVAL_DAILY_SECONDS = 86400;
  /**
   * Sentinel interval returned by getInterval; scheduleTask skips such a type and leaves it out of
   * scheduledTasks.
   */
  static final int TASK_DISABLED = -1;
  static final int INTERVAL_30_SECONDS = 30;
  private final GlobalTaskDAO globalTaskDAO;
  private final ReferenceDateTask referenceDateTask;
  private final MessengerConfig messengerConfig;
  private final ScheduledThreadPoolExecutor scheduler;
  private final Profiles profiles;
  private final PingAllThread pingAllThread;
  private final ServerCertificateRevocationService serverCertificateRevocationService;
  private final SubCAUpdateTask subCAUpdateTask;
  private final RegistryProfileCleanUp registryProfileCleanUp;
  private final RegistryProfileUpdater registryProfileUpdater;
  private final MailListener mailListener;
  private final ArchiveCleanupTask archiveCleanupTask;
  private final DBCleanupTask databaseCleanupTask;
  private final RemotePartnerCertificateTrustManager remotePartnerCertificateTrustManager;
  private final CertificateExpireCheckTask certificateExpireCheckTask;
  private final OutboundQueueExpiredMessagesTask outboundQueueExpiredMessagesTask;
  private final InboundQueueTimeoutCheckTask inboundQueueTimeoutCheckTask;
  private final ArchiveQueueTimeoutCheckTask archiveQueueTimeoutCheckTask;
  private final ListenerCertificateRevocationTask listenerCertificateRevocationTask;
  private final MaintenanceManager maintenanceManager;
  private final PartnerCertificateRenewService partnerCertificateRenewService;
  private ScheduledFuture<?> mainRunTask;
  /**
   * Futures of the global tasks scheduled on this messenger, keyed by type; a type is absent when
   * disabled or when another messenger is responsible.
   */
  private final Map<GlobalTaskType, ScheduledTask> scheduledTasks = new ConcurrentHashMap<>();
  /**
   * One lock per task type, filled for every enum value in the constructor and never changed
   * afterwards, so lookups in executeGlobalTask always find a lock.
   */
  private final Map<GlobalTaskType, ReentrantLock> lockObjects = new ConcurrentHashMap<>();
  /**
   * Last offset seen from the reference-date task, used by onChange to detect jumps.
   */
  private final AtomicLong referenceDateOffset = new AtomicLong();
  /**
   * Messenger currently known to run the global tasks; null when none is assigned or this
   * messenger failed to take the assignment.
   */
  private Integer currentResponsibleMessengerId = null;
  /**
   * Set by onChange to force every task to be rescheduled on the next main run; cleared at the end
   * of each successful run.
   */
  private final AtomicBoolean referenceDateOffsetChanged = new AtomicBoolean(false);

  public GlobalTaskManager(GlobalTaskDAO globalTaskDAO, ReferenceDateTask referenceDateTask,
      MessengerConfig messengerConfig, ScheduledThreadPoolExecutor scheduler, Profiles profiles,
      PingAllThread pingAllThread,
      ServerCertificateRevocationService serverCertificateRevocationService,
      SubCAUpdateTask subCAUpdateTask, RegistryProfileCleanUp registryProfileCleanUp,
      RegistryProfileUpdater registryProfileUpdater, MailListener mailListener,
      ArchiveCleanupTask archiveCleanupTask, DBCleanupTask databaseCleanupTask,
      RemotePartnerCertificateTrustManager remotePartnerCertificateTrustManager,
      CertificateExpireCheckTask certificateExpireCheckTask,
      InboundQueueTimeoutCheckTask inboundQueueTimeoutCheckTask,
      OutboundQueueExpiredMessagesTask outboundQueueExpiredMessagesTask,
      ArchiveQueueTimeoutCheckTask archiveQueueTimeoutCheckTask,
      ListenerCertificateRevocationTask listenerCertificateRevocationTask,
      MaintenanceManager maintenanceManager, PartnerCertificateRenewService partnerCertificateRenewService) {
    this.globalTaskDAO = globalTaskDAO;
    this.referenceDateTask = referenceDateTask;
    this.archiveQueueTimeoutCheckTask = archiveQueueTimeoutCheckTask;
    // Seeds the offset baseline so the first onChange compares against the value current at
    // construction rather than zero.
    referenceDateOffset.set(referenceDateTask.getOffset());
    this.messengerConfig = messengerConfig;
    this.profiles = profiles;
    this.pingAllThread = pingAllThread;
    this.scheduler = scheduler;
    this.serverCertificateRevocationService = serverCertificateRevocationService;
    this.subCAUpdateTask = subCAUpdateTask;
    this.registryProfileCleanUp = registryProfileCleanUp;
    this.registryProfileUpdater = registryProfileUpdater;
    this.mailListener = mailListener;
    this.archiveCleanupTask = archiveCleanupTask;
    this.databaseCleanupTask = databaseCleanupTask;
    this.remotePartnerCertificateTrustManager = remotePartnerCertificateTrustManager;
    this.certificateExpireCheckTask = certificateExpireCheckTask;
    this.inboundQueueTimeoutCheckTask = inboundQueueTimeoutCheckTask;
    this.outboundQueueExpiredMessagesTask = outboundQueueExpiredMessagesTask;
    this.listenerCertificateRevocationTask = listenerCertificateRevocationTask;
    this.maintenanceManager = maintenanceManager;
    this.partnerCertificateRenewService = partnerCertificateRenewService;

    // Locks are created up front because shutdown locks every value of this map and
    // executeGlobalTask does not create missing ones.
    for (GlobalTaskType globalTaskType : GlobalTaskType.values()) {
      lockObjects.put(globalTaskType, new ReentrantLock());
    }
  }

  public void init() {
    LOG.debug("Initialize");
    // The main run decides assignment and scheduling; individual tasks are only scheduled from
    // inside it, so nothing runs before the 10-second initial delay.
    mainRunTask = scheduler.scheduleAtFixedRate(this::run, INITIAL_DELAY_10_SECONDS, INTERVAL_60_SECONDS, TimeUnit.SECONDS);
    referenceDateTask.addReferenceDateListener(this);
    profiles.addPartnerEventListener(this);
    maintenanceManager.addMaintenanceChangeListener(this);
  }

  /**
   * Synchronized so periodic runs, runs triggered by events and the offset-change run never
   * interleave while they modify scheduledTasks and currentResponsibleMessengerId.
   */
  public synchronized void run() {
    var start = System.currentTimeMillis();
    LOG.debug("Starting MainTask run");

    try {
      Optional<GlobalTaskDAO.MessengerInfo> globalTasksMessengerInfo = globalTaskDAO.getGlobalTasksMessengerId();

      // Three cases: no assignment in the database, assignment held by a stale messenger (take
      // over from that id), or an active holder, which may be this messenger or another.
      if (globalTasksMessengerInfo.isEmpty()) {
        currentResponsibleMessengerId = null;
        scheduleTasksIfThisMessengerIsAssigned(null);
      } else if (isResponsibleMessengerDown(globalTasksMessengerInfo.get())) {
        scheduleTasksIfThisMessengerIsAssigned(globalTasksMessengerInfo.get().messengerId());
      } else {
        checkIfThisMessengerIsGlobalTasksMessenger(globalTasksMessengerInfo.get());
      }

      // Cleared only after the sync above, so a reference-date jump forces exactly one full
      // reschedule; if the run throws, the flag stays set for the next run.
      referenceDateOffsetChanged.set(false);
      LOG.debug("finished MainTask run (after {}s)", (System.currentTimeMillis() - start) / 1000);
    } catch (RuntimeException e) {
      LOG.error("MainTask run failed, due to {}", e.getMessage(), e);
    }
  }

  /**
   * The DAO gets the old holder's id (or null) along with this messenger's id; only when it
   * reports success are tasks scheduled here.
   */
  private void scheduleTasksIfThisMessengerIsAssigned(Integer oldMessengerId) {
    if (globalTaskDAO.assignGlobalTasksToThisMessenger(oldMessengerId, messengerConfig.getMessengerId())) {
      syncScheduledTasks();
    } else {
      currentResponsibleMessengerId = null;
    }
  }

  private boolean isResponsibleMessengerDown(GlobalTaskDAO.MessengerInfo messengerInfo) {
    // Treated as down when its last heartbeat is more than 3 minutes older than the reference
    // time; e.g. reference 12:10:00 and heartbeat 12:06:30 counts as down, 12:07:30 does not.
    if (messengerInfo.lastHeartBeat().isBefore(referenceDateTask.getReferenceOffsetDateTime().minusMinutes(3))) {
      LOG.warn("Messenger assigned to run global tasks is not active anymore ({})", messengerInfo);
      return true;
    }
    return false;
  }

  private void checkIfThisMessengerIsGlobalTasksMessenger(GlobalTaskDAO.MessengerInfo messengerInfo) {
    if (messengerInfo.messengerId().equals(messengerConfig.getMessengerId())) {
      syncScheduledTasks();
    } else {
      currentResponsibleMessengerId = messengerInfo.messengerId();
      LOG.debug("This messenger (messengerId={}) is NOT assigned to run global tasks. Responsible Messenger {}",
              messengerConfig.getMessengerId(), messengerInfo);

      // Iterating over a ConcurrentHashMap's values while removing entries does not throw;
      // cancel(true) also interrupts a task that is running right now.
      for (ScheduledTask scheduledTask : scheduledTasks.values()) {
        scheduledTask.task.cancel(true);
        scheduledTasks.remove(scheduledTask.type);
        LOG.debug("Canceled scheduled global task '{}'", scheduledTask.type);
      }

      // Removes the cancelled futures from the executor's work queue at once rather than leaving
      // them queued until their next due time.
      scheduler.purge();
    }
  }

  /**
   * Marks this messenger as responsible and then brings each task type in line with the current
   * config, scheduling missing ones and rescheduling changed ones.
   */
  void syncScheduledTasks() {
    currentResponsibleMessengerId = messengerConfig.getMessengerId();
    LOG.debug("This messenger (messengerId={}) is assigned to run global tasks", messengerConfig.getMessengerId());

    for (GlobalTaskType type : GlobalTaskType.values()) {
      syncScheduledTask(type);
    }
  }

  void syncScheduledTask(GlobalTaskType type) {
    ScheduledTask scheduledTask = scheduledTasks.get(type);
    // A type with no entry is either new or was disabled before; scheduleTask checks the interval
    // again and may still skip it.
    if (Objects.isNull(scheduledTask)) {
      scheduleTask(type);
    } else {
      rescheduleTaskIfChanged(type, scheduledTask);
    }
  }

  private void rescheduleTaskIfChanged(GlobalTaskType type, ScheduledTask scheduledTask) {
    int intervalNew = getInterval(type);
    LocalTime executionTimeNew = getNextExecutionTime(type);

    // A null new execution time (tasks that run at no fixed time of day, or a config read failure)
    // never counts as a change; a jump in the reference date forces a reschedule regardless.
    if (scheduledTask.interval != intervalNew
            || (executionTimeNew != null && !executionTimeNew.equals(scheduledTask.executionTime))
            || referenceDateOffsetChanged.get()) {
      LOG.debug("Interval or executionTime of global task '{}' changed ({}=>{} / {}=>{})",
              type, scheduledTask.interval, intervalNew, scheduledTask.executionTime, executionTimeNew);
      scheduledTask.task.cancel(true);
      // If the new interval is TASK_DISABLED, scheduleTask returns without adding an entry, so
      // this cancel-and-remove is how a task gets switched off.
      scheduledTasks.remove(type);
      scheduleTask(type);
    } else {
      LOG.trace("Interval and executionTime of scheduled global task '{}' didn't change", type);
    }
  }

  private void scheduleTask(GlobalTaskType type) {
    int interval = getInterval(type);
    if (interval == TASK_DISABLED) {
      LOG.debug("Global task '{}' is disabled", type);
      return;
    }
    LocalTime executionTime = getNextExecutionTime(type);
    // A null execution time gives delay 0, so tasks that run at no fixed time of day start right
    // away and then repeat at their interval.
    long delay = getDelay(executionTime);
    // Fixed rate is measured from the first start; the executor never overlaps runs of the same
    // future, but manual runs can still overlap, which the per-type lock handles.
    ScheduledFuture<?> future = scheduler.scheduleAtFixedRate(executeGlobalTask(type), delay, interval,
            TimeUnit.SECONDS);
    scheduledTasks.put(type, new ScheduledTask(type, executionTime, interval, future));
    LOG.debug("Scheduled global task '{}' (nextExecution={} / delay={} / interval={})", type, executionTime, delay,
            interval);
  }

  /**
   * Returns the period in seconds, or TASK_DISABLED when the feature is off, its interval is zero
   * or negative, or the config cannot be read. For example, a ping-all interval of 15 gives 15 *
   * 60 = 900, and a registry download interval of 2 gives 2 * 60 * 60 = 7200.
   */
  int getInterval(GlobalTaskType type) {
    return switch (type) {
      case PING_ALL -> {
        try {
          if (messengerConfig.isPingAllEnabled() && messengerConfig.getPingAllInterval() > 0) {
            yield messengerConfig.getPingAllInterval() * 60;
          }
        } catch (JAXBException e) {
          LOG.error("Failed to parse ping all interval: {}", e.getMessage());
        }
        yield TASK_DISABLED;
      }
      case PARTNER_REGISTRY_SYNC -> {
        try {
          if (messengerConfig.isRegistryDownloadEnabled() && messengerConfig.getRegistryDownloadInterval() > 0) {
            yield messengerConfig.getRegistryDownloadInterval() * 60 * 60;
          }
        } catch (JAXBException e) {
          LOG.error("Failed to get PartnerRegistrySyncInterval from messenger config: {}", e.getMessage());
        }
        yield TASK_DISABLED;
      }
      case MAIL_LISTENER_POLLING -> {
        try {
          if (messengerConfig.getMailPollInterval() > 0) {
            // Returned unchanged, so the mail poll interval counts as seconds, unlike the ping and
            // registry intervals above.
            yield messengerConfig.getMailPollInterval();
          }
        } catch (JAXBException e) {
          LOG.error("Failed to check MailPollInterval from messenger config: {}", e.getMessage());
        }
        yield TASK_DISABLED;
      }
      case REMOTE_PARTNER_CERT_CHECK -> messengerConfig.isPartnerCertificateRevocationCheckEnabled()
          ? INTERVAL_DAILY_SECONDS
          : TASK_DISABLED;
      case LISTENER_CERT_REVOCATION_CHECK -> {
        try {
          if (messengerConfig.isListenerEnabled() && messengerConfig.isPartnerCertificateRevocationCheckEnabled()) {
            yield INTERVAL_DAILY_SECONDS;
          }
        } catch (JAXBException e) {
          LOG.error("Failed to get listenerEnabled flag from messenger config: {}", e.getMessage());
        }
        yield TASK_DISABLED;
      }
      case TLS_CERTIFICATE_REVOCATION_CHECK -> {
        try {
          if (messengerConfig.isSSLCertificateCheck()) {
            yield INTERVAL_DAILY_SECONDS;
          }
        } catch (JAXBException e) {
          LOG.error("Failed to get sslCertificateCheck flag from messenger config: {}", e.getMessage());
        }
        yield TASK_DISABLED;
      }
      case ARCHIVE_CLEANUP -> {
        try {
          if (messengerConfig.isDeleteArchive()) {
            yield INTERVAL_DAILY_SECONDS;
          }
        } catch (JAXBException e) {
          LOG.error("Failed to get ArchiveCleanup flag from messenger config: {}", e.getMessage());
        }
        yield TASK_DISABLED;
      }
      case DATABASE_CLEANUP -> {
        try {
          if (messengerConfig.isDeleteDatabase()) {
            yield INTERVAL_DAILY_SECONDS;
          }
        } catch (JAXBException e) {
          LOG.error("Failed to get DatabaseCleanup flag from messenger config: {}", e.getMessage());
        }
        yield TASK_DISABLED;
      }
      case SUB_CA_UPDATE -> subCAUpdateTask.isEnabled() ? INTERVAL_DAILY_SECONDS : TASK_DISABLED;
      // These three queue checks are never disabled and run every 30 seconds.
      case INBOUND_QUEUE_TIMEOUT_CHECK, OUTBOUND_QUEUE_EXPIRY_CHECK, ARCHIVE_QUEUE_EXPIRY_CHECK ->
          INTERVAL_30_SECONDS;
      case CERTIFICATE_EXPIRY_CHECK -> INTERVAL_DAILY_SECONDS;
    };
  }

  /**
   * Only the two cleanup tasks have a time of day; all other types return null, which means they
   * start without delay and their time is ignored by change detection.
   */
  LocalTime getNextExecutionTime(GlobalTaskType type) {
    return switch (type) {
      case PING_ALL, PARTNER_REGISTRY_SYNC, MAIL_LISTENER_POLLING, REMOTE_PARTNER_CERT_CHECK,
          LISTENER_CERT_REVOCATION_CHECK, TLS_CERTIFICATE_REVOCATION_CHECK, SUB_CA_UPDATE,
          INBOUND_QUEUE_TIMEOUT_CHECK, OUTBOUND_QUEUE_EXPIRY_CHECK, ARCHIVE_QUEUE_EXPIRY_CHECK,
          CERTIFICATE_EXPIRY_CHECK -> null;
      case ARCHIVE_CLEANUP -> {
        try {
          yield getNextExecutionTime(messengerConfig.getArchiveCleanupTime()).toLocalTime();
        } catch (JAXBException e) {
          LOG.warn("Failed to get ArchiveCleanupTime from messenger config, fallback to NOW: {}", e.getMessage());
          yield null;
        }
      }
      case DATABASE_CLEANUP -> {
        try {
          yield getNextExecutionTime(messengerConfig.getDatabaseCleanupTime()).toLocalTime();
        } catch (JAXBException e) {
          LOG.warn("Failed to get DatabaseCleanupTime from messenger config, fallback to NOW: {}", e.getMessage());
          yield null;
        }
      }
    };
  }

  /**
   * Moves the reference "now" to the configured wall-clock time and, if that has already passed
   * today, to the same time tomorrow. For example, now 14:30 with a configured 02:00:00 gives
   * 02:00 tomorrow, while 18:00:00 gives 18:00 today.
   */
  OffsetDateTime getNextExecutionTime(XMLGregorianCalendar time) {
    OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
    OffsetDateTime nextExecutionTime = now.withHour(time.getHour()).withMinute(time.getMinute()).withSecond(time.getSecond());
    if (nextExecutionTime.isBefore(now)) {
      nextExecutionTime = nextExecutionTime.plusDays(1);
    }
    // withSecond keeps the nanoseconds of now, so truncation drops them to leave a whole-second
    // time.
    return nextExecutionTime.truncatedTo(ChronoUnit.SECONDS).withNano(0);
  }

  /**
   * Seconds from the reference now until the next occurrence of the given time of day; e.g. now
   * 01:00:00 and time 02:00:00 give 3600, and time 00:30:00 gives 84600 (23.5 hours, the next
   * day).
   */
  private long getDelay(LocalTime time) {
    if (Objects.isNull(time)) {
      return 0L;
    }
    OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
    OffsetDateTime nextExecutionTime = now.withHour(time.getHour()).withMinute(time.getMinute()).withSecond(time.getSecond());
    if (nextExecutionTime.isBefore(now)) {
      nextExecutionTime = nextExecutionTime.plusDays(1);
    }
    return ChronoUnit.SECONDS.between(now, nextExecutionTime);
  }

  /**
   * Builds the body that both the scheduled futures and manual executions run for one task type.
   */
  Runnable executeGlobalTask(final GlobalTaskType type) {
    return () -> {
      var startTime = System.currentTimeMillis();
      ReentrantLock lock = lockObjects.get(type);

      // tryLock does not wait: if a scheduled or manual run of this type is still running, this
      // run is skipped rather than queued behind it.
      if (!lock.tryLock()) {
        LOG.warn("Global task '{}' is still running. skipping execution.", type);
        return;
      }

      LOG.debug("Starting global task '{}'", type);

      try {

        switch (type) {
          case PING_ALL -> pingAllThread.pingAllPartners();
          case LISTENER_CERT_REVOCATION_CHECK -> listenerCertificateRevocationTask.checkCertificates();
          case PARTNER_REGISTRY_SYNC -> runPartnerRegistrySync();
          case MAIL_LISTENER_POLLING -> mailListener.run();
          case REMOTE_PARTNER_CERT_CHECK -> remotePartnerCertificateTrustManager.validateCertificates();
          case TLS_CERTIFICATE_REVOCATION_CHECK -> serverCertificateRevocationService.validateCertificates();
          case ARCHIVE_CLEANUP -> {
            archiveCleanupTask.call();
          }
          case DATABASE_CLEANUP -> {
            databaseCleanupTask.call();
          }
          case SUB_CA_UPDATE -> subCAUpdateTask.updateCertificates();
          case INBOUND_QUEUE_TIMEOUT_CHECK -> inboundQueueTimeoutCheckTask.run();
          case OUTBOUND_QUEUE_EXPIRY_CHECK -> outboundQueueExpiredMessagesTask.run();
          case ARCHIVE_QUEUE_EXPIRY_CHECK -> archiveQueueTimeoutCheckTask.run();
          case CERTIFICATE_EXPIRY_CHECK -> certificateExpireCheckTask.checkForExpiredPartnerCertificates();
        }
      } catch (Exception e) {
        LOG.error("Execute of global task '{}' failed due to {}: {}", type, e.getClass().getName(), e.getMessage());
      } finally {
        lock.unlock();
      }
      int duration = Long.valueOf((System.currentTimeMillis() - startTime) / 1000).intValue();
      LOG.debug("Finished global task '{}' (after {}s)", type, duration);
    };
  }

  /**
   * Does nothing unless a registry is configured; clean-up of deleted profiles runs before the
   * download so profiles updated by the download are not cleaned up in the same pass, and
   * certificate renewal always runs last.
   */
  private void runPartnerRegistrySync() throws JAXBException, RegistryException {
    if (messengerConfig.isRegistryConfigured()) {
      if (messengerConfig.isRegistryCleanUpEnabled()) {
        registryProfileCleanUp.cleanUpDeletedProfiles();
      }
      if (messengerConfig.isRegistryDownloadEnabled()) {
        RegistryProfileUpdater.SynchronizeResult synchronizeResult =
            registryProfileUpdater.updateProfiles(true);
        LOG.debug("Updated {} from {} remote partners and uploaded {} from {} local partners.",
            synchronizeResult.getUpdatedRemoteRegistryPartnerCount(),
            synchronizeResult.getRegistryRemotePartnerCount(),
            synchronizeResult.getUpdatedLocalRegistryPartnerCount(),
            synchronizeResult.getRegistryLocalPartnerCount());
      }
      partnerCertificateRenewService.renewCertificates();
    }
  }

  /**
   * Runs once on the scheduler regardless of the configured interval or which messenger is
   * responsible, but still respects the per-type lock.
   */
  public void scheduleManualExecution(final GlobalTaskType type) {
    LOG.debug("Schedule manual execution of task '{}'", type);
    scheduler.execute(executeGlobalTask(type));
  }

  /**
   * Runs the main logic asynchronously so event callbacks return at once; run() is synchronized,
   * so this waits for any periodic run in progress.
   */
  private void scheduleMainTaskRun() {
    scheduler.execute(this::run);
  }

  public @Nullable Integer getCurrentResponsibleMessengerId() {
    return currentResponsibleMessengerId;
  }

  @Override
  public void onChange() {
    long newOffset = referenceDateTask.getOffset();
    // getAndSet both records the new baseline and returns the previous one in one atomic step.
    long oldOffset = referenceDateOffset.getAndSet(newOffset);
    LOG.debug("Received ReferenceDateChanged-Event (now={} / newOffset={} / oldOffset={})",
        referenceDateTask.getReferenceOffsetDateTime(), newOffset, oldOffset);
    // Small drifts of up to 1000 are ignored; only a larger jump reschedules all tasks, since
    // their delays were computed from the old reference time.
    if (Math.abs(newOffset - oldOffset) > 1000) {
      scheduler.execute(() -> {
        // Setting the flag while holding the same monitor as run() keeps a concurrent run from
        // clearing it before this run has used it.
        synchronized (this) {
          referenceDateOffsetChanged.set(true);
          run();
        }
      });
    }
  }

  @Override
  public void onApplicationEvent(ReloadConfiguration reloadConfig) {
    if (reloadConfig.isMessengerConfigChanged()) {
      LOG.debug("Received MessengerConfigChanged event, triggering global task reschedule");
      scheduleMainTaskRun();
    }
  }

  @Override
  public void partnerCertificateUpdated(String partnerId, String displayName, boolean isLocalPartner) {
      // Only certificate updates for local partners trigger a reschedule; updates for remote
      // partners are ignored.
      if(isLocalPartner) {
          LOG.debug("Received PartnerCertificateUpdated-Event, triggering global task reschedule");
          scheduleMainTaskRun();
      }
  }

  @Override
  public void partnerAdded(String partnerId, String displayName, boolean isLocalPartner) {
    // Nothing to do here
  }

  @Override
  public void partnerDeleted(String partnerId, String displayName, boolean isLocalPartner) {
    // Nothing to do here
  }

  @Override
  public void partnerModified(String partnerId, String oldPartnerId, String displayName, boolean isLocalPartner) {
    // Nothing to do here
  }

  @Override
  public void onMaintenanceChange(MaintenanceManager maintenanceManager) {
    // Reacts only when maintenance starts; the end of maintenance does not trigger a run here.
    if (maintenanceManager.isStarted()) {
      LOG.debug("Received maintenanceGlobalTaskManager rescheduled due to Maintenance change");
      scheduleMainTaskRun();
    }
  }

  public void shutdown() {
    // lock() blocks until each running task finishes; the locks are never released, so any later
    // run of a task on another thread finds its lock taken and skips.
    lockObjects.values().forEach(ReentrantLock::lock);

    LOG.debug("shutdown");
    if (Objects.nonNull(mainRunTask)) {
      mainRunTask.cancel(true);
    }
    // shutdownNow interrupts remaining work and discards queued tasks, including the scheduled
    // global tasks.
    scheduler.shutdownNow();
  }

  /**
   * Keeps the interval and time of day a future was created with, so rescheduleTaskIfChanged can
   * compare them with freshly computed values.
   */
  record ScheduledTask(GlobalTaskType type, LocalTime executionTime, int interval, ScheduledFuture<?> task) {
  }

  /**
   * Returns the live map, not a copy, so callers see and affect the current scheduling state.
   */
  Map<GlobalTaskType, ScheduledTask> getScheduledTasks() {
    return scheduledTasks;
  }
}
