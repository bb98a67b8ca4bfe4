/*
 * Collects the messenger's communication settings: retransmission, ping and three proxy
 * sub-settings held as nested DTOs, protocol switches as booleans, a retention count and two
 * strings. Each setter assigns its argument to one field with no validation or copying, and
 * returns the instance it was called on. equals, hashCode and toString walk the fields and hand
 * the nested objects to their own implementations, so their results depend on those classes. A
 * configuration is built by creating an instance and applying setters in any order, since no
 * setter reads or changes another field.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import java.util.Objects;

/**
 * Mutable communication settings whose setters return this for chaining. Nested DTOs and strings
 * stay null until they are set.
 */
public class XpCommunicationDto
{
    /**
     * Nested retransmission settings; equals and hashCode defer to that class's own
     * implementations, so two DTOs match on this field only as far as that class says they do.
     */
    private XpRetransmissionDto retransmission;
    /**
     * Stored as given without any format check, so an empty or blank string is kept and compared
     * like any other value.
     */
    private String messageIdDomain;
    /**
     * TLS 1.2, TLS 1.3 and HTTP/2 are on by default, and every other flag starts false.
     */
    private boolean tls12Enabled = true;
    private boolean tls13Enabled = true;
    private boolean http20Enabled = true;
    /**
     * Starts false, unlike the three flags above, so a new instance reports false from
     * isCheckSslServerCert until it is set.
     */
    private boolean checkSslServerCert;
    /**
     * This flag and the next two start false and take part in equals, hashCode and toString just
     * like the TLS flags.
     */
    private boolean allowLoopback;
    private boolean requeueFailedMessages;
    private boolean partnerCertificateRevocationCheck;
    /**
     * Defaults to 0 when never set, and no range is enforced here.
     */
    private int partnerCertificateExpiredRetentionDays;
    private XpPingAllDto pingAll;
    private String defaultAdapter;
    /**
     * Proxy configs are stored and returned by reference, not copied.
     */
    private XpHttpProxyConfigDto httpProxyConfig;
    private XpFtpProxyConfigDto ftpProxyConfig;
    private XpLdapProxyConfigDto ldapProxyConfig;


    /**
     * Returns the stored reference, not a copy, so changes made through the returned object show
     * up in this DTO's equals and hashCode.
     */
    public XpRetransmissionDto getRetransmission()
    {
        return retransmission;
    }

    /**
     * Accepts null to clear the setting, since the field is assigned without a check.
     */
    public XpCommunicationDto setRetransmission(XpRetransmissionDto retransmission)
    {
        this.retransmission = retransmission;
        return this;
    }

    public String getMessageIdDomain()
    {
        return messageIdDomain;
    }

    public XpCommunicationDto setMessageIdDomain(String messageIdDomain)
    {
        this.messageIdDomain = messageIdDomain;
        return this;
    }

    public boolean isTls12Enabled()
    {
        return tls12Enabled;
    }

    /**
     * Stores the flag without looking at tls13Enabled, so both TLS flags can be false at the same
     * time.
     */
    public XpCommunicationDto setTls12Enabled(boolean tls12Enabled)
    {
        this.tls12Enabled = tls12Enabled;
        return this;
    }

    public boolean isTls13Enabled()
    {
        return tls13Enabled;
    }

    public XpCommunicationDto setTls13Enabled(boolean tls13Enabled)
    {
        this.tls13Enabled = tls13Enabled;
        return this;
    }

    public boolean isHttp20Enabled()
    {
        return http20Enabled;
    }

    /**
     * Independent of the two TLS flags; setting it leaves them unchanged.
     */
    public XpCommunicationDto setHttp20Enabled(boolean http20Enabled)
    {
        this.http20Enabled = http20Enabled;
        return this;
    }

    public boolean isCheckSslServerCert()
    {
        return checkSslServerCert;
    }

    public XpCommunicationDto setCheckSslServerCert(boolean checkSslServerCert)
    {
        this.checkSslServerCert = checkSslServerCert;
        return this;
    }

    public boolean isAllowLoopback()
    {
        return allowLoopback;
    }

    public XpCommunicationDto setAllowLoopback(boolean allowLoopback)
    {
        this.allowLoopback = allowLoopback;
        return this;
    }

    public boolean isRequeueFailedMessages()
    {
        return requeueFailedMessages;
    }

    public XpCommunicationDto setRequeueFailedMessages(boolean requeueFailedMessages)
    {
        this.requeueFailedMessages = requeueFailedMessages;
        return this;
    }

    public boolean isPartnerCertificateRevocationCheck()
    {
        return partnerCertificateRevocationCheck;
    }

    public XpCommunicationDto setPartnerCertificateRevocationCheck(boolean partnerCertificateRevocationCheck)
    {
        this.partnerCertificateRevocationCheck = partnerCertificateRevocationCheck;
        return this;
    }

    /**
     * Returns 0 for a DTO whose retention days were never set, so an unset value cannot be told
     * apart from an explicit 0.
     */
    public int getPartnerCertificateExpiredRetentionDays()
    {
        return partnerCertificateExpiredRetentionDays;
    }

