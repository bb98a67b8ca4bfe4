/*
 * Holds one rule: a trigger that compares the value at an XPath using an operator, an action with
 * a type and a value, e-mail notification settings and a list of subject elements. It is built
 * either from a RuleType trigger and action or from an ID with blank defaults. It is then edited
 * through setters, most of which trim strings. It serves as the Factory for its own lazy
 * subject-element list, so reading an index that has not been filled creates an element through
 * create().
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.config.privatepartneragreement.RuleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Factory;
import org.apache.commons.collections.ListUtils;

public class RuleData implements Factory {
	public static final String ACTION_TYPE_FLAG = "Flag";
	public static final String ACTION_TYPE_CHANGE_ADAPTER = "ChangeDestinationAdapter";
	public static final String ACTION_TYPE_CHANGE_URL = "ChangeDestinationURL";
	public static final String ACTION_TYPE_EMAIL_NOTIFICATION = "EMailNotification";

	/**
	 * Operator names; the ID-only constructor starts with EQUAL.
	 */
	public static final String GREATER_THAN = "GreaterThan";
	public static final String LESS_THAN = "LessThan";
	public static final String NOT_EQUAL = "NotEqual";
	public static final String EQUAL = "Equal";
	public static final String CONTAINS = "Contains";
	public static final String CONTAINS_NOT = "ContainsNot";
	public static final String STARTS_WITH = "StartsWith";
	public static final String ENDS_WITH = "EndsWith";

	private int _id;
	private String _xpath;
	private String _operator;
	private String _xpathValue;

	private String _actionValue;
	private String _actionType;

	// The email address to send a notification to
	private String _email;

	// Whether the message should be sent with attachment or not
	private boolean _withAttachment;

	// Lazy list: missing entries are created through create()
	private List<SubjectElement> _subjectElements = ListUtils.lazyList(new ArrayList<>(), this);

	private RuleData() {
	}

	/**
	 * trigger must be non-null because its getters are called. action may be null, which leaves
	 * the action type and value null.
	 */
	public RuleData(final int id, final RuleType.Trigger trigger, final RuleType.Action action) {
		this();
		_id = id;
		_xpath = trigger.getXPath();
		_operator = trigger.getOperator();
		_xpathValue = trigger.getValue();
		if (action != null) {
			_actionType = action.getType();
			_actionValue = action.getValue();
		}
	}

	/**
	 * Starts with an empty trigger (blank XPath and value, EQUAL operator) and no action.
	 */
	public RuleData(final int id) {
		this();
		_id = id;
		_xpath = "";
		_operator = EQUAL;
		_xpathValue = "";
	}

	public int getId() {
		return _id;
	}

	public String getXpath() {
		return _xpath;
	}

	/**
	 * Leading and trailing whitespace is trimmed and null stays null; the other string setters
	 * behave the same way except setActionValue.
	 */
	public void setXpath(final String xpath) {
		_xpath = (xpath != null) ? xpath.trim() : null;
	}

	public String getOperator() {
		return _operator;
	}

	public void setOperator(final String operator) {
		_operator = (operator != null) ? operator.trim() : null;
	}

	public String getXpathValue() {
		return _xpathValue;
	}

	public void setXpathValue(final String value) {
		_xpathValue = (value != null) ? value.trim() : null;
	}

	public String getActionType() {
		return _actionType;
	}

	public void setActionType(final String type) {
		_actionType = (type != null) ? type.trim() : null;
	}

	public String getActionValue() {
		return _actionValue;
	}

	/**
	 * Stores the value untrimmed, unlike the other string setters.
	 */
	public void setActionValue(final String value) {
		_actionValue = value;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(final String email) {
		_email = (email != null) ? email.trim() : null;
	}

	public boolean getWithAttachment() { return _withAttachment; }

	public void setWithAttachment(final boolean withAttachment) {
		_withAttachment = withAttachment;
	}

	/**
	 * Returns the lazy list itself, so calling get at an index past its end grows the list instead
	 * of throwing.
	 */
	public List<SubjectElement> getSubjectElements() {
		return _subjectElements;
	}

	/**
	 * Wraps the given list instead of copying it, so later changes to that list show through here.
	 */
	public void setSubjectElements(final List<SubjectElement> subjectElements) {
		_subjectElements = ListUtils.lazyList(subjectElements, this);
	}

	/**
	 * Every entry the lazy list creates is a new SubjectElement built with the same fixed
	 * arguments.
	 */
	public Object create() {
		return new SubjectElement(3, "");
	}
}
