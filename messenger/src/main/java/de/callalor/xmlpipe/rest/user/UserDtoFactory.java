/*
 * Builds UserDto views of MessengerUser records for both user controllers. The view gets roles
 * sorted by id, the language if one is set, and the user's certificate from the trust keystore as
 * Base64. Going the other way, parse reloads the stored user by username only.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;

import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class UserDtoFactory implements IDtoFactory<UserDto, MessengerUser> {
  private static final Logger LOG = LogManager.getLogger("Messenger." + UserDtoFactory.class.getName());
  private final CallalorUserDetailsServiceImpl callalorUserDetailsService;
  private final SSLKeystoreBean keystoreBean;

  public UserDtoFactory(
      CallalorUserDetailsServiceImpl callalorUserDetailsService,
      SSLKeystoreBean keystoreBean) {
    this.callalorUserDetailsService = callalorUserDetailsService;
    this.keystoreBean = keystoreBean;
  }

  @Override
  public UserDto create(MessengerUser valueObject) {
    final UserDto userDto = new UserDto();
    userDto.setUsername(valueObject.getUsername());
    // Sorting and then collecting into a LinkedHashSet keeps the roles unique and in alphabetical
    // id order in the JSON.
    userDto.setRoles(valueObject.getRoles().stream()
        .map(UserRole::getId)
        .sorted()
        .collect(Collectors.toCollection(LinkedHashSet::new)));
    if (valueObject.getLanguage() != null) {
      userDto.setLanguage(valueObject.getLanguage());
    }
    try {
      // The certificate is found by username, and its encoded form is Base64-encoded with no PEM
      // lines, the same form that stripCertificate produces.
      X509Certificate userCertificate = this.keystoreBean.getSSLTrustCertificate(valueObject.getUsername());
      if (userCertificate != null) {
        userDto.setCertificate(Base64.getEncoder().encodeToString(userCertificate.getEncoded()));
      }
    } catch (Exception e) {
      // Any failure in the lookup is logged only at debug level and the DTO is returned without a
      // certificate, so a broken keystore entry does not stop the user from being listed.
      LOG.debug(e.getMessage(), e);
    }

    return userDto;
  }

  @Override
  public MessengerUser parse(UserDto valueObject) {
    // Every field other than the username is ignored; the result is the stored record, not the
    // DTO's values.
    return this.callalorUserDetailsService.loadUserByUsername(valueObject.getUsername());
  }
}
