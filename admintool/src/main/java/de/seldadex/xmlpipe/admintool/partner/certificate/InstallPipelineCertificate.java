package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.adapter.IEventNotifier;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateAdapter;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdate;
import de.seldadex.xmlpipe.cpa.update.IAgreementUpdateFactory;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.LDAPCertificateLoader;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.ICertificateExpireChecker;
import de.seldadex.xmlpipe.security.SecurityFileReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Controller class for installing the certificate to the partner and store it
 * in the keystore
 */
public class InstallPipelineCertificate extends XmlPipeAction {
	/**
	 * Collaborators are injected through the setters at the end of the class and are used without
	 * null checks.
	 */
	private IProfiles _profiles;
	private IAgreements _agreements;
	private IAgreementUpdateFactory _agreementUpdateFactory;
	private IKeystoreBean _keystore;
	private ICertificateExpireChecker _certificateExpireChecker;
	private IEventNotifier eventNotifier;
	private CertificateUtility _certificateUtility;
	private AS4CertificateUpdateAdapter as4CertificateUpdateAdapter;

	public InstallPipelineCertificate() {
		super();
	}

	/**
	 * Installs a certificate for the partner named by the form's local ID from one of three
	 * sources: LDAP, a pasted Base64 text or uploaded files. Every outcome forwards to "all", with
	 * either a success message or an error.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		InstallPipelineCertificateForm form = (InstallPipelineCertificateForm) actionForm;

		// get partner by local ID
		String localID = form.getLocalID();

		// Any exception from the steps below is reported as an installation error, not rethrown.
		try {
			ICppPartner partner = _profiles.getProfileForLocalId(localID);
			if (isRequestOk()) {
				// store certificate to partner
				String password = form.getPassword();
				String certId = null;
				// The form trims the password, so a password of only spaces is rejected here too.
				// Form validation checks the password only in the non-LDAP case, so this check
				// also covers the LDAP path.
				if (password == null || password.equals("")) {
					addError(getMessage(_messages_for_jsp_pmr, "error.password.for.private.key.is.missing"));
					return actionMapping.findForward("all");
				}
				if (form.getLdap()) {
					String host = form.getHost();
					// The port text is parsed even when the default is chosen (the form defaults
					// it to "389"). A non-numeric value fails here and ends in the outer catch.
					int intPort = Integer.parseInt(form.getPort());
					// Port and attribute name are stored as null when their defaults are chosen,
					// but the connection always uses the parsed port.
					Integer port = null;
					if (!form.getPortDefault()) {
						port = intPort;
					}
					String entryDN = form.getEntryDN();
					String attributeName = form.getAttributeName();
					if (form.getAttributeDefault()) {
						attributeName = null;
					}
					LDAPCertificateLoader ldapLoader = new LDAPCertificateLoader();
					X509Certificate cert;
					try {
						ldapLoader.connect(host, intPort);
						ldapLoader.bind(null, null);
						cert = ldapLoader.loadCertificate(entryDN, attributeName);
					} finally {
						ldapLoader.disconnect();
					}
					Certificate[] certs = new Certificate[1];
					certs[0] = cert;

					// A null key makes installCertificate look up a private key already held by
					// the partner.
					certId = installCertificate(certs, null, partner, password);

					// This runs only if installation did not throw, so the LDAP settings are never
					// saved for a failed install.
					storeLDAPSettings(partner, host, port, entryDN, attributeName);
				} else {
					if (form.getBase64()) {
						X509Certificate cert = _certificateUtility.getX509Certificate(form.getCert());
						Certificate[] certs = new Certificate[1];
						certs[0] = cert;

						certId = installCertificate(certs, null, partner, password);
					} else {
						InputStream mainInputStream = null;
						String fileName = null;
						InputStream secondInputStream = null;

						if (form.getUploadFile() != null) {
							mainInputStream = form.getUploadFile().getInputStream();
							fileName = form.getUploadFile().getFileName();
						}
						if (form.getUploadFile2() != null) {
							secondInputStream = form.getUploadFile2().getInputStream();
						}
						// If the reader yields no objects, nothing is installed and an error is shown.
						List<Object> securityObjeckts = new ArrayList<Object>(0);
						try {
							securityObjeckts = new SecurityFileReader().getSecurityObjects(fileName, mainInputStream, password, secondInputStream);
						} catch (IOException e1) {
							addError(getMessage(_messages_for_jsp_pmr, "error.while.reading.file", getMessage(e1)));
							return actionMapping.findForward("all");
						} catch (de.seldadex.xmlpipe.security.SecurityException e2) {
							addError(getMessage(_messages_for_jsp_pmr, "error.while.reading.file", getMessage(e2)));
							return actionMapping.findForward("all");
						}
						// currently we only support one certificate and key that will be installed for the partner
						switch (securityObjeckts.size()) {
						case 0:
							throw new InstallCertException(32001, "Certificate format not recognized");
						default:
							// Only the first entry is used: [0] holds the certificate chain and
							// [1] the private key, which may be null and is then looked up from
							// the partner.
							Object[] certsWithPK = (Object[]) securityObjeckts.get(0);
							certId = installCertificate((Certificate[]) certsWithPK[0], (PrivateKey) certsWithPK[1], partner, password);
						}
					}
					// A certificate installed from a file or pasted text replaces any LDAP source,
					// so the partner's LDAP certificate settings are removed.
					partner.deleteLDAPCertificate();
					partner.save();
				}

				// The certificate is already saved at this point. A failing expiry check or
				// agreement update must not turn the install into an error.
				try {
					_certificateExpireChecker.checkForExpiredPartnerCertificates(partner);
					// when the new certificate is installed all agreement have to be updated
					updatePartnerAgreements(partner);
				} catch (Exception e) {
					// we do not want to stop the installation if this fails
				}

				_profiles.partnerCertificateUpdated(partner);

				setSuccess(getMessage(_messages_for_jsp_pmr, "cert.installed.successfully"));

				// The update request goes out only when the partner has another valid certificate
				// besides this one. certId may be null here if no file object was installed.
				if (partner.getAllValidCertificates().size() > 1) {
					as4CertificateUpdateAdapter.sendAS4CertificateUpdateRequestMessage(partner, certId);
				}
			}
		} catch (Exception e) {
			addError(getMessage(_messages_for_jsp_pmr, "error.while.installing.certificate", getMessage(e)));
		}
		return actionMapping.findForward("all");
	}

	/**
	 * Stores all LDAP settings
	 *
	 * @param partner
	 *            partner object
	 * @param ldapHostName
	 *            host
	 * @param ldapPort
	 *            port
	 * @param ldapEntryDN
	 *            DN of the certificate entry
	 * @param ldapAttributeName
	 *            attribute name
	 * @throws ProfileException
	 *             error while writing to the profile
	 * @throws GeneralSecurityException
	 *             error while storing the certificate
	 */
	private void storeLDAPSettings(ICppPartner partner, String ldapHostName, Integer ldapPort, String ldapEntryDN, String ldapAttributeName)
			throws ProfileException, GeneralSecurityException {
		partner.setLDAPHostName(ldapHostName);
		partner.setLDAPPort(ldapPort);
		partner.setLDAPEntryDN(ldapEntryDN);
		partner.setLDAPAttributeName(ldapAttributeName);
		partner.save();
	}

