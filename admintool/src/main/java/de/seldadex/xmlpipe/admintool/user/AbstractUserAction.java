/*
 * Provides the shared request handling for the admin tool's user pages. Each execute puts the
 * language list and role flags in the session, blanks the certificate attributes and stores the
 * sorted names of the other users. It then fills an empty form user name with the signed-in
 * principal's name. Password changes run from updatePassword through updateUser, which checks who
 * may change whose password, to validatePassword. validatePassword checks the current password
 * through the authentication manager and compares the new one with stored hashes via the nested
 * history rule. The user details service, roles determiner, authentication manager and password
 * encoder come in through setters; execute dereferences the first two.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.admintool.LabelValueBean;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;
import de.seldadex.xmlpipe.security.acegi.OldUserPassword;
import de.seldadex.xmlpipe.util.spring.SessionUtils;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.passay.HistoryRule;
import org.passay.PasswordData;
import org.passay.Rule;
import org.passay.RuleResult;
import org.passay.RuleResultDetail;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.CredentialsExpiredException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.DefaultRedirectStrategy;

/**
 * Base action for managing users.
 */
public class AbstractUserAction extends XmlPipeAction {

    protected static final String APP_ATTR_USERS = "users";

    protected static final String REQ_ATTR_SUBJECT = "subject";

    protected static final String REQ_ATTR_ISSUER = "issuer";

    protected static final String REQ_ATTR_VALIDFROM = "validFrom";

    protected static final String REQ_ATTR_VALIDTO = "validTo";

    protected static final String REQ_ATTR_CERTIFICATE = "certificate";

    protected static final String REQ_ATTR_SERIAL = "serialNum";

    protected static final String SESSION_ATTR_DISPLAYNAME = "displayName";

    protected static final String REQ_PARAM_USER = "user";

    private static final String LOGIN_FORWARD = "login";

    /**
     * Shared by every instance and filled once in the static block below. The order of the adds is
     * the order in which the options are offered, each pairing a display name with a language
     * code.
     */
    private static ArrayList<LabelValueBean> languages = new ArrayList<>();

    private RolesDeterminer _rolesDeterminer;

    /**
     * Protected so subclasses can add users, store languages and load details directly. updateUser
     * treats null as "no user database", but execute already dereferences it in updateHttpRequest.
     */
    protected ICallalorUserDetailsService _userDetails;

    private AuthenticationManager _authenticationManager;

    /**
     * Used only by the nested history rule, to test the new cleartext password against the stored
     * password hashes.
     */
    private PasswordEncoder passwordEncoder;

    static {
        languages.add(new LabelValueBean("Deutsch", "de"));
        languages.add(new LabelValueBean("English", "en"));
        languages.add(new LabelValueBean("French", "fr"));
        languages.add(new LabelValueBean("Russian", "ru"));
        languages.add(new LabelValueBean("Portuguese", "pt"));
    }

    @Override
    public ActionForward execute(final ActionMapping actionMapping,
            final ActionForm actionForm,
            final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
            throws Exception {

        // setGlobalRoles and updateHttpRequest run on every call, even when no form is bound, so
        // the session always holds the language list, role flags and user list.
        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);

        setGlobalRoles(httpServletRequest);
        updateHttpRequest(httpServletRequest);

        if (actionForm == null)
            return actionMapping.findForward("all");

        AbstractUserForm form = (AbstractUserForm) actionForm;
        // getLocalID dereferences the principal, so execute needs a signed-in user. A non-blank
        // user name from the request is kept; a blank one becomes the signed-in name, both in the
        // form and in the session attribute username.
        String localID = getLocalID(httpServletRequest);
        if (StringUtils.isBlank(form.getUserName())) {
            httpServletRequest.getSession().setAttribute("username", localID);
            form.setUserName(localID);
        }

        return actionMapping.findForward("all");
    }

    protected boolean isSaveParameterSet(
            final HttpServletRequest httpServletRequest) {
        // An image submit button sends its click position as name.x and name.y, so the presence of
        // save.x means the save button was pressed.
        return httpServletRequest.getParameter("save.x") != null;
    }

    /**
     * Clears the certificate request attributes and publishes the sorted list
     * of all other users in the session.
     */
    protected void updateHttpRequest(HttpServletRequest httpServletRequest) {
        // Blank values make the certificate fields render empty unless a later step in the same
        // request sets them.
        httpServletRequest.setAttribute(REQ_ATTR_ISSUER, "");
        httpServletRequest.setAttribute(REQ_ATTR_SUBJECT, "");
        httpServletRequest.setAttribute(REQ_ATTR_VALIDFROM, "");
        httpServletRequest.setAttribute(REQ_ATTR_VALIDTO, "");
        httpServletRequest.setAttribute(REQ_ATTR_CERTIFICATE, "");
        httpServletRequest.setAttribute(REQ_ATTR_SERIAL, "");
        httpServletRequest.getSession().setAttribute(SESSION_ATTR_DISPLAYNAME,
                "");

        // Needs a signed-in principal. The set is stored in the session, so each signed-in user
        // gets their own list, and pages shown after actions that do not build it still find it.
        Map<String, ICallalorUserDetails> usersMap = _userDetails.getUsers();
        // TreeSet gives natural string order and drops duplicates. For users admin, carl and bob
        // with admin signed in, the session gets [bob, carl].
        Set<String> sortedUsers = new TreeSet<>();
        for (String user : usersMap.keySet()) {
            if (!user.equals(httpServletRequest.getUserPrincipal().getName()))
                sortedUsers.add(user);
        }
        httpServletRequest.getSession().setAttribute(APP_ATTR_USERS, sortedUsers);
    }

