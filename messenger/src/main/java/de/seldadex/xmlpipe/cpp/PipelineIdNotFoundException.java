package de.seldadex.xmlpipe.cpp;

/**
 * The Class PipelineIdNotFoundException which is thrown if a pipeline ID cannot
 * be found in a partner profile.
 */
public class PipelineIdNotFoundException extends IdNotFoundException {

    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = 2711069207744976977L;

    /**
     * Instantiates a new PipelineIdNotFoundException.
     */
    public PipelineIdNotFoundException() {
        // Only a default constructor exists, so this always carries number 1000.
        super(1000, "An unspecified PipelineIdNotFoundException occurred!");
    }
}
