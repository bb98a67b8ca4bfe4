/*
 * Lists the protocol message kinds; each message subclass passes one constant to its superclass
 * constructor, and several kinds come in request and response pairs such as ArchiveGetData and
 * ArchiveGetDataResponse.
 */
package de.callalor.xp.adapter.api.internal.messages;

public enum ProtocolMessageTypeEnum {
    UNKNOWN,
    ChallengeResponseMessage,
    RegisterSuccessMessage,
    ReadyMessage,
    ReadyResponseMessage,
    NotReadyMessage,
    NotReadyResponseMessage,
    AdapterStatusRequest,
    InboundMessage,
    InboundMessageStatusUpdate,
    OutboundMessageStatusUpdateResponse,
    OutboundMessage,
    SyncOutboundMessage,
    OutboundMessageResponse,
    OutboundMessageStatusUpdate,
    ErrorNotification,
    ArchiveStoreData,
    ArchiveStoreDataResponse,
    ArchiveGetData,
    ArchiveGetDataResponse,
    ArchiveDeleteData,
    ArchiveDeleteDataResponse,
}
