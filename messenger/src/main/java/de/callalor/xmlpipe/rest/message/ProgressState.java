/*
 * Derives a message's failure state from an error log event, depending on the message's direction.
 * The static block fills two separate lookup tables, one for inbound and one for outbound
 * messages, and getProgressStateFor picks the table by direction. Only failure states are stored
 * as values, so the other states of this enum are never returned by that lookup.
 */
package de.callalor.xmlpipe.rest.message;

import static de.callalor.xmlpipe.rest.message.MessageLogEvent.*;

import java.util.HashMap;
import java.util.Map;

/*
This enumeration describes the progress of the message processing.
*/

public enum ProgressState {
    OUT_RECEIVED_FROM_ADAPTER, OUT_PROCESSED, OUT_PROCESSING_FAILED,
    OUT_TRANSMITTED, OUT_TRANSMITTING_FAILED, OUT_DELIVERED_TO_RECEIVER,
        OUT_DELIVERY_TO_RECEIVER_FAILED, IN_RECEIVED_FROM_LISTENER, IN_PROCESSED,
        IN_PROCESSING_FAILED, IN_DELIVERED_TO_ADAPTER, IN_DELIVERY_TO_ADAPTER_FAILED;

        /**
         * Both tables are keyed by log event; an event may appear in one table, in both, or in
         * neither, and may map to a different state in each.
         */
        private static final Map<MessageLogEvent, ProgressState> BY_LOG_EVENT_IN;
        private static final Map<MessageLogEvent, ProgressState> BY_LOG_EVENT_OUT;
        static {
            BY_LOG_EVENT_IN = new HashMap<>();
            BY_LOG_EVENT_OUT = new HashMap<>();

            // SEND_ERROR is registered only for outbound messages, so an inbound lookup of it
            // returns null.
            BY_LOG_EVENT_OUT.put(SEND_ERROR, OUT_TRANSMITTING_FAILED);

            BY_LOG_EVENT_OUT.put(COMPRESSION_ERROR, OUT_PROCESSING_FAILED);
            BY_LOG_EVENT_IN.put(DECOMPRESSION_ERROR, IN_PROCESSING_FAILED);

            BY_LOG_EVENT_IN.put(SIGNATURE_ERROR, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(SIGNING_ERROR, OUT_PROCESSING_FAILED);

            BY_LOG_EVENT_IN.put(DECRYPT_ERROR, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(ENCRYPT_ERROR, OUT_PROCESSING_FAILED);

            BY_LOG_EVENT_IN.put(XML_VALIDATION_FAILED, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(XML_VALIDATION_FAILED, OUT_PROCESSING_FAILED);


            // Inbound adapter errors map to delivery failures, while the outbound
            // RECEIVE_FROM_ADAPTER_ERROR counts as a processing failure.
            BY_LOG_EVENT_IN.put(SENT_TO_ADAPTER_ERROR, IN_DELIVERY_TO_ADAPTER_FAILED);
            BY_LOG_EVENT_OUT.put(RECEIVE_FROM_ADAPTER_ERROR, OUT_PROCESSING_FAILED); //message was received from adapter with an error

            BY_LOG_EVENT_OUT.put(ACK_CONTAINS_ERROR, OUT_DELIVERY_TO_RECEIVER_FAILED);
            BY_LOG_EVENT_IN.put(XML_SIGNATURE_ERROR, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(XML_SIGNATURE_ERROR, OUT_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(PACKAGE_ERROR, OUT_PROCESSING_FAILED);

            BY_LOG_EVENT_IN.put(XML_VALIDATION_DETAILS, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(XML_VALIDATION_DETAILS, OUT_PROCESSING_FAILED);

            BY_LOG_EVENT_IN.put(ADD_INBOUND_QUEUE_ERROR, IN_PROCESSING_FAILED);

            BY_LOG_EVENT_IN.put(COULD_NOT_BE_PROCESSED, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(COULD_NOT_BE_PROCESSED, OUT_PROCESSING_FAILED);

            BY_LOG_EVENT_IN.put(ADAPTER_REJECTED_MESSAGE, IN_DELIVERY_TO_ADAPTER_FAILED);
            // The same timeout event gives OUT_TRANSMITTING_FAILED for outbound messages and
            // IN_PROCESSING_FAILED for inbound ones.
            BY_LOG_EVENT_OUT.put(MESSAGE_HAD_LOCAL_TIMEOUT, OUT_TRANSMITTING_FAILED);
            BY_LOG_EVENT_IN.put(MESSAGE_HAD_LOCAL_TIMEOUT, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_IN.put(ADAPTER_DELIVERY_TIMEOUT, IN_DELIVERY_TO_ADAPTER_FAILED);



            BY_LOG_EVENT_IN.put(SMIME_SIGNATURE_VERIFICATION_FAILED, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(SMIME_SIGNATURE_ERROR, OUT_PROCESSING_FAILED);
            BY_LOG_EVENT_IN.put(SMIME_DECRYPTION_ERROR, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(SMIME_ENCRYPTION_ERROR, OUT_PROCESSING_FAILED);
            BY_LOG_EVENT_IN.put(SMIME_DECOMPRESSION_ERROR, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(SMIME_COMPRESSION_ERROR, OUT_PROCESSING_FAILED);


            BY_LOG_EVENT_IN.put(UNEXPECTED_MESSAGE_PROCESSING_INTERRUPTION, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(UNEXPECTED_MESSAGE_PROCESSING_INTERRUPTION, OUT_PROCESSING_FAILED);

            BY_LOG_EVENT_OUT.put(XML_ENCRYPTION_ENCRYPT_ERROR, OUT_PROCESSING_FAILED);
            BY_LOG_EVENT_IN.put(XML_ENCRYPTION_DECRYPT_ERROR, IN_PROCESSING_FAILED);

            BY_LOG_EVENT_IN.put(CONTENT_TRIGGER_ERROR, IN_PROCESSING_FAILED);
            BY_LOG_EVENT_OUT.put(CONTENT_TRIGGER_ERROR, OUT_PROCESSING_FAILED);
        }

  /*
    In case the given event is not equivalent to any of the entries of this enumeration, "null" is returned.

    The implementation differentiates between messages in and outbound, because some events can map to
    different states based on the direction of the message.
  */
  public static ProgressState getProgressStateFor(final MessageLogEvent event, final boolean isInbound){
    // Example: (MESSAGE_HAD_LOCAL_TIMEOUT, true) returns IN_PROCESSING_FAILED;
    // (DECOMPRESSION_ERROR, false) returns null because that event is only in the inbound table; a
    // null event also returns null, since HashMap.get accepts a null key.
    if(isInbound){
      return BY_LOG_EVENT_IN.get(event);
    } else {
      return BY_LOG_EVENT_OUT.get(event);
    }
  }


}
