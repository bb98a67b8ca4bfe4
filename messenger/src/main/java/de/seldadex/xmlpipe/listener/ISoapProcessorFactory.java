package de.seldadex.xmlpipe.listener;

public interface ISoapProcessorFactory {
    /**
     * Returns the processor for the given operation name.
     */
    ISoapProcessor getProcessor(String operation);
}
