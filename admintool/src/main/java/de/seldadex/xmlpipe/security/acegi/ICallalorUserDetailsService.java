/*
 * Contract for the user store behind authentication: besides loading users, it lets callers edit
 * users, roles, passwords and languages in memory and write them out with save.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.HashMap;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;

public interface ICallalorUserDetailsService extends UserDetailsService {

    HashMap<String, ICallalorUserDetails> getUsers ();

    List<GlobalRole> getGlobalRoles ();

    void setRolesForUser ( String username, String[] roles );

    /**
     * forceChangeOnNextLogin matches the implementation's expirePassword flag, which sets the
     * expiration date to now.
     */
    void setPasswordForUser (String username, String password, boolean forceChangeOnNextLogin) throws Exception;

    void setLanguageForUser (String username, String language);
    
    boolean isLocalRole (String roleName);

    List<String> getUsersForRole (String userRole);

    void addUser (String username, String password);

    boolean deleteUser (String username);

    void save ();
    
    Authentication createAuthenticationToken(String userName, String newPassword);
}
