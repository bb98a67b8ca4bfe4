/*
 * Exposes the ping-all adapter over JMX by registering itself on the platform MBean server when it
 * is constructed. The read attributes pass straight through to the PingAllThread. The ping results
 * are rebuilt on every read into open-type tabular data, with one composite row per sender,
 * receiver and URL type. The wake-up operation does not ping directly; it asks the
 * GlobalTaskManager to schedule a manual PING_ALL task. Because the object name is fixed, each
 * instance registers under the same name.
 */
package de.seldadex.xmlpipe.adapter.pingall;

import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JmxPingAll implements JmxPingAllMBean {

  private static final String MBEAN_NAME = "de.callalor:type=CallalorXP,name=PingAll";
  private static final Logger LOG = LogManager.getLogger("Messenger.JmxPingAllThread");

  private final PingAllThread pingAllThread;
  private final GlobalTaskManager globalTaskManager;

  /**
   * Creates an instance of JMX bean for the given {@link PingAllThread}.
   *
   * @param pingAllThread                object to read ping results - must not be null.
   * @param globalTaskManager            used to schedule a manual ping all run.
   * @throws NotCompliantMBeanException        if {@code this} does not implement
   *                                           any MBean interfaces.
   * @throws InstanceAlreadyExistsException    if a MBean with same MBean name is already
   *                                           registered.
   * @throws MBeanRegistrationException        if for any reason the MBean cannot be
   *                                           registered.
   * @throws MalformedObjectNameException      if {@code MBEAN_NAME} is not a
   *                                           valid MBean name.
   */
  public JmxPingAll(final PingAllThread pingAllThread, GlobalTaskManager globalTaskManager)
      throws NotCompliantMBeanException, InstanceAlreadyExistsException,
          MBeanRegistrationException, MalformedObjectNameException {
    // The fields are set before registerMBean, so once the server can call this bean both
    // collaborators are already in place; registration is the last step and hands this out of the
    // constructor.
    this.pingAllThread = pingAllThread;
    this.globalTaskManager = globalTaskManager;
    final MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
    final ObjectName pingAllName = new ObjectName(MBEAN_NAME);
    mBeanServer.registerMBean(this, pingAllName);
  }

  @Override
  public int getInterval() {
    return pingAllThread.getInterval();
  }

  @Override
  public boolean isEnabled() {
    return pingAllThread.isEnabled();
  }

  @Override
  public TabularData getPingResultsData() throws OpenDataException {
    // A new table is built on each read, so a caller gets a snapshot of the copy returned by
    // getPingResults rather than a live view. A row that fails to convert is logged and left out,
    // while the other rows are still added. The map key is not used, because rows are indexed by
    // their own columns.
    final TabularData tabularData = new TabularDataSupport(createTabularType());
    pingAllThread.getPingResults().forEach((key, pingResult) -> {
      try {
        putPingResultData(pingResult, tabularData);
      } catch (final OpenDataException e) {
        LOG.error("Could not update ping result data.", e);
      }
    });
    return tabularData;
  }

  private TabularType createTabularType() throws OpenDataException {

    // create table row type
    final String typeName = "PingResultCompositeType";
    final String description = "Ping Result";
    // The three arrays line up by position: the i-th name takes the i-th description and the i-th
    // open type. Adding a column therefore means extending all three arrays and putPingResultData.
    final String[] itemNames = {
        "SenderId",
        "ReceiverId",
        "URLType",
        "PingMessageId",
        "ReplyMessageId",
        "PingTime",
        "ReplyTime",
        "Duration",
        "Description",
        "Error"
    };
    final String[] itemDescriptions = {
        "Sender Internal Id",
        "Receiver Internal Id",
        "Transport URL Type (primary or fallback)",
        "EbXML Ping Message Id",
        "EbXML Reply Message Id",
        "Creation Time of EbXML Ping",
        "Creation Time of EbXML Reply",
        "Milliseconds between Creation Time of EbXML Ping and Creation Time of EbXML Reply",
        "Reply Text",
        "Is the EbXML Reply an Error Message",
    };
    final OpenType<?>[] itemTypes = {
        SimpleType.STRING,
        SimpleType.STRING,
        SimpleType.STRING,
        SimpleType.STRING,
        SimpleType.STRING,
        SimpleType.DATE,
        SimpleType.DATE,
        SimpleType.INTEGER,
        SimpleType.STRING,
        SimpleType.BOOLEAN
    };
    final CompositeType pingResultCompositeType = new CompositeType(typeName, description, itemNames, itemDescriptions, itemTypes);

    // create table type
    final String tabularTypeName = "PingResultsTabularType";
    final String tabularTypeDescription = "Ping Results";
    // Sender, receiver and URL type together index a row. This mirrors the key under which
    // PingAllThread stores its results.
    final String[] indexNames = new String[]{
        "SenderId",
        "ReceiverId",
        "URLType",
    };
    return new TabularType(tabularTypeName, tabularTypeDescription, pingResultCompositeType, indexNames);
  }

  private void putPingResultData(final PingResult pingResult, final TabularData tabularData) throws OpenDataException {
    // The map must name exactly the ten items of the row type, each with a value of the declared
    // type (for example a Boolean for Error and an Integer for Duration). Otherwise
    // CompositeDataSupport throws OpenDataException, and getPingResultsData logs the error and
    // skips the row.
    final Map<String, Object> items = new HashMap<>();
    items.put("SenderId", pingResult.getSenderId());
    items.put("ReceiverId", pingResult.getReceiverId());
    items.put("URLType", pingResult.getUrlType());
    items.put("PingMessageId", pingResult.getPingMessageId());
    items.put("ReplyMessageId", pingResult.getReplyMessageId());
    items.put("PingTime", pingResult.getPingTime());
    items.put("ReplyTime", pingResult.getReplyTime());
    items.put("Duration", pingResult.getDuration());
    items.put("Description", pingResult.getDescription());
    items.put("Error", pingResult.isError());
    final CompositeData pingResultData = new CompositeDataSupport(tabularData.getTabularType().getRowType(), items);
    tabularData.put(pingResultData);
  }

  @Override
  public int getPendingPings() { return pingAllThread.getPendingPings(); }

  @Override
  public void wakeUpPingAll() {
    // This does not run pingAllPartners itself; it only hands a manual PING_ALL request to the
    // GlobalTaskManager.
    globalTaskManager.scheduleManualExecution(GlobalTaskType.PING_ALL);
  }

}
