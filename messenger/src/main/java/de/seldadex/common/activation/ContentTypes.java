/*
 * Collects several hundred MIME content-type strings as named constants, so other code can name a
 * media type without retyping its literal. Nearly all values take the form top-level type, slash,
 * subtype; the one exception is MULTIPART, which holds only a top-level type. The class has no
 * methods, no mutable state and nothing that must be called first: each member is a public static
 * final String set from a literal, which makes it a compile-time constant. The calling code does
 * all matching of received values against these constants, including how it treats case,
 * parameters and alternative spellings.
 */
package de.seldadex.common.activation;

/**
 * Marked abstract and given no explicit constructor, so it cannot be instantiated with new; it
 * holds only static fields, and reading them as ContentTypes.TEXT__PLAIN needs no object. The
 * compiler copies the literal of a compile-time constant into each class that uses it, so a
 * changed value here reaches callers only after they are recompiled as well. The same property
 * lets any of these fields serve as a case label in a switch over a String, where two labels with
 * equal values would be rejected at compile time.
 */
public abstract class ContentTypes {
	
	/**
	 * Constant names are derived from their values: letters are upper-cased, the slash becomes a
	 * double underscore, and hyphens and underscores become one underscore, so audio/basic gives
	 * AUDIO__BASIC and x-conference/x-cooltalk gives X_CONFERENCE__X_COOLTALK. A handful of names
	 * depart from that pattern, for example APPLICATION__WWW_FORM_URLENCODED and
	 * APPLICATION__PRO__ENG, so search by the string value when checking whether a type is already
	 * present.
	 */
	public static final String AUDIO__BASIC = "audio/basic";
	public static final String APPLICATION__MBEDLET = "application/mbedlet";
	public static final String IMAGE__GIF = "image/gif";
	public static final String AUDIO__ECHOSPEECH = "audio/echospeech";
	public static final String APPLICATION__ASTOUND = "application/astound";
	/**
	 * Both halves of this value carry the x- prefix, which RFC 2045 sets aside for experimental,
	 * unregistered names. The top-level half is therefore outside the standard types, and code
	 * that dispatches on the part before the slash will not reach this value through an image,
	 * audio, video, text or application branch.
	 */
	public static final String X_CONFERENCE__X_COOLTALK = "x-conference/x-cooltalk";
	public static final String VIDEO__FLI = "video/fli";
	/**
	 * The subtype xml also appears under text as TEXT__XML near the end of the class. The two
	 * strings differ, so APPLICATION__XML.equals(type) rejects text/xml, and code that accepts XML
	 * under either label has to compare against both constants.
	 */
	public static final String APPLICATION__XML = "application/xml";
	public static final String APPLICATION__POSTSCRIPT = "application/postscript";
	/**
	 * An x- prefixed twin, APPLICATION__X_PKCS7_MIME, is declared much further down. Content may
	 * arrive under either spelling, and because the strings are unequal a single equals test
	 * catches only one of them.
	 */
	public static final String APPLICATION__PKCS7_MIME = "application/pkcs7-mime";
	public static final String APPLICATION__HTA = "application/hta";
	public static final String APPLICAITON__X_BYTECODE_PYTHON = "applicaiton/x-bytecode_python";
	/**
	 * RFC 2046 defines this as the type for arbitrary binary data with no further interpretation,
	 * and it is the customary label when nothing more specific is known. The class never picks a
	 * default itself; a caller that wants this fallback must return the constant explicitly when
	 * its own lookup finds no match.
	 */
	public static final String APPLICATION__OCTET_STREAM = "application/octet-stream";
	public static final String APPLICATION__VND_3M_POST_IT_NOTES = "application/vnd_3M_Post-it-Notes";
	public static final String APPLICATION__VND_ACCPAC_SIMPLY_ASO = "application/vnd_accpac_simply_aso";
	public static final String APPLICATION__VND_ACCPAC_SIMPLY_IMP = "application/vnd_accpac_simply_imp";
	public static final String APPLICATION__VND_ACUCOBOL = "application/vnd_acucobol";
	public static final String VIDEO__ANIMAFLEX = "video/animaflex";
	/**
	 * Under RFC 2046 this marks a body that is itself a complete message, headers included. A
	 * receiver can therefore hand such content back to its message parser instead of treating it
	 * as opaque bytes.
	 */
	public static final String MESSAGE__RFC822 = "message/rfc822";
	public static final String APPLICATION__VND_ANSER_WEB_CERTIFICATE_ISSUE_INITIATION = "application/vnd_anser-web-certificate-issue-initiation";
	public static final String APPLICATION__VND_ANSER_WEB_FUNDS_TRANSFER_INITIATION = "application/vnd_anser-web-funds-transfer-initiation";
	public static final String VIDEO__AVS_VIDEO = "video/avs-video";
	public static final String VIDEO__AVI = "video/avi";
	public static final String APPLICATION__CDF = "application/cdf";
	public static final String APPLICATION__VND_AUDIOGRAPH = "application/vnd_audiograph";
	public static final String APPLICATION__VND_BMI = "application/vnd_bmi";
	public static final String APPLICATION__VND_BUSINESSOBJECTS = "application/vnd_businessobjects";
	public static final String APPLICATION__CPRPLAYER = "application/cprplayer";
	public static final String APPLICATION__VND_CLAYMORE = "application/vnd_claymore";
	public static final String APPLICATION__VND_COMMERCE_BATTELLE = "application/vnd_commerce-battelle";
	public static final String APPLICATION__VND_COMMONSPACE = "application/vnd_commonspace";
	public static final String APPLICATION__VND_COSMOCALLER = "application/vnd_cosmocaller";
	public static final String APPLICATION__VND_CTC_POSML = "application/vnd_ctc-posml";
	public static final String APPLICATION__VND_DNA = "application/vnd_dna";
	public static final String APPLICATION__VND_DPGRAPH = "application/vnd_dpgraph";
	public static final String APPLICATION__VND_ECOWIN_CHART = "application/vnd_ecowin_chart";
	public static final String APPLICATION__VND_ENLIVEN = "application/vnd_enliven";
	public static final String APPLICATION__VND_EPSON_MSF = "application/vnd_epson_msf";
	public static final String APPLICATION__VND_EPSON_QUICKANIME = "application/vnd_epson_quickanime";
	public static final String APPLICATION__VND_EPSON_SALT = "application/vnd_epson_salt";
	public static final String APPLICATION__VND_ERICSSON_QUICKCALL = "application/vnd_ericsson_quickcall";
	public static final String APPLICATION__VND_FDF = "application/vnd_fdf";
	public static final String APPLICATION__VND_FLOGRAPHIT = "application/vnd_FloGraphIt";
	public static final String IMAGE__VND_FST = "image/vnd_fst";
	public static final String VIDEO__VND_FVT = "video/vnd_fvt";
	public static final String APPLICATION__VND_FUJITSU_OASYS = "application/vnd_fujitsu_oasys";
	public static final String APPLICATION__VND_FUJITSU_OASYS2 = "application/vnd_fujitsu_oasys2";
	public static final String APPLICATION__VND_FUJITSU_OASYS3 = "application/vnd_fujitsu_oasys3";
	public static final String APPLICATION__VND_FUJITSU_OASYSGP = "application/vnd_fujitsu_oasysgp";
	public static final String APPLICATION__VND_FUJITSU_OASYSPRS = "application/vnd_fujitsu_oasysprs";
	public static final String APPLICATION__VND_FUJIXEROX_DDD = "application/vnd_fujixerox_ddd";
	public static final String IMAGE__VND_FUJIXEROX_EDMICS_MMR = "image/vnd_fujixerox_edmics-mmr";
	public static final String IMAGE__VND_FUJIXEROX_EDMICS_RLC = "image/vnd_fujixerox_edmics-rlc";
	public static final String APPLICATION__VND_FUJIXEROX_DOCUWORKS = "application/vnd_fujixerox_docuworks";
	public static final String APPLICATION__VND_FUJIXEROX_DOCUWORKS_BINDER = "application/vnd_fujixerox_docuworks_binder";
	public static final String TEXT__VND_FLY = "text/vnd_fly";
	public static final String APPLICATION__VND_GRAFEQ = "application/vnd_grafeq";
	public static final String APPLICATION__VND_GROOVE_ACCOUNT = "application/vnd_groove-account";
	public static final String APPLICATION__VND_GROOVE_INJECTOR = "application/vnd_groove-injector";
	public static final String APPLICATION__VND_GROOVE_TOOL_MESSAGE = "application/vnd_groove-tool-message";
	public static final String APPLICATION__VND_GROOVE_TOOL_TEMPLATE = "application/vnd_groove-tool-template";
	public static final String APPLICATION__VND_GROOVE_VCARD = "application/vnd_groove-vcard";
	public static final String APPLICATION__VND_GROOVE_IDENTITY_MESSAGE = "application/vnd_groove-identity-message";
	public static final String APPLICATION__VND_HP_HPGL = "application/vnd_hp-HPGL";
	public static final String APPLICATION__VND_HP_HPID = "application/vnd_hp-hpid";
	public static final String APPLICATION__VND_HP_HPS = "application/vnd_hp-hps";
	public static final String APPLICATION__VND_HZN_3D_CROSSWORD = "application/vnd_hzn-3d-crossword";
	public static final String APPLICATION__VND_IBM_MINIPAY = "application/vnd_ibm_MiniPay";
	public static final String APPLICATION__VND_IBM_MODCAP = "application/vnd_ibm_modcap";
	public static final String APPLICATION__VND_INFORMIX_VISIONARY = "application/vnd_informix-visionary";
	public static final String IMAGE__VND_XIFF = "image/vnd_xiff";
	public static final String APPLICATION__VND_INTERCON_FORMNET = "application/vnd_intercon_formnet";
	public static final String APPLICATION__VND_INTU_QBO = "application/vnd_intu_qbo";
	public static final String APPLICATION__VND_INTU_QFX = "application/vnd_intu_qfx";
	public static final String APPLICATION__VND_IS_XPR = "application/vnd_is-xpr";
	/**
	 * Some values keep capital letters, as this one does. String.equals is case-sensitive, whereas
	 * RFC 2045 treats type and subtype names as case-insensitive. A received application/edifact
	 * therefore fails equals against this constant but passes equalsIgnoreCase, or passes equals
	 * once both sides have gone through toLowerCase(Locale.ROOT).
	 */
	public static final String APPLICATION__EDIFACT = "application/EDIFACT";
	public static final String AUDIO__VND_DIGITAL_WINDS = "audio/vnd_digital-winds";
	public static final String IMAGE__VND_FASTBIDSHEET = "image/vnd_fastbidsheet";
	public static final String APPLICATION__VND_LOTUS_1_2_3 = "application/vnd_lotus-1-2-3";
	public static final String APPLICATION__VND_LOTUS_APPROACH = "application/vnd_lotus-approach";
	public static final String APPLICATION__VND_LOTUS_FREELANCE = "application/vnd_lotus-freelance";
	public static final String APPLICATION__VND_LOTUS_NOTES = "application/vnd_lotus-notes";
	public static final String APPLICATION__VND_LOTUS_ORGANIZER = "application/vnd_lotus-organizer";
	public static final String APPLICATION__VND_LOTUS_WORDPRO = "application/vnd_lotus-wordpro";
	public static final String AUDIO__VND_LUCENT_VOICE = "audio/vnd_lucent_voice";
	public static final String AUDIO__VND_NORTEL_VBK = "audio/vnd_nortel_vbk";
	public static final String AUDIO__VND_NUERA_ECELP4800 = "audio/vnd_nuera_ecelp4800";
	public static final String AUDIO__VND_NUERA_ECELP7470 = "audio/vnd_nuera_ecelp7470";
	public static final String AUDIO__VND_QCELP = "audio/vnd_qcelp";
	public static final String VIDEO__VND_RN_REALVIDEO = "video/vnd_rn-realvideo";
	public static final String APPLICATION__VND_MEDIASTATION_CDKEY = "application/vnd_mediastation_cdkey";
	public static final String APPLICATION__VND_MOBIUS_DAF = "application/vnd_Mobius_DAF";
	public static final String APPLICATION__VND_MOBIUS_DIS = "application/vnd_Mobius_DIS";
	public static final String APPLICATION__VND_MOBIUS_MSL = "application/vnd_Mobius_MSL";
	public static final String APPLICATION__VND_MOBIUS_PLC = "application/vnd_Mobius_PLC";
	public static final String APPLICATION__VND_MOBIUS_TXF = "application/vnd_Mobius_TXF";
	/**
	 * This value stops at the bare vnd subtype, which makes it a prefix of every other image/vnd_
	 * value in the class, such as IMAGE__VND_FST. A test written as type.startsWith(IMAGE__VND)
	 * therefore accepts all of them; use equals when only this exact type is meant.
	 */
	public static final String IMAGE__VND = "image/vnd";
	public static final String IMAGE__VND_RN_REALPIX = "image/vnd_rn-realpix";
	public static final String TEXT__VND_IN3D_SPOT = "text/vnd_in3d_spot";
	public static final String TEXT__VND_SUN_J2ME_APP_DESCRIPTOR = "text/vnd_sun_j2me_app-descriptor";
	public static final String TEXT__VND_MS_MEDIAPACKAGE = "text/vnd_ms-mediapackage";
	public static final String AUDIO__VND_EVERAD_PLJ = "audio/vnd_everad_plj";
	public static final String APPLICATION__VND_NOVADIGM_EDM = "application/vnd_novadigm_EDM";
	public static final String APPLICATION__VND_NOVADIGM_EDX = "application/vnd_novadigm_EDX";
	public static final String APPLICATION__VND_NOVADIGM_EXT = "application/vnd_novadigm_EXT";
	public static final String APPLICATION__VND_PG_OSASLI = "application/vnd_pg_osasli";
	public static final String APPLICATION__VND_POWERBUILDER7 = "application/vnd_powerbuilder7";
	public static final String APPLICATION__VND_PREVIEWSYSTEMS_BOX = "application/vnd_previewsystems_box";
	public static final String APPLICATION__VND_PUBLISHARE_DELTA_TREE = "application/vnd_publishare-delta-tree";
	public static final String APPLICATION__VND_RN_REALPLAYER = "application/vnd_rn-realplayer";
	public static final String APPLICATION__VND_RN_REALSYSTEM_RJS = "application/vnd_rn-realsystem-rjs";
	public static final String APPLICATION__VND_RN_REALSYSTEM_RMX = "application/vnd_rn-realsystem-rmx";
	public static final String APPLICATION__VND_RN_RSML = "application/vnd_rn-rsml";
	public static final String APPLICATION__VND_SEEMAIL = "application/vnd_seemail";
	public static final String APPLICATION__VND_SHANA_INFORMED_FORMDATA = "application/vnd_shana_informed_formdata";
	public static final String APPLICATION__VND_SHANA_INFORMED_FORMTEMP = "application/vnd_shana_informed_formtemp";
	public static final String APPLICATION__VND_SHANA_INFORMED_PACKAGE = "application/vnd_shana_informed_package";
	public static final String APPLICATION__VND_SYMBIAN_INSTALL = "application/vnd_symbian_install";
	public static final String APPLICATION__VND_TRISCAPE_MXS = "application/vnd_triscape_mxs";
	public static final String APPLICATION__VND_UFDL = "application/vnd_ufdl";
	public static final String APPLICATION__VND_VCX = "application/vnd_vcx";
	public static final String APPLICATION__VND_VISIO = "application/vnd_visio";
	public static final String APPLICATION__VND_WAP_SIC = "application/vnd_wap_sic";
	public static final String APPLICATION__VND_WAP_WBXML = "application/vnd_wap_wbxml";
	public static final String IMAGE__VND_WAP_WBMP = "image/vnd_wap_wbmp";
	public static final String APPLICATION__VND_WAP_WMLC = "application/vnd_wap_wmlc";
	public static final String APPLICATION__VND_WAP_WMLSCRIPTC = "application/vnd_wap_wmlscriptc";
	public static final String APPLICATION__VND_WEBTURBO = "application/vnd_webturbo";
	public static final String TEXT__VND_WAP_SI = "text/vnd_wap_si";
	public static final String TEXT__VND_WAP_WML = "text/vnd_wap_wml";
	public static final String TEXT__VND_WAP_WMLSCRIPT = "text/vnd_wap_wmlscript";
	public static final String APPLICATION__VND_WT_STF = "application/vnd_wt_stf";
	public static final String APPLICATION__VND_XARA = "application/vnd_xara";
	public static final String APPLICATION__VND_XFDL = "application/vnd_xfdl";
	public static final String TEXT__VND_CURL = "text/vnd_curl";
	public static final String APPLICATION__VND_YELLOWRIVER_CUSTOM_MENU = "application/vnd_yellowriver-custom-menu";
	public static final String AUDIO__VOC = "audio/voc";
	public static final String AUDIO__VOXWARE = "audio/voxware";
	public static final String TEXT__WEBVIEWHTML = "text/webviewhtml";
	/**
	 * The constant name leaves out the X that the value carries, so the x- prefix cannot be seen
	 * from the name alone. Bodies of this type hold name=value pairs joined by & with
	 * percent-encoded characters, the format HTML forms submit. java.net.URLDecoder decodes each
	 * name and value once the body has been split on & and =.
	 */
	public static final String APPLICATION__WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
	/**
	 * The underscore inside pro_eng appears in the name as a second double underscore, the same
	 * marker that stands for the slash elsewhere. Splitting constant names on double underscores
	 * to recover type and subtype would give three pieces here instead of two.
	 */
	public static final String APPLICATION__PRO__ENG = "application/pro_eng";
	public static final String APPLICATION__WORDPERFECT = "application/wordperfect";
	public static final String APPLICATION__WORDPERFECT6_0 = "application/wordperfect6_0";
	public static final String APPLICATION__WORDPERFECT6_1 = "application/wordperfect6_1";
	public static final String APPLICATION__X_123 = "application/x-123";
	public static final String APPLICATION__X_AIM = "application/x-aim";
	public static final String APPLICATION__X_AUTHORWARE_BIN = "application/x-authorware-bin";
	public static final String APPLICATION__X_AUTHORWARE_MAP = "application/x-authorware-map";
	public static final String APPLICATION__X_AUTHORWARE_SEG = "application/x-authorware-seg";
	public static final String APPLICATION__X_BCPIO = "application/x-bcpio";
	public static final String TEXT__X_HDML = "text/x-hdml";
	public static final String APPLICATION__X_BYTECODE_ELISP = "application/x-bytecode_elisp";
	public static final String APPLICATION__X_BZIP = "application/x-bzip";
	public static final String APPLICATION__X_BZIP2 = "application/x-bzip2";
	public static final String APPLICATION__X_DIRECTOR = "application/x-director";
	public static final String APPLICATION__X_DREMACAST_VMS = "application/x-dremacast-vms";
	public static final String APPLICATION__X_DREMACAST_VMS_INFO = "application/x-dremacast-vms-info";
	public static final String APPLICATION__X_DVI = "application/x-dvi";
	public static final String APPLICATION__X_EARTHTIME = "application/x-earthtime";
	public static final String APPLICATION__X_ENTERLICENSE = "application/x-enterlicense";
	public static final String APPLICATION__X_ENVOY = "application/x-envoy";
	public static final String APPLICATION__EXCEL = "application/excel";
	public static final String APPLICATION__X_EPUBLISHER = "application/x-epublisher";
	public static final String APPLICATION__X_EXPANDEDBOOK = "application/x-expandedbook";
	public static final String APPLICATION__X_FAX_MANAGER = "application/x-fax-manager";
	public static final String APPLICATION__X_FAX_MANAGER_JOB = "application/x-fax-manager-job";
	public static final String APPLICATION__X_FRAMEMAKER = "application/x-framemaker";
	public static final String APPLICATION__X_FREELANCE = "application/x-freelance";
	public static final String APPLICATION__X_GPS = "application/x-gps";
	public static final String APPLICATION__X_GSP = "application/x-gsp";
	public static final String APPLICATION__X_GSS = "application/x-gss";
	public static final String APPLICATION__X_GTAR = "application/x-gtar";
	/**
	 * Labels data in the gzip format, which java.util.zip.GZIPInputStream reads from the standard
	 * library. The type describes only the outer compression and says nothing about what the
	 * decompressed bytes contain.
	 */
	public static final String APPLICATION__X_GZIP = "application/x-gzip";
	public static final String APPLICATION__X_HDF = "application/x-hdf";
	public static final String APPLICATION__HYPERSTUDIO = "application/hyperstudio";
	public static final String APPLICATION__X_HTTPD_IMAP = "application/x-httpd-imap";
	public static final String APPLICATION__X_IMA = "application/x-ima";
	public static final String APPLICATION__X_INTERNET_SIGNUP = "application/x-internet-signup";
	public static final String APPLICATION__X_INVENTOR = "application/x-inventor";
	public static final String APPLICATION__X_IP2 = "application/x-ip2";
	public static final String APPLICATION__X_IPSCRIPT = "application/x-ipscript";
	public static final String APPLICATION__X_IPIX = "application/x-ipix";
	/**
	 * A Java archive is a ZIP file that may carry a META-INF/MANIFEST.MF entry. Content labelled
	 * with this type or with APPLICATION__ZIP can therefore be opened with
	 * java.util.jar.JarInputStream or java.util.zip.ZipInputStream.
	 */
	public static final String APPLICATION__X_JAVA_ARCHIVE = "application/x-java-archive";
	/**
	 * Labels compiled class-file bytes, the form that java.lang.ClassLoader.defineClass turns into
	 * a Class.
	 */
	public static final String APPLICATION__X_JAVA_CLASS = "application/x-java-class";
	public static final String APPLICATION__X_JAVA_COMMERCE = "application/x-java-commerce";
	/**
	 * Names the byte stream that java.io.ObjectOutputStream writes and java.io.ObjectInputStream
	 * reads back.
	 */
	public static final String APPLICATION__X_JAVA_SERIALIZED_OBJECT = "application/x-java-serialized-object";
	public static final String APPLICATION__X_KOAN = "application/x-koan";
	public static final String APPLICATION__X_KSH = "application/x-ksh";
	public static final String APPLICATION__X_LATEX = "application/x-latex";
	public static final String APPLICATION__X_LICENSEMGR = "application/x-licensemgr";
	public static final String APPLICATION__X_LOTUS = "application/x-lotus";
	public static final String APPLICATION__X_MATHCAD = "application/x-mathcad";
	public static final String APPLICATION__X_MIX_TRANSFER = "application/x-mix-transfer";
	public static final String APPLICATION__MSACCESS = "application/msaccess";
	public static final String APPLICATION__X_MSBINDER = "application/x-msbinder";
	public static final String APPLICATION__X_MSCARDFILE = "application/x-mscardfile";
	public static final String APPLICATION__X_MSCLIP = "application/x-msclip";
	public static final String APPLICATION__X_MSDOWNLOAD = "application/x-msdownload";
	public static final String APPLICATION__X_MSMEDIAVIEW = "application/x-msmediaview";
	public static final String APPLICATION__X_MSMONEY = "application/x-msmoney";
	public static final String APPLICATION__X_MSPUBLISHER = "application/x-mspublisher";
	public static final String APPLICATION__X_MSSCHEDULE = "application/x-msschedule";
	public static final String APPLICATION__X_MSTERMINAL = "application/x-msterminal";
	public static final String APPLICATION__X_MYSTARS_VIEW = "application/x-mystars-view";
	public static final String APPLICATION__X_NAVI_ANIMATION = "application/x-navi-animation";
	public static final String APPLICATION__X_NAVIDOC = "application/x-navidoc";
	public static final String APPLICATION__X_NAVIMAP = "application/x-navimap";
	public static final String APPLICATION__X_NET_INSTALL = "application/x-NET-Install";
	public static final String APPLICATION__X_NETCDF = "application/x-netcdf";
	public static final String APPLICATION__X_NEWTON_COMPATIBLE_PKG = "application/x-newton-compatible-pkg";
	public static final String APPLICATION__X_NOKIA_9000_COMMUNICATOR_ADD_ON_SOFTWARE = "application/x-nokia-9000-communicator-add-on-software";
	public static final String APPLICATION__X_OMC = "application/x-omc";
	public static final String APPLICATION__X_OMCDATAMAKER = "application/x-omcdatamaker";
	public static final String APPLICATION__X_OMCREGERATOR = "application/x-omcregerator";
	public static final String APPLICATION__X_PAGEMAKER = "application/x-pagemaker";
	public static final String APPLICATION__X_PCL = "application/x-pcl";
	public static final String APPLICATION__X_PIXCLSCRIPT = "application/x-PiXCLscript";
	/**
	 * The PKCS #10 certificate-request type appears twice in this class: here with the x- prefix,
	 * and as APPLICATION__PKCS10 without it. PKCS #12 is split the same way, as
	 * APPLICATION__X_PKCS12 and APPLICATION__PKCS_12, the latter with an extra underscore in its
	 * name. Each pair holds two different strings, so lookups must list both members.
	 */
	public static final String APPLICATION__X_PKCS10 = "application/x-pkcs10";
	public static final String APPLICATION__X_PKCS12 = "application/x-pkcs12";
	public static final String APPLICATION__X_PKCS7_CERTIFICATES = "application/x-pkcs7-certificates";
	public static final String APPLICATION__X_PKCS7_CERTREQRESP = "application/x-pkcs7-certreqresp";
	/**
	 * Counterpart of APPLICATION__PKCS7_SIGNATURE, which omits the x- prefix; a check that should
	 * accept both labels needs both constants.
	 */
	public static final String APPLICATION__X_PKCS7_SIGNATURE = "application/x-pkcs7-signature";
	public static final String APPLICATION__X_PN_REALAUDIO = "application/x-pn-realaudio";
	public static final String APPLICATION__X_PROJECT = "application/x-project";
	public static final String APPLICATION__X_QPRO = "application/x-qpro";
	public static final String APPLICATION__X_SHOCKWAVE_FLASH = "application/x-shockwave-flash";
	public static final String APPLICATION__X_SPRITE = "application/x-sprite";
	public static final String APPLICATION__X_STUFFIT = "application/x-stuffit";
	public static final String APPLICATION__X_TAR = "application/x-tar";
	public static final String APPLICATION__X_TBOOK = "application/x-tbook";
	public static final String APPLICATION__X_TEX = "application/x-tex";
	public static final String APPLICATION__X_TEXINFO = "application/x-texinfo";
	/**
	 * APPLICATION__X_TROFF is a prefix of the three values that follow it. For a received
	 * application/x-troff-ms, startsWith(APPLICATION__X_TROFF) is true and
	 * equals(APPLICATION__X_TROFF) is false, so use equals when the plain troff type must be told
	 * apart from its -man, -me and -ms forms.
	 */
	public static final String APPLICATION__X_TROFF = "application/x-troff";
	public static final String APPLICATION__X_TROFF_MAN = "application/x-troff-man";
	public static final String APPLICATION__X_TROFF_ME = "application/x-troff-me";
	public static final String APPLICATION__X_TROFF_MS = "application/x-troff-ms";
	public static final String MULTIPART__X_USTAR = "multipart/x-ustar";
	public static final String APPLICATION__X_WAIS_SOURCE = "application/x-wais-source";
	public static final String APPLICATION__X_WINGZ = "application/x-wingz";
	public static final String APPLICATION__X_WINTALK = "application/x-wintalk";
	public static final String APPLICATION__X_WORLD = "application/x-world";
	public static final String X_WORLD__X_VRT = "x-world/x-vrt";
	public static final String AUDIO__X_AIFF = "audio/x-aiff";
	public static final String AUDIO__X_GSM = "audio/x-gsm";
	public static final String IMAGE__X_ICON = "image/x-icon";
	public static final String IMAGE__CIS_COD = "image/cis-cod";
	public static final String IMAGE__IEF = "image/ief";
	/**
	 * javax.imageio.ImageIO.getImageReadersByMIMEType accepts this value to find a JPEG reader in
	 * a standard JDK, and IMAGE__PNG, IMAGE__GIF and IMAGE__BMP can be passed the same way.
	 */
	public static final String IMAGE__JPEG = "image/jpeg";
	public static final String IMAGE__CMU_RASTER = "image/cmu-raster";
	public static final String IMAGE__PNG = "image/png";
	public static final String IMAGE__X_PORTABLE_ANYMAP = "image/x-portable-anymap";
	public static final String IMAGE__X_PORTABLE_BITMAP = "image/x-portable-bitmap";
	public static final String IMAGE__X_PORTABLE_GRAYMAP = "image/x-portable-graymap";
	public static final String IMAGE__X_PORTABLE_PIXMAP = "image/x-portable-pixmap";
	public static final String VIDEO__X_SGI_MOVIE = "video/x-sgi-movie";
	public static final String APPLICATION__X_SV4CPIO = "application/x-sv4cpio";
	public static final String APPLICATION__X_SV4CRC = "application/x-sv4crc";
	public static final String AUDIO__X_AU = "audio/x-au";
	/**
	 * Shares its subtype with VIDEO__X_MPEG2 on the next line, and only the top-level part
	 * differs. The same holds for AUDIO__MPEG and VIDEO__MPEG, so code that inspects only the
	 * subtype would treat the audio and video forms alike.
	 */
	public static final String AUDIO__X_MPEG2 = "audio/x-mpeg2";
	public static final String VIDEO__X_MPEG2 = "video/x-mpeg2";
	/**
	 * ZIP archives can be read with java.util.zip.ZipInputStream, or with java.util.zip.ZipFile
	 * when the data is a file on disk.
	 */
	public static final String APPLICATION__ZIP = "application/zip";
	public static final String AUDIO__MPEG = "audio/mpeg";
	public static final String VIDEO__MPEG = "video/mpeg";
	/**
	 * These seven values share the x-lml top-level type, so the group can be recognised with
	 * type.startsWith("x-lml/"). X_LML__X_GPS and APPLICATION__X_GPS have the same subtype under
	 * different top-level types and are not equal.
	 */
	public static final String X_LML__X_LML = "x-lml/x-lml";
	public static final String X_LML__X_LAK = "x-lml/x-lak";
	public static final String X_LML__X_GDB = "x-lml/x-gdb";
	public static final String X_LML__X_NDB = "x-lml/x-ndb";
	public static final String X_LML__X_EVM = "x-lml/x-evm";
	public static final String X_LML__X_GPS = "x-lml/x-gps";
	public static final String X_LML__X_LMLPACK = "x-lml/x-lmlpack";
	public static final String TEXT__SGML = "text/sgml";
	/**
	 * The constants carry no parameters, while a Content-Type header often does. For the header
	 * value text/plain; charset=UTF-8, cutting at the first semicolon and trimming gives
	 * text/plain, which then equals TEXT__PLAIN; comparing the whole header string would fail.
	 * When writing a header, note that RFC 2046 gives text types US-ASCII as the default charset,
	 * so any other encoding must be appended, as in TEXT__PLAIN + "; charset=UTF-8".
	 */
	public static final String TEXT__PLAIN = "text/plain";
	public static final String TEXT__RICHTEXT = "text/richtext";
	public static final String TEXT__X_SETEXT = "text/x-setext";
	public static final String TEXT__CSS = "text/css";
	public static final String IMAGE__TIFF = "image/tiff";
	public static final String IMAGE__X_NIFF = "image/x-niff";
	public static final String IMAGE__BMP = "image/bmp";
	public static final String IMAGE__X_CMX = "image/x-cmx";
	/**
	 * Labels text in which each line is a record whose fields are separated by tab characters, so
	 * a reader can split each line on '\t'.
	 */
	public static final String TEXT__TAB_SEPARATED_VALUES = "text/tab-separated-values";
	public static final String AUDIO__X_PN_REALAUDIO = "audio/x-pn-realaudio";
	public static final String IMAGE__X_RGB = "image/x-rgb";
	public static final String WWW__MIME = "www/mime";
	public static final String AUDIO__S3M = "audio/s3m";
	public static final String AUDIO__XM = "audio/xm";
	public static final String AUDIO__X_PSID = "audio/x-psid";
	public static final String APPLICATION__X_BSH = "application/x-bsh";
	/**
	 * APPLICATION__X_SH is a prefix of APPLICATION__X_SHAR on the next line, and also of
	 * application/x-shockwave-flash and application/x-showcase. For a received application/x-shar,
	 * startsWith(APPLICATION__X_SH) returns true, so only equals separates this type from those
	 * others.
	 */
	public static final String APPLICATION__X_SH = "application/x-sh";
	public static final String APPLICATION__X_SHAR = "application/x-shar";
	public static final String TEXT__X_SCRIPT_CSH = "text/x-script_csh";
	public static final String TEXT__X_SCRIPT_ELISP = "text/x-script_elisp";
	public static final String TEXT__X_SCRIPT_LISP = "text/x-script_lisp";
	public static final String TEXT__X_SCRIPT_PERL = "text/x-script_perl";
	public static final String TEXT__X_SCRIPT_PERL_MODULE = "text/x-script_perl-module";
	public static final String TEXT__X_SCRIPT_PHYTON = "text/x-script_phyton";
	public static final String TEXT__X_SCRIPT_SCHEME = "text/x-script_scheme";
	public static final String TEXT__X_SCRIPT_TCL = "text/x-script_tcl";
	public static final String TEXT__X_SCRIPT_TCSH = "text/x-script_tcsh";
	public static final String TEXT__X_SCRIPT_ZSH = "text/x-script_zsh";
	public static final String TEXT__ASP = "text/asp";
	public static final String TEXT__PASCAL = "text/pascal";
	/**
	 * Ends just before the underscore that each text/x-script_ value continues with, so this value
	 * is their common prefix. A prefix test on it matches TEXT__X_SCRIPT_PERL, TEXT__X_SCRIPT_TCL
	 * and the rest. TEXT__X_SCRIPT_PERL is in turn a prefix of TEXT__X_SCRIPT_PERL_MODULE.
	 */
	public static final String TEXT__X_SCRIPT = "text/x-script";
	public static final String TEXT__X_SCRIPT_REXX = "text/x-script_rexx";
	public static final String TEXT__X_PASCAL = "text/x-pascal";
	public static final String TEXT__X_SERVER_PARSED_HTML = "text/x-server-parsed-html";
	public static final String APPLICATION__X_WXL = "application/x-wxl";
	public static final String VIDEO__DL = "video/dl";
	public static final String VIDEO__GL = "video/gl";
	public static final String APPLICATION__X_COMPRESS = "application/x-compress";
	public static final String APPLICATION__MARC = "application/marc";
	public static final String APPLICATION__ODA = "application/oda";
	public static final String APPLICATION__PGP_ENCRYPTED = "application/pgp-encrypted";
	public static final String APPLICATION__PDF = "application/pdf";
	public static final String APPLICATION__FUTURESPLASH = "application/futuresplash";
	public static final String APPLICATION__DRAFTING = "application/drafting";
	public static final String APPLICATION__INF = "application/inf";
	public static final String APPLICATION__MAC_COMPACTPRO = "application/mac-compactpro";
	public static final String APPLICATION__OCSP_REQUEST = "application/ocsp-request";
	public static final String APPLICATION__OCSP_RESPONSE = "application/ocsp-response";
	public static final String APPLICATION__VDA = "application/vda";
	public static final String MODEL__VRML = "model/vrml";
	public static final String I_WORLD__I_VRML = "i-world/i-vrml";
	public static final String IMAGE__NAPLPS = "image/naplps";
	public static final String IMAGE__FIF = "image/fif";
	public static final String APPLICATION__STEP = "application/step";
	public static final String APPLICATION__BLD = "application/bld";
	public static final String APPLICATION__BOOK = "application/book";
	public static final String IMAGE__JUTVISION = "image/jutvision";
	public static final String IMAGE__SVH = "image/svh";
	public static final String IMAGE__IFS = "image/ifs";
	public static final String APPLICATION__SLA = "application/sla";
	public static final String APPLICATION__METASTREAM = "application/metastream";
	public static final String IMAGE__VASA = "image/vasa";
	/**
	 * RFC 2483 defines this as a list of URIs, one per line with CRLF line breaks, in which lines
	 * starting with # are comments to be skipped when reading the list.
	 */
	public static final String TEXT__URI_LIST = "text/uri-list";
	public static final String APPLICATION__IGES = "application/iges";
	public static final String APPLICATION__RAR = "application/rar";
	public static final String APPLICATION__PKCS_CRL = "application/pkcs-crl";
	public static final String APPLICATION__PKCS_12 = "application/pkcs-12";
	public static final String APPLICATION__PKIXCMP = "application/pkixcmp";
	public static final String APPLICATION__PRS_CWW = "application/prs_cww";
	public static final String APPLICATION__PRS_NPREND = "application/prs_nprend";
	public static final String IMAGE__PRS_BTIF = "image/prs_btif";
	public static final String IMAGE__PRS_PTI = "image/prs_pti";
	public static final String AUDIO__PRS_SID = "audio/prs_sid";
	public static final String PALEOVU__X_PV = "paleovu/x-pv";
	public static final String APPLICATION__VND_MS_PROJECT = "application/vnd_ms-project";
	public static final String APPLICATION__RINGING_TONES = "application/ringing-tones";
	public static final String TEXT__PRS_LINES_TAG = "text/prs_lines_tag";
	public static final String APPLICATION__RTF = "application/rtf";
	/**
	 * audio/mid is a prefix of AUDIO__MIDI, declared later as audio/midi, so
	 * startsWith(AUDIO__MID) accepts both while equals accepts only one.
	 * javax.sound.midi.MidiSystem.getSequence reads standard MIDI files whichever of the two
	 * labels came with them.
	 */
	public static final String AUDIO__MID = "audio/mid";
	public static final String X_PLUGIN__X_TALKER = "x-plugin/x-talker";
	public static final String TEXT__X_FORTRAN = "text/x-fortran";
	/**
	 * This value is short enough to be a prefix of TEXT__X_COMPONENT, so for a received
	 * text/x-component, startsWith(TEXT__X_C) is true. Extract the subtype and compare with equals
	 * to keep the two apart.
	 */
	public static final String TEXT__X_C = "text/x-c";
	public static final String TEXT__X_JAVA_SOURCE = "text/x-java-source";
	public static final String APPLICATION__X_JAVASCRIPT = "application/x-javascript";
	public static final String AUDIO__X_LIVEAUDIO = "audio/x-liveaudio";
	public static final String TEXT__SCRIPTLET = "text/scriptlet";
	public static final String X_WORLD__X_3DMF = "x-world/x-3dmf";
	public static final String APPLICATION__VOCALTEC_MEDIA_DESC = "application/vocaltec-media-desc";
	public static final String APPLICATION__VOCALTEC_MEDIA_FILE = "application/vocaltec-media-file";
	public static final String AUDIO__MAKE = "audio/make";
	public static final String IMAGE__PICT = "image/pict";
	public static final String AUDIO__X_TWINVQ_PLUGIN = "audio/x-twinvq-plugin";
	public static final String VIDEO__VIVO = "video/vivo";
	public static final String VIDEO__ISIVIDEO = "video/isivideo";
	public static final String APPLICATION__SET = "application/set";
	public static final String IMAGE__WAVELET = "image/wavelet";
	public static final String AUDIO__X_PAT = "audio/x-pat";
	/**
	 * javax.sound.sampled.AudioSystem.getAudioInputStream can decode WAVE data labelled with this
	 * type, and AudioSystem.getAudioFileFormat reports the sample rate and channel count before
	 * any decoding.
	 */
	public static final String AUDIO__WAV = "audio/wav";
	public static final String APPLICATION__PICS_RULES = "application/pics-rules";
	public static final String VIDEO__VDO = "video/vdo";
	public static final String WORKBOOK__FORMULAONE = "workbook/formulaone";
	public static final String APPLICATION__BINHEX = "application/binhex";
	public static final String APPLICATION__LOTUS = "application/lotus";
	public static final String APPLICATION__WINHLP = "application/winhlp";
	public static final String TEXT__NLS = "text/nls";
	/**
	 * RFC 2046 requires a boundary parameter on every multipart type, and this constant does not
	 * include one. A header is built as MULTIPART__RELATED + "; boundary=" + delimiter, where the
	 * delimiter must not occur inside any body part. The standard for this subtype also expects a
	 * type parameter that names the type of the root part.
	 */
	public static final String MULTIPART__RELATED = "multipart/related";
	/**
	 * Used for machine-readable reports, and its standard adds a required report-type parameter
	 * beside the boundary. A disposition report, for example, carries
	 * report-type=disposition-notification and contains a MESSAGE__DISPOSITION_NOTIFICATION part.
	 */
	public static final String MULTIPART__REPORT = "multipart/report";
	/**
	 * A signed multipart body has exactly two parts, the content and its signature. The header
	 * must carry protocol and micalg parameters as well as the boundary. For an S/MIME signature
	 * the protocol value is application/pkcs7-signature, which is the value of
	 * APPLICATION__PKCS7_SIGNATURE.
	 */
	public static final String MULTIPART__SIGNED = "multipart/signed";
	public static final String AUDIO__MOD = "audio/mod";
	public static final String APPLICATION__ANDREW_INSET = "application/andrew-inset";
	public static final String AUDIO__TSP_AUDIO = "audio/tsp-audio";
	/**
	 * Like other text types, HTML takes a charset parameter. A header written as
	 * text/html;charset=ISO-8859-1, with no space before charset, still reduces to this value once
	 * it is cut at the semicolon and trimmed.
	 */
	public static final String TEXT__HTML = "text/html";
	public static final String AUDIO__TSPLAYER = "audio/tsplayer";
	public static final String VIDEO__VOSAIC = "video/vosaic";
	/**
	 * The registered type for MP3 data is audio/mpeg, held in AUDIO__MPEG, yet this value also
	 * appears in practice. The strings differ, so code recognising MP3 content should compare
	 * against both.
	 */
	public static final String AUDIO__MP3 = "audio/mp3";
	public static final String AUDIO__MIDI = "audio/midi";
	public static final String VIDEO__QUICKTIME = "video/quicktime";
	public static final String APPLICATION__TOC = "application/toc";

