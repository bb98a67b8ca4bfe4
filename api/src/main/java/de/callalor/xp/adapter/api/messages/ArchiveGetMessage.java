package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.ArchiveReferenceId;

/**
 * A {@link XPManagerAdapterService#retrieveStoredMessage(ArchiveGetMessage)} call is used to retrieve a
 * previously stored message. The following implementations must be provided:
 * <ul>
 *     <li> {@link ArchiveGetMessage#getArchiveReferenceId()}
 * </ul>
 */
public interface ArchiveGetMessage
{
	/**
	 * Returns an {@link ArchiveReferenceId} that was previously created and
	 * which references the message to be retrieved.
	 * @return an {@link ArchiveReferenceId} that references the message to be retrieved
	 */
	ArchiveReferenceId getArchiveReferenceId();
}
