/*
 * Rejects a password that matches any of its historical references, comparing through a Spring
 * PasswordEncoder so the stored references may be encoded values rather than cleartext.
 */
package de.seldadex.xmlpipe.security;

import java.util.List;

import org.passay.HistoryRule;
import org.passay.PasswordData;
import org.passay.PasswordData.HistoricalReference;
import org.passay.RuleResult;
import org.passay.RuleResultDetail;
import org.springframework.security.crypto.password.PasswordEncoder;

public class PasswordHistoryRule extends HistoryRule {

	private final PasswordEncoder passwordEncoder;

	public PasswordHistoryRule(PasswordEncoder passwordEncoder) {
		this.passwordEncoder = passwordEncoder;
	}

	@Override
	public RuleResult validate(PasswordData passwordData) {
		RuleResult result = new RuleResult(true);
		List<HistoricalReference> references = passwordData
				.getPasswordReferences(HistoricalReference.class);
		int size = references.size();
		// Without history references, the result created as valid is returned unchanged.
		if (size == 0) {
			return result;
		}
		String cleartext = passwordData.getPassword();
		// Each matching reference adds its own HISTORY_VIOLATION detail, so two matches yield two
		// details; their parameters come from the total reference count, not the match count.
		for (HistoricalReference reference : references) {
			if (passwordEncoder.matches(cleartext, reference.getPassword())) {
				result.setValid(false);
				result.getDetails().add(
						new RuleResultDetail("HISTORY_VIOLATION",
								createRuleResultDetailParameters(size)));
			}
		}
		return result;
	}

}
