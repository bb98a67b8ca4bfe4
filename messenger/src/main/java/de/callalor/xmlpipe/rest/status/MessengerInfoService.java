/*
 * Collects status data for the REST status endpoints: a snapshot of this messenger instance
 * (activation, build, JVM, operating system and reference time), one row per stored cluster node
 * with a health label, and removal of a node that has stopped sending heartbeats. Times are judged
 * against the reference time from ReferenceDateTask, not the local clock. Activation data comes
 * from ActivationControl and MessengerActivation, the global-task owner from GlobalTaskManager,
 * and node deletion goes through MessengerActivationDAO. The DAO's outcome code for a deletion is
 * turned into an exception here.
 */
package de.callalor.xmlpipe.rest.status;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class MessengerInfoService {

    private final ActivationControl activationControl;

    private final MessengerActivation messengerActivation;

    private final ReferenceDateTask referenceDateTask;

    private final GlobalTaskManager globalTaskManager;

    private final MessengerActivationDAO messengerActivationDAO;

    /**
     * Spring supplies all five collaborators through this constructor, and the class keeps no
     * other state.
     */
    public MessengerInfoService(final ActivationControl activationControl,
                                final MessengerActivation messengerActivation,
                                final ReferenceDateTask referenceDateTask,
                                final GlobalTaskManager globalTaskManager,
                                final MessengerActivationDAO messengerActivationDAO) {
        this.activationControl = activationControl;
        this.messengerActivation = messengerActivation;
        this.referenceDateTask = referenceDateTask;
        this.globalTaskManager = globalTaskManager;
        this.messengerActivationDAO = messengerActivationDAO;
    }

    public MessengerInfoDto getMessengerInfo() {
        // Days left is only read while the activation is valid; otherwise -1 is reported. The
        // reference date is converted through its instant to an OffsetDateTime at UTC offset, so
        // the result carries offset Z whatever the server's zone is.
        return new MessengerInfoDto()
                .setId(messengerActivation.getInstanceId())
                .setVersion(Constants.getXP_VERSION())
                .setBuildDate(Constants.getBuildDate())
                .setValidActivation(activationControl.isActive())
                .setActivationDaysLeft(activationControl.isActive() ? messengerActivation.getDaysLeft() : -1L)
                .setJavaVirtualMachine(System.getProperty("java.vm.name"))
                .setJavaVendor(System.getProperty("java.vm.vendor"))
                .setJavaVersion(System.getProperty("java.runtime.version"))
                .setOperationSystem(System.getProperty("os.name"))
                .setOperationSystemVersion(System.getProperty("os.version"))
                .setReferenceNTPServer(referenceDateTask.getUsedNtpServer())
                .setReferenceDate(OffsetDateTime
                        .ofInstant(referenceDateTask.getReferenceDate().toInstant(), ZoneOffset.UTC))
                .setLocalSystemTimeOffset(referenceDateTask.getOffset());
    }

    /**
     * Builds one DTO per stored activation, in the order loadAllMessengerActivations returns them.
     * For example, with a responsible id of 2 and this node's id of 1, only the row with id 2 is
     * marked as handling global tasks and only the row with id 1 as this node.
     */
    public List<ClusterInfoDto> getClusterInfos() {

        // The cluster id is read once from this instance and copied onto every row.
        String clusterId = messengerActivation.getClusterId();
        // May be null. equals then yields false for every node, so no node is marked as handling
        // global tasks.
        Integer globalTaskMessenger = globalTaskManager.getCurrentResponsibleMessengerId();

        // Each row's status is computed separately, so each call reads the reference time again.
        return messengerActivation.loadAllMessengerActivations()
                .stream()
                .map(ma -> new ClusterInfoDto()
                        .setId(ma.getInstanceId())
                        .setClusterId(clusterId)
                        .setAlias(ma.getInstanceAlias())
                        .setIpAddress(ma.getIpAddress())
                        .setLastStartup(ma.getLastStartup())
                        .setLastHeartBeat(ma.getLastHeartBeat())
                        .setMessengerId(ma.getMessengerId())
                        .setStatus(getClusterNodeStatus(ma.getLastHeartBeat()))
                        .setHandlingGlobalTasks(ma.getMessengerId().equals(globalTaskMessenger))
                        .setThisNode(ma.getMessengerId().equals(messengerActivation.getMessengerId()))
                ).toList();
    }

    /**
     * Deletes the activation row of a cluster node that is DOWN (no heartbeat within the last
     * MAX_HEARTBEAT_MINUTES of reference time). Running nodes and the last remaining node stay.
     */
    public void deleteClusterNode(final String nodeId) {
        // The cut-off is the reference time minus MAX_HEARTBEAT_MINUTES. Whether a node is
        // inactive is decided by the DAO against this instant.
        OffsetDateTime inactiveSince = referenceDateTask.getReferenceOffsetDateTime()
                .minusMinutes(MessengerActivationDAO.MAX_HEARTBEAT_MINUTES);
        // Only DELETED returns normally. NOT_FOUND becomes ResourceNotFoundException, and
        // LAST_NODE and NODE_RUNNING become IllegalArgumentException.
        switch (messengerActivationDAO.deleteInactiveClusterNode(nodeId, inactiveSince)) {
            case NOT_FOUND -> throw new ResourceNotFoundException("No cluster node found for the id '" + nodeId + "'.");
            case LAST_NODE -> throw new IllegalArgumentException("The last remaining cluster node cannot be deleted.");
            case NODE_RUNNING -> throw new IllegalArgumentException("The cluster node '" + nodeId + "' is running and cannot be deleted.");
            case DELETED -> { }
        }
    }

    /**
     * Uses the reference time from the time task, not the local clock. A heartbeat 30 s old is OK,
     * 90 s is DELAYED, and exactly 3 min or older, or null, is DOWN. Exactly 60 s is not after the
     * cut-off and so counts as DELAYED.
     */
    private String getClusterNodeStatus(OffsetDateTime lastHeartBeat) {
        // Read once so that both thresholds are measured from the same instant. The limits of 1
        // and 3 minutes are fixed here and do not depend on MAX_HEARTBEAT_MINUTES, which is used
        // for deletion.
        OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
        if (Objects.isNull(lastHeartBeat)) {
            return "DOWN";
        } else if (lastHeartBeat.isAfter(now.minusMinutes(1))) {
            return "OK";
        } else if (lastHeartBeat.isAfter(now.minusMinutes(3))) {
            return "DELAYED";
        } else {
            return "DOWN";
        }
    }
}
