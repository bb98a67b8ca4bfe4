/*
 * Declares the int codes for message log entry types, together with init, maintenance checks and a
 * call that returns stored log messages as NotificationEvent objects. Each code value appears
 * once, so a stored number maps back to exactly one constant name.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.admintool.NotificationEvent;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.List;

/**
 * DAO for Xpipe Log
 *
 */
public interface ILogMessageDAO {

    /**
     * Codes 0 to 106 mostly name steps and outcomes of normal processing, sending, acknowledgement
     * and status request handling. Values 4, 10 to 58, 65, 75, 99 and 100 are not assigned here,
     * so a new code must be checked against every existing value.
     */
    int LOG_MSG_SEND_TRY = 0;
    int LOG_ACK_SEND_TRY = 1;
    int LOG_ACK_OK_CREATED = 2;
    int LOG_MSG_RULE_MATCH_FOR_ADAPTER_CHANGE = 3;
    int LOG_MSG_ACK_INFO = 5;
    int LOG_MSG_ADD_INBOUND_QUEUE = 6;
    int LOG_ACK_ERROR_CREATED = 7;
    int LOG_CHANGED_ADAPTER = 8;
    int LOG_MSG_VALIDATION_DISABLED = 9;
    int LOG_ACK_TO_ADAPTER = 59;
    int LOG_MSG_RECEIVED = 60;
    int LOG_MSG_VALIDATED_OK = 61;
    int LOG_MSG_COMPRESSED_OK = 62;
    int LOG_MSG_SIGNED_OK = 63;
    int LOG_MSG_ENCRYPTED_OK = 64;
    int LOG_ACK_RECEIVED = 66;
    int LOG_MSG_TO_ADAPTER = 67;
    int LOG_MSG_FROM_ADAPTER = 68;
    int LOG_MSG_DECOMPRESSED = 69;
    int LOG_MSG_DECRYPTED = 70;
    int LOG_MSG_SIGNATURE_OK = 71;
    int LOG_MSG_XML_SIGNATURE_VERIFIED_OK = 72;
    int LOG_MSG_XML_SIGNATURE_CREATED_OK = 73;
    /**
     * Sending success is 74, while the sending error is 501, so success and failure of one step
     * sit in different bands.
     */
    int LOG_MSG_SEND_OK = 74;
    int LOG_MSG_MESSAGE_CONTENT_MATCHED = 76;
    int LOG_ACK_SEND_OK = 77;
    int LOG_MSG_ARCHIVED = 78;
    int LOG_MSG_PACKAGE_OK = 79;
    int LOG_MSG_ACK_CONVERTED = 80;
    int LOG_MSG_CUSTOM_FILTER_OK = 81;
    int LOG_MSG_DELIVERYRESPONSE_FROM_ADAPTER = 82;
    int LOG_MSG_SMIME_SIGNATURE_VERIFIED_OK = 83;
    int LOG_MSG_SMIME_SIGNATURE_CREATED_OK = 84;
    int LOG_MSG_SMIME_DECRYPTION_OK = 85;
    int LOG_MSG_SMIME_ENCRYPTION_OK = 86;
    int LOG_MSG_SMIME_DECOMPRESSION_OK = 87;
    int LOG_MSG_SMIME_COMPRESSION_OK = 88;
    int LOG_ACK_IGNORED = 89;
    int LOG_MSG_XML_ENCRYPTION_ENCRYPTED_OK = 90;
    int LOG_MSG_XML_ENCRYPTION_DECRYPTED_OK = 91;
    int LOG_CREATED_STATUS_REQUEST_FOR_MSG = 92;
    int LOG_RECEIVED_STATUS_REQUEST_FOR_MSG = 93;
    int LOG_CREATED_STATUS_REQUEST = 94;
    int LOG_RECEIVED_STATUS_RESPONSE = 95;
    int LOG_RECEIVED_STATUS_REQUEST = 96;
    int LOG_CREATED_STATUS_RESPONSE = 97;
    int LOG_STATUS_RESPONSE_IGNORED = 98;
    /**
     * Codes 101 to 104 mark completion of a message or of an acknowledgement in each direction,
     * inbound and outbound.
     */
    int LOG_MSG_INBOUND_COMPLETED = 101;
    int LOG_MSG_OUTBOUND_COMPLETED = 102;
    int LOG_ACK_INBOUND_COMPLETED = 103;
    int LOG_ACK_OUTBOUND_COMPLETED = 104;
    int LOG_MSG_XML_MODIFICATION = 105;
    int LOG_IGNORE_DUPLICATE = 106;

