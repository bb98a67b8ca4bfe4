/*
 * Immutable response that holds a supplier of the archived message content, which it gets from its
 * builder. The constructor rejects a missing supplier, so build throws NullPointerException if
 * setInputStreamSupplier was never called.
 */
package de.callalor.xp.adapter.api.messages;

import java.io.InputStream;
import java.util.Objects;
import java.util.function.Supplier;

public class ArchiveGetResponse
{
	private final Supplier<InputStream> inputStreamSupplier;

	public static class ArchiveGetResponseBuilder
	{
		private Supplier<InputStream> inputStreamSupplier;

		public ArchiveGetResponseBuilder setInputStreamSupplier(final Supplier<InputStream> inputStreamSupplier)
		{
			this.inputStreamSupplier = inputStreamSupplier;
			return this;
		}

		public ArchiveGetResponse build()
		{
			return new ArchiveGetResponse(this.inputStreamSupplier);
		}
	}

	public static ArchiveGetResponseBuilder newBuilder()
	{
		return new ArchiveGetResponseBuilder();
	}

	private ArchiveGetResponse(final Supplier<InputStream> inputStreamSupplier)
	{
		Objects.requireNonNull(inputStreamSupplier, "inputStreamSupplier must not be NULL");
		this.inputStreamSupplier = inputStreamSupplier;
	}

	/**
	 * Calls the supplier on every invocation, so whether repeated calls return new streams depends
	 * entirely on the supplier that was given.
	 */
	public InputStream createInputStream()
	{
		return this.inputStreamSupplier.get();
	}
}
