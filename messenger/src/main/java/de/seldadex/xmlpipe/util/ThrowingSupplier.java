package de.seldadex.xmlpipe.util;

import java.util.function.Supplier;

/**
 * A supplier that may throw a checked exception.
 */
@FunctionalInterface
public interface ThrowingSupplier<T, E extends Exception> {

	T get() throws E;

	/**
	 * @return a supplier that throws a checked exception of the given one wrapped in a
	 *         RuntimeException
	 */
	static <T> Supplier<T> unchecked(final ThrowingSupplier<T, ? extends Exception> supplier) {
		return () -> {
			try {
				return supplier.get();
			} catch (final RuntimeException e) {
				throw e;
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		};
	}
}
