/*
 * Form bean holding a snapshot of the messenger's runtime status for the status page. It covers
 * listener, thread and queue states, database pool counts, reference clock data, memory and
 * uptime, event log entries, cluster info, activation, patch availability and configuration names.
 * Most properties are plain fields set by whoever fills the form. Version, build date, JVM and OS
 * values are instead read on every getter call from Constants and system properties. Those values
 * therefore reflect the running process rather than the moment the form was filled.
 * getReferenceDateString is the only getter that derives a value.
 */
package de.seldadex.xmlpipe.admintool.status;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.cluster.ClusterInfo;
import de.seldadex.xmlpipe.messenger.database.EventLogEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessengerStatusForm extends XmlPipeForm {
   private static final long serialVersionUID = 5793314370790356559L;

   /**
    * Status strings are stored and returned as given; the form does not interpret or validate
    * them.
    */
   private String _mailListenerStatus;
   private String _callbackListenerStatus;
   private String _cleanupThreadStatus;
   private String _inboundMessageQueueStatus;
   /**
    * Each queue has two separate counts: worker threads and queued messages.
    */
   private int _inboundMessageQueueThreadCount;
   private int _inboundMessageQueueMessageCount;
   private String _outboundMessageQueueStatus;
   private int _outboundMessageQueueThreadCount;
   private int _outboundMessageQueueMessageCount;
   private String _profileUpdateThreadStatus;

   /**
    * Must be set before getReferenceDateString is called; it stays null until setReferenceDate
    * runs.
    */
   private Date _referenceDate;
   /**
    * Stored as given; the unit and sign convention are defined by the caller.
    */
   private long _referenceDateOffset;
   private String _referenceNtpServer;

   private long _usedMemory;
   /**
    * Uptime is held as three independent fields, and the setters do not normalize. A caller
    * passing 90 minutes shows 90, not 1 hour and 30 minutes, so the split must be done before
    * setting.
    */
   private long _uptimeDays;
   private long _uptimeHours;
   private long _uptimeMinutes;

   /**
    * The list reference is kept as passed in. getEvents returns that same list, so later changes
    * to it show through.
    */
   private List<EventLogEntry> _eventList;

   /**
    * Pool counters are stored independently; nothing checks that idle plus busy equals the total.
    */
   private String _dbConnectionStatus;
   private int _dbNumConnections;
   private int _dbNumIdleConnections;
   private int _dbNumBusyConnections;
   private int _dbNumOrphanedConnections;

   /**
    * The cluster flag and the cluster list are set separately; the form does not tie one to the
    * other.
    */
   private boolean _inClusterMode;
   private List<ClusterInfo> _clusterInfo;
   private boolean _activation;
   private long _daysLeft;
   private boolean _patchAvailable;
   private String _releaseNotesURL;
   /**
    * Kept apart from the event list and never derived from its size.
    */
   private long _eventsSize;

   private List<ConfigName> _configNames;
   /**
    * Unit is not defined here; the value is stored and returned unchanged.
    */
   private long gracePeriod;

   public long getGracePeriod() {
      return this.gracePeriod;
   }

   public void setGracePeriod(final long gracePeriod) {
      this.gracePeriod = gracePeriod;
   }


   /**
    * No backing field or setter; the value is read from Constants on each call.
    */
   public String getMessengerVersion() {
      return Constants.getXP_VERSION();
   }

   public List<ConfigName> getConfigNames() {
      return _configNames;
   }

   public void setConfigNames(final List<ConfigName> configNames) {
      _configNames = configNames;
   }

   public String getBuildDate() {
      return Constants.getBuildDate();
   }

   public long getUptimeDays() {
      return _uptimeDays;
   }

   public void setUptimeDays(final long uptimeDays) {
      _uptimeDays = uptimeDays;
   }

   public long getUptimeHours() {
      return _uptimeHours;
   }

   public void setUptimeHours(final long uptimeHours) {
      _uptimeHours = uptimeHours;
   }

   public long getUptimeMinutes() {
      return _uptimeMinutes;
   }

   public void setUptimeMinutes(final long uptimeMinutes) {
      _uptimeMinutes = uptimeMinutes;
   }

   public String getCallbackListenerStatus() {
      return _callbackListenerStatus;
   }

   public void setCallbackListenerStatus(final String callbackListenerStatus) {
      _callbackListenerStatus = callbackListenerStatus;
   }

   public String getProfileUpdateThreadStatus() {
      return _profileUpdateThreadStatus;
   }

   public void setProfileUpdateThreadStatus(final String profileUpdateThreadStatus) {
      _profileUpdateThreadStatus = profileUpdateThreadStatus;
   }

   public String getCleanupThreadStatus() {
      return _cleanupThreadStatus;
   }

   public void setCleanupThreadStatus(final String cleanupThreadStatus) {
      _cleanupThreadStatus = cleanupThreadStatus;
   }

   public String getInboundMessageQueueStatus() {
      return _inboundMessageQueueStatus;
   }

   public void setInboundMessageQueueStatus(final String inboundMessageQueueStatus) {
      _inboundMessageQueueStatus = inboundMessageQueueStatus;
   }

   public String getMailListenerStatus() {
      return _mailListenerStatus;
   }

   public void setMailListenerStatus(final String mailListenerStatus) {
      _mailListenerStatus = mailListenerStatus;
   }

   public String getOutboundMessageQueueStatus() {
      return _outboundMessageQueueStatus;
   }

   public void setOutboundMessageQueueStatus(final String outboundMessageQueueStatus) {
      _outboundMessageQueueStatus = outboundMessageQueueStatus;
   }

   public int getInboundMessageQueueThreadCount() {
      return _inboundMessageQueueThreadCount;
   }

   public void setInboundMessageQueueThreadCount(final int inboundMessageQueueThreadCount) {
      _inboundMessageQueueThreadCount = inboundMessageQueueThreadCount;
   }

   /**
    * Read live from system properties; System.getProperty returns null for a key that is not set.
    */
   public String getJavaVmName() {
      return System.getProperty("java.vm.name");
   }

   public String getJavaVmVendor() {
      return System.getProperty("java.vm.vendor");
   }

   /**
    * Reports java.runtime.version, not java.vm.version.
    */
   public String getJavaVmVersion() {
      return System.getProperty("java.runtime.version");
   }

   public String getOsName() {
      return System.getProperty("os.name");
   }

   public String getOsVersion() {
      return System.getProperty("os.version");
   }

   public int getOutboundMessageQueueThreadCount() {
      return _outboundMessageQueueThreadCount;
   }

   public void setOutboundMessageQueueThreadCount(final int outboundMessageQueueThreadCount) {
      _outboundMessageQueueThreadCount = outboundMessageQueueThreadCount;
   }

   /**
    * The result contains "&nbsp;" entities, so it is meant for HTML output only. A new formatter
    * is made per call because SimpleDateFormat is not thread-safe. The reference date must be set
    * first; a null date makes format throw.
    */
   public String getReferenceDateString() {
      return new SimpleDateFormat("yyyy-MM-dd'&nbsp;'HH:mm:ss,SSS'&nbsp;'z").format(getReferenceDate());
   }

   public Date getReferenceDate() {
      return _referenceDate;
   }

   public void setReferenceDate(final Date referenceDate) {
      _referenceDate = referenceDate;
   }

   public long getReferenceDateOffset() {
      return _referenceDateOffset;
   }

   public void setReferenceDateOffset(final long referenceDateOffset) {
      _referenceDateOffset = referenceDateOffset;
   }

   public String getReferenceNtpServer() {
      return _referenceNtpServer;
   }

   public void setReferenceNtpServer(final String referenceNtpServer) {
      _referenceNtpServer = referenceNtpServer;
   }

   public long getUsedMemory() {
      return _usedMemory;
   }

   public void setUsedMemory(final long usedMemory) {
      _usedMemory = usedMemory;
   }

   public List<EventLogEntry> getEvents() {
      return _eventList;
   }

   public void setEvents(final List<EventLogEntry> events) {
      this._eventList = events;
   }

   public int getInboundMessageQueueMessageCount() {
      return _inboundMessageQueueMessageCount;
   }

   public void setInboundMessageQueueMessageCount(final int inboundMessageQueueMessageCount) {
      _inboundMessageQueueMessageCount = inboundMessageQueueMessageCount;
   }

   public int getOutboundMessageQueueMessageCount() {
      return _outboundMessageQueueMessageCount;
   }

   public void setOutboundMessageQueueMessageCount(final int outboundMessageQueueMessageCount) {
      _outboundMessageQueueMessageCount = outboundMessageQueueMessageCount;
   }

   /**
    * Uses a "get" prefix on a boolean, which still exposes the JavaBeans property "activation".
    */
   public boolean getActivation() {
      return _activation;
   }

   public void setActivation(final boolean activation) {
      _activation = activation;
   }

   public String getDbConnectionStatus() {
      return _dbConnectionStatus;
   }

   public void setDbConnectionStatus(final String dbConnectionStatus) {
      _dbConnectionStatus = dbConnectionStatus;
   }

   public int getDbNumBusyConnections() {
      return _dbNumBusyConnections;
   }

   public void setDbNumBusyConnections(final int dbNumBusyConnections) {
      _dbNumBusyConnections = dbNumBusyConnections;
   }

   public int getDbNumConnections() {
      return _dbNumConnections;
   }

   public void setDbNumConnections(final int dbNumConnections) {
      _dbNumConnections = dbNumConnections;
   }

   public int getDbNumIdleConnections() {
      return _dbNumIdleConnections;
   }

   public void setDbNumIdleConnections(final int dbNumIdleConnections) {
      _dbNumIdleConnections = dbNumIdleConnections;
   }

   public int getDbNumOrphanedConnections() {
      return _dbNumOrphanedConnections;
   }

   public void setDbNumOrphanedConnections(final int dbNumOrphanedConnections) {
      _dbNumOrphanedConnections = dbNumOrphanedConnections;
   }

   public void setDaysLeft(final long daysLeft) {
      _daysLeft = daysLeft;
   }

   public long getDaysLeft() {
      return _daysLeft;
   }

   public boolean isInClusterMode() {
      return _inClusterMode;
   }

   public void setInClusterMode(final boolean inClusterMode) {
      _inClusterMode = inClusterMode;
   }

   public List<ClusterInfo> getClusterInfo() {
      return _clusterInfo;
   }

   public void setClusterInfo(final List<ClusterInfo> clusterInfo) {
      _clusterInfo = clusterInfo;
   }

   public void setPatchAvailable(final boolean patchAvailable) {
      _patchAvailable = patchAvailable;
   }

   public boolean isPatchAvailable() {
      return _patchAvailable;
   }

   public String getReleaseNotesURL() {
      return _releaseNotesURL;
   }

   public void setReleaseNotesURL(final String releaseNotesURL) {
      _releaseNotesURL = releaseNotesURL;
   }

   public long getEventsSize() {
      return _eventsSize;
   }

   public void setEventsSize(final long size) {
      _eventsSize = size;
   }
}
