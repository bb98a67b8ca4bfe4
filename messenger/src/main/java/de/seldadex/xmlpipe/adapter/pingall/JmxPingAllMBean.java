/*
 * Management interface through which the platform MBean server exposes ping results, settings, the
 * pending count and a manual trigger.
 */
package de.seldadex.xmlpipe.adapter.pingall;

import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.TabularData;

public interface JmxPingAllMBean {

  TabularData getPingResultsData() throws OpenDataException;

  int getInterval();

  boolean isEnabled();

  int getPendingPings();

  void wakeUpPingAll();

}
