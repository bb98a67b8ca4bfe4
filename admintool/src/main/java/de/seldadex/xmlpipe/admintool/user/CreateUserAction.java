/*
 * Creates a new user from the create form. execute runs the shared user-page setup, then adds the
 * user with its roles to the user details service, saves it, adds it to the admin tree and asks
 * for the navigation tree to be refreshed. Any failure is shown as an error message, and the name
 * and password fields are emptied in either case.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.treejs.AdmintoolTreeLayout;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Configuration for adding an user.
 */
public class CreateUserAction extends AbstractUserAction {

    private static final String EMPTY_STRING = "";

    private AdmintoolTreeLayout _layout;

    @Override
    public ActionForward execute(final ActionMapping actionMapping,
            final ActionForm actionForm,
            final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
            throws Exception {
        // super.execute replaces a blank user name with the signed-in name before createUser sees
        // it.
        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);

        CreateUserForm form = (CreateUserForm) actionForm;
        try {
            createUser(form);
            setSessionAttrShouldRefreshNavTreeValue(true);
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
        } catch (Exception e) {
            addError(e.getMessage());
        }
        // Cleared after both success and failure so the form comes back empty.
        form.setUserName(EMPTY_STRING);
        form.setNewPassword(EMPTY_STRING);
        form.setNewPassword2(EMPTY_STRING);

        return actionMapping.findForward("all");
    }

    private void createUser(final CreateUserForm form)
            throws Exception {

        String userID = form.getUserName();
        String password = form.getNewPassword();
        String[] globalRoles = form.getGlobalRoles();
        String[] localRoles = form.getLocalRoles();

        // The ID is looked up in the full user map, so an ID already present is rejected before
        // anything is written. A blank password is rejected next.
        if (_userDetails.getUsers().get(userID) != null) {
            throw new LocalizedException(4, "User ID is already in use.");
        }
        if (StringUtils.isBlank(password)) {
            throw new LocalizedException(-1, "New password is not correct and should not be empty.");
        }

        // create the user with its roles and persist it
        _userDetails.addUser(userID, password);
        // Global and local roles pass through Util.bindStringArrays, and only after the roles are
        // set is the store saved.
        _userDetails.setRolesForUser(userID, Util.bindStringArrays(globalRoles, localRoles));
        _userDetails.save();

        // The tree learns of the user only after save returns. An exception from save leaves the
        // tree unchanged and is reported by execute.
        _layout.addUser(userID);
    }

    public void setLayout(AdmintoolTreeLayout layout) {
        _layout = layout;
    }
}
