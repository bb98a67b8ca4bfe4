package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.uioption.UIOption;

/**
 * This interface needs to be implemented by a pipeline instance factory. It provides the capabilities to tell the
 * system which pipelines do exist and what options they do provide.
 */
public interface IPipelineFactory {
    /**
     * Initializes the factory.
     * @throws Exception
     */
    void initialize() throws Exception;

    /**
     * Returns an instance of a message processing pipeline.
     * @param  pipelineId                               ID of the pipeline to return.
     * @return                                          Instance of the retrieved pipeline.
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    Pipeline getOutboundPipeline(String pipelineId) throws InstantiationException,
                                                           IllegalAccessException,
                                                           ClassNotFoundException;

    /**
     * Returns an instance of a message processing pipeline.
     * @param  pipelineId                               ID of the pipeline to return.
     * @return                                          Instance of the retrieved pipeline.
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    Pipeline getInboundPipeline(String pipelineId) throws InstantiationException,
                                                          IllegalAccessException,
                                                          ClassNotFoundException;

    /**
     * Returns the IDs of all known pipelines.
     * @return
     */
    String[] getPipelineIds();

    /**
     * This method should return the options to offer for the given pipeline ID. If no options are available, <code>null</code>
     * should be returned.
     * @param  pipelineId
     */
    UIOption[] getPipelineOptions(String pipelineId);
}
