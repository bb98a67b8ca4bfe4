// Stand-in for the external secure listener's FTP user file
// (de.callalor.securelistener.ftp.FtpExchangeUserProperties); only the members the messenger uses.
package de.callalor.securelistener.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The FTP users of the listener, kept in java.util.Properties syntax as user.N.name,
 * user.N.password (encrypted) and user.N.partner, N counting from 1 without gaps.
 */
public class FtpExchangeUserProperties {

    private static final String PREFIX = "user.";

    private final List<FtpExchangeUser> ftpExchangeUsers;

    public FtpExchangeUserProperties(final List<FtpExchangeUser> ftpExchangeUsers) {
        this.ftpExchangeUsers = new ArrayList<>(ftpExchangeUsers);
    }

    /**
     * Reads the users in the order of their numbers; reading stops at the first missing name.
     */
    public FtpExchangeUserProperties(final InputStream in) {
        final Properties properties = new Properties();
        try {
            properties.load(in);
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
        ftpExchangeUsers = new ArrayList<>();
        for (int i = 1; properties.getProperty(PREFIX + i + ".name") != null; i++) {
            final FtpExchangeUser user = new FtpExchangeUser();
            user.setUserName(properties.getProperty(PREFIX + i + ".name"));
            user.setEncryptedPassword(properties.getProperty(PREFIX + i + ".password"));
            user.setPartnerLocalId(properties.getProperty(PREFIX + i + ".partner"));
            ftpExchangeUsers.add(user);
        }
    }

    public List<FtpExchangeUser> getFtpExchangeUsers() {
        return ftpExchangeUsers;
    }

    /**
     * Writes the users with their encrypted passwords; null values are left out.
     */
    public void store(final OutputStream out) throws IOException {
        final Properties properties = new Properties();
        for (int i = 0; i < ftpExchangeUsers.size(); i++) {
            final FtpExchangeUser user = ftpExchangeUsers.get(i);
            final String prefix = PREFIX + (i + 1);
            properties.setProperty(prefix + ".name", user.getUserName());
            if (user.getEncryptedPassword() != null) {
                properties.setProperty(prefix + ".password", user.getEncryptedPassword());
            }
            if (user.getPartnerLocalId() != null) {
                properties.setProperty(prefix + ".partner", user.getPartnerLocalId());
            }
        }
        properties.store(out, null);
    }
}
