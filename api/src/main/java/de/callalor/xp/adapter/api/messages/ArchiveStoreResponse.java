/*
 * Immutable response that carries the ArchiveReferenceId produced by storing a message. The
 * reference is set through the builder and checked in the constructor, so build throws
 * NullPointerException if setArchiveReference was not called.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.ArchiveReferenceId;

import java.util.Objects;

public class ArchiveStoreResponse
{
	private final ArchiveReferenceId archiveReferenceId;

	public static class ArchiveStoreResponseBuilder
	{
		private ArchiveReferenceId archiveReferenceId;

		public ArchiveStoreResponseBuilder setArchiveReference(final ArchiveReferenceId archiveReferenceId)
		{
			this.archiveReferenceId = archiveReferenceId;
			return this;
		}

		public ArchiveStoreResponse build()
		{
			return new ArchiveStoreResponse(this.archiveReferenceId);
		}
	}

	public static ArchiveStoreResponseBuilder newBuilder()
	{
		return new ArchiveStoreResponseBuilder();
	}

	/**
	 * A null reference stops construction, so getArchiveReferenceId never returns null.
	 */
	private ArchiveStoreResponse(final ArchiveReferenceId archiveReferenceId)
	{
		Objects.requireNonNull(archiveReferenceId, "archiveReferenceId must not be NULL");
		this.archiveReferenceId = archiveReferenceId;
	}

	public ArchiveReferenceId getArchiveReferenceId()
	{
		return this.archiveReferenceId;
	}

}
