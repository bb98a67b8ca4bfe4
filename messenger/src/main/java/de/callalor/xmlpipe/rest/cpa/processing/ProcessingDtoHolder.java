/*
 * Pairs a ProcessingDto with the CommunicationsTuple it was built from, so that
 * ProcessingDtoFactory.parse can write the DTO's settings back into those same Communication
 * objects; both references are fixed at construction.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import de.callalor.xmlpipe.rest.cpa.CommunicationsTuple;

public class ProcessingDtoHolder {

    private final ProcessingDto processingDto;
    private final CommunicationsTuple communicationsTuple;

    public ProcessingDtoHolder(ProcessingDto processingDto, CommunicationsTuple communicationsTuple) {
        this.processingDto = processingDto;
        this.communicationsTuple = communicationsTuple;
    }

    public ProcessingDto getProcessingDto() {
        return processingDto;
    }

    public CommunicationsTuple getCommunicationsTuple() {
        return communicationsTuple;
    }

}
