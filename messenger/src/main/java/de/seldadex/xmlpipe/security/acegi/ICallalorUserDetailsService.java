/*
 * Extends UserDetailsService with user administration: listing users and roles, setting passwords,
 * roles and languages, adding and deleting users, and building authentication tokens.
 */
package de.seldadex.xmlpipe.security.acegi;

import java.util.List;
import java.util.Map;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;

public interface ICallalorUserDetailsService extends UserDetailsService {
  public Map<String, ICallalorUserDetails> getUsers();
  
  public List<GlobalRole> getGlobalRoles();
  
  public void setRolesForUser(String username, String[] roles);
  
  public void setPasswordForUser(String username, String password, boolean expirePassword) throws Exception;

  public void setLanguageForUser(String username, String language);
  
  public boolean isLocalRole(String roleName);
  
  public List<String> getRolesForUser(ICallalorUserDetails user);
  
  public List<String> getUsersForRole(String roleName);
  
  public void addUser(String username, String password);
  
  public boolean deleteUser(String username);
  
  /**
   * The bad-credentials listener calls this after setting a user's lock date.
   */
  public void save();
  
  public Authentication createAuthenticationToken(String username, String password);
}