	/**
	 * Installs the given certificate chain and adds the certificate with its
	 * private key to the profile. Sends a notification if the installation was
	 * successful
	 *
	 * @param certificates
	 *            array of certificates, the first one is installed for the
	 *            partner, the others are added as CAs
	 * @param key
	 *            private key, if null it is tried to get it from the tmp key
	 *            bucket
	 * @param partner
	 *            profile of the partner
	 * @param password
	 *            of the keystore
	 * @return the ID of the installed certificate
	 * @throws Exception
	 *             thrown when there is a problem while checking or storing the
	 *             certificate and the private key
	 */
	private String installCertificate(Certificate[] certificates, PrivateKey key, ICppPartner partner, String password) throws Exception {
		// install CAs
		for (int i = certificates.length; i > 1; i--) {
			// Installs the chain from the end down to index 1, all but the partner's own
			// certificate. For example, a length of 3 adds [2] and then [1], while a length of 1
			// adds none. CAs stay added even if the checks below fail.
			X509Certificate cert = (X509Certificate) certificates[i - 1];
			_keystore.getKeystore().addNewCA(cert);
		}
		// install certificate
		X509Certificate cert = (X509Certificate) certificates[0];

		// A null first entry means the source could not be parsed as an X.509 certificate.
		if (cert == null) {
			throw new InstallCertException(32001, "Certificate format not recognized");
		}
		// check the validity of the certificate
		_keystore.getKeystore().checkCertificate(cert);

		// An equal certificate already on the partner is rejected with 32017, before any key is
		// stored.
		Set<X509Certificate> allPartnerCertificates = partner.getAllCertificates();
		for (X509Certificate partnerCert : allPartnerCertificates) {
			if (_certificateUtility.certificatesEqual(cert, partnerCert)) {
				throw new InstallCertException(32017, "Certificate is already installed.");
			}
		}

		String certId;
		if (key == null) {
			certId = updatePrivateKey(partner, password, cert);
		} else {
			certId = partner.addPrivateKey(cert, key, password);
		}
		// Temporary keys are cleared only after a key has been bound to the certificate, so a
		// failed install keeps them for a later attempt.
		partner.removeAllTempKeys();
		partner.save();

		// Listeners are notified only after the partner has been saved.
		eventNotifier.partnerCertificateAdded(partner.getInternalId(), cert, partner.isLocal());

		return certId;
	}

