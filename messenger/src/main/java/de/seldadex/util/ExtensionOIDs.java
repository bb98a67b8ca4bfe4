/*
 * Defines string constants for extension object identifiers, together with the text values some of
 * those extensions take. Each identifier is built by appending a number to one shared base prefix.
 * Flag extensions pair their identifier with "true"/"false" or rule words. The party-ID set
 * identifier also gets its own dotted prefix, so numbered child identifiers starting at 1 can be
 * formed below it.
 */
package de.seldadex.util;

/**
 * Definition of extension OIDs.
 *
 */
public class ExtensionOIDs {
	
	/**
	 * Ends with a dot so every derived identifier comes from plain concatenation; without it the
	 * base's last arc would merge with the appended number.
	 */
	public static final String CALLALOR_OID = "1.3.6.1.4.1.14136.1.";
	
	public static final String PRODUCT_NAME_OID = ExtensionOIDs.CALLALOR_OID + "1";

	public static final String PRODUCT_VERSION_OID = ExtensionOIDs.CALLALOR_OID + "2";

	public static final String ACTIVATION_LICENSE_ID_OID = ExtensionOIDs.CALLALOR_OID + "3";

	public static final String MESSENGER_PARTYIDS_SET_OID = ExtensionOIDs.CALLALOR_OID + "4";

	/**
	 * Adds one more dot to the party-ID set identifier, so appending an index gives a child one
	 * level below it, e.g. this prefix plus 1 yields the set identifier followed by ".1".
	 */
	public static final String MESSENGER_PARTNER_PARTYIDS_PREFIX = ExtensionOIDs.MESSENGER_PARTYIDS_SET_OID + ".";
	
	/**
	 * First index appended to the prefix above; numbering of party-ID children starts at 1, not 0.
	 */
	public static final int MESSENGER_PARTNER_PARTYIDS_START = 1;
	
	//CALLALOR MPe
	public static final String MESSENGER_LOCAL_IP_OID = ExtensionOIDs.CALLALOR_OID + "5";
	
	/**
	 * Its values are the three rule words below, stored as lowercase text.
	 */
	public static final String ACTIVATION_RULE_FLAG_OID = ExtensionOIDs.CALLALOR_OID + "6";
	public static final String ACTIVATION_RULE_FLAG_NEVER = "never";
	public static final String ACTIVATION_RULE_FLAG_ALWAYS = "always";
	public static final String ACTIVATION_RULE_FLAG_ONCE = "once";

	/**
	 * Takes arc 20, so arcs 18 and 19 under the base are not assigned in this class.
	 */
	public static final String SUPPORT_PERIOD_OID = ExtensionOIDs.CALLALOR_OID + "20";
	
	//CALLALOR XP
	public static final String PONTONXP_CLUSTER_FLAG_OID = ExtensionOIDs.CALLALOR_OID + "7";
	public static final String PONTONXP_CLUSTER_FLAG_TRUE = "true";
	public static final String PONTONXP_CLUSTER_FLAG_FALSE = "false";

	public static final String PONTONXP_EBXML2_MESSAGING_OID = ExtensionOIDs.CALLALOR_OID + "8";
	public static final String PONTONXP_EBXML2_MESSAGING_TRUE = "true";
	public static final String PONTONXP_EBXML2_MESSAGING_FALSE = "false";
	
	public static final String PONTONXP_AS_MESSAGING_OID = ExtensionOIDs.CALLALOR_OID + "9";
	public static final String PONTONXP_AS_MESSAGING_TRUE = "true";
	public static final String PONTONXP_AS_MESSAGING_FALSE = "false";
	
	public static final String PONTONXP_MESSENGER20_MESSAGING_OID = ExtensionOIDs.CALLALOR_OID + "10";
	public static final String PONTONXP_MESSENGER20_MESSAGING_TRUE = "true";
	public static final String PONTONXP_MESSENGER20_MESSAGING_FALSE = "false";
	
	public static final String PONTONXP_PLAIN_MESSAGING_OID = ExtensionOIDs.CALLALOR_OID + "11";
	public static final String PONTONXP_PLAIN_MESSAGING_TRUE = "true";
	public static final String PONTONXP_PLAIN_MESSAGING_FALSE = "false";
	
	public static final String PONTONXP_HIGEST_VERSION_OID = ExtensionOIDs.CALLALOR_OID + "12";
	
	public static final String PONTONXP_MAX_NUMBER_OF_LOCAL_PARTNERS_OID = ExtensionOIDs.CALLALOR_OID + "13";

	public static final String PONTONXP_MAX_NUMBER_OF_REMOTE_PARTNERS_OID = ExtensionOIDs.CALLALOR_OID + "14";	

	public static final String PONTONXP_AS4_MESSAGING_OID = ExtensionOIDs.CALLALOR_OID + "15";
	public static final String PONTONXP_AS4_MESSAGING_TRUE = "true";
	public static final String PONTONXP_AS4_MESSAGING_FALSE = "false";
	
	//CALLALOR XP AS4 Client
	public static final String PONTONXP_AS4_EC_OID = ExtensionOIDs.CALLALOR_OID + "17";

	//PONTONXP Reactivation Interval OID
	public static final String PONTONXP_REACTIVATION_INTERVAL = ExtensionOIDs.CALLALOR_OID + "16";
	/**
	 * The only defined interval value is the string "1", not a number.
	 */
	public static final String PONTONXP_REACTIVATION_INTERVAL_1_MONTH = "1";
}
