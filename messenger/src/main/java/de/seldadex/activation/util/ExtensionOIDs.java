package de.seldadex.activation.util;

/**
 * Set of OIDs to use during encoding ActivationLicense from string to binary
 * form and vice versa.
 *
 */
public class ExtensionOIDs {

  /**
   * This is the CALLALOR specific OID string prefix.
   */
  public static final String CALLALOR_OID = "1.3.6.1.4.1.14136.1.";

  /**
   * String OID of the product name extension.
   */
  public static final String PRODUCT_NAME_OID = CALLALOR_OID + "1";

  /**
   * String OID of the product version extension.
   */
  public static final String PRODUCT_VERSION_OID = CALLALOR_OID + "2";

  /**
   * String OID of the activation license ID.
   */
  public static final String ACTIVATION_LICENSE_ID_OID = "1.3.6.1.4.1.14136.1.3";

  /**
   * String OID of the messenger party IDs set extension
   */
  public static final String MESSENGER_PARTYIDS_SET_OID = "1.3.6.1.4.1.14136.1.4";

  /**
   * String OID of an extension in the messenger party IDs set
   */
  public static final String MESSENGER_PARTNER_PARTYIDS_PREFIX = "1.3.6.1.4.1.14136.1.4.";
  /**
   * Partner party-ID OIDs are numbered from this value under the prefix, so the first is
   * "1.3.6.1.4.1.14136.1.4.1".
   */
  public static final int MESSENGER_PARTNER_PARTYIDS_START = 1;


  /**
   * String OID of the local messenger ip extension
   */
  public static final String MESSENGER_LOCAL_IP_OID = "1.3.6.1.4.1.14136.1.5";

  /**
   * String OID of the activation rule flag: always/once/never
   */
  public static final String ACTIVATION_RULE_FLAG_OID = "1.3.6.1.4.1.14136.1.6";

  /**
   * This and the next two constants are the expected values of the extension under
   * ACTIVATION_RULE_FLAG_OID.
   */
  public static final String ACTIVATION_RULE_FLAG_NEVER = "never";

  public static final String ACTIVATION_RULE_FLAG_ALWAYS = "always";

  public static final String ACTIVATION_RULE_FLAG_ONCE = "once";

  /**
   * * String OID of the support period extension
   */
  public static final String SUPPORT_PERIOD_OID = "1.3.6.1.4.1.14136.1.20";

  /**
   * * String OID of the cluster flag extension: true/false
   */
  public static final String PONTONXP_CLUSTER_FLAG_OID = "1.3.6.1.4.1.14136.1.7";

  /**
   * These are the two string values of the PONTONXP_CLUSTER_FLAG_OID extension.
   */
  public static final String PONTONXP_CLUSTER_FLAG_TRUE = "true";

  public static final String PONTONXP_CLUSTER_FLAG_FALSE = "false";

  /**
   * * String OID of the ebxml2_messaging extension: true/false
   */
  public static final String PONTONXP_EBXML2_MESSAGING_OID = "1.3.6.1.4.1.14136.1.8";

  /**
   * These are the two string values of the PONTONXP_EBXML2_MESSAGING_OID extension.
   */
  public static final String PONTONXP_EBXML2_MESSAGING_TRUE = "true";

  public static final String PONTONXP_EBXML2_MESSAGING_FALSE = "false";

  /**
   * * String OID of the as_messaging extension: true/false
   */
  public static final String PONTONXP_AS_MESSAGING_OID = "1.3.6.1.4.1.14136.1.9";

  /**
   * These are the two string values of the PONTONXP_AS_MESSAGING_OID extension.
   */
  public static final String PONTONXP_AS_MESSAGING_TRUE = "true";

  public static final String PONTONXP_AS_MESSAGING_FALSE = "false";

  /**
   * * String OID of the plain messaging extension: true/false
   */
  public static final String PONTONXP_PLAIN_MESSAGING_OID = "1.3.6.1.4.1.14136.1.11";

  /**
   * These are the two string values of the PONTONXP_PLAIN_MESSAGING_OID extension.
   */
  public static final String PONTONXP_PLAIN_MESSAGING_TRUE = "true";

  public static final String PONTONXP_PLAIN_MESSAGING_FALSE = "false";

  /**
   * * String OID of the highest version extension: e.g. 1.2
   */
  public static final String PONTONXP_HIGEST_VERSION_OID = "1.3.6.1.4.1.14136.1.12";

  /**
   * * String OID of the maximum number of local partners extension
   */
  public static final String PONTONXP_MAX_NUMBER_OF_LOCAL_PARTNERS_OID = "1.3.6.1.4.1.14136.1.13";

  /**
   * * String OID of the maximum number of remote partners extension
   */
  public static final String PONTONXP_MAX_NUMBER_OF_REMOTE_PARTNERS_OID = "1.3.6.1.4.1.14136.1.14";

  /**
   * * String OID of the as4_messaging extension: true/false
   */
  public static final String PONTONXP_AS4_MESSAGING_OID = "1.3.6.1.4.1.14136.1.15";

  /**
   * These are the two string values of the PONTONXP_AS4_MESSAGING_OID extension.
   */
  public static final String PONTONXP_AS4_MESSAGING_TRUE = "true";

  public static final String PONTONXP_AS4_MESSAGING_FALSE = "false";

  /**
   * * String OID of the as4_ec extension
   */
  public static final String PONTONXP_AS4_EC_OID = "1.3.6.1.4.1.14136.1.17";

  /**
   * String OID of the reactivation interval extension: amount of months
   */
  public static final String PONTONXP_REACTIVATION_INTERVAL = "1.3.6.1.4.1.14136.1.16";
  /**
   * This is a value of the PONTONXP_REACTIVATION_INTERVAL extension, counted in months, so "1"
   * means one month.
   */
  public static final String PONTONXP_REACTIVATION_INTERVAL_1_MONTH = "1";

  /**
   * String OID of the messenger cluster id extension.
   */
  public static final String MESSENGER_CLUSTER_ID_OID = "1.3.6.1.4.1.14136.1.21";
}