	/**
	 * Adds an existing private key matching the certificate to the partner.
	 *
	 * @param partner
	 *            ProfileData of the partner
	 * @param password
	 *            of the keystore/private Key
	 * @param cert
	 *            X509Certificate
	 * @return the ID of the installed certificate
	 * @throws InstallCertException
	 *             thrown when no matching private key was found
	 */
	private String updatePrivateKey(ICppPartner partner, String password, X509Certificate cert) throws GeneralSecurityException, InstallCertException,
			IOException {
		// The key must come from an earlier certificate request for this partner. Without it the
		// install fails with 32003.
		PrivateKey tempPrivateKey = partner.findPrivateKey(cert);
		if (tempPrivateKey == null) {
			throw new InstallCertException(32003,
					"No matching private key found for local ID. A certificate must be requested first.");
		}

		return partner.addPrivateKey(cert, tempPrivateKey, password);
	}

	/**
	 * Updates all agreements for the partner
	 *
	 * @param partner
	 *            the partner
	 * @throws ProfileNotFoundException
	 * @throws ProfileException
	 * @throws AgreementNotFoundException
	 * @throws AgreementException
	 */
	private void updatePartnerAgreements(ICppPartner partner) throws ProfileNotFoundException, ProfileException, AgreementNotFoundException,
			AgreementException {
		IAgreement[] agreements = _agreements.getAgreements(partner.getLocalId());

		// A null result means the partner has no agreements.
		if (agreements == null)
			return; // No agreements to update... fine

		IAgreement tempAgreement = null;
		// Update every agreement of the partner
		for (int i = 0; i < agreements.length; i++) {
			try {
				tempAgreement = agreements[i];
				// A fresh update object is used for each agreement. A failure on one agreement
				// leaves it unchanged and does not stop the rest.
				AgreementUpdate agreementUpdate = _agreementUpdateFactory.createAgreementUpdate();
				agreementUpdate.init(tempAgreement);
				// The agreement is saved only when the update reports a change.
				if (agreementUpdate.updatePipeline()) {
					tempAgreement.save();
				}
			} catch (Exception e1) {
				// ignore, if update did not work, we just keep the data as it is
			}
		}
	}

	public void setAgreements(IAgreements agreements) {
		_agreements = agreements;
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

	public void setKeystore(IKeystoreBean keystore) {
		_keystore = keystore;
	}

	public void setAgreementUpdateFactory(IAgreementUpdateFactory agreementUpdateFactory) {
		_agreementUpdateFactory = agreementUpdateFactory;
	}

	public void setCertificateExpireChecker(ICertificateExpireChecker certificateExpireChecker) {
		_certificateExpireChecker = certificateExpireChecker;
	}

	public void setEventNotifier(IEventNotifier eventNotifier) {
		this.eventNotifier = eventNotifier;
	}

	public void setCertificateUtility(CertificateUtility certificateUtility) {
		_certificateUtility = certificateUtility;
	}

	public void setAs4CertificateUpdateAdapter(AS4CertificateUpdateAdapter as4CertificateUpdateAdapter) {
		this.as4CertificateUpdateAdapter = as4CertificateUpdateAdapter;
	}
}
