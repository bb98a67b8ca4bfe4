/*
 * Fetches X.509 certificates for remote partners from LDAP and passes each one to the inherited
 * three-argument updateCertificate together with a shared counter. updateCertificates walks every
 * remote profile. Each partner with an LDAP certificate gets its own loader, which connects,
 * binds, loads from the partner's entry DN and attribute, and always disconnects afterwards.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class LDAPCertificateUpdate extends AbstractCertificateUpdate {

	private final IProfiles _profiles;

	public LDAPCertificateUpdate(IProfiles profiles) throws CertificateException, NoSuchProviderException {
		super("Messenger.LDAPCertificateUpdate");
		_profiles = profiles;
	}

	public void updateCertificates() {
		// One-element array used as a mutable counter, so the per-partner calls can add to the
		// total logged below.
		int[] updateCount = new int[]{0};
		ICppPartner[] partners = _profiles.getAllRemoteProfiles();
		for (int i = 0; i < partners.length; i++) {
			ICppPartner partner = partners[i];
			updateCertificate(partner, updateCount);
		}
		_log.info("Successfully completed (" + updateCount[0] + " certificates installed.)");
	}

	private void updateCertificate(ICppPartner partner, int[] updateCount) {
		// Partners without an LDAP certificate are skipped silently and never reach the counter.
		if (partner.hasLDAPCert()) {
			Integer ldapPort = partner.getLDAPPort();
			String ldapHost = partner.getLDAPHostName();
			String loginDN = null;
			String password = null;
			String entryDN = partner.getLDAPEntryDN();
			String attributeName = partner.getLDAPAttributeName();
			LDAPCertificateLoader ldapLoader = new LDAPCertificateLoader();
			try {
				ldapLoader.connect(ldapHost, ldapPort);
				// Login DN and password are always null here.
				ldapLoader.bind(loginDN, password);
				X509Certificate cert = ldapLoader.loadCertificate(entryDN, attributeName);
				updateCertificate(partner, cert, updateCount);
			} catch (Exception e) {
				// Logging instead of rethrowing lets the loop in updateCertificates continue with
				// the next partner.
				_log.warn(e.getMessage());
			} finally {
				ldapLoader.disconnect();
			}
		}
	}

	/**
	 * Updates a single partner. Failures are logged, not thrown.
	 */
	public void updateCertificate(ICppPartner partner) {
		// A fresh counter is passed and then dropped, so this single update is not counted
		// anywhere.
		updateCertificate(partner, new int[1]);
	}

}
