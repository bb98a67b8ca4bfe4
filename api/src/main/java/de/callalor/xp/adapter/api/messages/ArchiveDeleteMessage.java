package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.ArchiveReferenceId;

/**
 * A {@link XPManagerAdapterService#deleteArchivedMessage(ArchiveDeleteMessage)}
 * call is used to delete previously stored messages from the archive. The following
 * implementations must be provided:
 * <ul>
 *     <li> {@link ArchiveDeleteMessage#getArchiveReferenceId()}
 * </ul>
 */
public interface ArchiveDeleteMessage {
	/**
	 * Returns an {@link ArchiveReferenceId} that was previously created and
	 * which references the message to be deleted from the archive.
	 * @return an {@link ArchiveReferenceId} that references the message to be deleted
	 */
	ArchiveReferenceId getArchiveReferenceId();
}
