/*
 * Checks whether a hostname is covered by an X.509 certificate and throws CertificateException
 * when it is not. The match method tries the subject CN first, then each dNSName or iPAddress
 * subject alternative name. Each candidate goes to a label-by-label matcher that allows '*' only
 * in the leftmost label and hands that label to a fragment matcher. One stateless shared instance
 * is returned by getInstance.
 */
package de.seldadex.xmlpipe.messenger.transport.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class
        HostnameChecker {
    private static final String DELIM = ".";
    private static final HostnameChecker INSTANCE_TLS = new HostnameChecker();

    private HostnameChecker() {

    }

    public static HostnameChecker getInstance() {
        return INSTANCE_TLS;
    }

    /**
     * Returns as soon as the CN or any compared SAN matches. Otherwise it throws with a message
     * about the CN mismatch, adding that no SAN matched only if at least one dNSName or iPAddress
     * entry was compared.
     */
    public void match(final String hostname, final X509Certificate certificate) throws CertificateException {
        StringBuilder message = new StringBuilder();
        String dn = certificate.getSubjectX500Principal().getName();
        String cn = getCN(dn);
        if (cn != null && isMatched(hostname, cn))
            return;

        message.append("CN '").append(cn).append("' does not match hostname '").append(hostname).append("'. ");

        // Null when the certificate has no subject alternative name extension, in which case only
        // the CN result counts.
        Collection<List<?>> collection = certificate.getSubjectAlternativeNames();
        if (collection != null) {
            // Set once an entry of a compared type is seen, so the SAN sentence is added only
            // then.
            boolean flag = false;
            for (Iterator<List<?>> iter = collection.iterator(); iter.hasNext(); ) {
                List<?> list = iter.next();
                int type = ((Integer) list.get(0)).intValue();
                // only dNSName (2) and iPAddress (7) entries are compared
                if (type == 2 || type == 7) {
                    flag = true;
                    String san = (String) list.get(1);
                    if (isMatched(hostname, san)) {
                        return;
                    }
                }
            }
            if (flag) {
                message.append("No subject alternative name matches hostname. ");
            }
        }//end-if collection
        throw new CertificateException(message.toString());
    }

    private boolean isMatched(final String hostname, final String pattern) {
        return matchAllWildcards(hostname, pattern);
    }

    private boolean matchAllWildcards(String hostname, String pattern) {
        hostname = hostname.toLowerCase();
        pattern = pattern.toLowerCase();
        StringTokenizer hostnameTokens = new StringTokenizer(hostname, DELIM);
        StringTokenizer patternTokens = new StringTokenizer(pattern, DELIM);
        int count = patternTokens.countTokens();
        if (hostnameTokens.countTokens() != count)
            return false;
        if (pattern.indexOf('*') != -1 && count < 3)
            return false;
        boolean leftmost = true;
        for (; hostnameTokens.hasMoreTokens(); ) {
            String hostnameLabel = hostnameTokens.nextToken();
            String patternLabel = patternTokens.nextToken();
            // Only the leftmost label may use wildcards; each later label must be textually equal.
            if (leftmost) {
                if (!matchWildCards(hostnameLabel, patternLabel))
                    return false;
            } else if (!hostnameLabel.equals(patternLabel)) {
                return false;
            }
            leftmost = false;
        }
        return true;
    }

    /**
     * Splits the pattern at each '*' and looks for each fragment in order in the token, with the
     * first fragment anchored at the start; whatever follows the last '*' must end the token.
     * Example: 'a*b*c' against 'axbyc' consumes 'a' leaving 'xbyc', then 'b' leaving 'yc', which
     * ends with 'c', so it matches.
     */
    private boolean matchWildCards(String token, final String pattern) {
        int index = pattern.indexOf("*");
        if (index == -1)
            return token.equals(pattern);
        boolean first = true;
        String rest = pattern;
        for (; index != -1; index = rest.indexOf("*")) {
            String prefix = rest.substring(0, index);
            rest = rest.substring(index + 1);
            int position = token.indexOf(prefix);
            if (position == -1)
                return false;
            if (first && position != 0)
                return false;
            first = false;
            token = token.substring(position + prefix.length());
        }
        return token.endsWith(rest);
    }

    /**
     * Returns the text after the first 'CN=' up to the first comma not preceded by a backslash. If
     * there is no such comma it returns the whole remainder, and if 'CN=' is absent it returns
     * null.
     */
    private String getCN(String dn) {
        int i = 0;
        i = dn.indexOf("CN=");
        if (i == -1) {
            return null;
        }
        // get value of cn
        dn = dn.substring(i + 3);
        // value ends at the first unescaped comma
        char dncs[] = dn.toCharArray();
        for (i = 0; i < dncs.length; i++) {
            if (dncs[i] == ',' && i > 0) {
                if (dncs[i - 1] != '\\')
                    break;
            }
        }
        return dn.substring(0, i);
    }
}
