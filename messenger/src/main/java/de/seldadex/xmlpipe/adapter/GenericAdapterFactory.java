package de.seldadex.xmlpipe.adapter;

/**
 * Factory class for the generic adapters. This is just a layer of indirection
 * to prevent the actual service implementation to be created explicitly.
 *
 */
public class GenericAdapterFactory {

    /**
     * Allocates a generic adapter.
     *
     * @param loggingCategory Logging category which will be used for the jadapter
     *                        framework to log all activity.
     * @return The adapter object.
     */
    public GenericAdapter createGenericAdapter(String loggingCategory) {
        // Each call builds a new adapter with the given logging category. Nothing is cached or
        // shared between calls.
        return new GenericAdapter(loggingCategory);
    }

    /**
     * Allocates an extended generic adapter.
     *
     * @param loggingCategory Logging category which will be used for the jadapter
     *                        framework to log all activity.
     * @return The adapter object.
     */
    public ExtendedGenericAdapter createExtendedGenericAdapter(String loggingCategory) {
        return new ExtendedGenericAdapter(loggingCategory);
    }

}
