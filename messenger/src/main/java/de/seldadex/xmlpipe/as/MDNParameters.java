/*
 * Holds what a trading partner expects in a disposition notification we send back: the address to
 * send it to, whether it must be signed, which signature protocols and digest algorithms are
 * acceptable, and whether the reply is synchronous or goes to an asynchronous recipient. The
 * values come either from a bare notification address, where a non-empty address marks both
 * signing options as required, or from an options string that is parsed into protocol and micalg
 * entries. A static table maps micalg names, in hyphenated and plain spellings, to the digest
 * identifiers of the BouncyCastle S/MIME signed generator.
 */
package de.seldadex.xmlpipe.as;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.bouncycastle.mail.smime.SMIMESignedGenerator;

/**
 * Encapsulates the MDN parameters that specify what the partner expects in an MDN generated from us.
 */
public class MDNParameters
{
    public static final String MDN_OPTION_IMPORTANCE_REQUIRED = "required";

    public static final String MDN_OPTION_IMPORTANCE_OPTIONAL = "optional";

    public static final String MDN_OPTION_SIGNED_PROTOCOL = "signed-receipt-protocol";

    public static final String MDN_OPTION_SIGNED_MICALG = "signed-receipt-micalg";

    /**
     * Keys are micalg names exactly as spelled in the constants below, and both spellings of a
     * SHA-2 name point to the same digest identifier.
     */
    private static final Map<String, String> MICALG_TO_DIGEST_ALGORITHM;

    public static final String MICALG_SHA1 = "sha1";

    public static final String MICALG_SHA_224 = "sha-224";

    public static final String MICALG_SHA224 = "sha224";

    public static final String MICALG_SHA_256 = "sha-256";

    public static final String MICALG_SHA256 = "sha256";

    public static final String MICALG_SHA_384 = "sha-384";

    public static final String MICALG_SHA384 = "sha384";

    public static final String MICALG_SHA_512 = "sha-512";

    public static final String MICALG_SHA512 = "sha512";

    public static final String MICALG_MD5 = "md5";

    public static final String SIGNED_RECEIPT_PROTOCOL_PKCS7_SIGNATURE = "pkcs7-signature";

    static
    {
        Map<String, String> tempMap = new HashMap<String, String>();

        tempMap.put(MICALG_MD5, SMIMESignedGenerator.DIGEST_MD5);
        tempMap.put(MICALG_SHA1, SMIMESignedGenerator.DIGEST_SHA1);
        tempMap.put(MICALG_SHA_224, SMIMESignedGenerator.DIGEST_SHA224);
        tempMap.put(MICALG_SHA224, SMIMESignedGenerator.DIGEST_SHA224);
        tempMap.put(MICALG_SHA_256, SMIMESignedGenerator.DIGEST_SHA256);
        tempMap.put(MICALG_SHA256, SMIMESignedGenerator.DIGEST_SHA256);
        tempMap.put(MICALG_SHA_384, SMIMESignedGenerator.DIGEST_SHA384);
        tempMap.put(MICALG_SHA384, SMIMESignedGenerator.DIGEST_SHA384);
        tempMap.put(MICALG_SHA_512, SMIMESignedGenerator.DIGEST_SHA512);
        tempMap.put(MICALG_SHA512, SMIMESignedGenerator.DIGEST_SHA512);

        // Wrapped only after every entry is added, so the table cannot change once class
        // initialization finishes.
        MICALG_TO_DIGEST_ALGORITHM = Collections.unmodifiableMap(tempMap);
    }

    /**
     * The lookup is exact and case-sensitive, so an unlisted or differently cased name such as
     * "SHA-256" or "sha-1" returns null.
     */
    public static String getDigestAlgorithm(String micAlgorithm)
    {
        return MICALG_TO_DIGEST_ALGORITHM.get(micAlgorithm);
    }


    private boolean _syncReplyRequested;

    private String _asyncMDNRecipent;

    private String _dispositionNotificationTo;

    private boolean _signedReceiptProtocolRequired;

    private String[] _signedReceiptProtocolValues;

    private boolean _signedReceiptMicAlgRequired;

    private String[] _signedReceiptMicAlgValues;

    public MDNParameters(String dispositionNotificationTo)
    {
        _dispositionNotificationTo = dispositionNotificationTo;

        // An empty address is treated like null, and both signing flags keep their default of
        // false.
        if (_dispositionNotificationTo != null && _dispositionNotificationTo.length() > 0)
        {
            _signedReceiptProtocolRequired = true;
            _signedReceiptMicAlgRequired = true;
        }
    }

