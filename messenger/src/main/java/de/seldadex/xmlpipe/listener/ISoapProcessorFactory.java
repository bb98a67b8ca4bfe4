package de.seldadex.xmlpipe.listener;

public interface ISoapProcessorFactory {
    /**
     * Returns the processor for the given namespace URI.
     */
    ISoapProcessor getProcessor(String uri);
}