    protected void setGlobalRoles(HttpServletRequest httpServletRequest) {
        // Stores the shared language list in the session on each call, then lets the roles
        // determiner set the role information the pages use.
        httpServletRequest.getSession().setAttribute("languages", languages);

        // Establish sufficient roles to determine jsp display parameters
        _rolesDeterminer.determine(httpServletRequest);
    }

    /**
     *
     * @param actionMapping
     *            actionMapping
     * @param form
     *            Selected user
     * @param currentUser
     *            the current signed in user
     * @param admin
     *            admin = TRUE when current user is admin
     * @param expirePassword
     *            whether the new password is set as expired
     * @return next forward mapping
     */
    private ActionForward updateUser(final ActionMapping actionMapping,
            final AbstractUserForm form, final String currentUser,
            final boolean admin, final boolean expirePassword) {

        // Report an error if no user database is available
        if (_userDetails == null) {
            // Checked first because the password branch below calls the service.
            addError(getMessage(_messages_for_jsp_pmr, "no.tomcat.userDatabase.available"));

            return actionMapping.findForward("all");
        }

        // A non-admin may change only their own password. An admin may change anyone else's, and
        // their own only when the form is flagged as the current-user form. Each rejected case
        // adds an error and ends at the all forward without touching the store.
        if (!admin && !currentUser.equals(form.getUserName())) {
            addError(getMessage(_messages_for_jsp_pmr, "cannot_change_password_for_user", form.getUserName()));
        } else if (admin && !form.isCurrentUser() && currentUser.equals(form.getUserName())) {
            addError(getMessage(_messages_for_jsp_pmr, "cannot_change_password_for_yourself", form.getUserName()));
        } else {
            // Both the rule errors returned for the form and any errors already recorded for the
            // request, such as a wrong current password, stop the update before anything is
            // written.
            ActionErrors errors = validatePassword(form);
            if (!errors.isEmpty() || !getErrors(_httpServletRequest).isEmpty()) {
                addErrors(_httpServletRequest, errors);

                return actionMapping.findForward("all");
            }

            // Set the new password
            try {
                // Any exception while setting the password is reported as a missing user, whatever
                // its cause. save runs only after the password was set, and the success message
                // only after save returns; an exception from save reaches updatePassword's catch.
                _userDetails.setPasswordForUser(form.getUserName(), form.getNewPassword(), expirePassword);
            } catch (Exception e) {
                addError(getMessage(_messages_for_jsp_pmr, "user.does.not.exist"));

                return actionMapping.findForward("all");
            }

            // Persist the changes
            _userDetails.save();

            setSuccess(getMessage(_messages_for_jsp_pmr, "password.for.user.updated", form.getUserName()));
        }

        return actionMapping.findForward("all");
    }

    protected ActionErrors validatePassword(final AbstractUserForm form) {
        List<PasswordData.Reference> referenceList = new ArrayList<>();

        // An exception from loading the user propagates out. The user's current hash and each
        // entry of its old password list become historical references.
        ICallalorUserDetails userDetails = (ICallalorUserDetails) _userDetails.loadUserByUsername(form.getUserName());
        String oldPassword = userDetails.getPassword();

        // The current password is required when the form is flagged as the current user's or the
        // named user is the one signed in; an admin changing someone else's password skips this
        // check. A wrong current password only records an error and checking continues, so history
        // errors can be reported alongside it.
        boolean changeOwnPassword = form.isCurrentUser() || isSignedInUser(form.getUserName());

        if (changeOwnPassword && !isCurrentPasswordCorrect(form)) {
            addError(getMessage(_messages_for_jsp_pmr, "user.current.password.is.not.correct"));
        }

        // A blank stored password adds no reference, so a user without one is only checked against
        // the old password list.
        if (StringUtils.isNotBlank(oldPassword)) {
            referenceList.add(new PasswordData.HistoricalReference(oldPassword));
        }

        for (OldUserPassword oldUserPassword : userDetails.getOldUserPasswords()) {
            referenceList.add(new PasswordData.HistoricalReference(oldUserPassword.getValue()));
        }

        // Only the history rule runs here. Length, character classes and the confirmation match
        // from the form's getRuleList are not in this list.
        List<Rule> rules = Collections.<Rule>singletonList(new PasswordHistoryRule(passwordEncoder));

        return form.validatePassword(rules, referenceList, form.getUserName(), form.getNewPassword());
    }

    private boolean isSignedInUser(final String userName) {
        // Reads the request held by the base action, so without one it answers false rather than
        // failing.
        Principal principal = _httpServletRequest != null ? _httpServletRequest.getUserPrincipal() : null;
        return principal != null && principal.getName().equals(userName);
    }