    public MDNParameters(String dispositionNotificationTo, String dispositionNotificationOptions)
    {
        _dispositionNotificationTo = dispositionNotificationTo;

        // With null options, both flags stay false and both value arrays stay null.
        if (dispositionNotificationOptions != null)
        {
            // Example: "signed-receipt-protocol=optional, pkcs7-signature;
            // signed-receipt-micalg=required, sha1, md5" is split into two segments, giving
            // protocol values ["pkcs7-signature"] and micalg values ["sha1", "md5"].
            StringTokenizer optionsTokens = new StringTokenizer(dispositionNotificationOptions, ";");

            while (optionsTokens.hasMoreTokens())
            {
                StringTokenizer optionTokens =
                    new StringTokenizer(optionsTokens.nextToken(), "=,");

                // The inner value loop uses up every token, so this loop normally runs once per
                // segment.
                while (optionTokens.hasMoreTokens())
                {
                    // name=importance,value1,value2,...

                    String name       = optionTokens.nextToken().trim();
                    // Each segment needs at least a name and an importance; a segment holding only
                    // a name makes this call throw NoSuchElementException.
                    String importance = optionTokens.nextToken().trim();

                    // countTokens counts only the tokens still left after the name and importance,
                    // so the array holds exactly the values.
                    String[] values = new String[optionTokens.countTokens()];

                    int i = 0;

                    while (optionTokens.hasMoreTokens())
                    {
                        values[i] = optionTokens.nextToken().trim();
                        i++;
                    }

                    // The option name is matched ignoring case, but the importance is not;
                    // segments with other names are parsed and then dropped.
                    if (MDN_OPTION_SIGNED_PROTOCOL.equalsIgnoreCase(name))
                    {
                        // Only the exact lower-case words "optional" and "required" set the flag,
                        // and both set it to true; "Required" or any other word sets it to false.
                        _signedReceiptProtocolRequired =
                            MDN_OPTION_IMPORTANCE_OPTIONAL.equals(importance) ||
                            MDN_OPTION_IMPORTANCE_REQUIRED.equals(importance);

                        // If a later segment repeats the same option name, its values replace
                        // these.
                        _signedReceiptProtocolValues = values;
                    }
                    else if (MDN_OPTION_SIGNED_MICALG.equalsIgnoreCase(name))
                    {
                        _signedReceiptMicAlgRequired =
                            MDN_OPTION_IMPORTANCE_OPTIONAL.equals(importance) ||
                            MDN_OPTION_IMPORTANCE_REQUIRED.equals(importance);

                        _signedReceiptMicAlgValues = values;
                    }
                }
            }
        }
    }

    public String getDispositionNotificationTo()
    {
        return _dispositionNotificationTo;
    }

    public void setDispositionNotificationTo(String dispositionNotificationTo)
    {
        _dispositionNotificationTo = dispositionNotificationTo;
    }

    public boolean isSignedReceiptProtocolRequired()
    {
        return _signedReceiptProtocolRequired;
    }

    public void setSignedReceiptProtocolRequired(boolean signedReceiptProtocolRequired)
    {
        _signedReceiptProtocolRequired = signedReceiptProtocolRequired;
    }

    /**
     * Returns the stored array itself, which is null unless the options string or the setter
     * supplied one.
     */
    public String[] getSignedReceiptProtocolValues()
    {
        return _signedReceiptProtocolValues;
    }

    public void setSignedReceiptProtocolValues(String[] signedReceiptProtocolValues)
    {
        _signedReceiptProtocolValues = signedReceiptProtocolValues;
    }

    public boolean isSignedReceiptMicAlgRequired()
    {
        return _signedReceiptMicAlgRequired;
    }

    public void setSignedReceiptMicAlgRequired(boolean signedReceiptMicAlgRequired)
    {
        _signedReceiptMicAlgRequired = signedReceiptMicAlgRequired;
    }

    public String[] getSignedReceiptMicAlgValues()
    {
        return _signedReceiptMicAlgValues;
    }

    public void setSignedReceiptMicAlgValues(String[] signedReceiptMicAlgValues)
    {
        _signedReceiptMicAlgValues = signedReceiptMicAlgValues;
    }

    /**
     * Neither constructor sets this flag, so it stays false until the setter is called.
     */
    public boolean isSyncReplyRequested()
    {
        return _syncReplyRequested;
    }

    public void setSyncReplyRequested(boolean syncReplyRequested)
    {
        this._syncReplyRequested = syncReplyRequested;
    }

    /**
     * Neither constructor sets this recipient, so it stays null until the setter is called.
     */
    public String getAsyncMDNRecipient()
    {
        return _asyncMDNRecipent;
    }

    public void setAsyncMDNRecipient(String asyncMDNRecipient)
    {
        _asyncMDNRecipent = asyncMDNRecipient;
    }
}
