/*
 * Exposes REST endpoints under /status/clusterInfo that list all cluster nodes and delete a single
 * node by ID. Both delegate directly to MessengerInfoService and add no logic of their own. Each
 * endpoint requires its own permission through @Secured, and the OpenAPI description repeats that
 * permission string so it appears in the generated API docs.
 */
package de.callalor.xmlpipe.rest.status;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/status/clusterInfo")
@Validated
public class ClusterInfoController {
	/**
	 * Shared OpenAPI tag that groups both operations under the same heading in the API
	 * documentation.
	 */
	public static final String DOCUMENTATION_TAG = "Status";
	private final MessengerInfoService messengerInfoService;

	public ClusterInfoController(MessengerInfoService messengerInfoService) {
		this.messengerInfoService = messengerInfoService;
	}

	/**
	 * Returns 200 with the service's list as it comes back; when there are no nodes, the body is
	 * an empty JSON array.
	 */
	@GetMapping
	@Operation(summary = "Get the information of each cluster node", description = "permission:"
			+ "STATUS_CLUSTER_INFO_GET", tags = DOCUMENTATION_TAG)
	@Secured("STATUS_CLUSTER_INFO_GET")
	public ResponseEntity<List<ClusterInfoDto>> getClusterInfo() {
		return ResponseEntity.ok(messengerInfoService.getClusterInfos());
	}

	/**
	 * The node ID is taken verbatim from the path and passed on without any check in this class.
	 */
	@DeleteMapping("/{nodeId}")
	@Operation(summary = "Delete an inactive cluster node", description = "permission:"
			+ "STATUS_CLUSTER_INFO_DELETE" + """
			<br><br>Deletes the cluster node identified by the given node ID. Running nodes and the last remaining node cannot be deleted.""", tags = DOCUMENTATION_TAG)
	@Secured("STATUS_CLUSTER_INFO_DELETE")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public ResponseEntity<Void> deleteClusterNode(@PathVariable final String nodeId) {
		// Any exception from the service propagates out of this method, so the 204 below is sent
		// only when the deletion call returns normally.
		messengerInfoService.deleteClusterNode(nodeId);
		// When a ResponseEntity is returned, its status is the one sent; it matches the NO_CONTENT
		// set by @ResponseStatus.
		return ResponseEntity.noContent().build();
	}
}
