/*
 * Holds one agreement template id together with its public and private template values; all three
 * are set once by the constructor and only read afterwards.
 */
package de.seldadex.xmlpipe.config;

/**
 * The public and private agreement template (resource paths) of one agreement template id.
 */
public class AgreementTemplateBundle {

	private final String _id;
	private final String _agreementTemplate;
	private final String _agreementPrivateTemplate;

	/**
	 * No argument is checked, so a null is stored and later returned as given.
	 */
	public AgreementTemplateBundle(final String id, final String agreementTemplate, final String agreementPrivateTemplate) {
		_id = id;
		_agreementTemplate = agreementTemplate;
		_agreementPrivateTemplate = agreementPrivateTemplate;
	}

	public String getId() {
		return _id;
	}

	public String getAgreementTemplate() {
		return _agreementTemplate;
	}

	public String getAgreementPrivateTemplate() {
		return _agreementPrivateTemplate;
	}
}
