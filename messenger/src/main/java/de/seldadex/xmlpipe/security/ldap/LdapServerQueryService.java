/*
 * Fetches partner certificates from configured LDAP certificate stores and stores them in partner
 * profiles. The server list is read once in the constructor from numbered properties. A lookup
 * proceeds only for supported party id types and only when the partner's certificates are missing
 * or near expiry. It then queries every enabled server concurrently on virtual threads through the
 * connection pool and waits for each result within that server's timeout. Found certificates are
 * added to the partner and may become the default. TLS server certificates also supply a transport
 * URL and contact email, after which profiles are notified and the partner is saved.
 */
package de.seldadex.xmlpipe.security.ldap;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppContactInformation;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import java.net.URISyntaxException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x509.KeyPurposeId;

public class LdapServerQueryService {
    private static final Logger LOG = LogManager.getLogger("Messenger." + LdapServerQueryService.class.getName());

    /**
     * General name type tags as returned by X509Certificate.getSubjectAlternativeNames: 6 is
     * uniformResourceIdentifier and 1 is rfc822Name.
     */
    private static final int SAN_URI = 6;
    public static final int SAN_EMAIL = 1;
    /**
     * Prefix of the numbered server properties, such as ldap.certificateStore.1.url.
     */
    public static final String LDAP_CERTIFICATE_STORE = "ldap.certificateStore.";

    private final MessengerConfig messengerConfig;
    private final List<LdapServer> ldapServers;
    private final ExecutorService executorService;
    private final LdapConnectionPool connectionPool;
    private final Profiles profiles;
    private final ReferenceDateTask referenceDateTask;

    public LdapServerQueryService(MessengerConfig messengerConfig, LdapConnectionPool connectionPool, Profiles profiles, ReferenceDateTask referenceDateTask) {
        this.messengerConfig = messengerConfig;
        // Read once, so later configuration changes need a new service instance.
        ldapServers = readAllLDAPServerConfigurations();
        executorService = Executors.newVirtualThreadPerTaskExecutor();
        this.connectionPool = connectionPool;
        this.profiles = profiles;
        this.referenceDateTask = referenceDateTask;
    }

    public void updatePartnerCertificatesFromLDAP(CppPartner partner) {
        if (partner.getPartyIdList().isEmpty()) {
            return;
        }
        // Only the first party id is used, and its value is the OU searched on every server.
        final PartyId partyId = partner.getPartyIdList().getFirst();
        final String partyIdType = partyId.getType();
        // Partners with any other party id type return without an LDAP lookup.
        if (!(
                partyIdType.equals("urn:oasis:names:tc:ebcore:partyid-type:unregistered:BDEW") ||
                        partyIdType.equals("urn:oasis:names:tc:ebcore:partyid-type:iso6523:0088") ||
                        partyIdType.equals("urn:oasis:names:tc:ebcore:partyid-type:unregistered:BAHN") ||
                        partyIdType.equals("urn:oasis:names:tc:ebcore:partyid-type:unregistered:DVGW"))) {
            return;
        }
        if (!certificateUpdateNeeded(partner)) {
            return;
        }
        long start = System.currentTimeMillis();
        String ou = partyId.getValue();
        LOG.debug("looking for certificate of partyId value: {}", ou);
        Map<LdapServer, Future<Collection<X509Certificate>>> results = new HashMap<>();
        for (LdapServer ca : ldapServers) {
            if (ca.isEnabled()) {
                // All queries are submitted before any result is awaited, so the servers are
                // searched in parallel.
                Future<Collection<X509Certificate>> result = executorService.submit(() -> connectionPool.getCertificates(ca, ou));
                results.put(ca, result);
            }
        }
        // HashMap order is unspecified, so the order in which servers' results are saved can vary.
        // Waits are sequential, but the queries already run concurrently, so the total wait is
        // bounded by the sum of timeouts and is usually near the longest one. A timed-out query is
        // not cancelled.
        results.entrySet().forEach(e -> addCertificatesToPartner(e, partner, ou));
        // Checked after every server has been handled, so the warning reflects all certificates
        // installed in this run.
        if (partner.getAllValidCertificates().isEmpty()) {
            LOG.warn("no valid certificates for {} found", partner.getDisplayName());
        }
        long end = System.currentTimeMillis();
        LOG.debug("LDAP lookup took {}ms", end - start);
    }

