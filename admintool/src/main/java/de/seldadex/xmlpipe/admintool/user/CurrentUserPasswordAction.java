/*
 * Handles the current user's own settings page. After the shared setup it either saves a chosen
 * language or preselects the stored one, and either saves a new password or blanks the old
 * password field. It then reloads the signed-in user's roles and name into the form. A warning
 * about an expired password is added when the request asks for it and the user has the
 * change-password role. The forward from the base action is kept unless the role lookup returns
 * one.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;

import java.security.Principal;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Configuration for managing the password of a user.
 */
public class CurrentUserPasswordAction extends AbstractUserAction {

    private static final String REQ_PARAM_SAVE_LANGUAGE = "save_language.x";

    public static final String REQ_PARAM_WARNING = "warning";

    @Override
    public ActionForward execute(final ActionMapping actionMapping,
            final ActionForm actionForm,
            final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
            throws Exception {

        // A signed-in principal is required, since its name is used throughout.
        ActionForward forward = super.execute(actionMapping, actionForm,
                httpServletRequest, httpServletResponse);

        AbstractUserForm form = (AbstractUserForm) actionForm;
        Principal user = httpServletRequest.getUserPrincipal();

        // The language button's image parameter decides the branch; a save with no language chosen
        // does nothing.
        if (httpServletRequest.getParameter(REQ_PARAM_SAVE_LANGUAGE) != null) {
            if (((AbstractUserForm) actionForm).getLanguage() != null) {
                // set the chosen language
                setLocale(((AbstractUserForm) actionForm).getLanguage());
                setSessionAttrShouldRefreshNavTreeValue(true);
                // Persist the locale changes in the user details service
                _userDetails.setLanguageForUser(user.getName(), ((AbstractUserForm) actionForm).getLanguage());
                _userDetails.save();
                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
            }
        } else {
            // preselect the user's language, falling back to the request locale
            ((AbstractUserForm) actionForm).setLanguage(getUserLocale(user, httpServletRequest).getLanguage());
        }

        if (isSaveParameterSet(httpServletRequest)) {
            // false means the new password is not set as expired. Without the save button, the old
            // password is blanked so it is not sent back to the page.
            updatePassword(actionMapping, actionForm, httpServletRequest, httpServletResponse, false);
        } else {
            ((AbstractUserForm) actionForm).setOldPassword("");
        }

        // Runs after the password update and sets the form's user name to the signed-in user, so
        // the page always shows the user's own account.
        ActionForward result = setUserSsoRoles(actionMapping,
                (AbstractUserForm) actionForm, user.getName());

        if (result != null) {
            forward = result;
        }

        //show warning message if underlying password has expired
        if (httpServletRequest.getParameter(REQ_PARAM_WARNING) != null) {
            // The warning needs both the warning parameter and the ROLE_changepass role.
            boolean onlyChangePass = httpServletRequest.isUserInRole("ROLE_changepass");

            if (onlyChangePass) {
                setWarning(getMessage(_messages_for_jsp_pmr, "warning.changeuser.password.expired"));
            }

        }
        return forward;
    }

    private Locale getUserLocale(Principal user, HttpServletRequest httpServletRequest) {
        // The stored locale wins. Only when the user has none does the request's preferred locale
        // apply, taken from Accept-Language or the server default.
        ICallalorUserDetails details = (ICallalorUserDetails) _userDetails.loadUserByUsername(user.getName());
        Locale selected = details.getLocale();
        if (selected == null) {
            // Client wants to have its preferred language
            selected = httpServletRequest.getLocale();
        }
        return selected;
    }

    private ActionForward setUserSsoRoles(final ActionMapping actionMapping,
            final AbstractUserForm form, final String currentUser) throws Exception {
        // determine roles for the user
        if (_userDetails == null) {
            addError("ICallalorUserDetailsService is not available");
            // Without the service, this all forward replaces the forward from the base action.
            return actionMapping.findForward("all");
        }
        UserDetails details = _userDetails.loadUserByUsername(currentUser);
        // Authorities are turned into plain role name strings for the form.
        String[] roles = details.getAuthorities().stream().map(GrantedAuthority::getAuthority).toArray(String[]::new);

        // set roles for the user
        form.setRoles(roles);

        // set user name
        form.setUserName(currentUser);

        // do not return an ActionForward, to continue processing the action
        return null;
    }

}
