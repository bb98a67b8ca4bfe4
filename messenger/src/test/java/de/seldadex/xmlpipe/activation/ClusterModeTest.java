/*
 * Stores a second node's instance record through the DAO so that the running messenger's
 * activation bean sees another active instance, then expects init to refuse with a message naming
 * that node's alias. The finally block clears the heartbeat and deletes the record, so later tests
 * on the same database see no extra node.
 */
package de.seldadex.xmlpipe.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.OffsetDateTime;

import org.junit.jupiter.api.Test;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * Without a cluster licence a messenger does not start while another node on the same database
 * has a fresh heartbeat: the start check of the activation bean refuses with ClusterModeException.
 */
class ClusterModeTest
{
    @Test
    void secondActiveNodeWithoutClusterLicenceIsRefused() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        MessengerActivationDAO dao = messenger.getContext().getBean(MessengerActivationDAO.class);
        MessengerActivation activation = messenger.getContext().getBean(MessengerActivation.class);
        String otherAlias = "cluster-test-other-node";
        // Arguments are alias, instance id, then a user and an address; the alias must appear in
        // the refusal text.
        dao.storeInstanceId(otherAlias, "cluster-test-other-id", "SYSTEM", "127.0.0.2");
        try
        {
            // init is called again on the already running bean; the stored record alone is what
            // triggers the refusal.
            ClusterModeException refusal = assertThrows(ClusterModeException.class, activation::init);
            assertTrue(refusal.getMessage().contains("ClusterMode is NOT enabled in current license and another active instance was found ("
                    + otherAlias + ")"), refusal.getMessage());
        }
        finally
        {
            // The heartbeat is cleared before the delete, which names an inactive node; DELETED
            // confirms the record is gone.
            dao.clearHeartBeat(otherAlias);
            assertEquals(MessengerActivationDAO.DeleteClusterNodeResult.DELETED,
                    dao.deleteInactiveClusterNode("cluster-test-other-id", OffsetDateTime.now()));
        }
    }
}
