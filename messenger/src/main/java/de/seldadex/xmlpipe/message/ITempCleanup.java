package de.seldadex.xmlpipe.message;

/**
 * An object that holds temporary resources (files) until they are released.
 */
public interface ITempCleanup {

	void cleanupTempResources();
}
