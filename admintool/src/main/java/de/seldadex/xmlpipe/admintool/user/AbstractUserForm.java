/*
 * Holds the user data posted to the user pages and builds password checks on the passay library.
 * validate strips script content from the user name and requires it to be non-blank. getRuleList
 * assembles the strength rules and lets subclasses append to them through modifyRuleList.
 * validatePassword runs any rule list against a PasswordData of user name, new password and
 * historical references, and turns each failure message into a form error localized through
 * getMessageResolver.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.admintool.filter.XSSRequestFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.passay.CharacterRule;
import org.passay.EnglishCharacterData;
import org.passay.LengthRule;
import org.passay.MessageResolver;
import org.passay.PasswordData;
import org.passay.PasswordValidator;
import org.passay.Rule;
import org.passay.RuleResult;
import org.passay.UsernameRule;

/**
 * Base form for managing users.
 */
public abstract class AbstractUserForm extends XmlPipeForm {

    private String _userName;

    private String _newPassword;

    private String _newPassword2;

    private String _oldPassword;

    private String _language;

    private List<String> _languages;

    private String[] _roles;

    /**
     * When true, the action asks for the current password and lets an admin change their own
     * password.
     */
    private boolean _isCurrentUser;

    private static final long serialVersionUID = -1003383523193589368L;

    /**
     * Optional. When unset, a resolver for the form's locale is created on each call.
     */
    private MessageResolver _messageResolver;


    @Override
    public ActionErrors validate(ActionMapping mapping,
            HttpServletRequest request) {
        super.validate(mapping, request);

        // Stripping happens before the blank check, so a name made up only of removed content is
        // reported as missing.
        _userName = XSSRequestFilter.stripXSS(_userName);
        if (StringUtils.isBlank(_userName)) {
            addError(getMessage(_label_pmr, "user"), getMessage(
                    _messages_for_jsp_pmr, "missing.user.id"));
        }

        return this.getErrors();
    }

    protected List<Rule> getRuleList() {
        List<Rule> rules = new ArrayList<>();
        // Abcdefgh1!xy has 12 characters with an upper case letter, lower case letters, a digit
        // and a special character. It passes these rules as long as it does not contain the user
        // name; with 11 characters it would fail the length rule.
        rules.add(new LengthRule(12, 36));
        rules.add(new CharacterRule(EnglishCharacterData.UpperCase, 1));
        rules.add(new CharacterRule(EnglishCharacterData.LowerCase, 1));
        rules.add(new CharacterRule(EnglishCharacterData.Digit, 1));
        rules.add(new CharacterRule(EnglishCharacterData.Special, 1));
        rules.add(new UsernameRule());

        // Subclasses extend the list here. This version adds the check that the confirmation
        // equals the new password.
        return modifyRuleList(rules);
    }

    protected List<Rule> modifyRuleList(List<Rule> rules) {
        rules.add(new MatchsecondRule(_newPassword2));
        return rules;
    }

    protected ActionErrors validatePassword(List<Rule> rules, List<PasswordData.Reference> referenceList, String userName, String newPassword) {
        // The validator runs every rule and collects all details, so several failures produce
        // several errors at once.
        PasswordValidator validator = new PasswordValidator(getMessageResolver(), rules);
        PasswordData passwordData = new PasswordData(userName, newPassword, referenceList);
        RuleResult ruleResult = validator.validate(passwordData);
        List<String> messages = validator.getMessages(ruleResult);
        // Each resolved message is added as a separate error. The returned errors also include any
        // added earlier, for example by validate.
        if (!ruleResult.isValid()) {
            messages = validator.getMessages(ruleResult);
            for (String detail : messages) {
                addError(detail);
            }
        }

        return this.getErrors();
    }

    protected ActionErrors validatePassword(String userName, String newPassword) {
        // Uses the strength and confirmation rules with no password history.
        return validatePassword(getRuleList(), Collections.<PasswordData.Reference>emptyList(), userName, newPassword);
    }

    protected MessageResolver getMessageResolver() {
        return _messageResolver == null ? new PassayMessageResolver(getLocale()) : _messageResolver;
    }

    public void setMessageResolver(MessageResolver messageResolver) {
        this._messageResolver = messageResolver;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(final String userName) {
        _userName = userName;
    }

    public String getNewPassword() {
        return _newPassword;
    }

    public void setNewPassword(final String newPassword) {
        _newPassword = newPassword;
    }

    public String getNewPassword2() {
        return _newPassword2;
    }

    public void setNewPassword2(final String newPassword2) {
        // The confirmation is stored as given, like the new password. A new password "Abcdefgh1!xy "
        // with a trailing space therefore matches the same confirmation.
        _newPassword2 = newPassword2;
    }

    public String getOldPassword() {
        return _oldPassword;
    }

    public void setOldPassword(final String oldPassword) {
        _oldPassword = oldPassword;
    }

    public String getLanguage() {
        return _language;
    }

    public void setLanguage(String language) {
        _language = language;
    }

    public List<String> getLanguages() {
        return _languages;
    }

    public void setLanguages(List<String> languages) {
        _languages = languages;
    }

    public String[] getRoles() {
        return _roles;
    }

    public void setRoles(String[] roles) {
        this._roles = roles;
    }

    public boolean isCurrentUser() {
        return _isCurrentUser;
    }

    public void setCurrentUser(final boolean isCurrentUser) {
        _isCurrentUser = isCurrentUser;
    }
}
