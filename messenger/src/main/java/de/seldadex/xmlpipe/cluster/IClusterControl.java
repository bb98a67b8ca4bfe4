/*
 * Adds cluster control to packet handling: node count and info, agreement reload requests, queued
 * message deletions, shutdown, whether clustering is enabled and this node's id.
 */
package de.seldadex.xmlpipe.cluster;

import java.util.List;

public interface IClusterControl extends IPacketListener {

    public int getNumberOfMessengersInCluster();

    public void sendReloadAgreementRequest(String agreementName1, String agreementName2);

    public void addMessageDeleteTask(final long messageDataID, final String messageId, final boolean failed);

    public void shutdown();

    public List<ClusterInfo> getClusterInfo();

    ClusterInfo getClusterInfo(int messengerId);

    public boolean isClusterEnabled();

    public int getClusterId();
}
