/*
 * Decides whether a proposed password matches the user's current password or any stored earlier
 * one, by collecting the stored values and testing each with the password encoder's matches
 * method.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.security.acegi.OldUserPassword;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.CallalorUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OldPasswordChecker {

    private final CallalorPasswordEncoder passwordEncoder;

    public OldPasswordChecker(CallalorPasswordEncoder passwordEncoder) {
        this.passwordEncoder = passwordEncoder;
    }

    public boolean isPasswordAlreadyUsed(CallalorUser userDetails, String newPassword) {
        List<String> referenceList = new ArrayList<>();
        String oldPassword = userDetails.getPassword();
        // A blank current password is left out, so it is never passed to the encoder.
        if (StringUtils.isNotBlank(oldPassword)) {
            referenceList.add(oldPassword);
        }
        // Earlier values are added without a blank check and are all tested.
        for (OldUserPassword oldUserPassword : userDetails.getOldUserPasswords()) {
            String ref = oldUserPassword.getValue();
            referenceList.add(ref);
        }

        // Stops at the first match; with no current password and no history the list is empty and
        // the result is false.
        return referenceList.stream().anyMatch(s -> passwordEncoder.matches(newPassword, s));
    }
}
