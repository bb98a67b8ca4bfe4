/*
 * JMX interface that reports ping results, interval, enabled state and pending pings, and can wake
 * the ping-all run.
 */
package de.seldadex.xmlpipe.adapter.pingall;

import javax.management.openmbean.TabularData;

public interface PingAllThreadMBean {

	public TabularData getPingResultsData();

	public int getInterval();

	public boolean isEnabled();

	public int getPendingPings();

	public void wakeUpPingAll();
	
}
