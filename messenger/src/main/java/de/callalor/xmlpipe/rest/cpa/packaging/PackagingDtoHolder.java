/*
 * Carries a packaging DTO together with the CommunicationsTuple it was read from or is to be
 * written into. The factory returns it from create and takes it in parse, where the tuple is the
 * target that gets mutated.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.callalor.xmlpipe.rest.cpa.CommunicationsTuple;

public class PackagingDtoHolder<T extends IPackagingDto> {
    private T packagingDto;
    private CommunicationsTuple communicationsTuple;

    /**
     * Leaves both fields null; parse needs both set through the setters before it runs.
     */
    public PackagingDtoHolder() {
    }

    public PackagingDtoHolder(T packagingDto, CommunicationsTuple communicationsTuple) {
        this.packagingDto = packagingDto;
        this.communicationsTuple = communicationsTuple;
    }

    public T getPackagingDto() {
        return packagingDto;
    }

    public PackagingDtoHolder<T> setPackagingDto(T packagingDto) {
        this.packagingDto = packagingDto;
        return this;
    }

    public CommunicationsTuple getCommunicationsTuple() {
        return communicationsTuple;
    }

    public PackagingDtoHolder<T> setCommunicationsTuple(CommunicationsTuple communicationsTuple) {
        this.communicationsTuple = communicationsTuple;
        return this;
    }
}