    /**
     * An update is needed when the partner has no valid certificate, or when any valid one would
     * fail validation at the reference date plus the configured number of days. For example, with
     * 30 days configured, a certificate expiring 20 days after the reference date triggers a
     * query.
     */
    private boolean certificateUpdateNeeded(CppPartner partner) {
        final Set<X509Certificate> currentCertificates = partner.getAllValidCertificates();
        if (currentCertificates.isEmpty()) {
            LOG.info("no certificate installed for partner {}, starting query on LDAP servers", partner.getDisplayName());
            return true;
        }
        // a valid certificate is available
        for (X509Certificate certificate : currentCertificates) {
            try {
                // The days_before_expiry property must hold an integer; otherwise
                // NumberFormatException leaves this method uncaught.
                final Date date = new Date(referenceDateTask.getReferenceDate().toInstant().plus(Integer.parseInt(messengerConfig.getProperty("callalor.messenger.certificate.switch.days_before_expiry")), ChronoUnit.DAYS).toEpochMilli());
                // Expired and not-yet-valid both throw subclasses of CertificateException, so
                // either starts a query.
                certificate.checkValidity(date);
            } catch (CertificateException e) {
                LOG.info("certificate of partner {} about to expire, starting query on LDAP servers: {}", partner.getDisplayName(), certificate);
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for one server's result no longer than that server's own timeout. Each server that
     * returns certificates causes its own save of the partner.
     */
    private void addCertificatesToPartner(Map.Entry<LdapServer, Future<Collection<X509Certificate>>> entry, CppPartner partner, String ou) {
        LdapServer ldapServer = entry.getKey();
        try {
            Future<Collection<X509Certificate>> future = entry.getValue();
            final Collection<X509Certificate> newCertificates = future.get(ldapServer.getTimeoutInMilliseconds(), TimeUnit.MILLISECONDS);
            if (!newCertificates.isEmpty()) {
                saveCertificatesToPartnerProfile(partner, newCertificates);
                LOG.info("installed {} certificates for ou: {} found on LDAP server: {}", newCertificates.size(), ou, ldapServer.getName());
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared, so the caller can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            // ExecutionException wraps whatever connectionPool.getCertificates threw inside the
            // task.
            LOG.error("unexpected exception while searching {}", ldapServer.getName(), e);
        } catch (TimeoutException e) {
            LOG.warn("no response from LDAP server: {} within {}ms", ldapServer.getName(), ldapServer.getTimeoutInMilliseconds());
        }
    }

    /**
     * Reads indices 1, 2, 3 and so on, continuing while every index so far produced a server. With
     * valid entries 1 and 2 and nothing at 3, the size 2 no longer equals index 3 and reading
     * stops. If entry 2 has a bad URL, reading stops after index 2, so entry 3 and later are never
     * read.
     */
    private List<LdapServer> readAllLDAPServerConfigurations() {
        int index = 0;
        List<LdapServer> ldapServerList = new ArrayList<>();
        do {
            index++;
            fetchLDAPServerConfiguration(index).ifPresent(ldapServerList::add);
        } while (ldapServerList.size() == index);
        return ldapServerList;
    }

    private Optional<LdapServer> fetchLDAPServerConfiguration(int index) {
        // enabled defaults to true and timeout to 5000 ms. Boolean.parseBoolean treats any value
        // other than "true", in any case, as false. A non-numeric timeout makes Long.parseLong
        // throw, and that exception is not caught here.
        String enabled = messengerConfig.getProperty(LDAP_CERTIFICATE_STORE + index + ".enabled", "true");
        String name = messengerConfig.getProperty(LDAP_CERTIFICATE_STORE + index + ".name");
        String url = messengerConfig.getProperty(LDAP_CERTIFICATE_STORE + index + ".url");
        String bind = messengerConfig.getProperty(LDAP_CERTIFICATE_STORE + index + ".baseDN");
        String timeout = messengerConfig.getProperty(LDAP_CERTIFICATE_STORE + index + ".timeout", "5000");
        // name, url and baseDN are all required; if any is missing, the index counts as the end of
        // the list.
        if (name == null || url == null || bind == null) {
            return Optional.empty();
        }
        try {
            LdapServer server = new LdapServer(name, url, bind, Boolean.parseBoolean(enabled), Long.parseLong(timeout));
            LOG.trace("LDAP certificate store {} added", name);
            return Optional.of(server);
        } catch (URISyntaxException e) {
            LOG.warn("LDAP certificate store {} entry has invalid URL. {}", name, e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Each certificate is added, may become the default, and feeds SAN data when it is a TLS
     * server certificate. A parse or id failure skips only that certificate. Profiles are notified
     * and the partner is saved once after the loop, even if every certificate failed.
     */
    private void saveCertificatesToPartnerProfile(CppPartner partner, Collection<X509Certificate> newCerts) {
        for (X509Certificate certificate : newCerts) {
            try {
                List<String> extendedKeyUsage = certificate.getExtendedKeyUsage();
                String certificateId = partner.addPartnerCertificate(certificate);
                updateDefaultCertificate(partner, certificate, certificateId);
                // getExtendedKeyUsage returns dotted OID strings, so the server-auth OID is
                // compared as text; null means the extension is absent.
                boolean isTLSServerCert = extendedKeyUsage != null && extendedKeyUsage.contains(KeyPurposeId.id_kp_serverAuth.getId());
                if (isTLSServerCert) {
                    checkSubjectAlternativeNamesAndUpdatePartner(partner, certificate);
                }
            } catch (CertificateParsingException | CertificateEncodingException e) {
                LOG.error("certificate invalid and cannot be added to partner {} error:{}", partner.getDisplayName(), e.getMessage());
            } catch (CertificateIdNotFoundException e) {
                LOG.error("could not set certificate as default for partner {} error:{}", partner.getDisplayName(), e.getMessage());
            }

        }
        profiles.partnerCertificateUpdated(partner);
        try {
            partner.save();
        } catch (ProfileStoreAccessException e) {
            LOG.warn("could not store new certificates in partner profile {} {}: {}", partner.getDisplayName(), partner.getLocalId(), e.getMessage());
        }
    }

    /**
     * Makes the new certificate the default only when it has keyEncipherment set and the partner
     * already has a different default. That current default must lack the key usage extension or
     * lack keyEncipherment. A default that already allows key encipherment is kept, and a partner
     * with no default gets none here. Returns whether the default changed.
     */
    private boolean updateDefaultCertificate(final CppPartner localPartner, final X509Certificate newCertificate, final String newCertificateId)
            throws CertificateIdNotFoundException {
        final boolean[] keyUsage = newCertificate.getKeyUsage();
        if (keyUsage != null && keyUsage[2] // keyEncipherment bit of KeyUsage
                && localPartner.getDefaultCertRefId() != null && !localPartner.getDefaultCertRefId().equals(newCertificateId)) {
            // Throws CertificateIdNotFoundException when the stored default id has no certificate;
            // the caller logs it and skips only this certificate.
            X509Certificate defaultCertificate = localPartner.getX509Certificate(localPartner.getDefaultCertRefId());
            final boolean[] keyUsageOfDefaultCertificate = defaultCertificate.getKeyUsage();
            if ((keyUsageOfDefaultCertificate == null) || (!keyUsageOfDefaultCertificate[2])) {
                localPartner.setDefaultCertRefId(newCertificateId);
                LOG.info("The certificate with id '{}' set to default for the partner with id '{}'.", newCertificateId, localPartner.getLocalId());
                return true;
            }
        }
        return false;
    }

    /**
     * getSubjectAlternativeNames returns null when the certificate has no SAN extension, and then
     * nothing changes.
     */
    private static void checkSubjectAlternativeNamesAndUpdatePartner(CppPartner partner, X509Certificate certificate) throws CertificateParsingException {
        Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
        if (subjectAlternativeNames != null) {
            for (List<?> generalName : subjectAlternativeNames) {
                setTransportUrlAndContactEmailFromSubjectAlternativeName(partner, generalName);
            }
        }
    }

    /**
     * Each entry is a list whose first element is the Integer tag and whose second holds the
     * value, a String for URI and email. A URI sets the transport URL of the partner's first
     * transport id. An email replaces the contact information with a new object holding only that
     * address. With several matching entries the last one wins, and other tags are ignored.
     */
    private static void setTransportUrlAndContactEmailFromSubjectAlternativeName(CppPartner partner, List<?> generalName) {
        Integer nameType = (Integer) generalName.get(0);
        if (nameType == SAN_URI) {
            String as4Url = (String) generalName.get(1);
            partner.setTransportUrl(partner.getTransportIds()[0], as4Url);
        } else if (nameType == SAN_EMAIL) {
            String email = (String) generalName.get(1);
            CppContactInformation contactInformation = new CppContactInformation();
            contactInformation.setEmail(email);
            partner.setContactInformation(contactInformation);
        }
    }
}
