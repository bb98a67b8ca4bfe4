package de.seldadex.xmlpipe.admintool.partner.list;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * This form is returned for the partner administration pages. It contains a list of all partners and their
 * configuration.
 */
public class PartnerListForm extends XmlPipeForm {

	private static final long serialVersionUID = -7093615057087531176L;

	/**
	 * Both lists start as empty arrays, so the page renders zero partners before the action fills
	 * them.
	 */
	private UIPartner[] _localPartners = new UIPartner[0];

	private UIPartner[] _remotePartners = new UIPartner[0];

	public UIPartner[] getLocalPartners() {
		return _localPartners;
	}

	public void setLocalPartners(UIPartner[] localPartners) {
		_localPartners = localPartners;
	}

	public UIPartner[] getRemotePartners() {
		return _remotePartners;
	}

	public void setRemotePartners(UIPartner[] remotePartners) {
		_remotePartners = remotePartners;
	}

	/**
	 * The setters accept null, so the counts treat null as zero.
	 */
	public int getRemotePartnersCount() {
		return _remotePartners == null ? 0 : _remotePartners.length;
	}

	public int getLocalPartnersCount() {
		return _localPartners == null ? 0 : _localPartners.length;
	}

}
