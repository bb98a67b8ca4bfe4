/*
 * Turns two CPP partners into an agreement model and merges one template of a bundle into a new
 * temporary file. The bundle comes from the given template id, or from the distribution default
 * when the id is null. createModel filters the document types and calls createPartnerModel for
 * each side, which builds the URL and certificate sub-models. Each call creates a fresh file that
 * the caller owns. On a write failure the file is deleted before the exception propagates.
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.xmlpipe.config.AgreementTemplateBundle;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.TransportIdNotFoundException;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders the public and the private part of a new agreement from the Velocity templates of an
 * agreement template bundle into temporary files. The templates see the {@link AgreementModel} as
 * "agreement"; the local partner is always the own partner.
 */
public class AgreementFileFactory {

	/**
	 * Encoding name Velocity uses to read the template. The output writer gets its charset
	 * separately.
	 */
	private static final String UTF_8 = "UTF-8";

	/**
	 * OIDs of the extended key usages in the order of {@link CertificateModel.ExtendedKeyUsage}.
	 */
	private static final String[] EXTENDED_KEY_USAGE_OIDS = {"1.3.6.1.5.5.7.3.1", "1.3.6.1.5.5.7.3.2",
			"1.3.6.1.5.5.7.3.3", "1.3.6.1.5.5.7.3.4", "1.3.6.1.5.5.7.3.8", "1.3.6.1.5.5.7.3.9", "1.3.6.1.5.5.7.3.17"};

	private final DistributionConfigFinder distributionConfigFinder;
	private final MessengerConfig messengerConfig;
	private final VelocityEngine velocityEngine;
	private final SchemataConfig schemataConfig;

	public AgreementFileFactory(final DistributionConfigFinder distributionConfigFinder, final MessengerConfig messengerConfig,
			final VelocityEngine velocityEngine, final SchemataConfig schemataConfig) {
		this.distributionConfigFinder = distributionConfigFinder;
		this.messengerConfig = messengerConfig;
		this.velocityEngine = velocityEngine;
		this.schemataConfig = schemataConfig;
	}

	public File createAgreementFile(final CppPartner cppPartner1, final CppPartner cppPartner2, final String agreementTemplateId)
			throws IOException, JAXBException, TransportIdNotFoundException {
		return createFile(getBundle(agreementTemplateId).getAgreementTemplate(), cppPartner1, cppPartner2);
	}

	public File createAgreementPrivateFile(final CppPartner cppPartner1, final CppPartner cppPartner2, final String agreementTemplateId)
			throws IOException, JAXBException, TransportIdNotFoundException {
		return createFile(getBundle(agreementTemplateId).getAgreementPrivateTemplate(), cppPartner1, cppPartner2);
	}

	private AgreementTemplateBundle getBundle(final String agreementTemplateId) {
		// Only a null id falls back to the default. A non-null id is passed on unchanged, even if
		// no bundle has it.
		return distributionConfigFinder.getAgreementTemplateBundle(
				agreementTemplateId == null ? distributionConfigFinder.getDefaultAgreementTemplateId() : agreementTemplateId);
	}

