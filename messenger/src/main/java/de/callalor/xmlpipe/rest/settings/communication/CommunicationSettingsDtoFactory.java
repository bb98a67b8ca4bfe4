/*
 * Converts communication settings between the REST form (CommunicationDto) and the configuration
 * model (XpCommunicationDto). create goes from model to REST, and parse goes back the other way.
 * Both methods copy the same fields one by one into a newly built object, using the fluent setters
 * on each side. The FTP, LDAP and HTTP proxy blocks and their authentication sub-objects are
 * optional and stay null when absent in the source. Ping-all and retransmission are rebuilt on
 * every call and so must be present in the input. Spring registers the class as a component, so it
 * can be injected wherever this IDtoFactory pairing is needed.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;
import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpCommunicationDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpFtpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpHttpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpLdapProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpPingAllDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpRetransmissionDto;

import org.springframework.stereotype.Component;

@Component
public class CommunicationSettingsDtoFactory
    implements IDtoFactory<CommunicationDto, XpCommunicationDto> {

  /**
   * The input itself is not null-checked, so a null valueObject throws NullPointerException at the
   * first getter. For example, a model with an FTP proxy holding host and port but no
   * authentication yields an FtpProxyConfigDto whose authentication is null. A model without an
   * LDAP proxy yields a CommunicationDto whose LDAP proxy config is null.
   */
  @Override
  public CommunicationDto create(XpCommunicationDto valueObject) {
    // Each proxy getter is called again for every nested field instead of being held in a local.
    // The result depends on those getters returning the same object each time. The TLS, HTTP/2,
    // loopback and certificate flags are copied straight across with no conversion.
    return new CommunicationDto()
        .setAllowLoopback(valueObject.isAllowLoopback())
        .setCheckSslServerCert(valueObject.isCheckSslServerCert())
        .setTls12Enabled(valueObject.isTls12Enabled())
        .setTls13Enabled(valueObject.isTls13Enabled())
        .setHttp20Enabled(valueObject.isHttp20Enabled())
        .setFtpProxyConfig(valueObject.getFtpProxyConfig() != null
          ? new FtpProxyConfigDto()
              .setAuthentication(valueObject.getFtpProxyConfig().getAuthentication() != null
                ? new AuthenticationDto()
                  .setUsername(valueObject
                    .getFtpProxyConfig().getAuthentication().getUsername())
                  .setPassword(valueObject
                    .getFtpProxyConfig().getAuthentication().getPassword())
                : null)
              .setHost(valueObject.getFtpProxyConfig().getHost())
              .setPort(valueObject.getFtpProxyConfig().getPort())
          : null)
        .setLdapProxyConfig(valueObject.getLdapProxyConfig() != null
          ? new LdapProxyConfigDto()
            .setHost(valueObject.getLdapProxyConfig().getHost())
            .setPort(valueObject.getLdapProxyConfig().getPort())
          : null)
        .setHttpProxyConfig(valueObject.getHttpProxyConfig() != null
          ? new HttpProxyConfigDto()
              .setAuthentication(valueObject.getHttpProxyConfig().getAuthentication() != null
                ? new AuthenticationDto()
                  .setUsername(valueObject.getHttpProxyConfig().getAuthentication().getUsername())
                  .setPassword(valueObject.getHttpProxyConfig().getAuthentication().getPassword())
                : null)
              .setBypassProxyFor(valueObject.getHttpProxyConfig().getBypassProxyFor())
              .setHost(valueObject.getHttpProxyConfig().getHost())
              .setNtDomain(valueObject.getHttpProxyConfig().getNtDomain())
              .setPort(valueObject.getHttpProxyConfig().getPort())
          : null)
        .setMessageIdDomain(valueObject.getMessageIdDomain())
        .setPingAll(new PingAllDto()
            .setPingAll(valueObject.getPingAll().isPingAll())
            .setPingAllInterval(valueObject.getPingAll().getPingAllInterval())
        )
        .setDefaultAdapter(valueObject.getDefaultAdapter())
        .setRequeueFailedMessages(valueObject.isRequeueFailedMessages())
        .setPartnerCertificateRevocationCheck(valueObject.isPartnerCertificateRevocationCheck())
        .setPartnerCertificateExpiredRetentionDays(valueObject
            .getPartnerCertificateExpiredRetentionDays())
        .setRetransmission(
          new RetransmissionDto()
              .setNumberOfRetries(valueObject.getRetransmission().getNumberOfRetries())
              .setRetryInterval(valueObject.getRetransmission().getRetryInterval())
        );
  }

  /**
   * Mirrors create field for field, so passing a model through create and then parse reproduces
   * every copied value. For example, a ping-all flag of true with an interval of 60 arrives in a
   * new XpPingAllDto as true and 60. Any field added to one direction needs the matching line in
   * the other. Otherwise the value silently drops on a round trip.
   */
  @Override
  public XpCommunicationDto parse(CommunicationDto valueObject) {
    // Proxy credentials, including the password, are copied as plain values into new
    // XpAuthenticationDto objects. getPingAll() and getRetransmission() are read without a null
    // check, so a request missing either one throws NullPointerException here instead of producing
    // a model. Fields of XpCommunicationDto that are not set below keep whatever value a new
    // instance starts with.
    return new XpCommunicationDto()
        .setAllowLoopback(valueObject.isAllowLoopback())
        .setCheckSslServerCert(valueObject.isCheckSslServerCert())
        .setTls12Enabled(valueObject.isTls12Enabled())
        .setTls13Enabled(valueObject.isTls13Enabled())
        .setHttp20Enabled(valueObject.isHttp20Enabled())
        .setFtpProxyConfig(valueObject.getFtpProxyConfig() != null
          ? new XpFtpProxyConfigDto()
            .setAuthentication(valueObject.getFtpProxyConfig().getAuthentication() != null
              ? new XpAuthenticationDto()
                .setUsername(valueObject.getFtpProxyConfig().getAuthentication().getUsername())
                .setPassword(valueObject.getFtpProxyConfig().getAuthentication().getPassword())
              : null)
            .setHost(valueObject.getFtpProxyConfig().getHost())
            .setPort(valueObject.getFtpProxyConfig().getPort())
          : null)
        .setLdapProxyConfig(valueObject.getLdapProxyConfig() != null
          ? new XpLdapProxyConfigDto()
            .setHost(valueObject.getLdapProxyConfig().getHost())
            .setPort(valueObject.getLdapProxyConfig().getPort())
          : null)
        .setHttpProxyConfig(valueObject.getHttpProxyConfig() != null
          ? new XpHttpProxyConfigDto()
            .setAuthentication(valueObject.getHttpProxyConfig().getAuthentication() != null
              ? new XpAuthenticationDto()
                .setUsername(valueObject.getHttpProxyConfig().getAuthentication().getUsername())
                .setPassword(valueObject.getHttpProxyConfig().getAuthentication().getPassword())
              : null)
            .setBypassProxyFor(valueObject.getHttpProxyConfig().getBypassProxyFor())
            .setHost(valueObject.getHttpProxyConfig().getHost())
            .setNtDomain(valueObject.getHttpProxyConfig().getNtDomain())
            .setPort(valueObject.getHttpProxyConfig().getPort())
          : null)
        .setMessageIdDomain(valueObject.getMessageIdDomain())
        .setPingAll(new XpPingAllDto()
            .setPingAll(valueObject.getPingAll().isPingAll())
            .setPingAllInterval(valueObject.getPingAll().getPingAllInterval())
        )
        .setDefaultAdapter(valueObject.getDefaultAdapter())
        .setRequeueFailedMessages(valueObject.isRequeueFailedMessages())
        .setPartnerCertificateRevocationCheck(valueObject.isPartnerCertificateRevocationCheck())
        .setPartnerCertificateExpiredRetentionDays(valueObject
            .getPartnerCertificateExpiredRetentionDays())
        .setRetransmission(
          new XpRetransmissionDto()
              .setNumberOfRetries(valueObject.getRetransmission().getNumberOfRetries())
              .setRetryInterval(valueObject.getRetransmission().getRetryInterval())
        );
  }
}