    public XpCommunicationDto setPartnerCertificateExpiredRetentionDays(int partnerCertificateExpiredRetentionDays)
    {
        this.partnerCertificateExpiredRetentionDays = partnerCertificateExpiredRetentionDays;
        return this;
    }

    public XpPingAllDto getPingAll()
    {
        return pingAll;
    }

    /**
     * A null argument is stored, and equals then treats this DTO as equal to another whose pingAll
     * is also null, provided the other fields match.
     */
    public XpCommunicationDto setPingAll(XpPingAllDto pingAll)
    {
        this.pingAll = pingAll;
        return this;
    }

    public String getDefaultAdapter()
    {
        return defaultAdapter;
    }

    /**
     * Stored as a plain string; nothing here checks that it names a known adapter.
     */
    public XpCommunicationDto setDefaultAdapter(String defaultAdapter)
    {
        this.defaultAdapter = defaultAdapter;
        return this;
    }

    public XpHttpProxyConfigDto getHttpProxyConfig()
    {
        return httpProxyConfig;
    }

    /**
     * Each of the three proxy setters replaces only its own field, so an HTTP proxy can be set
     * while the FTP and LDAP ones stay null.
     */
    public XpCommunicationDto setHttpProxyConfig(XpHttpProxyConfigDto httpProxyConfig)
    {
        this.httpProxyConfig = httpProxyConfig;
        return this;
    }

    public XpFtpProxyConfigDto getFtpProxyConfig()
    {
        return ftpProxyConfig;
    }

    public XpCommunicationDto setFtpProxyConfig(XpFtpProxyConfigDto ftpProxyConfig)
    {
        this.ftpProxyConfig = ftpProxyConfig;
        return this;
    }

    /**
     * Returns the stored LDAP proxy object itself; a host or port changed through it is seen by
     * this DTO's equals and hashCode.
     */
    public XpLdapProxyConfigDto getLdapProxyConfig()
    {
        return ldapProxyConfig;
    }

    public XpCommunicationDto setLdapProxyConfig(XpLdapProxyConfigDto ldapProxyConfig)
    {
        this.ldapProxyConfig = ldapProxyConfig;
        return this;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof accepts subclasses, so a subclass instance can compare equal to this class.
        if (!(o instanceof XpCommunicationDto that))
        {
            // Also returns false for a null argument, since instanceof is false for a null
            // reference.
            return false;
        }
        // Primitive flags are compared first, then the object fields through Objects.equals, so
        // two null fields count as equal.
        return tls12Enabled == that.tls12Enabled
                && tls13Enabled == that.tls13Enabled
                && http20Enabled == that.http20Enabled
                && checkSslServerCert == that.checkSslServerCert
                && allowLoopback == that.allowLoopback
                && requeueFailedMessages == that.requeueFailedMessages
                && partnerCertificateRevocationCheck == that.partnerCertificateRevocationCheck
                && partnerCertificateExpiredRetentionDays == that.partnerCertificateExpiredRetentionDays
                && Objects.equals(retransmission, that.retransmission)
                && Objects.equals(messageIdDomain, that.messageIdDomain)
                && Objects.equals(pingAll, that.pingAll)
                && Objects.equals(defaultAdapter, that.defaultAdapter)
                && Objects.equals(httpProxyConfig, that.httpProxyConfig)
                && Objects.equals(ftpProxyConfig, that.ftpProxyConfig)
                && Objects.equals(ldapProxyConfig, that.ldapProxyConfig);
    }

    @Override
    public int hashCode()
    {
        // Holds the same fields equals compares, only in a different order. The order changes the
        // hash value but not its agreement with equals. Changing a field after using the DTO as a
        // hash key makes it unfindable.
        return Objects.hash(tls12Enabled, tls13Enabled, http20Enabled,
                retransmission, messageIdDomain, checkSslServerCert, allowLoopback, requeueFailedMessages,
                partnerCertificateRevocationCheck, partnerCertificateExpiredRetentionDays, pingAll, defaultAdapter,
                httpProxyConfig, ftpProxyConfig, ldapProxyConfig);
    }

    @Override
    public String toString()
    {
        // Nested DTOs print through their own toString, and messageIdDomain and defaultAdapter
        // print without quotes, so a null shows as the word null.
        return "XpCommunicationDto{" +
                "retransmission=" + retransmission +
                ", messageIdDomain=" + messageIdDomain +
                ", tls12Enabled=" + tls12Enabled +
                ", tls13Enabled=" + tls13Enabled +
                ", http20Enabled=" + http20Enabled +
                ", checkSslServerCert=" + checkSslServerCert +
                ", allowLoopback=" + allowLoopback +
                ", requeueFailedMessages=" + requeueFailedMessages +
                ", partnerCertificateRevocationCheck=" + partnerCertificateRevocationCheck +
                ", pingAll=" + pingAll +
                ", defaultAdapter=" + defaultAdapter +
                ", httpProxyConfig=" + httpProxyConfig +
                ", ftpProxyConfig=" + ftpProxyConfig +
                ", ldapProxyConfig=" + ldapProxyConfig +
                '}';
    }
}
