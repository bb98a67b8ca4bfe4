package de.seldadex.xmlpipe.admintool.user;

import org.apache.commons.lang.StringUtils;
import org.passay.PasswordData;
import org.passay.Rule;
import org.passay.RuleResult;
import org.passay.RuleResultDetail;

/**
 * A rule for passay library which takes the second password and compares it to the new one
 */
public class MatchsecondRule implements Rule {

    public static final String ERROR_CODE = "SECONDPASSWORD_MUSTMATCH";
    // Second (repeated) password from user input
    private final String secondPassword;

    public MatchsecondRule(String secondPassword) {
        this.secondPassword = secondPassword;
    }

    /**
     * The comparison is null-safe: two nulls match, and a single null does not match.
     */
    @Override
    public RuleResult validate(PasswordData passwordData) {
        RuleResult result = new RuleResult(true);
        String newPassword = passwordData.getPassword();
        if (!StringUtils.equals(newPassword, secondPassword)) {
            result.setValid(false);
            // The detail has no parameters; its message is resolved from ERROR_CODE.
            result.getDetails().add(new RuleResultDetail(ERROR_CODE, null));
        }
        return result;
    }
}
