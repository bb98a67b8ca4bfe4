/*
 * Converts agreements to REST DTOs and back. create encodes both partner local ids into the DTO's
 * agreement id. parse decodes that id and fetches the agreement again from the injected
 * IAgreements, so both methods must use the same encoding.
 */
package de.callalor.xmlpipe.rest.cpa;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.springframework.stereotype.Component;

@Component
public class AgreementDtoFactory
		implements IDtoFactory<AgreementDto, IAgreement> {

	/**
	 * Used only by parse to look agreements up; create never touches it.
	 */
	private final IAgreements agreements;

	public AgreementDtoFactory(IAgreements agreements) {
		this.agreements = agreements;
	}

	@Override
	public AgreementDto create(IAgreement agreement) {
		// The agreement id is the Base64 form of both partner local ids joined by SAFE_SPACE.
		return new AgreementDto()
				.setLocalPartnerLocalId(agreement.getPartner1LocalId())
				.setRemotePartnerLocalId(agreement.getPartner2LocalId())
				.setEnabled(agreement.isEnabled())
				.setAgreementId(new String(Base64.getEncoder().encode(
						(agreement.getPartner1LocalId() + SAFE_SPACE
								+ agreement.getPartner2LocalId()).getBytes(StandardCharsets.UTF_8)),
						StandardCharsets.UTF_8));
	}

	/**
	 * Passed to split as a regex, which matches literally because it holds no regex
	 * metacharacters.
	 */
	private static final String SAFE_SPACE = "#SAFE_SPACE#";

	@Override
	public IAgreement parse(AgreementDto agreementDto) {
		try {
			String decodedId = new String(
					Base64.getDecoder()
							.decode(agreementDto.getAgreementId()),
					StandardCharsets.UTF_8);
			if (!decodedId.contains(SAFE_SPACE)) {
				throw new IllegalArgumentException("Invalid agreement id.");
			}
			// Limit -1 keeps trailing empty strings, so a decoded "A#SAFE_SPACE#" yields partner
			// ids "A" and "" instead of an index error. Any text after a second separator is
			// ignored.
			String partner1LocalId = decodedId.split(SAFE_SPACE, -1)[0];
			String partner2LocalId = decodedId.split(SAFE_SPACE, -1)[1];
			return agreements.getAgreement(partner1LocalId, partner2LocalId);
		} catch (AgreementNotFoundException e) {
			throw new IllegalArgumentException("Cannot parse agreement from dto", e);
		}
	}
}