    /**
     * Codes 201 to 216 carry warnings and notices by name, such as an acknowledgement with a
     * warning, a message waiting for its predecessor or a requeue; 202 and 213 are unassigned.
     */
    int LOG_MSG_ACK_CONTAINS_WARNING = 201;
    int LOG_MSG_ADAPTER_NOT_CONTACTED_SINCE = 203;
    int LOG_MSG_CONTENT_TRIGGER_WAS_TRUE = 204;
    int LOG_MSG_CERT_INSTALLED = 205;
    int LOG_INTERNAL_ACK = 206;
    int LOG_MSG_CUSTOM_FILTER_WARNING = 207;
    int LOG_MSG_NO_ACK_EXPECTED = 208;
    int LOG_MSG_NO_REF_MESSAGE_FOUND = 209;
    int LOG_NO_STATUS_RESPONSE_EXPECTED = 210;
    int LOG_MESSAGE_HAS_TO_WAIT_FOR_SUCCESSFUL_DELIVERY_OF_PREVIOUS_MESSAGE = 211;
    int LOG_MSG_MESSAGE_MANUALLY_DELETED_FROM_QUEUE = 212;
    int LOG_MSG_MESSAGE_RESENT = 214;
    int LOG_MSG_ACK_COULD_NOT_BE_PROCESSED = 215;
    int LOG_MESSAGE_REQUEUE = 216;

    /**
     * Codes 501 to 544 name failures: errors, failed validation, rejection and timeouts. Values
     * 509 to 513, 517 to 520, 526, 528, 529, 531 and 543 are unassigned.
     */
    int LOG_MSG_SEND_ERROR = 501;
    int LOG_MSG_COMPRESSION_ERROR = 502;
    int LOG_MSG_DECOMPRESSION_ERROR = 503;
    int LOG_MSG_SIGNATURE_ERROR = 504;
    int LOG_MSG_SIGNING_ERROR = 505;
    int LOG_MSG_DECRYPT_ERROR = 506;
    int LOG_MSG_ENCRYPT_ERROR = 507;
    int LOG_MSG_XML_VALIDATION_FAILED = 508;
    int LOG_MSG_SENT_TO_ADAPTER_ERROR = 514;
    int LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR = 515;
    int LOG_MSG_ACK_CONTAINS_ERROR = 516;
    int LOG_MSG_XML_SIGNATURE_ERROR = 521;
    int LOG_MSG_PACKAGE_ERROR = 522;
    /**
     * Validation details use 523 and so fall within the failure band, next to the validation
     * failure code 508.
     */
    int LOG_MSG_XML_VALIDATION_DETAILS = 523;
    int LOG_MSG_ACK_CONVERSION_PROBLEM = 524;
    int LOG_MSG_ADD_INBOUND_QUEUE_ERROR = 525;
    int LOG_MSG_COULD_NOT_BE_PROCESSED = 527;
    int LOG_MSG_ADAPTER_REJECTED_MESSAGE = 530;
    int LOG_MSG_MESSAGE_HAD_LOCAL_TIMEOUT = 532;
    int LOG_MSG_ADAPTER_DELIVERY_TIMEOUT = 533;
    int LOG_MSG_SMIME_SIGNATURE_VERIFICATION_FAILED = 534;
    int LOG_MSG_SMIME_SIGNATURE_ERROR = 535;
    int LOG_MSG_SMIME_DECRYPTION_ERROR = 536;
    int LOG_MSG_SMIME_ENCRYPTION_ERROR = 537;
    int LOG_MSG_SMIME_DECOMPRESSION_ERROR = 538;
    int LOG_MSG_SMIME_COMPRESSION_ERROR = 539;
    int LOG_MSG_UNEXPECTED_MESSAGE_PROCESSING_INTERRUPTION = 540;
    int LOG_MSG_XML_ENCRYPTION_ENCRYPT_ERROR = 541;
    int LOG_MSG_XML_ENCRYPTION_DECRYPT_ERROR = 542;
    int LOG_MSG_CONTENT_TRIGGER_ERROR = 544;

    void init() throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;

    List<NotificationEvent> getAllMessages();
}
