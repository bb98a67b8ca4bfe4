/*
 * Holds object identifier strings built from one shared prefix, plus the string values used for
 * the test-flag and certificate-type entries.
 */
package de.seldadex.xmlpipe.security;

public class CallalorOIDUtility {

    /**
     * The trailing dot lets a suffix such as "3.1" be appended directly to form a full identifier.
     */
    public static final String CALLALOR_OID_PREFIX = "1.3.6.1.4.1.14136.";

    public static final String OID_XP_VERSION = CALLALOR_OID_PREFIX + "3.1";
    public static final String OID_TEST_FLAG = CALLALOR_OID_PREFIX + "3.2";
    public static final String OID_CERT_TYP = CALLALOR_OID_PREFIX + "3.3";

    public static final String TEST_FLAG_VALUE_TRUE = "true";
    public static final String TEST_FLAG_VALUE_FALSE = "false";

    public static final String CERT_TYP_VALUE_PARTNER = "partner";
    public static final String CERT_TYP_VALUE_SSL = "ssl";
    public static final String CERT_TYP_VALUE_SMIME = "smime";
}
