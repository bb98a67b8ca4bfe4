/*
 * Adds the role selections for a new user to the shared user form and requires at least one global
 * role. reset empties both role arrays before the request is populated, so unchecked boxes, which
 * send no parameter, do not keep earlier selections.
 */
package de.seldadex.xmlpipe.admintool.user;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.passay.Rule;

/**
 * Form for creating a user.
 */
public class CreateUserForm extends AbstractUserForm {

    private static final long serialVersionUID = -5120197979933689758L;

    private String[] _globalRoles;

    private String[] _localRoles;

    private boolean _treeRefresh;

    public boolean getTreeRefresh() {
        return _treeRefresh;
    }

    public void setTreeRefresh(boolean refresh) {
        _treeRefresh = refresh;
    }

    @Override
    public ActionErrors validate(ActionMapping mapping,
            HttpServletRequest request) {
        super.validate(mapping, request);

        // Local roles may be empty; only global ones are required. The user name check from the
        // base form runs first.
        if (_globalRoles == null || _globalRoles.length == 0) {
            addError(getMessage(_label_pmr, "role"), getMessage(
                    _messages_for_jsp_pmr, "one.user.role.required"));
        }

        return this.getErrors();
    }

    @Override
    protected List<Rule> modifyRuleList(List<Rule> rules) {
        // Appends the same confirmation check the base form adds, reading the confirmation through
        // its getter.
        rules.add(new MatchsecondRule(getNewPassword2()));
        return rules;
    }

    @Override
    public void reset(final ActionMapping actionMapping,
            final HttpServletRequest httpServletRequest) {
        super.reset(actionMapping, httpServletRequest);

        _globalRoles = new String[0];
        _localRoles = new String[0];
    }

    public String[] getGlobalRoles() {
        return _globalRoles;
    }

    public void setGlobalRoles(final String[] globalRoles) {
        _globalRoles = globalRoles;
    }

    public String[] getLocalRoles() {
        return _localRoles;
    }

    public void setLocalRoles(final String[] localRoles) {
        _localRoles = localRoles;
    }
}
