package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.cpa.RuleData;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.ListUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * {@link org.apache.struts.action.ActionForm} that holds the content rules
 * of an agreement. Missing rule entries are created lazily by this form.
 */

public class ContentRuleForm extends XmlPipeForm implements Factory {

	/**
	 * The default serialVersionUID of this class.
	 */
	private static final long serialVersionUID = -6872454597433766451L;

	/**
	 * Value of the save type held in _saveType for a manual save.
	 */
	protected static final String SAVE_TYPE_MANUAL = "manual";

	protected static final String SAVE_TYPE_ACTION_CHANGE = "actionChange";

	protected static final String SAVE_TYPE_SUBJECTELEMENT_CHANGE = "seChange";

	/**
	 * The id of the local Participant of this agreement
	 */
	private String _localID = null;

	/**
	 * The id of the other Participant (may also be local) of this agreement
	 */
	private String _nonLocalID = null;

	/**
	 * The page, the AgreementForm currently is stored for
	 */
	private String _pageType = null;

	private String _saveType = null;

	private int _ruleIndex = -1;

	private List<String> _registeredAdapters;

	private List<String> _urls;

	private List<RuleData> _ruleData;

	/**
	 * Indicates, if all data is valid
	 */
	private boolean _valid = true;

	/**
	 * Default constructor
	 */
	public ContentRuleForm() {
		super();
		// The lazy list calls create() when a rule index past the end is read, so Struts can bind
		// indexed fields such as rules[2] without the list being sized first.
		_ruleData = ListUtils.lazyList(new ArrayList<RuleData>(), this);
	}

	/** 
	 * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public ActionErrors validate(final ActionMapping mapping, final HttpServletRequest request) {
		// The result of super.validate is discarded; the errors returned are only those held by
		// getErrors().
		super.validate(mapping, request);
		return getErrors();
	}

	/**
	 * Reset the fields of this ActionForm
	 */
	@Override
	public void reset(final ActionMapping mapping, final HttpServletRequest request) {
		// Only superclass state is reset; the fields declared in this form keep their values.
		super.reset(mapping, request);
	}

	// -------------------------GET / SET METHODS-----------------------

	/**
	 * Set the local participant of the agreement to be created / changed
	 * 
	 * @param localID -
	 *            the local participant of the agreement to be created /
	 *            changed
	 */
	public void setLocalID(String localID) {
		this._localID = localID;
	}

	public String getLocalID() {
		return this._localID;
	}

	/**
	 * Set the "non-local" (may be local too) participant of the agreement to
	 * be created / changed
	 * 
	 * @param nonLocalID -
	 *            the "non-local" (may be local too) participant of the
	 *            agreement to be created / changed
	 */
	public void setNonLocalID(String nonLocalID) {
		this._nonLocalID = nonLocalID;
	}

	public String getNonLocalID() {
		return this._nonLocalID;
	}

	/**
	 * Set the page, the AgreementForm currently is stored for
	 * 
	 * @param pageType -
	 *            the page, the AgreementForm currently is stored for
	 */
	public void setPageType(final String pageType) {
		_pageType = pageType;
	}

	public String getPageType() {
		return _pageType;
	}

	/**
	 * @param valid -
	 *            Indicates, if all data is valid
	 */
	public void setValid(final boolean valid) {
		_valid = valid;
	}

	/**
	 * @return the valid
	 */
	public boolean getValid() {
		return _valid;
	}

	public String getSaveType() {
		return _saveType;
	}

	public void setSaveType(final String saveType) {
		_saveType = saveType;
	}

	public int getRuleIndex() {
		return _ruleIndex;
	}

	public void setRuleIndex(final int ruleIndex) {
		_ruleIndex = ruleIndex;
	}

	public List<String> getRegisteredAdapters() {
		return _registeredAdapters;
	}

	public void setRegisteredAdapters(final List<String> registeredAdapters) {
		_registeredAdapters = registeredAdapters;
	}

	public List<String> getPossibleUrls() {
		return _urls;
	}

	public void setPossibleUrls(final List<String> urls) {
		_urls = urls;
	}

	public List<RuleData> getRules() {
		return _ruleData;
	}

	public void setRules(final List<RuleData> ruleData) {
		// The given list is decorated rather than copied, so rules created on indexed access are
		// added to that list as well.
		_ruleData = ListUtils.lazyList(ruleData, this);
	}

	public Object create() {
		// When a read reaches past the end, the list is padded up to the index before this runs,
		// so size() equals the new rule's index. The padded slots get their own rules here, so a
		// later read of a lower index finds a rule numbered with that index. For example, get(3) on
		// a one-element list fills slots 1 and 2 with RuleData(1) and RuleData(2) and yields
		// RuleData(3).
		for (int i = _ruleData.indexOf(null); i >= 0; i = _ruleData.indexOf(null)) {
			_ruleData.set(i, new RuleData(i));
		}
		return new RuleData(_ruleData.size());
	}

}