	public static final String APPLICATION__X_ROCKETBOOK = "application/x-rocketbook";
	public static final String APPLICATION__BASE64 = "application/base64";
	public static final String APPLICATION__FILE_MIRROR_LIST = "application/file-mirror-list";
	public static final String VIDEO__WAVELET = "video/wavelet";
	public static final String IMAGE__X_XPIXMAP = "image/x-xpixmap";
	public static final String IMAGE__X_PCX = "image/x-pcx";
	public static final String IMAGE__X_XBITMAP = "image/x-xbitmap";

	public static final String APPLICATION__X_IPHONE = "application/x-iphone";
	public static final String TEXT__X_AUDIOSOFT_INTRA = "text/x-audiosoft-intra";
	
	public static final String MAGNUS_INTERNAL__CGI = "magnus-internal/cgi";

	public static final String VIDEO__X_MS_WVX = "video/x-ms-wvx";
	public static final String VIDEO__X_MS_WMX = "video/x-ms-wmx";

	public static final String TEXT__X_COMPONENT = "text/x-component";

	public static final String APPLICAITON__X_DOWNLOAD = "applicaiton/x-download";
	public static final String APPLICATION__AUTOCAD = "application/autocad";
	public static final String APPLICATION__BLD2 = "application/bld2";
	public static final String APPLICATION__BSI_GTP = "application/bsi-gtp";
	public static final String APPLICATION__CLARISCAD = "application/clariscad";
	public static final String APPLICATION__COMMONGROUND = "application/commonground";
	public static final String APPLICATION__E_SCORE = "application/e-score";
	public static final String APPLICATION__ENVOY = "application/envoy";
	public static final String APPLICATION__FASTMAN = "application/fastman";
	public static final String APPLICATION__FILEMAKER5 = "application/filemaker5";
	public static final String APPLICATION__FONT_TDPFR = "application/font-tdpfr";
	public static final String APPLICATION__FREELOADER = "application/freeloader";
	public static final String APPLICATION__GROUPWISE = "application/groupwise";
	public static final String APPLICATION__I_DEAS = "application/i-deas";
	public static final String APPLICATION__IMMEDIA = "application/immedia";
	public static final String APPLICATION__JWC = "application/jwc";
	public static final String APPLICATION__LGH = "application/lgh";
	public static final String APPLICATION__LISTENUP = "application/listenup";
	public static final String APPLICATION__MATHEMATICA = "application/mathematica";
	public static final String APPLICATION__MIME = "application/mime";
	public static final String APPLICATION__ML5 = "application/ml5";
	public static final String APPLICATION__MSPOWERPOINT = "application/mspowerpoint";
	public static final String APPLICATION__MSWORD = "application/msword";
	public static final String APPLICATION__MSWRITE = "application/mswrite";
	public static final String APPLICATION__NETMC = "application/netmc";
	public static final String APPLICATION__PKCS10 = "application/pkcs10";
	public static final String APPLICATION__PKCS7_SIGNATURE = "application/pkcs7-signature";
	public static final String APPLICATION__PRESENTATIONS = "application/presentations";
	/**
	 * Session Description Protocol text, made of lines of the form letter=value with one field per
	 * line, as exchanged during SIP and RTSP session setup.
	 */
	public static final String APPLICATION__SDP = "application/sdp";
	public static final String APPLICATION__SMIL = "application/smil";
	public static final String APPLICATION__SOLIDS = "application/solids";
	public static final String APPLICATION__SOUNDER = "application/sounder";
	public static final String APPLICATION__STREAMINGMEDIA = "application/streamingmedia";
	public static final String APPLICATION__STUDIOM = "application/studiom";
	public static final String APPLICATION__T_TIME = "application/t-time";
	public static final String APPLICATION__TIMBUKTU = "application/timbuktu";
	public static final String APPLICATION__TOOLBOOK = "application/toolbook";
	public static final String APPLICATION__VIS5D = "application/vis5d";
	public static final String APPLICATION__VND_MS_PKI_CERTSTORE = "application/vnd_ms-pki_certstore";
	public static final String APPLICATION__VND_MS_PKI_PKO = "application/vnd_ms-pki_pko";
	public static final String APPLICATION__VND_MS_PKI_SECCAT = "application/vnd_ms-pki_seccat";
	public static final String APPLICATION__VND_MS_POWERPOINT = "application/vnd_ms-powerpoint";
	public static final String APPLICATION__VND_MUSICIAN = "application/vnd_musician";
	public static final String APPLICATION__VND_NOBLENET_DIRECTORY = "application/vnd_noblenet-directory";
	public static final String APPLICATION__VND_NOBLENET_SEALER = "application/vnd_noblenet-sealer";
	public static final String APPLICATION__VND_NOBLENET_WEB = "application/vnd_noblenet-web";
	public static final String APPLICATION__VND_NOKIA_CONFIGURATION_MESSAGE = "application/vnd_nokia_configuration-message";
	public static final String APPLICATION__VND_TRUEAPP = "application/vnd_trueapp";
	public static final String APPLICATION__X_ANNOTATOR = "application/x-annotator";
	public static final String APPLICATION__X_ATT_A2BMUSIC = "application/x-att-a2bmusic";
	public static final String APPLICATION__X_ATT_A2BMUSIC_PU = "application/x-att-a2bmusic-pu";
	public static final String APPLICATION__X_CDLINK = "application/x-cdlink";
	public static final String APPLICATION__X_CHAT = "application/x-chat";
	public static final String APPLICATION__X_CHESS_PGN = "application/x-chess-pgn";
	public static final String APPLICATION__X_CNC = "application/x-cnc";
	public static final String APPLICATION__X_CNET_VSL = "application/x-cnet-vsl";
	public static final String APPLICATION__X_COCOA = "application/x-cocoa";
	public static final String APPLICATION__X_CONFERENCE = "application/x-conference";
	public static final String APPLICATION__X_CPIO = "application/x-cpio";
	public static final String APPLICATION__X_CPRPLAYER = "application/x-cprplayer";
	public static final String APPLICATION__X_CROSSWORD = "application/x-crossword";
	public static final String APPLICATION__X_DEEPV = "application/x-deepv";
	public static final String APPLICATION__X_DIGITALLOCA = "application/x-digitalloca";
	public static final String APPLICATION__X_HELPFILE = "application/x-helpfile";
	public static final String APPLICATION__X_INSIGHT = "application/x-insight";
	public static final String APPLICATION__X_INSTALL = "application/x-install";
	public static final String APPLICATION__X_LIVESCREEN = "application/x-livescreen";
	public static final String APPLICATION__X_MAGIC_CAP_PACKAGE_1_0 = "application/x-magic-cap-package-1_0";
	public static final String APPLICATION__X_MAILFOLDER = "application/x-mailfolder";
	public static final String APPLICATION__X_MAPSERVER = "application/x-mapserver";
	public static final String APPLICATION__X_MASCOT = "application/x-mascot";
	public static final String APPLICATION__X_MIF = "application/x-mif";
	public static final String APPLICATION__X_MOCHA = "application/x-mocha";
	public static final String APPLICATION__X_NETFPX = "application/x-netfpx";
	public static final String APPLICATION__X_NS_PROXY_AUTOCONFIG = "application/x-ns-proxy-autoconfig";
	public static final String APPLICATION__X_ONLIVE = "application/x-onlive";
	public static final String APPLICATION__X_PAN = "application/x-pan";
	public static final String APPLICATION__X_PKCS7_MIME = "application/x-pkcs7-mime";
	public static final String APPLICATION__X_RICHLINK = "application/x-richlink";
	public static final String APPLICATION__X_RTSL = "application/x-rtsl";
	public static final String APPLICATION__X_SALSA = "application/x-salsa";
	public static final String APPLICATION__X_SCREAM = "application/x-scream";
	public static final String APPLICATION__X_SEELOGO = "application/x-seelogo";
	public static final String APPLICATION__X_SGI_LPR = "application/x-sgi-lpr";
	public static final String APPLICATION__X_SHOWCASE = "application/x-showcase";
	public static final String APPLICATION__X_SPT = "application/x-spt";
	public static final String APPLICATION__X_TARDIST = "application/x-tardist";
	public static final String APPLICATION__X_TIMBUKTU = "application/x-timbuktu";
	public static final String APPLICATION__X_TKINED = "application/x-tkined";
	public static final String APPLICATION__X_TVML = "application/x-tvml";
	public static final String APPLICATION__X_URL_LIST = "application/x-url-list";
	public static final String APPLICATION__X_VISIO = "application/x-visio";
	public static final String APPLICATION__X_VND_AUDIOEXPLOSION_MZZ = "application/x-vnd_AudioExplosion_mzz";
	public static final String APPLICATION__X_VND_LS_XPIX = "application/x-vnd_ls-xpix";
	public static final String APPLICATION__X_WEBSHOTS = "application/x-webshots";
	/**
	 * java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate parses
	 * certificates labelled with this type or with APPLICATION__X_X509_USER_CERT, and it accepts
	 * either DER bytes or PEM text.
	 */
	public static final String APPLICATION__X_X509_CA_CERT = "application/x-x509-ca-cert";
	public static final String APPLICATION__X_X509_USER_CERT = "application/x-x509-user-cert";
	public static final String APPLICATION__X_XDMA = "application/x-xdma";
	public static final String APPLICATION__X_YUMEKARA = "application/x-yumekara";
	public static final String APPLICATION__X_ZAURUS_ZAC = "application/x-zaurus-zac";
	public static final String APPLICATION__X_ZTARDIST = "application/x-ztardist";
	public static final String AUDIO__MPEGURL = "audio/mpegurl";
	public static final String AUDIO__MSS = "audio/mss";
	public static final String AUDIO__NSPAUDIO = "audio/nspaudio";
	public static final String AUDIO__X_EPAC = "audio/x-epac";
	public static final String AUDIO__X_JAM = "audio/x-jam";
	public static final String AUDIO__X_MIO = "audio/x-mio";
	public static final String AUDIO__X_MOD = "audio/x-mod";
	public static final String AUDIO__X_MPEGURL = "audio/x-mpegurl";
	public static final String AUDIO__X_MS_WAX = "audio/x-ms-wax";
	public static final String AUDIO__X_MS_WMA = "audio/x-ms-wma";
	public static final String AUDIO__X_STR = "audio/x-str";
	public static final String AUDIO__X_TWINVQ = "audio/x-twinvq";
	public static final String AUDIO__X_VND_AUDIOEXPLOSION_MJUICEMEDIAFILE = "audio/x-vnd_AudioExplosion_MjuiceMediaFile";
	/**
	 * Starts the run of 24 values under the chemical top-level type, which a prefix test on
	 * "chemical/" recognises as one group. Within the group, CHEMICAL__X_MACROMODEL is itself a
	 * prefix of CHEMICAL__X_MACROMODEL_INPUT.
	 */
	public static final String CHEMICAL__X_CHEM3D = "chemical/x-chem3d";
	public static final String CHEMICAL__X_CHEMDRAW = "chemical/x-chemdraw";
	public static final String CHEMICAL__X_CIF = "chemical/x-cif";
	public static final String CHEMICAL__X_CMDF = "chemical/x-cmdf";
	public static final String CHEMICAL__X_CML = "chemical/x-cml";
	public static final String CHEMICAL__X_CSML = "chemical/x-csml";
	public static final String CHEMICAL__X_EMBL_DL_NUCLEOTIDE = "chemical/x-embl-dl-nucleotide";
	public static final String CHEMICAL__X_GAUSSIAN_CUBE = "chemical/x-gaussian-cube";
	public static final String CHEMICAL__X_GAUSSIAN_INPUT = "chemical/x-gaussian-input";
	public static final String CHEMICAL__X_ISOSTAR = "chemical/x-isostar";
	public static final String CHEMICAL__X_JCAMP_DX = "chemical/x-jcamp-dx";
	public static final String CHEMICAL__X_KINEMAGE = "chemical/x-kinemage";
	public static final String CHEMICAL__X_MACMOLECULE = "chemical/x-macmolecule";
	public static final String CHEMICAL__X_MACROMODEL = "chemical/x-macromodel";
	public static final String CHEMICAL__X_MACROMODEL_INPUT = "chemical/x-macromodel-input";
	public static final String CHEMICAL__X_MDL_ISIS = "chemical/x-mdl-isis";
	public static final String CHEMICAL__X_MDL_MOLFILE = "chemical/x-mdl-molfile";
	public static final String CHEMICAL__X_MDL_RXN = "chemical/x-mdl-rxn";
	public static final String CHEMICAL__X_MDL_TGF = "chemical/x-mdl-tgf";
	public static final String CHEMICAL__X_MOPAC_INPUT = "chemical/x-mopac-input";
	public static final String CHEMICAL__X_PDB = "chemical/x-pdb";
	public static final String CHEMICAL__X_SMD = "chemical/x-smd";
	public static final String CHEMICAL__X_SYNOPSYS_ACCORD = "chemical/x-synopsys-accord";
	public static final String CHEMICAL__X_XYZ = "chemical/x-xyz";
	public static final String DRAWING__X_DWF = "drawing/x-dwf";
	/**
	 * A second bitmap label beside IMAGE__BMP (image/bmp). The strings differ, so handling both
	 * labels requires both constants.
	 */
	public static final String IMAGE__BITMAP = "image/bitmap";
	public static final String IMAGE__CGM = "image/cgm";
	public static final String IMAGE__FLORIAN = "image/florian";
	public static final String IMAGE__G3FAX = "image/g3fax";
	public static final String IMAGE__SVG_XML = "image/svg-xml";
	public static final String IMAGE__VND_RN_REALFLASH = "image/vnd_rn-realflash";
	public static final String IMAGE__X_CALS = "image/x-cals";
	public static final String IMAGE__X_DCX = "image/x-dcx";
	public static final String IMAGE__X_DXF = "image/x-dxf";
	public static final String IMAGE__X_EPOC_MBM = "image/x-epoc-mbm";
	public static final String IMAGE__X_FPX = "image/x-fpx";
	public static final String IMAGE__X_FREEHAND = "image/x-freehand";
	public static final String IMAGE__X_JG = "image/x-jg";
	public static final String IMAGE__X_JPS = "image/x-jps";
	public static final String IMAGE__X_OTA_BITMAP = "image/x-ota-bitmap";
	public static final String IMAGE__X_PDA = "image/x-pda";
	public static final String IMAGE__X_PHOTO_CD = "image/x-photo-cd";
	public static final String IMAGE__X_PICT = "image/x-pict";
	public static final String IMAGE__X_QUICKTIME = "image/x-quicktime";
	public static final String IMAGE__X_WMF = "image/x-wmf";
	public static final String IMAGE__X_XWD = "image/x-xwd";
	/**
	 * Holds a disposition notification, a body part that reports what happened to a delivered
	 * message, and it normally travels inside a MULTIPART__REPORT container.
	 */
	public static final String MESSAGE__DISPOSITION_NOTIFICATION = "message/disposition-notification";
	public static final String MODEL__IGES = "model/iges";
	public static final String MODEL__MESH = "model/mesh";
	public static final String MODEL__VND_GDL = "model/vnd_gdl";
	public static final String MODEL__VND_GTW = "model/vnd_gtw";
	public static final String MODEL__VND_VTU = "model/vnd_vtu";
	public static final String MODEL__X_POV = "model/x-pov";
	/**
	 * Unlike every other field, this value has no slash and no subtype, so equals matches only the
	 * bare string multipart and never a full value such as multipart/related. It fits a top-level
	 * check such as type.startsWith(MULTIPART + "/"), which accepts MULTIPART__RELATED,
	 * MULTIPART__REPORT, MULTIPART__SIGNED and MULTIPART__X_USTAR.
	 */
	public static final String MULTIPART = "multipart";
	public static final String TEXT__VND_RN_REALTEXT3D = "text/vnd_rn-realtext3d";
	public static final String TEXT__X_ASM = "text/x-asm";
	public static final String TEXT__X_MRML = "text/x-mrml";
	public static final String TEXT__X_UIL = "text/x-uil";
	public static final String TEXT__X_UUENCODE = "text/x-uuencode";
	/**
	 * Another mixed-case value: a received text/x-vcalendar does not match it under equals, while
	 * equalsIgnoreCase returns true.
	 */
	public static final String TEXT__X_VCALENDAR = "text/x-vCalendar";
	public static final String TEXT__X_VCARD = "text/x-vcard";
	public static final String TEXT__XML = "text/xml";
	public static final String TEXT__XSL = "text/xsl";
	public static final String TEXT__XUL = "text/xul";
	public static final String VIDEO__X_AMT_DEMORUN = "video/x-amt-demorun";
	public static final String VIDEO__X_AMT_SHOWRUN = "video/x-amt-showrun";
	public static final String VIDEO__X_ATOMIC3D_FEATURE = "video/x-atomic3d-feature";
	public static final String VIDEO__X_DV = "video/x-dv";
	public static final String VIDEO__X_ISVIDEO = "video/x-isvideo";
	public static final String VIDEO__X_IVF = "video/x-ivf";
	public static final String VIDEO__X_MNG = "video/x-mng";
	public static final String VIDEO__X_MOTION_JPEG = "video/x-motion-jpeg";
	public static final String VIDEO__X_MPEG_SYSTEM = "video/x-mpeg-system";
	public static final String VIDEO__X_MS_ASF = "video/x-ms-asf";
	public static final String VIDEO__X_MS_WMV = "video/x-ms-wmv";
	public static final String VIDEO__X_QTC = "video/x-qtc";
	public static final String VIDEO__X_RAD_SCREENPLAY = "video/x-rad-screenplay";
	public static final String X_WORLD__X_VREAM = "x-world/x-vream";
	/**
	 * Several values here use top-level types other than text, image, audio, video, application,
	 * multipart and message, the seven defined in RFC 2046. Examples are xgl here, x-world,
	 * chemical, drawing, workbook, paleovu, i-world, x-plugin, www and magnus-internal. Code that
	 * switches on the part before the slash therefore needs a default branch to reach them.
	 */
	public static final String XGL__DRAWING = "xgl/drawing";

}