    protected boolean isCurrentPasswordCorrect(final AbstractUserForm form) {
        Authentication auth = null;
        try {
            // Returns true when the authentication manager accepts the form's user name and old
            // password. Any other authentication failure gives false, while exceptions that are
            // not AuthenticationExceptions propagate.
            Authentication request = _userDetails.createAuthenticationToken(form.getUserName(), form.getOldPassword());
            auth = _authenticationManager.authenticate(request);
        } catch (CredentialsExpiredException e) {
            // Expired credentials still mean the password was correct
            return true;
        } catch (AuthenticationException e) {
            auth = null;
        }
        return (auth != null && auth.isAuthenticated());
    }

    /**
     * Save the password changes to the user data base
     *
     * @param actionMapping
     *            actionMapping
     * @param actionForm
     *            actionForm
     * @param httpServletRequest
     *            the current request
     * @return next forward mapping
     */
    protected ActionForward updatePassword(
            final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse, final boolean expirePassword) {
        // Everything runs inside one try. Any exception, including one from re-authentication,
        // becomes an error on the page and skips the field clearing below.
        try {
            AbstractUserForm form = (AbstractUserForm) actionForm;
            // Admin status comes from the servlet role check, not from the form.
            boolean admin = httpServletRequest
                    .isUserInRole("ROLE_administrator");
            Principal user = httpServletRequest.getUserPrincipal();

            // Update the password only for a signed in user
            if (user != null) {
                // The forward returned by updateUser is not used. Success or failure is read back
                // from the request's errors.
                updateUser(actionMapping, form, user.getName(), admin, expirePassword);

                // Sign the current user in again with the new password
                if (getErrors(httpServletRequest).isEmpty() && user.getName().equals(form.getUserName())) {
                    SecurityContextHolder.clearContext();
                    Authentication request = _userDetails.createAuthenticationToken(form.getUserName(), form.getNewPassword());
                    Authentication auth = _authenticationManager.authenticate(request);
                    if (auth != null && auth.isAuthenticated()) {
                        SecurityContextHolder.getContext().setAuthentication(auth);
                        SessionUtils.startNewSessionIfRequired(httpServletRequest, true, null);
                    } else {
                        // If the manager returns no authenticated result, the session is discarded
                        // and the browser is sent to the login forward's path, so the user must
                        // sign in again.
                        httpServletRequest.getSession(false).invalidate();

                        new DefaultRedirectStrategy().sendRedirect(httpServletRequest,
                                httpServletResponse,
                                actionMapping.findForward(LOGIN_FORWARD).getPath());
                    }
                }
            }

            // Clear password fields
            form.setNewPassword("");
            form.setNewPassword2("");
            form.setOldPassword("");
        } catch (Exception e) {
            addError(e);
        }
        return actionMapping.findForward("all");
    }

    protected String getLocalID(HttpServletRequest httpServletRequest) {
        // Throws NullPointerException when no principal is set; callers rely on a signed-in
        // request.
        return httpServletRequest.getUserPrincipal().getName();
    }

    public void setUserDetails(ICallalorUserDetailsService userDetails) {
        _userDetails = userDetails;
    }

    protected ICallalorUserDetailsService getUserDetails() {
        return _userDetails;
    }

    public void setRolesDeterminer(RolesDeterminer rolesDeterminer) {
        _rolesDeterminer = rolesDeterminer;
    }

    public AuthenticationManager getAuthenticationManager() {
        return _authenticationManager;
    }

    public void setAuthenticationManager(AuthenticationManager authenticationManager) {
        this._authenticationManager = authenticationManager;
    }

    public PasswordEncoder getPasswordEncoder() {
        return passwordEncoder;
    }

    public void setPasswordEncoder(PasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }

    /**
     * A history rule that compares through the encoder instead of plain text, so hashed old
     * passwords can be matched. Each reference that the cleartext matches adds one
     * HISTORY_VIOLATION detail.
     */
    private static class PasswordHistoryRule extends HistoryRule {

        private final PasswordEncoder passwordEncoder;

        public PasswordHistoryRule(PasswordEncoder passwordEncoder) {
            this.passwordEncoder = passwordEncoder;
        }

        @Override public RuleResult validate(PasswordData passwordData) {
            RuleResult result = new RuleResult(true);
            List<PasswordData.HistoricalReference> references = passwordData.getPasswordReferences(PasswordData.HistoricalReference.class);
            // size is the number of historical references and becomes the detail parameters. With
            // the stored password and two old ones, size is 3, and a match with one of them yields
            // a single detail carrying 3.
            int size = references.size();
            // No references, as for a user with no stored or old passwords, means the password is
            // valid.
            if (size == 0) {
                return result;
            }
            String cleartext = passwordData.getPassword();
            for (PasswordData.HistoricalReference reference : references) {
                if (passwordEncoder.matches(cleartext, reference.getPassword())) {
                    result.setValid(false);
                    result.getDetails().add(
                            new RuleResultDetail("HISTORY_VIOLATION", createRuleResultDetailParameters(size)));
                }
            }
            return result;
        }
    }
}
