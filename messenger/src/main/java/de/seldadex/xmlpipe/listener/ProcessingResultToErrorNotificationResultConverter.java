/*
 * Turns the listener's processing results into error notification entries for the adapter. It
 * creates one entry per non-OK result, in input order, and keeps each result's description; OK
 * results are skipped.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.messenger.ProcessingResult;

import java.util.ArrayList;
import java.util.List;

public class ProcessingResultToErrorNotificationResultConverter {

    /**
     * The array must not be null; an empty array, or one holding only OK results, yields an empty
     * list.
     */
    public static List<ErrorNotificationResult> mapResultsToNotificationCodes(final ProcessingResult[] result) {
        List<ErrorNotificationResult> results = new ArrayList<>();
        if (result.length > 0) {
            for (int i = 0; i < result.length; i++) {
                int code = result[i].getResultCode();
                if (result[i].getResultCode() != ProcessingResult.OK) {
                    // Decryption and signature codes keep their names, compression becomes
                    // DECOMPRESSION_ERROR, XML validation becomes CONTENT_VALIDATION_ERROR, and
                    // any other non-OK code becomes OTHER_ERROR; e.g. [OK, SIGNATURE_ERROR, an
                    // unlisted code] gives SIGNATURE_ERROR and OTHER_ERROR.
                    switch (code) {
                        case ProcessingResult.DECRYPTION_ERROR:
                            results.add(new ErrorNotificationResult(ErrorNotificationResult.ErrorType.DECRYPTION_ERROR, result[i].getDescription()));
                            break;
                        case ProcessingResult.SIGNATURE_ERROR:
                            results.add(new ErrorNotificationResult(ErrorNotificationResult.ErrorType.SIGNATURE_ERROR, result[i].getDescription()));
                            break;
                        case ProcessingResult.COMPRESSION_ERROR:
                            results.add(new ErrorNotificationResult(ErrorNotificationResult.ErrorType.DECOMPRESSION_ERROR, result[i].getDescription()));
                            break;
                        case ProcessingResult.XML_VALIDATION_ERROR:
                            results.add(new ErrorNotificationResult(ErrorNotificationResult.ErrorType.CONTENT_VALIDATION_ERROR, result[i].getDescription()));
                            break;
                        default:
                            results.add(new ErrorNotificationResult(ErrorNotificationResult.ErrorType.OTHER_ERROR, result[i].getDescription()));
                            break;
                    }
                }
            }
        }
        return results;
    }

}