	private File createFile(final String template, final CppPartner cppPartner1, final CppPartner cppPartner2)
			throws IOException, JAXBException, TransportIdNotFoundException {
		final VelocityContext context = new VelocityContext();
		// The model is built before the temp file is created, so a failure in createModel leaves
		// no file behind.
		context.put("agreement", createModel(cppPartner1, cppPartner2));
		// The file goes to the default temp directory and is never deleted here on success.
		final File file = File.createTempFile("temp_", ".agr");
		try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			velocityEngine.mergeTemplate(template, UTF_8, context, writer);
		} catch (IOException | RuntimeException e) {
			// Partial output is removed on I/O or runtime failure, and the same exception is then
			// rethrown.
			Files.deleteIfExists(file.toPath());
			throw e;
		}
		return file;
	}

	private AgreementModel createModel(final CppPartner cppPartner1, final CppPartner cppPartner2)
			throws JAXBException, TransportIdNotFoundException {
		// If cppPartner1 is local it is own, even when both are local. Otherwise cppPartner2 is
		// own, whether or not it is local.
		final CppPartner own = cppPartner1.isLocal() ? cppPartner1 : cppPartner2;
		// Compared by identity, so other is always the partner not chosen as own.
		final CppPartner other = own == cppPartner1 ? cppPartner2 : cppPartner1;
		// Only types both partners know go into the agreement; internal schema sets are always known.
		final List<String> internalSets = schemataConfig.getInternalSchemaSetNames();
		final List<DocumentType> documentTypes = new ArrayList<>();
		for (DocumentType type : own.getDocumentTypes()) {
			// The loop runs only over own's types, so a type only the other partner has is never
			// added. Example: own has A and B, other has B and C. The result is B, plus A only if
			// A's schema set is internal.
			if (other.getDocumentTypes().contains(type) || internalSets.contains(type.getSchemaSet())) {
				documentTypes.add(type);
			}
		}
		// Adapter id, retries and retry intervals come from the messenger config defaults, not
		// from either partner.
		return new AgreementModel().setOwnPartner(createPartnerModel(own)).setCommunicationPartner(createPartnerModel(other))
				.setAdapterId(messengerConfig.getDefaultAdapterId()).setDocumentTypes(documentTypes)
				.setRetries(messengerConfig.getDefaultRetransmissionRetries())
				.setRetryIntervals(messengerConfig.getDefaultRetransmissionRetryIntervals());
	}

	private PartnerModel createPartnerModel(final CppPartner partner) throws TransportIdNotFoundException {
		final Map<String, String> partyIds = new LinkedHashMap<>();
		for (de.seldadex.xmlpipe.cp.PartyId partyId : partner.getPartyIds()) {
			// Keyed by type, in first-seen order. A later party id with the same type overwrites
			// the value but keeps the earlier position.
			partyIds.put(partyId.getType(), partyId.getValue());
		}
		final List<CertificateModel> certificates = new ArrayList<>();
		for (String certificateId : partner.getCertificateIds()) {
			certificates.add(createCertificateModel(certificateId, partner));
		}
		return new PartnerModel().setId(partner.getLocalId()).setDisplayName(partner.getDisplayName())
				.setBackendPartnerId(partner.getInternalId()).setPrimaryUrl(createUrlModel(partner, partner.getPreferredTransportId()))
				.setFallbackUrl(createUrlModel(partner, partner.getFallbackTransportId())).setPartyIds(partyIds)
				.addCertificates(certificates);
	}

	private static PartnerModel.UrlModel createUrlModel(final CppPartner partner, final String transportId) throws TransportIdNotFoundException {
		// A null transport id yields a null URL model. A non-null id the partner does not know
		// throws TransportIdNotFoundException.
		return transportId == null ? null : new PartnerModel.UrlModel().setId(transportId).setUrl(partner.getTransportUrl(transportId));
	}

	private static CertificateModel createCertificateModel(final String certificateId, final CppPartner partner) {
		try {
			final X509Certificate certificate = partner.getX509Certificate(certificateId);
			final CertificateModel model = new CertificateModel(certificateId, certificate.getNotAfter());
			// Null when the certificate has no key usage extension, and the loop then adds
			// nothing. Extra bits beyond the enum's size are ignored.
			final boolean[] keyUsage = certificate.getKeyUsage();
			// The bits of the key usage extension are in the order of the KeyUsage constants.
			for (int i = 0; keyUsage != null && i < keyUsage.length && i < CertificateModel.KeyUsage.values().length; i++) {
				if (keyUsage[i]) {
					model.addKeyUsage(CertificateModel.KeyUsage.values()[i]);
				}
			}
			// Null when the extension is absent. The call may throw CertificateParsingException.
			final List<String> extendedKeyUsage = certificate.getExtendedKeyUsage();
			// Index i of the OID table maps to ExtendedKeyUsage.values()[i], so the enum needs at
			// least as many constants as the table's seven entries.
			for (int i = 0; extendedKeyUsage != null && i < EXTENDED_KEY_USAGE_OIDS.length; i++) {
				if (extendedKeyUsage.contains(EXTENDED_KEY_USAGE_OIDS[i])) {
					model.addExtendedKeyUsage(CertificateModel.ExtendedKeyUsage.values()[i]);
				}
			}
			return model;
		} catch (CertificateIdNotFoundException | CertificateParsingException e) {
			// An unknown certificate id or an unparsable extension becomes an unchecked exception
			// naming the certificate and the partner.
			throw new IllegalStateException("Could not read certificate " + certificateId + " of partner " + partner.getLocalId(), e);
		}
	}
}
