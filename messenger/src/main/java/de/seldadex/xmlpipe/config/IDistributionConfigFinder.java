package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.listener.ebxml2.BaseEbXml2Service;
import de.seldadex.xmlpipe.listener.ebxml2.MessengerService;
import de.seldadex.xmlpipe.messenger.filter.CompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.ContentRuleFilter;
import de.seldadex.xmlpipe.messenger.filter.DecompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.DecryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.EncryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureCreationFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureVerificationFilter;
import de.seldadex.xmlpipe.messenger.filter.ValidationFilter;
import de.seldadex.xmlpipe.messenger.filter.XmlModificationFilter;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;

/**
 * Custom properties files come in pairs: a default file name and a manifest attribute for the same
 * topic. Hibernate has only a file name.
 */
public interface IDistributionConfigFinder {

	public static final String CUSTOM_PARTY_ID_TYPES_PROPERTIES_FILE = "partyIDTypes.properties";

	public static final String MANIFEST_ATTRIBUTE_PARTY_ID_TYPES_PROPERTIES_FILE = "Party-Id-Types-Properties-File";

	public static final String PARTY_ID_TYPE_URI = "URI";
	public static final String PARTY_ID_TYPE_AS2 = "AS2-Name";
	public static final String PARTY_ID_TYPE_AS3 = "AS3-Name";
	public static final String PARTY_ID_TYPE_EMAIL = "E-Mail";

	public static final String CUSTOM_PIPELINES_PROPERTIES_FILE = "messengerPipelines.properties";

	public static final String MANIFEST_ATTRIBUTE_PIPELINES_PROPERTIES_FILE = "Pipelines-Properties-File";

	/**
	 * ID of the default pipeline; the two arrays below list its filters.
	 */
	static final String DEFAULT_PIPLINE_ID = "Messenger 2.1";
	/**
	 * Filter class names in order. The inbound order undoes the outbound one: outbound signs, then
	 * compresses, then encrypts, so inbound must decrypt and decompress before it verifies the
	 * signature. XML modification runs first outbound and last inbound. Reordering one side
	 * without the other breaks this pairing.
	 */
	public static final String[] DEFAULT_INBOUND_PIPE = {DecryptionFilter.class.getCanonicalName(), DecompressionFilter.class.getCanonicalName(),
	                                                     SignatureVerificationFilter.class.getCanonicalName(), ValidationFilter.class.getCanonicalName(),
	                                                     ContentRuleFilter.class.getCanonicalName(), XmlModificationFilter.class.getCanonicalName()};
	public static final String[] DEFAULT_OUTBOUND_PIPE = {XmlModificationFilter.class.getCanonicalName(), ValidationFilter.class.getCanonicalName(),
	                                                      ContentRuleFilter.class.getCanonicalName(), SignatureCreationFilter.class.getCanonicalName(),
	                                                      CompressionFilter.class.getCanonicalName(), EncryptionFilter.class.getCanonicalName()};

	public static final String CUSTOM_EBXML20_SERVICES_PROPERTIES_FILE = "messengerServices.properties";

	public static final String MANIFEST_ATTRIBUTE_EBXML20_SERVICES_PROPERTIES_FILE = "EbXml20-Services-Properties-File";

	/**
	 * getEbXml20ServiceConfigs always contains both defaults. The message service uses wildcards
	 * for all three values and MessengerService; the signal service fixes the first value to the
	 * ebXML messaging service URN and uses BaseEbXml2Service.
	 */
	static final EbXml20ServiceConfig DEFAULT_MESSAGE_SERVICE = new EbXml20ServiceConfig("*", "*", "*", MessengerService.class.getCanonicalName());
	static final EbXml20ServiceConfig DEFAULT_SIGNAL_SERVICE = new EbXml20ServiceConfig("urn:oasis:names:tc:ebxml-msg:service", "*", "*", BaseEbXml2Service.class.getCanonicalName());

	public static final String CUSTOM_HIBERNATE_PROPERTIES_FILE = "hibernate.properties";
	
	/**
	 * The default agreement template ID has two possible sources: a manifest attribute and a
	 * property key.
	 */
	public static final String MANIFEST_ATTRIBUTE_DEFAULT_AGREEMENT_TEMPLATE_ID = "Default-Agreement-Template-ID";
	public static final String PROPERTY_DEFAULT_AGREEMENT_TEMPLATE_ID = "callalor.messenger.agreement.default_template_id";


	void init();

	/**
	 * @return the inboundPipes
	 */
	Map<String, String[]> getInboundPipes();

	/**
	 * @return the outboundPipes
	 */
	Map<String, String[]> getOutboundPipes();

	/**
	 * @return the partyIdTypes
	 */
	List<String> getPartyIdTypes();

	/**
	 * Liefert die Party-Id-Types, die nur mit "Empfangen erlaubt" aufgrund einer Version des Lizenz-
	 * Profils erlaubt sind. Damit sind alle Party-ID-Types gemeint, die nicht dem "Standard-"
	 * Messengertyp entsprechen.
	 * 
	 * @return die Party-Id-Typen, die mit "Empfangen erlaubt" konfiguriert werden dürfen
	 */
	List<String> getDefaultPartyIdTypes();

	/**
	 * Declares IOException, so reading the custom Hibernate properties can fail.
	 */
	Properties getCustomHibernateProperties() throws IOException;

	/**
	 * Liefert die konfigurierten Service, mit denen eingehende ebMS2.0-Nachrichten
	 * verarbeitet werden.
	 * 
	 * @return Liste von EbXml20ServiceConfigs. Diese Liste beinhaltet immer
	 *         mindestens DEFAULT_MESSAGE_SERVICE und DEFAULT_SIGNAL_SERVICE.
	 */
	List<EbXml20ServiceConfig> getEbXml20ServiceConfigs();

	List<AddOn> getAddOns();
	
	/**
	 * Ermittelt die ID der Default-Vereinbarung (Variante des CPP Process-Specifications).
	 * @return die ID der Variante, die für die Default-Agreement verwendet wird.
	 */
	String getDefaultAgreementTemplateId();
	
	/**
	 * Sucht das AgreementTemplateBundle, das mit der gegebenen ID identifiziert wird.
	 * @param templateId Die ID des gesuchten Bundles
	 * @return das Bundle mit der gesuchten ID oder {@code null}, wenn kein Bundle mit der ID gefunden wird.
	 */
	AgreementTemplateBundle getAgreementTemplateBundle(String templateId);
	
	/**
	 * Liefert alle verfügbaren Templates, also das Template der Default-Agreement
	 * und alle Addons, die ein Agreement-Template enthalten.
	 * @return Ein Set mit den gefundenen Templates
	 */
	SortedSet<String> getAgreementTemplateIds();


}
