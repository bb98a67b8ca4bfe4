/*
 * Checks password strength with Passay rules for a bean-validation constraint.
 */
package de.callalor.xmlpipe.rest.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Arrays;

import org.passay.CharacterRule;
import org.passay.EnglishCharacterData;
import org.passay.LengthRule;
import org.passay.PasswordData;
import org.passay.PasswordValidator;
import org.passay.Rule;
import org.passay.WhitespaceRule;

public class PasswordStrengthValidator implements ConstraintValidator<PasswordStrengthConstraint, String> {

	@Override
	public boolean isValid(final String password, final ConstraintValidatorContext context) {
		// Null and the literal three-asterisk value pass without any rule checks.
		if (password == null || password.equals("***")) return true;

		// Requires 12 to 36 characters, at least one upper-case letter, lower-case letter, digit
		// and special character, and no whitespace.
		PasswordValidator validator = new PasswordValidator(Arrays.asList(new Rule[] {
				new LengthRule(12, 36),
				new CharacterRule(EnglishCharacterData.UpperCase, 1),
				new CharacterRule(EnglishCharacterData.LowerCase, 1),
				new CharacterRule(EnglishCharacterData.Digit, 1),
				new CharacterRule(new SpecialCharacterData(), 1),
				new WhitespaceRule() }));

		PasswordData passwordData = new PasswordData(password);

		// Any failing rule rejects the password, so an 11-character value fails on length alone.
		return validator.validate(passwordData).isValid();
	}
}
